package com.obvinor.puss.chat.group.model;

import com.obvinor.puss.model.PussGroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a group search or listing, parsed with fastjson: the total number of matches and
 * the groups of this page.
 */
public class SearchList {
    private int total;
    /**
     * Starts empty, so a page without groups gives an empty list rather than null. setDatas can
     * still store null.
     */
    private List<PussGroupInfo> datas = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<PussGroupInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<PussGroupInfo> datas) {
        this.datas = datas;
    }
}
