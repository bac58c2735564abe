/*
 * Fills a settings list of switch rows from maps whose "text" key is the row label. A row view is
 * inflated only when no convertView is given, and its TextView and ToggleButton are cached in a
 * ViewHolder stored as the view's tag. The "图形模式" and "推送开关" rows take their toggle state from the
 * "CheckInfo" SharedPreferences through ifOpen and push_Open. Toggles are made unclickable so taps
 * reach the list row, and setVisible redraws the rows through notifyDataSetChanged.
 */
package com.alriza.dapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alriza.bus.R;
import com.alriza.utils.db.DBAdapter;
import com.alriza.utils.ui.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设置开关列表的适配器
 */
public class SwitchAdapter extends SimpleAdapter {
	private Context context;
	private DBAdapter dbAdapter;
	
	/**
	 * 数据源
	 */
	private List<? extends HashMap<String, ?>> mData;

	private LayoutInflater mInflater;

	private int mResource;

	private int mTo[];

	private CornerListView mListView;

	private HashMap<String, String> map = null;

	/**
	 * 保存开关状态的配置
	 */
	private SharedPreferences sp;

	public SwitchAdapter(Context context,
			ArrayList<HashMap<String, String>> swtichData, int resource,
			String[] from, int[] to, CornerListView listView) {
		super(context, swtichData, resource, from, to);
		this.context = context;
		this.mData = swtichData;
		this.mTo = to;
		this.mResource = resource;
		this.mListView = listView;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reads key "switch"; only the exact string "true" counts as on, and a missing key yields "",
	 * so the mode starts off.
	 */
	public boolean ifOpen() {
		boolean if_open;
		sp = context.getSharedPreferences("CheckInfo", Context.MODE_PRIVATE);

		String tempString = sp.getString("switch", "");
		if (tempString.equals("true")) {
			if_open = true;
		} else {
			if_open = false;
		}

		return if_open;
	}
	
	/**
	 * Unlike ifOpen, a missing "push" key defaults to "true", so push counts as on until another
	 * value is stored.
	 */
	public boolean push_Open() {
		boolean push_open;
		sp = context.getSharedPreferences("CheckInfo", Context.MODE_PRIVATE);

		String tempString = sp.getString("push", "true");
		
		if (tempString.equals("true")) {
			push_open = true;
		} else {
			push_open = false;
		}

		return push_open;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i("Zhang", String.valueOf(position));
		/*
		 * views用来缓存相应position对应的控件集合
		 */
		com.alriza.entity.ViewHolder vHolder;
		// Only a fresh view is inflated and given a holder; a recycled view already carries its
		// holder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			/*
			 * 这里缓存convertView中要填充的控件
			 */
			vHolder = new com.alriza.entity.ViewHolder();
			vHolder.stationName = (TextView) convertView
					.findViewById(R.id.setting_list_switch_text);
			vHolder.toggle_button = (ToggleButton) convertView.findViewById(R.id.iv_switch);

			// Labels are matched exactly, and any other label leaves the toggle at its layout
			// default. The "text" value must not be null, or equals throws.
			if (mData.get(position).get("text").equals("图形模式")
					) {
				if (ifOpen()) {
					vHolder.toggle_button.setBackgroundResource(R.drawable.setting_switch_on);
					vHolder.toggle_button.setChecked(true);
				} else {
					vHolder.toggle_button.setBackgroundResource(R.drawable.setting_switch_off);
					vHolder.toggle_button.setChecked(false);
				}
			}else if (mData.get(position).get("text").equals("推送开关")
					) {
				if (push_Open()) {
					vHolder.toggle_button.setBackgroundResource(R.drawable.setting_switch_on);
					vHolder.toggle_button.setChecked(true);
				} else {
					vHolder.toggle_button.setBackgroundResource(R.drawable.setting_switch_off);
					vHolder.toggle_button.setChecked(false);
				}
			}
			
			/*
			 * 设置ToggleButton不可单击
			 */
			vHolder.toggle_button.setClickable(false);

			// The tag records the position this view was created for.
			vHolder.toggle_button.setTag(position);

			convertView.setTag(vHolder);

		} else {
			/*
			 * 如果已经创建过，就直接取出来
			 */
			vHolder = (com.alriza.entity.ViewHolder) convertView.getTag();
		}
		/*
		 * 从mData中获得位置为position的HashMap
		 */
		HashMap<String, ?> mMap = mData.get(position);
		/*
		 * 为控件设置数据
		 */
		vHolder.stationName.setTag(mData.get(position));
		// The row's map is put on the TextView tag just above so a listener can read the row's
		// data back from the view; toString requires the "text" key to be present.
		setViewText(vHolder.stationName, mMap.get("text").toString());

		return convertView;
	}

	private void openPushService() {

	}

	private void closePushService() {

	}

	/**
	 * 为控件设置文本
	 * 
	 * @param v
	 * @param text
	 */
	public void setViewText(TextView v, String text) {

		v.setText(text);
	}

	/**
	 * 通知控件数据改变方法
	 */
	public void setVisible() {
		// 关键代码：通知控件数据改变
		notifyDataSetChanged();
	}

}
