/*
 * A horizontal scroll view holding one strip, a LinearLayout whose children are the tabs;
 * setViewPager builds the tabs from the pager's adapter and adds a page listener. The strip draws
 * the bar itself under the tab at the pager's current item, so every redraw reads the pager.
 * Selecting a page redraws the strip and scrolls its tab into view. The adapter must be set before
 * setViewPager, which reads the page count and titles once.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, with a bar under the selected one; tapping a tab
 * opens its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mStrip;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the weighted tabs share the full width when together they are
        // narrower than the screen.
        setFillViewport(true);
        mStrip = new TabStrip(context);
        addView(mStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Only the first color is used; at least one must be passed.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mStrip.mPaint.setColor(colors[0]);
        mStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mStrip.removeAllViews();
        int padding = dp(12);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            mStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mStrip.invalidate();
                View tab = mStrip.getChildAt(position);
                // Scrolls so the tab's left edge meets the view's left edge, as far as the strip's
                // width allows.
                if (tab != null) smoothScrollTo(tab.getLeft(), 0);
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class TabStrip extends LinearLayout {
        final Paint mPaint = new Paint();

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this turns drawing on so the bar gets
            // painted.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = mViewPager == null ? null : getChildAt(mViewPager.getCurrentItem());
            if (selected != null) {
                // A bar 3 dp high along the strip's bottom, from the tab's left edge to its right
                // edge.
                canvas.drawRect(selected.getLeft(), getHeight() - dp(3), selected.getRight(), getHeight(), mPaint);
            }
        }
    }
}
