/*
 * Singleton that starts, binds and stops a remote IM service, tracks the active connection of the
 * current user, and turns connection state changes into numeric events posted to registered
 * Handlers through a Broadcaster. initXmppManager must run before getInstance, which returns null
 * until then. One of the startImService methods starts and binds the service and creates the
 * connection listener. On bind, mImServiceConn stores the stub, loads existing connections,
 * flushes queued messages and announces EVENT_SERVICE_CONNECTED. Each stored connection reports
 * through MyConnListener, which maps its state codes to events. The stop methods log out and
 * unbind.
 */
package com.obvinor.puss.xmpp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.xmpp.connection.IConnectionCreationListener;
import com.obvinor.puss.xmpp.connection.IImConnection;
import com.obvinor.puss.xmpp.connection.IRemoteImService;
import com.obvinor.puss.xmpp.engine.ImErrorInfo;
import com.obvinor.puss.xmpp.service.ConnectionListenerAdapter;
import com.obvinor.puss.xmpp.service.FetchXmppServerAndBindService;
import com.obvinor.puss.xmpp.service.ImServiceConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmppManager {
    /**
     * Event codes act both as Broadcaster keys and as Message.what values: 1xx for the service and
     * connection creation, 2xx for connection state, 3xx for presence, and 4xx/5xx for login
     * errors.
     */
    public static final int EVENT_SERVICE_CONNECTED = 100;

    public static final int EVENT_CONNECTION_CREATED = 150;

    public static final int EVENT_CONNECTION_LOGGING_IN = 200;

    public static final int EVENT_CONNECTION_LOGGED_IN = 201;

    public static final int EVENT_CONNECTION_LOGGING_OUT = 202;

    public static final int EVENT_CONNECTION_DISCONNECTED = 203;

    public static final int EVENT_CONNECTION_SUSPENDED = 204;

    public static final int EVENT_USER_PRESENCE_UPDATED = 300;

    public static final int EVENT_UPDATE_USER_PRESENCE_ERROR = 301;

    public static final int EVENT_XMPP_CONNECT_TIME_OUT = 401;

    public static final int EVENT_XMPP_INVALID_USER_PASSWORD = 402;

    public static final int EVENT_XMPP_USER_LOGINED_IN_OTHER_DEVICE = 501;

    private PussApplication mApplication;
    Broadcaster mBroadcaster;
    MyConnListener mConnectionListener;
    IRemoteImService mImService;
    /**
     * Keyed by the current user's muid from PussApplication rather than by connection, so at most
     * one connection per muid is kept; several methods guard it with its own monitor.
     */
    HashMap<Long, IImConnection> mConnections; // muid -> active connection
    /**
     * Messages here are sent to their targets and then cleared once the service connects, under
     * the list's own monitor.
     */
    ArrayList<Message> mQueue = new ArrayList<Message>();

    /**
     * Replaced on every initXmppManager call, which drops any Handlers registered on the earlier
     * instance.
     */
    private static XmppManager instance;

    /**
     * The connection listener is not created here but in the startImService methods, so
     * connections must not be registered before one of those runs.
     */
    private XmppManager(PussApplication application) {
        super();
        mApplication = application;
        mConnections = new HashMap<Long, IImConnection>();
        mBroadcaster = new Broadcaster();
    }

    public static void initXmppManager(PussApplication application) {
        instance = new XmppManager(application);
    }

    public static XmppManager getInstance() {
        return instance;
    }

    /**
     * Both fetch starters launch FetchXmppServerAndBindService and differ only in the integer
     * passed to newIntent.
     */
    public void startFetchAndCheckService() {
        mApplication.startService(FetchXmppServerAndBindService.newIntent(
                mApplication, 1));
    }

    public void startFetchServerMinusService() {
        mApplication.startService(FetchXmppServerAndBindService.newIntent(
                mApplication, 3));
    }

    public synchronized void startImServiceIfNeed() {
        startImServiceIfNeed(false);
    }

    /**
     * With isBoot true the service is only started, without a new listener or a bind; otherwise it
     * is started if no stub is held and bound in either case.
     */
    public synchronized void startImServiceIfNeed(boolean isBoot) {
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(ImServiceConstants.IM_SERVICE_COMPONENT);
        serviceIntent.putExtra("autologin", true);

        // A null stub means no bind has completed, so the service is started and, outside boot, a
        // fresh listener replaces any earlier one.
        if (mImService == null) {
            mApplication.startService(serviceIntent);
            if (!isBoot) {
                mConnectionListener = new MyConnListener(new Handler());
            }
        }

        // mImServiceConn is assigned at construction and never reassigned, so in practice only
        // isBoot decides whether to bind.
        if (mImServiceConn != null && !isBoot) {
            mApplication.bindService(serviceIntent, mImServiceConn,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Restarts from scratch: stopImService logs out and drops every connection and clears the
     * stub, so the null branch always runs and a new listener is always made before binding.
     */
    public synchronized void startImService() {
        stopImService();

        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(ImServiceConstants.IM_SERVICE_COMPONENT);
        serviceIntent.putExtra("autologin", true);

        if (mImService == null) {
            mApplication.startService(serviceIntent);
            mConnectionListener = new MyConnListener(new Handler());
        }

        mApplication.bindService(serviceIntent, mImServiceConn,
                Context.BIND_AUTO_CREATE);
        mApplication.startService(serviceIntent);
    }

    /**
     * The event code is passed as both the key and the Message.what, so handlers receive the event
     * number as msg.what.
     */
    public void registerForBroadcastEvent(int event, Handler handler) {
        mBroadcaster.request(event, handler, event);
    }

    public void unregisterForBroadcastEvent(int event, Handler handler) {
        mBroadcaster.cancelRequest(event, handler, event);
    }

    /**
     * Subscribes the handler to ten events; EVENT_SERVICE_CONNECTED and
     * EVENT_XMPP_USER_LOGINED_IN_OTHER_DEVICE are not included and need registerForBroadcastEvent.
     */
    public void registerForConnEvents(Handler handler) {
        mBroadcaster
                .request(EVENT_CONNECTION_CREATED, handler,
                        EVENT_CONNECTION_CREATED);
        mBroadcaster
                .request(EVENT_CONNECTION_LOGGING_IN, handler,
                        EVENT_CONNECTION_LOGGING_IN);
        mBroadcaster
                .request(EVENT_CONNECTION_LOGGED_IN, handler,
                        EVENT_CONNECTION_LOGGED_IN);
        mBroadcaster.request(EVENT_CONNECTION_LOGGING_OUT, handler,
                EVENT_CONNECTION_LOGGING_OUT);
        mBroadcaster.request(EVENT_CONNECTION_SUSPENDED, handler,
                EVENT_CONNECTION_SUSPENDED);
        mBroadcaster.request(EVENT_CONNECTION_DISCONNECTED, handler,
                EVENT_CONNECTION_DISCONNECTED);
        mBroadcaster.request(EVENT_USER_PRESENCE_UPDATED, handler,
                EVENT_USER_PRESENCE_UPDATED);
        mBroadcaster.request(EVENT_UPDATE_USER_PRESENCE_ERROR, handler,
                EVENT_UPDATE_USER_PRESENCE_ERROR);

        mBroadcaster.request(EVENT_XMPP_CONNECT_TIME_OUT, handler,
                EVENT_XMPP_CONNECT_TIME_OUT);
        mBroadcaster.request(EVENT_XMPP_INVALID_USER_PASSWORD, handler,
                EVENT_XMPP_INVALID_USER_PASSWORD);
    }

    /**
     * Must cancel exactly the set that registerForConnEvents requests, or the handler keeps
     * receiving the events left out.
     */
    public void unregisterForConnEvents(Handler handler) {
        mBroadcaster.cancelRequest(EVENT_CONNECTION_CREATED, handler,
                EVENT_CONNECTION_CREATED);
        mBroadcaster.cancelRequest(EVENT_CONNECTION_LOGGING_IN, handler,
                EVENT_CONNECTION_LOGGING_IN);
        mBroadcaster.cancelRequest(EVENT_CONNECTION_LOGGED_IN, handler,
                EVENT_CONNECTION_LOGGED_IN);
        mBroadcaster.cancelRequest(EVENT_CONNECTION_LOGGING_OUT, handler,
                EVENT_CONNECTION_LOGGING_OUT);
        mBroadcaster.cancelRequest(EVENT_CONNECTION_SUSPENDED, handler,
                EVENT_CONNECTION_SUSPENDED);
        mBroadcaster.cancelRequest(EVENT_CONNECTION_DISCONNECTED, handler,
                EVENT_CONNECTION_DISCONNECTED);
        mBroadcaster.cancelRequest(EVENT_USER_PRESENCE_UPDATED, handler,
                EVENT_USER_PRESENCE_UPDATED);
        mBroadcaster.cancelRequest(EVENT_UPDATE_USER_PRESENCE_ERROR, handler,
                EVENT_UPDATE_USER_PRESENCE_ERROR);

        mBroadcaster.cancelRequest(EVENT_XMPP_CONNECT_TIME_OUT, handler,
                EVENT_XMPP_CONNECT_TIME_OUT);
        mBroadcaster.cancelRequest(EVENT_XMPP_INVALID_USER_PASSWORD, handler,
                EVENT_XMPP_INVALID_USER_PASSWORD);
    }

    void broadcastConnEvent(int what, ImErrorInfo error) {
        // Both arg1 and arg2 are 1, and obj carries the error, which is null for creation and
        // manual state events; the target is null because the Broadcaster dispatches to
        // subscribers.
        Message msg = Message.obtain(null, what, 1, 1, error);
        mBroadcaster.broadcast(msg);
    }

    /**
     * Stop the ImService, if it's inactive. For example, if there's no active
     * connections.
     */
    public synchronized void stopImServiceIfInactive() {
        // Active means at least one connection is stored; an empty map triggers the shutdown.
        boolean active = !mConnections.isEmpty();
        if (!active) {
            log("stop ImService because there's no active connections");
            // Unbinding happens only while a stub is held, but stopService is issued either way.
            if (mImService != null) {
                mApplication.unbindService(mImServiceConn);
                mImService = null;
            }
            Intent intent = new Intent();
            intent.setComponent(ImServiceConstants.IM_SERVICE_COMPONENT);
            mApplication.stopService(intent);
        }
    }

    public synchronized void stopImService() {
        log("stop ImService because user is log out!");
        // Each stored connection is logged out; a RemoteException on one is printed and the loop
        // moves on to the rest.
        if (mConnections != null && mConnections.size() > 0) {
            for (Map.Entry<Long, IImConnection> entry : mConnections.entrySet()) {
                IImConnection conn = mConnections.get(entry.getKey());
                if (conn != null) {
                    try {
                        conn.logout();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared under the map's monitor, the same lock taken by the creation listener and
            // fetchActiveConnections.
            synchronized (mConnections) {
                mConnections.clear();
            }
        }
        if (mImService != null) {
            mApplication.unbindService(mImServiceConn);
            mImService = null;
        }
        Intent intent = new Intent();
        intent.setComponent(ImServiceConstants.IM_SERVICE_COMPONENT);
        mApplication.stopService(intent);
    }

    /**
     * Gets its Handler from the start methods and maps the remote state codes to the event
     * constants.
     */
    private final class MyConnListener extends ConnectionListenerAdapter {

        public MyConnListener(Handler handler) {
            super(handler);
        }

        @Override
        public void onConnectionStateChange(IImConnection connection,
                int state, ImErrorInfo error) {
            // -1 marks an unmapped state, which is never broadcast; for example state 2 becomes
            // EVENT_CONNECTION_LOGGED_IN (201) and is broadcast with the given error.
            int event = -1;
            try {
                switch (state) {
                case 1:
                    event = EVENT_CONNECTION_LOGGING_IN;
                    break;

                case 5:
                    event = EVENT_CONNECTION_SUSPENDED;
                    break;

                case 2:
                    event = EVENT_CONNECTION_LOGGED_IN;
                    break;

                // A disconnect removes the current muid's entry and then stops the service when no
                // connections remain.
                case 0:
                    event = EVENT_CONNECTION_DISCONNECTED;
                    mConnections.remove(Long.valueOf(PussApplication
                            .getInstance().getMuid()));
                    stopImServiceIfInactive();
                    break;

                case 3:
                    event = EVENT_CONNECTION_LOGGING_OUT;
                    break;

                case 6:
                    event = EVENT_XMPP_CONNECT_TIME_OUT;
                    break;

                case 7:
                    event = EVENT_XMPP_INVALID_USER_PASSWORD;
                    break;

                case 8:
                    event = EVENT_XMPP_USER_LOGINED_IN_OTHER_DEVICE;
                    break;
                }

                if (event != -1)
                    broadcastConnEvent(event, error);
            } catch (Exception e) {
            }
        }

        @Override
        public void onUpdateSelfPresenceError(IImConnection conn,
                ImErrorInfo error) {

        }

        @Override
        public void onSelfPresenceUpdated(IImConnection conn) {

        }

    }

    /**
     * Linked to the service binder on connect; its callback does nothing, so state is cleared only
     * by onServiceDisconnected.
     */
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {

        }
    };

    /**
     * The order matters: the stub must be stored before fetchActiveConnections, which returns
     * early on null, and the connected event is broadcast last so subscribers see the connections
     * already loaded.
     */
    private ServiceConnection mImServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log("service connected");
            mImService = IRemoteImService.Stub.asInterface(service);

            try {
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            fetchActiveConnections();

            // Queued messages are flushed only after the connections are fetched, so their targets
            // find them in place.
            synchronized (mQueue) {
                for (Message msg : mQueue) {
                    msg.sendToTarget();
                }
                mQueue.clear();
            }
            Message msg = Message.obtain(null, EVENT_SERVICE_CONNECTED);
            mBroadcaster.broadcast(msg);
        }

        // Clears the map without logging out, because the remote side is already gone; a new bind
        // must follow to restore state.
        public void onServiceDisconnected(ComponentName name) {
            log("service disconnected");

            mConnections.clear();
            mImService = null;
        }
    };

    /**
     * Called by the remote service; the connection is stored and given the listener only when the
     * current muid has no entry, yet EVENT_CONNECTION_CREATED is broadcast either way.
     */
    private final IConnectionCreationListener mConnCreationListener = new IConnectionCreationListener.Stub() {
        @Override
        public void onConnectionCreated(IImConnection conn)
                throws RemoteException {
            synchronized (mConnections) {
                if (!mConnections.containsKey(PussApplication.getInstance()
                        .getMuid())) {
                    mConnections.put(PussApplication.getInstance().getMuid(),
                            conn);
                    conn.registerConnectionListener(mConnectionListener);
                }

            }
            broadcastConnEvent(EVENT_CONNECTION_CREATED, null);
        }
    };

    private void fetchActiveConnections() {
        if (mImService != null) {

            // Get all active connections
            try {
                // The creation listener is added before existing connections are read, so one
                // created in between is still reported.
                mImService
                        .addConnectionCreatedListener(mConnCreationListener);

                synchronized (mConnections) {
                    List<IBinder> binderList = (List<IBinder>) mImService.getActiveConnections();
                    // Every binder is checked against the same muid key, so with an empty map and
                    // two binders only the first is stored and given the listener.
                    for (IBinder binder : binderList) {
                        IImConnection conn = IImConnection.Stub
                                .asInterface(binder);
                        if (!mConnections.containsKey(PussApplication
                                .getInstance().getMuid())) {
                            mConnections.put(PussApplication.getInstance()
                                    .getMuid(), conn);
                            conn.registerConnectionListener(mConnectionListener);
                        }

                    }
                }
            } catch (RemoteException e) {
                Log.e("SampleImApp", "fetching active connections", e);
            }
        }
    }

    /**
     * Every log line from this class uses the tag SampleImApp.
     */
    static final void log(String log) {
        PussLog.pLog("SampleImApp", log);
    }

    public IRemoteImService getRemoteImService() {
        return mImService;
    }

    /**
     * Re-emits the current state of the current muid's connection, with no error attached, for
     * handlers that subscribed after the change; only states 0, 1, 2, 3 and 5 are mapped.
     */
    public void manualBroadcastState() {
        if (mConnections != null && mConnections.size() > 0) {
            IImConnection conn = mConnections.get(PussApplication.getInstance()
                    .getMuid());
            if (conn != null) {
                try {
                    int event = -1;
                    switch (conn.getState()) {
                    case 1:
                        event = EVENT_CONNECTION_LOGGING_IN;
                        break;

                    case 5:
                        event = EVENT_CONNECTION_SUSPENDED;
                        break;

                    case 2:
                        event = EVENT_CONNECTION_LOGGED_IN;
                        break;

                    // Same cleanup as the listener: the entry is removed and the service is
                    // stopped if the map is now empty.
                    case 0:
                        event = EVENT_CONNECTION_DISCONNECTED;
                        mConnections.remove(Long.valueOf(PussApplication
                                .getInstance().getMuid()));
                        stopImServiceIfInactive();
                        break;

                    case 3:
                        event = EVENT_CONNECTION_LOGGING_OUT;
                        break;
                    }

                    if (event != -1)
                        broadcastConnEvent(event, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
