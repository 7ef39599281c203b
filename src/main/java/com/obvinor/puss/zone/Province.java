package com.obvinor.puss.zone;

/**
 * A province of the zone database. proSort is its key (column proid), which the cities point to
 * with their proId.
 */
public class Province {

	private String proName;
	private int proSort;
	private String proRemark;
	/** Position the province had on the wheel when it was chosen. */
	private int currentItem;

	/**
	 * A city belongs to this province when its getProId() equals getProSort().
	 */
	public Province(String proName, int proSort, String proRemark) {
		this.proName = proName;
		this.proSort = proSort;
		this.proRemark = proRemark;
	}

	public String getProName() {
		return proName;
	}

	public int getProSort() {
		return proSort;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}
}
