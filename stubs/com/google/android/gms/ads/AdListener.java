// Stand-in for an ad service's ad listener: a() is "loaded", c() is "closed".
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {
	}

	public void c() {
	}
}
