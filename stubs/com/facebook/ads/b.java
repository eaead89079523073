// Stand-in for an ad service's load error.
package com.facebook.ads;

public class b {
	public final String message;

	public b(String message) {
		this.message = message;
	}
}
