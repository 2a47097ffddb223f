// Stand-in for the maker's SIP transport option names (com.voipswitch.options.TransportOption).
package com.voipswitch.options;

public final class TransportOption {

    public static final int UDP = 0;
    public static final int TCP = 1;
    public static final int TLS = 2;

    private TransportOption() {
    }

    public static String getName(int transport) {
        switch (transport) {
            case UDP:
                return "UDP";
            case TCP:
                return "TCP";
            case TLS:
                return "TLS";
            default:
                return "Unknown(" + transport + ")";
        }
    }
}
