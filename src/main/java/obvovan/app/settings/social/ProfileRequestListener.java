package obvovan.app.settings.social;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.voipswitch.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * User profile request callback. 
 */
class ProfileRequestListener implements RequestListener {
	
	/** Reference to owning component (LoginListener). */
	final LoginListener owner;
	
	/**
	 * Constructs component and stores reference to owner component.
	 *
	 * @param owner Reference to owner component.
	 */
	ProfileRequestListener(LoginListener owner) {
		this.owner = owner;
	}
	
    /** 
     * Called on successful profile request. 
     */
	@Override
	public void onComplete(String response, Object state) {
		try {
			// getString throws JSONException when a field is missing. So a response lacking id,
			// name or picture updates nothing and skips the callback.
			JSONObject json = Util.parseJson(response);
			
			String id = json.getString("id");
			String name = json.getString("name");
			String avatarUrl = json.getString("picture");
			// Downloaded before any field is set. A null result keeps the previous avatar, but id
			// and name are still written.
			byte[] avatar = owner.owner.downloadBytes(avatarUrl);
			
			owner.owner.account.setUserId(id);
			owner.owner.account.setName(name);
			if (avatar != null) {
				owner.owner.account.setAvatar(avatar);
			}

			// Runs only after id and name are stored, so the callback sees the updated account.
			owner.owner.callback.onProfileLoaded(owner.owner.account);
			
		} catch (JSONException e) {
			Logger.debug("JSON: onComplete failed!", e);
		} catch (FacebookError e) {
			Logger.debug("FACEBOOK: onComplete failed!", e);
		}
	}

    /** 
     * Called when profile request failed. 
     */
	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {}

    /** 
     * Called when profile request failed. 
     */
	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {}

    /** 
     * Called when profile request failed. 
     */
	@Override
	public void onIOException(IOException e, Object state) {
		// IO and Facebook errors are logged. The malformed URL and file not found paths are
		// silently dropped.
		Logger.warn(e.getMessage());
	}

    /** 
     * Called when profile request failed. 
     */
	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Logger.warn(e.getMessage());
	}

}
