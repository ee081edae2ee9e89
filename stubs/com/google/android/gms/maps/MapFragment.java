// Stand-in for Google Play services' MapFragment: a plain coloured view, where the map would be drawn, holding a stand-in GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment
{
	// Made now so getMap() answers right after setContentView
	private final GoogleMap map = new GoogleMap();

	/**
	 * Play services returns null here until the fragment's view is ready.
	 */
	public GoogleMap getMap()
	{
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFDCEDC8);
		return view;
	}
}
