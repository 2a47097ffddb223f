/*
 * Android service whose lifetime drives the XMPP manager. Creating the service starts the manager
 * with the active session, and destroying it stops the manager. Binding is not supported.
 */
package obvovan.app.service.xmpp.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;
import obvovan.app.ActiveSession;

public class XmppService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.info("XMPP service - started");

		PreferenceManager
				.getDefaultSharedPreferences(this);
		// Starts the manager with the session singleton, so the session must be available by the
		// time the service is created.
		VippieApplication.getXmppManager().start(ActiveSession.getInstance());
	}

	@Override
	public void onDestroy() {

		// The manager is stopped before super.onDestroy, while the service is still valid.
		VippieApplication.getXmppManager().stop();

		Logger.info("XMPP service - stopped");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
}
