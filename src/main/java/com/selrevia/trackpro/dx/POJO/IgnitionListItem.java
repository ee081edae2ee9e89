/*
 * Carries the seven text values of one ignition record as display-ready strings, set once in the
 * constructor and only read afterwards. IgnitionCustomListViewAdapter shows each value in its own
 * row field and colours the row by whether status equals "Moving", ignoring case.
 */
package com.selrevia.trackpro.dx.POJO;

import java.io.Serializable;

public class IgnitionListItem implements Serializable 
{
	/**
	 * Java serialization checks this value when reading objects back, so it stays at 1 while the
	 * stored fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String status, duration, distance, startTime,
	startLocation, endTime, endLocation;
		
	public IgnitionListItem(String status, String duration,
			String distance, String startTime,
			String startLocation, String endTime,
			String endLocation) 
	{
		this.status = status;
		this.duration = duration;
		this.distance = distance;
		this.startTime = startTime;
		this.startLocation = startLocation;
		this.endTime = endTime;
		this.endLocation = endLocation;
	}

	public String getEndLocation() {
		return endLocation;
	}

	public String getStatus() {
		return status;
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

	public String getStartLocation() {
		return startLocation;
	}

	public String getEndTime() {
		return endTime;
	}
}
