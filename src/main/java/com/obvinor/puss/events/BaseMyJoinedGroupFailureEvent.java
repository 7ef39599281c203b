/*
 * Holds one public error-message string; a field-only carrier with no logic.
 */
package com.obvinor.puss.events;

public class BaseMyJoinedGroupFailureEvent {

    public String errorMsg;
}
