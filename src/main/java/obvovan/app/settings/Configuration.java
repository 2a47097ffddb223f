package obvovan.app.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import obvovan.app.util.StringUtils;

/**
 * The application's configuration: its settings, with the activation server
 * addresses set to their defaults when none is stored.
 */
public class Configuration {
    /** Address of the licence and provider server (a local stand-in). */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    private final SettingsStore settingsStore;

    public Configuration(Context context) {
        settingsStore = new SettingsStore(PreferenceManager.getDefaultSharedPreferences(context));
        // Defaults fill only empty settings; a value already stored is kept.
        setDefault("settings_key_activation_server_url", DEFAULT_SERVER + "/licence");
        // The primary URLs are one ';'-separated string holding two addresses.
        setDefault("settings_key_provider_primary_urls", DEFAULT_SERVER + "/provider/1;"
                + DEFAULT_SERVER + "/provider/2");
        setDefault("settings_key_provider_secondary_urls", DEFAULT_SERVER + "/provider/3");
        // A single commit for all defaults; nothing is written when every key already had a value.
        settingsStore.commit();
    }

    private void setDefault(String key, String value) {
        // A stored empty string counts as missing and is overwritten.
        if (StringUtils.isEmpty(settingsStore.get(key).getString())) {
            settingsStore.put(key, value);
        }
    }

    public SettingsStore getSettingsStore() {
        return settingsStore;
    }

    /**
     * @return the SIP user name
     */
    public String getLogin() {
        return settingsStore.get("settings_key_user_name").getString();
    }
}
