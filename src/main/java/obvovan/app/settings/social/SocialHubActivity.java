package obvovan.app.settings.social;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import obvovan.app.R;
import obvovan.app.service.contacts.ContactItemListener;

/**
 * The social hub: every account's contacts under its separator row, with a search field.
 */
public class SocialHubActivity extends Activity {

	ContactListAdapter adapter;
	ContactItemListener contactManager;
	EditText searchInput;
	String searchQuery = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_hub);

		searchInput = (EditText) findViewById(R.id.sh_search_input);
		searchInput.addTextChangedListener(new PresenceTextWatcher(this));
		searchInput.setOnFocusChangeListener(new PresenceFocusListener(this));
		findViewById(R.id.sh_open_accounts).setOnClickListener(new OpenAccountsClickListener(this));

		contactManager = new ContactItemListener(new CursorListenerAdapter(this));
		adapter = new ContactListAdapter(this, null, contactManager);
		ListView list = (ListView) findViewById(R.id.sh_contacts_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ContactItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		contactManager.refresh();
	}

	@Override
	protected void onDestroy() {
		contactManager.shutdown();
		adapter.changeCursor(null);
		super.onDestroy();
	}
}
