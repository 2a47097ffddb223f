/*
 * Adapts one cursor to a list that mixes contact rows and account separator rows, chosen per row
 * by the conversation's type. getItemViewType decodes the row at a position and returns 0 for
 * contacts and 1 for labels. newView builds the matching layout with a holder in its tag, and
 * bindView fills it after the same type test. Separator rows show an account's status text and the
 * live connection state, fetched from the ContactItemListener by the row's id.
 */
package obvovan.app.settings.social;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obvovan.app.R;
import obvovan.app.service.contacts.ContactItemListener;
import obvovan.app.service.contacts.ContactType;
import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.contacts.db.AccountStore;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.core.ConnectionState;

public class ContactListAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private ContactItemListener itemListener;
	private Context context;

	public ContactListAdapter(Context context, Cursor c, ContactItemListener itemListener) {
		super(context, c);

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemListener = itemListener;
		this.context = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View item;
		// newView and bindView pass the cursor's own position, so getItemViewType, which moves the
		// adapter's cursor, lands on the same row and leaves it there.
		int position = cursor.getPosition();
		int viewType = getItemViewType(position);
		if (viewType == 0) {
			item = createContactView();
		} else if (viewType == 1) {
			item = createLabelView();
		} else {
			throw new IllegalStateException("Unsupported type");
		}
		return item;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Conversation contact = AccountStore.fromCursor(cursor);
		int position = cursor.getPosition();
		int viewType = getItemViewType(position);
		if (viewType == 0) {
			bindContactRow((ContactRowHolder) view.getTag(), contact);
		} else if (viewType == 1) {
			bindLabelRow(view, contact);
		} else {
			throw new IllegalStateException("Unsupported type");
		}
	}

	private void bindContactRow(ContactRowHolder holder, Conversation contact) {
		// The jid is preferred; the name is shown only when the jid is null.
		String name = contact.getJid() != null ? contact.getJid() : contact.getName();
		holder.getName().setText(name);
		holder.getPresenceText().setText(contact.getLastMessage());

		// The presence icon is chosen from the contact's presence, which readConversation keeps as
		// the unread count.
		int presenceIcon = presenceIconFor(contact.getUnreadCount());
		holder.getPresenceIcon().setImageResource(presenceIcon);
		// Without avatar bytes a default image is shown; decodeAvatar returns null for bytes that
		// BitmapFactory cannot decode.
		if (contact.getAvatar() != null) {
			holder.getAvatar().setImageBitmap(decodeAvatar(contact.getAvatar()));
		} else {
			holder.getAvatar().setImageResource(R.drawable.calling_unknown_image);
		}

		// The badge uses INVISIBLE rather than GONE, so the row keeps the same layout whether or
		// not a count is shown.
		if (contact.getContactCount() > 0) {
			holder.getUnreadCount().setVisibility(View.VISIBLE);
			holder.getUnreadCount().setText(String.valueOf(contact.getContactCount()));
		} else {
			holder.getUnreadCount().setVisibility(View.INVISIBLE);
		}
	}

	private Bitmap decodeAvatar(byte[] avatar) {
		return BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
	}

	private void bindLabelRow(View view, Conversation contact) {
		TextViewPair labels = (TextViewPair) view.getTag();
		TextView first = labels.getFirst();
		// Separators whose status is the name of AccountProtocol.PREDEFINED get a blank first line
		// instead of that enum name.
		if (contact.getStatus().equals(AccountProtocol.PREDEFINED.name())) {
			first.setText("");
		} else {
			first.setText(contact.getStatus());
		}
		// The connection state is not in the cursor; it is asked from the item listener on every
		// bind, so rebinding refreshes it.
		ConnectionState state = itemListener.getConnectionState(contact.getId());
		labels.getSecond().setText(connectionStatusText(state));
	}

	private View createContactView() {
		// The holder stored in the tag lets bindContactRow reach the row's views without searching
		// for them again.
		View convertView = inflater.inflate(R.layout.sh_hub_contact, null);
		ContactRowHolder holder = new ContactRowHolder();
		holder.setAvatar((ImageView) convertView.findViewById(R.id.sh_contact_avatar));
		holder.setName((TextView) convertView.findViewById(R.id.sh_contact_name));
		holder.setPresenceText((TextView) convertView.findViewById(R.id.sh_contact_presence_text));
		holder.setPresenceIcon((ImageView) convertView.findViewById(R.id.sh_contact_presence_icon));
		holder.setUnreadCount((TextView) convertView.findViewById(R.id.sh_unread_messages));

		convertView.setTag(holder);

		return convertView;
	}

	private View createLabelView() {
		View child = inflater.inflate(R.layout.sh_account_separator, null, false);
		TextView first = (TextView) child.findViewById(R.id.main_text);
		TextView second = (TextView) child.findViewById(R.id.additional_text);
		TextViewPair labels = new TextViewPair();
		labels.setFirst(first);
		labels.setSecond(second);
		child.setTag(labels);
		return child;
	}

	/**
	 * Decodes the whole row only to read its type. The two values it can return, 0 and 1, must
	 * stay below getViewTypeCount, and newView and bindView throw IllegalStateException on any
	 * other value.
	 */
	@Override
	public final int getItemViewType(int position) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);

		Conversation contact = AccountStore.fromCursor(cursor);
		return getTypeForContact(contact);
	}

	// label rows are account separators, everything else is a contact row
	private int getTypeForContact(Conversation contact) {
		return contact.getType() == ContactType.LABEL ? 1 : 0;
	}

	@Override
	public final int getViewTypeCount() {
		// ListView keeps a separate pool of recycled views per type, so this count must cover
		// every value getTypeForContact returns.
		return 2;
	}

	private int presenceIconFor(int presence) {
		return AccountPresence.getIconResource(presence);
	}

	/**
	 * Maps the state to a string resource; every state other than CONNECTING, CONNECTED and
	 * CONNECTION_ERROR shows the disconnected text.
	 */
	private String connectionStatusText(ConnectionState state) {
		Resources resources = this.context.getResources();
		int resourceId;
		switch (state) {
			case CONNECTING:
				resourceId = R.string.xmpp_connecting;
				break;
			case CONNECTED:
				resourceId = R.string.xmpp_connected;
				break;
			case CONNECTION_ERROR:
				resourceId = R.string.xmpp_connection_error;
				break;
			default:
				resourceId = R.string.xmpp_disconnected;
				break;
		}
		return resources.getString(resourceId);
	}
}
