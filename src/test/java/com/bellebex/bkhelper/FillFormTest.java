/*
 * Checks the captcha on the fill-form tab. It loads when the tab is shown. A tap hides the image
 * and shows loading_yzm until a new bitmap arrives. With StubServer stopped, the text turns to
 * load_yzmfail.
 */
package com.bellebex.bkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The fill-form tab loads the captcha image; tapping it loads a new one. */
public class FillFormTest extends AppCase {

	@Test
	public void captchaLoadsAndReloadsOnTap() throws Exception {
		MainActivity activity = launch();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTabByTag("fillform");
		assertEquals(string(R.string.fill_form), activity.getTitle());
		View tab = tabHost.getCurrentView();
		TextView text = (TextView) tab.findViewById(R.id.refreshftext);
		ImageView image = (ImageView) tab.findViewById(R.id.yzmimage1);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(string(R.string.clickto_changepic), text.getText().toString());
		BitmapDrawable first = (BitmapDrawable) image.getDrawable();
		assertEquals(78, first.getBitmap().getWidth());

		image.performClick();
		assertEquals(string(R.string.loading_yzm), text.getText().toString());
		assertEquals(View.GONE, image.getVisibility());
		// Compared by identity, so a reload must set a new drawable and not keep the first one.
		waitFor(() -> image.getDrawable() != first);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(string(R.string.clickto_changepic), text.getText().toString());

		// Restarted in finally so a failed assertion cannot leave the server down for later tests.
		StubServer.stop();
		try {
			image.performClick();
			waitFor(() -> string(R.string.load_yzmfail).equals(text.getText().toString()));
		} finally {
			StubServer.start();
		}

		// The login button only toasts has_no, and after the failed reload the image still has its
		// click listener, so another tap can retry.
		tab.findViewById(R.id.login_btn).performClick();
		assertEquals(string(R.string.has_no), ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(image).getOnClickListener());
	}
}
