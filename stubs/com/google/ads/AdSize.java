// Stand-in for the old AdMob SDK's AdSize: ad services are not rebuilt here. Only the banner size is kept.
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	/**
	 * Private here, so no custom size can be made; the SDK's AdSize has a public width-and-height
	 * constructor and getters.
	 */
	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
