package com.obvinor.puss.xmpp.engine;

/**
 * The XMPP server the user is bound to, as user/info.json returns it (Info.xmpp) and
 * AccountPreference stores it: address, c2s port and the server's id.
 */
public class XmppServer {
    /**
     * ImConnection uses ip as both the host and the XMPP domain. port is 0 until it is set.
     */
    private String ip;
    private int port;
    private int serverid;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }
}
