// Stand-in for com.blueware.agent.android.BlueWare, the BlueWare monitoring agent (not served by
// a registry): starting it does nothing.
package com.blueware.agent.android;

import android.content.Context;

public final class BlueWare {

    private BlueWare() {
    }

    public static BlueWare withApplicationToken(String token) {
        return new BlueWare();
    }

    public void start(Context context) {
    }
}
