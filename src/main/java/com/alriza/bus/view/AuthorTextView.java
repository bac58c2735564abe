/*
 * Takes the text given in layout at construction and clears it. On show(), it animates an index
 * from 0 to the text's length and sets the prefix up to that index at each frame.
 */
package com.alriza.bus.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 作者页的文字：show()后在duration毫秒内逐字显示出来；setIsVisible(false)时不显示
 */
public class AuthorTextView extends TextView {

    private CharSequence content;
    /**
     * False by default, so show() does nothing until setIsVisible(true).
     */
    private boolean isVisible;
    private long duration = 1000;

    public AuthorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = getText();
        setText("");
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void show() {
        if (!isVisible) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, content.length());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is the count of characters to show; with 10 characters, about
                // 5 are shown at half the duration.
                setText(content.subSequence(0, (Integer) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
