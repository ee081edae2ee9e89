/*
 * Shows fixed company information sections in a list under a custom header, with a slide-out menu
 * run by MenuHelper. onCreate removes the window title and inflates the layout. It then finishes
 * any earlier copy of this screen held in the static field and records itself there. Next it fills
 * the list from four built-in entries through AboutListAdapter. The back key closes the slide-out
 * menu first when it is showing, and only otherwise leaves the screen, so helper has to exist
 * before any back press.
 */
package com.selrevia.trackpro.dx;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrevia.trackpro.dx.POJO.AboutListItem;
import com.selrevia.trackpro.dx.adapters.AboutListAdapter;
import com.selrevia.trackpro.dx.menu.MenuHelper;

import java.util.ArrayList;

public class AboutUsActivity extends Activity
{
	/**
	 * Reference to the most recently created copy of this screen, kept so the next onCreate can
	 * finish the older one.
	 */
	static AboutUsActivity instance;
	ImageView menu;
	ImageView search;
	
	MenuHelper helper;
	
	ListView list;
	AboutListAdapter adapter;

	TextView title;
	TextView content;
	
	ArrayList<AboutListItem> aboutList=new ArrayList<AboutListItem>();

	/**
	 * Returns the copy recorded by the latest onCreate, or null if none has run yet.
	 */
	public static AboutUsActivity getInstance()
	{
		return instance;
	}
	
	@Override
	public void onBackPressed()
	{
		// helper is assigned at the end of onCreate, so this check relies on onCreate having
		// finished.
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
		setContentView(R.layout.activity_about_us);
		
		// An older copy still referenced here is finished before this one replaces it in the
		// static field.
		if(AboutUsActivity.getInstance()!=null)
			AboutUsActivity.getInstance().finish();
		instance=this;

		menu=(ImageView)findViewById(R.id.imageView1);
		
		title=(TextView)findViewById(R.id.textView1);
		list=(ListView)findViewById(R.id.listView1);
		
		// Clearing first makes the four entries below the only contents of the list.
		aboutList.clear();
		// Each item holds a heading, its body text and an index from 0 to 3 that matches its place
		// in the list.
		aboutList.add(new AboutListItem("About Velocar", "With a legacy of over 24 years, Velocar Motors is an established leader and acknowledged pioneer in the field of electronics and technically advanced automobile safety, security and comfort systems across India. With more than 85% market share for our core products, our name has become synonymous with car safety and security.", 0));
		aboutList.add(new AboutListItem("The Velocar Advantage", "2 In-house advanced R & D Centres in Bangalore and Nashik that are involved in the entire product cycle, allowing for customised products and solutions.\n2 fully-automated state-of-art production units in Nashik ( Maharashtra ) and Baddi (Himachal Pradesh).\nWith more than 55 offices throughout India, our reach is spread across the country, keeping us close to what the country needs.\nWith 115 service centres across India owned and managed by Velocar , we assure service for all our products within 24 hours anywhere in India.\nOur products occupy about 70% shelf space in more than 4500 dealership showrooms across the country, making us a recognised and trusted name in the automobile industry.", 1));
		aboutList.add(new AboutListItem("Our Products", "Velocar started as a manufacturer of car security systems including remote controlled car alarm systems. We have now expanded into almost every sphere of car safety, security and comfort with products like remote controlled security systems, central locking, power windows, rear view cameras, reverse warning systems, mechanical gear locks,etc.\n\nWe entered the telematics market with Velocar TRACKPRO over 10 years ago, bringing top-end navigation and tracking systems to India.", 2));
		aboutList.add(new AboutListItem("Our Partners", "Our solid history and unbeatable networks has made us preferred choice as accessories partners and original equipment manufacturers for a majority of car brands ", 3));
		
		// The adapter is given this same list object, so later changes to aboutList appear after
		// notifyDataSetChanged.
		adapter=new AboutListAdapter(instance, R.layout.about_list_item, aboutList);
		list.setAdapter(adapter);

		title.setTypeface(TrackProApplication.tf);
		
		// Built last, once the menu icon view has been found; onBackPressed depends on it.
		helper=new MenuHelper(instance, menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_us, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is reported as handled with no action; any other item goes to the
		// default handling.
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
