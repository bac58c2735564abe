/*
 * Hosts the main screen: a content frame whose fragment switchContent swaps by page index 0 to 3,
 * plus a sliding side menu holding MenuFragment. switchContent stores the new fragment and sets
 * the title, fragmentTag and soft-input mode; it replaces the frame itself only when
 * BusNewsFragment.busPush is 1 or 2, and otherwise the replacement happens in onClosed once the
 * menu closes. onCreate also starts FaceConversionUtil loading on a background thread and starts
 * or stops push work according to the "push" preference. The back key exits on a second press
 * within two seconds, but defers to MapFragment while its transState is not main.
 */
package com.alriza.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.alriza.activity.BaseActivity;
import com.alriza.bus.R;
import com.alriza.chat.FaceConversionUtil;
import com.alriza.chat.FaceRelativeLayout;
import com.alriza.constants.CommonApp;
import com.alriza.fragments.BusNewsFragment;
import com.alriza.fragments.LoginFragment;
import com.alriza.fragments.MapFragment;
import com.alriza.fragments.MenuFragment;
import com.alriza.fragments.RealTimeCollectFragment;
import com.alriza.push.Utils;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.uiUtils.BasicUiUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements SlidingMenu.OnClosedListener {
	/**
	 * Time in milliseconds of the last counted back press; onKeyDown compares it with the current
	 * time against a 2000 ms window.
	 */
	private  long exitTime = 0;
	private String TAG = "Chen";
	/**
	 * Static handle to the sliding menu; it is set in onCreate and stays null before that.
	 */
	public static SlidingMenu sm;
	private FragmentManager fragmentManager;
	/**
	 * Set in onKeyDown when the menu was showing at the first back press; while true, onKeyUp
	 * consumes every key-up.
	 */
	private boolean exitState;
	public static int actionbarWidth;
	/**
	 * Page index from the last switchContent call, read in onClosed.
	 */
	private int currentFlag = 0;// 当前切换页面标志
	private int pageIndex;
	private static final int login_model = 0;
	private boolean ifGetPreDrawItemWidthAndHeight;
	public static enum fragmentType {
		realtimeTag, routeTag, busNewsTag, officialWeiboTag, chatFragmentTag, moreInfoTag
	}
	public static fragmentType fragmentTag;
	private Fragment currentF;
	private android.support.v4.app.Fragment mContent;
	public static ArrayList<HashMap<String, String>> tempList;
	public static boolean firstIn = true;
	public MainActivity() {
		super(R.string.changing_fragments);
	}

	@Override
	public void onClosed() {
		try {
			Logs.d("onclose  " + currentFlag);
			if (currentFlag == 0 || currentFlag == 1) {
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			} else {
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.replace(R.id.content_frame, currentFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e,"");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// tempList refers to the same list object as CommonApp.chatList.
		tempList = CommonApp.chatList;
		// A new instance starts with mContent null, so the first page shown is
		// RealTimeCollectFragment.
		if (mContent == null) {
			mContent = new RealTimeCollectFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
		// customize the SlidingMenu
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		try {
			getSlidingMenu().setShadowWidth(BasicUiUtils.dip2px(this, 15));
			getSlidingMenu().setShadowDrawable(R.drawable.sliding_shadow);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e,"");
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		int width = wm.getDefaultDisplay().getWidth();
		// The integer product is computed before dividing, so a display 1080 px wide gives 3240 /
		// 8 = 405 px for the menu.
		getSlidingMenu().setBehindWidth(width * 3 / 8);
		getSlidingMenu().setOnClosedListener(this);
		fragmentManager = getSupportFragmentManager();
		sm = getSlidingMenu();
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSupportActionBar().setIcon(R.drawable.nav_btn_menu);
		getSupportActionBar().setTitle("实时查询");
		// The thread sleeps 300 ms before it starts loading; an interrupt is only logged, and
		// loading still runs.
		new Thread() {
			public void run() {
				super.run();
				try {
					sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Logs.e(e,"");
				}
				FaceConversionUtil.getInstace().getFileText(getApplication());
			};
		}.start();
		Logs.d("ss  " + Utils.getMetaValue(MainActivity.this, "api_key") 
				+ "   " + Utils.hasBind(getApplicationContext()));
		SharedPreferences sp = getSharedPreferences("CheckInfo", MODE_PRIVATE);
		Logs.d("push---" + sp.getString("push", "true") 
				+ "   " + Utils.hasBind(getApplicationContext()) 
				+ "   " + PushManager.isPushEnabled(getApplicationContext()));
		// When push is not bound and the "push" preference is "true" (the default when it is
		// missing), push work starts with the api_key metadata. When the preference is "false",
		// push is stopped only if it is enabled. When push is already bound and the preference is
		// "true", nothing changes.
		if (!Utils.hasBind(getApplicationContext()) && sp.getString("push", "true").equals("true")) {
			PushManager.startWork(getApplicationContext(), 0,
					Utils.getMetaValue(MainActivity.this, "api_key"));
		} else if (sp.getString("push", "true").equals("false")) {
			if (PushManager.isPushEnabled(MainActivity.this)) {
				PushManager.stopWork(getApplicationContext());
			}
		}
		Logs.d("ss" + sp.getString("push", "true").equals("true"));
		Logs.d("ss" + PushManager.isPushEnabled(MainActivity.this));
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 状态保存实现
		Logs.d("restor~~~~");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e,"");
		}
		Logs.d("restoring----");
	}

	private android.support.v4.app.Fragment currentFragment;

	/**
	 * Records the fragment and page index, sets per-page action bar and input settings, then
	 * closes the menu. Indexes outside 0 to 3 change only the stored fields.
	 */
	public void switchContent(android.support.v4.app.Fragment fragment, int pageIndex) {
		mContent = fragment;
		this.pageIndex = pageIndex;
		currentFragment = fragment;
		currentFlag = pageIndex;
		// Despite its name, actionbarWidth receives the action bar's height.
		actionbarWidth = getSupportActionBar().getHeight();
		Log.d(TAG, "actionbarWidth1" + actionbarWidth);
		// Resetting the map state to main means the next back press goes to the exit logic in
		// onKeyDown instead of to the map.
		MapFragment.transState = MapFragment.TransState.main;
		/**
		 * 如果是实时查询
		 */
		if (pageIndex == 0) {
			hiddenActionBarMenu();
			getSupportActionBar().setTitle("实时查询");
			fragmentTag = fragmentType.realtimeTag;
			// The realtime page pans the window when the keyboard opens, while the chat page below
			// resizes it, so the chat input stays above the keyboard.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			/**
			 * 如果是换乘查询
			 */
		} else if (pageIndex == 1) {
			hiddenActionBarMenu();
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			getSupportActionBar().setTitle("换乘查询");
			fragmentTag = fragmentType.routeTag;
		} else if (pageIndex == 2) {
			hiddenActionBarMenu();
			getSupportActionBar().setTitle("扯！");
			fragmentTag = fragmentType.chatFragmentTag;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else if (pageIndex == 3) {
			fragmentTag = fragmentType.moreInfoTag;
			getSupportActionBar().setTitle("更多");
		}
		// If the menu was open, closing it fires onClosed, which performs the replacement for the
		// usual case.
		getSlidingMenu().showContent();
		Logs.d(BusNewsFragment.busPush + "    buspush");
		// With busPush 1 or 2 the fragment is replaced right away as well, without waiting for the
		// menu to close.
		if (BusNewsFragment.busPush == 2 || BusNewsFragment.busPush == 1) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}

	}
	
	/**
	 * Replaces the content with a new LoginFragment, adds the transaction to the back stack under
	 * "ss", switches the action bar to standard mode with the binding title, and closes the menu.
	 */
	public void addLoginFragment(){
		// 获取FragmentManager的实例。并创建fragmentTransaction	
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// 将login与content_frame合并进Fragmentransaction中
		fragmentTransaction.replace(R.id.content_frame, new LoginFragment());
		// 将这个Transcation加入回退栈中
		fragmentTransaction.addToBackStack("ss");
		// 隐藏换乘查询menu
		hiddenActionBarMenu();
		getSupportActionBar().setTitle("账号绑定");
		fragmentTransaction.commit();
		getSlidingMenu().showContent();
	}

	/**
	 * Puts the action bar into drop-down list mode with the action_bar_list entries; the listener
	 * accepts every selection and does nothing with it.
	 */
	public void showActionBarMenu() {
		// 导航栏模式，NAVIGATION_MODE_LIST为下拉列表模式
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// 创建SpinnerAdapter实例，添加下拉选择项
		SpinnerAdapter adapter = ArrayAdapter.createFromResource(this, R.array.action_bar_list,
				android.R.layout.simple_spinner_dropdown_item);
		getSupportActionBar().setListNavigationCallbacks(adapter, new DropDownListenser());
	}

	public void hiddenActionBarMenu() {
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	class DropDownListenser implements ActionBar.OnNavigationListener {
		/**
		 * Loaded when the listener is constructed, which needs the activity's resources to be
		 * available.
		 */
		String[] listNames = getResources().getStringArray(R.array.action_bar_list);

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Toggles the side menu and hides the soft keyboard, then makes sure sliding is
			// enabled.
			toggle();
			BasicUiUtils.hiddenKeyboard(this.getClass(),this, MainActivity.this);
			getSlidingMenu().setSlidingEnabled(true);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		/**
		 * 如果侧边栏没有弹出，则弹出，然后控制权传给onKeyDown
		 */
		if (!getSlidingMenu().isMenuShowing()) {
			// Does not call super, so this path never finishes the activity; it opens the menu if
			// it is closed and stamps exitTime.
			this.toggle();
		}
		exitTime = System.currentTimeMillis();
		Log.d(TAG, "onBackPressed>>>>>>>>>>>>>>" + getSlidingMenu().isMenuShowing());
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Swallowing the key-up keeps super.onKeyUp's back handling from running after a first
		// back press made while the menu was open.
		if (this.exitState) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the initial key event of a press counts; auto-repeat events skip this block.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (MapFragment.transState != MapFragment.TransState.main) {
				// While the map is not in its main state, back sends message 0 to the map
				// fragment's handler instead of counting toward exit.
				BasicUtils.sendMessageHandler(MapFragment.mstaticMapfragment.differentViewHandler, 0);
			} else {
				// For example, a first press at t = 10000 ms shows the toast and stores 10000; a
				// second press at 11500 ms gives 1500, which is not greater than 2000, so the
				// shared lists are cleared and the activity finishes. A gap of exactly 2000 ms
				// also exits.
				if (System.currentTimeMillis() - this.exitTime > 2000) {
					Log.d(TAG, "onKeyDown>>>>>>>>>>>>>>" + getSlidingMenu().isMenuShowing());
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					if (FaceRelativeLayout.face_state) {
						FaceRelativeLayout.faceView.setVisibility(View.GONE);
					}
					this.exitTime = System.currentTimeMillis();
					if (getSlidingMenu().isMenuShowing()) {
						this.exitState = true;
					} else {
						this.exitState = false;
					}
				} else {
					CommonApp.chatList = null;
					CommonApp.newsList = null;
					finish();
				}
				// 恢复搜索状态值
				RealTimeCollectFragment.searchFavStates = 0;
				super.onKeyDown(keyCode, event);
			}
		}
		// Back is always reported as handled; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void ifExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.if_exit);
		// 确定按钮
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			// Confirming finishes every activity tracked by CommonApp, brings the home screen to
			// the front, then ends the process with System.exit.
			public void onClick(DialogInterface dialog, int whichButton) {
				CommonApp appState = (CommonApp) getApplicationContext();
				appState.finishAll();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				System.exit(0);
			}
		});
		// 取消按钮
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		// 创建显示对话框
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Created without a Looper argument while the activity is being constructed, so it handles
	 * messages on that thread's looper. It shows the action bar again, drops the keep-on and
	 * fullscreen flags, and hides the welcome layout.
	 */
	Handler disappearWelcomeImageviewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getSupportActionBar().show();
			final Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			View viewLayout = findViewById(R.id.welcomeLayout);
			viewLayout.setVisibility(View.GONE);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}

	};

	@Override 
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	};
}
