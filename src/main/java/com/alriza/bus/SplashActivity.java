/*
 * Shows a splash screen that refreshes the local bus-route database and plays any currently valid
 * cached image ads, both at the same time, then opens MainActivity. On the first pre-draw it
 * starts three things together: a one-shot ad check, a background route update and a 3-second
 * launch message. Both background jobs report to the main thread through adHandler, which drives
 * the progress bar, plays ads one after another and makes the launch decision. The launch happens
 * only once both subscriptions have unsubscribed themselves and no ad is showing, so each
 * finishing path resends WHAT_LAUNCHE to check again. A click skips everything by cancelling both
 * jobs and launching at once.
 */
package com.alriza.bus;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alriza.bus.db.BusDB;
import com.alriza.bus.rhttp.ADInterface;
import com.alriza.bus.util.Constants;
import com.alriza.bus.util.DateHelper;
import com.alriza.bus.util.DeviceInfo;
import com.alriza.bus.util.S;
import com.alriza.bus.util.WRHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity implements View.OnClickListener
{
    
    /**
     * Key under which checkAD reads the ad list JSON from mCache.
     */
    public static final String AD_CACHE_FNAME = "AD_CACHE";
    public static final String BASE_URI = "qdbus://splash/";
    
    /**
     * Message codes handled by adHandler; progress messages carry the total size in arg1 and the
     * bytes received so far in arg2.
     */
    private final int WHAT_PROGRESS_START = 0;
    private final int WHAT_PROGRESS_UPDATE = 1;
    private final int WHAT_PROGRESS_FINISHED = 2;
    private final int WHAT_AD = 3;
    private final int WHAT_LAUNCHE = 6;
    
    private ViewGroup ad_container;
    private ViewGroup update_container;
    private ImageView iv_ad;
    private Button btn_offset;
    private ProgressBar pb;
    private Subscription dbSubscription;
    /**
     * Wall-clock millis of the first pre-draw; WHAT_PROGRESS_FINISHED measures elapsed time from
     * it to keep the splash up for at least 3 seconds.
     */
    private long LAUNCHE_TIME;
    
    /**
     * Fifteen placeholders, bound in order to the JSON fields routeid, station, time, station1,
     * time1, price, line, line1, line2, status, routename, groupname, segment, landmark and sort
     * in updateRoutes.
     */
    private final String sql = "insert into ROUTES (route_id,mainstop,worktime,minorstop,worktime1,price,line,line1,line2,status,route_name,group_name,segment,landmark,sort_num)values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
    /**
     * True from the first showAD until the ad queue empties or the user skips; while it is true,
     * WHAT_LAUNCHE does nothing.
     */
    private boolean isAdShowing = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-limits layout flag is applied only on API 19 and up, letting the splash draw
        // behind the system bars.
        if (Build.VERSION.SDK_INT >= 19)
        {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_splash);
        ad_container = (ViewGroup) findViewById(R.id.ad_container);
        update_container = (ViewGroup) findViewById(R.id.update_layout);
        iv_ad = (ImageView) findViewById(R.id.iv_ad);
        btn_offset = (Button) findViewById(R.id.btn_offset);
        pb = (ProgressBar) findViewById(R.id.progress);
        btn_offset.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Work starts on the first pre-draw rather than in onCreate, so the layout exists
                // before ads or progress touch it; removing the listener first keeps this to a
                // single run.
                btn_offset.getViewTreeObserver().removeOnPreDrawListener(this);
                LAUNCHE_TIME = System.currentTimeMillis();
                checkAD();
                updateRoutes();
                // Fallback launch after 3 seconds; it is ignored if either job is still subscribed
                // or an ad is showing, and in that case a later message resends it.
                adHandler.sendEmptyMessageDelayed(WHAT_LAUNCHE,3000);
                return true;
            }
        });
    }
    
    /**
     * Returns how long, in milliseconds, the next ad must wait. Example: showtime 5 with the image
     * already cached fades the ad in over 300 ms, starts the countdown at 5 and returns 5000. If
     * the cache file is missing, nothing is displayed and 0 is returned, so the next ad is tried
     * at once, yet isAdShowing stays true.
     */
    private int showAD(ADInterface.Result ad)
    {
        int delay = 0;
        isAdShowing = true;
        // The skip button is visible only for ads whose pic type is exactly "ad".
        btn_offset.setVisibility(TextUtils.equals(ad.getPic_type(),"ad") ? View.VISIBLE : View.INVISIBLE);
        int duration = ad.getShowtime();
        // The image file is looked up by the hash code of its Android picture URL; this method
        // only reads the cache and never downloads.
        String cachePath = Constants.getCachePath(this) + ad.getPic_android().hashCode() + ".jpg";
        final File file = new File(cachePath);
        if (file.exists())
        {
            ad_container.animate().alpha(1).setDuration(300).start();
            Glide.with(this).load(cachePath).into(iv_ad);
            timer.obtainMessage(0, duration, 0).sendToTarget();
            delay = duration * 1000;
        }
        return delay;
    }
    
    /**
     * On an io thread, first installs the bundled database when the app version is newer than the
     * recorded one, then pulls route changes from the server. Finally, on the main thread, it
     * marks itself done and posts WHAT_PROGRESS_FINISHED. The subscriber does not use the emitted
     * Boolean.
     */
    public void updateRoutes()
    {
        dbSubscription = Observable.create(new Observable.OnSubscribe<Boolean>()
        {
            @Override
            public void call(Subscriber<? super Boolean> subscriber)
            {
                try
                {
                    int appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    String dbversion = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getString("dbersion", "0");
                    // The stored version defaults to "0", so a fresh install always copies.
                    // Example: versionCode 12 against a stored "11" copies and then records "12",
                    // so the copy runs once per upgrade. A non-numeric stored value throws and
                    // ends with emitting false.
                    if (appVersion > Integer.parseInt(dbversion))
                    {
                        S.i("复制数据库！");
                        InputStream is = getAssets().open("qingdaobus.db");
                        String path = getDatabasePath("qingdaobus.db").getAbsolutePath();
                        File dbFile = new File(path);
                        if (!dbFile.getParentFile().exists())
                        {
                            File local = new File(dbFile.getParentFile().getPath());
                            local.mkdirs();
                        }
                        int len;
                        // Any existing database file is deleted and fully replaced by the asset
                        // copy, discarding rows added by earlier route updates.
                        if (dbFile.exists())
                        {
                            dbFile.delete();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(dbFile);
                        byte[] buffer = new byte[8192];
                        while ((len = is.read(buffer)) != -1)
                        {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        is.close();
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // The version is recorded only after the copy has closed without an
                        // exception, so an interrupted copy is retried on the next launch.
                        PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putString("dbersion", String.valueOf(appVersion)).commit();
                    }
                    subscriber.onNext(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    subscriber.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, Boolean>()
                {
                    @Override
                    public Boolean call(Boolean aBoolean)
                    {
                        // No observeOn comes before this map, so the download and database writes
                        // run on the same io thread as the copy, after it.
                        SQLiteDatabase db = null;
                        try
                        {
                            URL url = new URL("https://api.example/api_route.php");
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(3000);
                            conn.setDoOutput(false);
                            conn.setRequestProperty("APPVERSION", DeviceInfo.getVersion(SplashActivity.this));
                            conn.setRequestProperty("vtoken", DeviceInfo.getVtoken(SplashActivity.this));
                            conn.connect();
                            // The server's MD5 header is compared with the one saved after the
                            // last successful import, and equal values skip the download. When
                            // both are null, TextUtils.equals treats them as equal and nothing is
                            // fetched.
                            String md5 = conn.getHeaderField("MD5");
                            String db_md5 = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getString("route_update_data_md5", null);
                            if (!TextUtils.equals(md5, db_md5))
                            {
                                int len;
                                InputStream in = conn.getInputStream();
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                // Content length is -1 when the server does not send it, and that
                                // value becomes the progress bar maximum.
                                int fileSize = conn.getContentLength();
                                int received = 0;
                                byte[] buffer = new byte[8192];
                                // Progress goes to the main thread through adHandler because this
                                // loop runs off it.
                                adHandler.obtainMessage(WHAT_PROGRESS_START, fileSize, 0).sendToTarget();
                                while ((len = in.read(buffer)) != -1)
                                {
                                    received += len;
                                    out.write(buffer, 0, len);
                                    adHandler.obtainMessage(WHAT_PROGRESS_UPDATE, fileSize, received).sendToTarget();
                                }
                                in.close();
                                conn.disconnect();
                                // The whole body is buffered in memory and decoded with the
                                // platform default charset before parsing.
                                String data = out.toString();
                                db = BusDB.getDB(SplashActivity.this);
                                JSONArray jsonArray = new JSONArray(data);
                                db.beginTransaction();
                                // Inside one transaction, each route is replaced by deleting any
                                // row with its route_id and inserting the new one, so when ids
                                // repeat in the response the last one wins. A missing field makes
                                // getString throw.
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    String routeid = json.getString("routeid");
                                    db.execSQL("delete from ROUTES where route_id=?;", new String[]{routeid});
                                    db.execSQL(sql, new String[]{
                                            routeid,
                                            json.getString("station"),
                                            json.getString("time"),
                                            json.getString("station1"),
                                            json.getString("time1"),
                                            json.getString("price"),
                                            json.getString("line"),
                                            json.getString("line1"),
                                            json.getString("line2"),
                                            json.getString("status"),
                                            json.getString("routename"),
                                            json.getString("groupname"),
                                            json.getString("segment"),
                                            json.getString("landmark"),
                                            json.getString("sort")});
                                }
                                db.setTransactionSuccessful();
                                db.endTransaction();
                                out.close();
                                // The MD5 is saved last, so a failed parse or insert never records
                                // the new hash.
                                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putString("route_update_data_md5", md5).apply();
                            }
                        }
                        catch (Exception e)
                        {
                            // On any failure the saved hash is removed, forcing a full download on
                            // the next launch.
                            PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().remove("route_update_data_md5").apply();
                            e.printStackTrace();
                        }
                        finally
                        {
                            if (db != null && db.isOpen())
                            {
                                db.close();
                            }
                            // Returning from finally makes this map always emit true and discards
                            // any exception still pending from the catch block.
                            return true;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, Boolean>()
                {
                    @Override
                    public Boolean call(Throwable throwable)
                    {
                        throwable.printStackTrace();
                        // Errors that escape the stages above clear data_update_time in mCache and
                        // are turned into false, so the subscriber still runs.
                        mCache.remove("data_update_time");
                        return false;
                    }
                })
                .subscribe(new Action1<Boolean>()
                {
                    @Override
                    public void call(Boolean aBoolean)
                    {
                        // Unsubscribing here is what lets WHAT_LAUNCHE see the route job as done.
                        dbSubscription.unsubscribe();
                        adHandler.sendEmptyMessage(WHAT_PROGRESS_FINISHED);
                    }
                });
    }
    
    /**
     * Back presses are swallowed, so the splash can only be left through the launch logic.
     */
    @Override
    public void onBackPressed()
    {
    }
    
    @Override
    public void onClick(View v)
    {
        // Any click counts as a skip: both jobs are cancelled and every pending adHandler message
        // (ads, progress, delayed launch) is dropped. The launch is then requested straight away,
        // and it passes because both subscriptions are now unsubscribed and isAdShowing is false.
        super.onClick(v);
        if (!dbSubscription.isUnsubscribed())
        {
            dbSubscription.unsubscribe();
        }
        if (!subscriber.isUnsubscribed())
        {
            subscriber.unsubscribe();
        }
        adHandler.removeCallbacksAndMessages(null);
        isAdShowing = false;
        adHandler.sendEmptyMessage(WHAT_LAUNCHE);
    }
    
    @Override
    protected void onNetWorkStateChanged(NetWorkState state)
    {
        super.onNetWorkStateChanged(state);
    }
    
    /**
     * Reads the cached ad list, waits one second, then on the main thread keeps only ads whose
     * start and end bracket the current time before handing them to adHandler. The cache read
     * itself happens at call time on the calling thread, since just() takes an already evaluated
     * value; only the delay and the delivery are scheduled.
     */
    private void checkAD()
    {
        subscriber = Observable.just(mCache.getAsString(AD_CACHE_FNAME))
                .subscribeOn(Schedulers.io())
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, String>()
                {
                    @Override
                    public String call(Throwable throwable)
                    {
                        // Errors become null, which the subscriber treats like an empty cache.
                        return null;
                    }
                })
                .subscribe(new Action1<String>()
                {
                    @Override
                    public void call(String s)
                    {
                        // Unsubscribing first marks the ad check done for WHAT_LAUNCHE, whatever
                        // the outcome below.
                        subscriber.unsubscribe();
                        if (!TextUtils.isEmpty(s) && !s.equalsIgnoreCase("[]"))
                        {
                            try
                            {
                                ArrayList<ADInterface.Result> ads = new Gson().fromJson(s, new TypeToken<ArrayList<ADInterface.Result>>()
                                {
                                }.getType());
                                // Bounds are compared with the current time in seconds and are
                                // exclusive, so an ad whose start equals now is dropped.
                                long currentTime = System.currentTimeMillis() / 1000;
                                for (Iterator<ADInterface.Result> it = ads.iterator(); it.hasNext(); )
                                {
                                    ADInterface.Result ad = it.next();
                                    long startTime = DateHelper.getTimeFromString(ad.getStart());
                                    long endTime = DateHelper.getTimeFromString(ad.getEnd());
                                    if (startTime < currentTime && currentTime < endTime)
                                    {
                                        continue;
                                    }
                                    it.remove();
                                }
                                if (ads.size() > 0)
                                {
                                    // The layout switches to stable full-screen only when at least
                                    // one ad is going to be shown.
                                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                                    adHandler.obtainMessage(WHAT_AD, ads).sendToTarget();
                                }
                                else
                                {
                                    // With no valid ad, the skip button is hidden; an empty or
                                    // "[]" cache leaves the button untouched.
                                    btn_offset.setVisibility(View.INVISIBLE);
                                }
                            }
                            catch (Exception e)
                            {
                                // A parse error is only logged; no ad is shown, and the launch
                                // goes ahead through the other messages.
                                S.i(e);
                            }
                        }
                    }
                });
    }
    
    // Counts down the seconds left on the skip button once per second
    private WRHandler timer = new WRHandler(this)
    {
        @Override
        public void onMessage(Message msg)
        {
            // Each tick drops any pending tick first, so starting a new ad's countdown replaces
            // the previous one. Example: arg1 3 shows 3, then 2 and 1 a second apart; the tick
            // with 0 changes nothing, so the label stays at 1.
            switch (msg.what)
            {
                case 0:
                    removeMessages(0);
                    if (msg.arg1 > 0)
                    {
                        btn_offset.setText(getString(R.string.ad_offset, msg.arg1));
                        Message m = timer.obtainMessage(0, --msg.arg1, 0);
                        timer.sendMessageDelayed(m, 1000);
                    }
                    break;
            }
        }
    };
    
    private WRHandler adHandler = new WRHandler(this)
    {
        @Override
        public void onMessage(Message msg)
        {
            switch (msg.what)
            {
                case WHAT_PROGRESS_START:
                    // arg1 is the content length sent with WHAT_PROGRESS_START.
                    pb.setMax(msg.arg1);
                    break;
                case WHAT_PROGRESS_UPDATE:
                    pb.setProgress(msg.arg2);
                    break;
                case WHAT_PROGRESS_FINISHED:
                    update_container.setVisibility(View.GONE);
                    // Keeps the splash up for at least 3 seconds from the first pre-draw:
                    // finishing at 1200 ms delays the launch by 1800 ms, and finishing at 4000 ms
                    // launches at once.
                    long spendTime = System.currentTimeMillis() - LAUNCHE_TIME;
                    if (spendTime >= 3000)
                    {
                        adHandler.sendEmptyMessage(WHAT_LAUNCHE);
                    }
                    else
                    {
                        adHandler.sendEmptyMessageDelayed(WHAT_LAUNCHE, 3000 - spendTime);
                    }
                    break;
                case WHAT_AD:
                    // Any pending launch is cancelled while ads are cycling; the last WHAT_AD
                    // finds the list empty and sends its own launch.
                    removeMessages(WHAT_LAUNCHE);
                    ArrayList<ADInterface.Result> res = (ArrayList<ADInterface.Result>) msg.obj;
                    if (res.size() > 0)
                    {
                        // The same list is posted again, minus its head, after the returned delay.
                        // Example: two cached ads with showtimes 5 and 3 play for 5 s and then 3
                        // s, and the empty-list message arrives about 8 s after the first.
                        int duration = showAD(res.remove(0));
                        Message m = adHandler.obtainMessage(WHAT_AD, res);
                        adHandler.sendMessageDelayed(m, duration);
                    }
                    else
                    {
                        isAdShowing = false;
                        adHandler.sendEmptyMessage(WHAT_LAUNCHE);
                    }
                    break;
                case WHAT_LAUNCHE:
                    // Duplicate launch messages are collapsed. startActivity and finish run only
                    // when both jobs have unsubscribed and no ad is showing; otherwise the message
                    // is dropped and a later path must send it again.
                    removeMessages(WHAT_LAUNCHE);
                    if (dbSubscription.isUnsubscribed() && subscriber.isUnsubscribed() && !isAdShowing)
                    {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
