package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.AvatarInfo;

/**
 * Handles incoming presence packets that carry a vcard-temp:x:update extension and reports the
 * contact's photo hash to the owning connection's listeners.
 */
class VCardUpdateListener implements d.b.a.m {

    final AsmackConnection owner;

    VCardUpdateListener(AsmackConnection owner) {
        this.owner = owner;
    }

    @Override
    public void a(d.b.a.c.k packet) {
        if (packet instanceof d.b.a.c.m) {

            final d.b.a.c.m presence = (d.b.a.c.m) packet;

            // Only the element named "x" in the "vcard-temp:x:update" namespace is looked up;
            // presences without it are ignored.
            d.b.a.c.l pEx = presence.c("x", "vcard-temp:x:update");
            if (pEx != null) {

                VCardUpdateExtension vCardUpdate =
                        (VCardUpdateExtension) pEx;

                if (vCardUpdate != null) {

                    // The sender address is passed through d.b.a.g.i.d before it is compared with
                    // the account's own address and used as the avatar key.
                    final String key = d.b.a.g.i.d(presence.j());

                    // ignore updates about the account's own user
                    if (!owner.getUserAddress().equals(key)) {
                        String photoHash = vCardUpdate.getPhotoHash();
                        // A null or empty photo hash produces no event.
                        if (photoHash != null && !photoHash.equals("")) {
                            final AvatarInfo info = new AvatarInfo(key,
                                    photoHash);

                            Logger.debug(String.format(
                                    "vCard:x:update ready!", info));

                            // inform listeners
                            owner.listeners.onPresenceChanged(owner, info);
                        }
                    }
                }

            }

        }

    }

}
