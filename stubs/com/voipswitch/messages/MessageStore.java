// Stands in for the maker's message store (com.voipswitch.messages.MessageStore): keeps messages in the "Messages" table of the app's database and tells its listeners.
package com.voipswitch.messages;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.concurrent.CopyOnWriteArraySet;

public class MessageStore {

    private final SQLiteDatabase database;

    private final CopyOnWriteArraySet<MessageStoreListener> listeners = new CopyOnWriteArraySet<MessageStoreListener>();

    public MessageStore(SQLiteDatabase database) {
        this.database = database;
    }

    public void addListener(MessageStoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MessageStoreListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the message; a received one (status 0) is stored unread. Returns the new id, or -1.
     */
    public long addMessage(Message message) {
        ContentValues values = new ContentValues();
        values.put("MessageType", message.getType());
        values.put("MessageAddress", message.getAddress());
        values.put("MessageBody", message.getText());
        values.put("MessageDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(message.getDate()));
        values.put("MessageStatus", message.getStatus());
        values.put("MessageFolder", message.getFolder());
        values.put("MessageRead", message.getStatus() == 0 ? 0 : 1);
        long id = database.insert("Messages", null, values);
        if (id != -1) {
            message.setId(id);
            for (MessageStoreListener listener : listeners) {
                listener.onMessageChanged(message);
            }
        }
        return id;
    }

    public boolean hasMessage(long id) {
        return DatabaseUtils.queryNumEntries(database, "Messages", "_id = ?",
                new String[] { String.valueOf(id) }) > 0;
    }
}
