package obvovan.app.settings.social;

import android.view.View;

/**
 * Presence icon view.
 * Shows change presence dialog on click.
 */
class StatusClickListener implements View.OnClickListener
{

    /** Reference to owning component (AccountListAdapter). */
    final AccountListAdapter owner;

    /**
     * Constructs components and stores reference to owner component.
     */
    StatusClickListener(AccountListAdapter owner) {
        this.owner = owner;
    }

    /** 
     * Show presence dialog when presence icon clicked. 
     */
    @Override
    public void onClick(View view) {
        // The presence icon carries its AccountItem as tag, set in getView on every bind.
        owner.onPresenceClicked(view);
    }
}
