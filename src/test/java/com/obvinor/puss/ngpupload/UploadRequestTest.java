/*
 * Checks what UploadService would get from an UploadRequest: the request type, the post and the
 * file list, plus the notification configs carried in an intent. The configs are sent through a
 * Parcel, as they would travel to the service, and then read back. Two config classes, one in the
 * ngpupload package and one in the upload package, are checked side by side, because both go into
 * the same intent under different keys.
 */
package com.obvinor.puss.ngpupload;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.obvinor.puss.common.model.PrepareGroupTopicPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * What UploadService.startUpload reads from an UploadRequest, and what its onHandleIntent reads
 * back from the intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadRequestTest {

    /** Sends an intent through a Parcel, as it goes from startService to the service. */
    private static Intent delivered(Intent intent) {
        // Writes the intent to a Parcel and reads it back into a new Intent, so that each
        // Parcelable extra goes through its own write and read code.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read must start where the write began; otherwise createFromParcel would read from
        // the end of the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this class loader, the app's Parcelable classes in the extras could not be
        // loaded when they are read.
        copy.setExtrasClassLoader(UploadRequestTest.class.getClassLoader());
        return copy;
    }

    @Test
    public void newRequestSendsItsPostAndFilesInOrder() {
        UploadRequest request = new UploadRequest(RuntimeEnvironment.getApplication(), "u1");
        PrepareGroupTopicPost post = new PrepareGroupTopicPost();
        request.prepareGroupTopicPost = post;
        // An empty name makes the request take the name from the path, giving "a.jpg".
        request.addFileToUpload("/sdcard/a.jpg", "");
        // A non-empty name is kept as given, while the file still points at the path.
        request.addFileToUpload("/sdcard/b.jpg", "b2.jpg");

        // startUpload puts the post into the intent only for type 1
        assertEquals(1, request.type);
        assertSame(post, request.prepareGroupTopicPost);
        ArrayList<FileToUpload> files = request.getFilesToUpload();
        assertEquals(2, files.size());
        assertEquals("a.jpg", files.get(0).fileName);
        assertEquals("/sdcard/b.jpg", files.get(1).file.getPath());
        assertEquals("b2.jpg", files.get(1).fileName);
    }

    @Test
    public void notificationConfigsComeBackAsTheTypesTheServicesRead() {
        UploadRequest request = new UploadRequest(RuntimeEnvironment.getApplication(), "u1");
        // The six arguments come back through the getters in this order: icon id, title, message,
        // completed text, error text and auto-clear flag.
        request.setNotificationConfig(7, "app", "发布中", "发布成功", "发布失败", true);
        Intent intent = new Intent();
        intent.putExtra("notificationConfig", request.getNotificationConfig());
        // A different class from the one in this package, even though it has the same simple name.
        // It is read back below as its own type.
        intent.putExtra("socketConfig", new com.obvinor.puss.upload.UploadNotificationConfig(
                8, "上传照片", "正在上传中... ", "文件上传成功！", "文件上传失败。", false));

        Intent got = delivered(intent);
        UploadNotificationConfig config = got.getParcelableExtra("notificationConfig");
        assertEquals(7, config.getIconResourceID());
        assertEquals("app", config.getTitle());
        assertEquals("发布中", config.getMessage());
        assertEquals("发布成功", config.getCompleted());
        assertEquals("发布失败", config.getError());
        assertTrue(config.isAutoClearOnSuccess());
        com.obvinor.puss.upload.UploadNotificationConfig socket = got.getParcelableExtra("socketConfig");
        assertEquals(8, socket.getIconResourceID());
        assertEquals("文件上传失败。", socket.getError());
        assertFalse(socket.isAutoClearOnSuccess());
    }
}
