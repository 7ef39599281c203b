package com.obvinor.puss.common.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a GET (or of a POST that carries them in its URL). Keys keep the order in
 * which they were first put, and putting a key again replaces its value in place, so one instance
 * can be reused for several calls. A null key or value is left out.
 */
public class RequestParams {

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public synchronized void put(String key, String value) {
        // A null key or value is dropped silently. It does not remove a value put earlier for that
        // key.
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * "key=value" pairs joined by "&", each side URL-encoded as UTF-8; "" when empty.
     */
    public synchronized String getParamString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            // URLEncoder follows form encoding, so a space becomes "+". For example, "a b" gives
            // "a+b".
            result.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return result.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getParamString();
    }
}
