package com.obvinor.puss.ngpupload;

import android.content.Context;

import com.obvinor.puss.common.model.PrepareGroupTopicPost;

import java.util.ArrayList;

/**
 * One upload for UploadService.startUpload: the pictures to send, the notification to show, and
 * the topic or reply to post once the pictures are on the server.
 */
public class UploadRequest {

    private final Context context;
    private final String uploadId;
    /**
     * Files keep the order they were added in. The same path added twice is kept twice.
     */
    private final ArrayList<FileToUpload> filesToUpload = new ArrayList<FileToUpload>();
    /**
     * Null until setNotificationConfig is called.
     */
    private UploadNotificationConfig notificationConfig;

    /**
     * 1 sends prepareGroupTopicPost along with the files; UploadService posts it after the upload.
     */
    public int type = 1;

    /** The topic or reply that uses the uploaded pictures. */
    public PrepareGroupTopicPost prepareGroupTopicPost;

    public UploadRequest(Context context, String uploadId) {
        this.context = context;
        this.uploadId = uploadId;
    }

    /**
     * Adds a file; an empty name stands for the file's own name.
     */
    public void addFileToUpload(String path, String fileName) {
        // Neither path nor name is checked here.
        filesToUpload.add(new FileToUpload(path, fileName));
    }

    public void setNotificationConfig(int iconResourceID, String title, String message, String completed,
                                      String error, boolean autoClearOnSuccess) {
        notificationConfig = new UploadNotificationConfig(iconResourceID, title, message, completed, error,
                autoClearOnSuccess);
    }

    public Context getContext() {
        return context;
    }

    public String getUploadId() {
        return uploadId;
    }

    public ArrayList<FileToUpload> getFilesToUpload() {
        // Returns the list itself, not a copy, so changes made by the caller change this request.
        return filesToUpload;
    }

    public UploadNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }
}
