// Stand-in for com.tencent.tauth.IUiListener of the Tencent QQ open SDK (not served by a
// registry): the callback of a QQ sign-in or share.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
