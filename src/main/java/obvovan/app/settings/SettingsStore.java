package obvovan.app.settings;

import android.content.SharedPreferences;

/**
 * The application's settings kept in the default shared preferences. Changes
 * are written by {@link #commit()}.
 */
public class SettingsStore {
    private final SharedPreferences preferences;

    /**
     * Pending changes: created by the first put, cleared by commit, null when nothing waits.
     */
    private SharedPreferences.Editor editor;

    public SettingsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * @return the setting stored under the key
     */
    public Setting get(String key) {
        // Reads go to the preferences directly, so a value put but not yet committed is not seen.
        return new Setting(key);
    }

    public synchronized void put(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(key, value);
    }

    public synchronized void commit() {
        if (editor != null) {
            // Blocks until written; the editor is dropped so the next put starts a new batch.
            editor.commit();
            editor = null;
        }
    }

    /**
     * A single setting.
     */
    public class Setting {
        private final String key;

        Setting(String key) {
            this.key = key;
        }

        public void set(String value) {
            put(key, value);
        }

        /**
         * @return the stored value, empty when there is none
         */
        public String getString() {
            return preferences.getString(key, "");
        }
    }
}
