/*
 * Cross-fades the tab views in this row as a ViewPager scrolls, so the tab for the page being left
 * fades out while the next one fades in. Every child is cast to TabView, so the row must hold only
 * TabViews, one per page, in page order.
 */
package com.alriza.bus.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    protected enum SlideDirection {
        LEFT, RIGHT, IDLE
    }
    /**
     * Set on the first scroll callback after the pager goes idle and cleared again when it returns
     * to idle.
     */
    protected SlideDirection mSlideDirection = SlideDirection.IDLE;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        ((TabView) getChildAt(0)).setFade(1.0f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        TabView currentTabView = (TabView) this.getChildAt(position);
        TabView nextTabView;

        // 确定滑动方向
        if (SlideDirection.IDLE == this.mSlideDirection) {
            // The page offset in pixels is compared with half of the current tab's width.
            if (positionOffsetPixels < currentTabView.getWidth() / 2) {
                this.mSlideDirection = SlideDirection.RIGHT;
            } else {
                this.mSlideDirection = SlideDirection.LEFT;
            }
        }

        if (SlideDirection.LEFT == this.mSlideDirection) {
            nextTabView = (TabView) this.getChildAt(position + 1);
        } else {
            // At the last tab there is no next tab, so nothing fades.
            if(position == this.getChildCount() - 1) return; // 判断是否已经是最后一页
            nextTabView = (TabView) this.getChildAt(position + 1);
        }

        if (currentTabView != null && nextTabView != null) {
            // At offset 0.3 the current tab shows 0.7 of its selected look and the next tab 0.3.
            currentTabView.setFade(1.0f - positionOffset);
            nextTabView.setFade(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) this.mSlideDirection = SlideDirection.IDLE;
    }


}
