package com.alriza.dapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alriza.bus.R;

/**
 * The side menu's rows: icon and title; a row whose state is "0" is drawn selected, and a row whose
 * idPoint is "1" shows the red dot. Both arrays are the caller's, read on every draw.
 */
public class MenuAdapter extends BaseAdapter {
	private final String[] titles;
	private final int[] images;
	private final Context context;
	private final String[] states;
	private final String[] idPoint;

	public MenuAdapter(String[] titles, int[] images, Context context, String[] states, String[] idPoint) {
		this.titles = titles;
		this.images = images;
		this.context = context;
		this.states = states;
		this.idPoint = idPoint;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
		((ImageView) row.findViewById(R.id.menuItemIcon)).setImageResource(images[position]);
		((TextView) row.findViewById(R.id.menuItemTitle)).setText(titles[position]);
		row.findViewById(R.id.menuItemPoint).setVisibility("1".equals(idPoint[position]) ? View.VISIBLE : View.GONE);
		row.setBackgroundColor("0".equals(states[position]) ? context.getResources().getColor(R.color.TranslucentWhite) : 0);
		return row;
	}
}
