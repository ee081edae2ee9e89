// Stand-in for Google Play services' GoogleMap: keeps what the app gives it; no map is drawn.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	// The one marker whose info window is shown, shared with the markers
	private final Marker[] shown = new Marker[1];
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraListener;

	GoogleMap()
	{
	}

	public int getMapType()
	{
		return mapType;
	}

	public void setMapType(int type)
	{
		mapType = type;
	}

	public void clear()
	{
		markers.clear();
		circles.clear();
		shown[0] = null;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker m = new Marker(options, shown);
		markers.add(m);
		return m;
	}

	public Circle addCircle(CircleOptions options)
	{
		Circle c = new Circle(options);
		circles.add(c);
		return c;
	}

	// Moves at once; the camera-change listener hears of it in a later main-looper turn.
	public void animateCamera(CameraUpdate update)
	{
		// Play services' GoogleMap animates the move over time, but here the camera jumps at once.
		// A NaN zoom keeps the current one, so zoom 2 stays 2 for an update that gives only a
		// target.
		float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
		final CameraPosition moved = new CameraPosition(update.target, zoom);
		camera = moved;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				OnCameraChangeListener l = cameraListener;
				if (l != null)
					l.onCameraChange(moved);
			}
		});
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
		cameraListener = listener;
	}

	// Read-only views for tests
	public List<Marker> getMarkers()
	{
		// getMarkers, getCircles and getInfoWindowAdapter have no counterpart in the public
		// GoogleMap API.
		return Collections.unmodifiableList(markers);
	}

	public List<Circle> getCircles()
	{
		return Collections.unmodifiableList(circles);
	}

	public CameraPosition getCameraPosition()
	{
		return camera;
	}

	public InfoWindowAdapter getInfoWindowAdapter()
	{
		return infoWindowAdapter;
	}
}
