/*
 * Robolectric tests that drive the report flow end to end and check what it produces. The flow
 * starts from the first vehicle's detail row after the demo login and picks Ignition or Summary
 * from a list dialog. It then sets From and To through two date pickers and presses fetch. The
 * helpers nest: open calls fetch, which calls pickDate twice, then waits for the report activity.
 * The tests read that activity's rows, the HTML page it wrote to external storage and loaded in
 * its WebView, and the Excel sheet that download reads back with jxl.
 */
package com.selrevia.trackpro.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ReportsTest extends AppTestBase
{
	// Picks a date some days back through the date picker behind the given icon
	static void pickDate(Dialog dateDialog, int icon, int daysBack)
	{
		// The picker is then taken as the latest dialog, so it has to be the one this click
		// opened; idleFor(0) runs between the two.
		dateDialog.findViewById(icon).performClick();
		idleFor(0);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// The offset is negated, so 3 gives three days before today and 0 gives today; the
		// Calendar month is 0-based, as DatePickerDialog.updateDate expects.
		c.add(Calendar.DAY_OF_MONTH, -daysBack);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The positive button hands the chosen date to the listener the app gave the picker;
		// without this click the date dialog keeps its old value.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
	}

	// Reports on the first vehicle -> Ignition (0) or Summary (1) -> dates -> Fetch
	static Dialog fetch(MainActivity main, int report, int fromDaysBack, int toDaysBack)
	{
		VehicleListTest.child(main, 0).findViewById(R.id.textViewReports).performClick();
		// The item index is the report argument, so its order in the list dialog matters.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(report);
		// Both pickers are opened from this dialog, and it is returned so a caller can check that
		// it is still showing after a refused fetch.
		Dialog dateDialog = ShadowDialog.getLatestDialog();
		pickDate(dateDialog, R.id.imageViewFrom, fromDaysBack);
		pickDate(dateDialog, R.id.imageViewTo, toDaysBack);
		dateDialog.findViewById(R.id.textView1).performClick();
		return dateDialog;
	}

	// Rows start at ages before now: a range from N days back holds the same rows at any time of day
	static <T extends Activity> T open(int report, Class<T> cls, int daysBack)
	{
		MainActivity main = loginDemo();
		// The To date is always today (0 days back), so daysBack alone sets how wide the range is.
		fetch(main, report, daysBack, 0);
		// Only once the report activity's start intent is queued is next given the expected class.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, cls);
	}

	static String page(String name, Activity activity) throws Exception
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.selrevia.trackpro.dx/Html");
		File html = new File(folder, name);
		// The WebView must have loaded exactly this file URL, so the file read below is the page
		// that was shown.
		assertEquals("file://" + html.getAbsolutePath(), shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
		// The script and font must sit beside the page; the size floor rules out an empty or
		// cut-short jQuery copy.
		assertTrue(new File(folder, "jQuery-2.1.4.min.js").length() > 80000);
		assertTrue(new File(folder, "dosis_regular.otf").length() > 0);
		// The bytes are decoded with the platform default charset.
		return new String(Files.readAllBytes(html.toPath()));
	}

	@Test
	public void ignitionReportShowsTheVehiclesRowsInTheRange() throws Exception
	{
		// From three days back to today: the demo data gives two ignition rows for the first
		// vehicle in that range.
		IgnitionReportsActivity report = open(0, IgnitionReportsActivity.class, 3);
		
		assertEquals("KA 01 AB 1234", report.vehicle.getText().toString());
		assertEquals(2, report.itemList.size());
		// The expected text has two spaces between the hours and the minutes.
		assertEquals("0 hours  45 mins", report.itemList.get(0).getDuration());
		assertEquals("18.4 Km", report.itemList.get(0).getDistance());
		String html = page("ignition.html", report);
		assertTrue(html.contains("<h3>Vehicle No - KA 01 AB 1234</h3>"));
		// An ampersand in a location must come out escaped as &amp; in the page.
		assertTrue(html.contains("Richmond Road &amp; Residency Road"));
	}

	@Test
	@Config(qualifiers = "es")
	public void ignitionReportOnADeviceInAnotherLanguage()
	{
		// The same three-day range under Spanish device resources must still give both rows, so
		// nothing the app sends or parses may depend on the device language.
		assertEquals(2, open(0, IgnitionReportsActivity.class, 3).itemList.size());
	}

	@Test
	public void summaryReportShowsTheVehiclesDaysInTheRange() throws Exception
	{
		// From two days back to today gives a single summary day.
		SummaryReportsActivity report = open(1, SummaryReportsActivity.class, 2);
		
		assertEquals(1, report.itemList.size());
		assertEquals("3 hours  30 mins", report.itemList.get(0).getDuration());
		// Only the end is checked, because the time in front of the address changes with when the
		// test runs.
		assertTrue(report.itemList.get(0).getStartTime().endsWith(": Trinity Circle, Bengaluru"));
		assertTrue(page("summary.html", report).contains("<th style=\"min-width: 150px;\">Journey Start</th>"));
	}

	static Sheet download(Activity report, String folder) throws Exception
	{
		report.findViewById(R.id.imageView2).performClick();
		// The sheet's name comes from the FileName extra the report activity was started with, and
		// it lands in a folder per report type.
		File xls = new File(Environment.getExternalStorageDirectory(), "TrackPro Dx/Reports/" + folder + "/" + report.getIntent().getStringExtra("FileName"));
		assertEquals("Excel file saved at location " + xls.getAbsolutePath(), dialogMessage());
		return Workbook.getWorkbook(xls).getSheet(0);
	}

	@Test
	public void excelDownloadWritesEachReportsRows() throws Exception
	{
		Sheet ignition = download(open(0, IgnitionReportsActivity.class, 3), "Ignition");
		assertEquals("Status", ignition.getCell(0, 0).getContents());
		// jxl counts the header row, so 3 rows means a header and the two ignition rows; getCell
		// takes the column first, so (5, 1) is the duration of the first data row.
		assertEquals(3, ignition.getRows());
		assertEquals("0 hours  45 mins", ignition.getCell(5, 1).getContents());
		
		Sheet summary = download(open(1, SummaryReportsActivity.class, 2), "Summary");
		assertEquals("Journey Start", summary.getCell(1, 0).getContents());
		// A header plus the one summary day; (4, 1) is that day's distance.
		assertEquals(2, summary.getRows());
		assertEquals("88.1 Km", summary.getCell(4, 1).getContents());
	}

	@Test
	public void reversedDatesAndEmptyRangesAreRefused()
	{
		MainActivity main = loginDemo();
		
		// From today to three days back is a reversed range, so the error shows and the date
		// dialog stays open.
		Dialog dateDialog = fetch(main, 0, 0, 3);
		assertEquals("From datetime cannot be after To datetime", dialogMessage());
		assertTrue(dateDialog.isShowing());
		
		// Both ends 29 days back give a one-day range that the demo data leaves empty.
		fetch(main, 1, 29, 29);
		// The empty answer comes later, so the test waits until the latest dialog has a textView2,
		// meaning a message dialog now follows the date dialog.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null);
		assertEquals("No records within given search parameters", dialogMessage());
	}
}
