/*
 * Describes one circle with its counts and member avatars; imgs starts empty, and isSelect holds a
 * selection flag.
 */
package com.obvinor.puss.common.model;

import java.util.ArrayList;
import java.util.List;

public class GroupModel {
    public long id;//圈子Id
    public String icon;//圈子图标
    public String name;//圈子名字
    public String desc;//圈子简介
    public int memberNum;//圈子成员数
    public int newCount;
    public List<String> imgs = new ArrayList<>();//圈子用户头像列表

    public boolean isSelect;
}
