// Stand-in for Google Play services' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
	public static final float HUE_RED = 0f;
	public static final float HUE_ORANGE = 30f;
	public static final float HUE_YELLOW = 60f;
	public static final float HUE_GREEN = 120f;
	public static final float HUE_AZURE = 210f;

	private BitmapDescriptorFactory()
	{
	}

	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(resourceId, -1f);
	}

	/**
	 * No maps initialisation needed here, unlike Play services, which throws.
	 */
	public static BitmapDescriptor defaultMarker(float hue)
	{
		return new BitmapDescriptor(0, hue);
	}
}
