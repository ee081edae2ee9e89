/*
 * Drives DocumentsActivity after a demo login. It opens the screen from the side menu, adds images
 * through the chooser the screen starts, and follows each document into DocsDBAdapter and, after a
 * pause, to external storage and the FTP folder from startFtp. synced reads a row's flag, and held
 * confirms the upload has closed its file before the folder is listed.
 */
package com.selrevia.trackpro.dx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.selrevia.trackpro.dx.database.DocsDBAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class DocumentsTest extends AppTestBase
{
	static DocumentsActivity openDocuments(Activity from)
	{
		// Opens the side menu and lets 300 ms of looper time pass before picking grid item 2,
		// Documents.
		from.findViewById(R.id.imageView1).performClick();
		idleFor(300);
		((GridView) from.findViewById(R.id.gridView1)).performItemClick(null, 2, 2);
		return next(from, DocumentsActivity.class);
	}

	// Taps the add tile: the chooser of a gallery pick, with the camera as its initial intent
	static Intent add(DocumentsActivity docs)
	{
		GridView grid = (GridView) docs.findViewById(R.id.gridView1);
		// The add tile is the last cell; a view for it is built straight from the adapter and its
		// imageView1 is clicked.
		grid.getAdapter().getView(grid.getCount() - 1, null, grid).findViewById(R.id.imageView1).performClick();
		Intent chooser = shadowOf(docs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		return chooser;
	}

	static File image(File file) throws Exception
	{
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	static String synced(Activity activity, String name)
	{
		DocsDBAdapter db = new DocsDBAdapter(activity).open();
		Cursor c = db.getEntryByName(name);
		// Column 3 of the row holds the synced flag as the text "true" or "false"; null means
		// there is no document of that name.
		String synced = c.getCount() == 0 ? null : c.getString(3);
		db.close();
		return synced;
	}

	// Whether this process still has the file open (Linux lists its open files in /proc/self/fd)
	static boolean held(File file)
	{
		try
		{
			for (File fd : new File("/proc/self/fd").listFiles())
				if (fd.getCanonicalPath().equals(file.getCanonicalPath()))
					return true;
			return false;
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	public void aPickedImageIsKeptForTheUserAndUploadedOnLeaving() throws Exception
	{
		File ftp = startFtp();
		MainActivity main = loginDemo();
		DocumentsActivity docs = openDocuments(main);
		// A user with no documents sees only the add tile.
		assertEquals(1, docs.list.getCount());
		
		Intent chooser = add(docs);
		File picked = image(new File(docs.getCacheDir(), "picked.png"));
		byte[] original = Files.readAllBytes(picked.toPath());
		shadowOf(docs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertArrayEquals(original, Files.readAllBytes(picked.toPath()));
		
		assertEquals(2, docs.list.getCount());
		// After one pick the grid has the image at 0 and the add tile at 1, which already carries
		// the next name, 101-2, while 101-1 is stored unsynced.
		assertFalse(docs.docList.get(0).getImage().isEmpty());
		assertEquals("101-2", docs.docList.get(1).getName());
		assertEquals("false", synced(docs, "101-1"));
		
		chooser = add(docs);
		shadowOf(docs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(new File(docs.getCacheDir(), "second.png")))));
		assertEquals(3, docs.list.getCount());
		
		// Pausing writes 101-1.png under TrackPro Dx/Documents and starts the upload. The test
		// waits for both rows to read "true" and for the file to be closed, then expects two
		// uploads whose names end in a 14-digit suffix.
		controller.pause();
		File written = new File(Environment.getExternalStorageDirectory(), "TrackPro Dx/Documents/101-1.png");
		assertTrue(written.exists());
		waitFor(() -> "true".equals(synced(docs, "101-1")) && "true".equals(synced(docs, "101-2")));
		waitFor(() -> !held(written));
		String[] uploaded = new File(ftp, "docs").list((dir, name) -> name.matches("101-[12]-\\d{14}\\.png"));
		assertEquals(2, uploaded.length);
		
		DocumentsActivity again = openDocuments(main);
		assertEquals(3, again.list.getCount());
		assertFalse(again.docList.get(0).getImage().isEmpty());
	}

	@Test
	public void aCameraCaptureIsKeptAndAFailedUploadStaysUnsynced() throws Exception
	{
		MainActivity main = loginDemo();
		DocumentsActivity docs = openDocuments(main);
		
		Intent chooser = add(docs);
		// The camera intent comes first in EXTRA_INITIAL_INTENTS; writing an image to its
		// EXTRA_OUTPUT path and returning a null result intent makes the activity add the capture.
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(docs).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(2, docs.list.getCount());
		assertEquals("false", synced(docs, "101-1"));
		
		// With the FTP host set to an unreachable name, 101-1 is still unsynced a second after the
		// pause.
		docs.getSharedPreferences("TrackPro", 0).edit().putString("FtpHost", "ftp.unreachable.example").commit();
		controller.pause();
		Thread.sleep(1000);
		assertEquals("false", synced(docs, "101-1"));
	}
}
