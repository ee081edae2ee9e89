/*
 * Holds one vehicle's identity, group, status text and coordinates: id, IMEI, vehicle number and
 * group name, the location, speed, ignition and AC strings, and latitude and longitude as doubles.
 * Values are set only in the constructor and exposed through getters.
 */
package com.selrevia.trackpro.dx.POJO;

import java.io.Serializable;

public class VehicleChildListItem implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private String location, speed, ignition, ac;
	private String groupName, vehicleNumber, id, imei;
	private double latitude, longitude;
		
	/**
	 * Arguments come in a different order from the fields: id first, then location, speed,
	 * ignition, ac, the two coordinates, group name, vehicle number and IMEI last; swapping two
	 * adjacent String arguments still compiles.
	 */
	public VehicleChildListItem(String id, String location, String speed,
			String ignition, String ac, double latitude, double longitude,String groupname, String vehicleNumber,  String imei) 
	{
		this.location = location;
		this.speed = speed;
		this.ignition = ignition;
		this.ac = ac;
		this.latitude = latitude;
		this.longitude = longitude;
		this.groupName = groupname;
		this.vehicleNumber=vehicleNumber;
		this.id = id;
		this.imei = imei;
	}

	public String getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getSpeed() {
		return speed;
	}

	public String getIgnition() {
		return ignition;
	}

	public String getAC() {
		return ac;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	public String getGroupName() {
		return groupName;
	}
	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public String getImei() {
		return imei;
	}
}
