/*
 * Holds a public list of GroupModel entries that stays null until assigned.
 */
package com.obvinor.puss.events;

import com.obvinor.puss.common.model.GroupModel;

import java.util.List;

public class BaseMyJoinedGroupSuccessEvent {
    public List<GroupModel> list;
}
