// Stand-in for Google Mobile Ads' AdSize: no ad service is reached here.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
