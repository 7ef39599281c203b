package com.obvinor.puss.xmpp.service;

import android.content.ComponentName;

public class ImServiceConstants {

    /**
     * An explicit component, so the heartbeat and network intents reach only RemoteImService. The
     * package must stay the app's own.
     */
    public static final ComponentName IM_SERVICE_COMPONENT = new ComponentName("com.obvinor.puss",
            "com.obvinor.puss.xmpp.service.RemoteImService");

    /** RemoteImService runs a heartbeat on an intent with this action. */
    public static final String ACTION_HEARTBEAT = "info.guardianproject.otr.app.im.SERVICE.HEARTBEAT";

    /**
     * RemoteImService takes a network change from an intent with this action, the NetworkInfo in
     * extra "info" and the NetworkConnectivityListener.State ordinal in extra "state".
     */
    public static final String ACTION_NETWORK_STATE = "info.guardianproject.otr.app.im.SERVICE.NETWORK_STATE";
}
