/*
 * Maps XmppAccount objects to rows of the Accounts table through static helpers on a database
 * passed in. toValues builds the column values for insert and update, and readAccounts turns a
 * query cursor back into accounts and closes it. Lookups by id, by protocol, and by protocol plus
 * user name use bound arguments, and the single-row lookups return the first match or null.
 * getUnreadCount gets its database through AccountDbHelper.open and counts the Messages table
 * instead.
 */
package obvovan.app.service.contacts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppVCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored XMPP accounts (table Accounts).
 */
public class AccountDatabase {

	static final String TABLE = "Accounts";

	public static List<XmppAccount> getAccounts(SQLiteDatabase db) {
		// Ordered by _id ascending.
		return readAccounts(db.query(TABLE, null, null, null, null, null, "_id"));
	}

	/**
	 * Returns null when no account has this id.
	 */
	public static XmppAccount getAccount(SQLiteDatabase db, long id) {
		// Goes through readAccounts, so the cursor is closed even when the id is missing.
		List<XmppAccount> accounts = readAccounts(db.query(TABLE, null, "_id = ?",
				args(id), null, null, null));
		return accounts.isEmpty() ? null : accounts.get(0);
	}

	/**
	 * The first account of the protocol, or null.
	 */
	public static XmppAccount findByProtocol(SQLiteDatabase db, AccountProtocol protocol) {
		// The limit "1" together with the _id order makes the first account the lowest id of that
		// protocol.
		List<XmppAccount> accounts = readAccounts(db.query(TABLE, null, "Protocol = ?",
				new String[] { protocol.name() }, null, null, "_id", "1"));
		return accounts.isEmpty() ? null : accounts.get(0);
	}

	/**
	 * An account exists when one of the same protocol has the same user name.
	 */
	public static boolean exists(SQLiteDatabase db, XmppAccount account) {
		// The same user name under another protocol does not count; only this pair is compared,
		// not host or domain.
		return DatabaseUtils.queryNumEntries(db, TABLE, "Protocol = ? AND UserName = ?",
				new String[] { account.getProtocol().name(), account.getUserName() }) > 0;
	}

	/**
	 * Returns the new row id, or -1.
	 */
	public static long insert(SQLiteDatabase db, XmppAccount account) {
		// SQLiteDatabase.insert returns -1 on failure rather than throwing. toValues carries no
		// _id, so the row gets a new one.
		return db.insert(TABLE, null, toValues(account));
	}

	public static boolean update(SQLiteDatabase db, XmppAccount account) {
		// True when at least one row matched the account's id; an id with no row changes nothing
		// and gives false.
		return db.update(TABLE, toValues(account), "_id = ?", args(account.getId())) > 0;
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public static long delete(SQLiteDatabase db, XmppAccount account) {
		return db.delete(TABLE, "_id = ?", args(account.getId()));
	}

	public static void updateState(SQLiteDatabase db, XmppAccount account, int state, String statusText) {
		ContentValues values = new ContentValues();
		values.put("Presence", state);
		values.put("StatusText", statusText);
		// An id with no row changes nothing, and nothing is reported back.
		db.update(TABLE, values, "_id = ?", args(account.getId()));
	}

	/**
	 * Keeps the presence and status text that the account has sent.
	 */
	public static void saveAccountError(SQLiteDatabase db, XmppAccount account, int presence, String statusText) {
		updateState(db, account, presence, statusText);
	}

	/**
	 * Keeps the avatar of the account's own vCard (user@domain, as the accounts screen matches it).
	 */
	public static void updateAccountVCard(SQLiteDatabase db, XmppAccount account, String jid, XmppVCard vcard) {
		if (String.format("%s@%s", account.getUsername(), account.getDomain()).equals(jid)) {
			ContentValues values = new ContentValues();
			values.put("Avatar", vcard.getAvatarData());
			db.update(TABLE, values, "_id = ?", args(account.getId()));
		}
	}

	/**
	 * The number of received messages not yet read, over all conversations.
	 */
	public static int getUnreadCount(Context context) {
		// Counts every Messages row with MessageRead 0, and the long count is cast to int.
		return (int) DatabaseUtils.queryNumEntries(AccountDbHelper.open(context), "Messages",
				"MessageRead = 0");
	}

	static String[] args(long id) {
		return new String[] { String.valueOf(id) };
	}

	private static ContentValues toValues(XmppAccount account) {
		ContentValues values = new ContentValues();
		values.put("Protocol", account.getProtocol().name());
		values.put("UserName", account.getUserName());
		values.put("Password", account.getPassword());
		values.put("Host", account.getHost());
		values.put("Port", account.getPort());
		values.put("Service", account.getService());
		// The boolean is stored as an integer, and readAccounts reads any non-zero value back as
		// true.
		values.put("Ssl", account.isSsl());
		values.put("Presence", account.getPresence());
		values.put("StatusText", account.getStatusText());
		values.put("Nickname", account.getNickname());
		values.put("Avatar", account.getAvatar());
		values.put("AccessToken", account.getAccessToken());
		values.put("AccessExpires", account.getAccessExpires());
		return values;
	}

	private static List<XmppAccount> readAccounts(Cursor cursor) {
		List<XmppAccount> accounts = new ArrayList<XmppAccount>();
		try {
			while (cursor.moveToNext()) {
				XmppAccount account = new XmppAccount();
				account.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				// valueOf throws IllegalArgumentException for a protocol name not in the enum; the
				// finally block still closes the cursor.
				account.setProtocol(AccountProtocol.valueOf(cursor.getString(cursor.getColumnIndex("Protocol"))));
				account.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
				account.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
				account.setHost(cursor.getString(cursor.getColumnIndex("Host")));
				account.setPort(cursor.getInt(cursor.getColumnIndex("Port")));
				account.setService(cursor.getString(cursor.getColumnIndex("Service")));
				account.setSsl(cursor.getInt(cursor.getColumnIndex("Ssl")) != 0);
				account.setPresence(cursor.getInt(cursor.getColumnIndex("Presence")));
				account.setPresenceText(cursor.getString(cursor.getColumnIndex("StatusText")));
				account.setName(cursor.getString(cursor.getColumnIndex("Nickname")));
				account.setAvatar(cursor.getBlob(cursor.getColumnIndex("Avatar")));
				account.setAccessToken(cursor.getString(cursor.getColumnIndex("AccessToken")));
				account.setAccessExpires(cursor.getLong(cursor.getColumnIndex("AccessExpires")));
				accounts.add(account);
			}
		} finally {
			// Closing the cursor here means no caller has to, since each one passes its query
			// straight in.
			cursor.close();
		}
		return accounts;
	}
}
