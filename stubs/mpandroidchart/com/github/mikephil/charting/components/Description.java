// Stand-in for MPAndroidChart (v3 API names): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The description text drawn at the bottom right of a chart.
 */
public class Description {

    private boolean mEnabled = true;
    private String text = "Description Label";

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getText() {
        return text;
    }
}
