/*
 * Produces growing reconnect delays. Starting from 2000 ms, each nextDelay doubles the delay until
 * it reaches at least 60000 ms, giving 4000, 8000, 16000, 32000 and 64000, then 60000 from then
 * on; reset restores the start.
 */
package obvovan.app.service.xmpp.connection;

class ReconnectBackoff
{
    final XmppConnection connection;
    private long delay;
    private long attempts;

    ReconnectBackoff(XmppConnection connection)
    {
        this.connection = connection;
        delay = 2000;
        attempts = 0;
    }

    public long nextDelay()
    {
        if (delay < 60 * 1000)
        {
            delay = 2 * delay;
        }
        else
        {
            // Fixed value
            delay = 60 * 1000;
        }

        ++attempts;
        return delay;
    }

    public long getAttempts()
    {
        return attempts;
    }

    public void reset()
    {
        delay = 2000;
        attempts = 0;
    }
}
