/*
 * Shows a progress dialog for a data update that the user cannot cancel, and redraws it from
 * messages posted to processHandler. showDownloadDialog inflates the layout and stores the bar,
 * the three labels and the dialog in static fields. It must run before any message arrives,
 * because every handler case dereferences those fields, and a later instance's call replaces the
 * earlier views. Other code writes the progress value or the count strings through the static
 * setters, then sends one of the six codes returned by the code getters.
 */
package com.alriza.utils.commonUtils.uiUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.bus.R;
import com.alriza.fragments.MoreInfoFragment;
import com.alriza.fragments.RealTimeCollectFragment;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;

public class CustomProgressDialog {

	/**
	 * 进度条
	 */
	private static final int DOWN_UPDATE = 1;
	/**
	 * 完成
	 */
	private static final int DOWN_FINISH = 2;
	/**
	 * 下载时候exception
	 */
	private static final int DOWN_ERROR = 3;

	/**
	 * DOWN_INIT resets the counters, DOWN_PROGRESS recomputes the percentage from the current and
	 * total strings, and DOWN_FINISH_COUNT shows completion with the total count.
	 */
	private static final int DOWN_INIT = 4;
	private static final int DOWN_PROGRESS = 5;
	private static final int DOWN_FINISH_COUNT = 6;
	private static AlertDialog.Builder builder;
	private static  AlertDialog  alertProgressDialog;
	private static  ProgressBar mProgress;
	private static  TextView updatePercentTextView;
	private static  TextView updateCurrentTextView;
	private static  TextView updateTotalTextView;
	private Context context;
	private static String currentDownload="0";
	/**
	 * The counts are kept as strings and are parsed only in DOWN_PROGRESS.
	 */
	private static String totalDownload="2";
	private static String percentDownload="0";
	//下载进度值初始为0;
	private static int progress=0;
  
	
	/**
	 * Only the context belongs to each instance; the dialog inflates its layout with it and the
	 * error toast uses it.
	 */
	public CustomProgressDialog(Context context){
		this.context=context;
	}

	public void showDownloadDialog() {
		// 构造数据下载对话框
		builder = new AlertDialog.Builder(context);
		// 自定义dialog
		View v = LayoutInflater.from(context).inflate(R.layout.progress_update, null);
		// 渲染进度条
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		// 下载时百分比显示
		updatePercentTextView = (TextView) v.findViewById(R.id.updatePercentTextView);
		//下载更新中提示
		updateCurrentTextView=(TextView) v.findViewById(R.id.updateCurrentTextView);
		//总个数
		updateTotalTextView=(TextView) v.findViewById(R.id.updateTotalTextView);
		builder.setTitle("数据更新");
		builder.setView(v);
		// setCancelable(false) blocks back-press and outside taps, so this button is the user's
		// only way to close the dialog. After completion the same button reads 完成, and pressing it
		// still sets MoreInfoFragment.interceptFlag.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MoreInfoFragment.interceptFlag=true;
				Logs.d("interceptFlag     "+MoreInfoFragment.interceptFlag);
			}
		});
		alertProgressDialog = builder.create();
		alertProgressDialog.setCancelable(false);
		alertProgressDialog.show();
	}

	public static  AlertDialog.Builder getBuilder() {
		return builder;
	}

	public static void setBuilder(AlertDialog.Builder builder) {
		CustomProgressDialog.builder = builder;
	}

	public static AlertDialog getAlertProgressDialog() {
		return alertProgressDialog;
	}

	public static void setAlertProgressDialog(AlertDialog alertProgressDialog) {
		CustomProgressDialog.alertProgressDialog = alertProgressDialog;
	}

	public static ProgressBar getmProgress() {
		return mProgress;
	}

	public static void setmProgress(ProgressBar mProgress) {
		CustomProgressDialog.mProgress = mProgress;
	}

	public static TextView getUpdatePercentTextView() {
		return updatePercentTextView;
	}

	public static void setUpdatePercentTextView(TextView updatePercentTextView) {
		CustomProgressDialog.updatePercentTextView = updatePercentTextView;
	}

	public static TextView getUpdateCurrentTextView() {
		return updateCurrentTextView;
	}

	public static void setUpdateCurrentTextView(TextView updateCurrentTextView) {
		CustomProgressDialog.updateCurrentTextView = updateCurrentTextView;
	}

	public static TextView getUpdateTotalTextView() {
		return updateTotalTextView;
	}

	public static void setUpdateTotalTextView(TextView updateTotalTextView) {
		CustomProgressDialog.updateTotalTextView = updateTotalTextView;
	}

	public static int getDownUpdate() {
		return DOWN_UPDATE;
	}

	public static int getDownFinish() {
		return DOWN_FINISH;
	}

	public static int getDownError() {
		return DOWN_ERROR;
	}

	public static int getDownInit() {
		return DOWN_INIT;
	}

	public static int getDownProgress() {
		return DOWN_PROGRESS;
	}

	public static int getDownFinishCount() {
		return DOWN_FINISH_COUNT;
	}
	public static String getCurrentDownload() {
		return currentDownload;
	}

	public static void setCurrentDownload(String currentDownload) {
		CustomProgressDialog.currentDownload = currentDownload;
	}

	public static String getTotalDownload() {
		return totalDownload;
	}

	public static void setTotalDownload(String totalDownload) {
		CustomProgressDialog.totalDownload = totalDownload;
	}

	public static String getPercentDownload() {
		return percentDownload;
	}

	public static void setPercentDownload(String percentDownload) {
		CustomProgressDialog.percentDownload = percentDownload;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	public static int getProgress() {
		return progress;
	}

	public static void setProgress(int progress) {
		CustomProgressDialog.progress = progress;
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * object, so construct it on the UI thread for the view updates to run there. Only msg.what is
	 * read; arg1, arg2 and obj are ignored.
	 */
	public Handler processHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWN_UPDATE:
				// 实时更新并且渲染进度条百分比
				mProgress.setProgress(progress);
				updatePercentTextView.setText(progress + "%");
				break;
			case DOWN_FINISH:
				// 进度条下载到头,下载完成
				mProgress.setProgress(100);
				updatePercentTextView.setText("100%");
				updateCurrentTextView.setText("更新完成：");
				// getButton returns the button only once the dialog has been shown, which
				// showDownloadDialog has already done.
				alertProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText("完成");
				// Completion is forwarded as code 1 to RealTimeCollectFragment.updateHandler;
				// DOWN_FINISH_COUNT sends the same code.
				BasicUtils.sendMessageHandler(RealTimeCollectFragment.updateHandler, 1);
				break;
			case DOWN_ERROR:
				// 错误提示
				alertProgressDialog.dismiss();
				Toast.makeText(context, "网路异常,请重试下载", Toast.LENGTH_SHORT).show();
				break;
			case DOWN_INIT:
				// totalDownload is left unchanged, so the total label already shows the expected
				// count before the first DOWN_PROGRESS.
				progress=0;
				currentDownload="0";
				mProgress.setProgress(progress);
				updatePercentTextView.setText(progress + "%");
				updateCurrentTextView.setText("正在更新数据包...：");
				updateTotalTextView.setText(totalDownload);
				break;
			case DOWN_PROGRESS:
				// Casting the first operand to float makes this a float division. With counts 3
				// and 4 it gives 0.75, times 100 is 75, whereas integer division would give 0 at
				// every partial step. The int cast truncates, so 2 of 3 gives 66.666… and shows
				// 66.
				progress=(int)((float)BasicUtils.convertStringToInt(currentDownload)/BasicUtils.convertStringToInt(totalDownload)*100.0F);
				mProgress.setProgress(progress);
				Logs.d("js----"+currentDownload+"   "+totalDownload+"   "+progress);
				updatePercentTextView.setText(progress + "%");
				// By this point the bar and percentage are already drawn, so an exception from the
				// labels is only printed.
				try {
					updateCurrentTextView.setText("正在更新数据包："+currentDownload+"/");
				    updateTotalTextView.setText(totalDownload);
				    updateTotalTextView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				break;
			case DOWN_FINISH_COUNT:
				// Unlike DOWN_FINISH, this shows the total in the status label and makes the
				// negative button visible again.
				mProgress.setProgress(100);
				updatePercentTextView.setText("100%");
				updateCurrentTextView.setText("更新完成："+totalDownload+"/");
				alertProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText("完成");
				alertProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
				BasicUtils.sendMessageHandler(RealTimeCollectFragment.updateHandler, 1);
				break;
			default:
				break;

			}
		}
	};

	public Handler getProcessHandler() {
		return processHandler;
	}

	public void setProcessHandler(Handler processHandler) {
		this.processHandler = processHandler;
	}
}
