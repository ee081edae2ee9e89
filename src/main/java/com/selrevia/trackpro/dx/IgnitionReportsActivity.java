/*
 * Shows an ignition report that arrives as a JSON array in the Report intent extra. onCreate binds
 * the views and then calls loadReport. loadReport turns each entry into an IgnitionListItem in
 * itemList, writes ignition.html with copied jQuery and font assets beside it, and loads that file
 * into the WebView. The download button passes the same itemList to downloadToExcel, so the export
 * reflects the last successful parse. A static instance keeps only the newest activity, and back
 * presses close the side menu, then step through WebView history, then leave.
 */
package com.selrevia.trackpro.dx;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrevia.trackpro.dx.POJO.IgnitionListItem;
import com.selrevia.trackpro.dx.adapters.IgnitionCustomListViewAdapter;
import com.selrevia.trackpro.dx.menu.MenuHelper;
import com.selrevia.trackpro.dx.web.WebHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IgnitionReportsActivity extends Activity 
{
	ImageView menu,download;
	TextView title,vehicle;
	ListView list;
	IgnitionCustomListViewAdapter adapter;
	WebHelper web;
	LinearLayout rootLayout;
	WebView wv;
	/**
	 * Parsed report rows, rebuilt by loadReport and read by the list adapter, the HTML table and
	 * the Excel export.
	 */
	ArrayList<IgnitionListItem> itemList = new ArrayList<IgnitionListItem>();
	/**
	 * Newest created activity, or null before the first onCreate; onCreate finishes any earlier
	 * one before replacing it.
	 */
	static IgnitionReportsActivity instance;
	MenuHelper helper;
	
	public static IgnitionReportsActivity getInstance()
	{
		return instance;
	}
	
	public void onBackPressed()
	{
		if(helper.isShown())
			helper.toggleLeft();
		else
		{
			if(wv.canGoBack())
				wv.goBack();
			else
				super.onBackPressed();
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so callers
	 * must close both.
	 */
	private void copyFile(InputStream in,OutputStream out) throws IOException 
	{
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1)
	    {
	      out.write(buffer, 0, read);
	    }
	}
	
	// Copies the jQuery script and the report font next to the generated HTML file
	public void loadJQueryFile()
	{
		// Both assets land in the Html folder so the relative script and font URLs in
		// ignition.html resolve when it is opened by file URL. Each copy has its own try and
		// finally, so a failed jQuery copy still lets the font copy run; errors are only logged.
		// The folder must already exist, which loadReport ensures before calling this.
		AssetManager assetManager = getAssets();
		InputStream in = null;
		OutputStream out = null;
		String filename = "jQuery-2.1.4.min.js";
		try {
		    in = assetManager.open(filename);
		    File outFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.selrevia.trackpro.dx/Html",filename);
		    out = new FileOutputStream(outFile);
		    copyFile(in, out);
		} catch(IOException e) {
		    Log.e("tag", "Failed to copy asset file: " + filename, e);
		} 
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// NOOP
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// NOOP
				}
			}
		}
		filename = "dosis_regular.otf";
		in = null;
		out = null;
		try {
		    in = assetManager.open("fonts/" + filename);
		    File outFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.selrevia.trackpro.dx/Html",filename);
		    out = new FileOutputStream(outFile);
		    copyFile(in, out);
		} catch(IOException e) {
		    Log.e("tag", "Failed to copy asset file: " + filename, e);
		} 
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// NOOP
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// NOOP
				}
			}
		}
	}
	
	/**
	 * A missing Status, StartLocation or StartTime key throws JSONException and a malformed time
	 * throws ParseException; onCreate turns both into an error dialog.
	 */
	public void loadReport() throws JSONException, ParseException
	{
		String data = getIntent().getStringExtra("Report");
		JSONArray details = new JSONArray(data);
		// Cleared first so a repeated call does not append duplicate rows.
		itemList.clear();
		for(int i=0;i<details.length();i++)
		{
			JSONObject mainObj = details.getJSONObject(i);
			String status = mainObj.getString("Status");
			String duration = "N/A";
			String distance = "N/A";
			if(mainObj.has("TotalTime"))
			{
				duration = mainObj.getString("TotalTime");

				// TotalTime is taken as minutes: 135 gives 2 hours and 15 mins. A non-numeric
				// value is kept exactly as given.
				try{
					int total = Integer.parseInt(duration);
					int hours = total/60;
					int min = total%60;
					duration = hours + " hours" + "  " + min +" mins";
				}
				catch(NumberFormatException e)
				{
					
				}
			}
			if(mainObj.has("KmTravelled"))
			{
				distance = mainObj.getString("KmTravelled");
				// Keeps at most four characters, so 12.3456 becomes 12.3 Km; NA and N/A get no
				// unit.
				if(distance.length()>4)
				{
					distance = distance.substring(0, 4);
				}
				if(!(distance.equalsIgnoreCase("NA") || distance.equalsIgnoreCase("N/A")))
					distance += " Km";
			}
			String startLocation = mainObj.getString("StartLocation");
			Log.e("JSONEXcPosition",i+"");
			String endLocation = "N/A";
			// Stop entries show N/A as end location even when the entry has one.
			if(!status.equalsIgnoreCase("Stop") && mainObj.has("EndLocation"))
			{
				endLocation = mainObj.getString("EndLocation");
			}
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
			// Text from the first + onward is dropped and T becomes a space so the value fits
			// format1; it is then rewritten as day, short month, year and time.
			String startTime = mainObj.getString("StartTime").split(Pattern.quote("+"))[0].replaceAll("T", " ");
			startTime = format2.format(format1.parse(startTime));
			String endTime = "N/A";
			// NA, N/A and one fixed placeholder timestamp are all treated as no end time and leave
			// N/A.
			if(mainObj.has("EndTime") && !(mainObj.getString("EndTime").equalsIgnoreCase("NA") || mainObj.getString("EndTime").equalsIgnoreCase("N/A") || mainObj.getString("EndTime").equalsIgnoreCase("1900-01-01T00:00:00+05:30")))
			{
				endTime = mainObj.getString("EndTime").split(Pattern.quote("+"))[0].replaceAll("T", " ");
				endTime = format2.format(format1.parse(endTime));
			}
			itemList.add(new IgnitionListItem(status, duration, distance, startTime, startLocation, endTime, endLocation));
		}
		
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.selrevia.trackpro.dx/Html");
		if (!mediaStorageDir.exists())
	            mediaStorageDir.mkdirs();
		// Any old ignition.html is deleted and recreated so each load writes into an empty file.
		File file = new File(mediaStorageDir.getAbsolutePath() + "/" + "ignition.html");
		if(file.exists())
			file.delete();
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		loadJQueryFile();
		String reportContent = "";
		for(int i=0;i<itemList.size();i++)
		{
			IgnitionListItem item = itemList.get(i);
			// Every value passes through htmlEncode so text containing < or & cannot break the
			// table; the first cell is a 1-based serial number.
			reportContent+= "<tr><td>" + (i+1) + "</td><td>" + TextUtils.htmlEncode(item.getStatus()) + "</td><td>" + TextUtils.htmlEncode(item.getStartTime()) + "</td><td>" + TextUtils.htmlEncode(item.getStartLocation()) + "</td><td>" + TextUtils.htmlEncode(item.getEndTime()) + "</td><td>" + TextUtils.htmlEncode(item.getEndLocation()) +"</td><td>" + TextUtils.htmlEncode(item.getDuration()) + "</td><td>" + TextUtils.htmlEncode(item.getDistance()) + "</td></tr>";
		}
		OutputStreamWriter writer;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file));
			// The inline script colours each row by its second cell, the status: Stop in red,
			// Moving in green. The header reads the vehicle TextView, so its text must be set
			// before this runs.
			String content = "<!DOCTYPE html>"
				     + "<html>"
				        	+ "<head>"
				        		+ "<style type=\"text/css\">"
				        		+ "@font-face {"
				        		+ "font-family: myFont;"
				        		+ "src: url(dosis_regular.otf);}"
				        		+ "\t*{margin: 0 auto;overflow:auto;text-align:center;font-family:myFont;}table, th, td {border: 1px solid #C3C3C3;border-collapse: collapse;}th{background:#3B78E7;color:#ffffff;}"
				        		+ "h3{color: #3B78E7;text-align: left;position: fixed;left: 0;top: 0;background: #FFF;width: 100%;box-shadow: 0px 2px 10px -8px #000;padding-left: 15;padding-bottom: 15;}"
				        		+ "</style>"
				        		+ "<script src=\"jQuery-2.1.4.min.js\" type=\"text/javascript\"></script>"
				                + "<script type=\"text/javascript\">"
				                + "\t$(document).ready(function () {"
				                + "var table = $('#table'),"
				                + "\trows = table.find('tr'), cells, background, code;"
				                + "for (var i = 0; i < rows.length; i+=1) {"
				                + "cells = $(rows[i]).children('td');"
				                + "\tcode = $(cells[1]).text();"
				                + "switch (code) {"
				                + "case 'Stop':"
				                + "background = '#FF0000';"
				                + "break;"
				                + "case 'Moving':"
				                + "background = '#006A4E';"
				                + "\tbreak;"
				                + "}\t$(rows[i]).css('color', background);}});"
				                + "</script>"
				               + "</head>"
				               + "<body>"
				               + "<h3>Vehicle No - " + TextUtils.htmlEncode(vehicle.getText().toString()) +"</h3><br>"
				               + "<table style=\"width:100%\" id=\"table\"><tr><th style=\"min-width: 50px;\">Sr. no</th><th style=\"min-width: 55px;\">Status</th><th style=\"min-width: 85px;\">Start Time</th><th style=\"min-width: 105px;\">Start Location</th><th style=\"min-width: 80px;\">End Time</th><th style=\"min-width: 105px;\">End Location</th><th style=\"min-width: 75px;\">Duration</th><th style=\"min-width: 70px;\">Distance</th></tr>"
				                + reportContent
				                + "</table>"
				               + "</body>"
				               + "</html>";
			writer.write(content);
			Log.e("htmlContent", content);
			writer.flush();
			writer.close();
			// Loaded only after the writer is flushed and closed, so the WebView sees the complete
			// file.
			wv.loadUrl("file://" + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes itemList to the file named by the FileName extra under the reports folder. Headers go
	 * in row 0 and item i in row i+1 across seven columns, without the serial number the HTML
	 * table has.
	 */
	public void downloadToExcel()
	{
		String fileName = getIntent().getStringExtra("FileName");
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/TrackPro Dx/Reports/Ignition");
		if (!mediaStorageDir.exists())
	            mediaStorageDir.mkdirs();
		File excelFile = new File(mediaStorageDir.getAbsolutePath() + "/" + fileName);
		if(!excelFile.exists())
		{
			try {
				excelFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		WorkbookSettings wbSettings = new WorkbookSettings();
		wbSettings.setLocale(new Locale("en", "EN"));
		WritableWorkbook workbook;
		try {
			workbook = Workbook.createWorkbook(excelFile, wbSettings);
			WritableSheet sheet = workbook.createSheet("Ignition Report", 0);
			try {
				Label label = new Label(0,0,"Status");
				sheet.addCell(label);
				label = new Label(1,0,"Start Time");
				sheet.addCell(label);
				label = new Label(2,0,"Start Location");
				sheet.addCell(label);
				label = new Label(3,0,"End Time");
				sheet.addCell(label);
				label = new Label(4,0,"End Location");
				sheet.addCell(label);
				label = new Label(5,0,"Duration");
				sheet.addCell(label);
				label = new Label(6,0,"Distance");
				sheet.addCell(label);
				for(int i=0;i<itemList.size();i++)
				{
					IgnitionListItem item = itemList.get(i);
					label = new Label(0,i+1,item.getStatus());
					sheet.addCell(label);
					label = new Label(1,i+1,item.getStartTime());
					sheet.addCell(label);
					label = new Label(2,i+1,item.getStartLocation());
					sheet.addCell(label);
					label = new Label(3,i+1,item.getEndTime());
					sheet.addCell(label);
					label = new Label(4,i+1,item.getEndLocation());
					sheet.addCell(label);
					label = new Label(5,i+1,item.getDuration());
					sheet.addCell(label);
					label = new Label(6,i+1,item.getDistance());
					sheet.addCell(label);
				}
			} catch (RowsExceededException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}
			workbook.write();
			try {
				workbook.close();
				// The success dialog appears only if close succeeds.
				web.showErrorDialog("Success", "Excel file saved at location " + excelFile.getAbsolutePath(), true);
			} catch (WriteException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
			web.showErrorDialog("Oops", "Something went wrong, please try again", true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ignition_reports);
		// Keeps a single report screen alive by finishing the previous instance before this one
		// takes the static slot.
		if(getInstance() != null)
		{
			getInstance().finish();
		}
		instance = this;
		menu = (ImageView) findViewById(R.id.imageView1);
		download = (ImageView) findViewById(R.id.imageView2);
		title = (TextView) findViewById(R.id.textView1);
		vehicle = (TextView) findViewById(R.id.textView2);
		list = (ListView) findViewById(R.id.listView1);
		rootLayout = (LinearLayout) findViewById(R.id.rootlayout);
		wv  = (WebView) findViewById(R.id.webView1);
		wv.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = wv.getSettings();
        // Needed for the jQuery row colouring in the generated page.
        webSettings.setJavaScriptEnabled(true);
        // Set before loadReport because the HTML header uses this text.
        vehicle.setText(getIntent().getStringExtra("Vehicle"));
		web = new WebHelper(instance, rootLayout);
		adapter = new IgnitionCustomListViewAdapter(instance, R.layout.ignition_list_item, itemList);
		list.setAdapter(adapter);
		title.setTypeface(TrackProApplication.tf);
		vehicle.setTypeface(TrackProApplication.tf);
		// Created before any back press can arrive, since onBackPressed calls it.
		helper = new MenuHelper(instance, menu);
		try {
			loadReport();
		} catch (JSONException e) {
			e.printStackTrace();
			web.showErrorDialog("Oops", "Something went wrong, please try again", true);
		} catch (ParseException e) {
			e.printStackTrace();
			web.showErrorDialog("Oops", "Something went wrong, please try again", true);
		}
		download.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				downloadToExcel();
			}
			
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reports, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Keeps followed links inside this WebView: the URL is loaded here and returning true stops
	 * the system from handing it to another app.
	 */
	private class MyWebViewClient extends WebViewClient
	{
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
            view.loadUrl(url);
            return true;
        }
	}
}
