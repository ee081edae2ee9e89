/*
 * Binds vehicle groups to an expandable list. Each group row shows a name, a time, a colored
 * status dot and a plus/minus toggle. Each child row shows ignition, speed, AC, vehicle number and
 * location values, and all text views use the shared typeface from TrackProApplication. Group and
 * child lookups index straight into the groups list and each group's children list. Taps on row
 * controls go back to the owning MainActivity with the group position, and the activity decides
 * what sharing a location, showing POIs, opening reports or zooming does.
 */
package com.selrevia.trackpro.dx.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrevia.trackpro.dx.MainActivity;
import com.selrevia.trackpro.dx.POJO.VehicleChildListItem;
import com.selrevia.trackpro.dx.POJO.VehicleParentListItem;
import com.selrevia.trackpro.dx.R;
import com.selrevia.trackpro.dx.TrackProApplication;

import java.util.ArrayList;

public class VehicleExpandableListViewAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Holds the caller's list reference, not a copy, so later changes to that list show up in the
	 * counts and rows this adapter reports.
	 */
	private ArrayList<VehicleParentListItem> groups;
	/**
	 * Receives every click callback from the group and child rows.
	 */
	private MainActivity act;
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editor;

	public VehicleExpandableListViewAdapter(Context context,
			ArrayList<VehicleParentListItem> groups,MainActivity act) {
		this.context = context;
		this.groups = groups;
		this.act = act;
		sharedpreferences = context.getSharedPreferences("TrackPro", Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		
	}
	
	/**
	 * Decodes the Base64 text with default flags and hands the bytes to BitmapFactory, which
	 * returns null when they are not a decodable image; malformed Base64 makes Base64.decode throw
	 * IllegalArgumentException.
	 */
	public static Bitmap StringToBitmap(String encodedString) {
		byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
				encodeByte.length);
		return bitmap;
	}

	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<VehicleChildListItem> chList = groups.get(groupPosition)
				.getChildren();
		// Throws IndexOutOfBoundsException when either position is outside its list.
		return chList.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// The child position doubles as its id, so ids are unique only within one group.
		return childPosition;
	}

	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// child and groupPosition are final so the click listeners created below can capture them.
		final VehicleChildListItem child = (VehicleChildListItem) getChild(groupPosition, childPosition);
 		View v = null;
 		if (v == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with attachToRoot false applies the parent's layout params
			// without adding the row to it; the list adds the row itself.
			v = infalInflater.inflate(R.layout.vehicle_list_child_item, parent,false);
		} 
 		
 		final TextView ignition = ((TextView) v.findViewById(R.id.textViewIgnitionValue));
 		final TextView speed = ((TextView) v.findViewById(R.id.textViewSpeedValue));
 		final TextView ac = ((TextView) v.findViewById(R.id.textViewACValue));
 		final TextView vehicleNumber = ((TextView) v.findViewById(R.id.textViewVehicleNumberValue));
 		final TextView location = ((TextView) v.findViewById(R.id.textViewLocationValue));
 		final TextView locate = ((TextView) v.findViewById(R.id.textViewMap));
 		final TextView poi = ((TextView) v.findViewById(R.id.textViewPOI));
 		final TextView reports = ((TextView) v.findViewById(R.id.textViewReports));
 		
		final TextView ignitionTitle = ((TextView) v.findViewById(R.id.textViewIgnitionTitle));
		final TextView speedTitle = ((TextView) v.findViewById(R.id.textViewSpeedTitle));
		final TextView acTitle = ((TextView) v.findViewById(R.id.textViewACTitle));
		final TextView vehicleNumberTitle = ((TextView) v.findViewById(R.id.textViewVehicleNumberTitle));
		final TextView locationTitle = ((TextView) v.findViewById(R.id.textViewLocationTitle));
		
		// Setting font
		locate.setTypeface(TrackProApplication.tf);
		poi.setTypeface(TrackProApplication.tf);
		reports.setTypeface(TrackProApplication.tf);
		ignition.setTypeface(TrackProApplication.tf);
		ignitionTitle.setTypeface(TrackProApplication.tf);
		ac.setTypeface(TrackProApplication.tf);
		acTitle.setTypeface(TrackProApplication.tf);
		speed.setTypeface(TrackProApplication.tf);
		speedTitle.setTypeface(TrackProApplication.tf);
		vehicleNumberTitle.setTypeface(TrackProApplication.tf);
		vehicleNumber.setTypeface(TrackProApplication.tf);
		location.setTypeface(TrackProApplication.tf);
		locationTitle.setTypeface(TrackProApplication.tf);
		
		
		
		ignition.setText(child.getIgnition());
		speed.setText(child.getSpeed());
		ac.setText(child.getAC());
		vehicleNumber.setText(child.getVehicleNumber());
		location.setText(child.getLocation());

		// Setting click event for each item
 		locate.setOnClickListener(new View.OnClickListener() {
			
 			@Override
			public void onClick(View arg0) {
				// Sends the group position, not the child position, so every child row of a group
				// acts on the same vehicle.
				act.shareLocation(groupPosition);
			}
		});
		
 		poi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				act.showPOI(groupPosition);
			}
		});
 		
 		reports.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes an empty string as the second argument, together with this child's
				// vehicle number.
				act.reportTypeDialog(groupPosition, "", child.getVehicleNumber());
			}
		});
 		
		return v;
	}

	public int getChildrenCount(int groupPosition) {
		ArrayList<VehicleChildListItem> chList = groups.get(groupPosition)
				.getChildren();
		// A group whose children list is empty reports zero and has nothing to expand.
		return chList.size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
 
    	final VehicleParentListItem group = (VehicleParentListItem) getGroup(groupPosition);
        // Reuses a recycled row when the list offers one; new rows are inflated without a parent,
        // so no parent layout params are applied.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.vehicle_list_parent_item, null);
        }
        final TextView name = (TextView) convertView.findViewById(R.id.textViewName);
        final TextView time = (TextView) convertView.findViewById(R.id.textViewTime);
        final RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
		name.setText(group.getName());
		time.setText(group.getTime());
        name.setTypeface(TrackProApplication.tf);
        time.setTypeface(TrackProApplication.tf);
        final ImageView ind = (ImageView) convertView.findViewById(R.id.imageView1);
     	final ImageView status = (ImageView) convertView.findViewById(R.id.imageView2);
     	final ImageView locateOnMap = (ImageView) convertView.findViewById(R.id.imageView3);
 
         
        // The indicator is set on every bind because a recycled row may still show the icon from
        // another group's state.
        if (isExpanded) {
            ind.setImageResource(R.drawable.icon_minus);
        } else {
            ind.setImageResource(R.drawable.icon_plus);
        }
        
        
        ind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                // Acts on the isExpanded value captured when this row was bound, and the cast
                // requires the parent view to be an ExpandableListView.
                if (isExpanded) {
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                } else {
                    ((ExpandableListView) parent).expandGroup(groupPosition, true);
                }
			}
		});
         
        
        
     	// The match ignores case, so "MOVING" and "moving" both give the green dot; any other
     	// status sets no image, and getStatus must not return null.
     	if(group.getStatus().equalsIgnoreCase("Moving")){
     		status.setImageResource(R.drawable.dot_green);
     	} else if(group.getStatus().equalsIgnoreCase("Off")){
     		status.setImageResource(R.drawable.dot_red);
     	} else if(group.getStatus().equalsIgnoreCase("Idle")){
     		status.setImageResource(R.drawable.dot_orange);
     	} else if(group.getStatus().equalsIgnoreCase("Inactive")){
     		status.setImageResource(R.drawable.dot_gray);
     	}
     	
     	locateOnMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zooms using the group position, as the child actions do.
				act.zoomToLocation(groupPosition);
			}
		});
     	
        return convertView;
    }

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list report clicks on child rows.
		return true;
	}


}
