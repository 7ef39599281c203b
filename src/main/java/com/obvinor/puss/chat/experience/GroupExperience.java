/*
 * Holds one entry of the group activity list. Its type picks the row kind in
 * GroupExperienceAdapter (0 activity card, 1 label), and the two-argument constructor builds
 * entries that carry only type and intro.
 */
package com.obvinor.puss.chat.experience;

import com.obvinor.puss.common.model.PussAccount;

import java.util.ArrayList;
import java.util.List;

public class GroupExperience {
    public String img;

    public long aid;

    public String[] color;

    public String reachway;

    public int status;

    public List<PussAccount> applys = new ArrayList<PussAccount>();

    public int type;

    public String intro;

    public long et;

    public int apply;

    public GroupExperience() {
    }

    public GroupExperience(int type, String intro) {
        this.type = type;
        this.intro = intro;
    }
}
