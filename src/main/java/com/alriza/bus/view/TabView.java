/*
 * Draws one tab as two stacked copies of the same icon-and-label layout, a primary-colored
 * selected look over a gray unselected look, and blends them by alpha through setFade. A small red
 * dot pinned to the top right can be shown to flag the tab. Only the attribute constructor builds
 * these children, and it starts the tab fully unselected.
 */
package com.alriza.bus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alriza.bus.R;

public class TabView extends FrameLayout {

    ImageView iv_bottom;
    private View view_top;
    private View view_bottom;
    private ImageView point;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * This constructor skips init, so the child fields stay null while setFade, showRedPoint and
     * onMeasure dereference them.
     */
    public TabView(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        this.setClickable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView);
        // Missing image attributes fall back to the launcher icon.
        int top_img_src = typedArray.getResourceId(R.styleable.TabView_top_img_src, R.mipmap.ic_launcher);
        int bottom_img_src = typedArray.getResourceId(R.styleable.TabView_bottom_img_src, R.mipmap.ic_launcher);
        String tabText = typedArray.getString(R.styleable.TabView_text);
        view_top = LayoutInflater.from(context).inflate(R.layout.tabview_child, null);
        TextView tv_top = (TextView) view_top.findViewById(R.id.tv);
        tv_top.setText(tabText);
        tv_top.setTextColor(getResources().getColor(R.color.colorPrimary));
        ImageView iv_top = (ImageView) view_top.findViewById(R.id.iv);
        iv_top.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_top.setImageResource(top_img_src);
        addView(view_top);

        view_bottom = LayoutInflater.from(context).inflate(R.layout.tabview_child, null);
        iv_bottom = (ImageView) view_bottom.findViewById(R.id.iv);
        TextView tv_bottom = (TextView) view_bottom.findViewById(R.id.tv);
        tv_bottom.setTextColor(getResources().getColor(R.color.tab_text_gray_color));
        tv_bottom.setText(tabText);
        iv_bottom.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_bottom.setImageResource(bottom_img_src);
        addView(view_bottom);
        // Starts unselected: top alpha 0, bottom alpha 1.
        setFade(0);

        point = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        point.setImageResource(R.drawable.shape_red_point_6_stroke);
        // Added last so the dot draws above both copies.
        addView(point, lp);
        point.setVisibility(View.GONE);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LayoutParams lp = (LayoutParams) point.getLayoutParams();
        // Uses the image size from the previous layout, which is 0 before the first one; e.g.
        // width 100 and height 40 put the dot (100 - 40) / 2 = 30 plus dp_2 in from the right
        // edge.
        lp.rightMargin = (int) ((iv_bottom.getWidth() - iv_bottom.getHeight()) / 2 + getResources().getDimension(R.dimen.dp_2));
        lp.topMargin = (int) getResources().getDimension(R.dimen.dp_4);
        point.setLayoutParams(lp);
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        super.updateViewLayout(view, params);

    }

    /**
     * A rate of 1 shows only the selected copy, 0 only the unselected one, and 0.25 blends them
     * 0.25 to 0.75.
     */
    public void setFade(float rate) {
        view_top.setAlpha(rate);
        view_bottom.setAlpha(1 - rate);
    }

    public void showRedPoint(boolean show) {
        point.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
