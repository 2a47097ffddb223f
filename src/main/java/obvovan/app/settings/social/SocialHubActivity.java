/*
 * Shows a searchable list of contacts grouped under account separator rows, and lets the user
 * remove a contact through a long-press menu. onCreate attaches listener objects to the search
 * field, the accounts button and the list. It also builds one ContactItemListener, around a
 * CursorListenerAdapter for this activity, which the adapter and the removal both use. Each
 * onResume asks that listener to refresh, and onDestroy shuts it down before taking the cursor
 * away from the adapter.
 */
package obvovan.app.settings.social;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import obvovan.app.R;
import obvovan.app.service.contacts.ContactItemListener;
import obvovan.app.service.contacts.db.AccountStore;

/**
 * The social hub: every account's contacts under its separator row, with a search field. A
 * contact row's context menu removes the contact.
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
		// The adapter is created with no cursor, so the list shows no rows until the listener
		// supplies data.
		adapter = new ContactListAdapter(this, null, contactManager);
		ListView list = (ListView) findViewById(R.id.sh_contacts_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ContactItemClickListener(this));
		// Without this registration a long press on a row would never reach onCreateContextMenu.
		registerForContextMenu(list);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Account separator rows (view type 1) have no menu.
		if (adapter.getItemViewType(((AdapterView.AdapterContextMenuInfo) menuInfo).position) == 0) {
			// Item id 1 is the only item ever added, so onContextItemSelected does not check which
			// item was chosen.
			menu.add(0, 1, Menu.NONE, R.string.sh_remove_contact);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu's list position maps back to the adapter's cursor row, and AccountStore reads
		// that row into the contact to remove.
		Cursor cursor = (Cursor) adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		contactManager.removeContact(AccountStore.fromCursor(cursor));
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume reloads the list each time the screen comes back to the
		// front, not only when it is first created.
		contactManager.refresh();
	}

	@Override
	protected void onDestroy() {
		// The listener stops before the cursor is detached, so the adapter holds no cursor once
		// the screen is gone.
		contactManager.shutdown();
		adapter.changeCursor(null);
		super.onDestroy();
	}
}
