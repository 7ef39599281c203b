/*
 * Holds one public int, isUsed, which stays 0 until set.
 */
package com.obvinor.puss.events;

public class BaseRegisterCheckSuccessEvent {
    public int isUsed;
}
