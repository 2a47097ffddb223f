package obvovan.app.settings.social;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;
import com.voipswitch.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/** 
 * Handles logout callback. 
 */
class LogoutListener implements RequestListener {
	
	/** Reference to owner component (FacebookLoginHelper). */
	final FacebookLoginHelper owner;
	
	/**
	 * Constructs component and store reference to owner component.
	 *
	 * @param owner Reference to owner component.
	 */
	LogoutListener(FacebookLoginHelper owner) {
		this.owner = owner;
	}
	
    /** 
     * Called when logout was OK. 
     */
	@Override
	public void onComplete(String response, Object state) {
        // Only logs. No account data is cleared here.
        Logger.debug("Facebook: logout completed!");
    }

    /** 
     * Called if logout failed. 
     */
	@Override
	public void onFacebookError(FacebookError e, Object state) {
		// Every failure path only logs the message; the state argument is ignored.
		Logger.warn(e.getMessage());
	}

    /** 
     * Called if logout failed. 
     */
	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Logger.warn(e.getMessage());
	}

    /** 
     * Called if logout failed. 
     */
	@Override
	public void onIOException(IOException e, Object state) {
		Logger.warn(e.getMessage());
	}

    /** 
     * Called if logout failed. 
     */
	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Logger.warn(e.getMessage());
	}

}
