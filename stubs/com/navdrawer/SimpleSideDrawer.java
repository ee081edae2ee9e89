// Stand-in for SimpleSideDrawer: a left drawer laid over the activity's content, sliding for ~250 ms.
package com.navdrawer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SimpleSideDrawer
{
	static final long SLIDE_MS = 250;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View drawer;
	private boolean closed = true;
	private boolean sliding;

	public SimpleSideDrawer(Activity activity)
	{
		this.activity = activity;
	}

	public View setLeftBehindContentView(int layoutId)
	{
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		drawer = LayoutInflater.from(activity).inflate(layoutId, content, false);
		drawer.setVisibility(View.GONE);
		content.addView(drawer);
		return drawer;
	}

	public View findViewById(int id)
	{
		return drawer.findViewById(id);
	}

	// Starts an open or close slide; ignored while a slide runs.
	public void toggleLeftDrawer()
	{
		if (sliding)
			return;
		sliding = true;
		final boolean opening = closed;
		if (opening)
		{
			closed = false;
			drawer.setVisibility(View.VISIBLE);
		}
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				sliding = false;
				if (!opening)
				{
					closed = true;
					drawer.setVisibility(View.GONE);
				}
			}
		}, SLIDE_MS);
	}

	public boolean isClosed()
	{
		return closed;
	}
}
