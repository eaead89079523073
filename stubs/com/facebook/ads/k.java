// Stand-in for an ad service's interstitial listener: d(ad) displayed, e(ad) dismissed.
package com.facebook.ads;

public interface k extends c {
	void d(a_2 ad);

	void e(a_2 ad);
}
