/*
 * The XMPP accounts of the signed-in users on the loopback prosody (stubs/prosody): JID
 * <uid>@<xmpp ip>, password the user's current token, as xmpp/engine/ConnectionFactory logs in.
 * A new user is made by in-band registration (XEP-0077); a user whose token changed gets it as the
 * new password through the same namespace, signed in with the password it has. That password is
 * read where prosody keeps it (internal_plain, under the data_path of stubs/prosody/prosody.cfg.lua),
 * as a server beside its XMPP server would read their shared store: whoever set it before.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class XmppAccounts {
    static final String DATA_PATH = "/tmp/puss-prosody/data";
    private static final Pattern PASSWORD = Pattern.compile("\\[\"password\"\\] = \"([^\"]*)\"");

    /** Makes sure that the user's JID on the server of the xmpp row logs in with the token. */
    static synchronized void ensure(JSONObject xmpp, long uid, String token) throws Exception {
        String user = String.valueOf(uid);
        String current = password(xmpp.getString("ip"), user);
        if (token.equals(current)) {
            return;
        }
        XMPPTCPConnectionConfiguration.Builder config = config(xmpp);
        if (current != null) {
            config.setUsernameAndPassword(user, current);
        }
        XMPPTCPConnection connection = new XMPPTCPConnection(config.build());
        try {
            connection.connect();
            if (current != null) {
                connection.login();
            }
            register(connection, user, token);
        } finally {
            connection.disconnect();
        }
    }

    /** The password that prosody keeps for the user, or null when it has no such account. */
    private static String password(String host, String user) throws IOException {
        Path file = Paths.get(DATA_PATH, host.replace(".", "%2e"), "accounts", user + ".dat");
        if (!Files.exists(file)) {
            return null;
        }
        Matcher matcher = PASSWORD.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void register(XMPPTCPConnection connection, String user, String password) throws Exception {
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
        iq.setTo(connection.getXMPPServiceDomain());
        connection.createStanzaCollectorAndSend(new StanzaIdFilter(iq), iq).nextResultOrThrow();
    }

    static XMPPTCPConnectionConfiguration.Builder config(JSONObject xmpp) throws IOException {
        return XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(xmpp.getString("ip"))
                .setHostAddress(InetAddress.getByName(xmpp.getString("ip")))
                .setPort(xmpp.getIntValue("port"))
                .setSecurityMode(XMPPTCPConnectionConfiguration.SecurityMode.disabled);
    }
}
