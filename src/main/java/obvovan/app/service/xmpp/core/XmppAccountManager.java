/*
 * Keeps one AccountHandler per active XMPP account, backed by the account table, and routes
 * service calls to the right handler by account or by id. initialize must run first: it stores the
 * database, wires the broadcaster, call-state and SIP listeners, and builds handlers for the
 * stored accounts. shutdown undoes this, so initialize can run again. This class changes the
 * handler map and both state maps under lock. For add, remove and credential changes, the database
 * write comes first and handlers change only if it succeeded.
 */
package obvovan.app.service.xmpp.core;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.voipswitch.call.CallStateListener;
import com.voipswitch.call.CallStateNotifier;
import com.voipswitch.util.Logger;

import obvovan.app.VippieApplication;
import obvovan.app.service.contacts.Conversation;
import obvovan.app.service.contacts.XmppEventAdapter;
import obvovan.app.service.contacts.db.AccountDatabase;
import obvovan.app.service.contacts.db.AccountStore;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.RosterStore;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppAccountService;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.service.xmpp.XmppUri;
import obvovan.app.service.xmpp.core.phone.PhoneStateHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Main class of XMPP-related operations. 
 * Holds handlers for every active XMPP account. 
 * Delegates remaing calls to proper handler.
 */
public class XmppAccountManager implements XmppAccountService {
	
	/**
	 * Shared instance returned by getInstance and created at class load; it still needs initialize
	 * before use.
	 */
	private static final XmppAccountManager instance = new XmppAccountManager();
	
	/**
	 * The single broadcaster given to every handler through the factory; accountEventRelay and any
	 * RosterStore from addAccountListener receive its events.
	 */
	private final XmppEventBroadcaster eventBroadcaster = new XmppEventBroadcaster(); 
	
	private final XmppManagerListener accountEventRelay = new XmppManagerListener(this);
	
	private CallStateNotifier callStateNotifier;
	
	/**
	 * The same forwarder object is added to the notifier in initialize and removed in shutdown, so
	 * it is created once and kept.
	 */
	private CallStateListener callStateListener;
	
	/**
	 * Keyed by XmppAccount, so lookups by account depend on its equals and hashCode; accounts
	 * skipped at load have no entry.
	 */
	private Map<XmppAccount, AccountHandler> accountHandlers = new HashMap();
	
	/**
	 * Last ConnectionState per account; set to DISCONNECTED when an account is loaded,
	 * re-registered or marked disconnected.
	 */
	Map connectionStates = new HashMap();
	/**
	 * Last XmppError per account, read by getAccountStatus; only cleared in this class, on load
	 * and on shutdown.
	 */
	Map accountStatuses = new HashMap();
	
	private AccountHandlerFactory handlerFactory;
	
	/**
	 * Null until initialize and again after shutdown; the AccountDatabase calls below use it as
	 * is.
	 */
	SQLiteDatabase database;
	
    CopyOnWriteArraySet<XmppEventAdapter> listeners;
 
    /**
     * Guards the handler map and both state maps; database calls are mostly made outside it.
     */
    final Object lock = new Object();
    
    private PhoneStateHandler phoneStateHandler;
    
    private SipRegistrationListener sipListener;
    
    
    
    public XmppAccountManager() {
		this.listeners = new CopyOnWriteArraySet();
		this.callStateListener = new CallStateForwarder(this);
		this.phoneStateHandler = null;
		this.sipListener = null;
	}

    @Override
	public void initialize(SQLiteDatabase db) {
    	// All wiring runs under lock, so findHandlerById and the state getters wait until the
    	// handler map has been built.
    	synchronized (lock) {
			database = db;
	    	handlerFactory = new DefaultAccountHandlerFactory(eventBroadcaster);
	    	// The relay is attached before any handler exists, so it receives events from the very
	    	// first connection.
	    	eventBroadcaster.addListener(accountEventRelay);
	    	callStateNotifier = VippieApplication.getCallStateNotifier();
	    	callStateNotifier.addListener(callStateListener);
	    	phoneStateHandler = new PhoneStateHandler(this);
	    	
	    	// Handlers are created here but never registered; registerAccounts does that later.
	    	loadAccounts();
	    	registerSipListener();
		}
    }
	
	private void registerSipListener() {
		sipListener = new SipRegistrationListener(this);
    	VippieApplication.getSipService().addRegistrationListener(sipListener);
	}
	
	private void loadAccounts() {
		List accounts = AccountDatabase.getAccounts(database);
		
		Iterator it = accounts.iterator();
		
		while (it.hasNext()) {
			XmppAccount account = (XmppAccount)it.next();
			// accounts in state 7 get no handler
			if (account.getState() != 7) {
				AccountHandler handler = handlerFactory.createHandler(account);
				accountHandlers.put(account, handler);
			}
			// Set for every stored account, including ones skipped above, so their state reads
			// DISCONNECTED.
			connectionStates.put(account, ConnectionState.DISCONNECTED);
		}
		// Error statuses left from an earlier session are dropped.
		accountStatuses.clear();
	}
	
	/**
     * Returns connection state for specified account.
     */
    @Override
    public ConnectionState getConnectionState(XmppAccount account) {
    	return lookupConnectionState(account);
    }

    @Override
    public XmppError getAccountStatus(XmppAccount account) {
    	synchronized (lock) {
    		// Null when no error has been recorded for the account.
    		return (XmppError)accountStatuses.get(account);
    	}
    }
    
	private ConnectionState lookupConnectionState(XmppAccount account) {
		ConnectionState state = ConnectionState.DISCONNECTED;
    	synchronized (lock) {
    		state = (ConnectionState)connectionStates.get(account);
		}
    	
    	return state;
	}
    
    @Override
    public ConnectionState getConnectionStateById(long id) {
    	// The account is read fresh from the database and then matched against connectionStates by
    	// equals.
    	XmppAccount account =  findAccountById(id);
    	
    	return lookupConnectionState(account);
    }
    
   
    /**
     * Registers every account handler that is not connected.
     */
    @Override
    public void registerAccounts() {
    	try {
    		Map handlers = null;
    		 
       	
   			synchronized(lock) {
   	    		// A read-only view is taken under the lock and iterated outside it, so register
   	    		// calls don't hold the lock.
   	    		handlers = Collections.unmodifiableMap(accountHandlers);
   	    	}
   	    	
   	    	Iterator it = handlers.entrySet().iterator();
   	    	
   	    	while (it.hasNext()) {
   	    		Entry entry = (Entry)it.next();
   	    		AccountHandler handler = (AccountHandler)entry.getValue();
   	    		
   	    		// Connected handlers are left alone; every other handler is asked to register.
   	    		if (!handler.isConnected()) {
   	    			handler.register();
   	        	}
   	    	}
    	}
    	catch (Exception e) {
    		// An exception from one handler ends the loop, so handlers after it stay unregistered
    		// until the next call.
    		Logger.error("Registering accounts failed. Reason: " + e.getMessage());
    	}
    } 
    
    /**
     * Removes all handlers, adapters and DB reference. After shutdown this class
     * can be initialized once again with initialize method. 
     */
    @Override
    public void shutdown() {
    	Logger.info("XMPP manager - closing");
    	
    	synchronized(lock) {
    		// Each handler is disconnected before the map is cleared, so none stays connected
    		// without an entry.
    		disconnectAllHandlers();

    		if (connectionStates != null) {
    			connectionStates.clear();
    		}

    		if (accountStatuses != null) {
    			accountStatuses.clear();
    		}

    		if (database != null) {
    			database = null;
    		}

    		eventBroadcaster.removeListener(accountEventRelay);
    		// callStateNotifier is set only in initialize, so shutdown relies on initialize having
    		// run first.
    		callStateNotifier.removeListener(callStateListener);
    		
    		if (phoneStateHandler != null) {
    			phoneStateHandler.unregisterListeners();
    		}
    		
    		if (sipListener != null) {
    			VippieApplication.getSipService().removeRegistrationListener(sipListener);
    		}
    	}
    } 
    
    private void disconnectAllHandlers() {
    	if (accountHandlers != null) {
    		Iterator it = accountHandlers.entrySet().iterator();
    		
    		while (it.hasNext()) {
    			Entry entry = (Entry)it.next();
    			AccountHandler handler = (AccountHandler)entry.getValue();
    			handler.disconnect();
    		}
    		accountHandlers.clear();
    	}
    }
    
    /**
     * Adds an account event listener.
     * @param listener
     */
    @Override
    public void addAccountEventListener(XmppEventAdapter listener) {
    	// Null is ignored, and because listeners is a set, adding the same adapter twice keeps a
    	// single entry.
    	if (listener != null) {
    		listeners.add(listener);
    	}
    }
    
    @Override
    public void removeAccountEventListener(XmppEventAdapter listener) {
    	if (listener != null) {
    		listeners.remove(listener);
    	}
    }
    
    /**
     * Retrieve list of all the accounts currently added.
     * @return List containing all the accounts.
     */
    @Override
	public List getAccounts() {
		// Reads straight from the database, so the list includes accounts that have no handler.
		return AccountDatabase.getAccounts(database);
	}
	
	
	/**
	 * Adds an XMPP account. If the account already exists, will return false.
	 * Otherwise stores it, creates and connects its handler and returns true
	 * if it was stored.
	 * 
	 * @param account
	 * @return true if success, otherwise false.
	 */
	@Override
	public boolean addAccount(XmppAccount account) {
		boolean isAdded = false;
		 
		// A duplicate is only logged; nothing is stored or connected and false is returned.
		if (AccountDatabase.exists(database, account)) {
			Logger.error("Account " + account + " already exists!");
		}
		else {
			long accountId = AccountDatabase.insert(database, account);
			// Only a positive id counts as stored; otherwise the account gets no id and no
			// handler.
			if (accountId > 0) {
				account.setId(accountId);
				AccountHandler handler = handlerFactory.createHandler(account);
				synchronized (lock) {
					accountHandlers.put(account, handler);
				}
				// register runs outside the lock, and a failing register is only printed, so
				// addAccount still returns true.
				connectHandler(handler);
				isAdded = true;
			}
		}

		return isAdded;
	}
	
	@Override
	public boolean removeAccount(XmppAccount account) {
		Logger.info("Removing account: " + account);
		boolean isRemoved = false;
		// The row is deleted first; only a deleted row leads to clearing the account's stored data
		// and stopping its handler, so an unknown account returns false and nothing changes.
		long deletedRows = AccountDatabase.delete(database, account);
		
		if (deletedRows > 0) {
			AccountStore.deleteByAccountId(database, account.getId());
			stopHandler(account);
			
			isRemoved = true;
		}
		return isRemoved;
	}
	
	@Override
	public boolean updateAccount(XmppAccount account) {
		boolean isModified = false;
		// The stored row is compared with the incoming account. Changing only the status text, for
		// example, keeps jid and password equal, so just the presence is resent and isModified
		// stays false.
		XmppAccount prevAccount = AccountDatabase.getAccount(database, account.getId());
		
		if (account.getJid().equals(prevAccount.getJid()) && account.getPassword().equals(prevAccount.getPassword())) {
			// no jid or password changed. Simple presence update.
			updateRegistration(account, new AccountPresence(account.getPresenceMode(), account.getState(), account.getStatusText()));
		}
		else {
			// Account recreation - connection information changed.
			
			if (AccountDatabase.update(database, account)) {
				// Reached only when the row was updated; replaceAccount then returns true.
				isModified = replaceAccount(account,
						prevAccount);
			}
		}
		
		return isModified;
	}
	
	/**
	 * Drops stored data for the account id, stops the handler that matches prevAccount by equals,
	 * then builds and registers a fresh handler for account. Stopping comes first, so two handlers
	 * for one id never coexist in the map.
	 */
	boolean replaceAccount(XmppAccount account, 
			XmppAccount prevAccount) {
		
		AccountStore.deleteByAccountId(database, account.getId());
		stopHandler(prevAccount);
		registerHandler(account);
		return true;
	}
	
	private void registerHandler(XmppAccount account) {
		AccountHandler handler = handlerFactory.createHandler(account);

		synchronized (lock) {
			accountHandlers.put(account, handler);
			// The state is reset before register is called on the new handler.
			connectionStates.put(account, ConnectionState.DISCONNECTED);
		}
		
		connectHandler(handler);
		
	}
	
	@Override
	public void updateRegistration(XmppAccount account, 
			AccountPresence status) {	
		
		// For state 7, the handler is stopped, the state and status text are saved, and adapters
		// are told DISCONNECTED with a null error. Any other state goes through applyRegistration.
		if (status.getState() == 7) {
			markDisconnected(account, status);
			notifyStateChanged(account, ConnectionState.DISCONNECTED, 
					null);
		}
		else {
			applyRegistration(account, status);
		}
	}

	private void applyRegistration(XmppAccount account, 
			AccountPresence status) {
		// With no handler, one is built with the new state and registered. A disconnected handler
		// is registered again without the new presence being sent. A connected handler gets the
		// presence sent.
		AccountHandler handler = findHandler(account);
		if (handler == null) {
			// The state is set on the account before the handler is built from it.
			account.setState(status.getState());
			registerHandler(account);
		}
		else {
			
			if (!handler.isConnected()) {
				connectHandler(handler);
			}
			else {	
				sendRegistration(handler, status);
			}
		}
	}

	private void markDisconnected(XmppAccount account, AccountPresence status) {
		stopHandler(account);
		// This path writes state and status text to the database after the handler has been
		// stopped.
		AccountDatabase.updateState(database, account, status.getState(), status.getStatusText());
		
		synchronized (lock) {
			connectionStates.put(account, ConnectionState.DISCONNECTED);
		}
	}

	private void stopHandler(XmppAccount account) {
		Logger.info("Removing handler for account " + account);
		// disconnect runs outside the lock; only the map removal is locked. A missing handler only
		// logs a warning.
		AccountHandler handler = findHandler(account);

		if (handler != null) {
			handler.disconnect();

			synchronized (lock) {
				accountHandlers.remove(account);
				Logger.info("XmppAccountHandler removed succesfully!");
			}
		}
		else {
			Logger.warn("Removing XmppAccountHandler failed! Handler does not exist!");
		}
	}

	
	private void sendRegistration(AccountHandler handler, AccountPresence status) {
		try {
			// Presence failures are printed and swallowed, so the caller gets no signal.
			handler.setPresence(status.getState(), status.getStatusText());
		} catch (XmppException e) {
			e.printStackTrace();
		}
		
	}
	
	private AccountHandler findHandler(XmppAccount account) {
		// Compares keys by equals and returns null when none matches.
		Iterator it = accountHandlers.entrySet().iterator();
		
		while (it.hasNext()) {
			Entry entry = (Entry)it.next();
			XmppAccount entryAccount = (XmppAccount)entry.getKey();
			
			if (account.equals(entryAccount)) {
				return (AccountHandler)entry.getValue();
			}
		}
		return null;
		
	}
	
	/**
	 * Sends a message to user using a specified account.
	 * 
	 * @param message
	 * @param accountId
	 */
	@Override
	public void sendMessage(XmppMessage message, long accountId) throws XmppException{
		Logger.error("accountId: " + accountId + ", sending message: " + message);
		// With no handler for the id, the message is dropped; exceptions from the handler reach
		// the caller.
		AccountHandler handler = findHandlerById(accountId);
		
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
	
	
	private void connectHandler(AccountHandler handler) {
		try {
			// Registration failures are only printed; callers carry on as if the handler had
			// started.
			handler.register();
		} catch (XmppException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean isConnected(long accountId) {
		AccountHandler handler = findHandlerById(accountId);
		if (handler != null) {
			return handler.isConnected(); 
		}
		// An id with no handler counts as not connected.
		return false;
	}
	
	/**
	 * Matches by stored id rather than equals, so it finds a handler even after the account's
	 * other fields have changed.
	 */
	AccountHandler findHandlerById(long accountId) {
		synchronized (lock) {
			Iterator it = accountHandlers.entrySet().iterator();

			while (it.hasNext()) {
				Entry entry = (Entry)it.next();
				XmppAccount entryAccount = (XmppAccount)entry.getKey();

				if (entryAccount.getId() == accountId) {
					return (AccountHandler)entry.getValue();
				}
			}
		}
		return null;

	}
	
	private XmppAccount findAccountById(long accountId) {
		return AccountDatabase.getAccount(database, accountId);
	}
	
	public static XmppAccountService getInstance() {
		return instance;
	}
	

	@Override
	public String getAccountLabel(long id) {
		// Reads the label from the database, so the account needs no handler.
		return AccountDatabase.getAccount(database, id).getLabel();
	}
	

	final void notifyStateChanged(XmppAccount account,
									ConnectionState state,
									XmppError error) {
		
		
		// Runs on the caller's thread over a snapshot of the adapters.
		Iterator it = listeners.iterator();
		
		while (it.hasNext()) {
			XmppEventAdapter listener = (XmppEventAdapter)it.next();
			listener.onConnectionStateChanged(account, state, error);
		}
	}
	
	@Override
	public void addAccountListener(RosterStore listener) {
		eventBroadcaster.addListener(listener);
	}
	
	@Override
	public void stopService(Context context) {
		Logger.info("XMPP manager - service stopping");
		Intent stopIntent = new Intent(context, XmppService.class);
		// Stops the XmppService component through the given context; the handlers held here are
		// not touched.
		context.stopService(stopIntent);
	}
	
	@Override
	public void addContact(XmppAccount account, XmppContact newContact) {
		XmppContact contact = newContact;
		// Looked up by the account's id, so an account without a handler adds nothing and reports
		// no error.
		AccountHandler handler = findHandlerById(account.getId());

		try {
			if (handler != null) {
				XmppUri contactUri = contact.getUri();
				String contactName = contact.getName();
				String contactJid = contactUri.getJid();
				if (contactName == null) {
					contactName = contactJid;
				}
				// The contact is rebuilt from the jid string of its URI and the chosen name, so
				// only these two values reach the handler.
				contact = new XmppContact(XmppUri.parse(contactJid), contactName);
				handler.addContact(contact);
			}
		} catch (XmppException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void removeContact(Conversation conversation) {
		// The conversation id is used as the account id and its name as the contact's jid.
		AccountHandler handler = findHandlerById(conversation.getId());
		if (handler == null) {
			Logger.error("Account with id: " + conversation.getId() + " does not exist! Failure!!!");
			return;
		}
		
		try {
			XmppContact contact = new XmppContact(XmppUri.parse(conversation.getName()));
			handler.removeContact(contact);
		} catch (XmppException e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean hasMessage(long messageId) {
		return VippieApplication.getMessageStore().hasMessage(messageId);
	}

	@Override
	public void removeContact(XmppAccount account, XmppContact contact) {
		// Contact removal goes through the Conversation overload; this overload always throws.
		throw new IllegalStateException("method not supported!");
	}
	

	public Map<XmppAccount, AccountHandler> getAccountHandlers() {
		synchronized(lock) {
			// A read-only view of the live map, not a copy, so later handler changes show through
			// it.
			return Collections.unmodifiableMap(accountHandlers);
		}
	}
}
