/*
 * Holds two strings and an int type, all public and unset by default.
 */
package com.obvinor.puss.events;

public class BaseTopicReplaySuccessEvent {
    public String responseStr;
    public String successServerMsg;
    public int replayType;
}
