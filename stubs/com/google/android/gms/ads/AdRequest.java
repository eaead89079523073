// Stand-in for an ad service's ad request; it carries nothing, as no ad is ever fetched.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		/** Adds a test device. */
		public Builder b(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}

		public AdRequest a() {
			return build();
		}
	}
}
