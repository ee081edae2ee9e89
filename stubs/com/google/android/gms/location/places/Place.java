// Stand-in for Google Play services' Place: one place from the Places web service.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place
{
	private final LatLng latLng;

	Place(LatLng latLng)
	{
		this.latLng = latLng;
	}

	public LatLng getLatLng()
	{
		return latLng;
	}
}
