package com.google.android.gms.ads;

/** Stand-in for the builder of an ad request. */
public final class e_2 {
	/** Builds the request. */
	public d_2 a() {
		return new d_2();
	}
}
