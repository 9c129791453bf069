// Stand-in for MPAndroidChart (v3 API names): only the members this app calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Easing curves for chart animations.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }

    /**
     * Ignores the option and always gives ease-in-out quad, unlike MPAndroidChart, which picks the
     * curve by option.
     */
    public static TimeInterpolator getEasingFunctionFromOption(EasingOption easing) {
        return new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                float t = input * 2f;
                if (t < 1f) {
                    return 0.5f * t * t;
                }
                t -= 1f;
                return -0.5f * (t * (t - 2f) - 1f);
            }
        };
    }
}
