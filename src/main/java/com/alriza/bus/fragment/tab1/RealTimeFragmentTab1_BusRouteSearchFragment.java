/*
 * Shows bus routes matching a search key in a list, read from the local ROUTES table. setKey runs
 * the query on an IO thread and hands the result to MyAdatper on the main thread. A newer key
 * cancels the previous search. When view creation starts, a cached JSON is parsed into
 * fastRoutesMap, which marks routes that get a fast-bus badge. A stored preference can move routes
 * of the "hd" group to the top. Tapping a row opens RouteActivity for that route and writes a
 * search-history record that replaces any earlier one with the same route name.
 */
package com.alriza.bus.fragment.tab1;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.alriza.bus.RouteActivity;
import com.alriza.bus.db.BusDB;
import com.alriza.bus.db.ROUTES;
import com.alriza.bus.entity.sugar.RouteSearchHistoryEntity;
import com.alriza.bus.fragment.BaseFragment;
import com.alriza.bus.util.S;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RealTimeFragmentTab1_BusRouteSearchFragment extends BaseFragment {
    private RecyclerView rlv;
    private MyAdatper adapter;
    public static final String PARAMS = "key";
    /**
     * Used as a set of route ids: only the keys matter, and the values are always empty strings.
     */
    private HashMap<String, String> fastRoutesMap = new HashMap<>();
    /**
     * Read after setKey is called, but the result callback is posted to the main thread, so
     * setData sees this value.
     */
    private boolean isHdOpenData;

    /**
     * The key is kept in the arguments so the first search in onViewCreated can read it, including
     * after the fragment is recreated.
     */
    public static final RealTimeFragmentTab1_BusRouteSearchFragment getInstance(String key) {

        RealTimeFragmentTab1_BusRouteSearchFragment busRouteSearchFragment = new RealTimeFragmentTab1_BusRouteSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAMS, key);
        busRouteSearchFragment.setArguments(bundle);
        return busRouteSearchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.alriza.bus.R.layout.pop_notify_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // If the cache entry is absent or not a JSON object, the outer catch leaves
            // fastRoutesMap empty and no badges appear.
            String fastRouteData = mCache.getAsString("fast_bus_route_cache");
            JSONObject json = new JSONObject(fastRouteData);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // A per-key try means a key whose value is not an array skips only that key. For
                // example, {"12":[{"type":"kuaiche"}]} puts "12" in the map.
                try {
                    JSONArray fastArray = json.getJSONArray(key);
                    for (int i = 0; i < fastArray.length(); i++) {
                        if (TextUtils.equals("kuaiche", fastArray.getJSONObject(i).getString("type"))) {
                            fastRoutesMap.put(key, "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            S.i(e);
        }


        rlv = (RecyclerView) getView().findViewById(com.alriza.bus.R.id.rlv_history);
        rlv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rlv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag on the list closes the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    closeSoftKeyboard(recyclerView);
                }
            }
        });

        adapter = new MyAdatper();
        rlv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).colorResId(com.alriza.bus.R.color.search_divider_color).showLastDivider().size(1).build());
        rlv.setAdapter(adapter);

        setKey(getArguments().getString(PARAMS));

        isHdOpenData = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isHdOpen", false);

    }


    /**
     * 收起键盘
     */
    private void closeSoftKeyboard(View view) {
        // A null window token means the view is not attached, so there is no window to hide input
        // from.
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public void setKey(String key) {
        // Cancels the previous search so an older key's results cannot replace the list after a
        // newer one is set.
        if (subscriber != null && !subscriber.isUnsubscribed()) subscriber.unsubscribe();
        subscriber = Observable.just(key)
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<ROUTES>>() {
                    @Override
                    public List<ROUTES> call(String s) {
                        // Kept for dataItem, which reads it on the main thread to highlight
                        // matches.
                        searchKey = s;
                        SQLiteDatabase db = BusDB.getDB(getContext());

                        String arg;
                        // Any key starting with "0", such as "0" or "05", matches every route
                        // name; other keys match as a substring, like "%12%".
                        if (s.startsWith("0")) {
                            arg = "%";
                        } else {
                            arg = "%" + s + "%";
                        }

                        Cursor c = db.rawQuery("select *from ROUTES where status=? and route_name like ? order by sort_num;", new String[]{"1", arg});
                        List<ROUTES> res = new ArrayList<>();

                        while (c.moveToNext()) {
                            ROUTES route = new ROUTES(c);
                            res.add(route);
                        }

                        c.close();
                        // The database handle is fetched and closed on each search.
                        db.close();


                        // For "0"-prefixed keys, only names whose first character is in the
                        // pattern's Unicode range are kept.
                        if (s.startsWith("0")) {
                            String regulationString = "^[\\u4e00-\\u9fa5]+.*";
                            for (Iterator<ROUTES> it = res.iterator(); it.hasNext(); ) {
                                ROUTES r = it.next();
                                Pattern pattern = Pattern.compile(regulationString);
                                Matcher matcher = pattern.matcher(r.getRoute_name());
                                if (!matcher.find()) {
                                    it.remove();
                                }
                            }
                        }


                        return res;
                    }
                }).observeOn(Schedulers.io())
                .onErrorReturn(new Func1<Throwable, List<ROUTES>>() {
                    @Override
                    public List<ROUTES> call(Throwable throwable) {
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ROUTES>>() {
                    @Override
                    public void call(List<ROUTES> routes) {
                        adapter.setData(routes);
                    }
                });

    }

    String searchKey;

    /**
     * An empty or null result is kept as a one-item list holding null. getItemViewType turns that
     * item into the empty-view row.
     */
    class MyAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int TYPE_ITEM = 0;
        private final int TYPE_EMPTY = 1;
        private List<ROUTES> lvData = new ArrayList<>();
        private List<ROUTES> lvHdData = new ArrayList<>();
        private List<ROUTES> lvCommonData = new ArrayList<>();


        public MyAdatper() {
        }

        /**
         * Runs on the main thread, and each call rebuilds all three lists from scratch.
         */
        public void setData(List<ROUTES> data) {
            lvData.clear();
            lvHdData.clear();
            lvCommonData.clear();
            if (data != null && data.size() > 0) {
                // Keeps the original order inside each group. For example, [a(gj), b(hd), c(jy)]
                // becomes [b, a, c].
                if (isHdOpenData) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getGroup_name().equals("hd")) {
                            lvHdData.add(data.get(i));
                        } else {
                            lvCommonData.add(data.get(i));
                        }
                    }
                    lvData.addAll(lvHdData);
                    lvData.addAll(lvCommonData);
                } else {
                    lvData.addAll(data);
                }
            } else {
                // The null item stands for "no results" and is bound to EmptyHolder.
                lvData.add(null);
            }


            adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {

            // A null item selects the empty layout, and any non-null route selects the history
            // item layout.
            return lvData.get(position) == null ? TYPE_EMPTY : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return viewType == TYPE_EMPTY ? new EmptyHolder(LayoutInflater.from(parent.getContext()).inflate(com.alriza.bus.R.layout.empty_item_layout, parent, false)) : new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(com.alriza.bus.R.layout.history_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Empty rows have no data to bind.
            if (getItemViewType(position) == TYPE_ITEM) {
                dataItem((ItemHolder) holder, position);
            }
        }

        /**
         * 绑定线路条目，高亮显示搜索关键字
         */
        private void dataItem(ItemHolder holder, int position) {

            ROUTES routes = lvData.get(position);

            // Only the exact key "0" skips highlighting; other keys are searched in the name.
            if (!"0".equals(searchKey)) {

                // Pattern.quote makes the key match literally, so "1+" matches the text "1+". Only
                // the first match is colored.
                Pattern mPattern = Pattern.compile(Pattern.quote(searchKey));
                Matcher mMatcher = mPattern.matcher(routes.getRoute_name());
                SpannableStringBuilder style = new SpannableStringBuilder(routes.getRoute_name());
                if (mMatcher.find()) {
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#DC143C")), mMatcher.start(), mMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_title.setText(style);
                } else {
                    holder.tv_title.setText(routes.getRoute_name());
                }
            } else {
                holder.tv_title.setText(routes.getRoute_name());
            }

            holder.tv_sub_title.setText(routes.getLine());


            // Each of the three known group names maps to its small icon.
            if (TextUtils.equals("gj", routes.getGroup_name())) {
                holder.iv_indicator.setImageResource(com.alriza.bus.R.mipmap.ic_gj_small);
            } else if (TextUtils.equals("jy", routes.getGroup_name())) {
                holder.iv_indicator.setImageResource(com.alriza.bus.R.mipmap.ic_jy_small);
            } else if (TextUtils.equals("hd", routes.getGroup_name())) {
                holder.iv_indicator.setImageResource(com.alriza.bus.R.mipmap.ic_hd_small);
            }

            // The tag carries the bound route, so the click handler acts on whatever route the
            // recycled view shows at click time.
            holder.itemView.setTag(routes);
            // The badge shows only when the route id appears as a key in fastRoutesMap.
            holder.tv_fast.setVisibility(fastRoutesMap.containsKey(routes.getRoute_id()) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ROUTES r = (ROUTES) v.getTag();
                    RouteActivity.launch(v.getContext(), r.getRoute_id());
                    RouteSearchHistoryEntity historyEntity = new RouteSearchHistoryEntity();
                    historyEntity.setRoutename(r.getRoute_name());
                    historyEntity.setRouteid(r.getRoute_id());
                    historyEntity.setInsertTime(System.currentTimeMillis());

                    // Deletes older records with the same route name before saving, so each name
                    // keeps one history row with the newest insert time.
                    List<RouteSearchHistoryEntity> res = SugarRecord.findWithQuery(RouteSearchHistoryEntity.class, "select *from Route_Search_History_Entity where routename = ?;", historyEntity.getRoutename());

                    if (res.size() > 0) {
                        SugarRecord.deleteInTx(res);
                    }

                    SugarRecord.save(historyEntity);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Always at least 1 after setData, because of the null placeholder.
            return lvData.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            private ImageView iv_indicator;
            private TextView tv_title;
            private TextView tv_sub_title;
            private TextView tv_fast;

            public ItemHolder(View itemView) {
                super(itemView);
                iv_indicator = (ImageView) itemView.findViewById(com.alriza.bus.R.id.iv_indicator);
                tv_sub_title = (TextView) itemView.findViewById(com.alriza.bus.R.id.tv_sub_title);
                tv_title = (TextView) itemView.findViewById(com.alriza.bus.R.id.tv_title);
                tv_fast = (TextView) itemView.findViewById(com.alriza.bus.R.id.tv_fast_bus);
            }

        }


        class EmptyHolder extends RecyclerView.ViewHolder {

            public EmptyHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
