/*
 * Lets the user compose a group topic or a reply and hands it to the background uploader. The
 * post's title, body, selected tag ids and picture paths are checked, packed into a
 * PrepareGroupTopicPost, and wrapped in an UploadRequest for UploadService. The postTopicType
 * argument decides the behaviour: replies hide the title and tag button, and update types
 * overwrite ids and picture fields from the stored diary or topic. Picture paths gather in
 * selectList, from the album result or the camera callback, and both the picture adapter and
 * postNewTopic read that list. Upload and tag results come back as @Subscribe events while the
 * fragment is started, and the host activity is told through IPostTopicAction when posting starts
 * and ends.
 */
package com.obvinor.puss.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.NewGroupTagsAdapter;
import com.obvinor.puss.adapter.NewGroupTopicSelectedPicAdater;
import com.obvinor.puss.common.model.Diary;
import com.obvinor.puss.common.model.GroupTag;
import com.obvinor.puss.common.model.PrepareGroupTopicPost;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.CapturePicUtils;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.events.BaseGroupTagFailureEvent;
import com.obvinor.puss.events.BaseGroupTagSuccessEvent;
import com.obvinor.puss.job.GroupTagJob;
import com.obvinor.puss.ngpupload.UploadFailureEvent;
import com.obvinor.puss.ngpupload.UploadRequest;
import com.obvinor.puss.ngpupload.UploadService;
import com.obvinor.puss.ngpupload.UploadSuccessEvent;
import com.obvinor.puss.ui.LocalAlbumActivity;
import com.obvinor.puss.ui.emoji.EmoteInputView;
import com.obvinor.puss.ui.emoji.EmoticonsEditText;
import com.obvinor.puss.widget.GridViewPager;
import com.obvinor.puss.widget.hlistview.HorizontalListView;
import com.obvinor.puss.widget.viewpagerindicator.CirclePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NewGroupTopicFragment extends Fragment
        implements View.OnClickListener,
            NewGroupTopicSelectedPicAdater.ISelectedPicOperate,
        ISimpleDialogListener, NewGroupTagsAdapter.ISelectTag {

    public static final String TAG = NewGroupTopicFragment.class.getSimpleName();
    /**
     * Values for postTopicType, which both factories store in the arguments under "postTopicType".
     */
    public static final int TYPE_NEW = 1;
    public static final int TYPE_UPDATE_DIARY = 2;
    public static final int TYPE_UPDATE_TOPIC = 3;
    public static final int TYPE_REPLY_TOPIC = 4;

    /**
     * Request code used to launch LocalAlbumActivity and to recognise its result in
     * onActivityResult.
     */
    public static final int REQUEST_NEW_GROUP_POST_UPLOAD_PIC = 129;

    private CapturePicUtils  capturePicUtils;

    private DialogFragment progressDialog;

    /**
     * Passed to PrepareGroupTopicPost as its type; onCreate sets it to 0 whenever arguments exist.
     */
    private int type;
    /**
     * Defaults to TYPE_NEW and is replaced by the argument in onCreate.
     */
    private int postTopicType = TYPE_NEW;

    private HorizontalListView newTopicSelectPicGrid;
    private NewGroupTopicSelectedPicAdater adater;
    private String tags;
    private NewGroupTagsAdapter tagsAdapter;
    private GridViewPager tagsGridView;
    private CirclePageIndicator indicator;
    private ImageButton addPicBtn;
    private ImageButton addEmojiBtn;
    private ImageButton addTagsBtn;
    private EmoticonsEditText newTopicTitle;
    private EmoticonsEditText newTopicContent;
    private IPostTopicAction iPostTopicAction;
    private EmoteInputView emoteInputView;

    private Topic needUpdateTopic;
    private Diary needUpdateDiary;
    private HashMap<String, Long> midsMap;
    private ArrayList<String> networkPics;

    /**
     * Group id for new posts, but the topic id for replies, because newReployInstance stores
     * topicId under this same key.
     */
    private long pid;
    /**
     * Only newInstance supplies this, so for replies getLong falls back to 0.
     */
    private long pdid;
    private ImageLoader loader;
    /**
     * Id of the last failed upload, taken from UploadFailureEvent.
     */
    private long failedUploadId;
    private ArrayList<String> selectList;

    public static NewGroupTopicFragment newInstance(long pdid, long pid) {
        NewGroupTopicFragment fragment = new NewGroupTopicFragment();
        Bundle args = new Bundle();
        args.putLong("pdid", pdid);
        args.putLong("pid", pid);
        args.putInt("postTopicType", TYPE_NEW);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reply mode: no pdid argument, and the replied-to topic id is passed as pid.
     */
    public static NewGroupTopicFragment newReployInstance(long topicId) {
        NewGroupTopicFragment fragment = new NewGroupTopicFragment();
        Bundle args = new Bundle();
        args.putInt("postTopicType", TYPE_REPLY_TOPIC); // for reply
        args.putLong("pid", topicId);
        fragment.setArguments(args);
        return fragment;
    }

    public NewGroupTopicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = ImageLoader.getInstance();
        if (getArguments() != null) {
            type = 0;
            pdid = getArguments().getLong("pdid");
            pid = getArguments().getLong("pid");
            postTopicType = getArguments().getInt("postTopicType");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // IPostTopicAction.
        iPostTopicAction = (IPostTopicAction) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions are active only between onStart and onStop, so upload and tag events must
        // arrive inside that window to reach this fragment.
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_group_topic, container, false);
        setUpViews(v);
        return v;
    }

    private void setUpViews(View v) {
        newTopicTitle = (EmoticonsEditText) v.findViewById(R.id.new_topic_title);
        // Sends emoji input to whichever text field has focus.
        newTopicTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(emoteInputView!=null)
                        emoteInputView.setEditText(newTopicTitle);
                }
            }
        });
        newTopicContent = (EmoticonsEditText) v.findViewById(R.id.new_topic_content);
        // While a finger is on the content field, the parent is asked not to intercept touches so
        // the field can scroll its own text; ACTION_UP hands control back. Returning false lets
        // the EditText still handle the event.
        newTopicContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.new_topic_content) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        if (postTopicType == TYPE_REPLY_TOPIC) {
            newTopicContent.setHint("请输入回复内容");
        }
        newTopicContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(emoteInputView!=null)
                        emoteInputView.setEditText(newTopicContent);
                }
            }
        });
        addPicBtn = (ImageButton) v.findViewById(R.id.btn_add_pic);
        addPicBtn.setOnClickListener(this);

        addEmojiBtn = (ImageButton) v.findViewById(R.id.btn_add_emoji);
        addEmojiBtn.setOnClickListener(this);

        addTagsBtn = (ImageButton) v.findViewById(R.id.btn_add_tag);
        // With the title hidden for replies, postNewTopic also skips the empty-title check.
        if (postTopicType == TYPE_REPLY_TOPIC) {
            addTagsBtn.setVisibility(View.GONE);
            newTopicTitle.setVisibility(View.GONE);
        }
        addTagsBtn.setOnClickListener(this);

        newTopicSelectPicGrid = (HorizontalListView) v.findViewById(R.id.new_topic_select_pic_grid);
        // The adapter starts empty and calls back into this fragment through ISelectedPicOperate
        // for deleting and adding pictures.
        adater = new NewGroupTopicSelectedPicAdater(getActivity(),
                new ArrayList<String>(), postTopicType);
        adater.setiSelectedPicOperate(this);
        newTopicSelectPicGrid.setAdapter(adater);
        if (selectList != null) {
            adater.setData(selectList);
        }
        List<GroupTag> tagsList = new ArrayList<GroupTag>();
        tagsGridView = (GridViewPager) v.findViewById(R.id.tagsGridView);
        // An empty placeholder; tagsSuccess replaces it, and onClick uses its zero count to decide
        // whether to fetch tags.
        tagsAdapter = new NewGroupTagsAdapter(getActivity(), tagsList, 0);
        tagsGridView.setAdapter(tagsAdapter);

        indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        emoteInputView = (EmoteInputView) v.findViewById(R.id.mood_input_iv);
        emoteInputView.applyNewPostUI();
        // Until the title gains focus, emoji go into the content field.
        emoteInputView.setEditText(newTopicContent);
    }

    private void doAddTags() {
        // Requests tags for pid; the two event instances passed here come back to tagsSuccess and
        // tagsFailure.
        new GroupTagJob(new TagsSuccessEvent(), new TagsFailureEvent()).getTags(pid, 0);
    }

    private void doAddPic() {
        // The chosen item comes back through onListItemSelected, which matches it by these same
        // label strings.
        ListDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("选择照片")
                .setItems(new String[]{"拍照","相册"})
                .setCancelButtonText("取消")
                .show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_NEW_GROUP_POST_UPLOAD_PIC) {
            if (data !=null) {
                // The album activity was given the current selection, so its returned list
                // replaces selectList as a whole.
                selectList = data.getStringArrayListExtra("selectList");
                adater.setData(selectList);
                for(String pic:selectList){
                }
            }
        } else if (requestCode == CapturePicUtils.REQUEST_IMAGE_CAPTURE) {
            // Forwards the camera result; the photo path then reaches the onCaptured callback
            // registered in onListItemSelected.
            if (capturePicUtils != null) {
                capturePicUtils.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void postNewTopic() {
        String title = newTopicTitle.getText().toString();
        String content = newTopicContent.getText().toString();
        // Checks run in order, title first (except for replies) and then content, and each failure
        // only shows a toast; nothing is posted until both pass.
        if (TextUtils.isEmpty(title) && postTopicType != TYPE_REPLY_TOPIC) {
            Toast.makeText(getActivity(), "帖子标题不能为空!", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(content)) {
            if(postTopicType == TYPE_REPLY_TOPIC) {
                Toast.makeText(getActivity(), "回复内容不能为空!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "帖子内容不能为空!", Toast.LENGTH_LONG).show();
            }
        } else {
            PrepareGroupTopicPost prepareGroupTopicPost =
                    new PrepareGroupTopicPost(title, content, type, pdid, tags, pid);
            prepareGroupTopicPost.opreateType = postTopicType;
            // The host is told before the upload starts; a progress dialog is shown only for
            // non-replies, and uploadSuccess or uploadFailure dismiss it.
            iPostTopicAction.startPost();
            if (postTopicType != TYPE_REPLY_TOPIC) {
                progressDialog = GroupUtils.getProgressDialog(getActivity(),"发布中..");
            }
            if (postTopicType == TYPE_UPDATE_DIARY) {
                prepareGroupTopicPost.id = needUpdateDiary.id;
                // getSuccessMids appends to networkPics, so it has to run before networkPics is
                // copied onto the post.
                prepareGroupTopicPost.successMids = getSuccessMids();
                prepareGroupTopicPost.networkPics = networkPics;
                prepareGroupTopicPost.pdid = needUpdateDiary.pid;
            } else if (postTopicType == TYPE_UPDATE_TOPIC) {
                prepareGroupTopicPost.id = needUpdateTopic.id;
                prepareGroupTopicPost.successMids = getSuccessMids();
                prepareGroupTopicPost.networkPics = networkPics;
                prepareGroupTopicPost.pid = needUpdateTopic.pid;
            }
            // This replaces the tags value given to the constructor with the ids currently
            // selected.
            prepareGroupTopicPost.tags = getTags();
            final UploadRequest request =
                    new UploadRequest(getActivity(), UUID.randomUUID().toString());
            request.prepareGroupTopicPost = prepareGroupTopicPost;
            if (selectList != null) {
                for (String filePath : selectList) {
                    if (!filePath.startsWith("http://")) {
                        File f = new File(filePath);
                        request.addFileToUpload(filePath, f.getName());
                    }
                }
            }
            request.setNotificationConfig(R.drawable.ic_launcher,
                    getString(R.string.app_name),
                    "发布中",
                    "发布成功",
                    "发布失败",
                    false);
            try {
                // Any exception from startUpload is shown as a short toast instead of being
                // thrown.
                UploadService.startUpload(request);
            } catch (Exception exc) {
                Toast.makeText(getActivity(), "Malformed upload request. " + exc.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a comma-terminated id list, for example tags 3 and 7 give "3,7,". Returns "" when
     * there is no adapter or nothing is selected.
     */
    private String getTags() {
        if (tagsAdapter == null) {
            return "";
        }
        List<GroupTag> tags = tagsAdapter.getSelectedList();
        if (tags == null || tags.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (GroupTag tag : tags) {
            sb.append(tag.id+",");
        }
        return sb.toString();
    }

    /**
     * Returns null when there are no ids; otherwise joins the values with a trailing comma. It
     * adds each key to networkPics in the same pass, so positions in both lists match even though
     * HashMap order is unspecified. Each call appends the keys again.
     */
    private String getSuccessMids() {
        if (midsMap == null || midsMap.isEmpty()) {
            return null;
        }
        if (networkPics == null) {
            networkPics = new ArrayList<>();
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String ,Long> map : midsMap.entrySet()) {
            sb.append(map.getValue() + ",");
            networkPics.add(map.getKey());
        }
        return sb.toString();
    }

    @Subscribe
    public void uploadSuccess(UploadSuccessEvent e) {
        iPostTopicAction.postComplete();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A message from the server takes precedence over the default success text.
        if (TextUtils.isEmpty(e.successServerMsg)) {
            Toast.makeText(getActivity(), "帖子发布成功!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), e.successServerMsg, Toast.LENGTH_LONG).show();
        }
        // Clears the form and the selection before closing the host activity.
        newTopicTitle.setText("");
        newTopicContent.setText("");
        adater.setData(new ArrayList<String>());
        selectList = new ArrayList<>();
        // getActivity is null once the fragment has been detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Subscribe
    public void uploadFailure(UploadFailureEvent e) {
        iPostTopicAction.postComplete();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Records the failed upload id and shows the server's error message in a dialog.
        failedUploadId = e.faliedUploadId;
        showErrorDialog(e.errorMsg);
    }

    private void showErrorDialog(String errorMsg) {
        // The dialog uses request code 42; its button clicks arrive at the ISimpleDialogListener
        // methods below.
        SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("上传失败")
                .setMessage(errorMsg)
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .setRequestCode(42)
                .setTag("custom-tag")
                .show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Called for the picture-source list dialog. The value is matched against the item labels from
     * doAddPic. The album is opened with 3 for replies and 2 otherwise, plus the current
     * selection.
     */
    public void onListItemSelected(String value, int number) {
        if (selectList == null) {
            selectList = new ArrayList<>();
        }
        if ("相册".equals(value)) {
            if (postTopicType == TYPE_REPLY_TOPIC) {
                startActivityForResult(LocalAlbumActivity.newIntent(getActivity(), 3, selectList),
                        REQUEST_NEW_GROUP_POST_UPLOAD_PIC);
            } else {
                startActivityForResult(LocalAlbumActivity.newIntent(getActivity(), 2, selectList),
                        REQUEST_NEW_GROUP_POST_UPLOAD_PIC);
            }

        } else if ("拍照".equals(value)) {
            // Kept in a field so onActivityResult can forward the camera result to this same
            // instance.
            capturePicUtils = new CapturePicUtils(getActivity(), false);
            capturePicUtils.startCapture(new CapturePicUtils.ICaptureInfo() {
                @Override
                public void onCaptured(String capturedPath) {
                    // A captured photo is added to the existing selection rather than replacing
                    // it.
                    selectList.add(capturedPath);
                    adater.setData(selectList);
                }
            });
        }
    }

    @Override
    public void del(String path) {
        if(path.startsWith("http://"))
        midsMap.remove(path);
    }

    @Override
    public void addNewPic() {
        doAddPic();
    }

    @Override
    public void notifyChanged() {
        if (tagsGridView != null) {
            tagsGridView.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The emoji panel and the tag grid share one area and one page indicator. Opening either
        // one hides the other, and the picture button hides both.
        switch (v.getId()) {
            case R.id.btn_add_pic:
                newTopicSelectPicGrid.setVisibility(View.VISIBLE);
                addEmojiBtn.setImageResource(R.drawable.btn_insert_face_nor);
                addTagsBtn.setImageResource(R.drawable.btn_insert_tag_nor);
                tagsGridView.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                emoteInputView.setVisibility(View.GONE);
                doAddPic();
                break;
            case R.id.btn_add_emoji:
                if (emoteInputView.getVisibility() == View.GONE) {
                    emoteInputView.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setViewPager(emoteInputView.getEmViewPage());
                    addEmojiBtn.setImageResource(R.drawable.btn_insert_face_sel);
                    addTagsBtn.setImageResource(R.drawable.btn_insert_tag_nor);
                } else {
                    addEmojiBtn.setImageResource(R.drawable.btn_insert_face_nor);
                    emoteInputView.setVisibility(View.GONE);
                    indicator.setVisibility(View.GONE);
                }
                tagsGridView.setVisibility(View.GONE);
                break;
            case R.id.btn_add_tag:
                if (tagsGridView.getVisibility() == View.GONE) {
                    tagsGridView.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.VISIBLE);
                    // The indicator is rebound to whichever pager is visible.
                    indicator.setViewPager(tagsGridView);
                    addTagsBtn.setImageResource(R.drawable.btn_insert_tag_sel);
                    addEmojiBtn.setImageResource(R.drawable.btn_insert_face_nor);
                    indicator.setVisibility(View.VISIBLE);
                    // Tags are fetched the first time the grid opens. tagsSuccess ignores empty
                    // results, so after one the count stays 0 and the next open fetches again.
                    if (tagsAdapter.getCount() == 0) {
                        doAddTags();
                    }
                } else {
                    tagsGridView.setVisibility(View.GONE);
                    addTagsBtn.setImageResource(R.drawable.btn_insert_tag_nor);
                    indicator.setVisibility(View.GONE);
                }
                emoteInputView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public static class TagsSuccessEvent extends BaseGroupTagSuccessEvent {}

    @Subscribe
    public void tagsSuccess(TagsSuccessEvent e) {
        // A null or empty list leaves the placeholder adapter in place.
        if (e.tagsList != null && e.tagsList.size() > 0) {
            // Builds a new adapter sized to the fetched list. In update modes it preselects the
            // tags of the diary or topic being edited, then rebinds the grid and indicator.
            tagsAdapter = new NewGroupTagsAdapter(getActivity(),
                    e.tagsList, e.tagsList.size());
            tagsAdapter.setiSelectTag(this);
            if (postTopicType == TYPE_UPDATE_DIARY) {
                if (needUpdateDiary != null) {
                    tagsAdapter.setSelectedList(needUpdateDiary.tagList);
                }
            } else if (postTopicType == TYPE_UPDATE_TOPIC) {
                if(needUpdateTopic != null) {
                    tagsAdapter.setSelectedList(needUpdateTopic.tagList);
                }
            }
            tagsGridView.setAdapter(tagsAdapter);
            indicator.setViewPager(tagsGridView);
        }

    }

    public static class TagsFailureEvent extends BaseGroupTagFailureEvent {}

    @Subscribe
    public void tagsFailure(TagsFailureEvent e) {
        Toast.makeText(getActivity(), "获取标签失败", Toast.LENGTH_LONG).show();
    }

    /**
     * The host activity must implement this. startPost is called once validation passes, and
     * postComplete on the upload success or failure event.
     */
    public interface IPostTopicAction {
        void startPost();
        void postComplete();
    }
}
