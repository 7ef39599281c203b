/*
 * Checks two view behaviours under a plain Application, which keeps the app's own Application
 * class out of these tests. The guide page fragment must show the drawable it was created for, and
 * ChatLayout must pass the new and old heights to its size listener.
 */
package com.obvinor.puss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.ChatLayout;
import com.obvinor.puss.ui.fragment.GuidePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Rules of the screens that the jobs rest on: the guide shows its pages' pictures, and the chat
 * screens learn of the keyboard from their root's height changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Test
    public void guidePageShowsThePictureItIsMadeFor() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view can be looked up on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GuidePageFragment.newInstance(R.drawable.guide_page_2))
                .commitNow();

        ImageView page = (ImageView) activity.findViewById(R.id.pageImage);
        BitmapDrawable expected = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.guide_page_2);
        assertTrue(((BitmapDrawable) page.getDrawable()).getBitmap().sameAs(expected.getBitmap()));
    }

    @Test
    public void chatLayoutReportsNewAndOldHeight() {
        ChatLayout layout = new ChatLayout(Robolectric.setupActivity(FragmentActivity.class));
        final int[] seen = new int[2];
        layout.setiSizeChanged(new ChatLayout.ISizeChanged() {
            @Override
            public void sizeChanged(int h, int oldh) {
                seen[0] = h;
                seen[1] = oldh;
            }
        });

        // The first layout sets the height to 800. The second shrinks it to 500, so the listener's
        // last call receives 500 and 800.
        layout.layout(0, 0, 480, 800);
        layout.layout(0, 0, 480, 500);

        assertEquals(500, seen[0]);
        assertEquals(800, seen[1]);
    }
}
