// Stand-in for Google Play services' CircleOptions: chained setters for a circle.
package com.google.android.gms.maps.model;

public final class CircleOptions
{
	LatLng center;
	double radius;
	/**
	 * Defaults to 0 (transparent), unlike Play services' black.
	 */
	int strokeColor;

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
}
