/*
 * Holds the server address, upload id, network file id, status and type of an upload, and carries
 * them between components as a Parcelable. writeToParcel writes the four strings and then the two
 * ints. The private Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.obvinor.puss.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadInfo implements Parcelable {
	private String serverIP;
	private String port;
	private String upID;
	private String netFID;
	/**
	 * status and type are plain ints with no range checked here, so any value round-trips
	 * unchanged.
	 */
	private int status;
	private int type;

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPort() {
		return port;
	}

	public void setUpID(String upID) {
		this.upID = upID;
	}

	public String getUpID() {
		return upID;
	}

	public void setNetFID(String vID) {
		this.netFID = vID;
	}

	public String getNetFID() {
		return netFID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public UploadInfo() {
		
	}

	/** 接口内容摘要的状况描述 */
	public int describeContents() {
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	/** 用于将对象的属性写到parcel中 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.serverIP);
		dest.writeString(this.port);
		dest.writeString(this.upID);
		dest.writeString(this.netFID);
		dest.writeInt(this.status);
		dest.writeInt(this.type);
	}

	/**
	 * 注意此处的这个成员变量CREATOR是大写字母组成，
	 * 否则在使用AIDL跨进程传输对象时会报找不到CREATOR变量的错
	 * 
	 */
	public static final Parcelable.Creator<UploadInfo> CREATOR = new Creator<UploadInfo>() {
		@Override
		public UploadInfo createFromParcel(Parcel source) {
			return new UploadInfo(source);
		}

		@Override
		public UploadInfo[] newArray(int size) {
			// Returns an array of nulls, sized for the caller to fill.
			return new UploadInfo[size];
		}
	};

	/**
	 * 此处的顺序需要与writeToParcel方法中的一致，否则可能会出现数据跟变量不对应的问题
	 * 
	 * @param in
	 */
	private UploadInfo(Parcel in) {
		this.serverIP = in.readString();
		this.port = in.readString();
		this.upID = in.readString();
		this.netFID = in.readString();
		this.status = in.readInt();
		this.type = in.readInt();
	}

	@Override
	public String toString() {
		// The text lists every field except type.
		return "UploadInfo [serverIP=" + serverIP + ", port=" + port + ", upID=" + upID + ", netFID=" + netFID
				+ ", status=" + status + "]";
	}
}
