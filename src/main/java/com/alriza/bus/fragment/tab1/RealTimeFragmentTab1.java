/*
 * Runs a tab with two lists the user switches between: saved favourite stops, each with the
 * remaining-station count for the next bus, and stations near the device. It also has a numeric
 * search box and a strip of recent route searches. A continuous location client stores each fix in
 * latitude and longitude, and onResume or a tap on the nearby tab sends those coordinates to
 * loadData, whose decrypted reply fills lvData for NearAdatper. loadStationRemain reads the saved
 * favourites, looks each one up in the local STATIONS table and sends the joined route, segment
 * and sequence triples; handleResult then writes the smallest count for each row into list, which
 * MyAdatper matches to its favourites by index. Typing opens or updates a child search fragment,
 * and a history row can enter a delete mode, which is tracked in the shared selectPosition.
 */
package com.alriza.bus.fragment.tab1;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.orm.SugarRecord;
import com.alriza.bus.AuthorActivity;
import com.alriza.bus.NearDetailActivity;
import com.alriza.bus.R;
import com.alriza.bus.RouteActivity;
import com.alriza.bus.db.BusDB;
import com.alriza.bus.db.ROUTES;
import com.alriza.bus.db.STATIONS;
import com.alriza.bus.entity.Routes;
import com.alriza.bus.entity.sugar.FavEntity;
import com.alriza.bus.entity.sugar.GeoSuggestEntity;
import com.alriza.bus.entity.sugar.RouteSearchHistoryEntity;
import com.alriza.bus.fragment.BaseFragment;
import com.alriza.bus.rhttp.BusVicinityInterface;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.rhttp.MoreStationsInterface;
import com.alriza.bus.rhttp.SubwayInfoQueryInterface;
import com.alriza.bus.util.CertificateHelper;
import com.alriza.bus.util.DecryptUtil;
import com.alriza.bus.util.FlowLayout;
import com.alriza.bus.util.FlowLayoutManager;
import com.alriza.bus.util.JSONHelper;
import com.alriza.bus.util.S;
import com.alriza.bus.util.ViewUtils;
import com.alriza.bus.widget.QDBusAppWidget;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Receives location fixes itself through the AMapLocationListener callback. The inner adapters
 * read and write the fragment's fields directly, so lvData, list, selectPosition and touchRv are
 * shared between the fragment and its adapters.
 */
@SuppressWarnings("ConstantConditions")
public class RealTimeFragmentTab1 extends BaseFragment implements AMapLocationListener {

    /**
     * Charset name for the getBytes calls that build the request parameters; an unsupported name
     * would raise UnsupportedEncodingException, which those calls only log.
     */
    private static final String UTF_8 = "UTF-8";
    private View sliding;
    private TextView tv_fav;
    private TextView tv_near;
    private View sliding_fav;
    protected RecyclerView rlv;
    protected RecyclerView rlv_near;
    protected ImageView iv_empty;
    private LinearLayout searchHistoryLayout;
    private ProgressBar progress_layout_recycler;

    /**
     * Nearby station results from the last reply that decoded. NearAdatper reads this same list
     * and shows at most its first ten entries. The shown code only clears and refills it in place,
     * so the adapters always see the same object.
     */
    private ArrayList<BusVicinityInterface.Result> lvData = new ArrayList<>();
    /**
     * Wraps favAdapter so rows of rlv can be dragged; it is released and set to null in
     * onDestroyView.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private ProgressBar progress_layout;
    /**
     * A new instance is made on every tap of the nearby tab, so this is null until the first tap;
     * loadData fills lvData before it notifies this adapter.
     */
    protected NearAdatper nearAdapter;
    protected EditText et_search;
    protected SearchHistoryAdapter searchHistoryAdapter;
    private ImageView img_delete;
    private RelativeLayout rl_null;
    private RelativeLayout rl_near_null;
    private ADFragment adFragment;
    private View ad_fragment;
    /**
     * Set by a touch down on the history list and cleared by a row's click or long click, so the
     * matching up event cancels delete mode only when no row acted on the gesture.
     */
    private boolean touchRv;
    /**
     * Set in onCreate from CertificateHelper; every request token is the md5 of this value
     * followed by the current time in seconds.
     */
    private String fingerPrinter = "";
    Map<String, String> map;
    Map<String, Map<String, String>> map2 = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_real_time, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed once per fragment instance and reused for the tokens of loadStationRemain and
        // loadData.
        fingerPrinter = new CertificateHelper(getActivity()).getCertificateSHA1Fingerprint();

        // 高德地图
        mLocationClient = new AMapLocationClient(getActivity());
        // The fragment is its own listener, so every fix, whether it succeeds or fails, arrives in
        // onLocationChanged, which writes only fields and touches no views; fixes may therefore
        // arrive before the views exist.
        mLocationClient.setLocationListener(this);

        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setKillProcess(true);
        mLocationOption.setMockEnable(false);
        // Continuous mode: with setOnceLocation(false) the client keeps reporting, at the 2000 ms
        // interval set below, until stopLocation is called in onPause or onDestroyView.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(false);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否需要显示地址信息
        mLocationOption.setNeedAddress(true);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        // Starts the first round of updates; onResume calls startLocation again after each stop in
        // onPause.
        mLocationClient.startLocation();
    }

    // 高德地图
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Stores the fix for later requests and does not load nearby stations itself; onResume and
        // the nearby tab read latitude and longitude the next time they run. Error code 0 marks a
        // usable fix; any other code is only logged, and the previous coordinates stay.
        if (mLocationClient != null) {
            String street = amapLocation.getRoad() ;
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    double locationType = amapLocation.getLocationType();
                    // The coordinates are narrowed to float here and later turned into text with
                    // String.valueOf in loadData, so the request carries float precision.
                    latitude = (float) amapLocation.getLatitude();
                    longitude = (float) amapLocation.getLongitude();
                    // location keeps the road as the name and the full address, stamped with the
                    // current time in milliseconds and tagged "from".
                    location = new GeoSuggestEntity(street, amapLocation.getAddress(), System.currentTimeMillis(), amapLocation.getLatitude(), amapLocation.getLongitude(), "from");
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the updates that onPause stopped; the coordinates already stored from earlier
        // fixes are used below without waiting for a new one.
        mLocationClient.startLocation();
        // The history strip shows only when at least one search history row exists; the history
        // table is read twice, once here for the count and once for the adapter data.
        searchHistoryLayout.setVisibility(SugarRecord.listAll(RouteSearchHistoryEntity.class,"inserttime DESC").size() > 0 ?View.VISIBLE:View.GONE);
        // With no rows, setData keeps the adapter's earlier items, so the strip stays hidden only
        // because of the visibility set just above.
        searchHistoryAdapter.setData(SugarRecord.listAll(RouteSearchHistoryEntity.class,"inserttime DESC"));
        // Re-enables the refresh button, which onViewCreated and the favourites tab disable while
        // no favourites are stored.
        real_refresh.setClickable(true);
        // Reloads the counts for all favourites; with no favourites it sends nothing and leaves
        // the adapter as it is.
        loadStationRemain();//刷新收藏站点列表
        // Nearby stations are requested only when both stored coordinates are above zero. The
        // fields start at 0, so this also holds the request back until the first successful fix.
        if (!(String.valueOf(latitude)).isEmpty() && !(String.valueOf(longitude)).isEmpty() && latitude>0 && longitude>0) {
            loadData(latitude,longitude);//刷新附近站点
        }
    }
    @Override
    public boolean onBackPressed() {
        // Back first pops the child search fragment that the search box added; only when that
        // stack is empty does the base class handle back.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }

        return super.onBackPressed();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        routeSearchHistoryRlv = (RecyclerView) getView().findViewById(R.id.routeSearchHistoryRlv);

        searchHistoryLayout = (LinearLayout) getView().findViewById(R.id.rl);
        img_delete = (ImageView) getView().findViewById(R.id.img_delete);
        tv_near = (TextView) getView().findViewById(R.id.tv_near);
        tv_fav = (TextView) getView().findViewById(R.id.tv_fav);
        sliding = getView().findViewById(R.id.sliding);
        sliding_fav = getView().findViewById(R.id.sliding_fav);
        rlv = (RecyclerView) getView().findViewById(R.id.rlv);
        rlv_near = (RecyclerView) getView().findViewById(R.id.rlv_near);
        real_refresh = (ImageView) getView().findViewById(R.id.real_refresh);
        progress_layout = (ProgressBar) getView().findViewById(R.id.progress_layout);
        iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
        rl_null = (RelativeLayout) view.findViewById(R.id.rl_null);
        rl_near_null = (RelativeLayout) view.findViewById(R.id.rl_near_null);
        progress_layout_recycler = (ProgressBar) getView().findViewById(R.id.progress_layout_recycler);


        // Fetches the subway data once each time the view is created; the result is only written
        // to preferences.
        loadSubwayData();

        // With no saved favourites the empty placeholder shows, and refresh is hidden and made
        // unclickable until onResume makes it clickable again.
        if (SugarRecord.listAll(FavEntity.class,"sid DESC").size() == 0 && SugarRecord.listAll(FavEntity.class,"sid DESC").isEmpty()) {//刷新逻辑
            rl_null.setVisibility(View.VISIBLE);
            real_refresh.setVisibility(View.GONE);
            real_refresh.setClickable(false);
        }

        tv_near.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to nearby hides the favourites list, its placeholder and the refresh
                // button, and moves the tab underline and the bold text to this tab.
                progress_layout_recycler.setVisibility(View.GONE);
                rl_null.setVisibility(View.GONE);
                sliding.setVisibility(View.VISIBLE);
                sliding_fav.setVisibility(View.GONE);
                tv_fav.setTextColor(getResources().getColor(R.color.text_color_54));
                tv_near.setTextColor(getResources().getColor(R.color.text_color_blue));
                tv_near.getPaint().setFakeBoldText(true);
                tv_fav.getPaint().setFakeBoldText(false);
                rlv.setVisibility(View.GONE);
                rlv_near.setVisibility(View.VISIBLE);
                real_refresh.setVisibility(View.GONE);

                // The nearby placeholder shows only while lvData is empty; loadData hides it again
                // once a non-empty reply arrives.
                if (lvData.size() ==0 && lvData.isEmpty()) {
                    rl_near_null.setVisibility(View.VISIBLE);
                    rl_null.setVisibility(View.GONE);
                }
                if (lvData.size() ==0 && lvData.isEmpty()) {
                    rl_near_null.setVisibility(View.VISIBLE);
                }

                // Each tap of the tab asks again for nearby stations, using the latest stored fix.
                if (!(String.valueOf(latitude)).isEmpty() && !(String.valueOf(longitude)).isEmpty() && latitude>0 && longitude>0) {
                    loadData(latitude,longitude);//刷新附近站点
                }

                // A new adapter is attached on every tap; it reads the shared lvData, so results
                // already received show at once.
                nearAdapter = new NearAdatper();
                rlv_near.setLayoutManager(new LinearLayoutManager(getActivity()));
                rlv_near.setAdapter(nearAdapter);
            }
        });

        tv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching back shows rlv and refresh and hides the nearby list and its
                // placeholder. rl_null, which the nearby tab hid, shows again only when no
                // favourites are stored.
                sliding.setVisibility(View.GONE);
                sliding_fav.setVisibility(View.VISIBLE);
                tv_near.setTextColor(getResources().getColor(R.color.text_color_54));
                tv_fav.setTextColor(getResources().getColor(R.color.text_color_blue));
                tv_fav.getPaint().setFakeBoldText(true);
                tv_near.getPaint().setFakeBoldText(false);
                rlv_near.setVisibility(View.GONE);
                rlv.setVisibility(View.VISIBLE);
                progress_layout_recycler.setVisibility(View.GONE);
                real_refresh.setVisibility(View.VISIBLE);
                rl_near_null.setVisibility(View.GONE);

                if (SugarRecord.listAll(FavEntity.class,"sid DESC").size() == 0 && SugarRecord.listAll(FavEntity.class,"sid DESC").isEmpty()) {//刷新逻辑
                    rl_null.setVisibility(View.VISIBLE);
                    real_refresh.setVisibility(View.GONE);
                    real_refresh.setClickable(false);
                }

            }
        });

        real_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself while the counts reload. A reply that reaches
                // notifyDataSetChanged brings it back through favAdapter's observer when
                // favourites exist and the nearby list is hidden; the failure path hides it again
                // after it updates the adapter.
                real_refresh.setVisibility(View.GONE);
                progress_layout.setVisibility(View.VISIBLE);
                loadStationRemain();
                // The spinner is hidden after a fixed 1000 ms, whether or not the reply has
                // arrived.
                progress_layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress_layout.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });

        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();

        routeSearchHistoryRlv.setLayoutManager(flowLayoutManager);
        searchHistoryAdapter = new SearchHistoryAdapter();
        routeSearchHistoryRlv.setAdapter(searchHistoryAdapter);

        // A down event arms touchRv, and an up event, if touchRv is still armed, calls
        // refreshSelect to restore a history row left in delete mode. Item click and long-click
        // handlers clear touchRv, so the gesture that sets or uses delete mode does not also
        // cancel it. Returning true marks each event it receives as handled.
        routeSearchHistoryRlv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchRv = true;
                }else if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(touchRv) {
                        searchHistoryAdapter.refreshSelect();
                        touchRv = false;
                    }
                }
                return true;
            }
        });

        // favAdapter is built first and then wrapped below, so its own notify calls reach rlv
        // through the drag-and-drop wrapper.
        favAdapter = new MyAdatper();
        rlv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Shadow drawn under a row while it is being dragged.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) getResources().getDrawable(R.drawable.material_shadow_z3));
        rlv.setAdapter(mRecyclerViewDragDropManager.createWrappedAdapter(favAdapter));
        // With no item animator, moved and rebound rows change at once.
        rlv.setItemAnimator(null);
        // Divider of size 1 with no margins, also drawn after the last row.
        rlv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.search_divider_color)
                .size(1)
                .margin(0, 0)
                .showLastDivider()
                .build());
        // Any change of scroll state hides the delete button of every row now attached to rlv; the
        // favourite's del flag is not changed, so a later bind shows the button again.
        rlv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View childView = recyclerView.getChildAt(i).findViewById(R.id.iv_del);
                    if (childView != null && childView.getVisibility() == View.VISIBLE) {
                        childView.setVisibility(View.GONE);
                    }
                }
            }
        });
        mRecyclerViewDragDropManager.attachRecyclerView(rlv);
        et_search = (EditText) getView().findViewById(R.id.et_search);
        // setRawInputType changes only the keyboard that is asked for, not which characters the
        // field accepts, so text such as "##" can still be entered.
        et_search.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        et_search.addTextChangedListener(new TextWatcher() {
            String str;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The history strip shows only while the box is empty and history rows exist; any
                // text hides it.
                String key = editable.toString();
                if(SugarRecord.listAll(RouteSearchHistoryEntity.class,"inserttime DESC").size() >0) {
                    searchHistoryLayout.setVisibility(key.isEmpty() ? View.VISIBLE : View.GONE);
                }else{
                    searchHistoryLayout.setVisibility(View.GONE);
                }

                // Text that is exactly "##" opens AuthorActivity, and no search fragment is opened
                // for it.
                if (TextUtils.equals("##", key)) {
                    startActivity(new Intent(getActivity(), AuthorActivity.class));
                } else {
                    // The search fragment is found by tag, so at most one exists. An empty key
                    // pops it, a new key updates it, and the first non-empty key adds it on the
                    // back stack so that back removes it.
                    RealTimeFragmentTab1_BusRouteSearchFragment busLineFragment = (RealTimeFragmentTab1_BusRouteSearchFragment) getChildFragmentManager().findFragmentByTag("search_bus_line_fragment");
                    if (busLineFragment != null) {
                        if (TextUtils.isEmpty(key)) {
                            getChildFragmentManager().popBackStack();
                        } else {
                            busLineFragment.setKey(key);
                        }
                    } else if (!TextUtils.isEmpty(key)) {
                        busLineFragment = RealTimeFragmentTab1_BusRouteSearchFragment.getInstance(key);
                        // Adding it with addToBackStack makes the back-stack listener below hide
                        // the favourites list while it is open.
                        getChildFragmentManager().beginTransaction().add(R.id.container, busLineFragment, "search_bus_line_fragment").addToBackStack(null).commit();
                    }
                }
            }
        });

        // Keeps rlv hidden while a child entry is on the stack. When the stack empties, clearing
        // the search box runs afterTextChanged with an empty key; that finds no search fragment,
        // so it only brings back the history strip.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    rlv.setVisibility(View.GONE);
                } else {
                    rlv.setVisibility(View.VISIBLE);
                    et_search.setText("");
                }
            }
        });

    }

    protected RecyclerView routeSearchHistoryRlv;
    private ImageView real_refresh;

    private void loadSubwayData() {
        // Each item is delayed by one second, the request runs on the io scheduler and results are
        // delivered on the main thread. onErrorReturn turns a failed request into a single null
        // item, so handleSubwayResult receives null and stores nothing, and onError never sees
        // that failure.
        subscriber = HttpService.call(SubwayInfoQueryInterface.class).getSubwayInfo()
                .delay(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        return null;
                    }
                }).
                        subscribe(new Subscriber<String>() {

                            @Override
                            public void onCompleted() {
                                S.i("请求成功");
                            }

                            @Override
                            public void onError(Throwable e) {
                                showError("请求超时或无连接，请稍后再试");
                            }

                            @Override
                            public void onNext(String results) {
                                handleSubwayResult(results);
                            }
                        });
    }

    /**
     * Favourites adapter behind the drag-and-drop wrapper; it is null after onDestroyView.
     */
    protected MyAdatper favAdapter;
    /**
     * One Routes entry for each favourite that matched a STATIONS row, in the same sid-descending
     * order as the favourites. handleResult writes the counts into these objects and hands the
     * list to favAdapter.
     */
    ArrayList<Routes> list = new ArrayList<>();

    private void loadStationRemain() {//查收藏的站点剩余车数
        // Reads the favourites in the same sid-descending order that MyAdatper shows them, so
        // index i of list lines up with row i whenever every favourite finds its station.
        List<FavEntity> listData = SugarRecord.listAll(FavEntity.class, "sid DESC");
        // All shared request state is reset first, so a call with no favourites leaves list empty
        // and both extra parameters null.
        list.clear();
        listKuaiche.clear();
        listKongtiao.clear();
        fastparams = null;
        kongtiaoParams = null;
        if (!listData.isEmpty() && listData.size() > 0) {

            for (int i = 0; i < listData.size(); i++) {
                // mRouteId, station_name and direction are fields used as loop variables; after
                // the loop they hold the last favourite's values.
                mRouteId = listData.get(i).getRouteid();
                station_name = listData.get(i).getStationname();
                direction = listData.get(i).getDirection();
                // Each non-empty kuaiche or kongtiao string is collected as stored; handleResult
                // later reads each one as comma-separated, with the route id first and the station
                // sequence third.
                if (listData.get(i).getFastparams().length() > 0 && listData.get(i).getFastparams() != null) {
                    listKuaiche.add(listData.get(i).getFastparams());//所有快车
                }

                if (listData.get(i).getKongtiaoParams().length() > 0 && listData.get(i).getKongtiaoParams() != null){
                    listKongtiao.add(listData.get(i).getKongtiaoParams());//所有空调车
                }

                List<STATIONS> res = new ArrayList<>();
                // The database is opened and closed once per favourite, each time for one
                // parameterised lookup by route id, station name and direction.
                SQLiteDatabase db = BusDB.getDB(getActivity());
                Cursor c = db.rawQuery("select *from STATIONS where route_id = ? and station_name=? and direction=?;", new String[]{mRouteId, station_name, String.valueOf(direction)});
                while (c.moveToNext()) {
                    STATIONS station = new STATIONS(c);
                    res.add(station);
                }
                c.close();
                db.close();

                // Only the first matching station is used. A favourite with no match adds nothing,
                // which makes list shorter than the favourites; MyAdatper then shows no counts
                // because the sizes differ.
                if (!res.isEmpty() && res.size() > 0) {
                    STATIONS station = res.get(0);
                    Routes route = new Routes();
                    route.setRouteid(mRouteId);
                    route.setSegmentid(station.getSegment_id());
                    route.setStationseq(station.getStation_seq());
                    list.add(route);
                }
            }

            // Seconds since the epoch as a decimal string; it is sent as timeStam and hashed into
            // token, so both must come from this same value.
            String timeStamp = System.currentTimeMillis() / 1000 + "";
            String token = md5(fingerPrinter + timeStamp);
            StringBuilder str = new StringBuilder();
            StringBuilder strFast = new StringBuilder();
            StringBuilder strKongTiao = new StringBuilder();
            String normal = null ;
            // Joins the entries as routeid,segmentid,stationseq with "|" between them; for
            // example, two routes give "12,3,7|15,1,4". normal stays null when list is empty.
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size()-1) {
                    str.append(list.get(i).getRouteid());
                    str.append(",");
                    str.append(list.get(i).getSegmentid());
                    str.append(",");
                    str.append(list.get(i).getStationseq());
                }else {
                    str.append(list.get(i).getRouteid());
                    str.append(",");
                    str.append(list.get(i).getSegmentid());
                    str.append(",");
                    str.append(list.get(i).getStationseq());
                    str.append("|");
                }
                // The byte round trip runs on every pass, and only the value from the last pass,
                // the whole joined string, is kept.
                try {
                    byte[] b = str.toString().getBytes(UTF_8);
                    normal = new String(b);
                } catch (UnsupportedEncodingException e) {
                    S.i(e);
                }
            }

            // The kuaiche strings are joined the same way, so entries "a" and "b" become "a|b";
            // with none, fastparams stays null and the kuaiche parameter is left out.
            for (int i = 0; i < listKuaiche.size(); i++) {
                if (i == listKuaiche.size()-1) {
                    strFast.append(listKuaiche.get(i));
                }else {
                    strFast.append(listKuaiche.get(i));
                    strFast.append("|");
                }
                try {
                    byte[] b =  strFast.toString().getBytes(UTF_8);
                    fastparams = new String(b);
                } catch (UnsupportedEncodingException e) {
                    S.i(e);
                }
            }

            // The kongtiao strings are joined the same way into kongtiaoParams, which also stays
            // null when there are none.
            for (int i=0 ;i< listKongtiao.size() ;i++) {
                if (i == listKongtiao.size()-1) {
                    strKongTiao.append(listKongtiao.get(i));
                }else {
                    strKongTiao.append(listKongtiao.get(i));
                    strKongTiao.append("|");
                }
                try {
                    byte[] b =  strKongTiao.toString().getBytes(UTF_8);
                    kongtiaoParams = new String(b);
                } catch (UnsupportedEncodingException e) {
                    S.i(e);
                }
            }

            // Request fields are normal, timeStam and token, plus kuaiche and kongtiao only when
            // they were built.
            Map<String, String> param = new HashMap<>();

            param.put("normal", normal);
            param.put("timeStam", timeStamp);
            param.put("token", token);

            if (fastparams != null) {
                param.put("kuaiche", fastparams);
            }

            if (kongtiaoParams != null) {
                param.put("kongtiao", kongtiaoParams);
            }

            // Each item is delayed by a second and delivered on the main thread. onErrorReturn
            // sits after observeOn, so its adapter and view calls also run on the main thread.
            subscriber = HttpService.call(MoreStationsInterface.class).load(param)
                    .delay(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            onErrorReturn(new Func1<Throwable, String>() {
                                @Override
                                public String call(Throwable throwable) {
                                    // On failure the favourites are still listed from the
                                    // database, each with no result.
                                    favAdapter.setStationCountData(list);
                                    favAdapter.setData(SugarRecord.listAll(FavEntity.class, "sid DESC"));
                                    real_refresh.setVisibility(View.GONE);
                                    return null;
                                }
                            }).
                            subscribe(new Subscriber<String>() {

                                @Override
                                public void onCompleted() {
                                    S.i("请求成功");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showError("请求超时或无连接，请稍后再试");
                                }

                                @Override
                                public void onNext(String result) {
                                    try {
                                        // The body is decrypted with DecryptUtil before it is
                                        // parsed; any exception thrown while decrypting or in
                                        // handleResult is only logged.
                                        String res = DecryptUtil.decrypt(result.getBytes());
                                        handleResult(res);
                                    } catch (Exception e) {
                                        S.i(e);
                                    }
                                }
                            });

        }
    }

    /**
     * Last successful fix with its address, stored by onLocationChanged.
     */
    private GeoSuggestEntity location;
    private String station_name;
    private String mRouteId;
    private int direction;
    /**
     * Coordinates of the last successful fix; both stay 0 until a fix succeeds, which holds back
     * nearby requests.
     */
    private float latitude;
    private float longitude;

    private void loadData(float latitude,float longitude) {//查附近站点

        // Signs the request the same way as loadStationRemain: token is the md5 of fingerPrinter
        // plus the seconds timestamp that is also sent as timeStam.
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        String token = md5(fingerPrinter + timeStamp);

        Map<String, String> params = new HashMap<>();
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("timeStam", timeStamp);
        params.put("token", token);

        // A failed request becomes a null item, so the decrypt step in onNext throws and is
        // logged, and lvData keeps its earlier contents.
        subscriber = HttpService.call(BusVicinityInterface.class).load(params)
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        onErrorReturn(new Func1<Throwable, String>() {
                            @Override
                            public String call(Throwable throwable) {
                                return null;
                            }
                        }).subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        S.i(e);
                    }

                    @Override
                    public void onNext(String encrypted) {
                        try {
                            String res = DecryptUtil.decrypt(encrypted.getBytes());
                            // The decrypted JSON is read as an array of Result objects.
                            List<BusVicinityInterface.Result> results = new Gson().fromJson(res,
                                    new TypeToken<List<BusVicinityInterface.Result>>() {
                                    }.getType());
                            // lvData is cleared and refilled in place, so NearAdatper, which reads
                            // the same list, sees the new results. The placeholder is hidden only
                            // for a non-empty reply. If the nearby tab has never been opened,
                            // nearAdapter is still null, so the notify call throws into the catch
                            // after lvData is filled, and the tab shows the results when it makes
                            // its adapter.
                            if (lvData != null) {
                                lvData.clear();
                                lvData.addAll(results);
                                if (!lvData.isEmpty()) rl_near_null.setVisibility(View.GONE);
                                nearAdapter.notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            S.i(e);
                        }
                    }
                });

    }

    private void handleResult(String jsonStr) {
        // A null string clears list and the adapter's counts. Otherwise each row of list is looked
        // up in the reply as object[routeId][stationSeq], and up to three counts are gathered for
        // it.
        if (jsonStr != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JSONHelper.parseJSON(jsonStr);
                ArrayList<String> countList = new ArrayList<>();
                ArrayList<String> kongtiaoCountList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++){
                    String station_count_remain = null;
                    String kuaicheCount = null;
                    String kongtiaoCount = null;
                    String normalCount = null ;
                    String[] stationCount = new String[3];
                    String routeId = list.get(i).getRouteid();
                    // getJSONObject throws JSONException when the route key or the sequence key is
                    // missing; that ends the loop in the catch below, and later rows get no new
                    // count.
                    JSONObject routeJson = jsonObject.getJSONObject(routeId);
                    JSONObject stationJson = routeJson.getJSONObject(list.get(i).getStationseq());
                    // stationCount slots are 0 for the normal count, 1 for kuaiche and 2 for
                    // kongtiao. A slot stays null when the reply has no station_count_remain for
                    // it, for example when it carries error instead.
                    if (stationJson.has("station_count_remain")) {
                        //值是字符串类型，然后在取值的时候除了可以用getString 还可以用get() 或者opt()
                        normalCount = stationJson.getString("station_count_remain");
                        stationCount[0] = normalCount;
                    } else if (stationJson.has("error")) {
                        normalCount = null ;
                    }

                    // A kuaiche entry applies to this row when its route id is a key of the reply
                    // and its third comma field equals this row's station sequence; its count is
                    // then read from reply[entryRoute][seq]. With several entries joined by "|",
                    // each one is checked and the last match fills slot 1.
                    if(fastparams !=null && fastparams.length() >0){
                        if (fastparams.contains("|")){
                            String[] strFastParams = fastparams.split("\\|");
                            for (int j=0; j<strFastParams.length ; j++) {
                                String[] parts = strFastParams[j].split(",");
                                String kuaicheRouteId = parts[0];
                                int seq = Integer.parseInt(parts[2]);
                                if (jsonObject.has(kuaicheRouteId) && list.get(i).getStationseq().equalsIgnoreCase(parts[2])) {
                                    JSONObject jsonKuaiche = jsonObject.getJSONObject(kuaicheRouteId);
                                    JSONObject jsonKuaiche2 = jsonKuaiche.getJSONObject(String.valueOf(seq));
                                    if (jsonKuaiche2.has("station_count_remain")) {
                                        kuaicheCount = jsonKuaiche2.getString("station_count_remain");
                                        stationCount[1] = kuaicheCount;
                                        countList.add(kuaicheCount);
                                    }
                                }
                            }
                        }else {
                            // A single entry with no "|" is matched the same way.
                            String[] parts = fastparams.split(",");
                            String kuaicheRouteId = parts[0];
                            int seq = Integer.parseInt(parts[2]);
                            if (jsonObject.has(kuaicheRouteId) && list.get(i).getStationseq().equalsIgnoreCase(parts[2])) {
                                JSONObject jsonKuaiche = jsonObject.getJSONObject(kuaicheRouteId);
                                JSONObject jsonKuaiche2 = jsonKuaiche.getJSONObject(String.valueOf(seq));
                                if (jsonKuaiche2.has("station_count_remain")) {
                                    kuaicheCount = jsonKuaiche2.getString("station_count_remain");
                                    stationCount[1] = kuaicheCount;
                                }
                            }
                        }
                    }
                    // kongtiao entries are matched the same way and fill slot 2.
                    if(kongtiaoParams != null && kongtiaoParams.length() >0){
                        if (kongtiaoParams.contains("|")){
                            String[] strKongTiaoParams = kongtiaoParams.split("\\|");
                            for (int j=0 ; j <strKongTiaoParams.length ;j++){
                                String[] parts = strKongTiaoParams[j].split(",");
                                String kongtiaoRouteId = parts[0];
                                int seq = Integer.parseInt(parts[2]);
                                if (jsonObject.has(kongtiaoRouteId) && list.get(i).getStationseq().equalsIgnoreCase(parts[2]) ) {
                                    JSONObject jsonKongtiao = jsonObject.getJSONObject(kongtiaoRouteId);
                                    JSONObject jsonKongtiao2 = jsonKongtiao.getJSONObject(String.valueOf(seq));
                                    if (jsonKongtiao2.has("station_count_remain")) {
                                        kongtiaoCount = jsonKongtiao2.getString("station_count_remain");
                                        stationCount[2] = kongtiaoCount;
                                        kongtiaoCountList.add(kongtiaoCount);
                                    }
                                }
                            }
                        }else {
                            String[] parts = kongtiaoParams.split(",");
                            String kongtiaoRouteId = parts[0];
                            int seq = Integer.parseInt(parts[2]);
                            if (jsonObject.has(kongtiaoRouteId) && list.get(i).getStationseq().equalsIgnoreCase(parts[2]) ) {
                                JSONObject jsonKongtiao = jsonObject.getJSONObject(kongtiaoRouteId);
                                JSONObject jsonKongtiao2 = jsonKongtiao.getJSONObject(String.valueOf(seq));
                                if (jsonKongtiao2.has("station_count_remain")) {
                                    kongtiaoCount = jsonKongtiao2.getString("station_count_remain");
                                    stationCount[2] = kongtiaoCount;
                                }
                            }
                        }
                    }

                    // The row's count is the smallest numeric value among the filled slots. For
                    // example, with slots "5", "3" and null: k=0 keeps min at "5", k=1 finds 3 <=
                    // 5 and sets min to "3", k=2 is skipped, so the row gets "3". A row with no
                    // filled slot is left unchanged.
                    if (!(kuaicheCount == null && kongtiaoCount == null && normalCount == null)) {
                        String min = stationCount[0];
                        for (int k = 0; k < stationCount.length; k++) {
                            if(stationCount[k] != null){
                                if (Integer.parseInt(stationCount[k]) <= Integer.parseInt(min)) {
                                    min = stationCount[k];
                                    station_count_remain = min;
                                    list.get(i).setStation_count_remain(station_count_remain);
                                }
                            }
                        }
                    }
                    // The adapter is refreshed after every row, and the favourites are read from
                    // the database again each time, so the list updates as the counts fill in.
                    favAdapter.setStationCountData(list);
                    favAdapter.notifyDataSetChanged();
                    if (SugarRecord.listAll(FavEntity.class, "sid DESC").size() > 0 && !SugarRecord.listAll(FavEntity.class, "sid DESC").isEmpty()) {
                        favAdapter.setData(SugarRecord.listAll(FavEntity.class, "sid DESC"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // list is cleared before it is passed on, so the adapter drops every count.
            list.clear();
            favAdapter.setStationCountData(list);
            favAdapter.notifyDataSetChanged();
        }
    }

    //快车参数
    private String fastparams ;
    /**
     * kuaiche strings of the current favourites; loadStationRemain joins them into fastparams and
     * handleResult splits them again. Both are reset at the start of each load.
     */
    ArrayList<String> listKuaiche = new ArrayList<>();

    //空调车参数
    private String kongtiaoParams ;
    /**
     * kongtiao strings of the current favourites; they are joined into kongtiaoParams and reset
     * the same way as the kuaiche ones.
     */
    ArrayList<String> listKongtiao = new ArrayList<>();

    /**
     * Stores the raw reply under the key "json" in the default shared preferences, replacing any
     * earlier copy; commit writes it synchronously on the calling main thread.
     */
    private void handleSubwayResult(String jsonStr) {
        if(jsonStr != null) {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("json", jsonStr).commit();
        }
    }

    private void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the lowercase hex MD5 of the string's UTF-8 bytes, always 32 characters, or null if
     * the digest cannot be made. Bytes below 0x10 get a leading zero, so 0x0a becomes "0a" and not
     * "a".
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (Exception ex) {
            S.i(ex);
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * True when either the GPS or the network location provider is enabled.
     */
    private boolean checkLocationProvider() {
        LocationManager mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns whether fine location is granted. If it is not, the method asks again when the
     * system says a rationale should be shown, and otherwise shows the permission snackbar on
     * R.id.root. If it is granted, a visible permission snackbar is dismissed.
     */
    private boolean checkPermission() {
        boolean flag;
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_PERMISSION);
            } else {
                String permissionString = getResources().getString(R.string.permission_tost_string, "位置信息和存储空间权限");
                showPermissionSnackbar(R.id.root, permissionString);
            }
            flag = false;
        }else{
            if (permissionSnackbar != null && permissionSnackbar.isShown()) {
                permissionSnackbar.dismiss();
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Converts dp to pixels using the display density and truncates the result; for example, 12 dp
     * at density 2.75 gives 33 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    /**
     * Index of the search history row in delete mode, or -1 when there is none. A row's long click
     * sets it; refreshSelect, the row click actions and opening a favourite clear it.
     */
    private int selectPosition = -1;

    /**
     * Background for a history row in delete mode: a filled rectangle with rounded corners and the
     * clear icon centred on it.
     */
    private class DeleteDrawable extends GradientDrawable {
        private static final int BITMAP_XY = 20;
        private Bitmap bitmap;
        private int bitmapXY;

        public DeleteDrawable(Context context) {
            setCornerRadius(8f);
            setColor(Color.parseColor("#ff0000"));
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_clear);
            // Target size in pixels for the icon's shorter side, BITMAP_XY dp at the current
            // density.
            bitmapXY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BITMAP_XY, context.getResources().getDisplayMetrics());
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // Draws the icon over the filled shape, centred in the bounds.
            canvas.drawBitmap(bitmap, getBounds().centerX() - bitmap.getWidth() / 2, getBounds().centerY() - bitmap.getHeight() / 2, null);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Scales the icon so its shorter side equals bitmapXY, keeping the aspect ratio. For
            // example, a 60 px icon with bitmapXY 40 gets scale 0.667 and ends up 40 px. The scale
            // is taken from the current bitmap, so later bounds changes leave an icon that is
            // already that size at about the same size.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float scale = (float) (bitmapXY * 1.0 / size);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clearing the box after saving runs the text watcher with an empty key, which pops the
        // search fragment if it is open.
        super.onSaveInstanceState(outState);
        et_search.setText("");
    }

    /**
     * Adapter for recent route searches. Inside this class lvData means the adapter's own list,
     * which hides the fragment's nearby list of the same name.
     */
    class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {
        private boolean isSelect;

        /**
         * Replaces the rows only for a non-empty list; null or empty input keeps the current rows.
         * Each call also rebinds the delete-all button to the list passed in, so that button
         * deletes from the database exactly the rows of the latest call.
         */
        public void setData(List<RouteSearchHistoryEntity> data) {
            if (data != null && data.size()>0 ) {
                this.lvData.clear();
                this.lvData.addAll(data);
                notifyDataSetChanged();
            }

            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!data.isEmpty() && data.size() >0) {
                        SearchHistoryAdapter.this.lvData.clear();
                        // Clearing the list, removing the attached views and notifying empties the
                        // strip at once; notifyDataSetChanged also triggers the observer, which
                        // hides the strip.
                        routeSearchHistoryRlv.removeAllViews();
                        SearchHistoryAdapter.this.notifyDataSetChanged();
                        SugarRecord.deleteInTx(data);
                    }
                }
            });
        }

        List<RouteSearchHistoryEntity> lvData = new ArrayList<>();
        boolean isRemoveMode = false;

        public SearchHistoryAdapter() {
            // onChanged fires only for notifyDataSetChanged, not for item-removed or range
            // notifications, so the single-row delete below hides the strip itself when the last
            // row goes.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    searchHistoryLayout.setVisibility(lvData.size() > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root layout parameters of the item layout are not
            // applied.
            return new ViewHolder(View.inflate(getActivity(), R.layout.route_search_history_layout, null));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // position is captured as final by the listeners set below, so a row learns a new
            // index only when it is rebound; the range notification after a removal does that.
            final RouteSearchHistoryEntity re = lvData.get(position);
            final TextView textView = holder.tv;
            textView.setText(re.getRoutename());
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_history_item_bg));
            textView.setTag(re);
            // The long-click and click listeners are attached only after the first layout, when
            // the measured size is known; the layout listener removes itself, so this runs once
            // per bind.
            textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                    final int width = textView.getMeasuredWidth();
                    final int height = textView.getMeasuredHeight();
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Only one row can be in delete mode, because a long press acts only
                            // while no row is selected. The row keeps its measured size through
                            // fixed layout params; otherwise it would shrink once its text is
                            // cleared.
                            if (position != selectPosition && selectPosition == -1) {
                                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_history_item_bg));
                                isRemoveMode = true;
                                textView.setBackgroundDrawable(new DeleteDrawable(getActivity()));
                                textView.setText(null);
                                layoutParams.width = width;
                                layoutParams.height = height;
                                textView.setLayoutParams(layoutParams);
                                isSelect = true;
                                selectPosition = position;
                            }
                            // Clearing touchRv stops the up event of this long press from
                            // cancelling the delete mode it just set.
                            touchRv = false;
                            return true;
                        }
                    });
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final RouteSearchHistoryEntity routeSearchHistoryEntity = (RouteSearchHistoryEntity) v.getTag();
                            // A tap on the row in delete mode deletes it from the list and the
                            // database. A tap on another row while one is selected only restores
                            // the selected row. With no selection, a tap opens the route by its
                            // id.
                            if (position == selectPosition) {
                                RecyclerView.ViewHolder viewHolderForAdapterPosition = routeSearchHistoryRlv.findViewHolderForAdapterPosition(selectPosition);
                                TextView tv = ((ViewHolder) viewHolderForAdapterPosition).tv;
                                ViewGroup.LayoutParams lp = tv.getLayoutParams();
                                // The size goes back to wrap_content, so a reused holder fits its
                                // next text.
                                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                textView.setLayoutParams(lp);

                                // Removes by the entity's index in lvData, not by position. It
                                // then notifies the removed slot and rebinds the rows after it, so
                                // their captured positions move down by one. For example, removing
                                // index 1 of 4 leaves 3 rows and calls notifyItemRangeChanged(1,
                                // 2).
                                int index = lvData.indexOf(routeSearchHistoryEntity);
                                lvData.remove(index);
                                SugarRecord.delete(routeSearchHistoryEntity);
                                SearchHistoryAdapter.this.notifyItemRemoved(position);
                                SearchHistoryAdapter.this.notifyItemRangeChanged(position, lvData.size() - position);
                                selectPosition = -1;
                                // The observer ignores item notifications, so the strip is hidden
                                // here when the last row goes.
                                if (SearchHistoryAdapter.this.lvData.size() == 0) {
                                    searchHistoryLayout.setVisibility(View.GONE);
                                    routeSearchHistoryRlv.removeAllViews();
                                    SearchHistoryAdapter.this.notifyDataSetChanged();
                                }


                            } else if (selectPosition != -1) {
                                RecyclerView.ViewHolder viewHolderForAdapterPosition = routeSearchHistoryRlv.findViewHolderForAdapterPosition(selectPosition);
                                TextView tv = ((ViewHolder) viewHolderForAdapterPosition).tv;
                                // The other selected row gets its route name and normal background
                                // back, and no row is selected afterwards.
                                tv.setText(lvData.get(selectPosition).getRoutename());
                                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_history_item_bg));
                                selectPosition = -1;
                            } else {
                                RouteActivity.launch(getActivity(), routeSearchHistoryEntity.getRouteid());
                            }
                            touchRv = false;
                        }
                    });
                }
            });
        }

        /**
         * Restores the selected row's text and background and clears the selection; it does
         * nothing when no row is selected. The row's holder is found by adapter position, so that
         * row must still be laid out.
         */
        public void refreshSelect() {
            if (selectPosition != -1) {
                RecyclerView.ViewHolder viewHolderForAdapterPosition = routeSearchHistoryRlv.findViewHolderForAdapterPosition(selectPosition);
                TextView tv = ((ViewHolder) viewHolderForAdapterPosition).tv;
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_history_item_bg));
                tv.setText(lvData.get(selectPosition).getRoutename());
                isSelect = false;
                selectPosition = -1;
            }
        }

        @Override
        public int getItemCount() {
            return lvData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView tv;


            public ViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv);
            }
        }
    }

    /**
     * Lists the nearby stations from the fragment's lvData, each with its distance and the names
     * of the routes that serve it.
     */
    class NearAdatper extends RecyclerView.Adapter<NearAdatper.ViewHolder> {
        @Override
        public NearAdatper.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NearAdatper.ViewHolder(LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.fav_item_near, parent, false));
        }

        @Override
        public void onBindViewHolder(NearAdatper.ViewHolder holder, int position) {
            final BusVicinityInterface.Result value = lvData.get(position);
            holder.tv_title_near.setText(value.getStationname());
            // The distance is shown as received, with an "m" suffix.
            holder.tv_distance.setText(value.getDistance() + "m");
            // Route labels from an earlier bind are removed before this station's labels are
            // added.
            holder.ll_sub_title_near.removeAllViews();
            // Each route id is looked up in the local ROUTES table, with one database open and
            // query per route on each bind; a route with no row still gets an empty label.
            for (int i = 0; i < value.getRoute().size(); i++) {
                Routes route = value.getRoute().get(i);
                TextView textView = new TextView(getActivity());

                List<ROUTES> res = new ArrayList<>();
                SQLiteDatabase db = BusDB.getDB(getActivity());
                Cursor c = db.rawQuery("select *from ROUTES where route_id = ?;", new String[]{route.getRouteid()});
                while (c.moveToNext()) {
                    ROUTES r = new ROUTES(c);
                    res.add(r);
                }
                c.close();
                db.close();

                if (!res.isEmpty() && res.size() > 0) {
                    ROUTES r = res.get(0);

                    if(r ==null){
                        return;
                    }

                    textView.setText(r.getRoute_name());
                }
                textView.setTextColor(getResources().getColor(R.color.textcolor));
                textView.setPadding(8, 0, 0, 0);
                holder.ll_sub_title_near.addView(textView);
                // The container's tag ends up holding the last route; the click handler below uses
                // the whole route list instead.
                holder.container_near.setTag(route);
            }
            holder.container_near.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Routes> route = value.getRoute();
                    // Opens the detail screen with all of this station's routes and its name.
                    NearDetailActivity.getnear(getActivity(), route,value.getStationname());
                }
            });

        }

        @Override
        public int getItemCount() {
            // Shows at most ten rows: 14 results show 10, and 3 results show 3.
            return lvData.size() < 10 ? lvData.size() : 10;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private FlowLayout ll_sub_title_near;
            private TextView tv_title_near;
            private TextView tv_distance;
            private LinearLayout fastcars;
            private ImageView iv_del;
            View click;
            private View container_near;

            public ViewHolder(View itemView) {
                super(itemView);
                ll_sub_title_near = (FlowLayout) itemView.findViewById(R.id.ll_sub_title_near);
                tv_title_near = (TextView) itemView.findViewById(R.id.tv_title_near);
                tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
                click = itemView.findViewById(R.id.item_click);
                container_near = itemView.findViewById(R.id.container_near);
            }
        }
    }

    /**
     * Adapter for the favourites list, with drag-to-reorder, a delete mode for each row and the
     * remaining-station count in each row.
     */
    class MyAdatper extends RecyclerView.Adapter<MyAdatper.ViewHolder> implements DraggableItemAdapter<MyAdatper.ViewHolder> {
        List<FavEntity> lvFavData = new ArrayList<>();

        /**
         * Dot size in pixels from the dp_12 dimension, read once per adapter instance.
         */
        int dotSize = (int) getResources().getDimension(R.dimen.dp_12);

        Map<String, Map<String, String>> mapStation = new HashMap<>();
        // Set once rows have asked for the missing counts, so that later binds do not ask again.
        boolean countsRequested;
        public MyAdatper() {
            // Item ids are the favourites' ids, which drag and drop follows.
            setHasStableIds(true);
            // The observer runs on every notifyDataSetChanged. The empty placeholder follows
            // whether favourites exist, and refresh shows only while the nearby list is hidden and
            // favourites exist.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    rl_null.setVisibility(lvFavData.size() > 0 ? View.GONE : View.VISIBLE);
                    real_refresh.setVisibility(rlv_near.getVisibility() == View.GONE ? lvFavData.size() > 0 ? View.VISIBLE : View.GONE : View.GONE);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_item, parent, false));
        }

        /**
         * Clears first and adds only a non-empty list, and notifyDataSetChanged runs only in that
         * case; an empty or null list empties lvFavData without a redraw until the next notify.
         */
        public void setData(List<FavEntity> data) {

            lvFavData.clear();
            if (data != null && data.size()>0 ) {
                lvFavData.addAll(data);
                notifyDataSetChanged();
            }
        }

        /**
         * Counts from the last load, one Routes per favourite in the same order; the bind code
         * uses them only when this list's size equals the number of favourites.
         */
        ArrayList<Routes> mList = new ArrayList<>();

        /**
         * Copies the references from the given list, so counts that handleResult later sets on
         * those Routes objects show here too; it notifies only for a non-empty list.
         */
        public void setStationCountData(ArrayList<Routes> list) {
            mList.clear();
            if (!list.isEmpty() && list.size()>0 ) {
                mList.addAll(list);
                notifyDataSetChanged();
            }
        }
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            if(!lvFavData.isEmpty()){
                FavEntity fe = lvFavData.get(position);
                String route_name = fe.getRoutename();
                String station_name = fe.getStationname();
                String line = fe.getTitle();
                // Title width is capped at three quarters of the screen minus 100 px, for example
                // 710 px on a 1080 px screen; rows without a count widen it to two thirds, 720 px
                // on that screen.
                holder.tv_title.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 4 - 100);
                holder.tv_title.setText(route_name+"  "+station_name);
                holder.tv_sub_title.setText(line);

                // Counts are shown only when mList lines up one-to-one with the favourites. An
                // empty mList makes the first bind that meets it load the counts, once, and any
                // other size leaves the status text as it was.
                if (mList.size() == 0 && mList.isEmpty()) {
                    if (!countsRequested) {
                        countsRequested = true;
                        loadStationRemain();
                    }
                    holder.iv_fav.setVisibility(View.GONE);
                }else if(mList.size() == lvFavData.size()){
                    // The count for this row comes from the same index of mList.
                    String station_remain = mList.get(position).getStation_count_remain() ;
                    // A null count or the literal "暂无结果" shows that literal in red with the count
                    // icon hidden; a number shows as the count followed by "站".
                    if (station_remain == null) {
                        holder.iv_fav.setVisibility(View.GONE);
                        holder.tv_title.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 2 / 3);
                        holder.tv_station_no_fav.setText("暂无结果");
                        holder.tv_station_no_fav.setTextColor(getResources().getColor(R.color.text_red));
                    }else if (station_remain.equalsIgnoreCase("暂无结果")) {
                        holder.tv_title.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 2 / 3);
                        holder.iv_fav.setVisibility(View.GONE);
                        holder.tv_station_no_fav.setText(station_remain);
                        holder.tv_station_no_fav.setTextColor(getResources().getColor(R.color.text_red));
                    } else {
                        // Only this branch makes the status text visible; the other branches
                        // change its text and colour but not its visibility.
                        holder.iv_fav.setVisibility(View.VISIBLE);
                        holder.tv_station_no_fav.setVisibility(View.VISIBLE);
                        holder.tv_station_no_fav.setText( station_remain +"站");
                        holder.tv_station_no_fav.setTextColor(getResources().getColor(R.color.station_list_text_color));
                    }
                }
                holder.container.setTag(fe);
                // In delete mode the drag handle hides and the delete button shows in its place.
                holder.iv_indicator.setVisibility(fe.isDel() ? View.GONE : View.VISIBLE);
                holder.iv_del.setVisibility(fe.isDel() ? View.VISIBLE : View.GONE);

                // A move inside the content while in delete mode brings the handle back on screen,
                // but the entity's del flag stays set. Returning false lets the touch go on to the
                // row's normal handling.
                if (fe.isDel()) {
                    holder.ll_content.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                holder.iv_indicator.setVisibility(View.VISIBLE);
                                holder.iv_del.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    });
                }

                // Scrolling also cancels delete mode for this row and shows its drag handle again.
                // The holder's listener from an earlier bind is replaced, not added to.
                rlv.removeOnScrollListener(holder.scrollListener);
                rlv.addOnScrollListener(holder.scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        holder.iv_del.setVisibility(View.GONE);
                        holder.iv_indicator.setVisibility(View.VISIBLE);
                    }
                });

                // A tap while the delete button shows only leaves delete mode. Otherwise the tap
                // clears selectPosition, which this adapter shares with the search history, and
                // opens the route for the favourite.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View iv_del = ((ViewGroup) holder.container.getParent()).findViewById(R.id.iv_del);
                        FavEntity fav = (FavEntity) v.getTag();
                        if (iv_del.getVisibility() == View.VISIBLE) {
                            fav.setDel(false);
                            notifyDataSetChanged();
                        } else {
                            selectPosition = -1;
                            RouteActivity.launch(getActivity(), fav);
                        }
                    }
                });


                // Holders are reused, so dots from an earlier bind are removed before this row's
                // dots are added.
                holder.fastcars.removeAllViews();
                // Fastcolors holds color strings separated by "-", and each one becomes a dotSize×dotSize px
                // dot. Color.parseColor throws on an unrecognised color string.
                if (!TextUtils.isEmpty(fe.getFastcolors())) {
                    for (String colorStr : fe.getFastcolors().split("-")) {
                        View dot = new View(holder.fastcars.getContext());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
                        dot.setLayoutParams(lp);
                        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
                        int color = Color.parseColor(colorStr);
                        circle.getPaint().setColor(color);
                        dot.setBackground(circle);
                        holder.fastcars.addView(dot);
                    }
                }

                // A long press on the drag handle is consumed here and does nothing else.
                holder.iv_indicator.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return true;
                    }
                });

                // Puts exactly the pressed favourite into delete mode, matching by equals, takes
                // every other one out of it, and then redraws all rows.
                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        FavEntity fav = (FavEntity) v.getTag();
                        for (FavEntity fe : lvFavData) {
                            fe.setDel(fe.equals(fav));
                        }
                        notifyDataSetChanged();
                        return true;
                    }
                });
                // The delete button carries the favourite, so its handler works on the entity
                // rather than on a captured position.
                holder.iv_del.setTag(fe);
                holder.iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the favourite from the adapter, the count list and the database.
                        // Counts out of step with the favourites are dropped, since they match no
                        // row. It then refreshes the home-screen widget so that it stops listing
                        // the favourite.
                        FavEntity favEntity = (FavEntity) v.getTag();
                        int index = lvFavData.indexOf(favEntity);
                        lvFavData.remove(index);
                        // For example, with four favourites and four counts, removing row 1 leaves
                        // three favourites and an mList of size 4, which equals 3 + 1, so count 1
                        // is removed as well; with three counts instead, mList is cleared.
                        if (mList.size() == lvFavData.size() + 1) {
                            mList.remove(index);
                        } else {
                            mList.clear();
                        }
                        SugarRecord.delete(favEntity);
                        S.i("");
                        notifyDataSetChanged();
                        notifyWidget();
                    }
                });
            }
        }

        /**
         * Finds every placed QDBusAppWidget by its component name and tells each one to reload the
         * data of its R.id.lv collection, so the widget drops a deleted favourite.
         */
        private void notifyWidget() {
            // 通知widget刷新列表数据
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getContext(), QDBusAppWidget.class));
            appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.lv);
        }

        @Override
        public int getItemCount() {
            return lvFavData.size();
        }

        /**
         * The stable id is the favourite's database id; the rows come from the database, so each
         * favourite has one.
         */
        @Override
        public long getItemId(int position) {
            return lvFavData.get(position).getId();
        }

        @Override
        public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
            // x, y --- relative from the itemView's top-left

            View containerView = holder.container;
            View dragHandleView = holder.iv_indicator;
            // Moves the touch point from itemView coordinates into the container's, adding the
            // container's translation rounded to the nearest pixel, then tests it against the
            // handle, so a drag starts only from the handle. For example, a container at left 16
            // with no translation turns x 40 into 24.
            int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
            int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

            return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
            // Before a drag, takes the first favourite found in delete mode out of it and redraws
            // that row; the method then returns null rather than a range.
            for (int i = 0; i < lvFavData.size(); i++) {
                final FavEntity fav = lvFavData.get(i);
                if (fav.isDel()) {
                    fav.setDel(false);
                    notifyItemChanged(i);
                    break;
                }
            }
            return null;
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            // A drop on the same position changes nothing, including the database.
            if (fromPosition == toPosition) {
                return;
            }
            // The table is emptied first and the whole reordered list is saved back below, so the
            // database order follows the screen.
            SugarRecord.deleteAll(FavEntity.class);
            FavEntity from = lvFavData.get(fromPosition);
            lvFavData.remove(fromPosition);
            lvFavData.add(toPosition, from);

            // Counts move with their row only when both indices fall inside mList; otherwise mList
            // is left as it was.
            if (fromPosition < mList.size() && toPosition < mList.size()) {
                Routes routes = mList.get(fromPosition);
                mList.remove(fromPosition);
                mList.add(toPosition, routes);
            }


            // sid counts down from the top, so the sid-descending reads used elsewhere return this
            // order; with four rows the sids become 3, 2, 1, 0. Delete mode is also cleared on
            // every row.
            for (int i = 0; i < lvFavData.size(); i++) {
                lvFavData.get(i).setSid(lvFavData.size() - i - 1);
                lvFavData.get(i).setDel(false);
            }
            // Writes all rows in one transaction.
            SugarRecord.saveInTx(lvFavData);
            notifyItemMoved(fromPosition, toPosition);
        }

        class ViewHolder extends AbstractDraggableItemViewHolder  {
            private LinearLayout fastcars;
            private ImageView iv_del;
            private View container;
            private TextView tv_sub_title;
            private TextView tv_title;
            private ImageView iv_indicator;
            private ImageView iv_fav;
            private TextView tv_station_no_fav ;
            private LinearLayout ll_content;
            /**
             * The listener added to rlv on the last bind, kept so the next bind can remove it
             * before adding its own.
             */
            private RecyclerView.OnScrollListener scrollListener;

            public ViewHolder(View itemView) {
                super(itemView);
                fastcars = (LinearLayout) itemView.findViewById(R.id.fast_car_parent);
                iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
                container = itemView.findViewById(R.id.container);
                tv_sub_title = (TextView) itemView.findViewById(R.id.tv_sub_title);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                iv_indicator = (ImageView) itemView.findViewById(R.id.iv_indicator);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                tv_station_no_fav = (TextView) itemView.findViewById(R.id.tv_station_no_fav);
                ll_content = (LinearLayout) itemView.findViewById(R.id.ll_content);
            }


        }
    }

    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Offset in pixels, used as given for the left edge of each item after the first.
         */
        int mSpace;

        public SpaceItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) > 0) {
                //除第一项外增加左边距
                outRect.left = mSpace;
            }

        }
    }

    @Override
    public void onDestroyView() {
        // Releases the drag manager and detaches the adapter from rlv before the view goes; from
        // then on rlv and favAdapter are null.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (rlv != null) {
            rlv.setItemAnimator(null);
            rlv.setAdapter(null);
            rlv = null;
        }
        favAdapter = null;
        super.onDestroyView();
        // Stops location updates; onResume starts them again when the fragment returns.
        mLocationClient.stopLocation();
    }


    /**
     * Options built in onCreate: continuous high-accuracy updates every 2000 ms with address
     * lookup, without mock locations.
     */
    private AMapLocationClientOption mLocationOption = null;

    @Override
    public void onPause() {
        super.onPause();
        // Deactivate the location tracker
        mLocationClient.stopLocation();

    }


    /**
     * Created in onCreate, so it exists before onResume, onPause and onDestroyView use it.
     */
    private AMapLocationClient mLocationClient;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
