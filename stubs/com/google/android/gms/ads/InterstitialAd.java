// Stand-in for an ad service's interstitial ad: with no network it never loads, so it is never
// shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	/** Is loaded. */
	public boolean a() {
		return false;
	}

	public void show() {
	}
}
