/*
 * Keeps message settings in one shared in-memory object. It loads four switches once from
 * SharedPreferences and keeps three counters that start at zero. The setters change only memory;
 * nothing here writes back to the preferences file, so a changed value is lost when the process
 * restarts.
 */
package com.obvinor.puss.common.model;

import android.content.SharedPreferences;

import com.obvinor.puss.ui.PussApplication;

public class MsgPreferences {
	private int packet;
	private int booking;
	private int doing;
	
	private boolean isNew;
	private boolean isSound;
	private boolean isSleep;
	private boolean isVibrate;
	
	private static MsgPreferences _Preferences;
	
	/**
	 * The constructor is public, so a direct call rereads the file and builds a separate copy that
	 * does not share changes with getInstance.
	 */
	public MsgPreferences() {
		// Mode 0 is Context.MODE_PRIVATE, and each switch defaults to true when its key is
		// missing.
		SharedPreferences sp = PussApplication.getInstance().getSharedPreferences("puss_msg_set_file",0);
		isNew = sp.getBoolean("puss_msg_set_new", true);
		isSound = sp.getBoolean("puss_msg_set_sound", true);
		isSleep = sp.getBoolean("puss_msg_set_sleep", true);
		isVibrate = sp.getBoolean("puss_msg_set_vibrate", true);
	}
	
	/**
	 * The first call reads the file; later calls return the same object without rereading it.
	 */
	public static MsgPreferences getInstance() {
		if (_Preferences == null) {
			synchronized (MsgPreferences.class) {
				if (_Preferences == null) {
					_Preferences = new MsgPreferences();
				}
			}
		}
		return _Preferences;
	}
	
	/**
	 * Adds only packet and booking and leaves doing out; for example, 2, 3 and 5 give 5.
	 */
	public int getTotal(){
		return packet + booking;
	}

	public int getPacket() {
		return packet;
	}

	public void setPacket(int packet) {
		this.packet = packet;
	}

	public int getBooking() {
		return booking;
	}

	public void setBooking(int booking) {
		this.booking = booking;
	}

	public int getDoing() {
		return doing;
	}

	public void setDoing(int doing) {
		this.doing = doing;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isSound() {
		return isSound;
	}

	public void setSound(boolean isSound) {
		this.isSound = isSound;
	}

	public boolean isSleep() {
		return isSleep;
	}

	public void setSleep(boolean isSleep) {
		this.isSleep = isSleep;
	}

	public boolean isVibrate() {
		return isVibrate;
	}

	public void setVibrate(boolean isVibrate) {
		this.isVibrate = isVibrate;
	}
	
	
}
