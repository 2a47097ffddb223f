package obvovan.app.activation;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;
import obvovan.app.api.ResultCode;
import obvovan.app.settings.SettingsStore;
import obvovan.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activation with an operator code: asks the provider URLs from the pools
 * (picked at random, up to 8 requests) and, when no URL is left, the user for
 * the server address.
 */
public class OperatorCodeActivationHandler extends ActivationHandlerBase {
    static final String KEY_URL_POOLS = "settings_key_provider_url_pools";

    static final String KEY_PRIMARY_URLS = "settings_key_provider_primary_urls";

    static final String KEY_SECONDARY_URLS = "settings_key_provider_secondary_urls";

    static final String KEY_PREFIX_URL = "settings_key_activation_prefix_url";

    static final String KEY_LICENCE_KEY = "settings_key_licence_key";

    static final String KEY_OPERATOR_CODE = "settings_key_operator_code";

    static final String KEY_TIMESTAMP = "settings_key_activation_timestamp";

    final String deviceId;

    String operatorCode;

    int attemptCount;

    int requestCount;

    ResultCode status = ResultCode.FAIL;

    /**
     * True while URLs come from the pools. Once they run out it is set to false, and the rest of
     * the round asks the prefix URL.
     */
    boolean useRandomPool = true;

    final ProviderUrlPools validPool;

    final List<String> pendingUrls = new ArrayList<String>();

    final ServerAddressDialogProvider dialogProvider = new ServerAddressDialogProvider(this);

    public OperatorCodeActivationHandler() {
        super(false);
        deviceId = VippieApplication.getDeviceIdentifier();
        // Starts from the operator code kept by the last saveSettings.
        operatorCode = getSettingsStore().get(KEY_OPERATOR_CODE).getString();
        validPool = new ProviderUrlPools(KEY_URL_POOLS);
        // The pools are filled from the settings only here. Later changes to the URL settings take
        // effect only after another loadUrlPools.
        loadUrlPools();
    }

    /**
     * Starts the activation on {@link ActivationEvent#ON_OPERATOR_CODE} with
     * the operator code as the first parameter.
     */
    @Override
    public boolean handleEvent(ActivationEvent event, String... params) {
        // Any other event, including ON_SIP_REGISTRATION, or a call without a code is left
        // unhandled.
        if (!ActivationEvent.ON_OPERATOR_CODE.equals(event) || params.length == 0) {
            return false;
        }
        operatorCode = params[0];
        // A new code starts a fresh round, so the counters, status and asked URLs are reset.
        requestCount = 0;
        status = ResultCode.FAIL;
        useRandomPool = true;
        pendingUrls.clear();
        // a new round may start the pools over once all their URLs were asked
        validPool.setRefreshRequired(true);
        isUserMatching();
        return true;
    }

    /**
     * Sends the request to the next URL: one from the pools, or the prefix URL
     * the user gave; asks the user for the server address when none is left.
     */
    void isUserMatching() {
        String url = useRandomPool ? validPool.pickUrl() : getSettingsStore().get(KEY_PREFIX_URL)
                .getString();
        // Cleared after the first pick, so later picks in the same round do not start the pools
        // over.
        validPool.setRefreshRequired(false);
        // A null or empty URL, from the pools or the prefix setting, means nothing is left to ask.
        if (StringUtils.isEmpty(url)) {
            // From now on this round asks the prefix URL instead of the pools.
            useRandomPool = false;
            showServerAddressDialog();
            return;
        }
        Logger.debug("OperatorCodeActivationHandler Asking " + url);
        pendingUrls.add(url);
        // The number of URLs asked in this round, counting the one just added.
        attemptCount = pendingUrls.size();
        // The licence key is read again from the settings for every request.
        new OperatorCodeRequestCallback(this, getSettingsStore().get(KEY_LICENCE_KEY).getString())
                .execute(url);
    }

    private void showServerAddressDialog() {
        // Posted to the main looper, because the dialog must be shown from the main thread and
        // this method can run on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Built with the application context, not an activity.
                Dialog dialog = dialogProvider.createDialog(VippieApplication.getContext());
                dialog.setOnDismissListener(dialogProvider.getDismissListener());
                dialog.show();
            }
        });
    }

    /**
     * Stores the operator code and the activated state.
     */
    void saveSettings() {
        SettingsStore settings = getSettingsStore();
        settings.put(KEY_OPERATOR_CODE, operatorCode);
        // The code is committed here; saveActivated commits the activated flag separately.
        settings.commit();
        saveActivated();
    }

    void saveTimestamp() {
        SettingsStore settings = getSettingsStore();
        // Milliseconds since the epoch, stored as text.
        settings.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        settings.commit();
    }

    /**
     * Configures the pools with the provider URLs from the settings.
     */
    void loadUrlPools() {
        SettingsStore settings = getSettingsStore();
        validPool.setPrimaryUrls(settings.get(KEY_PRIMARY_URLS).getString());
        validPool.setSecondaryUrls(settings.get(KEY_SECONDARY_URLS).getString());
    }
}
