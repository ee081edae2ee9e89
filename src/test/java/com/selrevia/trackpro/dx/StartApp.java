/*
 * Prints the launcher screen as an indented outline, starting from the window's decor view. Each
 * visible text view gets one line with its text and hint, and each clickable view that is not a
 * text view gets one with its id name. Children go two spaces deeper than their parent.
 */
package com.selrevia.trackpro.dx;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

// The README's start command: the stand-ins and the FTP server up, the launcher activity started, what its screen shows printed.
public class StartApp extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		startFtp();
		SplashActivity splash = startApp();
		System.out.println("TrackPro Dx started: " + splash.getClass().getSimpleName());
		print(splash.getWindow().getDecorView(), "");
	}

	static void print(View view, String indent)
	{
		// Returning here also skips every child of an invisible or gone view, because the
		// recursion below is never reached.
		if (view.getVisibility() != View.VISIBLE)
			return;
		
		// The text view check comes first, so a clickable text view such as a Button prints its
		// text, never "(tap)".
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
		}
		else if (view.isClickable())
			System.out.println(indent + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()) + " (tap)");
		
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
