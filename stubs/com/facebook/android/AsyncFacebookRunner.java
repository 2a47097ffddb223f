// Stand-in for the old Facebook Android SDK's background request runner (com.facebook.android.AsyncFacebookRunner): runs Facebook's local requests on a thread of their own.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public interface RequestListener {

        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook fb;

    public AsyncFacebookRunner(Facebook fb) {
        this.fb = fb;
    }

    public void logout(final Context context, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                listener.onComplete(fb.logout(context), null);
            }
        }.start();
    }

    public void request(String graphPath, Bundle parameters, RequestListener listener) {
        request(graphPath, parameters, "GET", listener, null);
    }

    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
                        final RequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                // No exception callback is ever called, unlike the SDK, which passes caught I/O
                // and URL failures to the listener; errors come back as response text.
                listener.onComplete(fb.request(graphPath, parameters, httpMethod), state);
            }
        }.start();
    }
}
