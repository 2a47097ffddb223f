/*
 * Reacts to any message store change by queuing a history reload; the new count and the changed
 * message are ignored, because the reload queries the conversation again.
 */
package obvovan.app.service.contacts;

import com.voipswitch.messages.Message;
import com.voipswitch.messages.MessageStoreListener;

class MessageChangeListener implements MessageStoreListener {

    final MessageHistoryService owner;

    MessageChangeListener(MessageHistoryService owner) {
        this.owner = owner;
    }

    @Override
    public void onCountChanged(int messageCount) {
        owner.execute(new LoadHistoryTask(owner));
    }

    @Override
    public void onMessageChanged(Message message) {
        owner.execute(new LoadHistoryTask(owner));
    }
}
