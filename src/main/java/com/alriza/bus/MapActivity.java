/*
 * Shows one transit route on a map with a sliding panel that lists its steps. launch packs the
 * route, the two address labels and the two endpoints into the Intent. onCreate reads them back,
 * fills the panel's summary section and the step list through MyAdapter, and initMap draws the
 * route once the map has loaded. When the panel changes state, the camera is re-aimed using the
 * saved camera position, the map center and mapScrollDistance, whose sign flips after each
 * finished adjustment so the collapse and anchor shifts take turns. The activity also serves as
 * the map's location source: it starts a location client on activate and forwards successful
 * fixes.
 */
package com.alriza.bus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.alriza.bus.util.RoundedBackgroudSpan;
import com.alriza.bus.util.S;
import com.alriza.bus.view.FlowLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

/**
 * Implements LocationSource so the map pulls location through activate and deactivate, and
 * AMapLocationListener so the same object receives the client's fixes and hands them to the map's
 * listener.
 */
public class MapActivity extends BaseActivity implements AMapLocationListener, LocationSource{
    private MapView mapView;
    private AMap amap;

    private RecyclerView recyclerView;
    private SlidingUpPanelLayout mLayout;
    private MyAdapter adapter;

    private LinearLayout section;
    private TextView section_tv;
    private FlowLayout section_step_container;
    private LinearLayout dragView;
    private Toolbar main_toolbar;
    private MyLocationStyle myLocationStyle;
    private LatLng mLocation;
    /**
     * The route passed in by launch. Its steps back the list and the summary, and the overlay
     * draws it; onCreate reads it before anything else uses it.
     */
    private BusPath mline;
    /**
     * Labels for the first and last list rows. Both start as empty text but are overwritten by the
     * Intent values, which are null if the extras were not put.
     */
    private String fromAddr = "";
    private String toAddr = "";
    /**
     * Camera position captured when the first camera move finishes; both panel-state branches
     * animate back to it.
     */
    private CameraPosition mCameraPosition = null;
    /**
     * Vertical shift in pixels: 0 until the map loads, then a quarter of the map height. Its sign
     * decides which panel adjustment runs next: a positive value lets the collapse branch run and
     * a negative one the anchor branch, and each finished animation negates it.
     */
    private int mapScrollDistance = 0;
    /**
     * Pixel size of the dp_24 dimension. It is the largest top padding added while the panel
     * slides up on API 21 and above.
     */
    private int mStatusBarHeight = 0;
    /**
     * Pixel center of the map view, set in onMapLoaded; until then it stays at (0, 0).
     */
    private Point mCenter = new Point();

    /**
     * Starts this activity with the route and endpoints as extras. The keys used here must match
     * the ones onCreate reads; BusPath and LatLng go in as Parcelables.
     */
    public static final void launch(Context context,BusPath line,String from,String to,LatLng locationStart,LatLng locationEnd){
        Intent intent = new Intent(context,MapActivity.class);
        intent.putExtra("data",line);
        intent.putExtra("from",from);
        intent.putExtra("to",to);
        intent.putExtra("fromLoc",locationStart);
        intent.putExtra("toLoc",locationEnd);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_map);

        mapView = (MapView)findViewById(R.id.bdmap);
        // The MapView must receive the activity lifecycle calls. Passing null gives it no saved
        // map state to restore.
        mapView.onCreate(null);
        main_toolbar = ((Toolbar)findViewById(R.id.main_toolbar));
        setSupportActionBar(main_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mStatusBarHeight = (int) getResources().getDimension(R.dimen.dp_24);
        dragView = (LinearLayout) findViewById(R.id.dragView);
        section = (LinearLayout) findViewById(R.id.section);
        section_tv = (TextView) section.findViewById(R.id.tv_title);
        section_step_container = (FlowLayout) section.findViewById(R.id.step_container);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The route extra must be present, since its steps are read on the next line.
        mline = getIntent().getParcelableExtra("data");
        adapter = new MyAdapter(mline.getSteps());
        // Fills the panel's summary section, with its title and step chips, from the same route
        // the list uses.
        adapter.dataSection(mline);
        recyclerView.setAdapter(adapter);

        fromAddr = getIntent().getStringExtra("from");
        toAddr = getIntent().getStringExtra("to");

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Only on API 21 and above, and only past the halfway point, does the top padding
                // grow linearly up to mStatusBarHeight. The factor (offset - 0.5) * 10 / 5 equals
                // (offset - 0.5) * 2, so with a 72 px value an offset of 0.75 gives 36 px and 1.0
                // gives the full 72 px. At or below 0.5 the padding keeps its last value until
                // COLLAPSED resets it.
                if(Build.VERSION.SDK_INT >= 21) {
                    if(slideOffset > 0.5 ) {
                        int height = (int) ((mStatusBarHeight * (slideOffset - 0.5) * 10)/5);
                        dragView.setPadding(0,height, 0, 0);
                    }
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // On collapse the padding is reset. If the distance is positive, the map's center
                // point goes back to the view center and the camera returns to the saved position;
                // negating the distance when this finishes arms the anchor branch.
                if(SlidingUpPanelLayout.PanelState.COLLAPSED == newState ) {
                    dragView.setPadding(0,0, 0, 0);
                    if (mapScrollDistance > 0) {
                        amap.setPointToCenter(mCenter.x,mCenter.y);
                        amap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition), new AMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                // Only a finished animation flips the sign. A cancelled one leaves
                                // it unchanged, so the same branch can run again on the next state
                                // change.
                                mapScrollDistance = -mapScrollDistance;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                } else if(SlidingUpPanelLayout.PanelState.ANCHORED == newState ) {
                    // On anchoring, the center point moves to half of mCenter.y, a quarter of the
                    // way down the view, above the raised panel. After the camera returns to the
                    // saved position it zooms out one level, and the sign becomes positive again.
                    if (mapScrollDistance < 0) {
                        amap.setPointToCenter(mCenter.x , mCenter.y/2);
                        amap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition), new AMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                mapScrollDistance = -mapScrollDistance;
                                amap.animateCamera(CameraUpdateFactory.zoomOut());
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });
        // Waits for the first layout pass so the section has a measured height, then uses that
        // height as the collapsed panel height. Removing the listener limits this to one pass, and
        // returning true lets that frame draw.
        section.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mLayout.setPanelHeight(section.getMeasuredHeight());
                section.getViewTreeObserver().removeOnPreDrawListener( this );
                return true;
            }
        });

        // Endpoints for the route overlay; initMap's load callback reads the latitude and
        // longitude of both.
        LatLng fromLatLng = getIntent().getParcelableExtra("fromLoc");
        LatLng toLatLng = getIntent().getParcelableExtra("toLoc");
        initMap(mline,fromLatLng,toLatLng);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map's lifecycle calls mirror the activity's, as the map SDK requires.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map state into the same bundle the activity saves.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the map cache and destroys the view. The location client is destroyed here only
        // if it is still set, that is, if deactivate has not already destroyed it and set it to
        // null.
        amap.removecache();
        mapView.onDestroy();
        if(null != mlocationClient){
            mlocationClient.onDestroy();
        }
    }

    private void initMap(BusPath line,LatLng locationStart,LatLng locationEnd) {
        mLocation = getIntent().getParcelableExtra("location");
        amap = mapView.getMap();
        // Makes this activity the location source, so enabling the location layer leads the map to
        // call activate.
        amap.setLocationSource(this);
        amap.setMyLocationEnabled(true);
        amap.setMyLocationType(2);
        amap.setTrafficEnabled(true);// 显示实时交通状况
        amap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        amap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        amap.getUiSettings().setZoomControlsEnabled(false);
        amap.getUiSettings().setCompassEnabled(false);
        amap.getUiSettings().setScaleControlsEnabled(true);
        amap.getUiSettings().setTiltGesturesEnabled(false);// 不接受倾斜手势
        amap.getUiSettings().setRotateGesturesEnabled(false);// 不接受旋转手势
        // Removes anything already on the map before the route overlay is added.
        amap.clear();
        // The listener body runs once: it keeps the first finished camera position as the
        // reference and then unregisters itself.
        amap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (mCameraPosition == null) {
                    mCameraPosition = amap.getCameraPosition();
                }
                amap.setOnCameraChangeListener(null);
                amap.stopAnimation();
                // Moves the map's center point to the top edge at the horizontal middle. 500 ms
                // later it scrolls vertically by mapScrollDistance and zooms out one level; both
                // animations are posted with that delay rather than started inside this callback.
                amap.setPointToCenter(mCenter.x,0);
                mapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        amap.animateCamera(CameraUpdateFactory.scrollBy(0,mapScrollDistance),null);
                        amap.animateCamera(CameraUpdateFactory.zoomOut(),null);
                    }
                },500);
            }
        });
        amap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Measured sizes are read once the map has loaded. For example, a view 1600 px
                // tall gives mCenter.y = 800 and mapScrollDistance = 400.
                mCenter.set((mapView.getMeasuredWidth()/2),(mapView.getMeasuredHeight()/2));
                mapScrollDistance = mapView.getMeasuredHeight()/4;

                // Converts both LatLng endpoints to the LatLonPoint type the overlay takes, then
                // adds the route and zooms the camera to fit it.
                BusRouteOverlay routeOverlay = new BusRouteOverlay(MapActivity.this, amap, line,new LatLonPoint(locationStart.latitude,locationStart.longitude) ,
                        new LatLonPoint(locationEnd.latitude,locationEnd.longitude) );
                routeOverlay.addToMap();
                routeOverlay.zoomToSpan();
            }
        });

    }
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored panel. The activity closes only when the
        // panel is in any other state or the layout is null.
        if ( mLayout != null &&
                (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                        || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) ) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 定位
     */
    OnLocationChangedListener mListener;
    /**
     * Created in activate, destroyed and set to null in deactivate; onDestroy also destroys it if
     * it is still set.
     */
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are forwarded only while the map has an active listener. A nonzero error code is
        // logged with its code and message instead of moving the location dot.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // The client is built once per activation. A second activate without a deactivate in
        // between only replaces the listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            // High-accuracy mode. The option is set on the client before startLocation, so the
            // first request already uses it.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client, then sets it to null so the next activate builds a new
        // one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     *
     * RecyclerView 一些内部类
     *
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * The list shows steps.size() + 2 rows: a start row at position 0, one row per step at
         * positions 1 to n, and an end row at n + 1. With three steps, positions 1 to 3 map to
         * steps 0 to 2 and position 4 is the end row.
         */
        private List<BusStep> steps;
        /**
         * View-type codes shared by the list rows and by getStepView when it picks chip layouts.
         */
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_START = 1;
        public static final int TYPE_WALK  = 2;
        public static final int TYPE_BUS   = 3;
        public static final int TYPE_SUBWAY= 4;
        public static final int TYPE_END   = 5;

        public MyAdapter(List<BusStep> data) {
            steps = data;
        }
        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return TYPE_START;
            }
            if(position == (steps.size()+1)){
                return TYPE_END;
            }
            // Middle positions are offset by one because the start row takes position 0.
            BusStep step = steps.get(position-1);
            return getViewTypeByStep(step);
        }
        private int getViewTypeByStep(BusStep step){
            int viewType;
            // A step with no bus lines is a walk. Otherwise only the first line's type text
            // decides: if it contains the subway marker the step is a subway, and anything else,
            // including an empty type, counts as a bus.
            if(step.getBusLines().size() == 0){
                viewType = TYPE_WALK;
            } else {
                String busName = step.getBusLines().get(0).getBusLineType();
                if (!TextUtils.isEmpty(busName) && busName.contains("地铁")) {
                    viewType = TYPE_SUBWAY;
                } else {
                    viewType = TYPE_BUS;
                }
            }
            return viewType;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // TYPE_END has no case of its own and falls to default, so end rows get the start
            // layout and a StartViewHolder. onBindViewHolder relies on this when it casts for
            // TYPE_END.
            switch (viewType){
                case TYPE_HEADER:
                    holder = new HeaderViewHolder(getLayoutInflater().inflate(R.layout.map_list_header_item,parent,false));
                    break;
                case TYPE_START:
                    holder = new StartViewHolder(getLayoutInflater().inflate(R.layout.map_list_start_item,parent,false));
                    break;
                case TYPE_WALK:
                    holder = new WalkViewHolder(getLayoutInflater().inflate(R.layout.map_list_walk_item,parent,false));
                    break;
                case TYPE_BUS:
                    holder = new BusViewHolder(getLayoutInflater().inflate(R.layout.map_list_bus_item,parent,false));
                    break;
                case TYPE_SUBWAY:
                    holder = new SubWayHolder(getLayoutInflater().inflate(R.layout.map_list_subway_item,parent,false));
                    break;
                default:
                    holder = new StartViewHolder(getLayoutInflater().inflate(R.layout.map_list_start_item,parent,false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position, so each cast matches the holder that
            // onCreateViewHolder built for that same type.
            switch (getItemViewType(position)){
                case TYPE_HEADER:
                    dataHeaderView((HeaderViewHolder)holder,null);
                    break;
                case TYPE_START:
                    dataStartItemView((StartViewHolder)holder,fromAddr);
                    break;
                case TYPE_WALK:
                    dataWalkItemView((WalkViewHolder)holder,position);
                    break;
                case TYPE_BUS:
                    dataBusItemView((BusViewHolder)holder,position);
                    break;
                case TYPE_SUBWAY:
                    dataSubwayItemView((SubWayHolder)holder,position);
                    break;
                case TYPE_END:
                    dataStartItemView((StartViewHolder)holder,toAddr);
                    break;
            }
        }
        private void dataSubwayItemView(SubWayHolder holder,int position) {
            BusStep step = steps.get(position-1);
            // When the step also has a walking part, its distance is shown truncated to whole
            // metres; otherwise the walk area is set to GONE, so a recycled row cannot keep an
            // earlier walk.
            if(step.getWalk() != null){
                holder.walk_layout.setVisibility(View.VISIBLE);
                int walkDistance = (int)step.getWalk().getDistance();
                holder.tv_walk.setText(walkDistance+"米");
            } else {
                holder.walk_layout.setVisibility(View.GONE);
            }
            String startStr ;
            String endStr ;
            // Entrance and exit names are used only when both exist. Otherwise the first line's
            // departure and arrival station names fill the two fields.
            if(step.getEntrance() != null && step.getExit() != null){
                startStr = step.getEntrance().getName();
                endStr = step.getExit().getName();
                holder.tv_start.setText(startStr);
                holder.tv_end.setText(endStr);
            } else {
                startStr = step.getBusLines().get(0).getDepartureBusStation().getBusStationName();
                holder.tv_start.setText(startStr);
                endStr =step.getBusLines().get(0).getArrivalBusStation().getBusStationName();
                holder.tv_end.setText(endStr);
            }
            // The line name is shown whole here; bus rows instead get the trimmed, styled text
            // from getNotifyString.
            holder.tv_notify.setText(step.getBusLines().get(0).getBusLineName());
        }

        private void dataWalkItemView(WalkViewHolder holder, int position) {
            BusStep step = steps.get(position-1);
            // Walk rows are steps with no bus lines. The int cast truncates, so 152.8 becomes
            // "152米"; a step without a walk segment either (a rail or taxi leg) shows no distance.
            holder.tv.setText(step.getWalk() != null ? (int)step.getWalk().getDistance()+"米" : "");
        }

        private void dataBusItemView(BusViewHolder holder,int position) {
            BusStep step = steps.get(position-1);
            if(step.getWalk() != null){
                holder.walk_layout.setVisibility(View.VISIBLE);
                int walkDistance = (int)step.getWalk().getDistance();
                holder.tv_walk.setText(walkDistance+"米");
            } else {
                holder.walk_layout.setVisibility(View.GONE);
            }
            // Bus rows take their stations from the first line only, so a step with several lines
            // shows just that one.
            String startStr = step.getBusLines().get(0).getDepartureBusStation().getBusStationName();
            holder.tv_start.setText(startStr);

            String endStr =step.getBusLines().get(0).getArrivalBusStation().getBusStationName();
            holder.tv_end.setText(endStr);
            RouteBusLineItem busLineItem = step.getBusLines().get(0);
            holder.tv_notify.setText(getNotifyString(busLineItem));

        }

        /**
         * Builds the ride hint from two prefix characters, the line name cut before its first '(',
         * a connecting word, the number of stations passed and a unit. The spans run from index 2
         * to name length + 2, which is exactly the name because the prefix is two characters:
         * 'K8(A--B)' becomes 'K8', and the spans cover indexes 2 to 4.
         */
        private SpannableString getNotifyString(RouteBusLineItem item) {
            SpannableString spanString = null;
            try {
                    //add spannableString
                    // "乘坐 XXXX(公交路线) 经过几站"
                String busLineName = item.getBusLineName();
                int index = busLineName.indexOf("(");
                busLineName = busLineName.substring(0, index);
                String notify = "乘坐" + busLineName
                        + "经过"
                        + item.getPassStationNum() + "站";
                spanString = new SpannableString(notify);
                // Colour, a 12 sp size and a rounded background with a 2 dp radius are all applied
                // to the same name range.
                ForegroundColorSpan textColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.normal_text_color));
                float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) textSize);
                float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                RoundedBackgroudSpan bgSpan = new RoundedBackgroudSpan(Color.parseColor("#1A000000"),Color.BLACK, (int)radius);
                spanString.setSpan(textColorSpan,2,busLineName.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(sizeSpan,2,busLineName.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(bgSpan,2,busLineName.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e){
                S.i(e);
                spanString = null;
            }

            return spanString;
        }

        private void dataStartItemView(StartViewHolder holder, String content) {
            holder.tv.setText(content);
        }

        private void dataHeaderView(HeaderViewHolder holder,BusPath line) {
            // The distance is divided by 1000 and formatted with one decimal, so 12345 becomes
            // 12.3 before the unit is added.
            String distance = String.format("%.1f",line.getDistance()/1000) + "公里";
            String duration = getDuration((int) line.getDuration());
            String titleText = distance + "(" + duration + ")";
            holder.tv_title.setText(titleText);
            inflater_step_view(holder.step_container,line);
        }
        /**
         * Called from onCreate to fill the panel section outside the list. It differs from
         * dataHeaderView only in putting full-width parentheses around the duration and in writing
         * to section_tv.
         */
        public void dataSection(BusPath line){
            String distance = String.format("%.1f",line.getDistance()/1000) + "公里";
            String duration = getDuration((int) line.getDuration());
            String titleText = distance + "（" + duration + "）";
            section_tv.setText(titleText);
            inflater_step_view(section_step_container,line);
        }
        /**
         * Clears the container first, so calling this again does not duplicate chips. A separator
         * goes before each chip except the one for step index 0, and a single layoutParams with a
         * 3 dp bottom margin is shared by both views of a step.
         */
        private void inflater_step_view(ViewGroup step_container,BusPath line){
            step_container.removeAllViews();
            for(int i = 0 ; i < line.getSteps().size(); i++){
                BusStep step = line.getSteps().get(i);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = (int)getResources().getDimension(R.dimen.dp_3);
                View itemView = getStepView(step);
                if(itemView != null){
                    if(i != 0) {
                        step_container.addView(getSPView(), layoutParams);
                    }
                    step_container.addView(itemView, layoutParams);
                }
            }
        }

        public View getSPView(){
            // Inflated with a null parent, so the layout's own root params are dropped and the
            // FlowLayout params given to addView apply instead.
            return LayoutInflater.from(MapActivity.this).inflate(R.layout.huancheng_seprator_type_item, null);
        }

        /**
         * Picks the chip layout by the same rule the list rows use; walk chips carry no text.
         */
        public View getStepView(BusStep step){
            View itemView ;
            int viewType = getViewTypeByStep(step);
            switch (viewType) {
                case TYPE_SUBWAY:
                    itemView = getSubwayStepView(step);
                    break;
                case TYPE_WALK:
                    itemView = LayoutInflater.from(MapActivity.this).inflate(R.layout.huancheng_walk_type_item, null);
                    break;
                case TYPE_BUS:
                default:
                    itemView = getBusStepView(step);
                    break;
            }
            return itemView;
        }

        public View getSubwayStepView(BusStep step){
            View itemView = LayoutInflater.from(MapActivity.this).inflate(R.layout.huancheng_subway_type_item, null);
            TextView tv = (TextView) itemView.findViewById(R.id.tv);
            tv.setText(getHuanchengString(step.getBusLines().get(0).getBusLineName()));
            return itemView;
        }

        private View getBusStepView(BusStep step) {
            View itemView = LayoutInflater.from(MapActivity.this).inflate(R.layout.huancheng_bus_type_item, null);
            TextView tv = (TextView) itemView.findViewById(R.id.tv);
            String text = getHuanchengString(step.getBusLines().get(0).getBusLineName());
            tv.setText(text);
            return itemView;
        }

        /**
         * Keeps the text before the first '(' only when that bracket comes after index 0.
         * 'K8(A--B)' gives 'K8', while a string that starts with '(' or has none is returned
         * unchanged.
         */
        private String getHuanchengString(String data){
            int index = data.indexOf("(");
            if(index > 0 ){
                return data.substring(0,index);
            }
            return data ;
        }

        /**
         * Splits seconds into whole hours and leftover minutes and drops the seconds. 3725 gives 1
         * hour and 2 minutes, 3600 gives only the hour part, and anything under 60 gives an empty
         * string.
         */
        private String getDuration(int duration){
            int h =  (duration/3600);
            int m = (duration%3600)/60;
            return ((h>0)?h+"小时":"")+((m>0)?m+"分钟":"") ;
        }
        @Override
        public int getItemCount() {
            return steps.size()+2;
        }

        /**
         * Holds the title and chip container of the header layout; only TYPE_HEADER creates it.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder{
            FlowLayout step_container;
            TextView tv_title;
            public HeaderViewHolder(View itemView) {
                super(itemView);
                tv_title =  (TextView) itemView.findViewById(R.id.tv_title);
                step_container = (FlowLayout) itemView.findViewById(R.id.step_container);
            }
        }

        class StartViewHolder extends RecyclerView.ViewHolder{
            TextView tv;
            public StartViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv);
            }
        }

        class WalkViewHolder extends RecyclerView.ViewHolder{
            TextView tv;
            public WalkViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv);
            }
        }

        class BusViewHolder extends RecyclerView.ViewHolder{
            ViewGroup walk_layout;
            TextView tv_walk;
            TextView tv_start;
            TextView tv_end;
            TextView tv_notify;

            public BusViewHolder(View itemView) {
                super(itemView);
                walk_layout = (ViewGroup) itemView.findViewById(R.id.walk_layout);
                // tv_walk is looked up inside walk_layout, so it finds that layout's own tv child
                // even if the row uses the same id elsewhere.
                tv_walk =(TextView)walk_layout.findViewById(R.id.tv);
                tv_start = (TextView) itemView.findViewById(R.id.tv_start);
                tv_end = (TextView) itemView.findViewById(R.id.tv_end);
                tv_notify = (TextView) itemView.findViewById(R.id.tv_notify);
            }
        }
        /**
         * Same fields and lookups as BusViewHolder, bound to the subway row layout.
         */
        class SubWayHolder extends RecyclerView.ViewHolder{
            ViewGroup walk_layout;
            TextView tv_walk;
            TextView tv_start;
            TextView tv_end;
            TextView tv_notify;

            public SubWayHolder(View itemView) {
                super(itemView);
                walk_layout = (ViewGroup) itemView.findViewById(R.id.walk_layout);
                tv_walk =(TextView)walk_layout.findViewById(R.id.tv);
                tv_start = (TextView) itemView.findViewById(R.id.tv_start);
                tv_end = (TextView) itemView.findViewById(R.id.tv_end);
                tv_notify = (TextView) itemView.findViewById(R.id.tv_notify);
            }
        }
    }
}
