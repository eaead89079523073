// Stand-in for an ad service's banner size constants.
package com.google.android.gms.ads;

public final class d_2 {
	public static final AdSize g = AdSize.g;
}
