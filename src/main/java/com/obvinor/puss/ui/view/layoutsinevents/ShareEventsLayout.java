/*
 * Inflates the share layout into this RelativeLayout and wires a horizontal list of chat groups to
 * an adapter that starts empty. The list, share button and tip text are public fields, and callers
 * fill the adapter and handle the button. Setup runs once, from the constructor.
 */
package com.obvinor.puss.ui.view.layoutsinevents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.adapter.ShareEventsToChatAdapter;
import com.obvinor.puss.widget.SmartHorizontalListView;

import java.util.ArrayList;

public class ShareEventsLayout extends RelativeLayout {

    /**
     * Unlike the sibling layouts, context and inflater are public here, so other code can read or
     * replace them.
     */
    public Context context;
    public LayoutInflater inflater;

    public SmartHorizontalListView chatGroupList;
    /**
     * No listener is set on the share button here, so the owner of this layout must attach one.
     */
    public Button shareBtn;
    public ShareEventsToChatAdapter shareEventsToChatAdapter;
    public TextView shareTip;

    public ShareEventsLayout(Context context) {
        this(context, null);
    }

    public ShareEventsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews(){
        inflater.inflate(R.layout.layout_share_events ,this);
        chatGroupList = (SmartHorizontalListView)findViewById(R.id.chat_group_list);
        shareBtn = (Button)findViewById(R.id.btn_share);
        // The adapter starts empty and is bound to the list at once, so later changes to its data
        // show up in the same list view.
        shareEventsToChatAdapter = new ShareEventsToChatAdapter(context, new ArrayList<>());
        chatGroupList.setAdapter(shareEventsToChatAdapter);
        shareTip = (TextView) findViewById(R.id.share_tip);
    }
}
