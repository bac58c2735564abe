/*
 * Shows one history entry as a text label that a long press swaps for a remove icon, and reports
 * taps to a listener. Both children share this frame: the icon is added first and starts
 * invisible, and the text is added over it. A tap on the text calls onClicked, a tap on the icon
 * calls onRemoved, and cancle returns to the text state.
 */
package com.alriza.bus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alriza.bus.R;

public class HistoryItemView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface ClickLinstener {
        public void onClicked(View txtView);

        public void onRemoved(View txtView);
    }

    private TextView tv;
    private ImageView iv;
    /**
     * Null until setListener is called; taps are dropped until then.
     */
    private ClickLinstener listener;

    public HistoryItemView(Context context) {
        super(context);
        init(context);
    }

    public HistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private int paddingLR = 0;

    private void init(Context context) {
        listener = null;
        paddingLR = (int) getResources().getDimension(R.dimen.dp_8);
        iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setBackgroundResource(R.drawable.selector_history_item_remove_bg);
        iv.setImageResource(R.mipmap.icon_lightball);
        iv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setVisibility(View.INVISIBLE);
        addView(iv);

        tv = new TextView(context);
        tv.setPadding(paddingLR, 0, paddingLR, 0);
        tv.setTextSize(13f);
        tv.setBackgroundResource(R.drawable.selector_history_item_bg);
        tv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER_VERTICAL);

        tv.setTextColor(getResources().getColor(R.color.tab_text_gray_color));

        addView(tv);

        iv.setClickable(true);
        iv.setOnClickListener(this);

        tv.setClickable(true);
        tv.setOnClickListener(this);
        tv.setOnLongClickListener(this);
    }

    /**
     * The tag is copied to the text view so onClicked, which receives that view, can read it; the
     * icon does not get it.
     */
    public void setTag(Object obj) {
        super.setTag(obj);
        tv.setTag(obj);
    }

    public void setListener(ClickLinstener lis) {
        listener = lis;
    }

    public void setText(String text) {
        tv.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Only the text child is a TextView, so any other source is the icon.
            if (v instanceof TextView) {
                listener.onClicked(v);
            } else {
                listener.onRemoved(v);
            }
        }
    }

    /**
     * Returning true consumes the long press so the text's click listener does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
        iv.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the text's space, so the frame keeps its width while
        // the icon shows.
        tv.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * The icon's visibility is the only record of the remove state.
     */
    public boolean isRemoveState() {
        return iv.getVisibility() == View.VISIBLE;
    }

    public void cancle() {
        iv.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.VISIBLE);
    }
}
