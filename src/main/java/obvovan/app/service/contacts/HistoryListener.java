/*
 * Receives presence updates and history cursors for the conversation MessageHistoryService
 * currently holds.
 */
package obvovan.app.service.contacts;

import android.database.Cursor;

import obvovan.app.service.xmpp.AccountPresence;

public interface HistoryListener {
	void onPresenceChanged(Conversation conversation, AccountPresence presence);
	void onHistoryLoaded(Conversation conversation, Cursor cursor);
}
