/*
 * Shows a dialog with a progress bar while an AsyncTask downloads the line database from the URL
 * passed to newInstance. The download goes into a temporary file in the app's private files
 * directory. That file reaches DBChecker.copyDB only if the task was not cancelled and, when the
 * server gave a length, the whole body arrived. onCreate builds the task and onStart runs it once.
 * The Cancel button and onDetach cancel it, and onPostExecute clears the field and closes the
 * dialog. Progress travels from the worker thread through publishProgress to the bar found in
 * onCreateDialog.
 */
package com.alriza.bus.fragment.tab4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.alriza.bus.R;
import com.alriza.bus.util.DBChecker;
import com.alriza.bus.util.DeviceInfo;
import com.alriza.bus.util.S;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载离线数据：线路数据库先下载到临时文件tem.db，完整下载后再替换qingdaobus.db
 */
public class UpdateDBFragment extends DialogFragment {

    private static final String ARG_URL = "param1";
    private static final String TEM_DB = "tem.db";

    private String mUrl;
    private ProgressBar progressBar;
    /**
     * Null when the fragment has no arguments, after the task finished, or after detach; every use
     * checks for null first.
     */
    private FileLoader mFileLoader;

    public UpdateDBFragment() {
    }

    /**
     * Keeping the URL in the arguments Bundle lets it come back in onCreate when the system
     * recreates the fragment.
     */
    public static UpdateDBFragment newInstance(String url) {
        UpdateDBFragment fragment = new UpdateDBFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
            // A fragment made through the empty constructor without arguments gets no task and
            // downloads nothing.
            mFileLoader = new FileLoader();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("离线数据");
        builder.setMessage("正在下载线路数据");
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_update_app, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        builder.setView(rootView);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mFileLoader != null) {
                    mFileLoader.cancel(true);
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and an AsyncTask can be executed only
        // once, so the PENDING check starts it the first time and skips it afterwards.
        if (mFileLoader != null && mFileLoader.getStatus() == AsyncTask.Status.PENDING) {
            mFileLoader.execute(mUrl);
        }
    }

    @Override
    public void onDetach() {
        if (mFileLoader != null) {
            // Once the task is cancelled, onPostExecute does not run against a detached fragment;
            // clearing the field also stops onStart from starting anything.
            mFileLoader.cancel(true);
            mFileLoader = null;
        }
        super.onDetach();
    }

    class FileLoader extends AsyncTask<String, Integer, Boolean> {

        private Context context;
        private File temFile;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute(), while the fragment is attached; the
            // application context is kept so the worker thread does not hold the activity.
            context = getContext().getApplicationContext();
            temFile = context.getFileStreamPath(TEM_DB);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FileOutputStream out = null;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                urlConnection.setConnectTimeout(10 * 1000);
                urlConnection.setReadTimeout(10 * 1000);
                urlConnection.setRequestProperty("APPVERSION", DeviceInfo.getVersion(context));
                urlConnection.setRequestProperty("vtoken", DeviceInfo.getVtoken(context));
                InputStream in = urlConnection.getInputStream();
                out = new FileOutputStream(temFile);
                // This is -1 when the server sends no length; then the completeness check below is
                // skipped and the bar's maximum is never set.
                int bytetotal = urlConnection.getContentLength();
                int bytesum = 0;
                int byteread;
                byte[] buffer = new byte[8192];
                // Cancellation is seen only between 8 KB reads, leaving a partial temp file that
                // the checks below discard.
                while ((byteread = in.read(buffer)) != -1 && !isCancelled()) {
                    bytesum += byteread;
                    publishProgress(bytesum, bytetotal);
                    out.write(buffer, 0, byteread);
                }
                in.close();
                out.close();
                // Nulled so the finally block does not close the stream a second time.
                out = null;
                // 取消或下载不全时保留原数据库
                if (isCancelled() || (bytetotal > 0 && bytesum != bytetotal)) {
                    // E.g. a declared 500000 bytes with only 480000 read returns false and keeps
                    // the current database.
                    return false;
                }
                new DBChecker(context).copyDB(temFile);
                return true;
            } catch (Exception e) {
                S.i(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        S.i(e);
                    }
                }
                // Runs after a successful copy as well, so the temp file never outlives the task.
                temFile.delete();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is not looked at: success and failure close the dialog the same way.
            // Allowing state loss avoids an exception when the activity has already saved its
            // state.
            mFileLoader = null;
            dismissAllowingStateLoss();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[1] > 0) {
                // Values arrive as (bytes read, total); without a known total only the progress
                // moves.
                progressBar.setMax(values[1]);
            }
            progressBar.setProgress(values[0]);
        }
    }
}
