/*
 * Describes one hospital with counts, case ids, image lists, doctors and account fields; the list
 * fields are null unless set.
 */
package com.obvinor.puss.common.model;

import java.util.List;

public class Hospital {
    public long id;
    public String name;
    public long ordernum;//已关注数
    public String info;
    public List<Long> cases;
    public int doctor;//医生数
    public List<String> caseImgs;//图片
    public List<String> imgs;//详情图片
    public List<Doctor> doctors;
    public String pwd;
    public String head;//图片
    public String uname;//注册用户名
    public String homeUrl;//首页
    public int scale;//医院规模
}
