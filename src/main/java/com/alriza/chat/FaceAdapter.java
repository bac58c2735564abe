/*
 * Turns a list of ChatEmoji into grid cells, one ImageView per emoji showing its drawable id.
 */
package com.alriza.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the emoji panel: each cell shows an emoji's picture.
 */
public class FaceAdapter extends BaseAdapter {
	private final Context context;
	private final List<ChatEmoji> emojis;

	public FaceAdapter(Context context, List<ChatEmoji> emojis) {
		this.context = context;
		this.emojis = emojis;
	}

	public int getCount() {
		return emojis.size();
	}

	public Object getItem(int position) {
		return emojis.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled ImageView and builds a new one only when none is given.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// Cells are 36dp square, so 72 pixels at density 2; the size is set on every call so
		// recycled cells keep it.
		int size = (int) (36 * context.getResources().getDisplayMetrics().density);
		image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		image.setImageResource(emojis.get(position).getId());
		return image;
	}
}
