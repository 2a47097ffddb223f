/*
 * Opens AccountsActivity from the social hub whenever the attached view is clicked.
 */
package obvovan.app.settings.social;

import android.content.Intent;
import android.view.View;

class OpenAccountsClickListener implements View.OnClickListener {
	final SocialHubActivity activity;

	OpenAccountsClickListener(SocialHubActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent intent = new Intent(activity, AccountsActivity.class);
		activity.startActivity(intent);
	}
}
