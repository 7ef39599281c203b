/*
 * Holds a list of RedPacket items that is non-null at creation, plus a start value, a long value
 * and a sum string.
 */
package com.obvinor.puss.events;

import com.obvinor.puss.common.model.RedPacket;

import java.util.ArrayList;
import java.util.List;

public class PacketEvent {
    public int start;
    public List<RedPacket> bonus = new ArrayList<RedPacket>();
    public long giveMoney;
    public String bonusSum;

}
