/*
 * Bundles an error string, a start value and four optional PussModel results; every field is
 * public and stays null or 0 unless set, so readers must check which ones are filled.
 */
package com.obvinor.puss.events;

import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.model.HomeList;
import com.obvinor.puss.common.model.MainList;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.UserLevel;

import java.util.List;

public class HomeEvent {

    public String err;
    public PussModel<HomeList> model;
    public PussModel<MainList> main;
    public PussModel<UserLevel> levelModel;
    public int start;
    public PussModel<List<GroupModel>> groupList;

    public HomeEvent() {
    }

    /**
     * Only start is set here; every model field and err stay null.
     */
    public HomeEvent(int start) {
        this.start = start;
    }
}
