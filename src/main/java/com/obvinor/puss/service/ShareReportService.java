/*
 * Posts a share report's text and the current user's muid to the share endpoint from an
 * IntentService, firing the request asynchronously and ignoring its outcome.
 */
package com.obvinor.puss.service;

import com.obvinor.puss.common.util.UrlUtils;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ShareReportService extends IntentService {
    public ShareReportService() {
        super("ShareReportService");
    }

    /**
     * Build the intent here and pass it to startService; the content travels under the
     * reportContent extra.
     */
    public static Intent newIntent(Context context, String reportContent) {
        Intent intent = new Intent(context, ShareReportService.class);
        intent.putExtra("reportContent", reportContent);
        return intent;
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String reportContent = intent.getStringExtra("reportContent");
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("content", reportContent);
            builder.add("uid", "" + PussApplication.getInstance().getMuid());
            String url = UrlUtils.SHARE;
            PussClient.postNCAsync(url, builder, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {}

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is read and discarded, which consumes and closes the response;
                    // failures in onFailure are ignored.
                    response.body().string();
                }
            });
        }
    }
}
