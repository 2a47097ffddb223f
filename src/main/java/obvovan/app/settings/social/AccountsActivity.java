package obvovan.app.settings.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import obvovan.app.R;
import obvovan.app.service.contacts.ConversationController;
import obvovan.app.service.contacts.ConversationManager;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the XMPP accounts with their state and lets the user add accounts and change presence.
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
		accountManager.setListener(new AccountsServiceListener(this));
		adapter = new AccountListAdapter(this, accountManager, R.layout.sh_account_item);

		ListView list = (ListView) findViewById(R.id.sh_accounts_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AccountItemClickListener(this));
		findViewById(R.id.sh_add_account).setOnClickListener(new AddAccountClickListener(this));

		accountManager.loadConversations();
	}

	@Override
	protected void onDestroy() {
		accountManager.shutdown();
		super.onDestroy();
	}

	/**
	 * An account can be added once it has a user name and a password.
	 */
	static boolean isAccountComplete(XmppAccount account) {
		return !TextUtils.isEmpty(account.getUserName()) && !TextUtils.isEmpty(account.getPassword());
	}

	void showToast(String message) {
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
			labels[i] = ((AccountProtocol) protocols.get(i)).getLabel();
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.sh_choose_account_type)
				.setItems(labels, new AccountTypeChooserListener(this, protocols))
				.show();
	}
}
