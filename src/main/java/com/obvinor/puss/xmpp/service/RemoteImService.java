/*
 * Runs as a sticky Android service that owns the chat connections, stores them in a table keyed by
 * the current user id, and hands them to other processes through the IRemoteImService binder.
 * onCreate builds the table, a partial wake lock and the handlers, then starts HeartbeatService.
 * That service drives onStartCommand with heartbeat and network-state actions. Heartbeats count
 * toward a periodic push-bind check and ping every connection. Network changes update
 * mNetworkState, which then decides whether connections are suspended, re-established or
 * auto-logged in. The mNeedCheckAutoLogin flag is shared by all three paths and is cleared
 * whenever an auto-login is attempted, so each request is honoured at most once.
 */
package com.obvinor.puss.xmpp.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.ui.MainActivity;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.xmpp.connection.Debug;
import com.obvinor.puss.xmpp.connection.IConnectionCreationListener;
import com.obvinor.puss.xmpp.connection.IImConnection;
import com.obvinor.puss.xmpp.connection.IRemoteImService;
import com.obvinor.puss.xmpp.engine.ConnectionFactory;
import com.obvinor.puss.xmpp.engine.ImConnection;
import com.obvinor.puss.xmpp.engine.ImException;
import com.obvinor.puss.xmpp.service.NetworkConnectivityListener.State;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RemoteImService extends Service implements ImService {
    public long mHeartbeatInterval = 60 ;
    private static final int EVENT_SHOW_TOAST = 100;

    private static final String TAG = "GB.ImService";

    // number of heartbeats between push bind checks
    private static final int CHECK_PER_TIME_INTERVAL = 15;

    /**
     * Returns mHeartbeatInterval as stored; it is a public field, so it can be changed from
     * outside and this getter returns the changed value.
     */
    public long getHeartbeatInterval() {
        return mHeartbeatInterval;
    }
    private Handler mServiceHandler;

    public static void debug(String msg){
    	PussLog.pLog(TAG, msg);
    }	

    public static void debug(String message, Exception e) {
        Log.e(TAG, message, e);
    }

    /**
     * Stays null until the first network-state intent arrives, and null differs from
     * NOT_CONNECTED, so auto-login is allowed before any network event has been seen.
     */
    private NetworkConnectivityListener.State mNetworkState;

    /**
     * Keyed by the string form of the application's muid, so creating a second connection for the
     * same user replaces the earlier entry.
     */
    private Hashtable<String, ImConnectionAdapter> mConnections;

    private PowerManager.WakeLock mWakeLock;
    private Handler mHandler;

    private int mNetworkType;

	private boolean mNeedCheckAutoLogin;

    private int checkCounter = 0;

	private boolean mUseForeground = false;

    @Override
    public void onCreate() {
        mConnections = new Hashtable<String, ImConnectionAdapter>();
        mHandler = new Handler();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IM_WAKELOCK");
        mServiceHandler = new ServiceHandler();

        mNeedCheckAutoLogin = true;

        HeartbeatService.startBeating(getApplicationContext());

    }

    @SuppressWarnings("unused")
	private void startForegroundCompat(){
        Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name),
                System.currentTimeMillis());
        
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent launchIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
        notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), getString(R.string.review_message), launchIntent);
        
        startForeground(1000,  notification);
    }
    
    /**
     * Runs any pending auto-login before pinging, so a connection created here also receives this
     * heartbeat. Every Throwable is swallowed, so one failing connection stops the remaining pings
     * without stopping the service.
     */
    public void sendHeartbeat () {
	    try {
	        if (mNeedCheckAutoLogin && mNetworkState != State.NOT_CONNECTED) {
	        	debug("autoLogin from heartbeat");
	            mNeedCheckAutoLogin = false;
	            autoLogin();
	        }
	
	        debug("RemoteImService>> mNeedCheckAutoLogin: "+ mNeedCheckAutoLogin + " mConnections size:" + mConnections.size());

	        for (ImConnectionAdapter conn : mConnections.values()) {
	            conn.sendHeartbeat();
	        }
	    } catch (Throwable e) {
    	}
	}
	

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        Log.d(TAG, "ChatSecure: RemoteImService started");
        if(intent != null){
        	// Heartbeat
	        if ("info.guardianproject.otr.app.im.SERVICE.HEARTBEAT".equals(intent.getAction())) {
	            Log.d(TAG, "HEARTBEAT");
	            // If the wake lock is already held, this heartbeat is skipped entirely but the
	            // service still reports START_STICKY. The try/finally makes sure the lock is
	            // released even if the work throws.
	            if (!mWakeLock.isHeld()) {
	                try {
	                    mWakeLock.acquire();
	                    checkPushBind();
	                    sendHeartbeat();
	                } finally {
	                    mWakeLock.release();
	                }
	            }
	            return Service.START_STICKY;
	        }
	        
	        // check network
	        if("info.guardianproject.otr.app.im.SERVICE.NETWORK_STATE".equals(intent.getAction())){
	            final NetworkInfo info = (NetworkInfo) intent.getParcelableExtra("info");
	            // The state travels as an enum ordinal, and a missing extra maps to ordinal 0.
	            final State state = State.values()[intent.getIntExtra("state", 0)];
	            // As with the heartbeat, a network event that arrives while the wake lock is held
	            // is dropped rather than queued.
	            if (!mWakeLock.isHeld()) {
	                try {
	                    mWakeLock.acquire();
	                    networkStateChanged(info, state);
	                } finally {
	                    mWakeLock.release();
	                }
	            }
	            return Service.START_STICKY;
	        } 
	        
	        // Only an explicit autologin extra changes the flag, so a plain start intent leaves
	        // any pending request in place.
	        if(intent.hasExtra("autologin"))
	        {
	        	mNeedCheckAutoLogin = intent.getBooleanExtra("autologin", false);  
	        }
        }

        debug("ImService.onStart, checkAutoLogin=" + mNeedCheckAutoLogin +
        		" intent =" + intent + " startId =" + startId);

        if (mNeedCheckAutoLogin && mNetworkState != State.NOT_CONNECTED) {
            mNeedCheckAutoLogin = false;
            autoLogin();
        }
        
        return Service.START_STICKY;
    }
    
    /**
     * Called once per heartbeat. On the 15th call it starts FetchXmppServerAndBindService with
     * argument 2 and resets the counter to 0, so the check repeats every 15 heartbeats.
     */
    private void checkPushBind(){
    	checkCounter++; 
    	if(checkCounter >= CHECK_PER_TIME_INTERVAL){
    		Intent i = FetchXmppServerAndBindService.newIntent(getApplicationContext(), 2);
    		startService(i);
    		checkCounter = 0;
    	}
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        
    }

    /**
     * Only creates a connection when the table is empty, so repeated triggers do not stack
     * connections. If creation fails and returns null, the exception from getState is absorbed by
     * the outer catch.
     */
    private void autoLogin() {
        if (!mConnections.isEmpty()) {
            debug("Got autoLogin request, but we have one or more connections");
            return;
        }
        IImConnection conn = createConnection();
        try {
            // 2: logged in
            if (conn.getState() != 2) {
                try {
                    conn.login(true);
                } catch (RemoteException e) {
                }
            }
        } catch (Exception ax) {

        }
    }

    @Override
    public void onDestroy() {
    	HeartbeatService.stopBeating(getApplicationContext());
        Log.w(TAG,"ImService stopped.");
        // Each connection is asked to log out in turn; a RemoteException from one is printed and
        // the loop moves on to the next.
        for (ImConnectionAdapter conn : mConnections.values()) {

            try {
                conn.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if(mUseForeground){
        	stopForeground(true);
        }
    }

	@Override
	public void onTaskRemoved(Intent rootIntent) {
	}



    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    @Override
    public void showToast(CharSequence text, int duration) {
        // Packs the duration into arg1 and the text into obj of a message addressed to
        // mServiceHandler.
        Message msg = Message.obtain(mServiceHandler, EVENT_SHOW_TOAST, duration, 0, text);
        msg.sendToTarget();
    }

    /**
     * Network availability is checked both when the task is scheduled and again inside
     * reestablishConnections when it runs, so a reconnect queued before the network drops does
     * nothing.
     */
    public void scheduleReconnect(long delay) {
        if (isNetworkAvailable()) {
            mServiceHandler.postDelayed(new Runnable(){
                public void run() {
                    reestablishConnections();
                }}, delay);
        }
    }

    final RemoteCallbackList<IConnectionCreationListener> mRemoteListeners
            = new RemoteCallbackList<IConnectionCreationListener>();

    /**
     * The one-element array lets the anonymous Runnable hand its result back to this method; if it
     * never assigns a value, the caller receives null.
     */
    IImConnection createConnection() {
        final IImConnection[] results = new IImConnection[1];
        Debug.wrapExceptions(new Runnable() {
            public void run() {
            	results[0] = do_createConnection();
            }
        });
        return results[0];
    }

    IImConnection do_createConnection() {
        ImConnectionAdapter conn = null;

        try {
            ConnectionFactory factory = ConnectionFactory.getInstance();
            ImConnection imconn = factory.createConnection(this);

            // The adapter is registered in the table before listeners are told about it, so a
            // listener that calls getActiveConnections already sees it.
            conn = new ImConnectionAdapter("xy@chat.example", "xy", imconn, this);

            mConnections.put(""+PussApplication.getInstance().getMuid(), conn);

            // beginBroadcast and finishBroadcast must be paired; a listener that throws
            // RemoteException is skipped so the others are still notified.
            int N = mRemoteListeners.beginBroadcast();
            for (int i=0; i<N; i++) {
                IConnectionCreationListener listener
                            = mRemoteListeners.getBroadcastItem(i);
                try {
                    listener.onConnectionCreated(conn);
                } catch (RemoteException e) {
                    // Ignore -- this could be a dead app...
                }                
            }
            mRemoteListeners.finishBroadcast();

        } catch (ImException e) {
        	conn = null;
        }
        return conn;
    }

    void removeConnection(ImConnectionAdapter connection) {
        // Removes by identity through the values view, which drops the matching entry from the
        // table whatever key it was stored under.
        mConnections.values().remove(connection);

    }

    boolean isNetworkAvailable() {
        return mNetworkState == State.CONNECTED;
    }

    void networkStateChanged(NetworkInfo info, NetworkConnectivityListener.State state) {
        mNetworkState = state;
        int oldType = mNetworkType;
        debug( "networkStateChanged:" + mNetworkState);

        // A null NetworkInfo gives type -1. For example, a switch from Wi-Fi to mobile while
        // CONNECTED changes the type, so every connection gets networkTypeChanged.
        mNetworkType = info != null ? info.getType() : -1;

        if ((mNetworkType != oldType) && isNetworkAvailable()) {
            for (ImConnectionAdapter conn : mConnections.values()) {
                conn.networkTypeChanged();
            }
        }

        NetworkInfo.State infoState = info != null ? info.getState() : NetworkInfo.State.DISCONNECTED;
        // NetworkInfo states other than CONNECTED and DISCONNECTED fall through without any
        // action.
        switch (infoState) {
        case CONNECTED:
            // A pending auto-login takes priority and returns early, so reestablishConnections is
            // skipped on this event.
            if (mNeedCheckAutoLogin) {
                    mNeedCheckAutoLogin = false;
                    autoLogin();
                    return;
                }
                reestablishConnections();
            break;
        case DISCONNECTED:
            // Suspends only when the service's own state is not CONNECTED, so a disconnect report
            // for a secondary network does not suspend live connections.
            if (!isNetworkAvailable()) {
                suspendConnections();
            }
            break;
        }

    }

    void reestablishConnections() {
        if (isNetworkAvailable()) {
            for (ImConnectionAdapter conn : mConnections.values()) {
                try {
                    // 5: suspended
                    if (conn.getState() == 5) {
                        conn.reestablishSession();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void suspendConnections() {
        for (ImConnectionAdapter conn : mConnections.values()) {
                conn.suspend();
        }
    }
    
    public ImConnectionAdapter getConnection(String conn){
    	return mConnections.get(conn);
    }
    private final class ServiceHandler extends Handler {
        public ServiceHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            default :
                break;
            }
        }
    }
    
    /**
     * Binder exposed to clients. Null listeners are ignored on register and unregister, and
     * getActiveConnections returns a fresh list of binders built from the table at the time of the
     * call.
     */
    private final IRemoteImService.Stub mBinder = new IRemoteImService.Stub() {

        @Override
        public void addConnectionCreatedListener(IConnectionCreationListener listener) {
            if (listener != null) {
                mRemoteListeners.register(listener);
            }
        }

        @Override
        public void removeConnectionCreatedListener(IConnectionCreationListener listener) {
            if (listener != null) {
                mRemoteListeners.unregister(listener);
            }
        }

        @Override
        public IImConnection createConnection() {
            return RemoteImService.this.createConnection();
        }

        @Override
        public List getActiveConnections() {

            List<IBinder> result = new ArrayList<IBinder>(mConnections.size());
            for (IImConnection conn : mConnections.values()) {
                result.add(conn.asBinder());
            }
            return result;
        }

        @Override
        public void dismissNotifications() {
        }

        @Override
        public void dismissChatNotification() {
        }
    };

	private boolean mKillProcessOnStop = false;




}
