/*
 * Holds one row of a documents list. Name and position are fixed at construction, the image can be
 * replaced, and the URI stays an empty string until setUri is called.
 */
package com.selrevia.trackpro.dx.POJO;

public class DocsListItem 
{
	private String name, image, uri = "";
	private int position;
	
	public DocsListItem(String name, String image, int pos)
	{
		this.name = name;
		this.image = image;
		this.position = pos;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getPosition() {
		return position;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
