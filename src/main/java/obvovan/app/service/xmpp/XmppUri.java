/*
 * Splits an XMPP address at its first slash into a bare jid and a resource, compares addresses by
 * jid alone, and passes through Parcels as the two strings in order.
 */
package obvovan.app.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An XMPP address split into its bare jid and resource.
 */
public class XmppUri implements Parcelable {

    public static final Parcelable.Creator CREATOR = new XmppUriCreator();

    private final String jid;
    private final String resource;

    XmppUri(String jid, String resource) {
        this.jid = jid;
        this.resource = resource;
    }

    XmppUri(Parcel in) {
        // Reads jid then resource, the order writeToParcel writes them.
        this(in.readString(), in.readString());
    }

    /**
     * Parses "user@domain/resource"; the resource part is optional.
     */
    public static XmppUri parse(String address) {
        int slash = address.indexOf('/');
        if (slash < 0) {
            return new XmppUri(address, null);
        }
        // Only the first slash splits, so "u@d/a/b" gives jid "u@d" and resource "a/b"; a trailing
        // slash gives an empty resource.
        return new XmppUri(address.substring(0, slash), address.substring(slash + 1));
    }

    /**
     * The bare jid, without the resource.
     */
    public String getJid() {
        return jid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(jid);
        out.writeString(resource);
    }

    @Override
    public boolean equals(Object o) {
        // The resource is ignored, so "u@d/a" equals "u@d/b", and hashCode agrees.
        return o instanceof XmppUri && jid.equals(((XmppUri) o).jid);
    }

    @Override
    public int hashCode() {
        return jid.hashCode();
    }

    @Override
    public String toString() {
        return resource == null ? jid : jid + "/" + resource;
    }
}
