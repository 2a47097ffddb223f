/*
 * Implements the unregister step that SipAccount runs, through the bound SIP service.
 */
package obvovan.app.sip;

import android.os.RemoteException;

import com.voipswitch.sip.SendClickListener;
import com.voipswitch.sip.SipAccount;
import com.voipswitch.sip.SipException;

/**
 * Unregisters the SIP account from the SIP service.
 */
class UnregisterRequest implements SendClickListener {

	private final SipManager manager;

	UnregisterRequest(SipManager manager) {
		this.manager = manager;
	}

	@Override
	public void send(SipAccount account) throws SipException {
		try {
			// If the service is not bound, getService throws a RemoteException, and it becomes a
			// SipException.
			manager.getService().unregister();
		} catch (RemoteException ex) {
			throw new SipException(ex);
		}
	}
}
