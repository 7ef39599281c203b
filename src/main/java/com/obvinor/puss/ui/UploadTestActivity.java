/*
 * Starts one upload of two fixed files from the root of external storage as soon as the screen is
 * created. The upload uses a random UUID as its id and a notification with in-progress, success
 * and failure texts. If UploadService.startUpload throws, a short toast shows the exception
 * message.
 */
package com.obvinor.puss.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.ngpupload.UploadRequest;
import com.obvinor.puss.ngpupload.UploadService;

import java.io.File;
import java.util.UUID;

public class UploadTestActivity extends Activity {

    private static final String SOURCE_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Yi.app.zip";
    private static final String SOURCE_FILE2 = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "1416705676191.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_test);
        testUpload();
    }

    private void testUpload() {
        final File file = new File(SOURCE_FILE);
        File file2 = new File(SOURCE_FILE2);

        // A fresh random id on each launch, so each opening of this screen starts a separate
        // upload.
        UploadRequest request = new UploadRequest(UploadTestActivity.this, UUID.randomUUID().toString());
        request.addFileToUpload(SOURCE_FILE, file.getName());
        request.addFileToUpload(SOURCE_FILE2, file2.getName());
        request.setNotificationConfig(R.drawable.ic_launcher, getString(R.string.app_name), "上传中", "上传成功", "上传失败", false);
        try {
            UploadService.startUpload(request);
        } catch (Exception exc) {
            Toast.makeText(this, "Malformed upload request. " + exc.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
