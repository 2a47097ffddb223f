/*
 * Serializable holder for one conversation's row data: jid, display name, unread count, last
 * message, avatar bytes, contact type, status and contact count. It is filled through setters,
 * kept as the open conversation by MessageHistoryService, and printed as its name by toString.
 */
package obvovan.app.service.contacts;

import java.io.Serializable;

public class Conversation implements Serializable {

	private long id;
	private long threadId;
	private String jid;
	private String name;
	private int unreadCount;
	private String lastMessage;
    private String folder;
	private byte[] avatar;
	private ContactType type;
	private String status;
	private int contactCount;

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	/**
	 * PresenceChangeListener compares this value with an incoming presence's jid, so it must hold
	 * that address for presence updates to reach the history listener.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	/**
	 * The array is stored as given, not copied, so later changes by the caller show through
	 * getAvatar.
	 */
	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

	public ContactType getType() {
		return type;
	}

	public void setType(ContactType type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getContactCount() {
		return contactCount;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	@Override
	public String toString() {
		return getName();
	}
}
