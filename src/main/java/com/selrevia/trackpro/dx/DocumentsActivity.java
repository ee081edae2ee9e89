/*
 * Keeps a grid of document pictures for the signed-in user. It adds pictures from the camera or
 * gallery, stores each as Base64 PNG text in a local database, and uploads pending ones over FTP.
 * onCreate loads the current user's rows into docList and then adds one empty slot at the end.
 * showImageChooser records a slot position, and its result passes through onActivityResult to
 * previewCapturedImage. That method fills the slot, inserts a database row flagged "false" and
 * appends a new empty slot. onPause writes each of the user's "false" rows to a PNG file and calls
 * uploadFile, which sets the flag to "true" after a successful store.
 */
package com.selrevia.trackpro.dx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrevia.trackpro.dx.POJO.DocsListItem;
import com.selrevia.trackpro.dx.adapters.DocsListAdapter;
import com.selrevia.trackpro.dx.database.DocsDBAdapter;
import com.selrevia.trackpro.dx.menu.MenuHelper;
import com.selrevia.trackpro.dx.web.WebHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class DocumentsActivity extends Activity
{
	/**
	 * Checked in onActivityResult; showImageChooser launches its chooser with request code 1
	 * instead.
	 */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	static DocumentsActivity instance;
	ImageView menu, search;

	GridView list;
	DocsListAdapter adapter;

	MenuHelper helper;
	WebHelper web;
	TextView title;

	Bitmap bitmap;

	/**
	 * Camera output target set by showImageChooser, or the path of a gallery pick set in
	 * onActivityResult; previewCapturedImage decodes from it.
	 */
	private Uri fileUri; // file url to store image/video
	private Uri fileUri2; // file url to store image/video
	private Uri compressedUri;
	/**
	 * Folder under the public Pictures directory that holds camera files and the sampled JPEG
	 * copies.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "TrackPro Dx";

	ArrayList<DocsListItem> docList = new ArrayList<DocsListItem>();

	int imageWidth = 0, imageHeight = 0;

	File newFile;
	LinearLayout rootLayout;

	// Shared Settings variables
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	DocsDBAdapter db;
	/**
	 * Index in docList of the slot being filled. It is static and saved with the instance state
	 * because the activity can be recreated while the camera is open.
	 */
	static int currentPos;

	public Uri getOutputMediaFileUri(int type)
	{
		// Gives a file Uri for a new timestamped file in the app's pictures folder.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * returning image / video
	 */
	private static File getOutputMediaFile(int type)
	{

		// Stays null when the folder cannot be made or the type is neither image nor video.
		File mediaFile = null;

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())
		{
			Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
					+ IMAGE_DIRECTORY_NAME + " directory");
		}
		else
		{
			// Names look like IMG_yyyyMMdd_HHmmss.jpg, so two calls within the same second give
			// the same name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.getDefault()).format(new Date());

			if (type == MEDIA_TYPE_IMAGE)
			{
				mediaFile = new File(mediaStorageDir.getPath()
						+ File.separator + "IMG_" + timeStamp + ".jpg");
			}
			else if (type == MEDIA_TYPE_VIDEO)
			{
				mediaFile = new File(mediaStorageDir.getPath()
						+ File.separator + "VID_" + timeStamp + ".mp4");
			}
		}

		return mediaFile;
	}

	/**
	 * Receiving activity result method will be called after closing the camera
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// if the result is capturing Image
		super.onActivityResult(requestCode, resultCode, data);
		// A direct camera result is previewed only on RESULT_OK.
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				// successfully captured the image
				// display it in image view
				previewCapturedImage();
			}
		}
		else if (requestCode == 1 && data != null && data.getData() != null)
		{
			// Gallery pick: UriHelper.getPath turns the returned Uri into a path that replaces
			// fileUri, so the picked file is decoded instead of the camera target.
			Uri _uri = data.getData();

			new UriHelper(DocumentsActivity.getInstance());
			fileUri = Uri.parse(UriHelper.getPath(
					DocumentsActivity.getInstance(), _uri));
			Log.e("FileURI", fileUri.toString());
			// User had pick an image.
			previewCapturedImage();

		}
		else if (requestCode == 1 && resultCode == RESULT_OK)
		{
			// Code 1 with no data Uri: the camera launched from the chooser wrote to the fileUri
			// that showImageChooser prepared.
			previewCapturedImage();
		}
	}

	public static DocumentsActivity getInstance()
	{
		return instance;
	}

	/**
	 * Here we store the file url and the current position
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Both values are needed after recreation so the result reads the right file into the
		// right slot.
		outState.putParcelable("file_uri", fileUri);
		outState.putInt("currentPos", currentPos);
	}

	/**
	 * Here we restore the fileUri again
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// get the file url
		fileUri = savedInstanceState.getParcelable("file_uri");
		currentPos = savedInstanceState.getInt("currentPos");
	}

	public void uploadFile(final File file, final String name)
	{
		// Each call starts its own thread and opens its own connection.
		Thread t = new Thread(new Runnable() {

			public void run() {
				FTPClient client = new FTPClient();
				FileInputStream fis = null;
				Log.e("FTPClient", "Created");
				try {
					// The host comes from the "FtpHost" preference, or a default when none is set,
					// on port 2112.
					client.connect(preferences.getString("FtpHost", "203.0.113.10"), 2112);
					client.login("FTP_USERNAME", "FTP_PASSWORD");
					client.enterLocalPassiveMode();
					Log.e("FTP Login Reply", client.getReplyString());
					client.setFileType(FTP.BINARY_FILE_TYPE);
					// Uploads are stored in the /docs/ directory on the server.
					client.changeWorkingDirectory("/docs/");
					Log.e("FTP Directory Reply", client.getReplyString());

					Log.e("Connected", "" + client.isConnected());

					fis = new FileInputStream(file);

					Date d = new Date();
					SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
					// With name U1-1, the stored file is U1-1- followed by day, month, year, hour,
					// minute and second, then .png, so repeat uploads do not overwrite each other.
					String tempName = name + "-" + df.format(d) + ".png";

					boolean status = client.storeFile(tempName, fis);
					Log.e("FTP Reply", client.getReplyString());
					Log.e("File Stored", "" + status);

					// Only a successful store sets the row to "true"; a failed one stays "false"
					// and is picked up again by the next onPause.
					if (status) {
						// Upload threads lock db so two of them do not interleave open and close.
						synchronized (db) {
						db.open();
						Cursor c1 = db.getEntryByName(name);
						
						if(c1.getCount() != 0)
						{
							c1.moveToFirst();
							// The row's own name and image are passed back with "true" as the
							// third value.
							String name = c1.getString(1);
							String image = c1.getString(2);
							
							db.updateEntry(name, image, "true");
						}
						c1.close();
						db.close();
						}
					}
					client.logout();
					fis.close();
					client.disconnect();
				} catch (Exception e1) {
					e1.printStackTrace();
					// On any failure the stream and connection are closed and the row is left
					// unchanged.
					try {
						if (fis != null)
							fis.close();
						client.disconnect();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		});
		t.start();
	}

	public String BitMapToString(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect; the Base64 text goes into both
		// docList and the database.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(),
				Base64.DEFAULT);
	}

	private void previewCapturedImage()
	{
		try
		{

			// Scale less can cause OutOfMemoryError.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 8 decodes one eighth of the width and height, so 4000x3000 becomes
			// 500x375, about 1/64 of the memory.
			options.inSampleSize = 8;

			bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
					options);
			// The sampled copy is written to the app's folder under the document's name; the picture itself stays as it is
			newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					IMAGE_DIRECTORY_NAME + File.separator + docList.get(currentPos).getName() + ".jpg");

			String image = BitMapToString(bitmap);

			// The slot gets the Base64 image, and a row flagged "false" is inserted so that
			// onPause will upload it.
			DocsListItem item = docList.get(currentPos);
			item.setImage(image);
			docList.set(currentPos, item);

			db.open();
			db.insertEntry(docList.get(currentPos).getName(), docList
					.get(currentPos).getImage(), "false");
			db.close();

			Log.e("Image added at", "" + currentPos);

			// Moves to a new empty slot added at the end. For example, filling slot 0 makes
			// currentPos 1 and adds an item named UserId-2 with index 1.
			currentPos++;
			Log.e("New Position", "" + currentPos);
			docList.add(new DocsListItem(preferences.getString("UserId", "")
					+ "-" + (currentPos + 1), "", currentPos));
			adapter.notifyDataSetChanged();

			try
			{
				// The JPEG copy is written after the list update, and its Uri is set on the item
				// just filled, at currentPos - 1, for showImageDialog. If the write fails, the
				// error is only logged and that item gets no Uri.
				OutputStream os = new FileOutputStream(newFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();

				String uri = Uri.fromFile(newFile).toString();

				docList.get(currentPos - 1).setUri(uri);
			}
			catch (Exception e)
			{
				Log.e(getClass().getSimpleName(),
						"Error writing bitmap", e);
			}
		}
		catch (NullPointerException e)
		{
			// Reached when fileUri is null or decoding returns null; the user sees a dialog asking
			// to try again.
			e.printStackTrace();
			web.showErrorDialog("Oops", "Something went wrong, please try again", true);
		}

	}

	public void showImageDialog(int pos)
	{
		// Opens the item's saved JPEG Uri in whatever image viewer the system offers.
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Log.e("URI", docList.get(pos).getUri());
		intent.setDataAndType(Uri.parse(docList.get(pos).getUri()), "image/*");
		startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		if (helper.isShown())
		{
			helper.toggleLeft();
		}
		else
		{
			super.onBackPressed();
		}
	}

	public void loadFromDB()
	{
		db.open();
		Cursor c = db.getAllEntries();
		
		c.moveToFirst();
		
		// moveToFirst followed by moveToPrevious puts the cursor before the first row, so
		// moveToNext in the loop also visits the first row.
		c.moveToPrevious();
		
		docList.clear();
		// pos starts at -1 and is post-incremented. With two matching rows they get indices -1 and
		// 0 and pos ends at 1, so the empty slot is named UserId-3 with index 2. With no rows, the
		// slot is UserId-1 with index 0.
		int pos = -1;
		while (c.moveToNext())
		{
			
			// Column 4 holds the owning username; only rows of the user in preferences are shown.
			if(c.getString(4).equalsIgnoreCase(preferences.getString("Username", "")))
			{
				String name = c.getString(1);
				String image = c.getString(2);
				
				docList.add(new DocsListItem(name, image, pos++));
			}
		}
		docList.add(new DocsListItem(preferences.getString("UserId", "") + "-"
				+ (pos + 2), "", ++pos));
		Log.e("docList size", docList.size() + "");
		adapter.notifyDataSetChanged();
		c.close();
		db.close();
	}

	public void showImageChooser(int pos)
	{
		// Recorded before launching so that the returned picture fills this slot.
		currentPos = pos;
		Log.e("PositionClicked", "" + currentPos);

		// create an intent with the capture image action
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// create a file to save the image
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		fileUri2 = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		// set the image file name
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);
		String pickTitle = "Select from gallery or take a new Picture";
		Intent chooserIntent = Intent.createChooser(pickIntent,
				pickTitle);

		// The chooser lists gallery pickers together with the camera intent; both answer with
		// request code 1.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { intent });

		chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(chooserIntent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_documents);

		if (DocumentsActivity.getInstance() != null)
			DocumentsActivity.getInstance().finish();
		instance = this;

		preferences = getSharedPreferences("TrackPro", Context.MODE_PRIVATE);
		editor = preferences.edit();

		// onRestoreInstanceState runs after onCreate, so a saved position overrides this reset.
		currentPos = 0;

		menu = (ImageView) findViewById(R.id.imageView1);

		title = (TextView) findViewById(R.id.textView1);
		list = (GridView) findViewById(R.id.gridView1);

		rootLayout = (LinearLayout) findViewById(R.id.rootlayout);

		web = new WebHelper(instance, rootLayout);

		adapter = new DocsListAdapter(instance, R.layout.docs_list_item,
				docList);

		list.setAdapter(adapter);
		title.setTypeface(TrackProApplication.tf);

		// db has to exist before loadFromDB below reads from it.
		db = new DocsDBAdapter(instance);

		helper = new MenuHelper(instance, menu);
		loadFromDB();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		db.open();
		Cursor c = db.getAllEntries();
		
		c.moveToFirst();
		
		c.moveToPrevious();
		
		// Every row is visited, but only the current user's rows flagged "false" are written and
		// uploaded.
		while (c.moveToNext())
		{
			String name = c.getString(1);
			String image = c.getString(2);
			String isSynced = c.getString(3);
			String username = c.getString(4);
			
			if (isSynced.equalsIgnoreCase("false") && username.equalsIgnoreCase(preferences.getString("Username", "")))
			{
				Bitmap bm = StringToBitmap(image);

				// PNGs go under TrackPro Dx/Documents on external storage, one file per document
				// name.
				File folder = new File(
						Environment.getExternalStorageDirectory()
								+ "/TrackPro Dx/Documents");
				if (!folder.exists())
					folder.mkdirs();
				
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/TrackPro Dx/Documents/" + name + ".png");
				
				// An existing file is deleted; FileOutputStream below creates it again with the
				// fresh content.
				if (file.exists())
					file.delete();
				else
				{
					try
					{
						file.createNewFile();
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
				
				FileOutputStream os;
				try
				{
					os = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.flush();
					os.close();
					
					// The upload starts only after the PNG is closed, because the upload thread
					// reads the file.
					uploadFile(file, name);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		c.close();
		db.close();
	}

	public static Bitmap StringToBitmap(String input)
	{
		// Reverses BitMapToString, turning stored Base64 text back into a Bitmap.
		byte[] decode = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decode, 0, decode.length);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.documents, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is reported as handled with no action.
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
