package com.obvinor.puss.xmpp.engine;

/**
 * A connection cannot be made (no account or no XMPP server known yet).
 */
public class ImException extends Exception {

    /**
     * A checked exception, so every caller must handle a connection that cannot be made.
     */
    public ImException(String message) {
        super(message);
    }
}
