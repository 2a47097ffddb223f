// Stand-in for the maker's listener of call status and call records.
package com.voipswitch.call;

public interface CallStateListener {

    void onCallStatusChanged(int status);

    void onCallEvent(CallInfo call);
}
