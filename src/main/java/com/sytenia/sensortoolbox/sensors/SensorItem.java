/*
 * Plain holder for one sensor's type, display title and icon resource id, which
 * SensorUtils.createSensorItem fills.
 */
package com.sytenia.sensortoolbox.sensors;

public class SensorItem {

	/**
	 * Each field is copied onto itself, so type and iconRes stay 0 and title stays null until the
	 * setters run.
	 */
	public SensorItem(){
		this.setType(this.getType());
		this.setTitle(this.getTitle());
		this.setIconRes(this.getIconRes());
	}

	private int type;
	private String title;
	private int iconRes;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getIconRes() {
		return iconRes;
	}

}
