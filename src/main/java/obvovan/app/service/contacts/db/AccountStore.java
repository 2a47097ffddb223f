package obvovan.app.service.contacts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import obvovan.app.service.contacts.ContactType;
import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppUri;
import obvovan.app.service.xmpp.XmppVCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of every account (table Contacts) and the hub's list: each account's separator row
 * (type LABEL, the protocol name as status) followed by its contacts (type REGULAR).
 */
public class AccountStore {

	static final String TABLE = "Contacts";

	/**
	 * Account rows take the negated account id as _id, so they cannot collide with contact ids
	 * (account 3 → -3). The second SELECT names no columns, so its values must stay in the first
	 * SELECT's column order. Unread messages are counted by address only, so one jid on two
	 * accounts shows the same count.
	 */
	private static final String HUB_ROWS = "SELECT * FROM ("
			+ "SELECT -_id AS _id, _id AS AccountId, 0 AS Type, Protocol AS Status, UserName AS Jid,"
			+ " Nickname AS Name, Presence, StatusText, NULL AS Avatar, 0 AS UnreadCount FROM Accounts"
			+ " UNION ALL SELECT c._id, c.AccountId, 1, NULL, c.Jid, c.Name, c.Presence, c.StatusText, c.Avatar,"
			+ " (SELECT COUNT(*) FROM Messages m WHERE m.MessageAddress = c.Jid AND m.MessageRead = 0)"
			+ " FROM Contacts c)";

	/**
	 * An account's separator row is kept only if at least one of its contacts matches, so an
	 * account with no matching contacts drops out entirely.
	 */
	private static final String HUB_FILTER = " WHERE AccountId IN"
			+ " (SELECT AccountId FROM Contacts WHERE Jid LIKE ?1 OR Name LIKE ?1)"
			+ " AND (Type = 0 OR Jid LIKE ?1 OR Name LIKE ?1)";

	/**
	 * Type 0 sorts before 1, so each account's separator comes right before its contacts. Contacts
	 * are then sorted by name, or by jid when there is no name, ignoring case.
	 */
	private static final String HUB_ORDER = " ORDER BY AccountId, Type, COALESCE(Name, Jid) COLLATE NOCASE";

	private static final String WHERE_CONTACT = "AccountId = ? AND Jid = ?";

	/**
	 * Every account's separator row and its contacts.
	 */
	public static Cursor queryAll(Context context) {
		return AccountDbHelper.open(context).rawQuery(HUB_ROWS + HUB_ORDER, null);
	}

	/**
	 * The contacts whose jid or name contains the text, under their accounts' separator rows.
	 */
	public static Cursor query(Context context, String filter) {
		// The text is wrapped in % so it matches anywhere. An empty filter matches every contact
		// but hides accounts that have none.
		return AccountDbHelper.open(context).rawQuery(HUB_ROWS + HUB_FILTER + HUB_ORDER,
				new String[] { "%" + filter + "%" });
	}

	/**
	 * Reads a row of the hub's list.
	 */
	public static Conversation fromCursor(Cursor cursor) {
		Conversation conversation = readConversation(cursor);
		// This is negative for separator rows and the contact's row id otherwise.
		conversation.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		conversation.setType(ContactType.fromValue(cursor.getInt(cursor.getColumnIndex("Type"))));
		conversation.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
		conversation.setContactCount(cursor.getInt(cursor.getColumnIndex("UnreadCount")));
		return conversation;
	}

	/**
	 * Reads the contact columns of a row. The screens show getJid() before getName() and address
	 * the chat to getName() on account getId(); the presence icon comes from getUnreadCount() and
	 * the presence text from getLastMessage().
	 */
	public static Conversation readConversation(Cursor cursor) {
		Conversation conversation = new Conversation();
		conversation.setThreadId(cursor.getLong(cursor.getColumnIndex("AccountId")));
		// The Jid column goes into name and the Name column into jid. MessageDao uses getName() as
		// the message address, so the two must be swapped together.
		conversation.setName(cursor.getString(cursor.getColumnIndex("Jid")));
		conversation.setJid(cursor.getString(cursor.getColumnIndex("Name")));
		conversation.setUnreadCount(cursor.getInt(cursor.getColumnIndex("Presence")));
		conversation.setLastMessage(cursor.getString(cursor.getColumnIndex("StatusText")));
		conversation.setAvatar(cursor.getBlob(cursor.getColumnIndex("Avatar")));
		return conversation;
	}

	/**
	 * Replaces the account's contacts with the roster's, keeping the avatars of those that stay.
	 */
	public static void saveRoster(SQLiteDatabase db, XmppAccount account, XmppRoster roster) {
		// The account id fills the first placeholder; each jid added in the loop fills one of the
		// NOT IN placeholders, in order.
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(account.getId()));
		StringBuilder kept = new StringBuilder();
		// The upserts and the deletion commit together or not at all.
		db.beginTransaction();
		try {
			for (int pos = 0; pos < roster.size(); pos++) {
				XmppContact contact = roster.get(pos);
				AccountPresence presence = roster.getPresence(contact.getJid());
				ContentValues values = new ContentValues();
				values.put("Name", contact.getName());
				values.put("Presence", presence.getValue());
				values.put("StatusText", presence.getStatusText());
				// An existing row is only updated, so its Avatar and AvatarHash survive.
				saveContact(db, account, contact.getJid(), values);
				kept.append(kept.length() == 0 ? "?" : ", ?");
				args.add(contact.getJid());
			}
			// With an empty roster the list is empty; SQLite treats NOT IN () as true, so every
			// contact of the account is removed.
			db.delete(TABLE, "AccountId = ? AND Jid NOT IN (" + kept + ")", args.toArray(new String[0]));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Only the name is written. An existing row keeps its presence, and a new one starts offline
	 * by the column default.
	 */
	public static void addContact(SQLiteDatabase db, XmppAccount account, XmppContact contact) {
		ContentValues values = new ContentValues();
		values.put("Name", contact.getName());
		saveContact(db, account, contact.getJid(), values);
	}

	private static void saveContact(SQLiteDatabase db, XmppAccount account, String jid, ContentValues values) {
		// AccountId and Jid are needed only for the insert, because the update already matches on
		// them. Note that the passed values object is changed here.
		if (db.update(TABLE, values, WHERE_CONTACT, contactArgs(account, jid)) == 0) {
			values.put("AccountId", account.getId());
			values.put("Jid", bareJid(jid));
			db.insert(TABLE, null, values);
		}
	}

	/**
	 * Returns the number of rows deleted.
	 */
	public static int deleteContact(SQLiteDatabase db, XmppAccount account, String jid) {
		// This returns 0 when the account has no such contact.
		return db.delete(TABLE, WHERE_CONTACT, contactArgs(account, jid));
	}

	public static void deleteByAccountId(SQLiteDatabase db, long accountId) {
		db.delete(TABLE, "AccountId = ?", AccountDatabase.args(accountId));
	}

	public static void updatePresence(SQLiteDatabase db, XmppAccount account, AccountPresence presence) {
		ContentValues values = new ContentValues();
		values.put("Presence", presence.getValue());
		values.put("StatusText", presence.getStatusText());
		// A presence for a jid that is not stored changes nothing and is not inserted.
		db.update(TABLE, values, WHERE_CONTACT, contactArgs(account, presence.getJid()));
	}

	/**
	 * Sets every contact of the account offline.
	 */
	public static void resetAccount(SQLiteDatabase db, XmppAccount account) {
		ContentValues values = new ContentValues();
		// 7 is offline, the same value as the column default.
		values.put("Presence", 7);
		values.putNull("StatusText");
		db.update(TABLE, values, "AccountId = ?", AccountDatabase.args(account.getId()));
	}

	/**
	 * Keeps the vCard's avatar; a vCard without a photo is kept with an empty hash.
	 */
	public static void saveVCard(SQLiteDatabase db, XmppAccount account, String jid, XmppVCard vcard) {
		ContentValues values = new ContentValues();
		values.put("Avatar", vcard.getAvatarData());
		// NULL means no vCard has been kept yet; the empty string means one was kept without a
		// photo.
		values.put("AvatarHash", hashOrEmpty(vcard.getAvatarHash()));
		db.update(TABLE, values, WHERE_CONTACT, contactArgs(account, jid));
	}

	/**
	 * True once the contact's vCard has been kept.
	 */
	public static boolean isAvatarUpToDate(SQLiteDatabase db, XmppAccount account, String jid) {
		// This is also false when the contact is not stored at all.
		return DatabaseUtils.queryNumEntries(db, TABLE, WHERE_CONTACT + " AND AvatarHash IS NOT NULL",
				contactArgs(account, jid)) > 0;
	}

	/**
	 * True unless the contact is kept with this avatar hash.
	 */
	public static boolean isAvatarChanged(SQLiteDatabase db, XmppAccount account, String jid, String hash) {
		// A null hash is compared as empty. The result is also true when the contact is not
		// stored.
		return DatabaseUtils.queryNumEntries(db, TABLE, WHERE_CONTACT + " AND AvatarHash = ?",
				new String[] { String.valueOf(account.getId()), bareJid(jid), hashOrEmpty(hash) }) == 0;
	}

	/**
	 * The first contact with the address's bare jid, on any account, or null.
	 */
	public static Conversation findContact(SQLiteDatabase db, String address) {
		// Ordering by _id with a limit of 1 picks the oldest row when the jid is on several
		// accounts.
		Cursor cursor = db.query(TABLE, null, "Jid = ?", new String[] { bareJid(address) },
				null, null, "_id", "1");
		try {
			return cursor.moveToFirst() ? readConversation(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	private static String[] contactArgs(XmppAccount account, String jid) {
		return new String[] { String.valueOf(account.getId()), bareJid(jid) };
	}

	/**
	 * Every Jid stored or matched in this class goes through this same parse, so rows and lookups
	 * agree.
	 */
	private static String bareJid(String address) {
		return XmppUri.parse(address).getJid();
	}

	private static String hashOrEmpty(String hash) {
		return hash == null ? "" : hash;
	}
}
