/*
 * Runnable whose run does nothing; it only keeps a reference to the listener that created it.
 */
package obvovan.app.settings.social;

class NoOpRunnable implements Runnable {

	final AccountsServiceListener parent;

	NoOpRunnable(AccountsServiceListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		// DO NOTHING
	}

}
