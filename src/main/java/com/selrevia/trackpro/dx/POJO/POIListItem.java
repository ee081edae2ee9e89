/*
 * Holds one point of interest exactly as given to the constructor: name, type, distance text,
 * address and coordinates, readable through getters and never changed afterwards. Being
 * Serializable with a fixed version id, it can be written out and read back as one object.
 */
package com.selrevia.trackpro.dx.POJO;

import java.io.Serializable;

public class POIListItem implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private String name, type, distance, address;
	private double latitude, longitude;
	private int position;
	
	public POIListItem(String name, String type, String distance, double latitude, double longitude, String address, int pos)
	{
		this.name = name;
		this.type = type;
		this.distance = distance;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.position = pos;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDistance() {
		return distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}
}
