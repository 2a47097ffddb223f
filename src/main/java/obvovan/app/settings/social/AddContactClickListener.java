package obvovan.app.settings.social;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import obvovan.app.R;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppUri;

/**
 * Saves the contact typed in the add contact dialog to the account; an empty JID is refused with
 * a toast and nothing is sent. An empty name leaves the contact labelled with its JID.
 */
class AddContactClickListener implements DialogInterface.OnClickListener {

	final AccountsActivity activity;
	final XmppAccount account;
	final View view;

	AddContactClickListener(AccountsActivity activity, XmppAccount account, View view) {
		this.activity = activity;
		this.account = account;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both fields are trimmed first, so a JID of only spaces is refused like an empty one.
		String jid = ((EditText) view.findViewById(R.id.contact_jid)).getText().toString().trim();
		String name = ((EditText) view.findViewById(R.id.contact_name)).getText().toString().trim();
		if (TextUtils.isEmpty(jid)) {
			activity.showToast(activity.getString(R.string.toast_contact_jid_missing));
			return;
		}
		// The JID is parsed only after the emptiness check, and an empty name is passed as null,
		// not as an empty string.
		activity.accountManager.onContactChanged(account, new XmppContact(XmppUri.parse(jid),
				TextUtils.isEmpty(name) ? null : name));
	}
}
