/*
 * Holds a name and location for one search entry plus a list position; SearchListAdapter shows
 * both strings and matches typed text against the name.
 */
package com.selrevia.trackpro.dx.POJO;

public class SearchListItem 
{
	private String name, location;
	public int position;
		
	public SearchListItem(String name, String location, int pos) 
	{
		this.name = name;
		this.location = location;
		this.position = pos;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}
	
	public int getPosition() {
		return position;
	}
}
