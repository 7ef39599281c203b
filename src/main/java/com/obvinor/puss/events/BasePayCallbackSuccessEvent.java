/*
 * Holds a booking code string, set by the only constructor but left public.
 */
package com.obvinor.puss.events;

public class BasePayCallbackSuccessEvent {
    public String bookingCode;

    public BasePayCallbackSuccessEvent(String bookingCode) {
        this.bookingCode = bookingCode;
    }
}
