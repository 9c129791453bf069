package com.jalnolin.chart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/**
 * Model class that represents any ViewType that will be used in a ChartView.
 * 
 * By implementing this class and overriding the respective methods, it is very easy to create different
 * item-views for the ListView. Whenever you want to create a new row-type, just create a new subclass
 * of this class and implement the methods as needed.
 */
public abstract class ChartItem {

    /**
     * Chart data supplied at construction; subclasses read it when building their row view.
     */
    protected ChartData<?> chartData;

    public ChartItem(ChartData<?> cd) {
        this.chartData = cd;
    }

    /**
     * Must be below the adapter's view type count, so a recycled convertView always comes from a
     * row of the same type.
     */
    public abstract int getViewType();
    public abstract View getView(int position, View convertView, Context c);

}
