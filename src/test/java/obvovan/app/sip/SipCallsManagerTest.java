/*
 * Exercises the SIP calls manager under Robolectric with real service binding, a SIP engine
 * wrapper the tests drive directly and a live XMPP server for presence. Several tests store SIP
 * settings, mark the device activated, wait for registration and raise incoming calls on the last
 * engine account. Calls arrive either through the engine or through broadcasts carrying call id,
 * state and address; the tests then check the started activities, the manager's calls, the
 * engine's call state, the call log and the presence the XMPP service publishes. waitFor polls on
 * the main looper, and tearDown closes the XMPP service and the probe connection a test opened.
 */
package obvovan.app.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.voipswitch.pjsipwrapper.PJSIPWrapper;
import com.voipswitch.sip.BaseCall;
import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipUri;

import obvovan.app.LocalXmpp;
import obvovan.app.ActiveSession;
import obvovan.app.VippieApplication;
import obvovan.app.service.contacts.db.AccountDatabase;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.core.XmppService;
import obvovan.app.settings.SettingsStore;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SipCallsManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ServiceController<XmppService> xmppService;

	private XMPPConnection probe;

	/**
	 * Set once for the class so bound services in these tests are real.
	 */
	@BeforeClass
	public static void bindRealServices() {
		// bindService creates the SIP service and hands its binder to the app, as Android does
		System.setProperty("robolectric.bindRealServices", "true");
	}

	@AfterClass
	public static void stopBindingRealServices() {
		// Cleared after the class so the setting does not carry into other test classes in the
		// same JVM.
		System.clearProperty("robolectric.bindRealServices");
	}

	@After
	public void tearDown() {
		if (xmppService != null) {
			xmppService.destroy();
		}
		if (probe != null) {
			probe.disconnect();
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 2000 tries, each an idle of the main looper and a 10 ms sleep, so roughly 20
		// seconds; the final check fails the test if the condition still does not hold.
		for (int i = 0; i < 2000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	private static SipCallsManager callsManager() {
		return (SipCallsManager)VippieApplication.getSipManager().getCallsManager();
	}

	private static void storeSipAccount() {
		// Committed so the app reads the SIP user alice on localhost with password secret.
		SettingsStore settings = VippieApplication.getConfiguration().getSettingsStore();
		settings.put("settings_key_user_name", "alice");
		settings.put("settings_key_password", "secret");
		settings.put("settings_key_domain", "localhost");
		settings.commit();
	}

	/** Starts the XmppService the app asked for. */
	private void startXmppService() {
		xmppService = LocalXmpp.startXmppService(app);
	}

	/**
	 * The SIP account (alice on localhost) of a device activated before registers once the SIP service is bound,
	 * and stays registered.
	 */
	private int startRegistered() throws Exception {
		storeSipAccount();
		SettingsStore settings = VippieApplication.getConfiguration().getSettingsStore();
		// The activation flag is stored next to the credentials; the first test stores none and
		// expects registration to drop again.
		settings.put("settings_key_activated_LicenseActivationHandler2", "true");
		settings.commit();
		waitFor(() -> VippieApplication.getSipHelper().isRegistered());
		int[] accounts = PJSIPWrapper.getAccounts();
		// The last account the engine reports is taken as the registered one for incoming calls.
		return accounts[accounts.length - 1];
	}

	private Intent nextActivity(String action) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Skips started activities with other actions; returns null when none matches.
		while (intent != null && !action.equals(intent.getAction())) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		return intent;
	}

	private int incomingCall(int account, String from) throws Exception {
		// The engine raises the call on that account; the wait makes sure the manager has picked
		// it up before the id is used.
		int id = PJSIPWrapper.incomingCall(account, from, false);
		waitFor(() -> callsManager().findCall(id) != null);
		return id;
	}

	private void broadcast(String action, int callId, int callState) {
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		intent.putExtra("EXTRA_CALL_ID", callId);
		intent.putExtra("EXTRA_CALLSTATE", callState);
		// The address carries a display name, which getCallDisplayName is later expected to give
		// back as "Bob".
		intent.putExtra("EXTRA_URI", "\"Bob\" <sip:bob@localhost>");
		app.sendBroadcast(intent);
	}

	/** The bound SIP service's 200 moves the SIP user name and password into the predefined XMPP account. */
	@Test
	public void registrationWithStatus200UpdatesThePredefinedXmppAccount() throws Exception {
		SQLiteDatabase db = ActiveSession.getDatabase();
		// A predefined account holding old credentials, stored before the SIP settings and before
		// the XMPP service starts.
		XmppAccount predefined = XmppAccount.create(AccountProtocol.PREDEFINED);
		predefined.setUserName("old");
		predefined.setPassword("old");
		predefined.setHost("127.0.0.1");
		predefined.setService("localhost");
		AccountDatabase.insert(db, predefined);
		storeSipAccount();

		startXmppService();

		// Waits until the registration result has rewritten the predefined account with the SIP
		// user, then checks the password moved too.
		waitFor(() -> "alice".equals(AccountDatabase.findByProtocol(db, AccountProtocol.PREDEFINED).getJid()));
		assertEquals("secret", AccountDatabase.findByProtocol(db, AccountProtocol.PREDEFINED).getPassword());
		// the licence is refused: the account is unregistered again
		waitFor(() -> !VippieApplication.getSipHelper().isRegistered());
	}

	/** An incoming call rings the incoming screen, connects and ends; XMPP presence follows it. */
	@Test
	public void incomingCallIsScheduledConnectedAndEndedWithBusyThenAvailablePresence() throws Exception {
		XmppAccount alice = XmppAccount.create(AccountProtocol.CUSTOM);
		alice.setUserName("alice");
		alice.setPassword("secret");
		alice.setHost("127.0.0.1");
		alice.setService("localhost");
		AccountDatabase.insert(ActiveSession.getDatabase(), alice);
		// A copy-on-write list because Smack's thread adds to it while the test thread reads and
		// clears it.
		List<Presence.Mode> modes = new CopyOnWriteArrayList<Presence.Mode>();
		probe = LocalXmpp.connect(5222);
		// The listener is added before login so no presence from the app's session is missed; the
		// probe's own presences, ending in /probe, are skipped.
		probe.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Presence presence = (Presence)packet;
				if (presence.getFrom().startsWith("alice@") && !presence.getFrom().endsWith("/probe")) {
					// A presence without a mode counts as available.
					modes.add(presence.getMode() != null ? presence.getMode() : Presence.Mode.available);
				}
			}
		}, new PacketTypeFilter(Presence.class));
		probe.login("alice", "secret", "probe");
		startXmppService();
		waitFor(() -> modes.contains(Presence.Mode.available));
		// Cleared once the app is seen online, so each later wait sees only presence caused by the
		// call.
		modes.clear();

		// Call id 7 with state 0; the manager must create the call and start the incoming-call
		// screen with its id, address, type and state.
		broadcast("obvovan.app.INCOMING_CALL", 7, 0);
		waitFor(() -> callsManager().findCall(7) != null);

		Intent ui = nextActivity("obvovan.app.ACTION_SIP_INCOMING_CALL");
		assertEquals(7, ui.getIntExtra("EXTRA_CALL_ID", -1));
		assertEquals(SipUri.parse("sip:bob@localhost"), ui.getSerializableExtra("EXTRA_CALL_URI"));
		assertEquals(Call.TYPE_INCOMING, ui.getIntExtra("EXTRA_CALL_TYPE", -1));
		assertEquals(Call.STATE_INCOMING, ui.getIntExtra("EXTRA_CALL_STATE", -1));
		BaseCall call = callsManager().findCall(7);
		assertEquals("Bob", callsManager().getCallDisplayName(call));

		// Confirming the call must switch alice to dnd; disconnecting must remove the call and
		// bring back available.
		broadcast("obvovan.app.CALLSTATE_CHANGED", 7, Call.STATE_CONFIRMED);
		waitFor(() -> call.getCallState() == Call.STATE_CONFIRMED);
		waitFor(() -> modes.contains(Presence.Mode.dnd));
		modes.clear();

		broadcast("obvovan.app.CALLSTATE_CHANGED", 7, Call.STATE_DISCONNECTED);
		waitFor(() -> callsManager().findCall(7) == null);
		waitFor(() -> modes.contains(Presence.Mode.available));
	}

	/** An outgoing call dials through the SIP service, starts the outgoing screen and connects. */
	@Test
	public void outgoingCallDialsThroughTheSipServiceAndStartsTheOutgoingScreen() throws Exception {
		startRegistered();

		// The true flag asks for video, which the started screen must carry in EXTRA_CALL_VIDEO.
		Call call = callsManager().makeOutgoingCall(SipUri.parse("sip:bob@localhost"), true);

		assertEquals("sip:bob@localhost", PJSIPWrapper.getCall(call.getId()).uri);
		Intent ui = nextActivity("obvovan.app.ACTION_SIP_OUTGOING_CALL");
		assertEquals(call.getId(), ui.getIntExtra("EXTRA_CALL_ID", -1));
		assertTrue(ui.getBooleanExtra("EXTRA_CALL_VIDEO", false));
		waitFor(() -> call.getCallState() == Call.STATE_CONFIRMED);
	}

	/** A rejected call is answered Busy Here, ends and is in the call log. */
	@Test
	public void rejectedCallEndsAndIsWrittenToTheCallLog() throws Exception {
		int id = incomingCall(startRegistered(), "sip:carol@localhost");

		// Rejecting must end the call at the engine, drop it from the manager and write a call log
		// row with the caller's address and type 2.
		callsManager().reject(callsManager().findCall(id));

		assertEquals(PJSIPWrapper.CALL_DISCONNECTED, PJSIPWrapper.getCall(id).state);
		assertNull(callsManager().findCall(id));
		try (Cursor c = VippieApplication.getCallLog().getReadableDatabase().query(CallLogStore.TABLE,
				new String[] {"uri", "type"}, null, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("sip:carol@localhost", c.getString(0));
			assertEquals(2, c.getInt(1));
		}
	}

	/** An incoming call beyond the manager's four calls is refused and rejected at the engine. */
	@Test
	public void incomingCallBeyondTheMaximumIsRejected() throws Exception {
		int account = startRegistered();
		// Four calls fill the manager; the fifth is raised at the engine directly because the
		// manager never records it, so waiting on findCall would time out.
		for (int i = 0; i < 4; i++) {
			incomingCall(account, "sip:caller" + i + "@localhost");
		}

		int fifth = PJSIPWrapper.incomingCall(account, "sip:fifth@localhost", false);
		waitFor(() -> PJSIPWrapper.getCall(fifth).state == PJSIPWrapper.CALL_DISCONNECTED);

		assertNull(callsManager().findCall(fifth));
	}

	/** The video mode comes as an int under the key the incoming call uses for a boolean. */
	@Test
	public void videoModeBroadcastTurnsTheCallsVideoOn() throws Exception {
		int id = incomingCall(startRegistered(), "sip:dave@localhost");
		callsManager().accept(callsManager().findCall(id), false);
		waitFor(() -> callsManager().findCall(id).getCallState() == Call.STATE_CONFIRMED);

		// Video is switched on through the bound SIP service, and the manager's call must then
		// report video.
		VippieApplication.getSipManager().getService().setCallVideo(id, true);

		waitFor(() -> callsManager().findCall(id).isVideo());
	}

	/** A GSM call going off hook reaches the manager, which holds the connected SIP call. */
	@Test
	public void telephonyOffHookHoldsTheConnectedSipCall() throws Exception {
		int id = incomingCall(startRegistered(), "sip:erin@localhost");
		callsManager().accept(callsManager().findCall(id), false);
		waitFor(() -> callsManager().findCall(id).getCallState() == Call.STATE_CONFIRMED);

		// The shadow telephony state is set to off-hook before the phone state broadcast, so
		// whatever reads the state on receipt sees a GSM call in progress; the engine call must
		// end up on hold.
		shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));

		waitFor(() -> PJSIPWrapper.getCall(id).hold);
	}
}
