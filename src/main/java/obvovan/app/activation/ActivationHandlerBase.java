package obvovan.app.activation;

import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;
import obvovan.app.api.ActivationResult;
import obvovan.app.api.AsyncRequest;
import obvovan.app.api.HttpRequest;
import obvovan.app.api.ResultCode;
import obvovan.app.settings.SettingsStore;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Common part of the activation handlers: the callback, the activated state
 * kept in the settings and the activation request.
 */
public abstract class ActivationHandlerBase implements Activator {
    /**
     * Settings key read by getServerUrl.
     */
    static final String KEY_SERVER_URL = "settings_key_activation_server_url";

    protected final boolean checkUsername;

    protected ActivationCallback callback;

    protected ActivationHandlerBase(boolean checkUsername) {
        // Set by the subclass; OperatorCodeActivationHandler passes false.
        this.checkUsername = checkUsername;
    }

    @Override
    public boolean isActivated() {
        // Any stored text other than "true" (in any case) counts as not activated.
        return Boolean.parseBoolean(getSettingsStore().get(activatedKey()).getString());
    }

    @Override
    public void setCallback(ActivationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void clearCallback() {
        callback = null;
    }

    /**
     * Sends the activation request; the answer goes through
     * {@link #handleActivationResult(String, ActivationResult)} to the
     * callback.
     * 
     * @param url
     *            complete activation URL
     * @param blocking
     *            true to send it on the calling thread
     */
    protected void activate(final String url, boolean blocking) {
        AsyncRequest request = new AsyncRequest() {
            @Override
            public HttpRequest createRequest() {
                // With no function, send uses the URL as given and appends no query.
                return new HttpRequest(null);
            }

            @Override
            public void onResponse(ActivationResult result) {
                boolean activated = handleActivationResult(url, result);
                if (activated) {
                    // Saved before the callback runs, so isActivated already returns true inside
                    // it.
                    saveActivated();
                }
                // Read when the answer arrives, so a callback cleared in the meantime is not
                // called.
                if (callback != null) {
                    callback.onResult(activated, result);
                }
            }
        };
        if (blocking) {
            // Sent and handled on the calling thread, which therefore must not be the main thread.
            request.onResponse(request.createRequest().send(url));
        } else {
            // Otherwise onResponse runs later, on the main thread.
            request.execute(url);
        }
    }

    /**
     * @return true when the answer activates: an OK whose first line is
     *         neither empty nor "-1"
     */
    protected boolean handleActivationResult(String url, ActivationResult result) {
        Logger.debug("ActivationHandlerBase " + url + " answered " + result.getStatus());
        return ResultCode.OK.equals(result.getStatus()) && !"".equals(result.getResponse()[0])
                && !"-1".equals(result.getResponse()[0]);
    }

    /**
     * Keeps the activated state in the settings.
     */
    void saveActivated() {
        SettingsStore settings = getSettingsStore();
        settings.put(activatedKey(), "true");
        settings.commit();
    }

    private String activatedKey() {
        // Keyed by the runtime class name, so each subclass keeps its own flag. Renaming a
        // subclass loses its stored activated state.
        return "settings_key_activated_" + getClass().getSimpleName();
    }

    /**
     * @return the activation server URL from the settings
     */
    protected String getServerUrl() {
        return getSettingsStore().get(KEY_SERVER_URL).getString();
    }

    /**
     * @return code proving the request comes from this device
     */
    protected String computeCode(String value) {
        try {
            // MD5 of the device id followed by the value. A null device id is prefixed as the text
            // "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (VippieApplication.getDeviceIdentifier() + value).getBytes("UTF-8"));
            // Signum 1 keeps the number positive, and %032x restores leading zeros, so the code is
            // always 32 hex digits. For example, a digest that starts with byte 0x0a gives
            // "0a...".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            Logger.error(e);
            // Any failure gives an empty code rather than an exception.
            return "";
        }
    }

    static SettingsStore getSettingsStore() {
        // Throws NullPointerException before VippieApplication.onCreate has created the
        // configuration.
        return VippieApplication.getConfiguration().getSettingsStore();
    }
}
