/*
 * Holds two activity lists and parses a full response into PussModel<Events> without checking the
 * JSON first.
 */
package com.obvinor.puss.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class Events {
	public List<GroupingPlastic> teamacts;
	public List<LimitedTimeBigScale> timeacts;
	
	public static PussModel<Events> convertResponse(String responseStr) {
		PussModel<Events> model = JSON.parseObject(responseStr,
				new TypeReference<PussModel<Events>>() {
				});
		return model;
	}
}
