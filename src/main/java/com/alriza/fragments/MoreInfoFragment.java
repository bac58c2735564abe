/*
 * Backs the "more info" screen: phone dial shortcuts, a push-notification switch, an app version
 * check, a download of the local data package and a download of the offline map. Slow work runs
 * off the main thread on a plain Thread, an AsyncTask or the MKOfflineMap SDK, and results come
 * back through several Handler fields that touch the views. Push state lives in the "CheckInfo"
 * preferences under "push", and the data timestamp lives in "updateData" under "dataTime". The
 * offline map flow shares isOfflineMapExist, isDownloadFromBaidu and isDownloadFromServerBreak
 * between click listeners, SDK callbacks and the server download thread. The data download needs
 * showDialogHandler to have created customProgressDialog before updateLineInfo runs.
 */
package com.alriza.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mobstat.StatService;
import com.alriza.bus.R;
import com.alriza.nfc.NFCard;
import com.alriza.push.Utils;
import com.alriza.utils.UpdateManager;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.fileUtils.FileUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.uiUtils.CustomProgressDialog;
import com.alriza.utils.commonUtils.urlUtils.HttpUtils;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.alriza.utils.db.ImportInnerDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers itself as the offline map listener in initViews, so onGetOfflineMapState receives the
 * SDK's download callbacks for as long as mOffline lives.
 */
public class MoreInfoFragment extends SherlockFragment implements MKOfflineMapListener{
	/*
	 * 视图
	 */
	private View view;
	/**
	 * Assigned in initViews, so they stay null until onCreateView has run.
	 */
	private TextView checkNewVersionTv,downloadDataTv,qindaoNfcTv,moreinfoRexiandianhua;//检查更新、下载数据、青岛交通卡、热线电话
	
	/*
	 * 更新版本模块所属变量定义
	 */
	private boolean version_update;
	/**
	 * Filled from the server JSON by getServerVerCode. newVerCode goes through Integer.parseInt in
	 * chekVersion, so a non-numeric value throws there and the worker thread turns that into
	 * CHECK_FAILED.
	 */
	private String newVerCode="", newVerName="",newVerAlert="";// 新的版本号
	/**
	 * Values for Message.what in the version-check path: handler reacts to DOWN_UPDATE and
	 * CHECK_FAILED.
	 */
	private static final int DOWN_UPDATE = 1, DOWN_FINISH = 2, CHECK_FAILED = 3;// 下载中、下载完成、检查失败
	/**
	 * Replaced by a fresh instance each time a check finds a newer version code.
	 */
	private UpdateManager mUpdateManager;
	
	/*
	 * 推送模块所属变量定义
	 */
	private String is_open_str,is_open_push;// 打开、关闭推送
	/**
	 * Cache of the last value push_Open read; it is recomputed on every call.
	 */
	private boolean push_if_open;// 是否打开推送
	private ImageView toggleButton;//推送开关
	/**
	 * Reassigned by push_Open and by every push state change, always to the "CheckInfo"
	 * preferences.
	 */
	private SharedPreferences sp;// 全局变量
	private ProgressDialog progressDialog;//进度对话框
	
	/*
	 * 离线地图模块所属变量定义
	 */
	private TextView moreinfoDownloadMapTextView;
	private ProgressBar downloadMapProgressBar;
	/**
	 * Gates the progress bar click: while false, a tap starts a download; once true, taps are
	 * ignored.
	 */
	private boolean isOfflineMapExist;
	/**
	 * Created in initViews and released in onDestroy, so onDestroy depends on onCreateView having
	 * run.
	 */
	private MKOfflineMap mOffline = null;
	/**
	 * Replaced with an empty list when the SDK returns null, so the size checks in initViews need
	 * no null test.
	 */
	private ArrayList<MKOLUpdateElement> localMapList = null;
	
	/**
	 * Static, so downloadDataZip on a background thread can reach the dialog's processHandler.
	 * showDialogHandler replaces it on every data download.
	 */
	public static CustomProgressDialog customProgressDialog;
	/**
	 * Static cancel flag for downloadDataZip. The download button resets it to false, and the read
	 * loop stops as soon as it turns true.
	 */
	public static boolean interceptFlag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		this.view = inflater.inflate(R.layout.more_info_fragment, container, false);
		// initViews looks up every control through this.view, so the assignment above must come
		// first.
		initViews();
		return view;
	}

	/**
	* 初始化控件
	* 
	*/
	private void initViews(){
		toggleButton=(ImageView) view.findViewById(R.id.moreinfoPushButton);
		
		/*
		 * 热线电话
		 */
		moreinfoRexiandianhua = (TextView) view.findViewById(R.id.moreinfoRexiandianhua);
		// ACTION_DIAL only opens the dialer with the number filled in, so no call is placed and no
		// call permission is needed.
		moreinfoRexiandianhua.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:55501234"));
				startActivity(intent);
			}
			
		});
		
		view.findViewById(R.id.gongjiaoTel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:85929111"));
				startActivity(intent);
				
			}
		});
		view.findViewById(R.id.jiaoyunTel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:96650"));
				startActivity(intent);
				
			}
		});
		
		/*
		 * 推送
		 */
		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pushClick();
			}
		});
		
		// push_Open defaults to "true", so only a stored "false" changes the switch here;
		// otherwise the layout's own background stays.
		if(!push_Open()){
			toggleButton.setBackgroundResource(R.drawable.setting_switch_off);
		}
		
		
		/*
		 * 离线地图
		 */
		mOffline = new MKOfflineMap();
		// Passing this as the listener routes download progress to onGetOfflineMapState.
		mOffline.init(this);
		// A non-empty list means the SDK already holds some offline map data. Its first element
		// decides the "已离线" state below.
		localMapList = mOffline.getAllUpdateInfo();
		if(localMapList == null){
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		
		/**
		 * 更新控件
		 */

		checkNewVersionTv = (TextView) view.findViewById(R.id.moreinfoCheckNewVersionTv);
		downloadDataTv = (TextView) view.findViewById(R.id.moreinfoDownloadDataTv);
		qindaoNfcTv = (TextView) view.findViewById(R.id.moreinfoQindaoNfc);
		
		/**
		 * 更新控制
		 */
		checkNewVersionTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Disabling the button keeps a second check from starting; both handler branches
				// re-enable it.
				checkNewVersionTv.setText(R.string.update);
				checkNewVersionTv.setEnabled(false);

				// chekVersion does network I/O, so it runs on its own thread. The message starts
				// as DOWN_UPDATE, and any exception, including the IllegalStateException from
				// chekVersion, switches it to CHECK_FAILED before it is sent.
				new Thread() {
					@Override
					public void run() {
					Message msg_listData = new Message();
					msg_listData.what = DOWN_UPDATE;
					try {
						chekVersion();
					} catch (Exception e) {
						msg_listData.what = CHECK_FAILED;
					}
					handler.sendMessage(msg_listData);
					}
					}.start();
					
					//百度统计，检查版本更新
					StatService.onEvent(getActivity(), "more_check_update", "用户检查版本更新");
				
			}
		});
		
		downloadDataTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// the dialog's handler must be in place before the download's first progress message
				showDialogHandler.dispatchMessage(showDialogHandler.obtainMessage(1));
				// Clears a cancel left over from an earlier download; otherwise the new read loop
				// would stop after its first chunk.
				interceptFlag = false;
				updateLineInfo();
			}
		});
		
		qindaoNfcTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(view.getContext(),
						NFCard.class);
				view.getContext().startActivity(intent);
			}
		});
		
		
		/*
		 * 离线地图
		 */
		moreinfoDownloadMapTextView = (TextView)view.findViewById(R.id.moreinfoDownloadMapTextView);
		downloadMapProgressBar = (ProgressBar)view.findViewById(R.id.moreinfoDownloadMapProgressBar);
		// The map counts as offline only when the first stored record reports ratio 100. A partial
		// download falls to the "下载" branch, and a tap then restarts it.
		if(localMapList.size() > 0 && localMapList.get(0).ratio==100){

			Logs.d("localMapList--"+localMapList.get(0).update);
			moreinfoDownloadMapTextView.setText("已离线");
			// View.setBackground exists only from API level 16, so it is called only when the
			// level reported by TripleDESTest.judgeVerionOfSdk is at least JELLY_BEAN;
			// setBackgroundDrawable covers older levels.
			if(TripleDESTest.judgeVerionOfSdk() >= Build.VERSION_CODES.JELLY_BEAN) {
				downloadMapProgressBar.setBackground(null);
			}
			downloadMapProgressBar.setBackgroundDrawable(null);
			downloadMapProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.setting_offline_bg_already2x)); 
			downloadMapProgressBar.setProgress(100);
			isOfflineMapExist = true;
		}else{
			moreinfoDownloadMapTextView.setText("下载");
			isOfflineMapExist = false;
		}
		downloadMapProgressBar.setProgress(0);
		// Starting listener. startDownloadMap, stopDownloadMap and the completion paths each
		// replace it, so a tap toggles start and pause until the map is marked complete.
		downloadMapProgressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//如果离线地图未存在，点击开始下载，否则什么都不做。
				if(!isOfflineMapExist){
					beforeDownloadMap();
				}
				
			}
		});

		if(localMapList.size() > 0){

			Logs.d("localMapList-" + localMapList.size() + "   " + localMapList.get(0).ratio + "   " + localMapList.get(0).cityName);

		}

	}
	
	/**
	* 检测版本
	* 
	*/
	public void chekVersion() {
		// getServerVerCode fills newVerCode only on success. For example, server code "12" against
		// installed 11 sets version_update true, and "11" sets it false.
		if (getServerVerCode()) {
			// Returns -1 when the package is not found, so any non-negative server code counts as
			// newer.
			int vercode = getVerCode(getActivity());
			Logs.i("旧版本：" + vercode+"新版本："+newVerCode);
			if (Integer.parseInt(newVerCode) > vercode) {
				version_update = true;
			} else {
				version_update = false;
			}
		}else{
			Logs.i("网络异常。。。");
			// Throwing here is how a network failure reaches the worker thread's catch, which then
			// sends CHECK_FAILED instead of DOWN_UPDATE.
			throw new IllegalStateException("网络异常");
		}
	}
	
	/**
	 * 更新数据包
	 */
	public void updateLineInfo(){
		
		//异步下载并导入数据包
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {

				String destPath = FileUtils.getCurrentDataPath(getActivity()) + "/update/"; // 保存文件路径
				// The mode argument 2 makes downloadDataZip store the current time in seconds as
				// "dataTime" once the file is complete.
				boolean downloaded = downloadDataZip("http://transit.example/update/down.php?ver=android", 2, 
						destPath, getActivity()); 
				String s = "";
				// The database copy runs only after a complete download. If the copy throws, the
				// exception is logged and the result is still "success".
				if (downloaded){
					try{
						//更新完成，拷贝数据库
						ImportInnerDB.copyDatabase(getActivity(), 
								destPath + "qingdaobus.db");
						//发送消息，下载完成
						BasicUtils.sendMessageHandler(customProgressDialog.processHandler, 2);
					}catch(Exception e){
						e.printStackTrace();
						Logs.e(e, "");
					}
					s = "success";
				}else{
					s = "failed";
				}
				
				return s;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				// Everything below touches the activity and other fragments' static fields. The
				// try block covers getActivity() returning null when the fragment is detached
				// before the task ends.
				if (result.equals("success")) { 
					Log.d("MoreInfo", "update---success");
					try{
						SharedPreferences sp = getActivity().getSharedPreferences("updateData", Context.MODE_PRIVATE);
						Editor editor = sp.edit();
						editor.putString("dataTime",System.currentTimeMillis()/1000+"");
						editor.commit();
						//将离线标识变为0
						MenuFragment.idPoint[0] = "0";
						// Refreshes the menu list so it redraws after idPoint[0] changes.
						MenuFragment.menuAdapter.notifyDataSetChanged();
						//将实时公交的更新标志变为false
						RealTimeCollectFragment.ifUpdate = false;
						getSherlockActivity().getSupportActionBar().setIcon(R.drawable.nav_btn_menu);
					}catch(Exception e){
						e.printStackTrace();
						Logs.e(e, "");
					}
				}else{
					Log.e("MoreInfo", "update---failed");

					// Any what other than 1 makes refreshHandler show the network-error toast.
					Message message=new Message();
					message.what=2;
					
					refreshHandler.sendMessage(message);
				}
			}
		}.execute();
		
	}
	
	/**
	 * 线程下载更新数据包
	 * @param dataUrl 数据包url
	 * @param isPersistence 是否持久化信息
	 * @param destPath 保存目录
	 * @param context 上下文
	 * @return boolean 下载是否成功
	 */
	public boolean downloadDataZip(String dataUrl, int isPersistence, String destPath, Context context){
		InputStream in = null;
		FileOutputStream outStream = null;
		try {
			URL url=new URL(dataUrl); 
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
			conn.connect();  
			in = conn.getInputStream();  
			// 获得文件的长度  
			int fileLength=conn.getContentLength();  
			File file = new File(destPath);
			// Creates the whole directory chain so the FileOutputStream below can open the file.
			if (!file.exists()) {
				file.mkdirs();
			}
			String fileName = destPath + "qingdaobus.db";
			File zipFile = new File(fileName);               
			outStream = new FileOutputStream(zipFile);
			
			byte[] buf = new byte[1024]; 
			int numread = 0; 
			int currentDownload = 0; 
			do{
				numread = in.read(buf); 
				currentDownload += numread; 
				// Float division avoids integer truncation to 0. For example, 512 bytes of 2048
				// gives 25.
				final int downLoadProgress = (int) ( (float) currentDownload / fileLength * 100);
				
				// The percentage goes into a static on CustomProgressDialog, and message 1 tells
				// its processHandler to redraw. This needs customProgressDialog to be non-null
				// already.
				CustomProgressDialog.setProgress(downLoadProgress);
				//更新进度
				BasicUtils.sendMessageHandler(customProgressDialog.processHandler, 1);

				// read returns -1 at end of stream, so the loop breaks before writing.
				if (numread <= 0){    
					break;  
				} 
				outStream.write(buf, 0, numread);  
			}while(numread > 0 && !interceptFlag); 
			// A cancelled download returns false, and the partly written file stays on disk.
			if (interceptFlag) {
				return false;
			}
			Logs.d("file ---" + fileName + "    " + file.length());  
			Logs.d("dataUrl   " + dataUrl);

			// 持久化信息: 文件时间戳，目的是判断文件是否更新
			if (isPersistence == 1){
				String dataTime = dataUrl.substring(dataUrl.lastIndexOf("s") + 1, dataUrl
						.lastIndexOf("."));
				SharedPreferences sp = context.getSharedPreferences(
						"updateData", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("dataTime", dataTime);
				editor.commit();
			} else if(isPersistence == 2){
				// Mode 2 stores the current Unix time in seconds instead.
				SharedPreferences sp = context.getSharedPreferences(
						"updateData", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("dataTime", System.currentTimeMillis()/1000+"");
				editor.commit();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e(e, "");
		} catch(Exception e){
			e.printStackTrace();
			Logs.e(e, "");
		} finally{
			try{
				if(outStream != null){
					outStream.flush();
					outStream.close();
				}
				if(in != null){
					in.close();
				}
			}catch(Exception e){
				e.printStackTrace();
				Logs.e(e, "");
			}
		}
		return false;
	}
	
	/**
	 * 线程下载百度离线地图数据包
	 * @param dataUrl 数据包url
	 * @param destPath 保存目录
	 * @return boolean 下载是否成功
	 */
	public boolean downloadBaiduMap(String dataUrl, String destPath){
		InputStream in = null;
		FileOutputStream outStream = null;
		try {
			URL url=new URL(dataUrl); 
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
			conn.connect();  
			in = conn.getInputStream();  
			// 获得文件的长度  
			final int fileLength=conn.getContentLength();  
			File file = new File(destPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			String fileName = destPath + "qingdao_236.dat";
			File zipFile = new File(fileName);               
			outStream = new FileOutputStream(zipFile);
			
			byte[] buf = new byte[1024]; 
			int numread = 0; 
			int currentDownload = 0; 
			int previousDownloadProgress = 0;
			Logs.d("dowp"+fileLength);
			do{
				numread = in.read(buf); 
				currentDownload += numread; 
				final int downLoadProgress = (int) ( (float) currentDownload / fileLength * 100);
				//更新进度
				if(downLoadProgress > previousDownloadProgress){
					Message message = new Message();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("progress", downLoadProgress);
					message.setData(bundle);
					downloadFromServerHandler.sendMessage(message);
					Logs.d("dowp"+downLoadProgress+"   "+currentDownload+"   "+fileLength);
				}
				previousDownloadProgress = downLoadProgress;
				if (numread <= 0){    
					break;  
				} 
				outStream.write(buf, 0, numread);  
			}while(numread > 0 && !isDownloadFromServerBreak); 
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e(e, "");
		} catch(Exception e){
			e.printStackTrace();
			Logs.e(e, "");
		} finally{
			try{
				if(outStream != null){
					outStream.flush();
					outStream.close();
				}
				if(in != null){
					in.close();
				}
			}catch(Exception e){
				e.printStackTrace();
				Logs.e(e, "");
			}
		}
		return false;
	}
	
	/**
	 * 从服务器获取新的版本信息，保存版本号、版本名和提示信息
	 * 
	 * @return 获取并解析成功返回true
	 */
	private boolean getServerVerCode() {
		boolean if_newVer = false;
		try {
			TelephonyManager telephonyM = (TelephonyManager) getActivity()
			.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyM.getDeviceId();
			String url = "http://transit.example/api/ver.php";
			
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pf", "android"));
			params.add(new BasicNameValuePair("token", deviceId));
			params.add(new BasicNameValuePair("product", "qdbus"));
			String jsonString = HttpUtils.getResponseFromPostUrl(url, "", params);
			JSONObject rootObject = new JSONObject(jsonString);
			newVerCode = rootObject.get("vercode").toString();
			newVerName =rootObject.get("vername").toString();
			newVerAlert=rootObject.get("alert").toString();
			if_newVer = true;
		} catch (Exception e) {
		}
		return if_newVer;
	}
	
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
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
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * messages from the version thread are handled there, where the views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// UpdateManager is created only when the server code is higher; otherwise a "no
				// new version" toast appears. The button is re-enabled in both cases.
				if (version_update) {
					mUpdateManager = new UpdateManager(getActivity());
					mUpdateManager.checkUpdateInfo(newVerName+"版本："+newVerAlert);
				} else {
					Toast.makeText(getActivity(),
							R.string.no_new_version,
							Toast.LENGTH_LONG).show();
				}
			 checkNewVersionTv.setEnabled(true);
			 checkNewVersionTv.setText(R.string.check_update);
			 break;
			case CHECK_FAILED:
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
				checkNewVersionTv.setEnabled(true);
				checkNewVersionTv.setText(R.string.check_update);
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * 打开、关闭推送
	 */
	private void pushClick() {
		Logs.d("ss" + push_Open() + "   " + sp.getString("push","true").equals("false")+"   "+PushManager.isPushEnabled(this.getActivity().getApplicationContext()));
		if(push_Open()){//默认打开推送
			Logs.d("stop   "+Utils.hasBind(this.getActivity().getApplicationContext()));
			
			PushManager.stopWork(this.getActivity().getApplicationContext());
			toggleButton.setBackgroundResource(R.drawable.setting_switch_off);
			sp=view.getContext().getSharedPreferences("CheckInfo",Context.MODE_PRIVATE);
			sp.edit().putString("push", "false").commit();

		}else{
			
			if(Utils.hasBind(this.getActivity().getApplicationContext()) && PushManager.isPushEnabled(this.getActivity().getApplicationContext())){
				
				toggleButton.setBackgroundResource(R.drawable.setting_switch_on);
				sp=view.getContext().getSharedPreferences("CheckInfo",Context.MODE_PRIVATE);
				sp.edit().putString("push", "true").commit();
				
			}else{
				
				//启动推送服务
				PushManager.startWork(this.getActivity().getApplicationContext(),
						0, 
						Utils.getMetaValue(this.getActivity().getApplicationContext(), "api_key"));
				
				Logs.d(PushManager.isPushEnabled(this.getActivity().getApplicationContext())+"   push");
				
				toggleButton.setBackgroundResource(R.drawable.setting_switch_on);
				sp=view.getContext().getSharedPreferences("CheckInfo",Context.MODE_PRIVATE);
				sp.edit().putString("push", "true").commit();
				
			}
		}
	}
	/**
	 * 获取是否打开推送
	 * @return
	 */
	public boolean push_Open(){
	
		sp=getActivity().getSharedPreferences("CheckInfo", Context.MODE_PRIVATE);
		is_open_push=sp.getString("push", "true");
		if(is_open_push.equals("true")){
			push_if_open=true;
		}else{
			push_if_open=false;
		}
		return push_if_open;
	}

	/**
	 * what 1 shows the success toast, and any other value shows the network-error toast. Each
	 * toast is wrapped because getActivity() may be null once the fragment is detached.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					Toast.makeText(getActivity(), "网路异常，请在良好的网路条件下重新更新",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	};
	
	/**
	 * 根据推送绑定结果更新推送开关状态
	 */
	Handler pushStateHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}

			switch(msg.what){
			// Result of an unbind. If the app is still bound and push is still enabled, the unbind
			// is treated as failed and the switch stays as it is; otherwise the off state is
			// saved.
			case 1:
				Logs.d("ifpush----"+Utils.hasBind(MoreInfoFragment.this.getActivity().getApplicationContext())+"    "+PushManager.isPushEnabled(MoreInfoFragment.this.getActivity().getApplicationContext()));
				if(Utils.hasBind(MoreInfoFragment.this.getActivity().getApplicationContext()) && PushManager.isPushEnabled(MoreInfoFragment.this.getActivity().getApplicationContext())){
				
					Toast.makeText(MoreInfoFragment.this.getActivity(), "取消失败，或许网路不给力吧，换个好点的环境试试？", Toast.LENGTH_LONG).show();
				}else{
				
				toggleButton.setBackgroundResource(R.drawable.setting_switch_off);
				sp=view.getContext().getSharedPreferences("CheckInfo",Context.MODE_PRIVATE);
				sp.edit().putString("push", "false").commit();
				Logs.d(PushManager.isPushEnabled(MoreInfoFragment.this.getActivity().getApplicationContext())+"   push");
				
				}
				
				break;
				
			// Result of a bind. It counts as failed only when the app is neither bound nor
			// push-enabled; either one alone turns the switch on.
			case 2:
				
				Logs.d("ifpush----"+Utils.hasBind(MoreInfoFragment.this.getActivity().getApplicationContext())+"    "+PushManager.isPushEnabled(MoreInfoFragment.this.getActivity().getApplicationContext()));
				if(!Utils.hasBind(MoreInfoFragment.this.getActivity().getApplicationContext()) && !PushManager.isPushEnabled(MoreInfoFragment.this.getActivity().getApplicationContext())){
					
					Toast.makeText(MoreInfoFragment.this.getActivity(), "绑定推送失败，或许网路不给力吧，换个好点的环境试试？", Toast.LENGTH_LONG).show();

				}else{
					toggleButton.setBackgroundResource(R.drawable.setting_switch_on);
					sp=view.getContext().getSharedPreferences("CheckInfo",Context.MODE_PRIVATE);
					sp.edit().putString("push", "true").commit();
					
					Toast.makeText(view.getContext(), R.string.push_open, Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			}
		}

	};

	/**
	 * 当离线地图下载状态更新时回调
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if(update != null){
				// 处理下载进度更新提示
				Logs.d(String.format("%s : %d%%", update.cityName,
						update.ratio) + "    " + update.ratio);
				downloadMapProgressBar.setProgress(update.ratio);
				
				// Any SDK progress marks the SDK path as active, which makes
				// isDownloadFromServerHandler skip the server fallback.
				isDownloadFromBaidu = true;
				//如果下载完成，提示已离线，且控件不可点击。
				if(update.ratio == 100){

					downloadMapProgressBar.setProgress(100);
					moreinfoDownloadMapTextView.setText("已离线");
					if(TripleDESTest.judgeVerionOfSdk() >= Build.VERSION_CODES.JELLY_BEAN) {
						downloadMapProgressBar.setBackground(null);
					}
					downloadMapProgressBar.setBackgroundDrawable(null);
					downloadMapProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.setting_offline_bg_already2x)); 
					isOfflineMapExist = true;
					// A no-op listener replaces the pause/resume toggle, so a finished map ignores
					// taps.
					downloadMapProgressBar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
				}

			}
		} break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			// 有新离线地图安装
			Logs.d("OfflineDemo" + String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 搜索离线地图
	 */
	public void search(){
		ArrayList<MKOLSearchRecord> records = mOffline.searchCity("青岛");
		if (records != null && records.size() == 1)
		{
			Logs.d(String.valueOf(records.get(0).cityID));
		}
	}
	
	/**
	 * Calls startDownloadMap when its message is handled, after beforeDownloadMap has set the text
	 * and shown the toast.
	 */
	Handler startDownloadMapHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			startDownloadMap();
		}
		
	};

	/**
	 * 开始下载离线地图
	 */
	public void beforeDownloadMap(){ 
		moreinfoDownloadMapTextView.setText("下载中");
		Toast.makeText(getActivity(), "开始下载离线地图", Toast.LENGTH_SHORT).show();
		BasicUtils.sendMessageHandler(startDownloadMapHandler, 1);
	}
	
	boolean isDownloadFromBaidu = false;
	
	/**
	 * Runs the server fallback only when the SDK has reported no progress. It pauses and removes
	 * the SDK download for id 236, deletes the SDK's storage directory and clears the break flag.
	 * It then starts the server download 1500 ms later through downloadingMapFromServerHandler.
	 */
	Handler isDownloadFromServerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!isDownloadFromBaidu){
				int cityid = Integer.parseInt("236");
				mOffline.pause(cityid);
				mOffline.remove(cityid);
				isDownloadFromServerBreak = false;
				try{
					/*
					 * 删除已有的离线地图目录
					 */
					Logs.d(Environment.getExternalStorageDirectory().getAbsolutePath() 
							+ "/BaiduMapSDK");
					FileUtils.deleteFile(Environment.getExternalStorageDirectory().getAbsolutePath() 
							+ "/BaiduMapSDK");
				}catch(Exception e){
					e.printStackTrace();
					Logs.e(e, "");
				}
				BasicUtils.sendMessageHandlerDelay(downloadingMapFromServerHandler, 1, 1500);
			}
		}
	};
	
	Handler downloadingMapFromServerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			downloadFromServer();
		}
	};
	
	/**
	 * 下载开始控制
	 */
	public void startDownloadMap()
	{
		// The same id 236 is used by every offline map call in this class.
		int cityid = Integer.parseInt("236");
		Logs.d("city---" + cityid);
		mOffline.start(cityid);
		// Once the download has started, the next tap pauses it through stopDownloadMap.
		downloadMapProgressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stopDownloadMap();
			}
		});
	}
	
	boolean isDownloadFromServerBreak = false;
	
	/**
	 * 开始从服务器下载地图
	 */
	public void downloadFromServer(){
		new Thread(){
			public void run() {
				super.run();
				FileUtils.makeDirs(Environment.getExternalStorageDirectory().getAbsolutePath() 
						+ "/BaiduMapSDK/vmp/h/");
				Logs.d("download---");
				downloadBaiduMap("http://transit.example/jump.php", 
						Environment.getExternalStorageDirectory().getAbsolutePath() 
						+ "/BaiduMapSDK/vmp/h/");				
			};
		}.start();
	}
	
	Handler downloadFromServerHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				downloadMapProgressBar.setProgress(msg.getData().getInt("progress"));
				//进度达到99%即视为下载完成，直接显示已离线。
				if(msg.getData().getInt("progress") >= 99){
					BasicUtils.sendMessageHandler(downloadFromServerHandler, 2);
				}
			}else if(msg.what == 2){
				downloadMapProgressBar.setProgress(100);
				moreinfoDownloadMapTextView.setText("已离线");
				if(TripleDESTest.judgeVerionOfSdk() >= Build.VERSION_CODES.JELLY_BEAN) {
					downloadMapProgressBar.setBackground(null);
				}
				downloadMapProgressBar.setBackgroundDrawable(null);
				downloadMapProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.setting_offline_bg_already2x)); 
				isOfflineMapExist = true;
				downloadMapProgressBar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {  	
						//表示下载完成
					}

				});
			}	
		}
	};
	
	/**
	 * 暂停下载控制
	 */
	public void stopDownloadMap(){

		int cityid = Integer.parseInt("236");
		mOffline.pause(cityid);
		moreinfoDownloadMapTextView.setText("下载");
		Toast.makeText(getActivity(), "暂停下载离线地图", Toast.LENGTH_SHORT).show();
		downloadMapProgressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startDownloadMap();
			}
		});
		//如果不是从百度下载，则停止从服务器下载的线程。
		if(!isDownloadFromBaidu){
			isDownloadFromServerBreak = true;
		}
	}
	
	/**
	 * 删除离线地图
	 */
	public void remove(){
		int cityid = Integer.parseInt("236");
		mOffline.remove(cityid);
	}
	
	@Override
	public void onPause() {
		int cityid = Integer.parseInt("236");
		mOffline.pause(cityid);
		/**
		 * 百度应用统计
		 */
		StatService.onPageEnd(getActivity(), "更多");
		super.onPause();
	}

	@Override
	public void onResume() {
		/**
		 * 百度应用统计
		 */
		StatService.onPageStart(getActivity(), "更多");
		super.onResume();
	}
	
	/**
	 * 格式化数据大小
	 * @param dataSize
	 * @return
	 */
	public String formatDataSize(int dataSize)
	{
		String dataSizeString;
		if (dataSize < (1024 * 1024)) {
			dataSizeString = String.format("%dK", dataSize / 1024);
		} else {
			dataSizeString = String.format("%.1fM", dataSize / (1024 * 1024.0));
		}
		return dataSizeString;
	}
	
	/**
	 * The download button calls this handler through dispatchMessage, which runs handleMessage
	 * synchronously on the caller's thread. So a new static customProgressDialog exists before
	 * updateLineInfo starts its task.
	 */
	Handler showDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			customProgressDialog = new CustomProgressDialog(MoreInfoFragment.this.getActivity());
			customProgressDialog.showDownloadDialog();
			CustomProgressDialog.setCurrentDownload("");
			// Replaces the dialog's current-item text with a fixed label and hides the total line,
			// since this download reports a single file.
			CustomProgressDialog.getUpdateCurrentTextView().setText("正在下载本地数据包：");
			CustomProgressDialog.getUpdateTotalTextView().setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		/**
		 * 销毁百度离线地图
		 */
		mOffline.destroy();
	}
}
