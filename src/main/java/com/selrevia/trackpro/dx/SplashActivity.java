/*
 * Splash and login screen. onCreate hides the login form, plays the logo animation and starts a
 * one-second timer. Unless back was pressed first, the timer's end either logs in again with
 * stored credentials, when the LoggedIn preference is set, or reveals the form prefilled with the
 * stored username. login sends the credentials in an asynchronous GET and converts the XML reply
 * to JSON. It then turns the "Table" rows into an array, saves the credentials and that array in
 * shared preferences, and opens MainActivity.
 */
package com.selrevia.trackpro.dx;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrevia.trackpro.dx.web.WebHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class SplashActivity extends Activity {
	
	static SplashActivity instance;
	ImageView logo,login,bg;
	
	//Cleared on back press so the intro timer does nothing further
	boolean backFlag = true;
	
	//Preference variables
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	//Animation and Web variables
	CountDownTimer ct;
	/**
	 * Shows the progress and error dialogs and answers isConnected; bound to rootLayout.
	 */
	WebHelper web;
	/**
	 * Progress dialog opened by login and dismissed first thing in both response callbacks.
	 */
	Dialog dialog;
	
	//Layouts and widgets
	RelativeLayout logoLayout,loginLayout,bottomLayout,rootLayout;
	EditText et_username,et_password;
	CheckBox autoLogin;
	
	/**
	 * Clearing backFlag makes the pending timer's onFinish do nothing, so leaving during the intro
	 * starts neither auto-login nor the form reveal.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		backFlag = false;
	}
	
	public static SplashActivity getInstance(){
		return instance;
	}
	
	public void login(String username, String password){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("username",username);
		params.put("password",password);
		// Timeout in milliseconds, so 15 seconds.
		client.setTimeout(15000);
		dialog = web.showProgressDialog();
		// Zero retries, so any failed request goes straight to onFailure.
		client.setMaxRetriesAndTimeout(0, 20);
		client.get("http://www.fleet-portal.example/getcurrentlocation.aspx", params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				
				try {
					//Initializing new instance of JSON array.
					JSONArray obj = new JSONArray();
					
					//Creating XML response.
					String response = new String(responseBody);
					// An empty dataset means the login got no rows. The auto-login path, where
					// LoggedIn is already true, shows the splash-style error. A manual attempt
					// shows the credential message.
					if(response.equalsIgnoreCase("<NewDataSet />")){
						if(preferences.getBoolean("LoggedIn", false)){
							web.showErrorDialogSplash("Oops","Something went wrong, please try again",true);
						}
						else{
							web.showErrorDialog("Oops","Authentication failed, please check credentials.",true);
						}
						return;
					}
					JSONObject json = XML.toJSONObject(response);
					Log.e("VehicleResponseXML",response);
					Log.e("VehicleResponse",json.toString());

					//Checking if one vehicle is added.
					try {
						// XML.toJSONObject makes a JSONArray only when an element repeats. A
						// single <Table> becomes a plain object, so getJSONArray throws and the
						// catch wraps that one object into obj, giving a one-element array.
						obj = json.getJSONObject("NewDataSet").getJSONArray("Table");
					} 
					catch (JSONException e1) {
						JSONObject temp = json.getJSONObject("NewDataSet").getJSONObject("Table");
						obj.put(temp);
					}

					if(response.equalsIgnoreCase("") == false){
						editor.putString("Username", username);
						editor.putString("Password", password);
						
						// This only sets the flag; an unticked box leaves any earlier true value
						// in place.
						if(autoLogin.isChecked()){
							editor.putBoolean("LoggedIn", true);
						}
						// The rows are saved as JSON array text; for example, two <Table> elements
						// give a two-element array.
						editor.putString("Response", obj.toString());
						// commit writes synchronously, so the stored values are in place before
						// the next activity starts.
						editor.commit();
						
						Intent i = new Intent(SplashActivity.this, MainActivity.class);
						// Build.VERSION.SDK is a string and is parsed here. From API 16 on, the
						// custom transition is applied. Both branches call finish so that back
						// from MainActivity doesn't return here.
						if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN){
							Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activity_animation_1,
									R.anim.activity_animation_2).toBundle();
							startActivity(i, bndlanimation);
							finish();
						}
						else{
							startActivity(i);
							finish();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					web.showErrorDialogSplash("Oops","Something went wrong, please try again",true);
				}
			}
			// AsyncHttpResponseHandler routes network errors, timeouts and non-2xx statuses here.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				web.showErrorDialogSplash("Oops","Something went wrong, please try again",true);
			}
		});
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Removing action bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		//Finishing previous instance and initializing new instance.
		if(SplashActivity.getInstance() != null){
			SplashActivity.getInstance().finish();
		}
		instance = this;
		
		//Initializing preferences and editor.
		preferences = getSharedPreferences("TrackPro", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		//Initialize the views here.
		logo = (ImageView) findViewById(R.id.imageView1);
		login = (ImageView) findViewById(R.id.imageViewLogin);
		bg = (ImageView) findViewById(R.id.imageView2);
		logoLayout = (RelativeLayout) findViewById(R.id.logoLayout);
		loginLayout = (RelativeLayout) findViewById(R.id.loginLayout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		
		//Locating edit text here.
		et_username = (EditText) findViewById(R.id.editTextUsername);
		et_password = (EditText) findViewById(R.id.editTextPassword);
		autoLogin = (CheckBox) findViewById(R.id.checkBox1);
		
		//Setting the typeface to it.
		et_username.setTypeface(TrackProApplication.tf);
		et_password.setTypeface(TrackProApplication.tf);
		autoLogin.setTypeface(TrackProApplication.tf);
		
		//Hiding the views before showing the user animation for the login page.
		loginLayout.setVisibility(View.INVISIBLE);
		bottomLayout.setVisibility(View.INVISIBLE);
		bg.setVisibility(View.INVISIBLE);

		web = new WebHelper(SplashActivity.this, rootLayout);

		//Timer for intro animation
		ct = new CountDownTimer(1000, 1000) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				if(backFlag){
					//Checking if already logged in.
					if(preferences.getBoolean("LoggedIn", false)){

						//Showing the background image only to be used during auto-login.
						bg.setVisibility(View.VISIBLE);

						//Animate the logo to the top only after that login.
						Animation animation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.logo_animation_2);
						logoLayout.startAnimation(animation);
						
						//Automatically calling the login process.
						if(web.isConnected()){
							// Missing preferences fall back to empty strings.
							login(preferences.getString("Username", ""), preferences.getString("Password",""));
						}
						else{
							web.showErrorDialogSplash("Oops","Please check your internet connection.",false);
						}
					}
					//Displaying the login page as it was not logged in.
					else{
						//Animate the logo to the top first.
						Animation animation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.logo_animation_2);
						logoLayout.startAnimation(animation);
						
						//Showing the login form views.
						loginLayout.setVisibility(View.VISIBLE);
						bottomLayout.setVisibility(View.VISIBLE);
						bg.setVisibility(View.VISIBLE);
						
						//Fill the form with preference data.
						et_username.setText("");
						et_username.append(preferences.getString("Username", ""));
						
						//Animate the fade in the form views.
						Animation animation1 = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.login_animation);
						loginLayout.startAnimation(animation1);
						bottomLayout.startAnimation(animation1);
						bg.startAnimation(animation1);
					}
				}
			}
		};
		//Animation Starting
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.logo_animation);
		logoLayout.startAnimation(animation);
		ct.start();
		//Timer Code Ending
		
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//Checking if non-empty values are entered.
				String username = et_username.getText().toString();
				String password = et_password.getText().toString();
				
				// equalsIgnoreCase("") only tests for an empty string, so whitespace-only input
				// passes. Username is checked first, so only one dialog appears at a time.
				if(username.equalsIgnoreCase("")){
					web.showErrorDialog("Oops","Please enter username.",true);
				}
				else if(password.equalsIgnoreCase("")){
					web.showErrorDialog("Oops","Please enter password.",true);
				}
				else{
					if(web.isConnected()){
						login(username, password);
					}
					else{
						web.showErrorDialog("Oops","Please check your internet connection.",true);
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}

	/**
	 * The settings item is consumed without any action; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
