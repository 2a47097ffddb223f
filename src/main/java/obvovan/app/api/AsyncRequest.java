package obvovan.app.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends a request on a background thread and hands its result to
 * {@link #onResponse(ActivationResult)} on the main thread.
 */
public abstract class AsyncRequest {

    public abstract HttpRequest createRequest();

    public abstract void onResponse(ActivationResult result);

    /**
     * @param url
     *            address the request goes to
     */
    public void execute(final String url) {
        // Created on the calling thread; only send runs on the new thread.
        final HttpRequest request = createRequest();
        // Each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ActivationResult result = request.send(url);
                // Posted to the main looper, so onResponse never runs on the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(result);
                    }
                });
            }
        }, "AsyncRequest").start();
    }
}
