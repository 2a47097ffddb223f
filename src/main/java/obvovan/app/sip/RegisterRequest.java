/*
 * Implements the register step that SipAccount runs. It takes the user name and password from
 * SettingsManagerImpl and the domain from the settings store, then asks the bound SIP service to
 * register with them.
 */
package obvovan.app.sip;

import android.os.RemoteException;

import com.voipswitch.sip.SendClickListener;
import com.voipswitch.sip.SipAccount;
import com.voipswitch.sip.SipException;

import obvovan.app.VippieApplication;
import obvovan.app.settings.SettingsManagerImpl;

/**
 * Registers the SIP account on the SIP service with the stored user name, password and domain.
 */
class RegisterRequest implements SendClickListener {

	private final SipManager manager;

	RegisterRequest(SipManager manager) {
		this.manager = manager;
	}

	@Override
	public void send(SipAccount account) throws SipException {
		SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
		// The domain is read again on every send, so a changed setting applies to the next
		// registration.
		String domain = VippieApplication.getConfiguration().getSettingsStore().get("settings_key_domain").getString();
		try {
			// 5060 is the standard SIP port. A RemoteException here includes the "not bound" one
			// from SipManager.getService, and both become SipException.
			manager.getService().register(settings.getUserName(), settings.getPassword(), domain, 5060, null, null,
					true, false);
		} catch (RemoteException ex) {
			throw new SipException(ex);
		}
	}
}
