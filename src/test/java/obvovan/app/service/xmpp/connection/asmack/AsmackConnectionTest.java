/*
 * Runs the app's XMPP stack against local prosody. A stored account is picked up by the app,
 * XmppService is built from the intent the app queued, and the recorder listener turns connection
 * states and roster, presence, vCard and message events into two queues the tests wait on. setUp
 * empties each test user's server roster and adds the listeners; tearDown removes them,
 * disconnects the peer logins and closes any relay. The reconnection tests route the account
 * through Relay, a TCP forwarder that can be shut, reopened or made to end its streams, and they
 * time the CONNECTING states that follow. The last test drives AsmackConnection and
 * CommandExecutor directly, without the service.
 */
package obvovan.app.service.xmpp.connection.asmack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.voipswitch.messages.Message;
import com.voipswitch.messages.MessageStoreListener;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvovan.app.LocalXmpp;
import obvovan.app.ActiveSession;
import obvovan.app.VippieApplication;
import obvovan.app.service.contacts.XmppEventAdapter;
import obvovan.app.service.contacts.db.AccountDatabase;
import obvovan.app.service.contacts.db.AccountStore;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppAccountService;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.command.SendMessageCommand;
import obvovan.app.service.xmpp.connection.CommandExecutor;
import obvovan.app.service.xmpp.core.BroadcasterHolder;
import obvovan.app.service.xmpp.core.ConnectionState;
import obvovan.app.service.xmpp.core.XmppService;

/**
 * The Smack client as the app's XmppService runs it, against prosody on 127.0.0.1:5222, with the
 * users sm_ann, sm_ben and sm_cat (prosody/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AsmackConnectionTest {

    private static final String ANN = "sm_ann@localhost";
    private static final String BEN = "sm_ben@localhost";

    /**
     * Each entry holds the state, the error and the time it was recorded; only the account whose
     * user name equals user is recorded.
     */
    private final BlockingQueue<Object[]> states = new LinkedBlockingQueue<Object[]>();
    /**
     * Events from every account, of mixed types: rosters, presences, vCards, stored messages, and
     * "added" or "deleted jid" strings.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    /**
     * Events that next has taken from the queue but not matched yet, kept so a later call can
     * still find them in arrival order.
     */
    private final List<Object> backlog = new ArrayList<Object>();
    /**
     * The test's own Smack logins, disconnected in tearDown.
     */
    private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

    private final XmppEventAdapter recorder = new XmppEventAdapter() {
        @Override
        public void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error) {
            if (account.getUserName().equals(user)) {
                states.add(new Object[] {state, error, System.currentTimeMillis()});
            }
        }

        @Override
        public void onRosterRetrieved(XmppAccount account, XmppRoster roster) {
            events.add(roster);
        }

        @Override
        public void onContactAdded(XmppAccount account) {
            events.add("added");
        }

        @Override
        public void onContactDeleted(XmppAccount account, String jid) {
            events.add("deleted " + jid);
        }

        @Override
        public void onPresenceChanged(XmppAccount account, AccountPresence presence) {
            events.add(presence);
        }

        @Override
        public void onVCardRetrieved(XmppAccount account, XmppVCard vcard) {
            events.add(vcard);
        }
    };

    private final MessageStoreListener messages = new MessageStoreListener() {
        @Override
        public void onCountChanged(int messageCount) {
        }

        @Override
        public void onMessageChanged(Message message) {
            events.add(message);
        }
    };

    private Application app;
    private SQLiteDatabase db;
    private XmppAccountService manager;
    private ServiceController<XmppService> service;
    private Relay relay;
    /**
     * Set by stored on the test thread and read by the recorder on the threads that deliver
     * events, hence volatile.
     */
    private volatile String user;

    @Before
    public void setUp() throws Exception {
        // Roster entries left by an earlier test would show up as pushes or stored contacts, so
        // each user's server roster is emptied first.
        for (String user : new String[] {"sm_ann", "sm_ben", "sm_cat"}) {
            XMPPConnection c = LocalXmpp.login(user, 5222, "test");
            Roster roster = c.getRoster();
            for (RosterEntry entry : roster.getEntries()) {
                roster.removeEntry(entry);
            }
            c.disconnect();
        }
        app = RuntimeEnvironment.getApplication();
        db = ActiveSession.getDatabase();
        manager = VippieApplication.getXmppService();
        // The listeners are added before any service starts, so no early event is missed.
        manager.addAccountEventListener(recorder);
        VippieApplication.getMessageStore().addListener(messages);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        manager.removeAccountEventListener(recorder);
        VippieApplication.getMessageStore().removeListener(messages);
        for (XMPPConnection peer : peers) {
            peer.disconnect();
        }
        if (relay != null) {
            relay.close();
        }
    }

    /** Roster pushes, a presence change and an announced photo reach the app's store and listeners. */
    @Test
    public void rosterPushesPresenceAndAnnouncedAvatarReachTheApp() throws Exception {
        XMPPConnection ben = peer("sm_ben");
        // Ben's vCard is saved with a three-byte photo before ann connects, so it is on the server
        // when the app fetches it.
        VCard card = new VCard();
        card.setAvatar(new byte[] {1, 2, 3}, "image/png");
        card.save(ben);
        XmppAccount account = stored("sm_ann", 5222);
        startService();
        assertState(ConnectionState.CONNECTING);
        assertState(ConnectionState.CONNECTED);
        // The first roster the account retrieves must be empty, because setUp cleared it.
        assertEquals(0, next(XmppRoster.class, null).size());
        // A second login as ann changes her roster on the server, which pushes the change to the
        // app's connection.
        XMPPConnection annElsewhere = peer("sm_ann");

        annElsewhere.getRoster().createEntry(BEN, "Ben", null);
        // The push must store Ben and then fire onContactAdded.
        next(String.class, "added");
        assertEquals("Ben", AccountStore.findContact(db, BEN).getJid()); // the name, as the screens read it
        String oldHash = card.getAvatarHash();
        // Waiting for Ben's vCard with the saved hash skips any other vCard events that came
        // first.
        assertArrayEquals(new byte[] {1, 2, 3}, nextVCard(BEN, oldHash).getAvatarData());

        // a new photo, announced only by its hash in Ben's presence
        card.setAvatar(new byte[] {4, 5}, "image/png");
        card.save(ben);
        Presence busy = new Presence(Presence.Type.available, "meeting", 0, Presence.Mode.dnd);
        // The extension carries only the hash of the new photo; the app must see that it differs
        // from the stored one and fetch the vCard again.
        busy.addExtension(new VCardUpdateExtension(card.getAvatarHash()));
        ben.sendPacket(busy);
        // Presences whose value isn't 5 are skipped; this dnd presence is expected to arrive with
        // that value.
        AccountPresence presence = nextPresence(5);
        assertEquals(BEN, presence.getJid());
        assertEquals("meeting", presence.getStatusText());
        // prosody's vcard_legacy puts the hash in Ben's presences too, so the old vCard may come more than once
        assertArrayEquals(new byte[] {4, 5}, nextVCard(BEN, card.getAvatarHash()).getAvatarData());

        // Removing Ben from the other session pushes a removal, which must delete his stored
        // contact while the account stays connected.
        annElsewhere.getRoster().removeEntry(annElsewhere.getRoster().getEntry(BEN));
        next(String.class, "deleted " + BEN);
        assertNull(AccountStore.findContact(db, BEN));
        assertEquals(ConnectionState.CONNECTED, manager.getConnectionStateById(account.getId()));
    }

    /** Chat and normal messages from another user are stored; headlines and empty bodies are not. */
    @Test
    public void chatAndNormalMessagesAreStored() throws Exception {
        stored("sm_ann", 5222);
        startService();
        assertState(ConnectionState.CONNECTING);
        assertState(ConnectionState.CONNECTED);
        XMPPConnection ben = peer("sm_ben");
        // Every message goes to ann's full JID with the "vippie" resource.
        String to = ANN + "/vippie";

        // Sent in this order: a headline, a chat with no body, a normal message and a chat with
        // text; only the last two should be stored.
        ben.sendPacket(message(to, org.jivesoftware.smack.packet.Message.Type.headline, "news"));
        ben.sendPacket(message(to, org.jivesoftware.smack.packet.Message.Type.chat, null));
        ben.sendPacket(message(to, org.jivesoftware.smack.packet.Message.Type.normal, "hello normal"));
        ben.sendPacket(message(to, org.jivesoftware.smack.packet.Message.Type.chat, "hello chat"));

        Message first = next(Message.class, null);
        assertEquals("hello normal", first.getText());
        // The stored sender address starts with Ben's bare JID and may carry a resource.
        assertTrue(first.getAddress(), first.getAddress().startsWith(BEN));
        // sent in this order, so the headline and the empty chat were dropped
        assertEquals("hello chat", next(Message.class, null).getText());
    }

    /** A stopped server is retried after 4 s, then 8 s, and the account connects once it is back. */
    @Test
    public void stoppedServerIsRetriedWithBackoffUntilBack() throws Exception {
        connectThroughRelay();

        // Closing the relay stops its listener and cuts both sides of every relayed connection,
        // which the client sees as a lost server.
        relay.close();
        long stopped = System.currentTimeMillis();
        long first = assertFirstRetry(stopped);

        // The relay is back about one second into the second wait, so the attempt due about twice
        // the first delay after that finds it listening.
        Thread.sleep(1000);
        relay.open();
        // The time from the drop to the second CONNECTING, minus the first delay, is the second
        // delay. With a first delay of 4000 ms it must fall between 7000 and 11000 ms.
        long second = assertState(ConnectionState.CONNECTING) - stopped - first;
        assertTrue("second retry after " + second, second >= 2 * first - 1000 && second < 2 * first + 3000);
        assertState(ConnectionState.CONNECTED);
    }

    /** A stream that the server ends without an error is retried like a dropped one. */
    @Test
    public void plainlyEndedStreamIsRetried() throws Exception {
        connectThroughRelay();

        // Ends the streams while the sockets stay open; the client must still go through a retry
        // and connect again.
        relay.endStreams();
        assertFirstRetry(System.currentTimeMillis());
        assertState(ConnectionState.CONNECTED);
    }

    /** Messages queued while the client is offline go out in the order they were sent. */
    @Test
    public void queuedMessagesGoOutInOrder() throws Exception {
        // Ben's inbox keeps only chat messages and is created before anything is sent, so none are
        // missed.
        PacketCollector inbox = peer("sm_ben").createPacketCollector(
                new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
        // A bare client and executor with no service. The four commands submitted before connect
        // are expected to go out once it connects, in order, followed by m5.
        AsmackConnection client = new AsmackConnection();
        CommandExecutor commands = new CommandExecutor(client, new BroadcasterHolder());
        for (int i = 1; i <= 4; i++) {
            commands.submit(new SendMessageCommand(null, new XmppMessage(BEN, "m" + i)));
        }
        // Connects to the local server as sm_ann with the resource "order".
        client.connect("127.0.0.1", 5222, "localhost", "sm_ann", "secret", "order", false);
        commands.submit(new SendMessageCommand(null, new XmppMessage(BEN, "m5")));

        for (int i = 1; i <= 5; i++) {
            org.jivesoftware.smack.packet.Message received =
                    (org.jivesoftware.smack.packet.Message) inbox.nextResult(10000);
            assertNotNull("no m" + i, received);
            assertEquals("m" + i, received.getBody());
        }
        commands.shutdown();
        client.disconnect();
    }

    private static org.jivesoftware.smack.packet.Message message(String to,
            org.jivesoftware.smack.packet.Message.Type type, String body) {
        org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(to, type);
        m.setBody(body);
        return m;
    }

    /**
     * The app starts XmppService itself; other started intents are passed over until that one is
     * found, and the service is built with it.
     */
    private void startService() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("the app did not start XmppService", intent);
        } while (!XmppService.class.getName().equals(intent.getComponent().getClassName()));
        service = Robolectric.buildService(XmppService.class, intent).create();
    }

    /** The app's service connects sm_cat through a new relay. */
    private void connectThroughRelay() throws Exception {
        relay = new Relay();
        relay.open();
        // sm_cat's account uses the relay's port, so each connection it makes passes through the
        // relay.
        stored("sm_cat", relay.port);
        startService();
        assertState(ConnectionState.CONNECTING);
        assertState(ConnectionState.CONNECTED);
    }

    /** The account disconnects, then tries again after the first back-off delay; returns that delay. */
    private long assertFirstRetry(long dropped) throws InterruptedException {
        assertState(ConnectionState.DISCONNECTED);
        // Smack may report the drop from both its reader and its writer: each report moves the back-off on
        long first = assertState(ConnectionState.CONNECTING, ConnectionState.DISCONNECTED) - dropped;
        // The first delay is 4000 ms; the window allows for timing slack, and it also covers 8000
        // ms in case a double report moved the back-off on.
        assertTrue("first retry after " + first, first >= 3500 && first < 9500);
        return first;
    }

    /**
     * Stores an account for the local server on the given port and makes its user the one the
     * recorder records states for.
     */
    private XmppAccount stored(String user, int port) {
        this.user = user;
        XmppAccount account = XmppAccount.create(AccountProtocol.CUSTOM);
        account.setUserName(user);
        account.setPassword("secret");
        account.setHost("127.0.0.1");
        account.setPort(port);
        account.setService("localhost");
        account.setId(AccountDatabase.insert(db, account));
        return account;
    }

    /** Waits for the next connection state, passing over the skipped one, and returns when it came. */
    private long assertState(ConnectionState expected, ConnectionState... skipped) throws InterruptedException {
        // Only the first skipped state is passed over: events equal to it are dropped, and any
        // other event must equal expected. Returns the time the state was recorded.
        Object[] event;
        do {
            // Each wait lasts up to 30 s; if nothing arrives in that time the test fails.
            event = states.poll(30, TimeUnit.SECONDS);
            assertNotNull("no state, expected " + expected, event);
        } while (skipped.length > 0 && event[0] == skipped[0]);
        assertEquals(expected, event[0]);
        return (Long) event[2];
    }

    /** The first event of the type (equal to expected, if given), in whatever order the events came. */
    private <T> T next(Class<T> type, Object expected) throws InterruptedException {
        // Events already in the backlog are checked first, in arrival order. After that, new
        // events are polled one second at a time, added to the backlog and checked, until one
        // matches or 20 s pass. The matched event is removed so it is never returned twice, and
        // the rest stay for later calls.
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; ; i++) {
            Object event;
            if (i < backlog.size()) {
                event = backlog.get(i);
            } else {
                event = events.poll(1, TimeUnit.SECONDS);
                assertTrue("no " + (expected == null ? type.getSimpleName() : expected), System.currentTimeMillis() < end);
                if (event == null) {
                    // Nothing was added, so the same index is tried again on the next pass.
                    i--;
                    continue;
                }
                backlog.add(event);
            }
            if (type.isInstance(event) && (expected == null || expected.equals(event))) {
                backlog.remove(i);
                return type.cast(event);
            }
        }
    }

    private AccountPresence nextPresence(int value) throws InterruptedException {
        AccountPresence presence = next(AccountPresence.class, null);
        // Presences with any other value are taken and dropped.
        while (presence.getValue() != value) {
            presence = next(AccountPresence.class, null);
        }
        return presence;
    }

    private XmppVCard nextVCard(String jid, String hash) throws InterruptedException {
        XmppVCard vcard = next(XmppVCard.class, null);
        // vCards for other JIDs or with another hash are taken and dropped, so repeated deliveries
        // of the old vCard don't matter.
        while (!jid.equals(vcard.getJid()) || !hash.equals(vcard.getAvatarHash())) {
            vcard = next(XmppVCard.class, null);
        }
        return vcard;
    }

    private XMPPConnection peer(String user) throws Exception {
        XMPPConnection c = LocalXmpp.login(user, 5222, "test");
        peers.add(c);
        return c;
    }

    /** A TCP relay to prosody that the test stops and starts in place of the shared server. */
    private static class Relay {
        /**
         * Picked once and reused by every open, so the account keeps the same address across
         * restarts.
         */
        final int port;
        private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
        private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
        private ServerSocket server;

        Relay() throws Exception {
            // Binding to port 0 lets the system choose a free port; the probe is closed at once so
            // open can bind that port.
            ServerSocket probe = new ServerSocket(0);
            port = probe.getLocalPort();
            probe.close();
        }

        void open() throws Exception {
            server = new ServerSocket();
            // Address reuse lets open bind the port again right after close, while the old
            // connections are still winding down.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", port));
            // The thread keeps its own reference, so a later open that replaces server leaves this
            // loop alone; accept throws once this socket is closed, and that ends the thread.
            final ServerSocket listening = server;
            new Thread(() -> {
                try {
                    while (true) {
                        Socket client = listening.accept();
                        // Each accepted client gets its own connection to prosody on 5222, and two
                        // threads copy bytes in each direction.
                        Socket upstream = new Socket("127.0.0.1", 5222);
                        sockets.add(client);
                        sockets.add(upstream);
                        clients.add(client);
                        pipe(client, upstream);
                        pipe(upstream, client);
                    }
                } catch (Exception closed) {
                    // relay stopped
                }
            }).start();
        }

        /**
         * Copies until end of stream or an error, then closes both sockets, so a break on either
         * side tears down the whole pair.
         */
        private void pipe(Socket from, Socket to) {
            new Thread(() -> {
                byte[] buffer = new byte[4096];
                try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception closed) {
                    // one side went away
                }
                close(from);
                close(to);
            }).start();
        }

        /** Ends the streams to the clients as a server does, without an error. */
        void endStreams() throws Exception {
            for (Socket client : clients) {
                // Writes the stream end tag straight to each client's socket without closing it.
                client.getOutputStream().write("</stream:stream>".getBytes("UTF-8"));
            }
        }

        /**
         * Closing the server socket ends the accept loop and closing every relayed socket stops
         * the pipes; the lists are cleared so the next open starts with no old sockets.
         */
        void close() throws Exception {
            server.close();
            for (Socket socket : sockets) {
                close(socket);
            }
            sockets.clear();
            clients.clear();
        }

        private static void close(Socket socket) {
            try {
                socket.close();
            } catch (Exception ignored) {
                // already closed
            }
        }
    }
}
