package obvovan.app.sip;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.voipswitch.call.CallStateNotifier;
import com.voipswitch.sip.CallsManager;
import com.voipswitch.sip.SipAccount;
import com.voipswitch.sip.SipEngine;
import com.voipswitch.sip.SipException;
import com.voipswitch.sip.SipHelper;
import com.voipswitch.sip.SipPreferences;
import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;
import obvovan.app.service.SipServiceStub;
import obvovan.app.service.sip.SipService;
import obvovan.app.settings.SettingsManagerImpl;

/**
 * The app's SIP client: binds the SIP service, holds the SIP engine, its account and the calls manager.
 */
public class SipManager implements ServiceConnection {

	private final Context context;

	/**
	 * The engine is created with the manager. The helper, the calls manager, the account and the
	 * registration receiver all share this one engine.
	 */
	private final SipEngine engine = new SipEngine();

	private final SipHelper sipHelper = new SipHelper(engine);

	private final CallStateNotifier callStateNotifier = new CallStateNotifier();

	private final SipCallsManager callsManager;

	private final SipAccount account;

	/** Receiver that hands registration states to the engine. */
	private final BroadcastReceiver registrationReceiver;

	private SipServiceStub service;

	private boolean started;

	public SipManager(Context context) {
		this.context = context;
		callsManager = new SipCallsManager(context);
		// This is bound here so the engine and notifier are in place before start registers the
		// calls manager's receivers.
		callsManager.bind(engine, callStateNotifier);
		// register and unregister go through getService, so they fail with SipException until the
		// service is bound.
		account = new SipAccount(engine, new RegisterRequest(this), new UnregisterRequest(this));
		registrationReceiver = new RegistrationStateReceiver(engine);
	}

	/**
	 * @return the application's SIP client
	 */
	public static SipManager getInstance() {
		return VippieApplication.getSipManager();
	}

	/**
	 * Starts listening to the SIP service's broadcasts and binds the service; only the first call does anything.
	 */
	public synchronized void start() {
		// started is never reset here, so the receivers are registered and the service bound at
		// most once per manager.
		if (started) {
			return;
		}
		started = true;
		callsManager.registerReceivers(new SipPreferences());
		// This is registered before the bind, so it listens before onServiceConnected can start a
		// registration.
		context.registerReceiver(registrationReceiver, new IntentFilter("obvovan.app.REGSTATE_CHANGED"));
		context.bindService(new Intent(context, SipService.class), this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Once the service is bound the account registers, when a SIP user name is set.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a SipServiceStub, or the cast throws ClassCastException.
		service = (SipServiceStub)binder;
		if (!TextUtils.isEmpty(SettingsManagerImpl.getInstance().getUserName())) {
			try {
				account.register();
			} catch (SipException ex) {
				// A failed registration is only logged. The service stays bound and nothing
				// retries here.
				Logger.warn("SipManager - registration failed: " + ex);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// After a disconnect every getService call throws until the service connects again.
		service = null;
	}

	SipServiceStub getService() throws RemoteException {
		// An unbound service is turned into a RemoteException, so callers handle it like a failed
		// remote call.
		if (service == null) {
			throw new RemoteException("SIP service not bound");
		}
		return service;
	}

	public CallsManager getCallsManager() {
		return callsManager;
	}

	public SipEngine getSipEngine() {
		return engine;
	}

	public SipHelper getSipHelper() {
		return sipHelper;
	}

	public CallStateNotifier getCallStateNotifier() {
		return callStateNotifier;
	}

	public void reject(int callId) throws RemoteException {
		getService().rejectCall(callId);
	}
}
