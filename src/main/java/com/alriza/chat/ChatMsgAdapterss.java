/*
 * Adapter that turns a list of ChatMsgEntity objects into chat bubbles, picking the left layout
 * when getMsgType() is true and the right one otherwise. Each row's avatar comes from
 * ChatAsyncImageLoader: a cached drawable is shown at once, otherwise a placeholder chosen by the
 * user type is shown and the callback swaps in the image when it arrives. Message text goes
 * through ParseMsgUtil into a spannable, and rows whose admin flag is "true" get red content text.
 * The fields userType, isAdmin and userNameTextView hold only the values of the row being built
 * and are overwritten on every getView call.
 */
package com.alriza.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alriza.bus.R;
import com.alriza.utils.ChatAsyncImageLoader;
import com.alriza.utils.ParseMsgUtil;
import com.alriza.utils.ui.RoundImageView;

import java.util.List;

public class ChatMsgAdapterss extends BaseAdapter {
	private String TAG = "Chen";
	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;
	private ChatAsyncImageLoader asyncImageLoader;
	private Context context;
	private String userType="";
	private Bitmap selfUserAvatar;
	private String userAvatarUrl;
	private String isAdmin="";
	private TextView userNameTextView;

	public ChatMsgAdapterss(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		for (int i = 0; i < coll.size(); i++) {
		}
		mInflater = LayoutInflater.from(context);
		this.context = context;
		asyncImageLoader = new ChatAsyncImageLoader(); // 图像加载类对象实例一个
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ChatMsgEntity entity = coll.get(position);
		// A null user type is turned into "", so the "qd" check below falls through to the default
		// placeholder instead of reading null.
		if (entity.getUserType()!=null) {
			userType=(entity.getUserType());
		}else{
			userType="";
		}
		isAdmin = entity.getAdmin();
		boolean isComMsg = entity.getMsgType();

		ViewHolder viewHolder = null;
		
		if (null == viewHolder) {
			// The holder is created just above as null, so a new holder is made and a fresh layout
			// is inflated for every position; the incoming convertView is replaced, not reused.
			viewHolder = new ViewHolder();
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
				
				// Declared final so the image callback can capture it and set the drawable later,
				// after the load finishes.
				final RoundImageView imageView = (RoundImageView) convertView.findViewById(R.id.iv_userhead);
				userNameTextView = (TextView) convertView.findViewById(R.id.tv_chatuser);
				
				if (entity.getAvatarUrl() != null) {
					Drawable cachedImage = asyncImageLoader.loadDrawable(context, entity.getAvatarUrl(),
							new ChatAsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									if (imageView != null
											&& imageDrawable != null) {
										imageView.setImageDrawable(imageDrawable);
									}
								}
							});
					// A null result means the image is not cached yet: user type "qd" gets one
					// round placeholder, and any other value, including "", gets the other one.
					if (cachedImage == null) {
					if(userType!=null){
							if(userType.equals("qd")){
								imageView.setImageResource(R.drawable.qdn_round);
							}else{
								imageView.setImageResource(R.drawable.egg_round2x);
							}
						}
					}else{
						imageView.setImageDrawable(cachedImage);
					}
				} else {
					if (userType!=null) {
						if(userType.equals("qd")){
							imageView.setImageResource(R.drawable.qdn_round);
						}else{
							imageView.setImageResource(R.drawable.egg_round2x);
						}
					}
				}
				// The name is set only when present; otherwise the layout's default text stays and
				// the missing name is logged.
				if (entity.getName() != null && entity.getName()!="") {
					userNameTextView.setText("");
					userNameTextView.setText(entity.getName());
				}else{
					Log.d(TAG, "entity.getName()   no name~~~~~~");
				}
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
				
				userNameTextView = (TextView) convertView.findViewById(R.id.tv_chatuser);
				final RoundImageView imageView = (RoundImageView) convertView.findViewById(R.id.iv_userhead);
				userNameTextView = (TextView) convertView.findViewById(R.id.tv_chatuser);
				
				if (entity.getAvatarUrl() != null) {
					Drawable cachedImage = asyncImageLoader.loadDrawable(context, entity.getAvatarUrl(),
							new ChatAsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									if (imageView != null
											&& imageDrawable != null) {
										imageView.setImageDrawable(imageDrawable);
									}
								}
							});
					if (cachedImage == null) {
					if(userType!=null){
							if(userType.equals("qd")){
								imageView.setImageResource(R.drawable.qdn_round);
							}else{
								imageView.setImageResource(R.drawable.egg_round2x);
							}
						}
					}else{
						imageView.setImageDrawable(cachedImage);
					}
				} else {
					if (userType!=null) {
						if(userType.equals("qd")){
							imageView.setImageResource(R.drawable.qdn_round);
						}else{
							imageView.setImageResource(R.drawable.egg_round2x);
						}
					}
				}
				if (entity.getName() != null && entity.getName()!="") {
					userNameTextView.setText(entity.getName());
				}
				
			}
			// Both left and right layouts must contain tv_sendtime and tv_chatcontent, since these
			// lookups run after either inflate.
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.isComMsg = isComMsg;

			convertView.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvSendTime.setText(entity.getDate());
		
		// The raw message text is converted into a spannable so that the view shows the styled
		// version rather than the plain string.
		SpannableStringBuilder ssb=ParseMsgUtil.convetToHtml(entity.getText(), context);
		
		viewHolder.tvContent.setText(ssb);
		// Because each row is freshly inflated, non-admin rows keep the layout's own text colour
		// and need no reset.
		if(isAdmin.equals("true")){
			viewHolder.tvContent.setTextColor(Color.rgb(255, 0, 0));
		}
		return convertView;
	}

	/**
	 * Holds the time and content views of one row plus which side it was built for; isComMsg
	 * defaults to true.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
		public boolean isComMsg = true;
	}

}
