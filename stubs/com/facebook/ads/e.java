// Stand-in for an ad service's banner size.
package com.facebook.ads;

public class e {
	public static final e a = new e();
}
