/*
 * Shows one bus route as a horizontally scrolling strip of station items and fills it with live
 * arrival data for a selected station. onCreate reads the intent extras. loadData then builds
 * downStationList and upStationList from the local database on a worker thread and hands off to
 * initDataHandler, whose initData inflates one item per station, marks the requested station and
 * starts loadBusData. loadBusData calls getBusInfo on another worker thread, which signs and posts
 * an HTTP request, decrypts the reply into listDetail and reports through handlerBusInfo, where
 * dealBusData and setBusInfo draw buses onto station items. A one-time pre-draw measurement of an
 * item feeds preDrawHandler, which scrolls to a station passed in from favourites, and the worker
 * threads and handlers exchange data through shared fields such as the station lists, listDetail,
 * segmentId and searchStationId.
 */
package com.alriza.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.alriza.bus.R;
import com.alriza.db.BusFavDao;
import com.alriza.db.DbDao;
import com.alriza.db.RoutesDao;
import com.alriza.db.StationsDao;
import com.alriza.entity.BusInfoFav;
import com.alriza.entity.HistoricalRoutes;
import com.alriza.entity.RoutesEntity;
import com.alriza.entity.Station;
import com.alriza.entity.StationsEntity;
import com.alriza.jni.LoadJni;
import com.alriza.utils.ActivityUtils;
import com.alriza.utils.StringsUtils;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.basicUtils.StringUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.uiUtils.BasicUiUtils;
import com.alriza.utils.commonUtils.urlUtils.BasicUrlUtils;
import com.alriza.utils.commonUtils.urlUtils.HttpUtils;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.alriza.utils.db.DBAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every per-item array and click handler uses one index space: indices 0 to
 * downStationList.size()-1 are down (MT) stations, and higher indices are up (MO) stations offset
 * by downStationList.size(). With 10 down stations, item 12 is upStationList.get(2).
 */
public class HorizontalBusNew extends SherlockActivity {
    // 页面顶部控件
    private ImageView collect_bus;// 收藏
    /**
     * Written only by the favourite button's listener: 1 after getCollect("deal") added a
     * favourite, 0 after it removed one.
     */
    private int ifCollect = 0;// 判别是否取消收藏
    private LinearLayout itemLinearLayout;
    private TextView currentStationName;
    private TextView busInfo;
    private ImageView busRefresh;
    private TextView isNull;
    private RelativeLayout showBusInfo;
    private LinearLayout busInfoBack;
    private TextView bus_start_end, bus_start, bus_end, bus_type,
            bus_start_time, bus_end_time, bus_num;
    private HorizontalScrollView horizontalScrollView;
    // setItemLayout还需要定义的控件
    private TextView[] busStationName, busInfoItemStr, busTimeItemStr,
            busInfoItemTwoStr, busTimeItemTwoStr;
    private ImageView[] busStationImage;
    // ---------------
    private int itemCount = 0;
    /**
     * Set from busPosition by loadData when opened from favourites, per direction; initItemUi
     * later overwrites positionMT with the item index regardless of direction.
     */
    private String positionMO = "0";
    private String positionMT = "0";
    private DBAdapter dbAdapter;
    private BusInfoFav searchBusInfoFav = new BusInfoFav();
    /**
     * Scratch map reused by getDataFromLocal and getData; a fresh HashMap is assigned for each
     * station row, so list entries are not shared.
     */
    private HashMap<String, String> map = null;
    /**
     * station_seq of the selected station. getBusInfo sends it as the "stationId" parameter, and
     * getCollect puts it into the favourite key.
     */
    private String searchStationSeq = "0";
    /**
     * Index of the last selected item, so the refresh button can rerun initItemUi for the same
     * station.
     */
    private int busRefreshStationId = 0;
    /**
     * Replaced by the routeId extra in receiveParam before loadData reads it.
     */
    private String routeNo = "316";
    /**
     * Direction code, "MT" for down stations and "MO" for up stations. It comes from the "direct"
     * extra and is switched by initItemUi in refresh mode according to the tapped index.
     */
    private String flag = "MT";
    /**
     * Holds the "Collect" extra; receiveParam turns a missing value into "" so the later
     * equals("collect") checks have a string to test.
     */
    private String if_collect;
    /**
     * station_seq extra used as the scroll target when the screen is opened from a favourite.
     */
    private String busPosition;
    private ProgressBar loadProgressBar = null;
    private ArrayList<HashMap<String, String>> stations = null;
    /**
     * Bus entries for the selected station, each map holding car_num, current_station_name,
     * time_to_there, station_count_remain and last_bus. getBusInfo replaces the list on every
     * call.
     */
    private ArrayList<HashMap<String, String>> listDetail = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> downStationList = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> upStationList = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> stationDetailList = new ArrayList<HashMap<String, String>>();
    private String bus_price_str = "", bus_start_time_str = "",
            bus_end_time_str = "", bus_start_str, bus_end_str,
            bus_start_end_str = "";
    /**
     * Total number of station items (down plus up); set in initData and used to size the per-item
     * view arrays.
     */
    private int stationListSize = 0;
    private int stationNum = 0;
    /**
     * handlerBusInfo message codes: success means listDetail is non-empty and ready to draw, while
     * MESSAGE_HAPPEN carries a "message" string for the info text.
     */
    private final int MESSAGE_SUCCESS = 1;
    private final int MESSAGE_HAPPEN = 2;
    /**
     * segmentId is the segment used for requests and favourites. segmentIdLine1 is the down
     * segment (type "1", or the only segment). segmentIdLine2 is the up segment (type "2", or the
     * same single segment).
     */
    private String segmentId;
    private String segmentIdLine1;
    private String segmentIdLine2;
    private String isSearched = "0";// 为"searched"时写入历史记录
    /******************************************************************/
    private boolean ifGetPreDrawItemWidthAndHeight;
    private int layoutItemWidth, layoutItemHeight;
    /**
     * Runs on the UI thread once item width and itemNumOfFullScreen are known. Only when the
     * screen was opened from a favourite does it scroll the strip so the saved station sits near
     * the right edge of the screen.
     */
    private Handler preDrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Logs.d("flag " + flag);
                    if (flag.equals("MO")) {
                        String tempPosition;
                        // With a single segment both line ids are equal and busPosition is used
                        // unchanged. Otherwise up stations come after the down stations in the
                        // strip, so the down count is added: busPosition "3" with 10 down stations
                        // gives position 13.
                        if (segmentIdLine1.equals(segmentIdLine2)) {
                            tempPosition = busPosition;
                        } else {
                            tempPosition = ""
                                    + (Integer.parseInt(busPosition) + downStationList.size());
                        }
                        final int position = Integer.parseInt(tempPosition);
                        // Adds the down count once more; in the example above stationNum becomes
                        // 23.
                        stationNum = position + downStationList.size();
                        if (if_collect.equals("collect")
                                && upStationList != null
                                && upStationList.size() > 0) {
                            Logs.d("postion  " + position + "   "
                                    + downStationList.size());
                            // Posting defers the scroll until the view has processed its queued
                            // layout work. The x offset is (position - itemNumOfFullScreen) *
                            // width; for example, position 13, 5 items per screen and width 100
                            // give 800.
                            horizontalScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (downStationList != null
                                            && downStationList.size() > 0)
                                        horizontalScrollView
                                                .scrollTo(
                                                        (position - itemNumOfFullScreen)
                                                                * layoutItemWidth,
                                                        0);
                                }
                            });

                        }
                    } else {

                        // Down-direction favourites use busPosition directly as the item index.
                        if (if_collect.equals("collect")) {

                            final int position = Integer.parseInt(busPosition);
                            stationNum = position;
                            Logs.d("postion  " + position + "   "
                                    + downStationList.size());
                            // A station within the first screen scrolls to the origin. Otherwise
                            // position 8 with 5 items per screen and width 100 scrolls to 300.
                            if (position < itemNumOfFullScreen) {
                                horizontalScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        horizontalScrollView.scrollTo(0, 0);
                                    }
                                });
                            } else {
                                horizontalScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        horizontalScrollView.scrollTo(
                                                (position - itemNumOfFullScreen)
                                                        * layoutItemWidth, 0);
                                    }
                                });
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Items that fit across the display: fullScreenWidth divided by the measured item width, or 6
     * when the width measured as 0. For example, 1080 / 180 = 6.
     */
    private int itemNumOfFullScreen;
    /**
     * Display width read in initData before the items are built.
     */
    private int fullScreenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViewById, and findViewById must run before
        // receiveParam, which writes into the header TextViews.
        setContentView(R.layout.horizontal_bus);
        setActionBar();
        findViewById();
        // Route data is loaded only when the network check passes; otherwise the keyboard is
        // hidden and the check is repeated, and the strip stays empty.
        if (BasicUrlUtils.checkAndSetNet(this)) {
            receiveParam();
            hiddenViews();
            loadData(routeNo);
        } else {

            BasicUiUtils.hiddenKeyboard(getClass(), this, this);
            BasicUrlUtils.checkAndSetNet(this);
        }
        // The history insert runs on its own thread whether or not the network check passed. It
        // only inserts when the "isSearched" extra was "searched", and any exception is just
        // logged.
        new Thread() {
            public void run() {
                super.run();
                try {

                    if (isSearched != null && isSearched.equals("searched")) {

                        HistoricalRoutes historicalRoutes = new HistoricalRoutes();
                        historicalRoutes.setRouteId(getIntent().getExtras()
                                .getString("routeId"));

                        historicalRoutes.setRouteName(getIntent().getExtras()
                                .getString("routeName"));
                        // The route id and name come from the same intent extras as the screen
                        // itself; the returned row id is only logged.
                        Long rowId = DbDao.insertHistoricalFav(
                                HorizontalBusNew.this, historicalRoutes);
                        Logs.d("dao" + rowId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.e(e, "");
                }

            };
        }.start();

    }


    private void setActionBar() {
        ActivityUtils.setActionBar(this, "实时查询");
    }

    /**
     * The action-bar home item closes the screen; other items go to the superclass, and its result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ifDone = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ifDone = true;
                break;
            default:
                ifDone = super.onOptionsItemSelected(item);
                break;
        }
        return ifDone;
    }

    /**
     * Receives message 1 from loadData's worker thread after the local load, including after a
     * failed load, so initData runs with whatever the station lists hold.
     */
    private Handler initDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null up list shows the timeout dialog instead of building the strip.
                    if (upStationList != null) {

                        Logs.d(msg.getData().getString("routeid"));
                        initData();
                        if (if_collect.equals("collect")) {

                        }
                    } else {
                        // 载入失败显示

                        new AlertDialog.Builder(HorizontalBusNew.this)
                                .setPositiveButton(R.string.ok, null)
                                .setTitle(R.string.news_notice)
                                .setMessage(R.string.over_time).show();

                    }
                    // The progress bar is hidden here only when the searched station id is the
                    // empty string; otherwise it stays up until handlerBusInfo hides it after the
                    // bus request.
                    if (searchStationId != null && searchStationId.equals("")) {
                        loadProgressBar.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private String searchStationName;
    private String searchStationId;
    /**
     * Handles the outcome of getBusInfo on the UI thread. Success draws the buses, and
     * MESSAGE_HAPPEN shows a text such as the server's error field or the no-vehicle notice.
     */
    private Handler handlerBusInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    dealBusData();
                    loadProgressBar.setVisibility(View.GONE);
                    Logs.d("MESSAGE_SUCCESS");
                    break;
                case MESSAGE_HAPPEN:

                    showViews();
                    onClickListener();

                    Logs.d("MESSAGE_HAPPEN");
                    try {
                        String messageString = msg.getData().getString(
                                "message");
                        Logs.d(messageString);
                        // A non-empty text other than "error" or "errors" is shown as it is. The
                        // error markers and an empty string are replaced with a network-error
                        // text, and a null message leaves the info text as it was.
                        if (messageString != null && messageString != ""
                                && !messageString.equals("error")
                                && !messageString.equals("errors")) {
                            busInfo.setText(messageString);
                        } else if (messageString != null
                                && (messageString == "" || messageString
                                        .equals("error") || messageString
                                            .equals("errors"))) {
                            busInfo.setText("网路异常请重试");
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        Logs.e(e.getMessage());
                        // Any exception while reading the message falls back to the
                        // not-yet-departed text.
                        busInfo.setText("总站尚未发车");

                    } finally {
                        // Runs on every path, so the info panel is revealed and the progress bar
                        // hidden even after an exception.
                        showBusInfo.setVisibility(View.VISIBLE);
                        busInfoBack.setVisibility(View.VISIBLE);
                        busInfo.setVisibility(View.VISIBLE);

                        currentStationName.setText(searchStationName);
                        loadProgressBar.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The network-error text is set first and stays only if no bus gets placed. One entry is drawn
     * directly. With two entries, equal remaining counts put the second bus in the item's second
     * row. Otherwise the bus with more stations remaining is drawn first, so the closer bus's
     * text, written last by setBusInfoTextView, ends up in busInfo. Lists longer than two leave
     * the default text.
     */
    private void dealBusData() {
        showViews();
        onClickListener();
        busInfo.setText("网路数据异常，请重试刷新");
        currentStationName.setText(searchStationName);
        if (listDetail == null || listDetail.size() == 0) {
            // An empty list posts "dealerror" to handlerBusInfo; that message is handled later on
            // the UI thread.
            BasicUtils.sendMessageHandler(handlerBusInfo, MESSAGE_HAPPEN,
                    "message", "dealerror");
        }
        if (listDetail.size() == 1) {
            String busNo = listDetail.get(0).get("car_num");
            String countRemain = listDetail.get(0).get("station_count_remain");
            String busTime = listDetail.get(0).get("time_to_there");
            BasicUtils.iterateHashMap(listDetail.get(0), "");
            Logs.d(searchStationId);
            setBusInfo(busNo, countRemain, busTime, "");
        } else if (listDetail.size() == 2) {
            // 如果两辆车距离当前站距离相同，一辆车没接,一辆车闪出去
            String busNoOne = listDetail.get(0).get("car_num");
            String busNoTwo = listDetail.get(1).get("car_num");
            String remainBusOne = listDetail.get(0).get("station_count_remain");
            String remainBusTwo = listDetail.get(1).get("station_count_remain");
            String busTimeOne = listDetail.get(0).get("time_to_there");
            String busTimeTwo = listDetail.get(1).get("time_to_there");
            Logs.d(remainBusOne + " " + remainBusTwo);
            // Example: remaining counts 5 and 2 draw the bus with 5 first, then the one with 2, so
            // busInfo ends with the 2-stations text.
            if (BasicUtils.convertStringToInt(remainBusOne) == BasicUtils
                    .convertStringToInt(remainBusTwo)) {
                setBusInfo(busNoOne, remainBusOne, busTimeOne, "");
                setBusInfo(busNoTwo, remainBusTwo, busTimeTwo, "sameStation");
            } else {
                int currentRemainOne = BasicUtils
                        .convertStringToInt(remainBusOne);
                int currentRemainTwo = BasicUtils
                        .convertStringToInt(remainBusTwo);
                Logs.d(currentRemainOne > currentRemainTwo ? "one" : "two");
                if (currentRemainOne > currentRemainTwo) {
                    setBusInfo(busNoOne, remainBusOne, busTimeOne, "");
                    setBusInfo(busNoTwo, remainBusTwo, busTimeTwo, "");
                } else {
                    setBusInfo(busNoTwo, remainBusTwo, busTimeTwo, "");
                    setBusInfo(busNoOne, remainBusOne, busTimeOne, "");
                }
            }
        }
    }

    /**
     * Finds the item a bus is at by subtracting its remaining count from the searched station id,
     * which is treated as the 1-based strip position. Station id 12 with 3 remaining gives 9,
     * which is item index 8. Results of 0 or below are skipped, and an index beyond the arrays is
     * caught and logged. The flag parameter chooses between the first and second text rows and
     * hides the direction field of the same name.
     */
    private void setBusInfo(String busNo, String countRemain, String busTime,
            String flag) {
        int currentRemain = BasicUtils.convertStringToInt(countRemain);
        int searchId = BasicUtils.convertStringToInt(searchStationId);
        try {

            try {
                int currentStationId = searchId - currentRemain;
                if (currentStationId > 0) {
                    Logs.d("busno----" + busNo + "   "
                            + StringUtils.alignStrings(busNo, 5));
                    if (flag.equals("sameStation")) {
                        // Plate numbers starting with 鲁 are padded through alignStrings to width
                        // 5; other numbers are shown as received.
                        busInfoItemTwoStr[currentStationId - 1].setText(busNo
                                .startsWith("鲁") ? StringUtils.alignStrings(
                                busNo, 5) : busNo);
                        busTimeItemTwoStr[currentStationId - 1].setText(busTime);

                    } else {

                        busInfoItemStr[currentStationId - 1].setText(busNo
                                .startsWith("鲁") ? StringUtils.alignStrings(
                                busNo, 5) : busNo);
                        busTimeItemStr[currentStationId - 1].setText(busTime);
                    }
                    // Marks the item with the bus icon, or with the start-with-bus icon when the
                    // bus is at the first station.
                    busStationImage[currentStationId - 1]
                            .setBackgroundResource(R.drawable.station_car);
                    if (currentStationId == 1) {
                        busStationImage[currentStationId - 1]
                                .setBackgroundResource(R.drawable.station_start_car);
                    }

                    setBusInfoTextView(busNo, countRemain);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e.getMessage());
        }
    }

    /**
     * Two or fewer remaining stations give the prepare-to-board text, and more give the
     * keep-waiting text. For example, "2" leads to boarding and "3" to waiting. Plates starting
     * with 鲁 get no 公交 prefix, because judgeBusType returns false for them.
     */
    private void setBusInfoTextView(String busNo, String countRemain) {
        int counts = BasicUtils.convertStringToInt(countRemain);
        busInfo.setText((judgeBusType(busNo) ? "公交 " : " ")
                + busNo
                + " 还有"
                + countRemain
                + (counts > 2 ? " 站， 再耐心等等！" : " 站， 请准备上车！"));
    }

    /**
     * Called each time bus data or a message arrives, so the icon reflects the stored favourite
     * state and the click listener is replaced rather than added.
     */
    private void onClickListener() {
        int ifFavedStates = getCollect("search");
        Logs.d(ifFavedStates + " states");
        if (ifFavedStates > 0) {
            collect_bus
                    .setBackgroundResource(R.drawable.station_result_btn_faved);

        } else {

            collect_bus
                    .setBackgroundResource(R.drawable.station_result_btn_fav);
        }
        collect_bus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StatService.onEvent(HorizontalBusNew.this,
                        "detail_add_collect", "站点详情添加收藏");
                Logs.d("setOnClickListener");
                // "deal" toggles: it deletes an existing favourite and returns 0, or inserts a
                // missing one and returns 1, and the icon follows that result.
                int states = getCollect("deal");
                Logs.d(states + " states");
                if (states > 0) {
                    collect_bus
                            .setBackgroundResource(R.drawable.station_result_btn_faved);
                    ifCollect = 1;
                } else {
                    ifCollect = 0;

                    collect_bus
                            .setBackgroundResource(R.drawable.station_result_btn_fav);
                }
            }
        });
    }

    /**
     * Opens a fresh adapter, updates the row for the current stationId and closes the adapter
     * again.
     */
    private void cancleCollect() {
        openDatabase();
        dbAdapter.updateById(stationId);
        dbAdapter.close();
    }

    private String stationId;
    private String stationName;

    /**
     * Completes the favourite key from the current direction, route name extra, route id, segment
     * and station_seq; station id and name are set elsewhere before this runs. "search" returns 1
     * if a favourite exists and 0 if not, "deal" returns 0 after a delete and 1 after an insert,
     * and any other method returns -1. A failed lookup leaves isFaved at 0, so "deal" then
     * inserts.
     */
    private int getCollect(String method) {
        int returnNum = 1;
        String routeName = getIntent().getExtras().getString("routeName");
        searchBusInfoFav.setDirect(flag);
        searchBusInfoFav.setRouteName(routeName);
        searchBusInfoFav.setRouteId(routeNo);
        searchBusInfoFav.setSegmentId(segmentId);
        searchBusInfoFav.setSearchStationSeq(searchStationSeq);

        Logs.d("RouteId" + searchBusInfoFav.getRouteId() + "  StationId"
                + searchBusInfoFav.getStationId() + "  StationName"
                + searchBusInfoFav.getStationName() + "  StationDirect"
                + searchBusInfoFav.getDirect() + "  RouteNo"
                + searchBusInfoFav.getRouteName() + "  RouteId"
                + searchBusInfoFav.getSegmentId() + "  " + segmentId);
        int isFaved = 0;
        try {
            isFaved = BusFavDao.ifBusInfoFaved(this, searchBusInfoFav);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logs.d(isFaved + "   isfaved");
        if (method.equals("deal")) {
            if (isFaved > 0) {
                BusFavDao.deleteBusFav(this, searchBusInfoFav);
                returnNum = 0;
            } else {

                BusFavDao.insertBusFav(this, searchBusInfoFav);
            }
        } else if (method.equals("search")) {
            if (isFaved > 0) {

                returnNum = 1;
            } else {
                returnNum = 0;
            }
        } else {
            returnNum = -1;
        }

        return returnNum;
    }

    /**
     * Builds a Station record for DBAdapter.insertRealTime from the current station, direction and
     * route. "MO" is stored as 上行 and anything else as 下行. An insert result of -1 shows the
     * select-station toast, and any other result shows the success toast.
     */
    private void getCollect() {
        openDatabase();
        String routeName = getIntent().getExtras().getString("routeName");
        String StationId = stationId;
        String StationDirect;
        if (flag.equals("MO")) {
            StationDirect = "上行";
        } else {
            StationDirect = "下行";
        }
        Station station = new Station();
        station.StationName = stationName;
        station.StationId = StationId;
        station.StationDirect = StationDirect;
        station.Flag = "1";
        station.RouteNo = routeNo;
        // Route id "21702" is stored under a fixed RouteId text instead of the route name extra.
        if (routeNo.equals("21702")) {
            station.RouteId = "217路上行";
        } else {
            station.RouteId = routeName;
        }

        station.Item = itemCount + "";
        Logs.d("RouteId" + routeName + "StationId" + station.StationId
                + "StationName" + station.StationName + "StationDirect"
                + station.StationDirect + "RouteNo" + station.RouteNo
                + "RouteId" + station.RouteId);

        if (dbAdapter.insertRealTime(station) == -1) {
            Toast.makeText(this, R.string.select_bus_station,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.collect_success, Toast.LENGTH_SHORT)
                    .show();
        }
        dbAdapter.close();
    }

    /**
     * Each call creates and opens a new adapter; the caller must close it when done.
     */
    private void openDatabase() {
        dbAdapter = new DBAdapter(this);
        dbAdapter.open();
    }

    /**
     * Requires non-null intent extras. It must run after findViewById because it clears and sets
     * the header TextViews, which initData fills later. The "searchStationSeq" extra feeds both
     * busPosition and searchStationSeq, and "StationId" feeds both stationId and searchStationId.
     */
    private void receiveParam() {
        flag = getIntent().getExtras().getString("direct");
        if_collect = getIntent().getExtras().getString("Collect");
        if_collect = getIntent().getExtras().getString("Collect");
        if (if_collect != null) {
            Log.d("C", "if_collect end--");
        } else {
            if_collect = "";
        }
        busPosition = getIntent().getExtras().getString("searchStationSeq");// 如果是从收藏来的发送的要点击的站点序列
        stationName = getIntent().getExtras().getString("stationName");
        routeNo = getIntent().getExtras().getString("routeId");
        stationId = getIntent().getExtras().getString("StationId");

        searchStationSeq = getIntent().getExtras().getString("searchStationSeq");

        Logs.d("bbbbb----" + busPosition + "    " + searchStationSeq);
        searchStationId = getIntent().getExtras().getString("StationId");
        Logs.d("searchStationId   " + searchStationId);

        searchStationName = getIntent().getExtras().getString("stationName");
        bus_start.setText("");
        bus_end.setText("");
        bus_start_end.setText("");
        bus_type.setText("");
        bus_start_time.setText("");
        bus_end_time.setText("");
        bus_num.setText(getIntent().getExtras().getString("routeName"));
        // Seeds the favourite key with the incoming station, so the first favourite check matches
        // the station the screen was opened for.
        searchBusInfoFav.setStationName(stationName);
        searchBusInfoFav.setStationId(stationId);

        try {
            isSearched = getIntent().getExtras().getString("isSearched");
            Logs.d("issearched-----" + isSearched);
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e, "");
        }

    }

    /**
     * This no-argument method sits beside Activity.findViewById(int), which each line here calls
     * to cache the layout's views.
     */
    private void findViewById() {
        itemLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout02);
        showBusInfo = (RelativeLayout) findViewById(R.id.showBusInfo);
        collect_bus = (ImageView) findViewById(R.id.collect_horizon);
        currentStationName = (TextView) findViewById(R.id.busName);
        busInfo = (TextView) findViewById(R.id.busInfoTextView);
        busRefresh = (ImageView) findViewById(R.id.busRefresh);
        isNull = (TextView) findViewById(R.id.isNull);
        // isNull starts visible; hiddenViews hides it again when the network check passes.
        isNull.setVisibility(View.VISIBLE);
        busInfoBack = (LinearLayout) findViewById(R.id.busInfoBack);
        loadProgressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
        bus_num = (TextView) findViewById(R.id.bus_num);
        bus_start_end = (TextView) findViewById(R.id.bus_start_end);
        bus_type = (TextView) findViewById(R.id.bus_type);
        bus_start = (TextView) findViewById(R.id.bus_start);
        bus_end = (TextView) findViewById(R.id.bus_end);
        bus_start_time = (TextView) findViewById(R.id.bus_start_time);
        bus_end_time = (TextView) findViewById(R.id.bus_end_time);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalBusScrollView);
    }

    // 开始时隐藏未获取 数据时候的 views（显示正在加载）

    private void hiddenViews() {

        busInfoBack.setVisibility(View.GONE);
        currentStationName.setVisibility(View.GONE);
        busInfo.setVisibility(View.GONE);
        busRefresh.setVisibility(View.GONE);
        collect_bus.setVisibility(View.GONE);
        isNull.setVisibility(View.GONE);
    }

    // 载入数据后返回来显示views

    private void showViews() {
        busInfoBack.setVisibility(View.VISIBLE);
        currentStationName.setVisibility(View.VISIBLE);
        busInfo.setVisibility(View.VISIBLE);
        busRefresh.setVisibility(View.VISIBLE);
        collect_bus.setVisibility(View.VISIBLE);
    }

    /**
     * The worker thread clears both station lists and reloads them from the local database. It
     * always posts message 1 to initDataHandler afterwards, even after an exception, so the UI
     * step still runs.
     */
    public void loadData(final String route) {
        loadProgressBar.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                try {

                    downStationList.clear();
                    upStationList.clear();

                    getDataFromLocal(route);
                    // For favourites, the saved position is copied into the slot for the current
                    // direction.
                    if (if_collect.equals("collect")) {

                        if (flag.equals("MO")) {
                            positionMO = busPosition;
                        } else {
                            positionMT = busPosition;
                        }

                    }

                } catch (Exception e1) {

                    e1.printStackTrace();
                    Logs.e("loadData---" + e1.getMessage());
                }
                BasicUtils.sendMessageHandler(initDataHandler, 1, "routeid",
                        route);

            };
        }.start();

    }

    public void loadBusData(String sid) {
        // Shows the progress bar before starting the request; handlerBusInfo hides it again when
        // the result arrives.
        final String stationNo = sid;
        loadProgressBar.setVisibility(View.VISIBLE);
        loadProgressBar.showContextMenu();
        new Thread() {
            public void run() {
                try {
                    listDetail.clear();
                    // getBusInfo assigns listDetail itself as well. Success is signalled only for
                    // a non-empty result, since errors and an empty list are reported from inside
                    // getBusInfo.
                    listDetail = getBusInfo(stationNo);

                    if (listDetail.size() > 0) {

                        BasicUtils.sendMessageHandler(handlerBusInfo,
                                MESSAGE_SUCCESS);
                    }
                } catch (Exception e) {
                    // An exception posts "errors", which handlerBusInfo shows as the network-error
                    // text.
                    Logs.e("loadBusData--" + e.getMessage());
                    e.printStackTrace();
                    BasicUtils
                            .sendMessageHandler(handlerBusInfo, MESSAGE_HAPPEN,
                                    "message", "errors");
                }

            };
        }.start();
    }

    // judgeBusType
    private boolean judgeBusType(String busNo) {
        // Plate numbers starting with 鲁 return false; every other number returns true.
        return !busNo.startsWith("鲁");
    }

    /**
     * In "init" mode only items 0 to itemNum-1 are reset, because initData calls this while
     * building item itemNum. In any other mode all stationListSize items are reset. Every call
     * also sets stationName and stationId to item itemNum; initData relies on this for each item's
     * label.
     */
    void initItemUi(final int itemNum, String flags) {
        int range;
        if (flags.equals("init")) {
            range = itemNum;
        } else {
            range = stationListSize;
        }
        loadProgressBar.setVisibility(View.VISIBLE);
        loadProgressBar.showContextMenu();
        itemCount = itemNum;
        // Indices past the down list map into the up list; with 10 down stations, itemNum 12 reads
        // upStationList.get(2).
        if (itemNum < downStationList.size()) {
            stationName = downStationList.get(itemNum).get("station_name");
            stationId = downStationList.get(itemNum).get("station_id");
        } else {
            stationName = upStationList.get(itemNum - downStationList.size())
                    .get("station_name");
            stationId = upStationList.get(itemNum - downStationList.size())
                    .get("station_id");
        }
        hiddenViews();
        for (int k = 0; k < range; k++) {

            // Icon precedence: the first item, then the last down item (turn point), then the last
            // item overall, then a plain item. With a single down station, the first-item case
            // wins.
            if (k == 0) {
                busStationImage[k]
                        .setBackgroundResource(R.drawable.station_start);
                busStationName[k].setTextColor(Color.GRAY);
            } else if (k == downStationList.size() - 1) {
                busStationName[k].setTextColor(Color.GRAY);
                busStationImage[k].setBackgroundResource(R.drawable.station_mid);
            } else if (k == stationListSize - 1) {
                busStationName[k].setTextColor(Color.GRAY);
                busStationImage[k].setBackgroundResource(R.drawable.station_end);
            } else {
                busStationName[k].setTextColor(Color.GRAY);
                busStationImage[k]
                        .setBackgroundResource(R.drawable.station_blank);

            }
            // Clears both bus rows so buses from an earlier request do not remain on other
            // stations.
            busInfoItemStr[k].setText("");
            busTimeItemStr[k].setText("");
            busInfoItemTwoStr[k].setText("");
            busTimeItemTwoStr[k].setText("");

        }

        // Refresh marks the selected item with a dot icon matching its position and sets the
        // direction from the index side of the strip.
        if (flags.equals("refresh")) {
            if (itemNum == 0) {
                busStationImage[0]
                        .setBackgroundResource(R.drawable.station_start_dot);
            } else if (itemNum == stationListSize - 1) {

                busStationImage[itemNum]
                        .setBackgroundResource(R.drawable.station_end_dot);
            } else {
                busStationImage[itemNum]
                        .setBackgroundResource(R.drawable.station_dot);
            }

            if (itemNum < downStationList.size()) {
                flag = "MT";
            } else {
                flag = "MO";
            }

        }
        // positionMT receives the item index in both directions.
        positionMT = itemNum + "";
        // Only refresh and other non-init calls highlight the station name and start a bus
        // request, using stationId, which getBusInfo sends as dualSeq.
        if (!flags.equals("init")) {
            busStationName[itemNum].setTextColor(Color.BLACK);
        }
        if (!flags.equals("init")) {
            loadBusData(stationId);
        }
    }

    /**
     * Runs on the UI thread after the local load. It fills the route header, builds one inflated
     * item per station in order, then marks and requests the searched station.
     */
    private void initData() {
        /* 初始化动态显示 */
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        fullScreenWidth = wm.getDefaultDisplay().getWidth();

        /******* 设置页面车次上部信息 **********/
        if (bus_start_time_str.length() > 20 && bus_end_time_str.length() > 20) {
            bus_start_time.setWidth(300);
            bus_end_time.setWidth(300);
        }
        isNull.setVisibility(View.VISIBLE);
        bus_start_end.setText(bus_start_end_str);
        bus_type.setText(bus_price_str);
        bus_start_time.setText(bus_start_time_str);
        bus_end_time.setText(bus_end_time_str);
        /* 隐藏键盘 */
        BasicUiUtils.hiddenKeyboard(getClass(), this, this);
        /******* 设置页面车次上部信息 **********/

        stationListSize = downStationList.size() + upStationList.size();
        // All six arrays share the strip index and must be sized before the loop fills them;
        // setBusInfo and initItemUi index into them.
        busStationName = new TextView[stationListSize];
        busStationImage = new ImageView[stationListSize];
        busInfoItemStr = new TextView[stationListSize];
        busTimeItemStr = new TextView[stationListSize];
        busInfoItemTwoStr = new TextView[stationListSize];
        busTimeItemTwoStr = new TextView[stationListSize];
        for (int k = 0; k < stationListSize; k++) {
            // A final copy of the loop index for the listeners below.
            final int m = k;

            final LinearLayout itemLayout = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.item, null);
            ImageView imageViewLine = (ImageView) itemLayout
                    .findViewById(R.id.stationImage_item);

            TextView textViewLine = (TextView) itemLayout
                    .findViewById(R.id.stationName_item);
            textViewLine.setTextColor(Color.GRAY);
            TextView busInfoItemTextview = (TextView) itemLayout
                    .findViewById(R.id.busInfo_item);
            TextView busTimeItemTextview = (TextView) itemLayout
                    .findViewById(R.id.busTime_item);
            TextView busInfoItemTwoTextview = (TextView) itemLayout
                    .findViewById(R.id.busInfo_itemTwo);
            TextView busTimeItemTwoTextview = (TextView) itemLayout
                    .findViewById(R.id.busTime_itemTwo);
            busStationName[m] = textViewLine;
            busStationImage[m] = imageViewLine;
            busInfoItemStr[m] = busInfoItemTextview;
            busTimeItemStr[m] = busTimeItemTextview;
            busInfoItemTwoStr[m] = busInfoItemTwoTextview;
            busTimeItemTwoStr[m] = busTimeItemTwoTextview;
            if (m == 0) {
                imageViewLine.setBackgroundResource(R.drawable.station_start);
            } else if (m == downStationList.size() - 1) {
                imageViewLine.setBackgroundResource(R.drawable.station_mid);
            } else if (m < stationListSize - 1) {
                imageViewLine.setBackgroundResource(R.drawable.station_blank);
            } else {
                imageViewLine.setBackgroundResource(R.drawable.station_end);
            }
            // Must run before the label is set, because it loads this item's name into
            // stationName.
            initItemUi(m, "init");
            textViewLine.setText(stationName);
            itemLinearLayout.addView(itemLayout);
            // 根据屏幕宽度与item宽度计算一屏的item数，用于设置滚动位置

            final ViewTreeObserver vto = itemLayout.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    if (!ifGetPreDrawItemWidthAndHeight) {
                        layoutItemHeight = itemLayout.getMeasuredHeight();
                        layoutItemWidth = itemLayout.getMeasuredWidth();
                        Logs.d("width and height--" + layoutItemWidth + "  "
                                + layoutItemHeight);
                        ifGetPreDrawItemWidthAndHeight = true;
                        if (layoutItemWidth > 0)
                            itemNumOfFullScreen = fullScreenWidth
                                    / layoutItemWidth;
                        else
                            itemNumOfFullScreen = 6;
                        BasicUtils.sendMessageHandler(preDrawHandler, 1);
                    }
                    return true;
                }
            });

            // A tap scrolls so the tapped item is the last fully visible one. For example, m 9, 6
            // per screen and width 180 scroll to (9-6+1)*180 = 720, while items on the first
            // screen scroll to 0. It then switches the search fields and segment to the tapped
            // station and reloads.
            busStationImage[m].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StatService.onEvent(HorizontalBusNew.this,
                            "image_mode_detail", "图形模式站点详情查询");

                    if (m < itemNumOfFullScreen) {
                        horizontalScrollView.post(new Runnable() {

                            @Override
                            public void run() {
                                horizontalScrollView.smoothScrollTo(0, 0);
                            }
                        });
                    } else {
                        horizontalScrollView.post(new Runnable() {

                            @Override
                            public void run() {

                                horizontalScrollView.smoothScrollTo(
                                        (m - itemNumOfFullScreen + 1)
                                                * layoutItemWidth, 0);
                            }
                        });

                    }
                    // Down items use the down segment, and up items use the up segment together
                    // with their offset index into upStationList.
                    if (m < downStationList.size()) {
                        searchStationName = downStationList.get(m).get(
                                "station_name");
                        searchStationId = downStationList.get(m).get(
                                "station_id");
                        searchStationSeq = downStationList.get(m).get(
                                "station_seq");
                        segmentId = segmentIdLine1;

                    } else {
                        searchStationName = upStationList.get(
                                m - downStationList.size()).get("station_name");
                        searchStationId = upStationList.get(
                                m - downStationList.size()).get("station_id");
                        searchStationSeq = upStationList.get(
                                m - downStationList.size()).get("station_seq");

                        segmentId = segmentIdLine2;
                        try {
                            // Parsing and formatting again strips leading zeros, so "007" becomes
                            // "7". A non-numeric id is logged and kept as it was.
                            if (Integer.valueOf(searchStationId) > 0) {
                                searchStationId = Integer
                                        .valueOf(searchStationId) + "";
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Logs.e(e.getMessage());
                        }
                    }

                    Logs.d(searchStationId + "   " + m);
                    Logs.d("searchStationId   " + searchStationId);
                    // Remembers the index for the refresh button; after initItemUi, stationName
                    // holds the tapped station's name for the favourite key.
                    busRefreshStationId = m;
                    initItemUi(m, "refresh");
                    searchBusInfoFav.setStationId(searchStationId);
                    searchBusInfoFav.setStationName(stationName);

                }
            });
        }
        // Repeats the last selection, either the searched station or the last tapped item.
        busRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StatService.onEvent(HorizontalBusNew.this,
                        "image_mode_detail", "图形模式站点详情查询");
                initItemUi(busRefreshStationId, "refresh");
                Logs.d(busRefreshStationId + " busRefreshStationId");
            }
        });
        // Stays -1 for a null, empty or non-numeric id, which leaves no marker and starts no
        // request.
        int searchStationIdInt = -1;
        try {
            if (searchStationId != null && !searchStationId.equals("")) {
                searchStationIdInt = Integer.valueOf(searchStationId);
            }
        } catch (Exception e) {

            e.printStackTrace();
            Logs.e(e.getMessage());
        }
        Logs.d("searchStationId   " + searchStationId);
        try {
            Logs.d(stationListSize + " " + searchStationIdInt);
            // The id is treated as a 1-based strip position: 1 gets the start dot, stationListSize
            // gets the end dot, and any other positive id gets a plain dot at id-1. For example,
            // id 5 marks item index 4.
            if (searchStationIdInt == 1) {
                busStationImage[0]
                        .setBackgroundResource(R.drawable.station_start_dot);
            } else if (searchStationIdInt == stationListSize) {
                busStationImage[searchStationIdInt - 1]
                        .setBackgroundResource(R.drawable.station_end_dot);
            } else if (searchStationIdInt > 0) {

                busStationImage[searchStationIdInt - 1]
                        .setBackgroundResource(R.drawable.station_dot);
            }

            // Highlights the station, starts the bus request and makes this item the refresh
            // target.
            if (searchStationIdInt > 0) {
                busStationName[searchStationIdInt - 1].setTextColor(Color.BLACK);
                loadBusData(searchStationId);
                busRefreshStationId = searchStationIdInt - 1;
            }

            if (searchStationId != null && searchStationId.equals("")) {
                isNull.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e.getMessage());
        }
    }

    /**
     * The first back press finishes the screen. The method returns false for every key and does
     * not call super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back 退出Activity
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Reads the route header and segment JSON from the local database into fields. The returned
     * list is a new, empty list; the results are left in downStationList and upStationList.
     * Segment counts other than 1 or 2 leave both lists empty, and any exception is logged and
     * leaves whatever was filled so far.
     */
    public ArrayList<HashMap<String, String>> getDataFromLocal(String routeId) {
        ArrayList<HashMap<String, String>> routeList = new ArrayList<HashMap<String, String>>();
        downStationList.clear();
        upStationList.clear();
        try {
            RoutesEntity busEntity = RoutesDao.getRouteEntityFromRouteName(
                    HorizontalBusNew.this, routeId);
            bus_start_str = busEntity.getMainstop();
            bus_end_str = busEntity.getMinorstop();
            bus_start_end_str = busEntity.getLine();
            bus_price_str = busEntity.getPrice();
            bus_start_time_str = busEntity.getWorktime();
            bus_end_time_str = busEntity.getWorktime1();
            JSONArray segmentArray = new JSONArray(busEntity.getSegmentId());
            Logs.d(segmentArray.length() + "  ");
            // One segment: stations up to and including the first 返回站 go down, and later stations
            // up to and including the next 返回站 go up. With 8 stations and 返回站 at index 3, down
            // gets 0-3 and up gets 4-7. Without any 返回站, all stations go down.
            if (segmentArray.length() == 1) {
                JSONObject segmentJsonObject = segmentArray.getJSONObject(0);
                segmentJsonObject.getString("segment");
                segmentId = segmentJsonObject.getString("segment");
                segmentIdLine1 = segmentJsonObject.getString("segment");
                segmentIdLine2 = segmentJsonObject.getString("segment");
                Logs.d("one segment");
                ArrayList<StationsEntity> stationList = StationsDao
                        .getStationsByRouteId(this, routeId);
                int i;
                for (i = 0; i < stationList.size(); i++) {
                    StationsEntity stationsEntity = stationList.get(i);
                    map = new HashMap<String, String>();
                    map.put("station_name", "" + stationsEntity.getStation_name());
                    map.put("station_id", "" + stationsEntity.getStation_id());
                    map.put("direction", "MT");
                    map.put("station_seq", "" + stationsEntity.getStation_seq());
                    downStationList.add(map);
                    if (stationsEntity.getStation_type().equals("返回站")) {
                        break;
                    }

                }
                // 返回站之后的站点为上行
                i++;
                for (; i < stationList.size(); i++) {
                    StationsEntity stationsEntity = stationList.get(i);
                    map = new HashMap<String, String>();
                    map.put("station_name", "" + stationsEntity.getStation_name());
                    map.put("station_id", "" + stationsEntity.getStation_id());
                    map.put("direction", "MO");
                    map.put("station_seq", "" + stationsEntity.getStation_seq());
                    upStationList.add(map);
                    if (stationsEntity.getStation_type().equals("返回站")) {
                        break;
                    }

                }
            } else if (segmentArray.length() == 2) {
                // Two segments: type "1" becomes the down segment and the default segmentId, and
                // type "2" becomes the up segment.
                for (int i = 0; i < segmentArray.length(); i++) {
                    JSONObject segmentJsonObject = segmentArray.getJSONObject(i);
                    segmentJsonObject.getString("segment");
                    String type = segmentJsonObject.getString("type");
                    if (type.equals("1")) {
                        segmentId = segmentJsonObject.getString("segment");

                        segmentIdLine1 = segmentJsonObject.getString("segment");
                    } else if (type.equals("2")) {

                        segmentIdLine2 = segmentJsonObject.getString("segment");
                    }

                }
                ArrayList<StationsEntity> stationList = StationsDao
                        .getStationsByRouteId(this, routeId);
                for (int i = 0; i < stationList.size(); i++) {
                    StationsEntity stationsEntity = stationList.get(i);
                    map = new HashMap<String, String>();
                    map.put("station_name", "" + stationsEntity.getStation_name());
                    map.put("station_id", "" + stationsEntity.getStation_id());
                    map.put("station_seq", stationsEntity.getStation_seq());
                    // A station belongs to the up list exactly when its segment id equals the type
                    // "2" segment; anything else is added to the down list.
                    if (stationsEntity.getSegment_id().equals(segmentIdLine2)) {
                        map.put("direction", "MO");
                        upStationList.add(map);
                    } else {
                        map.put("direction", "MT");
                        downStationList.add(map);
                    }

                }
                Logs.d("two segment");
                Logs.d("segment1==" + segmentIdLine1 + "segement2=="
                        + segmentIdLine2);
            }
            Logs.d("sgmid---" + segmentId);
            // Keeps the favourite key on the segment chosen above.
            searchBusInfoFav.setSegmentId(segmentId);
            /*********************************************/
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e, "");
        }

        return routeList;
    }

    /**
     * Loads the route from the server: the URL comes from LoadTypeJni("2") with a "timestmap"
     * query parameter appended. The decrypted JSON gives header fields and a station array split
     * by station_direct, "MO" going up and anything else down. The maps carry only name and id,
     * and the returned list is the upStationList field itself.
     */
    public ArrayList<HashMap<String, String>> getData(String routeId) {
        // 调用接口

        Long timeStamp = System.currentTimeMillis();
        String extraStr = "2";
        String ts = LoadJni.LoadTypeJni(extraStr);
        String appendParam = "&timestmap=" + timeStamp;
        String url = ts + appendParam;
        Logs.d(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("routeId", routeId));
        try {
            // Both lists are cleared before the request, so a failed request leaves them empty.
            downStationList.clear();
            upStationList.clear();
            String return_info = HttpUtils.getResponseFromPostUrl(url, "", params);
            return_info = TripleDESTest.decrypts(return_info);
            Logs.d(return_info);
            JSONObject routeJson = new JSONObject(return_info);
            JSONArray stationArray = routeJson.getJSONArray("stations");
            JSONObject businfo = routeJson.getJSONObject("bus_info");
            bus_start_str = businfo.getString("main");
            bus_end_str = businfo.getString("sub");
            bus_start_end_str = bus_start_str + " - " + bus_end_str;
            Logs.d(bus_end_str);
            bus_price_str = businfo.getString("price");
            bus_start_time_str = businfo.getString("time1");
            bus_end_time_str = businfo.getString("time2");

            segmentId = routeJson.getString("segment_id");
            searchBusInfoFav.setSegmentId(segmentId);
            Logs.d(segmentId);
            for (int i = 0; i < stationArray.length(); i++) {

                String direct = stationArray.getJSONObject(i).getString(
                        "station_direct");
                String name = stationArray.getJSONObject(i).getString(
                        "station_name");
                String station_id = stationArray.getJSONObject(i).getString(
                        "station_id");
                if (direct.equals("MO")) {
                    map = new HashMap<String, String>();
                    map.put("station_name", "" + name + "");
                    map.put("station_id", "" + station_id + "");
                    upStationList.add(map);
                } else {
                    // 下行
                    map = new HashMap<String, String>();
                    map.put("station_name", "" + name + "");
                    map.put("station_id", "" + station_id + "");
                    downStationList.add(map);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logs.e("getData--" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e("getData--" + e.getMessage());
        }

        return upStationList;
    }

    /**
     * Signs each request. The token, a timestamp in seconds and a random nonce are sorted
     * case-insensitively, concatenated and hashed with SHA1, and the result is sent with the
     * timestamp and nonce. The "stationId" parameter carries searchStationSeq, while the method
     * argument goes out as "dualSeq".
     */
    public ArrayList<HashMap<String, String>> getBusInfo(String stationId) {
        String token = "POST_TOKEN_PLACEHOLDER";
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Random random = new Random();
        // nextInt(9999999) yields 0 to 9999998, so the nonce falls between 1360000000 and
        // 1369999998.
        long timeRandom = random.nextInt(9999999) + 1360000000;
        String nonce = String.valueOf(timeRandom);
        String[] arr = { token, timestamp, nonce };

        // 签名：token、时间戳、随机数排序后拼接做SHA1
        Arrays.sort(arr, String.CASE_INSENSITIVE_ORDER);
        String ret_str = arr[0] + arr[1] + arr[2];
        String shaStr = StringsUtils.SHA1(ret_str);

        Long timeStamp = System.currentTimeMillis();
        String extraStr = "2";
        String url = (LoadJni.LoadTypeJni(extraStr))
                + "&timestmap=" + timeStamp;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("routeId", routeNo));
        params.add(new BasicNameValuePair("stationId", searchStationSeq));
        params.add(new BasicNameValuePair("segmentId", segmentId));
        params.add(new BasicNameValuePair("signature", shaStr));
        params.add(new BasicNameValuePair("timestamp", timestamp));
        params.add(new BasicNameValuePair("nonce", nonce));
        params.add(new BasicNameValuePair("dualSeq", stationId));
        Logs.d("routes  " + routeNo + "  " + stationId + "  " + segmentId
                + "  seq--" + searchStationSeq);
        String message = "";
        try {
            // Replaces the field before the request, so an exception leaves an empty list for the
            // caller.
            listDetail = new ArrayList<HashMap<String, String>>();

            String jsonString = TripleDESTest.decrypts(HttpUtils.getResponseFromPostUrl(
                    url, "", params));
            Logs.d(jsonString);
            /* 处理成功获得的数据解析 */
            if (jsonString.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {// 经过此站i+1辆车
                    // 创建map map里面存放车次对应的值
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject temp = (JSONObject) jsonArray.get(i);
                    String car_num = temp.getString("car_num");// 车牌号
                    String time_to_there = temp.getString("time_to_there");// 车行时间
                    String current_station_name = temp
                            .getString("current_station_name");// 当前站点名
                    String station_count_remain = temp
                            .getString("station_count_remain");// 还剩几站
                    String last_bus = temp.getString("last_bus");
                    map.put("car_num", "" + car_num + "");
                    map.put("current_station_name", "" + current_station_name
                            + "");
                    map.put("time_to_there", "" + time_to_there + "");
                    map.put("station_count_remain", "" + station_count_remain
                            + "");
                    map.put("last_bus", "" + last_bus + "");
                    listDetail.add(map);
                }
                // An empty array posts the no-vehicle notice; loadBusData then sees size 0 and
                // sends no success message.
                if (jsonArray.length() == 0) {
                    BasicUtils.sendMessageHandler(handlerBusInfo, MESSAGE_HAPPEN,
                            "message", "暂无车辆即将到站");
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // A reply without a readable "error" field posts an empty message, which
                    // handlerBusInfo shows as the network-error text.
                    message = jsonObject.getString("error");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.e(e.getMessage() + " getBusInfo else");
                }
                BasicUtils.sendMessageHandler(handlerBusInfo, MESSAGE_HAPPEN,
                        "message", message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e.getMessage());

            // Request, decryption or parse failures post "error", and the empty list is still
            // returned.
            BasicUtils.sendMessageHandler(handlerBusInfo, MESSAGE_HAPPEN,
                    "message", "error");

        }
        return listDetail;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics start here and end in onPause, bracketing the time the screen is in the
        // foreground.
        StatService.onPageStart(HorizontalBusNew.this, "图形模式查询");

    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(HorizontalBusNew.this, "图形模式查询");

    }

}
