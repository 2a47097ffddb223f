/*
 * Models the photo-hash element of a presence: Provider reads it from incoming XML and toXML
 * writes it back. AsmackSetup registers Provider under ELEMENT and NAMESPACE, so presences
 * carrying that element yield this object.
 */
package obvovan.app.service.xmpp.connection.asmack;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The vcard-temp:x:update element of a presence (XEP-0153): the hash of the sender's photo.
 */
public class VCardUpdateExtension implements PacketExtension {

    static final String ELEMENT = "x";
    static final String NAMESPACE = "vcard-temp:x:update";

    private final String photoHash;

    public VCardUpdateExtension(String photoHash) {
        this.photoHash = photoHash;
    }

    public String getPhotoHash() {
        return photoHash;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        if (photoHash == null) {
            // With no hash an empty element is written.
            return "<x xmlns=\"" + NAMESPACE + "\"/>";
        }
        return "<x xmlns=\"" + NAMESPACE + "\"><photo>" + photoHash + "</photo></x>";
    }

    /**
     * Reads the photo element's text; an empty photo element gives an empty hash.
     */
    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // Stays null when no photo element appears, which differs from the empty string that a
            // photo element with no text gives.
            String photoHash = null;
            int event = parser.next();
            // The parser starts on the x start tag; the loop consumes events up to its end tag so
            // the caller resumes after the element. With several photo elements the last one wins.
            while (!(event == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName()))) {
                if (event == XmlPullParser.START_TAG && "photo".equals(parser.getName())) {
                    photoHash = parser.nextText();
                }
                event = parser.next();
            }
            return new VCardUpdateExtension(photoHash);
        }
    }
}
