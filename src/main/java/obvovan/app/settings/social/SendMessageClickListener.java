/*
 * When clicked, sends the typed text to the open conversation if the message loader has the
 * conversation's id registered; otherwise it shows the not-registered error. Empty input does
 * nothing, and the input is cleared only after a send.
 */
package obvovan.app.settings.social;

import android.view.View;

import obvovan.app.VippieApplication;

class SendMessageClickListener implements View.OnClickListener {

	final SocialHubMessagesActivity activity;

	SendMessageClickListener(SocialHubMessagesActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onClick(View v) {
		String text = activity.messageInput.getText().toString();
		if (text != null && text.length() != 0) {
			if (!activity.messageLoader.isRegistered(activity.contact.getId())) {
				activity.showNotRegisteredError();
			} else {
				VippieApplication.getInstance().sendMessage(activity.contact.getName(), text, activity.contact.getId());
				activity.clearInput();
			}
		}
	}

}
