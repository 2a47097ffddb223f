/*
 * Wraps a Facebook SDK session for one account. authorize starts the login with a LoginListener,
 * logout runs the asynchronous logout with a LogoutListener, and downloadBytes fetches the full
 * body of a URL as bytes. The account and the conversation controller are kept in package-visible
 * fields, and each listener receives this helper.
 */
package obvovan.app.settings.social;

import android.app.Activity;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import obvovan.app.service.contacts.ConversationController;
import obvovan.app.service.xmpp.XmppAccount;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

class FacebookLoginHelper {

	XmppAccount account;
	ConversationController callback;
	Facebook facebook;
	final AsyncFacebookRunner asyncRunner;

	public FacebookLoginHelper(XmppAccount account, ConversationController callback) {
		this.account = account;
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		asyncRunner = new AsyncFacebookRunner(facebook);
		this.callback = callback;
	}

	public void logout(Activity context) {
		logoutFacebook(context);
	}

	private void logoutFacebook(Activity context) {
		asyncRunner.logout(context, new LogoutListener(this));
	}

	public void authorize(Activity context, String[] permissions) {
		facebook.authorize(context, permissions, -1, new LoginListener(this));
	}

	/**
	 * Returns the whole response body, or null if building the URL, connecting or reading throws.
	 * The error is printed, and the stream is closed in either case, with errors on close ignored.
	 */
	byte[] downloadBytes(String url) {
		byte[] bytes = null;
		BufferedInputStream bis = null;
		try {
			URL imageUrl = new URL(url);
			URLConnection ucon = imageUrl.openConnection();
			ucon.connect();
			bis = new BufferedInputStream(ucon.getInputStream());
			// available() only reports buffered bytes, so read until the end of the stream
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// If each read fills the buffer, a 10000-byte body is read as 4096, 4096 and 1808
			// bytes before read returns -1.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = bis.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			bytes = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
		return bytes;
	}

}
