package com.google.android.gms.ads;

/** Stand-in for the ad network's ad request. */
public final class AdRequest {
	/** Stand-in for the builder of an ad request. */
	public static final class Builder {
		/** Builds the request. */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
