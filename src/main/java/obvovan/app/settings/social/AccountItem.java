/*
 * One row of the accounts list: an account plus the connection state and error last reported for
 * it. Equality compares only the wrapped accounts, so a fresh wrapper can find or remove a listed
 * row.
 */
package obvovan.app.settings.social;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.core.ConnectionState;

class AccountItem {

	private XmppAccount account;
	private ConnectionState state;
	private XmppError info;

	public AccountItem(XmppAccount account) {
		this.account = account;
	}

	XmppAccount getAccount() {
		return account;
	}

	ConnectionState getState() {
		// A state that was never set reads as DISCONNECTED.
		return state == null ? ConnectionState.DISCONNECTED : state;
	}

	void setState(ConnectionState state) {
		this.state = state;
	}

	XmppError getInfo() {
		return info;
	}

	void setInfo(XmppError info) {
		this.info = info;
	}

	/**
	 * Two items are equal when their accounts are equal, whatever their state or error.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass()) {
			equals = false;
		} else {
			AccountItem that = (AccountItem) obj;
			XmppAccount other = that.getAccount();
			equals = this.account.equals(other);
		}
		return equals;
	}

}
