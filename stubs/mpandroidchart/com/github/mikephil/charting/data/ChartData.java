// Stand-in for MPAndroidChart (v3 API names): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of a chart and how their values are labelled.
 */
public abstract class ChartData<T> {

    protected List<T> mDataSets = new ArrayList<T>();
    protected IValueFormatter mValueFormatter;
    protected float mValueTextSize = 13f;
    protected int mValueTextColor = Color.BLACK;
    protected Typeface mValueTypeface;

    public ChartData(T dataSet) {
        mDataSets.add(dataSet);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public void setValueFormatter(IValueFormatter f) {
        // A null formatter is stored here; MPAndroidChart ignores null and otherwise hands the
        // formatter to every data set.
        mValueFormatter = f;
    }

    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Text size of the value labels, in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }
}
