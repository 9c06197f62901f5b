package com.sytenia.sensortoolbox.shots.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class stands for the shot records
 * container in case of multivalued sensors
 */
public class ShotRecord {

	/**
	 * readShot fills this from the SM_SHOT_ID_PK column: the row id, which deleteShots takes.
	 */
	private long id;
	private Date date;
	private int sensorId;
	private List<String> names;
	private List<String> values;

	/**
	 * The lists start empty, never null. The setters store the given list reference.
	 */
	public ShotRecord(){
		names = new ArrayList<>();
		values = new ArrayList<>();
	}

	public long getId() {
		return id;
	}

	/**
	 * Takes an int, so only values in int range can be stored in the long field.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public int getSensorId() {
		return sensorId;
	}

	public void setSensorId(int sensorId) {
		this.sensorId = sensorId;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public Date getDate() {
		return date;
	}

	public List<String> getNames() {
		return names;
	}

	public List<String> getValues() {
		return values;
	}
}
