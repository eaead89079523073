// Stand-in for an ad service's banner view: it shows nothing, and with no network every load
// reports an error to its listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class f extends View implements a_2 {
	private c listener;

	public f(Context context, String placementId, e size) {
		super(context);
	}

	public void setAdListener(c listener) {
		this.listener = listener;
	}

	/** Load. */
	public void a() {
		if (listener != null) {
			listener.a(this, new b("No network"));
		}
	}
}
