/*
 * Holds a PussTag, a from value and a PussModel of TagList; the int constructor sets from, the
 * no-arg one leaves it 0, and every other field starts null.
 */
package com.obvinor.puss.events;

import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.TagList;

public class Tag2RegEvent {
    public PussTag pussTag;
    public int from;

    public Tag2RegEvent(int from) {
        this.from = from;
    }

    public Tag2RegEvent() {
    }

    public PussModel<TagList> tagList;
}
