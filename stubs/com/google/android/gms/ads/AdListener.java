// Stand-in for the ad service's listener: the ad service's library is served by no registry
// this project reaches, so only the callbacks ActivityMain overrides are here.
package com.google.android.gms.ads;

/**
 * Hears what becomes of an AdView's request. Every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
