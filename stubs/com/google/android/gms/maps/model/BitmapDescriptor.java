// Stand-in for Google Play services' BitmapDescriptor: remembers which icon was asked for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
	private final int resourceId;
	private final float hue;

	BitmapDescriptor(int resourceId, float hue)
	{
		this.resourceId = resourceId;
		this.hue = hue;
	}

	// 0 when made by defaultMarker
	public int getResourceId()
	{
		return resourceId;
	}

	// -1 when made by fromResource
	public float getHue()
	{
		return hue;
	}
}
