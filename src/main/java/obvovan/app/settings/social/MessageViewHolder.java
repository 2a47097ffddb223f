/*
 * Holds the avatar, address, text and date views of one message row. The fields are
 * package-visible so MessagesCursorAdapter reads them directly, and the setters fill them.
 */
package obvovan.app.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

class MessageViewHolder {

    ImageView avatar;
    TextView address;
    TextView text;
    TextView date;

    public MessageViewHolder() {
        super();
    }

    public void setAvatar(ImageView avatar) {
        this.avatar = avatar;
    }

    public void setAddress(TextView address) {
        this.address = address;
    }

    public void setText(TextView text) {
        this.text = text;
    }

    public void setDate(TextView date) {
        this.date = date;
    }

}
