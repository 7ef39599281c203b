/*
 * Wraps a single integer flag, isUsed, which defaults to 0.
 */
package com.obvinor.puss.common.model;

public class CheckUser {
    public int isUsed;
}
