// Stands in for the maker's stored message (com.voipswitch.messages.Message): one row of the message store.
package com.voipswitch.messages;

import com.voipswitch.messaging.ChatMessage;

import java.util.Date;

public class Message implements ChatMessage {

    private long id;
    private final int type;
    private final String address;
    private final String text;
    private final Date date;
    private final int status;
    private final String folder;

    public Message(long id, int type, String address, String text, Date date, int status, String folder) {
        this.id = id;
        this.type = type;
        this.address = address;
        this.text = text;
        this.date = date;
        this.status = status;
        this.folder = folder;
    }

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getDate() {
        return date;
    }

    /** 0 for a received message, any other value for one sent. */
    public int getStatus() {
        return status;
    }

    public String getFolder() {
        return folder;
    }

    @Override
    public String toString() {
        return String.format("Message id: %d address: %s status: %d folder: %s", id, address, status, folder);
    }
}
