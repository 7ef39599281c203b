/*
 * Builds two static lookups from R.array.regular: the emoji strings in array order, and a map from
 * each string to the drawable at the same index of EmoticonsId.emoticons. Both stay empty until
 * init runs.
 */
package com.obvinor.puss.ui.emoji;

import android.content.Context;

import com.obvinor.puss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情相关的辅助类。
 */
public class EmojiUtil {

	/** 以前表情的数量 */
	public final static int OLDEMOJI_NUM = 9;

	public static List<String> mEmoticons = new ArrayList<String>();
	public static Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>();

	public static void init(Context context) {
		String[] regular = context.getResources().getStringArray(R.array.regular);
		// Cleared first so repeated init calls don't duplicate entries; a string that appears
		// twice maps to the id at its last index.
		mEmoticons.clear();
		mEmoticonsId.clear();
		for (int i = 0; i < regular.length; i++) {
			mEmoticons.add(regular[i]);
			mEmoticonsId.put(regular[i], EmoticonsId.emoticons[i]);
		}
	}

}
