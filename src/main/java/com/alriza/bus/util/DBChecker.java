/*
 * Copies a bundled SQLite database from the app's assets into the app's database directory. The
 * copy happens when the app's versionCode differs from the version recorded in the DB_config
 * preferences. checkDB compares the two and runs the copy on an AsyncTask. The caller hears back
 * through a Callback: onError from the background thread if opening or copying fails, then
 * onFinish(true) on the main thread whether or not an error was reported. The copyDB overloads
 * turn a file, an asset name or a stream into one stream copier. That copier replaces the existing
 * database file and records a copy timestamp.
 */
package com.alriza.bus.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBChecker {

    private  Context mContext;
    /**
     * Despite its name, it holds the database versionCode last read by getDBVersion, not a time.
     */
    private  long LAST_DB_UPDATE_TIME = 0;// 数据库更新时间

    /**
     * onError receives the exception's toString() on the background thread; onFinish runs later on
     * the main thread.
     */
    public interface Callback {


        public void onError(String e);
        public void onFinish(boolean result);
    }

    public DBChecker(Context context) {

        this.mContext = context;
    }

    public void  checkDB(final Callback listener){
        // Falls back to 1 if the package lookup fails, so a stored version of 1 then skips the
        // copy.
        int app_version = 1;
        try {
            app_version = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: a stored 0 (no key yet) differs from versionCode 12, so the copy runs and 12 is
        // stored. A later call with versionCode 12 does nothing and never invokes the callback.
        if(getDBVersion() != app_version){
            final int version = app_version;
            // execute runs doInBackground on AsyncTask's default serial executor and onPostExecute
            // on the main thread, with the listener as the single parameter.
            AsyncTask<Callback, Integer, Callback> asyncTask =new AsyncTask<Callback,Integer,Callback>() {
                @Override
                protected Callback doInBackground(Callback... callbacks) {
                    try {
                        copyDB("qingdaobus.db");
                        // Stored as the database's version once the copy is made, so later checks
                        // copy again only when the app's versionCode changes.
                        mContext.getSharedPreferences("DB_config", Context.MODE_PRIVATE).edit().putLong("dbversion", version).commit();
                    } catch (Exception e) {
                        // An exception from opening the asset lands here and skips storing the
                        // version, so the next checkDB tries again. copyDB(InputStream) handles
                        // its own I/O errors without throwing.
                        S.i(e);
                        if (callbacks[0] != null) {
                            callbacks[0].onError(e.toString());
                        }

                    }
                    // Passed on to onPostExecute; a null listener skips both callbacks.
                    return callbacks[0];
                }

                @Override
                protected void onPostExecute(Callback callback) {
                    super.onPostExecute(callback);
                    if (callback != null) {
                        callback.onFinish(true);
                    }
                }
            };
            asyncTask.execute(listener);


        }
    }


    /**
     * Returns 0 when dbversion has never been stored, and caches the value in the field.
     */
    private final long getDBVersion() {
        LAST_DB_UPDATE_TIME = mContext.getSharedPreferences("DB_config", Context.MODE_PRIVATE)
                .getLong("dbversion", 0);
        return LAST_DB_UPDATE_TIME;
    }

    public void copyDB(File file) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        copyDB(fis);
    }

    /**
     * Throws if no asset has this name, which sends checkDB to its error path.
     */
    public void copyDB(String assetDBname) throws Exception {
        InputStream is = mContext.getAssets().open(assetDBname);
        copyDB(is);
    }

    /**
     * The target is always qingdaobus.db in the app's database directory, whatever the source.
     */
    public void copyDB(InputStream is) {
        String destPath = mContext.getDatabasePath("qingdaobus.db").getAbsolutePath();
        File dbFile = new File(destPath);
        // Creates the missing parent directory so that FileOutputStream can create the file.
        if (!dbFile.getParentFile().exists()) {
            File parent = new File(dbFile.getParentFile().getPath());
            parent.mkdirs();
        }
        // On the early return below, neither a copy nor a timestamp is written.
        if (dbFile.exists()) {
            boolean delete = dbFile.delete();
            if (!delete) {
                //旧数据库删除失败时不复制
                return;
            }
        }

        int len = 0;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dbFile);
            // Copies in 8 KB chunks. read returns -1 at the end of the stream, and only the first
            // len bytes of each chunk are written.
            byte[] buffer = new byte[8192];
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            is.close();
            fos.flush();
            // Stored in seconds under last_db_update_time, a key separate from dbversion, and
            // reached only after the whole stream was written and flushed.
            saveDBUpdateTime(System.currentTimeMillis() / 1000);
        } catch (FileNotFoundException e) {
            S.i(e);
        } catch (IOException e) {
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
    }

    /**
     * commit() writes synchronously and runs on whichever thread called copyDB; in checkDB that is
     * the background thread.
     */
    public final void saveDBUpdateTime(long timeStamp) {
        mContext.getSharedPreferences("DB_config", Context.MODE_PRIVATE).edit().putLong("last_db_update_time", timeStamp).commit();
    }

}
