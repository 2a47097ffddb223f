/*
 * Callback that receives an account together with a new presence to apply.
 */
package obvovan.app.settings.social;

import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.XmppAccount;

interface AccountUpdateListener {
	void onAccountUpdated(XmppAccount xmppAccount, AccountPresence accountPresence);
}
