/*
 * Runs Robolectric tests of the activation handlers against local HTTP servers and checks the
 * request paths each server recorded. The covered cases are a licence refusal after SIP
 * registration, operator-code lookups across pooled URLs followed by a server-address dialog, an
 * eight-request limit, and direct checks of how sip_data and provider answers are handled. A
 * licence server is started for each test on a free port, and results reported to the recorder
 * callback collect in a list. waitFor runs the main looper while requests finish in the
 * background. The class-level property makes bindService create the real SIP service, so SIP
 * registration can happen.
 */
package obvovan.app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.voipswitch.sip.SipAccount;
import com.voipswitch.sip.SipHelper;

import obvovan.app.VippieApplication;
import obvovan.app.api.ActivationResult;
import obvovan.app.api.ResultCode;
import obvovan.app.settings.SettingsManagerImpl;
import obvovan.app.settings.SettingsStore;
import obvovan.licence.LicenceServerStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * This server is started in setUp and stopped in tearDown, so each test gets a fresh request
     * list.
     */
    private LicenceServerStandIn server;

    private String base;

    /**
     * Each onResult call appends its outcome. Tests check both how many arrived and the first
     * value.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();

    /**
     * Only the boolean is recorded; the response object is ignored.
     */
    private final ActivationCallback recorder = new ActivationCallback() {
        @Override
        public void onResult(boolean result, ActivationResult response) {
            results.add(result);
        }
    };

    @BeforeClass
    public static void bindRealServices() {
        // bindService creates the SIP service and hands its binder to the app
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void stopBindingRealServices() {
        // The property is cleared so test classes that run afterwards do not bind real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system choose a free port. The chosen port then goes into
        // base.
        server = new LicenceServerStandIn(0);
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SettingsStore settings() {
        return VippieApplication.getConfiguration().getSettingsStore();
    }

    /**
     * Each list is a semicolon-separated set of URLs. commit() stores them before a handler reads
     * them.
     */
    private static void setUrls(String primary, String secondary) {
        settings().put(OperatorCodeActivationHandler.KEY_PRIMARY_URLS, primary);
        settings().put(OperatorCodeActivationHandler.KEY_SECONDARY_URLS, secondary);
        settings().commit();
    }

    /**
     * Polls up to 1000 rounds of looper idling plus 10 ms sleep, about ten seconds in all. The
     * final check makes a timeout fail with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * After the SIP registration the licence request reaches the
     * stand-in, is refused: the account is unregistered, the retry callback
     * is set and the "cannot activate" toast shows.
     */
    @Test
    public void licenceRefusedAfterSipRegistration() throws Exception {
        // Passing the method reference defers reading the request list until after the wait has
        // finished.
        assertLicenceRefused(base, server::getRequests);
    }

    /** An OK answer of "-1" refuses as the 403 does; another first line activates. */
    @Test
    public void licenceAnswerMinusOneRefuses() throws Exception {
        // A thread-safe list, because the HTTP handler adds entries on the server's thread while
        // the test reads them.
        final List<String> asked = new CopyOnWriteArrayList<String>();
        HttpServer minusOne = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        minusOne.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                asked.add(exchange.getRequestURI().toString());
                // The length 3 matches the three bytes of "-1\n" written below.
                exchange.sendResponseHeaders(200, 3);
                exchange.getResponseBody().write("-1\n".getBytes("UTF-8"));
                exchange.close();
            }
        });
        minusOne.start();
        try {
            assertLicenceRefused("http://127.0.0.1:" + minusOne.getAddress().getPort(), () -> asked);
        } finally {
            minusOne.stop(0);
        }
        // The same handler, given an OK answer whose first line is "1", returns true.
        assertTrue(((ActivationHandlerBase) VippieApplication.getActivator()).handleActivationResult(
                base, new ActivationResult(ResultCode.OK, new String[] {"1"})));
    }

    private void assertLicenceRefused(String base, Callable<List<String>> requests) throws Exception {
        // The licence URL and the SIP credentials are stored together. A non-empty user name makes
        // SipManager register once the service connects, and that registration leads to the
        // licence request.
        settings().put(ActivationHandlerBase.KEY_SERVER_URL, base + "/licence");
        settings().put("settings_key_user_name", "alice");
        settings().put("settings_key_password", "secret");
        settings().put("settings_key_domain", "localhost");
        settings().commit();
        final SipHelper sip = VippieApplication.getSipHelper();
        // The wait ends once a toast has appeared and the account is neither registered nor
        // registering, which is the state after the refusal unregisters it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && !sip.isRegistered()
                        && !sip.isRegistering();
            }
        });
        List<String> asked = requests.call();
        // The licence server must be asked exactly once, and the query must start with f=license
        // and carry the provider, system, id and iac parameters.
        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).startsWith("/licence?f=license&imei="));
        assertTrue(asked.get(0), asked.get(0).contains("&provider=vshop&system=Android&id=3&iac="));
        assertEquals("Obvovan cannot be activated. Please try again later.",
                ShadowToast.getTextOfLatestToast());
        // The account's private callback list is read by reflection to find the retry callback.
        Field callbacks = SipAccount.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        boolean retrySet = false;
        for (Object callback : (List<?>) callbacks.get(sip.getAccount())) {
            // The flag becomes true as soon as any callback is a SipRegistrationCallback.
            retrySet |= callback instanceof SipRegistrationCallback;
        }
        assertTrue(retrySet);
        // A refused licence leaves the application's activator not activated.
        assertFalse(VippieApplication.getActivator().isActivated());
    }

    /**
     * The pooled URLs are asked, then the server-address dialog; its
     * OK stores the prefix URL and retries; the refusal ends in false.
     */
    @Test
    public void operatorCodeAsksPoolsThenServerAddress() throws Exception {
        // Two primary URLs and one secondary URL, numbered 1 to 3, so each request can be
        // identified.
        setUrls(base + "/provider/1;" + base + "/provider/2", base + "/provider/3");
        OperatorCodeWithUserDataActivationHandler handler = new OperatorCodeWithUserDataActivationHandler();
        handler.setCallback(recorder);
        // handleEvent returns true when it accepts the operator code and starts the lookups.
        assertTrue(handler.handleEvent(ActivationEvent.ON_OPERATOR_CODE, "1234"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        List<String> asked = server.getRequests();
        // All three pooled URLs are asked before the dialog appears. The joined list is searched
        // because their order is not fixed.
        assertEquals(3, asked.size());
        for (int i = 1; i <= 3; i++) {
            assertTrue(asked.toString(), asked.toString().contains("/provider/" + i
                    + "?f=provider_data&imei="));
        }
        assertTrue(asked.get(0).contains("&provider=1234&iac="));
        // No result has been reported while the dialog is still waiting for input.
        assertTrue(results.isEmpty());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(base + "/prefix");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click handling that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + "/prefix", settings().get(OperatorCodeActivationHandler.KEY_PREFIX_URL)
                .getString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // The retry after OK is the fourth request, and it goes to the prefix URL with
        // f=provider_data.
        assertEquals(4, server.getRequests().size());
        assertTrue(server.getRequests().get(3).startsWith("/prefix?f=provider_data&"));
        // The server refuses, so false is reported exactly once.
        assertEquals(false, results.get(0));
        assertEquals(1, results.size());
        assertFalse(handler.isActivated());
    }

    /** Random pool: at most 8 requests, then false without the dialog. */
    @Test
    public void operatorCodeStopsAfterEightRequests() throws Exception {
        StringBuilder urls = new StringBuilder();
        // Twelve pool URLs and no secondary URLs, more than the request limit allows.
        for (int i = 0; i < 12; i++) {
            urls.append(base).append("/provider/").append(i).append(';');
        }
        setUrls(urls.toString(), "");
        OperatorCodeActivationHandler handler = new OperatorCodeActivationHandler();
        handler.setCallback(recorder);
        handler.handleEvent(ActivationEvent.ON_OPERATOR_CODE, "1234");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // Only 8 of the 12 URLs are asked before the handler gives up.
        assertEquals(8, server.getRequests().size());
        assertEquals(false, results.get(0));
        // No server-address dialog is shown on this path.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The attempt leaves a non-empty timestamp in the settings.
        assertFalse(settings().get(OperatorCodeActivationHandler.KEY_TIMESTAMP).getString().isEmpty());
    }

    /** Behind the check: an OK sip_data answer stores the SIP credentials. */
    @Test
    public void sipDataAnswerStoresCredentials() {
        OperatorCodeWithUserDataActivationHandler handler = new OperatorCodeWithUserDataActivationHandler();
        String url = base + "/?f=sip_data&imei=1";
        // An answer of "-1" is refused and stores nothing, so the user name stays empty.
        assertFalse(handler.handleActivationResult(url, new ActivationResult(ResultCode.OK,
                new String[] {"-1"})));
        assertEquals("", SettingsManagerImpl.getInstance().getUserName());

        // The JSON keys SipLogin, SipPassword and SipDomain carry the credentials.
        assertTrue(handler.handleActivationResult(url, new ActivationResult(ResultCode.OK,
                new String[] {"{\"SipLogin\":\"joe\",\"SipPassword\":\"pw\",\"SipDomain\":\"d\"}"})));
        assertEquals("joe", SettingsManagerImpl.getInstance().getUserName());
        assertEquals("pw", SettingsManagerImpl.getInstance().getPassword());

        // A key that is missing from the answer leaves the stored value unchanged.
        assertTrue(handler.handleActivationResult(url, new ActivationResult(ResultCode.OK,
                new String[] {"{\"SipLogin\":\"ann\"}"})));
        assertEquals("ann", SettingsManagerImpl.getInstance().getUserName());
        assertEquals("a missing password keeps the stored one", "pw", SettingsManagerImpl.getInstance().getPassword());
        assertFalse("no class passes the licence", VippieApplication.getActivator().isActivated());
    }

    /** Behind the check: an OK provider answer reports true and keeps the code. */
    @Test
    public void providerAnswerOkActivates() {
        OperatorCodeActivationHandler handler = new OperatorCodeActivationHandler();
        handler.setCallback(recorder);
        // The package-private fields are set directly to put the handler in the middle of an
        // attempt: code "77", with one attempt already made.
        handler.operatorCode = "77";
        handler.attemptCount = 1;
        // The callback is given an empty URL and an OK answer whose first line is "1".
        new OperatorCodeRequestCallback(handler, "").onResponse(new ActivationResult(
                ResultCode.OK, new String[] {"1"}));
        assertEquals(true, results.get(0));
        assertTrue(handler.isActivated());
        // A successful answer stores the operator code in the settings.
        assertEquals("77", settings().get(OperatorCodeActivationHandler.KEY_OPERATOR_CODE)
                .getString());
        // After a success, no pooled URLs are left to try.
        assertTrue(handler.pendingUrls.isEmpty());
        // The application's own activator is a separate object and is not activated by this
        // handler.
        assertFalse(VippieApplication.getActivator().isActivated());
    }
}
