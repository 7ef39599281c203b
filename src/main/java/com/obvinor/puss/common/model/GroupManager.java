/*
 * Holds one user's id and the address of their avatar image.
 */
package com.obvinor.puss.common.model;

public class GroupManager {
    public String img;//头像地址
    public long uid;//用户ID
}
