/*
 * Builds a GET address from a base URL, an optional function name, the activation parameters and a
 * licence key. It sends the request with 15-second connect and read timeouts and turns the status
 * and body lines into an ActivationResult. The setters must run before send, which reads the
 * fields at that point. An instance keeps its params and key across calls, so a shared one such as
 * RequestType's carries the last values set.
 */
package obvovan.app.api;

import com.voipswitch.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP GET request to the activation server.
 */
public class HttpRequest {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private final String function;

    private String licenceKey;

    /**
     * Starts empty, so a function request sent without setActivationParams ends in "?f=name&" with
     * a trailing ampersand.
     */
    private String params = "";

    /**
     * @param function
     *            API function put in the query as f=..., or null when the URL
     *            is complete
     */
    public HttpRequest(String function) {
        this.function = function;
    }

    public void setLicenceKey(String licenceKey) {
        this.licenceKey = licenceKey;
    }

    public void setActivationParams(String deviceId, String operatorCode, String code) {
        params = "imei=" + encode(deviceId) + "&provider=" + encode(operatorCode) + "&iac="
                + encode(code);
    }

    /**
     * @param url
     *            server address, the query is appended to it
     * @return the server answer: OK on HTTP 200, AUTH_FAIL on 401, otherwise
     *         FAIL
     */
    public ActivationResult send(String url) {
        String address = url;
        // With a null function the URL goes out unchanged and params and key are ignored. For
        // example, provider_data gives url?f=provider_data&imei=...&provider=...&iac=...&key=...
        if (function != null) {
            address = url + "?f=" + function + "&" + params;
            if (licenceKey != null) {
                address += "&key=" + encode(licenceKey);
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            // Codes of 400 and above read the error stream, so failure bodies still become
            // response lines. getErrorStream can return null, which read treats as an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // An empty body splits to a single empty line, the same shape the IOException branch
            // returns.
            String[] response = read(in).split("\r?\n");
            Logger.debug("HttpRequest " + address + " answered " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                return new ActivationResult(ResultCode.OK, response);
            }
            return new ActivationResult(code == HttpURLConnection.HTTP_UNAUTHORIZED
                    ? ResultCode.AUTH_FAIL : ResultCode.FAIL, response);
        } catch (IOException e) {
            Logger.warn("HttpRequest " + address + " failed", e);
            return new ActivationResult(ResultCode.FAIL, new String[] {
                ""
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
