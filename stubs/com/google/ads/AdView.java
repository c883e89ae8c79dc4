// Stand-in for the legacy AdMob SDK's AdView (com.google.ads), which is not available: a plain
// view that shows a placeholder banner with the word "Ad" and loads nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0xf2, 0xe8, 0xb0));
		setGravity(Gravity.CENTER);
		setWidth(adSize.getWidth());
		setHeight(adSize.getHeight());
	}

	/**
	 * The placeholder is already shown, so there is nothing to load.
	 */
	public void loadAd(AdRequest request) {
	}
}
