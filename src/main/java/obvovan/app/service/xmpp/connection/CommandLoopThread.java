/*
 * Runs queued commands one at a time on a worker thread. It takes the head of CommandExecutor's
 * priority queue only while holding executor.lock and only when the client reports a connection.
 * It then runs the command outside the lock, so submit is not blocked. Errors from a command are
 * logged and the loop moves on; interruption ends the thread.
 */
package obvovan.app.service.xmpp.connection;

import com.voipswitch.util.Logger;

import obvovan.app.service.xmpp.XmppException;
import obvovan.app.service.xmpp.command.XmppCommand;

class CommandLoopThread extends Thread
{
    final CommandExecutor executor;

    CommandLoopThread(CommandExecutor executor)
    {
        this.executor = executor;
    }

    @Override
    public void run()
    {
        while (!isInterrupted())
        {
            XmppCommand command = null;

            synchronized(executor.lock)
            {
                while (true)
                {
                    int commandCount = executor.queue.size();
                    // While the client reports no connection, commands stay queued however many
                    // there are.
                    boolean isConnected = executor.client.isConnected();
                    boolean isInterrupted = isInterrupted();

                    if (commandCount > 0 && isConnected && !isInterrupted)
                    {
                        command = (XmppCommand)executor.queue.poll();
                        break;
                    }

                    try
                    {
                        // wait releases the lock; the thread wakes on notifyAll from submit or
                        // shutdown, or on interrupt, and then re-checks every condition.
                        executor.lock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        Logger.warn("XMPP command loop thread interrupted");
                        return;
                    }
                }
            }

            // shutdown may interrupt between taking the command and this check; the command is
            // then dropped without running.
            if (!isInterrupted())
            {
                try
                {
                    command.execute(executor.client, executor.broadcasterHolder.getBroadcaster());
                }
                catch (XmppException ex)
                {
                    Logger.info(String.format("XMPP error while executing command: %s", command), ex);
                }
                catch (Exception e)
                {
                    Logger.info(String.format("Error while executing command: %s", command), e);
                }
            }
            else
            {
                Logger.warn("XMPP command loop thread interrupted");
                return;
            }
        }

        Logger.debug("XMPP command loop thread finished");
    }
}
