package com.alriza.dapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 自定义控件，用来缓存数据
 *
 */
class ViewHolder {
	/**
	 * Package-private. SwitchAdapter uses com.alriza.entity.ViewHolder, not this class.
	 */
	public ImageView image;
	public TextView title;
}
