/*
 * Pairs a menu entry's display name with an int icon value, both fixed at construction.
 */
package com.selrevia.trackpro.dx.POJO;

public class MenuListItem 
{
	private String name;
	private int icon;
	
	public MenuListItem(String name, int icon)
	{
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
