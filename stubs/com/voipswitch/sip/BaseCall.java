// Stand-in for the SIP library's base call: keeps a call's id, peer, type and state; the app's call does the SIP work.
package com.voipswitch.sip;

public abstract class BaseCall implements Call {

    private int id = -1;
    private final SipUri uri;
    private final int type;
    private boolean video;
    private boolean videoOffered;
    private int callState = STATE_NULL;
    private int mediaState;
    private boolean accepted;

    protected BaseCall(SipUri uri, int type, boolean video) {
        this.uri = uri;
        this.type = type;
        this.video = video;
    }

    public abstract void accept(boolean cameraEnabled) throws CallException;

    public abstract void hold() throws CallException;

    public abstract void resume() throws CallException;

    public abstract void setMuted(boolean muted) throws CallException;

    public abstract void sendDtmf(String digits) throws CallException;

    public abstract void transfer(SipUri destination) throws CallException;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public SipUri getUri() {
        return uri;
    }

    @Override
    public int getCallType() {
        return type;
    }

    @Override
    public int getCallState() {
        return callState;
    }

    void setCallState(int callState) {
        this.callState = callState;
    }

    public int getMediaState() {
        return mediaState;
    }

    public void setMediaState(int mediaState) {
        this.mediaState = mediaState;
    }

    public boolean isVideo() {
        return video;
    }

    void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isVideoOffered() {
        return videoOffered;
    }

    void setVideoOffered(boolean videoOffered) {
        this.videoOffered = videoOffered;
    }

    public boolean isAccepted() {
        return accepted;
    }

    protected void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /**
     * The peer's display name, else its user part.
     */
    public String getDisplayName() {
        return uri.getDisplayName() != null ? uri.getDisplayName() : uri.getUser();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", uri=" + uri + ", type=" + type + ", state=" + callState
                + ", media=" + mediaState + ", video=" + video + "]";
    }
}
