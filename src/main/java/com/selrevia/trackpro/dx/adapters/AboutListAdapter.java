/*
 * Fills each list row from the AboutListItem at that position, putting its heading and content
 * into two text views. Both text views use the shared typeface in TrackProApplication.tf. A row is
 * inflated from about_list_item only when the list has no view to reuse.
 */
package com.selrevia.trackpro.dx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrevia.trackpro.dx.POJO.AboutListItem;
import com.selrevia.trackpro.dx.R;
import com.selrevia.trackpro.dx.TrackProApplication;

import java.util.List;

public class AboutListAdapter extends ArrayAdapter<AboutListItem> 
{	
	Context context;

	public AboutListAdapter(Context context, int resourceId, List<AboutListItem> items) 
	{
		super(context, resourceId, items);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		AboutListItem rowItem = getItem(position);

		// A recycled view is kept as it is, but both texts and typefaces are set again on every
		// call, so no text from an earlier row survives.
		if (convertView == null) 
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.about_list_item, parent, false);
		}
		
		TextView heading = (TextView) convertView.findViewById(R.id.textView1);
		TextView content = (TextView) convertView.findViewById(R.id.textView2);
		
		heading.setText(rowItem.getHeading());
		content.setText(rowItem.getContent());
		heading.setTypeface(TrackProApplication.tf);
		content.setTypeface(TrackProApplication.tf);
		
		return convertView;
	}
}
