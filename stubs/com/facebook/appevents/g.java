// Stand-in for an ad service's app-event logger; it records nothing.
package com.facebook.appevents;

import android.app.Application;

public class g {
	public static void a(Application application) {
	}
}
