// Stand-in for the ad service's banner view: the ad service's library is served by no registry
// this project reaches. No ad can be fetched, so every loadAd ends in onAdFailedToLoad and the
// banner stays empty (ActivityMain then keeps its row hidden).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner that asks for an ad and tells its listener the outcome.
 */
public class AdView extends View {
    // The code a request gets when the service has no ad to give.
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    // Like a real request, the outcome comes later on the main thread, not inside loadAd.
    private final Runnable reportNoAd = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.removeCallbacks(reportNoAd);
        handler.post(reportNoAd);
    }

    // No ad is shown or refreshed, so there is nothing to hold back or to start again.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacks(reportNoAd);
        adListener = null;
    }
}
