/*
 * Running main starts the stub server, runs this class's single test through JUnitCore, prints any
 * failure traces and exits with 0 only on success. The test runs under Robolectric with native
 * graphics. It resolves the launcher activity from the package manager and sets it up with the
 * launch intent, then drains the main looper. Finally it prints the title and tab labels and
 * renders the decor view to a PNG.
 */
package com.bellebex.bkhelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * 启动命令：在Robolectric（本机的宿主）中启动应用的入口Activity，打印标题和五个标签，
 * 并把窗口截图写到 target/start-screen.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) throws Exception {
		// The server must be up before the app starts making requests. start returns at once if it
		// is already running.
		StubServer.start();
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// 从清单的 MAIN/LAUNCHER 找到入口
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Running the looper's queued tasks first lets work posted during setup finish before the
		// title and tabs are read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("title: " + activity.getTitle());
		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Tabs are numbered from 1. Each label comes from the R.id.tab_tv TextView inside that
			// tab's view.
			System.out.println("tab " + (i + 1) + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_tv)).getText());
		}

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after setup. A zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// for the stream to open.
		File png = new File("target", "start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
