/*
 * Shows one bus route as a header plus one or two swipeable pages of stations. onCreate takes the
 * route id, either from a launching FavEntity or from a plain id, and fills the header from the
 * local ROUTES table. loadData then fetches route info from the network on an io thread, writes it
 * into the ROUTES and STATIONS tables, and rebuilds the pages through loadCacheData. loadCacheData
 * merges the database rows with cached JSON for "kuaiche" and "kongtiao" routes and with the saved
 * favorites. It fills pageData and pageTitle, which MyPagerAdapter reads, so the adapter is
 * attached only afterwards in onFinished. The app bar's scroll offset drives the header fade, the
 * title slide and the phone menu item, and the page fragments call back through
 * onFragmentInteraction and onFragmentResult.
 */
package com.alriza.bus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orm.SugarRecord;
import com.alriza.bus.db.BusDB;
import com.alriza.bus.db.ROUTES;
import com.alriza.bus.db.STATIONS;
import com.alriza.bus.entity.FastRouteEntity;
import com.alriza.bus.entity.FastStationEntity;
import com.alriza.bus.entity.StationEntity;
import com.alriza.bus.entity.sugar.FavEntity;
import com.alriza.bus.fragment.FragmentInteractionListener;
import com.alriza.bus.fragment.tab1.RouteActivity_StationsFragment;
import com.alriza.bus.rhttp.FastBusStationInterface;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.rhttp.RouteInfoInterface;
import com.alriza.bus.util.S;
import com.alriza.bus.view.ProgressLayout;
import com.alriza.bus.view.WQPagerTitleStrip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RouteActivity extends BaseActivity implements FragmentInteractionListener<StationEntity, Integer>, View.OnClickListener {
    /**
     * Route key for the network query and for every ROUTES and STATIONS query. It comes from the
     * FavEntity when one was passed in, otherwise from the "routeid" extra.
     */
    private String mRouteId;
    /**
     * The favorite this screen was opened from, or null when it was opened by route id. Every page
     * receives it as "launch_station", and it decides which page opens first.
     */
    private FavEntity favEntity;
    private WQPagerTitleStrip strip;
    private ViewPager viewPager;
    private TextView tv_price, tv_route_line, tv_time_up, tv_time_down,tv_title;
    private Toolbar toolbar;
    /**
     * Page selected once the adapter is set. It stays 0 unless a favorite was passed in, in which
     * case loadCacheData sets it to 0 or 1.
     */
    private int viewPagerLancheIndex = 0;
    private ProgressLayout progressLayout;
    private AppBarLayout appbar;
    private ImageView iv_logo;
    /**
     * Parallel to pageTitle and indexed by pager position. Both lists are cleared and refilled by
     * loadCacheData and read by MyPagerAdapter.
     */
    private List<RouteActivity_StationsFragment> pageData = new ArrayList<>();
    private List<String> pageTitle = new ArrayList<>();
    private LinearLayout header;
    private LinearLayout title_parent;
    private RelativeLayout title_container;
    /**
     * -1 means not measured yet. Otherwise it holds half of the width left over between
     * title_container and title_parent: this is how far the title slides sideways when the bar is
     * fully collapsed.
     */
    private int mTitleFlowDistance = -1;
    private String SERVER_PHONE;
    /**
     * Last vertical offset reported by the app bar: 0 when fully expanded, negative as it scrolls
     * up.
     */
    private int appbarOffset = 0;
    private FloatingActionButton fab;
    /**
     * Favorites of this route, keyed by the hashCode of trimmed route id + trimmed station id +
     * direction. mergeStation looks stations up with the same formula. Entries are only added, so
     * a later load overwrites the same keys.
     */
    private SparseArray<FavEntity> favMap = new SparseArray<>();

    /**
     * Opens the screen for a route id alone. No favorite is attached, so the first page opens.
     */
    public static final void launch(Context context, String routeId) {
        Intent intent = new Intent(context, RouteActivity.class);
        intent.putExtra("routeid", routeId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen from a saved favorite. onCreate prefers this "data" extra over "routeid".
     */
    public static void launch(Context context, FavEntity fav) {
        Intent intent = new Intent(context, RouteActivity.class);
        intent.putExtra("data", fav);
        context.startActivity(intent);
    }

    /**
     * The header is filled from the local database before any network call, so it shows at once.
     * loadData sits inside the same try, so if that query throws, the error is only logged and no
     * pages are ever built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        favEntity = getIntent().getParcelableExtra("data");
        if (favEntity != null) {
            mRouteId = favEntity.getRouteid();
        } else {
            mRouteId = getIntent().getStringExtra("routeid");
        }
        initView();
        List<ROUTES> res = new ArrayList<>();
        try {
            SQLiteDatabase db = BusDB.getDB(this);
            Cursor c = db.rawQuery("select *from ROUTES where route_id = ?;", new String[]{mRouteId});
            while (c.moveToNext()) {
                ROUTES route = new ROUTES(c);
                res.add(route);
            }
            c.close();
            db.close();
            // Only the first matching row is used; with no row the header stays as laid out.
            if (!res.isEmpty() && res.size() > 0) setHeaderData(res.get(0));
            loadData();
        } catch (Exception e) {
            S.i(e);
        }
    }

    /**
     * Looks up the views and wires the listeners. The page listener reads fab, which is assigned a
     * few lines further down; this works because the listener runs only after initView returns.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_route_line = (TextView) findViewById(R.id.tv_route_line);
        iv_logo = (ImageView) findViewById(R.id.iv_title);
        tv_time_up = (TextView) findViewById(R.id.tv_time_up);
        tv_time_down = (TextView) findViewById(R.id.tv_time_down);
        header = (LinearLayout) findViewById(R.id.c_header);
        title_parent = (LinearLayout) findViewById(R.id.title_parent);
        appbar = (AppBarLayout) findViewById(R.id.appbar);

        tv_title = (TextView) findViewById(R.id.tv_title);

        strip = (WQPagerTitleStrip) findViewById(R.id.pagerTitleStrip);
        strip.setItemListener(this);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change hides the fab again. onFragmentResult is what brings it
                // back.
                fab.setTranslationY(fab.getMeasuredHeight() + ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Before the first draw, moves the fab down by its height plus its bottom margin so it
        // starts hidden. The listener removes itself so this runs once, and returning false skips
        // that frame so the fab is never drawn at its resting place.
        fab.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                fab.getViewTreeObserver().removeOnPreDrawListener(this);
                fab.setTranslationY(fab.getMeasuredHeight() + ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin);
                return false;
            }
        });
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
        // id>:<position>", so this finds the fragment of the current page. The fab's view tag is
        // expected to hold the StationEntity to search for; a null page would throw here.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouteActivity_StationsFragment page = (RouteActivity_StationsFragment) getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());
                StationEntity stationEntity = (StationEntity) view.getTag();
                page.search(stationEntity);
            }
        });
        title_container = (RelativeLayout) findViewById(R.id.title_container);

        // Measures the slide distance once the views have sizes. Example: a container 1080 px wide
        // and a title_parent 600 px wide give (1080 − 600) / 2 = 240 px.
        title_container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mTitleFlowDistance == -1) {
                    mTitleFlowDistance = title_container.getMeasuredWidth() - title_parent.getMeasuredWidth();
                    mTitleFlowDistance = mTitleFlowDistance / 2;
                    title_container.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return false;
            }
        });
        // Menu refresh happens only when the offset really changes, so onPrepareOptionsMenu can
        // re-check whether the bar is fully collapsed.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (appbarOffset != verticalOffset) {
                    appbarOffset = verticalOffset;
                    invalidateOptionsMenu();
                }
                // Collapse fraction: 0 when expanded, 1 when collapsed. Example: app bar 600 px,
                // toolbar 168 px, offset −216 gives 216 / 432 = 0.5, so the header is drawn at
                // alpha 0.5 and the title slides half of mTitleFlowDistance.
                float rate = 1.0f * Math.abs(verticalOffset) / (appbar.getMeasuredHeight() - toolbar.getMeasuredHeight());
                if (mTitleFlowDistance != -1) {
                    header.setAlpha(1 - rate);
                    // The int cast truncates, so the toolbar gets the primary color only when rate
                    // reaches 1 and stays transparent at every partial offset.
                    toolbar.setBackgroundColor((int)rate==1?getResources().getColor(R.color.colorPrimary):0);
                    title_parent.setTranslationX(mTitleFlowDistance * rate);
                    if (rate == 1.0) {
                       // Fully collapsed, the title may use half the screen width; fully expanded,
                       // 150 px less. On a 1080 px screen that is 540 px and 390 px. It is set only
                       // when it changes: setMaxWidth lays out again, which reports the offset again.
                       if (tv_title.getMaxWidth() != getResources().getDisplayMetrics().widthPixels*1/2)
                       tv_title.setMaxWidth(getResources().getDisplayMetrics().widthPixels*1/2);
                    } else if (rate == 0f && tv_title.getMaxWidth() != getResources().getDisplayMetrics().widthPixels*1/2-150) {
                        tv_title.setMaxWidth(getResources().getDisplayMetrics().widthPixels*1/2-150);
                    }
                }
            }
        });
        progressLayout.init();
    }

    /**
     * Height of the app bar still showing below the toolbar. Example: 600 − 168 + (−216) = 216 px,
     * and 0 when fully collapsed.
     */
    public int getAppbarOffset() {

        return appbar.getHeight() - toolbar.getMeasuredHeight() + appbarOffset;

    }

    /**
     * Registered as the title strip's item listener. Views with ids 0 to 2 select that page, and
     * the fab id runs a search on the current page with the station held in the view's tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                break;
            case R.id.fab:
                pageData.get(viewPager.getCurrentItem()).search((StationEntity) v.getTag());
                break;
        }
    }

    @Override
    protected void onNetWorkStateChanged(NetWorkState state) {
        super.onNetWorkStateChanged(state);
        if (state != NetWorkState.STATE_DISABLE) {
        }
    }

    /**
     * The network reply must arrive within one second; a slower reply becomes an error and goes to
     * onErrorReturn. The result is kept in the inherited subscriber field.
     */
    private void loadData() {
        progressLayout.showProgress(true);
        subscriber = HttpService.call(RouteInfoInterface.class).query(mRouteId)
                .timeout(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        try {
                            // A failed update returns false, but the next step ignores the flag
                            // and loads from the database anyway. Whatever data is already stored
                            // still gets shown.
                            updateDB(s);
                            S.i("更新数据库成功！");
                        } catch (Exception e) {
                            S.i(e);
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, ROUTES>() {
                    @Override
                    public ROUTES call(Boolean aBoolean) {
                        // Runs on an io thread. An exception here, for example when the route has
                        // no ROUTES row, skips the subscriber's value and goes to onErrorReturn.
                        return loadCacheData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ROUTES>() {
                    // Runs on the main thread, so it may show the snackbar and the dialog. It
                    // calls loadCacheData again only for its side effect of filling pageData and
                    // pageTitle, and returns null so the header is left unchanged. The dialog
                    // appears only when that second load throws as well.
                    @Override
                    public ROUTES call(Throwable throwable) {
                        if (getNetWorkState() == NetWorkState.STATE_DISABLE)
                            showNetWorkSnackbar(R.id.coor);
                        try {
                            loadCacheData();
                        } catch (Exception e) {
                            S.i(e);
                            AlertDialog.Builder builder = new AlertDialog.Builder(RouteActivity.this);
                            builder.setMessage("请前去下载离线数据");
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        }

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ROUTES>() {
                    @Override
                    public void call(ROUTES routes) {
                        if (routes != null) setHeaderData(routes);
                        // Called for both the success path and the error path, so the progress
                        // view always closes and the adapter is always set.
                        RouteActivity.this.onFinished();
                    }
                });
    }

    /**
     * Builds a new adapter over the current pageData and pageTitle, so it must run after
     * loadCacheData has filled them. The starting page is selected only after the adapter is in
     * place.
     */
    private void onFinished() {
        progressLayout.showProgress(false);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(viewPagerLancheIndex);


    }

    /**
     * Below API 26 the title is capped at half the screen minus 150 px and ends with an ellipsis.
     * From API 26 it is capped at 400 px and auto-sizes uniformly from 10 to 18 in steps of 2,
     * where unit 2 is TypedValue.COMPLEX_UNIT_SP.
     */
    private void setHeaderData(final ROUTES route) {
        if (route != null) {
            if(Build.VERSION.SDK_INT<26){
                tv_title.setMaxWidth(getResources().getDisplayMetrics().widthPixels*1/2-150);
                tv_title.setEllipsize(TextUtils.TruncateAt.END);
            }else{
                tv_title.setMaxWidth(400);
                tv_title.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                tv_title.setAutoSizeTextTypeUniformWithConfiguration(10, 18, 2, 2);
            }
            tv_title.setText(route.getRoute_name());
            tv_price.setText(route.getPrice());
            // The group code picks both the logo and the number the phone menu item dials. Any
            // other code leaves both as they were, and SERVER_PHONE stays null if none has been
            // set.
            if (TextUtils.equals("gj", route.getGroup_name())) {
                iv_logo.setImageResource(R.mipmap.ic_gj_small);
                SERVER_PHONE = "85929111";
            } else if (TextUtils.equals("jy", route.getGroup_name())) {
                iv_logo.setImageResource(R.mipmap.ic_jy_small);
                SERVER_PHONE = "96650";
            } else if (TextUtils.equals("hd", route.getGroup_name())) {
                iv_logo.setImageResource(R.mipmap.ic_hd_small);
                SERVER_PHONE = "86851249";
            }
            tv_route_line.setText(route.getLine());
            tv_time_up.setText(route.getWorktime());
            tv_time_down.setText(route.getWorktime1());
        }
    }

    /**
     * Expects a JSON object with "routes" and "stations" objects. Routes are written first, so
     * when "stations" is missing the route rows are already updated before the exception reaches
     * loadData.
     */
    private void updateDB(String s) throws Exception {

        JSONObject jsonRoot = new JSONObject(s);
        JSONObject jsonRoutes = jsonRoot.getJSONObject("routes");
        updateRoutesTable(jsonRoutes);
        JSONObject jsonStations = jsonRoot.getJSONObject("stations");
        updateStationsTable(jsonStations);
    }

    /**
     * All deletes and inserts run in one transaction, committed only after every key has been
     * handled. For each key, all stations stored under that route id are dropped before the key's
     * array is reinserted.
     */
    private void updateStationsTable(JSONObject jsonStations) throws JSONException {
        SQLiteDatabase db = BusDB.getDB(this);
        db.beginTransaction();
        Iterator<String> it = jsonStations.keys();
        while (it.hasNext()) {
            String key = it.next();
            String del_sql = "delete from STATIONS where route_id = ?;";
            db.execSQL(del_sql, new Object[]{key});
            JSONArray jsonArray = jsonStations.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                // The JSON key fills route_name, while route_id comes from each item's own
                // "routeid".
                String in_sql = "insert into STATIONS (route_id,station_name,station_id,segment_id,station_type,station_seq,route_name,group_name,direction,subwayname) values (?,?,?,?,?,?,?,?,?,?);";
                // Zero-pads the station id to three digits, for example 7 → "007" and 42 → "042",
                // so the text ordering on station_seq in loadCacheData matches numeric order up to
                // 999.
                String seq = String.format("%03d", json.getInt("stationid"));
                db.execSQL(in_sql, new Object[]{json.getString("routeid"), json.getString("staionname"),
                        json.getString("stationid"), json.getString("segmentid"), json.getString("stationtype"),
                        seq, key, json.getString("groupname"), json.getString("direction"), json.getString("subwayname")});
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Only the first object of each array is read, and only routes already in ROUTES are updated;
     * unknown routes are never inserted. The updates run outside any transaction.
     */
    private void updateRoutesTable(JSONObject jsonRoutes) throws JSONException {
        SQLiteDatabase db = BusDB.getDB(this);
        Iterator<String> it = jsonRoutes.keys();
        while (it.hasNext()) {
            String key = it.next();
            JSONArray vs = jsonRoutes.getJSONArray(key);
            JSONObject json = vs.getJSONObject(0);
            //路线是否存在
            Cursor c = db.rawQuery("select *from ROUTES where route_id =?;", new String[]{json.getString("routeid")});
            if (c.getCount() > 0) {
                String update_sql = "update ROUTES set mainstop=?,minorstop=?,worktime=?,worktime1=?,price=?,line=?,line1=?,line2=? where route_id=?;";
                db.execSQL(update_sql, new String[]{json.getString("station"), json.getString("station1"),
                        json.getString("time"), json.getString("time1"), json.getString("price"),
                        json.getString("line"), json.getString("line1"), json.getString("line2"), json.getString("routeid")});
            }
            c.close();
        }
        db.close();
    }

    /**
     * Builds one FastRouteEntity for each fast route id that has cached stations. Ids with no
     * cached data are skipped, so the list can be shorter than the input. A database is opened and
     * closed for each id.
     */
    private ArrayList<FastRouteEntity> getSectionData(String[] fastRouteIds, int direction) {
        ArrayList<FastRouteEntity> fastRoutes = new ArrayList<>();

        for (String fid : fastRouteIds) {
            FastBusStationInterface.Result fe = getFastStationsByFID(fid);

            if (fe != null) {
                S.i(fe.toString());
                FastRouteEntity fastRouteEntity = new FastRouteEntity(fe.getRoute_id());
                List<ROUTES> routes = new ArrayList<>();
                SQLiteDatabase db = BusDB.getDB(this);
                Cursor c = db.rawQuery("select *from ROUTES where route_id = ?;", new String[]{fe.getRoute_id()});
                while (c.moveToNext()) {
                    ROUTES route = new ROUTES(c);
                    routes.add(route);
                }
                c.close();
                db.close();
                S.i(routes.size());
                if (routes.size() > 0) {
                    String worktime;
                    // Direction 0 takes worktime and any other value takes worktime1.
                    // loadCacheData passes 0 for the first page and 1 for the second.
                    if (direction == 0) {
                        worktime = routes.get(0).getWorktime();
                    } else {
                        worktime = routes.get(0).getWorktime1();
                    }
                    fastRouteEntity.setWorktime(worktime);
                    S.i(worktime);
                } else {
                    // A fixed placeholder when the fast route has no ROUTES row.
                    fastRouteEntity.setWorktime("未知");
                    S.i("位置");
                }

                // The color comes from the first down station, or from the first up station when
                // the down list is empty. An empty list or a bad HEX string is only logged and
                // leaves the color unset.
                try {
                    List<FastStationEntity> data = fe.getStationsDown();
                    if (data == null || data.size() == 0) {
                        data = fe.getStationsUp();
                    }
                    String color = data.get(0).getHEX();
                    S.i("----" + color);
                    fastRouteEntity.setColor(Color.parseColor("#"+color));
                } catch (Exception e) {
                    S.i(e);
                }

                fastRoutes.add(fastRouteEntity);
            }
        }

        return fastRoutes;
    }


    /**
     * Must run off the main thread on the success path, since it reads the database. It throws
     * IndexOutOfBoundsException when mRouteId has no ROUTES row.
     */
    private ROUTES loadCacheData() {
        List<FavEntity> favs = SugarRecord.find(FavEntity.class, "routeid=?", mRouteId);
        for (int i = 0; i < favs.size(); i++) {
            FavEntity fav = favs.get(i);
            // Same key formula as in mergeStation, so a station finds its favorite only when route
            // id, station id and direction all match.
            int key = (fav.getRouteid().trim() + fav.getStationid().trim() + fav.getDirection()).hashCode();
            favMap.put(key, fav);
        }
        List<ROUTES> res = new ArrayList<>();
        SQLiteDatabase database = BusDB.getDB(this);
        //routes
        Cursor c = database.rawQuery("select *from ROUTES where route_id = ?;", new String[]{mRouteId});
        while (c.moveToNext()) {
            ROUTES route = new ROUTES(c);
            res.add(route);
        }
        c.close();
        ROUTES routeData = res.get(0);
        //Fast Route ID
        String[] fastRouteIds = getFastRouteIdsByRouteId(mRouteId);

        //Fast ROutes
        List<FastBusStationInterface.Result> fastRes = new ArrayList<>();
        for (String fastRouteid : fastRouteIds) {
            FastBusStationInterface.Result fe = getFastStationsByFID(fastRouteid);
            if (fe != null) {
                fastRes.add(fe);
            }
        }
        //Stations Down
        Cursor c1 = database.rawQuery("select *from STATIONS where route_id = ? and direction = ? order by segment_id,station_seq asc;", new String[]{mRouteId, "1"});
        List<STATIONS> stationsDown = new ArrayList<>();
        while (c1.moveToNext()) {
            STATIONS stations = new STATIONS(c1);
            stationsDown.add(stations);
        }
        c1.close();
        //Stations UP
        Cursor c2 = database.rawQuery("select *from STATIONS where route_id = ? and direction = ? order by segment_id,station_seq asc;", new String[]{mRouteId, "0"});
        List<STATIONS> stationsUp = new ArrayList<>();
        while (c2.moveToNext()) {
            STATIONS stations = new STATIONS(c2);
            stationsUp.add(stations);
        }
        c2.close();
        // The page opens at 0 when the favorite's station is in the down list, and at 1 otherwise.
        // On a one-way route ViewPager clamps 1 to the only page.
        if (favEntity != null) {
            int openIndex = getOpenStation(stationsDown);
            viewPagerLancheIndex = openIndex == -1 ? 1 : 0;
        }
        pageTitle.clear();
        pageData.clear();
        // Shared arguments. Each page copies them with new Bundle(fargs) before adding its own
        // keys.
        Bundle fargs = new Bundle();
        fargs.putParcelable("launch_station", favEntity);
        fargs.putString("route_name", routeData.getRoute_name());
        String[] ktRoutes = getKongTiaoRouteIdByRouteid(mRouteId);
        // With no direction "0" rows there is a single page built from the down stations.
        if (stationsUp.size() < 1) {
            ArrayList<StationEntity> flist = mergeStation(stationsDown, fastRes,ktRoutes);
            Bundle args = new Bundle(fargs);
            args.putParcelableArrayList("fast_bus_routes", getSectionData(fastRouteIds, 0));
            args.putString("title", routeData.getLine1());
            args.putParcelableArrayList("lvData", flist);
            pageTitle.add("单程");
            pageData.add(RouteActivity_StationsFragment.newInstance(args));
        } else {
            String downStr = routeData.getLine1();
            ArrayList<StationEntity> downList = mergeStation(stationsDown, fastRes,ktRoutes);
            pageTitle.add(downStr);
            Bundle downArgs = new Bundle(fargs);
            downArgs.putParcelableArrayList("fast_bus_routes", getSectionData(fastRouteIds, 0));
            downArgs.putString("title", routeData.getLine1());
            downArgs.putParcelableArrayList("lvData", downList);
            pageData.add(RouteActivity_StationsFragment.newInstance(downArgs));

            // The up stations become page 1.
            ArrayList<StationEntity> upList = mergeStation(stationsUp, fastRes,ktRoutes);
            // Each fast route with up-direction stations has its first station prepended to the up
            // list if that station is absent. The entity is taken from the down list; a station on
            // neither list is not added.
            for (int i = 0; (fastRes != null && i < fastRes.size()); i++) {
                FastBusStationInterface.Result fr = fastRes.get(i);
                if (fr.getStationsUp() == null || fr.getStationsUp().size() == 0) continue;

                String fstationid = fr.getStationsUp().get(0).getStation_id();
                StationEntity first = getStationEntity(fstationid, downList);
                if (shouldAddStation(fstationid, upList) && first != null) {
                    upList.add(0, first);
                }

            }

            // Named after the first and last up stations, taken after the prepends above. upList
            // is not empty here because stationsUp has rows.
            String upString = upList.get(0).getStation_name() + "-" + upList.get(upList.size() - 1).getStation_name();
            pageTitle.add(upString);
            Bundle upArgs = new Bundle(fargs);
            upArgs.putParcelableArrayList("fast_bus_routes", getSectionData(fastRouteIds, 1));
            upArgs.putString("title", routeData.getLine2());
            upArgs.putParcelableArrayList("lvData", upList);
            pageData.add(RouteActivity_StationsFragment.newInstance(upArgs));

            database.close();
        }
        return routeData;
    }

    /**
     * Stops the timers on both pages, then starts the one on the opening page and runs its task
     * once at once. pageData must hold two pages.
     */
    private void creatTimer() {

        pageData.get(0).destroyTimer();
        pageData.get(1).destroyTimer();
        if (viewPagerLancheIndex == 0) {
            pageData.get(0).creatTimer();
            pageData.get(0).timerTask.run();
        } else {
            pageData.get(1).creatTimer();
            pageData.get(1).timerTask.run();
        }
    }

    /**
     * Assumes pageData holds two pages; with one page get(1) throws.
     */
    public void destroyTimer() {
        pageData.get(0).destroyTimer();
        pageData.get(1).destroyTimer();
    }

    /**
     * Returns the first entity whose station id matches, or null when none does.
     */
    private StationEntity getStationEntity(String stationid, ArrayList<StationEntity> stationEntities) {
        for (StationEntity entity : stationEntities
                ) {
            if (TextUtils.equals(stationid, entity.getStation_id())) return entity;
        }
        return null;
    }

    /**
     * True when no station in the list has this id, which includes an empty list.
     */
    private boolean shouldAddStation(String stationid, ArrayList<StationEntity> stations) {
        for (StationEntity station : stations) {
            if (TextUtils.equals(stationid, station.getStation_id())) return false;
        }
        return true;
    }

    /**
     * Turns each station row into a StationEntity in query order and marks it as a favorite. It
     * then attaches the matching stop of every fast route and applies the kongtiao parameters. The
     * two branches differ only in where the kongtiao cache text comes from.
     */
    private ArrayList<StationEntity> mergeStation(List<STATIONS> stations, List<FastBusStationInterface.Result> fastStations,String[] ktRouteIds) {
        ArrayList<StationEntity> res = new ArrayList<>();
        String kongTiaoCacheData = null;
        if (mCache.getAsString("fast_bus_station_cache") == null) {
            kongTiaoCacheData = "[]";
            for (STATIONS station : stations) {
                StationEntity se = new StationEntity(station);
                se.setDirection(station.getDirection());
                int key = (station.getRoute_id().trim() + station.getStation_id().trim() + station.getDirection()).hashCode();
                FavEntity fav = favMap.get(key, null);
                // A favorite counts only when its stored direction also matches the station's.
                se.setIsFav(fav != null && fav.getDirection() == station.getDirection());

                // A station may collect several fast stops, one from each fast route that contains
                // it.
                for (FastBusStationInterface.Result fastBusRouteStationsEntity : fastStations) {
                    FastStationEntity fse = fastBusRouteStationsEntity.getFastStationByStationId(station.getStation_id());
                    if (fse != null) {
                        se.addFastStation(fse);
                    }
                }
                setKongtiaoParams(se, ktRouteIds, station.getStation_id(), kongTiaoCacheData);
                res.add(se);
            }
        } else {
            kongTiaoCacheData = mCache.getAsString("fast_bus_station_cache");
            for (STATIONS station : stations) {
                StationEntity se = new StationEntity(station);
                se.setDirection(station.getDirection());
                int key = (station.getRoute_id().trim() + station.getStation_id().trim() + station.getDirection()).hashCode();
                FavEntity fav = favMap.get(key, null);

                se.setIsFav(fav != null && fav.getDirection() == station.getDirection());


                for (FastBusStationInterface.Result fastBusRouteStationsEntity : fastStations) {

                    FastStationEntity fse = fastBusRouteStationsEntity.getFastStationByStationId(station.getStation_id());
                    if (fse != null) {
                        se.addFastStation(fse);
                    }
                }
                setKongtiaoParams(se, ktRouteIds, station.getStation_id(), kongTiaoCacheData);
                res.add(se);
            }
        }
        return res;
    }
    /**
     * For each kongtiao route that has this station, appends "routeId,segment_id,seq|". Example:
     * routes K1 and K2 on station "15" with segments 2 and 1 give "K1,2,015|K2,1,015" once the
     * trailing "|" is cut. When several routes match, the last route's HEX sets the color. A route
     * whose data fails to parse is logged and skipped.
     */
    private void setKongtiaoParams(StationEntity se, String[] ktRouteIds,String station_id,String kongTiaoCacheData) {

        StringBuilder ktBuffer = new StringBuilder();

        for(int i= 0;ktRouteIds!=null&&i< ktRouteIds.length;i++){
            try {
                // The cache text is parsed again for each route id.
                JSONObject ktJson = new JSONObject(kongTiaoCacheData);
                JSONArray ktArray = ktJson.getJSONArray(ktRouteIds[i]);
                for (int j = 0; j < ktArray.length(); j++) {
                    JSONObject kstation = ktArray.getJSONObject(j);
                    if (TextUtils.equals(station_id, kstation.getString("station_id"))) {
                        String sc = "#"+kstation.getString("HEX");
                        S.i(sc);
                        se.setKtColor(Color.parseColor(sc));
                        ktBuffer.append(ktRouteIds[i]).append(",").append(kstation.getString("segment_id")).append(",");
                        String stationSeq = String.format(Locale.CHINA,"%03d",Integer.parseInt(station_id));
                        ktBuffer.append(stationSeq).append("|");
                        break;
                    }
                }
            } catch (Exception e){
                S.i(e);
            }
        }
        int len = ktBuffer.length();
        // A station on no kongtiao route gets an empty string.
        se.setKongTiaoParam((len>0)?ktBuffer.substring(0,len-1):"");
    }

    /**
     * Index of the first station matching both the favorite's station id and its direction.
     * Returns -1 without a favorite or without a match.
     */
    private int getOpenStation(List<STATIONS> stations) {
        if (favEntity != null) {
            for (int i = 0; i < stations.size(); i++) {
                STATIONS station = stations.get(i);
                if (favEntity.getStationid().equals(station.getStation_id()) && station.getDirection() == favEntity.getDirection()) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * The cache text must be a JSON object keyed by route id, each value an array of objects with
     * "type" and "routeid". Only "kuaiche" entries are kept. Without the cache entry, or without
     * this route id, the parse throws a JSONException that is caught, and an empty array is
     * returned.
     */
    private String[] getFastRouteIdsByRouteId(String routeId) {
        String fastRouteData = null;
        if (mCache.getAsString("fast_bus_route_cache") == null) {
            fastRouteData = "[]";
            List<String> fids = new ArrayList<>();
            try {
                JSONObject routeJSON = new JSONObject(fastRouteData);
                JSONArray array = routeJSON.getJSONArray(routeId);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject t = array.getJSONObject(i);
                    if (TextUtils.equals(t.getString("type"), "kuaiche"))
                        fids.add(t.getString("routeid"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return fids.toArray(new String[fids.size()]);
        } else {
            fastRouteData = mCache.getAsString("fast_bus_route_cache");
            List<String> fids = new ArrayList<>();
            try {
                JSONObject routeJSON = new JSONObject(fastRouteData);
                JSONArray array = routeJSON.getJSONArray(routeId);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject t = array.getJSONObject(i);
                    if (TextUtils.equals(t.getString("type"), "kuaiche"))
                        fids.add(t.getString("routeid"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return fids.toArray(new String[fids.size()]);
        }

    }
    /**
     * Same lookup as getFastRouteIdsByRouteId, but it keeps the "kongtiao" entries and returns an
     * empty array in the same cases.
     */
    private String[] getKongTiaoRouteIdByRouteid(String routeId) {
        String fastRouteData = null;
        if (mCache.getAsString("fast_bus_route_cache") == null) {
            fastRouteData = "[]";
            List<String> ktIds = new ArrayList<>();
            try {
                JSONObject routeJSON = new JSONObject(fastRouteData);
                JSONArray array = routeJSON.getJSONArray(routeId);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject t = array.getJSONObject(i);
                    if (TextUtils.equals(t.getString("type"), "kongtiao"))
                        ktIds.add(t.getString("routeid"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ktIds.toArray(new String[ktIds.size()]);
        } else {
            fastRouteData = mCache.getAsString("fast_bus_route_cache");
            List<String> ktIds = new ArrayList<>();
            try {
                JSONObject routeJSON = new JSONObject(fastRouteData);
                JSONArray array = routeJSON.getJSONArray(routeId);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject t = array.getJSONObject(i);
                    if (TextUtils.equals(t.getString("type"), "kongtiao"))
                        ktIds.add(t.getString("routeid"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ktIds.toArray(new String[ktIds.size()]);
        }

    }

    /**
     * Returns null when the cache entry is absent, when it lacks this id, or when parsing fails.
     * Otherwise org.json finds the array and Gson turns its text into the FastStationEntity list.
     */
    private FastBusStationInterface.Result getFastStationsByFID(String fastRouteId) {
        FastBusStationInterface.Result fastBusRouteStationsEntity = new FastBusStationInterface.Result(fastRouteId);
        Gson gson = new Gson();
        if (mCache.getAsString("fast_bus_station_cache") == null) {
            try {
                JSONObject json = new JSONObject("[]");
                if (!json.has(fastRouteId)) return null;
                JSONArray jsonArray = json.getJSONArray(fastRouteId);
                List<FastStationEntity> res = gson.fromJson(jsonArray.toString(),
                        new TypeToken<List<FastStationEntity>>() {
                        }.getType());
                fastBusRouteStationsEntity.setStations(res);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                JSONObject json = new JSONObject(mCache.getAsString("fast_bus_station_cache"));
                if (!json.has(fastRouteId)) return null;
                JSONArray jsonArray = json.getJSONArray(fastRouteId);
                List<FastStationEntity> res = gson.fromJson(jsonArray.toString(),
                        new TypeToken<List<FastStationEntity>>() {
                        }.getType());
                fastBusRouteStationsEntity.setStations(res);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return fastBusRouteStationsEntity;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The phone item shows only when the bar is fully collapsed, for example a scroll range of
        // 432 and an offset of −432.
        boolean visible = Math.abs(appbar.getTotalScrollRange()) == Math.abs(appbarOffset);
        menu.findItem(R.id.action_phone).setVisible(visible);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route_act_menu, menu);
        return true;
    }

    /**
     * The back arrow closes the screen. The phone item records an event and opens the dialer with
     * SERVER_PHONE; a start failure, such as no dialer installed, is only logged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_phone:
                StatService.onEvent(this, "RouteActivity_HotLine", "热线电话");
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + SERVER_PHONE));
                    startActivity(intent);
                } catch (Exception e) {
                    S.i(e);
                }
                break;
        }
        return true;
    }

    /**
     * setExpanded animates once the bar is laid out, and the offset listener then updates the
     * header, the title and the menu.
     */
    public void expandHeader(boolean expand) {
        appbar.setExpanded(expand);
    }

    @Override
    public Integer onFragmentInteraction(StationEntity stationEntity) {
        // Closes the expanded child item on page 1 for direction 1 and on page 0 for direction 0;
        // other values do nothing. A one-way route has no page 1.
        int direction = stationEntity.getDirection();
        if (direction == 1 && pageData.size() > 1)
            pageData.get(1).closeChildItem();
        else if (direction == 0)
            pageData.get(0).closeChildItem();

        return direction;
    }

    /**
     * On a two-page route, page 0 holds direction 1 and page 1 holds direction 0, so the check
     * passes when the station belongs to the page on screen. Example: a direction 1 station while
     * page 0 is showing. The fab then slides back to rest over 100 ms, and onPageSelected hides it
     * again.
     */
    @Override
    public Integer onFragmentResult(StationEntity stationEntity) {
        int direction = stationEntity.getDirection();
        if (!stationEntity.getChildList().isEmpty() && viewPager.getCurrentItem() != direction) {
            fab.animate().translationY(0).setDuration(100).start();
        }
        return direction;
    }

    /**
     * Serves the prebuilt fragments in pageData. FragmentPagerAdapter calls getItem only when its
     * manager holds no fragment under that position's tag.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private View mCurrentView;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitle.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return pageData.get(position);
        }

        @Override
        public int getCount() {
            return pageData.size();
        }

        /**
         * Logs each fragment as it becomes the primary page, then keeps the default behavior.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Log.e("", object.toString());
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Ends the page statistics opened in onResume, using the same page name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "线路内页");
    }

    /**
     * Starts the page statistics under the name that onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "线路内页");
    }
}
