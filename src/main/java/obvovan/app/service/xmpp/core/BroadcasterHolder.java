/*
 * Holds a swappable event broadcaster behind synchronized accessors; while none is set,
 * getBroadcaster returns one shared default instance rather than null.
 */
package obvovan.app.service.xmpp.core;

public class BroadcasterHolder {
	
	private static final XmppEventBroadcaster defaultBroadcaster = new XmppEventBroadcaster();
		
	private XmppEventBroadcaster broadcaster; 
	
	public synchronized void setBroadcaster(XmppEventBroadcaster broadcaster) {
		this.broadcaster = broadcaster;
	}
	
	public synchronized XmppEventBroadcaster getBroadcaster() {
		return broadcaster == null ? defaultBroadcaster : broadcaster;
	}
}
