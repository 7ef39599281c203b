/*
 * Carries one boolean, isShowed, which its only constructor sets.
 */
package com.obvinor.puss.events;

public class TokeInvalidShowStateEvent {

    public TokeInvalidShowStateEvent(boolean isShowed) {
        this.isShowed = isShowed;
    }

    public boolean isShowed;
}
