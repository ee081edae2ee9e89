/*
 * Fills one ignition_list_item row per IgnitionListItem: seven value views get the item's strings,
 * and all fourteen views, values and titles, get TrackProApplication.tf through setTypeface. Rows
 * are recycled through a ViewHolder kept in the view tag, so lookups by id happen only when a row
 * is first inflated. Value text turns dark green when the status is "Moving" in any letter case
 * and dark red otherwise, while title colours are left as the layout sets them.
 */
package com.selrevia.trackpro.dx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrevia.trackpro.dx.POJO.IgnitionListItem;
import com.selrevia.trackpro.dx.R;
import com.selrevia.trackpro.dx.TrackProApplication;

import java.util.List;

public class IgnitionCustomListViewAdapter extends ArrayAdapter<IgnitionListItem> 
{	
	Context context;

	public IgnitionCustomListViewAdapter(Context context, int resourceId,List<IgnitionListItem> items) 
	{
		super(context, resourceId, items);
		this.context = context;
	}
	
	/*private view holder class */
	private class ViewHolder 
	{
		/**
		 * The seven value views whose text and colour change per item.
		 */
		TextView status, duration, distance, startTime, startLocation, endTime, endLocation;
		/**
		 * The matching title views; only their typeface is set here.
		 */
		TextView statusTitle, durationTitle, distanceTitle, startTimeTitle, startLocationTitle, endTimeTitle, endLocationTitle;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		IgnitionListItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A non-null convertView was inflated by an earlier call, so its tag already holds a
		// filled ViewHolder and the findViewById calls are skipped.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.ignition_list_item, parent,false);
			holder = new ViewHolder();
			
			holder.status = (TextView) convertView.findViewById(R.id.textViewStatusValue);
			holder.duration = (TextView) convertView.findViewById(R.id.textViewDurationValue);
			holder.startTime = (TextView) convertView.findViewById(R.id.textViewStartTimeValue);
			holder.startLocation = (TextView) convertView.findViewById(R.id.textViewStartLocationValue);
			holder.endTime = (TextView) convertView.findViewById(R.id.textViewEndTimeValue);
			holder.endLocation = (TextView) convertView.findViewById(R.id.textViewEndLocationValue);
			holder.distance = (TextView) convertView.findViewById(R.id.textViewDistanceValue);
			holder.statusTitle = (TextView) convertView.findViewById(R.id.textViewStatusTitle);
			holder.durationTitle = (TextView) convertView.findViewById(R.id.textViewDurationTitle);
			holder.startTimeTitle = (TextView) convertView.findViewById(R.id.textViewStartTimeTitle);
			holder.startLocationTitle = (TextView) convertView.findViewById(R.id.textViewStartLocationTitle);
			holder.endTimeTitle = (TextView) convertView.findViewById(R.id.textViewEndTimeTitle);
			holder.endLocationTitle = (TextView) convertView.findViewById(R.id.textViewEndLocationTitle);
			holder.distanceTitle = (TextView) convertView.findViewById(R.id.textViewDistanceTitle);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.status.setText(rowItem.getStatus());
		// Applied on every bind, not just on inflation, so recycled rows get it too.
		holder.status.setTypeface(TrackProApplication.tf);
		holder.duration.setText(rowItem.getDuration());
		holder.duration.setTypeface(TrackProApplication.tf);
		holder.distance.setText(rowItem.getDistance());
		holder.distance.setTypeface(TrackProApplication.tf);
		holder.startTime.setText(rowItem.getStartTime());
		holder.startTime.setTypeface(TrackProApplication.tf);
		holder.startLocation.setText(rowItem.getStartLocation());
		holder.startLocation.setTypeface(TrackProApplication.tf);
		holder.endTime.setText(rowItem.getEndTime());
		holder.endTime.setTypeface(TrackProApplication.tf);
		holder.endLocation.setText(rowItem.getEndLocation());
		holder.endLocation.setTypeface(TrackProApplication.tf);
		
		// Titles never receive item text, so the typeface is their only per-bind change.
		holder.statusTitle.setTypeface(TrackProApplication.tf);
		holder.durationTitle.setTypeface(TrackProApplication.tf);
		holder.distanceTitle.setTypeface(TrackProApplication.tf);
		holder.startTimeTitle.setTypeface(TrackProApplication.tf);
		holder.startLocationTitle.setTypeface(TrackProApplication.tf);
		holder.endTimeTitle.setTypeface(TrackProApplication.tf);
		holder.endLocationTitle.setTypeface(TrackProApplication.tf);
		
		// getStatus() must not be null here. The match ignores case, so "moving" or "MOVING" also
		// give green; any other value, including an empty string, gives red.
		if(rowItem.getStatus().equalsIgnoreCase("Moving"))
		{
			// Each branch sets all seven value colours because a recycled row keeps the colours of
			// the item it showed before: a red row reused for a moving item would stay red in any
			// view left unset.
			holder.status.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
			holder.duration.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
			holder.distance.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
			holder.startTime.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
			holder.startLocation.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
			holder.endTime.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
			holder.endLocation.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
		}
		else
		{
			holder.status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
			holder.duration.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
			holder.distance.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
			holder.startTime.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
			holder.startLocation.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
			holder.endTime.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
			holder.endLocation.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
		}
		
		// Returns the recycled or newly inflated row; the ListView may pass it back later as
		// convertView.
		return convertView;
	}
}
