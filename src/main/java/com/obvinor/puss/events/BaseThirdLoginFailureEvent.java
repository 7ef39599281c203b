/*
 * Holds an error message and a boolean flag, null and false until set.
 */
package com.obvinor.puss.events;

public class BaseThirdLoginFailureEvent {

    public String errorMsg;

    public boolean isAABoy;
}
