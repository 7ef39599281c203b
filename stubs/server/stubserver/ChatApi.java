/*
 * Stub server: chat, the conversations' sources (offline messages), chat groups, group messages
 * and private letters. Messages reach their receivers through Push (XMPP).
 */
package stubserver;

class ChatApi {
    static void register(StubServer server) {
        Push.store = server.store;
    }
}
