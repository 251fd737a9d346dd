package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for the ad network's banner: a plain placeholder bar saying "Ad". */
public final class AdView extends TextView {
	/**
	 * Unlike the SDK's AdView, which is a ViewGroup, this is a fixed text bar.
	 */
	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 214, 0));
	}
}
