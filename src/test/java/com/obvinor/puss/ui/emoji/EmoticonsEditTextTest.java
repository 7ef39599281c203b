/*
 * Checks that EmoticonsEditText turns emoji codes into image spans while keeping the codes as
 * text. The test fills EmojiUtil's static code list and drawable map, then sets text on a new
 * EditText and inspects the resulting spans.
 */
package com.obvinor.puss.ui.emoji;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Editable;
import android.text.style.ImageSpan;

import com.obvinor.puss.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Emoji input (J13): codes typed into the box show as images and are sent as codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmoticonsEditTextTest {

    @After
    public void tearDown() {
        // These tables are static and shared by every test, so they are cleared after each test.
        EmojiUtil.mEmoticons.clear();
        EmojiUtil.mEmoticonsId.clear();
    }

    @Test
    public void knownCodesBecomeImagesAndTheTextKeepsTheCodes() {
        EmojiUtil.mEmoticons.add("[smile]");
        EmojiUtil.mEmoticonsId.put("[smile]", R.drawable.page_indicator_focused);
        // This code is listed but has no drawable id, so it stays plain text with no span.
        EmojiUtil.mEmoticons.add("[nodrawable]");
        EmoticonsEditText edit = new EmoticonsEditText(RuntimeEnvironment.getApplication());

        edit.setText("hi[smile]x[nodrawable][smile]");

        Editable text = edit.getText();
        assertEquals("hi[smile]x[nodrawable][smile]", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        // Both [smile] codes get a span and [nodrawable] gets none.
        assertEquals(2, spans.length);
        assertEquals("[smile]", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // The second [smile] starts at 22: "hi" is 2 characters, "[smile]" is 7 and "x" is 1,
        // which makes 10, and "[nodrawable]" adds 12.
        assertEquals(22, text.getSpanStart(spans[1]));
    }
}
