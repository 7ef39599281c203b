/*
 * Exposes an ImConnection to other processes through the IImConnection binder stub, keeping a
 * small integer state and relaying connection events to registered remote listeners. Binder calls
 * set the state and then drive the wrapped connection. The inner ConnectionListenerAdapter,
 * attached in the constructor, receives the connection's callbacks and updates the same state. It
 * then broadcasts those events through a RemoteCallbackList and asks RemoteImService to reconnect
 * or to drop this adapter.
 */
package com.obvinor.puss.xmpp.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.obvinor.puss.xmpp.connection.IConnectionListener;
import com.obvinor.puss.xmpp.connection.IImConnection;
import com.obvinor.puss.xmpp.engine.ConnectionListener;
import com.obvinor.puss.xmpp.engine.ImConnection;
import com.obvinor.puss.xmpp.engine.ImErrorInfo;

/**
 * ImConnection的远程代理,用来在service和UI之间共享ImConnection.
 */
public class ImConnectionAdapter extends IImConnection.Stub {
    private RemoteImService mService;
    private ImConnection mConnection;
    private ConnectionListenerAdapter mConnectionListener;
    /**
     * Values set here are 1 while logging in, 3 after logout and 4 when suspended; other values,
     * including 0, are copied from connection callbacks.
     */
    int mConnectionState = 0;

    /**
     * Every beginBroadcast on this list must be matched by finishBroadcast before the next one
     * starts.
     */
    final RemoteCallbackList<IConnectionListener> mRemoteConnListeners
            = new RemoteCallbackList<>();


    public ImConnectionAdapter(String userName, String password,
                               ImConnection connection, RemoteImService remoteImService) {
        mConnection = connection;
        mService = remoteImService;
        mConnectionListener = new ConnectionListenerAdapter();
        mConnection.addConnectionListener(mConnectionListener);
    }

    public ImConnection getAdaptee() {
        return mConnection;
    }

    public RemoteImService getContext() {
        return mService;
    }

    @Override
    public void registerConnectionListener(IConnectionListener listener) throws RemoteException {
        if (listener != null) {
            mRemoteConnListeners.register(listener);
        }
    }

    @Override
    public void unregisterConnectionListener(IConnectionListener listener) throws RemoteException {
        if (listener != null) {
            mRemoteConnListeners.unregister(listener);
        }
    }

    @Override
    public void login(boolean retry) throws RemoteException {
        mConnectionState = 1;
        mConnection.loginAsync(retry);
    }

    @Override
    public void logout() throws RemoteException {
        mConnectionState = 3;
        mConnection.logout();
    }

    @Override
    public void cancelLogin() throws RemoteException {
        // Only states 0 and 1 can be cancelled, so a connection that has reached 2 or higher is
        // left as is.
        if (mConnectionState < 2) {
            mConnectionState = 3;
            mConnection.logout();
        }
    }

    @Override
    public void sendHeartbeat() throws RemoteException {
        mConnection.sendHeartbeat(mService.getHeartbeatInterval());
    }


    public void networkTypeChanged() {
        mConnection.networkTypeChanged();
    }

    public void suspend() {
        mConnectionState = 4;
        mConnection.suspend();
    }


    @Override
    public int getState() throws RemoteException {
        return mConnectionState;
    }

    /**
     * The state becomes 1 even when the capability check below skips reconnection. Capability 3
     * gives 3 & 2 = 2 and reestablishes, while capability 1 gives 0 and does nothing.
     */
    void reestablishSession() {
        mConnectionState = 1;

        // 连接支持会话重建时才重建
        if ((mConnection.getCapability() & 2) != 0) {
            mConnection.reestablishSessionAsync(null);
        }
    }

    final class ConnectionListenerAdapter implements ConnectionListener {

        @Override
        public void onStateChanged(int state, ImErrorInfo error) {
            // Locks on the listener adapter itself; a report of 2 while logout has set 3 returns
            // before any broadcast, so a late connect cannot undo the logout.
            synchronized (this) {
                if (state == 2
                        && mConnectionState == 3) {
                    return;
                }
                if (state != 0) {
                    mConnectionState = state;
                }
            }

            // State 0 is stored here, outside the lock above.
            if (state == 0) {
                mConnectionState = state;
            } else if (state == 5 && error != null) {
                // re-establish session. give it 5 seconds. this will
                // prevent
                // repeated quick retry when server is not available.
                mService.scheduleReconnect(5000);
            }

            // Broadcasting under the list's own lock keeps two state callbacks from overlapping
            // their begin and finish calls; a RemoteException from one listener does not stop the
            // others.
            synchronized (mRemoteConnListeners) {
                final int N = mRemoteConnListeners.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IConnectionListener listener = mRemoteConnListeners.getBroadcastItem(i);
                    try {
                        listener.onStateChanged(ImConnectionAdapter.this, state, error);
                    } catch (RemoteException e) {
                    }
                }
                mRemoteConnListeners.finishBroadcast();
            }

            // Removal happens after the broadcast, so remote listeners still receive state 0 from
            // this adapter.
            if (state == 0) {
                // connection logs out
                mService.removeConnection(ImConnectionAdapter.this);
            }
        }

        @Override
        public void onUserPresenceUpdated() {
            final int N = mRemoteConnListeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                IConnectionListener listener = mRemoteConnListeners.getBroadcastItem(i);
                try {
                    listener.onUserPresenceUpdated(ImConnectionAdapter.this);
                } catch (RemoteException e) {
                    // The dead listener will be removed from the list by
                    // RemoteCallbackList
                }
            }
            mRemoteConnListeners.finishBroadcast();
        }

        @Override
        public void onUpdatePresenceError(ImErrorInfo error) {
            final int N = mRemoteConnListeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                IConnectionListener listener = mRemoteConnListeners.getBroadcastItem(i);
                try {
                    listener.onUpdatePresenceError(ImConnectionAdapter.this, error);
                } catch (RemoteException e) {
                    // The dead listener will be removed from the list by
                    // RemoteCallbackList
                }
            }
            mRemoteConnListeners.finishBroadcast();
        }

    }

}
