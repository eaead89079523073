// Stand-in for an ad service's interstitial ad: with no network every load reports an error to
// its listener, and it is never loaded.
package com.facebook.ads;

import android.content.Context;

public class i implements a_2 {
	private k listener;

	public i(Context context, String placementId) {
	}

	public void a(k listener) {
		this.listener = listener;
	}

	/** Load. */
	public void a() {
		if (listener != null) {
			listener.a(this, new b("No network"));
		}
	}

	/** Is loaded. */
	public boolean b() {
		return false;
	}

	/** Show. */
	public void c() {
	}
}
