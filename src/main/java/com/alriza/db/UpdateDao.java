/*
 * Downloads the data packages listed in a JSON array and loads them into the local station and
 * route tables. showNoticeDialog first adds up every entry's "size" into totalDownload and asks
 * the user to confirm. On confirm it opens a progress dialog and starts a worker thread that
 * passes each "path" to downloadDataZip. downloadDataZip saves the zip, counts bytes into
 * currentDownload, then unpacks it through updateStations or updateRoutes, which replace the rows
 * of each route in the update. The worker reports through processHandler, which reads progress,
 * currentDownload and totalDownload and updates the dialog views on the handler's thread.
 */
package com.alriza.db;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alriza.bus.R;
import com.alriza.entity.RoutesEntity;
import com.alriza.entity.StationsEntity;
import com.alriza.fragments.RealTimeCollectFragment;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.fileUtils.FileUtils;
import com.alriza.utils.commonUtils.fileUtils.ZipAndUnZip;
import com.alriza.utils.commonUtils.logUtils.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one update session: download counters, the cancel flag and the dialog views
 * are instance fields shared by the dialogs, the worker thread and the handler.
 */
public class UpdateDao {
	
	/**
	 * Message codes sent to processHandler; a third code, 3, reports a failed download and is used
	 * as a bare literal.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_FINISH = 2;
	
	private Context context;
	private AlertDialog.Builder builder;
	private TextView updateCurrentTextView;
	private TextView updatePercentTextView;
	private TextView updateTotalTextView;
	/**
	 * Set by the progress dialog's cancel button; the byte loop checks it after each buffer and
	 * the worker checks it after each file.
	 */
	private boolean interceptFlag = false;
	
	private ProgressBar mProgress;
	private String destPath = "";
	private String jsonString = "";
	private android.app.AlertDialog progressDialog;
	
	/**
	 * Bytes counted so far across all files; only grows while still below the total, so it stays
	 * at 0 when the total is 0.
	 */
	private int currentDownload = 0;
	/**
	 * Sum of the entries' "size" values, kept as a string and parsed with convertStringToInt
	 * wherever it is used.
	 */
	private String totalDownload = "0";
	private String percentDownload = "0";
	/**
	 * Percentage for the progress bar, computed by the worker before each file and read by the
	 * handler.
	 */
	private int progress = 0;
	
	/**
	 * destPath is joined directly to the file name, so it must end with a path separator.
	 */
	public UpdateDao(Context context, String destPath, String jsonString){
		this.destPath = destPath;
		this.context = context;
		this.jsonString = jsonString;
	}
	
	/**
	 * Unpacks the archive into the data folder's "update" directory and returns 1 in every case.
	 */
	public static long updateRoute(Context context, String path){
		ZipAndUnZip.unZip(path, FileUtils.getCurrentDataPath(context) + "/update");
		
		return 1;
	}
	
	private void getZips(){
		
	}
	
	/**
	 * Downloads one zip into destPath and imports it, then stores a data time as isPersistence
	 * selects. It returns false on any exception, including a cancel or a failed import, and the
	 * downloaded zip is deleted in the finally block either way.
	 */
	@SuppressWarnings("finally")
	public boolean downloadDataZip(String dataUrl, int isPersistence)
	{
		
		 boolean result = false;
		 URL url = null;
		 String zipPath = "";
		 
		 HttpURLConnection conn = null;
		 InputStream is = null;		 
		 FileOutputStream fos = null;
		 try
	     {	 
			 url = new URL(dataUrl);
			 conn = (HttpURLConnection) url.openConnection();
	          
			 conn.connect();
			 is = conn.getInputStream();
			 File dest = null;
			 File dir = new File(destPath);
			 
			  if (!dir.exists()) {
		            dir.mkdirs();
		      }
			  // The file name is everything after the last '/'; for example, a URL ending
			  // "/stations42.zip" gives destPath + "stations42.zip".
			  zipPath = destPath + dataUrl.substring(dataUrl.lastIndexOf("/") + 1);
			  String dataName = dataUrl.substring((dataUrl.lastIndexOf("/")) + 1);
			  dest = new File(zipPath);
			  
			  fos = new FileOutputStream(dest);
	      	  byte[] buf = new byte[1024];
	      	  int numread=0;
	          while ((numread=is.read(buf))>0) {
		         fos.write(buf,0,numread);
		         // Counting stops once the total is reached, so the count can pass the total by
		         // less than one 1024-byte buffer.
		         if (currentDownload < BasicUtils.convertStringToInt(totalDownload)) {
		        	 currentDownload += numread;
		         }
		         // The chunk just read is already written before the cancel check, so a cancelled
		         // file is left partial until the finally block deletes it.
		         if (interceptFlag) {
		        	 break;
		         }
	          }
	          if (interceptFlag) {
	        	  throw new Exception("cancel download");
	          }
	         
	          // "station" is tested first, so a name containing both words is imported as
	          // stations. A name containing neither imports nothing but still returns true.
	          if (dataName.contains("station")) {
	        	  Logs.d("station");
	        	  updateStations(context, zipPath);
	        	  
	          }else if (dataName.contains("route")) {
	        	  Logs.d("route");
	        	  updateRoutes(context, zipPath);
	          }

	          Logs.d("dataUrl   " + dataUrl + "    " + isPersistence);
	          // Mode 1 stores the text between the last 's' and the last '.' of the URL. For
	          // "routes1234.zip" that is "1234". Mode 2 stores the current epoch seconds, and 0
	          // stores nothing.
	          if (isPersistence == 1) {
	        	  String dataTime = dataUrl.substring((dataUrl.lastIndexOf("s")) + 1, dataUrl.lastIndexOf("."));
	              SharedPreferences.Editor sharedata = context.getSharedPreferences("updateData", Context.MODE_PRIVATE).edit();
				  sharedata.putString("dataTime", dataTime);
				  Logs.d(dataTime);
				  sharedata.commit();
	          } else if (isPersistence == 2) {
	        	  SharedPreferences.Editor sharedata = context.getSharedPreferences("updateData", Context.MODE_PRIVATE).edit();
				  sharedata.putString("dataTime", (System.currentTimeMillis()/1000) +"");
				  Logs.d((System.currentTimeMillis()/1000) +"");
				  sharedata.commit();
	          } 
	          result = true;
	      }
		  catch(IOException e)
		  {
	         e.printStackTrace();
	         Logs.e(e, "");
	         result = false;
	       }catch (Exception e) {
	    	 e.printStackTrace();
	    	 Logs.e(e, "");
	    	 result = false;
	       }
		  finally
		  {
			  try
			  {
				  if (fos != null) {
					  fos.flush();
					  fos.close();
	              }
				  
				  if (is != null) {
					  is.close();
	              }
				  
				  // Only the zip is removed; the JSON extracted into the "update" folder is left
				  // in place.
				  FileUtils.deleteFile(zipPath);
				  
	          }catch (Exception e) {
				  e.printStackTrace();
				  Logs.e(e, "");
	          }
			  Logs.d("11111111");
		  }
		return result;
	}
	
	/**
	 * update station data
	 * @return 	void
	 */
	public static void updateStations(Context context, String zipFilePath) throws JSONException, IOException {
		// The archive must contain stations.json, which is read back from the same "update" folder
		// it is extracted into.
		ZipAndUnZip.unZip(zipFilePath, FileUtils.getCurrentDataPath(context) + "/update");
		
		String currentStationPath = FileUtils.getCurrentDataPath(context) + "/update/stations.json";
		ArrayList<StationsEntity> stationsEntityArrayList = new ArrayList<StationsEntity>();
		String routeId = "";
        try {
            JSONObject wholeJsonObject = new JSONObject(FileUtils.readFilesToString(currentStationPath));
            // getString throws when the key is absent, so an update without "updatetime" or "md5"
            // fails before any database change.
            String updateTimeString = wholeJsonObject.getString("updatetime");
            String MD5String = wholeJsonObject.getString("md5");
            
            JSONArray wholeJsonArray = wholeJsonObject.getJSONArray("stations");
            // Every entry is parsed before anything is deleted, so a malformed entry aborts the
            // update with the existing rows untouched.
            for (int i = 0; i < wholeJsonArray.length(); i++) {
    			JSONObject jsonObject = wholeJsonArray.getJSONObject(i);
    			StationsEntity stationsEntity = new StationsEntity();
    			stationsEntity.setStation_id(jsonObject.getString("station_id"));
    			stationsEntity.setStation_name(jsonObject.getString("station_name"));
    			stationsEntity.setStation_type(jsonObject.getString("station_type"));
    			stationsEntity.setStation_seq(jsonObject.getString("station_seq"));
    			stationsEntity.setRoute_id(jsonObject.getString("route_id"));
    			stationsEntity.setRoute_name(jsonObject.getString("route_name"));
    			stationsEntity.setSegment_id(jsonObject.getString("segment_id"));
    			stationsEntity.setGroupName(jsonObject.getString("group_name"));
    			
    			stationsEntityArrayList.add(stationsEntity);
    		}
            // remove the existing stations of every route contained in the update
            for (int i = 0; i < wholeJsonArray.length(); i++) {
				JSONObject jsonObject = wholeJsonArray.getJSONObject(i);
				StationsEntity stationsEntity = new StationsEntity();
				stationsEntity.setRoute_id(jsonObject.getString("route_id"));
				// routeId holds the previous entry's route, so each run of equal ids triggers one
				// delete. Ids split into separate runs, such as A, A, B, A, delete A twice. That
				// is harmless because all inserts happen afterwards.
				if (!routeId.equals(jsonObject.getString("route_id"))) {
					if(StationsDao.ifStationsExist(context, stationsEntity) > 0) {
			        	 StationsDao.deleteStationsInfo(context, stationsEntity);
			        }
					routeId = jsonObject.getString("route_id");
				}
			}
			// Inserts the whole parsed list only after the old stations of every affected route
			// are gone.
			StationsDao.insertStationsInfos(context, stationsEntityArrayList);
			
			SharedPreferences.Editor sharedata = context.getSharedPreferences("currentDataVersion", Context.MODE_PRIVATE).edit();
			sharedata.putString("stationData", "1");
			sharedata.commit();
			
        } catch (JSONException e) {
			e.printStackTrace();
			Logs.e(e, "");
			// Rethrown after logging so downloadDataZip's catch returns false.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e(e, "");
			throw e;
		}
	}
	
	/**
	 * update route data
	 * @return 	void
	 */
	public static void updateRoutes(Context context, String zipFilePath) throws JSONException, IOException {
		// The archive must contain routes.json in its root so the fixed path below finds it.
		ZipAndUnZip.unZip(zipFilePath, FileUtils.getCurrentDataPath(context) + "/update");
		String currentRoutePath = FileUtils.getCurrentDataPath(context) + "/update/routes.json";
		ArrayList<RoutesEntity> routesEntityArrayList = new ArrayList<RoutesEntity>();
		try {
			JSONObject wholeJsonObject = new JSONObject(FileUtils.readFilesToString(currentRoutePath));
			String updateTimeString = wholeJsonObject.getString("updatetime");
			
			JSONArray wholeJsonArray = wholeJsonObject.getJSONArray("routes");
			Logs.d(wholeJsonArray.length() + "");
			String[] columns = new String[] { "_id", "route_id",
					"route_name", "group_name", "index",
					"status", "landmark", "mainstop",
					"worktime", "minorstop",
					"worktime1", "len",
					"buscount", "buscreate",
					"price", "maxbuscount",
					"add_time", "route_type",
					"line1", "line2", "segment"};
			for (int i = 0; i < wholeJsonArray.length(); i++) {
				JSONObject jsonObject = wholeJsonArray.getJSONObject(i);
				RoutesEntity routesEntity = new RoutesEntity();
				routesEntity.setRoute_id(jsonObject.getString("route_id"));
				routesEntity.setRoute_name(jsonObject.getString("route_name"));
				routesEntity.setRoute_index(jsonObject.getString("index"));
				routesEntity.setStatus(jsonObject.getString("status"));
				routesEntity.setLandmark(jsonObject.getString("landmark"));
				routesEntity.setMainstop(jsonObject.getString("mainstop"));
				routesEntity.setWorktime(jsonObject.getString("worktime"));
				routesEntity.setMinorstop(jsonObject.getString("minorstop"));
				routesEntity.setWorktime1(jsonObject.getString("worktime1"));
				routesEntity.setLen(jsonObject.getString("len"));
				routesEntity.setBuscount(jsonObject.getString("buscount"));
				routesEntity.setBuscreate(jsonObject.getString("buscreate"));
				routesEntity.setPrice(jsonObject.getString("price"));
				routesEntity.setMaxbuscount(jsonObject.getString("maxbuscount"));
				routesEntity.setAddTime(jsonObject.getString("add_time"));
				routesEntity.setRouteType(jsonObject.getString("route_type"));
				routesEntity.setLine1(jsonObject.getString("line1"));
				routesEntity.setLine2(jsonObject.getString("line2"));
				routesEntity.setSegmentId(jsonObject.getString("segment"));
				
				// The sort value must contain a '.', or substring gets an end index of -1 and
				// throws. The part before the last dot, e.g. "12" from "12.0", is then formatted
				// with the pattern "00000".
				String sortString = jsonObject.getString("sort");
				Logs.d("sort----" + sortString);
				sortString = sortString.substring(0, sortString.lastIndexOf("."));
				sortString = BasicUtils.formatNumber(sortString, "00000");
				
				routesEntity.setSortNum(sortString);
				routesEntity.setLine(jsonObject.getString("line"));
				Logs.d("groupname----" + jsonObject.getString("group_name"));
				routesEntity.setGroupName(jsonObject.getString("group_name"));
				routesEntityArrayList.add(routesEntity);
			}
			// Every existing route whose id appears in the update is deleted before the new list
			// is inserted, so routes absent from the update are kept.
			for (int i = 0; i < wholeJsonArray.length(); i++) {
				JSONObject jsonObject = wholeJsonArray.getJSONObject(i);
				RoutesEntity routesEntity = new RoutesEntity();
				routesEntity.setRoute_id(jsonObject.getString("route_id"));
				if(RoutesDao.ifRoutesExist(context, routesEntity) > 0){
					RoutesDao.deleteRoutesInfo(context, routesEntity);
				}
			}
			RoutesDao.insertRoutesInfos(context, routesEntityArrayList);
			
			// Records the app's version code as the routes data version.
			SharedPreferences.Editor sharedata = context.getSharedPreferences("initDataBase", Context.MODE_PRIVATE).edit();
			sharedata.putString("routesData", BasicUtils.getVersionCode(context) + "");
			sharedata.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
			// Rethrowing the caught Exception still compiles against the declared JSONException
			// and IOException, because the try block can only throw those checked types.
			throw e;
		}
	}
	
	/**
	 * The views are kept in fields because processHandler writes to them. This must run before the
	 * worker starts, or the handler's first message would find them null.
	 */
	private void showDownloadDialog(Context context){
		builder = new AlertDialog.Builder(context);
		 
		View v = LayoutInflater.from(context).inflate(
					R.layout.progress_update, null);
		 
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		updatePercentTextView = (TextView) v.findViewById(R.id.updatePercentTextView);
		updateCurrentTextView = (TextView) v.findViewById(R.id.updateCurrentTextView);
		updateCurrentTextView.setText("正在准备下载...");
		updateTotalTextView = (TextView) v.findViewById(R.id.updateTotalTextView);
		builder.setTitle("数据更新");
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Setting the flag stops the current file after its next buffer; the worker then
				// leaves its loop.
				interceptFlag = true;
				
			}
		});
		progressDialog = builder.create();
		progressDialog.show();
		
		
	}
	
	/**
	 * Entries without a readable "size" are logged and add nothing to the total. The same JSON is
	 * parsed again on the worker thread for the download.
	 */
	public void showNoticeDialog(String alertInfo, final String jsonString){
		
		AlertDialog.Builder builderNotice = new AlertDialog.Builder(context);
		builderNotice.setTitle("数据更新");
		builderNotice.setMessage(alertInfo);
		
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					totalDownload = (BasicUtils.convertStringToInt(totalDownload) + BasicUtils.convertStringToInt(jsonArray.getJSONObject(i).getString("size"))) + "";
					Logs.d("size----" + jsonArray.getJSONObject(i).getString("size"));
				} catch (JSONException e) {
					e.printStackTrace();
					Logs.e(e, "");
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		
		
		// Sizes are shown in thousands of bytes with one decimal. For a total of 123456 this gives
		// 123456/1000 = 123 and 1234 - 1230 = 4, so the label reads 123.4KB.
		builderNotice.setPositiveButton("更新" + "(" + BasicUtils.convertStringToInt(totalDownload)/1000 + "." + ((BasicUtils.convertStringToInt(totalDownload) / 100 ) - (BasicUtils.convertStringToInt(totalDownload)/1000 * 10)) + "KB)", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog(context);
				
				// Downloads run off the main thread; results reach the UI only as processHandler
				// messages.
				new Thread(){
					public void run() {
						super.run();
						try {
							JSONArray jsonArray = new JSONArray(jsonString);
							for (int i = 0; i < jsonArray.length(); i++) {
								
								// Computed before file i is fetched, so it reflects only earlier
								// files. With a total of 2000 and 1000 bytes counted, the second
								// file starts at 50. With a zero total, 0f/0 is NaN, which casts
								// to 0.
								progress = (int)(((float)currentDownload / BasicUtils.convertStringToInt(totalDownload)) * 100);
								Logs.d(progress + "  " + currentDownload + "   " + totalDownload);
								
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								Logs.d(jsonObject.getString("path"));
								// the data time is stored only for the last file of a group sharing the same path ending
								int isPersistence = 0;
								if (i < (jsonArray.length() - 1)) {
									// Paths must have at least 14 characters, or substring throws
									// and the update fails with code 3. Consecutive entries whose
									// last 14 characters match pass 0. Only the final entry of
									// each run, and always the last entry overall, passes 1.
									String currentPathEndString = jsonArray.getJSONObject(i).getString("path").substring(jsonArray.getJSONObject(i).getString("path").length() - 14);
									String nextPathEndString = jsonArray.getJSONObject(i+1).getString("path").substring(jsonArray.getJSONObject(i+1).getString("path").length() - 14);
									if (currentPathEndString.equals(nextPathEndString)) {
										isPersistence = 0;
									} else {
										isPersistence = 1;
									}
								} else {
									isPersistence = 1;
								}
								
								Logs.d("current-----" + (System.currentTimeMillis()/100));
								boolean state = downloadDataZip(jsonObject.getString("path"), isPersistence);
								// Checked before the result, so a cancelled file, which returns
								// false, leaves the loop without an error dialog. DOWN_FINISH is
								// then still sent after the loop.
								if (interceptFlag) {
									break;
								}
								if (state) {
									BasicUtils.sendMessageHandler(processHandler, DOWN_UPDATE);
								} else {
									// Any failed file stops the remaining downloads and leads to
									// message 3.
									throw new Exception("Connection error");
								}
							}
							BasicUtils.sendMessageHandler(processHandler, DOWN_FINISH);
						} catch (JSONException e) {
							e.printStackTrace();
							Logs.e(e, "");
							BasicUtils.sendMessageHandler(processHandler, 3);
						} catch (Exception e) {
							e.printStackTrace();
							Logs.e(e, "");
							BasicUtils.sendMessageHandler(processHandler, 3);
						}
						
					};
				}.start();
			}
		});
		
		builderNotice.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog noticeDialog = builderNotice.create();
		WindowManager.LayoutParams params = noticeDialog.getWindow().getAttributes();
		// The height is in pixels. The dialog cannot be closed with the back key, so the user must
		// pick one of the two buttons.
		params.height = 200;
		noticeDialog.getWindow().setAttributes(params);
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}
	
	 @SuppressLint("HandlerLeak")
	private Handler processHandler = new Handler() {
	       @Override
	       public void handleMessage(Message msg) {
	           switch (msg.what) {
		           case DOWN_UPDATE:
		        	   	Logs.d("progress--" + progress);
			            // Shows the percentage the worker computed before the file that just
			            // finished.
			            mProgress.setProgress(progress);
			            try {
			            	updateCurrentTextView.setText("正在下载并更新本地数据包：");
							// Same thousands-with-one-decimal format as the confirm button,
							// applied to the bytes counted so far.
							updateTotalTextView.setText((currentDownload/1000) + "." + ((currentDownload / 100) - (currentDownload/1000 * 10)) +"KB/");
				            updatePercentTextView.setText(BasicUtils.convertStringToInt(totalDownload)/1000 + "." + ((BasicUtils.convertStringToInt(totalDownload) / 100 ) - (BasicUtils.convertStringToInt(totalDownload)/1000 * 10)) + "KB");
						} catch (Exception e) {
							e.printStackTrace();
						}
		           		break;
		           case DOWN_FINISH:
	    	   			mProgress.setProgress(100);
			            // The dialog is not dismissed; its cancel button is relabelled so the user
			            // closes it.
			            progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("完成");
			            // Tells RealTimeCollectFragment with code 1 that new data has been loaded.
			            BasicUtils.sendMessageHandler(RealTimeCollectFragment.updateHandler, 1);
		           		break;
		           case 3:
		           		// On failure the progress dialog is closed and a separate error dialog
		           		// takes its place.
		           		progressDialog.dismiss();
		           		AlertDialog.Builder errorBuilder = new AlertDialog.Builder(context);
						errorBuilder.setTitle("更新失败");
						errorBuilder.setMessage("网路异常，请重试下载");
						errorBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
								
							}
						});
						errorBuilder.create().show();
		           		break;
	           }
	           super.handleMessage(msg);
	       }
	};
}
