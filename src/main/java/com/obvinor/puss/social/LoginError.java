package com.obvinor.puss.social;

/**
 * Why a social platform authorization did not finish.
 */
public class LoginError {

    /**
     * The text passed to failed. For a Weibo error it includes the SDK's message.
     */
    public final String message;

    public LoginError(String message) {
        this.message = message;
    }
}
