/*
 * Holds one summary row's date, duration, distance, start time and end time as strings, fixed at
 * construction with no setters; being Serializable, it can be written out whole with Java
 * serialization.
 */
package com.selrevia.trackpro.dx.POJO;

import java.io.Serializable;

public class SummaryListItem implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private String date, duration, distance, startTime, endTime;
			
	/**
	 * The parameter starTime is stored as startTime and returned by getStartTime.
	 */
	public SummaryListItem(String date, String duration, String distance, String starTime, String endTime) 
	{
		this.date = date;
		this.duration = duration;
		this.distance = distance;
		this.startTime = starTime;
		this.endTime = endTime;
	}

	public String getDate() {
		return date;
	}

	public String getDuration() {
		return duration;
	}

	public String getDistance() {
		return distance;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
