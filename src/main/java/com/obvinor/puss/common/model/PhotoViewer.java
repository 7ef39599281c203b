/*
 * Wraps one image URL so it can travel between Android components as a Parcelable.
 */
package com.obvinor.puss.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoViewer implements Parcelable{
	public String imageUrl;
	
	public PhotoViewer() {
	
	}
	
	/**
	 * Reads the single string that writeToParcel writes, so a null URL comes back as null.
	 */
	public PhotoViewer(Parcel parcel) {
		imageUrl = parcel.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
	}
	
	public static final Creator<PhotoViewer> CREATOR = new Creator<PhotoViewer>() {
		@Override
		public PhotoViewer createFromParcel(Parcel source) {
			return new PhotoViewer(source);
		}
		
		@Override
		public PhotoViewer[] newArray(int size) {
			return new PhotoViewer[size];
		}
	};
}
