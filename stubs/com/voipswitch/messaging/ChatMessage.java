// Stands in for the maker's chat message as the chat screen reads it (com.voipswitch.messaging.ChatMessage).
package com.voipswitch.messaging;

import java.util.Date;

public interface ChatMessage {

    String getText();

    Date getDate();
}
