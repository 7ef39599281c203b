package com.obvinor.puss.xmpp.connection;

import com.obvinor.puss.xmpp.connection.IImConnection;

oneway interface IConnectionCreationListener {
    void onConnectionCreated(IImConnection connection);
}
