package obvovan.app.settings.social;

import android.view.View;

/** 
 * Avatar view. 
 * Shows change presence dialog on click. 
 */
class AvatarClickListener implements View.OnClickListener
{
    /** Reference to owner component (AccountListAdapter). */
	final AccountListAdapter owner;

	/** 
	 * Constructs component and stores reference to owner component. 
	 */
	AvatarClickListener(AccountListAdapter owner)
	{
	    this.owner = owner;
    }
	
	/**
	 * Called on click to avatar view.
	 */
	@Override
	public void onClick(View view) {
		// The avatar carries its AccountItem as tag, set in getView on every bind.
		owner.onPresenceClicked(view);		
	}
}
