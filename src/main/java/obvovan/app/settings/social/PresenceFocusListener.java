/*
 * When the search input gains focus, copies its current text into the activity's searchQuery;
 * losing focus changes nothing.
 */
package obvovan.app.settings.social;

import android.view.View;

class PresenceFocusListener implements View.OnFocusChangeListener {
	final SocialHubActivity activity;

	PresenceFocusListener(SocialHubActivity activity) {
		this.activity = activity;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.searchQuery = activity.searchInput.getText().toString();
		}
	}
}
