// Stand-in for Google Play services' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
	private CameraUpdateFactory()
	{
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		return new CameraUpdate(latLng, zoom);
	}

	// Goes to the bounds' centre, keeping the zoom; padding is not used.
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		// Play services instead zooms so the bounds fit inside the padding.
		return new CameraUpdate(bounds.getCenter(), Float.NaN);
	}
}
