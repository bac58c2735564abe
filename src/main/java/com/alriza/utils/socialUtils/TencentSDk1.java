/*
 * Runs a QQ login through the Tencent SDK as soon as the activity is created, and closes itself
 * once the login has been handled. A successful login lands in BaseUiListener.onComplete, which
 * saves the token, openid and expiry time to the "socialDate" preferences and then starts a
 * user-info request. BaseApiListener.onComplete handles that reply by saving the encrypted
 * nickname and avatar URL, and doComplete then posts the close message. Every close goes through
 * exitHandler as message 1. That message is posted from three places: a second onResume, a delay
 * of 2 seconds after login or cancel, and the end of the user-info reply.
 */
package com.alriza.utils.socialUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentSDk1 extends Activity {
	private static final String SERVER_PREFS = "ServerPrefs";
	private static final String SERVER_TYPE = "ServerType";
    /**
     * QQ 登录时申请的权限
     */
    public static final String SCOPE = 
			 "get_user_info,"
			+ "get_simple_userinfo,"
			+ "get_user_profile,"
			+ "get_app_friends,"
			+ "upload_photo,"
			+ "add_share,"
			+ "add_topic,"
			+ "list_album,"
			+ "upload_pic,"
			+ "add_album,"
			+ "set_user_face,"
			+ "get_vip_info,"
			+ "get_vip_rich_info,"
			+ "get_intimate_friends_weibo,"
			+ "match_nick_tips_weibo";

    /**
     * Passed to Tencent.createInstance in onCreate; the SDK instance is bound to this id.
     */
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * The request codes below are matched only in onActivityResult, where their cases do nothing.
     */
    private static final int REQUEST_SET_AVATAR = 2;
    private static final int REQUEST_UPLOAD_PIC = 1000;
    private static final int REQUEST_WX = 1001;

    /**
     * Created in onCreate before onClickLogin runs; every method except onActivityResult uses it
     * without a null check.
     */
    private Tencent mTencent;

    private EditText mEtAppid = null;
    private String TAG = "SDKSample";
    /**
     * Counts onResume calls. The first resume is the activity's own start; a count above 1 means
     * the activity came back to the front, for example after the QQ login screen closed.
     */
    int resumeCount = 0;
    
  
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the activity. Only what == 1 does anything; other values are ignored. Several
	 * close messages can arrive, one from each path.
	 */
	Handler exitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					Logs.d("finish tencentsdk1----");
					TencentSDk1.this.finish();
				break;
			}
		}
	};
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	resumeCount++;
	Log.d("Chen", "onresume"+resumeCount);
	// 从登录界面返回后再次恢复时关闭本界面
	if(resumeCount>1){

				// The finish is posted rather than called here, so it runs after onResume returns
				// and StatService.onResume below still runs.
				Message message = new Message();
				message.what = 1;
				exitHandler.sendMessage(message);
			}
    
	// Paired with StatService.onPause in onPause so the stats library sees both ends of each
	// visit.
	StatService.onResume(this);
     }
    protected void onStart(){
    	super.onStart();
    	Log.d("Chen", "onstart"+resumeCount);
    }
    protected void onStop(){
    	super.onStop();
    	Log.d("Chen", "onStop"+resumeCount);
	}
    protected void onPause() {
    	super.onPause();
		Log.d("Chen", "onPause"+resumeCount);
	    StatService.onPause(this);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Chen", "tencent--oncreate--");
        
        Context context = getApplicationContext();
        // Must come before onClickLogin, which dereferences mTencent right away.
        mTencent = Tencent.createInstance(APP_ID , context);
        // Login starts without any tap on this screen.
        onClickLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("sample", "onActivityResult:" + requestCode);
        if (mTencent == null) {
            return;
        }
        // When the SDK reports that it handled the result, its listeners get the outcome and
        // nothing below runs.
        if (mTencent.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (data == null) {
            return;
        }
        // Both known codes only break, and any other code has no effect.
        switch (requestCode) {
            case REQUEST_UPLOAD_PIC: {
                break;
            }
            case REQUEST_SET_AVATAR: {
                break;
            }
        }
    }

    private void onClickLogin() {
    	Log.d("Chen", "tencent clicklogin--"+mTencent.isSessionValid());
        // With no valid session it logs in directly. Otherwise it logs out first and logs in
        // again, so the login listener still runs and rewrites the stored token.
        if (!mTencent.isSessionValid()) {
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                	Log.d("Chen", "IUiListener"+values.toString());
                }
            }; 
            mTencent.login(this, SCOPE, listener);
        } else {
            try {
                mTencent.logout(this);
                IUiListener listener = new BaseUiListener() {
                    @Override
                    protected void doComplete(JSONObject values) {
                        Log.d("Chen", "IUiListener"+values.toString());
                    }
                }; 
                mTencent.login(this, SCOPE, listener);
			} catch (Exception e) {
				// Errors are only printed, and no close message is posted from this path.
				e.printStackTrace();
			}
        }
    }

    private void onClickUserInfo() {
    	// Runs asynchronously, and its result arrives in BaseApiListener. needReAuth is false, so
    	// doComplete never calls reAuth for this request, even when ret is 100030.
    	mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener("get_simple_userinfo", false), null);        
    	Log.d("Chen", "on clike");
    }

    /**
     * 当自定义的监听器实现IUiListener接口后，必须要实现接口的三个方法<br>
     * onComplete 完成 onError 错误 onCancel 取消
     */
    private class BaseUiListener implements IUiListener {
    	public void onComplete(JSONObject response) {
    		Log.d("Chen","response----received     ");
    		// A missing key makes getString throw JSONException, which skips every write, the
    		// user-info request and the delayed close; doComplete below still runs.
    		try {
	    		String tencentAccessToken =	response.getString("access_token");
	    		String tencentOpenId = response.getString("openid");
	    		String tencentExpiresIn = response.getString("expires_in");
	        	Log.d("Chen","response----"+"   response.getString(\"openid\")"+response.getString("openid"));
	        	SharedPreferences.Editor sharedDate = getSharedPreferences("socialDate", Context.MODE_PRIVATE).edit();
	        	sharedDate.putString("tencentAccessToken", tencentAccessToken);
	        	// Stores the expiry as an absolute time in epoch milliseconds, written as a
	        	// string. For example, now = 1,000,000 ms and expires_in "7776000" gives 1,000,000
	        	// + 7,776,000 × 1000 = 7,777,000,000.
	        	sharedDate.putString("tencentExpires_in",(System.currentTimeMillis() + Long.parseLong(tencentExpiresIn) * 1000L)+"");
				
	        	try {
					// If encryption throws, only switchType is left unwritten; the other keys are
					// still committed.
					sharedDate.putString("switchType", TripleDESTest.encrypts("tencent"));
				} catch (Exception e) {
					e.printStackTrace();
				}
	        	sharedDate.putString("tencentOpenId", tencentOpenId);
	        	// commit writes synchronously, so the token is stored before the user-info request
	        	// starts.
	        	sharedDate.commit();
	        	onClickUserInfo();
	        	Message message = new Message();
				message.what = 1;
				// Closes after 2 seconds even if the user-info reply never comes; doComplete in
				// BaseApiListener can close sooner.
				exitHandler.sendMessageDelayed(message, 2000L);
    		} catch (JSONException e) {
				e.printStackTrace();
			}
        	// Runs after the try block, whether parsing succeeded or not.
        	doComplete(response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // showResult only logs for any label other than "onCancel", so an error leaves the
            // activity open.
            showResult("onError:", "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
			// The label must be exactly "onCancel" to trigger the delayed close in showResult.
			showResult("onCancel", "");
        }
    }

	private class BaseApiListener implements IRequestListener {
        /**
         * Both defaults are overwritten by the only constructor.
         */
        private String mScope = "all";
        private Boolean mNeedReAuth = false;

        public BaseApiListener(String scope, boolean needReAuth) {
            mScope = scope;
            mNeedReAuth = needReAuth;
        }

        @Override
        public void onComplete(final JSONObject response, Object state) {
        	showResult("IRequestListener.onComplete:", response.toString());
            Log.d("Chen","on complete--"+response.toString());
            try {
        		String tencentUserName = response.getString("nickname");
        		// The value is discarded, but a missing key still throws here and skips the writes
        		// below.
        		response.getString("figureurl_qq_1");
        		String tencentImageUrl2 = response.getString("figureurl_qq_2");
        		SharedPreferences.Editor sharedDate = getSharedPreferences("socialDate", Context.MODE_PRIVATE).edit();
        		try {
        			sharedDate.putString("tencentUserName", TripleDESTest.encrypts(tencentUserName));
        			// The figureurl_qq_2 value is stored under the key "tencentImageUrl1".
        			sharedDate.putString("tencentImageUrl1",TripleDESTest.encrypts( tencentImageUrl2));
        			Logs.d("tencentImageUrl1    "+tencentImageUrl2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even if encryption failed. Both encrypted values are in the same try block,
				// so a failure on the nickname also skips the image URL.
				sharedDate.commit();
			} catch (Exception e) {
				Logs.e(e, "");
			}
            // Always reached, because the outer catch absorbs any failure when reading the fields.
            doComplete(response, state);
        }

        protected void doComplete(JSONObject response, Object state) {
            try {
                // 返回码为100030时重新授权
                int ret = response.getInt("ret");
                if(ret == 100030) {
                    if(mNeedReAuth) {
                        Runnable r = new Runnable() {
                            public void run() {
                                mTencent.reAuth(TencentSDk1.this, mScope, new BaseUiListener());
                            }
                        };
                        // runOnUiThread puts the reAuth call on the UI thread, and runs it at once
                        // if the caller is already there.
                        TencentSDk1.this.runOnUiThread(r);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without "ret" is logged, and the close message below is still sent.
                Log.e("toddtest", response.toString());
            }
    		// Sent whatever ret was, including right after a reAuth has been scheduled.
    		Message message = new Message();
    		message.what = 1;
    		exitHandler.sendMessage(message);
        }

        @Override
        public void onIOException(final IOException e, Object state) {
        	// Each failure callback only forwards to showResult, which logs it. After a failed
        	// request, the only close left is the delayed one from BaseUiListener.onComplete.
        	showResult("IRequestListener.onIOException:", e.getMessage());
        }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
        	showResult("IRequestListener.onMalformedURLException", e.toString());
        }

        @Override
        public void onJSONException(JSONException e, Object state) {
        	showResult("IRequestListener.onJSONException:", e.getMessage());
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
        	showResult("IRequestListener.onConnectTimeoutException:", e.getMessage());

        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
        	showResult("IRequestListener.SocketTimeoutException:", e.getMessage());

        }

        @Override
        public void onUnknowException(Exception e, Object state) {
        	showResult("IRequestListener.onUnknowException:", e.getMessage());

        }

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			showResult("IRequestListener.HttpStatusException:", e.getMessage());

		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			showResult("IRequestListener.onNetworkUnavailableException:", e.getMessage());
		}
    }

    private void showResult(final String base,final String msg) {  	
    	Log.d("Chen", "show resulttencentsdk----"+base+"     "+msg);
    	// This compares references. It matches the call from onCancel because equal string
    	// literals in Java share one interned instance.
    	if(base=="onCancel"){
    		Log.e("Chen", "show resulttencentsdk----oncancel"+base+"     "+msg);
    		Message message = new Message();
			message.what = 1;
			exitHandler.sendMessageDelayed(message, 2000L);
    	}
    }
}
