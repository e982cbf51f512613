package app.startup;

import android.content.Context;

/**
 * Stand-in for an outside start-up library that no registry serves: MyApplication calls
 * initialize(Context) from attachBaseContext. This plain stand-in only lets the app start.
 */
public class StartupApplication {
	public static void initialize(Context context) {
	}
}
