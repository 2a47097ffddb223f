/*
 * Routes both the first cursor and later changed cursors to the activity's list adapter. Each one
 * is wrapped in a CursorUpdateTask and handed to runOnUiThread, because adapter changes must
 * happen on the UI thread.
 */
package obvovan.app.settings.social;

import android.database.Cursor;

import obvovan.app.service.contacts.CursorCallback;

class CursorListenerAdapter implements CursorCallback {
	final SocialHubActivity activity;

	CursorListenerAdapter(SocialHubActivity activity) {
		this.activity = activity;
	}

	public void onCursorLoaded(Cursor cursor) {
		refreshCursorOnUiThread(cursor);
	}

	public void onCursorChanged(Cursor c) {
		refreshCursorOnUiThread(c);
	}

	private void refreshCursorOnUiThread(Cursor c) {
		activity.runOnUiThread(new CursorUpdateTask(this, c));
	}
}
