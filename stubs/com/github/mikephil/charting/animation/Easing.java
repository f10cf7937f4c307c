// Small replacement for the chart library's easing curves: that library is served by no registry
// this project reaches, so only the curve the pie-chart card asks for is here.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Curves that shape how a chart's entry animation runs over its duration.
 */
public class Easing {

    public enum EasingOption implements TimeInterpolator {
        /** Slow at both ends, quickest in the middle. */
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
            }
        }
    }
}
