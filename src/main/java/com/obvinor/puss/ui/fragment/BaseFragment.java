package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obvinor.puss.cache.httpcache.HCacheManager;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.ui.PussApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plain fragment base with the helpers of PussRootActivity: it is on the bus from onCreate to
 * onDestroy, so the subclasses' @Subscribe methods receive the results of the requests they start,
 * and it reads and writes the HTTP response cache.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy. A subclass overriding either must call
        // super, or it misses results or stays registered.
        EventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    protected String getTime() {
        // Month-day and 24-hour time, with no year. A new format is made per call because
        // SimpleDateFormat is not safe to share across threads.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * The time shown under the pull-to-refresh header; the same form as getTime.
     */
    protected String getRefreshTime() {
        return getTime();
    }

    private HCacheManager getCacheManager() {
        return PussApplication.getInstance().gethCacheManager();
    }

    protected void putResponse(String url, RequestParams params, String responseStr) {
        // Without a cache manager, puts are dropped and reads return null, as on a miss.
        if (getCacheManager() != null) {
            getCacheManager().putResponse(url, params, responseStr);
        }
    }

    protected String getResonse(String url, RequestParams params) {
        if (getCacheManager() != null) {
            return getCacheManager().getCacheResponse(url, params);
        }
        return null;
    }

    protected void checkIsTokenInvalid(String response) {
        PussApplication.getInstance().checkIsTokenInvalid(response);
    }
}
