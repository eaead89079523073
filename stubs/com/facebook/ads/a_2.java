// Stand-in for an ad service's ad.
package com.facebook.ads;

public interface a_2 {
}
