// Stands in for the maker's call record (com.voipswitch.call.CallInfo): a call kept as a message of the peer's address.
package com.voipswitch.call;

import com.voipswitch.messages.Message;

import java.util.Date;

public class CallInfo extends Message {

    public CallInfo(long id, String address, Date date, int status) {
        super(id, 0, address, null, date, status, null);
    }
}
