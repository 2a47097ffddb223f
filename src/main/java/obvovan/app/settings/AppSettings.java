/*
 * Copies the default shared preferences once, at construction, into a map, and answers the SIP
 * engine's setting queries from that copy with a fixed default for each absent key. Later
 * preference changes are not seen by an instance that already exists.
 */
package obvovan.app.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SIP engine's settings as the default shared preferences held them when this was made;
 * VippieApplication.loadSettings makes a new one.
 */
public class AppSettings {

    private final Map<String, Object> values;

    public AppSettings(Context context) {
        values = new HashMap<String, Object>(PreferenceManager.getDefaultSharedPreferences(context).getAll());
    }

    private int getInt(String key, int defValue) {
        // The stored value must be an Integer; a value saved under another type throws
        // ClassCastException here. Absent keys give defValue.
        Integer value = (Integer) values.get(key);
        return value != null ? value : defValue;
    }

    private boolean getBoolean(String key) {
        Boolean value = (Boolean) values.get(key);
        // Absent and false both read as false.
        return value != null && value;
    }

    private String getString(String key, String defValue) {
        String value = (String) values.get(key);
        return value != null ? value : defValue;
    }

    /** 0 UDP, 1 TCP, 2 TLS. */
    public int getTransportMode() {
        // Absent means 0, UDP.
        return getInt("TransportMode", 0);
    }

    public int getNetworkMode() {
        return getInt("NetworkMode", 0);
    }

    public boolean isStartHiddenByOem() {
        return getBoolean("StartHiddenByOem");
    }

    /** A new array on every call, from the ';'-separated "OutboundProxies" setting. */
    public String[] getOutboundProxies() {
        List<String> proxies = new ArrayList<String>();
        // For example " a; ;b " splits into " a", " " and "b " and yields {"a", "b"}; an absent
        // setting gives an empty array.
        for (String proxy : getString("OutboundProxies", "").split(";")) {
            if (proxy.trim().length() > 0) proxies.add(proxy.trim());
        }
        return proxies.toArray(new String[proxies.size()]);
    }

    public String getStunServer() {
        return getString("StunServer", null);
    }

    public String getCustomStunServer() {
        return getString("CustomStunServer", null);
    }

    public int getLocalSipPort() {
        return getInt("LocalSipPort", 5060);
    }

    public boolean isQosEnabled() {
        return getBoolean("QosEnabled");
    }

    public boolean isIceEnabled() {
        return getBoolean("IceEnabled");
    }

    public boolean isTurnEnabled() {
        return getBoolean("TurnEnabled");
    }

    public String getTurnServer() {
        return getString("TurnServer", null);
    }

    public String getTurnRealm() {
        return getString("TurnRealm", null);
    }

    public String getTurnUsername() {
        return getString("TurnUsername", null);
    }

    public String getTurnPassword() {
        return getString("TurnPassword", null);
    }

    public int getTransportStreamEncryption() {
        return getInt("TransportStreamEncryption", 0);
    }

    public File getCertificateFile(Context context) {
        // The stored name, or certificate.pem when none is stored, is taken relative to the app's
        // private files directory.
        return new File(context.getFilesDir(), getString("CertificateFile", "certificate.pem"));
    }

    /** SIP timer T1 in milliseconds. */
    public int getT1Timeout() {
        return getInt("T1Timeout", 500);
    }
}
