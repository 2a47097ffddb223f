// Stand-in for the SIP library's preferences handed to the calls manager when it starts listening.
package com.voipswitch.sip;

public class SipPreferences {
}
