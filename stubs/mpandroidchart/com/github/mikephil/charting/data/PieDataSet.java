// Stand-in for MPAndroidChart (v3 API names): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie with their colours and spacing.
 */
public class PieDataSet {

    private List<PieEntry> mEntries;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();
    private boolean mDrawIcons = true;
    private MPPointF mIconsOffset = new MPPointF(0f, 0f);
    private float mSliceSpace = 0f;
    private float mShift = 18f;

    public PieDataSet(List<PieEntry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<PieEntry>() : yVals;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public String getLabel() {
        return mLabel;
    }

    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    public void setIconsOffset(MPPointF offset) {
        mIconsOffset = offset;
    }

    /** Space between slices, in dp. */
    public void setSliceSpace(float spaceDp) {
        // This stub clamps to 0..20 and keeps dp, while MPAndroidChart clamps the same way and
        // then stores pixels.
        mSliceSpace = Math.max(0f, Math.min(spaceDp, 20f));
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** How far a highlighted slice moves out, in dp; also kept free around the pie. */
    public void setSelectionShift(float shiftDp) {
        // The shift is kept in dp here, while MPAndroidChart converts it to pixels on set.
        mShift = shiftDp;
    }

    public float getSelectionShift() {
        return mShift;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    /** The colour of a slice; the colours repeat when there are fewer colours than slices. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
