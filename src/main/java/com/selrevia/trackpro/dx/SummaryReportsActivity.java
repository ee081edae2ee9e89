/*
 * Turns a JSON array of trip summaries from the launching intent into rows, shows them as an HTML
 * table in a WebView, and can export the same rows to an .xls workbook. onCreate wires up the
 * views and keeps a static reference to the newest instance. It then calls loadReport, which fills
 * itemList, writes summary.html to external storage, copies jQuery and the font next to it through
 * loadJQueryFile, and loads the page. The download button calls downloadToExcel, which reads
 * itemList, so the export holds only the rows that loadReport managed to build.
 */
package com.selrevia.trackpro.dx;

import android.annotation.SuppressLint;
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

import com.selrevia.trackpro.dx.POJO.SummaryListItem;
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

@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
public class SummaryReportsActivity extends Activity {

	ImageView menu, download;
	TextView title, vehicle;
	LinearLayout rootLayout;
	WebHelper web;
	// Rows built by loadReport and reused unchanged by both the HTML page and the Excel export.
	ArrayList<SummaryListItem> itemList = new ArrayList<SummaryListItem>();
	ListView list;
	WebView wv;
	MenuHelper helper;
	// Points at the newest screen; onCreate finishes the earlier one before replacing it, so a new
	// launch closes the previous report screen.
	static SummaryReportsActivity instance;

	public static SummaryReportsActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_summary_reports);
		// The earlier instance is closed before the static reference is overwritten, otherwise it
		// would stay open but unreachable through getInstance.
		if (getInstance() != null) {
			getInstance().finish();
		}
		instance = this;
		menu = (ImageView) findViewById(R.id.imageView1);
		download = (ImageView) findViewById(R.id.imageView2);
		title = (TextView) findViewById(R.id.textView1);
		vehicle = (TextView) findViewById(R.id.textView2);
		list = (ListView) findViewById(R.id.listView1);
		rootLayout = (LinearLayout) findViewById(R.id.rootlayout);
		wv = (WebView) findViewById(R.id.webView1);
		// Link navigation stays inside this WebView because the client loads the URL itself and
		// returns true.
		wv.setWebViewClient(new MyWebViewClient());

		WebSettings webSettings = wv.getSettings();
		// The generated page needs JavaScript for its jQuery script that colours the table rows.
		webSettings.setJavaScriptEnabled(true);

		vehicle.setText(getIntent().getStringExtra("Vehicle"));

		web = new WebHelper(instance, rootLayout);

		title.setTypeface(TrackProApplication.tf);
		vehicle.setTypeface(TrackProApplication.tf);

		helper = new MenuHelper(instance, menu);

		// JSON or date parse failures end in an error dialog instead of a crash; rows added before
		// the failure remain in itemList.
		try {
			loadReport();
		} catch (JSONException e) {
			e.printStackTrace();
			web.showErrorDialog("Oops", "Something went wrong, please try again", true);
		} catch (ParseException e) {
			e.printStackTrace();
			web.showErrorDialog("Oops", "Something went wrong, please try again", true);
		}

		download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadToExcel();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reports, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings)
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the open side menu, then steps back through the WebView history, and
		// only then leaves the screen.
		if (helper.isShown()) {
			helper.toggleLeft();
		} else if (wv.canGoBack()) {
			wv.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}

	}

	// Copies in 1 KB chunks until read returns -1; it closes neither stream, so the caller must
	// close both.
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public void loadJQueryFile() {
		// Copies the jQuery script and the font from the assets next to the generated HTML page.

		AssetManager assetManager = getAssets();
		InputStream in = null;
		OutputStream out = null;
		String filename = "jQuery-2.1.4.min.js";
		try {
			in = assetManager.open(filename);
			// This is the same Html folder that loadReport creates before calling this method. A
			// failed copy is only logged, and the page then loads without its script or font.
			File outFile = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.selrevia.trackpro.dx/Html", filename);
			out = new FileOutputStream(outFile);
			copyFile(in, out);
		} catch (IOException e) {
			Log.e("tag", "Failed to copy asset file: " + filename, e);
		} finally {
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

		// The same copy is repeated for the font, which is read from the assets fonts subfolder.
		filename = "dosis_regular.otf";
		in = null;
		out = null;
		try {
			in = assetManager.open("fonts/" + filename);
			File outFile = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/com.selrevia.trackpro.dx/Html", filename);
			out = new FileOutputStream(outFile);
			copyFile(in, out);
		} catch (IOException e) {
			Log.e("tag", "Failed to copy asset file: " + filename, e);
		} finally {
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

	@SuppressLint("SimpleDateFormat")
	public void loadReport() throws JSONException, ParseException {

		// The "Report" extra must be a JSON array string. Each element needs every key read below,
		// or getString throws JSONException.
		JSONArray reportArray = new JSONArray(getIntent().getStringExtra(
				"Report"));

		String startTime, endTime, startLoc, endLoc, duration, distance;
		int dur;
		itemList.clear();
		for (int i = 0; i < reportArray.length(); i++) {

			JSONObject obj = reportArray.getJSONObject(i);
			// RunDuration is taken as seconds, e.g. 7500 becomes 125 minutes, then 2 hours 5 mins;
			// integer division drops leftover seconds.
			dur = Integer.parseInt(obj.getString("RunDuration"));
			dur = dur / 60;
			int hours = dur / 60;
			int mins = dur % 60;
			duration = hours + " hours" + "  " + mins + " mins";
			distance = obj.getString("DistTravel");
			// Only the first four characters are kept, e.g. "12.3456" becomes "12.3 Km", while "5"
			// stays "5 Km".
			distance = (distance.length() > 4 ? distance.substring(0, 4)
					: distance) + " Km";
			startLoc = obj.getString("StartAddress");
			endLoc = obj.getString("EndAddress");
			// Everything from the first "+" is dropped and every "T" becomes a space, so a value
			// of the form yyyy-MM-ddTHH:mm:ss+offset matches the parse pattern below.
			startTime = obj.getString("DayStartDt").split(
					Pattern.quote("+"))[0].replaceAll("T", " ");
			endTime = obj.getString("DayEndDt").split(Pattern.quote("+"))[0]
					.replaceAll("T", " ");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
			SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy");
			// Each time is reformatted, and the date column comes from parsing that string back
			// and keeping only day, month and year; month names follow the device's default
			// locale.
			startTime = df1.format(df.parse(startTime));
			endTime = df1.format(df.parse(endTime));
			String date = df2.format(df1.parse(startTime));
			// The address is appended after formatting, so the start and end columns each carry
			// both time and place.
			startTime += ": " + startLoc;
			endTime += ": " + endLoc;
			itemList.add(new SummaryListItem(date, duration, distance,
					startTime, endTime));
		}

		File directory = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/com.selrevia.trackpro.dx/Html");

		if (!directory.exists())
			directory.mkdirs();

		// Any old page is deleted so every load writes a fresh summary.html; a failed
		// createNewFile is only logged.
		File file = new File(directory.getAbsolutePath() + "/summary.html");
		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The assets are copied before the page is written and loaded, so the relative src
		// references resolve next to summary.html.
		loadJQueryFile();
		String content = "";
		for (int i = 0; i < itemList.size(); i++) {
			SummaryListItem item = itemList.get(i);
			// Every field is HTML-encoded, so addresses containing characters such as < or &
			// cannot break the table markup.
			content += "<tr><td>" + TextUtils.htmlEncode(item.getDate()) + "</td><td>"
					+ TextUtils.htmlEncode(item.getStartTime()) + "</td><td>"
					+ TextUtils.htmlEncode(item.getEndTime())
					+ "</td><td>" + TextUtils.htmlEncode(item.getDuration()) + "</td><td>"
					+ TextUtils.htmlEncode(item.getDistance()) + "</td></tr>";
		}
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					new FileOutputStream(file));
			// The embedded script colours each row's text by the exact text of its second cell:
			// "Stop" gives red, "Moving" gives green, and anything else gives black.
			outputStreamWriter
					.write("<!DOCTYPE html><html><head><style type=\"text/css\">"
							+ "@font-face {"
							+ "font-family: myFont;"
							+ "src: url(dosis_regular.otf);"
							+ "}"
							+ "\t*{margin: 0 auto;overflow:auto;text-align:center;font-family:myFont;}"
							+ "table, th, td {"
							+ "border: 1px solid #C3C3C3;"
							+ "border-collapse: collapse;"
							+ "}"
							+ "th{background:#3B78E7;color:#ffffff;}"
							+ "h3{"
							+ "color: #3B78E7;"
							+ "text-align: left;"
							+ "position: fixed;"
							+ "left: 0;"
							+ "top: 0;"
							+ "background: #FFF;"
							+ "width: 100%;"
							+ "box-shadow: 0px 2px 10px -8px #000;"
							+ "padding-left: 15;padding-bottom: 15;}"
							+ "</style>"
							+ "<script src=\"jQuery-2.1.4.min.js\" type=\"text/javascript\"></script><script type=\"text/javascript\">"
							+ "\t$(document).ready(function () {var table = $('#table'),"
							+ "\trows = table.find('tr'), cells, background, code;for (var i = 0; i < rows.length; i+=1) {cells = $(rows[i]).children('td');"
							+ "\tcode = $(cells[1]).text();switch (code) {case 'Stop':background = '#FF0000';break;case 'Moving':background = '#2AFF55';"
							+ "\tbreak;default: background = '#000000';"
							+ "\tbreak; }\t$(rows[i]).css('color', background);}});</script></head><body>"
							+ "<h3>Vehicle No - "
							+ TextUtils.htmlEncode(vehicle.getText().toString())
							+ "</h3><br>"
							+ "<table style=\"width:100%\" id=\"table\"><tr><th style=\"min-width: 70px;\">Date</th><th style=\"min-width: 150px;\">Journey Start</th>"
							+ "<th style=\"min-width: 150px;\">Journey End</th><th style=\"min-width: 70px;\">Duration</th><th style=\"min-width: 70px;\">Distance</th></tr>"
							+ content + "</table></body></html>");
			outputStreamWriter.flush();
			outputStreamWriter.close();
			// The page is loaded only after the writer is flushed and closed, so the WebView reads
			// the complete file.
			wv.loadUrl("file://" + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void downloadToExcel() {

		// The "FileName" extra names the workbook inside the TrackPro Dx/Reports/Summary folder;
		// createWorkbook replaces any existing file with that name.
		String fileName = getIntent().getStringExtra("FileName");
		File directory = new File(Environment.getExternalStorageDirectory()
				+ "/TrackPro Dx/Reports/Summary");

		if (!directory.exists())
			directory.mkdirs();

		File file = new File(directory.getAbsolutePath() + "/" + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		WorkbookSettings wbSettings = new WorkbookSettings();

		wbSettings.setLocale(new Locale("en", "EN"));

		try {
			WritableWorkbook workbook = Workbook
					.createWorkbook(file, wbSettings);
			// Excel sheet name. 0 represents first sheet
			WritableSheet sheet = workbook.createSheet("Summary Report", 0);
			// column and row
			try {
				// Row 0 holds the headers, and item i goes to row i+1 with the same column order
				// as the HTML table.
				sheet.addCell(new Label(0, 0, "Date"));
				sheet.addCell(new Label(1, 0, "Journey Start"));
				sheet.addCell(new Label(2, 0, "Journey End"));
				sheet.addCell(new Label(3, 0, "Duration"));
				sheet.addCell(new Label(4, 0, "Distance"));

				for (int i = 0; i < itemList.size(); i++) {
					SummaryListItem item = itemList.get(i);
					sheet.addCell(new Label(0, i + 1, item.getDate()));
					sheet.addCell(new Label(1, i + 1, item.getStartTime()));
					sheet.addCell(new Label(2, i + 1, item.getEndTime()));
					sheet.addCell(new Label(3, i + 1, item.getDuration()));
					sheet.addCell(new Label(4, i + 1, item.getDistance()));
				}

			} catch (RowsExceededException e) {
				e.printStackTrace();
			} catch (WriteException e) {
				e.printStackTrace();
			}
			// write must come before close. The success dialog appears only if close succeeds.
			workbook.write();
			try {
				workbook.close();
				web.showErrorDialog("Success",
						"Excel file saved at location " + file.getAbsolutePath(), true);
			} catch (WriteException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
			web.showErrorDialog("Oops", "Something went wrong, please try again", true);
		}
	}

}
