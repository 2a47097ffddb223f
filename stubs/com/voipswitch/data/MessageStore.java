// Stands in for the maker's message store under its other name (com.voipswitch.data.MessageStore): the same store.
package com.voipswitch.data;

import android.database.sqlite.SQLiteDatabase;

public class MessageStore extends com.voipswitch.messages.MessageStore {

    public MessageStore(SQLiteDatabase database) {
        super(database);
    }
}
