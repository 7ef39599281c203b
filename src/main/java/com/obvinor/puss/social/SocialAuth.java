package com.obvinor.puss.social;

/**
 * A platform's authorization: its access token, the user's id on the platform (QQ openid, Weibo
 * uid), the lifetime in seconds as the platform sent it, and the refresh token.
 */
public class SocialAuth {

    private final String token;
    private final String id;
    /**
     * Kept as the platform's text; it is parsed only in isExpired.
     */
    public String expires;
    public String refreshToken;
    /** When the authorization was received, in milliseconds. */
    public long time;

    public SocialAuth(String token, String id, String expires, String refreshToken, long time) {
        this.token = token;
        this.id = id;
        this.expires = expires;
        this.refreshToken = refreshToken;
        this.time = time;
    }

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    /**
     * A lifetime that is missing or not a number is taken as not expiring.
     */
    boolean isExpired(long now) {
        try {
            // With time 1,000,000 ms and expires "7200", this is expired after 8,200,000 ms. A
            // null expires also throws NumberFormatException.
            return now > time + Long.parseLong(expires) * 1000L;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
