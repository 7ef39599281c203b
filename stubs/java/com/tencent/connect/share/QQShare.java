// Stand-in for com.tencent.connect.share.QQShare of the Tencent QQ open SDK (not served by a
// registry): the keys of the share parameters that the project puts in its Bundle.
package com.tencent.connect.share;

public class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
}
