package obvovan.app.activation;

import android.webkit.URLUtil;

import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;
import obvovan.app.settings.SettingsStore;
import obvovan.app.util.PayloadCipher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Primary and secondary possible URL addresses of Provider API
 */
public class ProviderUrlPools {
    private LinkedList primaryPool;

    private LinkedList secondaryPool;

    private List configuredPrimary;

    private List configuredSecondary;

    private String settingKey;

    private boolean refreshRequired;

    /**
     * @param settingKey
     *            settings key under which the pools are stored
     */
    public ProviderUrlPools(String settingKey) {
        configuredPrimary = new LinkedList();
        configuredSecondary = new LinkedList();
        primaryPool = new LinkedList();
        secondaryPool = new LinkedList();
        refreshRequired = false;
        this.settingKey = settingKey;
    }

    /**
     * Picks next URL in URL Pool
     * 
     * @return next URL
     */
    public String pickUrl() {
        // Both pools empty: they are filled from the stored copy first.
        if (hasNoPools()) {
            loadPools();
        }
        if (refreshRequired) {
            // Refills from the configured lists only when refresh is enabled and the stored copy
            // was also empty.
            if (hasNoPools())
                resetPools();
        }
        // Primary URLs are used up before any secondary URL; "" means both pools are empty.
        String url = removeRandomUrl(primaryPool);
        if ("".equals(url)) {
            url = removeRandomUrl(secondaryPool);
        }
        // The picked URL is saved as removed, so it is not picked again after a restart.
        savePools();
        return url;
    }

    /**
     * Pick a single url from the pool
     * 
     * @param uncheckedUrlList
     *            pool of urls to choose from
     * @return randomly chosen URL or empty string if pool doesn't have URLs
     */
    private String removeRandomUrl(List uncheckedUrlList) {
        // Math.random() is in [0, 1), so the index is in [0, size); e.g. size 3 gives 0, 1 or 2.
        // The int cast selects remove(int), not remove(Object).
        int size = uncheckedUrlList.size();
        if (size > 0)
            return (String) uncheckedUrlList.remove((int) (Math.random() * size));
        else
            return "";
    }

    /**
     * Resets the pools, prepares it for next set of trials
     */
    public void resetPools() {
        primaryPool.clear();
        secondaryPool.clear();
        primaryPool.addAll(configuredPrimary);
        secondaryPool.addAll(configuredSecondary);
    }

    /**
     * Saves current configuration to settings
     */
    private void savePools() {
        JSONObject pools = new JSONObject();

        try {
            // The pools are stored under the settings key as JSON passed through PayloadCipher.
            JSONArray primaryPool = new JSONArray(this.primaryPool);
            pools.put("primaryPool", primaryPool);
            JSONArray secondaryPool = new JSONArray(this.secondaryPool);
            pools.put("secondaryPool", secondaryPool);
        } catch (JSONException e) {
            Logger.error(e);
        }

        SettingsStore settingsStore = VippieApplication.getConfiguration().getSettingsStore();
        String poolsString = pools.toString();
        PayloadCipher cipher = new PayloadCipher("ENCRYPTION_KEY_PLACEHOLDER", new byte[][] {
                poolsString.getBytes()
        });
        settingsStore.put(settingKey, cipher.transform());
        settingsStore.commit();
    }

    /**
     * Loads current configuration from settings
     */
    private void loadPools() {
        SettingsStore settingsStore = VippieApplication.getConfiguration().getSettingsStore();
        String message = settingsStore.get(settingKey).getString();
        // Applies the same PayloadCipher transform as savePools before the JSON is parsed.
        PayloadCipher cipher = new PayloadCipher("ENCRYPTION_KEY_PLACEHOLDER", new byte[][] {
                message.getBytes()
        });
        message = cipher.transform();
        if (!message.isEmpty()) {
            try {
                JSONObject pool = new JSONObject(message);

                // If the secondary array fails to parse, the primary URLs already added are kept.
                JSONArray uncheckedUrlList = pool.getJSONArray("primaryPool");
                for (int i = 0; i < uncheckedUrlList.length(); i++)
                    primaryPool.add(uncheckedUrlList.getString(i));

                uncheckedUrlList = pool.getJSONArray("secondaryPool");
                for (int i = 0; i < uncheckedUrlList.length(); i++)
                    secondaryPool.add(uncheckedUrlList.getString(i));

            } catch (JSONException e) {
                Logger.debug("Could not parse JSON from settings:" + settingKey
                        + " with exception:" + e);
            }
        }
    }

    /**
     * Parses a string into list of URLs
     * 
     * @param urls
     *            string containing URLs separated by semicolon
     * @return list of URLs
     */
    private List parseUrls(String urls) {
        List result = new ArrayList();
        if (!"".equals(urls)) {
            String[] urlList = urls.split(";");
            for (String url : urlList) {
                url = url.trim();
                if (!"".equals(url) && URLUtil.isValidUrl(url)) {
                    result.add(url);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return String.format("Primary pool:%s Secondary pool: %s",
                primaryPool.toString(), secondaryPool.toString());
    }

    /**
     * @param primaryUrls
     *            the primary URLs to set, separated by semicolon
     */
    public void setPrimaryUrls(String primaryUrls) {
        // Replaces the configured list only; the current pools change on the next resetPools.
        configuredPrimary.clear();
        configuredPrimary.addAll(parseUrls(primaryUrls));
    }

    /**
     * @param secondaryUrls
     *            the secondary URLs to set, separated by semicolon
     */
    public void setSecondaryUrls(String secondaryUrls) {
        configuredSecondary.clear();
        configuredSecondary.addAll(parseUrls(secondaryUrls));
    }

    /**
     * @param refreshRequired
     *            the refreshRequired to set
     */
    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    /**
     * Returns true if both pools: {@link #primaryPool} and
     * {@link #secondaryPool} are empty
     * 
     * @return true if pools are empty
     */
    public boolean hasNoPools() {
        return primaryPool.isEmpty() && secondaryPool.isEmpty();
    }
}
