package com.selrevia.trackpro.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.FleetServer;

public class VehicleListTest extends AppTestBase
{
	/**
	 * The demo account's vehicles in list order; the tests index it by group position, and marker
	 * i must belong to the same vehicle.
	 */
	static final String[] NAMES = { "KA 01 AB 1234", "KA 03 MN 5678", "KA 05 CD 9012", "KA 51 EF 3456" };

	static GoogleMap map(Activity activity)
	{
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static View group(MainActivity main, int position, boolean expanded)
	{
		// Passing null as convertView builds a fresh view on every call, so a view shows the state
		// it was built in; to collapse a group, ask again with expanded true.
		return main.list.getExpandableListAdapter().getGroupView(position, expanded, null, main.list);
	}

	static View child(MainActivity main, int position)
	{
		// Each vehicle has a single detail row, child 0, and it is passed as the last child.
		return main.list.getExpandableListAdapter().getChildView(position, 0, true, null, main.list);
	}

	@Test
	public void eachVehicleHasItsRowStatusDotAndMarker()
	{
		MainActivity main = loginDemo();
		// Both arrays run parallel to NAMES: vehicle i must show dot i and a marker of hue i, so
		// the third vehicle gets the red dot and HUE_RED, and the fourth gets the gray dot with an
		// azure marker.
		int[] dots = { R.drawable.dot_green, R.drawable.dot_orange, R.drawable.dot_red, R.drawable.dot_gray };
		float[] hues = { BitmapDescriptorFactory.HUE_GREEN, BitmapDescriptorFactory.HUE_ORANGE, BitmapDescriptorFactory.HUE_RED, BitmapDescriptorFactory.HUE_AZURE };
		ExpandableListAdapter adapter = main.list.getExpandableListAdapter();
		
		assertEquals(4, adapter.getGroupCount());
		assertEquals(4, map(main).getMarkers().size());
		for (int i = 0; i < 4; i++)
		{
			View group = group(main, i, false);
			assertEquals(NAMES[i], text(group, R.id.textViewName));
			// Two-digit day, three-letter month and four-digit year, then a comma and hh:mm:ss.
			assertTrue(text(group, R.id.textViewTime).matches("\\d\\d \\w{3} \\d{4}, \\d\\d:\\d\\d:\\d\\d"));
			assertEquals(dots[i], shadowOf(((ImageView) group.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
			Marker marker = map(main).getMarkers().get(i);
			assertEquals(NAMES[i], marker.getTitle());
			// A delta of 0 makes the float hue compare exactly.
			assertEquals(hues[i], marker.getIcon().getHue(), 0);
		}
		
		View child = child(main, 0);
		assertEquals("ON", text(child, R.id.textViewIgnitionValue));
		assertEquals("42.5 km/hr", text(child, R.id.textViewSpeedValue));
		assertEquals("ON", text(child, R.id.textViewACValue));
		assertEquals(NAMES[0], text(child, R.id.textViewVehicleNumberValue));
		assertTrue(text(child, R.id.textViewLocationValue).startsWith("Mahatma Gandhi Road"));
		// The third vehicle's ignition is OFF, which matches its red dot above.
		assertEquals("OFF", text(child(main, 2), R.id.textViewIgnitionValue));
		assertTrue(map(main).getMarkers().get(0).getSnippet().contains("42.5 km/hr"));
		
		// The camera goes to the first vehicle, then to all
		assertNotEquals(map(main).getMarkers().get(0).getPosition(), map(main).getCameraPosition().target);
	}

	@Test
	public void aKnownLastLocationAddsTheIAmHereMarker()
	{
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(12.95);
		here.setLongitude(77.6);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		
		MainActivity main = loginDemo();
		
		Marker me = map(main).getMarkers().get(0);
		assertEquals("I am here", me.getTitle());
		// The icon is made from a resource and not from a hue, so it is checked by resource id.
		assertEquals(R.drawable.icon_me, me.getIcon().getResourceId());
		assertEquals(new LatLng(12.95, 77.6), me.getPosition());
		assertEquals(5, map(main).getMarkers().size());
	}

	@Test
	public void plusMinusExpandsAndCollapsesALoneVehicleComesExpanded()
	{
		MainActivity main = loginDemo();
		
		// imageView1 toggles the group; the second click uses a view built as expanded, matching
		// the list's new state.
		group(main, 1, false).findViewById(R.id.imageView1).performClick();
		assertTrue(main.list.isGroupExpanded(1));
		group(main, 1, true).findViewById(R.id.imageView1).performClick();
		assertFalse(main.list.isGroupExpanded(1));
		
		// fleet2 owns one vehicle, and a list with a single vehicle opens with that group already
		// expanded.
		MainActivity single = login("fleet2", "fleet456");
		assertTrue(single.list.isGroupExpanded(0));
	}

	@Test
	public void locateZoomsToTheVehicleAndShowsItsInfoWindow()
	{
		MainActivity main = loginDemo();
		// The group is expanded first so the test can see that locating collapses it.
		main.list.expandGroup(2);
		idleFor(0);
		
		group(main, 2, false).findViewById(R.id.imageView3).performClick();
		// Lets work posted in the next 200 ms run, so the camera move and the info window are done
		// before they are read.
		idleFor(200);
		
		CameraPosition camera = map(main).getCameraPosition();
		assertEquals(map(main).getMarkers().get(2).getPosition(), camera.target);
		// The camera must zoom to 18 on the vehicle's own position, not on the centre of all
		// vehicles.
		assertEquals(18, camera.zoom, 0);
		assertTrue(map(main).getMarkers().get(2).isInfoWindowShown());
		assertFalse(main.list.isGroupExpanded(2));
		assertEquals(View.VISIBLE, main.changeMapType.getVisibility());
	}

	@Test
	public void refreshEveryMinuteShowsTheServersNewData() throws Exception
	{
		MainActivity main = loginDemo();
		idleFor(0);
		CameraPosition camera = map(main).getCameraPosition();
		try
		{
			// This edits the static server data shared by every test, so the finally block must
			// reload it or later tests would see the new address.
			FleetServer.data().getJSONObject("users").getJSONObject("demo").getJSONArray("vehicles").getJSONObject(0).put("add", "Cubbon Park, Bengaluru");
			// Moving the clock a minute ahead starts the refresh; the new data comes later, so the
			// test polls until the list model holds the new address.
			idleFor(60000);
			waitFor(() -> main.vehicleList.get(0).getChildren().get(0).getLocation().equals("Cubbon Park, Bengaluru"));
		}
		finally
		{
			FleetServer.reload();
		}
		assertTrue(map(main).getMarkers().get(0).getSnippet().endsWith("Cubbon Park, Bengaluru"));
		// The refresh must leave the camera where it was before the minute passed.
		assertEquals(camera, map(main).getCameraPosition());
	}

	@Test
	public void searchFiltersByNameAndPickingSelectsTheRow()
	{
		MainActivity main = loginDemo();
		main.search.performClick();
		// et_search is static on MainActivity, so it is read through the class and not through
		// main.
		assertEquals(View.VISIBLE, MainActivity.et_search.getVisibility());
		
		// "ka05" must match "KA 05 CD 9012", so the filter is expected to ignore case and spaces.
		MainActivity.et_search.setText("ka05");
		waitFor(() -> MainActivity.et_search.getAdapter().getCount() == 1);
		assertEquals(NAMES[2], main.searchAdapter.getItem(0).getName());
		
		MainActivity.et_search.setText("zz99");
		// A text that matches no vehicle must switch the field to the invalid background.
		waitFor(() -> shadowOf(MainActivity.et_search.getBackground()).getCreatedFromResId() == R.drawable.bg_search_invalid);
		
		MainActivity.et_search.setText(NAMES[2]);
		// Picking suggestion 0 must select that vehicle in the list, which the test expects at
		// checked position 3.
		MainActivity.et_search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		idleFor(200);
		assertEquals(3, main.list.getCheckedItemPosition());
		
		// Reset must clear the field and bring back all four vehicles.
		main.reset.performClick();
		assertEquals("", MainActivity.et_search.getText().toString());
		assertEquals(4, main.vehicleList.size());
		
		// Back while searching only hides the field and shows the search button again; it does not
		// ask about exiting.
		main.onBackPressed();
		assertEquals(View.INVISIBLE, MainActivity.et_search.getVisibility());
		assertEquals(View.VISIBLE, main.search.getVisibility());
	}

	@Test
	public void mapTypeDialogSetsTheChosenType()
	{
		MainActivity main = loginDemo();
		idleFor(0);
		main.changeMapType.performClick();
		
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Select Map Type", dialog.getTitle().toString());
		// The dialog opens with the current type checked, index 0 at first and 1 once satellite
		// was picked; index 3 gives hybrid.
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		dialog.clickOnItem(1);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(main).getMapType());
		
		main.changeMapType.performClick();
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(main).getMapType());
	}

	@Test
	public void shareSendsTheVehiclesNumberLocationAndLink()
	{
		MainActivity main = loginDemo();
		
		// textViewMap shares the first vehicle as plain text through an ACTION_SEND intent.
		child(main, 0).findViewById(R.id.textViewMap).performClick();
		
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("Vehicle No: " + NAMES[0]));
		assertTrue(text.contains("Location :Mahatma Gandhi Road"));
		// The link's saddr carries the first vehicle's latitude and longitude.
		assertTrue(text.contains("http://maps.google.com/maps?saddr=12.9752,77.6095"));
	}

	@Test
	public void backAtTheTaskRootAsksBeforeExiting()
	{
		MainActivity main = loginDemo();
		
		main.onBackPressed();
		assertEquals("Are you sure you want to exit the app?", dialogMessage());
		// textView4 must leave the activity running, and textView3 must finish it.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView4).performClick();
		assertFalse(main.isFinishing());
		
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
		assertTrue(main.isFinishing());
	}
}
