/*
 * Relays call-library callbacks to the manager's XmppEventAdapter listeners, turning both a bare
 * status change and a full call event into onCallEvent.
 */
package obvovan.app.service.xmpp.core;

import com.voipswitch.call.CallInfo;
import com.voipswitch.call.CallStateListener;

import obvovan.app.service.contacts.XmppEventAdapter;

import java.util.Iterator;

class CallStateForwarder implements CallStateListener {
	
	final XmppAccountManager manager;
	
	CallStateForwarder(XmppAccountManager manager) {
		this.manager = manager;
	}

	@Override
	public void onCallStatusChanged(int status) {
		// The status code is dropped, so listeners receive a null call for this case and must
		// handle it.
		notifyListeners(null);
	}

	@Override
	public void onCallEvent(CallInfo call) {
		notifyListeners(call);
	}


	private void notifyListeners(CallInfo call) {
		Iterator it = manager.listeners.iterator();
		
		while (it.hasNext()) {
			XmppEventAdapter listener = (XmppEventAdapter)it.next();
			listener.onCallEvent(call);
		}
	}

}
