// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served here): the
// callbacks RepairFragment overrides, empty unless overridden.
package com.google.android.gms.ads;

/**
 * Unlike the library, there is no onAdLoaded callback here.
 */
public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
