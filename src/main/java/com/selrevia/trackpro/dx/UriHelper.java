/*
 * Turns a picked image's URI into a file path. A file: URI gives its own path, and any other URI
 * is looked up through the content resolver as the media DATA column.
 */
package com.selrevia.trackpro.dx;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriHelper
{
	Activity activity;
	
	public UriHelper(Activity activity)
	{
		this.activity = activity;
	}
	
	// Gives the file path of a picked image, for file: and content: URIs
	public static String getPath(Context context, Uri uri)
	{
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		
		// A null cursor, or one with no rows, leaves the path null, so callers must handle null.
		if (cursor != null)
		{
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		
		return path;
	}
}
