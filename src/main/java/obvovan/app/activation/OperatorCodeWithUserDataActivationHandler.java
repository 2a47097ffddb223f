/*
 * Variant of the operator-code handler whose activation result carries SIP credentials as JSON: on
 * a sip_data reply it copies the login and password into the settings store and saves the
 * handler's settings. handleActivationResult returns true only when the status is OK, the first
 * response field is neither empty nor -1, the URL is a sip_data request and the JSON parses.
 */
package obvovan.app.activation;

import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;
import obvovan.app.api.ActivationResult;
import obvovan.app.api.ResultCode;
import obvovan.app.settings.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorCodeWithUserDataActivationHandler extends OperatorCodeActivationHandler {

    @Override
    protected boolean handleActivationResult(String url, ActivationResult result) {
        boolean errorFree = false;
        if (ResultCode.OK.equals(result.getStatus())) {
            String[] response = result.getResponse();
            // The response array needs at least one element; an empty string or -1 there counts as
            // an invalid operator code and yields false.
            if ("".equals(response[0]) || "-1".equals(response[0])) {
                Logger.debug("OperatorCodeWithUserDataActivationHandler Invalid operator code");
            } else {
                if (url.contains("?f=sip_data&")) {
                    try {
                        storeSipData(response[0]);
                        Logger.debug("OperatorCodeWithUserDataActivationHandler Sip user data correctly parsed from server");
                        errorFree = true;
                        // Settings are saved only after the credentials are stored and committed;
                        // a JSONException skips both and leaves errorFree false.
                        saveSettings();
                    } catch (JSONException e) {
                        Logger.debug("OperatorCodeWithUserDataActivationHandler Problem with parsing JSON response", e);
                    }
                }
                if (url.contains("?f=provider_data&")) {
                }
            }
        } else
            Logger.warn("OperatorCodeWithUserDataActivationHandler Problem with connection to server");
        return errorFree;
    }

    private void storeSipData(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        SettingsStore settings = VippieApplication.getConfiguration().getSettingsStore();
        String userName = jsonObject.optString("SipLogin");
        String password = jsonObject.optString("SipPassword");
        jsonObject.optString("SipDomain");
        // a field that is missing (empty) or null keeps the stored value
        if (!userName.equals("null") && !userName.isEmpty())
            settings.get("settings_key_user_name").set(userName);
        if (!password.equals("null") && !password.isEmpty())
            settings.get("settings_key_password").set(password);
        settings.commit();
    }
}
