// Stand-in for the ad service's banner sizes: the ad service's library is served by no registry
// this project reaches, so only the size ActivityMain asks for is here.
package com.google.android.gms.ads;

/**
 * The size of a banner, in dp.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
