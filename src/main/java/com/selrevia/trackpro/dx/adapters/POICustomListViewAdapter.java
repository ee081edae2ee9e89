/*
 * Shows each POIListItem as a row built from poi_list_item: getView inflates a row only when no
 * recycled view is passed in, then copies the item's name, type, distance and address into four
 * TextViews and gives all four the app-wide typeface from TrackProApplication. The rows appear in
 * the order of the list the adapter was given.
 */
package com.selrevia.trackpro.dx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrevia.trackpro.dx.POJO.POIListItem;
import com.selrevia.trackpro.dx.R;
import com.selrevia.trackpro.dx.TrackProApplication;

import java.util.List;

public class POICustomListViewAdapter extends ArrayAdapter<POIListItem> 
{	
	Context context;

	public POICustomListViewAdapter(Context context, int resourceId, List<POIListItem> items) 
	{
		super(context, resourceId, items);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		POIListItem rowItem = getItem(position);

		// A recycled row keeps its old texts until the four setText calls below overwrite them, so
		// every field must be set for every position.
		if (convertView == null) 
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.poi_list_item, parent, false);
		}
		
		TextView name = (TextView) convertView.findViewById(R.id.textViewName);
		TextView type = (TextView) convertView.findViewById(R.id.textViewType);
		TextView distance = (TextView) convertView.findViewById(R.id.textViewDistance);
		TextView address = (TextView) convertView.findViewById(R.id.textViewAddress);
		
		name.setText(rowItem.getName());
		type.setText(rowItem.getType());
		distance.setText(rowItem.getDistance());
		address.setText(rowItem.getAddress());
		
		name.setTypeface(TrackProApplication.tf);
		type.setTypeface(TrackProApplication.tf);
		distance.setTypeface(TrackProApplication.tf);
		address.setTypeface(TrackProApplication.tf);
		
		return convertView;
	}
}
