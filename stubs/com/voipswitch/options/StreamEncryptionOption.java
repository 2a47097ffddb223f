// Stand-in for the maker's SIP stream encryption option names (com.voipswitch.options.StreamEncryptionOption).
package com.voipswitch.options;

public final class StreamEncryptionOption {

    public static final int NONE = 0;
    /** The mode that needs a client certificate file. */
    public static final int CERTIFICATE = 3;

    private StreamEncryptionOption() {
    }

    public static String getName(int encryption) {
        switch (encryption) {
            case NONE:
                return "None";
            case CERTIFICATE:
                return "Certificate";
            default:
                return "Unknown(" + encryption + ")";
        }
    }
}
