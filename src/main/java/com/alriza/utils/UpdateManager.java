/*
 * Offers an update with the caller's message, and on confirmation downloads the package in the
 * background while a progress dialog shows the byte count. The finished file goes to the system
 * installer through a FileProvider content URI; a cancelled or failed download just closes the
 * dialog. checkUpdateInfo is the entry point and must run on the main thread, since it builds
 * dialogs and starts an AsyncTask.
 */
package com.alriza.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The new app version: asks, downloads the package from the same address as the current version's
 * AboutActivity, then hands it to the installer.
 */
public class UpdateManager {

    private static final String APK_URL = "http://app.example/download/android.php";

    /**
     * Used for the dialogs, the cache folder, the FileProvider URI and starting the installer.
     */
    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void checkUpdateInfo(String message) {
        new AlertDialog.Builder(context)
                .setTitle("软件版本更新")
                .setMessage(message)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDownloadDialog();
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void showDownloadDialog() {
        final ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("软件版本更新")
                .setView(progress)
                .setCancelable(false)
                .create();
        // Yields the downloaded file, or null when the download failed or was cancelled.
        final AsyncTask<Void, Integer, File> task = new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(APK_URL).openConnection();
                    InputStream in = conn.getInputStream();
                    // A fixed name, so each download overwrites the previous package.
                    File apk = new File(context.getExternalCacheDir(), "new.apk");
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    // total is the Content-Length and sum the bytes so far; a 20000-byte reply
                    // read in 8192-byte chunks reports 8192, 16384, then 20000 of 20000.
                    int total = conn.getContentLength(), sum = 0, n;
                    while ((n = in.read(buf)) > 0 && !isCancelled()) {
                        out.write(buf, 0, n);
                        sum += n;
                        publishProgress(sum, total);
                    }
                    out.close();
                    in.close();
                    // A cancelled download returns null, so no install is offered for a partial
                    // file.
                    return isCancelled() ? null : apk;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                progress.setMax(values[1]);
                progress.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(File apk) {
                dialog.dismiss();
                if (apk != null) {
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover the external cache folder, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(context, "com.alriza.bus.fileProvider", apk);
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // The read grant lets the installer open the content URI; NEW_TASK allows
                    // starting it from a context that is not an activity.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Interrupts the worker; a cancelled AsyncTask calls onCancelled instead of
                // onPostExecute, and the button press itself closes the dialog.
                task.cancel(true);
            }
        });
        dialog.show();
        task.execute();
    }
}
