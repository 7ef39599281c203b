/*
 * Holds a public list of GroupTag models that stays null until assigned.
 */
package com.obvinor.puss.events;

import com.obvinor.puss.common.model.GroupTag;

import java.util.List;

public class BaseGroupTagSuccessEvent {
    public List<GroupTag> tagsList;
}
