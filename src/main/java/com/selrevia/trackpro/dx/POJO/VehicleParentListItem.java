/*
 * Groups a list of VehicleChildListItem entries under a parent with a name, time, id and status
 * string, plus a position that, unlike the other values, can be changed after construction through
 * setPosition.
 */
package com.selrevia.trackpro.dx.POJO;

import java.io.Serializable;
import java.util.ArrayList;

public class VehicleParentListItem implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private String name, time, id, status;
	ArrayList<VehicleChildListItem> childList;
	int position;
	
	public VehicleParentListItem(String name, String time, String id,
			ArrayList<VehicleChildListItem> childList, String status, int pos) 
	{
		this.name = name;
		this.time = time;
		this.id = id;
		// Copying means later edits to the caller's list do not reach this item, but getChildren
		// hands out this copy itself, so changes made through it do; a null childList throws
		// NullPointerException here.
		this.childList = new ArrayList<VehicleChildListItem>(childList);
		this.status = status;
		this.position = pos;
	}

	public int getPosition() {
		return position;
	}
	
	public void setPosition(int pos) {
		this.position = pos;
	}
	
	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}

	public String getId() {
		return id;
	}

	public ArrayList<VehicleChildListItem> getChildren() {
		return childList;
	}
}
