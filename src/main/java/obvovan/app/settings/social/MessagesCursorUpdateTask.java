/*
 * Runs on the UI thread to show the empty-list status or clear it, then swaps the history cursor
 * into the messages adapter.
 */
package obvovan.app.settings.social;

import android.database.Cursor;

import obvovan.app.R;

class MessagesCursorUpdateTask implements Runnable {

	final MessagesCallback parent;
	final Cursor cursor;

	MessagesCursorUpdateTask(MessagesCallback callback, Cursor cursor) {
		parent = callback;
		this.cursor = cursor;
	}

	@Override
	public void run() {
		updateEmptyState(cursor);
		// The adapter's changeCursor closes the cursor it replaces.
		parent.activity.messageAdapter.changeCursor(cursor);
	}

	private void updateEmptyState(Cursor cursor) {

		// A null or empty cursor selects the empty-list text; otherwise 0 is passed in place of a
		// text id.
		if (cursor == null || cursor.getCount() == 0) {
			parent.activity.showStatus(R.string.messages_empty_list);
		} else {
			parent.activity.showStatus(0);
		}
	}
}
