// Stand-in for an ad service's interstitial ad, under the name its callers use: it never loads.
package com.google.android.gms.ads;

import android.content.Context;

public class g extends InterstitialAd {
	public g(Context context) {
		super(context);
	}

	public void a(String adUnitId) {
		setAdUnitId(adUnitId);
	}

	public void a(AdRequest request) {
		loadAd(request);
	}

	public void a(AdListener listener) {
	}

	public void b() {
		show();
	}
}
