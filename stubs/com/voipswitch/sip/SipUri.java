// Stand-in for the SIP library's SIP URI: parses "Name" <sip:user@host:port;params> and its shorter forms.
package com.voipswitch.sip;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipUri implements Serializable {

    private static final Pattern NAME_ADDR = Pattern.compile("^\\s*(?:\"([^\"]*)\"|([^<\"]*?))\\s*<([^>]*)>\\s*$");
    private static final Pattern ADDR = Pattern.compile("^(?:(sips?):)?(?:([^@;:]+)@)?([^;:@]*)(?::(\\d+))?(;.*)?$");

    private final String displayName;
    private final String scheme;
    private final String user;
    private final String host;
    private final int port;
    private final String params;

    private SipUri(String displayName, String scheme, String user, String host, int port, String params) {
        this.displayName = displayName;
        this.scheme = scheme;
        this.user = user;
        this.host = host;
        this.port = port;
        this.params = params;
    }

    /**
     * Parses a SIP URI, with or without display name and scheme; a bare number or name becomes the user part.
     */
    public static SipUri parse(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("SIP URI is null");
        }
        String displayName = null;
        String address = uri.trim();
        Matcher nameAddr = NAME_ADDR.matcher(address);
        if (nameAddr.matches()) {
            displayName = nameAddr.group(1) != null ? nameAddr.group(1) : nameAddr.group(2);
            if (displayName != null && displayName.trim().length() == 0) {
                displayName = null;
            }
            address = nameAddr.group(3).trim();
        }
        Matcher addr = ADDR.matcher(address);
        if (!addr.matches() || address.length() == 0) {
            throw new IllegalArgumentException("Invalid SIP URI: " + uri);
        }
        String scheme = addr.group(1) != null ? addr.group(1) : "sip";
        String user = addr.group(2);
        String host = addr.group(3);
        if (user == null && addr.group(1) == null && addr.group(4) == null) {
            // a bare "100" or "alice" names the user, the host is the account's
            user = host;
            host = null;
        }
        int port = addr.group(4) != null ? Integer.parseInt(addr.group(4)) : -1;
        return new SipUri(displayName, scheme, user, host == null || host.length() == 0 ? null : host, port,
                addr.group(5));
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUser() {
        return user;
    }

    /**
     * The address without display name: sip:user@host:port;params, or only the user when there is no host.
     */
    public String getAddress() {
        if (host == null) {
            return user;
        }
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (user != null) {
            sb.append(user).append('@');
        }
        sb.append(host);
        if (port > 0) {
            sb.append(':').append(port);
        }
        if (params != null) {
            sb.append(params);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SipUri && getAddress().equals(((SipUri) o).getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }

    @Override
    public String toString() {
        return displayName != null ? "\"" + displayName + "\" <" + getAddress() + ">" : getAddress();
    }
}
