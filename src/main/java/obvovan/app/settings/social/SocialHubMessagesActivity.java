/*
 * Shows the message history of one conversation and lets the user send, copy and delete messages.
 * The conversation arrives as the "EXTRA_CONTACT" extra and is read in onNewIntent, which onCreate
 * also calls for the starting intent. onResume then asks the MessageHistoryService to switch to
 * it, and the HistoryListener callback receives the results. onPause detaches the adapter's cursor
 * and onDestroy shuts the loader down, so messages are loaded again on every resume.
 */
package obvovan.app.settings.social;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.voipswitch.messaging.ChatMessage;
import com.voipswitch.util.Logger;

import obvovan.app.R;
import obvovan.app.contacts.ContactTitlePanel;
import obvovan.app.messages.MessageInputController;
import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.contacts.HistoryListener;
import obvovan.app.service.contacts.MessageHistoryService;
import obvovan.app.service.contacts.MessageRecord;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.util.ActivationFeedback;
import obvovan.app.widget.Button;

public class SocialHubMessagesActivity extends ListActivity {
	EditText messageInput;

	MessageHistoryService messageLoader;
	/**
	 * Created along with this activity and handed to the loader in onCreate.
	 */
	private HistoryListener loaderListener = new MessagesCallback(this);

	MessagesCursorAdapter messageAdapter;
	/**
	 * Conversation whose messages are shown; it is replaced only in onNewIntent.
	 */
	Conversation contact;

	private TextView loadingText;
	private Button sendButton;
	private MessageInputController sendController;
	ContactTitlePanel titlePanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title to be applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sh_messages);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_activity_title);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initViews();

		messageLoader = new MessageHistoryService();
		messageLoader.setListener(loaderListener);

		registerForContextMenu(getListView());
		// Runs after the views and the loader exist, so contact and the title panel are set before
		// onResume loads messages.
		onNewIntent(getIntent());
	}

	private void initViews() {
		loadingText = (TextView) findViewById(R.id.messages_message);

		sendButton = (Button) findViewById(R.id.btn_message_send);
		sendButton.setOnClickListener(new SendMessageClickListener(this));

		messageInput = (EditText) findViewById(R.id.edt_message_content);
		sendController = new MessageInputController(sendButton);
		sendController.bindInput(messageInput);

		messageAdapter = new MessagesCursorAdapter(this);
		setListAdapter(messageAdapter);

		titlePanel = new ContactTitlePanel(findViewById(R.id.activity_title_panel));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the loading text and reloads on every resume, since onPause dropped the previous
		// cursor.
		showStatus(R.string.msg_loading);
		loadMessages();
		ActivationFeedback.cancelMessageNotification(getApplicationContext());
	}

	private void loadMessages() {
		messageLoader.switchConversation(contact);
	}

	@Override
	protected void onPause() {
		if (null != messageAdapter) {
			// changeCursor closes the current cursor, so no cursor stays open while the activity
			// is paused.
			messageAdapter.changeCursor(null);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (null != messageLoader) {
			// Cleared after shutdown so the null check keeps the loader from being shut down
			// twice.
			messageLoader.shutdown();
			messageLoader = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Conversation newContact = (Conversation) intent.getSerializableExtra("EXTRA_CONTACT");
		// On the first call contact is still null, and under the equals contract a comparison with
		// null is false, so the title is set. An intent for the same conversation leaves the title
		// as it is. Messages for a new contact load in the onResume that follows.
		if (!newContact.equals(contact)) {
			Logger.debug("MessagesActivity: Loading messages for addres: " + newContact.getName());
			contact = newContact;
			updateTitlePanel();
		}
		Logger.info(String.format("MessagesActivity address: %s ", newContact.getName()));
	}

	private void updateTitlePanel() {
		if (contact.getJid() != null) {
			titlePanel.setTitleText(contact.getJid());
		} else {
			titlePanel.setTitleText(contact.getName());
		}
		// The presence icon is chosen from the contact's presence, which readConversation keeps as
		// the unread count.
		int presenceIcon = AccountPresence.getIconResource(contact.getUnreadCount());
		titlePanel.setPresenceIcon(presenceIcon);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A menuInfo of another type throws ClassCastException, which is logged, and no items are
		// added.
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException ex) {
			Logger.error(ex);
			return;
		}

		menu.setHeaderTitle(contact.getJid());
		// Item ids 2 (copy) and 1 (delete) must match the cases in onMenuItemSelected.
		menu.add(0, 2, Menu.NONE, R.string.menu_copy_to_clipboard);
		menu.add(0, 1, Menu.NONE, R.string.menu_delete);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Menu items without adapter info, such as options menu items, go to the default handling.
		if (null == info) {
			result = super.onMenuItemSelected(featureId, item);
		} else {
			// The adapter's cursor at the long-pressed position is decoded into the message the
			// action applies to.
			Cursor cur = (Cursor) messageAdapter.getItem(info.position);
			MessageRecord msg = MessageRecord.fromCursor(cur);
			switch (item.getItemId()) {
			case 1:
				messageLoader.deleteMessage(msg.getMessage());
				result = true;
				break;
			case 2:
				copyToClipboard(msg.getMessage());
				result = true;
				break;
			default:
				result = super.onMenuItemSelected(featureId, item);
				break;
			}
		}
		return result;
	}

	private void copyToClipboard(ChatMessage chatMessage) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(chatMessage.getText());
	}

	protected void showStatus(int msgId) {
		// A message id of 0 hides the status line; any other value is shown as a string resource.
		if (0 == msgId) {
			loadingText.setVisibility(View.GONE);
		} else {
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText(msgId);
		}
	}

	/**
	 * Hides the soft keyboard for the input's window and empties the input.
	 */
	final void clearInput() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
		messageInput.setText("");
	}

	final void showNotRegisteredError() {
		Toast.makeText(this, R.string.xmpp_not_registered_error, Toast.LENGTH_LONG).show();
	}
}
