/*
 * Drives the realtime bus query screen: a route search box with live suggestions, a
 * swipe-to-dismiss list of favourite stops, a wrap layout of recently searched routes, and a
 * banner web view with a close button. onCreateView inflates the layout, binds views in findView,
 * then calls updateLine, which starts the data-update task, loads the route catalogue into the
 * suggestion adapter and installs the listeners. It also schedules a server version check, starts
 * the ad web view and starts a background banner download. onResume rebuilds the favourites and
 * history from the database on every visit. Views and adapters sit in static fields so the static
 * handlers and initBusInfo can refresh them, which only works after onCreateView has run once.
 */
package com.alriza.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.baidu.mobstat.StatService;
import com.alriza.activity.HorizontalBusNew;
import com.alriza.activity.MainActivity;
import com.alriza.activity.RealTime;
import com.alriza.activity.RealtimeAdWebview;
import com.alriza.bus.R;
import com.alriza.dapter.LineArrayAdapter;
import com.alriza.db.BusFavDao;
import com.alriza.db.DbDao;
import com.alriza.db.RoutesDao;
import com.alriza.db.UpdateDao;
import com.alriza.entity.BusInfoFav;
import com.alriza.entity.HistoricalRoutes;
import com.alriza.entity.RoutesEntity;
import com.alriza.jni.LoadJni;
import com.alriza.utils.PreferencesUtils;
import com.alriza.utils.UpdateManager;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.basicUtils.StringUtils;
import com.alriza.utils.commonUtils.fileUtils.FileUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.moduleUtils.WebViewUtils;
import com.alriza.utils.commonUtils.networkUtils.CommonHttpClient;
import com.alriza.utils.commonUtils.uiUtils.BasicUiUtils;
import com.alriza.utils.commonUtils.urlUtils.BasicUrlUtils;
import com.alriza.utils.commonUtils.urlUtils.HttpUtils;
import com.alriza.utils.commonUtils.urlUtils.MD5Utils;
import com.alriza.utils.db.DBAdapter;
import com.alriza.utils.ui.AutomaticWrapLayout;

import de.timroes.android.listview.EnhancedListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeCollectFragment extends SherlockFragment {

    /**
     * Static so the static handlers can reach it; assigned in findView, so those handlers need
     * onCreateView to have run first.
     */
    private static EnhancedListView listViewHistory;
    /**
     * Full route catalogue loaded by initBusInfo; the text watcher filters this list to build
     * suggestion rows.
     */
    private static ArrayList<RoutesEntity> routesEntities;
    /**
     * One map per favourite stop, keyed route_id, route_name, segment_id, direct, station_id,
     * station_name, searchstation_seq and direct_detail. initListView passes this same list object
     * to busFavAdapter, so removing a row through the adapter removes it here too, keeping
     * positions aligned for the click and dismiss handlers.
     */
    private static ArrayList<HashMap<String, String>> stations = new ArrayList<HashMap<String, String>>();
    private static ImageView noCollectImageView;
    private static ImageView divLine;
    private static TextView noCollectTextView;
    /**
     * Array adapter over the route names, rebuilt together with autoTipAdapter whenever
     * initBusInfo runs.
     */
    private static LineArrayAdapter adapter_bus;
    /**
     * Suggestion adapter backed by routesData; the text watcher edits routesData in place and then
     * notifies this adapter, so the two must stay paired.
     */
    private static SimpleAdapter autoTipAdapter;
    private static ListView autoTipListview;
    private static ImageView autoTipBackImageView;
    /**
     * Activity recorded when the update dialog is shown, later used by updateHandler to rebuild
     * the options menu.
     */
    private static SherlockFragmentActivity sherlockFragmentActivity;
    private static EnhancedListAdapter busFavAdapter;
    /**
     * True while a data update is waiting; updateTask sets it, updateHandler clears it, and
     * onPrepareOptionsMenu reads it to add the update action and switch the action bar icon.
     */
    public static boolean ifUpdate = false;
    private static Context viewContext;
    public static int searchFavStates = 0;
    /**
     * Suggestion rows with keys routeName, image, info, routeId and routeGroup; the suggestion
     * click handler reads it by list position, so its order must match what autoTipAdapter shows.
     */
    static List<Map<String, Object>> routesData = null;
    //收藏为空时显示提示
    public static Handler ifFavIsNullHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logs.d(busFavAdapter.getCount() + "   count" + stations.size());
            if (busFavAdapter != null && busFavAdapter.getCount() <= 1) {
                listViewHistory.setVisibility(View.GONE);
                noCollectImageView.setVisibility(View.VISIBLE);
            }

        }
    };
    //更新handler
    public static Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ifUpdate = false;
            // Writes "0" into the first slot of the menu marker array; updateTask writes "1" there
            // when an update is found, and the menu adapter redraws from it.
            MenuFragment.idPoint[0] = "0";
            MenuFragment.menuAdapter.notifyDataSetChanged();
            try {
                if (sherlockFragmentActivity != null) {
                    sherlockFragmentActivity.invalidateOptionsMenu();
                }
                // initBusInfo creates fresh adapters, so the notify calls that follow act on the
                // newly built instances.
                initBusInfo();
                adapter_bus.notifyDataSetChanged();
                adapter_bus.notifyDataSetInvalidated();
                autoTipAdapter.notifyDataSetChanged();
                autoTipAdapter.notifyDataSetInvalidated();
                if (autoTipAdapter != null && autoTipAdapter.getCount() <= 0) {
                    noCollectImageView.setVisibility(View.VISIBLE);
                    noCollectTextView.setVisibility(View.VISIBLE);

                }
                if (adapter_bus != null && adapter_bus.getCount() <= 0) {
                    noCollectImageView.setVisibility(View.VISIBLE);
                    noCollectTextView.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(e, "");
            }
        }
    };
    private EditText busInfoAutoTextView = null;
    private ArrayList<HashMap<String, String>> bus_info_line;
    private ArrayList<HashMap<String, String>> bus_datebase_line;
    private String json_str_line;
    private HashMap<String, String> bus_map_line;
    private String bus_route_line;
    private SharedPreferences sp_line;
    private DBAdapter dbAdapter_line;
    private String bus_update_date_line;
    private SharedPreferences sp;
    private String newVerCode;
    private String newVerName = "";
    private String newVerAlert = "";
    public boolean timeFlag = true;
    private View view;
    private String busLineTips = "";
    private String busLineDate = "";
    private String sdftime = "";

    private boolean isTextViewDraw = false;
    private int drawNum = 0;
    private String updateTips = "";
    private String updateString = "";
    /**
     * Delete-mode state of the history chips: 0 normal, 1 after a long press turns a chip into a
     * delete button, 3 set 300 ms after the finger lifts so that a later tap on that chip deletes
     * its route.
     */
    private int longClickState = 0;
    /**
     * Chip currently in delete mode; a long press on another chip restores this one's normal look
     * first.
     */
    private TextView tempHistoricalTextview = null;
    private String tempHistoricalText = "";
    private String item;
    private String RouteId;
    private String StationId;
    private String StationDirect;
    private String stationName;
    private UpdateManager mUpdateManager;
    private boolean version_update;
    private String versionString;
    public List<String> urls;
    private RelativeLayout mainRelativeLayout;
    private AutomaticWrapLayout historicalRelativeLayout1;
    private LinearLayout historicalRelativeLayout2;

    private WebView indexWebview;
    private String webViewAdStringTitle = "";
    private String webViewAdStringTitleUrl = "";
    private ImageView closeImageView;
    private RelativeLayout webviewRelativeLayout;
    /**
     * When true, the banner download reads the server checksum and records it only if it matches
     * the downloaded file.
     */
    private boolean isMd5 = true;

    /**
     * Banner display time read from the indexAd preferences in onCreateView; stays 0 when the
     * value is missing or not a number.
     */
    int showTime = 0;
    private SimpleAdapter adapter;
    private LayoutInflater inflater;
    private String json_str;
    private String cal_date;

    /**
     * Starts the version check 100 ms after onCreateView; the handler runs on the main thread,
     * where the AsyncTask inside check_version is created and executed.
     */
    Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                chekVersion();

            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(e, "");
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView must run before updateLine, because initBusInfo and onClick use the views it
        // binds.
        view = inflater.inflate(R.layout.realtime_collect_fragment, container, false);
        this.inflater = inflater;
        viewContext = view.getContext();
        setHasOptionsMenu(true);
        findView();
        updateLine();
        String indexAdString = getActivity().getSharedPreferences("indexAd", Context.MODE_PRIVATE).getString("type", "");

        // Integer.valueOf("") throws NumberFormatException when no showTime is stored; the catch
        // leaves showTime at 0.
        try {
            showTime = Integer.valueOf(getActivity().getSharedPreferences("indexAd", Context.MODE_PRIVATE).getString("showTime", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logs.d("showtime----" + showTime);
        // A 100 ms delay lets onCreateView return before the network version check starts.
        delayHandler.sendEmptyMessageDelayed(1, 100);

        // getWebView posts to adWebviewHandler to build the banner on the main thread; getIndexAd
        // fetches banner metadata and the image on its own thread.
        try {
            getWebView();
            getIndexAd();

        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e, "");
        }
        return view;
    }


    /**
     * Thin entry point for the handler; all work happens in check_version.
     */
    public void chekVersion() {
        //版本更新
        check_version();
    }

    public void insertHistorFav() {

    }

    /**
     * Reads the stored update date, starts the data-update task once, then loads the route
     * catalogue and wires the listeners. Any exception is swallowed, which can leave the listeners
     * uninstalled.
     */
    public void updateLine() {
        try {
            long timee = System.currentTimeMillis();
            sp_line = PreferenceManager.getDefaultSharedPreferences(getActivity());
            bus_update_date_line = sp_line.getString("bus_update_date_line", "");
            // Two-digit year, month and day with no separators, so two such strings compare as
            // integers in judgeDate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
            sdftime = sdf.format(System.currentTimeMillis());
            Logs.d(bus_update_date_line + "   " + sdftime);
            SharedPreferences sp = getActivity().getSharedPreferences("updateData", Context.MODE_PRIVATE);
            // On the first run this flag is true: it is cleared and dataTime is seeded, giving
            // updateTask a baseline value to send. Later runs keep whatever dataTime was stored.
            if (sp.getBoolean("new_version_v41", true)) {
                sp.edit().putBoolean("new_version_v41", false).putString("dataTime", "1451961923").commit();
            }
            // updateTask is a single field instance and an AsyncTask can execute only once, so the
            // status check stops a second updateLine call from throwing IllegalStateException.
            if (updateTask.getStatus() == AsyncTask.Status.PENDING) {
                updateTask.execute();
            }
            if (!bus_update_date_line.equals(sdftime)) {
            }
            // initBusInfo fills routesEntities and routesData before onClick installs the text
            // watcher and click handlers that read them.
            initBusInfo();

            onClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检测版本
    public void check_version() {

        // The network request runs in doInBackground; onPostExecute runs on the main thread and
        // opens the UpdateManager prompt when chek_version has set version_update.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    chek_version();
                } catch (Exception e) {
                    Logs.e(e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // version_update, newVerName and newVerAlert are written on the background thread
                // by chek_version and read here after it finishes.
                if (version_update == true) {
                    mUpdateManager = new UpdateManager(view.getContext());
                    mUpdateManager.checkUpdateInfo(newVerName + "版本：" + newVerAlert);
                }
            }
        }.execute();
    }

    /**
     * Compares the server version code with the installed one; for example, a server value of "42"
     * against an installed 41 sets version_update to true. If the server call fails,
     * version_update keeps its previous value. A non-numeric vercode makes parseInt throw, and the
     * catch in doInBackground handles it.
     */
    public void chek_version() {
        if (getServerVerCode()) {
            int vercode = getVerCode(view.getContext());
            Logs.d("旧版本：" + vercode + "新版本：" + newVerCode);
            if (Integer.parseInt(newVerCode) > vercode) {
                version_update = true;
            } else {
                version_update = false;
            }
        } else {
            Logs.d("网络异常。。。");
        }
    }

    /**
     * Returns -1 when the package is not found, so any server code of 0 or more would count as
     * newer.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo("com.alriza.bus", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    /**
     * Posts the platform, the device ID from TelephonyManager as token, and a product name, then
     * reads vercode, vername and alert from the JSON reply. Any failure returns false, whether
     * from the network, unparsable JSON, a missing key or a SecurityException from getDeviceId.
     */
    private boolean getServerVerCode() {
        try {
            TelephonyManager telephonyM = (TelephonyManager) view.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            final String str = telephonyM.getDeviceId();
            String url = "http://transit.example/api/ver.php";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("pf", "android"));
            params.add(new BasicNameValuePair("token", str));
            params.add(new BasicNameValuePair("product", "qdbus"));
            String jsonString = HttpUtils.getResponseFromPostUrl(url, "", params);
            JSONObject rootObject = new JSONObject(jsonString);
            newVerCode = rootObject.get("vercode").toString();
            newVerName = rootObject.get("vername").toString();
            newVerAlert = rootObject.get("alert").toString();
            Logs.d("newver-------" + newVerAlert + "   " + newVerName + "    " + newVerCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Static so updateHandler can call it; it relies on viewContext and autoTipListview, both set
     * in onCreateView. It replaces routesData and both adapters with new instances, so the text
     * watcher's in-place edits apply to this latest list. An exception leaves the previous
     * adapters in place.
     */
    private static void initBusInfo() {

        try {
            routesEntities = RoutesDao.getRoutes(viewContext);

            Logs.d("routes num---" + routesEntities.size());

            int bus_size = routesEntities.size();

            String[] busInfoNum = new String[bus_size];

            for (int i = 0; i < bus_size; i++) {
                busInfoNum[i] = routesEntities.get(i).getRoute_name();
            }
            adapter_bus = new LineArrayAdapter<String>(viewContext,
                    R.layout.realtime_tip_item, busInfoNum);

            Map<String, Object> routeMap;

            routesData = new ArrayList<Map<String, Object>>();

            // These first rows carry no info key, so the suggestion's second text view stays empty
            // until the text watcher rebuilds the rows.
            for (RoutesEntity routesEntity : routesEntities) {
                routeMap = new HashMap<String, Object>();
                routeMap.put("routeName", routesEntity.getRoute_name());
                routeMap.put("image", R.drawable.ico_gj2x);
                routeMap.put("routeId", routesEntity.getRoute_id());
                routeMap.put("routeGroup", routesEntity.getGroupName());
                routesData.add(routeMap);
            }

            autoTipAdapter = new SimpleAdapter(viewContext,
                    routesData, R.layout.realtime_tip_item,
                    new String[]{"routeName", "image", "info"},
                    new int[]{R.id.autoTipTextView1, R.id.autoTipImageView1, R.id.autoTipTextView2});

            autoTipListview.setAdapter(autoTipAdapter);
            // Scrolls the suggestion list back to its first row.
            autoTipListview.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the switch entry of the CheckInfo preferences into sp; the favourite click handler
     * uses the return value to choose between HorizontalBusNew and RealTime.
     */
    private boolean ifOpen() {
        sp = view.getContext().getSharedPreferences("CheckInfo", Context.MODE_PRIVATE);
        if (sp.getString("switch", "").equals("true")) {
        }
        return false;
    }

    /**
     * Rebuilds favourites and history from the database on every resume, so stops or routes added
     * or removed since the last visit appear.
     */
    public void onResume() {

        initListView();

        //初始化历史查询
        try {
            initHisFav();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e, "");
        }
        // super.onResume runs after the rebuild; a history failure is logged and does not stop the
        // resume.
        super.onResume();
        try {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logs.e(e.getMessage());
        }

        // Page statistics start here and end in onPause, so the two calls must stay paired.
        StatService.onPageStart(getActivity(), "实时查询选择界面"); // 统计“实时查询选择”页面开始
    }

    /**
     * Shows the update notice with the readable summary and the raw JSON list that updateTask
     * stored; before that task succeeds, both are empty strings. The update directory sits under
     * the app's current data path.
     */
    private void updateDialog() {
        String destPath = FileUtils.getCurrentDataPath(getActivity()) + "/update/";
        UpdateDao updateDao = new UpdateDao(getActivity(), destPath, "");
        updateDao.showNoticeDialog(updateTips, updateString);
    }

    /**
     * Fetches the list of data updates newer than the stored dataTime and turns them into a
     * readable summary; onPostExecute then flags the update in the menu and shows the dialog.
     */
    AsyncTask<Void, String, String> updateTask = new AsyncTask<Void, String, String>() {
        String jsonString = "";
        String lastDateTime = "0";


        @Override
        protected String doInBackground(Void... voids) {
            String tips = "";
            try {

                // Falls back to "0" when dataTime is missing, although updateLine seeds it on the
                // first run.
                String tempDate = getActivity().getSharedPreferences(
                        "updateData", Context.MODE_PRIVATE).getString(
                        "dataTime", "0");
                String url = LoadJni.LoadTypeJni("9") + tempDate;
                Logs.d(url + "     " + tempDate);
                try {
                    jsonString = HttpUtils.getResponseFromGetUrl(url, "", "");
                    Logs.d(jsonString);
                    // Replies of 10 characters or fewer count as "no update", which also skips
                    // parsing of an empty array.
                    if (jsonString.length() > 10) {
                        JSONArray jsonArray = new JSONArray(jsonString);
                        // Walks the array from last to first, so the summary lists entries in the
                        // reverse of the server order.
                        for (int i = jsonArray.length() - 1; i >= 0; i--) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Takes the 10 characters just before the last dot of path as a
                            // timestamp in seconds. For example, "data_1234567890.db" gives
                            // "1234567890", which is multiplied by 1000 for milliseconds and
                            // formatted as yyyy-MM-dd. A shorter path or one without a dot makes
                            // substring throw; the inner catch keeps the summary built so far.
                            String updateTime = jsonObject.getString("path").substring(jsonObject.getString("path").lastIndexOf(".") - 10, jsonObject.getString("path").lastIndexOf("."));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                            // Entries whose tips field is empty add nothing to the summary.
                            if (!jsonObject.getString("tips").equals("")) {
                                tips = tips + sdf.format(BasicUtils.convertStringToLong(updateTime) * 1000L) + " : " + "\n";
                                tips = tips + jsonObject.getString("tips") + "\n";
                                tips = tips + "\n";
                                Logs.d("tips--" + tips);

                                // Records the timestamp of the last array element, which is the
                                // first one visited.
                                if (i == jsonArray.length() - 1) {
                                    lastDateTime = updateTime;
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.e(e, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(e, "");
            }

            return tips;
        }

        // Runs on the main thread, so it can touch the menu and post to the UI handler directly.
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Logs.d(jsonString);
            if (s != null && s != "") {
                try {
                    // Both the summary and the raw reply must be longer than 10 characters, and
                    // the reply must not be an empty array, before anything is flagged.
                    if (s.length() > 10
                            && jsonString != null
                            && jsonString.length() > 10
                            && !jsonString.equals("[]")
                            && !jsonString.equals("")) {

                        updateTips = s;
                        updateString = jsonString;
                        ifUpdate = true;
                        // Setting ifUpdate before invalidateOptionsMenu matters:
                        // onPrepareOptionsMenu reads the flag during the rebuild to add the update
                        // action.
                        getSherlockActivity().invalidateOptionsMenu();
                        MenuFragment.idPoint[0] = "1";
                        MenuFragment.menuAdapter.notifyDataSetChanged();
                        String isOpen = getActivity().getSharedPreferences("indexAd", Context.MODE_PRIVATE).getString("type", "");

                        // The dialog is shown 100 ms later through updateShowHandler rather than
                        // from inside this callback.
                        BasicUtils.sendMessageHandlerDelay(updateShowHandler, 1, 100L);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.e(e, "");
                }
            }
        }

    };

    /**
     * Opens the update dialog only while no fragment tag is set or the realtime tag is current, so
     * it does not pop up over another screen. It records the activity for updateHandler.
     */
    Handler updateShowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (MainActivity.fragmentTag == null || MainActivity.fragmentTag.equals(MainActivity.fragmentType.realtimeTag)) {

                    sherlockFragmentActivity = getSherlockActivity();
                    updateDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(e, "");
            }
        }
    };

    /**
     * Installs the favourite click, search text, suggestion touch and suggestion click listeners;
     * it needs findView and initBusInfo to have run first.
     */
    private void onClick() {

        listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes stations, which is the list busFavAdapter shows. Without a network
            // connection it only asks the user to enable one.
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                Logs.d("time--------" + System.currentTimeMillis());


                StatService.onEvent(getActivity(), "collect_to_detail", "从收藏列表点击进入站点详情");
                if (BasicUrlUtils.checkNetwork(getActivity())) {
                    String routeid = stations.get(position).get("route_id");
                    String routename = stations.get(position).get("route_name");
                    // The favourites path sends itemId "1" and the suggestion path sends "0", so
                    // RealTime can tell where it was opened from.
                    String itemId = "1";
                    StationId = stations.get(position).get("station_id");
                    stationName = stations.get(position).get("station_name");
                    StationDirect = stations.get(position).get("direct");
                    String searchstationSeq = stations.get(position).get("searchstation_seq");
                    String seglongid = stations.get(position).get("segment_id");

                    Logs.d("time--------" + System.currentTimeMillis());

                    // Looks up the route's group by passing the favourite's route id to
                    // RoutesDao.getRouteEntityFromRouteName.
                    String groupName = RoutesDao.getRouteEntityFromRouteName(getActivity(), routeid).getGroupName();
                    Logs.d("time--------" + System.currentTimeMillis());

                    Intent intent = new Intent();
                    intent.putExtra("direct", StationDirect);
                    intent.putExtra("routeId", routeid);
                    intent.putExtra("StationName", stationName);
                    intent.putExtra("itemId", itemId);
                    intent.putExtra("StationId", StationId);
                    intent.putExtra("routeName", routename);
                    intent.putExtra("groupname", groupName);
                    intent.putExtra("Collect", "collect");
                    intent.putExtra("ifCollected", "collect");
                    intent.putExtra("searchStationSeq", searchstationSeq);
                    intent.putExtra("segmentid", seglongid);
                    if (ifOpen()) {
                        StatService.onEvent(getActivity(), "collect_to_detail", "从收藏列表点击进入站点详情");
                        //横版
                        intent.putExtra("stationName", stationName);
                        intent.setClass(view.getContext(), HorizontalBusNew.class);
                    } else {
                        StatService.onEvent(getActivity(), "collect_to_detail", "从收藏列表点击进入站点详情");

                        intent.setClass(view.getContext(), RealTime.class);
                    }
                    Logs.d("time--------" + System.currentTimeMillis());

                    view.getContext().startActivity(intent);

                    // Clearing the search box fires onTextChanged with empty text, which hides the
                    // suggestion list.
                    busInfoAutoTextView.setText("");

                    Logs.d("几路车:" + RouteId);
                } else {
                    BasicUrlUtils.checkAndSetNet(getActivity());
                }
            }
        });

        // Rebuilds the suggestions on every edit; empty text hides the list and its backdrop.
        busInfoAutoTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                if (charSequence.length() > 0) {
                    autoTipListview.setVisibility(View.VISIBLE);
                    autoTipBackImageView.setVisibility(View.VISIBLE);
                    // routesData is cleared in place rather than replaced, because autoTipAdapter
                    // holds this exact list.
                    if (routesData != null) {
                        routesData.clear();
                    }

                    Map<String, Object> map;
                    String tempString = charSequence.toString();
                    // Matches names that begin with one or more CJK ideographs in the range U+4E00
                    // to U+9FA5.
                    String regulationString = "^[\\u4e00-\\u9fa5]+.*";//以汉字开头的线路名
                    if (routesEntities != null && routesEntities.size() > 0) {

                        for (RoutesEntity routesEntity : routesEntities) {
                            // Input starting with "0" lists every route whose name begins with a
                            // Chinese character, whatever follows the "0". Other input is a plain
                            // prefix match: typing "1" matches "1", "12" and "125", but not "21".
                            if (charSequence.toString().startsWith("0")) {
                                regulationString = "^[\\u4e00-\\u9fa5]+.*";//以汉字开头的线路名
                                Matcher m = Pattern.compile(regulationString).matcher(routesEntity.getRoute_name());
                                // With the pattern anchored at ^ and no multiline flag, find
                                // succeeds at most once per name, so each route is added once.
                                while (m.find()) {
                                    map = new HashMap<String, Object>();
                                    map.put("routeName", routesEntity.getRoute_name());
                                    // Group "jy" gets its own icon; "gj" and any other group share
                                    // the default icon.
                                    if (routesEntity.getGroupName().equals("gj")) {
                                        map.put("image", R.drawable.ico_gj2x);
                                    } else if (routesEntity.getGroupName().equals("jy")) {
                                        map.put("image", R.drawable.ico_jowin2x);
                                    } else {
                                        map.put("image", R.drawable.ico_gj2x);
                                    }
                                    map.put("info", routesEntity.getLine());
                                    map.put("routeId", routesEntity.getRoute_id());
                                    map.put("routeGroup", routesEntity.getGroupName());
                                    routesData.add(map);
                                }
                            } else {
                                if (routesEntity.getRoute_name().startsWith(tempString)) {
                                    map = new HashMap<String, Object>();
                                    map.put("routeName", routesEntity.getRoute_name());
                                    if (routesEntity.getGroupName().equals("gj")) {
                                        map.put("image", R.drawable.ico_gj2x);
                                    } else if (routesEntity.getGroupName().equals("jy")) {
                                        map.put("image", R.drawable.ico_jowin2x);
                                    } else {
                                        map.put("image", R.drawable.ico_gj2x);
                                    }

                                    map.put("info", routesEntity.getLine());
                                    map.put("routeId", routesEntity.getRoute_id());
                                    map.put("routeGroup", routesEntity.getGroupName());
                                    routesData.add(map);
                                }
                            }
                        }
                    }
                    // Both branches notify the adapter so an empty result also clears the visible
                    // rows; the first branch also scrolls to the top.
                    try {
                        if (routesData != null && routesData.size() > 0 && autoTipAdapter != null && autoTipAdapter.getCount() > 0) {
                            autoTipAdapter.notifyDataSetChanged();
                            autoTipAdapter.notifyDataSetInvalidated();
                            autoTipListview.setSelection(0);
                        } else {
                            autoTipAdapter.notifyDataSetChanged();
                            autoTipAdapter.notifyDataSetInvalidated();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logs.e(e, "");
                    }
                } else {
                    autoTipListview.setVisibility(View.GONE);
                    autoTipBackImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Hides the keyboard on any touch of the suggestion list and returns false, so scrolling
        // and item clicks still go through.
        autoTipListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                BasicUiUtils.hiddenKeyboard(getActivity().getClass(), getActivity(), getActivity());
                return false;
            }
        });

        // Opens RealTime for the chosen route with no station, direction "MT", Collect "unCollect"
        // and isSearched "searched". The route is recorded in the search history before the
        // activity starts, so it appears among the history chips on the next resume.
        autoTipListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long timeStartLong = System.currentTimeMillis();
                Logs.d("time--------" + System.currentTimeMillis());

                String routeName = routesData.get(position).get("routeName").toString();
                String routeId = routesData.get(position).get("routeId").toString();
                String groupName = routesData.get(position).get("routeGroup").toString();
                Logs.d("routeid   " + routeId + "   " + routeName + "   ");

                Intent intent = new Intent();

                intent.putExtra("direct", "MT");
                intent.putExtra("routeId", routeId);
                intent.putExtra("itemId", "0");
                intent.putExtra("routeName", routeName);
                intent.putExtra("groupname", groupName);
                intent.putExtra("StationId", "");
                intent.putExtra("StationName", "");
                intent.putExtra("Collect", "unCollect");
                intent.putExtra("segmentid", "");
                intent.putExtra("isSearched", "searched");
                Logs.d("time--------" + System.currentTimeMillis());

                intent.setClass(view.getContext(), RealTime.class);
                StatService.onEvent(getActivity(), "bus_number_input", routeName);

                //添加到数据库
                HistoricalRoutes historicalRoutes = new HistoricalRoutes();
                historicalRoutes.setRouteId(routeId);
                historicalRoutes.setRouteName(routeName);
                Long rowId = DbDao.insertHistoricalFav(getActivity(), historicalRoutes);
                Logs.d("dao" + rowId);

                Logs.d("time--------" + System.currentTimeMillis());
                startActivity(intent);

                // Clearing the text hides the suggestions through the text watcher, and the hint
                // is then reset.
                busInfoAutoTextView.setText("");
                busInfoAutoTextView.setHint(R.string.input_route);
            }
        });
    }

    /**
     * Binds every view this screen uses and installs touch listeners that leave history delete
     * mode.
     */
    private void findView() {
        busInfoAutoTextView = (EditText) view.findViewById(R.id.busInfoEditText);
        listViewHistory = (EnhancedListView) view.findViewById(R.id.listView_history_list);
        noCollectImageView = (ImageView) view.findViewById(R.id.pic);
        divLine = (ImageView) view.findViewById(R.id.sepLine);
        noCollectTextView = (TextView) view.findViewById(R.id.noCollect);
        mainRelativeLayout = (RelativeLayout) view.findViewById(R.id.realtimeMainRelativeLayout);
        historicalRelativeLayout1 = (AutomaticWrapLayout) view.findViewById(
                R.id.historical_bus1);
        historicalRelativeLayout2 = (LinearLayout) view.findViewById(R.id.historical_bus2);

        indexWebview = (WebView) view.findViewById(R.id.index_webview);
        closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
        webviewRelativeLayout = (RelativeLayout) view.findViewById(R.id.webviewLayout);
        // Each of these touch listeners returns false, so the touched view still handles the
        // event; the only side effect is leaving history delete mode.
        historicalRelativeLayout1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                onTouchEvents();

                return false;
            }
        });

        mainRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                onTouchEvents();

                return false;
            }
        });

        noCollectImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                onTouchEvents();

                return false;
            }
        });

        listViewHistory.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                onTouchEvents();

                return false;
            }
        });

        noCollectTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvents();
                return false;
            }
        });


        // The suggestion list and its backdrop are bound last; onClick and initBusInfo need both.
        autoTipListview = (ListView) view.findViewById(R.id.autoRouteNumListView);
        autoTipBackImageView = (ImageView) view.findViewById(R.id.autoTipBackImageView);
    }

    /**
     * Rebuilding the history chips resets any chip shown as a delete button to its normal look,
     * then the state returns to 0. Nothing happens when no chip is in delete mode.
     */
    private void onTouchEvents() {
        if (longClickState >= 1) {
            try {
                initHisFav();
                longClickState = 0;
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e(e, "");
            }
        }
    }

    /**
     * Loads favourite stops from BusFavDao into stations and shows either the list or the
     * empty-state image and text. If loading throws, stations becomes null and the empty state is
     * shown.
     */
    public void initListView() {

        ArrayList<BusInfoFav> busFavList = new ArrayList<BusInfoFav>();
        try {
            busFavList = BusFavDao.getBusFav(getActivity());
            stations = new ArrayList<HashMap<String, String>>();

            if (busFavList != null && busFavList.size() > 0) {
                HashMap<String, String> map;
                for (BusInfoFav busInfoFav : busFavList) {
                    map = new HashMap<String, String>();
                    map.put("route_id", busInfoFav.getRouteId());
                    map.put("route_name", busInfoFav.getRouteName());
                    map.put("segment_id", busInfoFav.getSegmentId());
                    map.put("direct", busInfoFav.getDirect());
                    map.put("station_id", busInfoFav.getStationId());
                    map.put("station_name", busInfoFav.getStationName());
                    map.put("searchstation_seq", busInfoFav.getSearchStationSeq());
                    map.put("direct_detail", busInfoFav.getDirect_detail());
                    stations.add(map);
                }
            }
        } catch (Exception e) {
            stations = null;
            e.printStackTrace();
            Logs.e(e, "");
        }
        // A null or empty stations list means nothing is collected, so the empty-state views are
        // shown and the list is hidden.
        if (stations == null || (stations != null && stations.size() == 0)) {
            noCollectImageView.setVisibility(View.VISIBLE);
            listViewHistory.setVisibility(View.GONE);
            noCollectTextView.setVisibility(View.VISIBLE);
        } else {
            noCollectImageView.setVisibility(View.GONE);
            noCollectTextView.setVisibility(View.GONE);

            listViewHistory.setVisibility(View.VISIBLE);

            String[] ss1 = {"name", "info"};

            int[] is1 = {
                    R.id.routeName, R.id.routeInfo
            };

            Logs.d(busFavList.size() + "   busFavList");
            if (busFavList != null && busFavList.size() > 0) {
                // Each favourite gets a padded line of the route name followed by direction and
                // station; see getFavStationsString and getFavStationsInfoString.
                String[] routeNames = getFavStationsString();
                String[] routesInfo = getFavStationsInfoString();
                List<String> tempItems = new ArrayList<String>();
                for (int i = 0; i < routesInfo.length; i++) {
                    tempItems.add(routeNames[i] + routesInfo[i]);
                }

                // A new adapter is built on each call and shares the stations list itself, not a
                // copy.
                busFavAdapter = new EnhancedListAdapter(stations);
                listViewHistory.setAdapter(busFavAdapter);


                // A swipe deletes the favourite from the database using its segment, direction,
                // station and route ids, then removes the row through the adapter, which also
                // removes it from stations. Returning null offers no undo.
                listViewHistory.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                    @Override
                    public EnhancedListView.Undoable onDismiss(EnhancedListView enhancedListView, final int position) {
                        BusInfoFav fav = new BusInfoFav();
                        Logs.d("dismiss-----");
                        fav.setSegmentId(stations.get(position).get("segment_id"));
                        fav.setDirect(stations.get(position).get("direct"));
                        fav.setStationId(stations.get(position).get("station_id"));
                        fav.setRouteId(stations.get(position).get("route_id"));
                        BusFavDao.deleteBusFav(getActivity(), fav);
                        busFavAdapter.remove(position);
                        Logs.d("dao----" + listViewHistory.getCount() + "    " + busFavAdapter.getCount());
                        // The empty-state image reappears when the last favourite has been swiped
                        // away.
                        if (listViewHistory.getCount() == 0) {
                            noCollectImageView.setVisibility(View.VISIBLE);
                        }

                        return null;
                    }
                });

                // Swipe-to-dismiss needs the row's swiping layout id set before it is enabled;
                // rows slide toward the start edge, and no undo bar is used.
                listViewHistory.setSwipingLayout(R.id.swiping_layout);
                listViewHistory.setUndoStyle(null);
                listViewHistory.enableSwipeToDismiss();
                listViewHistory.setSwipeDirection(EnhancedListView.SwipeDirection.START);

            }
            if (stations.size() < 1) {
                stations.remove(0);
            }
        }
    }

    /**
     * List adapter over the favourite-stop maps; it holds the caller's list by reference, so
     * removing a row here also changes stations.
     */
    private class EnhancedListAdapter extends BaseAdapter {
        private List<HashMap<String, String>> mLists = new ArrayList<HashMap<String, String>>();

        private EnhancedListAdapter(List<HashMap<String, String>> list) {
            this.mLists = list;
        }

        /**
         * Clears the shared list, so stations is emptied as well.
         */
        void resetItems() {
            this.mLists.clear();
        }

        /**
         * Removes the row and notifies the list so the dismissed row disappears.
         */
        public void remove(int position) {
            mLists.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mLists.get(position);
        }

        /**
         * Uses the position as the id, so ids shift after a removal.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when no recycled view is given and caches its three text views in a
         * ViewHolder stored as the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.list_item_enhance, parent, false);
                convertView.findViewById(R.id.action_delete).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }
                );

                holder = new ViewHolder();
                assert convertView != null;
                holder.mTextView = (TextView) convertView.findViewById(R.id.reacolhistextview);
                holder.mTextViewDir = (TextView) convertView.findViewById(R.id.reacolhistextviewDir);
                holder.mTextViewDetail = (TextView) convertView.findViewById(R.id.reacolhistextviewDetail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Fills the row with the route name, the direction text and the station name from the
            // map at this position.
            holder.position = position;
            holder.mTextView.setText(mLists.get(position).get("route_name"));
            holder.mTextViewDir.setText(mLists.get(position).get("direct_detail"));
            holder.mTextViewDetail.setText(mLists.get(position).get("station_name"));
            return convertView;
        }

        private class ViewHolder {
            TextView mTextView;
            TextView mTextViewDir;
            TextView mTextViewDetail;
            int position;

        }

    }


    /**
     * Rebuilds the recent-route chips from DbDao.queryHistoricalFav. A normal tap on a chip opens
     * RealTime for that route; a long press turns the chip into a delete button. The divider is
     * shown only when history exists.
     */
    private void initHisFav() throws Exception {
        //放置之前先清空
        historicalRelativeLayout1.removeAllViewsInLayout();
        historicalRelativeLayout1.destroyDrawingCache();

        int historicalFavSize = 0;
        ArrayList<HashMap<String, String>> historicalFav = DbDao.queryHistoricalFav(view.getContext());

        if (historicalFav != null && historicalFav.size() > 0) {
            historicalFavSize = historicalFav.size();
            boolean unUpdate[] = new boolean[historicalFavSize];
            divLine.setVisibility(View.VISIBLE);
            for (final HashMap<String, String> stringHashMap : historicalFav) {
                final TextView textView = new TextView(view.getContext());


                ImageView imageNg = new ImageView(view.getContext());

                imageNg.setImageResource(R.drawable.history_btn_del2x);
                textView.setText(stringHashMap.get("route_name"));

                textView.setTextSize(16);
                textView.setTextColor(getResources().getColor(R.color.three6));
                textView.setBackgroundResource(R.anim.collect_item_real_coll);

                // (int) applies before the multiplication, so a dimension of 2.5 px becomes 2 and
                // gives 12 px of horizontal and 4 px of vertical padding.
                textView.setPadding(
                        (int) getActivity().getResources().getDimension(R.dimen.historicalPadding) * 6,
                        (int) getActivity().getResources().getDimension(R.dimen.historicalPadding) * 2,
                        (int) getActivity().getResources().getDimension(R.dimen.historicalPadding) * 6,
                        (int) getResources().getDimension(R.dimen.historicalPadding) * 2);
                // When the colour state list loads, it replaces the fixed text colour set just
                // above.
                ColorStateList csl = getResources()
                        .getColorStateList(R.color.auto_wrap_item);
                if (csl != null) {
                    textView.setTextColor(csl);
                }

                // A long press on a chip while another chip is in delete mode first restores that
                // chip's background, colour, size and padding, and gives it a click listener that
                // does nothing.
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (longClickState >= 1) {
                            try {
                                tempHistoricalTextview.setBackgroundResource(R.anim.collect_item_real_coll);
                                tempHistoricalTextview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                                ColorStateList csl = getResources()
                                        .getColorStateList(R.color.auto_wrap_item);
                                if (csl != null) {
                                    tempHistoricalTextview.setTextColor(csl);
                                }
                                tempHistoricalTextview.setTextSize(16);

                                tempHistoricalTextview.setBackgroundResource(R.anim.collect_item_real_coll);
                                tempHistoricalTextview.setPadding(
                                        (int) getActivity().getResources().getDimension(R.dimen.historicalPadding) * 6,
                                        (int) getActivity().getResources().getDimension(R.dimen.historicalPadding) * 2,
                                        (int) getActivity().getResources().getDimension(R.dimen.historicalPadding) * 6,
                                        (int) getResources().getDimension(R.dimen.historicalPadding) * 2);
                                longClickState = 0;

                            } catch (Exception e) {
                                e.printStackTrace();
                                Logs.e(e, "");
                            }
                        }
                        // Remembers the chip entering delete mode so a later long press or the
                        // restore path can find it.
                        tempHistoricalTextview = textView;

                        tempHistoricalText = textView.getText().toString();

                        // The measured size is captured before the background swap and reapplied
                        // below, so the delete drawable does not resize the chip.
                        int height = textView.getHeight();
                        int width = textView.getWidth();
                        Logs.d("height----" + height + "    " + width);
                        textView.setTextSize(16);

                        textView.setBackgroundResource(R.drawable.recent_btn_delete);
                        textView.setPadding(
                                (int) getActivity().getResources().getDimension(R.dimen.historicalPadding) * 6,
                                (int) getActivity().getResources().getDimension(R.dimen.historicalPadding) * 2,
                                (int) getActivity().getResources().getDimension(R.dimen.historicalPadding) * 6,
                                (int) getResources().getDimension(R.dimen.historicalPadding) * 2);

                        textView.setHeight(height);
                        textView.setWidth(width);


                        // State 1 marks delete mode; onTouchEvents leaves it when the user touches
                        // elsewhere on the screen.
                        longClickState = 1;


                        // The text takes the Translucent colour while the delete background is
                        // shown.
                        textView.setTextColor(getResources().getColor(R.color.Translucent));
                        // On finger lift a thread waits 300 ms and then sets state 3. The click
                        // that follows the same lift still sees state 1 and does nothing, so only
                        // a later tap deletes.
                        textView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                    Logs.d("actionup----");
                                    new Thread() {
                                        public void run() {
                                            super.run();
                                            try {
                                                Thread.sleep(300);
                                                longClickState = 3;
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }.start();

                                }
                                return false;
                            }
                        });
                        // Replaces this chip's navigation listener. With state 3, the tap deletes
                        // the route from history by its name and rebuilds the chips.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logs.d("click-----------" + longClickState);
                                if (longClickState == 3) {
                                    DbDao.deleteFromRouteName(getSherlockActivity(), textView.getText().toString());
                                    try {
                                        initHisFav();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logs.e(e, "");
                                    }
                                }


                            }
                        });

                        // Returning false does not consume the long press, so the framework still
                        // performs a click on release; the 300 ms delay above keeps that click
                        // from deleting.
                        return false;
                    }
                });
                historicalRelativeLayout1.addView(textView);
                historicalRelativeLayout1.setLongClickable(true);

                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();

                // The group name is looked up once per chip while building and stored in the map,
                // so the tap handler only reads it.
                stringHashMap.put("groupname", RoutesDao.getRouteEntityFromRouteName(getActivity(),
                        stringHashMap.get("route_id")).getGroupName());

                // A normal tap opens RealTime for the route with every station field empty. A
                // later long press replaces this listener.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logs.d("time--------" + System.currentTimeMillis());

                        Intent intent = new Intent();

                        intent.putExtra("routeId", stringHashMap.get("route_id"));
                        intent.putExtra("routeName", stringHashMap.get("route_name"));
                        intent.putExtra("groupname", stringHashMap.get("groupname"));
                        intent.putExtra("direct", "");
                        intent.putExtra("itemId", "");
                        intent.putExtra("StationId", "");
                        intent.putExtra("StationName", "");
                        intent.putExtra("searchStationSeq", "");
                        intent.putExtra("segmentid", "");
                        intent.putExtra("Collect", "");
                        intent.putExtra("ifCollected", "");
                        StatService.onEvent(getActivity(), "collect_to_detail", "从收藏列表点击进入站点详情");

                        intent.setClass(RealTimeCollectFragment.this.view.getContext(), RealTime.class);
                        Logs.d("time--------" + System.currentTimeMillis());

                        getActivity().startActivity(intent);
                    }
                });
            }
        } else {
            divLine.setVisibility(View.GONE);
        }
    }

    /**
     * Returns route names padded to 11 characters by StringUtils.alignString, in the same order as
     * stations.
     */
    public String[] getFavStationsString() {
        String[] stationString = new String[stations.size()];
        int i = 0;
        for (HashMap<String, String> station : stations) {
            stationString[i] = StringUtils.alignString(station.get("route_name"), 11);
            i++;
        }
        return stationString;
    }

    /**
     * Direction "MT" reads as 下行 (down), any other value as 上行 (up); it is padded to 5 characters
     * and followed by the station name padded to 12.
     */
    public String[] getFavStationsInfoString() {
        String[] stationString = new String[stations.size()];
        int i = 0;
        for (HashMap<String, String> station : stations) {
            stationString[i] = StringUtils.alignString(station.get("direct").equals("MT") ? "下行" : "上行", 5) +
                    StringUtils.alignString(station.get("station_name"), 12);
            i++;
        }
        return stationString;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Ends the page statistics started in onResume.
     */
    public void onPause() {
        super.onPause();

        StatService.onPageEnd(getActivity(), "实时查询选择界面"); // 统计“实时查询选择”页面结束
    }

    /**
     * Returns true when busLineDate is a later yyMMdd value than today's sdftime, because their
     * integer difference is then positive; a non-numeric value gives false.
     */
    private boolean judgeDate() {
        boolean toUpdate = false;

        try {
            int busMonth = Integer.valueOf(busLineDate) - Integer.valueOf(sdftime);
            if (busMonth > 0) {
                toUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toUpdate;
    }


    /**
     * Makes sure a cache folder with a .nomedia marker exists, so banner images stay out of the
     * media gallery. A background thread then fetches the banner list, downloads the image when
     * needed and saves its type, file name, display time and checksum in the indexAd preferences.
     */
    private void getIndexAd() {

        final int networkType = CommonHttpClient.checkNetworkType(getActivity().getApplicationContext());
        String cachePath = FileUtils.getCurrentDataPath(getActivity());
        Logs.d("" + networkType);
        // Adds the trailing slash that the File calls and the saveFile path below expect.
        if (cachePath.endsWith("/")) {
        } else {
            cachePath = cachePath + "/";
        }
        Logs.d(cachePath);
        final File cacheFile = new File(cachePath, "cache");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        File nomediaFile = new File(cacheFile, ".nomedia");
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Logs.e(e, "");
            }
        }

        final String finalCachePath = cachePath;
        try {
            new Thread() {
                public void run() {
                    super.run();
                    String picUrl = "";
                    String typeString = "";
                    String picMd5 = "";
                    String showTime = "";
                    try {
                        // Sends the current time in seconds with the list request.
                        String getUrl = "http://transit.example/api/ad.php?a=list&type=1&time="
                                + (System.currentTimeMillis() / 1000);
                        String jsonString = HttpUtils.getResponseFromGetUrl(getUrl, "", "");
                        Logs.d(getUrl + "    " + jsonString);
                        Logs.d(System.currentTimeMillis() / 1000 + "  " + "1383012745");
                        JSONArray ja = new JSONArray(jsonString);
                        // Each element overwrites the previous values, so the last banner in the
                        // array is the one that is kept.
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            Logs.d(jo.getString("pic_android"));
                            picUrl = jo.getString("pic_android");
                            if (isMd5) {
                                try {
                                    // The checksum field is optional; when it is missing, picMd5
                                    // stays empty and no checksum is recorded below.
                                    picMd5 = jo.getString("pic_android_md5");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logs.e(e, "");
                                }
                            }
                            typeString = jo.getString("pic_type");
                            Logs.d("ss    " + picUrl + "   " + picUrl.lastIndexOf(".jpg"));
                            // Drops anything after the last ".jpg"; for example
                            // "a/b/banner.jpg?v=2" becomes "a/b/banner.jpg".
                            picUrl = picUrl.substring(0, picUrl.lastIndexOf(".jpg")) + ".jpg";
                            try {
                                showTime = jo.getString("showtime");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logs.e(e, "");
                            }
                        }
                        if (ja == null || ja.length() == 0) {
                            getActivity().getSharedPreferences("indexAd", Context.MODE_PRIVATE)
                                    .edit().commit();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Logs.e(e, "");
                    }
                    try {
                        if (picUrl == null || picUrl.equals("")) {

                        } else {
                            String name = MD5Utils.getMD5(picUrl) + picUrl.substring(picUrl.lastIndexOf("."));

                            File file = new File(cacheFile, name);
                            // The local copy is named after the last path segment of the URL,
                            // matching the saveFile path used for the download.
                            File picFile = new File(cacheFile, picUrl.substring(picUrl.lastIndexOf("/") + 1));
                            Logs.d(picUrl);
                            SharedPreferences sps = getActivity().getSharedPreferences("indexAd", Context.MODE_PRIVATE);
                            // Downloads when the file is missing, or when it exists with no
                            // recorded checksum while on Wi-Fi. That retries a copy whose checksum
                            // did not match without spending mobile data.
                            if (!picFile.exists() || (picFile.exists() && sps.getString("md5", "").equals("") && networkType == CommonHttpClient.TYPE_WIFI)) {
                                InputStream is = null;
                                FileOutputStream fos = null;

                                try {

                                    is = HttpUtils.getImageStreamFromUrl(picUrl);

                                    File saveFile = new File(finalCachePath + "cache",
                                            picUrl.substring(picUrl.lastIndexOf("/")));
                                    fos = new FileOutputStream(saveFile);
                                    // Copies in 1 KB chunks until read returns 0 or -1; the
                                    // finally block flushes and closes both streams even when the
                                    // copy fails.
                                    byte[] buf = new byte[1024];
                                    int numread;

                                    do {
                                        numread = is.read(buf);
                                        if (numread <= 0) {
                                            break;
                                        } else {
                                            fos.write(buf, 0, numread);
                                        }
                                    } while (numread > 0);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logs.e(e, "");
                                } finally {
                                    try {
                                        if (fos != null) {
                                            fos.flush();
                                            fos.close();
                                        }
                                        if (is != null) {
                                            is.close();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logs.e(e, "");
                                    }
                                }
                                File file2 = new File(cacheFile, picUrl.substring(picUrl.lastIndexOf("/") + 1));
                                String temmp = "";
                                if (file2.exists()) {
                                    temmp = picUrl.substring(picUrl.lastIndexOf("/"));

                                }
                            } else {
                                Logs.d("file utils---md5---" + picFile.exists() + "  " + picFile.getAbsolutePath() + "   " + MD5Utils.fileMD5(picFile.getAbsolutePath()));
                            }
                            Logs.d("file utils---md5---");
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("indexAd",
                                    Context.MODE_PRIVATE).edit();
                            // An "ad" banner stores its name under adname and a picture under
                            // picname; when the opentimes count is negative, the thread returns
                            // before anything is committed.
                            if (typeString.equals("ad")) {
                                int timess = PreferencesUtils.getInt(getActivity(),
                                        "info", "opentimes", 0);
                                if (timess < 0) {
                                    return;
                                }
                                editor.putString("type", "ad");
                                editor.putString("adname", picUrl.substring(picUrl.lastIndexOf("/") + 1));
                            } else {
                                editor.putString("type", "pic");
                                editor.putString("picname", picUrl.substring(picUrl.lastIndexOf("/") + 1));
                            }
                            editor.putString("showTime", showTime);

                            // The checksum is stored only when it equals the MD5 of the file on
                            // disk; otherwise it is cleared, which makes the Wi-Fi rule above
                            // fetch the file again.
                            if (isMd5 && picMd5 != null && !picMd5.equals("") && picMd5.equals(MD5Utils.fileMD5(picFile.getAbsolutePath()))) {
                                editor.putString("md5", picMd5);
                            } else {
                                editor.putString("md5", "");
                            }
                            editor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e, "");
        }
    }

    /**
     * WebView calls must run on the main thread, so this thread only posts to adWebviewHandler,
     * which was created on the main thread.
     */
    private void getWebView() {
        new Thread() {
            public void run() {
                super.run();
                try {
                    BasicUtils.sendMessageHandler(adWebviewHandler, 1);
                } catch (Exception e) {
                    Logs.e(e, "");
                }

            }

        }.start();
    }

    /**
     * Sets up the banner WebView: cache settings come from WebViewUtils, MyJavaScriptInterface is
     * exposed to page scripts as HTMLOUT, scroll bars are turned off, and link taps go to
     * SampleWebViewClientAd.
     */
    @SuppressLint("JavascriptInterface")
    private void setAdWebView() {
        try {

            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            WebSettings webSettings = WebViewUtils.getWebSettings(indexWebview, appCacheDir);


            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            // Of the two wide-viewport calls, the later false setting is the one in effect.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(false);

            indexWebview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            indexWebview.setVerticalScrollBarEnabled(false);
            indexWebview.setHorizontalScrollBarEnabled(false);

            Logs.d(indexWebview.getSettings().getJavaScriptEnabled() + "  ");
            Logs.d(indexWebview.getSettings().getDatabasePath());

            indexWebview.setWebViewClient(new SampleWebViewClientAd());
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e, "");
        }

    }

    /**
     * Configures and loads the banner page, shows it with its close button, and uses a software
     * layer on API 11 and later.
     */
    Handler adWebviewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                setAdWebView();
                indexWebview.loadUrl("https://transit.example/api/ad.php?a=html&type=4&os=android");


                indexWebview.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    indexWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                closeImageView.setVisibility(View.VISIBLE);

                // Closing hides the banner and lets the favourites list drop its rule that keeps
                // it above the banner.
                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeImageView.setVisibility(View.GONE);
                        indexWebview.setVisibility(View.GONE);
                        try {
                            // From API 17 the ABOVE rule is removed with removeRule and the height
                            // becomes MATCH_PARENT; older versions clear it by setting the anchor
                            // to 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) listViewHistory.getLayoutParams();
                                linearParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                linearParams.addRule(RelativeLayout.ABOVE, webviewRelativeLayout.getId());
                                linearParams.removeRule(RelativeLayout.ABOVE);
                                listViewHistory.setLayoutParams(linearParams);
                            } else {
                                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) listViewHistory.getLayoutParams();
                                linearParams.addRule(RelativeLayout.ABOVE, 0);
                                listViewHistory.setLayoutParams(linearParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logs.e(e, "");
                        }
                    }
                });
            } catch (Exception e) {
                Logs.e(e, "");
            }
        }
    };


    /**
     * Bridge object called by the banner page's script through HTMLOUT.
     */
    class MyJavaScriptInterface {

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void showHTML(String html) {
            Logs.d("html" + html);

            if (html == null || html.equals("") || html.equals("undefined")) {

            } else {
                webViewAdStringTitle = html;
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), RealtimeAdWebview.class);
            if (webViewAdStringTitle == null || webViewAdStringTitle.equals("") || webViewAdStringTitle.equals("undefined")) {
                intent.putExtra("title", "");
            } else {
                intent.putExtra("title", webViewAdStringTitle);
            }
            Logs.d("interface----" + html + "   " + webViewAdStringTitle + "  " + webViewAdStringTitleUrl);

            intent.putExtra("url", webViewAdStringTitleUrl);
            startActivity(intent);
        }
    }

    /**
     * Turns link taps in the banner into a native screen instead of navigating inside the small
     * view.
     */
    final class SampleWebViewClientAd extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.lastIndexOf("/") == url.length() - 1) {
                url = url.substring(0, url.length() - 1);
            }
            webViewAdStringTitleUrl = url;
            Logs.d("webViewAdStringTitleUrl---" + webViewAdStringTitleUrl);
            // 转义后放入 JS 字符串字面量
            String jsUrl = url.replace("\\", "\\\\").replace("'", "\\'");
            indexWebview.loadUrl("javascript:window.HTMLOUT.showHTML(getTitle('" + jsUrl + "'));");
            Logs.d("interface---" + url + "      " + view.getTitle() + "\n" + webViewAdStringTitle);
            return true;

        }

        /**
         * Page load progress is only logged.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logs.d("finish");

            Logs.d("url----" + url + "     " + view.getTitle());
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Logs.d("start");

            Logs.d("url----" + url);

        }

        /**
         * On a load error it shows a short error page and hides the banner and its close button.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logs.i("-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode + " \ndescription=" + description
                    + " \nfailingUrl=" + failingUrl);
            view.loadData("<html><body><h1>Network Error,please try again</h1></body></html>",
                    "text/html", "gbk");

            indexWebview.setVisibility(View.GONE);
            closeImageView.setVisibility(View.GONE);


        }

    }

    /**
     * Ignores the argument and passes true, so this fragment always takes part in the options
     * menu.
     */
    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(true);
    }

    /**
     * Adds the single "数据更新" (data update) action only while ifUpdate is set and the menu is
     * empty, so repeated invalidation does not add duplicates. Tapping the action opens the update
     * dialog. The action bar icon switches to the notify version while an update is waiting.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Logs.d("onPrepareOptionsMenu");
        Logs.d(ifUpdate + "  update" + "   " + (menu == null ? " null  " : menu.size()));
        if (ifUpdate && menu != null) {
            if (menu.size() == 0) {
                com.actionbarsherlock.view.SubMenu subMenu1 = menu.addSubMenu("");
                com.actionbarsherlock.view.MenuItem subMenu1Item = subMenu1.getItem();
                subMenu1Item.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
                        Logs.d("menu~~~~");
                        sherlockFragmentActivity = getSherlockActivity();
                        updateDialog();
                        BasicUiUtils.hiddenKeyboard(this.getClass(), getActivity(), getActivity());
                        return false;
                    }
                });
                subMenu1Item.setTitle("数据更新");
                subMenu1Item.setIcon(R.drawable.nav_btn_update);
                subMenu1Item.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            getSherlockActivity().getSupportActionBar().setIcon(R.drawable.nav_btn_menu_notify);
            Logs.d(ifUpdate + "  update");
        } else {
            getSherlockActivity().getSupportActionBar().setIcon(R.drawable.nav_btn_menu);
        }

    }

    /**
     * Adds no items here; the update action is created in onPrepareOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Logs.d("onOptionsMenu");
    }

}
