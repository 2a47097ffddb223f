/*
 * Plain holder for the views of one contact row: avatar, name, presence icon, presence text and
 * unread-count label. Each field starts null and is filled only through its setter; nothing here
 * inflates, looks up or checks a view.
 */
package obvovan.app.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

class ContactRowHolder {

    private ImageView avatar;
    private TextView presenceText;
    private TextView name;
    private ImageView presenceIcon;
    private TextView unreadCount;

    /**
     * The constructor only calls the Object constructor, so all five views stay null until they
     * are set.
     */
    public ContactRowHolder() {
        super();
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageView avatar) {
        this.avatar = avatar;
    }

    public TextView getPresenceText() {
        return presenceText;
    }

    public void setPresenceText(TextView presenceText) {
        this.presenceText = presenceText;
    }

    public TextView getName() {
        return name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public ImageView getPresenceIcon() {
        return presenceIcon;
    }

    public void setPresenceIcon(ImageView presenceIcon) {
        this.presenceIcon = presenceIcon;
    }

    public TextView getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(TextView unreadCount) {
        this.unreadCount = unreadCount;
    }

}
