/*
 * Builds a left slide-out drawer that holds a grid of six fixed menu entries and wires it to the
 * hosting activity. Tapping the given view toggles the drawer, and tapping an entry starts the
 * matching activity. Some entries first write flags into the "TrackPro" shared preferences, either
 * to request the geo-search view or to mark the user logged out. setclickable and checkFlag detach
 * or reattach the grid's item listener.
 */
package com.selrevia.trackpro.dx.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrevia.trackpro.dx.AboutUsActivity;
import com.selrevia.trackpro.dx.ContactUsActivity;
import com.selrevia.trackpro.dx.DocumentsActivity;
import com.selrevia.trackpro.dx.MainActivity;
import com.selrevia.trackpro.dx.POJO.MenuListItem;
import com.selrevia.trackpro.dx.R;
import com.selrevia.trackpro.dx.SplashActivity;
import com.selrevia.trackpro.dx.adapters.MenuCustomGridViewAdapter;
import com.navdrawer.SimpleSideDrawer;

import java.util.ArrayList;

public class MenuHelper {
	SimpleSideDrawer menu;
	GridView list;
	Activity activity;
	View view;
	/**
	 * The order of these entries must match the case numbers in the click listener.
	 */
	ArrayList<MenuListItem> items = new ArrayList<MenuListItem>();
	SharedPreferences sharedpreferences;
	MenuCustomGridViewAdapter adapter;
	SharedPreferences.Editor editor;
	AdapterView.OnItemClickListener listener;
	public MenuHelper(final Activity act, View view){
		activity = act;
		this.view = view;
		menu = new SimpleSideDrawer(activity);
		menu.setLeftBehindContentView(R.layout.slidemenu);
		list = (GridView) menu.findViewById(R.id.gridView1);
		list.setOnItemClickListener(null);

		sharedpreferences = act.getSharedPreferences(
				"TrackPro", Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		items.clear();
		items.add(new MenuListItem("Vehicle List", R.drawable.icon_list));
		items.add(new MenuListItem("Geo Search" , R.drawable.icon_map));
		items.add(new MenuListItem("Documents", R.drawable.icon_reports));
		items.add(new MenuListItem("Contact Us", R.drawable.icon_sos));
		items.add(new MenuListItem("About Us", R.drawable.icon_about));
		items.add(new MenuListItem("Logout", R.drawable.icon_logout));
		adapter = new MenuCustomGridViewAdapter(act, R.layout.slidemenu_list_item, items);
		list.setAdapter(adapter);
		listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent i = new Intent();
				menu.toggleLeftDrawer();
				switch (position) {
				case 0:					
					// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and
					// removes activities above it, instead of stacking a new copy.
					i  = new Intent(activity, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					break;
				case 1:
					i  = new Intent(activity, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// commit writes synchronously, so the flag is saved before MainActivity starts
					// and reads it.
					editor.putBoolean("ShowGeoSearch", true);
					editor.commit();
					break;
				
				case 2:
					i  = new Intent(activity, DocumentsActivity.class);
					break;

				case 3:
					i  = new Intent(activity, ContactUsActivity.class);
					break;
				case 4:
					i  = new Intent(activity, AboutUsActivity.class);
					break;
				case 5:
					i  = new Intent(activity, SplashActivity.class);
					// NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to a
					// screen opened while logged in.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					editor.putBoolean("LoggedIn", false);
					editor.commit();
					break;

				default:
					break;
				}
				menu.toggleLeftDrawer();
				activity.startActivity(i);

				// Only for the Vehicle List entry; a NullPointerException from this call chain is
				// printed and ignored.
				if(position==0){
					try{
						MainActivity.getInstance().setSingleTop();
					}catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				
			}
		};
		list.setOnItemClickListener(listener);
		// The view passed in acts as the drawer's toggle button.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menu.toggleLeftDrawer();
			}


		});
	}

	public void checkFlag(){
		list.setOnItemClickListener(listener);
		// Reattaches the listener and logs, at error level, whether the drawer is open.
		Log.e("IsOpen", ""+isShown());
	}
	/**
	 * Passing false detaches the listener, so taps on entries do nothing until it is set again.
	 */
	public void setclickable(boolean clickable){
		if(clickable){
			list.setOnItemClickListener(listener);
		}else{
			list.setOnItemClickListener(null);
		}
	}
	public boolean isShown(){
		return !menu.isClosed();
	}

	public void toggleLeft(){
		menu.toggleLeftDrawer();
	}
}
