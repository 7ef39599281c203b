/*
 * Pairs a changed-server boolean with an int flag, both set by the only constructor.
 */
package com.obvinor.puss.events;

public class FetchXmppSucessEvent {
    public boolean isXmppServerChanged;
    public int flag;

    public FetchXmppSucessEvent(boolean isXmppServerChanged, int flag) {
        this.isXmppServerChanged = isXmppServerChanged;
        this.flag = flag;
    }
}
