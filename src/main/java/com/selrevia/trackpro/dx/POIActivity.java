/*
 * Shows one vehicle and a list of nearby places, both as a scrolling list and as markers on a
 * Google Map. onCreate reads the vehicle and the place list from the launching intent, binds the
 * list to the adapter, fetches the map from the map fragment and calls loadMap. loadMap rebuilds
 * every marker: the vehicle goes first at index 0 of markerList, then one marker per place in
 * poiList order. Because of that order, a place's marker index is its list position plus one,
 * which zoomToLocation relies on. The reset button re-runs loadMap and list taps call
 * zoomToLocation.
 */
package com.selrevia.trackpro.dx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrevia.trackpro.dx.POJO.POIListItem;
import com.selrevia.trackpro.dx.POJO.VehicleChildListItem;
import com.selrevia.trackpro.dx.adapters.POICustomListViewAdapter;
import com.selrevia.trackpro.dx.menu.MenuHelper;
import com.selrevia.trackpro.dx.web.WebHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class POIActivity extends Activity {

	/**
	 * Most recently created activity, set in onCreate after the previous one is finished, and read
	 * through getInstance.
	 */
	static POIActivity instance;
	
	WebHelper web;
	Dialog dialog;
	MenuHelper helper;
	LinearLayout rootLayout;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ImageView menu,reset;
	TextView title;
	ListView list;
	POICustomListViewAdapter adapter;
	
	/**
	 * Replaced in onCreate by the intent's list, so this empty list is only a default. Its order
	 * fixes both list positions and marker indices.
	 */
	ArrayList<POIListItem> poiList = new ArrayList<POIListItem>();
	/**
	 * Filled by loadMap: index 0 is the vehicle marker and index i+1 is the marker for poiList
	 * position i.
	 */
	ArrayList<Marker> markerList = new ArrayList<Marker>();
	
	String latitude,longitude;
	LatLng myPosition;
	
	/**
	 * Vehicle from the "Item" extra; its position is where the first camera move and the circle
	 * are centred.
	 */
	VehicleChildListItem item;
	
    private GoogleMap googleMap;
    
	public static POIActivity getInstance(){
		return instance;
	}
	
	/**
	 * When MenuHelper reports the side menu shown, back only closes it; a second press then leaves
	 * the activity.
	 */
	public void onBackPressed() {
		if(helper.isShown()){
			helper.toggleLeft();
		}
		else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Clearing the map first means a repeat call, such as from the reset button, redraws rather
	 * than stacks duplicates. With an empty poiList the map is left blank, with no vehicle marker
	 * and no camera move.
	 */
	public void loadMap(){
		googleMap.clear();
		
		if(poiList.size() != 0){
			markerList.clear();

			// The vehicle marker is added before any place so that it always sits at index 0.
			LatLng vehiclePos = new LatLng(item.getLatitude(),item.getLongitude());
			Marker me = googleMap.addMarker(new MarkerOptions()
			.position(vehiclePos)
			.title(item.getVehicleNumber())
			.snippet(item.getLocation()));
			markerList.add(me);
	        
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			for(int i=0;i<poiList.size();i++){
	        	// This local item shadows the vehicle field, so inside the loop item means the
	        	// current place.
	        	POIListItem item = poiList.get(i);
	        	String name = item.getName();
	        	LatLng latlng = new LatLng(item.getLatitude(), item.getLongitude());
	        	
	        	// Types match ignoring case, so "ATM" and "atm" both get the ATM icon. Food,
	        	// bakery, restaurant and grocery share one icon.
	        	if(item.getType().equalsIgnoreCase("atm")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_atm)));
					markerList.add(marker);
	        	}
	        	else if(item.getType().equalsIgnoreCase("bank")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bank)));
					markerList.add(marker);
	        	}
	        	else if(item.getType().equalsIgnoreCase("cafe")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_cafe)));
					markerList.add(marker);
	        	}
	        	else if(item.getType().equalsIgnoreCase("hospital")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_hospital)));
					markerList.add(marker);
	        	}
	        	else if(item.getType().equalsIgnoreCase("car dealer")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car_dealer)));
					markerList.add(marker);
	        	}
	        	else if(item.getType().equalsIgnoreCase("car repair")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car_garage)));
					markerList.add(marker);
	        	}
	        	else if(item.getType().equalsIgnoreCase("car wash")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car_wash)));
					markerList.add(marker);
	        	}
	        	else if(item.getType().equalsIgnoreCase("parking")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_parking)));
					markerList.add(marker);
	        	}
	        	else if(item.getType().equalsIgnoreCase("police")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_police)));
					markerList.add(marker);
	        	}
	        	else if(item.getType().equalsIgnoreCase("food") || item.getType().equalsIgnoreCase("bakery") || 
	        	     	item.getType().equalsIgnoreCase("restaurant") || item.getType().equalsIgnoreCase("grocery")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_food)));
					markerList.add(marker);
	        	}
	        	else if(item.getType().equalsIgnoreCase("petrol pump")){
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress())
	        		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fuel)));
					markerList.add(marker);
	        	}
	        	else{
					Marker marker = googleMap.addMarker(new MarkerOptions()
	        		.position(latlng)
	           		.title(name)
	           		.snippet(item.getAddress()));
					markerList.add(marker);
	        	}

				// Only places enter the bounds, not the vehicle. The size check above guarantees
				// at least one point, which LatLngBounds.Builder.build requires.
				builder.include(latlng);
			}
			
			final LatLngBounds bounds = builder.build();
			
			CameraUpdate center = CameraUpdateFactory.newLatLngZoom(vehiclePos,12);
			googleMap.animateCamera(center);
			
	        // The first camera change after this runs a second animation that fits all places with
	        // 100 pixels of padding. The listener then removes itself, so later pans or zooms by
	        // the user don't snap the view back.
	        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
	            @Override
	            public void onCameraChange(CameraPosition cameraPosition) {
	                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
	                googleMap.animateCamera(cu);
	                googleMap.setOnCameraChangeListener(null);
	            }
	        });
			
	        // CircleOptions radius is in metres, so this outlines a 7 km radius around the vehicle
	        // in red.
	        googleMap.addCircle(new CircleOptions()
	        .center(vehiclePos)
	        .radius(7000)
	        .strokeColor(Color.RED));
	        
	        // Showing the vehicle's info window in Google Map
	        markerList.get(0).showInfoWindow();
		}
	}
	
	/**
	 * position comes straight from the list click, so it indexes poiList. Zoom 18 is much closer
	 * than the zoom-12 view of the vehicle.
	 */
	public void zoomToLocation(int position){
		POIListItem item = poiList.get(position);
		CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatitude(),item.getLongitude()),18);
		googleMap.animateCamera(center);
		
        // Showing the selected place's info window; index 0 holds the vehicle marker
        int markerIndex = position + 1;
        if(markerIndex < markerList.size()){
        	markerList.get(markerIndex).showInfoWindow();
        }
	}
	
	/**
	 * requestWindowFeature must run before setContentView, and every findViewById below needs the
	 * content view set.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Removing action bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_poi);
		
		//Finishing previous instance and initializing new instance.
		if(POIActivity.getInstance() != null){
			POIActivity.getInstance().finish();
		}
		instance = this;
		
		preferences = getSharedPreferences("TrackPro", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		menu = (ImageView) findViewById(R.id.imageView1);
		reset = (ImageView) findViewById(R.id.imageViewReset);
		list = (ListView) findViewById(R.id.listView1);
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		
		item = (VehicleChildListItem) getIntent().getSerializableExtra("Item");
		// The adapter and loadMap both read this same list, so the rows and the markers stay in
		// the same order.
		poiList = (ArrayList)getIntent().getSerializableExtra("POIList");
		adapter = new POICustomListViewAdapter(instance, R.layout.poi_list_item, poiList);
		list.setAdapter(adapter);
		
		title = (TextView) findViewById(R.id.textView1);
		title.setTypeface(TrackProApplication.tf);
		
		web = new WebHelper(POIActivity.this, rootLayout);

		helper = new MenuHelper(POIActivity.this, menu);
		
	    //To load the map fragment.
	    if(googleMap == null){
	        googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
	    }
        //Set map type of GoogleMap.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        
        // loadMap needs item, poiList and googleMap, all assigned above, so it must stay after
        // them.
        loadMap();
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				zoomToLocation(position);
			}
		});
        
        reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMap();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.poi, menu);
		return true;
	}
	
	/**
	 * The settings item is consumed without any action; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
