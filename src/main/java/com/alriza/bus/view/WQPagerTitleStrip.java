/*
 * Sits inside a ViewPager as a decor view and keeps one equal-width title per page. It rebuilds
 * the titles whenever the pager's adapter changes and recolors them on each page selection. It
 * hooks its listeners only while attached and only when its direct parent is a ViewPager, and
 * removes them on detach. A title's view id is its page index, so the shared click listener can
 * tell which page was tapped.
 */
package com.alriza.bus.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriza.bus.R;

/**
 * ViewPager顶部的页标题条（放在ViewPager里面）：每页一个标题，id为页的序号，点击交给setItemListener
 * 设置的监听，当前页的标题高亮
 */
@ViewPager.DecorView
public class WQPagerTitleStrip extends LinearLayout implements ViewPager.OnAdapterChangeListener {

    private ViewPager pager;
    private View.OnClickListener itemListener;
    /**
     * Kept in a field so the same instance can be removed on detach.
     */
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public WQPagerTitleStrip(Context context) {
        super(context);
    }

    public WQPagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemListener(View.OnClickListener listener) {
        itemListener = listener;
        // Applies to the titles already built; update passes it to titles built later.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof ViewPager) {
            pager = (ViewPager) getParent();
            pager.addOnAdapterChangeListener(this);
            pager.addOnPageChangeListener(pageListener);
            update(pager.getAdapter());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pager != null) {
            pager.removeOnAdapterChangeListener(this);
            pager.removeOnPageChangeListener(pageListener);
            pager = null;
        }
    }

    @Override
    public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
        update(newAdapter);
    }

    private void update(PagerAdapter adapter) {
        removeAllViews();
        // A null adapter leaves the strip empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setId(i);
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // This padding is in raw pixels, not dp.
            title.setPadding(0, 24, 0, 24);
            title.setOnClickListener(itemListener);
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Without an attached pager, the first title is highlighted.
        select(pager == null ? 0 : pager.getCurrentItem());
    }

    private void select(int position) {
        // A position with no title leaves every title gray.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.colorPrimary : R.color.tab_text_gray_color));
        }
    }
}
