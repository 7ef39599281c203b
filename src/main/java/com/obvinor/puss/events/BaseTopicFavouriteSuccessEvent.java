/*
 * Holds one public int type, which stays 0 unless set.
 */
package com.obvinor.puss.events;

public class BaseTopicFavouriteSuccessEvent {
    public int type;
}
