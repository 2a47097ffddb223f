/*
 * Opens the message screen for a tapped contact row. The row is turned into a Conversation through
 * AccountStore.fromCursor and passed under the "EXTRA_CONTACT" key, which is the key
 * SocialHubMessagesActivity reads in onNewIntent.
 */
package obvovan.app.settings.social;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.contacts.db.AccountStore;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final SocialHubActivity activity;

	ContactItemClickListener(SocialHubActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		CursorAdapter adapter = (CursorAdapter) parent.getAdapter();
		// getItem on a CursorAdapter returns its cursor moved to the tapped position.
		Cursor cursor = (Cursor) adapter.getItem(position);
		Conversation contact = AccountStore.fromCursor(cursor);
		Intent intent = new Intent(activity, SocialHubMessagesActivity.class);
		intent.putExtra("EXTRA_CONTACT", contact);
		activity.startActivity(intent);
	}
}
