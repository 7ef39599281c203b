package com.obvinor.puss.xmpp.service;

import android.content.Context;

/**
 * Minimal service contract that gives callers an application Context and a way to show a toast.
 */
public interface ImService {

    /**
     * 返回当前的上下文
     * @return
     */
    public Context getApplicationContext();

    public void showToast(CharSequence text, int duration);
}
