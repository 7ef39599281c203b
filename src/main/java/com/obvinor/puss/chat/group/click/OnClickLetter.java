/*
 * Opens a private chat with the other party of a message. The constructor compares the sender and
 * receiver ids with the current user's id and keeps the one that differs. Both the button click
 * and the list-item click then pass that id to the private chat activity. For example, with the
 * current user 5, sender 5 and receiver 9, clickUid is 9; with sender 9 and receiver 5, it is also
 * 9.
 */
package com.obvinor.puss.chat.group.click;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.obvinor.puss.chat.whisper.ChatPrivateLetterActivity;
import com.obvinor.puss.ui.PussApplication;

public class OnClickLetter implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Activity activity;
	private long clickUid;

	/**
	 * Leaves activity null and clickUid at 0, because only the three-argument constructor assigns
	 * them.
	 */
	public OnClickLetter() {
	}

	public OnClickLetter(Activity activity, long fromuid, long touid) {
		this.activity = activity;
		long muid = PussApplication.getInstance().getMuid();
		// open the conversation with whichever side is not the current user
		if (muid != touid) {
			clickUid = touid;
		} else {
			clickUid = fromuid;
		}
	}

	@Override
	public void onClick(View view) {
		click();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		click();
	}

	private void click() {
		ChatPrivateLetterActivity.startChatPrivateLetterActivity(activity, clickUid);
	}
}
