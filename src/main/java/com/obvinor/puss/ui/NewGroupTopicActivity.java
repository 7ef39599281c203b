/*
 * Lets the user compose a post (title, body, emoji, picked or captured pictures and selected
 * tags), either as a new post or as an edit of a Diary or Topic passed in the launching intent.
 * Three static factories write the extras that onCreate reads into type, postTopicType, pdid, pid
 * and the parcelled object, and these two mode fields then steer the action bar, hints, prefill
 * and validation. The tag, emoji and picture panels share one page indicator and hide each other
 * when toggled. Submitting validates the input, may first ask for a group, then packs a
 * PrepareGroupTopicPost into an UploadRequest for UploadService. Upload and tag-loading results
 * arrive back as Otto events.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.NewGroupTagsAdapter;
import com.obvinor.puss.adapter.NewGroupTopicSelectedPicAdater;
import com.obvinor.puss.common.model.Diary;
import com.obvinor.puss.common.model.GroupTag;
import com.obvinor.puss.common.model.Pic;
import com.obvinor.puss.common.model.PrepareGroupTopicPost;
import com.obvinor.puss.common.model.Topic;
import com.obvinor.puss.common.util.CapturePicUtils;
import com.obvinor.puss.common.util.GroupUtils;
import com.obvinor.puss.events.BaseGroupTagFailureEvent;
import com.obvinor.puss.events.BaseGroupTagSuccessEvent;
import com.obvinor.puss.job.GroupTagJob;
import com.obvinor.puss.ngpupload.UploadFailureEvent;
import com.obvinor.puss.ngpupload.UploadRequest;
import com.obvinor.puss.ngpupload.UploadService;
import com.obvinor.puss.ngpupload.UploadSuccessEvent;
import com.obvinor.puss.ui.emoji.EmoteInputView;
import com.obvinor.puss.ui.emoji.EmoticonsEditText;
import com.obvinor.puss.ui.fragment.ChooseXGroupDialogFragment;
import com.obvinor.puss.widget.GridViewPager;
import com.obvinor.puss.widget.hlistview.HorizontalListView;
import com.obvinor.puss.widget.viewpagerindicator.CirclePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NewGroupTopicActivity extends PussRootActivity implements View.OnClickListener, IListDialogListener, NewGroupTopicSelectedPicAdater.ISelectedPicOperate, ISimpleDialogListener, NewGroupTagsAdapter.ISelectTag, ChooseXGroupDialogFragment.IGroupSelected {

	/**
	 * 发布新帖
	 */
	public static final int TYPE_NEW = 1;
	/**
	 * 来自发布日志，日志更新
	 */
	public static final int TYPE_UPDATE_DIARY = 2;
	/**
	 * 帖子更新
	 */
	public static final int TYPE_UPDATE_TOPIC = 3;
	private EmoticonsEditText newTopicTitle;
	private EmoticonsEditText newTopicContent;
	private ImageButton addPicBtn;
	private ImageButton addEmojiBtn;
	private ImageButton addTagsBtn;
	private HorizontalListView newTopicSelectPicGrid;
	private GridViewPager tagsGridView;
	private ArrayList<String> selectList;
	private NewGroupTopicSelectedPicAdater adater;
	private DialogFragment progressDialog;
	/**
	 * Request code used both to launch LocalAlbumActivity and to recognise its result in
	 * onActivityResult.
	 */
	public static final int REQUEST_NEW_GROUP_POST_UPLOAD_PIC = 129;
	private long failedUploadId;
	private EmoteInputView emoteInputView;
	private CirclePageIndicator indicator;
	private NewGroupTagsAdapter tagsAdapter;
	private ImageLoader loader;
	/**
	 * Filled only as a side effect of getSuccessMids, with the URL keys of midsMap.
	 */
	private ArrayList<String> networkPics;
	/**
	 * Maps each remote image URL to its mid. It is built only when editing an existing diary or
	 * topic, and del removes entries so that getSuccessMids leaves those images out.
	 */
	private HashMap<String, Long> midsMap;
	private String tags;
	private int type;// 1 写新日记，2 更新日记
	/**
	 * pdid comes from the intent, but for a diary update postNewTopic replaces it with
	 * needUpdateDiary.pid.
	 */
	private long pdid;
	/**
	 * A pid of 0 means no group is chosen yet. For a new post with type 1, that makes postNewTopic
	 * open the group chooser, and select() later writes the picked gid here.
	 */
	private long pid;
	private Topic needUpdateTopic;
	private Diary needUpdateDiary;
	/**
	 * 帖子类型，日志,日志更新,帖子更新
	 */
	private int postTopicType = 1;

	/**
	 * Always marks the launch as TYPE_NEW. The daid argument is stored under the "pdid" key.
	 */
	public static Intent newIntent(Context context, ArrayList<String> selectList, int type, long daid, long pid) {
		Intent intent = new Intent(context, NewGroupTopicActivity.class);
		intent.putStringArrayListExtra("pics", selectList);
		intent.putExtra("type", type);
		intent.putExtra("pdid", daid);
		intent.putExtra("postTopicType", 1);
		intent.putExtra("pid", pid);
		return intent;
	}

	/**
	 * Adds no "pics" extra, so selectList stays null until fillDataIfNeeded rebuilds it from the
	 * diary's images.
	 */
	public static Intent newUpdateDiaryIntent(Context context, int type, Diary diary, long pdid, long pid) {
		Intent intent = new Intent(context, NewGroupTopicActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("postTopicType", 2);
		intent.putExtra("diary", diary);
		intent.putExtra("pdid", pdid);
		intent.putExtra("pid", pid);
		return intent;
	}

	/**
	 * Same extras as the diary variant, but with postTopicType 3 and the Topic parcelled under
	 * "topic".
	 */
	public static Intent newUpdateTopicIntent(Context context, int type, Topic topic, long pdid, long pid) {
		Intent intent = new Intent(context, NewGroupTopicActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("postTopicType", 3);
		intent.putExtra("topic", topic);
		intent.putExtra("pdid", pdid);
		intent.putExtra("pid", pid);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group_topic);
		loader = ImageLoader.getInstance();
		selectList = getIntent().getStringArrayListExtra("pics");
		// All extras must be read before setUpActionBar and setUpViews, because both branch on
		// type and postTopicType. fillDataIfNeeded runs last because it writes into the views that
		// setUpViews finds.
		type = getIntent().getIntExtra("type", 0);
		pdid = getIntent().getLongExtra("pdid", 0);
		pid = getIntent().getLongExtra("pid", 0);
		postTopicType = getIntent().getIntExtra("postTopicType", 1);
		// getParcelableExtra returns null when the key is absent, so for a new post both
		// needUpdateDiary and needUpdateTopic are null.
		needUpdateDiary = (Diary) getIntent().getParcelableExtra("diary");
		needUpdateTopic = (Topic) getIntent().getParcelableExtra("topic");
		setUpActionBar();
		setUpViews();
		fillDataIfNeeded();
	}

	/**
	 * Prefills the form from the diary or topic being edited and swaps its image list into the
	 * picture adapter. The diary path also hides the title field.
	 */
	private void fillDataIfNeeded() {
		if (postTopicType == TYPE_UPDATE_DIARY) {
			if (needUpdateDiary != null) {
				newTopicTitle.setText(needUpdateDiary.title);
				newTopicTitle.setVisibility(View.GONE);
				newTopicContent.setText(needUpdateDiary.content);
				selectList = getSelectPics();
				adater.setData(selectList);
				// The selected tags are set on the placeholder adapter here. Hiding the grid first
				// makes addTagClickAction open it, which fetches tags while the adapter is empty,
				// and tagsSuccess reapplies the same tagList to the real adapter.
				if(tagsAdapter != null){
					tagsAdapter.setSelectedList(needUpdateDiary.tagList);
					tagsGridView.setVisibility(View.GONE);
					addTagClickAction();
				}
			}
		} else if (postTopicType == TYPE_UPDATE_TOPIC) {
			if (needUpdateTopic != null) {
				newTopicTitle.setText(needUpdateTopic.title);
				newTopicContent.setText(needUpdateTopic.content);
				selectList = getUpdateTopicPics();
				adater.setData(selectList);
				if(tagsAdapter != null){
					tagsGridView.setVisibility(View.GONE);
					addTagClickAction();
					tagsAdapter.setSelectedList(needUpdateTopic.tagList);
					
				}
			}
		}
		// type 2 hides the title whatever the postTopicType, which is why postNewTopic skips the
		// title check for type 2.
		if (type == 2) {
			newTopicTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds midsMap and selectList from the topic's images. For example, imgs [a with mid 5, b
	 * with mid 7] gives the list [a, b] and the map {a=5, b=7}. A URL repeated in imgs appears
	 * twice in the list but only once in the map, with the last mid.
	 */
	private ArrayList<String> getUpdateTopicPics() {
		midsMap = new HashMap<String, Long>();
		selectList = new ArrayList<String>();
		if (needUpdateTopic.imgs != null && needUpdateTopic.imgs.size() > 0) {
			for (Pic pic : needUpdateTopic.imgs) {
				selectList.add(pic.img);
				midsMap.put(pic.img, pic.mid);
			}
		}
		return selectList;
	}

	/**
	 * Diary counterpart of getUpdateTopicPics, with the same rebuild of midsMap and selectList.
	 */
	private ArrayList<String> getSelectPics() {
		midsMap = new HashMap<String, Long>();
		selectList = new ArrayList<String>();
		if (needUpdateDiary.imgs != null && needUpdateDiary.imgs.size() > 0) {
			for (Pic pic : needUpdateDiary.imgs) {
				selectList.add(pic.img);
				midsMap.put(pic.img, pic.mid);
			}
		}
		return selectList;
	}

	private void setUpActionBar() {
		initBar();
		// Case 1 first sets the post title and overrides it when type is 1. In every case the
		// right bar view routes to onClick, where the bar_right case submits.
		switch (postTopicType) {
		case 1:
			actionBar.getTitle().setText("发帖");
			if (type == 1) {
				actionBar.getTitle().setText("写新日记");
			}
			actionBar.getRight().setVisibility(View.VISIBLE);
			actionBar.getRight().setText("提交");
			actionBar.getRight().setOnClickListener(NewGroupTopicActivity.this);
			break;
		case TYPE_UPDATE_DIARY:
			actionBar.getTitle().setText("更新日记");
			actionBar.getRight().setVisibility(View.VISIBLE);
			actionBar.getRight().setText("更新");
			actionBar.getRight().setOnClickListener(NewGroupTopicActivity.this);
			break;
		case TYPE_UPDATE_TOPIC:
			actionBar.getTitle().setText("更新帖子");
			actionBar.getRight().setVisibility(View.VISIBLE);
			actionBar.getRight().setText("更新");
			actionBar.getRight().setOnClickListener(NewGroupTopicActivity.this);
			break;

		default:
			break;
		}
		// Runs after the switch, so type 2 wins over any postTopicType. For example, postTopicType
		// 1 with type 2 ends with the update-diary title and button text.
		if(type == 2){
			actionBar.getTitle().setText("更新日记");
			actionBar.getRight().setVisibility(View.VISIBLE);
			actionBar.getRight().setText("更新");
			actionBar.getRight().setOnClickListener(NewGroupTopicActivity.this);
		}
	}

	private void setUpViews() {
		newTopicTitle = (EmoticonsEditText) findViewById(R.id.new_topic_title);
		newTopicContent = (EmoticonsEditText) findViewById(R.id.new_topic_content);
		// Diary hints are used for every mode except topic update, including new posts.
		if (postTopicType != TYPE_UPDATE_TOPIC) {
			newTopicTitle.setHint("请输入日记标题");
			newTopicContent.setHint("请输入日记内容");
		} else {
			newTopicTitle.setHint("请输入帖子标题");
			newTopicContent.setHint("请输入帖子内容");
		}
		// While a finger is on the content field, the parent is asked not to intercept touches, so
		// scroll gestures reach the text field. The request is released on ACTION_UP.
		newTopicContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.new_topic_content:

					v.getParent().requestDisallowInterceptTouchEvent(true);
					// ACTION_MASK strips the pointer-index bits so that multi-touch actions still
					// compare correctly.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
					break;
				default:
					break;

				}
				// Returning false lets the EditText handle the event normally after this listener
				// runs.
				return false;
			}
		});

		addPicBtn = (ImageButton) findViewById(R.id.btn_add_pic);
		addPicBtn.setOnClickListener(this);
		addEmojiBtn = (ImageButton) findViewById(R.id.btn_add_emoji);
		addEmojiBtn.setOnClickListener(this);
		addTagsBtn = (ImageButton) findViewById(R.id.btn_add_tag);
		addTagsBtn.setOnClickListener(this);
		newTopicSelectPicGrid = (HorizontalListView) findViewById(R.id.new_topic_select_pic_grid);
		// The adapter starts empty and also receives postTopicType.
		adater = new NewGroupTopicSelectedPicAdater(this, new ArrayList<String>(), postTopicType);
		adater.setiSelectedPicOperate(this);
		newTopicSelectPicGrid.setAdapter(adater);

		// selectList is non-null here only when newIntent supplied "pics".
		if (selectList != null) {
			adater.setData(selectList);
			newTopicSelectPicGrid.setVisibility(View.VISIBLE);
		}

		// A placeholder adapter with an empty list and count 0. tagsSuccess replaces it once tags
		// load, and addTagClickAction's fetch depends on its count being 0. The local tags list
		// shadows the field of the same name.
		List<GroupTag> tags = new ArrayList<GroupTag>();
		tagsGridView = (GridViewPager) findViewById(R.id.tagsGridView);
		tagsAdapter = new NewGroupTagsAdapter(this, tags, 0);
		tagsGridView.setAdapter(tagsAdapter);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		emoteInputView = (EmoteInputView) findViewById(R.id.mood_input_iv);
		emoteInputView.applyNewPostUI();
		// Emoji picked in the input view go only into the content field, not the title.
		emoteInputView.setEditText(newTopicContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_pic:
			addPicClickAction();
			break;
		case R.id.btn_add_emoji:
			addEmojiClickAction();

			break;
		case R.id.btn_add_tag:
			addTagClickAction();
			break;
		case R.id.bar_right:
			postNewTopic();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the emoji panel and binds the shared indicator to the emoji pager. The tag grid is
	 * hidden either way, so at most one of the two panels shows.
	 */
	private void addEmojiClickAction() {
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
	}

	/**
	 * Collapses both panels and resets both button icons before opening the photo-source dialog.
	 */
	private void addPicClickAction() {
		newTopicSelectPicGrid.setVisibility(View.VISIBLE);
		addEmojiBtn.setImageResource(R.drawable.btn_insert_face_nor);
		addTagsBtn.setImageResource(R.drawable.btn_insert_tag_nor);
		tagsGridView.setVisibility(View.GONE);
		indicator.setVisibility(View.GONE);
		emoteInputView.setVisibility(View.GONE);
		doAddPic();
	}

	/**
	 * Toggles the tag grid. It fetches tags only while the adapter is empty, so a failed load is
	 * retried on the next open. The indicator is bound to the tag pager only in tagsSuccess.
	 */
	private void addTagClickAction() {
		if (tagsGridView.getVisibility() == View.GONE) {
			tagsGridView.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
			addTagsBtn.setImageResource(R.drawable.btn_insert_tag_sel);
			addEmojiBtn.setImageResource(R.drawable.btn_insert_face_nor);
			indicator.setVisibility(View.VISIBLE);
			if(tagsAdapter.getCount() == 0){
				doAddTags();
			}
		} else {
			tagsGridView.setVisibility(View.GONE);
			addTagsBtn.setImageResource(R.drawable.btn_insert_tag_nor);
			indicator.setVisibility(View.GONE);
		}
		
		emoteInputView.setVisibility(View.GONE);

	}

	private void doAddTags() {
		// Requests tags for the current pid. The results come back as TagsSuccessEvent or
		// TagsFailureEvent to the @Subscribe handlers below.
		new GroupTagJob(new TagsSuccessEvent(), new TagsFailureEvent()).getTags(pid, 0);
	}

	private void doAddPic() {
		// The choice is delivered to onListItemSelected by label text, so the labels here must
		// match the strings compared there.
		ListDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("选择照片").setItems(new String[] { "拍照", "相册", }).setCancelButtonText("取消").show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The album result replaces selectList with the returned "selectList" extra. A null intent
		// (for example a cancelled pick) leaves the current list untouched.
		if (requestCode == REQUEST_NEW_GROUP_POST_UPLOAD_PIC) {
			if (data != null) {
				selectList = data.getStringArrayListExtra("selectList");
				adater.setData(selectList);
				for (String select : selectList) {
				}
			}
		}else if(requestCode == CapturePicUtils.REQUEST_IMAGE_CAPTURE){
			if(capturePicUtils != null){
				capturePicUtils.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private CapturePicUtils capturePicUtils;

	/**
	 * Checks run in order: title (skipped for a diary update or type 2, where the title is
	 * hidden), then content, then tags for type 1, then the group for a new type-1 post. Each
	 * failure shows a message and returns before anything is uploaded.
	 */
	private void postNewTopic() {

		String title = newTopicTitle.getText().toString();
		String content = newTopicContent.getText().toString();

		if (TextUtils.isEmpty(title)&&postTopicType != TYPE_UPDATE_DIARY&&type != 2) {
			if (postTopicType != TYPE_UPDATE_TOPIC) {
				Toast.makeText(this, "日记标题不能为空", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "帖子标题不能为空", Toast.LENGTH_LONG).show();
			}
			return;
		}
		if (TextUtils.isEmpty(content)) {
			if (postTopicType != TYPE_UPDATE_TOPIC) {
				Toast.makeText(this, "日记内容不能为空", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "帖子内容不能为空", Toast.LENGTH_LONG).show();
			}
			return;
		}
		if(type == 1){
			// With no tags selected, the grid is forced open (GONE then toggle) and the keyboard
			// hidden so the tag panel is visible.
			if(TextUtils.isEmpty(getTags())){
				Toast.makeText(this, "请选择标签!", Toast.LENGTH_LONG).show();
				tagsGridView.setVisibility(View.GONE);
				addTagClickAction();
				hideKeyboard();
				return;
			}
		}
		if (postTopicType == TYPE_NEW) {
			if (type == 1) {
				// With no group yet, posting pauses here. The chooser calls select(gid), which
				// sets pid and re-enters this method, and pid is then non-zero.
				if (pid == 0) {
					showChooseGroupDialog();
					return;
				}
			}
		}

		// The submit button stays hidden until uploadSuccess or uploadFailure restores it, so it
		// cannot be tapped again during the upload.
		actionBar.getRight().setEnabled(false);
		actionBar.getRight().setVisibility(View.GONE);
		progressDialog = GroupUtils.getProgressDialog(this, "发布中..");
		PrepareGroupTopicPost prepareGroupTopicPost = new PrepareGroupTopicPost(title, content, type, pdid, tags, pid);
		prepareGroupTopicPost.opreateType = postTopicType;

		// For updates, the id and parent come from the edited object. getSuccessMids must run
		// before networkPics is read, because it is what fills networkPics.
		if (postTopicType == TYPE_UPDATE_DIARY) {
			prepareGroupTopicPost.id = needUpdateDiary.id;
			prepareGroupTopicPost.successMids = getSuccessMids();
			prepareGroupTopicPost.networkPics = networkPics;
			prepareGroupTopicPost.pdid = needUpdateDiary.pid;
		} else if (postTopicType == TYPE_UPDATE_TOPIC) {
			prepareGroupTopicPost.id = needUpdateTopic.id;
			prepareGroupTopicPost.successMids = getSuccessMids();
			prepareGroupTopicPost.networkPics = networkPics;
			prepareGroupTopicPost.pid = needUpdateTopic.pid;
		}

		// Replaces the tags given to the constructor with the comma-joined ids from the tag
		// adapter.
		prepareGroupTopicPost.tags = getTags();
		UploadRequest request = new UploadRequest(this, UUID.randomUUID().toString());
		request.prepareGroupTopicPost = prepareGroupTopicPost;
		if (selectList != null) {
			for (String filePath : selectList) {
				if (!filePath.startsWith("http://")) {
					File f = new File(filePath);
					request.addFileToUpload(filePath, f.getName());
				}
			}
		}
		request.setNotificationConfig(R.drawable.ic_launcher, getString(R.string.app_name), "发布中", "发布成功", "发布失败", false);

		try {
			// Any exception from startUpload is shown as a short toast with its message.
			UploadService.startUpload(request);
		} catch (Exception exc) {
			Toast.makeText(this, "Malformed upload request. " + exc.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void showChooseGroupDialog() {
		ChooseXGroupDialogFragment.show(this);
	}

	/**
	 * Joins the selected tag ids with a trailing comma, so ids 3 and 8 give "3,8,". It returns ""
	 * when nothing is selected, which is what the isEmpty check in postNewTopic relies on.
	 */
	private String getTags() {
		String tags = "";
		if(tagsAdapter == null){
			return tags;
		}
		List<GroupTag> selectedList = tagsAdapter.getSelectedList();
		if (selectedList == null || selectedList.size() == 0) {
			return tags;
		}
		StringBuilder sb = new StringBuilder();
		for (GroupTag tag : selectedList) {
			sb.append(tag.id + ",");
		}
		tags = sb.toString();
		return tags;
	}

	/**
	 * Returns null when there are no remote images. Otherwise the mids are comma-joined in HashMap
	 * iteration order, and the matching URL is appended to networkPics at each step so both
	 * sequences line up, e.g. {a=5} gives "5," and adds a. Each call appends to networkPics
	 * without clearing it.
	 */
	private String getSuccessMids() {
		String mids = null;
		if (midsMap == null || midsMap.isEmpty()) {
			return mids;
		}
		if (networkPics == null) {
			networkPics = new ArrayList<String>();
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Long> entry : midsMap.entrySet()) {
			sb.append(String.valueOf(entry.getValue()) + ",");
			networkPics.add(entry.getKey());
		}
		mids = sb.toString();
		return mids;
	}

	/**
	 * Restores the submit button and prefers the server's message over the default one. It then
	 * clears the form and the picture list and closes the screen.
	 */
	@Subscribe
	public void uploadSuccess(final UploadSuccessEvent successEvent) {
		actionBar.getRight().setEnabled(true);
		actionBar.getRight().setVisibility(View.VISIBLE);
		progressDialog.dismiss();
		if (!TextUtils.isEmpty(successEvent.successServerMsg)) {
			Toast.makeText(NewGroupTopicActivity.this, successEvent.successServerMsg, Toast.LENGTH_LONG).show();
		} else {
			if (postTopicType != TYPE_UPDATE_TOPIC) {
				Toast.makeText(NewGroupTopicActivity.this, "日记发布成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(NewGroupTopicActivity.this, "帖子发布成功", Toast.LENGTH_LONG).show();
			}
		}
		newTopicTitle.setText("");
		newTopicContent.setText("");
		adater.setData(new ArrayList<String>());
		selectList = new ArrayList<String>();
		finish();
	}

	/**
	 * Restores the submit button and records the failed upload id before showing the server's
	 * error text.
	 */
	@Subscribe
	public void uploadFailure(final UploadFailureEvent failureEvent) {
		actionBar.getRight().setEnabled(true);
		actionBar.getRight().setVisibility(View.VISIBLE);
		progressDialog.dismiss();
		failedUploadId = failureEvent.faliedUploadId;
		showErrorDialog(failureEvent.errorMsg);
	}

	private void showErrorDialog(String errorMsg) {
		// Request code 42 is what the ISimpleDialogListener button callbacks below receive.
		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("上传失败").setMessage(errorMsg).setPositiveButtonText("确定").setNegativeButtonText("取消").setRequestCode(42).setTag("custom-tag").show();
	}

	@Override
	public void onListItemSelected(String value, int number) {
		// Needed because the camera callback appends straight into selectList.
		if(selectList == null){
			selectList = new ArrayList<String>();
		}
		if ("相册".equals(value)) {
			// The album screen gets the current selection and its result returns under
			// REQUEST_NEW_GROUP_POST_UPLOAD_PIC.
			startActivityForResult(LocalAlbumActivity.newIntent(this, 2, selectList), REQUEST_NEW_GROUP_POST_UPLOAD_PIC);
		}else if("拍照".equals(value)){
			// Kept in a field so that onActivityResult can forward the camera result to this same
			// instance.
			capturePicUtils = new CapturePicUtils(this, false);
			capturePicUtils.startCapture(new CapturePicUtils.ICaptureInfo() {
				
				@Override
				public void onCaptured(String path) {
					Toast.makeText(NewGroupTopicActivity.this, "captured path is;"+path, Toast.LENGTH_LONG).show();
					selectList.add(path);
					adater.setData(selectList);
				}
			});
		}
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

	@Override
	public void del(String pic) {
		if (pic.startsWith("http://")) {
			midsMap.remove(pic);
		}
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
	public void select(long gid) {
		this.pid = gid;
		postNewTopic();
	}

	/**
	 * A subclass of its own, so that the bus delivers this job's results only to tagsSuccess, and
	 * likewise TagsFailureEvent only to tagsFailure.
	 */
	public static class TagsSuccessEvent extends BaseGroupTagSuccessEvent {
	}

	@Subscribe
	public void tagsSuccess(TagsSuccessEvent success) {
		if (success.tagsList == null || success.tagsList.size() <= 0) {
			return;
		}
		tagsGridView = (GridViewPager) findViewById(R.id.tagsGridView);

		tagsAdapter = new NewGroupTagsAdapter(this, success.tagsList, success.tagsList.size());
		tagsAdapter.setiSelectTag(this);

		// The new adapter has lost the prefilled selection, so the tags of the edited diary or
		// topic are applied again.
		if (postTopicType == TYPE_UPDATE_DIARY) {
			if (needUpdateDiary != null) {
				tagsAdapter.setSelectedList(needUpdateDiary.tagList);
			}
		} else if (postTopicType == TYPE_UPDATE_TOPIC) {
			if (needUpdateTopic != null) {
				tagsAdapter.setSelectedList(needUpdateTopic.tagList);
			}
		}
		tagsGridView.setAdapter(tagsAdapter);
		// Rebinds the shared indicator from the emoji pager to the tag pager.
		indicator.setViewPager(tagsGridView);

	}

	public static class TagsFailureEvent extends BaseGroupTagFailureEvent {
	}

	@Subscribe
	public void tagsFailure(TagsFailureEvent failure) {
		Toast.makeText(NewGroupTopicActivity.this, "获取标签失败,请重试", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Does nothing when no view has focus. HIDE_NOT_ALWAYS keeps the keyboard open if the user
	 * explicitly forced it up.
	 */
	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
