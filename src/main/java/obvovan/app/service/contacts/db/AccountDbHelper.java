/*
 * Creates the SQLite schema for accounts, their roster contacts and messages, and shares one
 * writable connection across the app. Callers reach the database only through open(), which keeps
 * the connection in static fields and reopens it only when given a different application context,
 * closing the previous one first.
 */
package obvovan.app.service.contacts.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the accounts, each account's contacts (roster rows) and the messages.
 */
public class AccountDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "accounts.db";

	/**
	 * These hold the shared connection and the application context it belongs to; only the
	 * synchronized open() reads or writes them.
	 */
	private static SQLiteDatabase database;
	private static Context databaseContext;

	private AccountDbHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	/**
	 * Opens the database once per application context and hands out the same connection after.
	 */
	public static synchronized SQLiteDatabase open(Context context) {
		Context appContext = context.getApplicationContext();
		// The comparison is by reference against the application context, so activities and
		// services holding different contexts all reuse one connection.
		if (database == null || databaseContext != appContext) {
			if (database != null) {
				database.close();
			}
			database = new AccountDbHelper(appContext).getWritableDatabase();
			databaseContext = appContext;
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, Protocol TEXT NOT NULL,"
				+ " UserName TEXT, Password TEXT, Host TEXT, Port INTEGER, Service TEXT, Ssl INTEGER,"
				+ " Presence INTEGER, StatusText TEXT, Nickname TEXT, Avatar BLOB, AccessToken TEXT,"
				+ " AccessExpires INTEGER)");
		// Presence defaults to 7, offline on the AccountPresence scale, and UNIQUE (AccountId,
		// Jid) makes a second insert of the same contact on one account fail.
		db.execSQL("CREATE TABLE Contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, AccountId INTEGER NOT NULL,"
				+ " Jid TEXT NOT NULL, Name TEXT, Presence INTEGER DEFAULT 7, StatusText TEXT, Avatar BLOB,"
				+ " AvatarHash TEXT, UNIQUE (AccountId, Jid))");
		db.execSQL("CREATE TABLE Messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, MessageType INTEGER,"
				+ " MessageAddress TEXT, MessageBody TEXT, MessageDate TEXT, MessageStatus INTEGER,"
				+ " MessageFolder TEXT, MessageRead INTEGER DEFAULT 0)");
		db.execSQL("CREATE INDEX MessagesByAddress ON Messages (MessageAddress)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
