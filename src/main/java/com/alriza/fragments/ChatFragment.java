/*
 * Shows a live group chat list, lets the signed-in user post to it, and keeps it refreshed while
 * the fragment is visible. Network fetches run off the UI thread, either directly, through
 * GetMessageServices or on pull-to-refresh. They hand their JSON back as "com.fss.qdbus.chatmsg"
 * broadcasts, and GetChatMessageReceiver parses them with getChatDataFromJson, merges the rows
 * into mDataArrays and the static CommonApp.chatList, then asks handler_list to redraw.
 * socialJudged reads the saved login from the "socialDate" preferences on each resume and before
 * each send, setting userType, user_sns_id and the name that sendMessages signs and posts.
 * Receivers are registered in onCreateView or onResume and released in onDestroy or onPause; the
 * polling service is started in onResume or when a network returns, and stopped in onPause, onStop
 * or when the network drops.
 */
package com.alriza.fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.baidu.mobstat.StatService;
import com.alriza.activity.LoginActivity;
import com.alriza.bus.R;
import com.alriza.chat.ChatMsgAdapterss;
import com.alriza.chat.ChatMsgEntity;
import com.alriza.chat.FaceRelativeLayout;
import com.alriza.constants.CommonApp;
import com.alriza.httprequest.GalHttpRequest;
import com.alriza.jni.LoadJni;
import com.alriza.utils.GetMessageServices;
import com.alriza.utils.StringsUtils;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.urlUtils.Base64;
import com.alriza.utils.commonUtils.urlUtils.HttpUtils;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.alriza.utils.socialUtils.SinaWeiboSDk;
import com.alriza.utils.ui.ChatRelativeLayout;
import com.alriza.utils.ui.PullToRefreshView;
import com.alriza.utils.ui.ToastUtil;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the send button click and both pull-to-refresh callbacks: pulling the footer loads newer
 * messages, pulling the header loads older ones. Most state lives in instance fields that are
 * touched by the UI thread, by short-lived worker threads and by broadcast callbacks. Because of
 * that, the order in which those paths set and clear flags such as isSendSuccess and
 * isSendSuccessReceiver matters.
 */
public class ChatFragment extends SherlockFragment implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener
{
	private ChatRelativeLayout chatRelativeLayout;
	private boolean if_login;
	private RelativeLayout mainRelativeLayout;
	private boolean isBluredStarted;
	private Bitmap bluredBitmap;
	/**
	 * Set by the keyboard listener (-3 shown, -2 hidden) and read by the list touch listener to
	 * decide whether a touch should close the keyboard; being static, it outlives this instance.
	 */
	public static boolean if_keyboard_show = false;
	public static String latestTimeStamp = "";
	public static String lastTempTimestamp = "";
	public static int loginState = 0;// 0未登录  2微博登录 3腾讯登录
	public static String userType = "";
	/**
	 * Latest server clock in seconds, taken from the "now" field of fetched rows; it starts at
	 * "0", so the first parsed row always replaces it.
	 */
	public static String serverTime="0";
	/**
	 * Seconds by which the device clock runs ahead of the server: local seconds minus serverTime,
	 * recomputed in getChatDataFromJson. changeTimes subtracts it from local time to estimate
	 * server time, e.g. local 1000100 with server 1000000 gives 100.
	 */
	public static String fixTime="0";
	/**
	 * Set to 1 after this fragment starts GetMessageServices and to 2 after it stops it; being
	 * static, other classes can read it.
	 */
	public static int isServicesRefreshStates=0;
	private PullToRefreshView mPullToRefreshView;
	private Button chat_net_error_button;
	private TextView chat_net_error_textview;
	/**
	 * Filled by the worker thread in getChatJsons; on a failed request it is replaced by a buffer
	 * holding only "over_time".
	 */
	StringBuffer getChatJsonsStringBuffer;
	/**
	 * Intent for GetMessageServices, created in onCreateView and used by every start and stop of
	 * the service in this class.
	 */
	Intent getMessageServicesIntent;
	private ImageView backgroundImageView;
	private ChatMsgAdapterss mAdapter;
	private ListView mListView;
	private Button mBtnSend;
	private EditText mEditTextContent;
	private Boolean isLogined = false;
	private boolean isLoginedSuccess = false;
	private Context mCon;
	private GalHttpRequest request;
	public SharedPreferences socialSharedPreferences;
	private ProgressDialog proDialog;
	private View view;
	private ViewPager viewPager;
	private Parcelable state;
	private int scrolledX,scrolledY;
	boolean if_async = false;
	private String TAG = "Chen";
	/**
	 * Action whose broadcast only hides the background image (GetStateBroadcastReceiver); it is
	 * registered in onResume and released in onPause.
	 */
	private String broadcastString = "com.fss.qdbus.chatbroadcast";
	/**
	 * Action used to deliver JSON to GetChatMessageReceiver; the fetch methods repeat the same
	 * literal when they build their Intents, so both must change together.
	 */
	private String GetChatMessageReceiverString = "com.fss.qdbus.chatmsg";
	/**
	 * what codes for handler_list: MAINTAIN rebinds data into the existing list, FIRST builds a
	 * fresh adapter and jumps to the end, OVERTIME reports a timeout.
	 */
	public final int MESSAGE_MAINTAIN = 1, MESSAGE_FIRST = 2, MESSAGE_OVERTIME = 3;
	/**
	 * Rows of the broadcast being handled. The getbefore path also reads it from a posted
	 * Runnable, which sees whatever value the field holds when that Runnable runs.
	 */
	public volatile ArrayList<HashMap<String, String>> page_list = new ArrayList<HashMap<String, String>>();// 单个页面的评论
	public volatile ArrayList<HashMap<String, String>> chatMainList = new ArrayList<HashMap<String, String>>();
	String contString = "";
	private ArrayList<HashMap<String, String>> chat_list = new ArrayList<HashMap<String, String>>();
	/**
	 * Entities shown by mAdapter. The adapter is built over this same list, so rows are added in
	 * place and notifyDataSetChanged makes them visible.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	public ArrayList<HashMap<String, String>> tempList;
	public ArrayList<HashMap<String, String>> temp_List;
	public int loginDialogState = 0;
	private LayoutInflater inflater;
	private ChatMsgEntity chatMsgEntity_local = new ChatMsgEntity();
	private List<ChatMsgEntity> mDataArrays_local = new ArrayList<ChatMsgEntity>();
	/**
	 * Id of the current user as restored by socialJudged; incoming rows whose user or user_sns_id
	 * equals it are marked with setMsgType(false).
	 */
	private String user_sns_id = "";
	private Handler mTencentHandler;
	private Tencent mTencent;
	boolean if_refresh = true;
	private GetChatMessageReceiver getChatMessageReceiver;
	private String listUrl;
	private ProgressBar sendMessageProgressBar;
	boolean is_async = false;
	private GetNetWorkStateReceiver getNetWorkStateReceiver;
	private RelativeLayout loadingRelativeLayout;
	private boolean is_first;
	private GetStateBroadcastReceiver getStateBroadcastReceiver;
	/**
	 * True while the last row is visible; initListView moves to the newest message only when the
	 * user was already at the bottom.
	 */
	private boolean is_bottom = false;
	/**
	 * Becomes true once the first load arrives or times out; after that socialJudged no longer
	 * shows the loading overlay.
	 */
	private boolean show_proDiaglog;
	AlertDialog alertDialog = null;
	/**
	 * isSendSuccess carries the outcome of a post from sendMessages to initLoclListView.
	 * isSendSuccessReceiver stays true until the next broadcast that brings rows clears the input
	 * box.
	 */
	private boolean isSendSuccess,isSendSuccessReceiver;

	/**
	 * Time in ms of the last successful post, seeded when the view is created; onClick refuses a
	 * new post until 3000 ms have passed since then.
	 */
	private Long lastPostTime;

	/**
	 * Set once the adapter has been attached, so initListView does not reset the ListView adapter
	 * on every refresh.
	 */
	private boolean isFirstBindAdapter;

	private Oauth2AccessToken sinaWeiboAccessToken;
	private String weiboUserName, weiboImageurl;
	private Bitmap userAvatar;
	/**
	 * Device id from TelephonyManager, set in initChatData and sent and signed with every post.
	 */
	private String uid;
	private String userid, pidanName;
	private String tencentUserName, tencentImageUrl1, tencentImageUrl2, postImageUrl, postUsername;

	private int lastItem;

	/**
	 * Holder for rows inserted by the getbefore path; a new instance is created for each row
	 * before it is added.
	 */
	ChatMsgEntity chatMsgEntityBefore = new ChatMsgEntity();

	/**
	 * Stops the polling service if it is listed as running, so it does not keep fetching while the
	 * fragment is off screen. Errors from the lookup are only logged, and the state flag is set to
	 * 2 either way.
	 */
	@Override
	public void onStop() {
		Log.d("Chen", "onononstop-------");
		try {
			if(serviceIsRunning(getActivity(), "com.alriza.utils.GetMessageServices")){
				getActivity().stopService(getMessageServicesIntent);
			}
		} catch (Exception e) {
			Logs.traceStack();
			e.printStackTrace();
		}
		isServicesRefreshStates=2;
		super.onStop();
	}

	/**
	 * Inflates the layout and wires everything up before returning it. findviewById must run
	 * first, because it creates the receiver objects that are registered right after. The chat
	 * receiver is registered only once per instance, guarded by isGetMessageReceverRegistered,
	 * while the network receiver is registered on every call. CommonApp.chatList is emptied, so
	 * the first updataChatData does a full reload instead of paging after an old Com_id.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("Chen", "onstop---oncreateview---");
		getSherlockActivity().getCurrentFocus();
		// 注入布局
		view = inflater.inflate(R.layout.chat_fragment_new,null);
		this.inflater=inflater;
		getMessageServicesIntent=new Intent(getActivity(), GetMessageServices.class);
		// Seeding with the current time means the very first send is also subject to the 3 second
		// gap checked in onClick.
		lastPostTime = System.currentTimeMillis();
		mCon = view.getContext();
		setHasOptionsMenu(true);
		tempList = chat_list;
		// Base list address used by updataChatData: a full reload requests it as is, while an
		// incremental load appends the last loaded Com_id to it.
		listUrl = LoadJni.LoadTypeJni("5");
		if (!checkNetwork()) {
			checkNet();
		}
		// 查找控件
		findviewById();
		// 注册广播
		if (!isGetMessageReceverRegistered) {
			IntentFilter intentFilterChatMessage = new IntentFilter();
			intentFilterChatMessage.addAction(GetChatMessageReceiverString); // 里面添加的是要检测的广播Action
			getActivity().registerReceiver(getChatMessageReceiver, intentFilterChatMessage);
		}
		isGetMessageReceverRegistered = true;
		if (CommonApp.chatList != null) {
			CommonApp.chatList.clear();
		} else {
			CommonApp.chatList = new ArrayList<HashMap<String,String>>();
		}
		
		// 网络状态改变接收器
		IntentFilter intentFilterGetNetWorkState = new IntentFilter();
		intentFilterGetNetWorkState.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(getNetWorkStateReceiver, intentFilterGetNetWorkState);
		// With neither mobile nor Wi-Fi connected or connecting there is nothing to wait for, so
		// the loading overlay is hidden instead of being left on screen.
		if (checkNetworkType(mCon) != 1) {
			Log.e("Chen", "checkNetworkType(mCon) != 1");
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			loadingRelativeLayout.setVisibility(View.GONE);
		}
		initChatData();
		ifKeyBoardShow();
		getLocation();
		if (checkNetworkType(mCon) == 1) {
			Log.e("Chen", "checkNetworkType(mCon) == 1");
		} else {
			Log.e("Chen", "checkNetworkType(mCon) != 1");
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			loadingRelativeLayout.setVisibility(View.GONE);
		}
		return view;
	}

	private void getCurrentLocation(){
		int pos = mListView.getFirstVisiblePosition();
		View listItem = mListView.getChildAt(0);
		int itemTop = 0;
		if (listItem != null) {
			itemTop = listItem.getTop();
		}
		mListView.onSaveInstanceState();
	}

	/**
	 * Tracks whether the list is scrolled to its end. onScroll sets is_bottom when the visible
	 * window reaches the last item, e.g. first visible 30 plus 10 visible equals 40 total. When
	 * scrolling stops, the scroll offsets are stored in scrolledX and scrolledY.
	 */
	private void getLocation() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&mDataArrays!=null){
					scrolledX = mListView.getScrollX();
					scrolledY = mListView.getScrollY();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
                	is_bottom = true;
                }else{
                	is_bottom = false;
                }
			}
		});
	}

	// 键盘显示隐藏
	private void ifKeyBoardShow() {
		// ChatRelativeLayout reports -3 when the keyboard appears and -2 when it goes away. On the
		// hidden-to-shown change, and only when the data, the adapter and the list each hold more
		// than 10 rows, the list is moved to its last row. The move is posted, so it runs after
		// the layout has shrunk for the keyboard.
		chatRelativeLayout.setOnKeyboardStateChangedListener(new ChatRelativeLayout.IOnKeyboardStateChangedListener() {
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case -3:// 键盘显示
                        if (if_keyboard_show == false) {
                            // 让键盘显示后滑到底部需要延时一段时间，不然效果不好
                            if (mDataArrays != null && mDataArrays.size() > 10 && mAdapter != null && mAdapter.getCount() > 10 && mListView != null
									&& mListView.getCount() > 10) {
								Log.d("Chen", "show~~~~");
                                mListView.post(new Runnable() {
                                    public void run() {
										// 滑到底部
										mListView.clearFocus();
										mListView.setSelection(mListView.getCount() > 0 ? mDataArrays.size() - 1: 0);
                                    }
                                });
                            }
                        }
                        if_keyboard_show = true;
                        break;
                    case -2:// 键盘隐藏
						if_keyboard_show = false;
						Log.d("Chen", "隐藏~~~~");
                        break;
                    default:
                        break;
                }

            }
        });
	}

	/**
	 * toggleSoftInput flips the keyboard rather than forcing it closed, so the result depends on
	 * its current state; the touch listener in initChatData calls this only while if_keyboard_show
	 * is true. It also hides the emoji panel held in FaceRelativeLayout's static fields and resets
	 * the emoji button icon.
	 */
	private void hiddenKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		Log.d("Chen", "hiddening");
		FaceRelativeLayout.faceView.setVisibility(View.GONE);
		FaceRelativeLayout.ibt_face.setImageResource(R.drawable.ico_talk_emoji);
	}

	/**
	 * Uses the same toggle call as hiddenKeyBoard, so whether the keyboard opens or closes depends
	 * on its current state.
	 */
	public void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 判断登录的类型
	public void socialJudged() {
		// Restores the login from the "socialDate" preferences, whose values are written through
		// TripleDESTest.encrypts. The decrypted "switchType" picks the branch: weibo and tencent
		// restore tokens and set loginState to 2 or 3, while pd and qd restore only the stored
		// user id. Branches fill userType, user_sns_id and the names used when posting. The menu
		// is invalidated at the end so the account item matches. Called from onResume, from
		// onClick before each send and from socialJudgedHandler.
		socialSharedPreferences = getActivity().getSharedPreferences("socialDate", Context.MODE_PRIVATE);
		String type = socialSharedPreferences.getString("switchType", "");
		// A failed decryption is only logged; type then keeps the value exactly as stored.
		try {
			// 解密登录类型
			type = TripleDESTest.decrypts(type);
			Logs.d("type------" + type);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// The loading overlay is shown only before the first load has finished, only when a login
		// type is stored, and only while a network is connected.
		if (!show_proDiaglog && type != null && type != "" && checkNetwork()) {
			// 显示进度条
			loadingRelativeLayout.setVisibility(View.VISIBLE);
		}
		sinaWeiboAccessToken = new Oauth2AccessToken();
		if (type.equals("weibo")) {
			userType = "wb";
			// weiboExpires_in holds an absolute expiry time in ms; it is compared with
			// System.currentTimeMillis below.
			String accesstoke = socialSharedPreferences.getString("weiboAccessToken", "");
			String expireIntime = socialSharedPreferences.getString("weiboExpires_in", "");
			user_sns_id = socialSharedPreferences.getString("user_sns_id", "");
			String tempUserName = socialSharedPreferences.getString("usersname", "");
			String tempImageUrl = socialSharedPreferences.getString("imageurl", "");
			if (tempUserName != "") {
				try {
					weiboUserName = TripleDESTest.decrypts(tempUserName);
					Log.d("Chen", "local--" + weiboUserName + "   " + user_sns_id);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (tempImageUrl != "") {
				try {
					weiboImageurl = TripleDESTest.decrypts(tempImageUrl);
					Log.d("Chen", "local--" + weiboImageurl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.d("Chen", "aaaa----    "+expireIntime);
			if (accesstoke.equals("")||expireIntime.equals("")) {
				//没有登陆
				Log.d("Chen", "showAlertDialog222");
			} else {
				userType = "wb";
				loginState = 2;
				sinaWeiboAccessToken.setToken(accesstoke);
				sinaWeiboAccessToken.setExpiresIn(expireIntime);
				SinaWeiboSDk.accessToken = sinaWeiboAccessToken;
				// 已经登录
				if (sinaWeiboAccessToken != null && sinaWeiboAccessToken.isSessionValid() && System.currentTimeMillis() < Long.parseLong(expireIntime)) {
					String date = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(new Date(sinaWeiboAccessToken.getExpiresTime()));
					Log.d("Chen", "access_token 仍在有效期内,无需再次登录: \n有效期：" + date);

					if (weiboImageurl == null || weiboImageurl == "" || weiboUserName == null || weiboUserName == "") {
						// 获取用户信息
						AccountAPI accountAPI = new AccountAPI(sinaWeiboAccessToken);
						accountAPI.getUid(new RequestListener() {
							@Override
							public void onComplete(String s) {
								// The uid from this reply replaces user_sns_id and keys the
								// profile request; an empty uid skips the profile request.
								String uid = "";
								Log.d("Chen", "acountapi------" + s);
								try {
									JSONObject obj = new JSONObject(s);
									uid = obj.getString("uid");
									if (user_sns_id != uid)
										user_sns_id = uid;
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (uid != null && uid != "") {
									UsersAPI usersAPI = new UsersAPI(sinaWeiboAccessToken);
									usersAPI.show(Long.parseLong(uid), new RequestListener() {
										@Override
										public void onIOException(IOException e) {
											Log.d("Chen", e.getMessage());
										}

										@Override
										public void onError(WeiboException e) {
											Log.d("Chen", e.getMessage());
										}

										@Override
										public void onComplete(String response) {
											Log.d("Chen", "rrrrrr--------- " + response);
											JSONObject jsonObject;
											try {
												jsonObject = new JSONObject(response);
												Log.d("Chen", "jsonObject.getString(\"id\")    " + jsonObject.getString("id") + jsonObject.get("profile_image_url"));
												// Only profile_image_url and name are taken from the
												// profile; they are kept in memory and are not
												// written back to the preferences here.
												weiboImageurl = jsonObject.getString("profile_image_url");
												weiboUserName = jsonObject.getString("name");
												Message message = new Message();
												Bundle bundledate = new Bundle();
												bundledate.putString("name", weiboUserName);
												bundledate.putString("imageurl", weiboImageurl);
												userType = "wb";
												message.setData(bundledate);
												message.what = 1;
												changeViewHandler.sendMessage(message);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							}
							@Override
							public void onIOException(IOException e) {
							}

							@Override
							public void onError(WeiboException e) {
							}
						});
					} else {
						Message message = new Message();
						Bundle bundledate = new Bundle();
						bundledate.putString("name", weiboUserName);
						bundledate.putString("imageurl", weiboImageurl);
						userType = "wb";
						message.setData(bundledate);
						message.what = 1;
						changeViewHandler.sendMessage(message);
					}
				} else {
					// 授权已过期
					Log.d("Chen", "showAlertDialog111");
				}
			}
		} else if (type.equals("tencent")) {
			String accesstoke = socialSharedPreferences.getString("tencentAccessToken", "");
			mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getActivity().getApplicationContext());
			String expireIntime = socialSharedPreferences.getString("tencentExpires_in", "");
			Log.d("Chen", "expireTime ---------------"+expireIntime);
			// tencentExpires_in is stored as an absolute time in ms, but setAccessToken receives
			// the seconds that remain: a stored value of now + 7,200,000 becomes 7200.
			if (!expireIntime.equals("")) {
				Long expireTime = Long.parseLong(expireIntime);
				Log.d("Chen", "expireTime ---------------"+expireTime);
				expireTime = (expireTime - System.currentTimeMillis()) / 1000;
				Log.d("Chen", "expireTime ---------------"+expireTime);
				expireIntime = expireTime.toString();
			}

			user_sns_id = socialSharedPreferences.getString("tencentOpenId", "");
			// Token, remaining time and open id must all be present. Otherwise userType keeps
			// whatever value it had before this call, and loginState is not set.
			if (!accesstoke.equals("") && !expireIntime.equals("") && !user_sns_id.equals("")) {
				userType = "qq";
				loginState = 3;
				mTencent.setOpenId(user_sns_id);
				Log.d("Chen", "expireIntime ---------------" + expireIntime);
				mTencent.setAccessToken(accesstoke, expireIntime);

				String tempTencentUserName = socialSharedPreferences.getString("tencentUserName", "");
				String tempTencentImageUrl1 = socialSharedPreferences.getString("tencentImageUrl1", "");
				if (tempTencentUserName != "") {
					try {
						tencentUserName = TripleDESTest.decrypts(tempTencentUserName);
						Log.d("Chen", "local--" + tencentUserName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (tempTencentImageUrl1 != "") {
					try {
						tencentImageUrl1 = TripleDESTest.decrypts(tempTencentImageUrl1);
						Log.d("Chen", "local--" + tencentImageUrl1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Log.d("Chen", " user_sns_id openid--" + mTencent.getOpenId() + " expirintime  " + mTencent.getExpiresIn());
				if (mTencent != null && mTencent.isSessionValid()) {
					Log.d("Chen", "mTencet is corrent");
				}
			}
		} else if (type.equals("pd")) {
			// pd accounts: userid is taken from "pduserid", while user_sns_id ends up as the
			// decrypted "userid" when that value is not empty, and as the "pduserid" value
			// otherwise. If "pduserid" is empty, userid keeps its earlier value.
			userType = type;
			String userPidanId = "";

			SharedPreferences sp = getActivity().getSharedPreferences("socialDate", Context.MODE_PRIVATE);

			String tempidan = "";
			try {
				tempidan = sp.getString("pduserid", "");
				if (tempidan != "") {
					tempidan = TripleDESTest.decrypts(sp.getString("pduserid", ""));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (tempidan != "") {
				user_sns_id = tempidan;
				userPidanId = tempidan;
				userid = tempidan;
			}

			try {
				if (socialSharedPreferences.getString("userid", "") != "") {
					if (TripleDESTest.decrypts(socialSharedPreferences.getString("userid", "")) != "") {
						user_sns_id = TripleDESTest.decrypts(socialSharedPreferences.getString("userid", ""));

						userPidanId = TripleDESTest.decrypts(socialSharedPreferences.getString("userid", ""));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			user_sns_id = userPidanId;
			Log.d("Chen", "pduserid-----" + user_sns_id + "   " + userPidanId + "  userid  " + userid);
		} else if (type.equals("qd")) {
			userType = type;
			// 这里得到的应该是userid
			String userQDId = null;
			try {
				user_sns_id = TripleDESTest.decrypts(socialSharedPreferences.getString("userid", ""));
				userQDId = TripleDESTest.decrypts(socialSharedPreferences.getString("userid", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}

			user_sns_id = userQDId;
			userid = user_sns_id;
		} else {
			Log.d("Chen", "showAlertDialog3333");
		}
		// 更新menu显示
		this.getSherlockActivity().invalidateOptionsMenu();
	}

	// 获取控件
	private void findviewById() {
		// Looks up the views and creates the listeners and receiver objects. The chat and network
		// receivers are created only when absent, so a second onCreateView on the same instance
		// keeps the objects that are already registered. GetStateBroadcastReceiver is replaced on
		// each call and is registered later, in onResume.
		mTencentHandler = new Handler();
	   chatRelativeLayout=(ChatRelativeLayout)view.findViewById(R.id.layout_chat);
		mListView = (ListView) view.findViewById(R.id.chatListview);
		mListView.setFastScrollEnabled(false);
		mBtnSend = (Button) view.findViewById(R.id.btn_send);
		mEditTextContent = (EditText) view.findViewById(R.id.et_sendmessage);
		mEditTextContent.clearFocus();
		mBtnSend.setOnClickListener(this);
		getStateBroadcastReceiver = new GetStateBroadcastReceiver();
		if (getChatMessageReceiver == null) {
			getChatMessageReceiver = new GetChatMessageReceiver();
		}
		sendMessageProgressBar = (ProgressBar) view.findViewById(R.id.sendMessageProgressBar);
	   backgroundImageView=(ImageView)view.findViewById(R.id.backgroundImageview);
	   if (getNetWorkStateReceiver == null) {
		   getNetWorkStateReceiver = new GetNetWorkStateReceiver();
	   }
	   mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		chat_net_error_textview=(TextView)view.findViewById(R.id.chat_tv_error);
		chat_net_error_button=(Button)view.findViewById(R.id.chat_btn_refresh);
		// Retry after a network error: the reload runs on a worker thread because updataChatData
		// makes a blocking HTTP request, and the error bar is hidden at once without waiting for
		// the result.
		chat_net_error_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						updataChatData();
					}
				}.start();
				Message msg = new Message();
				msg.what = 2;
				netErrorHandler.sendMessage(msg);
			}
		});
		
		loadingRelativeLayout = (RelativeLayout) view.findViewById(R.id.chatFtagmentLoadingReaLayout);
	}
	
	/**
	 * Undoes onResume: it unregisters the state receiver registered there and stops the polling
	 * service. unregisterReceiver throws for a receiver that is not registered, so the
	 * registration in onResume and the release here must stay paired.
	 */
	@Override
	public void onPause() {
		getActivity().unregisterReceiver(getStateBroadcastReceiver);
		if_refresh = false;
		Log.d("Chen", "onononpause");
		getActivity().stopService(getMessageServicesIntent);
		isServicesRefreshStates = 2;
		StatService.onPageEnd(getActivity(), "聊天页面");
		super.onPause();
	}

	/**
	 * Reloads the login first, so the menu and the posting identity reflect any change made in
	 * LoginActivity. The service is started from a thread after a 500 ms sleep, and only if it is
	 * not already listed as running. Any exception on that thread, including one caused by
	 * getActivity() returning null after the fragment detaches, is caught and logged.
	 */
	@Override
	public void onResume() {
		socialJudged();
		if_refresh = true;
		Log.d(TAG, "onononresume");
		StatService.onPageStart(getActivity(), "聊天页面");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(broadcastString); // 里面添加的是要检测的广播Action
		getActivity().registerReceiver(getStateBroadcastReceiver, intentFilter);
		new IntentFilter();
		intentFilter.addAction("pd_come");
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Log.d("Chen", "is first=====" + is_first_in);
		if (is_first_in) {
			is_first_in = false;
		}
		new Thread(){
			@Override
			public void run(){
				super.run();
				try {
					sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
		               Log.e("Chen", "isservices---"+serviceIsRunning(getActivity(), "com.alriza.utils.GetMessageServices"));
				    try {
				    	if(!serviceIsRunning(getActivity(), "com.alriza.utils.GetMessageServices")){
					      	getActivity().startService(getMessageServicesIntent);
					      	isServicesRefreshStates=1;
					      }
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}.start();
		super.onResume();
	}

	/**
	 * True until the first onResume of this instance clears it.
	 */
	boolean is_first_in = true;

	/**
	 * Uses the device id from TelephonyManager as uid; it is later signed and sent with each post.
	 * Touching the list closes the keyboard, or the emoji panel if that is open. The touch
	 * listener returns false, so the list still scrolls. Tapping the input box also closes the
	 * emoji panel.
	 */
	private void initChatData() {
		// 获取设备ID 作为uid
		TelephonyManager tm = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		uid = tm.getDeviceId();
		mListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (if_keyboard_show) {
					hiddenKeyBoard();
					mEditTextContent.clearFocus();
					if_keyboard_show = false;
				} else if (FaceRelativeLayout.face_state) {
					FaceRelativeLayout.faceView.setVisibility(View.GONE);
					FaceRelativeLayout.face_state=false;
				}
				FaceRelativeLayout.faceView.setVisibility(View.GONE);
				FaceRelativeLayout.ibt_face.setImageResource(R.drawable.ico_talk_emoji);
				return false;
			}
		});
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FaceRelativeLayout.faceView.setVisibility(View.GONE);
				FaceRelativeLayout.ibt_face.setImageResource(R.drawable.ico_talk_emoji);
			}
		});
	}

	// 超时提示
	public void OverTimeTips() {
		// Timeout toast, used by handler_list for MESSAGE_OVERTIME and by sendMessages when a post
		// gets no response.
		Toast.makeText(view.getContext(), "网路不够给力哦亲", Toast.LENGTH_LONG).show();
	}

	/**
	 * 初始化mListView
	 */
	public synchronized void initListView() {
		// Synchronized on the fragment. The adapter is created when it is missing or empty and is
		// attached to the ListView only the first time; later calls only notify it. When is_bottom
		// is true, the selection moves to the end so that new messages stay in view.
		Log.d(TAG, "mDataArrays长度-----" + mDataArrays.size());
		try {
			if (mDataArrays.size() > 0) {
				if (mAdapter == null|| mAdapter.isEmpty() || mAdapter.getCount() == 0) {
					mAdapter = new ChatMsgAdapterss(view.getContext(), mDataArrays);
				}
				Log.d("Chen","running-----"+mAdapter.getCount());
				if (!isFirstBindAdapter) {
					mListView.setAdapter(mAdapter);

				}
				isFirstBindAdapter = true;
				if (!mAdapter.isEmpty()) {
					mAdapter.notifyDataSetChanged();
				}
				if (is_bottom) {
					mListView.setSelection(mAdapter.getCount());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Chen", "initListView error---" + e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// Send button. Runs of spaces and runs of newlines are collapsed, e.g. "hi   there\n\n"
		// becomes "hi there\n", and text that is only whitespace is rejected. A post needs a login
		// type and, for wb and qq, a loaded display name. It must also come at least 3000 ms after
		// lastPostTime. When it passes, the send button is swapped for a progress bar until
		// initLoclListView or sendSuccessHandler swaps it back.
		switch (v.getId()) {
		case R.id.btn_send:
			contString = mEditTextContent.getText().toString();
			contString = contString.replaceAll(" {1,}", " ");
			contString = contString.replaceAll("\n{1,}", "\n");
			if (mEditTextContent.getText().toString().length() > 0 && contString.replaceAll("\\s{1,}", "").length() > 0) {
				if ((userType == "wb" && (weiboUserName == null || weiboUserName == "")) || (userType == "qq" && (tencentUserName == null || tencentUserName == "")) || userType == "") {
					Toast.makeText(getActivity(), "正在获取用户名哦亲,可能是网络不是太给力吧，也或许亲上次没有正常退出程式把，重新登录一下吧", Toast.LENGTH_LONG).show();
				} else {
					// lastPostTime - now greater than -3000 means fewer than 3000 ms have passed:
					// a post at t=10000 and a press at t=12000 give -2000, so the press is
					// refused.
					if (lastPostTime - System.currentTimeMillis() > -3000) {
						Toast.makeText(view.getContext(), "请勿在3秒内发送哦亲", Toast.LENGTH_SHORT).show();
					} else {
						mBtnSend.setVisibility(View.INVISIBLE);
						// The login state is read again right before sending, so the identity that
						// is posted is current.
						socialJudged();
						sendMessages();
						sendMessageProgressBar.setVisibility(View.VISIBLE);

						StatService.onEvent(getActivity(), "talk_add_talk", "用户发送留言");
					}
				}
			} else {
				Toast.makeText(getActivity(), "请勿发送空消息哦", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMessages() {
		// Posts contString with a GET request on a worker thread. Without a connection it shows
		// the settings dialog and restores the send button right away.
		if (checkNetwork()) {
			new Thread(){
				@Override
				public void run(){
					super.run();
					getActivity().getSharedPreferences("socialDate", Context.MODE_PRIVATE);
					ArrayList<String> arrayList = new ArrayList<String>();
					// Turns emoji codes typed as [xxxx] or [xxxxx] (4 or 5 lowercase hex digits)
					// into the characters for that code point, e.g. [1f600] becomes code point
					// 0x1F600, which is two UTF-16 chars. Every occurrence of the same code is
					// replaced at once.
					Pattern p = Pattern.compile("\\[[a-f0-9]{4,5}\\]");// [ed10]
					Matcher m = p.matcher(contString);
					while (m.find()) {
						// 将[十六进制码]转换成对应字符
						String emoji = m.group(0);
						String hex_em = emoji.substring(1, emoji.length() - 1);
						String convert_str = String.valueOf(Character.toChars(Integer.parseInt(hex_em, 16)));
						contString = contString.replaceAll("\\[" + hex_em + "\\]", convert_str);
					}
					Log.d("Chen", "constring----" + contString + contString.length());

					try {
						// changeTypeNames fills postUsername and postImageUrl and turns null ids
						// into empty strings before they are signed.
						changeTypeNames();
						Log.d("Chen", "run userid---" + userid + "  ss  " + user_sns_id);
						String token = "QDBUS_MSG_POST_TOKEN";
						// Request signature: eight values, including a timestamp in seconds and a
						// random nonce, are sorted as strings, joined without separators and
						// hashed with StringsUtils.SHA1. The nonce lies between 1360000000 and
						// 1369999998.
						String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
						SecureRandom random = new SecureRandom();
						long timeRandom = random.nextInt(9999999) + 1360000000;
						String nonce = String.valueOf(timeRandom);
						String[] arr = { token, timestamp, nonce, uid, postUsername, userType, postImageUrl, user_sns_id };
						
						Arrays.sort(arr);
						Log.d(TAG, "排序：" + arr[0] + "----" + arr[1] + "----" + arr[2] + "----" + arr[3] + "----" + arr[4] + "----" + arr[5] + "----" + arr[6] + "----" + arr[7]);
						String shaStr = StringsUtils.SHA1(arr[0] + arr[1] + arr[2] + arr[3] + arr[4] + arr[5] + arr[6] + arr[7]);

						if (userType.equals("pd") && userid != null && userid != "") {
							Log.d("Chen", "userid   " + userid);
							String[] strings = userid.split("皮蛋");
							for (int i = 0; i < strings.length; i++) {
								Log.d("Chen", "userid sizes  " + strings[i]);
							}
							Log.d("Chen", "userid size  " + strings.length);
							Log.d("Chen", "userid   " + userid);
						}
						Logs.d("Chen", "useridsss   " + userid);
						if (userid != null && !userid.equals("")) {
							
						}
						Logs.d("url--new------------" + contString + "   " + URLEncoder.encode(contString, "UTF-8") + "   " + Base64.encodeBytes(contString.getBytes()));

						// The message text and the user name are URL-encoded as UTF-8; the other
						// parameters are appended exactly as they are.
						String url_new = LoadJni.LoadTypeJni("1") + URLEncoder.encode(contString, "UTF-8")
								+ "&token=" + token
								+ "&Com_user="+ URLEncoder.encode(postUsername, "UTF-8") 
								+ "&signature=" + shaStr
								+ "&timestamp=" + timestamp
								+ "&nonce=" + nonce
								+ "&uid=" + uid 
								+ "&user_type=" + userType
								+ "&user_avatar=" + postImageUrl
								+ "&user_sns_id=" + user_sns_id;

						Log.d("Chen", "return url_new----"+url_new);
						// A null reply only shows the timeout toast. The reply "net_ex", a status
						// other than "success", or a JSON error each lead to initLoclListView with
						// isSendSuccess false; only a "success" reply sets it true.
						String return_info = HttpUtils.getResponseFromGetUrl(url_new, "", "");

						Log.d("Chen", "return info----"+return_info);
						Log.d(TAG, "连接地址：" + url_new);
						if (return_info == null) {
							OverTimeTips();
						} else if (return_info.equals("net_ex")) {
							Log.e("Chen", "net_ex");
							initLoclListView();
						} else {
							try {
								JSONObject rootObject = new JSONObject(return_info);
								String status = rootObject.getString("status");
								if (!status.equals("success")) {
									isSendSuccess = false;
									initLoclListView();
									Log.e("Chen", "post status----faild---" + status);
									return;
								}
								String serverUsername = rootObject.getString("username");
								Log.d("Chen", "post status----" + serverUsername + "   " + status + "  userid " + userid + "  usersnsid");
								// A pd user without an id adopts the username returned by the
								// server as userid and user_sns_id, and stores both encrypted in
								// "socialDate" so later sessions post under the same id.
								// postUsername gets the fixed prefix used for pd names in the
								// list.
								if (userType.equals("pd") && userid.equals("")) {
									userid = serverUsername;
									user_sns_id = serverUsername;
									postUsername = "皮蛋" + serverUsername;
									SharedPreferences.Editor editor = getActivity().getSharedPreferences("socialDate", Context.MODE_PRIVATE).edit();
									editor.putString("userid", TripleDESTest.encrypts(userid));// 加密
									editor.putString("pduserid", TripleDESTest.encrypts(user_sns_id));// 加密
									editor.commit();
								} else if (userType.equals("pd") && !userid.equals("")) {
									postUsername = "皮蛋" + serverUsername;
								}
								// 发送成功与否
								isSendSuccess = true;
								initLoclListView();
								// 设置发送间隔
								lastPostTime = System.currentTimeMillis();
								Log.i(TAG, "返回json:" + return_info);
							} catch (JSONException e) {
								e.printStackTrace();
								initLoclListView();
							}
						}
						
						String jsonString = "-[{\"Com_id\":\"" + latestComid + "\",\"Com_text\":\"" + contString
								+ "\",\"Com_user\":\"demo_user\",\"user_avatar\":\"http:\\/\\/tp4.sinaimg.cn\\/1000000001\\/50\\/1000000002\\/1\",\"Com_news_id\":\"11066\",\"arctitle\":{\"user_type\":\"wb\",\"user_sns_id\":\"1000000001\"},\"user_sns_id\":\"1000000001\",\"user_type\":\"wb\",\"Com_news_time\":\"1377069115\"}]"; 
						Log.d("Chen", "jsonsssstring---"+jsonString);
						
						
					} catch (Exception e) {
						Log.e(TAG, "异常信息：e4" + e.toString());
						e.printStackTrace();
						initLoclListView();
					}
				}
			}.start();
		} else {
			checkNet();
			sendMessageProgressBar.setVisibility(View.GONE);
			mBtnSend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the name and avatar that sendMessages signs and sends: the Weibo or Tencent profile
	 * for wb and qq, or the stored userid with an empty avatar for pd and qd. Null ids become
	 * empty strings. For any other userType, postUsername and postImageUrl keep their earlier
	 * values.
	 */
	private void changeTypeNames() {
		if (user_sns_id == null || user_sns_id == "") {
			user_sns_id = "";
		}
		if (uid == null || uid == "") {
			uid = "";
		}

		if (userType.equals("wb")) {
			postUsername = weiboUserName != null ? weiboUserName : "";
			postImageUrl = weiboImageurl != null ? weiboImageurl : "";
		} else if (userType.equals("qq")) {
			postUsername = tencentUserName != null ? tencentUserName : "";
			postImageUrl = tencentImageUrl1 != null ? tencentImageUrl1 : "";
		} else if (userType.equals("pd")) {
			if (userid != null && userid != "") {
				postUsername = userid;
			} else {
				postUsername = "";
			}
			postImageUrl = "";
		} else if (userType.equals("qd")) {
			if (userid != null && userid != "") {
				postUsername = userid;
			} else {
				postUsername = "";
			}
			postImageUrl = "";
		}

		if (userid == null) {
			userid = "";
		}
	}

	/**
	 * Finishes a post on the UI thread. On success the background step sets isSendSuccessReceiver
	 * and reloads the list; the broadcast from that reload then clears the input and restores the
	 * send button through sendSuccessHandler. On failure, onPostExecute shows an error toast and
	 * restores the button. isSendSuccess is reset afterwards, so the next post starts out as
	 * failed until proven otherwise.
	 */
	private void initLoclListView() {// 数据显示处理
		Log.d("Chen", "initLoclListView  " + postUsername);
		getActivity().runOnUiThread(new Runnable() {// 数据显示
			@Override
			public void run() {
				AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {
					protected String doInBackground(Void... params) {
						String s;
						if (!isSendSuccess) {
							s = "error";
						} else {
							isSendSuccessReceiver=true;
							updataChatData();
							s= "success";
						}
						return s;
					}
					
					protected void onPostExecute(String result) {// 完成加载 关闭提示框
						Log.d("Chen", "initloc onPostExecute" +result);
						if(result.equals("error")){
							Toast.makeText(getActivity(), "网路连接异常", Toast.LENGTH_LONG).show();
							sendMessageProgressBar.setVisibility(View.GONE);
							mBtnSend.setVisibility(View.VISIBLE);
						}
						isSendSuccess=false;
					}
				};
				task.execute();
			}
		});
	}

	/**
	 * 字符串转为十六进制字符编码
	 */
	public static String toHexString(String s) {

		// Concatenates the hex value of each UTF-16 char with no padding or separator, e.g. "A1"
		// gives "41" + "31" = "4131", while "\n" gives just "a". Because of this, the result
		// cannot always be split back into chars.
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = s.charAt(i);
			String hex = Integer.toHexString(ch);
			str = str + hex;
		}
		return str;
	}
	
	/**
	 * Scratch flag for the duplicate check in GetChatMessageReceiver; it is reset before and after
	 * each row.
	 */
	private boolean isMessageRepeated;

	/**
	 * Makes sure the chat receiver is registered only once and is unregistered only if it was
	 * registered.
	 */
	private boolean isGetMessageReceverRegistered;

	/**
	 * Highest numeric Com_id seen in parsed rows, kept as text; rows whose Com_id is "00" are
	 * given this value.
	 */
	private String latestComid = "0";

	/**
	 * Releases the two receivers registered in onCreateView; the state receiver is released in
	 * onPause.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isGetMessageReceverRegistered) {
			getActivity().unregisterReceiver(getChatMessageReceiver);
		}
		getActivity().unregisterReceiver(getNetWorkStateReceiver);
		isGetMessageReceverRegistered = false;
	}

	/**
	 * Adds one always-visible item whose icon and title show the account type. Its single child
	 * item opens LoginActivity and is labelled for binding when userType is pd and for unbinding
	 * otherwise. Runs after each invalidateOptionsMenu call in socialJudged and changeViewHandler.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Logs.d("onPrepareOptionsMenu");
		SubMenu subMenu1 = menu.addSubMenu("");
		if (userType.equals("pd")) {
			subMenu1.add("绑定账号");
		} else {
			subMenu1.add("取消绑定");
		}
		subMenu1.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				return false;
			}
		});
		MenuItem subMenu1Item = subMenu1.getItem();
		Log.d("Chen", "usertype---" + userType);
		if (userType.equals("wb")) {
			subMenu1Item.setIcon(R.drawable.ico_nav_weibo);
			subMenu1Item.setTitle("微博");

		} else if (userType.equals("qq")) {
			subMenu1Item.setIcon(R.drawable.ico_nav_qq);
			subMenu1Item.setTitle("QQ");
		} else if (userType.equals("pd")) {
			subMenu1Item.setIcon(R.drawable.ico_nav_egg);
			subMenu1Item.setTitle("皮蛋");

		} else if (userType.equals("qd")) {
			subMenu1Item.setIcon(R.drawable.ico_nav_qdn);
			subMenu1Item.setTitle("新闻网网友");
		}
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 重新判断登录类型
	 */
	Handler socialJudgedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			socialJudged();
		}
	};

	/**
	 * Rewrites the label of every entry from its dtime in seconds; the estimated server time is
	 * local seconds minus fixTime. A gap under 61 s gives the just-now label, under 3600 s gives
	 * whole minutes (150 s gives 2), and anything older gives the HH:mm of dtime in local time.
	 * Rows whose times fail to parse keep their old label.
	 */
	private void changeTimes() {
		for (int i = 0; i < mDataArrays.size(); i++) {
			if (serverTime == null || serverTime == "") {
				serverTime = String.valueOf(System.currentTimeMillis());
			}
			String dataArrayTime = mDataArrays.get(i).getDtime();
			try {
				String nowTime=String.valueOf(System.currentTimeMillis() / 1000- Long.parseLong(fixTime));
				if (Long.parseLong(nowTime) - Long.parseLong(dataArrayTime) < 61) {
					mDataArrays.get(i).setDate("刚刚");
				} else if (Long.parseLong(nowTime) - Long.parseLong(dataArrayTime) < 60 * 60) {
					Long seconds = Long.parseLong(nowTime)- Long.parseLong(dataArrayTime);
					Long minutes = seconds / 60;
					mDataArrays.get(i).setDate(minutes + "分钟前");
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					String sdftime = sdf.format(Long.valueOf(Long.parseLong(dataArrayTime) * 1000));
					mDataArrays.get(i).setDate(sdftime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将JSON中单个聊天转化为 ArrayList<HashMap<String,String>>
	 */
	public ArrayList<HashMap<String, String>> getChatDataFromJson(String json) {// 将上面获取的JSON数据进行处理
		// Parses a JSON array of messages into maps with the keys the receiver reads. Input that
		// does not start with "[" or is exactly "[]", such as "over_time", gives an empty list. If
		// an item is malformed, parsing stops and the rows read so far are returned. Along the way
		// it tracks the highest Com_id and the server clock from each row's "now".
		final ArrayList<HashMap<String, String>> tempLists = new ArrayList<HashMap<String, String>>();
		if (json.startsWith("[")&&!json.equals("[]")) {
			try {
				// 解析json数据
				 Logs.d("ssss-----" + json); 
				JSONArray rootArray = new JSONArray(json);
				HashMap<String, String> map;
				JSONObject jobj;
				tempLists.clear();
				for (int index = 0; rootArray != null && index < rootArray.length(); index++) {
					jobj = rootArray.getJSONObject(index);
					Log.d("Chen", "json item--" + jobj.toString());
					map = new HashMap<String, String>();
					// 各个属性
					if (jobj.get("Com_id").toString().equals("00")) {
						map.put("Com_id", latestComid);
					} else {
						map.put("Com_id", jobj.get("Com_id").toString());
						try {
							// Ids that are not numeric, or that exceed the int range, throw here
							// and are left out of the maximum.
							if (Integer.parseInt(jobj.get("Com_id").toString()) > Integer.parseInt(latestComid)) {
								latestComid = jobj.get("Com_id").toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					map.put("text", jobj.get("Com_text").toString());
					map.put("user", jobj.get("Com_user").toString());
					map.put("Com_news_id", jobj.get("Com_news_id").toString());
					map.put("time", jobj.get("Com_news_time").toString());
					try {
						String dtime=jobj.getString("dtime");
						// In this step serverTime only moves forward, and fixTime is recomputed as
						// local seconds minus serverTime: local 1000100 with now 1000000 gives a
						// fixTime of 100.
						if (Long.parseLong(jobj.get("now").toString())>=Long.parseLong(serverTime)) {
							serverTime =jobj.get("now").toString();
							  fixTime=String.valueOf(System.currentTimeMillis() / 1000-Long.parseLong(serverTime));
						}
						// bdtime is dtime normalized through BigDecimal; together with the name it
						// is the key for the duplicate checks in the receiver.
						map.put("bdtime", new BigDecimal(jobj.get("dtime").toString()).toEngineeringString());
						 Long nowTime = System.currentTimeMillis();
						// Recent rows get a relative label measured from server time: 30 s gives
						// the just-now label and 600 s gives 10 minutes; older rows keep
						// Com_news_time.
						if (Long.parseLong(serverTime)- Long.parseLong(dtime) < 61) {
							map.put("time", "刚刚");
						} else if (Long.parseLong(serverTime)- Long.parseLong(dtime) < 60 * 60) {
							Long seconds = Long.parseLong(serverTime)- Long.parseLong(dtime);
							Long minutes = seconds / 60;
							map.put("time", minutes + "分钟前");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					map.put("dtime", jobj.getString("dtime"));
					// serverTime is then set from this row's "now" without a comparison, so after
					// the loop it holds the last row's value.
					serverTime =jobj.get("now").toString();
					map.put("servertime", serverTime);
					map.put("user_type", jobj.get("user_type").toString());
					map.put("user_avatar", jobj.get("user_avatar").toString());
					map.put("user_sns_id", jobj.get("user_sns_id").toString());
					tempLists.add(map);
				}
			} catch (Exception e) {
				Log.e("Chen", "e1:" + e.getMessage());
				e.printStackTrace();
				Log.e("Chen", "e1 finish");
			}
		}
		return tempLists;
	}

	/**
	 * Reports whether a service with exactly this class name is among the first 50 running
	 * services returned by ActivityManager. Any error, such as a null context, gives false.
	 */
	public static boolean serviceIsRunning(Context context, String serviceName) {
		boolean isRunning = false;
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ArrayList<ActivityManager.RunningServiceInfo> runningServiceInfos = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(50);
			for (int i = 0; i < runningServiceInfos.size(); i++) {
				if (runningServiceInfos.get(i).service.getClassName().equals(serviceName)) {
					isRunning = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isRunning;
	}
	

	/**
	 * 获取整个聊天界面 评论的列表
	 */
	public String getChatJson(String url) {
		 // Blocking GET with 6 s connect and read timeouts. Its only caller, updataChatData, is
		 // itself run from worker threads or an AsyncTask. Returns the body for HTTP 200, an empty
		 // string for any other status, and "over_time" when the request throws.
		 new Thread() {
		public void run() {
		super.run();
		}
		 };
		StringBuffer sb = new StringBuffer();
		try {
			HttpGet httpRequest = new HttpGet(url);
			/** 取得HttpParams 對象 */
			HttpParams httpParameters = new BasicHttpParams();
			/** 設置連線超時和 Socket 超時 */
			int timeoutConnection = 6 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 6 * 1000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStreamReader is = new InputStreamReader(httpResponse.getEntity().getContent());
				BufferedReader in = new BufferedReader(is);
				String line;
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
			}
			if (sb != null && sb.length() > 2) {
				Logs.d("JOSN数据为：" + sb);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.d("Chen", "e11 finish" + e1.getMessage());
			return "over_time";
		}
		return sb == null ? "over_time" : sb.toString();
	}

	
	/**
	 * Loads older messages on a worker thread into getChatJsonsStringBuffer. It then broadcasts
	 * them with state "getbefore" unless the answer is "[]"; a failed request broadcasts
	 * "over_time" with no state. Unless the broadcast step itself throws, getBeforeHandler is then
	 * told to close the header spinner. The buffer is a field, so overlapping calls write into the
	 * same buffer.
	 */
	public void getChatJsons(final String url) {
		getChatJsonsStringBuffer = new StringBuffer();
		new Thread(){
			@Override
			public void run(){
				super.run();
				try {
					HttpGet httpRequest = new HttpGet(url);
					/** 取得HttpParams 對象 */
					HttpParams httpParameters = new BasicHttpParams();
					/** 設置連線超時和 Socket 超時 */
					int timeoutConnection = 6 * 1000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					int timeoutSocket = 6 * 1000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						InputStreamReader is = new InputStreamReader(httpResponse.getEntity().getContent());
						BufferedReader in = new BufferedReader(is);
						String line;
						while ((line = in.readLine()) != null) {
							getChatJsonsStringBuffer.append(line);
						}
						in.close();
					}
					if (getChatJsonsStringBuffer != null && getChatJsonsStringBuffer.length() > 2) {
						Logs.d(url);
					}
					Logs.d("JOSN数据为：" + getChatJsonsStringBuffer);
				} catch (Exception e1) {
					e1.printStackTrace();
					Log.d("Chen", "e11 finish" + e1.getMessage());
					// The partial body is dropped, so the broadcast carries only the timeout
					// marker.
					getChatJsonsStringBuffer = new StringBuffer();
					getChatJsonsStringBuffer.append("over_time");
				}
				try {
					String jsonString = getChatJsonsStringBuffer.toString();

					Logs.d("is send success--------" + jsonString);
					if (jsonString.equals("over_time")) {
						Intent intent = new Intent("com.fss.qdbus.chatmsg");
						intent.putExtra("JSON", "over_time");
						getActivity().sendBroadcast(intent);
					} else {
						if (!jsonString.equals("[]")) {
							Log.d("Chen", "getbefore---json--" + jsonString);
							Intent intent = new Intent("com.fss.qdbus.chatmsg");
							intent.putExtra("JSON", jsonString);
							intent.putExtra("state", "getbefore");
							getActivity().sendBroadcast(intent);
						}
					}
					BasicUtils.sendMessageHandler(getBeforeHandler,0);
				} catch (Exception e) {
					e.printStackTrace();
					Logs.e(e, "");
				}
			}
		}.start();
	}
	
	/**
	 * Calls onHeaderRefreshComplete on the main thread once getChatJsons has finished.
	 */
	@SuppressLint("HandlerLeak")
	Handler getBeforeHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		
	};

	/**
	 * 界面刷新处理 JSON获取交给线程 ，生成map和获得JSON分开 主刷新+上下拉
	 */

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Footer pull: after 2000 ms the spinner is closed and newer messages are loaded on a
		// worker thread; the result comes back through the chatmsg broadcast.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				new Thread() {
					public void run() {
						updataChatData();
					}
				}.start();
				Logs.d("11111");
			}
		}, 2000);
	}

	/**
	 * Header pull: after 100 ms, older messages are requested while fewer than 800 entries are
	 * loaded. At 800 or more, a toast is shown and the spinner is closed at once. When a request
	 * is made, the spinner is closed later by getBeforeHandler.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(mDataArrays!=null&&mDataArrays.size()<800){
					getBeforeChatData();
				}else{
					ToastUtil.showLong(getActivity(), "已经看到不少东西了，别查看之前了吧");
					mPullToRefreshView.onHeaderRefreshComplete();
				}
			}
		}, 100);
	}
	
	/**
	 * Requests 20 rows in ascending order starting at Com_minid, which is the first loaded Com_id
	 * minus 21: a first id of 500 asks from 479. Does nothing when CommonApp.chatList is empty; a
	 * first id that is not numeric is caught and logged.
	 */
	public void getBeforeChatData() {
		try {
			if (CommonApp.chatList != null&&CommonApp.chatList.size()>0) {
				String listUrls = LoadJni.LoadTypeJni("5") + "&Com_num=20&sort=asc&Com_minid=";
				getChatJsons(listUrls+(Integer.valueOf(CommonApp.chatList.get(0).get("Com_id"))-21));
				Logs.d("list----"+listUrls+(Integer.valueOf(CommonApp.chatList.get(0).get("Com_id"))-21)+"    "+CommonApp.chatList.size());
			
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		
	}
	
	
	/**
	 * Blocking reload, used after a post, on a footer pull and on retry. With more than 19 cached
	 * rows it asks only for rows after the last Com_id and sends state "maintain". Otherwise it
	 * reloads the whole list, sending "init" when nothing is cached and "maintain" when something
	 * is. A "[]" answer sends nothing. A timeout is broadcast as "over_time" only on the
	 * incremental path.
	 */
	public void updataChatData() {
		if (CommonApp.chatList != null) {
			Log.e("Chen", "Common chatlist ----size" + CommonApp.chatList.size());
		}
		try {
			String jsonString;
			// 列表已有数据时从最后一条之后加载，否则整体刷新
			if (CommonApp.chatList != null && CommonApp.chatList.size() > 19) {
				// 执行加载
				jsonString = getChatJson(listUrl + CommonApp.chatList.get(CommonApp.chatList.size() - 1).get("Com_id"));
				Log.d("Chen", "is send success--------" + jsonString);
				if (jsonString.equals("over_time")) {
					Intent intent = new Intent("com.fss.qdbus.chatmsg");
					intent.putExtra("JSON", "over_time");
					getActivity().sendBroadcast(intent);
				} else {
					if (!(jsonString == "[]" || jsonString.equals("[]"))) {
						Intent intent = new Intent("com.fss.qdbus.chatmsg");
						intent.putExtra("JSON", jsonString);
						intent.putExtra("state", "maintain");
						getActivity().sendBroadcast(intent);
					}
				}
			} else {
				// 执行刷新
				jsonString = getChatJson(listUrl);
				Log.e("Chen", "json    " + jsonString);
				if (!(jsonString == "[]" || jsonString.equals("[]"))) {
					Intent intent = new Intent("com.fss.qdbus.chatmsg");
					intent.putExtra("JSON", jsonString);
					if (CommonApp.chatList != null && CommonApp.chatList.size() > 0) {
						intent.putExtra("state", "maintain");
					} else {
						intent.putExtra("state", "init");
					}
					getActivity().sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网络监测和提示
	 */

	/**
	 * 检测网络类型
	 * 
	 * @param mContext
	 * @return
	 */
	public int checkNetworkType(Context mContext) {
		// Returns 1 when the mobile or the Wi-Fi network is connected or connecting, and 0
		// otherwise. Any exception, for example when a network type does not exist on the device,
		// also gives 0.
		try {
			Log.d("Chen", "checkNetworkType");
			int i = 0;
			ConnectivityManager conMan = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			// mobile 3G Data Network
			NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			// wifi
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) return 1;// "3G网络数据"
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) return 1;// "wifi网络"  
			return i;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Chen", "printStackTrace-" + e.getMessage());
			return 0;
		}
	}

	// 网络情况判断
	private boolean checkNetwork() {
		// Looks only at the active network: true when one exists and is connected. Unlike
		// checkNetworkType, a network that is still connecting counts as offline here.
		Context context = view.getContext();
		ConnectivityManager conn = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		if (net != null && net.isConnected()) return true;
		return false;
	}

	// 网络判断
	private void checkNet() {
		if (!checkNetwork()) ifSettingNet();
	}

	// 提示语对话框
	public void ifSettingNet() {
		// Hides the loading indicators, then asks whether to open the wireless settings; Cancel
		// just closes the dialog.
		try {
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			loadingRelativeLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.no_network);
		// 设置一个PositiveButton
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(intent);
			}
		});

		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 广播接收函数。 获取json数据 当前的异步处理，广播完成了json获取和发送。这里只转化成list
	 */
	public class GetChatMessageReceiver extends BroadcastReceiver {
		/**
		 * The one place where fetched JSON becomes list rows; it runs on the main thread. "JSON"
		 * holds the payload and "state" selects the path. "init" clears the loading indicators,
		 * and "over_time" with "first" reports a timeout. "firstin" rebuilds entries from
		 * CommonApp.chatList when it holds more than 2 rows. "getbefore" parses and inserts rows
		 * at the top, and any other non-null state parses and appends. The state then picks the
		 * handler_list message that redraws the list.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String jsonString = intent.getExtras().getString("JSON");
			String stateString = null;
			stateString = intent.getExtras().getString("state");
				 Log.d("Chen", "onreceive----"+jsonString);
			if (CommonApp.chatList != null) {
				Log.d("Chen", "onreceive----"+"  state--" + stateString+"  "+CommonApp.chatList.size());
			}
			// An "init" payload is the first load arriving, so the loading overlay and progress
			// bar are cleared and the send button is shown before parsing.
			if (stateString != null&& stateString.equals("init")) {
				 if(proDialog != null){
		               	proDialog.dismiss();
		               }
		               loadingRelativeLayout.setVisibility(View.GONE);
						sendMessageProgressBar.setVisibility(View.GONE);
						mBtnSend.setVisibility(View.VISIBLE);
				show_proDiaglog = true;
			}
			if (jsonString != null&& stateString != null&& jsonString.equals("over_time") && stateString.equals("first")) {
				Message msg_listData = new Message();
				msg_listData.what = MESSAGE_OVERTIME;
				handler_list.sendMessage(msg_listData);
				show_proDiaglog = true;
			}

			// "firstin" rebuilds entries from the rows already held in CommonApp.chatList rather
			// than from the payload.
			if (stateString != null && stateString.equals("firstin")&& CommonApp.chatList != null&& CommonApp.chatList.size() > 2) {
				page_list = CommonApp.chatList;
				Log.d("Chen", "first in static ---list size---"+page_list.size()+"   "+CommonApp.chatList.size());
				// 解析json数据 显示
				try {
					Logs.d("time------"+System.currentTimeMillis()/100);
					// 数组赋值
					if (page_list != null&& page_list.size() > 0) {
						for (HashMap<String, String> hashMap : page_list) {
							ChatMsgEntity tempChatMsgEntity = new ChatMsgEntity();
							tempChatMsgEntity.setAvatarUrl(hashMap.get("user_avatar"));
							tempChatMsgEntity.setDate(hashMap.get("time"));
							// Rows of type pd, and rows with an empty user_type, get the fixed pd
							// name prefix; one fixed wb account name is flagged as admin.
							if (hashMap.get("user_type").toString().equals("pd") || hashMap.get("user_type").toString().equals("")) {
								tempChatMsgEntity.setName("皮蛋" + hashMap.get("user"));
							} else {
								tempChatMsgEntity.setName(hashMap.get("user"));
							}
							if (hashMap.get("user_type").toString().equals("wb") && hashMap.get("user").toString().equals("青岛公交查询")) {
								tempChatMsgEntity.setAdmin("true");
							}
							tempChatMsgEntity.setDtime(hashMap.get("dtime"));
							tempChatMsgEntity.setServerTime(hashMap.get("servertime"));
							tempChatMsgEntity.setText(hashMap.get("text"));
							tempChatMsgEntity.setUserType(hashMap.get("user_type"));
							tempChatMsgEntity.setBdtime(hashMap.get("bdtime"));
							Logs.d("judge info ---"+user_sns_id+" hashMap.get(\"user\") "+hashMap.get("user")+"text    "+hashMap.get("text")+"  haspusersnsid----"+hashMap.get("user_sns_id"));
							// Rows whose user or user_sns_id equals this user's user_sns_id are
							// marked with setMsgType(false); all other rows keep the entity's
							// default.
							if (user_sns_id != null && user_sns_id != ""&& user_sns_id.equals(hashMap.get("user"))) {
								tempChatMsgEntity.setMsgType(false);
							}
							Logs.d("judgeinfo---"+user_sns_id+" ss "+hashMap.get("user")+"   "+hashMap.get("user_sns_id"));
							if (user_sns_id != null && user_sns_id != "" && user_sns_id.equals(hashMap.get("user_sns_id"))) {
								tempChatMsgEntity.setMsgType(false);
							}
							isMessageRepeated=false;
							if (mDataArrays.size()>0) {
								Log.d("Chen", "cc----"+mDataArrays.get(mDataArrays.size() - 1).getBdtime()+"  "+tempChatMsgEntity.getBdtime()+"  "+mDataArrays.get(mDataArrays.size() - 1).getName()+"  "+tempChatMsgEntity.getName());

								// Duplicate check: a row is skipped if its bdtime and name are the
								// same objects (==) as those of the last entry. While the list
								// holds 3 to 799 entries, it is also skipped if they are equal to
								// those of any entry.
								if (mDataArrays.get(mDataArrays.size() - 1).getBdtime() ==tempChatMsgEntity.getBdtime()&&mDataArrays.get(mDataArrays.size() - 1).getName()==tempChatMsgEntity.getName()) {
									 Log.d("Chen", "be continute--------"+tempChatMsgEntity.getBdtime());
									 isMessageRepeated=true;
									continue;
								}
							}
							if(mDataArrays.size()>2&&mDataArrays.size()<800){
								for (int i = 0; i < mDataArrays.size(); i++) {
									if (tempChatMsgEntity.getBdtime().equals(mDataArrays.get(i).getBdtime())&&tempChatMsgEntity.getName().equals(mDataArrays.get(i).getName())) {
										isMessageRepeated=true;
										break;
									}
								}
							}
							if (!isMessageRepeated) {
								mDataArrays.add(tempChatMsgEntity);
							}
							isMessageRepeated=false;
						}
					}
					Logs.d("time-----"+System.currentTimeMillis()/100);
					changeTimes();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "异常信息：e1" + e.toString());
				}
			} else if (stateString != null && !stateString.equals("getbefore")) {
				Log.d("Chen", "json string-----"+jsonString);
				if(jsonString!=null&&jsonString.equals("")){
					
				}
				 page_list = getChatDataFromJson(jsonString);// 渐加list
				// The error bar (message 1) is requested only when the payload is null, empty or a
				// timeout and at most 2 rows are cached. netErrorHandler also needs a non-empty
				// cache, so the bar appears only with 1 or 2 cached rows. After a send, a payload
				// with rows hides the bar and clears the input.
				if ((jsonString != null &&!jsonString.equals("")&&!jsonString.equals("over_time"))||(CommonApp.chatList != null&& CommonApp.chatList.size() > 2)) {
					// 只有更新成功才显示网络状态否则还是原来状态
					if (page_list != null&& page_list.size() > 0&&isSendSuccessReceiver) {
						Log.d("Chen", "sendsuccesshandler---");
						Message msg = new Message();
						msg.what = 2;
						netErrorHandler.sendMessage(msg);
						sendSuccessHandler.sendEmptyMessage(1);
						isSendSuccessReceiver=false;
					}
				} else {
					Message msg = new Message();
					msg.what = 1;
					netErrorHandler.sendMessage(msg);
				}
				// 解析json数据 显示
				try {
					// 数组赋值
					if (page_list != null&& page_list.size() > 0) {
						for (HashMap<String, String> hashMap : page_list) {
							ChatMsgEntity tempChatMsgEntity = new ChatMsgEntity();
							tempChatMsgEntity.setAvatarUrl(hashMap.get("user_avatar"));
							tempChatMsgEntity.setDate(hashMap.get("time"));
							if (hashMap.get("user_type").equals("pd") || hashMap.get("user_type").equals("")) {
								tempChatMsgEntity.setName("皮蛋" + hashMap.get("user"));
							} else {
								tempChatMsgEntity.setName(hashMap.get("user"));
							}
							if (hashMap.get("user_type").toString().equals("wb") && hashMap.get("user").toString().equals("青岛公交查询")) {
								tempChatMsgEntity.setAdmin("true");
							}
							tempChatMsgEntity.setDtime(hashMap.get("dtime"));
							tempChatMsgEntity.setServerTime(hashMap.get("servertime"));
							tempChatMsgEntity.setText(hashMap.get("text"));
							tempChatMsgEntity.setUserType(hashMap.get("user_type"));
							tempChatMsgEntity.setBdtime(hashMap.get("bdtime"));
							Logs.d("judge info ---"+user_sns_id+" hashMap.get(\"user\") "+hashMap.get("user")+"text    "+hashMap.get("text")+"  haspusersnsid----"+hashMap.get("user_sns_id")+"  "+hashMap.get("user_type"));
							if (user_sns_id != null && user_sns_id != ""&& user_sns_id.equals(hashMap.get("user"))) {
								tempChatMsgEntity.setMsgType(false);
							}
							Logs.d("judgeinfo---"+user_sns_id+" ss "+hashMap.get("user")+"   "+hashMap.get("user_sns_id"));
							if (user_sns_id != null && user_sns_id != "" && user_sns_id.equals(hashMap.get("user_sns_id"))) {
								tempChatMsgEntity.setMsgType(false);
							}
							isMessageRepeated=false;
							if (mDataArrays.size()>0) {
								Log.d("Chen", "cc----"+mDataArrays.get(mDataArrays.size() - 1).getBdtime()+"  "+tempChatMsgEntity.getBdtime()+"  "+mDataArrays.get(mDataArrays.size() - 1).getName()+"  "+tempChatMsgEntity.getName());

								if (mDataArrays.get(mDataArrays.size() - 1).getBdtime() ==tempChatMsgEntity.getBdtime()&&mDataArrays.get(mDataArrays.size() - 1).getName()==tempChatMsgEntity.getName()) {
									 Log.d("Chen", "be continute--------"+tempChatMsgEntity.getBdtime());
									 isMessageRepeated=true;
									continue;
								}
							}
							if(mDataArrays.size()>2&&mDataArrays.size()<800){
								for (int i = 0; i < mDataArrays.size(); i++) {
									if (tempChatMsgEntity.getBdtime().equals(mDataArrays.get(i).getBdtime())&&tempChatMsgEntity.getName().equals(mDataArrays.get(i).getName())) {
										isMessageRepeated=true;
										break;
									}
								}
							}
							if (!isMessageRepeated) {
								mDataArrays.add(tempChatMsgEntity);
							}
							isMessageRepeated=false;
						}
					}
					if (page_list != null&& page_list.size() > 0) {
						if (CommonApp.chatList == null) {
							CommonApp.chatList = new ArrayList<HashMap<String,String>>();
						}
						CommonApp.chatList.addAll(page_list);
						Logs.d("CommonApp.chatList   "+CommonApp.chatList.size()+"   "+page_list.size());
					}
					changeTimes();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "异常信息：e2" + e.getMessage());
				}
			}else 
				if(stateString != null && stateString.equals("getbefore")){
				Log.d("Chen", "json string-----"+jsonString);
				 if(jsonString!=null&&jsonString.equals("")){
						
					}
				 page_list = getChatDataFromJson(jsonString);// 渐加list
					if ((jsonString != null &&!jsonString.equals("")&&!jsonString.equals("over_time"))||(CommonApp.chatList != null&& CommonApp.chatList.size() > 2)) {
						// 只有更新成功才显示网络状态否则还是原来状态
						if (page_list != null&& page_list.size() > 0&&isSendSuccessReceiver) {
							Log.d("Chen", "sendsuccesshandler---");
							Message msg = new Message();
							msg.what = 2;
							netErrorHandler.sendMessage(msg);
							sendSuccessHandler.sendEmptyMessage(1);
							isSendSuccessReceiver=false;
						}
					} else {
						Message msg = new Message();
						msg.what = 1;
						netErrorHandler.sendMessage(msg);
					}
					chatMsgEntityBefore = new ChatMsgEntity();
					// 解析json数据 显示
					try {
						// 数组赋值，较早的消息插入到列表前面
						mListView.post(new Runnable() {
							@Override
							public void run() {
								if (page_list != null&& page_list.size() > 0) {
									int insertAt = 0;
									for (HashMap<String, String> hashMap : page_list) {
										 chatMsgEntityBefore = new ChatMsgEntity();
										chatMsgEntityBefore.setAvatarUrl(hashMap.get("user_avatar"));
										chatMsgEntityBefore.setDate(hashMap.get("time"));
										Logs.d("time---"+hashMap.get("time"));
										if (hashMap.get("user_type").equals("pd") || hashMap.get("user_type").equals("")) {
											chatMsgEntityBefore.setName("皮蛋" + hashMap.get("user"));
										} else {
											chatMsgEntityBefore.setName(hashMap.get("user"));
										}
										if (hashMap.get("user_type").toString().equals("wb") && hashMap.get("user").toString().equals("青岛公交查询")) {
											chatMsgEntityBefore.setAdmin("true");
										}
										chatMsgEntityBefore.setDtime(hashMap.get("dtime"));
										chatMsgEntityBefore.setServerTime(hashMap.get("servertime"));
										chatMsgEntityBefore.setText(hashMap.get("text"));
										chatMsgEntityBefore.setUserType(hashMap.get("user_type"));
										chatMsgEntityBefore.setBdtime(hashMap.get("bdtime"));
										Log.d("Chen", "judge info ---"+user_sns_id+" hashMap.get(\"user\") "+hashMap.get("user")+"text    "+hashMap.get("text")+"  haspusersnsid----"+hashMap.get("user_sns_id")+"  "+hashMap.get("user_type"));
										if (user_sns_id != null && user_sns_id != ""&& user_sns_id.equals(hashMap.get("user"))) {
											chatMsgEntityBefore.setMsgType(false);
										}
										if (user_sns_id != null && user_sns_id != "" && user_sns_id.equals(hashMap.get("user_sns_id"))) {
											chatMsgEntityBefore.setMsgType(false);
										}
										isMessageRepeated=false;
										if (mDataArrays.size()>0) {
											Log.d("Chen", "cc----"+mDataArrays.get(mDataArrays.size() - 1).getBdtime()+"  "+chatMsgEntityBefore.getBdtime()+"  "+mDataArrays.get(mDataArrays.size() - 1).getName()+"  "+chatMsgEntityBefore.getName());
											if (mDataArrays.get(mDataArrays.size() - 1).getBdtime() ==chatMsgEntityBefore.getBdtime()&&mDataArrays.get(mDataArrays.size() - 1).getName()==chatMsgEntityBefore.getName()) {
												 Log.d("Chen", "be continute--------"+chatMsgEntityBefore.getBdtime());
												 isMessageRepeated=true;
												continue;
											}
										}
										if(mDataArrays.size()>2&&mDataArrays.size()<800){
											for (int i = 0; i < mDataArrays.size(); i++) {
												if (chatMsgEntityBefore.getBdtime().equals(mDataArrays.get(i).getBdtime())&&chatMsgEntityBefore.getName().equals(mDataArrays.get(i).getName())) {
													isMessageRepeated=true;
													break;
												}
											}
										}
										if (!isMessageRepeated) {
											mDataArrays.add(insertAt++, chatMsgEntityBefore);
										}
										isMessageRepeated=false;
					          	   }
								}
								changeTimes();
								mListView.setSelection(20);
							}
						});
						mListView.postDelayed(new Runnable() {  
				               @Override  
				               public void run() {
				            		if(TripleDESTest.judgeVerionOfSdk()>=Build.VERSION_CODES.HONEYCOMB){
				            			mListView.smoothScrollToPositionFromTop(19,0);
				            			}else{
				               				         mListView.setSelection(19);
				            			}
				               }  
				           }, 500); 
						// CommonApp.chatList gets the same rows at its front right away, before
						// the posted insert into mDataArrays runs, so the next getBeforeChatData
						// starts from the new first Com_id.
						if (page_list != null&& page_list.size() > 0) {
							if (CommonApp.chatList == null) {
								CommonApp.chatList = new ArrayList<HashMap<String,String>>();
							}
							int insertAt = 0;
							for (HashMap<String, String> hashMap : page_list) {
								CommonApp.chatList.add(insertAt++, hashMap);
							}
							Logs.d("CommonApp.chatList   "+CommonApp.chatList.size()+"   "+page_list.size()+"   "+CommonApp.chatList.get(0).get("Com_id")+"   "+page_list.get(0).get("Com_id"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "异常信息：e2" + e.getMessage());
					}
				}
			Logs.d("stateString---"+stateString);
			// "init" and "firstin" rebuild the adapter, and "maintain" and "refresh" only refresh
			// it; "getbefore" and other states send no message.
			if (stateString != null&& stateString.equals("init")) {
				Message msg_listData = new Message();
				msg_listData.what = MESSAGE_FIRST;
				handler_list.sendMessage(msg_listData);
			} else if (stateString != null&& stateString.equals("maintain")) {
				Message msg_listData = new Message();
				msg_listData.what = MESSAGE_MAINTAIN;
				handler_list.sendMessage(msg_listData);
			} else if (stateString != null	&& stateString.equals("firstin")) {
				Message msg_listData = new Message();
				msg_listData.what = MESSAGE_FIRST;
				handler_list.sendMessage(msg_listData);
			} else if (stateString != null&& stateString.equals("refresh")) {
				Message msg_listData = new Message();
				msg_listData.what = MESSAGE_MAINTAIN;
				handler_list.sendMessage(msg_listData);
			}

		}
	}

	public class GetStateBroadcastReceiver extends BroadcastReceiver {
		 
		/**
		 * Any broadcast on broadcastString hides the background image.
		 */
		@Override
		 public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Broadcast Receiver");
			backgroundImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Main-thread sink for the list. MESSAGE_MAINTAIN calls initListView, and MESSAGE_FIRST
	 * replaces the adapter over mDataArrays and jumps to the last row. MESSAGE_OVERTIME shows the
	 * timeout toast and restores the send button. FIRST, OVERTIME and 11 all clear the loading
	 * overlay, and FIRST also sets show_proDiaglog so the overlay is not shown again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_list = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what){
			case MESSAGE_MAINTAIN:// 更新界面
				is_async = false;
				if (chat_list != null) {
					initListView();
				}
				break;
			case MESSAGE_FIRST:// 初始化
					is_async = true;
				if (chat_list != null) {
					mAdapter = new ChatMsgAdapterss(view.getContext(),mDataArrays);
					mListView.destroyDrawingCache();
					if (!mAdapter.isEmpty()) {
						mAdapter.notifyDataSetChanged();
					}
					mListView.setAdapter(mAdapter);
					mListView.requestLayout();
					mListView.setSelection(mAdapter.getCount());
				}
				if(proDialog != null){
	               	proDialog.dismiss();
	               }
	               loadingRelativeLayout.setVisibility(View.GONE);
				show_proDiaglog = true;
				break;
			case MESSAGE_OVERTIME:// 超时
				if(proDialog != null){
	               	proDialog.dismiss();
	               }
	               loadingRelativeLayout.setVisibility(View.GONE);
	                  OverTimeTips();
	                  sendMessageProgressBar.setVisibility(View.GONE);
	  				  mBtnSend.setVisibility(View.VISIBLE);
				break;
			case 11:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				loadingRelativeLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送成功处理
	 */
	Handler sendSuccessHandler = new Handler(){
		// Clears the input and swaps the progress bar back to the send button once the receiver
		// sees new rows after a successful post.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mEditTextContent.setText("");
			mBtnSend.setVisibility(View.VISIBLE);
			sendMessageProgressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * 处理网络请求
	 */
	public class GetNetWorkStateReceiver extends BroadcastReceiver {
		/**
		 * Follows connectivity changes: when a network becomes available the polling service is
		 * started if it is not running, and when none is available it is stopped, with
		 * isServicesRefreshStates set to 1 or 2. It stays registered from onCreateView to
		 * onDestroy, so it can also start the service while the fragment is paused.
		 */
		private ConnectivityManager connectivityManager;
		private NetworkInfo info;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("Chen", "网路状态已经改变");
				connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					Log.d("Chen", "当前网络名称：" + name);
					if(!serviceIsRunning(getActivity(), "com.alriza.utils.GetMessageServices")){
						getActivity().startService(getMessageServicesIntent);
						isServicesRefreshStates=1;
						Log.d("Chen", "网路开启，进行刷新");
					}
				} else {
					Log.d("Chen", "没有可用网络");
					if(serviceIsRunning(getActivity(), "com.alriza.utils.GetMessageServices")){
						getActivity().stopService(getMessageServicesIntent);
						isServicesRefreshStates=2;
						Log.d("Chen", "网路关闭，暂停刷新");
					}
				}
			}
		}
	}

	/**
	 * what 1 shows the network error text and retry button, but only when CommonApp.chatList holds
	 * rows; what 2 hides them.
	 */
	Handler netErrorHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1&&CommonApp.chatList!=null&&CommonApp.chatList.size()>0){
				chat_net_error_button.setVisibility(View.VISIBLE);
				chat_net_error_textview.setVisibility(View.VISIBLE);
			}else if(msg.what==2){
				chat_net_error_button.setVisibility(View.GONE);
				chat_net_error_textview.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Receives the Weibo profile from socialJudged as what 1 and keeps the name and image URL in
	 * its fields. A new thread then posts what 2, which rebuilds the options menu on the main
	 * thread.
	 */
	Handler changeViewHandler = new Handler() {
		Bitmap bitmap;
		String imageUrl, userName;

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					imageUrl = msg.getData().getString("imageurl");
					userName = msg.getData().getString("name");
					Log.d("Chen", imageUrl + "    imageurl");
					Log.d("Chen", userName + "    name");
					new Thread() {
						public void run() {
							super.run();
							Message m = new Message();
							m.what = 2;
							changeViewHandler.sendMessage(m);
						}
					}.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				Log.d("Chen", "userAvatar---!-");
				try {
					getSherlockActivity().invalidateOptionsMenu();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				}
		}
	};
}
