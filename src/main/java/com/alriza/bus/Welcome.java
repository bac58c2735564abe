/*
 * Splash screen that takes its content from the "indexAd" preferences: an ad with a countdown skip
 * button, a picture the user can save, or the default image. Each path ends in a message to
 * forwordHandler, and isForward lets only the first message start MainActivity, so skip clicks and
 * timed messages cannot launch it twice. After the display is set up, onCreate imports the bundled
 * route database when the stored version stamp is older than the app. These handler messages wait
 * on the main thread, so none runs before that import finishes.
 */
package com.alriza.bus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.activity.MainActivity;
import com.alriza.db.FormerDbHelper;
import com.alriza.utils.PreferencesUtils;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.fileUtils.FileUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.alriza.utils.db.ImportInnerDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Welcome extends Activity {
	TextView saveImgTextview;
	TextView skipAdTextview;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		fullScreen();
		initDataBases();
	}

	/**
	 * Bound to the main looper because the activity is built there. It handles every message the
	 * same way, whether its what value is 0 or 1.
	 */
	Handler forwordHandler = new Handler() {// 页面跳转
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!isForward){
				forwardMethod();
			}
		}
	};
	boolean isForward = false;
	/**
	 * Splash duration in milliseconds. It stays 0 when the stored "showTime" is missing or not a
	 * number, because Integer.valueOf then throws and the multiply is skipped.
	 */
	int showTime = 0;

	/**
	 * The thread only posts a delayed message; forwardMethod still runs on the handler's own
	 * thread 1500 ms later.
	 */
	public void fowardMain() {
		new Thread() {
			@Override
			public void run() {
				super.run();

				forwordHandler.sendEmptyMessageDelayed(1, 1500);
			}
		}.start();
	}

	private void forwardMethod() {
		// Set first so that any message still queued finds the flag and does nothing.
		isForward = true;
		Intent intent = new Intent();
		intent.setClass(Welcome.this, MainActivity.class);
		Welcome.this.startActivity(intent);
		Welcome.this.finish();
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Builds the launcher install-shortcut broadcast, whose launch intent names this activity
	 * explicitly. "duplicate" set to false asks the launcher not to add a second icon.
	 */
	private void addDeskIcon() {
		Intent installIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		installIntent.putExtra("android.intent.extra.shortcut.NAME", "青岛公交查询");
		installIntent.putExtra("duplicate", false);
		Intent launchIntent = new Intent("android.intent.action.MAIN");
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		String appClass = "com.alriza.bus.Welcome";
		String packagename = "com.alriza.bus";
		ComponentName comp = new ComponentName(packagename, appClass);

		launchIntent.addCategory("android.intent.category.LAUNCHER");
		installIntent.putExtra("android.intent.extra.shortcut.INTENT",
				launchIntent.setComponent(comp));
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(Welcome.this, R.drawable.ic_launcher);
		installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
				iconResource);
		sendBroadcast(installIntent);

	}

	public void checkShortCut() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(Welcome.this);
		boolean never_check_shortCut = sp.getBoolean("never_check_shortCut",
				false);
		// The flag is stored after the first broadcast, whatever the launcher did with it, so the
		// request goes out once per preference data.
		if (never_check_shortCut == false) {
			addDeskIcon();

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("never_check_shortCut", true);
			editor.commit();
		}

	}

	/**
	 * Copies at1+preName1 to at2+preName2. An IOException from creating folders or copying is
	 * logged and not passed to the caller.
	 */
	public void saveImg(String at1, String preName1, String at2, String preName2) { 
		try {
			File dataFolder = new File(at2);
			if (!dataFolder.exists()) {
				Logs.d("exist");
				FileUtils.makeDirs(FileUtils.getCurrentDataPath(this)
						+ "/");
			} else {
				Logs.d("exist");
			}
			FileUtils.copyFile(at1 + preName1, at2 + preName2);
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e(e, "");
		}

	}

	private void fullScreen() {
		
		try{
		SharedPreferences sindexAd = getSharedPreferences(
					"indexAd", MODE_PRIVATE);
		showTime = Integer.valueOf(sindexAd.getString("showTime", ""));
		showTime = showTime * 1000;
		}catch(Exception e){
			e.printStackTrace();
			Logs.e(e, "");
		}
		checkShortCut();

		skipAdTextview = (TextView) findViewById(R.id.skipAdTextview);
		saveImgTextview = (TextView) findViewById(R.id.saveImgTextview);

		try {
			SharedPreferences sindexAd = getSharedPreferences("indexAd",
					MODE_PRIVATE);

			final String typeString = sindexAd.getString("type", "");

			String adName = "";
			if (typeString.equals("ad")) {
				saveImgTextview.setVisibility(View.GONE);
				skipAdTextview.setVisibility(View.VISIBLE);
				skipAdTextview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Logs.d("skip~~~~~~~~~~");
						forwordHandler.sendEmptyMessageDelayed(0, 100);

					}
				});
				// The countdown message is only handled after onCreate returns, so it already sees
				// skipAdtime as set from showTime just below.
				setSkipTimeHandler.sendEmptyMessage(0);

				adName = sindexAd.getString("adname", "");
				// In range, forwarding comes 200 ms early: "5" gives 5000 ms, a forward at 4800 ms
				// and a count from 5. Otherwise forwarding happens at 4500 ms and the count starts
				// from the default 5.
				if (showTime > 1000 && showTime < 100000) {
					forwordHandler.sendEmptyMessageDelayed(1, showTime - 200);
					skipAdtime = showTime / 1000;
				} else {
					forwordHandler.sendEmptyMessageDelayed(0, 4500);
				}

			} else if (typeString.equals("pic")) {
				adName = sindexAd.getString("picname", "");
				final String picName = adName;
				saveImgTextview.setVisibility(View.VISIBLE);
				saveImgTextview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!picName.equals("")){
							saveImg(
									FileUtils.getCurrentDataPath(Welcome.this)
											+ "/cache/", picName,
									FileUtils.getCurrentDataPath(Welcome.this)
											+ "/img/", picName);
							Toast.makeText(Welcome.this, "保存成功", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// The picture shows for 1500 ms. Its save button copies the file from the cache
				// folder to the img folder under the data path.
				forwordHandler.sendEmptyMessageDelayed(0, 1500);
			} else {
				// Any other type, including a missing one, shows the default image for 3000 ms.
				forwordHandler.sendEmptyMessageDelayed(0, 3000);
			}
			findViewById(R.id.welcomeLayout).setVisibility(View.VISIBLE);
			Logs.d(adName);
			if (!adName.equals("")) {
				File aFile = new File(FileUtils.getCurrentDataPath(this)
						+ "/cache", adName);
				// Files of 2000 bytes or less are not shown, which leaves the layout's own image
				// in place.
				if (aFile.exists() && aFile.length() > 2000) {

					Logs.d("image -----" + aFile.length());
					ImageView iv = (ImageView) findViewById(R.id.welcome_image);
					if (typeString.equals("ad")) {
						// The ad image is skipped on the very first launch, because opentimes is
						// still 0 here and is raised to 1 only further down.
						int opentimes = PreferencesUtils.getInt(this, "info", "opentimes", 0);
						if (opentimes > 0) {
							FileInputStream fis = new FileInputStream(
									aFile);
							iv.setImageBitmap(BitmapFactory
									.decodeStream(fis));
						}

					} else {
						FileInputStream fis = new FileInputStream(
								aFile);
						iv.setImageBitmap(BitmapFactory
								.decodeStream(fis));
					}

				}
			} else {

				((ImageView) findViewById(R.id.welcome_image))
						.setImageResource(R.drawable.welcome_pages);
			}
			
			
			/* 记录登录次数 */

			Logs.d("opentimes----"
					+ PreferencesUtils.getInt(this, "info", "opentimes", 0));
			// The count is raised only while it is 0 or less, so it goes from 0 to 1 once and then
			// stays at 1.
			if (PreferencesUtils.getInt(this, "info", "opentimes", 0) <= 0)
				PreferencesUtils.putInt(this, "info", "opentimes",
						PreferencesUtils.getInt(this, "info", "opentimes",
								0) + 1); // 提交open次数

		} catch (Exception e) {
			Logs.e(e, "");
		}

		if (TripleDESTest.judgeVerionOfSdk() >= 19) {
			
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}

	}

	int skipAdtime = 5;
	/**
	 * Shows the remaining seconds and reposts every 900 ms while the count is above 1. Starting
	 * from 5, the label reads 5, 4, 3, 2, 1 at 0, 900, 1800, 2700 and 3600 ms, then stays at 1.
	 */
	Handler setSkipTimeHandler = new Handler() {// 跳过广告倒计时
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			((TextView) findViewById(R.id.skipAdTextview)).setText(skipAdtime
					+ "s 跳过");

			if (skipAdtime > 1) {
				skipAdtime--;
				setSkipTimeHandler.sendEmptyMessageDelayed(0, 1000 - 100);
			}
		}
	};

	/**
	 * routesData holds the version code of the last successful import and defaults to "0", so the
	 * first start copies. A stored "12" against version 13 copies again, while a stored "13" skips
	 * the block.
	 */
	private void initDataBases() {
		Logs.d(" start time--" + System.currentTimeMillis());
		long time1 = System.currentTimeMillis();
		Logs.d(System.currentTimeMillis()+"   time");
		SharedPreferences sp = getSharedPreferences("initDataBase",
				MODE_PRIVATE);
		String routesState = sp.getString("routesData", "0");
		if (BasicUtils.convertStringToInt(routesState) < BasicUtils
				.getVersionCode(this)) {
			boolean copied = false;
			try {
				ImportInnerDB.copyDatabase(getApplicationContext());
				copied = true;
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(e, "");
			}
			try {
				SharedPreferences.Editor editor1 = sp.edit();
				// A failed copy leaves the version unstamped, so the next start copies again.
				if (copied) editor1.putString("routesData", BasicUtils.getVersionCode(this)
						+ "");
				editor1.commit();
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(e, "");
			}
			try {
				SharedPreferences.Editor editor = null;
				SharedPreferences spUpdate = getSharedPreferences("updateData",
						MODE_PRIVATE);
				// dataTime is reset to a fixed value whenever an import is tried, whether or not
				// the copy succeeded.
				editor = spUpdate.edit();
				editor.putString("dataTime", 1437025085 + "");// 保存上次更新的时间
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(e, "");
			}

		}
		Logs.d("init"+getApplicationContext().getPackageResourcePath()+"   "+this.getDatabasePath("qingdaobus.db"));

		Logs.d(" middle time--" + System.currentTimeMillis());
		long time2 = System.currentTimeMillis();
		Logs.d(" middle time--" +(time2 - time1) / 1000);
		
		long time3 = System.currentTimeMillis();
		String lastStationData = sp.getString("lastStationData", "0");
		try {
			
			// Favourites migrate only while lastStationData is still "0" and the version name is
			// exactly "1.5.1". Any exception, including one from the version lookup, is logged and
			// startup goes on.
			if (lastStationData.equals("0")&&getVersionName().equals("1.5.1")) {
				FormerDbHelper.getDbHelperInstance(this);
				FormerDbHelper.getLastFav(this,
						"station.sqldatabase");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		Logs.d(" end time--" + (time3-time1) / 1000);
		
	}

	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

}
