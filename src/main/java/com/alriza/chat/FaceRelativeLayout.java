/*
 * Custom RelativeLayout for the chat input bar with an emoji panel. After inflation it finds its
 * child views, builds a ViewPager with a blank page at each end around one 7-column GridView per
 * emoji list from FaceConversionUtil, and keeps current pointing at the grid shown. The face
 * button switches between the panel and the soft keyboard. The panel is shown after a 500 ms sleep
 * on a worker thread that posts to a Handler, and the state is kept in static fields and in
 * ChatFragment.if_keyboard_show. Tapping a grid cell inserts that emoji's spannable at the cursor
 * of the message field and tells any registered listener.
 */
package com.alriza.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alriza.bus.R;
import com.alriza.fragments.ChatFragment;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.ui.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class FaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private int current = 0;
	private CustomViewPager vp_face;
	private LinearLayout layout_point;
	private ArrayList<ImageView> pointViews;
	private List<FaceAdapter> faceAdapters;
	private ArrayList<View> pageViews;
	private List<List<ChatEmoji>> emojis;
	private EditText et_sendmessage;
	private TextWatcher watcher;
	
	/**
	 * Static, so they are shared by every instance and by other classes; the last layout inflated
	 * sets faceView and ibt_face.
	 */
	public static boolean face_state;
	public static View faceView;
	public static ImageView ibt_face;
	private String starts="0";
	private Context context;
	/**
	 * Message code the worker thread sends to ask the handler to show the panel.
	 */
	public final int MESSAGETYPE_01 = 1;//表情
	// 延迟后显示表情面板
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built with no Looper argument, so it runs on the thread that
			// constructs the view, and the view changes here happen there rather than on the
			// sleeping worker thread.
			switch (msg.what) {
			case MESSAGETYPE_01:
				faceView.setVisibility(View.VISIBLE);
				ibt_face.setImageResource(R.drawable.ico_talk_keyb);
				face_state = true;
				break;
			default:
				break;
			}
		}
	};
	
	public FaceRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * May stay null; onItemClick checks it before calling.
	 */
	private OnCorpusSelectedListener mListener;

	public interface OnCorpusSelectedListener {

		void onCorpusSelected(ChatEmoji emoji);

		void onCorpusDeleted();
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		mListener = listener;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the children are inflated, so findViewById works; FaceConversionUtil's
		// emojiLists must already be non-null, since Init_viewPager calls size() on it.
		emojis = FaceConversionUtil.getInstace().emojiLists;

		onCreate();
	}

	private void onCreate() {
		// Order matters: the pager needs the views found here, and Init_Data needs the pageViews
		// built by Init_viewPager.
		Init_View();
		Init_viewPager();
		Init_Data();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_sendmessage:
			// Tapping the input field closes the panel so that the keyboard can take its place.
			if (faceView.getVisibility() == View.VISIBLE)
				faceView.setVisibility(View.GONE);
			break;

		case R.id.btn_face:
			// Visible panel: hide it, bring up the keyboard and show the emoji icon. Hidden panel:
			// drop the keyboard if it is marked as shown, then schedule the panel; face_state
			// becomes true only when the handler runs.
			if(faceView.getVisibility()== View.VISIBLE){
				faceView.setVisibility(View.GONE);
				showKeyBoard();
				
				ChatFragment.if_keyboard_show=true;
				ibt_face.setImageResource(R.drawable.ico_talk_emoji);
				face_state = false;
			}else {
				// 隐藏键盘
				if(ChatFragment.if_keyboard_show){
					hiddenKeyBoard();
				}
				showFace();
				ibt_face.setImageResource(R.drawable.ico_talk_keyb);
			}
			break;
		default:
			break;
		}

	}
	
	private void showFace(){
		//线程一延迟处理
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The half-second wait gives the keyboard time to close before the
							// panel appears; the message goes through the handler so the view
							// change runs on its thread.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = MESSAGETYPE_01;
						handler.sendMessage(msg);
					}
				}).start();
	}

	//显示键盘
	public void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles only when the input method is active; hiddenKeyBoard makes the same toggle call,
		// so each method flips the keyboard from whatever state it is in.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	//隐藏键盘
	public void hiddenKeyBoard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public boolean hideFaceView() {
		// Returns true only when the panel was visible and has now been hidden.
		boolean hidden = false;
		if (faceView.getVisibility() == View.VISIBLE) {
			faceView.setVisibility(View.GONE);
			hidden = true;
		}
		return hidden;
	}
	

	private void Init_View() {
		vp_face = (CustomViewPager) findViewById(R.id.vp_contains);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		et_sendmessage.setOnClickListener(this);
		
		ibt_face = (ImageView) findViewById(R.id.btn_face);
		faceView = findViewById(R.id.ll_facechoose);
		ibt_face.setOnClickListener(this);
	}

	private void Init_viewPager() {
		// With 3 emoji lists this builds 5 pages: a blank at 0, grids at 1 to 3, and a blank at 4,
		// so grid page p uses faceAdapters index p - 1.
		pageViews = new ArrayList<View>();
		// 左侧添加空页
		View nullView1 = new View(context);
		// 设置透明背景
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);

		// 中间添加表情页

		faceAdapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(context);
			FaceAdapter adapter = new FaceAdapter(context, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
			view.setVerticalSpacing(10);
			view.setHorizontalSpacing(10);
			// The later calls override the spacing of 10 set just above, leaving 1 pixel of
			// spacing each way.
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置拉伸模式
			
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		// 右侧添加空页面
		View nullView2 = new View(context);
		// 设置透明背景
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}
	//添加表情页面的点击事件
	public void imgClick(ImageView imageView, final int position) {
		// The click handler only logs the position it was given.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("Zhang", "序号：" + position);
			}
		});
	}
	//设置表情页面切换引发的操作
	private void Init_Data() {
		vp_face.setAdapter(new ViewPagerAdapter(pageViews));

		// The pager starts on the first grid, and onPageSelected turns it back from the blank page
		// at either end. current is the faceAdapters index of the grid shown.
		vp_face.setCurrentItem(1);
		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
					@Override
					public void onPageSelected(int position) {
						// Selecting page 2 gives current 1. Landing on blank page 0 briefly gives
						// -1 and then jumps to page 1, giving 0. With 5 pages, landing on page 4
						// jumps to page 3, giving 2.
						current = position - 1;
						if (position == 0) {
							vp_face.setCurrentItem(1);
						} else if (position == pageViews.size() - 1) {
							vp_face.setCurrentItem(position - 1);
						}
					}
		
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}
		
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
				});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("Chen","grid click....");
		// current follows the pager, so the emoji comes from the grid shown.
		ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
		// The watcher of the previous pick is replaced, not added to.
		et_sendmessage.removeTextChangedListener(watcher);
		// The watcher only logs, and stores the start offset of each edit in starts.
		watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logs.d("on"+start);
				Logs.d("on"+before);
				Logs.d("on"+count);	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Logs.d("before"+start);
				Logs.d("before"+count);
				Logs.d("before"+after);
				starts = start+"";
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Logs.d("after"+s.toString());
				Logs.d("after"+s);
				Logs.d("after"+s);		
			}
		};
		et_sendmessage.addTextChangedListener(watcher);
		
		// Emojis with an empty character are ignored: nothing is inserted and the listener is not
		// called.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			if (mListener != null)
				mListener.onCorpusSelected(emoji);
			// Builds the spannable for this emoji from its id and character, using the view's own
			// context.
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.addFace(getContext(), emoji.getId(),
							emoji.getCharacter());
			
			String contentetText = et_sendmessage.getText().toString();
			//获得光标位置
			int index = et_sendmessage.getSelectionStart();
			
			Editable editable = et_sendmessage.getText();
			// Inserts at the selection start without replacing any selected text; for "ab" with
			// the cursor at 1 the result is "a", the emoji, then "b".
			editable.insert(index,spannableString);
			Logs.d("append-----"+spannableString+"    "+et_sendmessage.getText().toString()+"  "+index);

		}

	}
}
