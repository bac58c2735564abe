/*
 * Shows one bus route's stops as a list in which one stop at a time can be expanded into a child
 * row of approaching buses, with vehicle chips under the stops. Stops arrive as fragment
 * arguments. onResume starts a whole-route query through loadData and handleResultBus, and a tap
 * starts a single-stop query through search and handleResult. A Timer posts loadData(false) to the
 * main thread every nexttime seconds. Both queries send a token, the MD5 of the
 * signing-certificate fingerprint plus a seconds timestamp, and decrypt the reply before parsing.
 * The fields groupIndex, requestStationSeq, seq and Complete, and the adapter's expandIndex, link
 * these paths. A long press toggles a SugarRecord favourite and refreshes the home-screen widget.
 */
package com.alriza.bus.fragment.tab1;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orm.SugarRecord;
import com.alriza.bus.R;
import com.alriza.bus.RouteActivity;
import com.alriza.bus.entity.BusRouteStationEntity;
import com.alriza.bus.entity.FastRouteEntity;
import com.alriza.bus.entity.FastStationEntity;
import com.alriza.bus.entity.StationEntity;
import com.alriza.bus.entity.sugar.FavEntity;
import com.alriza.bus.fragment.BaseFragment;
import com.alriza.bus.fragment.FragmentInteractionListener;
import com.alriza.bus.rhttp.BusQueryInterface;
import com.alriza.bus.rhttp.BusRouteQueryInterface;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.util.CertificateHelper;
import com.alriza.bus.util.DecryptUtil;
import com.alriza.bus.util.FlowLayout;
import com.alriza.bus.util.JSONHelper;
import com.alriza.bus.util.S;
import com.alriza.bus.widget.QDBusAppWidget;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The host activity must be a RouteActivity that also implements FragmentInteractionListener,
 * since both casts below depend on it.
 */
public class RouteActivity_StationsFragment extends BaseFragment {
    /**
     * Stops in route order, so an index here is the group position the adapter works from. It is
     * replaced from the "lvData" argument only when that list is non-empty.
     */
    private ArrayList<StationEntity> lvData=new ArrayList<>();
    /**
     * Created in onCreateView and set to null in onDestroyView, so callbacks that arrive after the
     * view is gone see null.
     */
    protected MyExpandableAdapter itemAdapter;
    private String title;
    /**
     * Favourite stop from the "launch_station" argument. While it is non-null, each onResume
     * scrolls to that stop and searches it.
     */
    private FavEntity launchEntity = null;
    private LinearLayoutManager mLinearLayoutManager = null;
    /**
     * Route list whose non-empty worktime values turn on the fast-route labels in the adapter.
     */
    private List<FastRouteEntity> fastRoutes;
    /**
     * SHA-1 fingerprint of the app's signing certificate. It is prefixed to the timestamp before
     * hashing to build each request token.
     */
    private String fingerPrinter="";
    private String routeName;
    /**
     * Holds the latest vehicle list and nexttime, shared by both reply handlers. Its nexttime sets
     * the polling period in creatTimer, and setData copies its bus list into the adapter.
     */
    BusRouteQueryInterface.Result result  = new BusRouteQueryInterface.Result();
    /**
     * Hidden row in the fragment layout that is kept only so its measured height can be used as
     * the height of one child item in the scroll arithmetic.
     */
    private ViewGroup childViewPlaceHolder;
    /**
     * Index in lvData of the expanded stop, or -1 when none is expanded. It is kept equal to the
     * adapter's expandIndex through setExpandIndex.
     */
    private int groupIndex = -1;
    /**
     * Seq of the search in flight. search ignores a stop whose seq equals this, ignoring case, and
     * each reply resets it to "-1" so the same stop can be requested again.
     */
    private String seq = "seq";
    /**
     * True while no single-stop request is waiting. A tap on a row calls search only when this is
     * true, and each reply or failure sets it back to true.
     */
    private boolean Complete = true;
    /**
     * Seq of the stop in the latest search. Reply handlers map it back to a row with
     * getIndexBySeq, so a reply always expands the most recently requested stop and not the one
     * whose request was cancelled.
     */
    private String requestStationSeq;
    /**
     * Last decrypted reply text, shared by both reply paths.
     */
    private String resResult;
    private Timer timer;
    public TimerTask timerTask;
    /**
     * Replaced on each creatTimer call, so the timer task posts to the looper of the thread that
     * last called it. Every caller shown runs on the main thread.
     */
    private Handler mHandler;

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex digits, or null if the digest or the
     * encoding throws.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (Exception e) {
            S.i(e);
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so small bytes are padded by hand. A byte
            // of 0x0A gives (b & 0xFF) = 10, which is below 0x10, so the output is "0" + "a" =
            // "0a". A byte of -1 masks to 255 and gives "ff".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


    /**
     * Set in onAttach and cleared in onDetach. Every use below checks it for null first.
     */
    protected FragmentInteractionListener mListener=null;
    /**
     * Arguments read in onCreate: "title", "fast_bus_routes", "launch_station", "route_name" and
     * "lvData".
     */
    public static RouteActivity_StationsFragment newInstance(Bundle arg ) {
        RouteActivity_StationsFragment  fragment = new RouteActivity_StationsFragment();
        fragment.setArguments(arg);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // FragmentInteractionListener.
        mListener = (FragmentInteractionListener) context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed once per fragment instance and reused for every token.
        fingerPrinter = new CertificateHelper(getActivity()).getCertificateSHA1Fingerprint();
        if (getArguments() != null) {
            title = getArguments().getString("title");
            fastRoutes = getArguments().getParcelableArrayList("fast_bus_routes");
            launchEntity = getArguments().getParcelable("launch_station");
            routeName  = getArguments().getString("route_name");
            List<StationEntity> stations=getArguments().getParcelableArrayList("lvData");
            // A missing or empty list leaves lvData as it was, for example after a re-create.
            if(stations!=null &&stations.size()>0){
                lvData.clear();
                lvData.addAll(stations);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter constructor reads fastRoutes and lvData, which onCreate has already filled,
        // so it has to be built here and not earlier.
        itemAdapter = new MyExpandableAdapter();
        return inflater.inflate(R.layout.fragment_rout_line,container,false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        childViewPlaceHolder = (ViewGroup) view.findViewById(R.id.lv_item_child_group_parent);
        // INVISIBLE, unlike GONE, keeps the row in layout, so its measured height stays available
        // to computeScrollDistance and computeVerticalCanScrollDistance.
        childViewPlaceHolder.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the user starts dragging, any upward shift that handleResult applied to the
                // list is undone, so the list slides back into place.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    recyclerView.animate().translationY(0).setDuration(300).start();
                }
            }
        });
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(itemAdapter);
        // The FAB belongs to the activity layout, not this fragment's view. Its layout params are
        // later cast to CoordinatorLayout params to read the bottom margin.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
    }



    private FloatingActionButton fab;
    private RecyclerView recyclerView;

    /**
     * Builds a Timer only when none exists, so repeated calls never stack timers. The task runs on
     * the Timer thread and posts loadData(false) to the handler, so the request and any view
     * updates start on the main thread.
     */
    public void creatTimer(){
        mHandler = new Handler();
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadData(false);
                        }
                    });
                }
            };
            // nexttime is taken as seconds. A value of "15" gives a first run after 15000 ms and
            // then one every 15000 ms. When nexttime is still null, the Timer exists but nothing
            // is scheduled yet, and handleResultBus later schedules the 30000 ms fallback.
            if (result.getNexttime() != null) {
                timer.schedule(timerTask, Integer.parseInt(result.getNexttime())*1000, Integer.parseInt(result.getNexttime())*1000);
            }
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and the next creatTimer
     * builds a fresh one.
     */
    public void destroyTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Collapses the expanded stop by emptying its child list and clearing both indexes, so
     * getItemCount returns lvData.size() again and the child row disappears.
     */
    public void closeChildItem(){
        if (groupIndex != -1) {
            lvData.get(groupIndex).getChildList().clear();
            groupIndex = -1;
            itemAdapter.setExpandIndex(groupIndex);
            itemAdapter.notifyDataSetChanged();
        }
    }
    /**
     * A favourite launch clears Complete, so taps on rows start no search until handleResultBus,
     * or a failed request, sets it back. That method then scrolls to the favourite and searches it.
     */
    private void launchStation() {
        if (launchEntity != null) {
            Complete = false;
            loadData(true);
        }else {
            loadData(false);
        }
    }

    /**
     * Linear scan that returns the first stop whose station id and direction both match the
     * favourite, or null when the favourite is not on this route.
     */
    private StationEntity getStationByFavEntity(FavEntity fav) {
        Iterator<StationEntity> iterator = lvData.iterator();
        StationEntity entity;
        while (iterator.hasNext()) {
            entity = iterator.next();
            if (entity.getStation_id().equals(fav.getStationid()) && entity.getDirection() == fav.getDirection()) {
                return entity;
            }
        }
        return null;
    }



    /**
     * Starts the single-stop query for a tapped stop: it stops polling, cancels any request still
     * waiting, shows the row spinner, and sends the parameters plus the stop's seq. The reply goes
     * to handleResult, or collapses the row when the server reports an error.
     */
    public void search(final StationEntity busSiteEntity) {
        // Polling pauses while this request is waiting. handleResult restarts it through
        // creatTimer.
        destroyTimer();
        requestStationSeq = busSiteEntity.getStation_seq();
        final String stationseq = requestStationSeq;
        // A second tap on the same stop before its reply arrives sends nothing.
        if (!seq.equalsIgnoreCase(stationseq)) {
            seq = stationseq;
            if(busSiteEntity!=null) {
                // A newer search replaces an older one. disableRefresh(false) only clears every
                // row's spinner, and the unsubscribe stops the older reply from reaching onNext.
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    itemAdapter.disableRefresh(false);
                    busSiteEntity.setIsRequesting(false);
                    subscriber.unsubscribe();
                }
                // The spinner is shown only if no earlier request was pending when this one
                // started.
                if (Complete) {
                    busSiteEntity.setIsRequesting(true);
                }
                Complete = false;
                // Redraws the row that was expanded before, so its state shows the new request.
                if (groupIndex != -1) {
                    itemAdapter.notifyItemChanged(groupIndex);
                }
                // Seconds since the epoch as a decimal string. It is sent as "timeStam" and hashed
                // with the fingerprint into "token", so both values must come from the same
                // instant.
                String timeStamp = "" + (System.currentTimeMillis() / 1000);
                String token = md5(fingerPrinter + timeStamp);
                Map<String, String> params = new HashMap<>();
                params.put("routeId", busSiteEntity.getRoute_id());
                params.put("segmentId", busSiteEntity.getSegment_id());
                params.put("token", token);
                params.put("timeStam", timeStamp);
                params.put("stationseq", stationseq);
                // Fast-route parameters in the format built by getFastParams are sent only for
                // stops that have fast stations.
                if (busSiteEntity.getFastStations() != null && !busSiteEntity.getFastStations().isEmpty()) {
                    params.put("kuaiche", getFastParams(busSiteEntity));
                }
                if (!TextUtils.isEmpty(busSiteEntity.getKongTiaoParam())){
                    params.put("kongtiao",busSiteEntity.getKongTiaoParam());
                }
                // The reply is held for one second, the call runs on the io scheduler, and the
                // result is delivered on the main thread. onErrorReturn turns a failure into a
                // null item after it re-enables taps and shows a snackbar.
                subscriber =
                        HttpService.call(BusRouteQueryInterface.class).
                                load(params).
                                delay(1, TimeUnit.SECONDS).
                                subscribeOn(Schedulers.io()).
                                observeOn(AndroidSchedulers.mainThread()).
                                onErrorReturn(new Func1<Throwable, String>() {
                                    @Override
                                    public String call(Throwable throwable) {
                                        Complete = true;
                                        showError("请求超时或无连接，请稍后再试");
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
                                        Complete = true;
                                        showError("请求超时或无连接，请稍后再试");
                                    }

                                    @Override
                                    public void onNext(String results) {

                                        try {
                                            // Any reply clears seq so that a later tap on this
                                            // stop is not dropped as a duplicate.
                                            seq = "-1";
                                            resResult = DecryptUtil.decrypt(results.getBytes());
                                            JSONObject jsonObject = new JSONObject(resResult);
                                            // A reply whose "bus" is an object holding "error"
                                            // collapses the stop and shows the server text. A
                                            // normal reply has no "bus" object here: getJSONObject
                                            // throws JSONException, and that exception is the
                                            // route into handleResult below.
                                            if (jsonObject.getJSONObject("bus").has("error")) {
                                                groupIndex = getIndexBySeq(requestStationSeq);
                                                Complete = true;
                                                lvData.get(groupIndex).setIsRequesting(false);
                                                groupIndex = -1;
                                                itemAdapter.setExpandIndex(groupIndex);
                                                itemAdapter.notifyDataSetChanged();
                                                showError(jsonObject.getJSONObject("bus").getString("error"));
                                            }


                                        }catch (JSONException e) {
                                            // Reached for any reply that is not a JSON object with
                                            // an object-valued "bus", which includes the normal
                                            // single-stop reply.
                                            handleResult(resResult);
                                        }catch (Exception e){
                                            S.i("请求超时或无连接，请稍后再试");
                                        }
                                    }
                                });
            }
        }
    }

    /**
     * Parses a single-station reply. "result" feeds the vehicle chips and "bus" becomes the
     * expanded group's child list. The group index is looked up from requestStationSeq, the seq of
     * the latest search. After binding, the list is scrolled so the expanded block is visible,
     * then polling starts.
     */
    private void handleResult(String jsonStr) {
        // A null reply changes nothing, so the spinner and Complete stay as they were.
        if(jsonStr!=null){
        try {
            JSONObject jsonObject = JSONHelper.parseJSON(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            // Gson maps the "result" array to BusRouteStationEntity items. setData then copies
            // them into the adapter, which draws the vehicle chips on collapsed rows.
            ArrayList<BusRouteStationEntity> data = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<BusRouteStationEntity>>() {}.getType());
            result.setBus(data);
            itemAdapter.setData(result);
            JSONArray busArray = jsonObject.getJSONArray("bus");
            List<BusQueryInterface.Result> res = new Gson().fromJson(busArray.toString(), new TypeToken<List<BusQueryInterface.Result>>() {
            }.getType());

            // The index is looked up from requestStationSeq rather than from the tapped row,
            // because lvData positions and the expanded index may have changed while the request
            // was pending.
            groupIndex =  getIndexBySeq(requestStationSeq);
            itemAdapter.setExpandIndex(groupIndex);
            StationEntity busSiteEntity = lvData.get(groupIndex);
            Complete = true;
            busSiteEntity.setIsRequesting(false);
            busSiteEntity.setChildList(res);
            itemAdapter.notifyDataSetChanged();
            // computeScrollDistance returns -1 when the row is off screen or when its expanded
            // block already fits, and then no scrolling is done.
            int shouldScrollUpDis = computeScrollDistance(groupIndex);
            if (shouldScrollUpDis != -1) {

                // Places the row so that its expanded block plus the FAB footer ends at the bottom
                // of the list. With a list 1600 px high and a block of 500 px, the row's top lands
                // at 1100.
                int offset = recyclerView.getMeasuredHeight() - shouldScrollUpDis;
                // When the content below the row cannot scroll far enough, the whole list is moved
                // up by the FAB footer height. This is done only if the list is not already moved,
                // and the drag listener moves it back.
                int translation = computeTranslation(groupIndex, shouldScrollUpDis);
                mLinearLayoutManager.scrollToPositionWithOffset(groupIndex, offset);
                if (recyclerView.getTranslationY() == 0) {
                    recyclerView.animate().translationY(translation).setDuration(100).start();
                    fab.setVisibility(View.VISIBLE);
                }
            }
            // The FAB carries the selected stop as its tag.
            fab.setTag(busSiteEntity);
            if (mListener != null) {
                mListener.onFragmentResult(busSiteEntity);
            }
            // Restarts the polling that search stopped.
            creatTimer();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    }

    /**
     * Sends one whole-route query. Each key in the map keeps the value from the last stop that set
     * it, because every loop pass writes to the same map. When a stop is expanded, its seq is
     * added so the reply also carries the "bus" list for that row.
     */
    public void loadData(final boolean isFav){
        String stationseq = requestStationSeq;
        final String timeStamp = "" + (System.currentTimeMillis() / 1000);
        String token = md5(fingerPrinter + timeStamp);
        String routeid;
        String segmentid;
        Map<String, String> paramsBus = new HashMap<>();
        for (int i=0;i<lvData.size();i++){

            segmentid = lvData.get(i).getSegment_id();
            routeid = lvData.get(i).getRoute_id();
            paramsBus.put("segmentId", segmentid);
            paramsBus.put("token", token);
            paramsBus.put("timeStam", timeStamp);
            paramsBus.put("routeId", routeid);
            if (lvData.get(i).getFastStations() != null && !lvData.get(i).getFastStations().isEmpty()){
                paramsBus.put("kuaiche",getFastParams(lvData.get(i)));
            }
            if (!TextUtils.isEmpty(lvData.get(i).getKongTiaoParam())){
                paramsBus.put("kongtiao",lvData.get(i).getKongTiaoParam());
            }
            // Marks the expanded row as loading and redraws it. This runs on every loop pass, so
            // the work repeats lvData.size() times.
            if(groupIndex!=-1){
                paramsBus.put("stationseq", stationseq);
                lvData.get(groupIndex).setIsRequesting(true);
                itemAdapter.notifyDataSetChanged();
            }
        }
        // Same pipeline as in search: one-second delay, network on io, delivery on the main
        // thread. A failure becomes a null item, and that null then reaches the catch in onNext.
        subscriber=
                HttpService.call( BusRouteQueryInterface .class).
                        load( paramsBus).
                        delay(1, TimeUnit.SECONDS).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        onErrorReturn(new Func1<Throwable, String>() {
                            @Override
                            public String call(Throwable throwable) {
                                // A failed request ends the wait: taps search again and the
                                // expanded stop's spinner stops.
                                Complete = true;
                                if (groupIndex != -1) {
                                    lvData.get(groupIndex).setIsRequesting(false);
                                    itemAdapter.notifyDataSetChanged();
                                }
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
                                try {
                                    // Decrypts the reply, then passes it with isFav to
                                    // handleResultBus. That method parses it, refreshes the chips
                                    // and restarts the timer.
                                    resResult=DecryptUtil.decrypt (results.getBytes());
                                    handleResultBus(resResult, isFav);
                                }catch (Exception e){
                                    S.i("请求超时或无连接，请稍后再试");
                                }

                            }
                        });

    }

    /**
     * Parses the whole-route reply. nexttime is stored first, so it is kept even when a later
     * missing field ends the method with JSONException. "result" feeds the vehicle chips of all
     * rows. If a group is expanded, its buses come from "bus", or the group collapses when the
     * reply has "error". isFav is true when the fragment was opened from a favourite.
     */
    private void handleResultBus(String jsonStr, final boolean isFav)  {
        try {
            if(jsonStr!=null){
                JSONObject jsonObject = JSONHelper.parseJSON(jsonStr);
                // getString throws JSONException when "nexttime" is missing, and the catch below
                // then skips the rest of the method.
                result.setNexttime(jsonObject.getString("nexttime"));
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                ArrayList<BusRouteStationEntity> data = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<BusRouteStationEntity>>() {}.getType());
                // Re-enables taps, including the gate that launchStation closed for a favourite
                // launch.
                Complete = true;
                if (groupIndex != -1 ){
                    // A top-level "error" in the whole-route reply collapses the expanded stop.
                    // search looks for "error" inside "bus" instead.
                    if (jsonObject.has("error")){
                        groupIndex = getIndexBySeq(requestStationSeq);
                        lvData.get(groupIndex).setIsRequesting(false);
                        groupIndex = -1;
                        itemAdapter.setExpandIndex(groupIndex);
                        itemAdapter.notifyDataSetChanged();
                    }else {
                        JSONArray busArray = jsonObject.getJSONArray("bus");
                        List<BusQueryInterface.Result> res = new Gson().fromJson(busArray.toString(), new TypeToken<List<BusQueryInterface.Result>>() {
                        }.getType());
                        // As in handleResult, the row comes from requestStationSeq, so a poll
                        // refreshes the child list of the stop searched last.
                        groupIndex =  getIndexBySeq(requestStationSeq);
                        itemAdapter.setExpandIndex(groupIndex);
                        StationEntity busSiteEntity = lvData.get(groupIndex);
                        busSiteEntity.setIsRequesting(false);
                        busSiteEntity.setChildList(res);
                        itemAdapter.notifyDataSetChanged();
                    }
            }
            result.setBus(data);
            itemAdapter.setData(result);
            itemAdapter.notifyDataSetChanged();
            // launchEntity is never cleared here, so every onResume with a favourite repeats this
            // scroll and search.
            if (isFav) {
                // A favourite that is not on this route stops the method here, before the timer
                // restart below.
                StationEntity busSiteEntity = getStationByFavEntity(launchEntity);
                if (busSiteEntity == null) {
                    return;
                }
                ((RouteActivity) getActivity()).expandHeader(false);
                int index = lvData.indexOf(busSiteEntity);
                // Puts the favourite about a third of the way down the screen. A display 1920 px
                // high gives an offset of 640.
                int offsetInPixel = (getResources().getDisplayMetrics().heightPixels) / 3;
                mLinearLayoutManager.scrollToPositionWithOffset(index, offsetInPixel);
                // Searches the favourite as if it had been tapped. Its reply then expands the row
                // through handleResult.
                search(getStationByFavEntity(launchEntity));

            }
            // Without nexttime the poll runs every 30000 ms. Otherwise it runs every nexttime
            // seconds times 1000, as in creatTimer. A scheduled task cannot take a new period, so
            // a fresh Timer takes it; none is made while a search or a pause has dropped the Timer.
            if (timer != null) {
                destroyTimer();
                creatTimer();
                if (result.getNexttime() == null) {
                    timer.schedule(timerTask,30000, 30000);
                } else {
                    Log.e("time-------", result.getNexttime());
                }
            }
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the FAB footer height as a negative value when the content left below the expanded
     * row is less than the distance needed, so the list can be moved up by that amount. Otherwise
     * it returns 0. A FAB 168 px high with a 48 px margin gives -264.
     */
    private int computeTranslation(int groupIndex, int shouldScrollUpDis) {
        int canScrollDistance = computeVerticalCanScrollDistance(groupIndex);
        int fabTop = getFABTranslation();
        return canScrollDistance < shouldScrollUpDis ? -fabTop : 0;
    }

    /**
     * Footer height is the FAB's measured height plus its bottom margin counted twice. It is also
     * the distance the FAB slides down in disableRefresh.
     */
    private int getFABTranslation() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        int fab_bottomMargin = layoutParams.bottomMargin;
        return fab.getMeasuredHeight() + 2 * fab_bottomMargin;
    }



    /**
     * Estimates how far the list can still scroll once the row expands. It adds the space below
     * the row on screen, the height of every later row taken at the size of the first visible row,
     * and the height of the child items.
     */
    private int computeVerticalCanScrollDistance(int groupIndex) {
        // An index past the end of the list reports no scroll room.
        if (lvData.size() <= groupIndex) {
            return 0;
        }

        //1,top item
        int firstItemViewIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
        // getChildAt is indexed by on-screen order, so the adapter position is converted by
        // subtracting the first visible position.
        int partialHeightOfTopItem = getRealRecyclerViewHeight() - mLinearLayoutManager.getChildAt(groupIndex - firstItemViewIndex).getBottom();

        //2, after top items
        int groupItemHeight = recyclerView.getChildAt(0).getMeasuredHeight();
        int otherItemsHeight = (lvData.size() - groupIndex - 1) * groupItemHeight;

        //3, child items of current group
        int childItemsHeight = 0;
        if (lvData.get(groupIndex).getChildList() != null) {
            // Child height comes from the hidden placeholder and is multiplied by the number of
            // buses in the child list.
            int childItemH = childViewPlaceHolder.getMeasuredHeight();
            childItemsHeight = lvData.get(groupIndex).getChildList().size() * childItemH;
        }
        return partialHeightOfTopItem + otherItemsHeight + childItemsHeight;
    }

    /**
     * When the rows do not fill the view, the bottom of the last laid-out child is used in place
     * of the view height.
     */
    private int getRealRecyclerViewHeight() {
        int itemsHeight = recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom();
        S.i(itemsHeight + "--"+ recyclerView.getHeight());
        return Math.min(recyclerView.getHeight(),itemsHeight);
    }

    /**
     * For a visible row, works out whether the row plus its children and the FAB footer would run
     * past the visible area once the app bar offset is taken away. If so, it collapses the header
     * and returns that block height.
     */
    private int computeScrollDistance(int groupIndex) {
        int firstItemViewIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItemViewIndex = mLinearLayoutManager.findLastVisibleItemPosition();
        // A row outside the visible range returns -1, which means no scrolling.
        if( groupIndex>=firstItemViewIndex && groupIndex<=lastItemViewIndex){

            int y = mLinearLayoutManager.getChildAt(groupIndex - firstItemViewIndex).getBottom();
            int expandViewHeight = recyclerView.getChildAt(0).getMeasuredHeight();

            StationEntity stationEntity = lvData.get(groupIndex);
            int childItemH = childViewPlaceHolder.getMeasuredHeight();
            if (stationEntity != null && stationEntity.getChildList() !=null) {
                expandViewHeight += stationEntity.getChildList().size() * childItemH;
            }
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            int fab_bottomMargin = layoutParams.bottomMargin;

            int footerHeight = fab.getMeasuredHeight() + 2 * fab_bottomMargin;
            int rlvH = recyclerView.getMeasuredHeight();
            int appbarTransferY = ((RouteActivity)getActivity()).getAppbarOffset();

            // Example: a row bottom of 1200, a block of 150 + 2 × 200 = 550, a footer of 264, a
            // list height of 1600 and an app bar offset of 0. Then 2014 > 1600, so the method
            // returns 814.
            if ((y + expandViewHeight + footerHeight) > (rlvH - appbarTransferY)) {//上移
                ((RouteActivity)getActivity()).expandHeader(false);
                return expandViewHeight + footerHeight;
            }
        }
        return -1;
    }

    /**
     * Clears every spinner and every child list, slides the FAB down, then shows a short snackbar
     * on the fragment's view.
     */
    private void showError(String message) {
        itemAdapter.disableRefresh(true);
        Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Builds the fast-route parameter as "route,segment,seq" entries joined by "|", with the
     * station id padded to three digits. Route 12, segment 1 and station 7 give "12,1,007", and a
     * second entry makes "12,1,007|12,1,015". A null or empty list gives "". A non-numeric station
     * id throws NumberFormatException.
     */
    private String getFastParams(StationEntity busSiteEntity) {
        StringBuffer sb = new StringBuffer();
        List<FastStationEntity> fastInfo = busSiteEntity.getFastStations();
        if (fastInfo == null) {
            return "";
        }
        for (FastStationEntity fse : fastInfo) {
            sb.append(fse.getRoute_id() + ",");
            sb.append(fse.getSegment_id() + ",");
            String stationSeq = String.format("%03d", Integer.parseInt(fse.getStation_id()));
            sb.append(stationSeq + "|");
        }
        int len = sb.length();
        if (len > 0) {
            // Drops the trailing "|" added after the last entry.
            return sb.substring(0, len -1);
        }
        return "";
    }


    /**
     * Shows one group row per stop, plus one child row right after the expanded stop. With 5 stops
     * and expandIndex 2, positions 0 to 2 are stops 0 to 2, position 3 is the child row, and
     * positions 4 and 5 are stops 3 and 4, which makes 6 items.
     */
    class MyExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


        final int TYPE_GROUP  = 0;
        final int TYPE_CHILD  = 1;
        final int TYPE_FOOTER = 2;

        /**
         * Size of each fast-station circle. padLeftRight and padTopBottom space the circles and
         * labels.
         */
        int fastIconSize = (int) getResources().getDimension(R.dimen.dp_10);
        int padLeftRight = (int) getResources().getDimension(R.dimen.dp_2);
        int padTopBottom = (int) getResources().getDimension(R.dimen.dp_2);
        private int expandIndex = -1;
        private String label;
        /**
         * Field initialisers, including those declared below, run before this body, so the values
         * set here stay in place. Fast labels are turned on if any route has a non-empty worktime,
         * and they go on the first stop that has fast stations.
         */
        public MyExpandableAdapter(){
            for (int i=0;fastRoutes!=null && i<fastRoutes.size(); i++) {
                FastRouteEntity fre = fastRoutes.get(i);
                S.i(fre.toString());
                String fastTitle = fre.getWorktime();
                if (!TextUtils.isEmpty(fastTitle)) {
                    fastRoutesEnable = true;
                }
            }

            for (int i=0;i<lvData.size(); i++) {
                StationEntity busSiteEntity = lvData.get(i);

                if (isHasFastBusInfo(busSiteEntity)) {
                    S.i(busSiteEntity.toString());
                    S.i("***"+i);
                    fastBusLabelIndex = i;
                    break;
                }
            }
        }

        private boolean fastRoutesEnable = false;
        private int fastBusLabelIndex = -1;
        private GroupViewHolder groupViewHolder;

        BusRouteQueryInterface.Result mResult = new BusRouteQueryInterface.Result();
        ArrayList<BusRouteStationEntity> busRouteStationEntityArrayList = new ArrayList<>();

        /**
         * Replaces the chip list with the given result's buses. A null result only empties the
         * list and does not notify.
         */
        public void setData(BusRouteQueryInterface.Result result) {

            busRouteStationEntityArrayList.clear();
            if (result != null) {
                mResult.setBus(result.getBus());
                mResult.setNexttime(result.getNexttime());

                busRouteStationEntityArrayList.addAll(mResult.getBus());
                notifyDataSetChanged();
            }
        }
        /**
         * Subway colours keyed by line name. The map is refilled from the shared preference "json"
         * on each group bind, and its values go to Color.parseColor.
         */
        Map<String, String> mapSubway = new HashMap<>();
        /**
         * Callers keep this equal to groupIndex and call notifyDataSetChanged themselves.
         */
        public void setExpandIndex(int index) {
            expandIndex = index;
        }

        @Override
        public int getItemCount() {
            if(expandIndex!=-1){
                return lvData.size()+1;
            }else {
                return lvData.size();
            }
        }
        private List<Integer> list = new ArrayList<>();
        /**
         * At most one child row exists, so the child row's position is expandIndex + 1.
         */
        private int getChildCountInGroup(int groupIndex) {
            return groupIndex != -1 ? 1 : 0;
        }


        /**
         * With false, only the spinners are cleared. With true, every stop's child list is also
         * emptied, and the FAB slides down by its footer height if it is not already moved.
         */
        public void disableRefresh(boolean isError) {
            StationEntity station;
            for (int i=0;i<lvData.size(); i++) {
                station = lvData.get(i);
                station.setIsRequesting(false);
                if (isError) {
                    station.getChildList().clear();
                    itemAdapter.notifyDataSetChanged();
                    if (fab.getTranslationY() == 0) {
                        fab.animate().translationY(getFABTranslation()).start();
                    }
                }

            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position expandIndex + 1 is a child row. Every other position is a stop.
            if (expandIndex!=-1){
                if (position == expandIndex + getChildCountInGroup(expandIndex)) {
                    return TYPE_CHILD;
                } else {
                    return TYPE_GROUP;
                }
            }else {
                return TYPE_GROUP;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_GROUP:
                    View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_group_item, parent, false);
                    return new GroupViewHolder(groupView);
                case TYPE_CHILD:
                    View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_child_item, parent, false);
                    return new ChildViewHolder(childView);
                default:
                    View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_layout, parent, false);
                    return new FooterHolder(footerView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions after the child row are shifted back by one to find their stop. The child
            // row's child position, position - expandIndex - 1, is always 0.
            switch (getItemViewType(position)) {
                case TYPE_GROUP:
                    groupViewHolder = (GroupViewHolder) holder;
                    if (expandIndex!=-1 && position > expandIndex) {
                        dataGroupItem((GroupViewHolder) holder, position - 1, false);
                    }  else if (position == expandIndex) {
                        dataGroupItem(groupViewHolder, expandIndex, true);

                    } else {
                        dataGroupItem((GroupViewHolder) holder, position, false);
                    }
                    break;
                case TYPE_CHILD:
                    dataChildItem((ChildViewHolder) holder,expandIndex,position-expandIndex-1);
                    break;
                default:
                    break;
            }
        }


        private boolean isHasFastBusInfo(StationEntity busSiteEntity) {
            return busSiteEntity.getFastStations() != null
                    && busSiteEntity.getFastStations().size() > 0;
        }

        /**
         * Binds one stop. The label is the one-based index padded to two digits plus the name, so
         * group 4 shows "05 " and then the name. Subway chips and vehicle chips are rebuilt
         * because holders are recycled, and the click and long-press handlers are set here.
         */
        public void dataGroupItem(final GroupViewHolder holder,final int groupPosition,boolean isExpanded){
            final StationEntity busSiteEntity = lvData.get(groupPosition);
            holder.tv_content.setText(String.format("%02d ", groupPosition + 1)+ busSiteEntity.getStation_name());

            try {
                // The preference is read again on every bind. Its keys are added to mapSubway and
                // never removed.
                String jsonStr = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("json","");
                if(jsonStr!=null){
                    JSONObject jsonObject = JSONHelper.parseJSON(jsonStr);
                    if (jsonObject != null) {
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String colorValue = jsonObject.getString(key);
                            mapSubway.put(key, colorValue);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Subway chips are drawn only once colours are known. A name holding "|" is split into
            // one chip per line, and a line with no colour gets no chip.
            if (mapSubway.size() > 0 && !mapSubway.isEmpty()) {
                if (busSiteEntity.getSubwayname() == null || busSiteEntity.getSubwayname().length() <= 0) {
                    holder.ll_subway.setVisibility(View.GONE);
                } else {
                    holder.ll_subway.removeAllViews();
                    holder.ll_subway.setVisibility(View.VISIBLE);
                    String subwayName = busSiteEntity.getSubwayname();
                    if (subwayName.contains("|")) {
                        String[] subwayNames = subwayName.split("\\|");
                        for (int i = 0; i < subwayNames.length; i++) {
                            String subway = subwayNames[i];
                            final LinearLayout layout = new LinearLayout(getActivity());
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                    , ViewGroup.LayoutParams.MATCH_PARENT);
                            param.setMargins(12, 0, 0, 0);
                            layout.setLayoutParams(param);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            final TextView textView = new TextView(getActivity());
                            // mutate() gives this chip its own drawable, so changing its stroke
                            // and fill does not recolour other chips inflated from the same
                            // resource.
                            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fast_car_blue).mutate());
                            GradientDrawable gradientDrawable = (GradientDrawable) textView.getBackground();
                            if (mapSubway.get(subway) != null) {
                                gradientDrawable.setStroke(2, Color.parseColor(mapSubway.get(subway)));
                                gradientDrawable.setColor(Color.WHITE);
                                textView.setText(subway);
                                textView.setTextColor(Color.parseColor(mapSubway.get(subway)));
                                textView.setPadding(20, 4, 20, 4);
                                textView.setTextSize(10);
                                layout.addView(textView);
                                holder.ll_subway.addView(layout);
                            }
                        }
                    } else {
                        LinearLayout layout = new LinearLayout(getActivity());
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT
                                , ViewGroup.LayoutParams.MATCH_PARENT);
                        param.setMargins(12, 0, 0, 0);
                        layout.setLayoutParams(param);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        TextView textView = new TextView(getActivity());
                        textView.setPadding(20, 4, 20, 4);
                        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fast_car_blue).mutate());
                        GradientDrawable gradientDrawable = (GradientDrawable) textView.getBackground();
                        if (mapSubway.get(busSiteEntity.getSubwayname()) != null) {
                            gradientDrawable.setStroke(2, Color.parseColor(mapSubway.get(busSiteEntity.getSubwayname())));
                            gradientDrawable.setColor(Color.WHITE);
                            textView.setText(busSiteEntity.getSubwayname());
                            textView.setTextColor(Color.parseColor(mapSubway.get(busSiteEntity.getSubwayname())));
                            textView.setTextSize(10);
                            layout.addView(textView);
                            holder.ll_subway.addView(layout);
                        }
                    }
                }
            } else {
                holder.ll_subway.setVisibility(View.GONE);
            }


            holder.rl_content.setTag(groupPosition);
            // Vehicle chips are drawn only on collapsed rows, because an expanded row shows its
            // buses in the child row.
            if (!isExpanded) {

                if (busRouteStationEntityArrayList.size() > 0 && !busRouteStationEntityArrayList.isEmpty()) {
                    holder.ll_car.removeAllViews();
                    for (int i = 0; i < busRouteStationEntityArrayList.size(); i++) {
                        BusRouteStationEntity busRouteStationEntity = busRouteStationEntityArrayList.get(i);

                        // The server's seq is padded to three digits before the compare, so "7"
                        // matches a station_seq of "007".
                        String stationSeq = String.format("%03d", Integer.parseInt(busRouteStationEntity.getStationseq()));

                        if (busSiteEntity.getStation_seq().equalsIgnoreCase(stationSeq)) {

                            holder.ll_car.setVisibility(View.VISIBLE);
                            final LinearLayout layout = new LinearLayout(getActivity());
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                    , ViewGroup.LayoutParams.WRAP_CONTENT);
                            param.setMargins(8, 8, 8, 0);
                            layout.setLayoutParams(param);
                            layout.setGravity(Gravity.CENTER_VERTICAL);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            layout.setBackgroundResource(R.drawable.shape_bus_detail);
                            ImageView imageView = new ImageView(getActivity());
                            imageView.setImageResource(R.mipmap.ic_result_bus);
                            imageView.setPadding(12, 4, 0, 0);
                            layout.addView(imageView);
                            TextView tv_bus_route_no = new TextView(getActivity());
                            tv_bus_route_no.setText(busRouteStationEntity.getCar_num());
                            tv_bus_route_no.setTextColor(getResources().getColor(R.color.white));
                            tv_bus_route_no.setTextSize(14);
                            tv_bus_route_no.setPadding(12, 4, 0, 4);
                            layout.addView(tv_bus_route_no);
                            // Extra suffixes are added for air-conditioned and fast vehicles when
                            // their flags equal 1.
                            if (busRouteStationEntity.getIskongtiao() == 1) {
                                TextView tv_bus_route_kongtiao = new TextView(getActivity());
                                tv_bus_route_kongtiao.setText("(空调)");
                                tv_bus_route_kongtiao.setTextColor(getResources().getColor(R.color.white));
                                tv_bus_route_kongtiao.setTextSize(14);
                                tv_bus_route_kongtiao.setPadding(0, 4, 0, 4);
                                layout.addView(tv_bus_route_kongtiao);
                            }

                            if (busRouteStationEntity.getIskuaiche() == 1) {
                                TextView tv_bus_route_kuaiche = new TextView(getActivity());
                                tv_bus_route_kuaiche.setText("(快车)");
                                tv_bus_route_kuaiche.setTextColor(getResources().getColor(R.color.white));
                                tv_bus_route_kuaiche.setTextSize(14);
                                tv_bus_route_kuaiche.setPadding(0, 4, 0, 4);
                                layout.addView(tv_bus_route_kuaiche);
                            }
                            TextView tv_bus_time = new TextView(getActivity());
                            tv_bus_time.setText(busRouteStationEntity.getTime_to_there());
                            tv_bus_time.setTextColor(getResources().getColor(R.color.white));
                            tv_bus_time.setTextSize(14);
                            tv_bus_time.setPadding(14, 4, 12, 4);
                            layout.addView(tv_bus_time);
                            holder.ll_car.addView(layout);
                        }
                    }
                }else{
                    holder.ll_car.setVisibility(View.GONE);
                }
            } else {
                holder.ll_car.setVisibility(View.GONE);
            }

            // The background is reset only on the non-loading branch.
            if (busSiteEntity.isRequesting()) {
                holder.pb.setVisibility(View.VISIBLE);
            } else {
                holder.sub_parent.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
                holder.pb.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the icon's space, so the rows stay aligned whether or not a stop is
            // a favourite.
            holder.iv_fav.setVisibility(busSiteEntity.isFav() ? View.VISIBLE : View.INVISIBLE);
            holder.click.setTag(lvData.get(groupPosition));
            holder.click.setClickable(true);
            // Tapping the expanded stop collapses it locally with no request. Tapping another stop
            // hides its chips, informs the listener and searches, but only when no request is
            // waiting.
            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StationEntity busSiteEntity = (StationEntity) v.getTag();
                    int index = lvData.indexOf(busSiteEntity);

                    recyclerView.animate().translationY(0).setDuration(300).start();

                // Both indexes are reset together so that the adapter and the fragment agree that
                // nothing is expanded.
                if (expandIndex!=-1&&expandIndex==index){
                    busSiteEntity.setIsRequesting(false);
                    busSiteEntity.getChildList().clear();
                    expandIndex = -1;
                    groupIndex = -1;
                    itemAdapter.notifyDataSetChanged();
                }else {
                    v.findViewById(R.id.ll_car).setVisibility(View.INVISIBLE);
                    itemAdapter.notifyDataSetChanged();
                    if(Complete){
                        if (mListener != null) {
                            mListener.onFragmentInteraction(busSiteEntity);
                        }

                        search(busSiteEntity);
                    }
                    itemAdapter.notifyItemChanged(groupPosition);
                    itemAdapter.notifyDataSetChanged();

                }
                }
            });
            // The holder may still hold circles or labels from a previous stop.
            holder.fastCarParent.removeAllViews();

            S.i(fastBusLabelIndex + "-" + groupPosition + "-" +fastRoutesEnable + "--"+isHasFastBusInfo(busSiteEntity));
            // The first stop with fast stations shows the text labels for each route. The other
            // fast stops show one coloured circle per fast station.
            if (fastRoutesEnable && isHasFastBusInfo(busSiteEntity)) {
                if(fastBusLabelIndex == groupPosition) {
                    setUpFastCarLabel(holder);

                }
                else{setUpFastCarTag(holder,busSiteEntity);}
            }
            // A long press toggles the favourite state and consumes the event, so no click
            // follows.
            holder.click.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    saveOrDelFav(v);
                    return true;
                }
            });
        }

        /**
         * One hollow circle per fast station, its stroke coloured from the station's HEX value
         * with "#" added in front. mutate() keeps each stroke separate from the other rows.
         */
        private void setUpFastCarTag(GroupViewHolder holder,StationEntity busSiteEntity) {
            for (int i=0;busSiteEntity.getFastStations() != null && i<busSiteEntity.getFastStations().size();i++) {
                ImageView imageView = new ImageView(getActivity());

                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(fastIconSize, fastIconSize);
                lp.setMargins(0, 0, padLeftRight, 0);
                imageView.setLayoutParams(lp);
                imageView.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.fast_design_circle).mutate());
                int color = Color.parseColor("#" + busSiteEntity.getFastStations().get(i).getHEX());
                GradientDrawable gradientDrawable = (GradientDrawable) imageView.getBackground();
                gradientDrawable.setStroke(2, color);

                holder.fastCarParent.addView(imageView);
            }
        }

        /**
         * One rounded, bordered label per fast route with a non-empty worktime. The text is a
         * prefix plus the worktime, and the text and border take the route's colour.
         */
        private void setUpFastCarLabel(GroupViewHolder holder) {
            for (FastRouteEntity fre : fastRoutes){
                TextView tv = new TextView(holder.fastCarParent.getContext());
                String fastTitle = fre.getWorktime();
                S.i(fre.toString());
                if (!TextUtils.isEmpty(fastTitle)) {
                    tv.setText("快车 "+fastTitle);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    int color = fre.getColor();

                    tv.setTextColor(color);
                    gradientDrawable.setStroke(2, color);

                    float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                    gradientDrawable.setCornerRadius(radius);

                    tv.setPadding(padLeftRight, padTopBottom, padLeftRight, padTopBottom);
                    tv.setBackground(gradientDrawable);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    params.setMargins(0, 0, padLeftRight, 0);
                    holder.fastCarParent.addView(tv, params);
                    S.i("---"+fastTitle);
                }
            }
        }
        /**
         * Fills the child row with up to two buses. A count of 2 fills both slots, and a count of
         * 1 hides the second slot. Any other count leaves the holder as it was last bound.
         */
        public void dataChildItem(ChildViewHolder holder,final int groupPosition,final int childPosition){
            final int childCount = lvData.get(groupPosition).getChildList().size();
            if (childCount == 2) {
                holder.ll_station1.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                BusQueryInterface.Result bus = lvData.get(groupPosition).getChildList().get(0);
                if (bus.getIskuaiche() == 1) {
                    holder.tv_fast_bus.setVisibility(View.VISIBLE);
                    holder.tv_fast_bus.setText("(快车)");
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    for (FastStationEntity fse : lvData.get(groupPosition).getFastStations()) {
                        if (fse != null && TextUtils.equals(fse.getRoute_id(), bus.getRouteid())) {
                            fse.getHEX();
                            break;
                        }
                    }
                }else if (bus.getIsKongTiao() == 1) {
                    holder.tv_fast_bus.setVisibility(View.VISIBLE);
                    holder.tv_fast_bus.setText("(空调)");
                }else {
                    holder.tv_fast_bus.setVisibility(View.GONE);
                    holder.tv_fast_bus.setText("(快车)");
                }
                holder.tv_bus_no.setText(bus.getCar_num());
                holder.tv_station_no.setText(bus.getStation_count_remain() + "站");
                // A remaining count of "1" shows the arriving text. Otherwise the row shows the
                // distance, or the bus's current stop when the distance is empty.
                if (bus.getStation_count_remain().equalsIgnoreCase("1")) {
                    holder.tv_station_name.setText("即将到站");
                } else if ("".equals(bus.getDistance())) {
                    holder.tv_station_name.setText(bus.getCurrent_station_name());

                } else {
                    holder.tv_station_name.setText(bus.getDistance());
                }

                // latter
                BusQueryInterface.Result bus1 = lvData.get(groupPosition).getChildList().get(1);
                if (bus1.getIskuaiche() == 1) {
                    holder.tv_fast_bus1.setVisibility(View.VISIBLE);
                    holder.tv_fast_bus1.setText("(快车)");
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    for (FastStationEntity fse : lvData.get(groupPosition).getFastStations()) {
                        if (fse != null && TextUtils.equals(fse.getRoute_id(), bus1.getRouteid())) {
                            fse.getHEX();
                            break;
                        }
                    }
                }else if (bus1.getIsKongTiao() == 1) {
                    holder.tv_fast_bus1.setVisibility(View.VISIBLE);
                    holder.tv_fast_bus1.setText("(空调)");
                }else {
                    holder.tv_fast_bus1.setVisibility(View.GONE);
                    holder.tv_fast_bus1.setText("(快车)");
                }
                holder.tv_bus_no1.setText(bus1.getCar_num());
                holder.tv_station_no1.setText(bus1.getStation_count_remain() + "站");
                if (bus1.getStation_count_remain().equalsIgnoreCase("1")) {
                    holder.tv_station_name1.setText("即将到站");
                } else if ("".equals(bus1.getDistance())) {
                    holder.tv_station_name1.setText(bus1.getCurrent_station_name());

                } else {
                    holder.tv_station_name1.setText(bus1.getDistance());
                }
                // childPosition is 0 here, so with two buses the margin line shows. With one bus
                // the full line shows, as below.
                if (childCount > 0 && childPosition == (childCount - 1)) {
                    holder.line.setVisibility(View.VISIBLE);
                    holder.margin_line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.GONE);
                    holder.margin_line.setVisibility(View.VISIBLE);
                }

            } else if(childCount == 1){
                holder.ll_station1.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                final BusQueryInterface.Result bus = lvData.get(groupPosition).getChildList().get(childPosition);
                if (bus.getIskuaiche() == 1) {
                    holder.tv_fast_bus.setVisibility(View.VISIBLE);
                    holder.tv_fast_bus.setText("(快车)");
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    for (FastStationEntity fse : lvData.get(groupPosition).getFastStations()) {
                        if (fse != null && TextUtils.equals(fse.getRoute_id(), bus.getRouteid())) {
                            fse.getHEX();
                            break;
                        }
                    }
                }else if (bus.getIsKongTiao() == 1) {
                    holder.tv_fast_bus.setVisibility(View.VISIBLE);
                    holder.tv_fast_bus.setText("(空调)");
                    GradientDrawable gradientDrawable = new GradientDrawable();
                }else {
                    holder.tv_fast_bus.setVisibility(View.GONE);
                    holder.tv_fast_bus.setText("(快车)");
                }
                holder.tv_bus_no.setText(bus.getCar_num());
                holder.tv_station_no.setText(bus.getStation_count_remain() + "站");
                if(bus.getStation_count_remain().equalsIgnoreCase("1")) {
                    holder.tv_station_name.setText("即将到站");
                } else if ("".equals(bus.getDistance())) {
                    holder.tv_station_name.setText(bus.getCurrent_station_name());

                } else {
                    holder.tv_station_name.setText(bus.getDistance());
                }
                if (childCount > 0 && childPosition == (childCount - 1)) {
                    holder.line.setVisibility(View.VISIBLE);
                    holder.margin_line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.GONE);
                    holder.margin_line.setVisibility(View.VISIBLE);
                }
            }


        }

        /**
         * Looks the stop up in the favourites table by route, station and direction. Matching rows
         * are deleted, otherwise a new favourite is saved. Fast colours are joined as "#HEX"
         * values with "-", so FF0000 and 00FF00 give "#FF0000-#00FF00".
         */
        private void saveOrDelFav(View v) {
            final StationEntity busSiteEntity = (StationEntity) v.getTag();
            List<FavEntity> res = SugarRecord.find(FavEntity.class, "ROUTEID= ? and STATIONID= ? and direction= ?",
                    busSiteEntity.getRoute_id(), busSiteEntity.getStation_id(), busSiteEntity.getDirection()+"");
            if (res.size() > 0) {
                SugarRecord.deleteInTx(res);
                busSiteEntity.setIsFav(false);
            } else {
                busSiteEntity.setIsFav(true);
                FavEntity favEntity = new FavEntity();
                if (busSiteEntity.getFastStations() !=null) {
                    int size = busSiteEntity.getFastStations().size();
                    String fastColors = "";
                    for (int i = 0; i < size; i++) {
                        fastColors += "#" + busSiteEntity.getFastStations().get(i).getHEX();
                        if (i < size -1) {
                            fastColors += "-";
                        }
                    }
                    favEntity.setFastcolors(fastColors);
                }
                favEntity.setRouteid(busSiteEntity.getRoute_id());
                favEntity.setDirection(busSiteEntity.getDirection());
                favEntity.setStationid(busSiteEntity.getStation_id());
                favEntity.setRoutename(routeName);
                favEntity.setStationname(busSiteEntity.getStation_name());
                favEntity.setTitle(title);
                // The stored fast parameters use the same format that search sends.
                favEntity.setFastparams(getFastParams(busSiteEntity));
                favEntity.setKongtiaoParams(busSiteEntity.getKongTiaoParam());
                S.i(favEntity.toString());
                SugarRecord.save(favEntity);
            }
            // Redraws the favourite icons, then asks each home-screen widget to reload its list.
            itemAdapter.notifyDataSetChanged();
            notifyWidget();
        }

        private void notifyWidget() {

            // Every QDBusAppWidget instance has the data of its R.id.lv collection marked as
            // changed.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext()) ;
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getContext(), QDBusAppWidget.class));
            appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.lv);
        }
        public class FooterHolder extends RecyclerView.ViewHolder{

            public FooterHolder(View itemView) {
                super(itemView);
            }
        }
        /**
         * Holds two bus slots. The views whose names end in 1 belong to the second bus.
         */
        public class ChildViewHolder extends RecyclerView.ViewHolder{
            View line,margin_line;
            TextView tv_bus_no, tv_station_name, tv_station_no,tv_fast_bus;
            LinearLayout ll_station;
            TextView tv_bus_no1, tv_station_no1, tv_station_name1,tv_fast_bus1;
            LinearLayout ll_station1;
            View divider;
            public ChildViewHolder(View itemView) {
                super(itemView);
                line = itemView.findViewById(R.id.line);
                margin_line = itemView.findViewById(R.id.line_margin);
                tv_bus_no = (TextView) itemView.findViewById(R.id.tv_bus_no);
                tv_station_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                tv_station_no = (TextView) itemView.findViewById(R.id.tv_station_no);
                tv_fast_bus = (TextView) itemView.findViewById(R.id.tv_fast_bus);
                ll_station = (LinearLayout) itemView.findViewById(R.id.ll_station);
                tv_bus_no1 = (TextView) itemView.findViewById(R.id.tv_bus_no1);
                tv_station_no1 = (TextView) itemView.findViewById(R.id.tv_station_no1);
                tv_station_name1 = (TextView) itemView.findViewById(R.id.tv_station_name1);
                tv_fast_bus1 = (TextView) itemView.findViewById(R.id.tv_fast_bus1);
                ll_station1 = (LinearLayout) itemView.findViewById(R.id.ll_station1);
                divider = itemView.findViewById(R.id.divider);
            }
        }

        /**
         * click holds the stop as its tag for both listeners, and rl_content holds the group
         * position.
         */
        public class GroupViewHolder extends RecyclerView.ViewHolder {
            private View click;
            private ViewGroup sub_parent ;
            private ImageView iv_fav ;
            private TextView tv_content;
            private LinearLayout fastCarParent;
            private SmoothProgressBar pb;
            private FlowLayout ll_car;
            private LinearLayout ll_subway;
            private RelativeLayout rl_content;
            public GroupViewHolder(View itemView) {
                super(itemView);
              click = itemView.findViewById(R.id.click);
              sub_parent = (ViewGroup) itemView.findViewById(R.id.sub_parent_view);
              iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
              tv_content = (TextView) itemView.findViewById(R.id.tv_content);
              fastCarParent = (LinearLayout) itemView.findViewById(R.id.fast_car_parent);
              pb = (SmoothProgressBar) itemView.findViewById(R.id.progressBar);
              ll_car = (FlowLayout) itemView.findViewById(R.id.ll_car);
              ll_subway = (LinearLayout) itemView.findViewById(R.id.ll_subway);
              rl_content= (RelativeLayout) itemView.findViewById(R.id.rl_content);
            }
        }

    }

    /**
     * The adapter is detached and the timer cancelled before super, so no posted poll can reach a
     * view that is gone.
     */
    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        itemAdapter = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
            super.onDestroyView();
    }
    @Override
    public void onDetach() {
            super.onDetach();
        mListener = null;
    }
    @Override
    public void onPause() {
            super.onPause();
        destroyTimer();
    }
    @Override
    public void onResume() {
        super.onResume();
        launchStation();
        creatTimer();
}



    /**
     * Returns the first row whose seq equals the argument exactly, with nulls compared safely, or
     * -1 when none matches.
     */
    private int getIndexBySeq(String  stationSeq) {
        for (int i=0;i<lvData.size(); i++) {
            StationEntity stationEntity = lvData.get(i);
            if (TextUtils.equals(stationEntity.getStation_seq(), stationSeq)) {
                return i;
            }
        }
        return  -1;
    }
}
