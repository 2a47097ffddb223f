// Stand-in for the old Facebook Android SDK's response helper (com.facebook.android.Util): parses a Graph API answer.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    /** An answer holding an "error" object, or "false", becomes a FacebookError. */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        if (response.equals("false")) {
            throw new FacebookError("request failed");
        }
        if (response.equals("true")) {
            response = "{value : true}";
        }
        JSONObject json = new JSONObject(response);
        // Only "error" is checked here; the SDK also throws on "error_code" or "error_msg".
        if (json.has("error")) {
            throw new FacebookError(json.getJSONObject("error").getString("message"));
        }
        return json;
    }
}
