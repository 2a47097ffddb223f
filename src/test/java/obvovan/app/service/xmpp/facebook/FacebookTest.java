/*
 * Tests the Facebook account path through four flows. The first adds the account through
 * AccountsActivity's chooser. The second posts a status with FacebookPresence and reads it back
 * from the feed. The third skips the post when the token has expired, and the fourth logs in with
 * the X-FACEBOOK-PLATFORM SASL mechanism against a scripted local socket server. One
 * XmppEventBroadcaster carries a RosterRetrieveListener that turns each onPresenceSent call into a
 * "label presence text" string in reports, which the presence tests read. XmppService is built
 * from the service the application itself started, and tearDown destroys it along with any
 * activity.
 */
package obvovan.app.service.xmpp.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvovan.app.R;
import obvovan.app.VippieApplication;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.RosterRetrieveListener;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.contacts.XmppEventAdapter;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.core.ConnectionState;
import obvovan.app.service.xmpp.core.XmppEventBroadcaster;
import obvovan.app.service.xmpp.core.XmppService;
import obvovan.app.settings.social.AccountsActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<XmppService> service;
    private ActivityController<AccountsActivity> screen;
    /**
     * One string per onPresenceSent call, e.g. "Facebook User 4 Out for lunch"; an empty status
     * text leaves a trailing space.
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final XmppEventBroadcaster broadcaster = new XmppEventBroadcaster();

    {
        // Registered in the instance initializer, so the listener is in place before any test body
        // runs.
        broadcaster.addListener(new RosterRetrieveListener() {
            @Override
            public void onPresenceSent(XmppAccount account, int presence, String statusText) {
                reports.add(account.getLabel() + " " + presence + " " + statusText);
            }
        });
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    /**
     * Returns the first FACEBOOK account in the manager's list, or null; the first test polls it
     * until the chooser flow has added one.
     */
    private XmppAccount facebookAccount() {
        for (Object account : VippieApplication.getXmppService().getAccounts()) {
            if (((XmppAccount) account).getProtocol() == AccountProtocol.FACEBOOK) return (XmppAccount) account;
        }
        return null;
    }

    /** GETs me/feed with the account's token and answers the response. */
    private static String feed(XmppAccount account) throws InterruptedException {
        // Builds a client from the account's token and expiry and requests me/feed; only a
        // successful response is queued, so any error yields null after 10 s.
        Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        facebook.setAccessToken(account.getAccessToken());
        facebook.setAccessExpires(account.getAccessExpires());
        final BlockingQueue<String> answer = new LinkedBlockingQueue<>();
        new AsyncFacebookRunner(facebook).request("me/feed", new Bundle(), new AsyncFacebookRunner.RequestListener() {
            public void onComplete(String response, Object state) { answer.add(response); }
            public void onIOException(IOException e, Object state) { }
            public void onFileNotFoundException(FileNotFoundException e, Object state) { }
            public void onMalformedURLException(MalformedURLException e, Object state) { }
            public void onFacebookError(FacebookError e, Object state) { }
        });
        return answer.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void choosingFacebookSignsInAddsTheProfileAndPostsPresenceText() throws Exception {
        // Builds the service from the intent the application started, so it runs as the app
        // launched it.
        service = Robolectric.buildService(XmppService.class, shadowOf(app).getNextStartedService()).create();
        screen = Robolectric.buildActivity(AccountsActivity.class).setup();
        AccountsActivity accounts = screen.get();

        accounts.findViewById(R.id.sh_add_account).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the chooser item labelled "Facebook" by its position in the dialog's item list.
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("Facebook"));

        ListView list = accounts.findViewById(R.id.sh_accounts_list);
        long end = System.currentTimeMillis() + 20000;
        // Waits until the account exists and the list shows a row, idling the main looper each
        // round so posted UI work runs; it fails after 20 s.
        while (facebookAccount() == null || list.getAdapter().getCount() == 0) {
            if (System.currentTimeMillis() > end) fail("the Facebook account was not added");
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        XmppAccount account = facebookAccount();
        assertEquals("Facebook User", account.getLabel());
        // Bytes 1 to 3 of a PNG file's signature spell "PNG", so this checks that the avatar holds
        // PNG data.
        assertEquals("PNG", new String(account.getAvatar(), 1, 3, "US-ASCII"));
        assertTrue(account.getAccessExpires() > System.currentTimeMillis());

        // Posting presence 4 with a text must report it through the broadcaster and leave the text
        // as a message in the account's feed.
        new FacebookPresence(account, 4, "Out for lunch").execute(null, broadcaster);
        assertEquals("Facebook User 4 Out for lunch", reports.poll(10, TimeUnit.SECONDS));
        String feed = feed(account);
        assertTrue(feed, feed.contains("\"message\":\"Out for lunch\""));
    }

    @Test
    public void anExpiredSessionPostsNothingAndAnEmptyTextIsReportedWithoutAPost() throws Exception {
        // The account is never stored or connected; only FacebookPresence's own checks are
        // exercised.
        XmppAccount account = XmppAccount.create(AccountProtocol.FACEBOOK);
        account.setName("Old");
        account.setAccessToken("expired-token");
        // Expired one second ago: no report arrives within 500 ms.
        account.setAccessExpires(System.currentTimeMillis() - 1000);
        new FacebookPresence(account, 4, "Not posted").execute(null, broadcaster);
        assertNull(reports.poll(500, TimeUnit.MILLISECONDS));

        // With expiry 0 and an empty text, the report is expected immediately: poll() without a
        // timeout must find "Old 5 " already queued when execute returns.
        account.setAccessExpires(0);
        new FacebookPresence(account, 5, "").execute(null, broadcaster);
        assertEquals("Old 5 ", reports.poll());
    }

    /** Reads what the client sent until it holds the marker; answers the text read. */
    private static String readUntil(InputStream in, StringBuilder seen, String marker) throws IOException {
        // Text is accumulated in seen across calls, so bytes read past one marker still count
        // toward the next; end of stream before the marker throws.
        byte[] buffer = new byte[4096];
        while (seen.indexOf(marker) < 0) {
            int count = in.read(buffer);
            if (count < 0) throw new IOException("closed before " + marker);
            seen.append(new String(buffer, 0, count, StandardCharsets.UTF_8));
        }
        return seen.toString();
    }

    /**
     * A Facebook account's login goes through FacebookConnection with the X-FACEBOOK-PLATFORM
     * mechanism: a local server offering only that mechanism gets the account's token and the
     * app id in the SASL response, refuses it, and the account ends in CONNECTION_ERROR code 4.
     */
    @Test
    public void facebookLoginUsesItsSaslMechanismAndEndsInTheServersAnswer() throws Exception {
        final BlockingQueue<String> responses = new LinkedBlockingQueue<>();
        // Port 0 picks a free port, which the account below connects to.
        final ServerSocket server = new ServerSocket(0);
        Thread chat = new Thread(() -> {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                StringBuilder seen = new StringBuilder();
                // After the client's stream header, the server answers with features offering only
                // X-FACEBOOK-PLATFORM.
                readUntil(in, seen, "<stream:stream");
                out.write(("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                        + " id='fb1' from='localhost' version='1.0'><stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
                        + "<mechanism>X-FACEBOOK-PLATFORM</mechanism></mechanisms></stream:features>").getBytes(StandardCharsets.UTF_8));
                readUntil(in, seen, "</auth>");
                // The challenge carries a method and nonce that the client must echo back in its
                // response.
                String challenge = Base64.getEncoder().encodeToString("method=auth.xmpp_login&nonce=N1".getBytes(StandardCharsets.UTF_8));
                out.write(("<challenge xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + challenge + "</challenge>").getBytes(StandardCharsets.UTF_8));
                String sent = readUntil(in, seen, "</response>");
                // The decoded response body (after the tag's '>') is queued together with the raw
                // auth element, separated by a space.
                String response = sent.substring(sent.indexOf("<response"), sent.indexOf("</response>"));
                responses.add(sent.substring(sent.indexOf("<auth"), sent.indexOf("</auth>")) + " "
                        + new String(Base64.getDecoder().decode(response.substring(response.indexOf('>') + 1)), StandardCharsets.UTF_8));
                // Refuses the login with not-authorized, which should leave the account in
                // CONNECTION_ERROR.
                out.write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>".getBytes(StandardCharsets.UTF_8));
                out.flush();
                // the stream stays open until the refused client closes it
                socket.setSoTimeout(20000);
                readUntil(in, seen, "</stream:stream>");
            } catch (Exception e) {
                // Any server-side failure is queued in place of the SASL response, so the
                // assertions show it.
                responses.add("server error: " + e);
            }
        });
        chat.start();
        final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        XmppEventAdapter watcher = new XmppEventAdapter() {
            @Override
            public void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error) {
                // Each state becomes "STATE" or "STATE code", e.g. "CONNECTION_ERROR 4".
                states.add(state + (error == null ? "" : " " + error.getCode()));
            }
        };
        service = Robolectric.buildService(XmppService.class, shadowOf(app).getNextStartedService()).create();
        VippieApplication.getXmppService().addAccountEventListener(watcher);
        try {
            XmppAccount account = XmppAccount.create(AccountProtocol.FACEBOOK);
            // The user id and token are what the SASL response should carry; host and port point
            // at the local server.
            account.setUserId("100001");
            account.setAccessToken("local-token");
            account.setHost("127.0.0.1");
            account.setPort(server.getLocalPort());
            account.setService("localhost");
            assertTrue(VippieApplication.getXmppService().addAccount(account));

            // Waits up to 20 s for what the server captured; a null or server error fails the
            // startsWith check below.
            String response = responses.poll(20, TimeUnit.SECONDS);
            assertTrue(response, response.startsWith("<auth mechanism=\"X-FACEBOOK-PLATFORM\""));
            // Smack lowers the login's user name, here the app id
            assertTrue(response, response.contains("method=auth.xmpp_login&nonce=N1&access_token=local-token&api_key=your_facebook_app_id"));
            String state;
            // Skips earlier states until CONNECTION_ERROR appears or 20 s pass with no state,
            // which leaves null and fails the equality check.
            do {
                state = states.poll(20, TimeUnit.SECONDS);
            } while (state != null && !state.startsWith("CONNECTION_ERROR"));
            assertEquals("CONNECTION_ERROR 4", state);
        } finally {
            // Runs even when an assertion fails: the listener is detached from the shared manager
            // and the server socket closed.
            VippieApplication.getXmppService().removeAccountEventListener(watcher);
            server.close();
        }
    }
}
