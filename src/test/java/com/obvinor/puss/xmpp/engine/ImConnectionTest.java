/*
 * Runs ImConnection against a local XMPP server through Smack. setUp registers two fresh accounts
 * in-band, keeps the sender logged in, and stores the receiving account and the server address in
 * AccountPreference. Connection states are queued in a blocking queue and awaited with 20-second
 * timeouts. Incoming messages arrive as broadcasts, which are delivered only when the main looper
 * is idled. The first test covers login, delivery, suspend, re-establishing the session and
 * logout; the second expects a wrong token to give LOGGING_IN, INVALID_USER_PASSWORD and
 * LOGGED_OUT, in that order.
 */
package com.obvinor.puss.xmpp.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.obvinor.puss.account.AccountPreference;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.xmpp.service.ImService;

import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * J31 push: the user's session on the loopback prosody (stubs/prosody/start.sh must be running),
 * made the way RemoteImService makes it, and messages to the user's JID reaching the receiver
 * side (the action and extras that xmpp.handlemessage.MessageReceiver reads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImConnectionTest {
    private static final String HOST = "127.0.0.1";
    private static final int PORT = 15222;
    /**
     * Must equal, character for character, the action the app broadcasts for an incoming message,
     * or the receiver below never fires.
     */
    private static final String MESSAGE_ACTION = "com.obvinor.puss.xmpp.message.receiver.action.REVEIEVE_MESSAGE";

    /**
     * Filled by the connection listener and drained by awaitState or by direct polls, so each
     * state is consumed once.
     */
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
    /**
     * Grows only in onReceive, which runs when the main looper is idled; counts are cumulative
     * over a test.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    private Context context;
    private XMPPTCPConnection sender;
    private String senderName;
    private long uid;
    private ImConnection connection;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(MESSAGE_ACTION), Context.RECEIVER_NOT_EXPORTED);

        // A suffix below 10^9 taken from the clock gives names that differ from run to run, so
        // registrations on a server that keeps its accounts do not collide; for example, n =
        // 123456789 gives uid 1123456789 and the sender pusher123456789.
        long n = System.nanoTime() % 1000000000L;
        uid = 1000000000L + n;
        senderName = "pusher" + n;
        // The receiving user's XMPP password is its app token, the same value stored in the
        // account below.
        register(String.valueOf(uid), "token-" + n);
        register(senderName, "secret");
        // The sender stays logged in for the whole test and is disconnected in tearDown.
        sender = open(senderName, "secret");

        AccountPreference preference = new AccountPreference(context);
        PussAccount account = new PussAccount();
        account.uid = uid;
        account.token = "token-" + n;
        account.isVisitor = false;
        // createConnection in the first test is given only the service, so the user and server it
        // logs in with come from what is stored here.
        preference.setAccount(account);
        XmppServer server = new XmppServer();
        server.setIp(HOST);
        server.setPort(PORT);
        server.setServerid(1);
        preference.setXmppServer(server);
    }

    @After
    public void tearDown() {
        // Null when setUp failed before the sender was opened.
        if (sender != null) {
            sender.disconnect();
        }
    }

    @Test
    public void loggedInUserGetsMessagesAlsoThoseSentWhileSuspended() throws Exception {
        // A minimal ImService: the connection gets the test's context, and its toasts are dropped.
        connection = ConnectionFactory.getInstance().createConnection(new ImService() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void showToast(CharSequence text, int duration) {
            }
        });
        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void onStateChanged(int state, ImErrorInfo error) {
                states.add(state);
            }

            @Override
            public void onUserPresenceUpdated() {
            }

            @Override
            public void onUpdatePresenceError(ImErrorInfo error) {
            }
        });

        connection.loginAsync(true);
        // Login runs asynchronously; awaitState skips any states that come before LOGGED_IN.
        awaitState(ImConnection.LOGGED_IN);

        // The JSON body must come through unchanged as the message_name extra, and the sender's
        // local name as user_name.
        send("{\"type\":1,\"content\":\"hello\"}");
        Intent intent = awaitMessage(1);
        assertEquals("{\"type\":1,\"content\":\"hello\"}", intent.getStringExtra("message_name"));
        assertEquals(senderName, intent.getStringExtra("user_name"));

        // network lost: a message sent meanwhile arrives once the session is re-established
        connection.suspend();
        awaitState(ImConnection.SUSPENDED);
        // Sent while the user's session is suspended, so this message has to arrive through the
        // re-established session.
        send("{\"type\":2}");
        connection.reestablishSessionAsync(null);
        awaitState(ImConnection.LOGGED_IN);
        // Count 2 is the second broadcast overall, the first being the hello.
        assertEquals("{\"type\":2}", awaitMessage(2).getStringExtra("message_name"));

        connection.logout();
        // Waiting for LOGGED_OUT closes the user's session before the test ends.
        awaitState(ImConnection.LOGGED_OUT);
    }

    @Test
    public void wrongTokenIsReportedAndLogsOut() throws Exception {
        XmppServer server = new XmppServer();
        server.setIp(HOST);
        server.setPort(PORT);
        // Built directly with a token that does not match the registered one, without using the
        // stored account.
        connection = new ImConnection(context, server, String.valueOf(uid), "stale-token");
        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void onStateChanged(int state, ImErrorInfo error) {
                states.add(state);
            }

            @Override
            public void onUserPresenceUpdated() {
            }

            @Override
            public void onUpdatePresenceError(ImErrorInfo error) {
            }
        });
        connection.loginAsync(true);
        // Unlike awaitState, these polls require this exact order, with no other state in between.
        assertEquals(Integer.valueOf(ImConnection.LOGGING_IN), states.poll(20, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(ImConnection.INVALID_USER_PASSWORD), states.poll(20, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(ImConnection.LOGGED_OUT), states.poll(20, TimeUnit.SECONDS));
    }

    /**
     * Polls in 200 ms steps until the wanted state arrives or 20 s pass, keeping skipped states
     * for the failure message; with LOGGING_IN and then LOGGED_IN queued, awaitState(LOGGED_IN)
     * returns after two polls.
     */
    private void awaitState(int wanted) throws InterruptedException {
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Integer state = states.poll(200, TimeUnit.MILLISECONDS);
            if (state != null) {
                seen.add(state);
                if (state == wanted) {
                    return;
                }
            }
        }
        throw new AssertionError("state " + wanted + " not reached; states were " + seen);
    }

    /**
     * Repeats idle and sleep until count messages are held or 20 s pass, then returns the count-th
     * one received.
     */
    private Intent awaitMessage(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (received.size() < count && System.currentTimeMillis() < end) {
            // Without this, the paused main looper holds the broadcast back and received never
            // grows.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the connection's own threads time to post the next broadcast between idles.
            Thread.sleep(100);
        }
        assertTrue("message " + count + " not received", received.size() >= count);
        return received.get(count - 1);
    }

    private void send(String body) throws Exception {
        // Addressed to the user's bare JID, uid@host, as a chat message.
        Message message = MessageBuilder.buildMessage()
                .to(JidCreate.entityBareFrom(uid + "@" + HOST))
                .ofType(Message.Type.chat)
                .setBody(body)
                .build();
        sender.sendStanza(message);
    }

    /**
     * Connects and then logs in before returning; a failure in either throws and fails setUp.
     */
    private static XMPPTCPConnection open(String user, String password) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(config().setUsernameAndPassword(user, password).build());
        c.connect().login();
        return c;
    }

    /** In-band registration (XEP-0077), as the stub server does for each user. */
    private static void register(final String user, final String password) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(config().build());
        try {
            c.connect();
            // An anonymous IQ writes the register query, with username and password as its
            // children.
            IQ iq = new IQ("query", "jabber:iq:register") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    // Closes the query's start tag before the child elements are written.
                    xml.rightAngleBracket();
                    xml.element("username", user);
                    xml.element("password", password);
                    return xml;
                }
            };
            iq.setType(IQ.Type.set);
            // Sent to the service domain, which config sets to the loopback host.
            iq.setTo(c.getXMPPServiceDomain());
            // Waits for the reply carrying the same stanza id; nextResultOrThrow throws on an
            // error reply or a timeout, so a failed registration fails setUp.
            assertNotNull(c.createStanzaCollectorAndSend(new StanzaIdFilter(iq), iq).nextResultOrThrow());
        } finally {
            // Runs even on failure, so no registration connection is left open.
            c.disconnect();
        }
    }

    /**
     * The domain and the address are both the loopback host, and TLS is disabled, so plain
     * connections to the local port work.
     */
    private static XMPPTCPConnectionConfiguration.Builder config() throws Exception {
        return XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(HOST)
                .setHostAddress(InetAddress.getByName(HOST))
                .setPort(PORT)
                .setSecurityMode(XMPPTCPConnectionConfiguration.SecurityMode.disabled);
    }
}
