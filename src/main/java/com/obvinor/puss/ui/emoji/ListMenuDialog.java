/*
 * Dialog with an optional title and one centered text row per string, which reports the tapped
 * row's index to a TextClick callback and then closes. The constructor only stores its arguments.
 * onCreate inflates the layout, sets the width and builds the rows with dividers. onClick reads
 * the index back from the row's tag.
 */
package com.obvinor.puss.ui.emoji;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.Config;

/**
 * 有列表的dialog
 */
public class ListMenuDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private LinearLayout itemGroupLayout;

    private String[] items;
    private String title;
    private TextClick textClick;
    /**
     * @param context
     * @param prices 列表选项
     * @param textClick
     */
    public ListMenuDialog(Context context , String title , String[] prices , TextClick textClick){
        super(context, R.style.custom_dialog_style);
        this.context = context;
        this.items = prices;
        this.title = title;
        this.textClick = textClick;
        // Touching outside the window cancels the dialog without any callback.
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_menu_layout);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is 551/640 of Config.screenwidth, multiplied before dividing so the ratio is not
        // truncated to zero. For example, 1080 gives 1080*551/640 = 929 px.
        p.width = Config.screenwidth * 551 / 640;
        getWindow().setAttributes(p);

        itemGroupLayout = (LinearLayout) findViewById(R.id.itemGroupLayout);
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        ImageView line = (ImageView) findViewById(R.id.line);
        // A null or empty title hides both the title and the line under it.
        if(!TextUtils.isEmpty(title)){
            titleTxt.setText(title);
            line.setVisibility(View.VISIBLE);
            titleTxt.setVisibility(View.VISIBLE);
        }else{
            line.setVisibility(View.GONE);
            titleTxt.setVisibility(View.GONE);
        }
        
        // Null or empty items produce a dialog with no rows.
        if(items != null && items.length > 0)
            for(int i = 0 ; i < items.length ; i++){

                TextView item = new TextView(context);
                item.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                item.setTextSize(18);
                item.setGravity(Gravity.CENTER);
                item.setText(items[i]);
                // The cast binds to density alone, so a fractional density is truncated before
                // scaling: 1.5 gives 1*56 = 56 px and 3.0 gives 168 px.
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Config.density *56);
                textParams.gravity = Gravity.CENTER;
                // The row index is stored here and unboxed in onClick.
                item.setTag(i);
                item.setBackgroundResource(R.drawable.bg_list_selector);
                item.setOnClickListener(this);
                itemGroupLayout.addView(item , textParams);

                //add line
                    if(i < items.length -1){
                        ImageView line1 = new ImageView(context);
                        line1.setBackgroundResource(R.drawable.dis_behind_side);
                        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        itemGroupLayout.addView(line1 , layoutParams);
                    }

            }

    }


    @Override
    public void onClick(View v) {
        // The dialog closes after the callback runs, and also when no callback was given.
        int postion = (Integer) v.getTag();
        if(textClick != null)
        textClick.textClick(postion);
        dismiss();
    }

    public interface TextClick{
        void textClick(int position);
    }
}
