package com.obvinor.puss.common.model;

import java.io.Serializable;

/**
 * A tag of a group's topics. Tags are equal when their ids are, so the tags of a topic being edited
 * show as selected among the group's tags fetched afresh.
 */
public class GroupTag implements Serializable {
    public long id;
    public String name;

    @Override
    public boolean equals(Object o) {
        return o instanceof GroupTag && ((GroupTag) o).id == id;
    }

    @Override
    public int hashCode() {
        // Mixes the 64-bit id the same way Long.hashCode does, so equal tags hash alike. name
        // plays no part in either method.
        return (int) (id ^ (id >>> 32));
    }
}
