/*
 * Exercises MainActivity: the launcher screen with five labelled tabs, titles that follow the
 * current tab, the seven search buttons and the screens they open, leaving after two back presses,
 * and the update check at startup. The update tests wait for the update alert and accept it. They
 * then expect that either a failed download or a downloaded package the app refuses ends in
 * downloadfail_oth, with the progress dialog closed and no package file left behind.
 */
package com.bellebex.bkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class MainActivityTest extends AppCase {

	@Test
	public void launcherShowsSearchTabWithFiveTabs() {
		MainActivity activity = launch();
		assertEquals(string(R.string.search_info), activity.getTitle());
		// The action bar must carry a custom view, not only the default title.
		assertNotNull(activity.getActionBar().getCustomView());
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals("search", tabHost.getCurrentTabTag());
		assertNotNull(tabHost.getCurrentView().findViewById(R.id.checkschool_btn));
		TabWidget tabs = tabHost.getTabWidget();
		assertEquals(5, tabs.getTabCount());
		int[] labels = { R.string.search_info, R.string.info_kuaixun, R.string.fill_form, R.string.collect_school, R.string.shengming };
		for (int i = 0; i < 5; i++) {
			assertEquals(string(labels[i]), ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_tv)).getText().toString());
			// Each tab's icon view must have a background drawable.
			assertNotNull(tabs.getChildTabViewAt(i).findViewById(R.id.tab_iv).getBackground());
		}
	}

	@Test
	public void tabChangeSetsTitleAndDeclarationShows() {
		MainActivity activity = launch();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTabByTag("collect");
		assertEquals(string(R.string.collect_school), activity.getTitle());
		tabHost.setCurrentTabByTag("shengming");
		assertEquals(string(R.string.shengming), activity.getTitle());
		TextView statement = (TextView) ((ViewGroup) tabHost.getCurrentView()).getChildAt(0);
		assertEquals(string(R.string.shengming_text), statement.getText().toString());
		tabHost.setCurrentTabByTag("search");
		assertEquals(string(R.string.search_info), activity.getTitle());
	}

	@Test
	public void searchButtonsOpenTheSevenScreens() throws Exception {
		MainActivity activity = launch();
		int[] buttons = { R.id.checkschool_btn, R.id.checkzhuanye_btn, R.id.checkscore_btn, R.id.checkluqu_btn,
				R.id.checkfenshuduan_btn, R.id.checkluqutongji_btn, R.id.checkbaokao_btn };
		Class<?>[] screens = { SchoolSearchActivity.class, ZhuanyeSearchActivity.class, ScoreSearchActivity.class,
				AdmitSearchActivity.class, ScoreSectionStatisticsActivity.class, AdmitStatisticsActivity.class,
				BaokaoAdmitStatisticsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// one its own click started.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Building the started screen checks that it opens without finishing itself right
			// away.
			assertFalse(open(screens[i].asSubclass(android.app.Activity.class), intent).isFinishing());
		}
	}

	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed (true) and only toasts exit_re, so the activity does not
		// leave.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(string(R.string.exit_re), ShadowToast.getTextOfLatestToast());
		// 回到前台后要重新按两次
		activity.onResume();
		// After onResume this press counts as a first press again, so the activity must still be
		// running.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerVersionIsDownloadedAndRefusedByThePackageCheck() throws Exception {
		MainActivity activity = launch();
		// The update prompt appears only after the version check answers on a worker thread, so
		// the test waits for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.update_notify), shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The package check refuses the downloaded file, which must produce the same
		// downloadfail_oth toast as a network failure.
		waitFor(() -> string(R.string.downloadfail_oth).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		// The refused package must not be left on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "BKHelper.apk").exists());
	}

	@Test
	public void failedDownloadIsToldAndKeepsTheApp() throws Exception {
		launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		StubServer.stop();
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> string(R.string.downloadfail_oth).equals(ShadowToast.getTextOfLatestToast()));
			// 失败之后还会到达的文件大小消息
			Thread.sleep(300);
			// Running the looper delivers that late message, and the progress dialog must stay
			// closed afterwards.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(progress.isShowing());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void unreachableVersionServerShowsNetUnavailable() throws Exception {
		// Stopped before launch so the startup version request itself fails and net_unavailable is
		// shown.
		StubServer.stop();
		try {
			launch();
			waitFor(() -> string(R.string.net_unavailable).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.start();
		}
	}
}
