/*
 * Checks when cached values stop being returned by three caches: SqlCache entries, replies a
 * Request stores in the RestService cache, and entries of com.miritix.cache.Cache. Each test
 * writes one entry with a long lifetime and one with a very short or zero lifetime. Where there is
 * a short lifetime, the test sleeps a few milliseconds so it lapses, then reads both entries back.
 * The Before hook installs a TestCmsImpl whose service cache is ServiceCache.instance, so every
 * test runs against that one cache object. Results and errors from the shared callback are
 * collected in one list, cleared before the reads that are checked.
 */
package com.miritix.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritix.Province;
import com.miritix.app.App;
import com.miritix.app.config.AppConfig;
import com.miritix.cache.ServiceCache;
import com.miritix.cache.SqlCache;
import com.miritix.cms.Cms;
import com.miritix.cms.TestCmsImpl;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.Callback;

/** When cached values stop being served: SqlCache ttl in seconds, service cache and live cache in ms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CacheExpiryTest.TestApp.class)
public class CacheExpiryTest {
    /**
     * Robolectric starts this subclass as the application; its loadConfig ignores the mapper and
     * returns a default AppConfig.
     */
    public static class TestApp extends App {
        @Override
        protected AppConfig loadConfig(ObjectMapper mapper) {
            return new AppConfig();
        }
    }

    /**
     * Each onResult or onError appends here in call order, so after got.clear() the first answer
     * is got.get(0).
     */
    private final ArrayList<Object> got = new ArrayList<>();
    private final Callback<ArrayList<Province>> cb = new Callback<ArrayList<Province>>() {
        public void onResult(ArrayList<Province> r) { got.add(r); }
        public void onError(Throwable e) { got.add(e); }
    };
    /**
     * An anonymous subclass with nothing overridden, so tryGet and getCache run their inherited
     * code.
     */
    private final RestService svc = new RestService() {};

    @Before
    public void cms() {
        Cms.setInstance(new TestCmsImpl() {
            @Override
            public Cache getServiceCache() {
                return ServiceCache.instance;
            }
        });
    }

    @Test
    public void sqlCacheKeepsMaxValueAndDropsAnExpiredEntry() {
        // The assert below needs the expiry beyond ten years from now. 10 * 365 * 86400000L is
        // 315,360,000,000 ms, and the long suffix keeps that product from overflowing int. So a
        // ttl of Integer.MAX_VALUE seconds must yield a far-future expiry, not a wrapped or
        // negative one.
        SqlCache.put("details", "{\"ID\":\"1\"}", Integer.MAX_VALUE);
        // A ttl of 0 is already lapsed when read, so get("gone") must return null.
        SqlCache.put("gone", "x", 0);
        assertEquals("{\"ID\":\"1\"}", SqlCache.get("details").data);
        assertTrue(SqlCache.get("details").expires > System.currentTimeMillis() + 10 * 365 * 86400000L);
        assertNull(SqlCache.get("gone"));
    }

    @Test
    public void aStoredReplyAnswersUntilItsTimeIsUp() throws Exception {
        Province p = new Province();
        p.setName("Gauteng");
        ArrayList<Province> list = new ArrayList<>();
        list.add(p);
        // 60000 ms keeps "kept" alive through the test, while 1 ms lets "short" lapse during the 5
        // ms sleep.
        new Request<>(cb, "kept", 60000, svc.getCache()).success(list, null);
        new Request<>(cb, "short", 1, svc.getCache()).success(list, null);
        // Drops any callbacks the two success calls may have made, so got.get(0) below is tryGet's
        // own answer.
        got.clear();
        Thread.sleep(5);

        // A live entry with true as the second argument returns true and hands the cached list to
        // cb. With false, the same live entry gives false, and a lapsed entry gives false even
        // with true.
        assertTrue(svc.tryGet("kept", true, cb, App.listof(Province.class)));
        assertEquals("Gauteng", ((ArrayList<Province>) got.get(0)).get(0).getName());
        assertFalse(svc.tryGet("kept", false, cb, App.listof(Province.class)));
        assertFalse(svc.tryGet("short", true, cb, App.listof(Province.class)));
        // getNoExpire still returns the lapsed one-element list, so expiry hides the entry from
        // tryGet but leaves it stored.
        assertEquals(1, ((ArrayList<?>) svc.getCache().getNoExpire("short", App.listof(Province.class))).size());
    }

    @Test
    public void liveCacheServesItsObjectOnlyForItsTime() throws Exception {
        // The last argument is the lifetime in ms: 60000 outlives the 5 ms sleep, 1 does not, so
        // only "old" reads back as null.
        com.miritix.cache.Cache.add("last", "2016/08/03 01:05:09 PM", "2016/08/03 01:05:09 PM", 60000);
        com.miritix.cache.Cache.add("old", "x", "\"x\"", 1);
        Thread.sleep(5);
        assertEquals("2016/08/03 01:05:09 PM", com.miritix.cache.Cache.get("last", String.class));
        assertNull(com.miritix.cache.Cache.get("old", String.class));
    }
}
