package com.obvinor.puss.chat.group.model;

import com.obvinor.puss.model.PussGroupMsg;

import java.util.Comparator;

/**
 * Orders by msgct ascending. The long difference is cast to int, so gaps beyond the int range wrap
 * and can flip the sign.
 */
public class GroupMessageComparator implements Comparator<PussGroupMsg> {
    @Override
    public int compare(PussGroupMsg msg1, PussGroupMsg msg2) {
        return (int) (msg1.getMsgct() - msg2.getMsgct());
    }
}
