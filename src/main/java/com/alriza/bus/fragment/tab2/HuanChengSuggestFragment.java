/*
 * Asks the map library's route search for public transit plans between two places and lists each
 * returned path as a row of step chips. onAttach creates the RouteSearch and registers this
 * fragment as its listener. onCreate reads both places from the arguments, and onViewCreated
 * builds the list and starts the first search. The asynchronous callback onBusRouteSearched either
 * fills the adapter and the taxi cost line or leaves the screen. searchRoutePlan can run again
 * later, but it uses progress_layout and mSearch, so it must come after onViewCreated; tapping a
 * row opens MapActivity with that path and the latest names and coordinates.
 */
package com.alriza.bus.fragment.tab2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.baidu.mobstat.StatService;
import com.alriza.bus.MapActivity;
import com.alriza.bus.R;
import com.alriza.bus.entity.sugar.GeoSuggestEntity;
import com.alriza.bus.view.FlowLayout;
import com.alriza.bus.view.ProgressLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class HuanChengSuggestFragment extends Fragment implements RouteSearch.OnRouteSearchListener {

    /**
     * Bundle keys shared by newInstance, which writes the two entities, and onCreate, which reads
     * them back.
     */
    private static final String FROM_LOCATION_PARAM = "PARAM1";
    private static final String TO_LOCATION_PARAM = "PARAM2";
    private MyAdatper adapter;
    private LatLng fromLocation = null;
    private LatLng toLocation = null;
    private RouteSearch mSearch;
    /**
     * City name sent with every bus query; nothing in this class changes it.
     */
    private String currentCity = "青岛";
    /**
     * Titles of the current endpoints, read only when a row is clicked, so they reflect the most
     * recent searchRoutePlan call.
     */
    private String fromAddr = null;
    private String toAddr = null;
    /**
     * Shows the taxi estimate; its parent row is hidden whenever the returned cost is not above
     * zero.
     */
    private TextView tv_taxe;
    private ProgressLayout progress_layout;

    public HuanChengSuggestFragment() {}

    public static HuanChengSuggestFragment newInstance(GeoSuggestEntity from, GeoSuggestEntity to) {
        HuanChengSuggestFragment fragment = new HuanChengSuggestFragment();
        Bundle args = new Bundle();
        args.putParcelable(FROM_LOCATION_PARAM, from);
        args.putParcelable(TO_LOCATION_PARAM, to);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here because RouteSearch needs a Context and must exist before onViewCreated
        // starts the first search; results come back to onBusRouteSearched.
        mSearch = new RouteSearch(context);
        mSearch.setRouteSearchListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            GeoSuggestEntity from = getArguments().getParcelable(FROM_LOCATION_PARAM);
            GeoSuggestEntity to = getArguments().getParcelable(TO_LOCATION_PARAM);
            // Both entities must be present in the arguments; a missing one is null here and
            // dereferencing it throws.
            fromLocation = new LatLng(from.getLat(), from.getLng());
            toLocation = new LatLng(to.getLat(), to.getLng());

            fromAddr = from.getTitle();
            toAddr = to.getTitle();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_huan_cheng_suggest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_taxe = (TextView) getView().findViewById(R.id.tv_taxe);
        RecyclerView rlv = (RecyclerView) getView().findViewById(R.id.rlv_history);
        rlv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rlv.setHasFixedSize(false);
        // Starts with an empty list so the adapter reports zero rows until a search succeeds.
        adapter = new MyAdatper(new ArrayList<BusPath>());
        rlv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).colorResId(R.color.search_divider_color).size(1).build());
        rlv.setAdapter(adapter);

        progress_layout = (ProgressLayout) getView().findViewById(R.id.progress_layout);
        // Runs the first search with the coordinates taken from the arguments; without arguments
        // they are still null and the search method would throw on them.
        searchRoutePlan(fromLocation, toLocation);
    }

    /**
     * Plans again between other places, whose names MapActivity then shows.
     */
    public void searchRoutePlan(GeoSuggestEntity from, GeoSuggestEntity to) {
        fromAddr = from.getTitle();
        toAddr = to.getTitle();
        // The coordinate overload also stores the new coordinates, so clicks pass names and points
        // from the same search.
        searchRoutePlan(from.getLatLng(), to.getLatLng());
    }

    public void searchRoutePlan(LatLng fromLocation, LatLng toLocation) {
        // Kept so the row click handler sends MapActivity the endpoints of the latest search
        // rather than the original arguments.
        this.fromLocation = fromLocation;
        this.toLocation = toLocation;
        // The progress view stays up until a successful callback hides it; on failure the screen
        // is popped instead.
        progress_layout.showProgress(true);
        LatLonPoint startPosition = new LatLonPoint(fromLocation.latitude, fromLocation.longitude);
        LatLonPoint endPosition = new LatLonPoint(toLocation.latitude, toLocation.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPosition, endPosition);
        // The mode and the last argument are fixed values; only the endpoints and currentCity vary
        // between queries.
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 0, currentCity, 1);
        // Returns at once; the plans arrive later in onBusRouteSearched on this listener.
        mSearch.calculateBusRouteAsyn(query);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int resultCode) {
        // Only a result code of 0 with at least one path counts as success. Anything else shows a
        // toast and pops the parent fragment's child back stack, leaving this screen, unless this
        // screen was already left.
        if (resultCode == 0 && busRouteResult != null && busRouteResult.getPaths() != null && busRouteResult.getPaths().size() > 0) {
            List<BusPath> res = busRouteResult.getPaths();
            adapter.setData(res);
            float price = busRouteResult.getTaxiCost();
            // The cost is rounded to two decimals before insertion, so 23.456 is shown as 23.46.
            tv_taxe.setText(String.format("打车约￥%s（按驾车最短路径计算，信息仅供参考）",String.format("%.2f",price)));
            ((View) tv_taxe.getParent()).setVisibility(price>0?View.VISIBLE:View.GONE);
            progress_layout.showProgress(false);
        } else if (isAdded()) {
            Toast.makeText(getActivity(), "未找到路径", Toast.LENGTH_SHORT).show();
            // Assumes this fragment is hosted as a child fragment, since getParentFragment is used
            // without a null check.
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause; both calls must use the same page name for the
        // statistics to match up.
        StatService.onPageStart(getContext(),"换成结果列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getContext(),"换成结果列表");
    }

    /**
     * Required by the listener interface; only bus queries are issued, so this and the walk
     * callback do nothing.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {}

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {}

    class MyAdatper extends RecyclerView.Adapter<MyAdatper.ViewHolder> {

        private final int ROUTE_TYPE_BUS = 1;
        private final int ROUTE_TYPE_SUBWAY = 2;
        private final int ROUTE_TYPE_WALK = 3;
        /**
         * setData replaces this reference with the caller's list rather than copying it.
         */
        private List<BusPath> lvData;

        public MyAdatper(List<BusPath> data) {
            lvData = data;
        }

        public void setData(List<BusPath> data) {
            lvData = data;
            // Rebinds every row, since a new search replaces the whole list.
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item_pop, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final BusPath line = lvData.get(position);
            // The distance is in meters and is shown in kilometers with one decimal, so 12345
            // becomes 12.3.
            String distance = String.format("%.1f", line.getDistance() / 1000f) + "公里";
            String duration = getDuration((int) line.getDuration());
            holder.tv_title.setText(distance + "（" + duration + "）");
            // Labels rows by position: 0 gives A, 2 gives C.
            holder.tv_index.setText(String.valueOf((char)(position+('A'))));
            inflater_step_view(holder.step_container, line);
            holder.itemView.setTag(line);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The addresses and coordinates are read from the fragment when clicked, not
                    // when bound.
                    MapActivity.launch(v.getContext(), lvData.get(position), fromAddr, toAddr, fromLocation, toLocation);
                }
            });
        }

        private void inflater_step_view(FlowLayout step_container, BusPath line) {
            // Rows are recycled, so chips from a previously bound path must be removed first.
            step_container.removeAllViews();
            // A separator goes before every step but the first, so walk, bus, subway becomes walk,
            // separator, bus, separator, subway.
            for (int i = 0; i < line.getSteps().size(); i++) {
                BusStep step = line.getSteps().get(i);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The same params object, with the dimension already converted to pixels, is
                // shared by the separator and the step chip.
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.dp_4);
                View itemView = getStepView(step);

                if (itemView != null) {
                    if (i != 0) {
                        step_container.addView(getSPView(), layoutParams);
                    }
                    step_container.addView(itemView, layoutParams);
                }
            }
        }

        public View getSPView() {
            // Inflated without a parent, so its layout params come from the addView call in
            // inflater_step_view.
            return LayoutInflater.from(getActivity()).inflate(R.layout.huancheng_seprator_type_item, null);
        }

        public View getStepView(BusStep step) {
            List<RouteBusLineItem> busLines = step.getBusLines();
            View view = null;
            // A step with no bus lines is treated as walking only.
            if (busLines.size() == 0) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.huancheng_walk_type_item, null);
            } else {
                // Only the first line's type decides the chip: a type containing the subway word
                // gets the subway layout, and an empty or other type gets the bus layout.
                String type = busLines.get(0).getBusLineType();
                if (TextUtils.isEmpty(type) || !type.contains("地铁")) {
                    view = getBusStepView(step);
                } else {
                    view = getSubwayStepView(step);
                }
            }
            return view;
        }

        public View getSubwayStepView(BusStep step) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.huancheng_subway_type_item, null);
            TextView tv = (TextView) itemView.findViewById(R.id.tv);
            float walkDistance = 0;
            if (step.getWalk() != null) {
                walkDistance = step.getWalk().getDistance();
            }
            // The walk marker shows only when the step's walking distance is above zero; a missing
            // walk counts as zero.
            itemView.findViewById(R.id.walk).setVisibility(walkDistance > 0 ? View.VISIBLE : View.GONE);
            // Only the first bus line of the step is named, trimmed by getShortName.
            String text = getShortName(step.getBusLines().get(0).getBusLineName());
            tv.setText(text);
            return itemView;
        }

        private View getBusStepView(BusStep step) {
            // Matches the subway chip except for the layout it inflates.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.huancheng_bus_type_item, null);
            TextView tv = (TextView) itemView.findViewById(R.id.tv);
            float walkDistance = 0;
            if (step.getWalk() != null) {
                walkDistance = step.getWalk().getDistance();
            }
            itemView.findViewById(R.id.walk).setVisibility(walkDistance > 0 ? View.VISIBLE : View.GONE);
            String text = getShortName(step.getBusLines().get(0).getBusLineName());
            tv.setText(text);
            return itemView;
        }

        // Drops the parenthesized suffix of a line name
        private String getShortName(String name) {
            // An index above zero is required, so a name that starts with "(" or has none is
            // returned whole; K1(A-B) gives K1.
            int index = name.indexOf("(");
            return index > 0 ? name.substring(0, index) : name;
        }

        /**
         * Converts seconds to hours and minutes and drops leftover seconds: 3725 gives h=1, m=2,
         * shown as 1小时2分钟, while anything under 60 seconds gives an empty string.
         */
        private String getDuration(int duration) {
            int h = duration / 3600;
            int m = (duration % 3600) / 60;
            StringBuilder res = new StringBuilder();
            res.append(h > 0 ? h + "小时" : "");
            res.append(m > 0 ? m + "分钟" : "");
            return res.toString();
        }

        @Override
        public int getItemCount() {
            // Zero until the first successful search replaces the empty list.
            return lvData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private FlowLayout step_container;
            private TextView tv_index;
            private TextView tv_title;

            /**
             * Looks up the three views once per inflated row so that binding does not search the
             * view tree again.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                this.step_container = (FlowLayout) itemView.findViewById(R.id.step_container);
                this.tv_index = (TextView) itemView.findViewById(R.id.tv_index);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }
}
