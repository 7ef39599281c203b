package com.obvinor.puss.xmpp.engine;

/**
 * Told by an ImConnection of its state changes (the states of ImConnection); called on the
 * connection's own threads.
 */
public interface ConnectionListener {

    /**
     * @param error null unless the change was caused by an error
     */
    void onStateChanged(int state, ImErrorInfo error);

    /**
     * Like onStateChanged, this runs on a connection thread; UI work has to be posted.
     */
    void onUserPresenceUpdated();

    void onUpdatePresenceError(ImErrorInfo error);
}
