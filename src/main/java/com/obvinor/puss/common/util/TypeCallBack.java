/*
 * OkHttp callback base that keeps a caller-given load type for subclasses.
 */
package com.obvinor.puss.common.util;

import com.squareup.okhttp.Callback;

public abstract class TypeCallBack implements Callback{
    protected int loadType;
    protected TypeCallBack(int loadType) {
        this.loadType = loadType;
    }
}
