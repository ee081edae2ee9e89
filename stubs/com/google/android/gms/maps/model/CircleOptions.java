// Stand-in for Google Play services' CircleOptions: chained setters for a circle.
package com.google.android.gms.maps.model;

public final class CircleOptions
{
	private LatLng center;
	private double radius;
	private int strokeColor;

	public CircleOptions center(LatLng center)
	{
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius)
	{
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color)
	{
		strokeColor = color;
		return this;
	}

	public LatLng getCenter()
	{
		return center;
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
