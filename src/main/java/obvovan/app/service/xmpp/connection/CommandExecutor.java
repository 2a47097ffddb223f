package obvovan.app.service.xmpp.connection;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.command.XmppCommand;
import obvovan.app.service.xmpp.core.BroadcasterHolder;

import java.util.PriorityQueue;

/**
 * Handles client commands synchronously. There is no more than one command executed at a time.
 */
public class CommandExecutor {
    /**
     * Read by CommandLoopThread without synchronization, so it must be set before submit is first
     * called.
     */
    XmppClient client = null;
    BroadcasterHolder broadcasterHolder = null;

    private final CommandPriorityComparator comparator = new CommandPriorityComparator();
    /**
     * Ordered by CommandPriorityComparator, so commands of equal priority run in the order they
     * were created. Guarded by lock.
     */
    final PriorityQueue queue = new PriorityQueue(30, comparator);

    /**
     * Guards queue and worker, and is the monitor the worker waits on.
     */
    final Object lock = new Object();
    private CommandLoopThread worker;

    public CommandExecutor(XmppClient client, BroadcasterHolder broadcasterHolder) {
        this.client = client;
        this.broadcasterHolder = broadcasterHolder;
    }

    /**
     * Submit a command to the queue.
     * @param command The command to be submitted.
     */
    public void submit(XmppCommand command) {
        synchronized (lock) {
            // Lazily starts a single worker. After shutdown the worker field stays set, so no new
            // worker is started.
            startWorker();
            queue.add(command);
            /* Wake the worker so the command is picked up. */
            lock.notifyAll();
        }
    }

    /**
     * Start the command loop worker thread.
     */
    private void startWorker() {

       if (worker == null) {
           worker = new CommandLoopThread(this);
           worker.start();
       }
    }

    /**
     * Stops the executor and removes all submitted commands.
     */
    public void shutdown() {
        Logger.debug("XMPP command executor - closing");

        synchronized (lock)
        {
            clearQueue();

            if (worker != null)
            {
                worker.interrupt();
                // Wakes the worker so it sees the interrupt and exits its wait.
                lock.notifyAll();
            }
        }
    }

    /**
     * Removes all submitted commands.
     */
    public void clearQueue()
    {
        synchronized (lock)
        {
            Logger.debug("XMPP command executor - removing all pending commands");
            queue.clear();
        }
    }
}
