/*
 * Shows the XMPP accounts in a list backed by a ConversationManager that is created with the
 * activity and shut down with it. onCreate wires the listener, adapter and views first and calls
 * loadAccounts last. The fields are package-visible because helper listeners such as
 * AddContactClickListener read them.
 */
package obvovan.app.settings.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import obvovan.app.R;
import obvovan.app.service.contacts.ConversationController;
import obvovan.app.service.contacts.ConversationManager;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the XMPP accounts with their state and lets the user add accounts, change presence and,
 * from an account's context menu, add a contact to it.
 */
public class AccountsActivity extends Activity {

	/** Facebook permissions asked for when a Facebook account signs in. */
	static final String[] permissions = { "xmpp_login", "publish_stream" };

	ConversationController accountManager;
	AccountListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_accounts);

		accountManager = new ConversationManager();
		// Set before loadAccounts below, so the activity is already listening when loading starts.
		accountManager.setListener(new AccountsServiceListener(this));
		adapter = new AccountListAdapter(this, accountManager, R.layout.sh_account_item);

		ListView list = (ListView) findViewById(R.id.sh_accounts_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AccountItemClickListener(this));
		registerForContextMenu(list);
		findViewById(R.id.sh_add_account).setOnClickListener(new AddAccountClickListener(this));

		accountManager.loadAccounts();
	}

	@Override
	protected void onDestroy() {
		// Ends the manager created in onCreate; each activity instance owns its own.
		accountManager.shutdown();
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu has this single item, so onContextItemSelected does not check the item id.
		menu.add(0, 1, Menu.NONE, R.string.sh_add_contact);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Position of the long-pressed row; the adapter item there is an AccountItem whose account
		// receives the contact.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		// Inflated without a parent; the same view goes to the dialog and to
		// AddContactClickListener, which reads the typed fields when save is pressed.
		View view = getLayoutInflater().inflate(R.layout.sh_add_contact_dialog, null);
		new AlertDialog.Builder(this)
				.setTitle(R.string.sh_add_contact)
				.setView(view)
				.setPositiveButton(R.string.settings_key_accountdetails_save,
						new AddContactClickListener(this, ((AccountItem) adapter.getItem(position)).getAccount(), view))
				.setNegativeButton(R.string.button_cancel, null)
				.show();
		return true;
	}

	/**
	 * An account can be added once it has a user name and a password.
	 */
	static boolean isAccountComplete(XmppAccount account) {
		// TextUtils.isEmpty treats null as empty, so a missing value fails as well.
		return !TextUtils.isEmpty(account.getUserName()) && !TextUtils.isEmpty(account.getPassword());
	}

	void showToast(String message) {
		// Posted to the UI thread, so callers on other threads may use it.
		runOnUiThread(new ToastRunnable(this, message));
	}

	/**
	 * Offers every protocol but the predefined one, which follows the SIP login.
	 */
	void showAccountChooser() {
		List protocols = new ArrayList();
		for (AccountProtocol protocol : AccountProtocol.values()) {
			if (protocol != AccountProtocol.PREDEFINED) {
				protocols.add(protocol);
			}
		}
		String[] labels = new String[protocols.size()];
		for (int i = 0; i < labels.length; i++) {
			// labels[i] is the label of protocols.get(i); the chooser listener gets the same list,
			// so a clicked index picks the matching protocol.
			labels[i] = ((AccountProtocol) protocols.get(i)).getLabel();
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.sh_choose_account_type)
				.setItems(labels, new AccountTypeChooserListener(this, protocols))
				.show();
	}
}
