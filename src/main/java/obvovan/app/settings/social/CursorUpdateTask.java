/*
 * Runs on the UI thread and swaps the given cursor into the activity's adapter;
 * CursorAdapter.changeCursor also closes the cursor it replaces.
 */
package obvovan.app.settings.social;

import android.database.Cursor;

class CursorUpdateTask implements Runnable {
	final Cursor cursor;
	final CursorListenerAdapter listener;

	CursorUpdateTask(CursorListenerAdapter listener, Cursor cursor) {
		this.listener = listener;
		this.cursor = cursor;
	}

	public void run() {
		listener.activity.adapter.changeCursor(cursor);
	}
}
