/*
 * Holds one conversation row for list display, built from a cursor by fromCursor or directly
 * through the constructor. fromCursor reads the cursor's current row by column name. The caller
 * must therefore move the cursor to a row first, and the query must supply the Name, Jid,
 * LastMessage, UnreadCount, ContactsCount, Avatar and Date columns.
 */
package obvovan.app.service.contacts;

import android.database.Cursor;

import com.voipswitch.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversationSummary {

	/**
	 * Pattern for the Date column: four-digit year, month and day, then a 24-hour time with
	 * seconds.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private String name;
	private String jid;
	private String lastMessage;
	private int unreadCount;
	private int contactsCount;
	private byte[] avatar;
	private Date date;

	public static ConversationSummary fromCursor(Cursor cursor) {
		final String name = cursor.getString(cursor.getColumnIndex("Name"));
		final String jid = cursor.getString(cursor.getColumnIndex("Jid"));
		final String lastMessage = cursor.getString(cursor
				.getColumnIndex("LastMessage"));
		final int unreadCount = cursor.getInt(cursor
				.getColumnIndex("UnreadCount"));
		final int contactsCount = cursor.getInt(cursor
				.getColumnIndex("ContactsCount"));
		final byte[] avatar = cursor.getBlob(cursor.getColumnIndex("Avatar"));
		final Date date = parseDate(cursor);
		return new ConversationSummary(name, jid, lastMessage, unreadCount,
				contactsCount, avatar, date);
	}

	/**
	 * If the Date text does not match the pattern, the exception is logged and null is returned,
	 * so getDate can return null.
	 */
	private static Date parseDate(Cursor cursor) {
		Date messageDate = null;
		try {
			messageDate = DATE_FORMAT.parse(cursor.getString(cursor
					.getColumnIndex("Date")));
		} catch (ParseException e) {
			Logger.error(e);
		}
		return messageDate;
	}

	public ConversationSummary(String name, String jid, String lastMessage,
			int unreadCount, int contactsCount, byte[] avatar, Date date) {
		super();
		this.name = name;
		this.jid = jid;
		this.lastMessage = lastMessage;
		this.unreadCount = unreadCount;
		this.contactsCount = contactsCount;
		this.avatar = avatar;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public String getJid() {
		return jid;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public int getContactsCount() {
		return contactsCount;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	public Date getDate() {
		return date;
	}

}
