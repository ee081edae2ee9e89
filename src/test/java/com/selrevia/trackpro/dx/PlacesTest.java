/*
 * Covers the points-of-interest search from a vehicle and the geo search from the side menu, after
 * logging in. categories opens a vehicle's category dialog and find presses its positive button.
 * geoSearch reaches the geo search dialog, types a place and takes the first suggestion from the
 * places service; search then enters a radius and submits. The error helpers wait for a new dialog
 * that has a message field, and a stopped service is restarted in a finally block so later tests
 * are unaffected.
 */
package com.selrevia.trackpro.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.PlacesService;

public class PlacesTest extends AppTestBase
{
	// POI on a vehicle -> the categories dialog
	static AlertDialog categories(MainActivity main, int vehicle)
	{
		VehicleListTest.child(main, vehicle).findViewById(R.id.textViewPOI).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void find(AlertDialog categories)
	{
		categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String poiError(MainActivity main, int vehicle, int category)
	{
		AlertDialog dialog = categories(main, vehicle);
		// A negative category leaves every item unchecked.
		if (category >= 0)
			shadowOf(dialog).clickOnItem(category);
		Dialog before = ShadowDialog.getLatestDialog();
		find(dialog);
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null);
		return dialogMessage();
	}

	@Test
	public void pointsOfInterestAroundAVehicleSortedByDistance()
	{
		MainActivity main = loginDemo();
		AlertDialog dialog = categories(main, 0);
		ListView items = dialog.getListView();
		
		shadowOf(dialog).clickOnItem(0);
		for (int i = 0; i < items.getCount(); i++)
			assertTrue(items.isItemChecked(i));
		shadowOf(dialog).clickOnItem(3);
		assertTrue(!items.isItemChecked(0) && !items.isItemChecked(3) && items.isItemChecked(4));
		shadowOf(dialog).clickOnItem(3);
		shadowOf(dialog).clickOnItem(0);
		assertTrue(items.isItemChecked(0) && items.isItemChecked(3));
		find(dialog);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		POIActivity poi = next(main, POIActivity.class);
		
		assertEquals(11, poi.list.getAdapter().getCount());
		double last = 0;
		for (int i = 0; i < poi.poiList.size(); i++)
		{
			// Each distance reads like "1.2 km"; the number before " km" must not fall below the
			// previous one and stays at most 5.
			double distance = Double.parseDouble(poi.poiList.get(i).getDistance().split(" km")[0]);
			assertTrue(distance >= last && distance <= 5);
			last = distance;
		}
		GoogleMap map = VehicleListTest.map(poi);
		// There are 12 markers: the vehicle's comes first with its info window open, then one for
		// each of the 11 points.
		assertEquals(12, map.getMarkers().size());
		assertEquals("KA 01 AB 1234", map.getMarkers().get(0).getTitle());
		assertTrue(map.getMarkers().get(0).isInfoWindowShown());
		assertEquals(7000, map.getCircles().get(0).getRadius(), 0);
		
		shadowOf(poi.list).performItemClick(2);
		assertEquals(new LatLng(poi.poiList.get(2).getLatitude(), poi.poiList.get(2).getLongitude()), map.getCameraPosition().target);
		// Clicking row 2 moves the camera to that point and opens marker 3, because marker 0 is
		// the vehicle's.
		assertTrue(map.getMarkers().get(3).isInfoWindowShown());
		
		// Reset keeps all 12 markers and reopens the vehicle's info window.
		poi.reset.performClick();
		assertEquals(12, map.getMarkers().size());
		assertTrue(map.getMarkers().get(0).isInfoWindowShown());
	}

	@Test
	@Config(qualifiers = "es")
	public void pointsOfInterestSortOnADeviceWithADecimalComma()
	{
		MainActivity main = loginDemo();
		AlertDialog dialog = categories(main, 0);
		shadowOf(dialog).clickOnItem(0);
		find(dialog);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(11, next(main, POIActivity.class).poiList.size());
	}

	@Test
	public void pointsOfInterestErrors() throws Exception
	{
		// fleet2's vehicle 0 finds nothing in category 0, which gives the empty-result message.
		MainActivity main = login("fleet2", "fleet456");
		
		assertEquals("Please select atleast one category", poiError(main, 0, -1));
		assertEquals("No points found matching the selected criteria", poiError(main, 0, 0));
		PlacesService.stop();
		try
		{
			assertEquals("Something went wrong, please try again", poiError(main, 0, 0));
		}
		finally
		{
			PlacesService.start();
		}
		LoginTest.offline();
		// The offline message here reads "device internet connection", unlike the login wording.
		assertEquals("Please check your device internet connection.", poiError(main, 0, 0));
	}

	// Side menu -> Geo Search -> the vehicle list shows the geo search dialog when it resumes
	static Dialog geoSearch(MainActivity main, String place)
	{
		main.findViewById(R.id.imageView1).performClick();
		idleFor(300);
		((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
		idleFor(300);
		controller.pause().resume();
		Dialog dialog = ShadowDialog.getLatestDialog();
		AutoCompleteTextView location = (AutoCompleteTextView) dialog.findViewById(R.id.autoCompleteTextView1);
		location.setText(place);
		// Suggestions arrive over the network; once any exist, the first is chosen by calling the
		// listener directly with null views.
		waitFor(() -> location.getAdapter().getCount() > 0);
		location.getOnItemClickListener().onItemClick(null, null, 0, 0);
		return dialog;
	}

	static void search(Dialog dialog, String radius)
	{
		((EditText) dialog.findViewById(R.id.editText1)).setText(radius);
		Dialog before = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.textView1).performClick();
		// Done when a newer dialog has either closed again or has textView2, the error dialog's
		// message field; a successful search leaves no message to wait for.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && (!ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null));
	}

	@Test
	public void geoSearchKeepsTheVehiclesWithinTheRadius()
	{
		MainActivity main = loginDemo();
		
		search(geoSearch(main, "mg road"), "2");
		
		// A 2 km radius around "mg road" keeps one of the demo account's 4 vehicles.
		assertEquals(1, main.vehicleList.size());
		assertEquals("KA 01 AB 1234", main.vehicleList.get(0).getName());
		assertEquals(1, main.searchAdapter.getCount());
		GoogleMap map = VehicleListTest.map(main);
		assertEquals(1, map.getMarkers().size());
		Circle circle = map.getCircles().get(0);
		// The radius in km becomes a circle in metres: 2 gives 2000.
		assertEquals(2000, circle.getRadius(), 0);
		assertEquals(Color.RED, circle.getStrokeColor());
		
		main.reset.performClick();
		assertEquals(4, main.vehicleList.size());
	}

	@Test
	public void geoSearchNeedsARadiusAndReloadsAllWhenNoneIsNear()
	{
		MainActivity main = loginDemo();
		
		Dialog dialog = geoSearch(main, "connaught");
		dialog.findViewById(R.id.textView1).performClick();
		assertEquals("Please enter radius.", dialogMessage());
		
		search(dialog, "5");
		assertEquals("No vehicles found", dialogMessage());
		// With no vehicle within 5 km, the list and the map go back to all 4 vehicles.
		assertEquals(4, main.vehicleList.size());
		assertEquals(4, VehicleListTest.map(main).getMarkers().size());
	}
}
