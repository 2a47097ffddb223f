/*
 * Shows an editable form for one XMPP account in an AlertDialog, using the layout resource that
 * the account's protocol supplies. onCreate inflates that layout, picks a title and copies the
 * account's values into the fields the layout contains. collectAccount later reads the same fields
 * back into the same XmppAccount. Both directions skip any field id the layout lacks, except the
 * presence text and the presence spinner, which every layout must have. The save and cancel
 * buttons share one listener that is given this dialog.
 */
package obvovan.app.settings.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import obvovan.app.R;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;

public class AccountEditDialog extends AlertDialog {
	XmppAccount account;
	boolean isExistingAccount = false;
	private View contentView;
	AccountStatusListener listener;

	public AccountEditDialog(Context context, XmppAccount account, boolean isExistingAccount, AccountStatusListener listener) {
		super(context);
		this.account = account;
		this.isExistingAccount = isExistingAccount;
		this.listener = listener;
	}

	public AccountEditDialog(Context context, XmppAccount account, AccountStatusListener listener) {
		this(context, account, false, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With a null account nothing is inflated, so setView receives null and no field is
		// filled.
		if (account != null) {
			contentView = getLayoutInflater().inflate(account.getProtocol().getLayoutResource(), null);
			// Title fallback order is the account title, then the protocol label when the user
			// name is exactly empty, then the user name; e.g. no title and a user name of "" gives
			// the protocol label.
			if (account.getTitle() != null) {
				setTitle(account.getTitle());
			} else if ("".equals(account.getUserName())) {
				setTitle(account.getProtocol().getLabel());
			} else {
				setTitle(account.getUserName());
			}
			populateFields();
		}

		// The view and both buttons are set before super.onCreate, because AlertDialog.onCreate
		// installs its content from what has been configured so far.
		setView(contentView);
		setInverseBackgroundForced(true);
		setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.settings_key_accountdetails_save), buttonListener);
		setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.settings_key_accountdetails_cancel), buttonListener);
		super.onCreate(savedInstanceState);
	}

	private void populateFields() {
		EditText presenceField = (EditText) contentView.findViewById(R.id.account_presence_status);
		presenceField.setText(account.getPresenceText());

		int presenceIndex = presenceIndexFor(account.getPresence());
		Spinner spinner = (Spinner) contentView.findViewById(R.id.account_presence);
		spinner.setSelection(presenceIndex);

		EditText userName = (EditText) contentView.findViewById(R.id.account_username);
		if (userName != null) {
			userName.setText(account.getUserName());
		}

		EditText password = (EditText) contentView.findViewById(R.id.account_password);
		if (password != null) {
			password.setText(account.getPassword());
		}

		EditText host = (EditText) contentView.findViewById(R.id.account_host);
		if (host != null) {
			host.setText(account.getHost());
		}

		EditText port = (EditText) contentView.findViewById(R.id.account_port);
		// A port of zero or less leaves the field empty rather than showing the number.
		if (port != null && account.getPort() > 0) {
			port.setText(Integer.toString(account.getPort()));
		}

		CheckBox ssl = (CheckBox) contentView.findViewById(R.id.account_ssl);
		if (ssl != null) {
			ssl.setChecked(account.isSsl());
		}

		EditText service = (EditText) contentView.findViewById(R.id.account_service);
		if (service != null) {
			service.setText(account.getService());
		}
	}

	/**
	 * Returns the position of presence in the protocol's value list by comparing its decimal
	 * string with each entry; e.g. presence 3 with "3" as the third entry gives 2. An unmatched
	 * presence falls back to 0, the first entry. The spinner's entries must be in the same order
	 * as this array for the position to mean the same presence.
	 */
	private int presenceIndexFor(int presence) {
		int valuesArray = R.array.xmpp_presence_values;
		if (account.getProtocol() == AccountProtocol.FACEBOOK) {
			valuesArray = R.array.xmpp_presence_values_fb;
		}
		String[] values = getContext().getResources().getStringArray(valuesArray);
		for (int index = 0; index < values.length; ++index) {
			if (values[index].equals(String.valueOf(presence))) {
				return index;
			}
		}
		return 0;
	}

	/**
	 * Writes the field values into the account given to the constructor and returns that same
	 * object, so the edits are visible through any reference to it. Must run only after onCreate
	 * has set contentView.
	 */
	final XmppAccount collectAccount() {
		EditText presenceField = (EditText) contentView.findViewById(R.id.account_presence_status);
		account.setPresenceText(presenceField.getText().toString());

		Spinner spinner = (Spinner) contentView.findViewById(R.id.account_presence);
		// The same value list as presenceIndexFor: Facebook accounts use their own.
		int valuesArray = R.array.xmpp_presence_values;
		if (account.getProtocol() == AccountProtocol.FACEBOOK) {
			valuesArray = R.array.xmpp_presence_values_fb;
		}
		String[] values = getContext().getResources().getStringArray(valuesArray);
		// The spinner position indexes the value list; Integer.valueOf throws
		// NumberFormatException if that entry is not a decimal number.
		account.setPresence(Integer.valueOf(values[spinner.getSelectedItemPosition()]).intValue());

		EditText userName = (EditText) contentView.findViewById(R.id.account_username);
		if (userName != null) {
			account.setUserName(userName.getText().toString());
		}

		EditText password = (EditText) contentView.findViewById(R.id.account_password);
		if (password != null) {
			account.setPassword(password.getText().toString());
		}

		EditText host = (EditText) contentView.findViewById(R.id.account_host);
		if (host != null) {
			account.setHost(host.getText().toString());
		}

		EditText port = (EditText) contentView.findViewById(R.id.account_port);
		if (port != null) {
			// Integer.parseInt throws NumberFormatException when the port text is empty or not a
			// number.
			account.setPort(Integer.parseInt(port.getText().toString()));
		}

		EditText service = (EditText) contentView.findViewById(R.id.account_service);
		if (service != null) {
			account.setService(service.getText().toString());
		}

		CheckBox ssl = (CheckBox) contentView.findViewById(R.id.account_ssl);
		if (ssl != null) {
			account.setSsl(ssl.isChecked());
		}
		return account;
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists by the time
	 * onCreate passes it to setButton.
	 */
	final DialogInterface.OnClickListener buttonListener = new ConfirmDialogClickListener(this);
}
