package obvovan.app.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one contact row so binding can skip repeated findViewById calls.
 */
class ContactViewHolder {
	ImageView avatar;
	TextView unreadCount;
	TextView name;
	TextView presenceText;
	ImageView presenceIcon;
	ImageView badge;

	public void setAvatar(ImageView avatar) {
		this.avatar = avatar;
	}

	public void setUnreadCount(TextView unreadCount) {
		this.unreadCount = unreadCount;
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

	public void setBadge(ImageView badge) {
		this.badge = badge;
	}
}
