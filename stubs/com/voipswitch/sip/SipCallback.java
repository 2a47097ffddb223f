// Stand-in for the SIP library's callback told the outcome of an account's requests.
package com.voipswitch.sip;

import com.voipswitch.util.Logger;

public class SipCallback {

    public void onCallResult(SendClickListener[] succeedCalls, SendClickListener failedCall) {
        Logger.debug("SipCallback: " + succeedCalls.length + " request(s) succeeded, failed: " + failedCall);
    }
}
