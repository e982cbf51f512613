/*
 * Activity that only runs the base onCreate and sets no layout or state.
 */
package com.bellebex.bkhelper;

import android.app.Activity;
import android.os.Bundle;

public class FillFormActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	
}
