/*
 * Checks the response cache end to end: how UrlUtils appends request parameters to a URL, that the
 * application's HCacheManager answers only for the same endpoint with equal parameters, and that
 * CacheTask can store raw JSON and parse it back into a typed PussModel.
 */
package com.obvinor.puss.cache;

import com.obvinor.puss.cache.httpcache.HCacheManager;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.PussApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The lists show their last answer first (J9, J16...): the response cache, keyed by the whole URL. */
@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest {

    @Test
    public void queryStringsJoinWithQuestionMarkOrAmpersand() {
        RequestParams params = new RequestParams();
        params.put("x", "1");
        assertEquals("a.json?x=1", UrlUtils.getUrlWithQueryString("a.json", params));
        // A URL that already has a query string gets the new pair after an ampersand, behind the
        // existing one.
        assertEquals("a.json?y=2&x=1", UrlUtils.getUrlWithQueryString("a.json?y=2", params));
        assertEquals("a.json", UrlUtils.getUrlWithQueryString("a.json", null));
    }

    @Test
    public void anAnswerIsKeptPerUrlAndParameters() {
        HCacheManager cache = PussApplication.getInstance().gethCacheManager();
        RequestParams page1 = new RequestParams();
        page1.put("page", "1");
        cache.putResponse(UrlUtils.EVENTS, page1, "{\"status\":200}");

        // A fresh RequestParams with the same pair still hits, so the lookup goes by the
        // parameters' content, not by the object.
        RequestParams again = new RequestParams();
        again.put("page", "1");
        assertEquals("{\"status\":200}", cache.getCacheResponse(UrlUtils.EVENTS, again));
        RequestParams page2 = new RequestParams();
        page2.put("page", "2");
        assertNull(cache.getCacheResponse(UrlUtils.EVENTS, page2));
        assertNull(cache.getCacheResponse(UrlUtils.MY_BOOKINGS, again));
    }

    @Test
    public void aCachedAnswerIsReadBackAsItsType() {
        // Called directly, doInBackground runs on the test thread: given a key and a JSON string
        // it stores, given only the key it reads back.
        new CacheTask<Topic>(null, Topic.class).doInBackground("topic/3", "{\"status\":200,\"attachment\":{\"id\":3,\"title\":\"驱虫药怎么选\"}}");
        PussModel<Topic> read = new CacheTask<Topic>(null, Topic.class).doInBackground("topic/3");
        assertEquals("驱虫药怎么选", read.attachment.title);
    }
}
