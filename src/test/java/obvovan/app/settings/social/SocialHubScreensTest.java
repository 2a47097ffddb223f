/*
 * Drives the social hub, accounts and chat screens end to end under Robolectric against a live
 * XMPP server, with real Smack connections acting as the peers. Helpers log peers in, build
 * rosters, write accounts straight into the database, start the XMPP service and then the launcher
 * activity, and read list rows back by building adapter views. Every activity controller, the
 * service controller and each peer connection go into fields so tearDown can close them after each
 * test. Because the service works off the main thread, checks go through await, which advances the
 * main looper and polls until a condition holds or 20 seconds pass.
 */
package obvovan.app.settings.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import obvovan.app.LocalXmpp;
import obvovan.app.ActiveSession;
import obvovan.app.R;
import obvovan.app.VippieApplication;
import obvovan.app.messages.ChatMessage;
import obvovan.app.service.contacts.db.AccountDatabase;
import obvovan.app.service.contacts.db.AccountStore;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppUri;
import obvovan.app.service.xmpp.core.XmppService;

/**
 * The hub, accounts and chat screens driven from the app's start, against prosody on
 * 127.0.0.1:5222 (users hana, hugo, hedy, kai, kim, kit, ivy, ida, ike and ivo).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialHubScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Connections opened through login, disconnected in tearDown even when a test fails midway.
	 */
	private final List<XMPPConnection> peers = new ArrayList<>();
	/**
	 * Activities opened through open, torn down in tearDown in the order they were opened.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Set only by startApp, so it stays null in a test that never starts the app; tearDown checks
	 * for that.
	 */
	private ServiceController<XmppService> service;

	@After
	public void tearDown() {
		// Screens are closed first, then the service, then the peer connections.
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		for (XMPPConnection peer : peers) {
			peer.disconnect();
		}
	}

	private XMPPConnection login(String user) throws Exception {
		// The resource "peer" is what shows up in full addresses such as hugo@localhost/peer in
		// the chat tests.
		return login(user, "peer");
	}

	private XMPPConnection login(String user, String resource) throws Exception {
		XMPPConnection connection = LocalXmpp.login(user, 5222, resource);
		peers.add(connection);
		return connection;
	}

	/**
	 * hana and hugo see each other's presence; hedy is on hana's roster only. Returns hugo,
	 * still online.
	 */
	private XMPPConnection befriend() throws Exception {
		return befriend("hana", "hugo", "hedy");
	}

	/**
	 * user and friend see each other's presence; the others are on user's roster only. Returns
	 * the friend, still online.
	 */
	private XMPPConnection befriend(String user, String friend, String... others) throws Exception {
		// accept_all is a static setting: each side approves the other's subscription request
		// automatically, which is what lets the friend's entry reach type both.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
		XMPPConnection first = login(user);
		XMPPConnection second = login(friend);
		first.getRoster().createEntry(friend + "@localhost", label(friend), null);
		// Only the user adds the others, so those entries stay one-sided and need no second login.
		for (String other : others) {
			first.getRoster().createEntry(other + "@localhost", label(other), null);
		}
		second.getRoster().createEntry(user + "@localhost", label(user), null);
		// The wait keeps both sessions up until the friend's entry reaches both, so the finished
		// roster is on the server before the app signs in as the user.
		await("mutual subscription", () -> {
			RosterEntry entry = second.getRoster().getEntry(user + "@localhost");
			return entry != null && entry.getType() == RosterPacket.ItemType.both;
		});
		// The user's session is closed so that the app's own sign-in is the one the friend sees;
		// the friend stays online to send messages and watch presence.
		first.disconnect();
		return second;
	}

	private static String label(String user) {
		// Upper-cases the first letter, e.g. "hugo" becomes "Hugo", the name the tests expect the
		// hub to show for roster entries given that label.
		return user.substring(0, 1).toUpperCase() + user.substring(1);
	}

	private static XmppAccount storeAccount(String user, String password) {
		// Writes the account straight into the database instead of going through the accounts
		// screen; the returned account carries the row id from the insert so tests can attach
		// contacts to it.
		XmppAccount account = XmppAccount.create(AccountProtocol.CUSTOM);
		account.setUserName(user);
		account.setPassword(password);
		account.setHost("127.0.0.1");
		account.setService("localhost");
		account.setId(AccountDatabase.insert(ActiveSession.getDatabase(), account));
		return account;
	}

	/** Runs the XmppService the app started, then shows the launcher. */
	private SocialHubActivity startApp() {
		// The service is started before the launcher is built, so the hub comes up with the
		// service already running.
		service = LocalXmpp.startXmppService(app);
		// Taking the manifest's launcher intent means open's class check also asserts that the hub
		// is the launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(SocialHubActivity.class, launch);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails the test when no activity was started or a different one was, before any
		// controller is built.
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the activity through create, start, postCreate, resume and visible; the
		// controller is kept for tearDown.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Polls the condition, moving the main looper's clock a frame each time so that lists lay out. */
	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall time, checked only after a failed condition, so a condition that
		// holds on the last pass still passes.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Advancing the looper by 16 ms runs posted work and lets list views lay out their
			// children, which longPress depends on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// The sleep gives the service and network threads real time to deliver between polls.
			Thread.sleep(50);
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The hub's rows: "label state" for a separator, the shown name for a contact. */
	private static List<String> hubRows(SocialHubActivity hub) {
		ListView list = hub.findViewById(R.id.sh_contacts_list);
		// A row that has main_text is taken as an account separator and joined with its state,
		// e.g. "CUSTOM Connected"; any other row is read as a contact name. Rows are built fresh
		// from the adapter, so they follow its data even before the list lays out.
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < hub.adapter.getCount(); i++) {
			View row = hub.adapter.getView(i, null, list);
			rows.add(row.findViewById(R.id.main_text) != null
					? text(row, R.id.main_text) + " " + text(row, R.id.additional_text)
					: text(row, R.id.sh_contact_name));
		}
		return rows;
	}

	private static int hubRow(SocialHubActivity hub, String name) {
		// -1 when no row has exactly that text; a separator only matches with its state appended.
		return hubRows(hub).indexOf(name);
	}

	private static View hubView(SocialHubActivity hub, String name) {
		return hub.adapter.getView(hubRow(hub, name), null, hub.findViewById(R.id.sh_contacts_list));
	}

	private static int presenceIcon(SocialHubActivity hub, String name) {
		ImageView icon = hubView(hub, name).findViewById(R.id.sh_contact_presence_icon);
		// Compares the resource id the drawable was created from, so tests can check against the
		// ic_list_contact_* drawables.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Long-presses the list's row once the list has laid it out; returns whether a context menu opened. */
	private static boolean longPress(ListView list, int position) throws InterruptedException {
		// Children are indexed from the first visible position, so the list position is offset by
		// it; e.g. position 3 with first visible 1 is child 2.
		await("row " + position + " laid out", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		// Returns false when no context menu opens for that row.
		return list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** Picks the only item of the context menu that opened last. */
	private static void pickMenuItem(String title) {
		// Robolectric shows the context menu as an alert dialog, so the latest one holds the
		// items; only item 0 is checked by title and clicked.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, ((MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle().toString());
		shadowOf(menu).clickOnItem(0);
		// Idling runs the work the menu item started before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SocialHubMessagesActivity openChat(SocialHubActivity hub, String name) throws Exception {
		await(name + " in the hub", () -> hubRow(hub, name) >= 0);
		ListView list = hub.findViewById(R.id.sh_contacts_list);
		int position = hubRow(hub, name);
		// Clicking through the ListView hands the hub's click listener the same position and id a
		// tap would; the activity it starts is then opened as the chat.
		list.performItemClick(hub.adapter.getView(position, null, list), position, hub.adapter.getItemId(position));
		return open(SocialHubMessagesActivity.class, shadowOf(hub).getNextStartedActivity());
	}

	/** The chat's messages as "address: text", in list order. */
	private static List<String> messages(SocialHubMessagesActivity chat) {
		List<String> texts = new ArrayList<>();
		// The cursor is checked first because the adapter may have none yet; rows without
		// sh_message_text are left out.
		for (int i = 0; chat.messageAdapter.getCursor() != null && i < chat.messageAdapter.getCount(); i++) {
			View row = chat.messageAdapter.getView(i, null, chat.getListView());
			if (row.findViewById(R.id.sh_message_text) != null) {
				texts.add(text(row, R.id.sh_message_address) + ": " + text(row, R.id.sh_message_text));
			}
		}
		return texts;
	}

	private static int messageRow(SocialHubMessagesActivity chat, String body) {
		// Returns the adapter position of the first message row with exactly that text, or -1.
		for (int i = 0; i < chat.messageAdapter.getCount(); i++) {
			View row = chat.messageAdapter.getView(i, null, chat.getListView());
			if (row.findViewById(R.id.sh_message_text) != null && text(row, R.id.sh_message_text).equals(body)) {
				return i;
			}
		}
		return -1;
	}

	/** Picks a context menu item (1 delete, 2 copy) on a message row. */
	private static void contextMenu(SocialHubMessagesActivity chat, int itemId, int position) {
		// The menu info carries only the position; its view is null and its id 0.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		// Calling onMenuItemSelected with the context-menu feature is what Activity routes to
		// onContextItemSelected, without opening a real menu.
		chat.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	private AccountsActivity openAccounts(SocialHubActivity hub) {
		hub.findViewById(R.id.sh_open_accounts).performClick();
		// The click must start AccountsActivity, which open asserts.
		return open(AccountsActivity.class, shadowOf(hub).getNextStartedActivity());
	}

	private static View accountRow(AccountsActivity accounts, int position) {
		return accounts.adapter.getView(position, null, accounts.findViewById(R.id.sh_accounts_list));
	}

	/** Adds an XMPP account through the type chooser and the edit dialog. */
	private static void addCustomAccount(AccountsActivity accounts, String user, String password, String port) {
		accounts.findViewById(R.id.sh_add_account).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The custom type is found by its label, so the chooser's item order does not matter.
		int custom = Arrays.asList(shadowOf(chooser).getItems()).indexOf(AccountProtocol.CUSTOM.getLabel());
		shadowOf(chooser).clickOnItem(custom);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the type must open the edit dialog; its fields are then filled and saved as a
		// user would.
		assertTrue(edit instanceof AccountEditDialog);
		((EditText) edit.findViewById(R.id.account_username)).setText(user);
		((EditText) edit.findViewById(R.id.account_password)).setText(password);
		((EditText) edit.findViewById(R.id.account_host)).setText("127.0.0.1");
		((EditText) edit.findViewById(R.id.account_port)).setText(port);
		((EditText) edit.findViewById(R.id.account_service)).setText("localhost");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets main-thread work started by the save finish before the caller checks toasts
		// or the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hubListsEachAccountWithItsStateAndContactsAndSearchNarrowsTheList() throws Exception {
		// hedy is only on hana's roster, yet the test expects her listed next to hugo after the
		// account's separator.
		befriend();
		storeAccount("hana", "secret");
		SocialHubActivity hub = startApp();

		List<String> all = Arrays.asList("CUSTOM Connected", "Hedy", "Hugo");
		await("hana's contacts " + all, () -> hubRows(hub).equals(all));

		// Typing "hug" must leave the separator and Hugo only; clearing the text must bring back
		// all three rows.
		hub.searchInput.requestFocus();
		hub.searchInput.setText("hug");
		await("filtered list", () -> hubRows(hub).equals(Arrays.asList("CUSTOM Connected", "Hugo")));
		hub.searchInput.setText("");
		await("whole list again", () -> hubRows(hub).equals(all));
	}

	@Test
	public void accountsScreenAddsAnAccountAndChangesItsPresenceOnTheServer() throws Exception {
		XMPPConnection hugo = befriend();
		SocialHubActivity hub = startApp();
		AccountsActivity accounts = openAccounts(hub);

		// An empty port must fail with the toast and a blank password must add nothing, so the
		// list is still empty before the third try.
		addCustomAccount(accounts, "hana", "secret", "");
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Adding account failed! "));
		addCustomAccount(accounts, "hana", "", "5222");
		assertEquals("an account without password is not added", 0, accounts.adapter.getCount());

		addCustomAccount(accounts, "hana", "secret", "5222");
		// The wait checks both the count and the state so the row is read only once the account
		// has signed in.
		await("hana connected", () -> accounts.adapter.getCount() == 1
				&& text(accountRow(accounts, 0), R.id.sh_connection_state).equals("Connected"));
		View row = accountRow(accounts, 0);
		assertEquals("hana", text(row, R.id.sh_account_name));
		ImageView status = row.findViewById(R.id.sh_account_status);
		assertEquals(R.drawable.ic_list_contact_available, shadowOf(status.getDrawable()).getCreatedFromResId());

		status.performClick();
		// Tapping the status icon opens a presence chooser; the test picks item 3 and expects hugo
		// to see Mode.dnd and the row to show the busy icon.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		await("hana busy at hugo's", () -> hugo.getRoster().getPresence("hana@localhost").getMode() == Presence.Mode.dnd);
		await("busy icon on hana's row", () -> shadowOf(((ImageView) accountRow(accounts, 0)
				.findViewById(R.id.sh_account_status)).getDrawable()).getCreatedFromResId() == R.drawable.ic_list_contact_busy);

		// The presence text dialog sets the status text while the mode chosen before stays dnd at
		// hugo's side.
		row.findViewById(R.id.sh_account_presence_text).performClick();
		AlertDialog textDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) textDialog.findViewById(R.id.account_presence_status)).setText("at lunch");
		textDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("hana busy with her text at hugo's", () -> {
			Presence presence = hugo.getRoster().getPresence("hana@localhost");
			return presence.getMode() == Presence.Mode.dnd && "at lunch".equals(presence.getStatus());
		});
		await("text on hana's row", () -> text(accountRow(accounts, 0), R.id.sh_account_presence_text).equals("at lunch"));
		// Reopening the dialog must prefill it with the saved text.
		accountRow(accounts, 0).findViewById(R.id.sh_account_presence_text).performClick();
		assertEquals("at lunch", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.account_presence_status)).getText().toString());
		// The row is read back by id from the database so the stored presence and text are
		// checked, not just what the screen shows.
		XmppAccount stored = AccountDatabase.getAccount(ActiveSession.getDatabase(), ((AccountItem) accounts.adapter.getItem(0)).getAccount().getId());
		assertEquals(5, stored.getPresence());
		assertEquals("at lunch", stored.getStatusText());
	}

	@Test
	public void hubShowsNewMessagesAndDroppedConnectionsKeepingTheFilter() throws Exception {
		// kim is the mutual friend who sends messages; kit is on kai's roster only.
		XMPPConnection kim = befriend("kai", "kim", "kit");
		storeAccount("kai", "secret");
		SocialHubActivity hub = startApp();
		await("kai's contacts", () -> hubRows(hub).equals(Arrays.asList("CUSTOM Connected", "Kim", "Kit")));
		hub.searchInput.requestFocus();
		hub.searchInput.setText("kim");
		await("filtered list", () -> hubRows(hub).equals(Arrays.asList("CUSTOM Connected", "Kim")));

		// Each message must raise the unread count on Kim's row, first to 1 then to 2, while the
		// "kim" filter stays.
		for (String count : new String[] { "1", "2" }) {
			Message message = new Message("kai@localhost", Message.Type.chat);
			message.setBody("hi " + count);
			kim.sendPacket(message);
			await(count + " unread", () -> text(hubView(hub, "Kim"), R.id.sh_unread_messages).equals(count));
		}

		// Signs in as kai with resource "vippie"; the wait after it expects the app's session to
		// drop, its separator to change state and Kim to go offline, still filtered.
		login("kai", "vippie");
		await("dropped connection", () -> {
			List<String> rows = hubRows(hub);
			return rows.size() == 2 && !rows.get(0).equals("CUSTOM Connected") && rows.get(1).equals("Kim")
					&& presenceIcon(hub, "Kim") == R.drawable.ic_list_contact_offline;
		});
		// The app must reconnect by itself and the filtered list come back.
		await("connected again", () -> hubRows(hub).equals(Arrays.asList("CUSTOM Connected", "Kim")));
	}

	@Test
	public void contactsAreAddedFromTheAccountsScreenRemovedFromTheHubAndSubscribedBack() throws Exception {
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
		XMPPConnection ivy = login("ivy");
		// Clears ivy's roster on the server so the test starts with no entries for her.
		for (RosterEntry entry : ivy.getRoster().getEntries()) {
			ivy.getRoster().removeEntry(entry);
		}
		ivy.disconnect();
		// ida adds ivy while the app is not running; the hub is later expected to show ida by
		// address and online, so the app must subscribe back.
		login("ida").getRoster().createEntry("ivy@localhost", "Ivy", null);
		storeAccount("ivy", "secret");
		SocialHubActivity hub = startApp();
		await("ida subscribed back, online", () -> hubRow(hub, "ida@localhost") > 0
				&& presenceIcon(hub, "ida@localhost") == R.drawable.ic_list_contact_available);

		AccountsActivity accounts = openAccounts(hub);
		await("ivy listed", () -> accounts.adapter.getCount() == 1);
		// The first entry has no address and must give the toast checked below; the others add one
		// named and one unnamed contact, the unnamed one shown by its address.
		String[][] contacts = { { "", "Nobody" }, { "ike@localhost", "Ike" }, { "ivo@localhost", "" } };
		for (String[] contact : contacts) {
			// Each pass long-presses the account row at position 0 to reach its Add contact item.
			assertTrue(longPress(accounts.findViewById(R.id.sh_accounts_list), 0));
			pickMenuItem("Add contact");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.contact_jid)).setText(contact[0]);
			((EditText) dialog.findViewById(R.id.contact_name)).setText(contact[1]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowToast.showedToast("Adding contact failed! Enter the contact's JID."));
		await("both in the hub", () -> hubRows(hub).equals(
				Arrays.asList("CUSTOM Connected", "ida@localhost", "Ike", "ivo@localhost")));
		// A second login as ivy reads the server's roster: ida plus the two added entries, with
		// ike still pending.
		XMPPConnection server = login("ivy");
		await("both asked", () -> server.getRoster().getEntryCount() == 3 && server.getRoster().getEntry("ike@localhost")
				.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING);

		// A stored message from ike lets the test check that removing him also deletes his
		// history.
		VippieApplication.getMessageStore().addMessage(ChatMessage.create(1, "ike@localhost", "hello ike", new Date()));
		ListView list = hub.findViewById(R.id.sh_contacts_list);
		// Position 0 is the account separator, which must not offer a context menu.
		assertFalse("no menu on the account row", longPress(list, 0));
		for (String name : new String[] { "Ike", "ivo@localhost" }) {
			await(name + " shown", () -> hubRow(hub, name) > 0);
			assertTrue(longPress(list, hubRow(hub, name)));
			pickMenuItem("Remove contact");
			await(name + " gone", () -> hubRow(hub, name) < 0);
		}
		await("both removed", () -> hubRows(hub).equals(Arrays.asList("CUSTOM Connected", "ida@localhost"))
				&& server.getRoster().getEntryCount() == 1);
		// No rows may remain in the Messages table for ike's address.
		assertEquals(0, DatabaseUtils.queryNumEntries(ActiveSession.getDatabase(), "Messages", "MessageAddress = ?",
				new String[] { "ike@localhost" }));
	}

	@Test
	public void chatLoadsHistorySendsReceivesDeletesAndCopiesMessages() throws Exception {
		XMPPConnection hugo = befriend();
		storeAccount("hana", "secret");
		// History stored before start with a full address including resource must still show in
		// hugo's chat under his name.
		VippieApplication.getMessageStore().addMessage(ChatMessage.create(1, "hugo@localhost/peer", "earlier", new Date()));
		SocialHubActivity hub = startApp();
		await("hana connected", () -> hubRows(hub).contains("CUSTOM Connected"));
		SocialHubMessagesActivity chat = openChat(hub, "Hugo");
		await("history", () -> messages(chat).equals(Arrays.asList("Hugo: earlier")));
		assertEquals("Hugo", ((TextView) chat.findViewById(R.id.activity_title_text)).getText().toString());

		// The collector is created before the send so hana's message cannot arrive before hugo
		// listens for it.
		PacketCollector inbox = hugo.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		chat.messageInput.setText("hello hugo");
		chat.findViewById(R.id.btn_message_send).performClick();
		// Waits up to 10 seconds; null means nothing arrived.
		Message received = (Message) inbox.nextResult(10000);
		assertNotNull("hugo got no message", received);
		assertEquals("hello hugo", received.getBody());
		assertEquals("", chat.messageInput.getText().toString());
		await("sent message in the history", () -> messages(chat).contains("Me: hello hugo"));

		Message reply = new Message("hana@localhost", Message.Type.chat);
		reply.setBody("hi hana");
		hugo.sendPacket(reply);
		await("received message in the history", () -> messages(chat).contains("Hugo: hi hana"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The incoming message must also post a notification whose text is the body.
		assertEquals("hi hana", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));

		// Item 2 copies the body to the clipboard, then item 1 deletes the row, leaving the
		// earlier and the sent messages.
		contextMenu(chat, 2, messageRow(chat, "hi hana"));
		assertEquals("hi hana", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		contextMenu(chat, 1, messageRow(chat, "hi hana"));
		await("message deleted", () -> messages(chat).equals(Arrays.asList("Hugo: earlier", "Me: hello hugo")));
	}

	@Test
	public void accountThatCannotSignInShowsItsErrorAndItsChatRefusesToSend() throws Exception {
		// A wrong password; hugo is written straight into the store so he is listed though the
		// account never signs in.
		XmppAccount account = storeAccount("hedy", "wrong");
		AccountStore.addContact(ActiveSession.getDatabase(), account, new XmppContact(XmppUri.parse("hugo@localhost"), "Hugo"));
		SocialHubActivity hub = startApp();
		await("connection error in the hub", () -> hubRows(hub).equals(Arrays.asList("CUSTOM Connection error", "Hugo")));

		AccountsActivity accounts = openAccounts(hub);
		await("error text", () -> accounts.adapter.getCount() == 1
				&& text(accountRow(accounts, 0), R.id.sh_account_presence_text).equals("Invalid user name or password"));
		assertEquals("Connection error", text(accountRow(accounts, 0), R.id.sh_connection_state));

		SocialHubMessagesActivity chat = openChat(hub, "Hugo");
		chat.messageInput.setText("are you there?");
		chat.findViewById(R.id.btn_message_send).performClick();
		// Sending while not connected must show the toast and keep the typed text in the input.
		assertEquals("The account is not connected. The message was not sent.", ShadowToast.getTextOfLatestToast());
		assertEquals("are you there?", chat.messageInput.getText().toString());
	}
}
