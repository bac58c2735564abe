/*
 * Builds one TextView tab per pager page inside a single horizontal LinearLayout strip, which
 * draws the dividers and an indicator under the selected tab. The pager's scroll callbacks feed
 * moveTo, which moves the indicator part way toward the next tab. The same callbacks scroll the
 * bar to keep that point centred. A tab click sets the pager's current page.
 */
package com.alriza.bus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签条：每页一个标签(页标题)，可横向滚动，选中的标签下画一条指示线，标签之间画分隔线。
 * 点标签翻到那一页，翻页时指示线跟着移动。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip strip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport stretches the strip to at least the bar's width, and each tab's
        // weight of 1 shares the spare width when the tabs are narrower in total.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 指示线的颜色，按标签顺序轮流使用
     */
    public void setSelectedIndicatorColors(int... colors) {
        strip.indicatorColors = colors;
        strip.invalidate();
    }

    /**
     * 分隔线的颜色，按标签顺序轮流使用；0(透明)即不画
     */
    public void setDividerColors(int... colors) {
        strip.dividerColors = colors;
        strip.invalidate();
    }

    /**
     * 按pager当前的页重建标签
     */
    public void setViewPager(ViewPager pager) {
        // The scroll listener is added only when a new pager is passed; calling again with the
        // same pager only rebuilds the tabs.
        if (viewPager != pager) {
            viewPager = pager;
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Skips positions that have no tab.
                    if (position < strip.getChildCount()) {
                        strip.moveTo(position, positionOffset);
                        View tab = strip.getChildAt(position);
                        // Centres the point under the indicator: a tab at left 300, 100 wide, with
                        // offset 0.5 and a 400-wide bar scrolls to 300 + 50 - 150 = 200.
                        // HorizontalScrollView clamps values outside its range.
                        scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
                    }
                }
            });
        }
        strip.removeAllViews();
        // The pager must already have its adapter.
        PagerAdapter adapter = pager.getAdapter();
        int padding = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        // Starts the indicator under the current page with no offset.
        strip.moveTo(pager.getCurrentItem(), 0);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private class TabStrip extends LinearLayout {
        /**
         * Each color array must hold at least one color, since entries are picked by index modulo
         * its length.
         */
        int[] indicatorColors = {Color.WHITE};
        int[] dividerColors = {0x20000000};
        private final Paint paint = new Paint();
        private int selected;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // Without this the LinearLayout skips onDraw and no lines show.
            setWillNotDraw(false);
        }

        void moveTo(int position, float positionOffset) {
            selected = position;
            offset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            for (int i = 0; i < getChildCount() - 1; i++) {
                View tab = getChildAt(i);
                paint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + dp(1), height * 3 / 4, paint);
            }
            // No indicator is drawn when the selected position has no tab, such as with no pages.
            if (selected >= getChildCount()) return;
            View tab = getChildAt(selected);
            float left = tab.getLeft();
            float right = tab.getRight();
            if (offset > 0 && selected < getChildCount() - 1) {
                View next = getChildAt(selected + 1);
                // Moves each edge toward the next tab by the offset: with tab 0 from 0 to 100, tab
                // 1 from 100 to 250 and offset 0.4, the indicator runs from 40 to 160.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(indicatorColors[selected % indicatorColors.length]);
            canvas.drawRect(left, height - dp(3), right, height, paint);
        }
    }
}
