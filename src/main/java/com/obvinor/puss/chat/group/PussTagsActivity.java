package com.obvinor.puss.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.group.adapter.PussTagsAdapter;
import com.obvinor.puss.chat.group.job.GroupInfoJob;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.PussRootActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择共仁标签.
 *
 */
public class PussTagsActivity extends PussRootActivity implements AdapterView.OnItemClickListener {

    private GridView          gridView;

    private PussTagsAdapter   tagsAdapter;

    private HashMap<Long,PussTag> tagHashMap;
    
    private GroupParams       params;

    private GroupInfoJob      infoJob;

    public static final int REQUEST_TAG = 101;

    private long itemId;

    private int idType;

    private long qid;

    /**
     * The caller receives REQUEST_TAG with a "tags" extra, an ArrayList of the PussTag entries
     * whose isCheck is set.
     */
    public static void startPussTagsActivity(Activity activity, long qid, long itemId, int idType){
        Intent intent = new Intent(activity, PussTagsActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("idType", idType);
        intent.putExtra("qid", qid);
        activity.startActivityForResult(intent, REQUEST_TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puss_tags);
        initData();
        initBar();
        initView();
        loading = MessageUtils.loadShow(this);
        infoJob.jobTags(itemId,idType);
    }

    private void initData() {
        // Missing extras default to 0.
        itemId = getIntent().getLongExtra("itemId",0);
        idType = getIntent().getIntExtra("idType",0);
        qid     = getIntent().getLongExtra("qid",0);
        tagsAdapter = new PussTagsAdapter(this,1);
        tagHashMap = new HashMap<>();
        params = new GroupParams(PussApplication.getInstance().getMuid(), qid);
        infoJob = new GroupInfoJob(params);
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.tags_grid);
        gridView.setAdapter(tagsAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void initBar() {
        super.initBar();
        actionBar.getTitle().setText("选择标签");
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setText("完成");
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        actionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    /**
     * Only flag 97 carries tags. A null list leaves the grid unchanged, but the spinner is
     * dismissed for any event.
     */
    public void onEventMainThread(GroupEvent event) {
        if (event.flag == 97) {
            if (null != event.tags){
                tagsAdapter.setData(event.tags);
            }
        }
        MessageUtils.loadDismiss(loading);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageUtils.loadDismiss(loading);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the first click on a given tag id is stored. Later clicks on the same id leave the map
     * unchanged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PussTag tag = (PussTag) (parent.getAdapter()).getItem(position);
        if (null != tag) {
            if (!tagHashMap.containsKey(tag.id)) {
                tagHashMap.put(tag.id,tag);
            }
        }
    }

    /**
     * Both "完成" and back end here. Leaving the screen in either way returns RESULT_OK with the
     * currently checked tags, never RESULT_CANCELED.
     */
    private void handleBack() {
        ArrayList<PussTag> pussTags = new ArrayList<>();
        Intent intent = new Intent();
        for (PussTag tag:tagsAdapter.getTags()) {
            if (tag.isCheck) {
                pussTags.add(tag);
            }
        }
        // ArrayList has no dedicated overload, so this resolves to the Serializable extra. Every
        // PussTag in the list has to be serializable.
        intent.putExtra("tags", pussTags);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through handleBack so that the result is set before the default back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

}
