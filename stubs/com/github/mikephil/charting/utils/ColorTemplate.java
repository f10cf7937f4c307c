// Small replacement for the chart library's colour palettes: that library is served by no
// registry this project reaches. The palettes the app joins are here, with colours of this
// project's own choosing.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Palettes of five colours for the slices of a chart.
 */
public class ColorTemplate {
    /** Soft greens, yellows and blues. */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(170, 215, 150), Color.rgb(250, 230, 140), Color.rgb(250, 200, 120),
            Color.rgb(150, 200, 230), Color.rgb(240, 150, 150)
    };
    /** Bright, warm colours. */
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 60, 110), Color.rgb(250, 140, 30), Color.rgb(250, 210, 40),
            Color.rgb(90, 190, 80), Color.rgb(40, 150, 220)
    };
    /** Strong colours of the whole wheel. */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 40), Color.rgb(230, 120, 0), Color.rgb(60, 160, 60),
            Color.rgb(30, 100, 200), Color.rgb(130, 60, 170)
    };
    /** Blues and greys. */
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(180, 220, 225), Color.rgb(120, 180, 200), Color.rgb(80, 130, 170),
            Color.rgb(60, 90, 130), Color.rgb(200, 200, 170)
    };
    /** Light, soft colours. */
    public static final int[] PASTEL_COLORS = {
            Color.rgb(200, 170, 220), Color.rgb(170, 200, 240), Color.rgb(180, 230, 200),
            Color.rgb(250, 220, 180), Color.rgb(240, 190, 200)
    };

    private ColorTemplate() {
    }
}
