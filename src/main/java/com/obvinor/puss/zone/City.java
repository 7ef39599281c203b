package com.obvinor.puss.zone;

/**
 * A city of the zone database. proId is its province's key; cityId (column solenum) is the id a
 * profile stores as its city.
 */
public class City {

	private String cityName;
	private int proId;
	private int cityId;
	private int cId;
	/** Position the city had on the wheel when it was chosen. */
	private int currentItem;

	/**
	 * proId and cityId are both ints, so passing them in the wrong order still compiles.
	 */
	public City(String cityName, int proId, int cityId, int cId) {
		this.cityName = cityName;
		this.proId = proId;
		this.cityId = cityId;
		this.cId = cId;
	}

	public String getCityName() {
		return cityName;
	}

	public int getProId() {
		return proId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}
}
