/*
 * Main screen of a vehicle-tracking app. It shows the user's vehicles as coloured markers on a
 * Google map and as an expandable list under a parallax map header, and it offers name search,
 * radius filtering around a place, nearby points of interest, location sharing and report
 * requests. Vehicle data comes from a periodic HTTP request whose XML reply is turned into a JSON
 * array and stored in shared preferences under "Response". loadVehicleList rebuilds the vehicle,
 * geo and search lists from that stored copy, and loadMap then redraws the markers. Positions in
 * vehicleList are shared by the list adapter, markerList and the position arguments of the zoom,
 * share, POI and report methods.
 */
package com.selrevia.trackpro.dx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.datetimepicker.date.DatePickerDialog;
import com.selrevia.trackpro.dx.POJO.POIListItem;
import com.selrevia.trackpro.dx.POJO.SearchListItem;
import com.selrevia.trackpro.dx.POJO.VehicleChildListItem;
import com.selrevia.trackpro.dx.POJO.VehicleParentListItem;
import com.selrevia.trackpro.dx.adapters.GooglePlacesAutocompleteAdapter;
import com.selrevia.trackpro.dx.adapters.SearchListAdapter;
import com.selrevia.trackpro.dx.adapters.VehicleExpandableListViewAdapter;
import com.selrevia.trackpro.dx.menu.MenuHelper;
import com.selrevia.trackpro.dx.web.WebHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Implements OnScrollListener itself so that the vehicle list's scroll offset can drive the
 * parallax margin of the map header in onScroll.
 */
public class MainActivity extends Activity implements OnScrollListener
{
	MenuHelper helper;
	LinearLayout rootLayout;
	ImageView menu, search, reset, changeMapType;
	public static AutoCompleteTextView et_search;
	TextView title;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * vehicleList is what the list, map and search show; geoVehicleList keeps a copy of the full
	 * unfiltered list so that a geo search can filter vehicleList and reset can rebuild it.
	 */
	ArrayList<VehicleParentListItem> vehicleList = new ArrayList<VehicleParentListItem>(), geoVehicleList = new ArrayList<VehicleParentListItem>();
	
	/**
	 * Guard used by the POI category listener: while false, a programmatic click on the "All" row
	 * does not cascade to the other rows.
	 */
	boolean selectAll = true;
	
	/**
	 * Report range strings, first in dd/MM/yyyy plus time as typed, then rewritten to MM/dd/yyyy
	 * hh:mm a before being sent.
	 */
	String fromDate = "", toDate = "";
	
	// Refreshes vehicle locations every minute
	CountDownTimer ct;
	
	/**
	 * Progress dialog shared by the geo search and the POI and report requests; each new request
	 * overwrites it, and the callback dismisses whichever dialog is stored here at that moment.
	 */
	Dialog dialog;
	/**
	 * Set only when a last known network location exists; both being non-null is the test used
	 * before myPosition is read.
	 */
	String latitude, longitude;
	LatLng myPosition;
	
	private GoogleMap googleMap;//the map
	AlertDialog mDialog;
	
	// Parallax Header
	private View parallaxHeader;
	private View header;
	/**
	 * The list reserves index 0 for the transparent header, so a vehicle at group position p sits
	 * at flat list index p + 1.
	 */
	MyExpandableListView list;
	VehicleExpandableListViewAdapter adapter;
	FrameLayout.LayoutParams originalParams;
	
	// Response from API
	JSONArray response;
	
	// Search Adapter
	ArrayList<SearchListItem> searchList = new ArrayList<SearchListItem>();
	SearchListAdapter searchAdapter;
	/**
	 * True while the search field replaces the title; back press uses it to close search before
	 * anything else.
	 */
	boolean searchState = false;
	
	/**
	 * Filled by loadMap in vehicleList order, so markerList.get(p) is the marker of vehicle p.
	 */
	ArrayList<Marker> markerList = new ArrayList<Marker>();
	
	// POI Dialog
	ListView poiListView;
	ArrayList<POIListItem> poiList = new ArrayList<POIListItem>();
	
	// Reports Dialog
	ListView reportsListView;
	WebHelper web;
	
	// Geosearch
	String geoRadius;
	String geoPlaceId;
	/**
	 * While true, the periodic update stores fresh data but does not rebuild the lists, so the
	 * radius filter stays on screen until reset.
	 */
	boolean geoSearchState = false;
	
	// Google API Client
	private GoogleApiClient mGoogleApiClient;
	
	/**
	 * Index 0 is the "All" entry; entries 1 to 11 map to poi_keywords[i - 1], one slot lower.
	 */
	final CharSequence[] poi_items = {"All", "ATM", "Bank", "Cafe", "Hospital", "Car Dealer", "Car Repair", "Car Wash", "Parking", "Police", "Food", "Petrol Pump"};
	/**
	 * Place type keywords sent to the Places API, aligned with poi_items shifted by one; "Petrol
	 * Pump" maps to "gas_station".
	 */
	final CharSequence[] poi_keywords = {"atm", "bank", "cafe", "hospital", "car_dealer", "car_repair", "car_wash", "parking", "police", "food", "gas_station"};
	final CharSequence[] report_items = {"Ignition", "Summary"};
	
	/**
	 * Static handle to the live activity; onCreate finishes any earlier instance before replacing
	 * it, so at most one is kept here.
	 */
	static MainActivity instance;
    /**
     * Vehicle position chosen by showPOI; callPOIApi reads the vehicle at this index on its worker
     * thread.
     */
    static int poiPosition;
    
    final CharSequence[] MAP_TYPE_ITEMS =
    { "Road Map", "Satellite", "Terrain", "Hybrid" };
    
    /**
     * Returns null until the first onCreate has run.
     */
    public static MainActivity getInstance()
    {
		return instance;
	}
    
    /**
     * Shows a single-choice list of the four map types with the current one pre-checked, and
     * applies the choice as soon as it is tapped.
     */
    public void showMapTypeSelectorDialog()
    {
        // Prepare the dialog by setting up a Builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Map Type");

        // Find the current map type to pre-check the item representing the
        // current state.
        int checkItem = googleMap.getMapType() - 1;

        // Add an OnClickListener to the dialog, so that the selection will
        // be handled.
        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, checkItem,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        // Perform an action depending on which item was
                        // selected.
                        switch (item)
                        {
                            case 1:
                                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case 2:
                                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            case 3:
                                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            // Index 0 ("Road Map") and any unexpected index both fall back to the
                            // normal road map.
                            default:
                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog fMapTypeDialog = builder.create();
        fMapTypeDialog.setCanceledOnTouchOutside(true);
        fMapTypeDialog.show();
    }
	
	/**
	 * Fetches the current location of every vehicle for the stored username and password, saves
	 * the reply as a JSON array in preferences, and redraws unless a geo search is active. It is
	 * called on each tick of the one-minute timer.
	 */
	public void update()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		params.put("username", preferences.getString("Username", ""));
		params.put("password", preferences.getString("Password", ""));
		
		client.setTimeout(15000);
		// Zero retries, so a failed or timed-out request is simply dropped until the next timer
		// tick.
		client.setMaxRetriesAndTimeout(0, 20);
		
		client.get("http://www.fleettracker.example/getcurrentlocation.aspx", params, new AsyncHttpResponseHandler()
		{
			JSONObject response;
			JSONArray obj;
			String xml;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// called when response HTTP status is "200 OK"
				try
				{
					xml = new String(responseBody);
					response = XML.toJSONObject(xml);
					Log.e("VehicleResponse", response.toString());
					obj = new JSONArray();
					
					try
					{
						// The XML-to-JSON conversion gives an array only when there are several
						// Table rows; with one row getJSONArray throws, and the catch wraps that
						// single object in a one-element array so later code always sees an array.
						obj = response.getJSONObject("NewDataSet").getJSONArray("Table");
					}
					catch (JSONException e1)
					{
						JSONObject temp = response.getJSONObject("NewDataSet").getJSONObject("Table");
						obj.put(temp);
					}
					
					// Only a non-empty reply replaces the stored "Response"; otherwise the last
					// good data is kept.
					if(!xml.equalsIgnoreCase(""))
					{
						editor.putString("Response", obj.toString());
						editor.commit();
					}
					
					if(!geoSearchState)
						loadVehicleList(true);					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable e)
			{
			}
		});		
	}
	
	/**
	 * Custom confirm dialog used for exit: OK dismisses it and finishes the activity, Cancel only
	 * dismisses. The root layout is dimmed to 30 % opacity while it shows and restored by the
	 * dismiss listener, which covers both buttons and back-cancel.
	 */
	public void exitDialog(String header, String message, boolean cancelable)
	{
		final Dialog dialog = new Dialog(instance, R.style.MyCustomTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exit);

		TextView title = (TextView) dialog.findViewById(R.id.textView1);
		TextView msg = (TextView) dialog.findViewById(R.id.textView2);
		TextView ok = (TextView) dialog.findViewById(R.id.textView3);
		TextView cancel = (TextView) dialog.findViewById(R.id.textView4);

		title.setTypeface(TrackProApplication.tf);
		msg.setTypeface(TrackProApplication.tf);
		ok.setTypeface(TrackProApplication.tf);
		cancel.setTypeface(TrackProApplication.tf);

		// set the custom dialog texts
		title.setText(header);
		msg.setText(message);

		dialog.setCancelable(cancelable);

		ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				finish();
			}
		});

		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				rootLayout.setAlpha(1);
			}
		});

		rootLayout.setAlpha(0.3f);
		dialog.show();
	}

	/**
	 * Back closes layers in order: the side menu if open, then the search field (clearing its
	 * text), then asks for confirmation when this is the task root, otherwise performs normal back
	 * navigation.
	 */
	@Override
	public void onBackPressed()
	{
		if (helper.isShown())
			helper.toggleLeft();
		else if(searchState)
		{
			searchState = false;
			et_search.setText("");
			et_search.setVisibility(View.INVISIBLE);
			search.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
		}
		else if (isTaskRoot())
			exitDialog("Confirm", "Are you sure you want to exit the app?", true);
		else
			super.onBackPressed();
	}
	
	/**
	 * Redraws the map from vehicleList. fromUpdate is true for timer refreshes, and then the
	 * camera is left where the user put it. With an empty list it shows a "No vehicles found"
	 * dialog and reloads the list from stored data instead.
	 */
	public void loadMap(final boolean fromUpdate)
	{
		if (vehicleList.size() != 0)
		{
			// The map-type button stays hidden until the camera-change listener below has run,
			// which restores it.
			changeMapType.setVisibility(View.INVISIBLE);
			
			// Clearing the map removes the old markers and any geo-search circle, so the circle is
			// added only after this method returns.
			googleMap.clear();

			if (latitude != null && longitude != null)
				googleMap.addMarker(new MarkerOptions().position(myPosition).title("I am here")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_me)));

			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			markerList.clear();
			// Plotting points on map
			for (int i = 0; i < vehicleList.size(); i++)
			{
				VehicleParentListItem obj = vehicleList.get(i);
				VehicleChildListItem item = obj.getChildren().get(0);
				String name = item.getVehicleNumber();
				final LatLng latlng = new LatLng(item.getLatitude(), item.getLongitude());

				Marker marker;

				if (obj.getStatus().equalsIgnoreCase("Moving"))
				{
					marker = googleMap.addMarker(new MarkerOptions()
							.position(latlng)
							.title(name)
							.snippet(
									obj.getTime() + "\n" + item.getSpeed() + "\n\n" + item.getLocation())
							.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

					markerList.add(marker);
				}
				else if (obj.getStatus().equalsIgnoreCase("Idle"))
				{
					marker = googleMap.addMarker(new MarkerOptions()
							.position(latlng)
							.title(name)
							.snippet(
									obj.getTime() + "\n" + item.getSpeed() + "\n\n" + item.getLocation())
							.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

					markerList.add(marker);
				}
				else if (obj.getStatus().equalsIgnoreCase("Off"))
				{
					marker = googleMap.addMarker(new MarkerOptions()
							.position(latlng)
							.title(name)
							.snippet(
									obj.getTime() + "\n" + item.getSpeed() + "\n\n" + item.getLocation())
							.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

					markerList.add(marker);
				}
				else if (obj.getStatus().equalsIgnoreCase("Inactive"))
				{
					marker = googleMap.addMarker(new MarkerOptions()
							.position(latlng)
							.title(name)
							.snippet(
									obj.getTime() + "\n" + item.getSpeed() + "\n\n" + item.getLocation())
							.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

					markerList.add(marker);
				}

				// Every vehicle position goes into the bounds, so the later fit shows all
				// vehicles.
				builder.include(latlng);
			}

			final LatLngBounds bounds = builder.build();

			/** Transform camera on specified bounds **/
			final CameraUpdate center;

			// The first camera step zooms to level 12 on the user's own position if it is known,
			// otherwise on the first vehicle's marker.
			if (latitude != null && longitude != null)
				center = CameraUpdateFactory.newLatLngZoom(myPosition, 12);
			else
				center = CameraUpdateFactory.newLatLngZoom(markerList.get(0).getPosition(), 12);

			if (!fromUpdate)
				googleMap.animateCamera(center);

			googleMap.setInfoWindowAdapter(new InfoWindowAdapter()
			{

				@Override
				public View getInfoWindow(Marker arg0)
				{
					return null;
				}

				@Override
				public View getInfoContents(Marker marker)
				{
					LinearLayout info = new LinearLayout(instance);
					info.setOrientation(LinearLayout.VERTICAL);

					TextView title = new TextView(instance);
					title.setTextColor(Color.BLACK);
					title.setGravity(Gravity.CENTER);
					title.setTypeface(null, Typeface.BOLD);
					title.setText(marker.getTitle());

					TextView snippet = new TextView(instance);
					snippet.setTextColor(Color.GRAY);
					snippet.setGravity(Gravity.CENTER);
					snippet.setText(marker.getSnippet());

					info.addView(title);
					info.addView(snippet);

					return info;
				}
			});

			// The first camera change after the zoom above triggers a second animation that fits
			// all vehicles with 50 px padding; the listener then removes itself so later user pans
			// do not snap back.
			googleMap.setOnCameraChangeListener(new OnCameraChangeListener()
			{
				@Override
				public void onCameraChange(CameraPosition arg0)
				{
					// Move camera.
					final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
					if (!fromUpdate)
						googleMap.animateCamera(cu);
					
					// Remove listener to prevent position reset on camera
					// move.
					googleMap.setOnCameraChangeListener(null);
					changeMapType.setVisibility(View.VISIBLE);
				}
			});
		}
		else
		{
			web.showErrorDialogGeoSearch("Oops", "No vehicles found", true);
			
			try
			{
				loadVehicleList(true);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks for a radius and a place picked from Places autocomplete; the search button appears
	 * only after a suggestion has been chosen, so geoPlaceId is set before updateGeoSearch can
	 * run.
	 */
	public void showGeoSearchDialog()
	{
		final Dialog dialog = new Dialog(instance, R.style.MyCustomTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_geosearch);

		final EditText radius = (EditText) dialog.findViewById(R.id.editText1);
		final AutoCompleteTextView location = (AutoCompleteTextView) dialog.findViewById(R.id.autoCompleteTextView1);
		final ImageView remove = (ImageView) dialog.findViewById(R.id.imageView1);
		final TextView search = (TextView) dialog.findViewById(R.id.textView1);

		search.setVisibility(View.GONE);
		
		radius.setTypeface(TrackProApplication.tf);
		location.setTypeface(TrackProApplication.tf);
		search.setTypeface(TrackProApplication.tf);
		
		GooglePlacesAutocompleteAdapter placesAdapter = new GooglePlacesAutocompleteAdapter(instance, android.R.layout.simple_dropdown_item_1line);
		
		location.setAdapter(placesAdapter);
		location.setThreshold(1);
		location.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				search.setVisibility(View.VISIBLE);
				// The suggestion's place id is read from the adapter's static id list at the same
				// position as the clicked row.
				geoPlaceId = GooglePlacesAutocompleteAdapter.placeIds.get(position);
			}
		});
		
		remove.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		search.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				geoRadius = radius.getText().toString();
				
				// An empty radius shows an error and keeps the dialog open; any other text is
				// passed on as the radius in kilometres.
				if (geoRadius.equalsIgnoreCase(""))
					web.showErrorDialog("Oops", "Please enter radius.", true);
				else
				{
					dialog.dismiss();
					updateGeoSearch();
				}
			}
		});

		dialog.show();
	}
	
	/**
	 * Looks up the chosen place, keeps only vehicles from geoVehicleList within the radius of it,
	 * renumbers them, refreshes list, search and map, and draws the radius as a red circle.
	 * geoRadius must hold a whole number because it is read with Integer.parseInt.
	 */
	public void updateGeoSearch()
	{
		final int radius = Integer.parseInt(geoRadius);
		
		/**
		 * Show progress dialog
		 */
		dialog = web.showProgressDialog();
		
		Places.GeoDataApi.getPlaceById(mGoogleApiClient, geoPlaceId).setResultCallback(new ResultCallback<PlaceBuffer>()
		{
			@Override
			public void onResult(PlaceBuffer places)
			{
				dialog.dismiss();
				
				if(places.getStatus().isSuccess())
				{
					// A successful lookup by one id returns that place as the first buffer entry.
					final Place myPlace = places.get(0);
					LatLng geoPosition = myPlace.getLatLng();
					
					vehicleList.clear();
					searchList.clear();
					
					for(int i = 0; i < geoVehicleList.size(); i++)
					{
						VehicleChildListItem item = geoVehicleList.get(i).getChildren().get(0);
						LatLng loc = new LatLng(item.getLatitude(), item.getLongitude());
						
						float[] results = new float[3];
						Location.distanceBetween(geoPosition.latitude, geoPosition.longitude, loc.latitude, loc.longitude, results);
						Log.e("distance", "" + results[0]);
						
						// distanceBetween gives metres in results[0] while the radius is in
						// kilometres; for example, a radius of 5 keeps vehicles up to 5000 m from
						// the place.
						if(results[0] <= (radius * 1000))
							vehicleList.add(geoVehicleList.get(i));
					}
					
					for(int j = 0; j < vehicleList.size(); j++)
					{
						// Positions are reset to the filtered order so that list rows, markers and
						// search items all index into the new, shorter vehicleList.
						vehicleList.get(j).setPosition(j);
						searchList.add(new SearchListItem(vehicleList.get(j).getName(), vehicleList.get(j).getChildren().get(0).getLocation(), j));
					}
						
					Log.e("VehicleListGeoSearch", "" + vehicleList.size());
					Log.e("SearchListGeoSearch", "" + searchList.size());
					
					geoSearchState = true;
					adapter.notifyDataSetChanged();
					searchAdapter = new SearchListAdapter(instance, R.layout.search_list_item, searchList);
					et_search.setAdapter(searchAdapter);
					
					// loadMap clears the map, so the circle is drawn after it; the radius is
					// multiplied by 1000 because CircleOptions takes metres.
					loadMap(false);
			        
					
					googleMap.addCircle(new CircleOptions().center(geoPosition).radius(radius * 1000).strokeColor(Color.RED));
				}
				else
				{
					Log.e("GoogleClientStatus", places.getStatus().getStatusMessage());
					web.showErrorDialog("Oops", "Something went wrong, please try again", true);
				}
				
				// The PlaceBuffer is released once its data has been read, on both the success and
				// failure paths.
				places.release();
			}
		});
	}
	
	/**
	 * Runs a Places Nearby Search within 5000 m of the vehicle at poiPosition for the pipe-joined
	 * type keywords. The network read happens on a new thread and parsing happens back on the UI
	 * thread. Results become POIListItems sorted by distance and are opened in POIActivity
	 * together with the vehicle item.
	 */
	public void callPOIApi(final String types)
	{
		if(!web.isConnected())
			web.showErrorDialog("Oops", "Please check your device internet connection.", true);
		else
		{
			// Show the dialog with checkboxes
			poiCategoryDialog();
			
			dialog = web.showProgressDialog();
			
			new Thread(new Runnable()
			{
				public void run()
				{
					final VehicleChildListItem item = vehicleList.get(poiPosition).getChildren().get(0);
					
					HttpURLConnection conn = null;
			        final StringBuilder jsonResults = new StringBuilder();
			        try
			        {
			            // types is inserted as built by the category dialog, e.g. "atm|cafe"; the
			            // key is read from string resources.
			            URL url = new URL("https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + item.getLatitude() + "," + item.getLongitude() + "&radius=5000&types=" + types + "&key=" + getResources().getString(R.string.google_places_API_key));
			            
			            conn = (HttpURLConnection)url.openConnection();
			            InputStreamReader in = new InputStreamReader(conn.getInputStream());
			            
			            // Load the results into a StringBuilder
			            int read;
			            char[] buff = new char[1024];
			            // Reads the whole body in 1024-char chunks, since a single read may return
			            // only part of it.
			            while ((read = in.read(buff)) != -1)
			                jsonResults.append(buff, 0, read);
			            
			            runOnUiThread(new Runnable()
			            {
							@Override
							public void run()
							{
								dialog.dismiss();
								
								try
								{
									JSONObject jsonObj = new JSONObject(jsonResults.toString());
				                    JSONArray resultArray = jsonObj.getJSONArray("results");
				                    
				                    poiList.clear();
									
									for(int i = 0; i < resultArray.length(); i++)
									{
										JSONObject obj = resultArray.getJSONObject(i);
										
										// Get the name of the place
										String name = obj.getString("name");
										
										// Get the type of the place
										String type = obj.getJSONArray("types").getString(0);
										
										// A first type of "store" is too generic, so the second
										// type is used instead.
										if(type.equalsIgnoreCase("store"))
											type = obj.getJSONArray("types").getString(1);
										
										// Underscore keywords are turned into readable labels and
										// any type containing "grocery" is shortened; other types
										// keep their raw text.
										if(type.equalsIgnoreCase("car_dealer"))
											type = "car dealer";
										else if(type.equalsIgnoreCase("car_repair"))
											type = "car repair";
										else if(type.equalsIgnoreCase("car_wash"))
											type = "car wash";
										else if(type.equalsIgnoreCase("gas_station"))
	                                		type = "petrol pump";
										else if(type.contains("grocery"))
											type = "grocery";
										
										// Capitalises the first letter, e.g. "car wash" becomes
										// "Car wash".
										type = type.substring(0, 1).toUpperCase() + type.substring(1);
										
										// Get the lat
										double lat = obj.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
										// Get the lng
										double lng = obj.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
										// Getting address
										String address = obj.getString("vicinity");
										
										float[] results = new float[3];
										Location.distanceBetween(item.getLatitude(), item.getLongitude(), lat, lng, results);
										
										// Distance is kept as text with one decimal in km; 1234 m
										// gives "1.2 km", and the comparator parses this text
										// back.
										String s = String.format(Locale.ENGLISH, "%.1f", (results[0]/1000));
										String distance = s + " km";
										
										poiList.add(new POIListItem(name, type, distance, lat, lng, address, i));
									}
									
									// With no results the category dialog stays open (mDialog is
									// not dismissed), so the user can pick other categories.
									if(poiList.size() == 0)
									{
										web.showErrorDialog("Oops", "No points found matching the selected criteria", true);
										return;
									}
									
									mDialog.dismiss();

									Collections.sort(poiList, new Comparator<POIListItem>()
									{
										@Override
										public int compare(POIListItem lhs, POIListItem rhs)
										{
											// Compares the parsed distances scaled by 10 and
											// truncated; for 1.2 km against 0.5 km this returns 12
											// - 5 = 7, so the nearer place sorts first.
											double dist1 = Double.parseDouble(lhs.getDistance().split(" km")[0]);
											double dist2 = Double.parseDouble(rhs.getDistance().split(" km")[0]);
											
											dist1 *= 10;
											dist2 *= 10;
											
											return (int)(dist1 - dist2);
										}
									});
									
									Intent i = new Intent(instance, POIActivity.class);
									i.putExtra("Item", item);
									i.putExtra("POIList", poiList);
									startActivity(i);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
									web.showErrorDialog("Oops", "Something went wrong, please try again", true);
								}
							}
						});
			        }
			        catch (MalformedURLException e)
			        {
			            Log.e("POIExc", "Error processing Places API URL", e);
			            
			            runOnUiThread(new Runnable()
			            {
			            	@Override
			            	public void run()
			            	{
			            		dialog.dismiss();
			            		web.showErrorDialog("Oops", "Something went wrong, please try again", true);
			            	}
			            });
			        }
			        catch (IOException e)
			        {
			            Log.e("POIExc", "Error connecting to Places API", e);
			            
			            runOnUiThread(new Runnable()
			            {
			            	@Override
			            	public void run()
			            	{
			            		dialog.dismiss();
			            		web.showErrorDialog("Oops", "Something went wrong, please try again", true);
			            	}
			            });
			        }
			        finally
			        {
			            // The connection is closed on every path, including after the UI work has
			            // been posted.
			            if(conn != null)
			            	conn.disconnect();
			        }
			        
			        Log.e("POIAPI", jsonResults.toString());
				}
			}).start();
		}
	}
			
	/**
	 * Builds the multi-choice category dialog without its own item listener; poiCategoryDialog
	 * attaches one after show, because the dialog's ListView exists only then.
	 */
	public AlertDialog createPOIDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Set the dialog title
		builder.setTitle("Categories")
		
		// Specify the list array, the items to be selected by default (null for none),
		// and the listener through which to receive callbacks when items are selected
		.setMultiChoiceItems(poi_items, null, null)
		
		// Set the action buttons
		.setPositiveButton("Find", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// The "Find" handler reads the checked rows straight from the dialog's list view.
				if(poiListView.getCheckedItemCount() == 0)
						web.showErrorDialog("Oops", "Please select atleast one category", true);
					else
					{
						String temp = "";
						
						// When "All" is checked, every keyword is sent regardless of the other
						// rows.
						if(poiListView.isItemChecked(0))
							temp = "atm|bank|cafe|hospital|car_dealer|car_repair|car_wash|parking|police|food|gas_station";
						else
						{
						    // Joins checked keywords with "|", adding the separator only once temp
						    // is non-empty, so there is never a leading pipe; checking ATM (1) and
						    // Cafe (3) gives "atm|cafe".
						    for(int i = 1; i < poiListView.getCount(); i++)
						    {
						    	if(poiListView.isItemChecked(i) && !temp.isEmpty())
						    		temp += "|";
						    	
						    	if(poiListView.isItemChecked(i))
						    		temp += poi_keywords[i - 1];
						    }
						}
						
					    callPOIApi(temp);
					}
				}
			})
		
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
			   	public void onClick(DialogInterface dialog, int id) { }
			});
		
		return builder.create();
	}
	
	/**
	 * Single-choice dialog with nothing pre-selected (-1); reportTypeDialog attaches the click
	 * handling after show.
	 */
	public AlertDialog createReportsDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Set the dialog title
		builder.setTitle("Reports")
		
		// Specify the list array, the items to be selected by default (null for none),
		// and the listener through which to receive callbacks when items are selected
		.setSingleChoiceItems(report_items, -1, null);
		
		return builder.create();
	}
			
	/**
	 * Shows the category dialog and keeps the "All" row in step with the others: checking or
	 * unchecking "All" sets every other row to the same state, and unchecking any single row also
	 * unchecks "All".
	 */
	public void poiCategoryDialog()
	{
		mDialog = createPOIDialog(null);
		mDialog.show();

		poiListView = mDialog.getListView();
		poiListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				boolean isChecked = poiListView.isItemChecked(position);

				if (position == 0)
				{
					if (selectAll)
					{
						for (int i = 1; i < poi_items.length; i++)
						{
							// Clicks only rows whose state differs from "All", so rows already in
							// the target state are not toggled back.
							if ((isChecked && !poiListView.isItemChecked(i)) || (!isChecked && poiListView.isItemChecked(i)))
								poiListView.performItemClick(reportsListView, i, 0);
						}
					}
				}
				else
				{
					if (!isChecked)
					{
						// If item is de-selected, then deselect select all
						if (poiListView.isItemChecked(0))
						{
							// selectAll is cleared around the programmatic click on "All" so that
							// click does not cascade and uncheck every other row; it is set back
							// right after.
							selectAll = false;
							poiListView.performItemClick(poiListView, 0, 0);
							selectAll = true;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Shows the Ignition/Summary choice for the vehicle at position; picking either closes it and
	 * opens the date range dialog for that report type.
	 */
	public void reportTypeDialog(final int position, final String type, final String vehicle)
	{
		mDialog = createReportsDialog(null);
		mDialog.show();

		reportsListView = mDialog.getListView();
		reportsListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				boolean isChecked = reportsListView.isItemChecked(pos);

				if(isChecked)
				{
					if(pos == 0)
					{
						mDialog.dismiss();
				    	showDateDialog(position, "Ignition", vehicle);
					}
					else if(pos == 1)
					{
						mDialog.dismiss();
				    	showDateDialog(position, "Summary", vehicle);
					}
				}
			}
		});
	}
			
	/**
	 * Entry point for a vehicle's POI request: remembers its position for callPOIApi, then shows
	 * the categories.
	 */
	public void showPOI(int pos)
	{
		poiPosition = pos;
		poiCategoryDialog();
	}
	
	/**
	 * Rebuilds vehicleList, geoVehicleList and searchList from the stored "Response" JSON array,
	 * derives each vehicle's status and display time, refreshes the list and search adapters, and
	 * redraws the map. Any missing field or unparseable date throws out of the method partway
	 * through.
	 */
	public void loadVehicleList(final boolean fromUpdate) throws JSONException, ParseException
	{
		JSONArray vehicleArray = new JSONArray(preferences.getString("Response", ""));
		vehicleList.clear();
		geoVehicleList.clear();
		searchList.clear();
		
		for (int i = 0; i < vehicleArray.length(); i++)
		{
			JSONObject obj = vehicleArray.getJSONObject(i);

			String location = obj.getString("add");
			String userid = obj.getString("userid");
			// Speed is kept as display text such as "42.0 km/hr"; the raw number is read again
			// below for the status.
			String speed = obj.getDouble("speed") + " km/hr";
			String ac = obj.getString("acstatus").toUpperCase();
			String vehicleNumber = obj.getString("VehicleRegNo");
			String imei = obj.getString("imei");
			int ign = obj.getInt("ignition");
			String ignition;
			
			if(ign == 0)
				ignition = "OFF";
			else ignition = "ON";

			String id = "" + obj.getInt("vehicleid");
			double lat = obj.getDouble("latitude");
			double lng = obj.getDouble("longitude");

			SimpleDateFormat df;
			
			// Check whether the date has milliseconds or not
			if(obj.getString("dt").length() > 23)
				df = new SimpleDateFormat("MMM dd yyyy hh:mm:ss:SSSa", Locale.ENGLISH);
			else
				df = new SimpleDateFormat("MMM dd yyyy hh:mm:ssa", Locale.ENGLISH);
			
			Date date = df.parse(obj.getString("dt"));
			// Reformats for display in the device's default locale and zone, e.g. "05 Mar 2015,
			// 14:20:30".
			SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss");
			String d = df1.format(date);

			ArrayList<VehicleChildListItem> childList = new ArrayList<VehicleChildListItem>();

			VehicleChildListItem chdItem = new VehicleChildListItem(id, location, speed, ignition, ac, lat, lng, "", vehicleNumber, imei);

			childList.add(chdItem);
			
			Long currentTime = System.currentTimeMillis();
			Long time = date.getTime();

			String status = "";
			// Check how old is the data
			long diffDays = (currentTime - time) / (24 * 60 * 60 * 1000);
			
			// Status is chosen in priority order: more than one whole day old means Inactive, then
			// ignition off means Off, then speed under 5 means Idle, and anything else is Moving.
			if(diffDays > 1)
				status = "Inactive";
			else if(ign == 0)
				status = "Off";
			else if(obj.getDouble("speed") < 5)
				status = "Idle";
			else status = "Moving";

			VehicleParentListItem parentItem = new VehicleParentListItem(vehicleNumber, d, id, childList, status, i);

			vehicleList.add(parentItem);
			// Recopied on each pass, so after the loop geoVehicleList holds every vehicle in the
			// same order.
			geoVehicleList = new ArrayList<VehicleParentListItem>(vehicleList);
			searchList.add(new SearchListItem(vehicleNumber, location, i));
			
			// Stores the user id from each row; the value from the last row is what remains.
			editor.putString("UserId", userid);
			editor.commit();
		}
		
		// Notify the adapter with new changes
		adapter.notifyDataSetChanged();
		searchAdapter = new SearchListAdapter(instance, R.layout.search_list_item, searchList);
		et_search.setAdapter(searchAdapter);
		
		// A single vehicle has its details expanded straight away.
		if(vehicleList.size() == 1)
			list.expandGroup(0);
		
		loadMap(fromUpdate);
	}
	
	/**
	 * Shares the vehicle's number, address and a map link built from its coordinates as plain text
	 * through the system share sheet.
	 */
	public void shareLocation(int position)
	{
		VehicleChildListItem item = vehicleList.get(position).getChildren().get(0);
		
		String uri = "http://maps.google.com/maps?saddr=" + item.getLatitude() + "," + item.getLongitude();
        
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        
		sharingIntent.setType("text/plain");
        
		String ShareSub = "Shared via TrackPro Dx" + "\n\n" + "Vehicle No: " + item.getVehicleNumber() + "\n\n" + 
        				  "Location :" + item.getLocation() + "\n\n" + uri + "\n\n" + "You can download TrackPro Dx from https://play.google.com/store/apps/details?id=com.selrevia.trackpro.dx";
        
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareSub);
        
		startActivity(sharingIntent);
	}
	
	/**
	 * Date and time range dialog for a report. Dates default to today and are limited to the last
	 * 30 days by the pickers; times default to 00:00 to 23:59. On fetch it checks the order,
	 * converts both ends to the server format and requests the chosen report type.
	 */
	public void showDateDialog(final int position, final String type, final String vehicle)
	{
		final Dialog dialog = new Dialog(instance, R.style.MyCustomTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_date);

		final EditText et_fromDate = (EditText) dialog.findViewById(R.id.editTextFrom);
		final EditText et_toDate = (EditText) dialog.findViewById(R.id.editTextTo);
		final ImageView remove = (ImageView) dialog.findViewById(R.id.imageView1);
		final ImageView fromImage = (ImageView) dialog.findViewById(R.id.imageViewFrom);
		final ImageView toImage = (ImageView) dialog.findViewById(R.id.imageViewTo);
		final TextView fetch = (TextView) dialog.findViewById(R.id.textView1);

		et_fromDate.setTypeface(TrackProApplication.tf);
		et_toDate.setTypeface(TrackProApplication.tf);
		fetch.setTypeface(TrackProApplication.tf);
		
		final TimePicker fromTime = (TimePicker) dialog.findViewById(R.id.timePickerFrom);
		final TimePicker toTime = (TimePicker) dialog.findViewById(R.id.timePickerTo);
		fromTime.setCurrentHour(0);
		fromTime.setCurrentMinute(0);
		toTime.setCurrentHour(23);
		toTime.setCurrentMinute(59);
		
		final Calendar c = Calendar.getInstance();
		final Calendar cMin = Calendar.getInstance();
		final Calendar cMax = Calendar.getInstance();
		
		// Setting the minimum date - 30 days prior from today
		cMin.set(Calendar.DAY_OF_MONTH, cMin.get(Calendar.DAY_OF_MONTH) - 30);
		
		final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		
		fromDate = df.format(c.getTime());
		toDate = df.format(c.getTime());

		et_fromDate.setText(fromDate);
		et_toDate.setText(toDate);
		
		fromImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
		        {
			        @Override
			        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth)
			        {
			        	// Both pickers share calendar c, so a date picked in one becomes the
			        	// starting date shown by the other.
			        	c.set(year, monthOfYear, dayOfMonth);
			    		
			        	String date = df.format(c.getTime());
			    		
			    		et_fromDate.setText(date);
			        }
		        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		        dialog.setMinDate(cMin);
		        dialog.setMaxDate(cMax);
		        dialog.show(getFragmentManager(), "date picker");
			}
		});
		
		toImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
		        {
			        @Override
			        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth)
			        {
			        	c.set(year, monthOfYear, dayOfMonth);
			    		
			        	String date = df.format(c.getTime());
		
			    		et_toDate.setText(date);
			        }
		        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		        dialog.setMinDate(cMin);
		        dialog.setMaxDate(cMax);
		        dialog.show(getFragmentManager(), "date picker");
			}
		});

		remove.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		fetch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Validate if To datetime is not earlier than From datetime
				fromDate = et_fromDate.getText().toString();
				toDate = et_toDate.getText().toString();
				
				SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a");
				SimpleDateFormat df3 = new SimpleDateFormat("HH:mm");
				
				// TimePicker values are joined without padding, e.g. "9:5", which the HH:mm parser
				// still accepts before reformatting it as "09:05 AM".
				String t1 = fromTime.getCurrentHour() + ":" + fromTime.getCurrentMinute();
				String t2 = toTime.getCurrentHour() + ":" + toTime.getCurrentMinute();
				
				try
				{
					// If parsing fails, t1 and t2 keep their raw H:m text and the later parse of
					// the full date string is what fails.
					t1 = df2.format(df3.parse(t1));
					t2 = df2.format(df3.parse(t2));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				
				// Add time to dates
				fromDate = fromDate + " " + t1;
				toDate = toDate + " " + t2;
				
				SimpleDateFormat df4 = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
				
				try
				{
					// Equal start and end are allowed; only a start after the end is rejected, and
					// the dialog stays open.
					if(df4.parse(fromDate).after(df4.parse(toDate)))
					{
						web.showErrorDialog("Oops", "From datetime cannot be after To datetime", true);
					}
					else
					{
						// Format datetimes in MM/dd/yyyy format
						SimpleDateFormat df5 = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH);
						// Format the To and From datetimes in TrackPro server format
						fromDate = df5.format(df4.parse(fromDate));
						toDate = df5.format(df4.parse(toDate));
						
						dialog.dismiss();
						
						// The IMEI is taken from the vehicle at the position the report was opened
						// for.
						String imei = vehicleList.get(position).getChildren().get(0).getImei();
						
						if(type.equalsIgnoreCase("Ignition"))
							fetchIgnitionReport(imei, fromDate, toDate, vehicle);
						else
							fetchSummaryReport(imei, fromDate, toDate, vehicle);
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		});

		dialog.show();
	}
	
	/**
	 * Requests the ignition on/off report for one IMEI and range, then opens
	 * IgnitionReportsActivity with the rows as a JSON array, the vehicle name and a suggested .xls
	 * file name.
	 */
	public void fetchIgnitionReport(String imei, final String fromDate, final String toDate, final String vehicle)
	{
		if(!web.isConnected())
			web.showErrorDialog("Oops", "Please check your internt connection.", true);
		else
		{
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			
			params.put("imei", imei);
			params.put("fromdate", fromDate);
			params.put("todate", toDate);
			
			Log.e("Report Param", "Imei - " + imei);
			Log.e("Report Param", "From Date - " + fromDate);
			Log.e("Report Param", "To Date - " + toDate);
			
			// Report requests get a 50 second timeout, longer than the 15 seconds used for the
			// location update.
			client.setTimeout(50000);
			
			dialog = web.showProgressDialog();
			client.setMaxRetriesAndTimeout(0, 20);
	
			client.get("http://fleettracker.example/getignitiononoffreport.aspx", params, new AsyncHttpResponseHandler()
			{
				JSONObject response;
				JSONArray obj;
				String xml;
	
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					dialog.dismiss();
					
					try
					{
						xml = new String(responseBody);
						
						// Log the xml response
						Log.e("ReportResponseXML", xml);
						
						// An empty dataset comes back as the exact text "<NewDataSet />", which is
						// shown as "no records" instead of being parsed.
						if(xml.equalsIgnoreCase("<NewDataSet />"))
							web.showErrorDialog("Oops", "No records within given search parameters", true);
						else
						{
							response = XML.toJSONObject(xml);
							
							obj = new JSONArray();
								
							try
							{
								obj = response.getJSONObject("NewDataSet").getJSONArray("Table");
							}
							catch (JSONException e1)
							{
								JSONObject temp = response.getJSONObject("NewDataSet").getJSONObject("Table");
								obj.put(temp);
							}
							
							Log.e("ReportResponse", response.toString());
							
							SimpleDateFormat df4 = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
							
							// Get Time zone offset
							SimpleDateFormat df5 = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH);
							// df5 reads the range as UTC and df4 writes it in the device zone, so
							// the file name shows local time; "03/05/2015 12:00 AM" at UTC+5:30
							// becomes "03/05/2015 05:30 AM".
							df5.setTimeZone(TimeZone.getTimeZone("UTC"));
							
							// Get filename
							String fromDate1 = df4.format(df5.parse(fromDate));
							String toDate1 = df4.format(df5.parse(toDate));
							
							// Spaces become underscores and slashes and colons are dropped, e.g.
							// "Ignition_AB12CD_03052015_0530_AM_TO_03052015_1129_PM.xls", with
							// vehicle spaces removed.
							String fileName = "Ignition_" + vehicle.replaceAll(" ", "") + "_" + fromDate1.replaceAll(" ", "_").replaceAll("/", "").replaceAll(":", "") + "_TO_" + toDate1.replaceAll(" ", "_").replaceAll("/", "").replaceAll(":", "") + ".xls";
							
							Intent i = new Intent(instance, IgnitionReportsActivity.class);
							i.putExtra("Report", obj.toString());
							i.putExtra("Vehicle", vehicle);
							i.putExtra("FileName", fileName);
							startActivity(i);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						web.showErrorDialog("Oops", "Something went wrong, please try again", true);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable e)
				{
					dialog.dismiss();
					web.showErrorDialog("Oops", "Something went wrong, please try again", true);
				}
			});
		}
	}
	
	/**
	 * Same flow as fetchIgnitionReport against the summary endpoint, opening
	 * SummaryReportsActivity with a "Summary_" file name.
	 */
	public void fetchSummaryReport(String imei, final String fromDate, final String toDate, final String vehicle)
	{
		if(!web.isConnected())
			web.showErrorDialog("Oops", "Please check your internt connection.", true);
		else
		{
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			
			params.put("imei", imei);
			params.put("fromdate", fromDate);
			params.put("todate", toDate);
			
			Log.e("Report Param", "Imei - " + imei);
			Log.e("Report Param", "From Date - " + fromDate);
			Log.e("Report Param", "To Date - " + toDate);
			
			client.setTimeout(50000);
			
			dialog = web.showProgressDialog();
			client.setMaxRetriesAndTimeout(0, 20);
	
			client.get("http://fleettracker.example/getsummaryreport.aspx", params, new AsyncHttpResponseHandler()
			{
				JSONObject response;
				JSONArray obj;
				String xml;
	
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					dialog.dismiss();
					
					try
					{
						xml = new String(responseBody);
						
						// Log the xml response
						Log.e("ReportResponseXML", xml);
						
						if(xml.equalsIgnoreCase("<NewDataSet />"))
							web.showErrorDialog("Oops", "No records within given search parameters", true);
						else
						{
							response = XML.toJSONObject(xml);
							
							obj = new JSONArray();
								
							try
							{
								obj = response.getJSONObject("NewDataSet").getJSONArray("Table");
							}
							catch (JSONException e1)
							{
								JSONObject temp = response.getJSONObject("NewDataSet").getJSONObject("Table");
								obj.put(temp);
							}
							
							Log.e("ReportResponse", response.toString());
							
							SimpleDateFormat df4 = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
							
							// Get Time zone offset
							SimpleDateFormat df5 = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH);
							df5.setTimeZone(TimeZone.getTimeZone("UTC"));
							
							// Get filename
							String fromDate1 = df4.format(df5.parse(fromDate));
							String toDate1 = df4.format(df5.parse(toDate));
							
							String fileName = "Summary_" + vehicle.replaceAll(" ", "") + "_" + fromDate1.replaceAll(" ", "_").replaceAll("/", "").replaceAll(":", "") + "_TO_" + toDate1.replaceAll(" ", "_").replaceAll("/", "").replaceAll(":", "") + ".xls";
							
							Intent i = new Intent(instance, SummaryReportsActivity.class);
							i.putExtra("Report", obj.toString());
							i.putExtra("Vehicle", vehicle);
							i.putExtra("FileName", fileName);
							startActivity(i);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						web.showErrorDialog("Oops", "Something went wrong, please try again", true);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable e)
				{
					dialog.dismiss();
					web.showErrorDialog("Oops", "Something went wrong, please try again", true);
				}
			});
		}
	}
			
	/**
	 * Uses the static search field's window token whichever activity is passed; the activity only
	 * supplies the system service.
	 */
	public static void hideSoftKeyboard(Activity activity)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}
	
	public static void showSoftKeyboard(Activity activity)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(et_search, 0);
	}
	
	/**
	 * Zooms to level 18 on a vehicle, opens its marker's info window, scrolls the list to the top
	 * with the header reset, then selects its row.
	 */
	public void zoomToLocation(int position)
	{
		hideSoftKeyboard(instance);
		
		VehicleChildListItem item = vehicleList.get(position).getChildren().get(0);
		final CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatitude(), item.getLongitude()), 18);
        googleMap.animateCamera(center);
        // Relies on markerList being index-aligned with vehicleList, as loadMap builds it.
        markerList.get(position).showInfoWindow();
        
        list.setSelection(0);
        
		originalParams.setMargins(0, 0, 0, 0);
		parallaxHeader.setLayoutParams(originalParams);
			
		// Plus one skips the header view at list index 0.
		final int listPosition = position+1;
		
		// Invoke CountDownTimer so that all vehicles collapse before any group is selected
		// Otherwise the count of list view header becomes wrong
        new CountDownTimer(200, 100)
        {
			@Override
			public void onTick(long millisUntilFinished) { }
			
			@Override
			public void onFinish()
			{
				for(int i = 0; i < vehicleList.size(); i++)
					list.collapseGroup(i);
				
				list.setItemChecked(listPosition, true);
			}
		}.start();
	}
	
	/**
	 * Collapses every vehicle, scrolls to the top and puts the parallax header back at zero
	 * margin.
	 */
	public void setSingleTop()
	{
		for(int i = 0; i < vehicleList.size(); i++)
			list.collapseGroup(i);
		
		list.setSelection(0);
		
		originalParams.setMargins(0, 0, 0, 0);
		parallaxHeader.setLayoutParams(originalParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_parallax);
		
		// Finishing an earlier instance before replacing the static reference keeps a single live
		// main screen.
		if(getInstance() != null)
			getInstance().finish();
		
		instance = this;
		
		// Google Client API
        mGoogleApiClient = new GoogleApiClient.Builder(instance)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .useDefaultAccount()
                .build();
        mGoogleApiClient.connect();
		
		// Calls update every 60 seconds for up to 24 hours; started in onStart and cancelled in
		// onStop, so polling runs only while the screen is visible.
		ct = new CountDownTimer(24 * 60 * 60 * 1000, 60 * 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				update();
			}
			
			@Override
			public void onFinish() { }
		};
		
		preferences = getSharedPreferences("TrackPro", Context.MODE_PRIVATE);
		editor = preferences.edit();

		menu = (ImageView) findViewById(R.id.imageView1);
		search = (ImageView) findViewById(R.id.imageView2);
		changeMapType = (ImageView) findViewById(R.id.imageView3);
		reset = (ImageView) findViewById(R.id.imageViewReset);
		list = (MyExpandableListView) findViewById(R.id.vehicleList);
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		parallaxHeader = findViewById(R.id.header);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		changeMapType.setVisibility(View.INVISIBLE);
		// Transparent header added as the first list row, so the map behind shows through above
		// the vehicles.
		header = inflater.inflate(R.layout.transparent_header, list, false);
		
		changeMapType.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMapTypeSelectorDialog();			
			}
		});
		
		header.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.e("Header", "Touched - " + event.getActionMasked());
				// Marks the header as touched for every action except ACTION_UP; returning false
				// lets the touch continue to the list.
				if(event.getActionMasked() == MotionEvent.ACTION_UP)
					MyExpandableListView.headerTouched = false;
				else
					MyExpandableListView.headerTouched = true;
				return false;
			}
		});

		adapter = new VehicleExpandableListViewAdapter(instance, vehicleList, instance);
		// The header is added before setAdapter and marked not selectable.
		list.addHeaderView(header, null, false);
		list.setOnScrollListener(this);
		list.setAdapter(adapter);
		list.setOnGroupClickListener(new OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView listview, View v, int position, long id)
			{
				// Group clicks are consumed, so tapping a group neither expands nor collapses it.
				return true;
			}
		});

		title = (TextView) findViewById(R.id.textView1);
		title.setTypeface(TrackProApplication.tf);
		et_search = (AutoCompleteTextView) findViewById(R.id.editTextSearch);
		et_search.setThreshold(1);
		
		web = new WebHelper(instance, rootLayout);
		helper = new MenuHelper(instance, menu);
		// This params object is shared with the header view, so setting its margins later and
		// passing it back resets the parallax offset.
		originalParams = (FrameLayout.LayoutParams) parallaxHeader.getLayoutParams();

		/* Google Map Stuff */
		if (googleMap == null)
		{
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		}
		
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);  	// NORMAL: Basic road map. Shows roads, some features built by humans, and important natural features like rivers. Road and feature labels are also visible.
															// HYBRID: Satellite photograph data with road maps added. Road and feature labels are also visible.
															// SATELLITE: Satellite photograph.
															// TERRAIN: Topographic data. The map includes colors, contour lines and labels, and perspective shading. Some roads and labels are also visible.
															// NONE: No base map tiles.

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (loc == null)
		{
			latitude = null;
			longitude = null;
		}
		else
		{
			latitude = loc.getLatitude() + "";
			longitude = loc.getLongitude() + "";
		}

		if (latitude != null && longitude != null)
			myPosition = new LatLng(loc.getLatitude(), loc.getLongitude());

		// Get Vehicle list
		try
		{
			// Data stored by an earlier run is shown straight away; with no stored response the
			// JSONArray constructor throws and the screen starts empty until the first update.
			response = new JSONArray(preferences.getString("Response", ""));
			loadVehicleList(false);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		// Toggle Search option
		search.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchState = true;
				search.setVisibility(View.INVISIBLE);
				title.setVisibility(View.INVISIBLE);
				et_search.setVisibility(View.VISIBLE);
				et_search.setText("");
				et_search.requestFocus();
				reset.setVisibility(View.VISIBLE);
				showSoftKeyboard(instance);
			}
		});
		
		// Reset clears the search text, scrolls the list to the top, ends any geo search and
		// rebuilds everything from the stored response.
		reset.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_search.setText("");
				
				list.setSelection(0);
				
				originalParams.setMargins(0, 0, 0, 0);
				parallaxHeader.setLayoutParams(originalParams);
				
				try
				{
					geoSearchState = false;
					loadVehicleList(false);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		});
		
		// Handle Search item click
		et_search.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The selected text is matched against vehicle names ignoring case; with no match
				// pos stays 0 and the first vehicle is selected.
				int pos = 0;
				
				String name = et_search.getText().toString();
				Log.e("Search selected", name);
				
				for(int i = 0; i < vehicleList.size(); i++)
				{
					if(vehicleList.get(i).getName().equalsIgnoreCase(name))
					{
						pos = i;
						break;
					}
				}
				
				hideSoftKeyboard(instance);
				
				list.setSelection(pos);
				
				final int listPosition = pos+1;
				
				Log.e("Search Position", "" + pos);
				
		        // A 200 ms delay lets the list settle before collapsing all groups and checking
		        // the row; listPosition adds one for the header.
		        new CountDownTimer(200, 100)
		        {
					@Override
					public void onTick(long millisUntilFinished) { }
					
					@Override
					public void onFinish()
					{
						for(int i = 0; i < vehicleList.size(); i++)
							list.collapseGroup(i);
						
						list.setItemChecked(listPosition, true);
					}
				}.start();
			}
		});
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ct.start();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		ct.cancel();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		mGoogleApiClient.disconnect();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Clears the header flag before each touch dispatch; the header's own listener sets it
		// again if this touch lands on the header.
		MyExpandableListView.headerTouched = false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings)
			return true;

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A one-shot flag set elsewhere in preferences; it is cleared and committed before the geo
		// search dialog opens, so it shows once per request.
		if(preferences.getBoolean("ShowGeoSearch", false))
		{
			editor.putBoolean("ShowGeoSearch", false);
			editor.commit();
			
			showGeoSearchDialog();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parallaxHeader.getLayoutParams();
		// Moves the map header by half of the list header's scroll offset, so it scrolls at half
		// speed; a header top of -200 px gives a top margin of -100 px.
		params.setMargins(0, header.getTop() / 2, 0, 0);
		parallaxHeader.setLayoutParams(params);
	}
}
