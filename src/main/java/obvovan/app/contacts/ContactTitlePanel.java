package obvovan.app.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obvovan.app.R;
import obvovan.app.service.xmpp.AccountPresence;

/**
 * The chat screen's title: the contact's address and its presence icon.
 */
public class ContactTitlePanel {

	private final View panel;
	private final TextView title;
	private final ImageView presence;

	public ContactTitlePanel(View panel) {
		this.panel = panel;
		// Both views must be inside the panel. findViewById returns null otherwise, and the
		// setters below then throw.
		this.title = (TextView) panel.findViewById(R.id.activity_title_text);
		this.presence = (ImageView) panel.findViewById(R.id.activity_title_presence);
	}

	public void setTitleText(String text) {
		title.setText(text);
	}

	public void setPresenceIcon(int resId) {
		presence.setImageResource(resId);
	}

	/**
	 * Shows the presence at the given position of the presence list (AccountPresence.indexOf);
	 * a position outside the list shows the offline icon.
	 */
	public void showPresenceAt(int position) {
		String[] values = panel.getResources().getStringArray(R.array.xmpp_presence_values);
		// -1 stands for a position outside the list.
		int value = -1;
		if (position >= 0 && position < values.length) {
			// The array holds numbers as text, so an entry that is not a number throws
			// NumberFormatException.
			value = Integer.parseInt(values[position]);
		}
		setPresenceIcon(AccountPresence.getIconResource(value));
	}
}
