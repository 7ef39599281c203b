package com.obvinor.puss.xmpp.engine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.SimpleIQ;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The user's session with the XMPP server (over Smack). Logging in, out, suspending and the
 * heartbeat run one after another on the connection's own thread; listeners hear of every state
 * change, and each message with a body is broadcast to xmpp.handlemessage.MessageReceiver.
 */
public class ImConnection {
    /**
     * The states follow one another in the order listeners hear them. CONNECT_TIME_OUT,
     * INVALID_USER_PASSWORD and LOGGED_IN_OTHER_DEVICE are only passing states: LOGGED_OUT or
     * SUSPENDED always comes next. Their values are the codes ImErrorInfo carries.
     */
    public static final int LOGGED_OUT = 0;
    public static final int LOGGING_IN = 1;
    public static final int LOGGED_IN = 2;
    public static final int LOGGING_OUT = 3;
    public static final int SUSPENDING = 4;
    /** Suspended or lost; with an error the service re-establishes the session after a while. */
    public static final int SUSPENDED = 5;
    public static final int CONNECT_TIME_OUT = 6;
    public static final int INVALID_USER_PASSWORD = 7;
    public static final int LOGGED_IN_OTHER_DEVICE = 8;

    /** getCapability bit: the session can be re-established after a suspend or a loss. */
    public static final int CAPABILITY_SESSION_REESTABLISHMENT = 2;

    // The intent that handlemessage.MessageReceiver reads: its XMPP_MESSAGE_ACTION, MESSAGE and
    // USER_NAME.
    private static final String MESSAGE_ACTION = "com.obvinor.puss.xmpp.message.receiver.action.REVEIEVE_MESSAGE";
    private static final String EXTRA_MESSAGE = "message_name";
    private static final String EXTRA_USER_NAME = "user_name";

    // One fixed resource, so a second login of the same user closes this one with a conflict.
    private static final String RESOURCE = "puss";
    /**
     * Both in milliseconds. REPLY_TIMEOUT bounds every stanza reply and also caps the heartbeat's
     * wait.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final long REPLY_TIMEOUT = 15000;

    private static final String TAG = "ImConnection";

    private final Context mContext;
    private final XmppServer mServer;
    private final String mUserName;
    private final String mPassword;
    private final List<ConnectionListener> mListeners = new CopyOnWriteArrayList<ConnectionListener>();
    // one task at a time; the thread ends when idle, so a logged-out connection leaves none behind
    private final ExecutorService mExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Written on the caller's thread, the executor thread and Smack's threads, so every read must
     * see the latest write.
     */
    private volatile int mState = LOGGED_OUT;
    private volatile XMPPTCPConnection mConnection;

    public ImConnection(Context context, XmppServer server, String userName, String password) {
        mContext = context;
        mServer = server;
        mUserName = userName;
        mPassword = password;
    }

    public void addConnectionListener(ConnectionListener listener) {
        mListeners.add(listener);
    }

    public int getCapability() {
        return CAPABILITY_SESSION_REESTABLISHMENT;
    }

    /**
     * @param retry when true a failed login ends suspended with an error (the service tries again),
     *              else logged out
     */
    public void loginAsync(final boolean retry) {
        // The state is set before the task is queued. A logout or suspend asked for in between
        // changes it, and doLogin then returns without connecting.
        setState(LOGGING_IN, null);
        mExecutor.execute(new Runnable() {
            public void run() {
                doLogin(retry);
            }
        });
    }

    /**
     * The session context is ignored: re-establishing is a plain login that ends suspended, not
     * logged out, if it fails.
     */
    public void reestablishSessionAsync(Map<String, String> sessionContext) {
        loginAsync(true);
    }

    public void logout() {
        setState(LOGGING_OUT, null);
        mExecutor.execute(new Runnable() {
            public void run() {
                // mConnection is cleared before the disconnect, so a close error from this
                // connection fails the identity check in onConnectionLost.
                XMPPTCPConnection connection = mConnection;
                mConnection = null;
                if (connection != null) {
                    connection.disconnect();
                }
                setState(LOGGED_OUT, null);
            }
        });
    }

    /** The network is gone: drop the socket and wait to be re-established. */
    public void suspend() {
        setState(SUSPENDING, null);
        mExecutor.execute(new Runnable() {
            public void run() {
                // A login or logout asked for after this suspend has already changed the state,
                // and the suspend then does nothing.
                if (mState == SUSPENDING) {
                    drop();
                    setState(SUSPENDED, null);
                }
            }
        });
    }

    /** The socket belongs to the previous network: log in again over the new one. */
    public void networkTypeChanged() {
        // Only a live session is rebuilt; every other state is left alone.
        if (mState == LOGGED_IN) {
            loginAsync(true);
        }
    }

    /**
     * Pings the server; no answer within the interval (seconds) means the link is dead, and the
     * connection is reported suspended with an error so that the service re-establishes it.
     */
    public void sendHeartbeat(final long heartbeatInterval) {
        mExecutor.execute(new Runnable() {
            public void run() {
                XMPPTCPConnection connection = mConnection;
                if (mState != LOGGED_IN || connection == null) {
                    return;
                }
                try {
                    // SimpleIQ is abstract, hence the empty anonymous subclass.
                    IQ ping = new SimpleIQ("ping", "urn:xmpp:ping") {
                    };
                    ping.setType(IQ.Type.get);
                    ping.setTo(connection.getXMPPServiceDomain());
                    // The wait is the interval in ms, capped at REPLY_TIMEOUT: 60 s gives
                    // min(60000, 15000) = 15000 ms; 5 s gives 5000 ms.
                    connection.createStanzaCollectorAndSend(ping)
                            .nextResultOrThrow(Math.min(heartbeatInterval * 1000, REPLY_TIMEOUT));
                } catch (XMPPException.XMPPErrorException e) {
                    // an error reply still shows the server is there
                } catch (SmackException e) {
                    // Only the session this ping belonged to is dropped. A loss reported
                    // meanwhile, or a logout, has already changed mConnection or mState.
                    if (connection == mConnection && mState == LOGGED_IN) {
                        drop();
                        setState(SUSPENDED, new ImErrorInfo(SUSPENDED, "no heartbeat reply: " + e));
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    private void doLogin(boolean retry) {
        if (mState != LOGGING_IN) {
            return;
        }
        // Any earlier socket is shut first, so a relogin after a network change never leaves two
        // connections open.
        drop();
        try {
            // The server's address serves as both the XMPP domain and the host.
            DomainBareJid domain = JidCreate.domainBareFrom(mServer.getIp());
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(domain)
                    .setHostAddress(InetAddress.getByName(mServer.getIp()))
                    .setPort(mServer.getPort())
                    .setUsernameAndPassword(mUserName, mPassword)
                    .setResource(RESOURCE)
                    // only an address is known, so there is no name to check a certificate against
                    .setSecurityMode(XMPPTCPConnectionConfiguration.SecurityMode.disabled)
                    .setConnectTimeout(CONNECT_TIMEOUT)
                    .build();
            final XMPPTCPConnection connection = new XMPPTCPConnection(config);
            connection.setReplyTimeout(REPLY_TIMEOUT);
            connection.addConnectionListener(new org.jivesoftware.smack.ConnectionListener() {
                @Override
                public void connectionClosedOnError(Exception e) {
                    onConnectionLost(connection, e);
                }
            });
            connection.addAsyncStanzaListener(stanza -> broadcastMessage((Message) stanza),
                    MessageWithBodiesFilter.INSTANCE);
            // Set before connect, so drop() in loginFailed also shuts down a half-made connection.
            mConnection = connection;
            connection.connect();
            connection.login();
        } catch (SASLErrorException e) {
            // A SASL failure means a wrong user or password, and trying again cannot help, so this
            // ends logged out whatever retry says.
            loginFailed(INVALID_USER_PASSWORD, e, false);
            return;
        } catch (SmackException.NoResponseException e) {
            loginFailed(CONNECT_TIME_OUT, e, retry);
            return;
        } catch (Exception e) {
            // Smack may wrap the socket's timeout, so the cause is checked one level down as well.
            boolean timeout = e instanceof SocketTimeoutException
                    || e.getCause() instanceof SocketTimeoutException;
            loginFailed(timeout ? CONNECT_TIME_OUT : SUSPENDED, e, retry);
            return;
        }
        // A logout or suspend asked for during the login has changed the state. Its queued task
        // then deals with the connection.
        if (mState == LOGGING_IN) {
            setState(LOGGED_IN, null);
            // initial presence went out with the login
            for (ConnectionListener listener : mListeners) {
                listener.onUserPresenceUpdated();
            }
        }
    }

    private void loginFailed(int reason, Exception e, boolean retry) {
        Log.w(TAG, "login failed", e);
        drop();
        if (mState != LOGGING_IN) {
            // logged out meanwhile; the logout reports the end
            return;
        }
        ImErrorInfo error = new ImErrorInfo(reason, String.valueOf(e.getMessage()));
        if (reason != SUSPENDED) {
            setState(reason, error);
        }
        // A timeout with retry reports CONNECT_TIME_OUT, then SUSPENDED. A bad password reports
        // INVALID_USER_PASSWORD, then LOGGED_OUT. Any other error without retry reports only
        // LOGGED_OUT.
        setState(retry && reason != INVALID_USER_PASSWORD ? SUSPENDED : LOGGED_OUT, error);
    }

    /**
     * Called on Smack's thread. Closes of stale connections, or closes after a logout began, are
     * ignored.
     */
    private void onConnectionLost(XMPPTCPConnection connection, Exception e) {
        if (connection != mConnection || mState != LOGGED_IN) {
            return;
        }
        mConnection = null;
        // A conflict means the same user logged in with the same resource elsewhere. That session
        // is not re-established.
        if (e instanceof XMPPException.StreamErrorException
                && ((XMPPException.StreamErrorException) e).getStreamError().getCondition()
                == StreamError.Condition.conflict) {
            ImErrorInfo error = new ImErrorInfo(LOGGED_IN_OTHER_DEVICE, "logged in on another device");
            setState(LOGGED_IN_OTHER_DEVICE, error);
            setState(LOGGED_OUT, error);
        } else {
            setState(SUSPENDED, new ImErrorInfo(SUSPENDED, String.valueOf(e.getMessage())));
        }
    }

    private void broadcastMessage(Message message) {
        Intent intent = new Intent(MESSAGE_ACTION);
        // Limited to this app's package, so no other app receives the message.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message.getBody());
        Jid from = message.getFrom();
        if (from != null) {
            // The sender's localpart, or the whole JID when it has none.
            intent.putExtra(EXTRA_USER_NAME, from.getLocalpartOrNull() != null
                    ? from.getLocalpartOrNull().toString() : from.toString());
        }
        mContext.sendBroadcast(intent);
    }

    private void drop() {
        XMPPTCPConnection connection = mConnection;
        mConnection = null;
        if (connection != null) {
            // instantShutdown closes without the orderly end that disconnect sends, which would
            // only wait on a dead link.
            connection.instantShutdown();
        }
    }

    /**
     * Listeners are called synchronously on the calling thread, in the order the states are set.
     */
    private void setState(int state, ImErrorInfo error) {
        mState = state;
        for (ConnectionListener listener : mListeners) {
            listener.onStateChanged(state, error);
        }
    }
}
