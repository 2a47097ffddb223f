package obvovan.app.service.xmpp.connection.asmack;

import com.voipswitch.util.Logger;

import obvovan.app.util.StringUtils;

/**
 * Forwards incoming subscribe presences to the owner's listeners as subscription requests.
 */
class SubscriptionListener implements d.b.a.m {

    final AsmackConnection owner;

    SubscriptionListener(AsmackConnection owner) {
        this.owner = owner;
    }

    /**
     * This filter matches every d.b.a.c.m packet; the type check in a() narrows it down to
     * subscribe.
     */
    public d.b.a.b.d_2 createPresenceFilter() {
        return new d.b.a.b.f(d.b.a.c.m.class);
    }

    @Override
    public void a(d.b.a.c.k packet) {
        d.b.a.c.m presence = (d.b.a.c.m) packet;
        if (presence.b() == d.b.a.c.o.subscribe) {
            String from = presence.j();
            // Requests with an empty sender are dropped without any event.
            if (StringUtils.isEmpty(from) == false) {
                Logger
                        .debug(String
                                .format("XMPP asmack - subscription request arrived from: %s",
                                        from));
                owner.listeners.onSubscriptionRequest(
                        owner, from);
            }
        }
    }

}
