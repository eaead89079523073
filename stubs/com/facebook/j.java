// Stand-in for an ad service's SDK start-up call; there is nothing to start.
package com.facebook;

import android.content.Context;

public class j {
	public static void a(Context context) {
	}
}
