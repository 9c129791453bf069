// Stand-in for MPAndroidChart (v3 API names): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A pie chart view: draws the slices of its PieData with their value and entry labels, the
 * legend beside the pie and the description, on a Canvas.
 */
public class PieChart extends View {

    private PieData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private OnChartValueSelectedListener mSelectionListener;

    private boolean mUsePercentValues = false;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotateEnabled = true;
    private boolean mHighLightPerTapEnabled = true;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private float mPhaseY = 1f;

    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEntryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelPaint.setColor(Color.WHITE);
        mEntryLabelPaint.setTextSize(13f * mDensity);
        mLegendPaint.setColor(Color.BLACK);
        mLegendPaint.setTextSize(10f * mDensity);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    /**
     * Only stored: this stub has no touch handling and never reads the coefficient. In
     * MPAndroidChart, a drag spins the pie and this coefficient sets how fast the spin slows after
     * release, with the same clamp to 0 to 0.999.
     */
    public void setDragDecelerationFrictionCoef(float newValue) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(newValue, 0.999f));
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** Angle of the first slice's start, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle % 360f;
    }

    /**
     * Only stored: a drag never rotates this stub's pie, unlike MPAndroidChart, where an enabled
     * chart turns with the finger. The start angle changes only through setRotationAngle.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    /**
     * Only stored: a tap neither highlights a slice nor shifts it outward here. In MPAndroidChart,
     * an enabled chart highlights the tapped slice, and the selection shift reserved around the
     * pie is what makes room for it.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    /**
     * Only stored: this stub never calls the listener, because no tap ever selects a value. In
     * MPAndroidChart, selecting a slice calls onValueSelected and clearing the selection calls
     * onNothingSelected.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelPaint.setColor(color);
    }

    public void setEntryLabelTypeface(Typeface tf) {
        mEntryLabelPaint.setTypeface(tf);
    }

    /** Entry label text size, in dp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelPaint.setTextSize(size * mDensity);
    }

    /** Grows the slices' sweep from 0 to full over the given time with the given easing. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.getEasingFunctionFromOption(easing));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseY = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mLegendPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mLegendPaint);
            mLegendPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        PieDataSet set = mData.getDataSet();
        float left = mExtraLeft * mDensity, top = mExtraTop * mDensity;
        float right = getWidth() - mExtraRight * mDensity, bottom = getHeight() - mExtraBottom * mDensity;

        // legend outside the pie takes its side of the chart
        float formSize = 8f * mDensity, formToText = 5f * mDensity;
        float lineHeight = mLegendPaint.getTextSize() + mLegend.getYEntrySpace() * mDensity;
        float legendWidth = 0f;
        for (PieEntry e : set.getEntries()) {
            legendWidth = Math.max(legendWidth, formSize + formToText + mLegendPaint.measureText(label(e)));
        }
        float legendHeight = lineHeight * set.getEntryCount();
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float legendX, legendY;
        if (vertical) {
            legendX = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? left : right - legendWidth;
            legendY = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM ? bottom - legendHeight
                    : mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER ? (top + bottom - legendHeight) / 2f : top;
            legendY += mLegend.getYOffset() * mDensity;
            if (!mLegend.isDrawInsideEnabled() && set.getEntryCount() > 0) {
                float space = legendWidth + mLegend.getXEntrySpace() * mDensity;
                if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                    left += space;
                } else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                    right -= space;
                }
            }
        } else {
            legendX = left;
            legendY = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? top : bottom - lineHeight;
            if (!mLegend.isDrawInsideEnabled() && set.getEntryCount() > 0) {
                if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                    top += lineHeight;
                } else {
                    bottom -= lineHeight;
                }
            }
        }

        // the pie
        float shift = set.getSelectionShift() * mDensity;
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - shift);
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float total = mData.getYValueSum();
        float[] sweeps = new float[set.getEntryCount()];
        float angle = mRotationAngle;
        for (int i = 0; i < sweeps.length; i++) {
            sweeps[i] = total > 0f ? set.getEntryForIndex(i).getValue() / total * 360f * mPhaseY : 0f;
            mSlicePaint.setStyle(Paint.Style.FILL);
            mSlicePaint.setColor(set.getColor(i));
            if (sweeps[i] > 0f) {
                canvas.drawArc(oval, angle, sweeps[i], true, mSlicePaint);
            }
            angle += sweeps[i];
        }
        if (set.getSliceSpace() > 0f && sweeps.length > 1) {
            mSlicePaint.setColor(Color.WHITE);
            mSlicePaint.setStrokeWidth(set.getSliceSpace() * mDensity);
            angle = mRotationAngle;
            for (float sweep : sweeps) {
                double rad = Math.toRadians(angle);
                canvas.drawLine(cx, cy, cx + radius * (float) Math.cos(rad), cy + radius * (float) Math.sin(rad), mSlicePaint);
                angle += sweep;
            }
        }
        if (mDrawHole) {
            mSlicePaint.setColor(mTransparentCircleColor);
            mSlicePaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mSlicePaint);
            mSlicePaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mSlicePaint);
        }

        // value and entry labels in the middle of each slice
        mValuePaint.setTextSize(mData.getValueTextSize() * mDensity);
        mValuePaint.setColor(mData.getValueTextColor());
        mValuePaint.setTypeface(mData.getValueTypeface());
        float labelRadius = mDrawHole ? radius - (radius - radius * mHoleRadiusPercent / 100f) / 2f : radius - radius / 10f * 3.6f;
        angle = mRotationAngle;
        for (int i = 0; i < sweeps.length; i++) {
            PieEntry e = set.getEntryForIndex(i);
            if (sweeps[i] > 0f) {
                double rad = Math.toRadians(angle + sweeps[i] / 2f);
                float x = cx + labelRadius * (float) Math.cos(rad);
                float y = cy + labelRadius * (float) Math.sin(rad);
                float value = mUsePercentValues ? e.getValue() / total * 100f : e.getValue();
                String text = mData.getValueFormatter() != null ? mData.getValueFormatter().getFormattedValue(value, e, 0) : String.valueOf(value);
                canvas.drawText(text, x, y, mValuePaint);
                if (e.getLabel() != null) {
                    canvas.drawText(e.getLabel(), x, y + mValuePaint.getTextSize(), mEntryLabelPaint);
                }
            }
            angle += sweeps[i];
        }

        // legend: a colour square and the label per slice
        float x = legendX, y = legendY;
        for (int i = 0; i < set.getEntryCount(); i++) {
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, y, x + formSize, y + formSize, mSlicePaint);
            String text = label(set.getEntryForIndex(i));
            canvas.drawText(text, x + formSize + formToText, y + formSize, mLegendPaint);
            if (vertical) {
                y += lineHeight;
            } else {
                x += formSize + formToText + mLegendPaint.measureText(text) + mLegend.getXEntrySpace() * mDensity;
            }
        }

        if (mDescription.isEnabled()) {
            mLegendPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - mExtraRight * mDensity, getHeight() - mExtraBottom * mDensity, mLegendPaint);
            mLegendPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private static String label(PieEntry e) {
        return e.getLabel() == null ? "" : e.getLabel();
    }
}
