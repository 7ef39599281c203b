package com.obvinor.puss.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with one social platform. The platforms are kept in {@link #ALL} under the tags the
 * screens use ("qq", "weibo", "wechat"); an authorization is stored in the preferences per tag, so
 * the register screens and BindSocialToServerService read it back later with getSocialAuth.
 */
public abstract class SocialApi {

    /**
     * Holds KEY_CURRENT plus, for each tag, tag_token, tag_id, tag_expires, tag_refresh and
     * tag_time.
     */
    private static final String PREFS = "social_auth";
    private static final String KEY_CURRENT = "current";

    /**
     * One instance per platform for the whole process; each holds its last loaded auth.
     */
    public static final Map<String, SocialApi> ALL = new HashMap<String, SocialApi>();

    static {
        ALL.put("qq", new QQApi());
        ALL.put("weibo", new WeiboApi());
        ALL.put("wechat", new WeChatApi());
    }

    private final String tag;
    private SocialAuth auth;
    private Context appContext;

    protected SocialApi(String tag) {
        this.tag = tag;
    }

    /**
     * Records the platform whose authorization is under way, so that the activity's
     * onActivityResult hands the result to it.
     */
    public static void setCurrent(Context context, String tag) {
        // commit writes synchronously, so getCurrent sees the tag as soon as this returns.
        prefs(context).edit().putString(KEY_CURRENT, tag).commit();
    }

    /**
     * The platform recorded by setCurrent, or null when no authorization is under way.
     */
    public static SocialApi getCurrent(Context context) {
        String tag = prefs(context).getString(KEY_CURRENT, null);
        // An unknown tag also gives null.
        return tag == null ? null : ALL.get(tag);
    }

    private static SharedPreferences prefs(Context context) {
        // The application context lets any Context be passed in, and none is held.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Starts the platform's authorization; the callback gets the stored SocialAuth.
     */
    public abstract void login(Activity activity, LoginCallback callback);

    /**
     * Hands an activity result to the platform's SDK while its authorization is under way.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Whether an authorization is stored for this platform; it is loaded for isValid.
     */
    public boolean isAuthenticated(Context context) {
        // This loads the stored auth as a side effect, and isValid then reflects it.
        return getSocialAuth(context, null) != null;
    }

    /**
     * Whether the authorization loaded last has not expired yet.
     */
    public boolean isValid() {
        // False until getSocialAuth or authorized has run. A lifetime that is not a number counts
        // as valid.
        return auth != null && !auth.isExpired(System.currentTimeMillis());
    }

    /**
     * The stored authorization, or fallback when there is none.
     */
    public SocialAuth getSocialAuth(Context context, SocialAuth fallback) {
        // Kept so that cleanAuth can reach the preferences later without a Context.
        appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString(tag + "_token", null);
        // Only the token decides; the id, expires and refresh may be null, and the time defaults
        // to 0.
        if (token == null) {
            auth = null;
            return fallback;
        }
        auth = new SocialAuth(token, prefs.getString(tag + "_id", null),
                prefs.getString(tag + "_expires", null), prefs.getString(tag + "_refresh", null),
                prefs.getLong(tag + "_time", 0));
        return auth;
    }

    /**
     * Forgets the stored authorization, so that the next share or login authorizes again.
     */
    public void cleanAuth() {
        auth = null;
        // Before any getSocialAuth or authorized in this process, only the copy in memory is
        // cleared.
        if (appContext != null) {
            prefs(appContext).edit().remove(tag + "_token").remove(tag + "_id").remove(tag + "_expires")
                    .remove(tag + "_refresh").remove(tag + "_time").commit();
        }
    }

    /**
     * Stores a new authorization, ends the one under way and reports it to the callback.
     */
    protected void authorized(Context context, SocialAuth newAuth, LoginCallback callback) {
        appContext = context.getApplicationContext();
        auth = newAuth;
        // KEY_CURRENT is removed in the same commit, so getCurrent returns null from now on.
        prefs(context).edit().putString(tag + "_token", newAuth.getToken()).putString(tag + "_id", newAuth.getId())
                .putString(tag + "_expires", newAuth.expires).putString(tag + "_refresh", newAuth.refreshToken)
                .putLong(tag + "_time", newAuth.time).remove(KEY_CURRENT).commit();
        callback.success(newAuth);
    }

    /**
     * Ends the authorization under way and reports why it failed.
     */
    protected void failed(Context context, String message, LoginCallback callback) {
        // A failure also ends the authorization under way, so getCurrent gives null.
        prefs(context).edit().remove(KEY_CURRENT).commit();
        callback.failure(new LoginError(message));
    }
}
