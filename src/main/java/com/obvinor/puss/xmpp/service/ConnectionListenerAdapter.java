/*
 * Each IConnectionListener callback posts a Runnable that calls the hook with a similar name:
 * onStateChanged calls onConnectionStateChange, onUpdatePresenceError calls
 * onUpdateSelfPresenceError, and onUserPresenceUpdated calls onSelfPresenceUpdated. The binder
 * thread returns as soon as the post is queued.
 */
package com.obvinor.puss.xmpp.service;

import android.os.Handler;

import com.obvinor.puss.xmpp.connection.IConnectionListener;
import com.obvinor.puss.xmpp.connection.IImConnection;
import com.obvinor.puss.xmpp.engine.ImErrorInfo;

/**
 * Takes the remote connection callbacks off the binder thread and hands them to the subclass on
 * the handler's thread.
 */
public class ConnectionListenerAdapter extends IConnectionListener.Stub {
    private final Handler mHandler;

    public ConnectionListenerAdapter(Handler handler) {
        mHandler = handler;
    }

    /**
     * The three hooks do nothing here, so a subclass overrides only the ones it needs; each hook
     * gets the arguments exactly as the binder callback received them.
     */
    public void onConnectionStateChange(IImConnection connection, int state, ImErrorInfo error) {
    }

    public void onUpdateSelfPresenceError(IImConnection connection, ImErrorInfo error) {
    }

    public void onSelfPresenceUpdated(IImConnection connection) {
    }

    @Override
    public void onStateChanged(final IImConnection connection, final int state, final ImErrorInfo error) {
        // The parameters are final so the Runnable can capture them; a Handler runs its posts in
        // order, so state changes reach the hook in the order they arrived.
        mHandler.post(new Runnable() {
            public void run() {
                onConnectionStateChange(connection, state, error);
            }
        });
    }

    @Override
    public void onUpdatePresenceError(final IImConnection connection, final ImErrorInfo error) {
        mHandler.post(new Runnable() {
            public void run() {
                onUpdateSelfPresenceError(connection, error);
            }
        });
    }

    @Override
    public void onUserPresenceUpdated(final IImConnection connection) {
        mHandler.post(new Runnable() {
            public void run() {
                onSelfPresenceUpdated(connection);
            }
        });
    }
}
