/*
 * Requeries the hub list on a worker thread and hands the new cursor over as a full load through
 * onCursorLoaded.
 */
package obvovan.app.service.contacts;

import android.database.Cursor;

import obvovan.app.ActiveSession;
import obvovan.app.service.contacts.db.AccountStore;

class ConversationCursorTask implements Runnable {
	final ContactItemListener owner;
	/**
	 * Captured when the task is created, so replacing or clearing the owner's callback afterwards
	 * does not change where this cursor goes.
	 */
	private CursorCallback callback;

	public ConversationCursorTask(ContactItemListener owner, CursorCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

  @Override
  public void run() {
	// The filter is read when the task runs; an empty filter uses queryAll, and any other value
	// goes to query.
	deliverCursor(owner.filter.equals("") ? AccountStore.queryAll(ActiveSession.getContext()) 
      : AccountStore.query(ActiveSession.getContext(), owner.filter));
  }

	private void deliverCursor(Cursor cursor) {
		if (callback != null) {
			callback.onCursorLoaded(cursor);
		} else {
			cursor.close();
		}
	}

}
