/*
 * Receives broadcasts carrying XMPP message text and hands JSON payloads to a PushParseTask, run
 * through AsyncTaskExecutor. Only intents whose action equals XMPP_MESSAGE_ACTION are handled; the
 * text is read from the MESSAGE extra and logged, then dropped unless UrlUtils.isGoogObjectJson
 * accepts it.
 */
package com.obvinor.puss.xmpp.handlemessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvinor.puss.common.util.AsyncTaskExecutor;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.push.PushParseTask;

/**
 * 接收对应的消息，若为JSON则交给PushParseTask解析。
 *
 */
public class MessageReceiver extends BroadcastReceiver {

    public static final String XMPP_MESSAGE_ACTION = "com.obvinor.puss.xmpp.message.receiver.action.REVEIEVE_MESSAGE";

    public static final String MESSAGE = "message_name";
    public static final String NICK_NAME = "nick_name";
    public static final String USER_NAME = "user_name";

    /**
     * @param context {@link android.content.Context} contex
     * @param intent     {@link android.content.Intent} xmpp message intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (XMPP_MESSAGE_ACTION.equals(action)) {
            String message = intent.getStringExtra(MESSAGE);
            PussLog.pLog(getClass().getSimpleName(), message);
            // Text that isGoogObjectJson rejects is still logged above but is never parsed.
            if (UrlUtils.isGoogObjectJson(message)) {
                AsyncTaskExecutor.executeConcurrently(new PushParseTask(context), message);
            }
        }
    }
}
