/*
 * Runs the posting journeys end to end: posting a topic with an album picture and an emoji,
 * writing a diary, and reading group notices. The app runs under Robolectric against the stub
 * server and is driven the way a user would tap through it. Before each test, setUp resets the
 * event bus singleton, signs out any account left by an earlier test, and fills a test media store
 * with one picture in the "Camera" album. The private helpers find dialogs, lists and texts in the
 * view tree and tap them, idling the main looper after each tap.
 */
package com.obvinor.puss.posting;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.ui.GroupPostNoticeActivity;
import com.obvinor.puss.ui.LocalAlbumActivity;
import com.obvinor.puss.ui.MyDirayActivity;
import com.obvinor.puss.ui.MyDiaryInfoActivity;
import com.obvinor.puss.ui.NewGroupTopicActivity;
import com.obvinor.puss.ui.PrepareNewGroupTopicActivity;
import com.obvinor.puss.ui.GroupDiaryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;

/**
 * J13 posting a topic with an album picture and an emoji, J14 diaries, J15 group notices: from the
 * launcher and log-in, as a user goes, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {
    /**
     * The content of the album picture. The server's stored media must hold exactly these bytes.
     */
    private static final byte[] PICTURE = "a picture's bytes".getBytes(StandardCharsets.UTF_8);

    private StubServer server;
    private File picture;

    @Before
    public void setUp() throws Exception {
        // a new process: greenrobot's default bus of a test before posts to that test's main looper
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static field set to null, the next use of the default bus creates a new one.
        bus.set(null, null);
        server = AppHarness.server();
        // the account manager outlives a test in this JVM: a test before may have signed in
        com.obvinor.puss.account.AccountManager.get(app()).logOutAccount();
        File dir = new File(app().getExternalFilesDir(null), "DCIM");
        // Puts cat.jpg into a "Camera" album, which the album screen later lists as "Camera(1)".
        picture = MediaStoreRows.install().putPicture(dir, "cat.jpg", "Camera", PICTURE);
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void postTopicWithAlbumPictureAndEmoji() {
        // Group 1 is the same id the stored topic's pid is checked against below.
        click(groupPage(logIn("13800000001"), 1), R.id.btn_add_new_post); // 瘦脸小组
        Activity prepare = next();
        assertTrue(prepare instanceof PrepareNewGroupTopicActivity);
        click(prepare, R.id.bar_right);
        // Submitting before anything is typed is rejected with the empty-title toast.
        assertEquals("帖子标题不能为空!", latestToast());

        type(prepare, R.id.new_topic_title, "小橘晒太阳");
        type(prepare, R.id.new_topic_content, "暖洋洋");
        ((android.widget.EditText) prepare.findViewById(R.id.new_topic_content)).setSelection(3);
        click(prepare, R.id.btn_add_emoji);
        tapItem(prepare.findViewById(R.id.emViewPage), AdapterView.class, 0);
        assertEquals("暖洋洋[e10]", text(prepare, R.id.new_topic_content));

        click(prepare, R.id.btn_add_pic);
        pickFromAlbum(prepare);
        click(prepare, R.id.bar_right);
        waitUntil("posted", prepare::isFinishing);
        assertEquals("发布成功", latestToast());

        // Looks the topic up on the server by its title. Its content must keep the emoji code, and
        // its first image must point to a media row whose bytes are PICTURE.
        JSONObject topic = server.store.find("topics", t -> "小橘晒太阳".equals(t.getString("title")));
        assertEquals("暖洋洋[e10]", topic.getString("content"));
        assertEquals(1, topic.getLongValue("pid"));
        long mid = topic.getJSONArray("imgs").getJSONObject(0).getLongValue("mid");
        assertArrayEquals(PICTURE, server.store.find("media", m -> m.getLongValue("mid") == mid).getBytes("data"));
    }

    @Test
    public void aTopicTheServerRefusesIsToldAndKept() {
        click(groupPage(logIn("13800000001"), 1), R.id.btn_add_new_post); // 瘦脸小组
        Activity prepare = next();
        // the group is gone meanwhile
        server.store.table("plates").removeIf(p -> ((JSONObject) p).getLongValue("id") == 1);
        type(prepare, R.id.new_topic_title, "小橘");
        type(prepare, R.id.new_topic_content, "暖洋洋");
        click(prepare, R.id.bar_right);
        waitUntil("refused", () -> dialog((FragmentActivity) prepare) != null
                && dialogTexts(dialog((FragmentActivity) prepare)).contains("请选择小组"));
        // The editor stays open after the refusal, so what was typed is not lost.
        assertFalse(prepare.isFinishing());
    }

    @Test
    public void writeADiaryFromMyDiaries() {
        Activity tabs = logIn("13800000001");
        // the cathouse tab's diary row
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        click(tabs, R.id.dayLayout);
        Activity diaries = next();
        assertTrue(diaries instanceof MyDirayActivity);
        waitUntil("my diaries", () -> texts(diaries).contains("小橘长大记"));

        click(diaries, R.id.rl_post_new_diary);
        Dialog groups = latestDialog();
        waitUntil("joined groups", () -> dialogTexts(groups).contains("瘦脸小组"));
        tapItem(groups.findViewById(R.id.list), ListView.class, 0);
        groups.findViewById(R.id.ok).performClick();
        // the chooser comes half a second after the group
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        waitUntil("picture chooser", () -> dialog((FragmentActivity) diaries) != null);
        pickFromAlbum(diaries);

        Activity editor = next();
        assertTrue(editor instanceof NewGroupTopicActivity);
        type(editor, R.id.new_topic_title, "小橘的第二本日记");
        type(editor, R.id.new_topic_content, "学会了握手");
        click(editor, R.id.bar_right);
        // The first submit is refused because no tag has been chosen yet. The tags then load from
        // the server.
        assertEquals("请选择标签!", latestToast());
        waitUntil("group tags", () -> texts(editor).contains("萌照"));
        tapText(editor.findViewById(R.id.tagsGridView), "萌照");
        click(editor, R.id.bar_right);
        waitUntil("posted", editor::isFinishing);

        waitUntil("new diary listed", () -> texts(top()).contains("小橘的第二本日记"));
        ListView list = top().findViewById(R.id.my_diary_list_view);
        // Clicks the first row after the list's header views, which is the newly listed diary.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity info = next();
        assertTrue(info instanceof MyDiaryInfoActivity);
        waitUntil("diary entries", () -> texts(info).contains("学会了握手"));
        click(info, R.id.bar_right);
        Activity preview = next();
        assertTrue(preview instanceof GroupDiaryActivity);
        waitUntil("group diary", () -> texts(preview).contains("小橘的第二本日记") && texts(preview).contains("学会了握手"));
    }

    @Test
    public void groupNoticesListRepliesAndPraises() throws IOException {
        Activity tabs = logIn("13800000001");
        // user 2 replies to her topic and praises it: each is pushed to her as a count
        as("13800000002", "/topic/reply.json", "topicId", "5", "replyId", "0", "content", "成分表很有用");
        as("13800000002", "/topic/praise.json", "itemId", "5", "type", "0", "status", "1");
        // The bubble shows 2, one for the reply and one for the praise.
        waitUntil("both counted", () -> shown(tabs, R.id.bubble, "2"));
        tap(tabs.findViewById(R.id.slideLayout));
        Activity conversations = next();
        waitUntil("notice row", () -> texts(conversations).contains("你有1新回复+1个有用"));
        // The predicate accepts any row, so the first row is opened.
        tapRow(conversations, R.id.mgs_list_view, item -> true);
        Activity notices = next();
        assertTrue(notices instanceof GroupPostNoticeActivity);
        waitUntil("replies", () -> texts(notices).contains("成分表很有用") && texts(notices).contains("好可爱的小橘"));
        // Switching to the praise list swaps out the replies, so the reply text is no longer
        // shown.
        click(notices, R.id.helpButton);
        waitUntil("praises", () -> texts(notices).contains("我的帖子:进口猫粮对比") && texts(notices).contains("我的帖子:小橘长大记"));
        assertFalse(texts(notices).contains("成分表很有用"));
    }

    /** Chooses "相册" in the picture chooser, then the album's first picture, and comes back. */
    private void pickFromAlbum(Activity host) {
        // Position 1 is the second item in the chooser's list.
        tapItem(dialog((FragmentActivity) host).getWindow().getDecorView(), ListView.class, 1);
        Activity album = next();
        assertTrue(album instanceof LocalAlbumActivity);
        // The album title carries its picture count: one picture in "Camera".
        assertTrue(texts(album).contains("Camera(1)"));
        tapItem(album.findViewById(R.id.album_list), ListView.class, 0);
        AbsListView photos = album.findViewById(R.id.album_photos);
        waitUntil("photos", () -> photos.getChildCount() > 0);
        photos.getChildAt(0).findViewById(R.id.select_sign).performClick();
        click(album, R.id.select_done);
        // Choosing Done closes the album screen and returns to the host.
        assertTrue(album.isDestroyed());
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog fragment that the activity shows, or null. */
    private static Dialog dialog(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks the fragments from last to first, so the most recently added dialog that is
        // showing wins. A null fragment list starts the index at -1, and the method returns null.
        for (int i = fragments == null ? -1 : fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment && ((DialogFragment) fragments.get(i)).getDialog() != null
                    && ((DialogFragment) fragments.get(i)).getDialog().isShowing()) {
                return ((DialogFragment) fragments.get(i)).getDialog();
            }
        }
        return null;
    }

    private static Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    private static List<String> dialogTexts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Taps the item at position of the first list of that kind under root. */
    private static void tapItem(View root, Class<? extends AdapterView> kind, int position) {
        AdapterView<?> list = find(root, kind);
        assertNotNull("no list under " + root, list);
        // Children exist only for visible rows, so the position is made relative to the first
        // visible one. For a row that is off screen this gives null, and the click still goes
        // through with the adapter's id.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(item, position, list.getAdapter().getItemId(position));
        // Runs the work queued by the click before the caller checks the screen.
        idle();
    }

    /**
     * Searches depth-first and taps the first TextView whose text matches exactly. Returns whether
     * a view was tapped.
     */
    private static boolean tapText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            view.performClick();
            idle();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static AdapterView<?> find(View view, Class<? extends AdapterView> kind) {
        // Views that are not shown are passed over, so a hidden list of the same kind is never
        // returned.
        if (kind.isInstance(view) && view.isShown()) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
