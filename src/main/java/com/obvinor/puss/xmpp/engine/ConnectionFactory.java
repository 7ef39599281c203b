/*
 * Returns one lazily created instance whose createConnection reads the stored server, uid and
 * token from AccountPreference. It throws ImException when the server has no IP or when the
 * account is missing, before any ImConnection is built.
 */
package com.obvinor.puss.xmpp.engine;

import android.content.Context;
import android.text.TextUtils;

import com.obvinor.puss.account.AccountPreference;
import com.obvinor.puss.xmpp.service.ImService;

/**
 * Makes the connection of the signed-in user to the XMPP server fetched by
 * FetchXmppServerAndBindService: JID uid@server-address, the user's token as password.
 */
public class ConnectionFactory {
    private static ConnectionFactory sInstance;

    private ConnectionFactory() {
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized ConnectionFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectionFactory();
        }
        return sInstance;
    }

    public ImConnection createConnection(ImService service) throws ImException {
        Context context = service.getApplicationContext();
        AccountPreference preference = new AccountPreference(context);
        XmppServer server = preference.getXmppServer();
        long uid = preference.getUid();
        String token = preference.getToken();
        if (server == null || TextUtils.isEmpty(server.getIp())) {
            throw new ImException("no XMPP server fetched yet");
        }
        // A uid of 0 is taken as signed out.
        if (uid == 0 || TextUtils.isEmpty(token)) {
            throw new ImException("no account");
        }
        // The uid is passed as its decimal string.
        return new ImConnection(context, server, String.valueOf(uid), token);
    }
}
