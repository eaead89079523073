// Stand-in for an ad service's start-up call; there is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
	public static void a(Context context, String appId) {
	}
}
