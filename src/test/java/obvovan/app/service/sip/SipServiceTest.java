/*
 * Tests SipServiceImpl, the binder of SipService, against PJSIPWrapper, whose accounts, calls,
 * messages and subscriptions the tests read back directly. startAndBind writes a transport mode
 * preference, creates the service and binds to it, and tearDown destroys it. The first test goes
 * through registration, an outgoing call, incoming calls, a message and presence, and checks both
 * the engine state and the broadcasts the service sends. The second test checks how calls end
 * before init, before registration and with bad input.
 */
package obvovan.app.service.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.voipswitch.pjsipwrapper.PJSIPWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SipService> controller;

    /**
     * The mode is committed before create so the service sees it: in these tests 1 gives
     * ";transport=tcp" in the URIs and 0 gives none.
     */
    private SipServiceImpl startAndBind(int transport) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("TransportMode", transport).commit();
        controller = Robolectric.buildService(SipService.class).create();
        return (SipServiceImpl) controller.get().onBind(new Intent(app, SipService.class));
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    /**
     * Collects one extra from every broadcast with the given action and call id, in the order they
     * were sent, and requires each of them to be limited to the app's package. A call id of -1
     * also matches intents that carry no call id.
     */
    private List<Integer> broadcastInts(String action, String key, int callId) {
        List<Integer> values = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals(action) && intent.getIntExtra("EXTRA_CALL_ID", -1) == callId) {
                assertEquals("obvovan.app", intent.getPackage());
                values.add(intent.getIntExtra(key, -1));
            }
        }
        return values;
    }

    /**
     * Fails unless the engine holds exactly one account, and returns its id.
     */
    private int onlyAccount() {
        int[] ids = PJSIPWrapper.getAccounts();
        assertEquals(1, ids.length);
        return ids[0];
    }

    @Test
    public void registerCallsMessagesAndPresenceReachTheEngineThroughTheBoundService() throws Exception {
        SipServiceImpl sip = startAndBind(1);

        // Port 5080 shows in both the local and registrar URIs; with the default 5060 in the
        // second test, no port appears.
        sip.register("user", "secret", "domain", 5080, null, null, true, false);
        PJSIPWrapper.Account account = PJSIPWrapper.getAccount(onlyAccount());
        assertEquals("sip:user@domain:5080", account.localUri);
        assertEquals("sip:domain:5080;lr;transport=tcp", account.registrarUri);
        assertEquals("user", account.user);
        // Registration sends one broadcast, with state 200, and getRegistrationState then reports
        // the same value.
        assertEquals(List.of(200), broadcastInts("obvovan.app.REGSTATE_CHANGED", "EXTRA_REGSTATE", -1));
        assertEquals(200, sip.getRegistrationState());

        int out = sip.makeCall("sip:bob@domain", true);
        PJSIPWrapper.Call call = PJSIPWrapper.getCall(out);
        // Outgoing URIs get ";lr;transport=tcp" added under the TCP mode.
        assertEquals("sip:bob@domain;lr;transport=tcp", call.uri);
        sip.setCallHold(out, true);
        sip.setCallVideo(out, false);
        sip.dialDtmf(out, "12#", 160);
        sip.addToConference(out);
        assertTrue(call.hold && !call.video && call.conference);
        assertEquals("12#", call.dtmf.toString());
        sip.removeFromConference(out);
        sip.hangupCall(out);
        assertFalse(call.conference);
        // Making, holding and hanging up the call must broadcast exactly these call states and
        // media states, in this order.
        assertEquals(List.of(1, 3, 5, 6), broadcastInts("obvovan.app.CALLSTATE_CHANGED", "EXTRA_CALLSTATE", out));
        assertEquals(List.of(1, 2), broadcastInts("obvovan.app.MEDIASTATE_CHANGED", "EXTRA_AUDIO_MEDIA_STATE", out));

        // The engine itself simulates an incoming call; the service must broadcast its id once.
        int in = PJSIPWrapper.incomingCall(onlyAccount(), "sip:carol@domain", false);
        assertEquals(List.of(in), broadcastInts("obvovan.app.INCOMING_CALL", "EXTRA_CALL_ID", in));
        sip.acceptCall(in, false);
        sip.transferCall(in, "sip:dave@domain");
        // The transfer target gets the same URI suffix as an outgoing call.
        assertEquals("sip:dave@domain;lr;transport=tcp", PJSIPWrapper.getCall(in).transferTarget);
        int rejected = PJSIPWrapper.incomingCall(onlyAccount(), "sip:erin@domain", false);
        sip.rejectCall(rejected);
        // Rejecting the call broadcasts status 486 for it.
        assertEquals(List.of(486), broadcastInts("obvovan.app.CALLSTATE_CHANGED", "EXTRA_STATUS", rejected));

        assertTrue(sip.sendMessage("a", "sip:bob@domain", "text", "plain", "7"));
        PJSIPWrapper.Message message = PJSIPWrapper.getMessages().get(0);
        // The engine receives "a " with a trailing space, built from the first argument; the from
        // URI is the registered account's local URI.
        assertEquals("a ", message.body);
        assertEquals("sip:bob@domain;lr;transport=tcp", message.to);
        assertEquals("sip:user@domain:5080", message.from);

        // Each presence call returns 0 when the engine takes it; the note is set on the account,
        // and answering the subscription adds bob as a watcher.
        assertEquals(0, sip.publishPresence(1, "busy"));
        assertEquals("busy", account.presenceNote);
        assertEquals(0, sip.subscribeForPresence("sip:bob@domain", true));
        assertTrue(PJSIPWrapper.isSubscribed("sip:bob@domain"));
        assertEquals(0, sip.sendPresenceSubscribeResponse("sip:bob@domain", true));
        assertTrue(account.watchers.contains("sip:bob@domain"));

        // Unregistering removes the engine account and sets the registration state back to 0.
        sip.unregister();
        assertEquals(0, PJSIPWrapper.getAccounts().length);
        assertEquals(0, sip.getRegistrationState());

        // The binder still answers after destroy, and makeCall gives -1; controller is set to null
        // so tearDown doesn't destroy it a second time.
        controller.destroy();
        controller = null;
        assertEquals(-1, sip.makeCall("sip:bob@domain", false));
    }

    @Test
    public void callsBeforeInitAndBeforeRegistrationEndAsTheBinderSays() throws Exception {
        // A binder made without a service: register adds no account, makeCall gives -1, and
        // sendMessage still returns true.
        SipServiceImpl early = new SipServiceImpl();
        early.register("user", "secret", "domain", 5060, null, null, true, false);
        assertEquals(0, PJSIPWrapper.getAccounts().length);
        assertEquals(-1, early.makeCall("sip:bob@domain", false));
        assertTrue(early.sendMessage("hi", "sip:bob@domain", "text", "plain", "1"));

        SipServiceImpl sip = startAndBind(0);
        // Bound but not registered: makeCall gives -1 and sendMessage gives false.
        assertEquals(-1, sip.makeCall("sip:bob@domain", false));
        assertFalse(sip.sendMessage("hi", "sip:bob@domain", "text", "plain", "1"));
        // An unknown call id and a register with an empty domain both reach the caller as
        // RemoteException, and after the failed register calls are still refused.
        try {
            sip.hangupCall(5);
            fail("hangup of an unknown call");
        } catch (RemoteException expected) {
        }
        try {
            sip.register("user", "secret", "", 5080, null, null, true, false);
            fail("register with no domain");
        } catch (RemoteException expected) {
        }
        assertEquals(-1, sip.makeCall("sip:bob@domain", false));

        // With an auth user and a display name, the local URI quotes the name and the engine
        // account's user becomes the auth user.
        sip.register("user", "secret", "example.org", 5060, "auth", "Bob", true, false);
        PJSIPWrapper.Account account = PJSIPWrapper.getAccount(onlyAccount());
        assertEquals("\"Bob\" <sip:user@example.org>", account.localUri);
        assertEquals("sip:example.org", account.registrarUri);
        assertEquals("auth", account.user);
        try {
            // Accepting a call the app placed itself must throw.
            sip.acceptCall(sip.makeCall("sip:bob@example.org", false), false);
            fail("accept of an outgoing call");
        } catch (RemoteException expected) {
        }
    }
}
