// Stand-in for the old AdMob SDK's AdView: ad services are not rebuilt here. It shows a plain
// banner-sized grey box and requests nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final AdSize adSize;

	/**
	 * The ad unit id is dropped, where the SDK's AdView keeps it to request ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(Color.LTGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
				resolveSize((int) (adSize.height * density), heightMeasureSpec));
	}

	/**
	 * Ignores the request and never shows an ad, unlike the SDK's loadAd.
	 */
	public void loadAd(AdRequest request) {
	}
}
