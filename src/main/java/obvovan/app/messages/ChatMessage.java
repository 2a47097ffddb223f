package obvovan.app.messages;

import com.voipswitch.messages.Message;

import obvovan.app.service.xmpp.XmppUri;

import java.util.Date;

/**
 * An XMPP chat message as kept in the message store.
 */
public class ChatMessage extends Message {

	public ChatMessage(long id, int type, String address, String body, Date date,
			int status, String folder, long threadId) {
		// Id -1 marks a message not yet stored.
		super(id, type, address, body, date, status, folder);
	}

	/**
	 * A received message (status 0, unread), kept under the sender's bare jid.
	 */
	public static ChatMessage create(int type, String from, String body, Date date) {
		// For example, a sender user@host/phone is stored as user@host.
		return new ChatMessage(-1L, type, XmppUri.parse(from).getJid(), body, date, 0, "inbox", -1L);
	}
}
