package obvovan.app.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one contact row so they are looked up once rather than on every bind; each
 * field stays null until its setter runs.
 */
class ContactRowHolder {

    private ImageView avatar;
    private TextView name;
    private TextView message;
    private ImageView badge;
    private TextView time;

    public ContactRowHolder() {
        super();
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageView avatar) {
        this.avatar = avatar;
    }

    public TextView getName() {
        return name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public TextView getMessage() {
        return message;
    }

    public void setMessage(TextView message) {
        this.message = message;
    }

    public ImageView getBadge() {
        return badge;
    }

    public void setBadge(ImageView badge) {
        this.badge = badge;
    }

    public TextView getTime() {
        return time;
    }

    public void setTime(TextView time) {
        this.time = time;
    }

}
