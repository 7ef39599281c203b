package com.obvinor.puss.xmpp.connection;

import com.obvinor.puss.xmpp.connection.IConnectionListener;

/**
 * One IM connection of the service, shared with the UI (service/ImConnectionAdapter).
 * States: 0 logged out, 1 logging in, 2 logged in, 3 logging out, 4 suspending, 5 suspended,
 * 6 connect time-out, 7 invalid user or password, 8 logged in on another device.
 */
interface IImConnection {
    void registerConnectionListener(IConnectionListener listener);
    void unregisterConnectionListener(IConnectionListener listener);

    void login(boolean retry);
    void logout();
    void cancelLogin();
    void sendHeartbeat();

    int getState();
}
