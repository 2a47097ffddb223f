/*
 * Wraps one row of a message-history cursor as three parts: a ChatMessage, the Conversation that
 * AccountStore reads from the same row, and a time-separator string. fromCursor reads the cursor's
 * current row, so the caller positions it first. The row must carry MessageId, MessageAddress,
 * MessageBody, MessageStatus, MessageDate, MessageFolder and TimeSeparator, plus whatever
 * readConversation reads.
 */
package obvovan.app.service.contacts;

import android.database.Cursor;

import com.voipswitch.messages.Message;
import com.voipswitch.util.Logger;

import obvovan.app.messages.ChatMessage;
import obvovan.app.service.contacts.db.AccountStore;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageRecord {

	/**
	 * Pattern for the MessageDate column: four-digit year, month and day, then a 24-hour time with
	 * seconds.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private Message message;
	private Conversation conversation;
	private String timeSeparator;

	public MessageRecord(Message message,
			Conversation conversation, String timeSeparator) {
		this.message = message;
		this.conversation = conversation;
		this.timeSeparator = timeSeparator;
	}

	public Message getMessage() {
		return message;
	}

	public Conversation getConversation() {
		return conversation;
	}

	public static MessageRecord fromCursor(Cursor cursor) {
		final Message message =readMessage(cursor);
		final Conversation conversation = AccountStore.readConversation(cursor);

		final String timeSeparator = readTimeSeparator(cursor);
		return new MessageRecord(message, conversation, timeSeparator);
	}

	private static Message readMessage(Cursor cursor) {
		final long messageId = cursor.getLong(cursor.getColumnIndex("MessageId"));
		final String messageAddress = cursor.getString(cursor
				.getColumnIndex("MessageAddress"));
		final String messageBody = cursor.getString(cursor
				.getColumnIndex("MessageBody"));
		final int messageStatus = cursor.getInt(cursor
				.getColumnIndex("MessageStatus"));
		final Date messageDate = parseDate(cursor);
		final String messageFolder = cursor.getString(cursor.getColumnIndex("MessageFolder"));
		return new ChatMessage(messageId, 1, messageAddress,
				messageBody, messageDate, messageStatus, messageFolder, -1L);
	}

	/**
	 * If MessageDate does not match the pattern, the exception is logged and the message gets a
	 * null date.
	 */
	private static Date parseDate(Cursor cursor) {
		Date messageDate = null;
		try {
			messageDate = DATE_FORMAT.parse(cursor.getString(cursor
					.getColumnIndex("MessageDate")));
		} catch (ParseException e) {
			Logger.error(e);
		}
		return messageDate;
	}

	/**
	 * Delegates to the wrapped message, which was built from the MessageStatus column.
	 */
	public int getStatus() {
		return this.message.getStatus();
	}

	/**
	 * Returned as stored in the row, with no formatting applied.
	 */
	private static String readTimeSeparator(Cursor cursor) {
		return cursor
				.getString(cursor.getColumnIndex("TimeSeparator"));
	}

	public String getTimeSeparator() {
		return timeSeparator;
	}

}
