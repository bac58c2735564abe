/*
 * Holds one shared instance whose emojiLists is empty until getFileText runs. Callers then read
 * the pages directly and pass an emoji's drawable id and code to addFace to get a span.
 */
package com.alriza.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat emoji: getFileText reads the table in assets/emoji (one "drawable name,[hex code]" a
 * line) into emojiLists, pages of PAGE_SIZE; addFace gives an emoji's code shown as its picture.
 */
public class FaceConversionUtil {
	private static final int PAGE_SIZE = 20;
	private static final FaceConversionUtil INSTANCE = new FaceConversionUtil();
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	public static FaceConversionUtil getInstace() {
		return INSTANCE;
	}

	public void getFileText(Context context) {
		// Builds into a local list and assigns it at the end, so after a read error the pages read
		// so far replace the old ones.
		List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split(",");
				// Lines with no second comma-separated field are skipped.
				if (fields.length < 2) {
					continue;
				}
				// A new page starts when the last is full, so 45 lines give pages of 20, 20 and 5.
				if (pages.isEmpty() || pages.get(pages.size() - 1).size() == PAGE_SIZE) {
					pages.add(new ArrayList<ChatEmoji>());
				}
				// getIdentifier gives 0 when no drawable has that name.
				int id = context.getResources().getIdentifier(fields[0], "drawable", context.getPackageName());
				pages.get(pages.size() - 1).add(new ChatEmoji(id, fields[1]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		emojiLists = pages;
	}

	public SpannableString addFace(Context context, int imgId, String spannableString) {
		Drawable drawable = context.getResources().getDrawable(imgId);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		SpannableString spannable = new SpannableString(spannableString);
		// One ImageSpan covers the whole string and draws the picture 20dp square in its place.
		spannable.setSpan(new ImageSpan(drawable), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
}
