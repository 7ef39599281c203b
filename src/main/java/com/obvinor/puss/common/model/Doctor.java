/*
 * Holds a doctor's id plus head, info, jobTitle, name and goodProj strings.
 */
package com.obvinor.puss.common.model;

public class Doctor {
    public String head;
    public long id;
    public String info;
    public String jobTitle;
    public String name;
    public String goodProj;

}
