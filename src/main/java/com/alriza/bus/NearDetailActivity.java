/*
 * Shows, for one station, each route that stops there and how many stops away its next bus is.
 * getnear passes the routes and the station name in the launching Intent. onCreate reads the
 * fingerprint string from CertificateHelper, and loadData sends every route's id, segment and stop
 * sequence to the station-count service with an MD5 token. handleResult parses the decrypted reply
 * into `map`, keyed "routeId,stationSeq", and the adapter copies that map. When a row is bound,
 * the adapter reads the route name and direction label from the local bus database. The floating
 * button sends the same request again.
 */
package com.alriza.bus;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.bus.db.BusDB;
import com.alriza.bus.db.ROUTES;
import com.alriza.bus.db.STATIONS;
import com.alriza.bus.entity.Routes;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.rhttp.MoreStationsInterface;
import com.alriza.bus.util.CertificateHelper;
import com.alriza.bus.util.DecryptUtil;
import com.alriza.bus.util.JSONHelper;
import com.alriza.bus.util.S;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NearDetailActivity extends BaseActivity {


    /**
     * One entry per row: its order is the list order and its size is the item count. The same list
     * builds the request and drives the walk over the reply.
     */
    private ArrayList<Routes> routes;
    private String stationname;
    private RecyclerView rlv;
    /**
     * Used as the salt of the MD5 token, so it must be set before loadData runs.
     */
    private String fingerPrinter = "";
    List<MoreStationsInterface.Result> lvData = new ArrayList<>();
    /**
     * Stays filled across refreshes; each key joins the route id and the stop sequence as they
     * appear in the reply.
     */
    Map<String, String> map = new HashMap<>();
    NearDetailAdapter adapter;
    private SmoothProgressBar pb;
    /**
     * Scratch value that onBindViewHolder overwrites for each row; it is not kept per route.
     */
    private String mRouteId;
    private FloatingActionButton fab;
    private String stationseq;

    /**
     * The extra keys "data" and "stationName" must match the ones onCreate reads.
     */
    public static void getnear(Context c, ArrayList<Routes> route, String stationName) {
        Intent intent = new Intent(c, NearDetailActivity.class);
        intent.putParcelableArrayListExtra("data", route);
        intent.putExtra("stationName", stationName);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_detial);
        routes = getIntent().getParcelableArrayListExtra("data");
        stationname = getIntent().getStringExtra("stationName");


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(stationname);
        fingerPrinter = new CertificateHelper(this).getCertificateSHA1Fingerprint();
        initView();
        // The reply is delayed a second and delivered on the main thread, so handleResult runs
        // only after onCreate has returned and `adapter` has been assigned.
        loadData();
        adapter = new NearDetailAdapter();
        rlv.setLayoutManager(new LinearLayoutManager(this));
        rlv.setAdapter(adapter);
    }

    private void loadData() {
        // Seconds since the epoch, sent with the request and hashed into the token. For example,
        // fingerprint "AB" with timestamp 100 gives md5("AB100").
        String timestam = System.currentTimeMillis() / 1000 + "";
        String token = md5(fingerPrinter + timestam);
        StringBuilder sb1 = new StringBuilder();
        String normal = null;
        // Builds "routeId,segmentId,stationSeq" for each route and joins them with "|", with no
        // trailing separator. For example, (12,1,5) and (30,2,8) become "12,1,5|30,2,8".
        for (int i = 0; i < routes.size(); i++) {
            if (i == routes.size() - 1) {
                sb1.append(routes.get(i).getRouteid());
                sb1.append(",");
                sb1.append(routes.get(i).getSegmentid());
                sb1.append(",");
                sb1.append(routes.get(i).getStationseq());
            } else {

                sb1.append(routes.get(i).getRouteid());
                sb1.append(",");
                sb1.append(routes.get(i).getSegmentid());
                sb1.append(",");
                sb1.append(routes.get(i).getStationseq());
                sb1.append("|");

            }
            // `normal` is reassigned on each pass, so after the last pass it holds the full list.
            // An empty route list leaves it null.
            try {
                byte[] b = sb1.toString().getBytes("UTF-8");
                normal = new String(b);
            } catch (UnsupportedEncodingException e) {
                S.i(e);
            }


        }

        Map<String, String> param = new HashMap<>();
        param.put("normal", normal);
        param.put("timeStam", timestam);
        param.put("token", token);
        // Any upstream failure shows a toast and becomes a null item, so onNext receives null and
        // skips it rather than the stream ending in onError.
        subscriber = HttpService.call(MoreStationsInterface.class)
                .load(param)
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        showError("请求超时，请稍后重试");
                        return null;
                    }
                })
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        S.i("请求成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError("数据错误请重新尝试");
                    }

                    @Override
                    public void onNext(String s) {

                        if (s != null) {

                            try {
                                // Decryption or parse failures are only logged, so the list keeps
                                // whatever counts it showed before.
                                String deresult = DecryptUtil.decrypt(s.getBytes());
                                handleResult(deresult);

                            } catch (Exception e) {

                                S.i(e);
                            }


                        }

                    }
                });


    }

    /**
     * Expects {routeId: {stationSeq: {"station_count_remain": ... or "error": ...}}}. A route id
     * missing from the JSON throws and stops the loop, but routes already stored stay in `map`.
     * Counts are kept per route and stop, so a route stopping here in both directions keeps both.
     */
    private void handleResult(String s) {
        try {
            JSONObject jsonObject = JSONHelper.parseJSON(s);

            // The adapter is refreshed after each route, so the copy taken on the last pass holds
            // every parsed route.
            for (int k = 0; k < routes.size(); k++) {
                String routeId = routes.get(k).getRouteid();
                String station ="";
                JSONObject routeObject = jsonObject.getJSONObject(routeId);
                Iterator<String> iterator = routeObject.keys();
                while (iterator.hasNext()) {
                    String stationSeq = iterator.next();
                    JSONObject stationObject = routeObject.getJSONObject(stationSeq);
                    if (stationObject.has("error")) {
                         // This marker string is what onBindViewHolder compares against to draw
                         // the red "not running" state.
                         station  = "未发车";
                    } else {
                        station = stationObject.getString("station_count_remain");
                    }
                    // `map` is never cleared, so a refresh overwrites per route and stop and keeps values
                    // for routes the reply skips.
                    map.put(routeId + "," + stationSeq, station);
                }

                adapter.setData(map);
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            S.i(e);
        }
    }

    private void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns 32 lowercase hex digits, or null if hashing fails.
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
            // Each byte below 0x10 gets a leading zero so every byte takes two digits. For
            // example, 0x0A becomes "0a", not "a".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The progress bar is hidden by fixed timers (2 s at start, 3 s on refresh), not when the
     * reply arrives.
     */
    private void initView() {
        rlv = (RecyclerView) findViewById(R.id.rlv);
        pb = (SmoothProgressBar) findViewById(R.id.progressBar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
                pb.setVisibility(View.VISIBLE);
                pb.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                    }
                }, 3000);

            }
        });
        pb.setVisibility(View.VISIBLE);
        pb.postDelayed(new Runnable() {
            @Override
            public void run() {
                pb.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * One row per entry of `routes`. Rows read counts from the copied map and names from the
     * database.
     */
    class NearDetailAdapter extends RecyclerView.Adapter<NearDetailAdapter.NearDetailViewHolder> {

        public class NearDetailViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_title_near_detail, tv_sub_title_near_detail, tv_station_no_near, dns;
            private ImageView iv_near;

            public NearDetailViewHolder(View itemView) {
                super(itemView);
                tv_title_near_detail = (TextView) itemView.findViewById(R.id.tv_title_near_detail);
                tv_sub_title_near_detail = (TextView) itemView.findViewById(R.id.tv_sub_title_near_detail);
                tv_station_no_near = (TextView) itemView.findViewById(R.id.tv_station_no_near);
                dns = (TextView) itemView.findViewById(R.id.dns);
                iv_near = (ImageView) itemView.findViewById(R.id.iv_near);
            }
        }


        /**
         * The adapter's own copy of the counts. setData ignores null or empty maps, so rows keep
         * their old counts.
         */
        Map<String, String> mapStation = new HashMap<>();

        @Override
        public NearDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NearDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.near_detail_item_layout, parent, false));
        }

        public void setData(Map<String, String> map) {
            if (map != null && map.size() > 0) {
                mapStation.clear();
                mapStation.putAll(map);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(NearDetailViewHolder holder, int position) {
            Routes route = routes.get(position);
            mRouteId = route.getRouteid();
            // The STATIONS table is queried with the stop sequence padded to three digits, e.g.
            // "5" becomes "005". A non-numeric sequence makes parseInt throw.
            stationseq = String.format("%03d", Integer.parseInt(route.getStationseq()));
            int direction = 0;

            List<STATIONS> lstation = new ArrayList<>();
            SQLiteDatabase busDb = BusDB.getDB(getApplicationContext());
            // Only rows whose segment matches this route's segment count. The first match's
            // direction picks the label; with no match, direction stays 0.
            Cursor cursorStation = busDb.rawQuery("select *from STATIONS where route_id = ? and station_seq = ? ;", new String[]{mRouteId, stationseq});
            while (cursorStation.moveToNext()) {
                STATIONS stations = new STATIONS(cursorStation);
                if (route.getSegmentid().equals(stations.getSegment_id())) lstation.add(stations);
            }
            cursorStation.close();
            // A database handle is opened and closed for each bound row.
            busDb.close();
            if (!lstation.isEmpty()) {
                if (lstation.size() > 0) {
                    STATIONS station = lstation.get(0);
                    if (station == null)
                        return;
                    direction = station.getDirection();
                }
            }
            List<ROUTES> lroutes = new ArrayList<>();
            SQLiteDatabase busDb1 = BusDB.getDB(getApplicationContext());
            Cursor cursor = busDb1.rawQuery("select *from ROUTES where route_id = ? ;", new String[]{mRouteId});
            while (cursor.moveToNext()) {
                ROUTES routes = new ROUTES(cursor);
                lroutes.add(routes);
            }
            cursor.close();
            busDb1.close();
            if (!lroutes.isEmpty()) {
                if (lroutes.size() > 0) {
                    ROUTES lines = lroutes.get(0);
                    if (lines == null)
                        return;
                    // Direction 1 shows line1 as the subtitle; any other value, including the
                    // default 0, shows line2.
                    if (direction == 1) {
                        holder.tv_sub_title_near_detail.setText(lines.getLine1());

                    } else {
                        holder.tv_sub_title_near_detail.setText(lines.getLine2());
                    }
                    holder.tv_title_near_detail.setText(lines.getRoute_name());
                }
            }


            // The lookup uses the unpadded sequence from Routes, not the padded one, so it matches
            // only if the reply keys use that same form.
            String s = mapStation.get(mRouteId + "," + route.getStationseq());

            // There are three states: no count yet (blank, icon hidden), the no-departure marker
            // (red, icon hidden), or a number shown with a stop suffix and the icon.
            if (s == null) {
                holder.tv_station_no_near.setText("");
                holder.iv_near.setVisibility(View.GONE);
            } else if ("未发车".equalsIgnoreCase(s)) {
                holder.iv_near.setVisibility(View.GONE);
                holder.tv_station_no_near.setText(s);
                holder.tv_station_no_near.setTextColor(getResources().getColor(R.color.text_red));
            } else {
                holder.iv_near.setVisibility(View.VISIBLE);
                holder.tv_station_no_near.setTextColor(getResources().getColor(R.color.station_list_text_color));
                holder.tv_station_no_near.setText(s + "站");
            }
        }


        @Override
        public int getItemCount() {
            return routes.size();
        }
    }
}
