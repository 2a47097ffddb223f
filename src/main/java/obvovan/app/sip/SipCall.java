/*
 * Represents a call whose actions all go through the service bound by SipManager and are addressed
 * by the id held in BaseCall. Every action turns a RemoteException, including the one thrown when
 * the service is not bound, into a CallException. dial only returns the new id and does not record
 * it on the call.
 */
package obvovan.app.sip;

import android.os.RemoteException;

import com.voipswitch.sip.BaseCall;
import com.voipswitch.sip.CallException;
import com.voipswitch.sip.SipUri;

/**
 * A SIP call worked through the SIP service.
 */
public class SipCall extends BaseCall {

	/** DTMF tone duration in milliseconds. */
	private static final int DTMF_DURATION = 160;

	public SipCall(SipUri uri, int type, boolean video) {
		super(uri, type, video);
	}

	/**
	 * @return the call id the service assigned, -1 when it could not dial
	 */
	public int dial() throws RemoteException {
		// The returned id is not stored here. The other methods use getId(), so the id must reach
		// this call some other way before they run.
		return SipManager.getInstance().getService().makeCall(getUri().getAddress(), isVideo());
	}

	@Override
	public void accept(boolean cameraEnabled) throws CallException {
		try {
			// Video is accepted only when both the camera is enabled and the call is a video call;
			// for example, a camera-on answer to an audio call stays audio.
			SipManager.getInstance().getService().acceptCall(getId(), cameraEnabled && isVideo());
		} catch (RemoteException ex) {
			throw new CallException(ex);
		}
		// The call is marked accepted only after the service has accepted it. If accepting throws,
		// the call stays unaccepted.
		setAccepted(true);
	}

	@Override
	public void hold() throws CallException {
		try {
			SipManager.getInstance().getService().setCallHold(getId(), true);
		} catch (RemoteException ex) {
			throw new CallException(ex);
		}
	}

	@Override
	public void resume() throws CallException {
		try {
			SipManager.getInstance().getService().setCallHold(getId(), false);
		} catch (RemoteException ex) {
			throw new CallException(ex);
		}
	}

	@Override
	public void setMuted(boolean muted) throws CallException {
		try {
			SipManager.getInstance().getService().setCallMute(getId(), muted);
		} catch (RemoteException ex) {
			throw new CallException(ex);
		}
	}

	@Override
	public void sendDtmf(String digits) throws CallException {
		try {
			// Each digit is played as a tone lasting 160 ms.
			SipManager.getInstance().getService().dialDtmf(getId(), digits, DTMF_DURATION);
		} catch (RemoteException ex) {
			throw new CallException(ex);
		}
	}

	@Override
	public void transfer(SipUri destination) throws CallException {
		try {
			SipManager.getInstance().getService().transferCall(getId(), destination.getAddress());
		} catch (RemoteException ex) {
			throw new CallException(ex);
		}
	}

	/**
	 * Puts this call's peer through to the other call's peer.
	 */
	public void attach(SipCall other) throws CallException {
		try {
			// The service receives both call ids, this call's first.
			SipManager.getInstance().getService().transferCalls(getId(), other.getId());
		} catch (RemoteException ex) {
			throw new CallException(ex);
		}
	}
}
