/*
 * Started and stopped through its two static helpers, the service does its work only in onCreate
 * and onDestroy. Creation schedules a repeating wake-up alarm and registers the connectivity
 * receiver, and destruction cancels and unregisters both. A start while it is already running
 * creates nothing again, because Android calls onCreate once per running instance.
 */
package com.obvinor.puss.xmpp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * While it runs, an alarm sends RemoteImService a heartbeat intent every interval, and network
 * changes are passed on to RemoteImService by a NetworkConnectivityListener.
 */
public class HeartbeatService extends Service {
    /** Matches RemoteImService.mHeartbeatInterval (seconds). */
    private static final long HEARTBEAT_INTERVAL = 60 * 1000;

    private NetworkConnectivityListener mNetworkListener;

    public static void startBeating(Context context) {
        context.startService(new Intent(context, HeartbeatService.class));
    }

    public static void stopBeating(Context context) {
        context.stopService(new Intent(context, HeartbeatService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first alarm comes one interval (60 000 ms) after creation; inexact repeating lets
        // the system batch it with other alarms, and ELAPSED_REALTIME_WAKEUP counts sleep time and
        // wakes the device.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, heartbeatIntent());

        mNetworkListener = new NetworkConnectivityListener();
        registerReceiver(mNetworkListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // cancel finds the alarm through an equal PendingIntent, so heartbeatIntent must keep
        // building the same action, component and request code 0.
        am.cancel(heartbeatIntent());
        unregisterReceiver(mNetworkListener);
        super.onDestroy();
    }

    private PendingIntent heartbeatIntent() {
        Intent intent = new Intent(ImServiceConstants.ACTION_HEARTBEAT);
        intent.setComponent(ImServiceConstants.IM_SERVICE_COMPONENT);
        // FLAG_UPDATE_CURRENT reuses the single PendingIntent for request code 0, and
        // FLAG_IMMUTABLE keeps the intent's content from being changed by whoever fires it.
        return PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so there is no binder to return.
        return null;
    }
}
