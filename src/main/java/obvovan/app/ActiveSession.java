package obvovan.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import obvovan.app.service.contacts.db.AccountDbHelper;

/**
 * The running session of the app: its context and its database.
 */
public class ActiveSession {

    /**
     * Created when the class loads; it keeps no state, and every getter is static.
     */
    private static final ActiveSession instance = new ActiveSession();

    public static ActiveSession getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Null until VippieApplication.onCreate has run.
        return VippieApplication.getContext();
    }

    /** The app's database, opened once and shared. */
    public static SQLiteDatabase getDatabase() {
        return AccountDbHelper.open(getContext());
    }
}
