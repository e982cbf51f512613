package com.bellebex.bkhelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * Runs a test class on the stand-in servers of stubs/, started before MyApplication loads its ads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	@BeforeClass
	public static void startServers() throws Exception {
		// Started once per class, so a test that stops the server must restart it before
		// returning.
		StubServer.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		StubServer.stop();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static String string(int id) {
		return context().getString(id);
	}

	/** The launcher activity, started from the manifest's MAIN/LAUNCHER entry. */
	static MainActivity launch() {
		// Going through the package manager also checks the manifest's launcher entry.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Lets the main looper run until the worker threads have brought the condition about. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean done = condition.getAsBoolean();
		// Up to 300 tries 30 ms apart, about 9 seconds, each running the UI-thread work the
		// workers have posted.
		for (int i = 0; i < 300 && !done; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
			done = condition.getAsBoolean();
		}
		assertTrue("timed out", done);
	}

	static Intent waitForStart(Activity from) throws InterruptedException {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept in an array the
		// lambda can write.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Opens the screen the intent names, as the system would. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String shown(WebView webView) {
		// Null until the first loadDataWithBaseURL; afterwards only the data of the last call.
		return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}
}
