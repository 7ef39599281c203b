/*
 * The stub server's XMPP side: a small Smack client of the loopback XMPP server (prosody, see
 * stubs/prosody; its address is the seed's "xmpp" row). It makes each user's account by in-band
 * registration, JID <uid>@<ip> with the user's token as password (as xmpp/engine's
 * ConnectionFactory logs in), and sends pushed messages (the JSON that push/PushParseTask reads,
 * "f" saying what it is) from the server's own account to a user's JID; prosody keeps them for a
 * user who is not online.
 *
 * A token changes on each log-in, so an account that exists gets its password changed, which in
 * band needs the old one: the server's account keeps each user's password as the name of that
 * user's item in its roster, which prosody stores with the accounts.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;

public class Push {
    static final String SERVER_USER = "stubserver";
    static final String SERVER_PASSWORD = "stubserver-secret";

    /** The stub server's data, whose "xmpp" row says where the XMPP server is. */
    static Store store;
    private static XMPPTCPConnection server;
    private static String serverAddress;

    /** Makes the user's XMPP account, or sets its password to the token; false when that failed. */
    public static synchronized boolean account(long uid, String token) {
        try {
            String user = String.valueOf(uid);
            if (!register(user, token, null)) {
                RosterEntry entry = book().getEntry(jid(uid));
                if (entry == null || entry.getName() == null) {
                    System.err.println("Push: the password of XMPP account " + user + " is not known");
                    return false;
                }
                if (!entry.getName().equals(token)) {
                    register(user, token, entry.getName());
                }
            }
            BareJid jid = jid(uid);
            RosterEntry entry = book().getEntry(jid);
            if (entry == null) {
                book().createItem(jid, token, null);
            } else if (!token.equals(entry.getName())) {
                entry.setName(token);
            }
            return true;
        } catch (Exception e) {
            System.err.println("Push: XMPP account " + uid + ": " + e);
            return false;
        }
    }

    /**
     * Sends the message to the user's JID; false when the XMPP server could not take it or the
     * user has no account there yet (never signed in), so the caller keeps it as offline.
     */
    public static synchronized boolean send(long uid, JSONObject message) {
        try {
            if (book().getEntry(jid(uid)) == null) {
                return false;
            }
            Message stanza = MessageBuilder.buildMessage()
                    .to(jid(uid))
                    .ofType(Message.Type.chat)
                    .setBody(message.toJSONString())
                    .build();
            connection().sendStanza(stanza);
            return true;
        } catch (Exception e) {
            System.err.println("Push: message to " + uid + ": " + e);
            return false;
        }
    }

    private static BareJid jid(long uid) throws Exception {
        return JidCreate.entityBareFrom(uid + "@" + store.table("xmpp").getJSONObject(0).getString("ip"));
    }

    private static Roster book() throws Exception {
        Roster roster = Roster.getInstanceFor(connection());
        if (!roster.isLoaded()) {
            roster.reloadAndWait();
        }
        return roster;
    }

    /** The server's own session, opened (its account made) on first use and after a loss. */
    private static XMPPTCPConnection connection() throws Exception {
        JSONObject row = store.table("xmpp").getJSONObject(0);
        String address = row.getString("ip") + ":" + row.getIntValue("port");
        if (server != null && server.isAuthenticated() && address.equals(serverAddress)) {
            return server;
        }
        if (server != null) {
            server.disconnect();
        }
        register(SERVER_USER, SERVER_PASSWORD, null);
        server = new XMPPTCPConnection(config().setUsernameAndPassword(SERVER_USER, SERVER_PASSWORD).build());
        serverAddress = address;
        server.connect().login();
        return server;
    }

    /**
     * In-band registration (XEP-0077): a new account, or with the old password the change of an
     * existing one's. Returns false when the name is taken.
     */
    private static boolean register(final String user, final String password, String oldPassword)
            throws Exception {
        XMPPTCPConnectionConfiguration.Builder config = config();
        if (oldPassword != null) {
            config.setUsernameAndPassword(user, oldPassword);
        }
        XMPPTCPConnection c = new XMPPTCPConnection(config.build());
        try {
            c.connect();
            if (oldPassword != null) {
                c.login();
            }
            IQ iq = new IQ("query", "jabber:iq:register") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    xml.rightAngleBracket();
                    xml.element("username", user);
                    xml.element("password", password);
                    return xml;
                }
            };
            iq.setType(IQ.Type.set);
            iq.setTo(c.getXMPPServiceDomain());
            c.createStanzaCollectorAndSend(new StanzaIdFilter(iq), iq).nextResultOrThrow();
            return true;
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getStanzaError().getCondition() == StanzaError.Condition.conflict) {
                return false;
            }
            throw e;
        } finally {
            c.disconnect();
        }
    }

    private static XMPPTCPConnectionConfiguration.Builder config() throws Exception {
        JSONObject row = store.table("xmpp").getJSONObject(0);
        return XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(row.getString("ip"))
                .setHostAddress(InetAddress.getByName(row.getString("ip")))
                .setPort(row.getIntValue("port"))
                .setConnectTimeout(3000)
                .setSecurityMode(XMPPTCPConnectionConfiguration.SecurityMode.disabled);
    }
}
