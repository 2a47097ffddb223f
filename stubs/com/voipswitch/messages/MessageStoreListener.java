// Stands in for the maker's listener of message store changes (com.voipswitch.messages.MessageStoreListener).
package com.voipswitch.messages;

public interface MessageStoreListener {

    void onCountChanged(int messageCount);

    void onMessageChanged(Message message);
}
