/*
 * Covers the voice flow from the talk button to playback. Touch events on a Button drive
 * ChatRecord's recording, and the test's own onEvent collects the GroupEvents that report upload
 * results. A recorded clip is uploaded through an UploadTask stored in the database. The clip is
 * then played from the server's media address while the test waits for the cached copy.
 */
package com.obvinor.puss.push;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.audio.AudioFetcher;
import com.obvinor.puss.audio.AudioUtil;
import com.obvinor.puss.audio.PlayerEngine;
import com.obvinor.puss.audio.VoiceModel;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.input.ChatRecord;
import com.obvinor.puss.input.ChatSendListener;
import com.obvinor.puss.input.RecordVoiceLayout;
import com.obvinor.puss.model.UploadTask;
import com.obvinor.puss.db.DbUploadTask;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.upload.StartUploadTask;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;

/**
 * J32 voice: press-to-talk recording (ChatRecord, RecordUtil) on Robolectric's MediaRecorder, the
 * clip uploaded as a chat voice message is (upload.StartUploadTask, UploadService), then played
 * from the server's address (AudioPlayService, PlayerEngineImpl on the shadow MediaPlayer) while
 * DownLoadAudioService caches it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private StubServer server;
    /**
     * Filled by onEvent once this test is registered on the default EventBus.
     */
    private final List<GroupEvent> uploads = new ArrayList<>();
    /**
     * Counts calls to sendVoice, which tells whether a recording was accepted.
     */
    private int sent;
    private Button button;
    private ChatRecord record;

    public void onEvent(GroupEvent event) {
        uploads.add(event);
    }

    @Before
    public void setUp() {
        server = AppHarness.server();
        // Marks external storage as mounted, so the recorder has somewhere to create its sample
        // file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn("13800000001");
        // the chat screen's input: the talk button over the recording panel
        button = new Button(top());
        record = new ChatRecord(top(), button, new RecordVoiceLayout(top(), null), new ChatSendListener() {
            public void sendVoice() {
                sent++;
            }
            public void sendText() {
            }
            public void sendHintText(String hint) {
            }
            public void textChanged() {
            }
            public void editRequestFocus() {
            }
        });
        // Sets the conversation the recording belongs to before any touch reaches the button.
        record.setRelationEntity(1, "");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Runs settle() while this test is still registered on the EventBus.
        settle();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends a single touch at (5, 5) with the same down and event time. idle() then runs whatever
     * the touch posted to the main looper.
     */
    private void touch(int action) {
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
        idle();
    }

    @Test
    public void aTapTooShortIsDiscarded() {
        touch(MotionEvent.ACTION_DOWN);
        File clip = record.getmRecordUtil().sampleFile();
        // While the button is held, its text changes to the release-to-end prompt.
        assertEquals("松开 结束", button.getText().toString());
        touch(MotionEvent.ACTION_UP);
        assertEquals("录音时间过短", latestToast());
        // A recording that is too short is deleted and never sent.
        assertFalse(clip.exists());
        assertEquals(0, sent);
    }

    @Test
    public void voiceIsRecordedUploadedAndPlayedBack() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        // Holding for 2100 ms passes the short-tap check, and the sample length comes out as 2.
        Thread.sleep(2100);
        // what the microphone gave (the shadow recorder writes nothing)
        byte[] clip = "#!AMR\n voice".getBytes("UTF-8");
        Files.write(record.getmRecordUtil().sampleFile().toPath(), clip);
        touch(MotionEvent.ACTION_UP);
        assertEquals(1, sent);
        assertEquals(2, record.getmRecordUtil().sampleLength());

        // sent as a group chat voice message: uploaded, then the message goes out with its mid
        String path = record.getmRecordUtil().sampleFile().getAbsolutePath();
        // Builds the upload the chat screen would make for the clip. The task is stored first so
        // that it has an id, then the file is attached with the amr type.
        UploadTask task = new UploadTask(PussApplication.getInstance().getMuid(), 1, 1, path);
        task.setId(DbUploadTask.insertTask(task));
        task.addMediaTask(path, "amr");
        new StartUploadTask(top()).execute();
        waitUntil("voice uploaded", () -> !uploads.isEmpty());
        assertEquals(7, uploads.get(0).flag);
        // Finds the server's media entry whose mid matches the one reported in the GroupEvent,
        // then compares its bytes with the clip.
        JSONObject media = server.store.find("media", m -> String.valueOf(m.getLongValue("mid")).equals(uploads.get(0).mid));
        assertArrayEquals(clip, (byte[]) media.get("data"));
        assertEquals(3, (int) DbUploadTask.getTask(task.getId()).getTask_state());

        String url = UrlUtils.BASE_URL + "/media/get.json?mid=" + uploads.get(0).mid;
        // The shadow MediaPlayer needs media info registered for this exact URL, here a 2000 ms
        // duration and no preparation delay, before it can play the address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        PlayerEngine player = AudioFetcher.getInstance(app()).getPlayerEngineInterface();
        player.openPlay(new VoiceModel(url, 2000));
        player.play();
        waitUntil("playing", player::isPlaying);
        // The cache file is looked up by the playback URL. Comparing its bytes with the clip shows
        // it was downloaded from the server.
        File cached = AudioUtil.getMediaCachePath(app(), url);
        waitUntil("voice cached", cached::exists);
        assertTrue(Arrays.equals(clip, Files.readAllBytes(cached.toPath())));
    }
}
