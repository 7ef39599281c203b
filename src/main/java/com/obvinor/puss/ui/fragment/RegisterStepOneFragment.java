/*
 * Builds the registration step where the user picks interest tags and reviews the groups linked to
 * them. onActivityCreated starts GroupInfoJob.jobSignInTag, and a Tag2RegEvent holding a tag list
 * fills the two tag grids and keeps the map from tag id to groups. A Tag2RegEvent from a tag tap
 * adds that tag's groups to the shared selectMap, tagMap and regAdapter, or rebuilds them when the
 * tag is unchecked. Tapping a group row toggles its isSelect flag, and getIds returns the selected
 * group ids. Labels, both grids and the group rows share one XListView through a MergeAdapter, and
 * events are received only between onStart and onStop.
 */
package com.obvinor.puss.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.Tag2RegAdapter;
import com.obvinor.puss.chat.group.adapter.PussTagsAdapter;
import com.obvinor.puss.chat.group.job.GroupInfoJob;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.model.TagList;
import com.obvinor.puss.events.Tag2RegEvent;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.view.LimitGridView;
import com.obvinor.puss.ui.view.layoutingroup.GroupLabelLayout;
import com.obvinor.puss.widget.mergeadapter.MergeAdapter;
import com.obvinor.puss.widget.pulltorefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterStepOneFragment extends com.obvinor.puss.ui.fragment.BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = RegisterStepOneFragment.class.getSimpleName();

    private ImageView emptyView;
    private View mContentView;
    LimitGridView otherGridView;
    View otherView;
    GroupLabelLayout otherLabel;
    private PussTagsAdapter otherAdapter;

    LimitGridView gridView;
    XListView listView;
    GroupLabelLayout listLabel;
    MergeAdapter mergeAdapter;
    View headView;
    GroupLabelLayout tagLabel;
    /**
     * Groups per tag, keyed by the tag id as a string; null until a tag-list event arrives.
     */
    Map<String, List<GroupModel>> map;
    /**
     * Groups currently listed, keyed by group id; it keeps a group shared by several tags from
     * being listed twice.
     */
    Map<Long, GroupModel> selectMap;
    /**
     * Tags the user has selected so far, keyed by tag id; selectTag rebuilds the group list from
     * it.
     */
    Map<Long, PussTag> tagMap;
    Tag2RegAdapter regAdapter;
    GroupInfoJob infoJob;

    private PussTagsAdapter tagsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_register_step_three, null);
        setUpViews(mContentView, inflater);
        return mContentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, which precedes onCreateView, so the adapters and maps exist before
        // setUpViews attaches them.
        initData();
    }

    private void initData() {
        GroupParams params = new GroupParams(PussApplication.getInstance().getMuid(), 0L);
        tagsAdapter = new PussTagsAdapter(getActivity(), 1);
        otherAdapter = new PussTagsAdapter(getActivity(), 1);
        regAdapter = new Tag2RegAdapter(getActivity());
        infoJob = new GroupInfoJob(params);

        selectMap = new HashMap<>();
        tagMap = new HashMap<>();
        mergeAdapter = new MergeAdapter();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        infoJob.jobSignInTag();
    }

    private void setUpViews(View view, LayoutInflater inflater) {
        emptyView = (ImageView) view.findViewById(R.id.emptyImage);
        // Shown until the first tag-tap event hides it.
        emptyView.setVisibility(View.VISIBLE);

        tagLabel = new GroupLabelLayout(getActivity(), 4);
        tagLabel.setLabel("希望自己哪里变得更美丽?");

        listLabel = new GroupLabelLayout(getActivity(), 2);
        listLabel.setLabel("您已加入新的猫小组");

        otherLabel = new GroupLabelLayout(getActivity(), 4);
        otherLabel.setLabel("是否还关注?");


        listView = (XListView) view.findViewById(R.id.group_list_view);
        // The list is fixed content, so pull-to-refresh, load-more and auto-load are all off.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setOnItemClickListener(this);
        headView = inflater.inflate(R.layout.tag_2_reg_head, null);
        gridView = (LimitGridView) headView.findViewById(R.id.tags_grid);
        gridView.setAdapter(tagsAdapter);

        otherView = inflater.inflate(R.layout.tag_2_reg_head, null);
        otherGridView = (LimitGridView) otherView.findViewById(R.id.tags_grid);
        otherGridView.setAdapter(otherAdapter);

        // The order of these addView/addAdapter calls fixes the row order: tag label, tag grid,
        // other label, other grid, group label, then one row per group.
        mergeAdapter.addView(tagLabel);
        mergeAdapter.addView(headView);

        mergeAdapter.addView(otherLabel);
        mergeAdapter.addView(otherView);

        mergeAdapter.addView(listLabel);
        mergeAdapter.addAdapter(regAdapter);
        listView.setAdapter(mergeAdapter);
    }

    /**
     * greenrobot EventBus calls onEventMainThread on the main thread, so views can be changed
     * here.
     */
    public void onEventMainThread(Tag2RegEvent event) {
        // from == 1 marks a tag tap; any other event is treated as a tag list and ignored if the
        // list or its attachment is null.
        if (event.from == 1) {
            emptyView.setVisibility(View.GONE);
            if (event.pussTag != null)
                selectTag(event.pussTag);
        } else if (event.tagList != null && event.tagList.attachment != null) {
            TagList tagList = event.tagList.attachment;
            map = tagList.getPlateMap();
            for (PussTag tag : tagList.getTagList()) {
                // Type 3 tags go to the second grid and all others to the first; tags are appended
                // without clearing, so a repeated list event adds them again.
                if (tag.type == 3) otherAdapter.addOne(tag);
                else tagsAdapter.addOne(tag);
            }
            otherAdapter.notifyDataSetChanged();
            tagsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; events posted while stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void selectGroup(PussTag tag) {
        // Looks up the groups for this tag id; a tag with no entry changes nothing.
        List<GroupModel> list = map.get(String.valueOf(tag.id));
        if (list != null) {
            // The size before the loop tells whether any new group was added.
            int length = selectMap.size();
            for (GroupModel model : list) {
                if (!selectMap.containsKey(model.id)) {
                    model.isSelect = true;
                    selectMap.put(model.id, model);
                }
            }
            // Only when new groups were added is the adapter fed; only the newly added groups are
            // marked selected.
            if (length != selectMap.size()) {
                // The adapter receives every group in selectMap, in HashMap order, not only the
                // new ones. Example: tag A maps to groups 1 and 2, tag B to 2 and 3; selecting A
                // then B raises the size from 2 to 3, and insertData receives 1, 2 and 3.
                List<GroupModel> models = new ArrayList<>();
                for (GroupModel model : selectMap.values()) {
                    models.add(model);
                }
                regAdapter.insertData(models);
            }
        }
    }

    /**
     * A first tap on a tag records it and adds its groups. On a later event for the same tag with
     * isCheck false, it remembers which groups the user had unticked, drops the tag, clears the
     * list and rebuilds it from the remaining tags, then unticks those groups again.
     */
    private void selectTag(PussTag tag) {
        if (!tagMap.containsKey(tag.id)) {
            tagMap.put(tag.id, tag);
            selectGroup(tag);
        } else {
            List<Long> deselected = new ArrayList<>();
            if (!tag.isCheck) {
                for (GroupModel model : regAdapter.getModels()) {
                    if (!model.isSelect)
                        deselected.add(model.id);
                }
                tagMap.remove(tag.id);
                // Clears the adapter's own list directly, together with selectMap, so selectGroup
                // treats every group of the remaining tags as new.
                regAdapter.getModels().clear();
                selectMap.clear();
                regAdapter.notifyDataSetChanged();
            }
            // Re-adding marks each group selected; the loop below then restores the user's
            // unticks. With isCheck true this only re-runs selectGroup for all selected tags.
            for (PussTag temp : tagMap.values())
                selectGroup(temp);
            for (GroupModel model : regAdapter.getModels()) {
                if (deselected.contains(model.id))
                    model.isSelect = false;
            }
            regAdapter.notifyDataSetChanged();
        }
    }

    public static RegisterStepOneFragment newInstance() {
        RegisterStepOneFragment registerStepOneFragment = new RegisterStepOneFragment();
        return registerStepOneFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        // Rows that yield null and tag items are ignored; only group rows toggle.
        if (object == null || object instanceof PussTag)
            return;
        if (object instanceof GroupModel) {
            GroupModel model = (GroupModel) object;
            // Finds the adapter's entry with the same id and flips its isSelect flag.
            for (GroupModel temp : regAdapter.getModels()) {
                if (temp.id == model.id) {
                    if (temp.isSelect)
                        temp.isSelect = false;
                    else
                        temp.isSelect = true;
                    break;
                }
            }
            regAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins selected ids with a trailing comma, e.g. ids 12 and 34 give "12,34,"; returns "" when
     * none is selected.
     */
    public String getIds() {
        String str = "";
        for (GroupModel model : regAdapter.getModels()) {
            if (model.isSelect)
                str += (model.id + ",");
        }
        return str;
    }
}
