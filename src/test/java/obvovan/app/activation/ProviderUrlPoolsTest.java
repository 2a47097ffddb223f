/*
 * Tests ProviderUrlPools, which gives out provider URLs one at a time, first from a primary pool
 * and then from a secondary pool, and keeps that state in the settings store under KEY. Each test
 * builds the pools through the helper, resets them, and then picks URLs. The first test checks
 * that a second instance over the same key continues without repeats. The second checks the
 * primary-then-secondary order and the empty-string end. The third checks that requiring a refresh
 * refills used-up pools.
 */
package obvovan.app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import obvovan.app.VippieApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderUrlPoolsTest {
    private static final String KEY = "settings_key_test_pools";

    private static ProviderUrlPools pools() {
        ProviderUrlPools pools = new ProviderUrlPools(KEY);
        pools.setPrimaryUrls("http://p/1;;not a url;http://p/2");
        pools.setSecondaryUrls("http://s/1");
        return pools;
    }

    private static Set<String> pickAll(ProviderUrlPools pools) {
        Set<String> picked = new HashSet<String>();
        // Stops at the first "" returned, which the tests treat as all pools being used up; the
        // assert fails as soon as a URL comes back a second time.
        for (String url = pools.pickUrl(); !url.isEmpty(); url = pools.pickUrl()) {
            assertEquals("picked twice: " + url, true, picked.add(url));
        }
        return picked;
    }

    /** The pools kept in the settings survive a new ProviderUrlPools. */
    @Test
    public void poolsSurviveNewInstanceWithoutRepeats() {
        ProviderUrlPools pools = pools();
        pools.resetPools();
        String first = pools.pickUrl();
        assertEquals(true, first.startsWith("http://p/"));
        String stored = VippieApplication.getConfiguration().getSettingsStore().get(KEY).getString();
        // The raw stored value must contain neither the field name nor any URL text, so the pools
        // are not kept in plain form.
        assertFalse("pools stored encoded", stored.contains("primaryPool") || stored.contains("http"));

        // A fresh instance over the same key, with no resetPools, must read the stored state and
        // give only the two URLs not yet picked, never the first one again.
        Set<String> rest = pickAll(pools());
        assertEquals(2, rest.size());
        assertFalse(rest.contains(first));
        rest.add(first);
        assertEquals(new HashSet<String>(Arrays.asList("http://p/1", "http://p/2",
                "http://s/1")), rest);
    }

    /** Primary URLs are picked before secondary ones; an empty pool gives "". */
    @Test
    public void primaryBeforeSecondaryThenEmpty() {
        ProviderUrlPools pools = pools();
        pools.resetPools();
        Set<String> primary = new HashSet<String>();
        primary.add(pools.pickUrl());
        primary.add(pools.pickUrl());
        assertEquals(new HashSet<String>(Arrays.asList("http://p/1", "http://p/2")),
                primary);
        assertEquals("http://s/1", pools.pickUrl());
        assertEquals(true, pools.hasNoPools());
        assertEquals("", pools.pickUrl());
    }

    /** With a refresh required, used-up pools start over instead of giving "". */
    @Test
    public void refreshStartsOver() {
        ProviderUrlPools pools = pools();
        pools.resetPools();
        assertEquals(3, pickAll(pools).size());
        // Every URL has been used, so without this pickUrl would give ""; with a refresh required
        // it must give all three again and still not be empty on a fourth pick.
        pools.setRefreshRequired(true);
        Set<String> again = new HashSet<String>();
        for (int i = 0; i < 3; i++) {
            again.add(pools.pickUrl());
        }
        assertEquals(3, again.size());
        assertFalse(pools.pickUrl().isEmpty());
    }
}
