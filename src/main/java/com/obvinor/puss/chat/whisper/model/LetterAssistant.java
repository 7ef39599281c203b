/*
 * Holds a helper entry; the JSON keys info and pic fill content and imageUrl.
 */
package com.obvinor.puss.chat.whisper.model;

import com.alibaba.fastjson.annotation.JSONField;

public class LetterAssistant {
	public String title;
	public int type;//1 回复小助手  2 帮助小助手
	@JSONField(name = "info")
	public String content;
	@JSONField(name = "pic")
	public String imageUrl;
}
