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
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvovan.app.R;
import obvovan.app.VippieApplication;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.RosterRetrieveListener;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.core.XmppEventBroadcaster;
import obvovan.app.service.xmpp.core.XmppService;
import obvovan.app.settings.social.AccountsActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<XmppService> service;
    private ActivityController<AccountsActivity> screen;
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final XmppEventBroadcaster broadcaster = new XmppEventBroadcaster();

    {
        broadcaster.addListener(new RosterRetrieveListener() {
            @Override
            public void onAccountError(XmppAccount account, int code, String reason) {
                reports.add(account.getLabel() + " " + code + " " + reason);
            }
        });
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    private XmppAccount facebookAccount() {
        for (Object account : VippieApplication.getXmppService().getAccounts()) {
            if (((XmppAccount) account).getProtocol() == AccountProtocol.FACEBOOK) return (XmppAccount) account;
        }
        return null;
    }

    /** GETs me/feed with the account's token and answers the response. */
    private static String feed(XmppAccount account) throws InterruptedException {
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
        service = Robolectric.buildService(XmppService.class, shadowOf(app).getNextStartedService()).create();
        screen = Robolectric.buildActivity(AccountsActivity.class).setup();
        AccountsActivity accounts = screen.get();

        accounts.findViewById(R.id.sh_add_account).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("Facebook"));

        ListView list = accounts.findViewById(R.id.sh_accounts_list);
        long end = System.currentTimeMillis() + 20000;
        while (facebookAccount() == null || list.getAdapter().getCount() == 0) {
            if (System.currentTimeMillis() > end) fail("the Facebook account was not added");
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        XmppAccount account = facebookAccount();
        assertEquals("Facebook User", account.getLabel());
        assertEquals("PNG", new String(account.getAvatar(), 1, 3, "US-ASCII"));
        assertTrue(account.getAccessExpires() > System.currentTimeMillis());

        new FacebookPresence(account, 4, "Out for lunch").execute(null, broadcaster);
        assertEquals("Facebook User 4 Out for lunch", reports.poll(10, TimeUnit.SECONDS));
        String feed = feed(account);
        assertTrue(feed, feed.contains("\"message\":\"Out for lunch\""));
    }

    @Test
    public void anExpiredSessionPostsNothingAndAnEmptyTextIsReportedWithoutAPost() throws Exception {
        XmppAccount account = XmppAccount.create(AccountProtocol.FACEBOOK);
        account.setName("Old");
        account.setAccessToken("expired-token");
        account.setAccessExpires(System.currentTimeMillis() - 1000);
        new FacebookPresence(account, 4, "Not posted").execute(null, broadcaster);
        assertNull(reports.poll(500, TimeUnit.MILLISECONDS));

        account.setAccessExpires(0);
        new FacebookPresence(account, 5, "").execute(null, broadcaster);
        assertEquals("Old 5 ", reports.poll());
    }
}
