/*
 * Keeps registrations that map a sender what to a target handler and target what. request skips
 * exact duplicates. cancelRequest removes matches. broadcast sends each matching target its own
 * copy of the message with what rewritten. All three synchronize on the instance, so registrations
 * cannot change during a broadcast's loop.
 */
package com.obvinor.puss.xmpp;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a message to every handler that asked for its what: each handler gets its own copy, with
 * the what it asked to receive it under.
 */
public class Broadcaster {

    private static final class Registration {
        final int senderWhat;
        final Handler target;
        final int targetWhat;

        Registration(int senderWhat, Handler target, int targetWhat) {
            this.senderWhat = senderWhat;
            this.target = target;
            this.targetWhat = targetWhat;
        }
    }

    private final List<Registration> mRegistrations = new ArrayList<Registration>();

    public synchronized void request(int senderWhat, Handler target, int targetWhat) {
        for (Registration r : mRegistrations) {
            if (r.senderWhat == senderWhat && r.target == target && r.targetWhat == targetWhat) {
                return;
            }
        }
        mRegistrations.add(new Registration(senderWhat, target, targetWhat));
    }

    public synchronized void cancelRequest(int senderWhat, Handler target, int targetWhat) {
        // Walks backwards so a removal does not shift unvisited entries.
        for (int i = mRegistrations.size() - 1; i >= 0; i--) {
            Registration r = mRegistrations.get(i);
            if (r.senderWhat == senderWhat && r.target == target && r.targetWhat == targetWhat) {
                mRegistrations.remove(i);
            }
        }
    }

    public synchronized void broadcast(Message msg) {
        for (Registration r : mRegistrations) {
            if (r.senderWhat == msg.what) {
                // Each target needs its own Message, since one Message object can be queued only
                // once.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                // The target sees its own what; other fields come from the original.
                copy.what = r.targetWhat;
                r.target.sendMessage(copy);
            }
        }
    }
}
