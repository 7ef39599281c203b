// Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener of the Weibo SDK (not served by a registry).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
