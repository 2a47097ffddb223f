/*
 * Handles the buttons of PresenceTextDialog. Only the positive button acts: it reads the edited
 * text and sends the listener a new AccountPresence with the account's id, its unchanged presence
 * number and that text. With no listener the text is dropped.
 */
package obvovan.app.settings.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import obvovan.app.R;
import obvovan.app.service.xmpp.AccountPresence;

class PresenceTextClickListener implements DialogInterface.OnClickListener {
	final PresenceTextDialog dialog;

	PresenceTextClickListener(PresenceTextDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The parameter shadows the field, so the dialog's own members are reached through
	 * this.dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == AlertDialog.BUTTON_POSITIVE) {
			EditText ed = (EditText) this.dialog.view.findViewById(R.id.account_presence_status);
			String text = ed.getText().toString();

			if (this.dialog.listener != null) {
				AccountPresence newPresence = new AccountPresence(this.dialog.account.getAccountId(), this.dialog.account.getPresence(), text);
				this.dialog.listener.onAccountUpdated(this.dialog.account, newPresence);
			}

		}
	}
}
