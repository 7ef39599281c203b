package com.obvinor.puss.push;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.chat.Offline;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.common.model.MsgPreferences;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbNotice;
import com.obvinor.puss.db.DbPriMsg;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.db.DbQunMsg;
import com.obvinor.puss.model.GroupNotice;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.model.PussPriMsg;
import com.obvinor.puss.ui.PussApplication;

import de.greenrobot.event.EventBus;

/**
 * Stores one pushed JSON message (from MessageReceiver) and tells the screens. The key "f" says
 * what the message is, the other keys are those of the stored model:
 * <ul>
 * <li>100: a chat group message (PussGroupMsg), posted as GroupEvent to the group's open chat,
 * else counted unread; PushEvent 9.</li>
 * <li>101: a group notice (GroupNotice); its msgType 5 or 10 means the user left the group.
 * PushEvent 11.</li>
 * <li>200: a private letter (PussPriMsg), posted as LetterEvent to the open chat with its sender,
 * else counted unread; msgtype 4 is a group-creation answer. PushEvent 10.</li>
 * <li>300 / 301: new replies / helpful marks on the user's posts, {"f":300,"num":n} (PushFrom).
 * PushEvent 12.</li>
 * <li>400: event counts with the keys of the offline answer ("bonus", "acteam", "nrorder"), kept
 * in MsgPreferences. PushEvent 12.</li>
 * </ul>
 * The result is the PushEvent flag posted, or -1 for a message that was not understood.
 */
public class PushParseTask extends AsyncTask<String, Void, Integer> {

	public static final int FROM_GROUP = 100;
	public static final int FROM_NOTICE = 101;
	public static final int FROM_LETTER = 200;
	public static final int FROM_POST_REPLY = 300;
	public static final int FROM_POST_HELP = 301;
	public static final int FROM_COUNTS = 400;

	/** msgtype of a letter that answers a group creation. */
	public static final int LETTER_TYPE_CREATE = 4;

	private Context context;

	public PushParseTask(Context context) {
		this.context = context;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Without a message, nothing is stored or posted.
		if (params == null || params.length == 0) {
			return -1;
		}
		int flag;
		// Only a JSON error becomes -1 here; any other exception is not caught.
		try {
			flag = parse(params[0]);
		} catch (JSONException e) {
			PussLog.pLog(getClass().getSimpleName(), e.getMessage());
			flag = -1;
		}
		if (flag != -1) {
			// This is posted from the background thread after the store is written, so screens
			// that reload see the new data.
			EventBus.getDefault().post(new PushEvent(flag));
		}
		return flag;
	}

	private int parse(String json) {
		// The message is parsed twice, once loosely to read f and once into the model of its case.
		JSONObject object = JSON.parseObject(json);
		if (object == null) {
			return -1;
		}
		long muid = PussApplication.getInstance().getMuid();
		// A missing f reads as 0 and falls to default, so the result is -1.
		switch (object.getIntValue("f")) {
			case FROM_GROUP:
				PussGroupMsg groupMsg = JSON.parseObject(json, PussGroupMsg.class);
				DbQunMsg.insertOrReplaceServerMsg(groupMsg);
				// When the group's chat is open, the message is not counted unread. The user's own
				// messages are not posted to the chat.
				boolean groupOpen = PussApplication.currentQid == groupMsg.getQid();
				DbListMsg.updateGroup(groupMsg, !groupOpen);
				if (groupOpen && groupMsg.getFromuid() != muid) {
					EventBus.getDefault().post(new GroupEvent(groupMsg));
				}
				return PushEvent.PUSH_GROUP;
			case FROM_NOTICE:
				GroupNotice notice = JSON.parseObject(json, GroupNotice.class);
				// The role is reset and the conversation row deleted before the notice is stored
				// and the list row updated.
				boolean left = notice.getMsgType() == 10 || notice.getMsgType() == 5;
				if (left) {
					PussGroupInfo info = DbQunInfo.getGroupInfo(notice.getQid());
					if (info != null) {
						// The group's info is kept; only its role changes.
						info.setQrole(0);
						DbQunInfo.insertOrReplaceInfo(info);
					}
					DbListMsg.deleteByQid(muid, notice.getQid());
				}
				DbNotice.insertOrReplaceNotice(notice);
				DbListMsg.updateGroupNotice(notice, true);
				if (left) {
					// The joined groups changed too.
					EventBus.getDefault().post(new PushEvent(PushEvent.PUSH_GROUP));
				}
				return PushEvent.PUSH_NOTICE;
			case FROM_LETTER:
				PussPriMsg priMsg = JSON.parseObject(json, PussPriMsg.class);
				// A group-creation answer only updates the list row. It is not stored as a letter
				// and not posted to any chat.
				if (priMsg.getMsgtype() == LETTER_TYPE_CREATE) {
					DbListMsg.updateCreate(priMsg, true);
					return PushEvent.PUSH_LETTER;
				}
				DbPriMsg.insertOrUpdateMsg(priMsg, false);
				// The chat with the sender is open, so the letter is not counted unread and goes
				// to that chat instead.
				boolean letterOpen = PussApplication.currentUid == priMsg.getFromuid();
				DbListMsg.updateLetter(priMsg, !letterOpen);
				if (letterOpen) {
					EventBus.getDefault().post(new LetterEvent(priMsg));
				}
				return PushEvent.PUSH_LETTER;
			case FROM_POST_REPLY:
			case FROM_POST_HELP:
				PushFrom from = JSON.parseObject(json, PushFrom.class);
				// With num at zero or less nothing is stored, but PUSH_REPLY is still posted.
				if (from.getNum() > 0) {
					DbListMsg.updatePost(from, true);
				}
				return PushEvent.PUSH_REPLY;
			case FROM_COUNTS:
				// These counts go to MsgPreferences only; the conversation store is not touched.
				Offline counts = JSON.parseObject(json, Offline.class);
				MsgPreferences.getInstance().setPacket(counts.getBonus());
				MsgPreferences.getInstance().setDoing(counts.getActeam());
				MsgPreferences.getInstance().setBooking(counts.getActime());
				return PushEvent.PUSH_REPLY;
			default:
				return -1;
		}
	}
}
