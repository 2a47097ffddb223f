/*
 * Lets Android rebuild XmppUri objects from a Parcel: createFromParcel hands the parcel to the
 * XmppUri constructor through createUri, and newArray returns a null-filled XmppUri array of the
 * requested size through newUriArray.
 */
package obvovan.app.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

final class XmppUriCreator implements Parcelable.Creator
{
    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public Object createFromParcel(Parcel in) {
        return createUri(in);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public Object[] newArray(int size) {
        return newUriArray(size);
    }

    public XmppUri[] newUriArray(int size) {
        return new XmppUri[size];
    }

    public XmppUri createUri(Parcel in) {
        return new XmppUri(in);
    }
}
