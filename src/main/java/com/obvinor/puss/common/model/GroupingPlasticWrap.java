/*
 * Holds a total activity count and a list of activities.
 */
package com.obvinor.puss.common.model;

import java.util.List;

public class GroupingPlasticWrap {
	public int total;//总共的活动数
	public List<GroupingPlastic> acts;
}
