/*
 * Plain public-field holder for a share's type, title, image and id.
 */
package com.obvinor.puss.chat.group.model;

public class GroupShare {
    public int type;
    public String title;
    public String img;
    public long id;
}
