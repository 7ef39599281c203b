/*
 * Plain record for one level entry: title, id, type, level number and a score range text.
 */
package com.obvinor.puss.common.model;

public class PussLevel {
    public String title;

    public long id;

    public int type; // 成长型

    public int level; // 3

    public String scope; // 100-1000
}
