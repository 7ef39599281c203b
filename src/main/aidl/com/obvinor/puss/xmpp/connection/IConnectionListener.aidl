package com.obvinor.puss.xmpp.connection;

import com.obvinor.puss.xmpp.connection.IImConnection;
import com.obvinor.puss.xmpp.engine.ImErrorInfo;

oneway interface IConnectionListener {
    void onStateChanged(IImConnection connection, int state, in ImErrorInfo error);
    void onUserPresenceUpdated(IImConnection connection);
    void onUpdatePresenceError(IImConnection connection, in ImErrorInfo error);
}
