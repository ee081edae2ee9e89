/*
 * Bundles the network check with the app's modal dialogs for one activity. Every dialog comes from
 * createDialog, which applies the custom theme, hides the title and fades rootLayout until the
 * dialog is dismissed. The error dialogs all go through showDialog and differ only in what OK runs
 * after dismissing: nothing, revealing the splash login form, or reopening the geo search dialog.
 * The user cannot cancel the progress dialog, so its caller must keep the returned Dialog and
 * dismiss it.
 */
package com.selrevia.trackpro.dx.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.selrevia.trackpro.dx.MainActivity;
import com.selrevia.trackpro.dx.R;
import com.selrevia.trackpro.dx.TrackProApplication;

public class WebHelper
{
	Activity activity;
	View rootLayout;
	
	public WebHelper(Activity activity, View rootLayout)
	{
		this.activity = activity;
		this.rootLayout = rootLayout;
	}
	
	public boolean isConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as offline just like a network that exists
		// but is not connected; LoginTest forces the null case to get the connection error
		// messages.
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		return info != null && info.isConnected();
	}
	
	// Dims the root layout while the dialog is shown
	private Dialog createDialog(int layout, boolean cancelable)
	{
		final Dialog dialog = new Dialog(activity, R.style.MyCustomTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				rootLayout.setAlpha(1);
			}
		});
		
		// The fade is applied when the dialog is created, not when it is shown; only the dismiss
		// listener above sets alpha back to 1.
		rootLayout.setAlpha(0.3f);
		return dialog;
	}
	
	public Dialog showProgressDialog()
	{
		Dialog dialog = createDialog(R.layout.dialog_progress, false);
		dialog.show();
		
		return dialog;
	}
	
	// Shows the message; OK dismisses it and then runs the given action, if any
	private void showDialog(String header, String message, boolean cancelable, final Runnable onOk)
	{
		final Dialog dialog = createDialog(R.layout.dialog_error, cancelable);
		
		// dialog_error holds the title in textView1, the message in textView2 and the OK label in
		// textView3; the tests read textView2 to get a dialog's message.
		TextView title = (TextView) dialog.findViewById(R.id.textView1);
		TextView msg = (TextView) dialog.findViewById(R.id.textView2);
		TextView ok = (TextView) dialog.findViewById(R.id.textView3);
		
		title.setTypeface(TrackProApplication.tf);
		msg.setTypeface(TrackProApplication.tf);
		ok.setTypeface(TrackProApplication.tf);
		
		title.setText(header);
		msg.setText(message);
		
		ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				
				if (onOk != null)
					onOk.run();
			}
		});
		
		dialog.show();
	}
	
	public void showErrorDialog(String header, String message, boolean cancelable)
	{
		showDialog(header, message, cancelable, null);
	}
	
	// On the splash screen the login form may still be hidden (auto-login): OK shows it
	public void showErrorDialogSplash(String header, String message, boolean cancelable)
	{
		showDialog(header, message, cancelable, new Runnable()
		{
			@Override
			public void run()
			{
				rootLayout.findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
				rootLayout.findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
			}
		});
	}
	
	// No vehicle was found around the searched place: OK opens the geo search again
	public void showErrorDialogGeoSearch(String header, String message, boolean cancelable)
	{
		showDialog(header, message, cancelable, new Runnable()
		{
			@Override
			public void run()
			{
				MainActivity.getInstance().showGeoSearchDialog();
			}
		});
	}
}
