package com.alriza.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;

public class ParseMsgUtil {

    /**
     * A chat message's simple HTML as styled text; emoji arrive as characters already.
     */
    public static SpannableStringBuilder convetToHtml(String text, Context context) {
        return new SpannableStringBuilder(Html.fromHtml(text == null ? "" : text));
    }
}
