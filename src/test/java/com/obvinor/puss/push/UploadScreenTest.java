/*
 * Drives the upload test screen against the stub server. The test writes two files to the external
 * storage root and starts the activity. It then waits until the server's media table holds two
 * complete uploads and compares the stored bytes with the originals.
 */
package com.obvinor.puss.push;

import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.obvinor.puss.AppHarness;
import com.obvinor.puss.R;
import com.obvinor.puss.ui.UploadTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

import static com.obvinor.puss.AppHarness.*;
import static org.junit.Assert.*;

/**
 * J33: the upload test screen sends its two files from external storage through
 * ngpupload.UploadService: allinone.json hands out the upload socket, each file streams there.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadScreenTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    @Test
    public void bothFilesReachTheUploadSocket() throws Exception {
        logIn("13800000001");

        // Casting i to byte wraps every 256 values, which gives a 10000-byte pattern that shows
        // any reordered or dropped chunk.
        byte[] zip = new byte[10000];
        for (int i = 0; i < zip.length; i++) {
            zip[i] = (byte) i;
        }
        byte[] jpg = "JFIF picture".getBytes("UTF-8");
        File root = Environment.getExternalStorageDirectory();
        Files.write(new File(root, "Yi.app.zip").toPath(), zip);
        Files.write(new File(root, "1416705676191.jpg").toPath(), jpg);

        start(new Intent(app(), UploadTestActivity.class));
        waitUntil("files uploaded", () -> {
            // The server's threads write the store while this lambda reads it, so the check holds
            // the store's lock.
            synchronized (server.store) {
                // Only entries marked whole count, so a file that is still streaming does not end
                // the wait early.
                return server.store.all("media", m -> m.getBooleanValue("whole")).size() == 2;
            }
        });
        List<JSONObject> media = server.store.all("media", m -> true);
        assertEquals("Yi.app.zip", media.get(0).getString("filename"));
        assertArrayEquals(zip, (byte[]) media.get(0).get("data"));
        assertArrayEquals(jpg, (byte[]) media.get(1).get("data"));
        // The uid is that of the account logged in above.
        assertEquals(1L, media.get(1).getLongValue("uid"));
    }
}
