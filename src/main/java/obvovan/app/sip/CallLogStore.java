/*
 * Keeps a SQLite call log in call_log.db, at schema version 1. onCreate makes the table the first
 * time the file is opened, and addCall appends one row per call.
 */
package obvovan.app.sip;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.voipswitch.sip.SipUri;

import java.util.Date;

/**
 * The call log: one row per call, with its peer, type (0 incoming, 1 outgoing, 2 rejected), duration and date.
 */
public class CallLogStore extends SQLiteOpenHelper {

	static final String TABLE = "call_log";

	public CallLogStore(Context context) {
		super(context, "call_log.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The _id INTEGER PRIMARY KEY column follows the Android convention that cursor-backed
		// list adapters rely on.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL,"
				+ " type INTEGER NOT NULL, duration INTEGER NOT NULL, date INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addCall(SipUri uri, int type, int duration, Date date) {
		ContentValues values = new ContentValues();
		values.put("uri", uri.toString());
		values.put("type", type);
		values.put("duration", duration);
		// The date is stored as epoch milliseconds, for example 1000 for one second after 1970.
		values.put("date", date.getTime());
		// insertOrThrow raises an SQLException on failure instead of returning -1, so a failed
		// insert reaches the caller.
		getWritableDatabase().insertOrThrow(TABLE, null, values);
	}
}
