package obvovan.app.service.contacts;

import android.database.Cursor;

import obvovan.app.ActiveSession;
import obvovan.app.service.contacts.db.AccountStore;

/**
 * Queries the hub's list for the filter text and hands the cursor to the owner's callback as a change,
 * not a load.
 */
class ConversationCursorLoader implements Runnable {

	final ContactItemListener owner;
	final String filter;

	ConversationCursorLoader(ContactItemListener owner, String filter) {
		this.owner = owner;
		this.filter = filter;
	}

  @Override
  public void run() {
    deliverCursor(AccountStore.query(ActiveSession.getContext(), filter));
  }

	private void deliverCursor(Cursor cursor) {
		// The callback is read when the task runs, not when it was queued, so a callback cleared
		// meanwhile closes the cursor.
		if (owner.cursorCallback != null) {
			owner.cursorCallback.onCursorChanged(cursor);
		} else {
			cursor.close();
		}
	}

}
