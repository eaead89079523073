// Stand-in for an ad service's ad listener, under the name its callers use.
package com.google.android.gms.ads;

public abstract class a_2 extends AdListener {
}
