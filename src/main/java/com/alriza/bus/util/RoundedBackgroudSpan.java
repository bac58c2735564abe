/*
 * A text span that draws its character range on a rounded-rectangle background in its own colors.
 * It reserves horizontal room for a margin and padding on each side.
 */
package com.alriza.bus.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroudSpan extends ReplacementSpan {
    private int margin;
    private int padding;
    private int bgColor, textColor;
    private int cornerSize;


    public RoundedBackgroudSpan(int bgColor, int textColor, int corner) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.cornerSize = corner;
        // All spacing derives from the corner radius. Example: corner 4 gives padding 8 and margin
        // 4, so getSize adds 2*8 + 2*4 = 24 px to the text width.
        this.padding = 2 * cornerSize;
        this.margin = cornerSize;
    }


    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        float textWidth = paint.measureText(charSequence.subSequence(start, end).toString());
        return (int) (textWidth + padding * 2 + margin * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = paint.measureText(charSequence.subSequence(start, end).toString());
        // The box starts after the left margin and spans the text plus both paddings, from the
        // line's top to its bottom; the right margin stays empty.
        RectF rectF = new RectF(margin + x, top, x + margin + width + padding * 2, bottom);
        paint.setColor(bgColor);
        canvas.drawRoundRect(rectF, cornerSize, cornerSize, paint);
        paint.setColor(textColor);

        // The baseline is a third of the spare height plus the text size. Example: top 0, bottom
        // 60 and text size 30 give cy 10 and a baseline at 40.
        int cy = (int) ((bottom - top - paint.getTextSize()) / 3F);


        canvas.drawText(charSequence, start, end, x + margin + padding,  cy + paint.getTextSize(), paint);
    }
}
