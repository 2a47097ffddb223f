// Stand-in for the maker's X-FACEBOOK-PLATFORM SASL mechanism for Smack (com.voipswitch.xmpp.facebook).
package com.voipswitch.xmpp.facebook;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with an application id and an access token: Smack's login(appId, accessToken, resource)
 * arrives here as authenticate(appId, host, accessToken); the server's challenge is answered with
 * its method and nonce, the token and the application id.
 */
public class SASLXFacebookPlatformMechanism extends SASLMechanism {

    private String appId;
    private String accessToken;

    public SASLXFacebookPlatformMechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    @Override
    protected String getName() {
        return "X-FACEBOOK-PLATFORM";
    }

    @Override
    public void authenticate(String appId, String host, String accessToken) throws IOException, XMPPException {
        this.appId = appId;
        this.hostname = host;
        this.accessToken = accessToken;
        getSASLAuthentication().send(new AuthMechanism(getName(), ""));
    }

    @Override
    public void challengeReceived(String challenge) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : new String(StringUtils.decodeBase64(challenge), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String response = "method=" + params.get("method")
                + "&nonce=" + params.get("nonce")
                + "&access_token=" + URLEncoder.encode(accessToken, "UTF-8")
                + "&api_key=" + URLEncoder.encode(appId, "UTF-8")
                + "&call_id=" + System.currentTimeMillis()
                + "&v=1.0";
        getSASLAuthentication().send(new Response(StringUtils.encodeBase64(response.getBytes("UTF-8"), false)));
    }
}
