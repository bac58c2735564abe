/*
 * Runs a transit-route search screen over a Baidu map. The user sets a start and a destination in
 * three ways: by typing, where each edit other than empty text or the current-location label
 * starts a city POI search whose results fill a suggestion list; by picking a long-pressed map
 * point; or by taking the device's location fix. Once both coordinates are set, a transit route
 * search fills per-plan lists (planDataGeo, planList, stepLists). Those lists back the plan list,
 * a bottom pager of plans, a full step list per plan and a single-step pager. The static
 * transState records which of these layers is showing, and the long-press listener and
 * differentViewHandler read it. Worker threads reach the views through Handler messages or
 * View.post, and several int flags suppress list changes that programmatic setText calls would
 * otherwise trigger.
 */
package com.alriza.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLongClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mobstat.StatService;
import com.alriza.bus.R;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.uiUtils.BasicUiUtils;
import com.alriza.utils.overlayutil.OverlayManager;
import com.alriza.utils.overlayutil.PoiOverlay;
import com.alriza.utils.overlayutil.TransitRouteOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapFragment extends Fragment {
	/**
	 * City passed to every POI and transit search in this class, so all suggestions and plans are
	 * limited to this one city.
	 */
	public final String cityName = "青岛";
	/**
	 * Static view references are reassigned each time onCreateView inflates the layout, so the
	 * handlers and listeners here always act on the views of the most recently created instance.
	 */
	private static ListView autoTipListview;
	private static RelativeLayout transInfoRelativeLayout;
	private RelativeLayout searchTouchReaLayout;
	private static ImageView transBackImageView;
	private static ProgressBar transListProgressBar;
	private static ListView transPlanListview;
	private static LinearLayout transTaxiLinLayout;
	private TextView transTaxiTextView;
	private SimpleAdapter arrayAdapter;
	/**
	 * Fare text from the latest successful transit result, built by string concatenation. The taxi
	 * row is shown only when this is not empty, "0" or "0.0".
	 */
	private static String taxiPrice = "";

	/**
	 * contentPagers shows one full step list per plan, contentDetailBottomPagers one page per step
	 * of the chosen plan, and detailBottomPagers one summary page per plan over the map.
	 */
	private static ViewPager contentPagers;
	private static ViewPager contentDetailBottomPagers;
	private static ViewPager detailBottomPagers;

	private BottomViewPagerAdapter bottomViewPagerAdapter;
	private DetailStepBottomViewPagerAdapter detailStepBottomViewPagerAdapter;
	
	private DetailStepViewPagerAdapter detailStepViewPagerAdapter;
	private DetailViewPagerAdapter detailViewPagerAdapter;

	MapView mMapView;
	LocationClient mLocClient;
	MyLocationListenner myListener;
	private BaiduMap mMapController = null;
	private PoiSearch mPoiSearch;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Parallel to locationDataList: entry i holds the longitude and latitude of the suggestion
	 * shown at row i, so onGetPoiResult clears and fills both lists together.
	 */
	private List<Map<String, Object>> locationDataGeo = new ArrayList<Map<String, Object>>();
	/**
	 * Rows of the suggestion list; each map has the tipname and tipaddress keys that arrayAdapter
	 * binds to the two row TextViews.
	 */
	private List<Map<String, String>> locationDataList = new ArrayList<Map<String, String>>();
	/**
	 * One summary map per transit plan (letter, distance text, step counts), index-aligned with
	 * planList, stepLists and the route lines in currentResult.
	 */
	private List<Map<String, Object>> planDataGeo = new ArrayList<Map<String, Object>>();
	private List<TransitRouteLine> planList = new ArrayList<TransitRouteLine>();
	/**
	 * Latest successful transit result. setMapDetail and its page listener index its route lines
	 * by plan position, so it must match planDataGeo.
	 */
	private TransitRouteResult currentResult; 

	RouteLine route = null;
	OverlayManager routeOverlay = null;
	RoutePlanSearch mRouteSearch = null;
	
	/**
	 * Tells which field was edited last: 0 for the start field, 1 for the destination. The
	 * suggestion click handler uses it to decide which coordinate a picked POI fills.
	 */
	int isChangeCurrent = 0;
	/**
	 * Index of the plan being viewed. It is set by the plan list click and by page changes in
	 * detailBottomPagers and contentPagers.
	 */
	private int currentPlanPosition = 0;
	/**
	 * Step index handed to the step pager by inDetailMethod. Row click handlers in
	 * setDetailItemsFling derive it from their row number.
	 */
	private int currentStep = 0;
	private int currentStepFixed = 0;
	boolean isRequest = false;
	/**
	 * Makes only the first location fix animate the map to the user at zoom 16. Later fixes only
	 * move the location dot.
	 */
	boolean isFirstLoc = true;
	/**
	 * Start coordinate. It stays null until a location fix, a tip pick or a map point sets it, and
	 * it is reset to null when the start field is cleared. Route searches run only when both this
	 * and targetLatLng are non-null.
	 */
	private LatLng currentLatLng;
	/**
	 * Destination coordinate, set by a tip pick or a map point. It is cleared when the destination
	 * field becomes empty.
	 */
	private LatLng targetLatLng;
	private double currentLatitude;
	private double currentLongtitude;
	private double targetLatitude;
	private double targetLongtitude;

	private ImageView transSearImageView;
	ImageButton transSearchSwitchButton;
	EditText transNowEditText;
	EditText transSearchEditText;
	
	/**
	 * Text of each row built by setDetailItemsFling, in row order, with [walk] or [bus] prefixes
	 * that dealExpression can turn into icons. The destination row is always the last entry.
	 */
	private List<String> flingStringDetail = new ArrayList<String>();

	/**
	 * Reused to rotate the swap icon by 180 degrees on every second press of the switch button.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Toggles between 1 and 2 on each switch press. At 1 the next press draws the icon rotated; at
	 * 2 it draws it as loaded.
	 */
	private int isReSearch = 1;
	/**
	 * Set to 1 by the switch button. The delayed threads of the text watchers, which react to the
	 * swapped text, then skip hiding the lists once and reset it to 0.
	 */
	private int isReSearchClick = 0;
	private MyAdapter planAdapter;
	/**
	 * Map point from a long press or a tapped POI marker. The reverse-geocode callback and the
	 * start/end buttons of its popup read it.
	 */
	private LatLng touchPoint = null;
	/**
	 * Set to 1 once a value has been chosen, so the POI result caused by writing the chosen text
	 * into a field does not reopen the suggestion list. onGetPoiResult resets it to 0.
	 */
	private int editTextState = 0;
	/**
	 * While 0, a non-empty edit shows the progress bar through message 3.
	 */
	private int touchTextState = 0;
	
	/**
	 * Page views behind DetailViewPagerAdapter, DetailStepViewPagerAdapter and
	 * BottomViewPagerAdapter, in that order. Each list is cleared and re-inflated before its
	 * adapter is set.
	 */
	private List<View> pageViewerList = new ArrayList<View>();
	private List<View> pageViewerDetailList = new ArrayList<View>();
	private List<View> pageViewerBottomList = new ArrayList<View>();
	
	/**
	 * 1 when the last edit left real search text, and 0 when it left the field empty or set to the
	 * current-location label. The suggestion list opens only at 1.
	 */
	private int isTextEmpty = 0;
	/**
	 * Scratch step list for the plan drawn by setMapDetail. The route listener and the page
	 * listener also clear it while rebuilding.
	 */
	private List<Map<String, Object>> stepList = new ArrayList<Map<String, Object>>();
	/**
	 * Step maps for every plan, index-aligned with planDataGeo. Each map holds tips, geo, the
	 * entrance and exit RouteNodes and their titles.
	 */
	private List<List<Map<String,Object>>> stepLists = new ArrayList<List<Map<String,Object>>>();
	
	/**
	 * Overlay of the plan currently drawn. inDetailMethod uses its option count as the upper bound
	 * for the step index.
	 */
	private TransitRouteOverlay transitOverlay;
	
	private static View includeSearchInfo;
	private int nodeIndex = 0;
	
	/**
	 * Row container that setDetailItemsFling fills. addPageViewer points it at each page's
	 * container in turn, so after that loop it refers to the last plan's page.
	 */
	private static LinearLayout searchResultDragAddReaLayout;
	
	/**
	 * Root of the inflated layout. Every findViewById in this class searches it, including the
	 * lookups made from within listeners.
	 */
	static View mainView;
	View trans_search_item_bottom;
	View trans_search_item_detail_bottom;
	View trans_search_item_detail;

	/**
	 * Screen layers in ascending depth. The order matters: the long-press listener accepts a map
	 * point only for states that compare below drag, which are main, tip and plan.
	 */
	public enum TransState {
		main, tip, plan, drag, detail, indetail
	}

	/**
	 * Public and static, so the current layer can be read or set through the class.
	 * differentViewHandler uses it to step back one layer.
	 */
	public static TransState transState = TransState.main;
	/**
	 * True from initViewsId until onDestroy.
	 */
	public static boolean isTrans = false;
	/**
	 * Static handles to the latest activity and fragment, set in onCreateView.
	 * differentViewHandler loads its slide-down animation only when the context is non-null.
	 */
	public static Context mstaticContext = null;
	public static MapFragment mstaticMapfragment = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout's root parameters are not resolved against
		// the container. The result goes into the static mainView that all view lookups use.
		mainView = inflater.inflate(R.layout.trans_search, null);
		// Views must be looked up before initViewsId, which wires listeners and adapters to them.
		findViewsById();
		// 初始化百度地图和相关控件
		initViewsId();
		try {
			mstaticContext = getActivity();
			mstaticMapfragment = this;
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}

		return mainView;
	}
	
	/**
	 * 描述：通过id获取实例
	 */
	private void findViewsById() {
		autoTipListview = (ListView) mainView.findViewById(R.id.transListview);
		// 换乘方案all显示planListview
		transPlanListview = (ListView) mainView.findViewById(R.id.transPlanListview);
		// 返回按钮
		transBackImageView = (ImageView) mainView.findViewById(R.id.transBackImageView);
		transListProgressBar = (ProgressBar) mainView.findViewById(R.id.transListProgressBar);
		transTaxiTextView = (TextView) mainView.findViewById(R.id.transTaxiTextView);
		transTaxiLinLayout = (LinearLayout) mainView.findViewById(R.id.transTaxiLinLayout);
		searchTouchReaLayout = (RelativeLayout)mainView.findViewById(R.id.searchTouchReaLayout);
		transInfoRelativeLayout = (RelativeLayout)mainView.findViewById(R.id.transInfoRelativeLayout);
		includeSearchInfo = mainView.findViewById(R.id.includeSearchInfo);
		transSearchSwitchButton = (ImageButton)mainView.findViewById(R.id.transSearchSwitchButton);
		transNowEditText = (EditText)mainView.findViewById(R.id.transNowEditText);
		transSearchEditText = (EditText)mainView.findViewById(R.id.transSearchEditText);
		transSearImageView = (ImageView)mainView.findViewById(R.id.transSearImageView);
		
		// The three pagers are only looked up here. Their adapters are attached later, once plans
		// or steps exist.
		contentPagers = (ViewPager)mainView.findViewById(R.id.contentPagers);
		contentDetailBottomPagers = (ViewPager)mainView.findViewById(R.id.contentDetailBottomPagers);
		detailBottomPagers = (ViewPager)mainView.findViewById(R.id.detailBottomPagers);
	}

	/**
	 * 描述：初始化百度地图
	 */
	private void initViewsId() {
		// The listener must exist before it is registered with the location client below.
		myListener = new MyLocationListenner();
		mMapView = (MapView) mainView.findViewById(R.id.bmapsView);
		mMapController = mMapView.getMap();
		// Centers the map on a fixed coordinate until the first location fix moves it.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(
				36.0655794, 120.37791));
		mMapController.setMapStatus(u);
		// 开启定位图层
		mMapController.setMyLocationEnabled(true);
		// 开启定位
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		// Location options: GPS on, bd09ll coordinates, scan span 300. The fixes go straight into
		// MyLocationData and LatLng without conversion, so they must use the map's bd09ll system.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(300);
		mLocClient.setLocOption(option);
		// From here on, fixes arrive in MyLocationListenner, which forwards each one to
		// getCurrentLocHandler.
		mLocClient.start();
		// 初始化poi定位
		initData();
		isTrans = true;
	}

	/**
	 * 描述：初始化数据
	 */
	private void initData() {
		// The search clients get their listeners before any text watcher below can start a search,
		// so every result reaches poiSearchResultListener or getRoutePlanResultListener.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiSearchResultListener);
		mRouteSearch = RoutePlanSearch.newInstance();
		mRouteSearch.setOnGetRoutePlanResultListener(getRoutePlanResultListener);
		mGeoSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
				String strInfo = String.format("纬度：%f 经度：%f", result
						.getLocation().latitude / 1E06, result.getLocation().longitude / 1E06);
				Toast.makeText(getActivity(), strInfo, Toast.LENGTH_LONG).show();
			}

			// Handles the reverse-geocode result of a long press. It drops a draggable marker at
			// touchPoint, centers the map on it, and opens a popup with the address and buttons
			// that make the point the start or the destination.
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				BitmapDescriptor bdA = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_gcoding);
				OverlayOptions ooA = new MarkerOptions().position(touchPoint)
						.icon(bdA).zIndex(9).draggable(true);
				// Clears every overlay, including a drawn route, so only the new marker remains.
				mMapController.clear();
				Marker marker = (Marker) (mMapController.addOverlay(ooA));
				// 更新地图到地图中心
				Logs.d("animate~~~~");
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(touchPoint);
				mMapController.setMapStatus(u);
				// The address is captured final so both button listeners can write it into a
				// field.
				final String strInfo = result.getAddress();
				TextView trans_search_touch_start = (TextView)mainView.findViewById(R.id.trans_search_touch_start);
				TextView trans_search_touch_end = (TextView)mainView.findViewById(R.id.trans_search_touch_end);
				searchTouchReaLayout.setVisibility(View.VISIBLE);
				TextView trans_search_touch_info = (TextView)mainView.findViewById(R.id.trans_search_touch_info);
				trans_search_touch_info.setText(strInfo);
				
					// The start button copies touchPoint into the start coordinate and writes the
					// address into the start field, which fires that field's watcher. It then sets
					// editTextState so the POI result from that text does not reopen the
					// suggestions. A route search runs only if a destination is also set.
					trans_search_touch_start
					.setOnClickListener(new OnClickListener() {

						public void onClick(View view) {
							try {
								currentLatitude = touchPoint.latitude;
								currentLongtitude = touchPoint.longitude;
								currentLatLng = touchPoint;
								transNowEditText.setText(strInfo);
								transNowEditText.setSelection(transNowEditText
										.getText().length());
								searchTouchReaLayout.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
								Logs.e(e, "");
							}
							editTextState = 1;
							if (currentLatLng == null || targetLatLng == null) {
								Toast.makeText(getActivity(), "请输入起点与终点", Toast.LENGTH_LONG).show();
								// Hides the lists now and again after 300 ms. The delayed copy
								// lands after the 200 ms threads that the text watchers start.
								BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "8");
								BasicUtils.sendMessageHandlerDelay(autotipRefreshHandler, 2, "temp", "8", 300);
							} else {
								Logs.d("current----"
										+ currentLatLng.longitude
										+ "   "
										+ currentLatLng.latitude
										+ "  \n"
										+ targetLatLng.latitude
										+ "   "
										+ targetLatLng.longitude);
								// The route search runs on a new thread after a 500 ms pause. Its
								// result comes back in
								// getRoutePlanResultListener.onGetTransitRouteResult.
								new Thread() {
									public void run() {
										super.run();
										try {
											sleep(500);
											
											PlanNode stNode = PlanNode
													.withLocation(currentLatLng);
											PlanNode enNode = PlanNode
													.withLocation(targetLatLng);
											mRouteSearch
													.transitSearch((new TransitRoutePlanOption())
															.from(stNode)
															.city(cityName)
															.to(enNode));
											Logs.d("current----"
													+ currentLatLng.longitude
													+ "   "
													+ currentLatLng.latitude
													+ "  \n"
													+ targetLatLng.latitude
													+ "   "
													+ targetLatLng.longitude);
										} catch (Exception e) {
											e.printStackTrace();
											Logs.e(e, "");
										}
									}
								}.start();
							}
						}
					});
					// Mirror of the start button for the destination: it fills targetLatLng and
					// the destination field, then searches if a start is set. This branch posts
					// only the immediate hide.
					trans_search_touch_end
							.setOnClickListener(new OnClickListener() {

								public void onClick(View view) {
									try {
										targetLatitude = touchPoint.latitude;
										targetLongtitude = touchPoint.longitude;
										targetLatLng = touchPoint;
										transSearchEditText.setText(strInfo);
										transSearchEditText.setSelection(transSearchEditText
												.getText().length());
										searchTouchReaLayout.setVisibility(View.GONE);
										
									} catch (Exception e) {
										
										e.printStackTrace();
										Logs.e(e, "");
									}
									editTextState = 1;
									if (currentLatLng == null
											|| targetLatLng == null) {
										Toast.makeText(getActivity(),
												"请输入起点与终点",
												Toast.LENGTH_LONG).show();
										BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "8");
									} else {
										Logs.d("current----"
												+ currentLatLng.longitude
												+ "   "
												+ currentLatLng.latitude
												+ "  \n"
												+ targetLatLng.latitude
												+ "   "
												+ targetLatLng.longitude);
										new Thread() {
											public void run() {
												super.run();
												try {
													sleep(500);
													PlanNode stNode = PlanNode
															.withLocation(currentLatLng);
													PlanNode enNode = PlanNode
															.withLocation(targetLatLng);
													mRouteSearch
															.transitSearch((new TransitRoutePlanOption())
																	.from(stNode)
																	.city(cityName)
																	.to(enNode));
													Logs.d("current----"
															+ currentLatLng.longitude
															+ "   "
															+ currentLatLng.latitude
															+ "  \n"
															+ targetLatLng.latitude
															+ "   "
															+ targetLatLng.longitude);
												} catch (Exception e) {
													
													e.printStackTrace();
													Logs.e(e, "");
												}
											}
										}.start();
									}
								}
							});
			}
		};
		mGeoSearch.setOnGetGeoCodeResultListener(geoListener);
		// 添加edittext事件及adapter事件
		transNowEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isChangeCurrent = 0;
				transState = TransState.main;
				String keyWord = s.toString();
				BasicUtils.sendMessageHandler(autotipRefreshHandler, 4, "temp", "1");
				// Empty start: after 200 ms, hide every list unless a swap is in progress, and
				// clear currentLatLng so no route search can run until a new start is set.
				if (keyWord.equals("")) {
					new Thread(){
						public void run() {
							super.run();
							try {
								sleep(200);
							} catch (Exception e) {
								e.printStackTrace();
								Logs.e(e, "");
							}
							transState = TransState.main;
							Logs.d("onTextChanged msgwhat");
							if (isReSearchClick == 0) {
								BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "12");
							} else {
								isReSearchClick = 0;
							}
							currentLatLng = null;
						};
					}.start();
					isTextEmpty = 0;
				} else if (keyWord.equals("当前位置")) {
					new Thread(){
						public void run() {
							super.run();
							try {
								sleep(200);
							} catch (Exception e) {
								e.printStackTrace();
								Logs.e(e, "");
							}
							Logs.d("onTextChanged msgwhat" + "   " + isReSearchClick);
							if (isReSearchClick == 0) {
								BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "1");
							} else {
								isReSearchClick = 0;
							}
						};
					}.start();
					isTextEmpty = 0;
				} else {
					transNowEditText.setTextColor(getResources().getColor(R.color.three6));
					new Thread(){
						public void run() {
							super.run();
							if (touchTextState == 0) {
								BasicUtils.sendMessageHandler(autotipRefreshHandler, 3, "temp", "1");
							} else {
								touchTextState = 1;
							}
						};
					}.start();
					isTextEmpty = 1;
					mPoiSearch.searchInCity((new PoiCitySearchOption())
							.city(cityName).keyword(keyWord));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		// Focusing either field dismisses the map-point popup.
		transSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				searchTouchReaLayout.setVisibility(View.GONE);
			}
		});
		
		transNowEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				searchTouchReaLayout.setVisibility(View.GONE);
			}
		});
		// 输入edittext，地址自动填充
		transSearchEditText.addTextChangedListener(new TextWatcher() {

			// Same branching as the start watcher, for the destination field. It sets
			// isChangeCurrent to 1 so a picked suggestion fills the destination.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isChangeCurrent = 1;
				transState = TransState.main;
				String keyWord = s.toString();
				BasicUtils.sendMessageHandler(autotipRefreshHandler, 4, "temp", "2");
				if (keyWord.equals("")) {
					new Thread(){
						public void run() {
							
							super.run();
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
								Logs.e(e, "");
							}
							transState = TransState.main;
							BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "2");
							// Clearing the destination text also drops its coordinate, which
							// blocks route searches until a new one is chosen.
							targetLatLng = null;
						};
					}.start();
					isTextEmpty = 0;
				} else if (keyWord.equals("当前位置")) {
					new Thread(){
						public void run() {
							super.run();
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
								Logs.e(e, "");
							}
							// Unlike the start watcher, the label branch here also hides the
							// progress bar, through View.post so the change runs on the UI thread.
							if (isReSearchClick == 0) {
								BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "3");
								transListProgressBar.post(new Runnable() {
									public void run() {
										transListProgressBar.setVisibility(View.GONE);
									}
								});
							} else {
								isReSearchClick = 0;
							}
						};
					}.start();
					isTextEmpty = 0;
				} else {
					if (touchTextState == 0) {
						BasicUtils.sendMessageHandler(autotipRefreshHandler, 3, "temp", "2");
					} else {
						touchTextState = 1;
					}
					isTextEmpty = 1;
					Logs.d("search in city  " + cityName);
					mPoiSearch.searchInCity((new PoiCitySearchOption())
							.city(cityName).keyword(keyWord));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// A second path for empty destination text that runs whether or not a swap is in
			// progress: after 200 ms it hides the lists and clears targetLatLng.
			public void afterTextChanged(Editable s) {
				Logs.d("after---" + s.toString() + "   " + s.length() + "   " + s.equals(""));
				if (s.toString().equals("")) {
					new Thread(){
						public void run() {
							super.run();
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
								Logs.e(e, "");
							}
							BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "4");
							targetLatLng = null;
						};
					}.start();
				}
			}
		});

		transNowEditText.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

			}
		});

		transNowEditText.setOnTouchListener(new OnTouchListener() {

			// Returning false leaves the touch to the EditText's normal handling.
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 查找edittext以及autotip的响应方法
		arrayAdapter = new SimpleAdapter(getActivity(), locationDataList,
				R.layout.trans_tip_item, new String[] { "tipname", "tipaddress" },
				new int[] { R.id.transTipname, R.id.transTipaddress });
		autoTipListview.setAdapter(arrayAdapter);
		// 换乘item和详细detailitem的响应
		planAdapter = new MyAdapter(getActivity());
		transPlanListview.setAdapter(planAdapter);
		autoTipListview.setOnTouchListener(new OnTouchListener() {

			// Hides the keyboard when the suggestion list is touched. Returning false lets
			// scrolling and item clicks go through.
			public boolean onTouch(View v, MotionEvent event) {
				BasicUiUtils.hiddenKeyboard(getActivity().getClass(), getActivity(), getActivity());
				return false;
			}
		});
		autoTipListview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BasicUiUtils.hiddenKeyboard(getActivity().getClass(), getActivity(), getActivity());
				autoTipListview.setVisibility(View.GONE);
				try {
					// position indexes both parallel lists. The coordinates were stored as boxed
					// doubles and are parsed back from their string form, for example 36.07
					// becomes "36.07" and then 36.07 again.
					if (isChangeCurrent == 1) {
						targetLatitude = Double.parseDouble(locationDataGeo
								.get(position).get("latitude").toString());
						targetLongtitude = Double
								.parseDouble(locationDataGeo.get(position)
										.get("longtitude").toString());
						targetLatLng = new LatLng(targetLatitude,
								targetLongtitude);

						transSearchEditText.setText(locationDataList.get(position)
								.get("tipname"));
						transSearchEditText.setSelection(transSearchEditText
								.getText().length());

					} else if (isChangeCurrent == 0) {
						currentLatitude = Double.parseDouble(locationDataGeo
								.get(position).get("latitude").toString());
						currentLongtitude = Double
								.parseDouble(locationDataGeo.get(position)
										.get("longtitude").toString());
						currentLatLng = new LatLng(currentLatitude,
								currentLongtitude);
						transNowEditText.setText(locationDataList.get(position)
								.get("tipname"));
						transNowEditText.setSelection(transNowEditText.getText()
								.length());

					}
				} catch (Exception e) {
					
					e.printStackTrace();
					Logs.e(e, "");
				}
				// Setting editTextState here keeps the POI search, started by the setText above,
				// from reopening the suggestion list.
				editTextState = 1;
				if (currentLatLng == null || targetLatLng == null) {
					Toast.makeText(getActivity(), "请输入起点与终点",
							Toast.LENGTH_LONG).show();
					BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "5");
				} else {
					new Thread() {
						public void run() {
							super.run();
							try {
								sleep(500);
								Logs.d("current----" + currentLatLng.longitude
										+ "   " + currentLatLng.latitude
										+ "  \n" + targetLatLng.latitude
										+ "   " + targetLatLng.longitude);
								PlanNode stNode = PlanNode.withLocation(currentLatLng);

								PlanNode enNode = PlanNode.withLocation(targetLatLng);
								mRouteSearch
										.transitSearch((new TransitRoutePlanOption())
												.from(stNode).city(cityName)
												.to(enNode));
								Logs.d("current----" + currentLatLng.longitude
										+ "   " + currentLatLng.latitude
										+ "  \n" + targetLatLng.latitude
										+ "   " + targetLatLng.longitude);
							} catch (Exception e) {
								e.printStackTrace();
								Logs.e(e, "");
							}
						}
					}.start();
				}
			}
		});
		// Picking a plan opens the drag layer. It fills the origin and destination labels, hides
		// the plan panel, shows the bottom plan pager, and draws the plan through setMapDetail.
		transPlanListview
				.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Logs.d("item---" + planDataGeo.size() + "   " + position);
						BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "6");
						currentPlanPosition = position;

						// The info panel consumes every touch so taps do not fall through to the
						// views or the map beneath it.
						includeSearchInfo.setVisibility(View.VISIBLE);
						includeSearchInfo
								.setOnTouchListener(new OnTouchListener() {

									public boolean onTouch(View v,
											MotionEvent event) {
										// 点击事件内部不可穿透
										return true;
									}
								});
						ImageView imageView = (ImageView) mainView.findViewById(R.id.trans_search_info_close);
						imageView.setOnClickListener(new OnClickListener() {

							// The close button returns to the plan layer, doing the same steps as
							// the drag branch of differentViewHandler.
							public void onClick(View v) {
								includeSearchInfo.setVisibility(View.GONE);
								transInfoRelativeLayout.setVisibility(View.VISIBLE);
								transPlanListview.setVisibility(View.VISIBLE);
								transBackImageView
										.setVisibility(View.VISIBLE);
								if (!taxiPrice.equals("")
										&& !taxiPrice.equals("0")
										&& !taxiPrice.equals("0.0")
										&& !taxiPrice.equals("0")) {
									transTaxiLinLayout.setVisibility(View.VISIBLE);
								}
								detailBottomPagers.setVisibility(View.GONE);
								transState = TransState.plan;
							}
						});
						TextView qidianTextView = (TextView) mainView.findViewById(R.id.transLayoutQidianItem);
						TextView zhongdianTextView = (TextView) mainView.findViewById(R.id.transLayoutZhongdianItem);
						qidianTextView.setText(transNowEditText.getText()
								.toString());
						// The current-location label is drawn in the nav_bg color and any other
						// text in three3, so the label stands out from typed places.
						if (transNowEditText.getText().toString()
								.equals("当前位置")) {
							qidianTextView.setTextColor(getResources()
									.getColor(R.color.nav_bg));
						} else {
							qidianTextView.setTextColor(getResources()
									.getColor(R.color.three3));
						}
						zhongdianTextView.setText(transSearchEditText
								.getText().toString());
						if (transSearchEditText.getText().toString()
								.equals("当前位置")) {
							zhongdianTextView.setTextColor(getResources()
									.getColor(R.color.nav_bg));
						} else {
							zhongdianTextView.setTextColor(getResources()
									.getColor(R.color.three3));
						}

						transInfoRelativeLayout.setVisibility(View.GONE);
						detailBottomPagers.setVisibility(View.VISIBLE);

						// Redraws the map for the tapped plan and rebuilds the bottom plan pager.
						// currentPlanPosition is set first, so later detail views open on this
						// plan.
						setMapDetail(position);

						transState = TransState.drag;
					}
				});

		transSearchSwitchButton.setOnClickListener(new OnClickListener() {

			// Swaps start and destination, in both coordinates and field text. It sets
			// isReSearchClick first, because each setText fires a watcher whose delayed thread
			// would otherwise hide the lists.
			public void onClick(View v) {
				BasicUtils.sendMessageHandler(autotipRefreshHandler, 3, "temp", "3");
				isReSearchClick = 1;
				LatLng tempLatLng = currentLatLng;
				currentLatLng = targetLatLng;
				targetLatLng = tempLatLng;
				String tempString = transNowEditText.getText().toString();
				transNowEditText.setText(transSearchEditText.getText().toString());
				transSearchEditText.setText(tempString);
				transSearchEditText.setSelection(transSearchEditText.getText().length());
				transNowEditText.setSelection(transNowEditText.getText().length());
				if (transSearchEditText.getText().toString().equals("当前位置")) {
					transSearchEditText.setTextColor(getResources().getColor(R.color.nav_bg));
				} else {
					transSearchEditText.setTextColor(getResources().getColor(R.color.three3));
				}
				if (transNowEditText.getText().toString().equals("当前位置")) {
					transNowEditText.setTextColor(getResources().getColor(R.color.nav_bg));
				} else {
					transNowEditText.setTextColor(getResources().getColor(R.color.three3));
				}
				// The icon is reloaded from resources on each press and rotated by 180 degrees on
				// every second press. Example: the first press draws it rotated and sets
				// isReSearch to 2; the second press draws it as loaded and sets it back to 1.
				Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.switch_startend2x)).getBitmap();
				if (isReSearch == 1) {
					matrix.setRotate(180);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, 
							bitmap.getWidth(), bitmap.getHeight(), 
							matrix, true);
					isReSearch = 2;
				} else {
					isReSearch = 1;
				}
				transSearImageView.setImageBitmap(bitmap);
				if (currentLatLng == null || targetLatLng == null) {
					Toast.makeText(getActivity(), "请输入起点与终点",
							Toast.LENGTH_LONG).show();
					BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "7");
					BasicUtils.sendMessageHandlerDelay(autotipRefreshHandler, 2, "temp", "7", 300);
				} else {
					Logs.d("current----" + currentLatLng.longitude
							+ "   "
							+ currentLatLng.latitude + "  \n"
							+ targetLatLng.latitude + "   "
							+ targetLatLng.longitude);
					// Here the transit search runs directly on the UI thread, unlike the other
					// callers, which wait 500 ms on a worker thread.
					PlanNode stNode = PlanNode.withLocation(currentLatLng);
					PlanNode enNode = PlanNode.withLocation(targetLatLng);
					mRouteSearch
							.transitSearch((new TransitRoutePlanOption())
									.from(stNode).city(cityName)
									.to(enNode));
					Logs.d("current----" + currentLatLng.longitude
							+ "   "
							+ currentLatLng.latitude + "  \n"
							+ targetLatLng.latitude + "   "
							+ targetLatLng.longitude);
				}
			}
		});

		initListener();
	}
	
	private void initListener() {
		mMapController
		.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			// 单击地图
			public void onMapClick(LatLng point) {
					searchTouchReaLayout.setVisibility(View.GONE);
			}

			// 单击地图中的POI点
			public boolean onMapPoiClick(MapPoi poi) {
				// Returning false leaves POI taps to the map's own handling.
				return false;
			}
		});
	OnMapLongClickListener listener = new OnMapLongClickListener() {
		/**
		 * 地图长按事件监听回调函数
		 * 
		 * @param point
		 *            长按的地理坐标
		 */
			public void onMapLongClick(LatLng point) {

				// 长按后设置定位的坐标
				Logs.d("transState---" + transState.toString());
				Logs.d("trans   "
						+ transState.compareTo(TransState.drag));
				// compareTo follows declaration order, so only main, tip and plan accept a long
				// press. In drag or any deeper layer, the press is ignored.
				if (transState.compareTo(TransState.drag) < 0) {
					touchPoint = point;
					updateMapState();
				}
			}
		};
		mMapController.setOnMapLongClickListener(listener);
	}
	
	/**
	 * 描述：长按地图更新地图状态，和设置定位图层显示
	 */
	private void updateMapState() {
		// Starts a reverse geocode of touchPoint. The address arrives in
		// onGetReverseGeoCodeResult, which places the marker and opens the popup.
		if (touchPoint != null) {
			mGeoSearch
					.reverseGeoCode(new ReverseGeoCodeOption()
							.location(new LatLng(touchPoint.latitude,
									touchPoint.longitude)));
		}
	}
	
	

	/**
	 * 描述：“所有换乘方案”添加、移除并设置list，OverLay添加、设置并缩放，以及viewpager添加并设置list，数据更新
	 * @param position
	 */
	private void setMapDetail(int position) {
		// Clears the map and draws the transit overlay of the plan at position, which must be a
		// valid index into currentResult's route lines.
		mMapView.getMap().clear();
		BaiduMap baiduMap = mMapView.getMap();
		transitOverlay = new TransitRouteOverlay(baiduMap);
		transitOverlay.setData(currentResult.getRouteLines().get(position));
		if (stepList == null) {
			stepList = new ArrayList<Map<String,Object>>();
		}else {
			stepList.clear();
		}
		
		// Rebuilds stepList from the plan's steps, using the same keys that the route listener
		// puts into stepLists.
		for (TransitStep transitStep : currentResult.getRouteLines().get(position).getAllStep()) {
			Map<String,Object> stepMap = new HashMap<String, Object>();
			stepMap.put("tips", transitStep.getInstructions());
			stepMap.put("geo", transitStep.getEntrance().getLocation());
			stepMap.put("entrancetitle", transitStep.getEntrance().getTitle());
			stepMap.put("entrance", transitStep.getEntrance());
			stepMap.put("exit", transitStep.getExit());
			stepMap.put("exittitle", transitStep.getExit().getTitle());
			Logs.d("steps------" + currentResult.getRouteLines().get(position).getTerminal() + "  " + currentResult.getRouteLines().get(position).getTitle());
			Logs.d("tips", transitStep.getInstructions());
			Logs.d("geo", transitStep.getEntrance().getLocation().toString());
			Logs.d("entrancetitle", transitStep.getEntrance().getTitle());
			Logs.d("entrance", transitStep.getEntrance().toString());
			Logs.d("exit", transitStep.getExit().toString());
			Logs.d("exittitle", transitStep.getExit().getTitle());
			Logs.d("size", String.valueOf(transitStep.getWayPoints().size()));
			stepList.add(stepMap);
		}

		// The map is centered on the midpoint of start and terminal. Example: latitudes 36.0 and
		// 36.2 give 36.1; longitudes 120.3 and 120.5 give 120.4.
		double latitude = (currentResult.getRouteLines().get(position).getStarting().getLocation().latitude + currentResult.getRouteLines().get(position).getTerminal().getLocation().latitude) / 2;
		double longitude = (currentResult.getRouteLines().get(position).getStarting().getLocation().longitude + currentResult.getRouteLines().get(position).getTerminal().getLocation().longitude) / 2;
		LatLng centerLatLng = new LatLng(latitude, longitude);

		// zoomToSpan fits the whole route first, and the animation then moves the map to the
		// midpoint.
		transitOverlay.addToMap();
		transitOverlay.zoomToSpan();
		Logs.d("animate----");
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(centerLatLng);
		mMapController.animateMapStatus(u);
		
		// addStepBottomViewPagers fills pageViewerBottomList, one page per plan, before the new
		// adapter reads it.
		addStepBottomViewPagers();
		detailStepBottomViewPagerAdapter = new DetailStepBottomViewPagerAdapter();
		bottomViewPagerAdapter = new BottomViewPagerAdapter();
		detailBottomPagers.setAdapter(bottomViewPagerAdapter);
		bottomViewPagerAdapter.notifyDataSetChanged();
		
		// Opens the bottom pager on the plan that was passed in.
		detailBottomPagers.setCurrentItem(position);
		detailBottomPagers.setOnPageChangeListener(new OnPageChangeListener() {
			
			// Swiping the bottom pager makes the new plan current, hides the step pager, clears
			// the map and draws that plan's overlay zoomed to its span.
			public void onPageSelected(int position) {
				Logs.d("current----" + currentPlanPosition);
				currentPlanPosition = position;
				Logs.d("current----" + currentPlanPosition);
				
				transitOverlay = new TransitRouteOverlay(mMapView.getMap());
				transitOverlay.setData(currentResult.getRouteLines().get(currentPlanPosition));
				if (stepList == null) {
					stepList = new ArrayList<Map<String,Object>>();
				}else {
					stepList.clear();
				}
				double lat = (currentResult.getRouteLines().get(position).getStarting().getLocation().latitude + currentResult.getRouteLines().get(position).getTerminal().getLocation().latitude) / 2;
				double lon = (currentResult.getRouteLines().get(position).getStarting().getLocation().longitude + currentResult.getRouteLines().get(position).getTerminal().getLocation().longitude) / 2;
				LatLng centerLatLng2 = new LatLng(lat, lon);
				Logs.d("animate~~~~");
				contentDetailBottomPagers.setVisibility(View.GONE);
				Logs.d("onPageSelectedonPageSelected" + position);
				mMapController.clear();
				transitOverlay.addToMap();
				transitOverlay.zoomToSpan();
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Asks for a fix now. The result arrives through MyLocationListenner like any other fix, so it
	 * also resets the start to the current-location label.
	 */
	public void requestLocClick() {
		// 手动定位请求
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(getActivity(), "正在定位……", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPause() {
		// The map view is paused with the fragment. StatService page timing ends here and starts
		// in onResume under the same page name, so the two calls pair up.
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		super.onPause();
		StatService.onPageEnd(getActivity(), "换乘查询");
	}

	@Override
	public void onResume() {
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		super.onResume();
		StatService.onPageStart(getActivity(), "换乘查询");
	}

	/**
	 * Stops location updates before the map view is destroyed, and releases the POI search client.
	 * isTrans turns false.
	 */
	@Override
	public void onDestroy() {
		// 终止定位代码
		if (mLocClient != null)
			mLocClient.stop();
		mPoiSearch.destroy();
		// 关闭地图
		mMapView.onDestroy();
		isTrans = false;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("loc", "onSaveInstanceState");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Receives location fixes. A null fix is dropped.
	 */
	public class MyLocationListenner implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			// 定位数据
			Logs.d("location-----" + (location == null));
			if (location == null)
				return;
			// The dot's accuracy comes from the fix radius, but its direction is always 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 设置定位数据的方向信息
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mMapController.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng lng = new LatLng(location.getLatitude(),
						location.getLongitude());
				try {

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
							lng, (float) 16);
					mMapController.animateMapStatus(u);

				} catch (Exception e) {
					e.printStackTrace();
					Logs.e(e, "");
				}
			}
			isFirstLoc = false;
			Bundle bundle = new Bundle();
			bundle.putDouble("longtitude", location.getLongitude());
			bundle.putDouble("latitude", location.getLatitude());
			// Hands the fix to getCurrentLocHandler, which makes it the start on the main thread.
			// Every fix handled here writes the start again.
			BasicUtils.sendMessageHandler(getCurrentLocHandler, 0, bundle);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Turns a location fix into the start: it sets the start coordinates from the bundle and
	 * writes the current-location label into the start field.
	 */
	Handler getCurrentLocHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			currentLongtitude = bundle.getDouble("longtitude");
			currentLatitude = bundle.getDouble("latitude");
			try {
				Logs.d(currentLongtitude + "   "
						+ currentLatitude);
				currentLatLng = new LatLng(
						currentLatitude, currentLongtitude);
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(e, "");
			}
			// Writing the label fires the start-field watcher's current-location branch, which
			// hides the lists after 200 ms unless a swap is in progress.
			transNowEditText.setText("当前位置");
			transNowEditText.setTextColor(getResources().getColor(R.color.nav_bg));
			transNowEditText.setSelection(transNowEditText.getText().length());
			Logs.d("long and lat---" + currentLongtitude + "   "
					+ currentLatitude);
		}
	};

	// edittext与adapter的view刷新的handler
	Handler autotipRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logs.d("msgwhat---" + msg.what + "   " + msg.getData().get("temp"));
			switch (msg.what) {
			case 1:
				autoTipListview.setVisibility(View.VISIBLE);
				transBackImageView.setVisibility(View.VISIBLE);
				transListProgressBar.setVisibility(View.GONE);
				arrayAdapter.notifyDataSetChanged();
				arrayAdapter.notifyDataSetInvalidated();
				autoTipListview.setSelection(0);
				break;
			case 2:
				autoTipListview.setVisibility(View.GONE);
				transPlanListview.setVisibility(View.GONE);
				transBackImageView.setVisibility(View.GONE);
				transListProgressBar.setVisibility(View.GONE);
				transTaxiLinLayout.setVisibility(View.GONE);
				break;
			case 3:
				transBackImageView.setVisibility(View.VISIBLE);
				transListProgressBar.setVisibility(View.VISIBLE);
				break;
			// Case 4 falls through into default, which only breaks.
			case 4:
				transPlanListview.setVisibility(View.GONE);
				transTaxiLinLayout.setVisibility(View.GONE);
			default:
				break;
			}
		}
	};
	/**
	 * Handles city POI search results. RESULT_NOT_FOUND or a null result shows a toast and changes
	 * nothing else.
	 */
	public OnGetPoiSearchResultListener poiSearchResultListener = new OnGetPoiSearchResultListener() {
		
		public void onGetPoiResult(PoiResult result) {
			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(getActivity(), "未找到结果", Toast.LENGTH_LONG)
						.show();
				return;
			} else {
				Logs.d("result--" + result.error);
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// With at least one POI, both parallel lists are cleared and refilled. A POI
					// that throws while being read is skipped in both lists, which keeps them
					// aligned.
					if (result.getAllPoi().size() > 0) {
						if (result.getAllPoi().size() > 0
								&& result.getAllPoi() != null
								&& result.getAllPoi().size() > 0) {

							if (locationDataList != null) {
								locationDataList.clear();
							} else {
								locationDataList = new ArrayList<Map<String, String>>();
							}
							if (locationDataGeo != null) {
								locationDataGeo.clear();
							} else {
								locationDataGeo = new ArrayList<Map<String, Object>>();
							}
							for (PoiInfo mkPoiInfo : result.getAllPoi()) {
								try {
									Map<String, String> mkinfo = new HashMap<String, String>();
									mkinfo.put("tipname", mkPoiInfo.name);
									mkinfo.put("tipaddress", mkPoiInfo.address);

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("longtitude",
											mkPoiInfo.location.longitude);
									map.put("latitude",
											mkPoiInfo.location.latitude);
									locationDataGeo.add(map);
									locationDataList.add(mkinfo);
								} catch (Exception e) {
									e.printStackTrace();
									Logs.e(e, "");
								}
							}

							Logs.d("editTextState   " + editTextState);
							// The suggestion list opens only for text the user typed. If a value
							// was just chosen, this result is swallowed once and editTextState
							// goes back to 0.
							if (editTextState == 0 && isTextEmpty == 1) {
								BasicUtils.sendMessageHandler(autotipRefreshHandler, 1, "temp", "1");
								
								
							} else {
								editTextState = 0;
							}
							transState = TransState.tip;
						}
					} else {
						// NO_ERROR with zero POIs hides the lists through message 2.
						Logs.d("onGetPoiResult msgwhat");
						BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "9");
					}
					// Any NO_ERROR result clears the map overlays. AMBIGUOUS_KEYWORD is only
					// logged, and other error codes are ignored.
					mMapController.clear();
				} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
					Logs.d("errorr--------");
				}
			}
		}
		
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
			
		}
	};
	public OnGetRoutePlanResultListener getRoutePlanResultListener = new OnGetRoutePlanResultListener() {
		
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
			
		}
		
		// Handles a transit search result. An error or null result shows a toast and hides the
		// lists. A result with no route lines changes nothing.
		public void onGetTransitRouteResult(TransitRouteResult result) {
			Logs.d("route");
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Logs.d("result----" + (result == null ? "null" : result.error));
				Toast.makeText(getActivity(), "未找到查询结果",
						Toast.LENGTH_SHORT).show();
				BasicUtils.sendMessageHandler(autotipRefreshHandler, 2, "temp", "11");
			} else {

				if (result.getRouteLines().size() > 0) {

					Logs.d("plan num---" + result.getRouteLines().size() + "  ");
					// The fare is turned into text by concatenation; planListViewHandler compares
					// this text against "0" and "0.0".
					taxiPrice = result.getTaxiInfo().getTotalPrice() + "";
					Logs.d("taxi price----" + taxiPrice + "   ");
					currentResult = result;
					TransitRouteLine plan = result.getRouteLines().get(0);
					Logs.d(plan.getTitle() + "  " + plan.getDistance() + "\n" +
							plan.getDuration() + "   "
							+ plan.getAllStep().size() + "  "
							+ plan.getAllStep().get(0).getInstructions()
							+ "   " + plan.getDistance() + "   "
							+ result.getTaxiInfo().getStartPrice());

					if (planDataGeo != null) {
						planDataGeo.clear();
					} else {
						planDataGeo = new ArrayList<Map<String, Object>>();
					}
					if (planList != null) {
						planList.clear();
					} else {
						planList = new ArrayList<TransitRouteLine>();
					}
					for (int i = 0; i < result.getRouteLines().size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						TransitRouteLine mkPlan = result.getRouteLines().get(i);
						// The plan letter is 65 plus the index as a char: plan 0 is "A" and plan 2
						// is "C".
						map.put("transDetailSeq", Character.toString((char) (((char) i) + 65)));
						// Distance is treated as metres and shown in km with one decimal,
						// truncated. Example: 12345 gives 12 and 123-120=3, so "12.3", and a
						// duration of 1800 gives "约30分钟".
						map.put("transDetailDistance", mkPlan.getDistance() / 1000 + "." + 
								(mkPlan.getDistance() / 100 - (mkPlan.getDistance() / 1000) * 10) + "公里" +
								"(约"+ mkPlan.getDuration() / 60 + "分钟" + ")");
						// Both counts are the plan's step count. setDetailItem loops over lineNum
						// when it builds the route summary.
						map.put("lineNum", mkPlan.getAllStep().size());
						map.put("routeNum", mkPlan.getAllStep().size());
						planDataGeo.add(map);
						planList.add(mkPlan);
						for (TransitStep transitStep : mkPlan.getAllStep()) {
							Logs.d("mkplan--" + i + "  " + mkPlan.getTitle() + "   " + transitStep.getStepType()
									+ "   "
									+ transitStep.getInstructions()
									+ "   "
									+ (transitStep.getVehicleInfo() == null ? "11"
											: transitStep.getVehicleInfo().getTitle()
											+ "  " + transitStep.getVehicleInfo().getTotalPrice())
									+ "   "
									+ transitStep.getEntrance().getTitle() + "    " + transitStep.getWayPoints());
						}
					}

					planAdapter.notifyDataSetChanged();

					if (stepLists == null) {
						stepLists = new ArrayList<List<Map<String,Object>>>();
					}else {
						stepLists.clear();
					}
					// Builds one step list per plan for the detail pages, index-aligned with
					// planDataGeo.
					for (int planIndex = 0; planIndex < currentResult.getRouteLines().size(); planIndex++) {
						if (stepList == null) {
							stepList = new ArrayList<Map<String,Object>>();
						}else {
							stepList.clear();
						}
						List<Map<String,Object>> tempList = new ArrayList<Map<String,Object>>();
						for (TransitRouteLine.TransitStep transitStep : currentResult.getRouteLines().get(planIndex).getAllStep()) {
							Map<String,Object> stepMap = new HashMap<String, Object>();
							stepMap.put("tips", transitStep.getInstructions());
							stepMap.put("geo", transitStep.getEntrance().getLocation());
							stepMap.put("entrancetitle", transitStep.getEntrance().getTitle());
							stepMap.put("exittitle", transitStep.getExit().getTitle());
							stepMap.put("entrance", transitStep.getEntrance());
							stepMap.put("exit", transitStep.getExit());
							tempList.add(stepMap);
						}
						stepLists.add(tempList);
					}	
					// The plan list is shown through planListViewHandler, and only after every
					// list above is rebuilt.
					BasicUtils.sendMessageHandler(planListViewHandler, 1);
					transState = TransState.plan;
				}
			}
		}
		
		public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
			
		}
	};

	// 显示换乘方案列表及打车费用
	Handler planListViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			transBackImageView.setVisibility(View.VISIBLE);
			transPlanListview.setVisibility(View.VISIBLE);
			autoTipListview.setVisibility(View.GONE);
			transListProgressBar.setVisibility(View.GONE);
			if (!taxiPrice.equals("") && !taxiPrice.equals("0")
					&& !taxiPrice.equals("0.0")) {
				transTaxiLinLayout.setVisibility(View.VISIBLE);
			}
			transTaxiTextView.setText("打车费用：" + taxiPrice
					+ "元 (按驾车最短距离计算，仅供参考)");
		}
	};

	// 根据当前状态回退到上一级界面
	public Handler differentViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logs.d("differentViewHandler---" + transState);
			if (!transState.equals(TransState.main)) {
				if (transState.equals(TransState.tip)) {
					autoTipListview.setVisibility(View.GONE);
					transPlanListview.setVisibility(View.GONE);
					transBackImageView.setVisibility(View.GONE);
					transListProgressBar.setVisibility(View.GONE);
					transTaxiLinLayout.setVisibility(View.GONE);
					transState = TransState.main;
				} else if (transState.equals(TransState.plan)) {
					transPlanListview.setVisibility(View.GONE);
					autoTipListview.setVisibility(View.VISIBLE);
					transListProgressBar.setVisibility(View.GONE);
					transTaxiLinLayout.setVisibility(View.GONE);
					transState = TransState.tip;
					autoTipListview.setVisibility(View.GONE);
					transPlanListview.setVisibility(View.GONE);
					transBackImageView.setVisibility(View.GONE);
					transListProgressBar.setVisibility(View.GONE);
					transTaxiLinLayout.setVisibility(View.GONE);
					transState = TransState.main;
				} else if (transState.equals(TransState.drag)) {
					includeSearchInfo.setVisibility(View.GONE);
					transInfoRelativeLayout.setVisibility(View.VISIBLE);
					transPlanListview.setVisibility(View.VISIBLE);
					transBackImageView.setVisibility(View.VISIBLE);
					if (!taxiPrice.equals("")
							&& !taxiPrice.equals("0")
							&& !taxiPrice.equals("0.0")
							&& !taxiPrice.equals("0")) {
						transTaxiLinLayout.setVisibility(View.VISIBLE);
					}
					detailBottomPagers.setVisibility(View.GONE);
					transState = TransState.plan;
				} else if (transState.equals(TransState.detail)) {
					// From detail, the full step list slides down and the bottom plan pager and
					// the map drawing for currentPlanPosition are restored.
					searchResultDragAddReaLayout.setVisibility(View.GONE);
					contentPagers.setVisibility(View.GONE);
					if (mstaticContext != null) {
						contentPagers.setAnimation(AnimationUtils.loadAnimation(mstaticContext, R.anim.trans_anim_down));
					}
					contentDetailBottomPagers.setVisibility(View.GONE);
					detailBottomPagers.setVisibility(View.VISIBLE);
					try {
						Logs.d("current---" + currentPlanPosition);
						setDetailItem(mainView, currentPlanPosition,
								R.id.transSearchDetailSeqTvDrag,
								R.id.transSearchDetailDistanceTvDrag,
								R.id.transSearchDetailReLayoutDrag);
						setMapDetail(currentPlanPosition);
					} catch (Exception e) {
						e.printStackTrace();
						Logs.e(e, "");
					}
					transState = TransState.drag;
				} else if (transState.equals(TransState.indetail)) {
					// From indetail, the step pager closes and the full step list and info panel
					// reappear.
					searchResultDragAddReaLayout.setVisibility(View.VISIBLE);
					contentDetailBottomPagers.setVisibility(View.GONE);
					includeSearchInfo.setVisibility(View.VISIBLE);
					contentPagers.setVisibility(View.VISIBLE);
					transState = TransState.detail;
				}
			}
		}
	};
	
	/**
	 * Fills the letter, distance text and icon route summary of plan position into convertView,
	 * looking up the three given view ids. Callers catch the exceptions it throws.
	 */
	private void setDetailItem(View convertView, int position, 
			int transDetailSeqTv, 
			int transDetailDistanceTv,
			int transDetailReLayout) throws Exception {
		TextView titleTextView = (TextView) convertView
				.findViewById(transDetailSeqTv);
		TextView detailTextView = (TextView) convertView
				.findViewById(transDetailDistanceTv);
		titleTextView.setText(planDataGeo.get(position).get("transDetailSeq").toString());
		detailTextView.setText(planDataGeo.get(position).get("transDetailDistance").toString());
		// 换乘方案--公交+地铁信息
		TextView detailSpanTextView = (TextView) convertView
				.findViewById(transDetailReLayout);
		int lineNum = Integer.valueOf(planDataGeo.get(position).get("lineNum").toString());
		int routeNum = Integer.valueOf(planDataGeo.get(position)
				.get("routeNum").toString());
		StringBuffer routeString = new StringBuffer();
		// The summary starts with a walk token and an arrow token, and then gets bus token,
		// vehicle title and arrow for each BUSLINE or SUBWAY step.
		routeString.append("[w]");
		routeString.append("[a]");
		Logs.d("num----" + position + "   " + lineNum + "   " + routeNum);
		for (int i = 0; i < lineNum; i++) {
			if (planList.get(position).getAllStep().get(i)
					.getStepType().toString().equals("BUSLINE")
					|| planList.get(position).getAllStep().get(i)
					.getStepType().toString().equals("SUBWAY")) {
				routeString.append("[b]");

				routeString
						.append(planList.get(position).getAllStep()
								.get(i).getVehicleInfo() == null ? "" : planList
								.get(position).getAllStep().get(i)
								.getVehicleInfo().getTitle());
				routeString.append("[a]");
			}
		}

		Logs.d("routeString---" + position + "    " + (routeString.length() - 3) + "   " + routeString.lastIndexOf("[a]"));
		// Drops the trailing "[a]". Example: buses "1路" and "2路" give "[w][a][b]1路[a][b]2路", and a
		// plan with no transit step gives "[w]".
		routeString.delete(routeString.length() - 3, routeString.length());
		Logs.d("routeString---" + routeString);
		SpannableString spannableString = new SpannableString(routeString);
		// Matches a bracketed token such as [w] or [bus]: a "[", then one or more characters that
		// are not "]", then "]".
		String tokenRegex = "\\[[^\\]]+\\]";
		Pattern tokenPattern = Pattern
				.compile(tokenRegex);
		try {
			dealExpression(getActivity(), spannableString, tokenPattern);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		detailSpanTextView.setText(spannableString);
		detailSpanTextView.post(new Runnable() {

			public void run() {
			}
		});
	}
	
	/**
	 * Fills searchResultDragAddReaLayout with the vertical step list of one plan: an origin row, a
	 * method row and a station row for each step, and a destination row. Each row is clickable and
	 * opens the step pager.
	 */
	private void setDetailItemsFling(int position) {
		searchResultDragAddReaLayout.setVisibility(View.VISIBLE);
		// Clamps position to the last plan. Example: position 5 with 3 plans uses 2.
		final int tempPosition = position > stepLists.size() - 1 ? stepLists.size() - 1 : position;
		if (flingStringDetail != null) {
			flingStringDetail.clear();
		}else {
			flingStringDetail = new ArrayList<String>();
		}
		searchResultDragAddReaLayout.removeAllViews();
		currentStep = 0;

		Logs.d(tempPosition + "   " + stepLists.get(tempPosition).size() + "   " + stepLists.size() + "sl--" + stepList.size());
		if (stepList != null && stepList.size() > 0) {
			if (stepLists.get(tempPosition).size() > 0) {
				Logs.d("step----" + stepList.size() + "   " + stepLists.size());
			}
		}

		for (Map<String, Object> stringObjectMap : stepLists
				.get(tempPosition)) {
			Logs.d("steps---" + stringObjectMap.get("tips").toString());
		}
		// For n steps this builds 2n rows (n=3 gives 6), and the destination row is added after
		// the loop.
		for (int i = 0; i < (stepLists.get(tempPosition).size() - 1) * 2 + 2; i++) {
			final int row = i;
			LinearLayout rowLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
					R.layout.trans_search_item_drag_detail, null);
			ImageView transferIcon = (ImageView) rowLayout
					.findViewById(R.id.trans_drag_details_image);
			ImageView transferLine = (ImageView) rowLayout
					.findViewById(R.id.trans_drag_details_image_pod);
			TextView stationName = (TextView) rowLayout
					.findViewById(R.id.trans_drag_details_text);
			stationName.setText("");

			// Row 0 shows the start field text. Tapping it moves the map to the first step's
			// entrance.
			if (i == 0) {
				stationName.setBackgroundResource(R.anim.map_station_coll1);
				stationName.setText(transNowEditText.getText());
				transferLine.setImageResource(R.drawable.switch_dot_start2x);
				transferIcon.setVisibility(View.INVISIBLE);
				stationName.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						currentStep = 0;
						currentStepFixed = 1;
						
						Logs.d("animate~~~~");
						MapStatusUpdate msu = MapStatusUpdateFactory
								.zoomTo(16.0F);
						mMapController
								.animateMapStatus(
										MapStatusUpdateFactory
												.newLatLng(((RouteNode) stepLists
														.get(tempPosition).get(0).get("entrance")).getLocation()));
						SpannableString sps = new SpannableString(transNowEditText.getText());
						inDetailMethod(sps, tempPosition);
					}
				});

			} else if (i == 1) {
				stationName.setBackgroundResource(R.anim.map_station_coll);
				stationName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				stationName.setTextColor(getResources().getColor(R.color.three6_white_color));
				ColorStateList csl = getResources().getColorStateList(R.color.three6_white_color);
				if (csl != null) {
					stationName.setTextColor(csl);
				}
				Logs.d("steps-----info" + stepLists.get(tempPosition).get(0).get("tips").toString());
				stationName.setText(getStationInfo(stepLists.get(tempPosition)
						.get(0).get("tips").toString(),"method"));
				final int tempPos = (i - 1) / 2;
				transferIcon.setVisibility(View.VISIBLE);
				transferLine.setImageResource(R.drawable.switch_dot_walk2x);
				stationName.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						currentStep = 0;
						currentStepFixed = 1;
						Logs.d("animate~~~~");
						MapStatusUpdate msu = MapStatusUpdateFactory
								.zoomTo(16.0F);
						mMapController
								.animateMapStatus(
										MapStatusUpdateFactory
												.newLatLng(((RouteNode) stepLists
														.get(tempPosition).get(tempPos).get("exit")).getLocation()));
						SpannableString sps = new SpannableString("[walk]");
						inDetailMethod(sps, tempPosition);
					}
				});

			} else if (i % 4 == 1) {
				stationName.setBackgroundResource(R.anim.map_station_coll);
				stationName.setText(getStationInfo(stepLists
						.get(tempPosition).get((i - 1) / 2).get("tips").toString(),"method"));
				stationName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				final int tempPos = (i - 1) / 2;
				stationName.setTextColor(getResources().getColor(R.color.three6_white_color));
				ColorStateList csl = getResources().getColorStateList(R.color.three6_white_color);
				if (csl != null) {
					stationName.setTextColor(csl);
				}
				transferIcon.setVisibility(View.VISIBLE);
				transferLine.setImageResource(R.drawable.switch_dot_walk2x);
				stationName.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						currentStep = (row - 1) / 2;
						currentStepFixed = 1;
						Logs.d("animate~~~~");
						MapStatusUpdate msu = MapStatusUpdateFactory
								.zoomTo(16.0F);
						mMapController
								.animateMapStatus(
										MapStatusUpdateFactory
												.newLatLng(((RouteNode) stepLists
														.get(tempPosition).get(tempPos).get("exit")).getLocation()));
						SpannableString sps = new SpannableString("[walk]");
						inDetailMethod(sps, tempPosition);
					}
				});

			} else if (i % 4 == 0) {
				stationName.setBackgroundResource(R.anim.map_station_coll1);
				stationName.setText(getStationInfo(stepLists
						.get(tempPosition).get((i - 1) / 2).get("tips").toString(),"station"));
				final int tempPos = (i - 1) / 2;
				transferIcon.setVisibility(View.INVISIBLE);
				transferLine.setImageResource(R.drawable.switch_dot_busoff2x);
				stationName.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						currentStep = (row - 1) / 2;
						currentStepFixed = 0;
						Logs.d("animate~~~~");
						MapStatusUpdate msu = MapStatusUpdateFactory
								.zoomTo(16.0F);
						mMapController
								.animateMapStatus(
										MapStatusUpdateFactory
												.newLatLng(((RouteNode) stepLists
														.get(tempPosition).get(tempPos).get("exit")).getLocation()));
						SpannableString sps = new SpannableString("");
						inDetailMethod(sps, tempPosition);
					}
				});

			} else if (i % 4 == 2) {
				stationName.setBackgroundResource(R.anim.map_station_coll1);
				transferIcon.setVisibility(View.INVISIBLE);
				stationName.setText(getStationInfo(stepLists
						.get(tempPosition).get((i - 1) / 2).get("tips").toString(),"station"));
				final int tempPos = (i - 1) / 2;
				transferLine.setImageResource(R.drawable.switch_dot_buson2x);
				stationName.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Logs.d("currentStep----" + currentStep);
						if (row > 4) {
							currentStep = (row - 3) / 2 + 1;
						} else {
							currentStep = 0;
						}
						currentStep = (row - 1) / 2;
						Logs.d("currentStepb----" + currentStep);
						
						currentStepFixed = 0;
						Logs.d("animate~~~~");
						MapStatusUpdate msu = MapStatusUpdateFactory
								.zoomTo(16.0F);
						mMapController
						.animateMapStatus(
								MapStatusUpdateFactory
										.newLatLng(((RouteNode) stepLists
												.get(tempPosition).get(tempPos).get("exit")).getLocation()));
						mMapController
								.setMapStatus(msu);
						SpannableString sps = new SpannableString("");
						inDetailMethod(sps, tempPosition);
					}
				});

			} else if (i % 4 == 3) {
				stationName.setBackgroundResource(R.anim.map_station_coll);
				transferIcon.setVisibility(View.VISIBLE);
				stationName.setText(getStationInfo(stepLists
						.get(tempPosition).get((i - 1) / 2).get("tips").toString(),"method"));
				Logs.d("tips------" + tempPosition + "    " + getStationInfo(stepLists.get(tempPosition).get((i - 1) / 2).get("tips").toString(), "method"));
				final int tempPos = (i - 1) / 2;
				stationName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				stationName.setTextColor(getResources().getColor(R.color.three6_white_color));
				transferLine.setImageResource(R.drawable.switch_dot_bus2x);
				ColorStateList csl = getResources().getColorStateList(R.color.three6_white_color);
				if (csl != null) {
					stationName.setTextColor(csl);
				}
				transferIcon.setImageResource(R.drawable.ico_bus);
				stationName.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (row > 4) {
							currentStep = (row - 3) / 2;
						} else {
							currentStep = 0;
						}
						currentStep = (row - 1) / 2;
						currentStepFixed = 1;
						Logs.d("animate~~~~");
						MapStatusUpdate msu = MapStatusUpdateFactory
								.zoomTo(16.0F);
						mMapController
								.animateMapStatus(
										MapStatusUpdateFactory
												.newLatLng(((RouteNode) stepLists
														.get(tempPosition).get(tempPos).get("exit")).getLocation()));
						SpannableString sps = new SpannableString("[bus]");
						inDetailMethod(sps, tempPosition);
					}
				});

			}
			// Stores each row's text in row order, prefixed with [walk] for rows 1, 5 and so on
			// and with [bus] for rows 3, 7 and so on.
			if (i % 4 == 1) {
				flingStringDetail.add("[walk]" + stationName.getText().toString());
			} else if (i % 4 == 3) {
				flingStringDetail.add("[bus]" + stationName.getText().toString());
			} else if (i % 4 == 2) {
				flingStringDetail.add(stationName.getText().toString());
			} else if (i % 4 == 0) {
				flingStringDetail.add(stationName.getText().toString());
			}
			searchResultDragAddReaLayout.addView(rowLayout);

		}

		// The destination row shows the destination field text and is always the last entry of
		// flingStringDetail.
		LinearLayout destinationRowLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.trans_search_item_drag_detail, null);
		ImageView transferIcon1 = (ImageView) destinationRowLayout
				.findViewById(R.id.trans_drag_details_image);
		ImageView transferLine1 = (ImageView) destinationRowLayout
				.findViewById(R.id.trans_drag_details_image_pod);
		TextView stationName1 = (TextView) destinationRowLayout
				.findViewById(R.id.trans_drag_details_text);
		stationName1.setText(transSearchEditText.getText());
		flingStringDetail.add(stationName1.getText().toString());
		transferIcon1.setVisibility(View.INVISIBLE);
		searchResultDragAddReaLayout.addView(destinationRowLayout);

		stationName1.setBackgroundResource(R.anim.map_station_coll1);
		transferLine1.setImageResource(R.drawable.switch_dot_end2x);
		stationName1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Tapping the destination selects the last step of the current plan and moves the
				// map to that step's exit.
				currentStep = stepLists.get(currentPlanPosition).size() - 1;
				Logs.d("current-----" + currentStep);
				currentStepFixed = 0;
				Logs.d("animate~~~~");
				SpannableString sps = new SpannableString(
						flingStringDetail.get(flingStringDetail
								.size() - 1));
				mMapController
						.animateMapStatus(
								MapStatusUpdateFactory
										.newLatLng(((RouteNode) stepLists
												.get(tempPosition).get(stepLists.get(tempPosition).size() - 1).get("exit")).getLocation()));
				inDetailMethod(sps, tempPosition);

				transState = TransState.indetail;
			}
		});
		transState = TransState.detail;
	}

	
	/**
	 * Cuts a display string out of a step's instruction text. For "station" it returns the text
	 * after the first "到达". For "method" it returns the walk part, for example "步行200米,到达X" gives
	 * "步行200米", or the ride part up to one character before the last "到达". Anything else gives
	 * "步行0米".
	 */
	private String getStationInfo(String infos, String type) {
		String returnInfo = "";
		if (type.equals("station")) {
			if (infos.contains("乘坐")) {
				returnInfo = infos.substring(infos.indexOf("到达") + 2);
			} else if (infos.contains("步行")) {
				if (infos.contains("到达")) {
					returnInfo = infos.substring(infos.indexOf("到达") + 2);
				}
			}
		} else if (type.equals("method")) {
			if (infos.contains("步行") && infos.contains("米,")) {
				returnInfo = infos.substring(infos.indexOf("步行"), infos.indexOf("米,") + 1);
			} else if (infos.contains("乘坐") && infos.contains("站") && infos.contains("到达")) {
				returnInfo = infos.substring(infos.indexOf("乘坐"), infos.lastIndexOf("到达") - 1);
			} else {
				returnInfo = "步行0米";
			}
			Logs.d("method----" + infos + "   " + returnInfo);
		}
		return returnInfo;
	}
	
	/**
	 * Collapses each run of ASCII commas into one full-width comma. Example: "a,,b" gives "a，b".
	 */
	private String formateStationInfo(String infos) {
		String formateInfos = infos;
		if (formateInfos.contains(",")) {
			formateInfos = formateInfos.replaceAll(",+", "，");
		}
		return formateInfos;
	}

	/**
	 * 将spannablestring的[xx]替换为相应的图标
	 * @param context
	 * @param spannableString
	 * @param patten
	 * @throws Exception
	 */
	private void dealExpression(Context context,
			SpannableString spannableString, Pattern patten) throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (key.equals("[w]") || key.equals("[walk]")) {
				Drawable drawable = getResources().getDrawable(R.drawable.ico_walk2x);
				// Icons are drawn at three fifths of their size. Example: an intrinsic 50x50
				// drawable gets bounds 0,0,30,30.
				drawable.setBounds(0, 0,
						drawable.getIntrinsicWidth() * 3 / 5,
						drawable.getIntrinsicHeight() * 3 / 5);
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				spannableString.setSpan(imageSpan, matcher.start(),
						matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (key.equals("[a]")) {
				Drawable drawable = getResources().getDrawable(R.drawable.appreciate_tab_list_item_arrow_small);
				drawable.setBounds(0, 0,
						drawable.getIntrinsicWidth() * 3 / 5,
						drawable.getIntrinsicHeight() * 3 / 5);
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				spannableString.setSpan(imageSpan, matcher.start(),
						matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (key.equals("[b]") || key.equals("[bus]")) {
				Drawable drawable = getResources().getDrawable(R.drawable.ico_bus_2);
				drawable.setBounds(0, 0,
						drawable.getIntrinsicWidth() * 3 / 5,
						drawable.getIntrinsicHeight() * 3 / 5);
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				spannableString.setSpan(imageSpan, matcher.start(),
						matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (key.equals("[wk]")) {
				// [wk] uses offset bounds starting at half the intrinsic width, at full size.
				Drawable drawable = getResources().getDrawable(R.drawable.ico_walk2x);
				drawable.setBounds(drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicWidth() / 2,
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				spannableString.setSpan(imageSpan, matcher.start(),
						matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	/**
	 * Opens the single-step pager for the plan at location. It hides the full step list, rebuilds
	 * one page per step and enters the indetail layer.
	 */
	private void inDetailMethod(SpannableString sps, final int location) {
		searchResultDragAddReaLayout.setVisibility(View.GONE);
		contentPagers.setVisibility(View.GONE);

		
		addStepViewPager();
		detailStepViewPagerAdapter = new DetailStepViewPagerAdapter();
		contentDetailBottomPagers.setAdapter(detailStepViewPagerAdapter);
		contentDetailBottomPagers.setVisibility(View.VISIBLE);
		Logs.d("current-----" + currentStep);
		// Caps the pager index at the overlay option count minus 2. Example: 5 options allow at
		// most step 3.
		if (currentStep > transitOverlay.getOverlayOptions().size() - 2) {
			currentStep = transitOverlay.getOverlayOptions().size() - 2;
		}
		contentDetailBottomPagers.setCurrentItem(currentStep);
		contentDetailBottomPagers.setOnPageChangeListener(new OnPageChangeListener() {
			
			public void onPageSelected(int position) {
				// currentStep is set one past the page index, while the map moves to the exit of
				// the step at that page index.
				currentStep = position + 1;
				
				Logs.d("animate~~~~");
				try {
					Logs.d("step---" + stepLists
							.get(location).size() + "   " + location + "    " + position + "    " + stepLists.get(location).size());
					mMapController
							.animateMapStatus(
									MapStatusUpdateFactory
									.newLatLng(((RouteNode) stepLists
											.get(location).get(position).get("exit")).getLocation()));
				} catch (Exception e) {
					e.printStackTrace();
					Logs.e(e, "");
				}
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Once this is set, differentViewHandler goes back to the full step list.
		transState = TransState.indetail;
		includeSearchInfo.setVisibility(View.GONE);
		
		String tokenRegex = "\\[[^\\]]+\\]";
		Pattern tokenPattern = Pattern.compile(tokenRegex);
		try {
			dealExpression(getActivity(), sps, tokenPattern);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
	}
	
	/**
	 * Builds one summary page per plan for the bottom pager. Tapping a page opens the full step
	 * lists in contentPagers, starting at currentPlanPosition.
	 */
	private void addStepBottomViewPagers() {
		pageViewerBottomList.clear();
		for (int i = 0; i < planDataGeo.size(); i++) {
			trans_search_item_bottom = LayoutInflater.from(
					getActivity()).inflate(
					R.layout.trans_search_item, null);
			try {
				setDetailItem(trans_search_item_bottom, i,
						R.id.transSearchDetailSeqTv,
						R.id.transSearchDetailDistanceTv,
						R.id.transSearchDetailReLayout);
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(e, "");
			}
			
			trans_search_item_bottom.setOnClickListener(new OnClickListener() {
				
				// Refreshes the drag summary and builds the step pages before attaching a new
				// adapter to contentPagers, so the adapter sees complete lists.
				public void onClick(View view) {
					try {
						setDetailItem(mainView, currentPlanPosition, 
								R.id.transSearchDetailSeqTvDrag, 
								R.id.transSearchDetailDistanceTvDrag,
								R.id.transSearchDetailReLayoutDrag);
					} catch (Exception e) {
						e.printStackTrace();
						Logs.e(e, "");
					}
					addPageViewer();
					transState = TransState.detail;
					detailViewPagerAdapter = new DetailViewPagerAdapter();
					contentPagers.setAdapter(detailViewPagerAdapter);
					contentPagers.setVisibility(View.VISIBLE);

					WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					float widths = width + 0.f;
					TranslateAnimation animation = new TranslateAnimation(100, 100, 0, widths);
					animation.setDuration(500);
					contentPagers.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.trans_anim_up));
					detailBottomPagers.setVisibility(View.GONE);
					// The detail pager opens on the plan being viewed, and swiping it updates
					// currentPlanPosition.
					contentPagers.setCurrentItem(currentPlanPosition);
					contentPagers.setOnPageChangeListener(new OnPageChangeListener() {
						
						public void onPageSelected(int position) {
							currentPlanPosition = position;
							Logs.d("viewpagers---");
						}
						
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							
						}
						
						public void onPageScrollStateChanged(int state) {
							
						}
					});
				}
				
				
			});
			
			pageViewerBottomList.add(trans_search_item_bottom);
		}
		Logs.d("pladatageo----" + planDataGeo.size() + "  " + pageViewerBottomList.size());
	}

	/**
	 * Builds one page per step of the current plan. Even step indexes get the walk icon and odd
	 * ones the bus icon, so walking and riding steps are assumed to alternate.
	 */
	private void addStepViewPager() {
		pageViewerDetailList.clear();
		Logs.d("currentPlanPosition   " + currentPlanPosition);
		for (int i = 0; i < stepLists.get(currentPlanPosition).size(); i++) {
			trans_search_item_detail_bottom = LayoutInflater.from(getActivity()).
					inflate(R.layout.trans_search_item_detail_bottom, null);
			TextView stationNameInfo = (TextView)trans_search_item_detail_bottom.findViewById(R.id.transDetailDragBottomTextViews);
			ImageView trans_bottom_ico = (ImageView)trans_search_item_detail_bottom.findViewById(R.id.trans_bottom_ico);
			if (i % 2 == 0) {
				SpannableString sps = new SpannableString("" + stepLists.get(currentPlanPosition).get(i).get("tips"));
				trans_bottom_ico.setImageResource(R.drawable.ico_walk2x);
				stationNameInfo.setText(sps); //步行
			} else if (i % 2 == 1) {
				SpannableString sps = new SpannableString("" + stepLists.get(currentPlanPosition).get(i).get("tips"));
				trans_bottom_ico.setImageResource(R.drawable.ico_bus);
				stationNameInfo.setText(sps); //公交
			}
			
			pageViewerDetailList.add(trans_search_item_detail_bottom);
		}
	}
	
	/**
	 * Builds one full step-list page per plan. Tapping a page's summary header returns to the drag
	 * layer for currentPlanPosition.
	 */
	private void addPageViewer() {
		pageViewerList.clear();
		
		for (int i = 0; i < planDataGeo.size(); i++) {
			trans_search_item_detail = LayoutInflater.from(
					getActivity()).inflate(
					R.layout.trans_search_item_detail, null);
			View searchResultDragIncludes = trans_search_item_detail.findViewById(R.id.searchResultDragIncludes);
			searchResultDragIncludes.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					searchResultDragAddReaLayout.setVisibility(View.GONE);
					contentPagers.setVisibility(View.GONE);
					try {
						setDetailItem(mainView, currentPlanPosition,
								R.id.transSearchDetailSeqTvDrag,
								R.id.transSearchDetailDistanceTvDrag,
								R.id.transSearchDetailReLayoutDrag);
						setMapDetail(currentPlanPosition);
					} catch (Exception e) {
						e.printStackTrace();
						Logs.e(e, "");
					}
					contentPagers.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.trans_anim_down));
					Logs.d("current----");
					contentDetailBottomPagers.setVisibility(View.GONE);
					detailBottomPagers.setVisibility(View.VISIBLE);
					transState = TransState.drag;
				}
			});
			
			try {
				setDetailItem(trans_search_item_detail, i,
						R.id.transSearchDetailSeqTvDrag,
						R.id.transSearchDetailDistanceTvDrag,
						R.id.transSearchDetailReLayoutDrag);
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(e, "");
			}
			// The shared container field is pointed at this page before setDetailItemsFling fills
			// it, so each page gets its own rows.
			searchResultDragAddReaLayout = (LinearLayout) trans_search_item_detail
					.findViewById(R.id.searchResultDragAddReaLayoutItems);
			setDetailItemsFling(i);
			pageViewerList.add(trans_search_item_detail);
		}
	}
	
	/**
	 * Serves the full step-list pages built by addPageViewer, one per plan.
	 */
	class DetailViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return planDataGeo.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inserts the page at index 0 of the container and returns the view itself as the key
			// that isViewFromObject compares.
			container.addView(pageViewerList.get(position), 0);
			return pageViewerList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(pageViewerList.get(position));
		}

	}
	
	/**
	 * Serves the single-step pages built by addStepViewPager.
	 */
	class DetailStepViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViewerDetailList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViewerDetailList.get(position), 0);
			return pageViewerDetailList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removes the page only if the rebuilt list still has a view at that position.
			if (pageViewerDetailList != null
				&& pageViewerDetailList.size() > position
				&& pageViewerDetailList.get(position) != null) {
				container.removeView(pageViewerDetailList.get(position));
			}
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as changed makes notifyDataSetChanged rebuild all pages.
			return POSITION_NONE;
		}
	}
	
	/**
	 * Serves one summary page per plan to detailBottomPagers.
	 */
	class BottomViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViewerBottomList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViewerBottomList.get(position), 0);
			return pageViewerBottomList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removes the object the pager was given, rather than looking it up by position.
			container.removeView((View) object);
		}
	}

	/**
	 * Serves the same pages as BottomViewPagerAdapter and logs the list size on each call.
	 */
	class DetailStepBottomViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			Logs.d(pageViewerBottomList.size() + "  sizessss");
			return pageViewerBottomList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			Logs.d(pageViewerBottomList.size() + "  sizessss");
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Logs.d(pageViewerBottomList.size() + "  sizessss");
			container.addView(pageViewerBottomList.get(position), 0);
			return pageViewerBottomList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(pageViewerBottomList.get(position));
		}
	}

	// 换乘方案列表的adapter
	class MyAdapter extends BaseAdapter {
		/**
		 * Plan list adapter. Row count follows planDataGeo, and each row is filled by
		 * setDetailItem.
		 */
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return planDataGeo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; the plan click handler works from position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and fills it with the summary of plan position.
			View view = mInflater.inflate(R.layout.trans_detail_item, null);
			try {
				setDetailItem(view, position,
						R.id.transDetailSeqTv,
						R.id.transDetailDistanceTv,
						R.id.transDetailReLayout);
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e(e, "");
			}
			return view;
		}
	}
	
	/**
	 * Geocoder created in initData. Its listener drives the long-press popup.
	 */
	private GeoCoder mGeoSearch = null;
	
	/**
	 * Builds the step rows of the plan in msg.arg1 on the thread that owns this handler. Values
	 * past the last plan are clamped inside setDetailItemsFling.
	 */
	Handler contentPagerHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			setDetailItemsFling(msg.arg1);
		};
	};
	/**
	 * 自定义PoiOverlay
	 */
	private class MyPoiOverlay extends PoiOverlay {
		/**
		 * POI overlay whose marker taps place a marker and open the map-point popup for that POI.
		 */
		public MyPoiOverlay(BaiduMap mBaiduMap) {
			super(mBaiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// index selects the tapped POI from the overlay's result. A detail search starts for
			// its uid, and the result is ignored by onGetPoiDetailResult.
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			mPoiSearch.searchPoiDetail(new PoiDetailSearchOption()
					.poiUid(poi.uid));
			if (poi != null) {

				// The POI location becomes touchPoint, so the popup's start and end buttons, with
				// listeners attached by the last reverse-geocode result, use this point.
				touchPoint = poi.location;
				if (touchPoint != null) {

					// 更新地图到地图中心
					Logs.d("animate~~~~");
					BitmapDescriptor bdA = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_gcoding);
					OverlayOptions ooA = new MarkerOptions().position(touchPoint)
							.icon(bdA).zIndex(9).draggable(true);
					Marker marker = (Marker) (mMapController.addOverlay(ooA));
					Logs.d("animate~~~~");
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(poi.location);
					mMapController.setMapStatus(u);
					final String strInfo = poi.address;
					
					Toast.makeText(getActivity(), strInfo, Toast.LENGTH_LONG).show();
					TextView touchStartTextView = (TextView)mainView.findViewById(R.id.trans_search_touch_start);
					TextView touchEndTextView = (TextView)mainView.findViewById(R.id.trans_search_touch_end);
					searchTouchReaLayout.setVisibility(View.VISIBLE);
					TextView trans_search_touch_info = (TextView)mainView.findViewById(R.id.trans_search_touch_info);
					trans_search_touch_info.setText(strInfo);
					

				}
			}
			// Returning true marks the marker tap as handled.
			return true;
		}
	}

}
