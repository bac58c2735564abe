/*
 * Builds the side menu: four list rows whose clicks swap the main content through MainActivity, a
 * header with the user's avatar and display name, a background chosen from a cached ad image, and
 * the app version. Identity data sits encrypted in the "socialDate" preferences. getSocialInfo,
 * always called from a background thread here, decrypts it into typeString, nameString and
 * imageString and then posts to getNameHandler and getPictureHandler, which write the views. The
 * states array is shared with the static menuAdapter, so each change to it is followed by
 * notifyDataSetInvalidated. onActivityCreated depends on view and listView, which onCreateView
 * sets.
 */
package com.alriza.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alriza.activity.LoginActivity;
import com.alriza.activity.MainActivity;
import com.alriza.bus.R;
import com.alriza.dapter.MenuAdapter;
import com.alriza.utils.ChatAsyncImageLoader;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.fileUtils.FileUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.urlUtils.HttpUtils;
import com.alriza.utils.commonUtils.urlUtils.ImageUtils;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.alriza.utils.ui.RoundImageView;

import java.io.File;
import java.io.FileInputStream;

public class MenuFragment extends Fragment {
	private View view;
	/**
	 * Public and static; reassigned on every onActivityCreated, and the click handler calls it
	 * after each edit to states.
	 */
	public static MenuAdapter menuAdapter;
	private Fragment newContent = null;
	private String[] titles = { "实时", "换乘", "扯！", "更多" };
	/**
	 * Per-row flags handed to MenuAdapter, one entry longer than titles; only index 0 (0, 1 or 2)
	 * and index 2 (0 or 1) are changed in this class.
	 */
	private String[] states = { "0", "1", "1", "1", "1" };
	private int[] images = { R.drawable.side_clock, R.drawable.side_bus,
			R.drawable.side_speak, R.drawable.side_more };
	private ListView listView;
	private TextView version;
	public static String[] idPoint = { "0","0","0","0","0"};
	/**
	 * Filled by getSocialInfo; the empty defaults let the equals checks run before the first read.
	 */
	private String typeString = "";
	private String imageString = "";
	private String nameString = "";
	private ChatAsyncImageLoader asyncImageLoader;
	TextView menuTextView;
	RoundImageView menuImageView;
	private RelativeLayout menuRelativeLayout;
	private ImageView menuBackImageView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.list, null);
		version = (TextView) view.findViewById(R.id.menu_version);
		listView = (ListView) view.findViewById(R.id.listMenu);
		asyncImageLoader=new ChatAsyncImageLoader();
		menuImageView=(RoundImageView) view.findViewById(R.id.menuImageView);
		menuTextView=(TextView) view.findViewById(R.id.menuTextView);
		menuRelativeLayout=(RelativeLayout) view.findViewById(R.id.menuRelativeLayout);
		menuBackImageView=(ImageView) view.findViewById(R.id.menuBackImageView);
		menuImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addLogin();
			}
		});
		try {
			String adName=getActivity().getSharedPreferences("indexAd",Context.MODE_PRIVATE).getString("picname", "");
			Logs.d(adName + "   " + (adName.split("\\.").length));
			if(!adName.equals("")){
				// For a saved name such as "ad.jpg", the part before the first dot ("ad") gets
				// "blured." and the second dot-separated part appended, giving "adblured.jpg" in
				// the cache folder; a name with no dot makes split(...)[1] throw, which the catch
				// below logs.
				imagePaths=FileUtils.getCurrentDataPath(getActivity())+"/cache/"+adName.substring(0,adName.split("\\.")[0].length())+"blured."+adName.split("\\.")[1];
				File fileBlur=new File(FileUtils.getCurrentDataPath(getActivity())+"/cache",adName.substring(0,adName.split("\\.")[0].length())+"blured."+adName.split("\\.")[1]);
				Logs.d(fileBlur.getName()+"    "+imagePaths);
				// A file of 2000 bytes or less counts as unusable, so only a larger blurred copy
				// is decoded.
				if(fileBlur.exists()&&fileBlur.length()>2000){
					FileInputStream fis=new FileInputStream(fileBlur);
					menuBackImageView.setImageBitmap(BitmapFactory.decodeStream(fis));
				}else{
					// imagePathsBefore keeps the path of the unblurred source image.
					imagePathsBefore=FileUtils.getCurrentDataPath(getActivity())+"/cache/"+adName;
					File file=new File(FileUtils.getCurrentDataPath(getActivity())+"/cache",adName);
					if(file.exists()&&file.length()>2000){
						Logs.d("image -----"+file.length());
						menuBackImageView.setImageResource(R.drawable.blur_img);
						isGengerateBlured=0;
					}
					// Runs whether or not the source image passed the size check, so this branch
					// always ends with the bundled blur_img drawable and isGengerateBlured at 0.
					menuBackImageView.setImageResource(R.drawable.blur_img);
					isGengerateBlured=0;
				}
			}
		} catch (Exception e1) {
			Logs.e(e1, "");
		}
		//获取更新过头像的用户名和头像
		new Thread(){
			// Both the preference reads and the avatar download stay off the UI thread. Message 0
			// follows a bitmap fetch for the "tencent" and "weibo" types, and only when they have
			// an image URL; 1 is for "pd" and 2 for "qd".
			public void run() {
				super.run();
				getSocialInfo();
				if(typeString!=null&&(typeString.equals("tencent")||typeString.equals("weibo"))
						&&imageString!=null&&!imageString.equals("")){
					Logs.d("menufre  "+typeString+"   "+imageString);
					imageBitMap=ImageUtils.getBitMap(imageString);
					BasicUtils.sendMessageHandler(getPictureHandler, 0);
				}else if(typeString.equals("pd")){
					BasicUtils.sendMessageHandler(getPictureHandler, 1);
				}
				else if(typeString.equals("qd")){
					BasicUtils.sendMessageHandler(getPictureHandler, 2);
				}
				Logs.d(typeString);
			}
		}.start();
		try {
			version.setText("版本：" + getVersionName());

		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		onClickListener();
		getFirstPdName();
		Logs.d("menufre----oncreeate");
		return view;
	}
	/**
	 * 获取匿名号
	 * 调用时机：1.没有生成过匿名号
	 * */
	private void getFirstPdName(){
		// Does work only when no "pduserid" is stored: it fetches a new id keyed by the phone's
		// device id and saves it encrypted.
		SharedPreferences sharedPreferences=getActivity().getSharedPreferences("socialDate",Context.MODE_PRIVATE);
		String pdString=sharedPreferences.getString("pduserid", "");
		// Local copy that shadows the field; it is still encrypted and is only compared with "" to
		// see whether any type was ever saved.
		final String typeString=sharedPreferences.getString("switchType", "");
		if(pdString.equals("")){
			new Thread(){
				public void run() {
					super.run();
					try {
						String pdName=HttpUtils.getResponseFromGetUrl("http://bus.citynews.example/feedbackuser.php?a=new&uid="+((TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(), "", "");
						// A null or empty reply, or the "net_error" marker, saves nothing;
						// getSocialInfo still runs to refresh the header.
						if(pdName!=null&&!pdName.equals("")&&!pdName.equals("net_error")){
							SharedPreferences.Editor editor=getActivity().getSharedPreferences("socialDate", Context.MODE_PRIVATE).edit();
							editor.putString("pduserid",TripleDESTest.encrypts(pdName));
							// switchType becomes "pd" only when none exists, so an existing login
							// type is kept.
							if(typeString.equals("")){
								editor.putString("switchType",TripleDESTest.encrypts("pd"));
							}
							editor.commit();
						}
						getSocialInfo();
					} catch (Exception e) {
						e.printStackTrace();
						Logs.e(e, "");
					}
				};
			}.start();
		}
	}
	/**
	 * 获取当前状态信息
	 * */
	private void getSocialInfo(){
		SharedPreferences sharedPreferences=getActivity().getSharedPreferences("socialDate",Context.MODE_PRIVATE);
		// Each type keeps its name under its own key: "pd" uses "pduserid" with a fixed prefix,
		// "weibo" uses "usersname" and "imageurlHd", "tencent" uses "tencentUserName" and
		// "tencentImageUrl1", and "qd" uses "userid".
		typeString=sharedPreferences.getString("switchType", "");
		//解密
		try {
			// If decryption fails, typeString keeps the stored ciphertext and matches none of the
			// branches below.
			typeString=TripleDESTest.decrypts(typeString);
			Logs.d("type------"+typeString);
		} catch (Exception e) {
			Logs.e(e, "");
		}
		if(typeString.equals("pd")){
			//匿名号
			nameString=sharedPreferences.getString("pduserid", "");
			try {
				nameString="皮蛋"+TripleDESTest.decrypts(nameString);
				Logs.d("imageString------   "+nameString);
			} catch (Exception e) {
				Logs.e(e, "");
			}
		}else if(typeString.equals("weibo")){
			//微博
			imageString=sharedPreferences.getString("imageurlHd", "");
			nameString=sharedPreferences.getString("usersname", "");
			try {
				imageString=TripleDESTest.decrypts(imageString);
				nameString=TripleDESTest.decrypts(nameString);
				Logs.d("imageString------"+imageString+"   "+nameString);
			} catch (Exception e) {
				Logs.e(e, "");
			}
		}else if(typeString.equals("tencent")){
			//腾讯
			imageString=sharedPreferences.getString("tencentImageUrl1", "");
			nameString=sharedPreferences.getString("tencentUserName", "");
			try {
				imageString=TripleDESTest.decrypts(imageString);
				nameString=TripleDESTest.decrypts(nameString);
				Logs.d("imageString------"+imageString+"    "+nameString);
			} catch (Exception e) {
				Logs.e(e, "");
			}
		}
		else if(typeString.equals("qd")){
			//qdn
			nameString=sharedPreferences.getString("userid", "");
			try {
				nameString=TripleDESTest.decrypts(nameString);
				Logs.d("imageString------    "+nameString);
			} catch (Exception e) {
				Logs.e(e, "");
			}
		}
		// A 100 ms delayed message; getNameHandler ignores an empty or null name and leaves the
		// current text.
		BasicUtils.sendMessageHandlerDelay(getNameHandler, 0, 100);
	}
	Handler getPictureHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// imageBitMap is assigned by the posting thread before message 0 is sent; if that
				// download returned null, neither the avatar nor the name is updated.
				if(imageBitMap!=null){
					menuImageView.setImageBitmap(imageBitMap);
					menuTextView.setText(nameString);
				}
				break;
			case 1:
				menuImageView.setImageResource(R.drawable.egg_round2x);
				menuTextView.setText(nameString);
				break;
			case 2:
				menuImageView.setImageResource(R.drawable.qdn_round);
				menuTextView.setText(nameString);
				break;
			default:
				break;
			}
		};
	};
	Handler getNameHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(nameString!=null&&!nameString.equals("")){
				menuTextView.setText(nameString);
			}
		};
	};
	private Bitmap imageBitMap;
	Bitmap blurBitmap;
	String imagePathsBefore="";
	String imagePaths="";
	int isGengerateBlured=0;
	@Override
	public void onResume() {
		super.onResume();
		Logs.d("menufre----onresume");
		// Waits 2 s and then repeats the header refresh from onCreateView, so values saved while
		// another screen was in front, such as a login, appear when the menu resumes.
		new Thread(){
			public void run() {
				super.run();
				try {
					sleep(2000);
					getSocialInfo();
					if(typeString!=null&&(typeString.equals("tencent")||typeString.equals("weibo"))
							&&imageString!=null&&!imageString.equals("")){
						Logs.d("menufre  "+typeString+"   "+imageString);
						imageBitMap=ImageUtils.getBitMap(imageString);
						BasicUtils.sendMessageHandler(getPictureHandler, 0);
					}else if(typeString.equals("pd")){
						BasicUtils.sendMessageHandler(getPictureHandler, 1);
					}
					else if(typeString.equals("qd")){
						BasicUtils.sendMessageHandler(getPictureHandler, 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logs.e(e, "");
				}
			};
		}.start();
	}
	 
	private void onClickListener() {
		// listView的监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// state改变
					Log.d("changestatsssse",position+"   "+states[0]);
				// Row 0 moves to state 2 when another row is picked after start-up, and from 2 to
				// 1 when row 0 is picked again.
				if (position != 0&&states[0].equals("0")) {
					states[0] = "2";
					Log.d("changestate-to2", "changestate");
					menuAdapter.notifyDataSetInvalidated();
				}
				if(position==0&&states[0].equals("2")){
					states[0]="1";
					Log.d("changestate-to1", "changestate");
					menuAdapter.notifyDataSetInvalidated();
				}
				// 背景变色
				if (listView.getTag() != null) {
					// 判断TAG是否为当前view
					if (listView.getTag() == view) {
						return;
					}
					//不等于当前 则恢复原背景色
					((View) listView.getTag()).setBackgroundColor(0);
				}
				//设置背景颜色
				listView.setTag(view);
				view.setBackgroundColor(view.getResources().getColor(
						R.color.TranslucentWhite));
				// Once a push-opened bus screen has been handled (busPush 2), picking any row
				// other than 2 sets row 2 back to state 1.
				if(BusNewsFragment.busPush==2&&position!=2){
					states[2] = "1";
					menuAdapter.notifyDataSetInvalidated();
				}
				hideKeyboard();	
				// Each click creates a new fragment instance for rows 0 to 3, and its position is
				// passed on as the flag.
				if (position == 0) {
					// 实时
					newContent = new RealTimeCollectFragment();
				} else if (position == 1) {
					// 换乘
					newContent = new MapFragment();
				} else if (position == 2) {
					// 扯
					newContent = new ChatFragment();
				} else if (position == 3) {
					// 更多
					keyboard_up();
					newContent = new MoreInfoFragment();
				}
				// 更换Fragment
				if (newContent != null) {
					switchFragment(newContent, position);
				}
			}
		});

	}

	public void hideKeyboard(){
		((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	public void keyboard_up(){
	}

	/**
	 * The adapter wraps these same arrays, so edits to states show after invalidation. When
	 * busPush is 1, row 0 becomes 2 and row 2 becomes 0, BusNewsFragment is shown with flag 2, and
	 * busPush is set to 2 so this start-up switch runs once.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuAdapter = new MenuAdapter(titles, images, view.getContext(),
				states, idPoint);
		listView.setAdapter(menuAdapter);
		//开始界面设置
		if(BusNewsFragment.busPush==1){
			states[0]="2";
			states[2] = "0";
			menuAdapter.notifyDataSetInvalidated();
			switchFragment(new BusNewsFragment(), 2);
			BusNewsFragment.busPush=2;
		}

	}

	// 获取版本名
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = view.getContext().getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(view.getContext()
				.getPackageName(), 0);
		// Flag 0 asks for no extra package data; only versionName is read.
		return packInfo.versionName;
	}

	// 切换Fragment
	private void switchFragment(Fragment fragment, int flag) {
		// Returns quietly when the fragment is detached, and does nothing when the host is not
		// MainActivity.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContent(fragment, flag);
		}
	}

	/**
	 * Opened by tapping the avatar.
	 */
	private void addLogin() {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
	}

}
