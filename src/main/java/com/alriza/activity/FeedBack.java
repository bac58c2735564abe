/*
 * Collects a feedback message and an optional email, shows device and client version details, and
 * posts them with build information to a server. onCreate reads the package version before
 * findViewById so that setDeviceInfo can display it. The send menu item calls sendInfo, which
 * checks the input, shows a progress dialog and runs an AsyncTask that posts the form and stores
 * the reply in tips. The task then sends message 1 to resultHandler. When tips is "1", the handler
 * thanks the user and finishes; otherwise it shows the failure text and opens wireless settings.
 */
package com.alriza.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.alriza.bus.R;
import com.alriza.jni.LoadJni;
import com.alriza.utils.StringsUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class FeedBack extends BaseSherlockActivity {

	private String soft_version;
	private int build = 0;
	private String sys_version;
	private int appVersionCode = 0;
	private EditText help_feedback = null;
	private EditText help_email = null;
	private TextView device_info;
	private TextView tv_build;
	/**
	 * Item id for the send action; onCreateOptionsMenu registers it and onOptionsItemSelected
	 * matches it.
	 */
	private static final int send_info = 0;
	private String appVersion = "";
	private String content;
	private String email;
	private ProgressDialog proDialog;
	/**
	 * Written by the background task and read by resultHandler; "1" is the only value treated as
	 * success.
	 */
	private String tips = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setActionBar();
		// Must run before findViewById, whose setDeviceInfo copies appVersion and appVersionCode
		// into the labels; in the reverse order the labels would show an empty version and build
		// 0.
		getSoftwareInfo();
		findViewById();
	}

	private void setActionBar() {
		getSupportActionBar().setTitle("意见反馈");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayOptions(0,
				ActionBar.DISPLAY_HOME_AS_UP);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.nav_bg));
		getSupportActionBar().setIcon(R.drawable.nav_btn_back);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 0, id send_info, order 2; shown in the action bar when there is room.
		MenuItem sendItem = menu.add(0, send_info, 2, "send");
		sendItem.setIcon(R.drawable.nav_btn_send);
		sendItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so both handled cases report the item as consumed.
		boolean returnValue = true;
		switch (item.getItemId()) {
		case send_info:
			sendInfo();
			break;
		case android.R.id.home:
			finish();
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;

		}
		return returnValue;

	}

	private void findViewById() {
		help_feedback = (EditText) findViewById(R.id.help_feedback);
		help_email = (EditText) findViewById(R.id.help_email);
		device_info = (TextView) findViewById(R.id.device_info);
		tv_build = (TextView) findViewById(R.id.tv_build);
		detector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
		setDeviceInfo();
	}

	private void setDeviceInfo() {
		sys_version = Build.VERSION.RELEASE;
		soft_version = appVersion;
		build = appVersionCode;
		device_info.setText("设备：" + Build.MODEL + "  系统：" + sys_version);
		tv_build.setText("客户端：" + soft_version + "  Build：" + build);
	}

	private void getSoftwareInfo() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = info.versionName;
			// On NameNotFoundException the defaults stay: an empty name and code 0.
			appVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void sendInfo() {
		// 发送留言
		content = help_feedback.getText().toString();
		email = help_email.getText().toString();
		try {
			// Content that is empty after replaceBlank removes blanks is not sent; the
			// thanks_support toast is shown instead.
			if (!StringsUtils.replaceBlank(content).equals("")) {
				// The email is optional; only a non-empty address is checked, and an invalid one
				// returns before any dialog appears.
				if (!email.equals("")) {
					boolean if_email;
					if_email = StringsUtils.isEmail(email);
					if (if_email == false) {
						Toast.makeText(FeedBack.this, R.string.email_error,
								Toast.LENGTH_SHORT).show();
						return;
					}

				}

				proDialog = ProgressDialog.show(FeedBack.this, "",
						"留言提交中...", true);
				// Touches outside the dialog are ignored, so it stays until resultHandler
				// dismisses it.
				proDialog.setCanceledOnTouchOutside(false);
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {

						// The endpoint comes from the native LoadTypeJni call with key "6".
						String url = LoadJni.LoadTypeJni("6");
						try {
							// 创建一个Post请求
							HttpPost httpRequest = new HttpPost(url);

							// 创建一个此手机的信息
							String xmsg = "Product: " + Build.PRODUCT;
							// Builds one comma-separated string of Build fields, sent as parameter
							// x; VERSION_CODES.BASE is written as the literal 1.
							xmsg += ", CPU_ABI: " + Build.CPU_ABI;
							xmsg += ", TAGS: " + Build.TAGS;
							xmsg += ", VERSION_CODES.BASE: " + 1;
							xmsg += ", MODEL: " + Build.MODEL;
							xmsg += ", SDK: " + Build.VERSION.SDK;
							xmsg += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
							xmsg += ", DEVICE: " + Build.DEVICE;
							xmsg += ", DISPLAY: " + Build.DISPLAY;
							xmsg += ", BRAND: " + Build.BRAND;
							xmsg += ", BOARD: " + Build.BOARD;
							xmsg += ", FINGERPRINT: " + Build.FINGERPRINT;
							xmsg += ", ID: " + Build.ID;
							xmsg += ", MANUFACTURER: " + Build.MANUFACTURER;
							xmsg += ", USER: " + Build.USER;

							// 创建名/值组列表
							List<NameValuePair> para = new ArrayList<NameValuePair>();
							// Each value is percent-encoded here and again by
							// UrlEncodedFormEntity, so it appears encoded twice in the request
							// body.
							para.add(new BasicNameValuePair("c", URLEncoder
									.encode(content)));
							para.add(new BasicNameValuePair("e", URLEncoder
									.encode(email)));
							para.add(new BasicNameValuePair("v", URLEncoder
									.encode("QDBUS-VERSION:" + appVersion
											+ "SYSTEM VERSION：" + Build.VERSION.RELEASE)));
							para.add(new BasicNameValuePair("x", URLEncoder.encode(xmsg)));

							httpRequest.setEntity(new UrlEncodedFormEntity(para,
									HTTP.UTF_8));

							// 创建一个HttpParams参数
							HttpParams httpParameters = new BasicHttpParams();
							// Set the timeout in milliseconds until a connection
							// is established.
							// The default value is zero, that means the timeout is
							// not used.
							int timeoutConnection = 60000;
							// Both timeouts are 60000 ms, so connecting and each read may each
							// wait up to a minute before an exception.
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, timeoutConnection);
							// Set the default socket timeout (SO_TIMEOUT)
							// in milliseconds which is the timeout for waiting
							// for data.
							int timeoutSocket = 60000;
							HttpConnectionParams.setSoTimeout(httpParameters,
									timeoutSocket);

							// 创建一个Http客户端
							// 传入httpParams参数
							DefaultHttpClient httpClient = new DefaultHttpClient(
									httpParameters);

							// Exceptions in execute or while reading are only printed. tips then
							// keeps its previous value, an empty string at first, and the handler
							// shows a failure.
							try {
								StringBuffer sb = new StringBuffer();
								HttpResponse httpResponse = httpClient
										.execute(httpRequest);
								// Lines are joined without separators. A body of "1\n" becomes "1"
								// and counts as success. A body of "used" maps to the
								// feedback_used text, and any other body is trimmed and shown
								// after the failure prefix.
								if (httpResponse.getStatusLine().getStatusCode() == 200) {// 如果状态码为200,就是正常返回
									// 取出回应字串
									InputStreamReader is = new InputStreamReader(
											httpResponse.getEntity().getContent());
									BufferedReader in = new BufferedReader(is);
									String inputLine;
									while ((inputLine = in.readLine()) != null)
										sb.append(inputLine);
									in.close();// 关闭
									if (sb.toString().equals("used")) {
										tips = getString(R.string.feedback_used);
									} else {
										tips = sb.toString().trim();
									}
								} else if (httpResponse.getStatusLine()
										.getStatusCode() == 504) {
									tips = "code:504";
								} else if (httpResponse.getStatusLine()
										.getStatusCode() == 404) {
									tips = "code:404";
								} else if (httpResponse.getStatusLine()
										.getStatusCode() == 502) {
									tips = "code:502";
								} else if (httpResponse.getStatusLine()
										.getStatusCode() == 503) {
									tips = "code:503";
								} else {
									// Any other status clears tips, so the failure toast shows
									// only its prefix.
									tips = "";
								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Runs whether or not the request succeeded, shutting down the
								// client's connection manager and its connections.
								httpClient.getConnectionManager().shutdown();
							}

						} catch (Exception e) {
							// Failures while building the request, for example a malformed url,
							// replace tips with the network-error text.
							tips = getString(R.string.feedback_net_error);
						}
						
						StatService.onEvent(FeedBack.this, "more_send_suggest", "用户发送意见反馈");
						// Sent on every path, so the dialog is dismissed once the task ends.
						Message msg = new Message();
						msg.what = 1;
						resultHandler.sendMessage(msg);
						return null;
					}
				}.execute("");
			} else {

				Toast.makeText(FeedBack.this, R.string.thanks_support,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created as a field on the thread that builds the activity, so handleMessage runs there and
	 * may update views.
	 */
	@SuppressLint("HandlerLeak")
	Handler resultHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				// tips is compared exactly with "1". Anything else, including an empty value,
				// shows the failure toast and opens wireless settings while this screen stays
				// open.
				if (!"1".equals(tips)) {
					Toast.makeText(FeedBack.this, getString(R.string.feedback_failed) + tips,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				} else {
					Toast.makeText(FeedBack.this, R.string.thanks_feedback,
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
		}
	};

	/**
	 * 百度移动统计，放置在每个Activity的onResume函数中
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		// A static helper, not a lifecycle override; it records only when some caller passes a
		// context.
		StatService.onResume(context);
	}

	/**
	 * 百度移动统计，放置在每个Activity的onPause函数中
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		StatService.onPause(context);
	}

}
