/*
 * The stub server's XMPP side: a small Smack client of the loopback XMPP server (prosody, see
 * stubs/prosody; its address is the seed's "xmpp" row). It makes each user's account by in-band
 * registration, JID <uid>@<ip> with the user's token as password (as xmpp/engine's
 * ConnectionFactory logs in), and sends pushed messages (the JSON that push/PushParseTask reads,
 * "f" saying what it is) from the server's own account to a user's JID; prosody keeps them for a
 * user who is not online.
 *
 * A token changes on each log-in, so an account that exists gets its password changed, which in
 * band needs the old one: it is read where prosody keeps it (internal_plain, under the data_path
 * of stubs/prosody/prosody.cfg.lua), as a server beside its XMPP server reads their shared store.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Push {
    static final String SERVER_USER = "stubserver";
    static final String SERVER_PASSWORD = "stubserver-secret";
    static final String DATA_PATH = "/tmp/puss-prosody/data";
    private static final Pattern PASSWORD = Pattern.compile("\\[\"password\"\\] = \"([^\"]*)\"");

    /** The stub server's data, whose "xmpp" row says where the XMPP server is. */
    static Store store;
    private static XMPPTCPConnection server;
    private static String serverAddress;

    /** Makes the user's XMPP account, or sets its password to the token; false when that failed. */
    public static synchronized boolean account(long uid, String token) {
        try {
            String user = String.valueOf(uid);
            String current = password(user);
            if (!token.equals(current)) {
                register(user, token, current);
            }
            return true;
        } catch (Exception e) {
            System.err.println("Push: XMPP account " + uid + ": " + e);
            return false;
        }
    }

    /**
     * Sends the message to the user's JID (prosody keeps it while the user is offline); false
     * when the XMPP server could not take it.
     */
    public static synchronized boolean send(long uid, JSONObject message) {
        try {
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

    /** The password that prosody keeps for the user, or null when it has no such account. */
    private static String password(String user) throws IOException {
        String host = store.table("xmpp").getJSONObject(0).getString("ip");
        Path file = Paths.get(DATA_PATH, host.replace(".", "%2e"), "accounts", user + ".dat");
        if (!Files.exists(file)) {
            return null;
        }
        Matcher matcher = PASSWORD.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        return matcher.find() ? matcher.group(1) : null;
    }

    private static BareJid jid(long uid) throws Exception {
        return JidCreate.entityBareFrom(uid + "@" + store.table("xmpp").getJSONObject(0).getString("ip"));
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
        if (password(SERVER_USER) == null) {
            register(SERVER_USER, SERVER_PASSWORD, null);
        }
        server = new XMPPTCPConnection(config().setUsernameAndPassword(SERVER_USER, SERVER_PASSWORD).build());
        serverAddress = address;
        server.connect().login();
        return server;
    }

    /**
     * In-band registration (XEP-0077): a new account, or with the old password the change of an
     * existing one's. Returns false when the name is taken (by an account made meanwhile).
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
