/*
 * Base for work that CommandExecutor queues and CommandLoopThread runs one at a time. Each command
 * carries its account, a priority where lower numbers run first, and a creation sequence that
 * breaks ties; execute does the work against the client.
 */
package obvovan.app.service.xmpp.command;

import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.connection.XmppClient;
import obvovan.app.service.xmpp.core.XmppEventBroadcaster;

import java.util.concurrent.atomic.AtomicLong;

public abstract class XmppCommand
{
    /**
     * Shared by all subclasses and threads; the atomic increment gives each command a distinct,
     * rising sequence.
     */
    private static final AtomicLong created = new AtomicLong();

    private XmppAccount account;
    private int priority = 1;
    /**
     * Creation order; CommandExecutor runs commands of equal priority in this order.
     */
    private final long sequence = created.incrementAndGet();

    public XmppCommand(XmppAccount account)
    {
        this.account = account;
    }

    public XmppCommand(XmppAccount account, int priority)
    {
        this.account = account;
        this.priority = priority;
    }

    public int getPriority()
    {
        return priority;
    }

    public long getSequence()
    {
        return sequence;
    }

    public abstract void execute(XmppClient client, XmppEventBroadcaster broadcaster) throws XmppException;

    public XmppAccount getAccount()
    {
        return account;
    }
}
