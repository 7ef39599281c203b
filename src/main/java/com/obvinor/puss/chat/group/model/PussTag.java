/*
 * Serializable tag with id, type, name and status; isCheck starts false.
 */
package com.obvinor.puss.chat.group.model;

import java.io.Serializable;

public class PussTag implements Serializable {
    public long id;
    public int type;
    public String name;
    public int status;
    public boolean isCheck = false;
}
