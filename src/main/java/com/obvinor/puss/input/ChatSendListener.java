/*
 * Callbacks for sending voice, text or hints, for reporting text changes, and for requesting edit
 * focus.
 */
package com.obvinor.puss.input;

public interface ChatSendListener {

    void sendVoice() ;
    void sendText() ;
    void sendHintText(String hint);

    void textChanged();

    public void editRequestFocus();

}
