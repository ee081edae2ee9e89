/*
 * Loads the asset font once at app start into a static Typeface that screens apply to text.
 */
package com.selrevia.trackpro.dx;

import android.app.Application;
import android.graphics.Typeface;

public class TrackProApplication extends Application {

	public static Typeface tf;

	@Override
	public void onCreate() {
		super.onCreate();

		tf = Typeface.createFromAsset(getAssets(), "fonts/dosis_regular.otf");
	}

}
