package com.alriza.utils.commonUtils.basicUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StringUtils {

    /** What is left in the stream, as UTF-8 text ("" when it cannot be read). */
    public static String inputStreamToString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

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
