// Stand-in for the old Facebook Android SDK's sign-in dialog error (com.facebook.android.DialogError).
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
