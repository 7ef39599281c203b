package com.obvinor.puss.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinor.puss.R;

/**
 * The title bar every screen includes (layout global_action_bar): a back button, a title and a
 * right-hand text button. Built by PussRootActivity.initBar after setContentView; the screens then
 * set the title, show and label the right button and attach its handler.
 */
public class GlobalActionBar {

    private ImageView back;
    private TextView title;
    private TextView right;

    public GlobalActionBar(final Activity activity) {
        // findViewById returns null before setContentView, or when the global_action_bar include
        // is absent. The listener set below then throws.
        back = (ImageView) activity.findViewById(R.id.bar_back);
        title = (TextView) activity.findViewById(R.id.bar_title);
        right = (TextView) activity.findViewById(R.id.bar_right);
        // Back closes the screen unless the screen sets its own handler.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public ImageView getBack() {
        return back;
    }

    /**
     * The right button's visibility and text are left to the screens; the layout decides its
     * starting state.
     */
    public TextView getTitle() {
        return title;
    }

    public TextView getRight() {
        return right;
    }
}
