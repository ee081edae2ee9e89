/*
 * Holds a heading, its content text and a list position; position is public, so callers may also
 * read or change it directly.
 */
package com.selrevia.trackpro.dx.POJO;

public class AboutListItem 
{
	private String heading, content;
	public int position;
		
	public AboutListItem(String heading, String content, int pos)
	{
		this.heading = heading;
		this.content = content;
		this.position = pos;
	}

	public String getHeading() {
		return heading;
	}

	public String getContent() {
		return content;
	}
	
	public int getPosition() {
		return position;
	}
}
