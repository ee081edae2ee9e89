package com.selrevia.trackpro.dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;

// Runs the app as its users do: the launcher activity, real views, the stand-in servers on this machine.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	/**
	 * Runs once per test class, before any activity is built.
	 */
	@BeforeClass
	public static void startStandIns() throws Exception
	{
		StandIns.startAll();
	}

	static File ftpRoot;

	// The FTP server DocumentsActivity uploads to, on 127.0.0.1:2112, and the app's setting pointing at it
	protected static File startFtp() throws Exception
	{
		// Written on every call, before the early return: each test starts with empty preferences,
		// while the server in the static field stays up.
		RuntimeEnvironment.getApplication().getSharedPreferences("TrackPro", 0).edit().putString("FtpHost", "127.0.0.1").commit();
		// Only the first call starts a server; later calls return the same root.
		if (ftpRoot != null)
			return ftpRoot;
		ftpRoot = Files.createTempDirectory("ftp").toFile();
		// The upload test looks for uploaded files in this folder.
		new File(ftpRoot, "docs").mkdir();
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("FTP_USERNAME");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(ftpRoot.getAbsolutePath());
		// Without write permission, uploads to the server are refused.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(2112);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		factory.createServer().start();
		return ftpRoot;
	}

	// Runs the main looper until the condition holds (network answers arrive on other threads)
	protected static void waitFor(BooleanSupplier condition)
	{
		// Gives up after 20 s of wall-clock time by failing the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the tasks posted to the main thread, such as callbacks from network threads.
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				// Lets background threads work between checks instead of spinning.
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				// An interrupted wait fails the test.
				throw new AssertionError(e);
			}
		}
	}

	protected static void idleFor(long millis)
	{
		// Advances the main looper's clock by the given time and runs the tasks that fall due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// The launcher activity, started as the launcher does, after its intro
	protected static SplashActivity startApp()
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Tests expect the login form, or auto-login and its dialogs, to be under way once this
		// returns.
		idleFor(1000);
		return splash;
	}

	protected static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static MainActivity login(String username, String password)
	{
		final SplashActivity splash = startApp();
		type(splash, R.id.editTextUsername, username);
		type(splash, R.id.editTextPassword, password);
		splash.findViewById(R.id.imageViewLogin).performClick();
		// The login answer arrives on another thread; MainActivity is only asked for after it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		
		// The first refresh starts with the vehicle list: let it land, so that tests see a settled screen
		int answers = ShadowLog.getLogsForTag("VehicleResponse").size();
		MainActivity main = next(splash, MainActivity.class);
		// Compared with the count taken before the start, so only a new answer ends the wait.
		waitFor(() -> ShadowLog.getLogsForTag("VehicleResponse").size() > answers);
		return main;
	}

	protected static MainActivity loginDemo()
	{
		// The account the tests expect four vehicles for.
		return login("demo", "demo123");
	}

	/**
	 * The activity last started by next(), so tests can pause and resume it.
	 */
	protected static ActivityController<? extends Activity> controller;

	// Starts the activity that the given one asked for, checking it is of the given class
	protected static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes it through create, start and resume, as a real launch would.
		ActivityController<T> started = Robolectric.buildActivity(cls, intent).setup();
		controller = started;
		return started.get();
	}

	// The message of the latest dialog (WebHelper's and the exit dialog show it in textView2)
	protected static String dialogMessage()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.textView2)).getText().toString();
	}
}
