package com.obvinor.puss.common.util;

import com.obvinor.puss.cache.httpcache.HCache;

/**
 * The form in which a password goes to the server: the lower-case hex MD5 of its UTF-8 bytes (the
 * digest the HTTP cache already makes for its keys). Register, login and reset all use it, so the
 * server compares like with like.
 */
public class EncryptUtils {

    public static String encrypt(String text) {
        // The same text always gives the same 32-character hex string.
        return HCache.md5Hex(text);
    }
}
