/*
 * Runs with Robolectric against a live XMPP server at 127.0.0.1. It checks that the application's
 * database is open, stores a custom XMPP account, and creates the XmppService that the app asked
 * to start. It then launches the launcher activity and polls the list until the separator row
 * reads "CUSTOM Connected" or 20 seconds pass. The screen's hint, button text and rows are
 * printed, the screen and service are torn down, and only then is the connected row asserted.
 */
package obvovan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import obvovan.app.service.contacts.db.AccountDatabase;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.core.XmppService;
import obvovan.app.settings.social.SocialHubActivity;

/**
 * The app's start, and the README's start command: the application opens its database
 * and starts XmppService, which connects the stored account (alice on the local prosody), and
 * the launcher shows the hub. Prints what the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartsConnectsStoredAccountAndShowsTheHub() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates the application before the test body runs, so the database must
		// already be open at this point.
		assertTrue(ActiveSession.getDatabase().isOpen());
		XmppAccount account = XmppAccount.create(AccountProtocol.CUSTOM);
		account.setUserName("alice");
		account.setPassword("secret");
		account.setHost("127.0.0.1");
		account.setService("localhost");
		// The account is written to the database before the service is created from its start
		// intent.
		AccountDatabase.insert(ActiveSession.getDatabase(), account);

		ServiceController<XmppService> service = LocalXmpp.startXmppService(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The package's launch intent must resolve to the hub activity.
		assertEquals(SocialHubActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume, so the listener's refresh in onResume has already
		// been asked for.
		ActivityController<SocialHubActivity> screen = Robolectric.buildActivity(SocialHubActivity.class, launch).setup();
		SocialHubActivity hub = screen.get();

		long end = System.currentTimeMillis() + 20000;
		List<String> rows = rows(hub);
		// Each round sleeps 100 ms, idles the main looper so that work posted by the connection
		// runs, and then reads the rows again. The loop runs about 200 rounds before the 20-second
		// limit ends it.
		while (!rows.contains("CUSTOM Connected") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			rows = rows(hub);
		}
		System.out.println("Launcher screen: " + hub.getClass().getSimpleName());
		System.out.println("  search field hint: " + ((TextView) hub.findViewById(R.id.sh_search_input)).getHint());
		System.out.println("  button: " + ((Button) hub.findViewById(R.id.sh_open_accounts)).getText());
		for (String row : rows) {
			System.out.println("  row: " + row);
		}
		// Teardown comes before the assertion, so the screen and service are stopped even when the
		// assertion fails. The failure message lists the rows.
		screen.pause().stop().destroy();
		service.destroy();
		assertTrue(rows.toString(), rows.contains("CUSTOM Connected"));
	}

	/** The hub's rows: "label state" for an account separator, the shown name for a contact. */
	private static List<String> rows(SocialHubActivity hub) {
		ListView list = hub.findViewById(R.id.sh_contacts_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convert view builds a fresh row view for each position.
			View row = list.getAdapter().getView(i, null, list);
			TextView main = row.findViewById(R.id.main_text);
			// A row with main_text is an account separator and becomes "label state", for example
			// "CUSTOM Connected". Any other row becomes the contact's name.
			rows.add(main != null
					? main.getText() + " " + ((TextView) row.findViewById(R.id.additional_text)).getText()
					: ((TextView) row.findViewById(R.id.sh_contact_name)).getText().toString());
		}
		return rows;
	}
}
