package com.obvinor.puss.xmpp.connection;

import com.obvinor.puss.xmpp.connection.IConnectionCreationListener;
import com.obvinor.puss.xmpp.connection.IImConnection;

/** The binder of service/RemoteImService. */
interface IRemoteImService {
    void addConnectionCreatedListener(IConnectionCreationListener listener);
    void removeConnectionCreatedListener(IConnectionCreationListener listener);

    IImConnection createConnection();

    /** The binders of the live connections (IImConnection.Stub.asInterface turns each back). */
    List getActiveConnections();

    void dismissNotifications();
    void dismissChatNotification();
}
