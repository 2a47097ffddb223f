/*
 * Runs on the UI thread to show a "Contact added" toast through the accounts activity.
 */
package obvovan.app.settings.social;

class ContactAddedRunnable implements Runnable {

	final AccountsServiceListener parent;

	ContactAddedRunnable(AccountsServiceListener parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.showToast("Contact added");
	}

}
