/*
 * On the positive button of the account edit dialog, collects the entered values into the account
 * and reports it as updated or added. If collecting or reporting throws, the exception is reported
 * instead.
 */
package obvovan.app.settings.social;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

	final AccountEditDialog owner;

	ConfirmDialogClickListener(AccountEditDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Other buttons do nothing, and so does a dialog whose buttonListener is null.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (owner.buttonListener != null) {
				try {
					owner.collectAccount();
					if (owner.isExistingAccount) {
						owner.listener.onAccountUpdated(owner.account);
					} else {
						owner.listener.onAccountAdded(owner.account);
					}
				} catch (Exception e) {
					owner.listener.onAccountError(owner.account, e);
				}
			}
		}
	}
}
