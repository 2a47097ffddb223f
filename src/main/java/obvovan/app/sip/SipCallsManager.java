/*
 * Adapts the base CallsManager to SIP calls: it creates SipCall objects and hands each call
 * operation (dial, accept, hold, resume, mute, DTMF, transfer, attach, reject) to the call object
 * or SIP manager. It opens the incoming and outgoing call screens through intents that carry the
 * call's details. It switches audio into call mode when a call is dialled or its incoming screen
 * opens, and out again when a call ends. Its own four broadcast receivers are registered and
 * unregistered together with the base class's receivers. Two static nested receivers turn system
 * broadcasts into work for the application's calls manager.
 */
package obvovan.app.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.voipswitch.media.audio.AudioModeManager;
import com.voipswitch.sip.BaseCall;
import com.voipswitch.sip.Call;
import com.voipswitch.sip.CallException;
import com.voipswitch.sip.CallSchedulingException;
import com.voipswitch.sip.CallsManager;
import com.voipswitch.sip.SipPreferences;
import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;

import java.util.Calendar;

/**
 * Manages creating, connecting, disconnecting, holding SIP calls.
 */
public class SipCallsManager extends CallsManager {
	
	/** Reference to context. */
	private Context context;

	/** Maximum number of calls. */
	private int maxCalls = 4;

	/** Receiver that handles call state. */
	private BroadcastReceiver callStateReceiver = new CallStateReceiver(this);

	/** Receiver that handles media state. */
	private BroadcastReceiver mediaStateReceiver = new MediaStateReceiver(this);

	/** Receiver that handles video mode change. */
	private BroadcastReceiver videoModeReceiver = new VideoModeReceiver(this);

	/** Receiver that handles incoming video offer. */
	private BroadcastReceiver incomingVideoOfferReceiver = new IncomingVideoOfferReceiver(this);

	/**
	 * The stored context is used later to register receivers, read the telephony service, start
	 * call activities and switch audio mode.
	 */
	protected SipCallsManager(Context context) {
		Logger.info("SipCallsManager.create()");
		this.context = context;
	}

	@Override
	protected BaseCall createCall(SipUri uri, int type, boolean video) {
		return new SipCall(uri, type, video);	
	}

	/**
	 * Base registration runs first. Each of the four registrations has its own try block, so a
	 * failure in one, such as a receiver already registered, is only logged and the rest still
	 * register.
	 */
	@Override
	protected void registerReceivers(SipPreferences prefs) {
		super.registerReceivers(prefs);
		try {
			context.registerReceiver(callStateReceiver, new IntentFilter("obvovan.app.CALLSTATE_CHANGED"));
		} catch(Exception ex) {
			Logger.warn("Error registering callStateReceiver - already registered?" + ex);
		}

		try {
			context.registerReceiver(videoModeReceiver, new IntentFilter("obvovan.app.VIDEOMODE_CHANGED"));
		} catch(Exception ex) {
			Logger.warn("Error registering videoModeReceiver - already registered?" + ex);
		}

		try {
			context.registerReceiver(incomingVideoOfferReceiver, new IntentFilter("obvovan.app.INTENT_REMOTE_VIDEO_OFFER"));
		} catch(Exception ex) {
			Logger.warn("Error registering incomingVideoOfferReceiver - already registered?" + ex);
		}
		
		try {
			context.registerReceiver(mediaStateReceiver, new IntentFilter("obvovan.app.MEDIASTATE_CHANGED"));
		} catch(Exception ex) {
			Logger.warn("Error registering mediaStateReceiver - already registered?" + ex);
		}
	}

	/**
	 * Android throws when a receiver that is not registered is unregistered. The separate try
	 * blocks make sure one such failure does not keep the other receivers registered.
	 */
	@Override
	protected void unregisterReceivers() {
		super.unregisterReceivers();
		try {
			context.unregisterReceiver(callStateReceiver);
		} catch (Exception ex) {
			Logger.warn("SipCallsManager error while unregistering receiver: " + ex);
		}
		try {
			context.unregisterReceiver(videoModeReceiver);
		} catch (Exception ex) {
			Logger.warn("SipCallsManager error while unregistering receiver: " + ex);
		}
		try {
			context.unregisterReceiver(incomingVideoOfferReceiver);
		} catch (Exception ex) {
			Logger.warn("SipCallsManager error while unregistering receiver: " + ex);
		}
		try {
			context.unregisterReceiver(mediaStateReceiver);
		} catch (Exception ex) {
			Logger.warn("SipCallsManager error while unregistering receiver: " + ex);
		}
	}

	/**
	 * The limit is fixed at four, and nothing in this class changes it.
	 */
	@Override
	public int getMaxCalls() {
		return maxCalls;
	}

	/**
	 * Only the three platform call states are passed on as they are. Any other value from the
	 * telephony service is reported as idle.
	 */
	@Override
	public int getCallState2() {
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (manager.getCallState()) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				return TelephonyManager.CALL_STATE_OFFHOOK;
			case TelephonyManager.CALL_STATE_RINGING:
				return TelephonyManager.CALL_STATE_RINGING;
			case TelephonyManager.CALL_STATE_IDLE:
				return TelephonyManager.CALL_STATE_IDLE;
			default:
				return TelephonyManager.CALL_STATE_IDLE;
		}
	}

	/**
	 * REORDER_TO_FRONT brings an already running call screen forward. startOutgoingCallUi instead
	 * uses NEW_TASK and CLEAR_TOP, because Android needs NEW_TASK to start an activity from a
	 * context that is not an activity.
	 */
	public static Intent createOutgoingCallIntent() {
		Intent callIntent = new Intent("obvovan.app.ACTION_SIP_OUTGOING_CALL");
		callIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return callIntent;
	}

	@Override
	protected void startOutgoingCallUi(Call call) {
		Intent callIntent = new Intent("obvovan.app.ACTION_SIP_OUTGOING_CALL");
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		putCallExtras(call, callIntent);
		context.startActivity(callIntent);
		super.startOutgoingCallUi(call);
	}

	/**
	 * Audio enters call mode before the incoming screen opens, so the call's audio routing is set
	 * up by the time the user sees it.
	 */
	@Override
	protected void startIncomingCallUi(Call call) {
		AudioModeManager.enterCallMode(context);

		Intent callIntent = new Intent("obvovan.app.ACTION_SIP_INCOMING_CALL");
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		putCallExtras(call, callIntent);
		context.startActivity(callIntent);
		super.startIncomingCallUi(call);
	}

	/**
	 * The intent's receiver reads these extra keys, so they must match on both sides. The cast
	 * needs a SipCall, which createCall always makes, and any other Call type throws
	 * ClassCastException.
	 */
	private void putCallExtras(Call call, Intent intent) {
		intent.putExtra("EXTRA_CALL_ID", call.getId());
		intent.putExtra("EXTRA_CALL_URI", call.getUri());
		intent.putExtra("EXTRA_CALL_TYPE", call.getCallType());
		intent.putExtra("EXTRA_CALL_STATE", call.getCallState());
		intent.putExtra("EXTRA_CALL_VIDEO", ((SipCall)call).isVideo());
	}

	/**
	 * Audio leaves call mode before the base class finishes its end-of-call handling.
	 */
	@Override
	protected void onCallEnded(BaseCall call) {
		AudioModeManager.exitCallMode(context);
		super.onCallEnded(call);
	}

	@Override
	protected void onCallStatus(Call call, int status, int reason) {}

	@Override
	public String getCallDisplayName(Call call) {
		return ((BaseCall)call).getDisplayName();
	}

	/**
	 * Audio enters call mode before dialling. Any exception from dial is wrapped in a
	 * CallException. A negative id also counts as failure, which matches the -1 that
	 * getInvalidCallId reports as invalid.
	 */
	@Override
	protected int makeCall(Call call) throws CallException {
		SipCall sipCall = (SipCall)call;
		AudioModeManager.enterCallMode(context);
		int id;
		try {
			Logger.debug("SipCallsManager making " + sipCall);
			id = sipCall.dial();
			Logger.info("SipCallsManager - makeCall - assigned call id: " + sipCall);
		} catch(Exception ex) {
			throw new CallException(ex);
		}
		if(id < 0) {
			throw new CallException("PJSipCall: id < 0");
		}
		return id;
	}

	/**
	 * A call that is already accepted is not accepted again, so a repeated accept, for example
	 * from a double tap, only logs a warning.
	 */
	@Override
	protected void acceptCall(Call call, boolean cameraEnabled) throws CallException {
		BaseCall sipCall = (BaseCall)call;
		if(sipCall.isAccepted()) {
			Logger.warn("SipCallsManager call accept ignored, already accepted: " + call);
		} else {
			sipCall.accept(cameraEnabled);
		}
	}

	@Override
	protected void resumeCall(Call call) throws CallException {
		BaseCall sipCall = (BaseCall)call;
		sipCall.resume();
	}

	@Override
	protected void setCallMuted(Call call, boolean muted) throws CallException {
		BaseCall sipCall = (BaseCall)call;
		sipCall.setMuted(muted);
	}

	@Override
	protected void sendDtmfDigits(Call call, String dtmfString) throws CallException {
		BaseCall sipCall = (BaseCall)call;
		sipCall.sendDtmf(dtmfString);
	}

	@Override
	protected void holdCall(Call call) throws CallException {
		BaseCall sipCall = (BaseCall)call;
		sipCall.hold();
	}

	@Override
	protected void transferCall(Call call, SipUri destination) throws CallException {
		BaseCall sipCall = (BaseCall)call;
		sipCall.transfer(destination);
	}

	@Override
	protected void attachCall(Call call, Call secondCall) throws CallException {
		SipCall sipCall = (SipCall)call;
		SipCall otherSipCall = (SipCall)secondCall;
		sipCall.attach(otherSipCall);
	}

	@Override
	protected int getInvalidCallId() {
		return -1;
	}

	/**
	 * The call is rejected through the shared SIP manager, and a failure there is only logged.
	 * Either way the call is written to the call log with type 2 and duration 0.
	 */
	@Override
	protected void rejectCall(Call call) {
		BaseCall sipCall = (BaseCall)call;
		int callId = sipCall.getId();
		Logger.debug("SipCallsManager - rejecting call: " + callId);
		try {
			SipManager.getInstance().reject(callId);
			Logger.debug("SipCallsManager - call rejected: " + callId);
		} catch (Exception ex) {
			Logger.warn("SipCallsManager - call reject error! " + ex);
		}
		saveCallLog(call.getUri(), 2, 0);
	}

	/**
	 * The entry is stamped with the current time. Errors are logged, not thrown, so rejectCall
	 * always completes.
	 */
	private static void saveCallLog(SipUri uri, int callType, int duration) {
		Logger.debug("SipCallsManager - saving call to call log: " + uri);
		try {
			VippieApplication.getCallLog().addCall(uri, callType, 0, Calendar.getInstance().getTime());
		} catch (Exception ex) {
			Logger.error("SipCallsManager - error saving to call log: " + ex);
		}
	}

	/**
	 * Reads the call id, URI and video flag from the intent extras. The SIP manager is started
	 * before its calls manager is fetched, so a broadcast that arrives while it is stopped can
	 * still create the call. The call keeps the id from the intent and gets media state 2, and a
	 * scheduling failure is only logged.
	 */
	public static class IncommingCallReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
	    	int id=intent.getExtras().getInt("EXTRA_CALL_ID");
	    	String uri=intent.getExtras().getString("EXTRA_URI");
	    	boolean isVideoRequested=intent.getExtras().getBoolean("EXTRA_IS_VIDEO_CALL_REQUESTED");

	    	Logger.verbose("SipCallsManager: IncommingCallReceiver: id = " + id + " uri = " + uri + " isVideoRequested = " + isVideoRequested);

			SipManager sipManager = VippieApplication.getSipManager();
			sipManager.start();
			SipCallsManager callsManager = (SipCallsManager)sipManager.getCallsManager();
			SipCall call = (SipCall)callsManager.createCall(SipUri.parse(uri), Call.TYPE_INCOMING, isVideoRequested);
			call.setId(id);
			call.setMediaState(2);

			try {
				callsManager.scheduleIncomingCall(call);
			} catch (CallSchedulingException ex) {
				Logger.warn("IncomingCallReceiver error scheduling incoming call: " + ex);
			}
	    }
	}

	/**
	 * Notifies the calls manager about telephony call state changes.
	 */
	public static class PhoneStateChangedReceiver extends BroadcastReceiver
	{

		/**
		 * The calls manager may be null, for example before it is created, and then the broadcast
		 * is ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			SipManager sipManager = VippieApplication.getSipManager();
			SipCallsManager callManager = (SipCallsManager) sipManager.getCallsManager();
			if (callManager != null) {
				callManager.onTelephonyStateChanged();
			}
		}

	}
}
