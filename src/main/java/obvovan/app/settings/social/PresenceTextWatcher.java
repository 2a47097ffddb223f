/*
 * Turns edits of the search input into contact filtering. Only edits made while the field has
 * focus count. Each one stores the text in searchQuery, and an empty text clears the filter
 * instead of filtering by an empty string.
 */
package obvovan.app.settings.social;

import android.text.Editable;
import android.text.TextWatcher;

class PresenceTextWatcher implements TextWatcher {
	final SocialHubActivity activity;

	PresenceTextWatcher(SocialHubActivity activity) {
		this.activity = activity;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void afterTextChanged(Editable s) {
		if (activity.searchInput.isFocused()) {
			activity.searchQuery = s.toString();
			if (activity.searchQuery.equals("")) {
				activity.contactManager.clearFilter();
			} else {
				activity.contactManager.filter(activity.searchQuery);
			}
		}
	}
}
