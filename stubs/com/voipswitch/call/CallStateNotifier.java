// Stand-in for the maker's notifier that tells call listeners of call status and call records.
package com.voipswitch.call;

import java.util.concurrent.CopyOnWriteArraySet;

public class CallStateNotifier {

    private final CopyOnWriteArraySet<CallStateListener> listeners = new CopyOnWriteArraySet<CallStateListener>();

    public void addListener(CallStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CallStateListener listener) {
        listeners.remove(listener);
    }

    public void notifyStatus(int status) {
        for (CallStateListener listener : listeners) {
            listener.onCallStatusChanged(status);
        }
    }

    public void notifyCall(CallInfo call) {
        for (CallStateListener listener : listeners) {
            listener.onCallEvent(call);
        }
    }
}
