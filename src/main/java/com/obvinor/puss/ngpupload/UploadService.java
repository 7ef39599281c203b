/*
 * Runs each upload request on the IntentService worker thread. For every picked file it asks the
 * server for an upload slot, streams the file over a raw socket with a hand-written HTTP POST, and
 * then sends a reply or new-topic form that lists the resulting media ids. Progress, completion
 * and errors go out as broadcasts under actions built from NAMESPACE and are mirrored in a
 * foreground notification, while a partial wake lock is held for the request. Per-request state
 * (successMids, uploadedPosition, lastPublishedProgress, prepareGroupTopicPost) lives in fields,
 * is reset at the start of onHandleIntent and is read by the failure path. On the failure paths,
 * the already-uploaded ids, the remaining file paths and the post text are stored through
 * DbNgpUpload, so resumeUpload can later start a new request for only the files left.
 */
package com.obvinor.puss.ngpupload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.R;
import com.obvinor.puss.common.model.PostTopicResponse;
import com.obvinor.puss.common.model.PrepareGroupTopicPost;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.db.DbNgpUpload;
import com.obvinor.puss.events.PostSuccessAllInOneSuccessEvent;
import com.obvinor.puss.model.NgpUploadFail;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.ReplyAllInOneActivity;
import com.obvinor.puss.upload.UploadUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Background service that uploads the picked files and then posts the topic or reply that uses them.
 */
public class UploadService extends IntentService {
    /**
     * Tells the service to begin the upload.
     */
    private static final String ACTION_UPLOAD_SUFFIX = ".uploadservice.action.upload";

    /**
     * Sends upload status broadcast.
     */
    private static final String BROADCAST_ACTION_SUFFIX = ".uploadservice.broadcast.status";

    /**
     * Intent extra key for the UploadNotificationConfig parcelable that createNotification and the
     * notification update methods read.
     */
    protected static final String PARAM_NOTIFICATION_CONFIG = "notificationConfig";
    /**
     * Unique identifier for this upload.
     * You can choose whatever you want.
     */
    public static final String UPLOAD_ID = "id";

    /**
     * Same key string as UPLOAD_ID, so the request intent and the status broadcasts carry the
     * upload id under one name.
     */
    protected static final String PARAM_ID = "id";

    /**
     * Extra key for the ArrayList of FileToUpload parcelables; their order sets uploadedPosition
     * and the order of ids in successMids.
     */
    protected static final String PARAM_FILES = "files";

    /**
     * Extra key for the PrepareGroupTopicPost parcelable; startUpload only puts it when the
     * request type is 1.
     */
    protected static final String PARAM_GROUP_TOPICS = "groupTopics";

    /**
     * Indicates the upload progress in percentage.
     */
    public static final String PROGRESS = "progress";

    /**
     * Size of each read from the file stream in uploadFiles; each non-empty chunk is written to
     * the socket and may trigger one progress broadcast.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * With this field you can determine the current status of the upload.
     */
    public static final String STATUS = "status";

    /**
     * Indicates that the upload is in progress.
     */
    public static final int STATUS_IN_PROGRESS = 1;

    /**
     * Indicates that the upload was completed successfully.
     */
    public static final int STATUS_COMPLETED = 2;

    /**
     * Indicates that an error occurred during the upload.
     */
    public static final int STATUS_ERROR = 3;

    /**
     * This value indicates the server response code.
     */
    public static final String SERVER_RESPONSE_CODE = "serverResponseCode";

    /**
     * This value indicates the server response string.
     */
    public static final String SERVER_RESPONSE_MESSAGE = "serverResponseMessage";

    /**
     * If the status is {@link #STATUS_ERROR}, this field indicates the thrown exception.
     */
    public static final String ERROR_EXCEPTION = "errorException";

    /**
     * Used as the tag of the partial wake lock created in onCreate.
     */
    private static final String TAG = "AndroidUploadService";
    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    private static final String SERVICE_NAME = UploadService.class.getName();

    /**
     * Id of the ongoing foreground notification, reused by startForeground so that each progress
     * update replaces it in place.
     */
    private static final int UPLOAD_NOTIFICATION_ID = 1234;

    /**
     * Separate id for the final success or error notification, posted through NotificationManager
     * rather than as the foreground notification.
     */
    private static final int UPLOAD_NOTIFICATION_ID_DONE = 1235;


    /**
     * Created once in onCreate, then acquired and released around every handled upload intent.
     */
    private PowerManager.WakeLock wakeLock;
    private int lastPublishedProgress; // saves the last published progress percentage to avoid publishing progresses with the same percentage value
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notification;
    private UploadNotificationConfig notificationConfig;

    /**
     * Comma-separated media ids of the files finished in this request, e.g. "m1,m2" for two files,
     * or "m1," when the first of three is done and a later one fails. It is null until uploadFiles
     * starts on a non-empty list, which lets getUploadDetailInfo tell whether any upload began.
     */
    private StringBuilder successMids; //上传成功的图片
    /**
     * Post data for the current request; read by the posting methods and by saveErrorToDb to
     * rebuild the failure record.
     */
    private PrepareGroupTopicPost prepareGroupTopicPost;
    /**
     * Row id returned by DbNgpUpload for the last stored failure, sent with UploadFailureEvent in
     * broadcastError.
     */
    private long failedUploadId;
    /**
     * Count of files at the head of the list that are done; the failure path treats files from
     * this index on as left over. For example, failing on the third of five files leaves it at 2.
     */
    private int uploadedPosition; //全部上传失败时 当前图片的 位置

    /**
     * Prefix for both the upload action and the status broadcast action. onHandleIntent compares
     * against the current value, so if it changes between startUpload and handling, the intent is
     * ignored.
     */
    public static String NAMESPACE = "com.obvinor";

    public static String getActionUpload() {
        return NAMESPACE + ACTION_UPLOAD_SUFFIX;
    }

    public static String getActionBroadcast() {
        return NAMESPACE + BROADCAST_ACTION_SUFFIX;
    }

    /**
     * Starts a file upload.
     *
     * @param task Upload details.
     * @throws IllegalArgumentException if the task is null.
     */
    public static void startUpload(final UploadRequest task) throws IllegalArgumentException, MalformedURLException {
        // A null task is refused before any Intent is built.
        if (task == null)
            throw new IllegalArgumentException("Can't pass an empty task!");

        Intent intent = new Intent(task.getContext(), UploadService.class);
        intent.setAction(UploadService.getActionUpload());
        intent.putExtra(PARAM_NOTIFICATION_CONFIG, task.getNotificationConfig());
        intent.putExtra(PARAM_ID, task.getUploadId());//uuid
        intent.putParcelableArrayListExtra(PARAM_FILES, task.getFilesToUpload());//上传的文件
        // Only a request of type 1 carries the post parameters; otherwise the extra is absent and
        // getParcelableExtra returns null in onHandleIntent.
        if (task.type == 1) {
            intent.putExtra(PARAM_GROUP_TOPICS, task.prepareGroupTopicPost);//发帖的参数
        }
        // IntentService queues the intent and handles queued intents one at a time on its worker
        // thread, so concurrent calls upload in sequence.
        task.getContext().startService(intent);
    }


    /**
     * Rebuilds a request from a stored failure record. The previously uploaded ids travel inside
     * the new PrepareGroupTopicPost, and only the left-over files that still exist on disk are
     * uploaded again. Does nothing when the record is null.
     */
    public static void resumeUpload(Context context, NgpUploadFail ngpUploadFail) {
        if (ngpUploadFail != null) {
            PrepareGroupTopicPost prepareGroupTopicPost = new PrepareGroupTopicPost(
                    ngpUploadFail.getTitle(), ngpUploadFail.getContent(),
                    ngpUploadFail.getType(), ngpUploadFail.getPdid(),
                    ngpUploadFail.getTid(), ngpUploadFail.getSuccessMids(),
                    ngpUploadFail.getTags());
            // A fresh UUID is used, so broadcasts for the resumed attempt carry a new upload id,
            // not the failed one.
            UploadRequest request = new UploadRequest(context, UUID.randomUUID().toString());
            request.prepareGroupTopicPost = prepareGroupTopicPost;
            String leftFilePaths = ngpUploadFail.getLeftFilePaths();
            if (leftFilePaths != null) {
                // Paths are split on commas, matching how getUploadDetailInfo joined them.
                String[] pathArrs = leftFilePaths.split(",");
                for (int i = 0; i < pathArrs.length; i++) {
                    File f = new File(pathArrs[i]);
                    // Files deleted since the failure are dropped silently; if none remain,
                    // uploadFiles returns at once and only the post is sent.
                    if (f.exists()) {
                        request.addFileToUpload(pathArrs[i], f.getName());
                    }
                }
            }
            // Uses the launcher icon and the app name, with fixed texts for the publishing,
            // success and failure states.
            request.setNotificationConfig(R.drawable.ic_launcher,
                    context.getString(R.string.app_name),
                    "发布中", "发布成功", "发布失败"
                    , false);
            try {
                UploadService.startUpload(request);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    public UploadService() {
        super(SERVICE_NAME);
    }


    /**
     * This method is called every time a new upload request is fired.
     *
     * @param intent  the request data
     * @param startId unique id for the request
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sets up the notification builder and the wake lock.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new NotificationCompat.Builder(this);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; it is only created
        // here and is acquired in onHandleIntent.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and the wake lock is never touched.
        if (intent == null)
            return;

        String action = intent.getAction();
        // Any other action is ignored.
        if (getActionUpload().equals(action)) {
            notificationConfig = intent.getParcelableExtra(PARAM_NOTIFICATION_CONFIG);
            String uploadId = intent.getStringExtra(PARAM_ID);//上传任务id 为uuid 在同一条任务上是相同
            ArrayList<FileToUpload> files = intent.getParcelableArrayListExtra(PARAM_FILES); //需要上传的文件
            prepareGroupTopicPost = intent.getParcelableExtra(PARAM_GROUP_TOPICS);//发帖的 数据
            // Per-request fields are reset here because the service instance and its fields
            // persist across queued intents.
            lastPublishedProgress = 0;
            uploadedPosition = 0;
            successMids = null;
            // Held from here until the finally block, covering the notification, all file
            // transfers and the post.
            wakeLock.acquire();
            try {
                createNotification();
                handleFileUpload(uploadId, files);
            } catch (Exception exc) {
                // Any exception ends up here, including the IOException thrown by uploadFiles when
                // a file cannot be prepared. It is stored together with the files still left,
                // using uploadedPosition and successMids as they stood at the failure.
                saveErrorToDb(uploadId, files, exc);
            } finally {
                // Runs even when the failure path throws, so every acquire is paired with one
                // release.
                wakeLock.release();
            }
        }
    }

    /**
     * 存储 upload失败的 记录到db
     *
     * @param uploadId
     * @param files
     * @param exc
     */
    private void saveErrorToDb(String uploadId, ArrayList<FileToUpload> files, Exception exc) {
        // Works out the merged media ids and the left-over and full path lists from the current
        // fields.
        UploadDetailInfo uploadDetailInfo = getUploadDetailInfo(files);
        NgpUploadFail ngpUploadFail = new NgpUploadFail();
        ngpUploadFail.setSuccessMids(uploadDetailInfo.successMids);
        ngpUploadFail.setLeftFilePaths(uploadDetailInfo.leftFilePaths);
        ngpUploadFail.setTitle(prepareGroupTopicPost.title);
        ngpUploadFail.setContent(prepareGroupTopicPost.content);
        ngpUploadFail.setPdid(prepareGroupTopicPost.pdid);
        ngpUploadFail.setTid(prepareGroupTopicPost.id);
        ngpUploadFail.setType(prepareGroupTopicPost.type);
        ngpUploadFail.setAllFilePaths(uploadDetailInfo.allFilePaths);
        ngpUploadFail.setTags(prepareGroupTopicPost.tags);
        // Stored with the current user id, so the record belongs to that user.
        ngpUploadFail.setUid(PussApplication.getInstance().getMuid());
        // Must run before broadcastError, which sends this id in UploadFailureEvent.
        failedUploadId = DbNgpUpload.insertOrUpdateUploadFail(ngpUploadFail);
        broadcastError(uploadId, exc);
    }

    /**
     * Starts the file upload.
     *
     * @param uploadId     unique ID associated with this upload operation.
     * @param filesToUpload info for the file and all the parameters related to it
     * @throws java.io.IOException
     */
    private void handleFileUpload(String uploadId, ArrayList<FileToUpload> filesToUpload) throws IOException {
        try {
            uploadFiles(uploadId, filesToUpload);
            // One-second pause between the last file transfer and the post; if it is interrupted,
            // the post is skipped and nothing is stored or broadcast.
            Thread.sleep(1000);
            // An operate type of 4 sends a reply to an existing topic; every other value goes to
            // the create-or-edit topic request.
            if (prepareGroupTopicPost.opreateType == 4) {
                replyTopic(uploadId, filesToUpload);
            } else {
                postNewTopic(uploadId, filesToUpload);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 回复
     *
     * @param filesToUpload
     */
    private void replyTopic(String uploadId, ArrayList<FileToUpload> filesToUpload) {
        if (prepareGroupTopicPost != null) {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("uid", "" + PussApplication.getInstance().getMuid());
            builder.add("topicId", "" + prepareGroupTopicPost.pid);
            // replyId 0 and type 1 are fixed values sent on every reply.
            builder.add("replyId", "0");
            builder.add("content", prepareGroupTopicPost.content);
            builder.add("type", "1");
            if (!TextUtils.isEmpty(prepareGroupTopicPost.tags)) {
                builder.add("tags", prepareGroupTopicPost.tags);
            }
            // Builds exid from the ids uploaded now and the ids carried over from a resumed
            // failure. If the new ids already contain the old string, they are sent alone;
            // otherwise the old string is prepended unchanged, e.g. old "m1," and new "m2,m3" give
            // "m1,m2,m3". If nothing was uploaded now, only the old ids are sent, and with neither
            // the field is omitted.
            if ((successMids != null && !TextUtils.isEmpty(successMids.toString()))) {
                if (!TextUtils.isEmpty(prepareGroupTopicPost.successMids)) {
                    if (successMids.toString().contains(prepareGroupTopicPost.successMids)) {
                        builder.add("exid", successMids.toString());
                    } else {
                        builder.add("exid", prepareGroupTopicPost.successMids + successMids.toString());
                    }
                } else {
                    builder.add("exid", successMids.toString());
                }
            } else {
                if (!TextUtils.isEmpty(prepareGroupTopicPost.successMids)) {
                    builder.add("exid", prepareGroupTopicPost.successMids);
                }
            }
            try {
                Response response = PussClient.postNC(UrlUtils.ALL_REPLAY, builder);
                String responseStr = response.body().string();
                // The reply outcome only raises events: success carries the raw response and its
                // message, and failure sends an empty event. Neither path calls broadcastCompleted
                // or stores a failure record.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                    ReplyAllInOneActivity.ReplyCommentSuccessEvent replyCommentSuccessEvent = new ReplyAllInOneActivity.ReplyCommentSuccessEvent();
                    replyCommentSuccessEvent.responseStr = responseStr;
                    PussModel<Object> result = JSON.parseObject(
                            responseStr, new TypeReference<PussModel<Object>>() {
                            });
                    replyCommentSuccessEvent.successServerMsg = result.message;
                    EventBus.post(replyCommentSuccessEvent);
                } else {
                    ReplyAllInOneActivity.ReplyCommentFailureEvent replyCommentFailureEvent = new ReplyAllInOneActivity.ReplyCommentFailureEvent();
                    EventBus.post(replyCommentFailureEvent);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // For a reply, only a network IOException stores a failure record.
                saveErrorToDb(uploadId, filesToUpload, new Exception("网络错误"));
            }
        }
    }

    /**
     * 发帖
     *
     * @param filesToUpload
     */
    private void postNewTopic(String uploadId, ArrayList<FileToUpload> filesToUpload) {
        if (prepareGroupTopicPost != null) {
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

            formEncodingBuilder.add("uid", "" + PussApplication.getInstance().getMuid());
            formEncodingBuilder.add("title", prepareGroupTopicPost.title);
            formEncodingBuilder.add("type", "" + prepareGroupTopicPost.type);
            formEncodingBuilder.add("content", prepareGroupTopicPost.content);
            formEncodingBuilder.add("pid", "" + prepareGroupTopicPost.pid);
            formEncodingBuilder.add("pdid", "" + prepareGroupTopicPost.pdid);
            formEncodingBuilder.add("id", "" + prepareGroupTopicPost.id);
            if (!TextUtils.isEmpty(prepareGroupTopicPost.tags)) {
                formEncodingBuilder.add("tags", prepareGroupTopicPost.tags);
            }
            // Same merge rule as the reply's exid, sent here as mids.
            if ((successMids != null && !TextUtils.isEmpty(successMids.toString()))) {
                if (!TextUtils.isEmpty(prepareGroupTopicPost.successMids)) {//原来已经存在
                    if (successMids.toString().contains(prepareGroupTopicPost.successMids)) {
                        formEncodingBuilder.add("mids", successMids.toString());
                    } else {
                        formEncodingBuilder.add("mids", prepareGroupTopicPost.successMids + successMids.toString());
                    }
                } else {
                    formEncodingBuilder.add("mids", successMids.toString());
                }
            } else {
                if (!TextUtils.isEmpty(prepareGroupTopicPost.successMids)) {
                    formEncodingBuilder.add("mids", prepareGroupTopicPost.successMids);
                }
            }
            try {
                // Creates or edits the topic; the form carries id and pdid from the post data.
                Response response = PussClient.postNC(UrlUtils.CREATE_OR_EDIT_TOPIC, formEncodingBuilder);
                if (response != null) {
                    String responseStr = response.body().string();
                    if (UrlUtils.isGoogObjectJson(responseStr)) {
                        PussModel<PostTopicResponse> result = JSON.parseObject(
                                responseStr, new TypeReference<PussModel<PostTopicResponse>>() {
                                });
                        // Only a body status of 200 counts as success; any other status stores a
                        // failure, using the server's message as the exception text.
                        if (result.status == 200) {
                            UploadSuccessEvent uploadSuccessEvent = new UploadSuccessEvent("");
                            uploadSuccessEvent.successServerMsg = result.message;
                            EventBus.post(uploadSuccessEvent);
                            // Two events are sent before the broadcast: one for upload listeners
                            // with the server message, and one carrying the returned attachment
                            // and operate type.
                            EventBus.post(new PostSuccessAllInOneSuccessEvent(result.attachment, prepareGroupTopicPost.opreateType));
                            // Code 200 makes broadcastCompleted show the completed notification.
                            broadcastCompleted(uploadId, 200, "success");
                        } else {
                            saveErrorToDb(uploadId, filesToUpload, new Exception(result.message));
                        }
                    } else {
                        // A body that fails the JSON check is stored as a server data error.
                        saveErrorToDb(uploadId, filesToUpload, new Exception("服务器数据错误"));
                    }
                } else {
                    // A null response gets its own marker message.
                    saveErrorToDb(uploadId, filesToUpload, new Exception("result_null_error"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                saveErrorToDb(uploadId, filesToUpload, new Exception("网络错误"));
            }
        }
    }


    /**
     * 上传文件
     *
     * @param uploadId
     * @param filesToUpload
     * @throws IOException
     */
    private void uploadFiles(String uploadId, ArrayList<FileToUpload> filesToUpload) throws IOException {
        // For a null or empty list there is nothing to upload: successMids stays null and the post
        // is still sent afterwards.
        if (filesToUpload == null || filesToUpload.size() == 0) {
            return;
        }
        long uploadedBytes = 0;
        // The sum of all file lengths, including files the server already has; their bytes are
        // counted without a broadcast, so the next progress broadcast includes them.
        long totalBytes = getTotalBytes(filesToUpload);//全部 要上传的byte 长度
        successMids = new StringBuilder();
        for (int i = 0; i < filesToUpload.size(); i++) {
            FileToUpload fileToUpload = filesToUpload.get(i);
            // Fetches a slot for this file. A failure aborts the whole request with an
            // IOException, leaving uploadedPosition at i, so this file and all later ones are
            // saved as left over.
            boolean isSuccess = prepareForUpload(fileToUpload);//获取token
            if (!isSuccess) {
                throw new IOException("prepare for upload failed...");
            }
            // A server status of 1 means no bytes are sent; the file counts as done at once.
            if (fileToUpload.status == 1) {//秒传
                successMids.append(fileToUpload.mid);
                // A comma follows every id except the last file's, so a list that stops early ends
                // with a comma.
                if (i + 1 != filesToUpload.size()) {
                    successMids.append(",");
                }
                uploadedBytes = uploadedBytes + fileToUpload.length();
                uploadedPosition = i + 1;
            } else {
                // Connects to the host and port set by prepareForUpload; openStream then writes
                // the HTTP header, and the file bytes follow as the body.
                Socket socket = createSocket(fileToUpload);
                OutputStream requestStream = openStream(socket, fileToUpload, 0);
                InputStream stream = fileToUpload.getStream();

                byte[] buffer = new byte[BUFFER_SIZE];
                try {
                    // Copies until read returns no bytes, adding each chunk to a byte count that
                    // runs across all files.
                    while (true) {
                        long bytesRead = 0;
                        bytesRead = stream.read(buffer, 0,
                                buffer.length);
                        if (bytesRead > 0) {
                            requestStream.write(buffer, 0, (int) bytesRead);
                            uploadedBytes += bytesRead;
                            // Called after every chunk; broadcastProgress drops calls that do not
                            // raise the whole percent.
                            broadcastProgress(uploadId, uploadedBytes, totalBytes);
                        } else {
                            break;
                        }
                    }
                    // The server's answer on the socket is not read; a file counts as done once
                    // its bytes are written.
                    successMids.append(fileToUpload.mid);
                    if (i + 1 != filesToUpload.size()) {
                        successMids.append(",");
                    }
                    uploadedPosition = i + 1;
                } finally {
                    // The stream and socket are closed whether the copy finishes or throws.
                    closeInputStream(stream);
                    closeSocket(socket);
                }
            }
        }
    }

    /**
     * 获取上传token
     *
     * @param fileToUpload
     * @return
     */
    private boolean prepareForUpload(FileToUpload fileToUpload) {
        // Returns true only when the server grants a slot. It also fills the file's suffix,
        // fingerprint, user id, channel, mid, upid, status, server and port, which uploadFiles and
        // openStream read later.
        boolean isSuccess = true;
        if (fileToUpload == null) {
            return false;
        }
        File f = fileToUpload.file;
        if (!f.exists()) {
            return false;
        }
        // Every file is declared as jpg, whatever its real type.
        fileToUpload.suffix = "jpg";
        // A fingerprint of the file content, sent as sha1.
        fileToUpload.sha1 = UploadUtils.computeFileFingerprint(f);
        fileToUpload.muid = PussApplication.getInstance().getMuid();
        fileToUpload.upchannel = 3;

        RequestParams requestParams = new RequestParams();
        requestParams.put("suffix", fileToUpload.suffix);
        requestParams.put("filename", fileToUpload.fileName);
        requestParams.put("uid", "" + fileToUpload.muid);
        requestParams.put("sha1", fileToUpload.sha1);
        // mytm carries the current time in milliseconds.
        requestParams.put("mytm", "" + System.currentTimeMillis());
        requestParams.put("size", "" + fileToUpload.length());
        requestParams.put("upchannel", "" + fileToUpload.upchannel);
        requestParams.put("pname", "");

        try {
            Response response = PussClient.getNC(UrlUtils.BASE_URL + "/apiv2/allinone.json", requestParams);
            String responseStr = response.body().string();
            if (UrlUtils.isGoogObjectJson(responseStr)) {
                PussModel<PreUploadInfo> pussModel = JSON.parseObject(responseStr,
                        new TypeReference<PussModel<PreUploadInfo>>() {
                        });
                // Success needs status 200 and an attachment; the reply also supplies mid, upid
                // and status.
                if (pussModel.status == 200) {
                    PreUploadInfo preUploadInfo = pussModel.attachment;
                    if (preUploadInfo != null) {
                        fileToUpload.mid = preUploadInfo.mid;
                        fileToUpload.upid = preUploadInfo.upid;
                        fileToUpload.status = preUploadInfo.status;
                        String uploadip = preUploadInfo.uploadip;
                        if (!TextUtils.isEmpty(uploadip)) {
                            // uploadip is split at the colon into host and port, e.g. "host:9000"
                            // gives server "host" and port 9000; without a colon, port 8080 is
                            // used. A non-numeric port throws NumberFormatException, which reaches
                            // the catch in onHandleIntent.
                            if (uploadip.indexOf(":") != -1) {
                                fileToUpload.server = uploadip.split(":")[0];
                                fileToUpload.port = Integer.parseInt(uploadip.split(":")[1]);
                            } else {
                                fileToUpload.server = uploadip;
                                fileToUpload.port = 8080;
                            }
                        } else {
                            // Without an address, the file can only succeed when the server needs
                            // no bytes (status 1).
                            if (fileToUpload.status != 1) { //秒传
                                isSuccess = false;
                            }
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }
            } else {
                isSuccess = false;
            }
        } catch (IOException e) {
            // A network error just means no slot.
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * 关闭socket
     *
     * @param socket
     */
    private void closeSocket(Socket socket) {
        // Null or already-closed sockets are skipped; close errors are only printed.
        if (null != socket && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回 上传文件的 总bytes 长度
     *
     * @param filesToUpload
     * @return total length
     */
    private long getTotalBytes(ArrayList<FileToUpload> filesToUpload) {
        long result = 0;
        for (FileToUpload fileToUpload : filesToUpload) {
            // The result is the divisor in broadcastProgress.
            result += fileToUpload.length();
        }
        return result;
    }


    /**
     * Closes an input stream.
     *
     * @param stream the stream to be closed. Can be null.
     */
    private void closeInputStream(final InputStream stream) {
        // Close failures are swallowed, so they cannot replace the upload outcome.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Sends the progress status.
     *
     * @param uploadId      the upload ID to send along across the broadcast
     * @param uploadedBytes number of uploaded bytes
     * @param totalBytes    number of total bytes
     */
    private void broadcastProgress(final String uploadId, final long uploadedBytes, final long totalBytes) {
        // A whole percent by integer division, e.g. 2048 of 10000 bytes gives 204800 / 10000 = 20.
        final int progress = (int) (uploadedBytes * 100L / totalBytes);
        // Only a strictly higher percent is published, so each whole percent goes out at most once
        // per request, since lastPublishedProgress starts at 0.
        if (progress > lastPublishedProgress) {
            lastPublishedProgress = progress;
            updateNotificationProgress(progress);

            Intent intent = new Intent(getActionBroadcast());
            intent.putExtra(PROGRESS, progress);
            intent.putExtra(UPLOAD_ID, uploadId);
            intent.putExtra(STATUS, STATUS_IN_PROGRESS);
            sendBroadcast(intent);
        }
    }

    /**
     * Sends the success status.
     *
     * @param uploadId             unique ID associated with this upload operation.
     * @param serverResponseCode   response code returned by the server
     * @param serverResponseMessage string content of the response returned from the server
     */
    private void broadcastCompleted(final String uploadId, final int serverResponseCode, final String serverResponseMessage) {
        // A null message is sent as an empty string.
        String message = null == serverResponseMessage ? "" : serverResponseMessage;

        // Any 2xx code shows the completed notification and other codes show the error one, yet
        // the broadcast reports STATUS_COMPLETED with the code either way.
        if (serverResponseCode >= 200 && serverResponseCode <= 299) { //received response code 2xx
            updateNotificationCompleted();
        } else {
            updateNotificationError();
        }

        Intent intent = new Intent(getActionBroadcast());
        intent.putExtra(UPLOAD_ID, uploadId);
        intent.putExtra(STATUS, STATUS_COMPLETED);
        intent.putExtra(SERVER_RESPONSE_CODE, serverResponseCode);
        intent.putExtra(SERVER_RESPONSE_MESSAGE, message);
        sendBroadcast(intent);
    }

    /**
     * Sends the error status.
     *
     * @param uploadId unique ID associated with this upload operation
     * @param exception exception thrown causing the error
     */
    private void broadcastError(final String uploadId, final Exception exception) {
        // The error notification comes first, then the broadcast with the exception as an extra,
        // then the event bus notice with the stored row id.
        updateNotificationError();

        Intent intent = new Intent(getActionBroadcast());
        intent.setAction(getActionBroadcast());
        intent.putExtra(UPLOAD_ID, uploadId);
        intent.putExtra(STATUS, STATUS_ERROR);
        intent.putExtra(ERROR_EXCEPTION, exception);
        sendBroadcast(intent);
        // failedUploadId holds whatever saveErrorToDb stored last.
        EventBus.post(new UploadFailureEvent(failedUploadId, exception.getMessage()));
    }

    private UploadDetailInfo getUploadDetailInfo(ArrayList<FileToUpload> filesToUpload) {
        UploadDetailInfo uploadDetailInfo = new UploadDetailInfo();
        // When there are neither new nor carried-over ids, none of the three fields of the result
        // is set.
        if (successMids != null || !TextUtils.isEmpty(prepareGroupTopicPost.successMids)) {
            // If nothing was uploaded in this request but ids were carried over, only those ids
            // are kept and the path lists are not set.
            if (successMids == null && !TextUtils.isEmpty(prepareGroupTopicPost.successMids)) {
                uploadDetailInfo.successMids = prepareGroupTopicPost.successMids;
            } else {
                if (TextUtils.isEmpty(prepareGroupTopicPost.successMids)) {
                    uploadDetailInfo.successMids = successMids.toString();
                } else {
                    // Old ids are prepended unchanged, e.g. "m1," and "m2" give "m1,m2".
                    uploadDetailInfo.successMids = prepareGroupTopicPost.successMids + successMids.toString();
                }
                //剩下的 file 路径
                StringBuilder stringBuilder = new StringBuilder();
                // Left-over paths run from the last file down to uploadedPosition, so their order
                // is reversed. With five files and uploadedPosition 2, this gives the files at
                // index 4, 3 and 2; when uploadedPosition equals the size, the string is empty.
                for (int i = filesToUpload.size() - 1; i >= uploadedPosition; i--) {
                    stringBuilder.append(filesToUpload.get(i).file.getAbsolutePath());
                    // No comma follows the entry at uploadedPosition, which is the last one
                    // appended.
                    if (i != uploadedPosition) {
                        stringBuilder.append(",");
                    }
                }
                uploadDetailInfo.leftFilePaths = stringBuilder.toString();
                stringBuilder = new StringBuilder();
                // All local paths in list order, then the network pictures from the post data, all
                // comma-joined.
                for (int i = 0; i < filesToUpload.size(); i++) {
                    stringBuilder.append(filesToUpload.get(i).file.getAbsolutePath());
                    if (i + 1 != filesToUpload.size()) {
                        stringBuilder.append(",");
                    }
                }
                if (prepareGroupTopicPost.networkPics != null && prepareGroupTopicPost.networkPics.size() > 0) {
                    // A separating comma is added only when local paths were written first.
                    if (!TextUtils.isEmpty(stringBuilder)) {
                        stringBuilder.append(",");
                    }
                    for (int i = 0; i < prepareGroupTopicPost.networkPics.size(); i++) {
                        stringBuilder.append(prepareGroupTopicPost.networkPics.get(i));
                        if (i + 1 != prepareGroupTopicPost.networkPics.size()) {
                            stringBuilder.append(",");
                        }
                    }
                }
                uploadDetailInfo.allFilePaths = stringBuilder.toString();
            }
        }
        return uploadDetailInfo;
    }

    /**
     * Creates the ongoing upload notification and moves the service to the foreground.
     */
    private void createNotification() {
        // The bar is indeterminate until the first progress broadcast, and tapping sends an empty
        // broadcast rather than opening a screen.
        notification.setContentTitle(notificationConfig.getTitle())
                .setContentText(notificationConfig.getMessage())
                .setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(notificationConfig.getIconResourceID())
                .setProgress(100, 0, true)
                .setOngoing(true);
        // Keeps the service in the foreground for the duration of the request.
        startForeground(UPLOAD_NOTIFICATION_ID, notification.build());
    }

    private void updateNotificationProgress(int progress) {
        notification.setContentTitle(notificationConfig.getTitle())
                .setContentText(notificationConfig.getMessage())
                .setSmallIcon(notificationConfig.getIconResourceID())
                .setProgress(100, progress, false)
                .setOngoing(true);
        // Reposting with the same id updates the foreground notification in place.
        startForeground(UPLOAD_NOTIFICATION_ID, notification.build());
    }

    private void updateNotificationCompleted() {
        // Removes the foreground notification when auto-clear is set; otherwise it stays, and the
        // completed text is posted under the done id.
        stopForeground(notificationConfig.isAutoClearOnSuccess());
        if (!notificationConfig.isAutoClearOnSuccess()) {
            notification.setContentTitle(notificationConfig.getTitle())
                    .setContentText(notificationConfig.getCompleted())
                    .setSmallIcon(notificationConfig.getIconResourceID())
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(UPLOAD_NOTIFICATION_ID_DONE, notification.build());
        }
    }

    private void updateNotificationError() {
        // Leaves the foreground state but keeps its notification, then posts the error text under
        // the done id.
        stopForeground(false);
        notification.setContentTitle(notificationConfig.getTitle())
                .setContentText(notificationConfig.getError())
                .setSmallIcon(notificationConfig.getIconResourceID())
                .setProgress(0, 0, false)
                .setOngoing(false);
        notificationManager.notify(UPLOAD_NOTIFICATION_ID_DONE, notification.build());
    }

    public static Socket createSocket(FileToUpload fileToUpload) {
        Socket socket = null;
        try {
            // Connection failures are printed and null is returned.
            socket = new Socket(fileToUpload.server, fileToUpload.port);
            // Reads on this socket time out after 120000 ms, that is two minutes.
            socket.setSoTimeout(120000);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socket;
    }

    /**
     * Writes the request line and headers of a raw HTTP/1.1 POST and returns the socket's output
     * stream for the body; returns null if writing fails.
     */
    public OutputStream openStream(Socket socket, FileToUpload fileToUpload, long fileOffset) {
        OutputStream out = null;
        try {
            out = socket.getOutputStream();
            long filelength = fileToUpload.length();
            StringBuilder requestBuilder = new StringBuilder();
            // The query carries the user, media and upload ids, the byte offset, the channel and
            // the suffix, appended as they are.
            requestBuilder.append("POST /catpawupload/v2/upload.json?uid=");
            requestBuilder.append(fileToUpload.muid);
            requestBuilder.append("&mid=");
            requestBuilder.append(fileToUpload.mid);
            requestBuilder.append("&upid=");
            requestBuilder.append(fileToUpload.upid);
            requestBuilder.append("&uploadpos=");
            // uploadFiles always passes 0, so the whole file is sent.
            requestBuilder.append(fileOffset);
            requestBuilder.append("&upchannel=");
            requestBuilder.append(fileToUpload.upchannel);
            requestBuilder.append("&suffix=");
            requestBuilder.append(fileToUpload.suffix);
            requestBuilder.append("&folderid=-1 HTTP/1.1\r\n");
            requestBuilder.append("Host:");
            requestBuilder.append(fileToUpload.server);
            requestBuilder.append(":");
            requestBuilder.append(fileToUpload.port);
            requestBuilder.append("\r\n");
            // Content-Length is the full file length regardless of fileOffset, and the blank line
            // ends the headers, so the next bytes written form the body.
            requestBuilder.append("Content-Length:");
            requestBuilder.append(filelength);
            requestBuilder.append("\r\n\r\n");
            String request = requestBuilder.toString();
            // getBytes uses the platform default charset.
            out.write(request.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }
}
