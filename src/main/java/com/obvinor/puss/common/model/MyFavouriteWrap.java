/*
 * Holds a total count and a list of topics.
 */
package com.obvinor.puss.common.model;

import java.util.List;

public class MyFavouriteWrap {
	public int total;//话题总数
	public List<Topic> list;
}
