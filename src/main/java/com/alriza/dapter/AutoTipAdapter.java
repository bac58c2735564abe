/*
 * Supplies rows for an auto-complete suggestion list, each showing the name and address of the
 * AutoCotent at the row's position.
 */
package com.alriza.dapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriza.bus.R;
import com.alriza.entity.AutoCotent;

import java.util.List;

/**
 * 自动提示适配器
 */
public class AutoTipAdapter extends ArrayAdapter<AutoCotent> {

	/**
	 * 列表项布局及列表的数据源
	 */
	private int resourceId;
	/**
	 * Keeps a reference to the list passed to the superclass so getView can index entries by
	 * position.
	 */
	private List<AutoCotent> autoCotents;
	
	public AutoTipAdapter(Context context, int textViewResourceId, List<AutoCotent> objects) {
	     super(context, textViewResourceId, objects);
	     autoCotents = objects;
	     resourceId = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	     // Builds a new row on every call and does not reuse convertView.
	     LinearLayout userListItem = new LinearLayout(getContext());
	     // Inflating with attachToRoot true puts the row layout inside the new LinearLayout, so
	     // the findViewById calls below search it.
	     LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     inflater.inflate(resourceId, userListItem, true);
	
	     // The layout given as resourceId must contain R.id.name and R.id.address; otherwise these
	     // lookups return null and setText throws.
	     TextView tvName = (TextView) userListItem.findViewById(R.id.name);
	     TextView tvAddress = (TextView) userListItem.findViewById(R.id.address);
	     
	     tvName.setText(autoCotents.get(position).getName());
	     tvAddress.setText(autoCotents.get(position).getAddress());
	    
	     return userListItem;
	}
}
