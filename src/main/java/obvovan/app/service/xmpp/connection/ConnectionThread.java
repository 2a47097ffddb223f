/*
 * Runs one login attempt for XmppConnection. It waits delayMs if that is positive, reports
 * connecting, builds settings from the account and connects the client. It then pauses and reports
 * connected through StateNotifier. Any failure goes to notifyError, which may start the next
 * attempt; an interrupt during the initial wait ends the thread without any event.
 */
package obvovan.app.service.xmpp.connection;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.core.ConnectionSettingsFactory;
import obvovan.app.service.xmpp.core.ConnectionSettings;

/**
 * Connects the client to the account's server after an optional delay.
 */
class ConnectionThread extends Thread
{
    private XmppAccount account;
    private XmppClient client;
    private long delayMs = 0;
    private StateNotifier notifier;

    public ConnectionThread(long delayMs, XmppClient client, XmppAccount account, StateNotifier notifier)
    {
        this.delayMs = delayMs;
        this.client = client;
        this.account = account;
        this.notifier = notifier;
    }

    @Override
    public boolean isInterrupted()
    {
        // Overridden only to log; callers still get the plain interrupt flag.
        boolean result = super.isInterrupted();

        if (result)
        {
            Logger.warn("XMPP connection state handler - connection open thread intrerrupted");
        }

        return result;
    }

    @Override
    public void run()
    {
        if (!isInterrupted())
        {
            // The label lets an interrupted delay jump past the rest of the try block.
            attempt:
            try
            {
                if (delayMs > 0)
                {
                    Logger.debug(String.format("XMPP connection state handler - connecting in %d ms: %s:%d",
                            delayMs, account.getServer(), account.getPort()));

                    try
                    {
                        sleep(delayMs);
                    }
                    catch (InterruptedException ie)
                    {
                        // An interrupt here, such as from cancelReconnect, skips connecting and
                        // every notification.
                        break attempt;
                    }
                }
                else
                {
                    Logger.debug(String.format("XMPP connection state handler - connecting: %s:%d",
                            account.getServer(), account.getPort()));
                }

                notifier.notifyConnecting();

                sendLogin();

                // Short pause before reporting the connection as established
                pause();

                // An interrupt during the pause is swallowed, so this still runs; StateNotifier
                // ignores it if this thread's client is no longer current, and otherwise resets
                // the backoff.
                notifier.notifyConnected(client);
            }
            catch (XmppException ex)
            {
                Logger.warn(String.format("XMPP connection state handler - connection error: %s", ex));
                notifier.notifyError(client, ex.getError());
                // notifyError calls cancelReconnect, which interrupts this very thread when its
                // client is still current, so this call logs that interrupt.
                isInterrupted(); // logs a pending interruption
            }

            catch (Exception e)
            {
                Logger.debug(String.format("XMPP connection state handler - general connection error: %s", e), e);
                // Failures other than XmppException are reported with code 0, which isRecoverable
                // accepts, so they lead to a reconnect after a backoff delay.
                notifier.notifyError(client, new XmppError(0));
            }
        }

        Logger.debug("XMPP connection state handler - connection open thread finished");
    }

    private void sendLogin() throws XmppException
    {
        final XmppAccount copyAccount = account; // take a copy of the account field
        Logger.debug(String.format("XMPP connection state handler - connecting to account: %s", copyAccount));

        ConnectionSettingsFactory settingsFactory = new ConnectionSettingsFactory();

        ConnectionSettings settings = settingsFactory.createSettings(copyAccount.getUserName(),
                copyAccount.getServer(), copyAccount.getPort(), copyAccount.getDomain());

        // The resource name is a fixed string. Password and compression come straight from the
        // account; server, port, service and user name come from the settings.
        client.connect(settings.getServer(), settings.getPort(), settings.getService(),
                settings.getUsername(), copyAccount.getPassword(), "vippie", copyAccount.isCompressionEnabled());
    }

    private void pause()
    {
        try
        {
            // Fixed 2000 ms; an interrupt ends the pause early but does not stop the attempt.
            sleep(2000);
        }
        catch(InterruptedException ie)
        {
            // pause ignored
        }
    }
}
