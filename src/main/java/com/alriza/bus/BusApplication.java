/*
 * Application entry point that sets up the HTTP layer with the installed version, initialises the
 * Sugar ORM context and installs a crash handler. The handler replaces the default
 * uncaught-exception handler. It writes a report of device details plus the full stack trace to a
 * timestamped file in a cache directory, then passes the exception on to the handler it replaced.
 * MultiDex is installed while the base context is attached, before onCreate runs.
 */
package com.alriza.bus;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.alriza.constants.CommonApp;
import com.orm.SugarContext;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.util.S;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class BusApplication extends CommonApp {

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is assigned before init, which receives the version string for the HTTP
        // layer.
        HttpService.context = getApplicationContext();
        HttpService.init(getAppVersion());
        SugarContext.init(this);
        new CrashHandler(this, getCacheDir().getPath());
    }

    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    /**
     * Falls back to "3.0" when the package lookup throws, so init gets that default instead of
     * nothing.
     */
    private String getAppVersion(){
        String version = "3.0";
        try {
            PackageInfo info = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            S.i(e);
        }
        return version;
    }

    class CrashHandler implements Thread.UncaughtExceptionHandler{
        public CrashHandler(Context context, String path){
            mContext = context;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Keeping the previous handler lets uncaughtException pass the crash on after the
            // report is written.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        private Thread.UncaughtExceptionHandler mDefaultHandler;
        private Context mContext;

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // The report is written first; delegating afterwards lets the default handling still
            // run.
            handleException(ex);
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }

        private boolean handleException(Throwable ex) {
            if (ex == null)
                return false;
            Throwable cause;
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            cause = ex.getCause();
            // printStackTrace already includes the cause chain, so each cause also appears a
            // second time as its own trace after the full one.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String result = writer.toString();
            StringBuffer sb = new StringBuffer();
            ContentValues values = collectDeviceInfo(mContext);

            // Device details go first, formatted by ContentValues.toString, followed by the
            // traces.
            sb.append(values.toString());
            sb.append(result);
            if (!getCacheDir().exists()) {
                getCacheDir().mkdirs();
            }
            // The report goes to the external cache (the internal one while that is unavailable)
            // under a millisecond timestamp name, so each crash gets its own file.
            File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            String path = dir.getAbsolutePath() + File.separator + getFileName();
            FileWriter fos = null;
            try {
                fos = new FileWriter(new File(path));
                fos.write(sb.toString());
                fos.flush();
            } catch (Exception e) {
                S.i(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        S.i(e);
                    }
                }
            }
            return true;
        }

        /**
         * A clock reading of 1234567890123 ms gives "1234567890123.crash".
         */
        private String getFileName() {
            long timestamp = System.currentTimeMillis();
            return timestamp + ".crash";
        }

        private ContentValues collectDeviceInfo(Context ctx) {
            ContentValues values = new ContentValues();
            // Model and SDK level are added in the same try, after the package lookup. If that
            // lookup throws, they are missing and the returned values are empty.
            try {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
                values.put("APP_version:", pi.versionName);

                values.put("Model:", Build.MODEL);
                values.put("SDK_INT:", Build.VERSION.SDK_INT);
            } catch (Exception e) {
                S.i(e);
            }
            return values;
        }
    }
}
