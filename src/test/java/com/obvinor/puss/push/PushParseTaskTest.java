/*
 * Runs PushParseTask on single JSON pushes and checks where each kind of message ends up. Each
 * test starts with a fresh database and with no group or private chat marked as open. The push
 * helper returns the flag the task produced, and the Screens subscriber records every event the
 * task posts on the EventBus. Group messages, letters, notices, reply counts and event counts are
 * each checked against their database rows and against the events the screens would receive.
 */
package com.obvinor.puss.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvinor.puss.AppHarness;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.whisper.model.LetterEvent;
import com.obvinor.puss.common.model.MsgPreferences;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbNotice;
import com.obvinor.puss.db.DbPriMsg;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.db.DbQunMsg;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussListMsg;
import com.obvinor.puss.ui.PussApplication;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each kind of pushed message lands in its store and reaches the screens that show it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushParseTaskTest {

    /** Receives what the task posts on the EventBus. */
    public static class Screens {
        /**
         * One flag is recorded per PushEvent, so the size of this list counts the pushes the task
         * recognised.
         */
        final List<Integer> pushFlags = new ArrayList<>();
        final List<GroupEvent> groupEvents = new ArrayList<>();
        final List<LetterEvent> letterEvents = new ArrayList<>();

        public void onEvent(PushEvent event) {
            pushFlags.add(event.flag);
        }

        public void onEvent(GroupEvent event) {
            groupEvents.add(event);
        }

        public void onEvent(LetterEvent event) {
            letterEvents.add(event);
        }
    }

    /**
     * A new instance is created for every test and registered in setUp, so events from earlier
     * tests never appear here.
     */
    private Screens screens;
    private long muid;

    @Before
    public void setUp() throws Exception {
        // Clears the stored rows, so counts such as unread totals start from zero in every test.
        AppHarness.freshDatabase();
        muid = PussApplication.getInstance().getMuid();
        // The open group and open private chat are static application fields. Resetting them to -1
        // means no conversation counts as open unless a test sets one.
        PussApplication.currentQid = -1;
        PussApplication.currentUid = -1;
        screens = new Screens();
        EventBus.getDefault().register(screens);
    }

    @After
    public void tearDown() {
        // Without unregistering, the previous test's Screens would stay on the default bus and
        // keep collecting events.
        EventBus.getDefault().unregister(screens);
    }

    /**
     * Runs the task on the JSON string and blocks for up to ten seconds for its integer result.
     * Unknown or malformed input gives -1.
     */
    private int push(String json) throws Exception {
        return new PushParseTask(RuntimeEnvironment.getApplication()).execute(json).get(10, TimeUnit.SECONDS);
    }

    /**
     * Builds a group push with f=100 from the user muid+7, so the message comes from someone other
     * than the logged-in user. For example, id 1 and qid 10 give msid 1 and ct 1000.
     */
    private String groupMsg(long id, long qid) {
        return "{\"f\":100,\"id\":" + id + ",\"gid\":" + qid + ",\"msid\":" + id + ",\"uid\":" + (muid + 7)
                + ",\"c\":\"hello\",\"tp\":1,\"ct\":" + (id * 1000) + "}";
    }

    @Test
    public void groupMessagesAreStoredAndShownInTheOpenGroup() throws Exception {
        assertEquals(PushEvent.PUSH_GROUP, push(groupMsg(1, 10)));
        assertNotNull(DbQunMsg.getSingleMsgById(1));
        assertEquals(1, DbListMsg.getSingleMsgByQid(muid, 10, 100).getNoread());
        // The group is not open, so the message only raises the unread count and no GroupEvent is
        // posted.
        assertTrue(screens.groupEvents.isEmpty());

        PussApplication.currentQid = 10;
        push(groupMsg(2, 10));
        // With group 10 open, a second message leaves the unread count at 1 and is handed to the
        // screen as a GroupEvent carrying msid 2.
        assertEquals(1, DbListMsg.getSingleMsgByQid(muid, 10, 100).getNoread());
        assertEquals(1, screens.groupEvents.size());
        assertEquals(GroupEvent.GROUP_EVENT_PUSH_MESSAGE_OK, screens.groupEvents.get(0).flag);
        assertEquals(2L, (long) screens.groupEvents.get(0).pushmsg.getMsid());
        // Both pushes posted a PushEvent, whether or not the group was open.
        assertEquals(2, screens.pushFlags.size());
    }

    @Test
    public void lettersAndCreateAnswersGoToTheirRows() throws Exception {
        String letter = "{\"f\":200,\"msgid\":5,\"uid\":" + (muid + 7) + ",\"touid\":" + muid
                + ",\"c\":\"hi\",\"tp\":1,\"ct\":5000}";
        assertEquals(PushEvent.PUSH_LETTER, push(letter));
        // The conversation key lists the smaller user id first, so the same pair always maps to
        // one key.
        String group = muid < muid + 7 ? muid + "," + (muid + 7) : (muid + 7) + "," + muid;
        assertEquals(1, DbPriMsg.getCount(group));
        assertEquals(1, DbListMsg.getNoReadTotalCount(muid));
        assertTrue(screens.letterEvents.isEmpty());

        // Opening the chat with the sender stops the unread total from growing and delivers the
        // letter as a LetterEvent instead.
        PussApplication.currentUid = muid + 7;
        push(letter.replace("\"msgid\":5", "\"msgid\":6"));
        assertEquals(2, DbPriMsg.getCount(group));
        assertEquals(1, DbListMsg.getNoReadTotalCount(muid));
        assertEquals(6, screens.letterEvents.get(0).getPriMsg().getMsgid());

        // A tp 4 letter from user 1 updates the list row of type 204 with its text. It adds
        // nothing to the conversation between muid and muid+7, whose count stays at 2.
        push("{\"f\":200,\"msgid\":7,\"uid\":1,\"touid\":" + muid + ",\"c\":\"group made\",\"tp\":4,\"ct\":7000}");
        assertEquals("group made", DbListMsg.getSingleMsgByType(muid, 204).getMsgsubtitle());
        assertEquals(2, DbPriMsg.getCount(group));
    }

    @Test
    public void noticesAndLeavingAGroup() throws Exception {
        // The stored group info with qrole 2 lets the test check that the notice resets the role
        // to 0.
        PussGroupInfo info = new PussGroupInfo();
        info.setQid(10L);
        info.setQrole(2);
        DbQunInfo.insertOrReplaceInfo(info);
        push(groupMsg(1, 10));

        // An f=101 push of type 10 stores a notice, sets the notice list row's subtitle and unread
        // count, deletes the group's list row and clears the member's role.
        int flag = push("{\"f\":101,\"id\":3,\"gid\":10,\"type\":10,\"content\":\"removed\",\"ct\":3000}");
        assertEquals(PushEvent.PUSH_NOTICE, flag);
        assertEquals(1, DbNotice.getNotices(0L).size());
        PussListMsg noticeRow = DbListMsg.getSingleMsgByType(muid, 101);
        assertEquals("removed", noticeRow.getMsgsubtitle());
        assertEquals(1, noticeRow.getNoread());
        assertNull(DbListMsg.getSingleMsgByQid(muid, 10, 100));
        assertEquals(0, DbQunInfo.getGroupInfo(10).getQrole());
        // The PUSH_GROUP flag comes from the group message pushed before the notice.
        assertTrue(screens.pushFlags.contains(PushEvent.PUSH_GROUP));
    }

    @Test
    public void countsOfRepliesAndEvents() throws Exception {
        // The f=300 push sets post_reply to 2 and the f=301 push sets post_help to 1, both on the
        // same list row of type 300.
        assertEquals(PushEvent.PUSH_REPLY, push("{\"f\":300,\"num\":2}"));
        push("{\"f\":301,\"num\":1}");
        PussListMsg postRow = DbListMsg.getSingleMsgByType(muid, 300);
        assertEquals(2, postRow.getPost_reply());
        assertEquals(1, postRow.getPost_help());

        // The f=400 push updates the counters kept in MsgPreferences, which are read back as total
        // 5 and doing 1.
        assertEquals(PushEvent.PUSH_REPLY, push("{\"f\":400,\"bonus\":2,\"acteam\":1,\"nrorder\":3}"));
        assertEquals(5, MsgPreferences.getInstance().getTotal());
        assertEquals(1, MsgPreferences.getInstance().getDoing());

        assertEquals(-1, push("{\"f\":999}"));
        assertEquals(-1, push("{not json}"));
        // Only the three recognised pushes posted a PushEvent. The unknown flag and the malformed
        // JSON each returned -1 and posted nothing.
        assertEquals(3, screens.pushFlags.size());
    }
}
