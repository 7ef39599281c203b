/*
 * Background worker that, on the IntentService worker thread, does one of three jobs for the
 * signed-in account, chosen by an integer flag: fetch the XMPP server settings, bind the account
 * to the push server, or measure the clock offset against the server. newIntent builds the start
 * intent, and onHandleIntent stops early when there is no account. Otherwise it dispatches to
 * fetchTask, bindTask or fetchNumberOfDiffenceTask. Outcomes are stored in AccountManager, which
 * keeps the server, the last fetch result and the bind result that later CHECK requests consult.
 */
package com.obvinor.puss.xmpp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.account.AccountManager;
import com.obvinor.puss.common.model.Info;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussConstants;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.FetchXmppFailureEvent;
import com.obvinor.puss.events.FetchXmppSucessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.xmpp.engine.XmppServer;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class FetchXmppServerAndBindService extends IntentService {

    /**
     * onHandleIntent matches flag values one by one, not as bits; any value not listed here does
     * nothing.
     */
    public static final int INTANT_FETCH_FLAG = 1;
    public static final int INTENT_CHECK_FLAG = 2;
    public static final int INTENT_REBIND_WHEN_START_FLAG = 4;
    public static final int INTENT_GET_INIT_INFO = 3;

    public static Intent newIntent(Context context, int flag) {
        Intent mIntent = new Intent(context, FetchXmppServerAndBindService.class);
        mIntent.putExtra("flag", flag);
        return mIntent;
    }

    public FetchXmppServerAndBindService() {
        super("FetchXmppServerAndBindService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without the extra falls back to a full fetch and bind.
        int flag = intent.getIntExtra("flag", INTANT_FETCH_FLAG);
        AccountManager mMAccountManager = PussApplication.getInstance().getAccountManager();
        PussAccount mPussAccount = mMAccountManager.getAccount();
        if (mPussAccount == null) {
            return;
        }
        if (flag == INTANT_FETCH_FLAG) {
            // bindTask runs after fetchTask whatever the fetch outcome, and it uses whatever
            // server AccountManager holds at that point.
            fetchTask(mPussAccount, INTANT_FETCH_FLAG);
            bindTask(mPussAccount);
        } else if (flag == INTENT_CHECK_FLAG) {
            //检测
            if (!mMAccountManager.getLastFetchXmppServerResult()) {
                fetchTask(mPussAccount, INTENT_CHECK_FLAG);
                bindTask(mPussAccount);
            } else {
                if (!mMAccountManager.getBindToServerResult()) {
                    bindTask(mPussAccount);
                }
            }
        } else if (flag == INTENT_REBIND_WHEN_START_FLAG) {
            bindTask(mPussAccount);
        } else if (flag == INTENT_GET_INIT_INFO) {
            fetchNumberOfDiffenceTask(mPussAccount, INTENT_GET_INIT_INFO);
        }
    }

    /**
     * Posts uid, the server id as userid, token and fixed channel and devicetoken fields to the
     * bind endpoint, then records the outcome with setBindToServerResult. True is stored only for
     * a JSON body whose parsed model has a non-null attachment and status 200. A non-JSON body,
     * any other status or an IOException stores false, so the next CHECK request binds again.
     */
    private void bindTask(PussAccount mPussAccount) {
        XmppServer mServer = PussApplication.getInstance().getAccountManager().getXmppServer();
        FormEncodingBuilder mFormEncodingBuilder = new FormEncodingBuilder();
        mFormEncodingBuilder.add("uid", "" + mPussAccount.uid);
        mFormEncodingBuilder.add("userid", "" + mServer.getServerid());
        mFormEncodingBuilder.add("token", mPussAccount.token);
        mFormEncodingBuilder.add("channel", "22");
        mFormEncodingBuilder.add("devicetoken", "");
        try {
            Response response = PussClient.postNC(UrlUtils.XMPP_PUSH_BIND, mFormEncodingBuilder);
            String result = response.body().string();
            if (UrlUtils.isGoogObjectJson(result)) {
                PussModel<Object> mModel = JSON.parseObject(result,
                        new TypeReference<PussModel<Object>>() {
                        });
                if (mModel != null && mModel.attachment != null && mModel.status == 200) {
                    PussApplication.getInstance().getAccountManager().setBindToServerResult(true);
                } else {
                    PussApplication.getInstance().getAccountManager().setBindToServerResult(false);
                }
            } else {
                PussApplication.getInstance().getAccountManager().setBindToServerResult(false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            PussApplication.getInstance().getAccountManager().setBindToServerResult(false);
        }
    }


    /**
     * Requests the server settings for this account and package; the flag is only passed through
     * to the success event. On a non-null attachment, the xmpp part goes to setXmppServer, and its
     * boolean result becomes the event's changed value. A null model or attachment, a
     * JSONException or an IOException marks the last fetch as failed and posts a failure event
     * instead.
     */
    private void fetchTask(PussAccount mPussAccount, int flag) {
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("uid", "" + mPussAccount.uid);
        mRequestParams.put("token", mPussAccount.token);
        mRequestParams.put("pname", PussConstants.PACKAGE_NAME);
        try {
            Response response = PussClient.get(UrlUtils.XMPP_SERVER_URL, mRequestParams);
            // Unlike bindTask, this body is parsed without first passing isGoogObjectJson.
            PussModel<Info> mModel = JSON.parseObject(response.body().string(),
                    new TypeReference<PussModel<Info>>() {
                    });
            if (mModel != null && mModel.attachment != null) {
                boolean changed = PussApplication.getInstance().getAccountManager().setXmppServer(mModel.attachment.xmpp);
                //发送事件
                EventBus.post(new FetchXmppSucessEvent(changed, flag));
            } else {
                PussApplication.getInstance().getAccountManager().setLastFetchXmppServerFailure();
                EventBus.post(new FetchXmppFailureEvent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PussApplication.getInstance().getAccountManager().setLastFetchXmppServerFailure();
            EventBus.post(new FetchXmppFailureEvent());
        } catch (IOException e) {
            e.printStackTrace();
            PussApplication.getInstance().getAccountManager().setLastFetchXmppServerFailure();
            EventBus.post(new FetchXmppFailureEvent());
        }
    }


    /**
     * Queries the same endpoint as fetchTask but uses only attachment.nt, storing the local clock
     * minus it as the server offset. A zero nt, a non-JSON body or an IOException leaves the
     * stored offset unchanged.
     */
    private void fetchNumberOfDiffenceTask(PussAccount mPussAccount, int flag) {
        // A missing account skips the request.
        if (mPussAccount == null) {
            return;
        }
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("uid", "" + mPussAccount.uid);
        mRequestParams.put("token", mPussAccount.token);
        mRequestParams.put("pname", PussConstants.PACKAGE_NAME);
        try {
            Response response = PussClient.get(UrlUtils.XMPP_SERVER_URL, mRequestParams);
            String result = response.body().string();
            if (UrlUtils.isGoogObjectJson(result)) {
                PussModel<Info> mModel = JSON.parseObject(result,
                        new TypeReference<PussModel<Info>>() {
                        });
                if (mModel != null && mModel.attachment != null && mModel.attachment.nt != 0) {
                    long client_nt = System.currentTimeMillis();
                    long server_nt = mModel.attachment.nt;
                    // For example, a local time of 1700 and a server nt of 1500 store 200; a
                    // server ahead of the device gives a negative value.
                    long differ = client_nt - server_nt;
                    PussApplication.getInstance().getAccountManager().setServerMinus(differ);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
