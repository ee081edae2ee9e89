/*
 * Exercises SplashActivity's login against the fleet server. It covers the prefilled username, a
 * login with the box checked that stores credentials and the vehicle JSON, auto-login from stored
 * credentials, and the error dialogs for bad input, a wrong password, a stopped server and no
 * network. It also checks logout from the side menu. Every test shares the "TrackPro" preferences
 * file with the app through prefs.
 */
package com.selrevia.trackpro.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.FleetServer;

public class LoginTest extends AppTestBase
{
	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("TrackPro", 0);
	}

	static void offline()
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes WebHelper.isConnected false, which the app reports as a
		// connection error.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void startShowsTheLoginFormWithTheStoredUsername()
	{
		prefs().edit().putString("Username", "demo").commit();
		
		SplashActivity splash = startApp();
		
		assertTrue(RuntimeEnvironment.getApplication() instanceof TrackProApplication);
		assertNotNull(TrackProApplication.tf);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.loginLayout).getVisibility());
		// The stored username is prefilled and the form is shown, since LoggedIn is not set.
		assertEquals("demo", ((EditText) splash.findViewById(R.id.editTextUsername)).getText().toString());
	}

	@Test
	public void loginStoresTheVehiclesAndOpensTheVehicleList() throws Exception
	{
		SplashActivity splash = startApp();
		type(splash, R.id.editTextUsername, "demo");
		type(splash, R.id.editTextPassword, "demo123");
		((CheckBox) splash.findViewById(R.id.checkBox1)).setChecked(true);
		splash.findViewById(R.id.imageViewLogin).performClick();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		
		assertEquals("demo", prefs().getString("Username", ""));
		assertEquals("demo123", prefs().getString("Password", ""));
		assertTrue(prefs().getBoolean("LoggedIn", false));
		// Response holds the server's vehicle array as JSON; the demo account has 4 vehicles, and
		// MainActivity lists the same 4.
		assertEquals(4, new org.json.JSONArray(prefs().getString("Response", "")).length());
		
		MainActivity main = next(splash, MainActivity.class);
		assertEquals(4, main.vehicleList.size());
	}

	// The server's dates are English whatever the device's language
	@Test
	@Config(qualifiers = "es")
	public void loginOnADeviceInAnotherLanguageListsTheVehicles()
	{
		assertEquals(4, loginDemo().vehicleList.size());
	}

	@Test
	public void autoLoginUsesTheStoredCredentials()
	{
		// LoggedIn with stored credentials makes the splash log in without a click; fleet2 has one
		// vehicle.
		prefs().edit().putBoolean("LoggedIn", true).putString("Username", "fleet2").putString("Password", "fleet456").commit();
		
		SplashActivity splash = startApp();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		
		assertEquals(1, next(splash, MainActivity.class).vehicleList.size());
	}

	@Test
	public void autoLoginOfflineShowsTheSplashErrorThenTheForm()
	{
		prefs().edit().putBoolean("LoggedIn", true).putString("Username", "demo").putString("Password", "demo123").commit();
		offline();
		
		SplashActivity splash = startApp();
		
		assertEquals("Please check your internet connection.", dialogMessage());
		// The splash error cannot be cancelled, and the form stays INVISIBLE until OK (textView3)
		// runs the action that reveals it.
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.loginLayout).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.loginLayout).getVisibility());
	}

	static String loginError(String username, String password)
	{
		SplashActivity splash = startApp();
		type(splash, R.id.editTextUsername, username);
		type(splash, R.id.editTextPassword, password);
		Dialog before = ShadowDialog.getLatestDialog();
		splash.findViewById(R.id.imageViewLogin).performClick();
		// A new dialog alone is not enough: it must also have textView2, the error dialog's
		// message field, before the message is read.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null);
		// A failed login must not start MainActivity.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		return dialogMessage();
	}

	@Test
	public void loginChecksItsInputAndTheServersAnswer() throws Exception
	{
		assertEquals("Please enter username.", loginError("", "demo123"));
		assertEquals("Please enter password.", loginError("demo", ""));
		assertEquals("Authentication failed, please check credentials.", loginError("demo", "wrong"));
		FleetServer.stop();
		try
		{
			assertEquals("Something went wrong, please try again", loginError("demo", "demo123"));
		}
		finally
		{
			FleetServer.start();
		}
		// Going offline comes last, because nothing in this test brings the network back.
		offline();
		assertEquals("Please check your internet connection.", loginError("demo", "demo123"));
	}

	@Test
	public void logoutClearsLoggedInAndReturnsToTheLoginForm()
	{
		MainActivity main = loginDemo();
		// Set here so that its clearing by logout can be seen, whatever the login left behind.
		prefs().edit().putBoolean("LoggedIn", true).commit();
		
		main.findViewById(R.id.imageView1).performClick();
		idleFor(300);
		GridView menu = (GridView) main.findViewById(R.id.gridView1);
		// Position 5 is Logout.
		menu.performItemClick(null, 5, 5);
		
		assertFalse(prefs().getBoolean("LoggedIn", true));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		// NEW_TASK together with CLEAR_TASK replaces the whole task, so back cannot return to the
		// vehicle list.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
	}
}
