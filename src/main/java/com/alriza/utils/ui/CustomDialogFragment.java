/*
 * Provides the login-choice dialog with QQ, Weibo and "pd" buttons. Builder.create builds the
 * content view from the builder's title, message and button texts, stores it in the fragment, and
 * keeps the new fragment in the static Builder.dialog. onCreateView reuses that view, or inflates
 * a bare one, and then wires the clicks. QQ and Weibo send a broadcast and start the matching
 * login activity. "pd" records that choice in preferences and broadcasts it instead.
 */
package com.alriza.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriza.bus.R;
import com.alriza.fragments.ChatFragment;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.alriza.utils.socialUtils.SinaWeiboSDk;
import com.alriza.utils.socialUtils.TencentSDk1;

import java.lang.reflect.Field;

/**
 * 
 * @Description 这是通用的登陆时的弹出窗口
 *
 */
public class CustomDialogFragment extends DialogFragment{

	private ImageButton zennotecButton;
	private ImageButton qqButton;
	private ImageButton pidanButton;
	private ImageButton weiboButton;

    /**
     * Shared by all three click handlers, and each one hides it on click.
     */
    private View view;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		// Inflated with no parent, so layout params on the XML root are dropped. A dialog from
		// Builder.create() keeps the layout the builder configured.
		if (view == null) {
			view = inflater.inflate(R.layout.dialog_normal_layout, null);
		}
		
		qqButton = (ImageButton) view.findViewById(R.id.positiveButton);
		qqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This hides only the content view; the fragment's dialog is not dismissed here.
				view.setVisibility(View.GONE);
				// QQ and Weibo send the same action, before the login activity starts.
				Intent broadcast = new Intent("com.fss.qdbus.chatbroadcast");
				getActivity().sendBroadcast(broadcast);
				Intent intent = new Intent();
				intent.setClass(getActivity(), TencentSDk1.class);
				startActivity(intent);
				Log.i("Chen","qq");
			}
		});
		weiboButton = (ImageButton) view.findViewById(R.id.negativeButton);
		weiboButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setVisibility(View.GONE);
				Intent broadcast = new Intent("com.fss.qdbus.chatbroadcast");
				getActivity().sendBroadcast(broadcast);
				Intent intent = new Intent();
				intent.setClass(getActivity(), SinaWeiboSDk.class);
				startActivity(intent);
				Log.i("Chen","weibo");
			}
		});
		// Looked up, but no click listener is attached in this method.
		zennotecButton = (ImageButton) view.findViewById(R.id.zennotec);
		pidanButton = (ImageButton) view.findViewById(R.id.pidanButton);
		pidanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setVisibility(View.GONE);
				// Uses the same switchType key that TencentSDk1 sets to encrypted "tencent", so
				// the most recent choice replaces the earlier one.
				ChatFragment.userType = "pd";
				SharedPreferences.Editor sharedDate = getActivity().getSharedPreferences("socialDate", Context.MODE_PRIVATE).edit();
				try {
					sharedDate.putString("switchType", TripleDESTest.encrypts("pd"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				sharedDate.commit();
				Log.i("Chen","pidan");
				// Sent after commit, which writes synchronously, so receivers that read socialDate
				// see the new switchType.
				Intent broadcast = new Intent("pd_come");
				getActivity().sendBroadcast(broadcast);
			}
		});
		return view;
	}
	//自定义对话框的Builder类
	public static  class Builder{
		/**
		 * Holds the most recently created fragment. changeOntouch acts on it, and a call before
		 * any create ends in the caught exception.
		 */
		public   static CustomDialogFragment  dialog;
		private Context context;
		private String title;
		private String message;
		private String qqButtonText;
		private String weiboButtonText;
		private String pidanButtonText;
		private DialogInterface.OnClickListener qqButtonClickListener;
		private DialogInterface.OnClickListener weiboButtonClickListener;
		private DialogInterface.OnClickListener pidanButtonClickListener;
		private View contentView;
       
		public Builder(Context context){
			this.context = context;
		}
	//设置提示信息
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		//设置message的内容
		public Builder setMessage(int message) {
			// The int overloads treat the argument as a string resource id and resolve it through
			// context.getString.
			this.message = context.getString(message);
			return this;
		}
		//设置Title的方法
		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}
		//设置Title的值
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}
//设置正面按钮的值和响应事件
		public Builder setQqButton(String positiveButtonText,DialogInterface.OnClickListener listener) {
			this.qqButtonText = positiveButtonText;
			this.qqButtonClickListener = listener;
			return this;
		}
		public Builder setWeiboButton(String negativeButtonText,DialogInterface.OnClickListener listener){
			
			this.weiboButtonText = negativeButtonText;
			this.weiboButtonClickListener = listener;
			return this;
		}
		public Builder setPiDanButton(String negativeButtonText,DialogInterface.OnClickListener listener){
			
			this.pidanButtonText = negativeButtonText;
			return this;
		}
		/**
		 * Uses reflection to set Dialog's private mShowing flag to false on the current fragment's
		 * dialog; setAccessible is needed because the field is private. Any failure, such as a
		 * missing field, is caught and logged.
		 */
		public static void changeOntouch(boolean b){
			
			
			try {
				Field field = Dialog.class.getDeclaredField("mShowing");
				
				Log.d("Chen", field.getName()+"    field");
				field.setAccessible(true);

				field.set(dialog.getDialog(), false);
				
				Log.d("Chen", field.get(dialog.getDialog()).toString());
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Chen", "dialog+  "+e.getMessage());
			}
		}
		public CustomDialogFragment create(){
			dialog = new CustomDialogFragment();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			final View layout = inflater.inflate(R.layout.dialog_normal_layout, null);  
			((TextView)layout.findViewById(R.id.title)).setText(title);
			// Only the nullness of each button text matters: a null text hides that button, and
			// the text itself is never put on the button.
			if(qqButtonText!=null){}
			else
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			if(weiboButtonText!=null){}
			else
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			if(pidanButtonText!=null){}
			else
				layout.findViewById(R.id.pidanButton).setVisibility(View.GONE);
			// A non-null message takes precedence, and contentView replaces the content children
			// only when no message was set.
			if (message != null)
				((TextView) layout.findViewById(R.id.message)).setText(message);
			else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Setting the outer class's private field lets onCreateView skip its own inflation.
			dialog.view = layout;
			return dialog;
			
		}
	}
			
}
