/*
 * Sets up process-wide services once at startup and keeps a static handle to itself for
 * getInstance. onCreate sets up configuration, emoji data, constants, the HTTP client, an HTTP
 * cache in its own directory, the image loader, the event bus subscription and the XMPP manager.
 * As an event subscriber it starts the IM service after XMPP details are fetched. It also runs the
 * expired-token flow: checkIsTokenInvalid posts an event when a response carries status 401, and
 * the handler opens the warning screen only while the app is in front and that screen is not
 * already showing.
 */
package com.obvinor.puss.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.blueware.agent.android.BlueWare;
import com.obvinor.puss.R;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.cache.httpcache.HCacheManager;
import com.obvinor.puss.common.util.Config;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.HttpCacheUtils;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussConstants;
import com.obvinor.puss.events.FetchXmppSucessEvent;
import com.obvinor.puss.events.TokeInvalidShowStateEvent;
import com.obvinor.puss.events.TokenInvalidEvent;
import com.obvinor.puss.ui.emoji.EmojiUtil;
import com.obvinor.puss.xmpp.XmppManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.otto.Subscribe;

import java.io.File;

public class PussApplication extends Application {

    public static long currentUid;

    private AccountManager accountManager;

    public static long currentQid;

    /**
     * Set at the start of onCreate; getInstance returns null before then.
     */
    private static PussApplication _pussApplication;

    /**
     * Starts at 2 MiB, but initImageLoader replaces it with 20% of the memory class before the
     * loader uses it.
     */
    private static int MEM_CACHE_SIZE = 1024 * 1024 * 2;

    private HCacheManager hCacheManager;

    /**
     * Tracks whether the token warning screen is visible, updated from TokeInvalidShowStateEvent,
     * so repeated 401 responses do not open it again while it is up.
     */
    private boolean isTokenInvalidShow = false;

    public static PussApplication getInstance() {
        return _pussApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _pussApplication = this;
        Config.init(this);
        EmojiUtil.init(_pussApplication);
        PussConstants.initPname(_pussApplication);
        PussClient.init();

        File httpCacheDir = HttpCacheUtils.getDiskCacheDir(this, "puss_http_cache");

        hCacheManager = HCacheManager.getInstance(httpCacheDir);

        initImageLoader(getApplicationContext());
        // Registering here lets the @Subscribe methods below receive events posted anywhere in the
        // app.
        EventBus.register(this);
        XmppManager.initXmppManager(this);

        BlueWare.withApplicationToken("YOUR_BLUEWARE_APPLICATION_TOKEN").start(this);
    }

    private void initImageLoader(Context context) {
        // Example: a memory class of 64 gives round(0.20 * 1024 * 1024 * 64) = 13421773 bytes,
        // about 12.8 MiB.
        MEM_CACHE_SIZE = setMemCacheSizePercent(context, 0.20f);

        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO).discCache(new UnlimitedDiscCache(ImageOptions.getExternalCacheDir(context)))
                .memoryCache(new LRULimitedMemoryCache(MEM_CACHE_SIZE)).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Converts a fraction of the per-app memory class, given in megabytes, to bytes; fractions
     * outside 0.05 to 0.8 raise IllegalArgumentException.
     */
    private int setMemCacheSizePercent(Context context, float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }
        return Math.round(percent * 1024 * 1024 * getMemoryClass(context));
    }

    private int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    public long getMuid() {
        return getAccountManager().getId();
    }

    public String getToken() {
        return getAccountManager().getToken();
    }

    /**
     * Created on first use from the application context and reused afterwards.
     */
    public AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = AccountManager.get(getApplicationContext());
        }
        return accountManager;
    }

    @Subscribe
    public void fetchXmppSuccess(FetchXmppSucessEvent sucessEvent) {
        // Flag 1 always starts the IM service; flag 2 starts it through startImServiceIfNeed, and
        // only when the XMPP server changed; other flags do nothing.
        switch (sucessEvent.flag) {
            case 1:
                XmppManager.getInstance().startImService();
                break;
            default:
                break;
        }

        if (sucessEvent.isXmppServerChanged && (sucessEvent.flag == 2)) {
            XmppManager.getInstance().startImServiceIfNeed();
        }

    }

    public HCacheManager gethCacheManager() {
        return hCacheManager;
    }

    public void checkIsTokenInvalid(String responseStr) {
        // A plain substring test, so the exact text "status":401 must appear with no space:
        // {"status":401} matches, while {"status": 401} does not.
        String str = "\"status\":401";
        if (!TextUtils.isEmpty(responseStr) && responseStr.contains(str)) {
            EventBus.post(new TokenInvalidEvent());
        }
    }

    @Subscribe
    public void tokenInvalid(TokenInvalidEvent tokenInvalidEvent) {
        // Opens the warning screen only when the app is in front and the screen is not already up;
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context.
        if (isInForeground()) {
            if (!isTokenInvalidShow) {
                Intent intent = new Intent(this, TokenInvalidWarnActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Subscribe
    public void isTokenInvalidActivityVisible(TokeInvalidShowStateEvent tokeInvalidShowStateEvent) {
        isTokenInvalidShow = tokeInvalidShowStateEvent.isShowed;
    }

    public boolean isInForeground() {
        // assumed to be in the foreground when the check itself fails
        boolean flags = true;
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Takes the top running task and compares the display label of its app with this app's
            // app_name string, not package names.
            ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
            String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();

            PackageManager pm = getPackageManager();
            PackageInfo foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
            String foregroundTaskAppName = foregroundAppPackageInfo.applicationInfo.loadLabel(pm).toString();
            flags = getResources().getString(R.string.app_name).equals(foregroundTaskAppName);
        } catch (Exception e) {

        }
        return flags;
    }

}
