/*
 * Reads the active network when each broadcast arrives instead of using the broadcast's extras. It
 * reduces that network to CONNECTED or NOT_CONNECTED and forwards both to the IM service in a
 * start intent; this receiver never sends UNKNOWN.
 */
package com.obvinor.puss.xmpp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Passes each connectivity change on to RemoteImService (ImServiceConstants.ACTION_NETWORK_STATE);
 * HeartbeatService registers it while it runs.
 */
public class NetworkConnectivityListener extends BroadcastReceiver {

    /** RemoteImService reads the ordinal, so the order stays. */
    public enum State {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null; it is sent as null and counts as NOT_CONNECTED, as
        // does a network that exists but is not connected yet.
        State state = info != null && info.isConnected() ? State.CONNECTED : State.NOT_CONNECTED;

        Intent serviceIntent = new Intent(ImServiceConstants.ACTION_NETWORK_STATE);
        serviceIntent.setComponent(ImServiceConstants.IM_SERVICE_COMPONENT);
        serviceIntent.putExtra("info", info);
        // The ordinal is sent, not the enum, so CONNECTED arrives as 1 and NOT_CONNECTED as 2.
        serviceIntent.putExtra("state", state.ordinal());
        context.startService(serviceIntent);
    }
}
