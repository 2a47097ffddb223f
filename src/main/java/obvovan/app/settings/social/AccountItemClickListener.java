/*
 * Click listener for rows of the accounts list; its handler has an empty body, so clicking a row
 * has no effect.
 */
package obvovan.app.settings.social;

import android.view.View;
import android.widget.AdapterView;

class AccountItemClickListener implements AdapterView.OnItemClickListener {

	final AccountsActivity activity;

	AccountItemClickListener(AccountsActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}
}
