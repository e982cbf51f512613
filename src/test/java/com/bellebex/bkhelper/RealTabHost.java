package com.bellebex.bkhelper;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow neither fills the tab widget nor creates tab content; these
 * empty shadows (named in robolectric.properties) let Android's real TabHost run, as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * TabSpec needs its own empty shadow so that the real one builds the indicators and content.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
