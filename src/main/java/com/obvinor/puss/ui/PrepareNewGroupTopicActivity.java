/*
 * Hosts a composer with two tabs, one for a new group topic and one for a diary entry, each held
 * in its own fragment inside fragment_container and found again by its tag. The type field records
 * which tab is shown. Tab clicks restyle both tab views, set type and replace the fragment, while
 * list-dialog choices and activity results go to the fragment that matches type. The action bar's
 * right button publishes topics only: it calls postNewTopic on the topic fragment, whose startPost
 * and postComplete callbacks hide it and bring it back while a post is in flight.
 */
package com.obvinor.puss.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.fragment.NewGroupDiaryFragment;
import com.obvinor.puss.ui.fragment.NewGroupTopicFragment;

import eu.inmite.android.lib.dialogs.IListDialogListener;

public class PrepareNewGroupTopicActivity extends PussRootActivity implements View.OnClickListener, IListDialogListener,
        NewGroupTopicFragment.IPostTopicAction {

    private TextView newTopicTv;

    private TextView newDiaryTv;

    /**
     * Current tab, TYPE_NEW_TOPIC or TYPE_NEW_DIARY; it decides whether the publish button shows
     * and where callbacks are forwarded.
     */
    private int type = 1;

    public static final int TYPE_NEW_TOPIC = 1;

    public static final int TYPE_NEW_DIARY = 2;

    /**
     * Ids read from the launch intent and passed to both fragments; each is 0 when its extra is
     * missing.
     */
    public long pid;

    public long pdid;

    public static final String TAG = PrepareNewGroupTopicActivity.class.getSimpleName();

    /**
     * Builds the launch intent with pid and pdid under the same keys that onCreate reads back.
     */
    public static Intent newIntent(Context context, long pid, long pdid) {
        Intent intent = new Intent(context, PrepareNewGroupTopicActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("pdid", pdid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_new_group_topic);

        pid = getIntent().getLongExtra("pid", 0L);
        pdid = getIntent().getLongExtra("pdid", 0L);

        // setUpActionbar must run first: it calls initBar and binds newTopicTv and newDiaryTv,
        // which setUpFragments then uses along with actionBar.
        setUpActionbar();
        setUpFragments();
    }

    private void setUpFragments() {
        // Starts on the topic fragment, which matches type's initial value of 1, unless a restored
        // fragment is already present.
        if (getSupportFragmentManager().findFragmentByTag(NewGroupDiaryFragment.TAG) != null) {
            type = TYPE_NEW_DIARY;
            newTopicTv.setTextColor(Color.WHITE);
            newTopicTv.setBackgroundResource(R.drawable.team_bar_left_normal);
            newDiaryTv.setTextColor(getResources().getColor(R.color.theme_primary));
            newDiaryTv.setBackgroundResource(R.drawable.team_bar_right_pressed);
        } else if (getSupportFragmentManager().findFragmentByTag(NewGroupTopicFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, NewGroupTopicFragment.newInstance(pdid, pid), NewGroupTopicFragment.TAG)
                    .commit();
        }
        // The publish button shows only on the topic tab; after a restore into the diary tab it
        // stays hidden.
        actionBar.getRight().setVisibility(type == TYPE_NEW_TOPIC ? View.VISIBLE : View.GONE);
        actionBar.getRight().setText("发布");
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing while no topic fragment is attached.
                if (getSupportFragmentManager().findFragmentByTag(NewGroupTopicFragment.TAG) != null) {
                    NewGroupTopicFragment newGroupTopicFragment = (NewGroupTopicFragment) getSupportFragmentManager().findFragmentByTag(
                            NewGroupTopicFragment.TAG);
                    newGroupTopicFragment.postNewTopic();
                }
            }

        });
    }

    /**
     * Shows the two-tab compose control in place of the title and styles the topic tab as
     * selected, matching the initial type.
     */
    private void setUpActionbar() {
        initBar();
        actionBar.getTitle().setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.compose_ll)).setVisibility(View.VISIBLE);
        newTopicTv = (TextView) findViewById(R.id.tv_compose_left);
        newTopicTv.setText("发新帖");
        newDiaryTv = (TextView) findViewById(R.id.tv_compose_right);
        newDiaryTv.setText("写日记");

        newTopicTv.setOnClickListener(this);
        newDiaryTv.setOnClickListener(this);

        newTopicTv.setTextColor(getResources().getColor(R.color.theme_primary));
        newTopicTv.setBackgroundResource(R.drawable.team_bar_left_pressed);
        newDiaryTv.setTextColor(Color.WHITE);
        newDiaryTv.setBackgroundResource(R.drawable.team_bar_right_normal);

    }

    @Override
    public void onClick(View v) {
        // Each tab restyles both views so that exactly one looks pressed, records the new type and
        // then replaces the fragment; tapping the tab already shown still builds a new fragment.
        switch (v.getId()) {
            case R.id.tv_compose_left:
                newTopicTv.setTextColor(getResources().getColor(R.color.theme_primary));
                newTopicTv.setBackgroundResource(R.drawable.team_bar_left_pressed);
                newDiaryTv.setTextColor(Color.WHITE);
                newDiaryTv.setBackgroundResource(R.drawable.team_bar_right_normal);
                type = TYPE_NEW_TOPIC;
                switchToTargetFragment();
                break;
            case R.id.tv_compose_right:
                newTopicTv.setTextColor(Color.WHITE);
                newTopicTv.setBackgroundResource(R.drawable.team_bar_left_normal);
                newDiaryTv.setTextColor(getResources().getColor(R.color.theme_primary));
                newDiaryTv.setBackgroundResource(R.drawable.team_bar_right_pressed);
                type = TYPE_NEW_DIARY;
                switchToTargetFragment();
            default:
                break;
        }
    }

    /**
     * replace removes whatever fragment sits in the container, so only one of the two is attached
     * at a time; the publish button is shown for topics and hidden for diaries.
     */
    private void switchToTargetFragment() {
        switch (type) {
            case TYPE_NEW_TOPIC:
                actionBar.getRight().setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, NewGroupTopicFragment.newInstance(pdid, pid), NewGroupTopicFragment.TAG)
                        .commit();
                break;
            case TYPE_NEW_DIARY:
                actionBar.getRight().setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, NewGroupDiaryFragment.newInstance(pdid, pid), NewGroupDiaryFragment.TAG)
                        .commit();
                break;
            default:
                break;
        }

    }

    @Override
    public void onListItemSelected(String value, int number) {
        // Forwards the dialog choice to the current tab's fragment, looked up by tag; any type
        // other than a topic goes to the diary fragment.
        if (type == TYPE_NEW_TOPIC) {
            NewGroupTopicFragment newGroupTopicFragment = (NewGroupTopicFragment) getSupportFragmentManager().findFragmentByTag(
                    NewGroupTopicFragment.TAG);
            newGroupTopicFragment.onListItemSelected(value, number);
        } else {
            NewGroupDiaryFragment newGroupDiaryFragment = (NewGroupDiaryFragment) getSupportFragmentManager().findFragmentByTag(
                    NewGroupDiaryFragment.TAG);
            newGroupDiaryFragment.onListItemSelected(value, number);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on by hand to the fragment that matches type; if type is neither
        // value, nothing is forwarded.
        if (type == TYPE_NEW_DIARY) {
            NewGroupDiaryFragment newGroupDiaryFragment = (NewGroupDiaryFragment) getSupportFragmentManager().findFragmentByTag(
                    NewGroupDiaryFragment.TAG);
            newGroupDiaryFragment.onActivityResult(requestCode, resultCode, data);
        } else if (type == TYPE_NEW_TOPIC) {
            NewGroupTopicFragment newGroupTopicFragment = (NewGroupTopicFragment) getSupportFragmentManager().findFragmentByTag(
                    NewGroupTopicFragment.TAG);
            newGroupTopicFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startPost() {
        actionBar.getRight().setEnabled(false);
        actionBar.getRight().setVisibility(View.GONE);
    }

    @Override
    public void postComplete() {
        actionBar.getRight().setEnabled(true);
        actionBar.getRight().setVisibility(View.VISIBLE);
    }

}
