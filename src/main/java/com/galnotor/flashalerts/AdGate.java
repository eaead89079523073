package com.galnotor.flashalerts;

import android.content.Context;

/**
 * Plain queries on a package name, with no state: the app's own package is blocked from blinking
 * the flash, and only it may show an ad.
 */
public class AdGate {
	public static boolean isBlocked(Context context, String packageName) {
		return context.getPackageName().equals(packageName);
	}

	public static boolean shouldShowAd(Context context, String packageName) {
		return context.getPackageName().equals(packageName);
	}
}
