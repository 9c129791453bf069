/*
 * Keeps the tab strip in step with a ViewPager. setViewPager rebuilds one tab per adapter page and
 * registers the inner PageListener, so it needs a pager that already has an adapter. From then on,
 * the pager's scroll and select events write currentPosition and currentPositionOffset. Each event
 * then invalidates the view so that onDraw repaints the indicator from those two fields. Each
 * event is also passed on to the optional delegate listener, which is read at every event, so
 * setOnPageChangeListener may be called before or after setViewPager.
 */
package com.jalnolin.ucombookhk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one TextView tab per page title in a LinearLayout (child 0 of this
 * view), with an indicator line under the tab of the current page. Tapping a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * This container is the scroll view's only child. Tab index equals page index, and onDraw
	 * relies on that when it looks up the current and next tab.
	 */
	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The indicator height is 3 dp, converted to pixels once at construction; for example, at a
	 * display density of 2.0 it is 6 px.
	 */
	private final int indicatorHeight;

	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;

	private int currentPosition = 0;
	/**
	 * This field holds the fraction, from 0 up to 1, of the way from currentPosition towards the
	 * next page, as the ViewPager reports it while scrolling.
	 */
	private float currentPositionOffset = 0f;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the tab container to the strip's width, so tabs that fit share
		// that width instead of bunching at the left.
		setFillViewport(true);
		// A HorizontalScrollView skips onDraw by default; without this call the indicator would
		// never be painted.
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(0xFF666666);
	}

	/**
	 * Builds one tab per page of the pager's adapter and follows the pager's page changes.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());

		tabsContainer.removeAllViews();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		// Each tab gets width 0 and weight 1, so the tabs split the container evenly; for example,
		// three tabs in 360 px get 120 px each.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(padding, 0, padding, 0);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The final copy of the loop index ties each tab's click to its own page.
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// This picks up the page the pager already shows, so the indicator starts under the right
		// tab before any page event arrives.
		currentPosition = pager.getCurrentItem();
		invalidate();
	}

	/**
	 * The listener that also gets the pager's page changes (the strip keeps its own).
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setIndicatorColor(int indicatorColor) {
		indicatorPaint.setColor(indicatorColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		// The line runs under the current tab, sliding towards the next one while scrolling.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// The indicator's edges are interpolated towards the next tab. For example, with an offset
		// of 0.25, a current tab spanning 0 to 120 and a next tab spanning 120 to 240, the line
		// runs from 30 to 150. The last tab has no next tab, so it is never interpolated.
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		int height = getHeight();
		// The indicator is drawn as a filled band along the bottom edge of the strip.
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// The offset is reset so that a leftover fraction from scrolling does not pull the
			// line away from the newly selected tab.
			currentPositionOffset = 0f;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
