/*
 * Offers four ways to bind an account, one tappable image each. Two images start another activity
 * and close this screen, one stores a "pd" switch type in the "socialDate" preferences, and one
 * opens a username/password dialog. The dialog's confirm button calls checkUserName, which runs
 * checkQD off the UI thread. checkQD posts the credentials and sets the if_login field, which
 * onPostExecute then reads on the UI thread to either save the encrypted user id and switch type
 * or show a failure dialog. Values kept in "socialDate" pass through TripleDESTest encrypts and
 * decrypts.
 */
package com.alriza.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.alriza.bus.R;
import com.alriza.utils.ActivityUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.urlUtils.HttpUtils;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.alriza.utils.socialUtils.SinaWeiboSDk;
import com.alriza.utils.socialUtils.TencentSDk1;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends SherlockActivity {
	ImageView imageViewWb, imageViewQq, imageViewPd, imageViewQd;
	TextView pdTextView;
	/**
	 * Result of the most recent checkQD call; it is written during the background step and read in
	 * onPostExecute, so it only holds a current answer after doInBackground has returned.
	 */
	private boolean if_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_fragment);
		ActivityUtils.setActionBar(this, "账号绑定");
		// Has to come after setContentView, because findViewsById looks up views in the inflated
		// layout and also fills pdTextView from the stored preferences.
		findViewsById();
		imageViewWb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(LoginActivity.this, "talk_weibo_bind", "用户围脖账号绑定");
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, SinaWeiboSDk.class);
				startActivity(intent);
				// Calling finish removes this screen from the task, so leaving the started
				// activity does not return here.
				finish();
			}
		});
		imageViewQq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(LoginActivity.this, "talk_qq_bind", "用户qq账号绑定");
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, TencentSDk1.class);
				startActivity(intent);
				finish();
			}
		});
		imageViewPd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(LoginActivity.this, "talk_pd_bind", "用户皮蛋账号绑定");
				SharedPreferences sp = getSharedPreferences("socialDate", Context.MODE_PRIVATE);
				String pdUserId = "";
				try {
					// If decrypts throws, pdUserId keeps this raw stored string, and it is only
					// logged.
					pdUserId = sp.getString("pduserid", "");
					if (pdUserId != "") {
						pdUserId = TripleDESTest.decrypts(sp.getString("pduserid", ""));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d("Chen", "tempidan-----" + pdUserId);
				SharedPreferences.Editor sharedDate = getSharedPreferences("socialDate", Context.MODE_PRIVATE).edit();
				try {
					// The switch type is stored encrypted; if encrypts throws, nothing is put, and
					// commit then writes no change.
					sharedDate.putString("switchType", TripleDESTest.encrypts("pd"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				sharedDate.commit();
				finish();
			}
		});
		imageViewQd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(LoginActivity.this, "talk_qd_bind", "用户通行证账号绑定");
				userLogin();
			}
		});
	}

	public void userLogin() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.login_dialog, (ViewGroup) findViewById(R.id.dialog));
		final EditText et_username = (EditText) layout.findViewById(R.id.et_username);
		final EditText et_password = (EditText) layout.findViewById(R.id.et_password);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("新闻网用户登录");
		builder.setView(layout);
		// 确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String username = et_username.getText().toString();
				String password = et_password.getText().toString();
				// Empty fields are passed on as they are; only the server's reply decides whether
				// the login succeeds.
				checkUserName(username, password);
			}
		});
		// 取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		// 创建显示对话框
		AlertDialog alert = builder.create();
		alert.show(); 
	}
	public void checkUserName(final String username, final String password) {
    	// The network call runs in doInBackground, and onPostExecute runs on the UI thread, so
    	// finish and the dialog below are called on the UI thread.
    	new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				checkQD(username, password);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Reads the field that checkQD set, not checkQD's return value, which
				// doInBackground drops.
				if (LoginActivity.this.if_login) {
					SharedPreferences.Editor sharedDate = getSharedPreferences("socialDate", Context.MODE_PRIVATE)
							.edit();
					// The plain username is put first and replaced by the encrypted one below; if
					// encrypts throws, the plain name stays under "userid" and switchType is not
					// written.
					sharedDate.putString("userid", username);
					Logs.d("userid----" + username);
					try {
						sharedDate.putString("switchType", TripleDESTest.encrypts("qd"));
						sharedDate.putString("userid", TripleDESTest.encrypts(username));
					} catch (Exception e) {
						e.printStackTrace();
						Logs.e(e,"");
					}
					sharedDate.commit();
					finish();
					return;
				} else {
					// Shown both for wrong credentials and for any network or parsing failure,
					// because checkQD yields false in all of these cases.
					new AlertDialog.Builder(LoginActivity.this).setPositiveButton("我知道了", null).setTitle("通行证登录失败，请稍后再试")
							.setMessage("请输入正确的用户名密码").show();
					return;
				}
			}
		}.execute();
    }
	/**
	 * Posts the username, the password and a fixed product value "club" as form parameters, then
	 * parses the reply as JSON. The result is true only when its "result" string equals "success".
	 * Any exception from the request, the parsing or a missing key sets if_login to false, and the
	 * value is both stored in the field and returned.
	 */
	public boolean checkQD(String username, String password){
		String url = "https://passport.transit-portal.example/api/iphone/userlogin.php";
		//客户端提交的http请求参数，以key分组的键值对
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		//添加传入参数，分别对应key，value
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("product", "club"));
		String return_message = null;
		try {
			// 返回字符串在解析
			return_message = HttpUtils.getResponseFromPostUrl(url,"",params);
			Logs.d(String.valueOf("返回json数据detail:" + return_message));
			JSONObject json = new JSONObject(return_message);
			String if_login_string = json.getString("result");
			if (if_login_string.equals("success")) {
				Logs.d(String.valueOf("登录成功" ));
				if_login = true;
			}else {
				Logs.d(String.valueOf("登录失败" ));
				if_login = false;
			}
		} catch (Exception e) {
			if_login = false;
			e.printStackTrace();
			Logs.d(String.valueOf("登录失败" ));
			if_login = false;
			Logs.e(String.valueOf("异常信息: e5"+ e));
			e.printStackTrace();
		}
		Logs.d(String.valueOf("返回json数据:" + return_message));
		// A null reply only leads to extra logging; by this point the exception path has already
		// set the login result to false.
		if (return_message == null) { 
			Logs.d(String.valueOf("暂无数据...."));
		}
		return if_login;
	}

	/**
	 * Besides looking up the views, shows the stored pd id with a prefix in pdTextView; the text
	 * stays as the layout's default when nothing is stored or decryption fails.
	 */
	private void findViewsById() {
		imageViewWb = (ImageView) findViewById(R.id.bindWeibo);
		imageViewQq = (ImageView) findViewById(R.id.bindQQ);
		imageViewPd = (ImageView) findViewById(R.id.bindPD);
		imageViewQd = (ImageView) findViewById(R.id.bindZennoTec);
		pdTextView = (TextView) findViewById(R.id.bindPdTextView);
		SharedPreferences sp = getSharedPreferences("socialDate", Context.MODE_PRIVATE);
		String pdNameString = sp.getString("pduserid", "");
		if (!pdNameString.equals("")) {
			try {
				pdNameString = "皮蛋" + TripleDESTest.decrypts(pdNameString);
				pdTextView.setText(pdNameString);
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(e,"");
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The action bar's home button only closes this screen.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
