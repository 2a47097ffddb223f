package obvovan.app.settings;

import obvovan.app.VippieApplication;

/**
 * The SIP account settings.
 */
public class SettingsManagerImpl {
    /**
     * Created eagerly; each getter reads the application's current Configuration on every call.
     */
    private static final SettingsManagerImpl instance = new SettingsManagerImpl();

    public static SettingsManagerImpl getInstance() {
        return instance;
    }

    /**
     * @return the SIP user name
     */
    public String getUserName() {
        return VippieApplication.getConfiguration().getLogin();
    }

    /**
     * @return the SIP password
     */
    public String getPassword() {
        return VippieApplication.getConfiguration().getSettingsStore().get("settings_key_password")
                .getString();
    }
}
