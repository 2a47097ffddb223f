package obvovan.app.settings.social;

import android.view.View;

import obvovan.app.service.xmpp.XmppAccount;

/**
 * Presence text view.
 * Shows status text dialog on click.
 */
class PresenceTextViewClickListener implements View.OnClickListener
{

    /** Reference to owning component (AccountListAdapter). */
    final AccountListAdapter owner;

    /**
     * Constructs components and stores reference to owner component.
     */
    PresenceTextViewClickListener(AccountListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The clicked view must carry an AccountItem as its tag. Any other tag throws
        // ClassCastException, and a missing tag throws NullPointerException.
        XmppAccount account = ((AccountItem) view.getTag()).getAccount();
        owner.showAccountDialog(account, new PresenceSelectedListener(this));
    }
}
