/*
 * Obtains a visitor account from the server for this device and records the outcome through
 * AccountManager. As an IntentService it runs intents one at a time on a worker thread. It posts
 * the device's OpenUDID with a fixed name and stores the returned user as a visitor, after copying
 * the token and hassina into it. It sets the pull flag true on success, or false on a rejected
 * body, a null parse result or an IOException. RegisterActivity events are posted only when the
 * intent asked for a callback.
 */
package com.obvinor.puss.account;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussAccountWrap;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.common.util.OpenUDID;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.RegisterActivity;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class PullVisitorService extends IntentService {
    /**
     * The boolean travels as the "shouldCallback" extra, which onHandleIntent reads back with
     * false as its default.
     */
    public static Intent newIntent(Context context, boolean shouldCallback) {
        Intent intent = new Intent(context, PullVisitorService.class);
        intent.putExtra("shouldCallback", shouldCallback);
        return intent;
    }
    
    public PullVisitorService() {
        super("PullVisitorService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a network nothing is sent, no flag is written and no event is posted, so a
        // waiting caller gets no callback.
        if (GroupUtils.isNetworkAvailable(this)) {            

            boolean shouldCallBack = false;
            if (intent != null) {
                shouldCallBack = intent.getBooleanExtra("shouldCallback", false);
            }

            // OpenUDID is synced with this context before the id is read.
            OpenUDID.syncContext(this);
            String uniqueId = OpenUDID.getOpenUDIDInContext();
            
            RequestParams requestParams = new RequestParams();
            requestParams.put("device", uniqueId);
            requestParams.put("name", "defaultname");
            
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("device", uniqueId);
            builder.add("name", "defaultname");    
            
            try {
                // The form body carries the device id and the fixed name "defaultname".
                Response response = PussClient.postNC(UrlUtils.PULL_VISITOR, builder);
                // Reads the whole response body into one string before it is checked.
                String res = response.body().string();
                if (UrlUtils.isGoogObjectJson(res)) {
                    PussModel<PussAccountWrap> result = JSON.parseObject(res, new TypeReference<PussModel<PussAccountWrap>>() {});
                    if (result != null) {
                        // The token and hassina come on the wrapper, not on the user, so they are
                        // copied onto the user before it is stored.
                        result.attachment.user.token = result.attachment.token;
                        result.attachment.user.hassina = result.attachment.hassina;
                        // The account is stored before the flag is set, so the flag is true only
                        // once a visitor account is saved.
                        PussApplication.getInstance().getAccountManager().setVisitorAccount(result.attachment.user);
                        PussApplication.getInstance().getAccountManager().setPullVisitorResult(true);
                        if (shouldCallBack) {
                            EventBus.post(new RegisterActivity.PullVisitorSuccessEvent());
                        }
                    } else {
                        PussApplication.getInstance().getAccountManager().setPullVisitorResult(false);
                        if (shouldCallBack) {
                            EventBus.post(new RegisterActivity.PullVisitorFailureEvent());
                        }
                    }
                } else {
                    PussApplication.getInstance().getAccountManager().setPullVisitorResult(false);
                    if (shouldCallBack) {
                        EventBus.post(new RegisterActivity.PullVisitorFailureEvent());
                    }
                }
            } catch (IOException e) {
                // A network failure counts the same as a rejected response: the flag goes false
                // and any waiting caller gets the failure event.
                PussApplication.getInstance().getAccountManager().setPullVisitorResult(false);
                if (shouldCallBack) {
                    EventBus.post(new RegisterActivity.PullVisitorFailureEvent());
                }
                e.printStackTrace();
            }
        }
    }
}
