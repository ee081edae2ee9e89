/*
 * Feeds a grid of menu tiles from a list of MenuListItem: getView inflates slidemenu_list_item
 * only when no recycled view is passed in, then writes the item's name in the shared
 * TrackProApplication typeface and sets its icon from the item's drawable resource id.
 */
package com.selrevia.trackpro.dx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrevia.trackpro.dx.POJO.MenuListItem;
import com.selrevia.trackpro.dx.R;
import com.selrevia.trackpro.dx.TrackProApplication;

import java.util.List;

public class MenuCustomGridViewAdapter extends ArrayAdapter<MenuListItem> 
{	
	Context context;

	public MenuCustomGridViewAdapter(Context context, int resourceId, List<MenuListItem> items) 
	{
		super(context, resourceId, items);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		MenuListItem rowItem = getItem(position);

		// Only the inflation is skipped on reuse; text, typeface and icon are set on every call,
		// so a recycled tile never keeps an earlier item's content.
		if (convertView == null) 
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.slidemenu_list_item, parent, false);
		}
		
		TextView name = (TextView) convertView.findViewById(R.id.textView1);
		ImageView icon = (ImageView) convertView.findViewById(R.id.imageView1);
		
		name.setText(rowItem.getName());
		name.setTypeface(TrackProApplication.tf);
		icon.setImageResource(rowItem.getIcon());
		
		return convertView;
	}
}
