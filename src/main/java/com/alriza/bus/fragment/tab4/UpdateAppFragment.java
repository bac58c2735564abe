/*
 * Shows a dialog that downloads a package file from a given URL with a progress bar, then hands
 * the file to the system installer. newInstance stores the URL and message as arguments. onCreate
 * reads them and creates the download task, onStart runs it, and the Cancel button or detaching
 * cancels it. The task writes new.apk into the external cache directory and reports byte counts to
 * the progress bar. When it finishes, it dismisses the dialog and launches an install intent if a
 * file was produced.
 */
package com.alriza.bus.fragment.tab4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.alriza.bus.R;
import com.alriza.bus.util.DeviceInfo;
import com.alriza.bus.util.S;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppFragment extends DialogFragment {

    private static final String ARG_URL = "param1";
    private static final String ARG_MESSAGE = "param2";

    private String mUrl;
    private String mMessage;
    private ProgressBar progressBar;
    /**
     * An AsyncTask can run only once. It is created in onCreate only when arguments exist, and set
     * to null after completion or detach.
     */
    private FileLoader mFileLoader;

    private OnFragmentInteractionListener mListener;

    public UpdateAppFragment() {
        // Required empty public constructor
    }

    public static UpdateAppFragment newInstance(String url, String message) {
        UpdateAppFragment fragment = new UpdateAppFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
            mMessage = getArguments().getString(ARG_MESSAGE);
            mFileLoader=new FileLoader();
        }

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("版本更新");
        builder.setMessage(mMessage);
        View rootView= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_update_app,null);
        progressBar= (ProgressBar) rootView.findViewById(R.id.progressBar1);
        builder.setView(rootView);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) makes isCancelled true, which stops the read loop, and interrupts
                // the worker. The task then gets onCancelled instead of onPostExecute, so no
                // install starts.
                mFileLoader.cancel(true);
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // start the download only once, not again on every return to the foreground
        if (mFileLoader != null && mFileLoader.getStatus() == AsyncTask.Status.PENDING) {
            mFileLoader.execute(mUrl);
        }
    }

    @Override
    public void onDetach() {
        // Cancelling here stops the task from touching the views of a detached fragment.
        if(mFileLoader!=null){
            mFileLoader.cancel(true);
            mFileLoader=null;
        }
        super.onDetach();
        mListener = null;
    }



    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    class FileLoader extends AsyncTask<String,Integer,File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download starts, so a reused progress bar starts
            // from zero.
            progressBar.setProgress(0);
        }

        @Override
        protected File doInBackground(String... params) {

            FileOutputStream out=null;
            try {
                URL url = new URL(params[0]);
                final HttpURLConnection urlConnection= (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.setConnectTimeout(10*1000);
                urlConnection.setReadTimeout(10*1000);
                urlConnection.setRequestProperty("Connection", "Keep-Alive");      //设置请求过的头语句
                urlConnection.setRequestProperty("Charset", "UTF-8");
                urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate"); //设置接收数据的格式
                urlConnection.setRequestProperty("APPVERSION", DeviceInfo.getVersion(getActivity()));
                urlConnection.setRequestProperty("vtoken", DeviceInfo.getVtoken(getActivity()));
                urlConnection.connect();
                final InputStream in = urlConnection.getInputStream();
                final File apkFile = new File(getContext().getExternalCacheDir()+ File.separator + "new.apk");
                out = new FileOutputStream(apkFile);

                // getContentLength returns -1 when the server sends no length, and that value is
                // passed on as the progress maximum.
                int bytetotal = urlConnection.getContentLength();
                int bytesum = 0;
                int byteread ;
                byte[] buffer = new byte[8192];
                // Reads in 8192-byte chunks and checks for cancellation after each read. Example:
                // a 20000-byte body reports 8192, 16384 and then 20000.
                while((byteread = in.read(buffer)) != -1&&!isCancelled()){
                    bytesum += byteread;
                    publishProgress(bytesum, bytetotal);
                    out.write(buffer, 0, byteread);
                }
                out.flush();
                in.close();


                // Any exception on the way skips this return and ends in null, which onPostExecute
                // treats as no file.
                return apkFile;

            } catch (Exception e) {
                S.i(e);
            } finally {
                // The output stream is closed on both the success and failure paths.
                if(out!=null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        S.i(e);

                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // Removes "tem.db" from the app's private files directory whether or not the download
            // succeeded.
            getContext().deleteFile("tem.db");
            mFileLoader=null;

            dismiss();
            if(file!=null){
                Intent installAPKIntent;
                Uri apkUri;
                // From Android N, passing a file URI to another app throws
                // FileUriExposedException. A FileProvider content URI with a read grant is used
                // instead, and its authority must match the provider declared for the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    apkUri= FileProvider.getUriForFile(getActivity(),  "com.alriza.bus.fileProvider", file);
                    installAPKIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    installAPKIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    apkUri = Uri.fromFile(file);
                    installAPKIntent = new Intent(Intent.ACTION_VIEW);
                    installAPKIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                installAPKIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                startActivity(installAPKIntent);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the bytes read so far and values[1] is the total from getContentLength.
            progressBar.setMax(values[1]);
            progressBar.setProgress(values[0]);
        }
    }
}
