/*
 * Shows the installed version name and lets the user ask a server whether a newer build exists. A
 * tap disables the button and starts a worker thread. That thread posts form fields to the version
 * endpoint, stores vercode, vername and alert in fields, and compares vercode with the local
 * versionCode. The thread then sends message 1 or 2 to a main-thread Handler. The handler offers
 * the update through UpdateManager, shows a no-update toast or reports a network error, and
 * re-enables the button in every case.
 */
package com.alriza.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.alriza.bus.R;
import com.alriza.utils.UpdateManager;
import com.alriza.utils.commonUtils.urlUtils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AboutUs extends BaseSherlockActivity {

	private Button checkUpdate;
	private TextView version;
	private UpdateManager mUpdateManager;
	/**
	 * Written by the worker thread in chekVersion before it sends message 1, and read by the
	 * handler only after that message arrives, so the handler sees the latest check.
	 */
	private boolean version_update;
	/**
	 * Filled from the server reply by getServerVerCode; it is kept as a string and parsed only in
	 * chekVersion.
	 */
	private String newVerCode = "";
	private String newVerName = "";
	private String newVerAlert = "";
	private String TAG = "Chen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		setActionBar();
		findViewById();
		onClickListener();
		setVersion();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;

		}
		return returnValue;

	}

	private void setActionBar() {
		getSupportActionBar().setTitle("关于我们");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayOptions(0,
				ActionBar.DISPLAY_HOME_AS_UP);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.nav_bg));
		getSupportActionBar().setIcon(R.drawable.nav_btn_back);
		getSupportActionBar().setHomeButtonEnabled(true);

	}

	/**
	 * A failure reading the package info is only printed, and the label keeps its layout text.
	 */
	private void setVersion() {
		try {
			String verName = getVersionName();
			version.setText("版本：" + verName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	private void onClickListener() {
		checkUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the button before the thread starts stops a second tap from launching
				// an overlapping check; both handler branches restore it.
				checkUpdate.setText(R.string.update);
				checkUpdate.setEnabled(false);
				new Thread() {
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						// Any exception from chekVersion turns the message into what = 2, whether
						// a request failed or vercode was not an integer.
						try {
							chekVersion();
						} catch (Exception e) {
							msg.what = 2;
						}
						handler.sendMessage(msg);
					}
				}.start();
				StatService.onEvent(AboutUs.this, "more_check_update", "用户检查版本更新");
			}
		});

	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity, which
	 * lets the worker's messages update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				if (version_update == true) {
					mUpdateManager = new UpdateManager(AboutUs.this);
					mUpdateManager.checkUpdateInfo(newVerName + "版本："
							+ newVerAlert);
				} else
					// 如果不需要更新
					Toast.makeText(AboutUs.this, R.string.no_new_version,
							Toast.LENGTH_LONG).show();
				checkUpdate.setEnabled(true);
				checkUpdate.setText(R.string.check_update);
				break;
			case 2:
				Toast.makeText(AboutUs.this, "网络异常", Toast.LENGTH_LONG).show();
				checkUpdate.setEnabled(true);
				checkUpdate.setText(R.string.check_update);
				break;
			}
		}
	};

	/**
	 * Example: a server vercode of "12" and an installed versionCode of 11 give 12 > 11, so
	 * version_update becomes true; equal codes give false. A failed request throws, so the caller
	 * reports a network error.
	 */
	public void chekVersion() {
		if (getServerVerCode()) {
			int vercode = getVerCode(this);
			Log.i(TAG, "旧版本：" + vercode + "新版本：" + newVerCode);
			// parseInt throws NumberFormatException for a non-numeric vercode, and that exception
			// reaches the thread's catch.
			if (Integer.parseInt(newVerCode) > vercode)
				version_update = true;
			else
				version_update = false;
		} else {
			Log.i(TAG, "网络异常。。。");
			throw new IllegalStateException("网络异常");
		}
	}

	/**
	 * Looks up a fixed package name rather than the context's own. It returns -1 when that package
	 * is not found, so any non-negative server code counts as newer.
	 */
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"com.alriza.bus", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	/**
	 * Returns false on any exception: a failed request, unparsable JSON or a missing key, since
	 * JSONObject.get throws for absent names. Fields assigned before the failing key keep their
	 * new values.
	 */
	private boolean getServerVerCode() {
		try {
			TelephonyManager telephonyM = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The device identifier is sent below as the token parameter.
			String deviceId = telephonyM.getDeviceId();
			String url = "http://app.citynews.example/shoujikehuduan/api_banben.php";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pf", "android"));// 平台
			params.add(new BasicNameValuePair("token", deviceId));// token:手机唯一标识符
			params.add(new BasicNameValuePair("product", "qdbus"));// 产品ID

			String jsonString = HttpUtils.getResponseFromPostUrl(url, "", params);

			JSONObject rootObject = new JSONObject(jsonString);
			newVerCode = rootObject.get("vercode").toString();
			newVerName = rootObject.get("vername").toString();
			newVerAlert = rootObject.get("alert").toString();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private void findViewById() {
		checkUpdate = (Button) findViewById(R.id.checkUpdte);
		version = (TextView) findViewById(R.id.version);
		// detector and flipper are not declared in this class; they are set here along with the
		// views.
		detector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
	}

	/**
	 * 百度移动统计，放置在每个Activity的onResume函数中
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		// Static and taking a context, so it does not override the activity's onResume; it runs
		// only when some caller invokes it.
		StatService.onResume(context);
	}

	/**
	 * 百度移动统计，放置在每个Activity的onPause函数中
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		// Like the static onResume above, it is a plain helper that forwards to StatService, not a
		// lifecycle override.
		StatService.onPause(context);
	}

}
