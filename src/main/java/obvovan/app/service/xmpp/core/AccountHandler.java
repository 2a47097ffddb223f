/*
 * Manages one account's XMPP session. It validates the account, creates the connection on the
 * first registration and opens it through a ConnectionControl. Public requests for presence,
 * roster, vCard, messages, contacts and subscriptions become commands submitted to a
 * CommandExecutor. One lock object guards the connection, commander and roster fields, and the
 * package's listener classes and subclasses synchronize on it too. Events come back through
 * AccountConnectionListener, ServiceEventForwarder, RosterEventForwarder and
 * RosterRetrieveHandler, which publish them via the shared BroadcasterHolder. A successful connect
 * sends the current presence and then requests the roster. The retrieved roster then becomes the
 * source of contact events.
 */
package obvovan.app.service.xmpp.core;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.StringValidator;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppContact;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.XmppMessage;
import obvovan.app.service.xmpp.XmppRoster;
import obvovan.app.service.xmpp.command.AddContactCommand;
import obvovan.app.service.xmpp.command.DeleteContactCommand;
import obvovan.app.service.xmpp.command.PresenceCommand;
import obvovan.app.service.xmpp.command.RosterRetrieveCommand;
import obvovan.app.service.xmpp.command.SendMessageCommand;
import obvovan.app.service.xmpp.command.SubscriptionRequestCommand;
import obvovan.app.service.xmpp.command.VCardRetrieveCommand;
import obvovan.app.service.xmpp.connection.CommandExecutor;
import obvovan.app.service.xmpp.connection.ConnectionControl;
import obvovan.app.service.xmpp.connection.XmppClient;
import obvovan.app.service.xmpp.connection.asmack.AsmackSetup;

public class AccountHandler {
    /**
     * Shared monitor for this handler. RosterRetrieveHandler and FacebookAccountHandler also lock
     * on it, and Java monitors are reentrant, so nested calls such as sendCurrentPresence into
     * sendPresence do not deadlock.
     */
    protected final Object lock = new Object();
    /**
     * Attached to the connection once, when createConnectionIfNeeded first creates it, so repeated
     * register calls do not add duplicate listeners.
     */
    private final ServiceEventForwarder connectionListener = new ServiceEventForwarder(
            this);
    private final RosterRetrieveHandler rosterRetrieveCallback = new RosterRetrieveHandler(this);
    private final RosterEventForwarder rosterEventListener = new RosterEventForwarder(this);
    private final ConnectionFactory connectionFactory;

    XmppAccount account;
    private ConnectionControl connector;
    /**
     * Created once and kept across disconnect, so a later register reuses the same connection
     * object.
     */
    private XmppClient connection;
    private XmppRoster roster;
    /**
     * Replaced on every register and set to null by disconnect. Every submit method assumes it is
     * set.
     */
    protected CommandExecutor commander;
    final BroadcasterHolder broadcasterHolder;

    public AccountHandler(XmppAccount account, ConnectionControl connector, final BroadcasterHolder broadcasterHolder) {
        this.connectionFactory = new ConnectionFactory();
        this.account = account;
        this.connector = connector;
        this.broadcasterHolder = broadcasterHolder;
    }

    /**
     * Steps run in a fixed order: validate the account, refuse to register twice, create the
     * connection, create a commander bound to it, and then open. The connection must exist before
     * replaceCommander, because the new executor is built with the current connection.
     */
    public void register() throws XmppException {
        synchronized (lock) {
            Logger.info(String.format(
                    "XMPP account handler - registering to account: %s", account));

            if (isAccountValid() == false) {
                throw new XmppException(new XmppError(10));
            }
            // On the first call the connection is null, so this check is skipped. Later calls fail
            // with code 6 while either the connector or the connection reports connected.
            if (connection != null
                    && (connector.isConnected() || connection.isConnected())) {
                throw new XmppException(new XmppError(6));
            }

            createConnectionIfNeeded();
            replaceCommander();

            connector.open(account, connection,
                    new AccountConnectionListener(this));
        }
    }

    public boolean isConnected() {
        synchronized (lock) {
            return connection != null && connection.isConnected();
        }
    }

    /**
     * Returns true only when a new connection was built. Protocol setup runs on every call, before
     * the null check.
     */
    private boolean createConnectionIfNeeded() {
        boolean created = false;

        initProtocol();

        if (connection == null) {
            // The factory chooses the connection type from the account's protocol.
            this.connection = connectionFactory.createConnection(account);
            connection.addListener(connectionListener);
            created = true;
        }
        return created;
    }

    private void initProtocol() {
        // initialize asmack connection
        AsmackSetup.initialize();
    }

    /**
     * The previous executor is shut down before a new one, bound to the current connection, takes
     * its place.
     */
    private void replaceCommander() {
        if (commander != null) {
            commander.shutdown();
        }
        commander = new CommandExecutor(connection, broadcasterHolder);
    }

    /**
     * Rejects the account when the host is empty, the port is zero or negative (for example 0 or
     * -1), the username is empty, or the presence value is 7.
     */
    private boolean isAccountValid() {

        XmppAccount av = account;
        if (StringValidator.isEmpty(av.getHost())
                || (av.getPort() <= 0)
                || StringValidator.isEmpty(av.getUsername())
                || (av.getPresence() == 7)) {
            return false;
        }
        return true;
    }

    /**
     * Detaches the roster listener, shuts down the commander and closes the connector, then clears
     * the broadcaster. The connection and roster fields are left in place for reuse.
     */
    public void disconnect() {
        synchronized (lock) {

            if (roster != null) {
                roster.removeListener(rosterEventListener);
            }

            if (commander != null) {
                commander.shutdown();
                commander = null;
            }

            connector.close();

            broadcasterHolder.setBroadcaster(null);
        }
    }

    /**
     * Override point. The base version sends an XMPP presence command, and FacebookAccountHandler
     * replaces it with its own command.
     */
    public void setPresence(int presence, String statusMsg) throws XmppException {

        sendPresence(presence, statusMsg);
    }

    private void sendCurrentPresence() throws XmppException {
        synchronized (lock) {
            checkConnected();

            sendPresence(account.getPresence(), account.getStatusMessage());
        }
    }

    /**
     * Only the not-connected case throws. Failures while building or submitting the command are
     * logged and swallowed.
     */
    public void sendPresence(int presence, String statusMsg) throws XmppException {
        synchronized (lock) {
            checkConnected();

            try {
                PresenceCommand pc = new PresenceCommand(account, presence,
                        statusMsg);
                commander.submit(pc);
            } catch (Exception e) {
                Logger.exception(e);
            }

        }

    }

    /**
     * Passes as soon as a connection object exists, even if it is not currently connected.
     * isConnected is the method that checks the live state.
     */
    protected void checkConnected() throws XmppException {
        if (connection == null)
            throw new XmppException(new XmppError(7));
    }

    public XmppAccount getAccount() {
        synchronized (lock) {
            return account;
        }
    }

    /**
     * Schedules presence update for account represented by current handler.
     */
    final void schedulePresenceUpdate() {
        synchronized (lock) {
            updatePresence();
        }
    }

    /**
     * Any failure, including the not-connected exception, is logged rather than passed to the
     * connection callback that triggered it.
     */
    private void updatePresence() {
        Logger.info("XMPP account handler - scheduling presence update command");

        try {
            sendCurrentPresence();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Does not take the lock itself, because retrieveRoster acquires it.
     */
    final void scheduleRosterRetrieve() {
        Logger.info("XMPP account handler - scheduling roster retrieve");

        try {
            retrieveRoster();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public void retrieveRoster() throws XmppException {
        synchronized (lock) {
            checkConnected();

            try {
                // When the roster arrives, rosterRetrieveCallback installs it through setRoster,
                // which starts contact events flowing.
                RosterRetrieveCommand command = new RosterRetrieveCommand(account,
                        rosterRetrieveCallback);
                commander.submit(command);
            } catch (Exception e) {
                Logger.exception(e);
            }

        }
    }

    public void retrieveVCard(String address) throws XmppException {
        synchronized (lock) {
            checkConnected();

            try {
                VCardRetrieveCommand command = new VCardRetrieveCommand(account, address);
                commander.submit(command);
            } catch (Exception e) {
                Logger.exception(e);
            }

        }
    }

    /**
     * Like the other submit methods, this returns once the command is queued and says nothing
     * about delivery.
     */
    public void sendMessage(XmppMessage msg) throws XmppException {
        synchronized (lock) {
            checkConnected();

            try {
                SendMessageCommand msgCommand = new SendMessageCommand(account, msg);
                commander.submit(msgCommand);
            } catch (Exception e) {
                Logger.exception(e);
            }

        }
    }

    public void addContact(XmppContact contact) throws XmppException {
        synchronized (lock) {
            checkConnected();
            try {
                AddContactCommand cmd = new AddContactCommand(account, contact);
                commander.submit(cmd);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    public void removeContact(XmppContact contact) throws XmppException {
        synchronized (lock) {
            checkConnected();
            try {
                DeleteContactCommand cmd = new DeleteContactCommand(account, contact);
                commander.submit(cmd);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    public void acceptSubscription(String address) throws XmppException {
        synchronized (lock) {
            checkConnected();

            try {
                SubscriptionRequestCommand command = new SubscriptionRequestCommand(account,
                        address);
                commander.submit(command);
            } catch (Exception e) {
                Logger.exception(e);
            }

        }
    }

    /**
     * Callers hold the lock. The old roster's listener is removed first so a replaced roster stops
     * forwarding events. The new roster must not be null, because a listener is added to it at
     * once.
     */
    void setRoster(XmppRoster roster) {
        if (this.roster != null) {
            this.roster.removeListener(rosterEventListener);
        }
        this.roster = roster;
        this.roster.addListener(rosterEventListener);
    }
}
