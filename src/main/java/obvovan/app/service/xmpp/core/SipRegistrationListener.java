/*
 * Ties the predefined XMPP account to the SIP login kept in settings. Of the registration
 * callbacks, only the status report does anything; the other four are empty. When no predefined
 * account is stored, a 200 status changes nothing. When one is stored, it is rewritten and its
 * handler rebuilt only if the jid or the password actually differs, so repeated successful
 * registrations with the same login cause no reconnect.
 */
package obvovan.app.service.xmpp.core;

import com.voipswitch.sip.RegistrationListener;
import com.voipswitch.sip.SipAccount;

import obvovan.app.settings.SettingsManagerImpl;
import obvovan.app.service.contacts.db.AccountDatabase;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;

class SipRegistrationListener implements RegistrationListener {
	
	final XmppAccountManager manager;
	
	SipRegistrationListener(XmppAccountManager manager) {
		this.manager = manager;
	}

	@Override
	public void onUnregistered(SipAccount sipAccount) {}

	@Override
	public void onUnregistering(SipAccount sipAccount) {}

	@Override
	public void onRegistered(SipAccount sipAccount) {}
	
	@Override
	public void onRegistering(SipAccount sipAccount) {}
	

	/**
	 * On a 200 response the predefined XMPP account takes over the current
	 * user name and password.
	 */
	@Override
	public void onRegistrationStatus(SipAccount sipAccount, int statusCode, int extra, String reason) {
		switch (statusCode) {
		case 200:
			SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
			String newJid = settingsManager.getUserName();
			String newPassword = settingsManager.getPassword();
			XmppAccount account = AccountDatabase
					.findByProtocol(manager.database, AccountProtocol.PREDEFINED);
			
			if (account != null) {
				if (!account.getJid().equals(newJid)
						|| !account.getPassword().equals(newPassword)) {
					// credentials has been changed!
					account.setJid(newJid);
					account.setPassword(newPassword);
					
					// The handler is rebuilt only when the database write succeeds, so a failed
					// update leaves the existing connection as it was.
					if (AccountDatabase.update(manager.database, account)) {
						manager.replaceAccount(account, account);
					}
				}
			}
			break;
		}
	}
}
