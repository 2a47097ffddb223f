/*
 * Checks how accounts, rosters and messages end up in the app's database, and how the hub query,
 * the history loader and the message adapter read them back. The live tests go through
 * connectDave, which logs in erin and dave with plain Smack connections, makes them roster
 * contacts and then starts XmppService with a stored dave account. awaitHub and awaitHistory then
 * poll until the stored rows or the loaded cursors match, and fail after 30 s. The other tests
 * write rows directly through AccountDatabase, AccountStore or the message store and query them at
 * once. tearDown destroys the service and disconnects erin, the two things the live tests leave
 * running.
 */
package obvovan.app.service.contacts.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvovan.app.LocalXmpp;
import obvovan.app.ActiveSession;
import obvovan.app.VippieApplication;
import obvovan.app.messages.ChatMessage;
import obvovan.app.service.contacts.ContactType;
import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.contacts.HistoryListener;
import obvovan.app.service.contacts.MessageHistoryService;
import obvovan.app.service.contacts.MessageRecord;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppUri;
import obvovan.app.service.xmpp.XmppVCard;
import obvovan.app.service.xmpp.core.XmppService;
import obvovan.app.settings.social.MessagesCursorAdapter;

/**
 * The stored accounts, contacts and messages, from the app's start against prosody (users dave, erin).
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Bare JID of erin; the stored contact name is compared with it, and "/phone" is added to it
     * where a full JID with a resource is needed.
     */
    private static final String ERIN = "erin@localhost";

    /**
     * Filled from the loader's listener and drained by awaitHistory, which waits on it with a
     * timeout.
     */
    private final BlockingQueue<Cursor> history = new LinkedBlockingQueue<Cursor>();
    private Application app;
    private ServiceController<XmppService> service;
    /**
     * Erin's own connection stays open so she stays available to dave and can send and receive
     * messages during a test.
     */
    private XMPPConnection erin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (erin != null) {
            erin.disconnect();
        }
    }

    /** The roster is stored and listed under its account with presence; removing the account removes its rows. */
    @Test
    public void rosterIsListedUnderItsAccountUntilRemoved() throws Exception {
        XmppAccount account = connectDave();

        List<Conversation> rows = awaitHub(0);
        // The first hub row is the account separator, a LABEL row carrying the account id and
        // "CUSTOM" as its status; the second row is the roster contact.
        assertEquals(ContactType.LABEL, rows.get(0).getType());
        assertEquals("CUSTOM", rows.get(0).getStatus());
        assertEquals(account.getId(), rows.get(0).getId());
        Conversation contact = rows.get(1);
        assertEquals(ContactType.REGULAR, contact.getType());
        assertEquals(ERIN, contact.getName());
        // In this contact row, getName holds the bare JID and getJid holds the roster nickname.
        assertEquals("Erin", contact.getJid());
        assertEquals(account.getId(), contact.getId());

        // Removing the account must delete its rows from both the store behind the hub query and
        // the account table.
        assertTrue(VippieApplication.getXmppService().removeAccount(account));
        assertEquals(0, AccountStore.queryAll(app).getCount());
        assertEquals(0, AccountDatabase.getAccounts(ActiveSession.getDatabase()).size());
    }

    /** A received and a sent message reach the history; mark-read clears the unread count; delete reloads. */
    @Test
    public void receivedAndSentMessagesReachTheHistory() throws Exception {
        XmppAccount account = connectDave();
        // awaitHub(0) returns only once erin's row is listed as awaitHub requires, so index 1 is
        // her contact row.
        Conversation contact = awaitHub(0).get(1);

        Message incoming = new Message("dave@localhost", Message.Type.chat);
        incoming.setBody("hello dave");
        erin.sendPacket(incoming);
        // awaitHub(1) now requires the value read through getContactCount to be 1, and the total
        // unread count must agree.
        awaitHub(1);
        assertEquals(1, AccountDatabase.getUnreadCount(app));

        MessageHistoryService loader = new MessageHistoryService();
        loader.setListener(new HistoryListener() {
            public void onPresenceChanged(Conversation conversation, AccountPresence presence) {
            }

            public void onHistoryLoaded(Conversation conversation, Cursor cursor) {
                history.add(cursor);
            }
        });
        // switchConversation loads erin's history off the test thread; the listener hands each
        // cursor to the history queue.
        loader.switchConversation(contact);
        // Two rows are expected: a day separator followed by the received message.
        List<MessageRecord> records = awaitHistory("hello dave", 2);
        assertNotNull(records.get(0).getTimeSeparator());
        assertEquals(0, records.get(1).getStatus());
        assertEquals(ERIN, records.get(1).getConversation().getName());
        // Opening the conversation marks it read, so the hub row goes back to 0 and the unread
        // total follows.
        awaitHub(0);
        assertEquals(0, AccountDatabase.getUnreadCount(app));

        // The collector is created before sending, so erin's connection keeps the message even if
        // it arrives before nextResult is called.
        PacketCollector collector = erin.createPacketCollector(new PacketTypeFilter(Message.class));
        VippieApplication.getInstance().sendMessage(ERIN, "hi erin", account.getId());
        Message received = (Message) collector.nextResult(20000);
        assertNotNull("erin got nothing", received);
        assertEquals("hi erin", received.getBody());
        records = awaitHistory("hi erin", 3);
        // The sent message is the third row and has a nonzero status, unlike the received one;
        // sending adds nothing to the unread count.
        assertTrue(records.get(2).getStatus() != 0);
        assertEquals(0, AccountDatabase.getUnreadCount(app));

        // Deleting the received message must make the loader deliver a fresh cursor of two rows
        // that still ends with "hi erin".
        loader.deleteMessage(records.get(1).getMessage());
        awaitHistory("hi erin", 2);
        loader.shutdown();
    }

    /** A task still running when the history worker shuts down is interrupted, and shutdown returns. */
    @Test
    public void shutdownInterruptsAStuckTask() throws Exception {
        MessageHistoryService worker = new MessageHistoryService();
        CountDownLatch started = new CountDownLatch(1);
        BlockingQueue<Boolean> interrupted = new LinkedBlockingQueue<Boolean>();
        // The task signals that it has started and then sleeps for a minute; only an interrupt
        // ends it early and records true.
        worker.execute(() -> {
            started.countDown();
            try {
                Thread.sleep(60000);
                interrupted.add(false);
            } catch (InterruptedException e) {
                interrupted.add(true);
            }
        });
        started.await();
        // shutdown runs on its own thread so the test can stop waiting after 20 s if shutdown
        // blocks.
        Thread stopping = new Thread(worker::shutdown);
        stopping.start();
        stopping.join(20000);
        assertFalse("shutdown still waiting", stopping.isAlive());
        // The task must have been interrupted rather than left to finish its sleep.
        assertEquals(Boolean.TRUE, interrupted.poll(5, TimeUnit.SECONDS));
    }

    /** Each day's messages follow one separator row; the adapter tells separators, incoming and sent apart. */
    @Test
    public void historyHasOneSeparatorPerDay() {
        // Adds three incoming messages from erin's full JID: day 1 at 10:00 and 11:00, and day 2
        // at 09:00. GregorianCalendar months count from 0, so 0 is January.
        for (int[] at : new int[][] {{1, 10}, {1, 11}, {2, 9}}) {
            VippieApplication.getMessageStore().addMessage(ChatMessage.create(1, ERIN + "/phone", "in",
                    new GregorianCalendar(2024, 0, at[0], at[1], 0).getTime()));
        }
        // A sent message on day 2 at 10:00, addressed to the bare JID.
        VippieApplication.getMessageStore().addMessage(new ChatMessage(-1L, 1, ERIN, "sent",
                new GregorianCalendar(2024, 0, 2, 10, 0).getTime(), 1, "sent", -1L));
        Conversation conversation = new Conversation();
        conversation.setName(ERIN);

        MessagesCursorAdapter adapter = new MessagesCursorAdapter(app);
        // The query must gather the resource-bearing senders and the bare JID into the one
        // conversation named by the bare JID, since all four messages are expected.
        adapter.changeCursor(MessageDao.queryMessages(app, conversation));
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // Per row, 2 is a separator, 1 is incoming and 0 is sent. Traced by time: the day 1
        // separator, two incoming rows, the day 2 separator, the 09:00 incoming row and the 10:00
        // sent row, six rows in all.
        assertEquals(Arrays.asList(2, 1, 1, 2, 1, 0), types);
        // Only the three incoming messages count as unread, and markRead clears all of them for
        // the conversation.
        assertEquals(3, AccountDatabase.getUnreadCount(app));
        MessageDao.markRead(app, conversation);
        assertEquals(0, AccountDatabase.getUnreadCount(app));
    }

    /** The filter lists matching contacts under their account's separator and leaves out accounts without a match. */
    @Test
    public void filterKeepsOnlyMatchingContactsAndTheirAccounts() {
        SQLiteDatabase db = ActiveSession.getDatabase();
        // Two accounts are inserted straight into the database with no connection, and each takes
        // the row id returned by the insert.
        XmppAccount first = stored(db, "dave");
        XmppAccount second = stored(db, "carol");
        AccountStore.addContact(db, first, new XmppContact(XmppUri.parse(ERIN), "Erin"));
        AccountStore.addContact(db, first, new XmppContact(XmppUri.parse("bob@localhost"), "Bob"));
        AccountStore.addContact(db, second, new XmppContact(XmppUri.parse("alice@localhost"), null));

        // "eri" matches only erin among the three contacts, so the result is dave's separator
        // followed by erin; carol's account has no match and gets no separator row.
        List<Conversation> rows = read(AccountStore.query(app, "eri"));
        assertEquals(2, rows.size());
        assertEquals(first.getId(), rows.get(0).getId());
        assertEquals(ContactType.LABEL, rows.get(0).getType());
        assertEquals(ERIN, rows.get(1).getName());
        // Without a filter the query lists two separators and three contacts.
        assertEquals(5, read(AccountStore.queryAll(app)).size());
    }

    /** A contact's vCard is requested until one is kept, and again when the announced hash differs. */
    @Test
    public void avatarIsSyncedByHash() {
        SQLiteDatabase db = ActiveSession.getDatabase();
        XmppAccount account = stored(db, "dave");
        AccountStore.addContact(db, account, new XmppContact(XmppUri.parse(ERIN), "Erin"));
        // A contact just added has no stored vCard, so it is not up to date and its vCard would be
        // requested.
        assertFalse(AccountStore.isAvatarUpToDate(db, account, ERIN));

        // A stub vCard with hash "abc" and two bytes of avatar data; saving it records both for
        // erin's contact.
        AccountStore.saveVCard(db, account, ERIN, new XmppVCard() {
            public String getAvatarHash() {
                return "abc";
            }

            public byte[] getAvatarData() {
                return new byte[] {1, 2};
            }

            public String getJid() {
                return ERIN;
            }
        });
        assertTrue(AccountStore.isAvatarUpToDate(db, account, ERIN));
        // The same hash from a full JID with a resource is not a change, so the resource must be
        // ignored when matching; a different hash on the bare JID is a change.
        assertFalse(AccountStore.isAvatarChanged(db, account, ERIN + "/phone", "abc"));
        assertTrue(AccountStore.isAvatarChanged(db, account, ERIN, "def"));
        // The stored avatar bytes come back through the hub query on erin's row, the row after the
        // account separator.
        assertTrue(Arrays.equals(new byte[] {1, 2}, read(AccountStore.queryAll(app)).get(1).getAvatar()));
    }

    private XmppAccount connectDave() throws Exception {
        // Both users log in to the local server on port 5222 with plain Smack connections before
        // the app's service starts.
        erin = LocalXmpp.login("erin", 5222, "test");
        XMPPConnection dave = LocalXmpp.login("dave", 5222, "test");
        // Dave adds erin from his own connection, so the server roster already holds her when the
        // app's dave account connects.
        dave.getRoster().createEntry(ERIN, "Erin", null);
        long end = System.currentTimeMillis() + 20000;
        // Polls every 200 ms for up to 20 s until dave sees erin as available, which shows that
        // the subscription went through.
        while (!dave.getRoster().getPresence(ERIN).isAvailable()) {
            assertTrue("erin never seen by dave", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        // Dave's own connection is closed, leaving the app's account as the one logged in as dave.
        dave.disconnect();
        Presence status = new Presence(Presence.Type.available);
        // awaitHub waits for the status "storing" as erin's last message, which shows that this
        // presence reached the store.
        status.setStatus("storing");
        erin.sendPacket(status);

        // The service is started before addAccount so the new account can be connected.
        service = LocalXmpp.startXmppService(app);
        XmppAccount account = account("dave");
        assertTrue(VippieApplication.getXmppService().addAccount(account));
        return account;
    }

    /** Waits until the hub lists dave's separator and erin available, "storing", with the unread count. */
    private List<Conversation> awaitHub(int unread) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        List<Conversation> rows = read(AccountStore.queryAll(app));
        // The hub is ready when it has exactly the separator and erin's row, that row's
        // getUnreadCount is 2, its last message is "storing", and its getContactCount equals the
        // argument. Until then the rows are read again every 200 ms, for up to 30 s.
        while (!(rows.size() == 2 && rows.get(1).getUnreadCount() == 2
                && "storing".equals(rows.get(1).getLastMessage()) && rows.get(1).getContactCount() == unread)) {
            assertTrue("hub rows never listed", System.currentTimeMillis() < end);
            Thread.sleep(200);
            rows = read(AccountStore.queryAll(app));
        }
        return rows;
    }

    /** Waits for a history cursor of this many rows, ending with the text. */
    private List<MessageRecord> awaitHistory(String last, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // A cursor that doesn't match is dropped, so older loads are passed over while the
            // test waits for the next one.
            Cursor cursor = history.poll(1, TimeUnit.SECONDS);
            // moveToLast is used to check the text of the last row; if it matches, the whole
            // cursor is read again from its first row.
            if (cursor != null && cursor.getCount() == count && cursor.moveToLast()
                    && last.equals(MessageRecord.fromCursor(cursor).getMessage().getText())) {
                List<MessageRecord> records = new ArrayList<MessageRecord>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    records.add(MessageRecord.fromCursor(cursor));
                }
                return records;
            }
        }
        throw new AssertionError("no history ending with " + last);
    }

    /**
     * Reads every row from the cursor's current position and then closes the cursor, so callers
     * must pass a fresh one.
     */
    private static List<Conversation> read(Cursor cursor) {
        List<Conversation> rows = new ArrayList<Conversation>();
        while (cursor.moveToNext()) {
            rows.add(AccountStore.fromCursor(cursor));
        }
        cursor.close();
        return rows;
    }

    private static XmppAccount account(String user) {
        XmppAccount account = XmppAccount.create(AccountProtocol.CUSTOM);
        account.setUserName(user);
        account.setPassword("secret");
        account.setHost("127.0.0.1");
        account.setService("localhost");
        return account;
    }

    private static XmppAccount stored(SQLiteDatabase db, String user) {
        XmppAccount account = account(user);
        account.setId(AccountDatabase.insert(db, account));
        return account;
    }

}
