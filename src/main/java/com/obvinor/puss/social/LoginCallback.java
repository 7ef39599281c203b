package com.obvinor.puss.social;

/**
 * Result of a social platform authorization started by {@link SocialApi#login}.
 */
public interface LoginCallback {

    /**
     * Called after the authorization has been stored.
     */
    void success(SocialAuth auth);

    /**
     * Also called when the user cancels; the message says which it was.
     */
    void failure(LoginError error);
}
