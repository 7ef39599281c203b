/*
 * Holds the app's single current account in memory, loads it lazily from AccountPreference and
 * writes every change back through it. Setting a full account marks it non-visitor and starts the
 * XMPP fetch-and-check service, while a visitor account is only stored. Logout wipes the stored
 * data and stops the IM service. XMPP server details and the status flags pass straight through to
 * the preference layer, and network work is handed to XmppManager or to PullVisitorService.
 */
package com.obvinor.puss.account;

import android.content.Context;
import android.text.TextUtils;

import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.xmpp.XmppManager;
import com.obvinor.puss.xmpp.engine.XmppServer;

public class AccountManager {

    /**
     * Lazily created singleton; get() builds it from the application context.
     */
    private static AccountManager accountManager;
    private AccountPreference accountPreference;
    private Context context;
    private PussAccount currentAccount;
    private XmppServer xmppServer;

    /**
     * Callers reach this through get(), which passes the application context, so both fields hold
     * that context.
     */
    private AccountManager(Context context) {
        this.accountPreference = new AccountPreference(context.getApplicationContext());
        this.context = context;
    }

    public static AccountManager get(Context context) {
        if (accountManager == null) {
            accountManager = new AccountManager(context.getApplicationContext());
        }
        return accountManager;
    }

    public void setAccount(PussAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }

        this.currentAccount = account;
        // The flag is forced here, so setAccount always stores the account as non-visitor whatever
        // the caller set; setVisitorAccount forces the opposite.
        this.currentAccount.isVisitor = false;

        accountPreference.setAccount(account);

        // Only a full account triggers the XMPP fetch-and-bind; the visitor path below stores the
        // account without it.
        refetchAndBind();
    }

    public void setVisitorAccount(PussAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }

        this.currentAccount = account;
        this.currentAccount.isVisitor = true;

        accountPreference.setAccount(account);
    }

    /**
     * Stays null until an account is stored; after logOutAccount the cache is null and the cleared
     * preferences give null again.
     */
    public PussAccount getAccount() {
        if (this.currentAccount == null) {
            this.currentAccount = accountPreference.getAccount();
        }

        return this.currentAccount;
    }

    public long getId() {
        // 0 here and "" in getToken stand for no account, which checkAccountExists relies on.
        return getAccount() == null ? 0 : getAccount().uid;
    }

    public String getToken() {
        return getAccount() == null ? "" : getAccount().token;
    }

    public void updateAccount(PussAccount account) {
        this.currentAccount = account;
        this.currentAccount.isVisitor = false;

        accountPreference.setAccount(account);
    }

    public void logOutAccount() {
        // clearAccount also drops the XmppServer cached inside AccountPreference.
        currentAccount = null;
        xmppServer = null;

        accountPreference.clearAccount();

        //logout
        XmppManager.getInstance().stopImService();
    }

    public boolean isBindPhoneNumber() {
        // Returns false when no account is stored, since getAccount can return null.
        PussAccount account = getAccount();
        return account != null && !TextUtils.isEmpty(account.mobile);
    }

    /**
     * Updates the in-memory account only if it is already loaded. The preference is written either
     * way, so a later load reads the new number.
     */
    public void setBindNumber(String number) {
        if (currentAccount != null) {
            this.currentAccount.mobile = number;
        }
        accountPreference.setMobile(number);
    }

    public void setIsBindWeibo() {
        if (currentAccount != null) {
            this.currentAccount.hassina = 1;
        }
        accountPreference.setBindWeibo(1);
    }

    public boolean setXmppServer(XmppServer xmppServer) {
        this.xmppServer = xmppServer;
        return accountPreference.setXmppServer(xmppServer);
    }

    public void setLastFetchXmppServerFailure() {
        accountPreference.setLastFetchXmppServerFailure();
    }

    public boolean getLastFetchXmppServerResult() {
        return accountPreference.getLastFetchXmppServerResult();
    }

    public boolean getBindToServerResult() {
        return accountPreference.getBindToServerResult();
    }

    public void setPullVisitorResult(boolean isSuccess) {
        accountPreference.setPullVisitorResult(isSuccess);
    }
    
    public boolean getPullVisitorResult() {
        return accountPreference.getPullVisitorResult();
    }

    public void setBindToServerResult(boolean isSuccess) {
        accountPreference.setBindToServerResult(isSuccess);
    }

    public void pullVisitorIfNeeded() {
        pullVisitorIfNeeded(false);
    }
    
    /**
     * The stored pull flag reads false when absent, so after logout, which clears the whole
     * preference file, the next call starts the service again. The flag becomes true only after a
     * visitor account has been stored.
     */
    public void pullVisitorIfNeeded(boolean shouldCallback) {
        if (!getPullVisitorResult()) {
            context.startService(PullVisitorService.newIntent(context, shouldCallback));
        }
    }

    public synchronized boolean checkAccountExists() {
        // Short-circuiting keeps getAccount() non-null at the isVisitor check, because getId() is
        // above 0 only when an account exists. A stored visitor with uid 5 and a token still gives
        // false.
        return getId() > 0 && !TextUtils.isEmpty(getToken()) && !getAccount().isVisitor;
    }

    /**
     * Served from AccountPreference's cache or file, not from this class's xmppServer field.
     */
    public XmppServer getXmppServer() {
        return accountPreference.getXmppServer();
    }

    public void refetchAndBind() {
        XmppManager.getInstance().startFetchAndCheckService();
    }

    public void checkServerMinus() {
        XmppManager.getInstance().startFetchServerMinusService();
    }

    public void setServerMinus(long minus){
        accountPreference.setServerMinus(minus);
    }

    public long getServerMinus(){
        return accountPreference.getServerMinus();
    }
    

}
