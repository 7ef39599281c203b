/*
 * Summarizes one activity with its title, logo, status, colors, intro and applicants. Three int
 * constants numbered 0 to 2 carry TYPE_ names for type codes.
 */
package com.obvinor.puss.common.model;

import java.util.List;

public class GroupingPlastic {

    public static final int TYPE_TEHUI = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_MAIN_TOPIC = 2;

    public long aid;
    public String title;
    public Pic img;//logo图片logo图片比例为1:1
    public int status;
    public List<String> color;
    public String tcolor;
    public String intro;
    
    public List<PussAccount> applys;

    public int type;//1=正在预约、2=即将开始、3=已预约

}
