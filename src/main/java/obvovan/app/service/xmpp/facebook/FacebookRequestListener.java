/*
 * Base listener for asynchronous Facebook requests. It keeps the presence command that started the
 * request and logs each error type the runner reports. Subclasses supply onComplete.
 */
package obvovan.app.service.xmpp.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.voipswitch.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

abstract class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {
    /**
     * The command whose request this listener follows. FacebookPostCallback reads its account,
     * type and text.
     */
    final FacebookPresence presence;

    FacebookRequestListener(FacebookPresence presence) {
        this.presence = presence;
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        // Errors are logged only. No callback tells the broadcaster that the presence was not
        // sent.
        Logger.error("Facebook Error:" + e.getMessage());
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        Logger.error("Resource not found:" + e.getMessage());
    }

    @Override
    public void onIOException(IOException e, Object state) {
        Logger.error("Network Error:" + e.getMessage());
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        Logger.error("Invalid URL:" + e.getMessage());
    }
}
