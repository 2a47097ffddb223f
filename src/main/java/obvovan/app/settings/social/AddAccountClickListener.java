/*
 * Opens the activity's account-type chooser when the add-account view is clicked.
 */
package obvovan.app.settings.social;

import android.view.View;

class AddAccountClickListener implements View.OnClickListener {

	final AccountsActivity activity;

	AddAccountClickListener(AccountsActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onClick(View v) {
		activity.showAccountChooser();
	}
}
