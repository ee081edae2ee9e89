// Stand-in for Google Play services' PlaceBuffer: the status and places of one look-up.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class PlaceBuffer
{
	private final Status status;
	private final List<Place> places;

	PlaceBuffer(Status status, List<Place> places)
	{
		this.status = status;
		this.places = new ArrayList<Place>(places);
	}

	public Status getStatus()
	{
		return status;
	}

	public Place get(int i)
	{
		return places.get(i);
	}

	// Drops the places; the status stays.
	public void release()
	{
		places.clear();
	}
}
