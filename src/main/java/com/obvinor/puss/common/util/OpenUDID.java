package com.obvinor.puss.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

/**
 * A device id that stays the same across starts: the Android id when the device has a usable one,
 * else a random 64-bit hex value, kept in preferences once made. syncContext must run before
 * getOpenUDIDInContext.
 */
public class OpenUDID {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    /** The value that many devices of one old Android release share. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static String openUDID;

    public static synchronized void syncContext(Context context) {
        // Once set, later calls keep the value whatever context they pass.
        if (openUDID != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A stored id takes precedence, so a later change of ANDROID_ID does not change the id.
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An id shorter than 8 characters is also treated as unusable.
            if (id == null || id.length() < 8 || BROKEN_ANDROID_ID.equals(id)) {
                // toHexString drops leading zeros, so a random id can be shorter than 16
                // characters.
                id = Long.toHexString(new SecureRandom().nextLong());
            }
            // commit writes before returning, so the id is stored before anyone reads it.
            prefs.edit().putString(PREF_KEY, id).commit();
        }
        openUDID = id;
    }

    /**
     * Null until syncContext has run.
     */
    public static String getOpenUDIDInContext() {
        return openUDID;
    }
}
