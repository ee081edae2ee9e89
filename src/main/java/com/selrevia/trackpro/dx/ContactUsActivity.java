/*
 * Collects a subject and a message, checks them, and hands them to an email app that the user
 * picks from the system chooser. onCreate finishes any earlier copy of this screen, finds the
 * fields and applies the shared typeface. It creates WebHelper for error dialogs and MenuHelper
 * for the slide-out menu. Back closes that menu first when it is open.
 */
package com.selrevia.trackpro.dx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrevia.trackpro.dx.menu.MenuHelper;
import com.selrevia.trackpro.dx.web.WebHelper;

public class ContactUsActivity extends Activity
{
	/**
	 * Most recently created copy, so the next onCreate can finish the older one.
	 */
	static ContactUsActivity instance;
	ImageView menu;
	ImageView search;
	
	MenuHelper helper;
	WebHelper web;
	
	TextView title;
	
	EditText et_subject;
	EditText et_message;
	
	TextView submit;
	
	LinearLayout rootLayout;
	
	public static ContactUsActivity getInstance()
	{
		return instance;
	}
	
	@Override
	public void onBackPressed()
	{
		if(helper.isShown())
		{
			helper.toggleLeft();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_us);
		
		// Any older copy still referenced is finished before this one takes its place.
		if(ContactUsActivity.getInstance()!=null)
			ContactUsActivity.getInstance().finish();
		instance=this;

		menu=(ImageView)findViewById(R.id.imageView1);
		
		title=(TextView)findViewById(R.id.textView1);
		submit=(TextView)findViewById(R.id.textView2);
		et_subject=(EditText)findViewById(R.id.editTextSubject);
		et_message=(EditText)findViewById(R.id.editTextMessage);
		rootLayout=(LinearLayout)findViewById(R.id.rootlayout);
		
		// WebHelper is bound to the root layout; the submit handler uses it to show validation
		// errors.
		web=new WebHelper(instance, rootLayout);
		
		title.setTypeface(TrackProApplication.tf);
		submit.setTypeface(TrackProApplication.tf);
		et_subject.setTypeface(TrackProApplication.tf);
		et_message.setTypeface(TrackProApplication.tf);
		
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String subject=et_subject.getText().toString();
				String msg=et_message.getText().toString();
				
				// Checks run in order and stop at the first failure: empty subject, empty message,
				// then a message under 20 characters. For example, a 19-character message is
				// rejected and a 20-character one passes. Only a truly empty string fails the
				// first two checks, so text made of spaces passes them.
				if(subject.equalsIgnoreCase(""))
				{
					web.showErrorDialog("Oops", "Please enter Subject", true);
				}
				else if(msg.equalsIgnoreCase(""))
				{
					web.showErrorDialog("Oops", "Please enter Message", true);
				}
				else if(msg.length()<20)
				{
					web.showErrorDialog("Oops", "Message should be atleast 20 characters long.", true);
				}
				else
				{
					//Proceed to send email

					Intent intent=new Intent(android.content.Intent.ACTION_SEND);
					// ACTION_SEND with text/plain and the two recipient addresses in EXTRA_EMAIL
					// lets the chosen mail app fill in recipients, subject and body. The chooser
					// asks the user to pick an app on each send.
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"customercare@velocar.example","trackprosupport@velocar.example"});
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
					startActivity(Intent.createChooser(intent, "Send Email"));
				}
			}
		});
		
		// Created after the click listener is set; onBackPressed needs it to exist.
		helper=new MenuHelper(instance, menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_us, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
