// Stand-in for Google Play services' Marker: a marker as the app placed it.
package com.google.android.gms.maps.model;

public final class Marker
{
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	// The map's one shown-info-window slot, shared by its markers
	private final Marker[] shown;

	public Marker(MarkerOptions options, Marker[] shown)
	{
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
		this.shown = shown;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public void showInfoWindow()
	{
		shown[0] = this;
	}

	// For tests
	public boolean isInfoWindowShown()
	{
		return shown[0] == this;
	}

	public BitmapDescriptor getIcon()
	{
		return icon;
	}
}
