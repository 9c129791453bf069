/*
 * Turns one chart data set into a pie-chart list row, reusing inflated rows through a ViewHolder
 * kept in the view's tag. getView inflates the layout only for a fresh view, then on every call
 * sets the header, styling, animation, data and legend, so a recycled row is fully reset for its
 * new position. The adapter registers itself as the chart's value-selection listener, but both
 * callbacks are empty, so taps only highlight slices.
 */
package com.jalnolin.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jalnolin.ucombookhk.R;
import app.settings.AppSettings;

public class PieChartAdapter extends ChartItem implements OnChartValueSelectedListener
{
    /**
     * Loaded from the bundled asset font when the adapter is built.
     */
    private Typeface typeface;

    public PieChartAdapter(ChartData<?> data, Context context)
    {
        super(data);
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

    }
    @Override
    public int getViewType() {

        // Fixed row type; a recycled view handed to getView is cast to this class's ViewHolder, so
        // it must come from a row that reports this same type.
        return 2;
    }
    @Override
    public View getView(int position, View view, Context context)
    {
        ViewHolder holder;

        // Only a fresh view is inflated and has its children looked up; a recycled view already
        // carries its holder in the tag.
        if (view == null)
        {
            holder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(
                    R.layout.list_item_piechart, null);
            holder.chart = (PieChart) view.findViewById(R.id.chart);
            holder.headerText = (TextView) view.findViewById(R.id.graphHead);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        // Position 0 gets the expense heading and every other position the income heading, so
        // positions 1 and 5 both read "Income Analysis".
        if(position==0)
        {
            holder.headerText.setText("Expense Analysis");
        }
        else {
            holder.headerText.setText("Income Analysis");
        }

        holder.headerText.setTypeface(AppSettings.appTypeface);
        // Slices are labelled with their percentage of the total rather than raw values.
        holder.chart.setUsePercentValues(true);
        holder.chart.getDescription().setEnabled(false);

        holder.chart.setExtraOffsets(5, 10, 5, 5);

        holder.chart.setDragDecelerationFrictionCoef(0.95f);

        // With the hole off the chart is a solid pie; the hole and transparent-circle values below
        // take effect only when the hole is turned on.
        holder.chart.setDrawHoleEnabled(false);
        holder.chart.setHoleColor(Color.rgb(235, 235, 235));
        holder.chart.setTransparentCircleColor(Color.BLACK);
        holder.chart.setTransparentCircleAlpha(110);
        holder.chart.setHoleRadius(50f);
        holder.chart.setTransparentCircleRadius(61f);
        holder.chart.setDrawCenterText(false);

        holder.chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        holder.chart.setRotationEnabled(true);
        holder.chart.setHighlightPerTapEnabled(true);

        // add a selection listener
        holder.chart.setOnChartValueSelectedListener(this);

        // Runs on every bind, so a row recycled during scrolling animates again.
        holder.chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // chartData is held by ChartItem and must be a PieData here, or the cast throws
        // ClassCastException.
        holder.chart.setData((PieData) chartData);

        // legend styling
        Legend l = holder.chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        // The legend sits outside the pie area, anchored top-right and stacked vertically.
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        holder.chart.setEntryLabelColor(Color.BLACK);
        holder.chart.setEntryLabelTypeface(AppSettings.appTypeface);
        holder.chart.setEntryLabelTextSize(12f);
        return view;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    private static class ViewHolder
    {
        PieChart chart;
        TextView headerText;
    }
}
