package com.obvinor.puss.chat.group.model;

import com.obvinor.puss.model.PussGroupMsg;

import java.util.Comparator;

/**
 * Orders by msgct ascending. The long values are compared directly, so large gaps keep their
 * sign.
 */
public class GroupMessageComparator implements Comparator<PussGroupMsg> {
    @Override
    public int compare(PussGroupMsg msg1, PussGroupMsg msg2) {
        return Long.compare(msg1.getMsgct(), msg2.getMsgct());
    }
}
