/*
 * Plain holder for an account row's views, filled once through the setters after inflation and
 * then read directly through its package-private fields. It has no logic: each setter only stores
 * its argument, and any field never set stays null.
 */
package obvovan.app.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one account row so binding can skip repeated findViewById calls.
 */
class ContactViewHolder {
	ImageView avatar;
	TextView connectionState;
	TextView name;
	TextView presenceText;
	ImageView presenceIcon;
	ImageView providerIcon;

	public void setAvatar(ImageView avatar) {
		this.avatar = avatar;
	}

	public void setConnectionState(TextView connectionState) {
		this.connectionState = connectionState;
	}

	public void setName(TextView name) {
		this.name = name;
	}

	public void setPresenceText(TextView presenceText) {
		this.presenceText = presenceText;
	}

	public void setPresenceIcon(ImageView presenceIcon) {
		this.presenceIcon = presenceIcon;
	}

	public void setProviderIcon(ImageView providerIcon) {
		this.providerIcon = providerIcon;
	}
}
