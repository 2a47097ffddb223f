/*
 * Small AlertDialog for editing only one account's presence text. onCreate inflates the layout and
 * fills it with the current text. The layout is kept in view so PresenceTextClickListener can read
 * the edited text on save and pass it on through the AccountUpdateListener.
 */
package obvovan.app.settings.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import obvovan.app.R;
import obvovan.app.service.xmpp.XmppAccount;

public class PresenceTextDialog extends AlertDialog {
	XmppAccount account;
	View view;

	AccountUpdateListener listener;

	public PresenceTextDialog(Context context, XmppAccount account, AccountUpdateListener accountHandler) {
		super(context);
		this.account = account;
		this.listener = accountHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With a null account no layout is inflated and setView receives null.
		if (account != null) {
			LayoutInflater l = getLayoutInflater();
			view = l.inflate(R.layout.sh_set_presence_text_dialog, null);

			EditText ed = (EditText) view.findViewById(R.id.account_presence_status);
			ed.setText(account.getPresenceText());
		}

		setTitle("Set presence text");
		// The view and buttons are configured before super.onCreate, which builds the dialog
		// content from them.
		setView(view);
		setInverseBackgroundForced(true);
		setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.settings_key_accountdetails_save), buttonListener);
		setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.settings_key_accountdetails_cancel), buttonListener);
		super.onCreate(savedInstanceState);
	}

	private final DialogInterface.OnClickListener buttonListener = new PresenceTextClickListener(this);
}
