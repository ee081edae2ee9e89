// Stand-in for Google Play services' Circle: a circle as the app drew it.
package com.google.android.gms.maps.model;

public final class Circle
{
	private final double radius;
	private final int strokeColor;

	public Circle(CircleOptions options)
	{
		radius = options.radius;
		strokeColor = options.strokeColor;
	}

	public double getRadius()
	{
		return radius;
	}

	public int getStrokeColor()
	{
		return strokeColor;
	}
}
