/*
 * Checks ReconnectBackoff's delays: 4000 ms, doubling on each call to 64000, then 60000 from there
 * on, and back to 4000 after reset.
 */
package obvovan.app.service.xmpp.connection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The delays between reconnection attempts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectBackoffTest {

    @Test
    public void delayDoublesUpToTheCapAndResetsOnConnect() {
        ReconnectBackoff backoff = new ReconnectBackoff(new XmppConnection());
        long[] expected = {4000, 8000, 16000, 32000, 64000, 60000, 60000};
        for (long delay : expected) {
            assertEquals(delay, backoff.nextDelay());
        }

        backoff.reset();
        assertEquals(4000, backoff.nextDelay());
    }
}
