/*
 * Binds a list of string maps to chat rows, where each row holds two sets of name, time and
 * content views. getView reads the sender id from the row's map and compares it with the "userid"
 * stored in the default shared preferences. A matching row fills and shows the "admin" set with a
 * fixed self label. Any other row shows the "user" set, styled bold and red for sender "0" and
 * plain otherwise. The fields com_id, user_time, user_content, user_id and info are overwritten on
 * every getView call, so they only hold the last row drawn.
 */
package com.alriza.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alriza.bus.R;
import com.alriza.entity.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatAdapter extends SimpleAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so every construction replaces the inflater used by all instances; it is set before
	 * any getView call can run.
	 */
	private static LayoutInflater inflater = null;
	
	private String com_id;
	private String user_time;
	private String user_content;
	private ListView mListView;
	private HashMap<String, String> info;
	private HashMap<String, String> album_info;
	private String user_id;
	
	private String TAG="Chen";

	public ChatAdapter(Context context,ListView listView, ArrayList<HashMap<String, String>> data) {

		// A layout id of 0 and null from/to arrays are passed because getView is overridden and
		// builds each row itself, so SimpleAdapter's own binding is never used.
		super(context, data, 0, null, null);
		this.context = context;
		mListView = listView;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row's map; callers must index data themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one and inflates chat_item only when convertView
		// is null, so every step below must reset whatever a previous row may have set.
		View vi = convertView;
		if (convertView == null){
			vi = inflater.inflate(R.layout.chat_item, null);
		}
		ViewHolder holder = new ViewHolder();

		TextView tv_user_name = (TextView) vi.findViewById(R.id.user_name);
		TextView tv_user_time = (TextView) vi.findViewById(R.id.user_time);
		TextView tv_user_content = (TextView) vi.findViewById(R.id.user_content);
		TextView tv_admin_name = (TextView) vi.findViewById(R.id.admin_name);
		TextView tv_admin_time = (TextView) vi.findViewById(R.id.admin_time);
		TextView tv_admin_content = (TextView) vi.findViewById(R.id.admin_content);
		info = new HashMap<String, String>();
		info = data.get(position);

		com_id = info.get("Com_id");
		user_time = info.get("Com_news_time");
		user_content = info.get("Com_text");
		user_id = info.get("Com_user");
		
		// Read again for every row; with no stored id, the default "" makes only an empty
		// "Com_user" count as the current user.
		String userid =PreferenceManager.getDefaultSharedPreferences(context).getString("userid", "");
		if (userid.equals(user_id)) {
			tv_admin_name.setText("我");
			tv_admin_time.setText("@" + user_time);
			tv_admin_content.setText(user_content);
			tv_admin_name.setVisibility(View.VISIBLE);
			tv_admin_time.setVisibility(View.VISIBLE);
			tv_admin_content.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the hidden set's space, so both kinds of row keep
			// the same layout size.
			tv_user_name.setVisibility(View.INVISIBLE);
			tv_user_time.setVisibility(View.INVISIBLE);
			tv_user_content.setVisibility(View.INVISIBLE);
		} else {
			// Sender id "0" gets a fixed name with bold name and red bold content; fake bold is
			// set on the Paint as well as the typeface.
			if(user_id.equals("0")){
				tv_user_name.setText("青岛公交查询");
				tv_user_content.setTextColor(Color.RED);
				tv_user_content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				tv_user_content.getPaint().setFakeBoldText(true);
				tv_user_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				tv_user_name.getPaint().setFakeBoldText(true);//加粗
			}else{
				// A fixed prefix is followed by the raw sender id, so sender "17" shows the prefix
				// then "17".
				tv_user_name.setText("皮蛋" + user_id);
				// Colour, typeface and fake bold are all reset here because a recycled row may
				// still carry the bold red styling of an earlier "0" row.
				tv_user_content.setTextColor(context.getResources().getColor(R.color.chat_content));
				tv_user_content.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				tv_user_content.getPaint().setFakeBoldText(false);
				tv_user_name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				tv_user_name.getPaint().setFakeBoldText(false);
			}
			tv_user_time.setText("@" + user_time);
			tv_user_content.setText(user_content);
			tv_user_name.setVisibility(View.VISIBLE);
			tv_user_time.setVisibility(View.VISIBLE);
			tv_user_content.setVisibility(View.VISIBLE);
			tv_admin_name.setVisibility(View.INVISIBLE);
			tv_admin_time.setVisibility(View.INVISIBLE);
			tv_admin_content.setVisibility(View.INVISIBLE);
		}
		
		return vi;
	} 
	
}
