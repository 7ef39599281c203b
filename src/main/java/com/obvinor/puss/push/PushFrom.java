package com.obvinor.puss.push;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A count pushed for one source: from is 300 for new replies and 301 for helpful marks on the
 * user's posts, num how many came. Parsed from a push like {"f":300,"num":2}.
 */
public class PushFrom {

	/**
	 * The push calls this key f, the same key PushParseTask switches on.
	 */
	@JSONField(name = "f")
	private int from;
	/**
	 * PushParseTask stores nothing when this is zero or less.
	 */
	private int num;

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
