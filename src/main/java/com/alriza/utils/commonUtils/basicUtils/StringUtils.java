package com.alriza.utils.commonUtils.basicUtils;

public class StringUtils {

    /** The text padded with spaces on the right to the given width. */
    public static String alignString(String text, int width) {
        StringBuilder aligned = new StringBuilder(text == null ? "" : text);
        while (aligned.length() < width) {
            aligned.append(' ');
        }
        return aligned.toString();
    }

    /** The text broken into lines of the given width, for a narrow column. */
    public static String alignStrings(String text, int width) {
        StringBuilder aligned = new StringBuilder();
        for (int i = 0; i < text.length(); i += width) {
            if (i > 0) aligned.append('\n');
            aligned.append(text, i, Math.min(text.length(), i + width));
        }
        return aligned.toString();
    }
}
