/*
 * Drives the app's XMPP account manager end to end against a local XMPP server on port 5222, with
 * plain Smack logins acting as alice, bob and carol. setUp logs each user in and empties its
 * server roster, so every test starts with no contacts. It then attaches a recorder that puts
 * connection states in one queue and roster, presence and vCard events in another. Each test
 * stores or adds accounts, starts XmppService and reads those queues in order through assertState
 * and next, while awaitPresence and awaitUnavailable poll a peer's roster to see what the server
 * relays.
 */
package obvovan.app.service.xmpp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvovan.app.LocalXmpp;
import obvovan.app.ActiveSession;
import obvovan.app.VippieApplication;
import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.contacts.XmppEventAdapter;
import obvovan.app.service.contacts.db.AccountDatabase;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppAccountService;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.XmppUri;
import obvovan.app.service.xmpp.XmppVCard;

/**
 * The account manager as XmppService runs it, against the prosody server on 127.0.0.1:5222.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppAccountManagerTest {

    /**
     * Bare JIDs on the "localhost" service domain, matching setService("localhost") in account();
     * they are compared with roster keys and with XmppUri.parse(...).getJid().
     */
    private static final String ALICE = "alice@localhost";
    private static final String BOB = "bob@localhost";
    private static final String CAROL = "carol@localhost";

    /**
     * Each entry is {account, state, error} in arrival order; assertState consumes exactly one per
     * call, so a test must expect every transition in sequence, including the DISCONNECTED that
     * comes before a reconnect.
     */
    private final BlockingQueue<Object[]> states = new LinkedBlockingQueue<Object[]>();
    /**
     * Mixed event types; next discards entries of other types while it searches, so tests call
     * events.clear() when they need only events raised after a certain step.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    /**
     * Connections opened through peer(), all disconnected in tearDown; raw logins made outside
     * peer() are disconnected by the test that made them.
     */
    private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

    private final XmppEventAdapter recorder = new XmppEventAdapter() {
        @Override
        public void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error) {
            states.add(new Object[] {account, state, error});
        }

        @Override
        public void onRosterRetrieved(XmppAccount account, XmppRoster roster) {
            events.add(roster);
        }

        @Override
        public void onPresenceChanged(XmppAccount account, AccountPresence presence) {
            events.add(presence);
        }

        @Override
        public void onVCardRetrieved(XmppAccount account, XmppVCard vcard) {
            // A null vCard is not queued, so next(XmppVCard.class) only returns a contact that
            // actually has one.
            if (vcard != null) {
                events.add(vcard);
            }
        }
    };

    private Application app;
    private SQLiteDatabase db;
    private XmppAccountService manager;
    private ServiceController<XmppService> service;

    @Before
    public void setUp() throws Exception {
        // Removes every roster entry of all three users so subscriptions made by earlier tests
        // leave no contacts or presence; reload first so the loop iterates the server's current
        // list.
        for (String user : Arrays.asList("alice", "bob", "carol")) {
            XMPPConnection c = LocalXmpp.login(user, 5222, "test");
            Roster roster = c.getRoster();
            roster.reload();
            for (RosterEntry entry : roster.getEntries()) {
                roster.removeEntry(entry);
            }
            // The cleanup session is closed so it is not seen as an available resource of that
            // user.
            c.disconnect();
        }
        app = RuntimeEnvironment.getApplication();
        db = ActiveSession.getDatabase();
        // The manager is application-wide; the recorder is removed in tearDown so a finished
        // test's listener stops filling its queues.
        manager = VippieApplication.getXmppService();
        manager.addAccountEventListener(recorder);
    }

    @After
    public void tearDown() {
        // Only tests that called startService have a controller to destroy.
        if (service != null) {
            service.destroy();
        }
        manager.removeAccountEventListener(recorder);
        for (XMPPConnection peer : peers) {
            peer.disconnect();
        }
    }

    /** A stored account connects when the app's XmppService starts; roster, presence and vCard follow. */
    @Test
    public void storedAccountConnectsWithRosterPresenceAndAvatar() throws Exception {
        // Bob stays online through peer(): his avatar vCard is saved now and he sends a presence
        // change later.
        XMPPConnection bob = peer("bob");
        VCard card = new VCard();
        card.setAvatar(new byte[] {1, 2, 3}, "image/png");
        card.save(bob);
        // Alice subscribes to bob through a raw login before the app's account exists, so the
        // roster the service retrieves already holds him; awaiting his available presence confirms
        // the subscription took effect.
        XMPPConnection aliceRaw = LocalXmpp.login("alice", 5222, "test");
        aliceRaw.getRoster().createEntry(BOB, "Bob", null);
        awaitPresence(aliceRaw, BOB, Presence.Mode.available);
        aliceRaw.disconnect();
        // Written straight to the database rather than through addAccount, so the account is
        // picked up when the service starts.
        XmppAccount account = stored(account(AccountProtocol.CUSTOM, "alice", "secret"));

        startService();

        assertState(account, ConnectionState.CONNECTING);
        assertState(account, ConnectionState.CONNECTED);
        assertEquals(ConnectionState.CONNECTED, manager.getConnectionStateById(account.getId()));
        XmppRoster roster = next(XmppRoster.class);
        assertEquals(1, roster.size());
        assertEquals(BOB, roster.get(0).getJid());
        // Bob's vCard comes after the roster and must carry the avatar bytes he saved above.
        XmppVCard vcard = next(XmppVCard.class);
        assertEquals(BOB, vcard.getJid());
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, vcard.getAvatarData()));

        // Drops presence events from the initial login so the loop below starts with bob's change.
        events.clear();
        Presence away = new Presence(Presence.Type.available);
        away.setMode(Presence.Mode.away);
        away.setStatus("lunch");
        bob.sendPacket(away);
        AccountPresence presence = next(AccountPresence.class);
        // Bob's away packet may follow other presence reports, so the loop keeps reading until the
        // value is 4, the value addUpdateAndRemoveAccountActOnServer sets to be seen as Mode.away;
        // each next() waits up to 30 s.
        while (presence.getValue() != 4) {
            presence = next(AccountPresence.class);
        }
        // The reported JID may carry a resource, so it is reduced to the bare JID before
        // comparison.
        assertEquals(BOB, XmppUri.parse(presence.getJid()).getJid());
        assertEquals("lunch", presence.getStatusMessage());
    }

    /** A wrong password is not retried; it ends in CONNECTION_ERROR with invalid credentials. */
    @Test
    public void wrongPasswordEndsInConnectionError() throws Exception {
        XmppAccount account = stored(account(AccountProtocol.CUSTOM, "alice", "wrong"));

        startService();

        assertState(account, ConnectionState.CONNECTING);
        // 4 is the error code these tests expect whenever the server refuses the credentials.
        assertEquals(4, assertState(account, ConnectionState.CONNECTION_ERROR).getCode());
        assertEquals(4, manager.getAccountStatus(account).getCode());
        assertEquals(ConnectionState.CONNECTION_ERROR, manager.getConnectionState(account));
        // No further state within 6 s shows that no retry follows; the dropped-connection test
        // expects its first retry only after 3.5 s.
        assertNull(states.poll(6, TimeUnit.SECONDS));
    }

    /** A dropped connection is retried after the first back-off delay and connects again. */
    @Test
    public void droppedConnectionIsRetriedAfterBackoff() throws Exception {
        XmppAccount account = stored(account(AccountProtocol.CUSTOM, "alice", "secret"));
        startService();
        assertState(account, ConnectionState.CONNECTING);
        assertState(account, ConnectionState.CONNECTED);

        // the same resource logs in elsewhere: the server closes the app's stream
        XMPPConnection intruder = LocalXmpp.login("alice", 5222, "vippie");
        // Timestamp taken just before the intruder leaves, since the drop has already happened at
        // its login; the delay runs from here to the next CONNECTING.
        long dropped = System.currentTimeMillis();
        intruder.disconnect();

        assertState(account, ConnectionState.DISCONNECTED);
        assertState(account, ConnectionState.CONNECTING);
        long delay = System.currentTimeMillis() - dropped;
        // Accepts a first retry between 3.5 s and 10 s; for example 4000 ms passes, while 1000 ms
        // (an immediate retry) or 12000 ms fails.
        assertTrue("retried after " + delay, delay >= 3500 && delay < 10000);
        assertState(account, ConnectionState.CONNECTED);
    }

    /** Accounts added, updated and removed through the manager act on the server. */
    @Test
    public void addUpdateAndRemoveAccountActOnServer() throws Exception {
        // Bob was subscribed to alice while she was online, so his roster shows her presence once
        // the service logs her in.
        XMPPConnection bob = subscribedPeer("bob", "alice");
        startService();
        XmppAccount account = account(AccountProtocol.CUSTOM, "alice", "secret");

        // The first add returns true; a second account with the same user, host and service
        // returns false, and the next state must still belong to the first account.
        assertTrue(manager.addAccount(account));
        assertFalse(manager.addAccount(account(AccountProtocol.CUSTOM, "alice", "secret")));
        assertState(account, ConnectionState.CONNECTING);
        assertState(account, ConnectionState.CONNECTED);
        awaitPresence(bob, ALICE, Presence.Mode.available);

        // A presence-only change returns false from updateAccount and does not reconnect; bob
        // simply sees alice away with the new status text.
        account.setPresence(4);
        account.setPresenceText("away for now");
        assertFalse(manager.updateAccount(account));
        Presence presence = awaitPresence(bob, ALICE, Presence.Mode.away);
        assertEquals("away for now", presence.getStatus());

        // A password change returns true, is persisted, and reconnects: DISCONNECTED, CONNECTING,
        // then CONNECTION_ERROR 4 because the server refuses "changed".
        account.setPassword("changed");
        assertTrue(manager.updateAccount(account));
        assertEquals("changed", AccountDatabase.getAccount(db, account.getId()).getPassword());
        assertState(account, ConnectionState.DISCONNECTED);
        assertState(account, ConnectionState.CONNECTING);
        assertEquals(4, assertState(account, ConnectionState.CONNECTION_ERROR).getCode());

        // Restoring the password reconnects successfully, and bob seeing away again shows the
        // account's presence 4 is applied after the reconnect.
        account.setPassword("secret");
        assertTrue(manager.updateAccount(account));
        assertState(account, ConnectionState.DISCONNECTED);
        assertState(account, ConnectionState.CONNECTING);
        assertState(account, ConnectionState.CONNECTED);
        awaitPresence(bob, ALICE, Presence.Mode.away);

        // Removal disconnects the account, leaves the manager with no accounts, and bob sees alice
        // go unavailable.
        assertTrue(manager.removeAccount(account));
        assertState(account, ConnectionState.DISCONNECTED);
        assertTrue(manager.getAccounts().isEmpty());
        awaitUnavailable(bob, ALICE);
    }

    /** addContact and removeContact change the server roster; a subscription request is answered. */
    @Test
    public void contactsAndSubscriptionRequests() throws Exception {
        // Carol is online so alice's subscription request to her is answered and her presence
        // becomes visible.
        peer("carol");
        XMPPConnection bob = peer("bob");
        VCard card = new VCard();
        // Bob's vCard holds only a nickname; it is the one reported once bob subscribes to alice
        // at the end.
        card.setNickName("Bobby");
        card.save(bob);
        XmppAccount account = stored(account(AccountProtocol.CUSTOM, "alice", "secret"));
        startService();
        assertState(account, ConnectionState.CONNECTING);
        assertState(account, ConnectionState.CONNECTED);
        // A second raw alice session observes alice's server roster, which the app's own session
        // changes.
        XMPPConnection aliceRaw = peer("alice");

        // Added with only a JID, the entry's roster name on the server equals that JID.
        manager.addContact(account, new XmppContact(XmppUri.parse(CAROL)));
        awaitPresence(aliceRaw, CAROL, Presence.Mode.available);
        assertEquals(CAROL, aliceRaw.getRoster().getEntry(CAROL).getName());

        // removeContact finds the contact through a Conversation whose thread id is the account id
        // and whose name is the contact's JID.
        Conversation conversation = new Conversation();
        conversation.setThreadId(account.getId());
        conversation.setName(CAROL);
        manager.removeContact(conversation);
        // The roster push arrives asynchronously, so this polls every 200 ms for up to 15 s; the
        // assertion after the loop reports a timeout.
        long end = System.currentTimeMillis() + 15000;
        while (aliceRaw.getRoster().getEntry(CAROL) != null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertNull(aliceRaw.getRoster().getEntry(CAROL));
        aliceRaw.disconnect();

        events.clear();
        // Bob asks to subscribe to alice; the app's session must approve it (bob then sees alice
        // available) and then report bob's vCard.
        bob.getRoster().createEntry(ALICE, "Alice", null);
        awaitPresence(bob, ALICE, Presence.Mode.available);
        assertEquals(BOB, XmppUri.parse(next(XmppVCard.class).getJid()).getJid());
    }

    /** A GSM call sets busy on available accounts only; idle sets available back. */
    @Test
    public void gsmCallSetsBusyPresence() throws Exception {
        // Bob is subscribed to both alice and carol, so his roster shows the presence of both app
        // accounts.
        XMPPConnection bob = subscribedPeer("bob", "alice", "carol");
        stored(account(AccountProtocol.CUSTOM, "alice", "secret"));
        XmppAccount carol = account(AccountProtocol.CUSTOM, "carol", "secret");
        // Carol is stored with presence 4 and is therefore seen by bob as away.
        carol.setPresence(4);
        stored(carol);
        startService();
        awaitPresence(bob, ALICE, Presence.Mode.available);
        awaitPresence(bob, CAROL, Presence.Mode.away);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // An off-hook call turns the available alice into dnd; the 1 s pause lets any change to
        // carol reach bob before checking she is still away.
        awaitPresence(bob, ALICE, Presence.Mode.dnd);
        Thread.sleep(1000);
        assertEquals(Presence.Mode.away, bob.getRoster().getPresence(CAROL).getMode());

        // Back to idle, alice returns to available.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        awaitPresence(bob, ALICE, Presence.Mode.available);
    }

    /** SIP registration 200 with new credentials moves them into the predefined account and reconnects it. */
    @Test
    public void sipRegistrationUpdatesPredefinedAccount() throws Exception {
        // A predefined account with a wrong password, so its first login ends in error 4 before
        // the SIP credentials arrive.
        XmppAccount account = stored(account(AccountProtocol.PREDEFINED, "bob", "old"));
        startService();
        assertState(account, ConnectionState.CONNECTING);
        assertEquals(4, assertState(account, ConnectionState.CONNECTION_ERROR).getCode());
        // commit() writes synchronously, so the values are in place before the registration
        // callback reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("settings_key_user_name", "alice")
                .putString("settings_key_password", "secret").commit();

        // A 200 registration status copies the SIP user name and password into the predefined
        // account's stored record and reconnects it: DISCONNECTED, CONNECTING, CONNECTED.
        VippieApplication.getServiceManager().getSipEngine().onRegistrationStatus(200, "OK");

        XmppAccount stored = AccountDatabase.getAccount(db, account.getId());
        assertEquals("alice", stored.getJid());
        assertEquals("secret", stored.getPassword());
        assertState(account, ConnectionState.DISCONNECTED);
        assertState(account, ConnectionState.CONNECTING);
        assertState(account, ConnectionState.CONNECTED);
    }

    /**
     * Kept so tearDown can destroy the service.
     */
    private void startService() {
        service = LocalXmpp.startXmppService(app);
    }

    private static XmppAccount account(AccountProtocol protocol, String user, String password) {
        XmppAccount account = XmppAccount.create(protocol);
        account.setUserName(user);
        account.setPassword(password);
        account.setHost("127.0.0.1");
        account.setPort(5222);
        account.setService("localhost");
        return account;
    }

    /**
     * The id returned by insert is set on the account; getConnectionStateById and
     * AccountDatabase.getAccount look it up by this id.
     */
    private XmppAccount stored(XmppAccount account) {
        account.setId(AccountDatabase.insert(db, account));
        return account;
    }

    /** Waits for the account's next connection state and returns its error. */
    private XmppError assertState(XmppAccount account, ConnectionState expected) throws InterruptedException {
        // Waits up to 30 s for one state; the event must belong to an account equal to the one
        // passed and be the expected state.
        Object[] event = states.poll(30, TimeUnit.SECONDS);
        assertNotNull("no state, expected " + expected, event);
        assertEquals(account, event[0]);
        assertEquals(expected, event[1]);
        return (XmppError) event[2];
    }

    /**
     * Polls in 1 s steps until a 30 s deadline, returning the first event of the requested type
     * and discarding every other event on the way.
     */
    private <T> T next(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Object event = events.poll(1, TimeUnit.SECONDS);
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private XMPPConnection peer(String user) throws Exception {
        // Every raw login uses the resource "test"; the connection is kept for tearDown.
        XMPPConnection c = LocalXmpp.login(user, 5222, "test");
        peers.add(c);
        return c;
    }

    /** Logs in the user subscribed to the others' presence, approved while they were online. */
    private XMPPConnection subscribedPeer(String user, String... others) throws Exception {
        // For each other user: log them in, add them to c's roster, wait until they show as
        // available (so the subscription is approved while they are online), then log them out and
        // wait until unavailable, so any later presence c sees comes from the app's sessions.
        XMPPConnection c = peer(user);
        for (String other : others) {
            XMPPConnection o = LocalXmpp.login(other, 5222, "test");
            c.getRoster().createEntry(other + "@localhost", other, null);
            awaitPresence(c, other + "@localhost", Presence.Mode.available);
            o.disconnect();
            awaitUnavailable(c, other + "@localhost");
        }
        return c;
    }

    private static Presence awaitPresence(XMPPConnection c, String jid, Presence.Mode mode) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        Presence p = c.getRoster().getPresence(jid);
        // A presence without a mode counts as Mode.available, and an unavailable presence never
        // matches; this polls every 100 ms and fails after 20 s, showing the last presence seen.
        while (!(p.isAvailable() && (p.getMode() == null ? Presence.Mode.available : p.getMode()) == mode)) {
            assertTrue(jid + " never " + mode + ", last " + p, System.currentTimeMillis() < end);
            Thread.sleep(100);
            p = c.getRoster().getPresence(jid);
        }
        return p;
    }

    private static void awaitUnavailable(XMPPConnection c, String jid) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 100 ms and fails after 20 s if the contact still shows as available.
        while (c.getRoster().getPresence(jid).isAvailable()) {
            assertTrue(jid + " still available", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
