/*
 * Describes one ad with position and content, plus an item type and value set by the two-argument
 * constructor.
 */
package com.obvinor.puss.common.model;

public class Advertisement {
	public int position;
	public String content;
	public int itemType;
	public String itemValue;

	public Advertisement(){

	}

	public Advertisement(int itemType, String itemValue){
		this.itemType = itemType;
		this.itemValue = itemValue;
	}
}
