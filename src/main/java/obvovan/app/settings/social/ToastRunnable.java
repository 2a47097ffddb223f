/*
 * Shows the given message as a long toast built with the activity's application context.
 */
package obvovan.app.settings.social;

import android.widget.Toast;

class ToastRunnable implements Runnable {

	final AccountsActivity activity;
	final String message;

	ToastRunnable(AccountsActivity parent, String message) {
		this.activity = parent;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
