/*
 * Binds the rows of a message-history cursor to three kinds of view: outgoing messages, incoming
 * messages and time separators. getItemViewType reads the record at a position to choose the kind.
 * newView inflates the matching layout and stores a MessageViewHolder in its tag, and bindView
 * fills that view from the record. The adapter starts without a cursor and gets one later through
 * changeCursor.
 */
package obvovan.app.settings.social;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.voipswitch.messaging.ChatMessage;

import obvovan.app.R;
import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.contacts.MessageRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessagesCursorAdapter extends CursorAdapter {

	private final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
	/**
	 * Hours in 24-hour form, for example 14:05; every message time uses this format.
	 */
	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private final LayoutInflater inflater;
	private final String todayLabel;
	private final String meLabel;

	public MessagesCursorAdapter(Context context) {
		// Passing null starts the adapter with no cursor, so there are no rows until a cursor is
		// set.
		super(context, null);
		inflater = LayoutInflater.from(context);
		todayLabel = context.getString(R.string.date_today);
		meLabel = context.getString(R.string.messages_me);
	}

	@Override
	public final int getViewTypeCount() {
		// Must match the three values getItemViewType returns (0 outgoing, 1 incoming, 2
		// separator), because the list recycles views only within one type.
		return 3;
	}

	/**
	 * Moves the shared cursor to the position and decodes the record there. A non-null time
	 * separator wins, then status 0 means incoming and any other status means outgoing. newView
	 * and bindView pass the cursor's own position, so for them the move leaves the cursor in
	 * place.
	 */
	@Override
	public final int getItemViewType(int position) {
		// This value is always replaced by one of the three branches.
		int type = -1;
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		MessageRecord record = MessageRecord.fromCursor(cursor);
		String ts = record.getTimeSeparator();
		if (ts != null) {
			type = 2;
		} else if (record.getStatus() == 0) {
			type = 1;
		} else {
			type = 0;
		}
		return type;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup group) {

		View view = null;
		switch (getItemViewType(cursor.getPosition())) {
			case 0:
				view = inflateOutgoingView();
				break;
			case 1:
				view = inflateIncomingView();
				break;
			case 2:
				view = inflateTimestampView();
				break;
			// getItemViewType returns only 0, 1 or 2, so this branch is not taken and newView does
			// not return null.
			default:
				break;
		}
		return view;
	}

	private View inflateIncomingView() {
		View view = inflater.inflate(R.layout.sh_incomming_message, null, false);
		MessageViewHolder holder = new MessageViewHolder();
		setupHolder(view, holder);
		return view;
	}

	/**
	 * Looks up the four child views by id and tags the view with the holder, so bindView reaches
	 * them without searching again. Both message layouts need all four ids, or binding meets a
	 * null view.
	 */
	private void setupHolder(View view, MessageViewHolder holder) {
		ImageView avatar = (ImageView) view.findViewById(R.id.sh_contact_avatar);
		TextView address = (TextView) view.findViewById(R.id.sh_message_address);
		TextView text = (TextView) view.findViewById(R.id.sh_message_text);
		TextView date = (TextView) view.findViewById(R.id.sh_message_date);

		holder.setAvatar(avatar);
		holder.setAddress(address);
		holder.setText(text);
		holder.setDate(date);
		view.setTag(holder);
	}

	private View inflateOutgoingView() {
		View view = inflater.inflate(R.layout.sh_outgoing_message, null, false);
		MessageViewHolder holder = new MessageViewHolder();
		setupHolder(view, holder);
		return view;
	}

	/**
	 * The root of the separator layout is itself the TextView. Its holder stays empty because
	 * bindView writes the separator text straight into the view.
	 */
	private View inflateTimestampView() {
		TextView view = (TextView) inflater.inflate(R.layout.sh_timestamp, null, false);
		MessageViewHolder holder = new MessageViewHolder();
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		MessageViewHolder holder = (MessageViewHolder) view.getTag();
		MessageRecord record = MessageRecord.fromCursor(cursor);
		// Uses the same type rule as newView, so a recycled view of a given type carries the
		// holder its layout expects.
		switch (getItemViewType(cursor.getPosition())) {
			case 0:
				bindOutgoing(holder, record);
				break;
			case 1:
				bindIncoming(holder, record);
				break;
			case 2:
				setTextView(view, record.getTimeSeparator());
				break;
			default:
				break;
		}
	}

	private void bindIncoming(MessageViewHolder holder, MessageRecord record) {

		bindTextAndDate(holder, record);
		// Incoming rows show the conversation's avatar, plus its JID or, when the JID is null, its
		// name.
		setAvatar(holder, record.getConversation().getAvatar());
		setAddress(holder, record.getConversation());
	}

	private void bindOutgoing(MessageViewHolder holder, MessageRecord message) {

		bindTextAndDate(holder, message);
		// Outgoing rows always show the placeholder image and the "me" label instead of contact
		// data.
		resetAvatar(holder);
		bindMeLabel(holder);
	}

	private void bindTextAndDate(MessageViewHolder holder, MessageRecord message) {
		holder.text.setText(message.getMessage().getText());
		holder.date.setText(formatTime(message.getMessage()));
	}

	/**
	 * Decodes the avatar bytes into a bitmap; null bytes fall back to the unknown-contact image.
	 */
	private void setAvatar(MessageViewHolder holder, byte[] avatar) {
		if (avatar != null) {
			holder.avatar.setImageBitmap(BitmapFactory.decodeByteArray(avatar, 0, avatar.length));
		} else {
			holder.avatar.setImageResource(R.drawable.calling_unknown_image);
		}
	}

	private void resetAvatar(MessageViewHolder holder) {
		holder.avatar.setImageResource(R.drawable.calling_unknown_image);
	}

	private void setAddress(MessageViewHolder holder, Conversation contact) {
		String address = contact.getJid() == null ? contact.getName() : contact.getJid();
		holder.address.setText(address);
	}

	private void bindMeLabel(MessageViewHolder holder) {
		holder.address.setText(meLabel);
	}

	/**
	 * Compares the year, month and day of the message date with the current time. A message from
	 * today at 14:05 reads as the today label followed by "14:05", while a message from any other
	 * day reads as just "14:05", with no date.
	 */
	private String formatTime(ChatMessage message) {
		String time = "";
		Date date = message.getDate();
		Date today = Calendar.getInstance().getTime();
		if (date.getYear() == today.getYear() && date.getMonth() == today.getMonth()
				&& date.getDate() == today.getDate()) {
			time = todayLabel + " " + timeFormat.format(date);
		} else {
			time = timeFormat.format(date);
		}
		return time;
	}

	private void setTextView(View view, String text) {
		((TextView) view).setText(text);
	}

}
