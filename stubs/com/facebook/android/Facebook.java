// Stand-in for the old Facebook Android SDK's session (com.facebook.android.Facebook): signs in locally with no network and answers Graph API requests from a local stand-in profile.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Facebook {

    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /** A token lasts 60 days. */
    static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

    static final String USER_ID = "100000000000001";
    static final String USER_NAME = "Facebook User";

    /** A 1x1 PNG, the stand-in profile's picture. */
    private static final String PICTURE_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOwjpwBAAH/AS02JmvBAAAAAElFTkSuQmCC";

    /** The signed-in tokens and the profile each belongs to. */
    private static final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

    private String accessToken;
    private long accessExpires;

    /**
     * The app id is ignored here; the SDK throws IllegalArgumentException for a null one.
     */
    public Facebook(String appId) {
    }

    /** Signs in at once with a new token; the profile's picture is written to the activity's cache. */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        JSONObject profile = new JSONObject();
        try {
            File picture = new File(activity.getCacheDir(), "facebook_picture.png");
            FileOutputStream out = new FileOutputStream(picture);
            try {
                out.write(Base64.decode(PICTURE_PNG, Base64.DEFAULT));
            } finally {
                out.close();
            }
            profile.put("id", USER_ID);
            profile.put("name", USER_NAME);
            profile.put("picture", picture.toURI().toString());
            profile.put("feed", new JSONArray());
        } catch (IOException e) {
            listener.onError(new DialogError(e.getMessage()));
            return;
        } catch (JSONException e) {
            listener.onFacebookError(new FacebookError(e.getMessage()));
            return;
        }

        accessToken = UUID.randomUUID().toString();
        accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
        synchronized (sessions) {
            sessions.put(accessToken, profile);
        }

        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
        // The listener runs before authorize returns; in the SDK it runs later, when the login
        // dialog or activity finishes.
        listener.onComplete(values);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    /** A token is held and its expiry, if any, is still ahead. */
    public boolean isSessionValid() {
        return (accessToken != null) && ((accessExpires == 0) || (System.currentTimeMillis() < accessExpires));
    }

    /** Ends the session: the token is no longer known; answers "true". */
    String logout(Context context) {
        synchronized (sessions) {
            sessions.remove(accessToken);
        }
        accessToken = null;
        accessExpires = 0;
        // Always returns "true"; the SDK returns the server's answer to its expire-session
        // request.
        return "true";
    }

    /**
     * Answers "me" and "me/feed" (GET lists the posts, POST adds the "message" parameter) as JSON;
     * an unknown or expired token or another path gets an error answer.
     */
    String request(String graphPath, Bundle parameters, String httpMethod) {
        try {
            synchronized (sessions) {
                JSONObject profile = isSessionValid() ? sessions.get(accessToken) : null;
                if (profile == null) {
                    return error("OAuthException", "Invalid OAuth access token.");
                }
                if (graphPath.equals("me") && httpMethod.equals("GET")) {
                    return new JSONObject().put("id", profile.getString("id")).put("name", profile.getString("name"))
                            .put("picture", profile.getString("picture")).toString();
                }
                if (graphPath.equals("me/feed")) {
                    JSONArray feed = profile.getJSONArray("feed");
                    if (httpMethod.equals("POST")) {
                        String id = profile.getString("id") + "_" + (feed.length() + 1);
                        feed.put(new JSONObject().put("id", id).put("message", parameters.getString("message")));
                        return new JSONObject().put("id", id).toString();
                    }
                    return new JSONObject().put("data", feed).toString();
                }
                return error("GraphMethodException", "Unsupported request: " + httpMethod + " " + graphPath);
            }
        } catch (JSONException e) {
            return "false";
        }
    }

    private static String error(String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
    }
}
