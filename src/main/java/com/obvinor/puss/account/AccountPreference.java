/*
 * Persists the account profile, the XMPP server endpoint, several success flags and a long offset
 * value in one private SharedPreferences file named account_prefs, with a synchronous commit for
 * each change. An in-memory XmppServer copy lets setXmppServer report whether IP, port or server
 * id changed and write only then, and lets getXmppServer skip re-reading the file. getAccount
 * rebuilds a PussAccount from the stored fields and returns null when neither an id nor a token is
 * stored. clearAccount empties the whole file, so the flags, server data and offset go along with
 * the account.
 */
package com.obvinor.puss.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.xmpp.engine.XmppServer;

public class AccountPreference {
    public static final String PREFS_ACCOUNT = "account_prefs";
    public static final String PREFS_ACCOUNT_ID = "uid";
    public static final String PREFS_ACCOUNT_TOKEN = "token";
    public static final String PREFS_ACCOUNT_NICK = "nick";
    public static final String PREFS_ACCOUNT_HEADFACE = "headface";
    public static final String PREFS_ACCOUNT_EMAIL = "email";
    public static final String PREFS_ACCOUNT_GENDER = "gender";
    public static final String PREFS_ACCOUNT_BIRTH = "birthday";
    public static final String PREFS_ACCOUNT_STATUS = "status";
    public static final String PREFS_ACCOUNT_MOBILE = "mobile";
    public static final String PREFS_ACCOUNT_AGE = "age";
    public static final String PREFS_ACCOUNT_LEVEL = "level";
    public static final String PREFS_ACCOUNT_TDCODE = "tdcode";
    public static final String PREFS_ACCOUNT_CITY = "city";
    public static final String PREFS_ACCOUNT_IS_VISITOR = "is_visitor";
    public static final String PREFS_ACCOUNT_IS_BIND_SINA_TO_SERVER = "hassina";

    public static final String PREFS_XMPP_SERVER = "puss_xmpp_server";
    public static final String PREFS_XMPP_PORT = "puss_xmpp_port";
    public static final String PREFS_XMPP_SERVER_ID = "puss_xmpp_server_id";
    public static final String PREFS_XMPP_LAST_FETCH_SUCCESS = "puss_xmpp_last_fetch_success";
    public static final String PREFS_ACCOUNT_IS_BIND_SUCCESS = "puss_account_is_bind_success";
    public static final String PREFS_ACCOUNT_IS_PULL_VISITOR_SUCCESS = "puss_account_is_pull_visitor_success";

    public static final String PREFS_CLIENT_MINUS_WTH_SERVER = "client_minus_with_server";

    private SharedPreferences sharedPreferences;
    private XmppServer xmppServer;
    private Context context;

    /**
     * Leaves sharedPreferences unset; only instances built with a Context can read or write.
     */
    public AccountPreference() {

    }

    public AccountPreference(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREFS_ACCOUNT,
                Context.MODE_PRIVATE);
    }

    /**
     * Writes every profile field, including is_visitor, in a single commit; a null account writes
     * nothing. A null string field removes its key, so it reads back as null.
     */
    public void setAccount(PussAccount account) {
        if (account != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(PREFS_ACCOUNT_ID, account.uid);
            editor.putString(PREFS_ACCOUNT_TOKEN, account.token);
            editor.putString(PREFS_ACCOUNT_NICK, account.nick);
            editor.putString(PREFS_ACCOUNT_HEADFACE, account.head);
            editor.putString(PREFS_ACCOUNT_EMAIL, account.email);
            editor.putInt(PREFS_ACCOUNT_GENDER, account.gender);
            editor.putString(PREFS_ACCOUNT_BIRTH, account.birthday);
            editor.putInt(PREFS_ACCOUNT_STATUS, account.status);
            editor.putString(PREFS_ACCOUNT_MOBILE, account.mobile);
            editor.putInt(PREFS_ACCOUNT_AGE, account.age);
            editor.putInt(PREFS_ACCOUNT_LEVEL, account.level);
            editor.putString(PREFS_ACCOUNT_CITY, account.city);
            editor.putString(PREFS_ACCOUNT_TDCODE, account.tdcode);
            editor.putBoolean(PREFS_ACCOUNT_IS_VISITOR, account.isVisitor);
            editor.putInt(PREFS_ACCOUNT_IS_BIND_SINA_TO_SERVER, account.hassina);
            editor.commit();
        }
    }

    /**
     * 
     * @param xmppServer
     * @return true : 连接关键变更 {IP,Port,Id} fase : 连接关键没变更
     */
    public boolean setXmppServer(XmppServer xmppServer) {
        // If both servers are null, or the new one is null, no branch sets this, so the method
        // returns false.
        boolean isChanged = false;

        if (this.xmppServer == null && xmppServer != null) {
            isChanged = true;
        }

        // A cached server with a null IP counts as changed once a server with an IP arrives.
        if (this.xmppServer != null && xmppServer != null) {
            // Example: a cached server with IP A, port 5222 and id 1 against a new one with IP A,
            // port 5223 and id 1 fails on the port, so the new server is written and true is
            // returned.
            if (TextUtils.equals(this.xmppServer.getIp(), xmppServer.getIp())
                    && this.xmppServer.getPort() == xmppServer.getPort()
                    && this.xmppServer.getServerid() == xmppServer.getServerid()) {
                isChanged = false;
            } else {
                isChanged = true;
            }
        }

        // The cache is replaced even when nothing changed, and a null argument clears it without
        // touching the stored values.
        this.xmppServer = xmppServer;

        if (isChanged) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREFS_XMPP_SERVER, xmppServer.getIp());
            editor.putInt(PREFS_XMPP_PORT, xmppServer.getPort());
            editor.putInt(PREFS_XMPP_SERVER_ID, xmppServer.getServerid());
            // Storing a changed server also resets the fetch flag to true, undoing
            // setLastFetchXmppServerFailure; an unchanged server leaves the flag as it was.
            editor.putBoolean(PREFS_XMPP_LAST_FETCH_SUCCESS, true);
            editor.commit();
        }

        return isChanged;

    }

    public synchronized void setLastFetchXmppServerFailure() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFS_XMPP_LAST_FETCH_SUCCESS, false);
        editor.commit();
    }

    /**
     * A missing key reads as false, so a fresh or cleared file reports a failed last fetch.
     */
    public boolean getLastFetchXmppServerResult() {
        boolean isSuccess = sharedPreferences.getBoolean(
                PREFS_XMPP_LAST_FETCH_SUCCESS, false);
        return isSuccess;
    }

    /**
     * Reads false when the key is absent, including right after clearAccount.
     */
    public boolean getBindToServerResult() {
        boolean isSuccess = sharedPreferences.getBoolean(
                PREFS_ACCOUNT_IS_BIND_SUCCESS, false);
        return isSuccess;
    }

    public synchronized void setBindToServerResult(boolean isSuccess) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFS_ACCOUNT_IS_BIND_SUCCESS, isSuccess);
        editor.commit();
    }
    
    /**
     * AccountManager.pullVisitorIfNeeded starts the pull service while this returns false.
     */
    public boolean getPullVisitorResult() {
        boolean isSuccess = sharedPreferences.getBoolean(
                PREFS_ACCOUNT_IS_PULL_VISITOR_SUCCESS, false);
        return isSuccess;
    }

    public synchronized void setPullVisitorResult(boolean isSuccess) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFS_ACCOUNT_IS_PULL_VISITOR_SUCCESS, isSuccess);
        editor.commit();
    }

    public PussAccount getAccount() {
        // Missing keys fall back to 0 or null, and is_visitor to true, so a stored account without
        // that key loads as a visitor.
        long id = sharedPreferences.getLong(PREFS_ACCOUNT_ID, 0);
        String token = sharedPreferences.getString(PREFS_ACCOUNT_TOKEN, null);
        String nick = sharedPreferences.getString(PREFS_ACCOUNT_NICK, null);
        String headface = sharedPreferences.getString(PREFS_ACCOUNT_HEADFACE,
                null);
        String email = sharedPreferences.getString(PREFS_ACCOUNT_EMAIL, null);
        int gender = sharedPreferences.getInt(PREFS_ACCOUNT_GENDER, 0);
        String birth = sharedPreferences.getString(PREFS_ACCOUNT_BIRTH, null);
        int status = sharedPreferences.getInt(PREFS_ACCOUNT_STATUS, 0);
        String mobile = sharedPreferences.getString(PREFS_ACCOUNT_MOBILE, null);
        int age = sharedPreferences.getInt(PREFS_ACCOUNT_AGE, 0);
        int level = sharedPreferences.getInt(PREFS_ACCOUNT_LEVEL, 0);
        String tdcode = sharedPreferences.getString(PREFS_ACCOUNT_TDCODE, null);
        String city = sharedPreferences.getString(PREFS_ACCOUNT_CITY, null);
        boolean isVisitor = sharedPreferences.getBoolean(
                PREFS_ACCOUNT_IS_VISITOR, true);
        int hassina = sharedPreferences.getInt(
                PREFS_ACCOUNT_IS_BIND_SINA_TO_SERVER, 0);

        // Null only when the id is 0 and the token is empty: id 0 with token "abc", or id 7 with
        // no token, still yields an account.
        if (!(id == 0 && TextUtils.isEmpty(token))) {
            return new PussAccount(id, token, nick, birth, headface, email,
                    gender, status, mobile, age, level, tdcode, city,
                    isVisitor, hassina);
        } else {
            return null;
        }
    }
    /**
     * Stores the value as given; getServerMinus returns 0 when nothing is stored.
     */
    public void setServerMinus(long minus){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(PREFS_CLIENT_MINUS_WTH_SERVER, minus);
        editor.commit();
    }

    public long getServerMinus(){
       return  sharedPreferences.getLong(PREFS_CLIENT_MINUS_WTH_SERVER, 0);
    }

    public void clearAccount() {
        // The cached server goes with the stored one, so the next fetch counts as a change and is
        // stored again.
        xmppServer = null;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Reads straight from the file and bypasses any cached account; it gives 0 when nothing is
     * stored, and getToken gives null.
     */
    public long getUid() {
        long uid = sharedPreferences.getLong(PREFS_ACCOUNT_ID, 0);
        return uid;
    }

    public String getToken() {
        String token = sharedPreferences.getString(PREFS_ACCOUNT_TOKEN, null);
        return token;
    }

    public XmppServer getXmppServer() {
        // Built once from the file and then reused until setXmppServer or clearAccount replaces
        // the cache. Missing keys give a null IP, port 5222 and server id 1, so this never returns
        // null.
        if (xmppServer == null) {
            String ip = sharedPreferences.getString(PREFS_XMPP_SERVER, null);
            int port = sharedPreferences.getInt(PREFS_XMPP_PORT, 5222);
            int servierId = sharedPreferences.getInt(PREFS_XMPP_SERVER_ID, 1);
            sharedPreferences.getBoolean(PREFS_XMPP_LAST_FETCH_SUCCESS, false);
            xmppServer = new XmppServer();
            xmppServer.setIp(ip);
            xmppServer.setPort(port);
            xmppServer.setServerid(servierId);
        }

        return xmppServer;
    }

    /**
     * Writes only this one key; AccountManager updates its loaded account separately.
     */
    public void setMobile(String mobile) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFS_ACCOUNT_MOBILE, mobile);
        editor.commit();
    }

    /**
     * Stores the int as given; AccountManager passes 1.
     */
    public void setBindWeibo(int isBind) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREFS_ACCOUNT_IS_BIND_SINA_TO_SERVER, isBind);
        editor.commit();
    }

}
