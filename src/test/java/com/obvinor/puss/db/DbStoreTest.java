/*
 * Writes rows through the Db* stores against a fresh database for each test and checks what the
 * read methods return. Many tests call reread() between writing and reading so that answers come
 * from the tables rather than from entities cached in the DAO session. The tests cover unread
 * counting and paging of the conversation list, post-notice counters, stored letters, the
 * five-minute time sections, notices, upload tasks and files, the JSON cache and failed posts.
 */
package com.obvinor.puss.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvinor.puss.AppHarness;
import com.obvinor.puss.model.GroupNotice;
import com.obvinor.puss.model.NgpUploadFail;
import com.obvinor.puss.model.PussCache;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.model.PussListMsg;
import com.obvinor.puss.model.PussPriMsg;
import com.obvinor.puss.model.PussUpload;
import com.obvinor.puss.model.UploadTask;
import com.obvinor.puss.push.PushFrom;
import com.obvinor.puss.ui.PussApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The local stores against a fresh database: what the screens read back after the writes that
 * the chat, upload and cache code makes.
 */
@RunWith(RobolectricTestRunner.class)
public class DbStoreTest {

    /**
     * The signed-in user's id. Conversation rows are stored under it, so counts asked for any
     * other id come back empty.
     */
    private long muid;

    /** Each test gets its own database. */
    @Before
    public void freshDatabase() throws Exception {
        AppHarness.freshDatabase();
        muid = PussApplication.getInstance().getMuid();
    }

    /** Forgets the entities the session holds, so that the next reads come from the tables. */
    private static void reread() {
        DbHelper.getInstance().getDaoSession().clear();
    }

    /**
     * Builds a group message whose msid equals its msgid, with type 1 and origin 100. Origin 100
     * is the value later used to look the group row up.
     */
    private static PussGroupMsg groupMsg(long msgid, long qid, long fromuid, long ct, String content) {
        PussGroupMsg msg = new PussGroupMsg();
        msg.setMsgid(msgid);
        msg.setQid(qid);
        msg.setMsid(msgid);
        msg.setFromuid(fromuid);
        msg.setMsgct(ct);
        msg.setMsgtype(1);
        msg.setMsgcontent(content);
        msg.setOrigin(100);
        return msg;
    }

    private static PussPriMsg letter(long msgid, long fromuid, long touid, long ct) {
        PussPriMsg msg = new PussPriMsg();
        msg.setMsgid(msgid);
        msg.setFromuid(fromuid);
        msg.setTouid(touid);
        msg.setMsgct(ct);
        msg.setMsgtype(1);
        msg.setMsgcontent("letter " + msgid);
        return msg;
    }

    @Test
    public void conversationListCountsUnreadAndPages() {
        // Both messages come from other users and are flagged as new, so they count as 2 unread.
        DbListMsg.updateGroup(groupMsg(1, 10, muid + 1, 1000, "hi"), true);
        DbListMsg.updateGroup(groupMsg(2, 10, muid + 2, 2000, "again"), true);
        // the user's own message and a reloaded message are not unread
        DbListMsg.updateGroup(groupMsg(3, 10, muid, 3000, "mine"), true);
        // Message 4 does not add to the unread count, but as the latest message its content
        // becomes the row's subtitle.
        DbListMsg.updateGroup(groupMsg(4, 10, muid + 1, 4000, "seen"), false);
        // a placeholder keeps the real last message of a group that has a row
        PussGroupMsg placeholder = groupMsg(0, 10, 0, 9000, null);
        // Type -99 with msgid 0 and no content marks a placeholder. For group 10 it leaves the
        // subtitle "seen" in place; for group 11, which has no row yet, it creates one.
        placeholder.setMsgtype(-99);
        DbListMsg.updateGroup(placeholder, false);
        placeholder.setQid(11);
        DbListMsg.updateGroup(placeholder, false);
        DbListMsg.updateLetter(letter(5, muid + 3, muid, 5000), true);
        reread();

        PussListMsg group = DbListMsg.getSingleMsgByQid(muid, 10, 100);
        assertEquals(2, group.getNoread());
        assertEquals("seen", group.getMsgsubtitle());
        // 3 is the 2 unread group messages plus the 1 unread letter.
        assertEquals(3, DbListMsg.getNoReadTotalCount(muid));
        assertEquals(0, DbListMsg.getNoReadTotalCount(muid + 1));

        List<PussListMsg> page = DbListMsg.getListMsgByStep(muid, 0);
        assertEquals(3, page.size());
        assertEquals(3, DbListMsg.getTotal());
        // Rows come newest first: group 11 at 9000, then the letter at 5000 (origin 200), then
        // group 10 at 4000.
        assertEquals(11, page.get(0).getQid());
        assertEquals(200, page.get(1).getOrigin());
        // The second argument is a number of rows to skip: skipping 2 of the 3 rows leaves 1.
        assertEquals(1, DbListMsg.getListMsgByStep(muid, 2).size());

        DbListMsg.setRead2ZeroByQid(muid, 10);
        assertEquals(1, DbListMsg.getNoReadTotalCount(muid));
        DbListMsg.setRead2ZeroByGroup(muid, letter(0, muid + 3, muid, 0).getMsggroup());
        assertEquals(0, DbListMsg.getNoReadTotalCount(muid));

        DbListMsg.deleteByQid(muid, 10);
        assertNull(DbListMsg.getSingleMsgByQid(muid, 10, 100));
        DbListMsg.deleteByMsgGroup(muid, letter(0, muid, muid + 3, 0).getMsggroup());
        // Of the three rows, only group 11's row is left.
        assertEquals(1, DbListMsg.getTotal());
    }

    @Test
    public void postCountsAddUpUntilRead() {
        PushFrom reply = new PushFrom();
        reply.setFrom(300);
        reply.setNum(2);
        PushFrom help = new PushFrom();
        help.setFrom(301);
        help.setNum(1);
        // Posting the reply count of 2 twice adds up to 4; the counts accumulate rather than
        // replace.
        DbListMsg.updatePost(reply, true);
        DbListMsg.updatePost(reply, true);
        DbListMsg.updatePost(help, true);
        reread();

        // The help count from source 301 is read from the same row as source 300's replies. The
        // unread total of 5 is 4 replies plus 1 help.
        PussListMsg row = DbListMsg.getSingleMsgByType(muid, 300);
        assertEquals(4, row.getPost_reply());
        assertEquals(1, row.getPost_help());
        assertEquals(5, DbListMsg.getNoReadTotalCount(muid));

        // Clearing by type 300 sets the reply count back to 0 and the help count too, since the
        // total then reads 0.
        DbListMsg.setRead2ZeroByType(muid, 300);
        reread();
        row = DbListMsg.getSingleMsgByType(muid, 300);
        assertEquals(0, row.getPost_reply());
        assertEquals(0, DbListMsg.getNoReadTotalCount(muid));
        DbListMsg.deleteByType(muid, 300);
        assertNull(DbListMsg.getSingleMsgByType(muid, 300));
    }

    @Test
    public void lettersAreKeptOncePerServerIdAndPagedBackwards() {
        for (long id = 1; id <= 30; id++) {
            // Letter n gets time n*1000, so letter 30 is the newest.
            DbPriMsg.insertOrUpdateMsg(letter(id, muid, muid + 3, id * 1000), false);
        }
        // the same letter again from the server replaces the stored one
        DbPriMsg.insertOrUpdateMsg(letter(30, muid, muid + 3, 30 * 1000), false);
        String group = letter(0, muid + 3, muid, 0).getMsggroup();
        assertEquals(30, DbPriMsg.getCount(group));

        List<PussPriMsg> newest = DbPriMsg.getListMsgs(group);
        // The first page holds the newest 25 letters, newest first.
        assertEquals(25, newest.size());
        assertEquals(30, newest.get(0).getMsgid());
        List<PussPriMsg> older = DbPriMsg.getUpMsgsByMsgid(group, 6);
        // Only letters older than id 6 are returned, ids 5 down to 1, newest first.
        assertEquals(5, older.size());
        assertEquals(5, older.get(0).getMsgid());

        // Deletes by message time: 30000 is letter 30's time, so the count drops to 29.
        DbPriMsg.deleteFailMsg(30 * 1000);
        assertEquals(29, DbPriMsg.getCount(group));
        DbPriMsg.deleteGroupMsg(group);
        assertEquals(0, DbPriMsg.getCount(group));
    }

    @Test
    public void timeSectionsOpenAfterFiveMinutes() {
        // Returns 1 when a new time section begins. A group's first message always begins one.
        assertEquals(1, DbGapTime.updateGroupGapTime(10, 0));
        // One minute later, group 10 is still in the same section.
        assertEquals(0, DbGapTime.updateGroupGapTime(10, 60 * 1000));
        // Sections are kept per group, so group 11 starts its own section at the same moment.
        assertEquals(1, DbGapTime.updateGroupGapTime(11, 60 * 1000));
        // Six minutes after the section opened at 0, group 10 begins a new one.
        assertEquals(1, DbGapTime.updateGroupGapTime(10, 6 * 60 * 1000));
        // Letter conversations are keyed by a string and follow the same rule.
        assertEquals(1, DbGapTime.updateLetterGapTime("1,2", 6 * 60 * 1000));
        assertEquals(0, DbGapTime.updateLetterGapTime("1,2", 7 * 60 * 1000));
    }

    @Test
    public void noticesPageNewestFirst() {
        List<GroupNotice> notices = new ArrayList<>();
        for (long id = 1; id <= 30; id++) {
            GroupNotice notice = new GroupNotice();
            notice.setMsgId(id);
            notice.setMsgContent("notice " + id);
            notices.add(notice);
        }
        DbNotice.insertOrReplaceNotices(notices);
        // Notice 30 is saved a second time with status -1; the replace shows up in the first row
        // read back.
        notices.get(29).setMsgStatus(-1);
        DbNotice.insertOrReplaceNotice(notices.get(29));
        reread();

        // Passing 0 starts from the newest notice; a page holds 25.
        List<GroupNotice> first = DbNotice.getNotices(0L);
        assertEquals(25, first.size());
        assertEquals(30L, (long) first.get(0).getMsgId());
        assertEquals(-1, first.get(0).getMsgStatus());
        // The 25th row is notice 6, so asking from its id returns the 5 older notices, 5 down to
        // 1.
        List<GroupNotice> more = DbNotice.getNotices(first.get(24).getMsgId());
        assertEquals(5, more.size());
        assertEquals(5L, (long) more.get(0).getMsgId());
    }

    @Test
    public void uploadsCacheAndFailedPostsRoundTrip() {
        UploadTask task = new UploadTask(muid, 1, 2, "/sdcard/a.jpg");
        // insertTask returns the new row id. The file row and the later state updates refer to the
        // task by that id.
        task.setId(DbUploadTask.insertTask(task));
        PussUpload file = new PussUpload();
        file.setTaskid(task.getId());
        file.setFrom(1);
        file.setSha1("abc");
        file.setServer_ip("127.0.0.1");
        file.setId(DbUploadFile.insertOrReplaceFile(file));
        DbUploadFile.updateState(file.getId(), 2);
        reread();
        assertEquals(1, DbUploadTask.getPendingTask().size());
        assertEquals(2, DbUploadFile.getUploadList(task.getId()).get(0).getLocal_state());
        assertEquals("127.0.0.1", DbUploadFile.getUploadFile(file.getId()).getServer_ip());
        DbUploadTask.updateTaskState(task.getId(), UploadTask.UPLOAD_TASK_END);
        // Once the task is marked ended, it is no longer pending.
        assertEquals(0, DbUploadTask.getPendingTask().size());

        // A path with no cache row reads back as null.
        assertNull(DbCache.getCache("/groups"));
        DbCache.insertCache("/groups", "{\"status\":200}");
        PussCache cache = DbCache.getCache("/groups");
        cache.setCacheJson("{\"status\":201}");
        DbCache.updateCache(cache);
        reread();
        assertEquals("{\"status\":201}", DbCache.getCache("/groups").getCacheJson());

        NgpUploadFail fail = new NgpUploadFail();
        fail.setLeftFilePaths("/sdcard/b.jpg");
        long id = DbNgpUpload.insertOrUpdateUploadFail(fail);
        reread();
        NgpUploadFail stored = DbHelper.getInstance().getDaoSession().getNgpUploadFailDao().load(id);
        assertEquals("/sdcard/b.jpg", stored.getLeftFilePaths());
        // Whatever upload date the insert leaves on the passed object is the same date that is
        // read back from the table.
        assertEquals(fail.getUploadDate(), stored.getUploadDate());
    }
}
