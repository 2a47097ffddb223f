package obvovan.app.service.contacts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.voipswitch.messages.Message;

import obvovan.app.service.contacts.Conversation;

/**
 * The messages of a conversation (table Messages, written by the message store), kept under the
 * contact's bare jid.
 */
public class MessageDao {

	static final String TABLE = "Messages";

	/**
	 * Each day's messages come after a time-separator row of that day; every row also carries the
	 * conversation's contact columns.
	 */
	private static final String HISTORY = "SELECT h.*, ?2 AS AccountId, COALESCE(c.Jid, ?1) AS Jid,"
			+ " c.Name AS Name, c.Presence AS Presence, c.StatusText AS StatusText, c.Avatar AS Avatar FROM ("
			+ "SELECT _id, _id AS MessageId, MessageAddress, MessageBody, MessageStatus, MessageDate,"
			+ " MessageFolder, NULL AS TimeSeparator FROM Messages WHERE MessageAddress = ?1"
			+ " UNION ALL SELECT -MIN(_id), -1, ?1, '', 0, date(MessageDate) || ' 00:00:00', '', date(MessageDate)"
			+ " FROM Messages WHERE MessageAddress = ?1 GROUP BY date(MessageDate)"
			+ ") h LEFT JOIN Contacts c ON c.AccountId = ?2 AND c.Jid = ?1"
			+ " ORDER BY h.MessageDate, h.TimeSeparator IS NULL, h._id";

	public static Cursor queryMessages(Context context, Conversation conversation) {
		// ?1 is getName() and ?2 is getId(), the order the query's placeholders expect.
		return AccountDbHelper.open(context).rawQuery(HISTORY,
				new String[] { conversation.getName(), String.valueOf(conversation.getId()) });
	}

	public static void markRead(Context context, Conversation conversation) {
		ContentValues values = new ContentValues();
		values.put("MessageRead", 1);
		// This matches on address only, so every account's unread messages for that jid are marked
		// read.
		AccountDbHelper.open(context).update(TABLE, values, "MessageAddress = ? AND MessageRead = 0",
				new String[] { conversation.getName() });
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public static int deleteMessage(Context context, Message message) {
		return AccountDbHelper.open(context).delete(TABLE, "_id = ?", AccountDatabase.args(message.getId()));
	}

	/**
	 * Deletes all messages of the conversation; returns the number of rows deleted.
	 */
	public static int deleteThread(Context context, Conversation conversation) {
		return AccountDbHelper.open(context).delete(TABLE, "MessageAddress = ?",
				new String[] { conversation.getName() });
	}
}
