/*
 * Shows one bus route as one or two swipeable pages, one per travel direction (MT and MO), each an
 * expandable list of stations whose single child row holds live arrivals and ads for the selected
 * station. onCreate reads the intent and loads the route header and station list from local DAOs,
 * then posts to proDialogHandler so initData builds the pages after onCreate returns. Tapping a
 * station starts a worker thread that fetches arrivals with getBusInfo and ads with getAdInfo,
 * hands the list to the UI thread and posts numbered messages to handlerBus, which expands,
 * scrolls and fills the list. Fields such as flag, searchStationSeq, lastSearchStationId,
 * busDataList and refreshState are shared between these handlers, the adapters and the worker
 * threads. Star icons read and toggle favourites through BusFavDao, keyed by route, direction,
 * segment and station.
 */
package com.alriza.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.alriza.bus.R;
import com.alriza.db.BusFavDao;
import com.alriza.db.RoutesDao;
import com.alriza.db.StationsDao;
import com.alriza.entity.BusInfoFav;
import com.alriza.entity.RoutesEntity;
import com.alriza.entity.StationsEntity;
import com.alriza.utils.ActivityUtils;
import com.alriza.utils.StringsUtils;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.uiUtils.BasicUiUtils;
import com.alriza.utils.commonUtils.urlUtils.BasicUrlUtils;
import com.alriza.utils.commonUtils.urlUtils.HttpUtils;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.alriza.utils.db.DBAdapter;
import com.alriza.utils.ui.AlwaysMarqueeTextView;
import com.alriza.utils.ui.GestureHelper;
import com.alriza.utils.ui.modifysys.PagerTitleStrip;
import com.alriza.utils.ui.modifysys.ViewPager;
import com.alriza.utils.ui.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.security.SecureRandom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTime extends SherlockActivity{
	/**
	 * What-codes 1 and 2 for handlerBus and expandItemHandler; in handlerBus, 1 only hides
	 * progress and 2 applies a result to the MT list.
	 */
	public static final int MESSAGETYPE_01 = 0x01;
	public static final int MESSAGETYPE_02 = 0x02;
	public static String[] busInfo = null;
	
	private LayoutInflater mInflater;
	private ProgressDialog proDialog;
	
	private ImageView bus_num_image;
	private TextView bus_num,bus_start_end,bus_type;
	private AlwaysMarqueeTextView bus_start_time,bus_end_time;
	
	private String bus_start_str,bus_end_str,bus_start_end_str,bus_type_str,bus_start_time_str,bus_end_time_str;
	private String line1,line2,itemId,ifcollect;
	/**
	 * if_collect becomes 1 when the screen was opened from a favourite; searchLocation is the
	 * group whose child row getChildView last filled, and -1 forces the next child draw to refill.
	 */
	private int  if_collect = 0,searchLocation = -1;
	/**
	 * lastSearchStationId holds the expanded group's position plus one, or "0" for none, so
	 * collapse calls pass it minus one; example: with group 6 expanded it holds "7".
	 */
	private String searchStationId = "0",lastSearchStationId = "0";
	/**
	 * searchStationSeq is the selected station's sequence number, read as a 1-based group position
	 * for MT; stationPosition is copied from the clicked row.
	 */
	private String searchStationSeq = "0",stationName,lastBus,stationId = "",stationPosition = "0";
	/**
	 * flag names the direction of the page in use, "MT" for the first page and "MO" for the
	 * second; receiveParam replaces the initial flag and routeNo with values from the intent.
	 */
	private String flag = "MT",routeNo = "316",segmentId = "",return_message="";
	/**
	 * Segment ids per direction, set by getDataFromLocal; they are equal when the route has one
	 * segment, and handlers compare them to choose how to turn a sequence number into an MO group
	 * position.
	 */
	private String segmentIdLine1 = "",segmentIdLine2 = "";
	private String isSearched = "0";
	
	private HashMap<String, String> map = null;
	private ViewPager listViewPager;//滑动ViewPager
    private ListPageViewerAdapter listPageViewerAdapter;
    PagerTitleStrip pagerTabStrip;
    
	private ExpandableListView busRouteListviewMt = null,busRouteListviewMo = null;
	private RouteLineAdapter routeLineAdapterMt,routeLineAdapterMo;
	private ArrayList<HashMap<String, String>> stations = null; 
	/**
	 * Every station of the route, tagged with a direction; getBusRouteSeparate splits it into
	 * busRouteListMt and busRouteListMo, and because the adapters keep references to those two
	 * list objects, they are cleared and refilled in place rather than replaced.
	 */
	private List<HashMap<String, String>> busRouteList = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> busRouteListMt = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> busRouteListMo = new ArrayList<HashMap<String, String>>();
	/**
	 * Arrivals for the selected station, of which at most two are displayed; worker threads
	 * replace it only through runOnUiThread, and both adapters report one child per group exactly
	 * when it is non-empty.
	 */
	private List<HashMap<String, String>> busDataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Ads for the selected station, assigned from worker threads; getAdInfo returns an empty list
	 * on failure.
	 */
	private List<HashMap<String, String>> adDataList = new ArrayList<HashMap<String, String>>();
	private List<View> pageViewerList = new ArrayList<View>();
	
	private ArrayList<ArrayList<HashMap<String,String>>> busDetail = new ArrayList<ArrayList<HashMap<String,String>>>();
	/**
	 * The child row view most recently returned by getChildView; handlerBus refills it directly
	 * with getBusInfoDetail, which throws while it is still null, and that exception is caught
	 * there.
	 */
	private View globalView = null;
	/**
	 * groupCountMt is written by the MT adapter's getGroupCount and subtracted when a sequence
	 * number is converted into an MO group position; it stays 0 until the MT list has been
	 * counted.
	 */
	private int groupCountMt = 0,groupCountMo = 0;
	private View[] childViews = new View[1024];
	/**
	 * refreshState is 2 after setup or a station click, 1 while the refresh icon's request runs,
	 * and 0 once handlerBus has applied a result; getGroupView reads it together with ifProgress.
	 */
	private int refreshState = 0;
	TextView realInfoTextView;
	
	private BusInfoFav searchBusInfoFav = new BusInfoFav();
	private int ifFavedStates = 0;
	private DBAdapter dbAdapter;
	
	GestureHelper gh;
	/**
	 * When nonzero, a ProgressDialog is shown along with progressBar, and each place that hides
	 * progress dismisses it under the same test; proDialog is created only in those nonzero
	 * branches.
	 */
	int isDialog = 0;
	
	private int tempSearchPosition = 0;
	
	private SmoothProgressBar progressBar;
	int screenWidth = 0;
	int isRefresh = 0;
	int isMtIntState = 0;
	int busListSize = 0;
	/**
	 * Set to 1 by handlerBus once a result is applied; getGroupView then clears the searched
	 * group's refresh animation and resets it to 0.
	 */
	int ifProgress = 0;
	
	/**
	 * Base delay in milliseconds for posting handlerBus messages after a fetch; searchCollect
	 * waits twice this.
	 */
	final int handlerDelayTime = 1000;
	/**
	 * 1 after getBusInfo failed or got no bus array; while it is 1, clicking the expanded group
	 * fetches again instead of collapsing it.
	 */
	int isNoBus = 0;
	private View currentGroupView;
    private ImageView[] groupViewImageViews;
    private int[] groupViewids;
	
	/**
	 * The order matters: views must be found before receiveParam writes to them, and loadData
	 * needs routeNo from the intent. loadData only posts to proDialogHandler, so initData and the
	 * page titles run after onCreate returns, by which point screenWidth below is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.d("time--------" + System.currentTimeMillis());
		setActionBar();
		setContentView(R.layout.realtime_bus);
		mInflater = LayoutInflater.from(this);
		findViewById();
		onClickListener();
		receiveParam();
		loadData();
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		// Without a network connection, the keyboard is hidden and BasicUrlUtils.checkAndSetNet is
		// called with this activity; the local database load above has already run.
		if(!BasicUrlUtils.checkNetwork(this)){
			BasicUiUtils.hiddenKeyboard(getClass(),this,this);
			BasicUrlUtils.checkAndSetNet(RealTime.this);
        }
		Logs.d("time--------" + System.currentTimeMillis());
	}
	
	private void setActionBar() {
		ActivityUtils.setActionBar(this, "\u5b9e\u65f6\u67e5\u8be2");
	}
	
	/**
	 * The action bar home item closes the screen; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * This no-argument method is separate from Activity.findViewById(int), which its body calls.
	 * Besides looking up views, it sets refreshState to 2 and styles the tab strip; the fling
	 * listener only logs.
	 */
	private void findViewById() {
		refreshState = 2;
		bus_num = (TextView)findViewById(R.id.bus_num);
		bus_num_image = (ImageView)findViewById(R.id.bus_num_image);
		bus_start_end = (TextView)findViewById(R.id.bus_start_end);
		bus_type = (TextView)findViewById(R.id.bus_type);
		bus_start_time = (AlwaysMarqueeTextView)findViewById(R.id.bus_start_time);
		bus_end_time = (AlwaysMarqueeTextView)findViewById(R.id.bus_end_time);
		listViewPager = (ViewPager)findViewById(R.id.myviewpager);
	    pagerTabStrip= (PagerTitleStrip)findViewById(R.id.pagertab);
		pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
	    pagerTabStrip.setTextColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.three9));
	    pagerTabStrip.setBackgroundColor(getResources().getColor(R.color.greyline));
	    Logs.d("spacing---" + pagerTabStrip.getTextSpacing() + "   " + pagerTabStrip.getWidth());
	    
		gh = new GestureHelper(this);
		gh.setOnFlingListener(new GestureHelper.OnFlingListener() {
			@Override
			public void OnFlingRight() {
				Logs.d("right");
			}
			@Override
			public void OnFlingLeft() {
				Logs.d("left");
			}
		});
		
		realInfoTextView = (TextView)findViewById(R.id.realInfoTextView);
		progressBar = (SmoothProgressBar)findViewById(R.id.realInfoProgressBar);
	}
	
	private void onClickListener() {
		// On a page change, the list on the page being left collapses its expanded group, and
		// lastSearchStationId and searchLocation reset so the next click and child draw start
		// fresh. flag and segmentId follow the new direction, and ifcollect keeps "collect" or is
		// otherwise cleared.
		listViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				if(position == 1){
					if(!ifcollect.equals("collect")){
						ifcollect = "";
					}
					flag = "MO";
					searchLocation = -1;
					// The MT list may not exist yet, and lastSearchStationId "0" gives group -1;
					// any exception is only logged.
					try {
						busRouteListviewMt.collapseGroup(BasicUtils.convertStringToInt(lastSearchStationId) - 1);
					} catch(Exception e) {
						e.printStackTrace();
						Logs.e(e, "");
					}
					lastSearchStationId = "0";
					segmentId = segmentIdLine2;
					listViewPager.setCurrentItem(1);
				}else if(position == 0){
					if(!ifcollect.equals("collect")){
						ifcollect = "";
					}
					flag = "MT";
					
					try {
						busRouteListviewMo.collapseGroup(BasicUtils.convertStringToInt(lastSearchStationId) - 1);
					} catch(Exception e) {
						e.printStackTrace();
						Logs.e(e, "");
					}
					lastSearchStationId = "0";
					searchLocation = -1;
					listViewPager.setCurrentItem(0);
					segmentId = segmentIdLine1;
				}
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			public void onPageScrollStateChanged(int state) {
				
			}
		});		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Requires intent extras; without a bundle, the first getString call throws. An empty
	 * direction falls back to "MT", and the group icon changes only for "gj" or "jy". The adapter
	 * is attached later in initData, and for favourites searchCollect selects the page again.
	 */
	private void receiveParam() {
		itemId = getIntent().getExtras().getString("itemId");
		ifcollect = getIntent().getExtras().getString("Collect");
		flag = getIntent().getExtras().getString("direct");
		if(flag.equals("")){
			flag = "MT";
		}
		stationName = getIntent().getExtras().getString("StationName");
		stationId = getIntent().getExtras().getString("StationId");
		Logs.d("ss" + stationId + "   " + flag);
		segmentId = getIntent().getExtras().getString("segmentid");
		searchStationSeq = getIntent().getExtras().getString("searchStationSeq");
		routeNo = getIntent().getExtras().getString("routeId");
		// The shared favourite record starts with the intent's station; station clicks later
		// replace these two values.
		searchBusInfoFav.setStationName(stationName);
		searchBusInfoFav.setStationId(stationId);
		bus_start_end.setText("");
		bus_type.setText("");
		bus_start_time.setText("");
		bus_end_time.setText("");
		try {
			// isSearched is read inside a try, so a failure only logs.
			isSearched = getIntent().getExtras().getString("isSearched");
			Logs.d("issearched-----" + isSearched);
		} catch(Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		
		bus_num.setText(getIntent().getExtras().getString("routeName"));
		
		if("gj".equals(getIntent().getExtras().getString("groupname")))
			bus_num_image.setImageResource(R.drawable.ico_gj2x);
		else if("jy".equals(getIntent().getExtras().getString("groupname")))
			bus_num_image.setImageResource(R.drawable.ico_jowin2x);
		
		if(ifcollect.equals("collect"))
			if_collect = 1;
		if(flag.equals("MT"))
			listViewPager.setCurrentItem(0);
		else
			listViewPager.setCurrentItem(1);
	}
	
	/**
	 * Runs from proDialogHandler after loadData, so getDataFromLocal has already filled the header
	 * fields. addPageViewer must run before the adapter is set, because getCount reads
	 * pageViewerList; searchCollect then starts the favourite lookup, if any.
	 */
	public void initData() {
		bus_start_end.setText(bus_start_end_str);
		bus_type.setText(bus_type_str);
		// The leading spaces pad the marquee text; a TextView's marquee scrolls once the view is
		// selected, which the next line does.
		bus_start_time.setText("        " + bus_start_time_str);
		bus_end_time.setText("        " + bus_end_time_str);
		bus_start_time.setSelected(true);
		addPageViewer();
		
		listPageViewerAdapter = new ListPageViewerAdapter();
        listViewPager.setAdapter(listPageViewerAdapter);
        Logs.d("listViewPager" + listPageViewerAdapter.getCount());
		
        searchCollect();

		isRefresh = 0;
	}
	
	/**
	 * Acts only when the screen was opened from a favourite: it shows progress, selects the page
	 * for flag and queries the stored station, using the segment id from the intent rather than
	 * the one getDataFromLocal picked.
	 */
	private void searchCollect() {
		if(ifcollect.equals("collect")){
			if(isDialog != 0){
				proDialog = ProgressDialog.show(RealTime.this, "", "正在加载数据，请稍候...", true, true);
			}
			progressBar.setVisibility(View.VISIBLE);
			if(flag.equals("MO"))
				listViewPager.setCurrentItem(1);
			else if(flag.equals("MT"))
				listViewPager.setCurrentItem(0);
			searchStationId = stationId;
			segmentId = getIntent().getExtras().getString("segmentid");
            
			new Thread() {
				public void run() {
					super.run();
					try {
						sleep(200);
					} catch(Exception e) {
						e.printStackTrace();
						Logs.e(e, "");
					}
					List<HashMap<String, String>> tempLists = new ArrayList<HashMap<String, String>>();
					tempLists = getBusInfo(routeNo, searchStationId);
					final List<HashMap<String, String>> busList;
					// A reply is kept only when its first entry's seq equals searchStationSeq, so
					// arrivals for another station are dropped; example: searchStationSeq "5"
					// keeps a list starting with seq "5" and discards one starting with "4".
					// getBusInfo fills a missing seq with searchStationSeq, so such replies pass.
					if(tempLists!=null&&tempLists.size()>0&&tempLists.get(0).get("seq").equals(searchStationSeq))
					busList = tempLists;
					else
					busList = new ArrayList<HashMap<String, String>>();
					// the list the adapters render changes on the UI thread only
					runOnUiThread(new Runnable() {
						public void run() {
							busDataList = busList;
						}
					});
					Logs.d(routeNo + "   " + searchStationId + "   " + flag);
					Logs.d(busList.size() + "   busdatalist   " + flag);
					// The runnable above was queued with no delay before this message, which is
					// delayed by two seconds, so busDataList is already replaced when handlerBus
					// handles code 3 (MO) or 2 (MT).
					if(flag.equals("MO")){
						BasicUtils.sendMessageHandlerDelay(handlerBus, 3,handlerDelayTime * 2);
					}else if(flag.equals("MT")){
						BasicUtils.sendMessageHandlerDelay(handlerBus, 2,handlerDelayTime * 2);
					}
					// Ads use segmentIdLine1 unless it is empty; adDataList is assigned whenever
					// this fetch returns, which may be before or after handlerBus renders the
					// child.
					adDataList = getAdInfo((segmentIdLine1.equals("") ? segmentIdLine2 : segmentIdLine1), searchStationId);
					
					// Progress hides two seconds after the ad fetch returns.
					BasicUtils.sendMessageHandlerDelay(proDialogHandler, 2,handlerDelayTime * 2);
				}
			}.start();
        }
	}
    
    /**
     * Wires the group click for one direction's list. A click records the station in the shared
     * search fields, then either collapses the already expanded group or fetches arrivals on a
     * worker thread; returning true stops ExpandableListView from expanding or collapsing by
     * itself, leaving that to handlerBus.
     */
    private void initPageViewerData(final ExpandableListView expandableListView, final List<HashMap<String, String>> busRouteList, final boolean isMt) {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Logs.d("temp---" + tempSearchPosition + "   " + groupPosition);
				realInfoTextView.setVisibility(View.GONE);
				Logs.d("tempstation----" + tempSearchPosition + "   " + groupPosition);
					isRefresh = 0;
					tempSearchPosition = groupPosition + 1;
					searchStationId = busRouteList.get(groupPosition).get("station_id");
					Logs.d("ttt" + searchStationId);
					searchStationSeq = busRouteList.get(groupPosition).get("station_seq");
					stationName = busRouteList.get(groupPosition).get("station_name");
					stationId = busRouteList.get(groupPosition).get("station_id");
			        searchBusInfoFav.setStationId(searchStationId);
					searchBusInfoFav.setStationName(stationName);
					stationPosition = busRouteList.get(groupPosition).get("station_position");
					if(isMt){
						refreshState = 2;
					}else{
						refreshState = 2;
					}
					Logs.d("ggg--" + lastSearchStationId + "  " + groupPosition + "   " + busRouteList.get(groupPosition).get("station_position"));
					currentGroupView = v;
					// clicking the already expanded group collapses it
					if(BasicUtils.convertStringToInt(lastSearchStationId) - groupPosition == 1 && isNoBus == 0){
						// Taken when the clicked group is the expanded one: lastSearchStationId
						// stores the expanded position plus one, so with group 3 expanded it is
						// "4" and 4 - 3 == 1. After a failed fetch (isNoBus 1), the same click
						// fetches again.
						BasicUtils.sendMessageHandler(handlerBus, isMt ? 5 : 6);
					}else{
						if(isDialog != 0){
							proDialog = ProgressDialog.show(RealTime.this, "", "正在加载数据，请稍候...", true, true);
						}
						progressBar.setVisibility(View.VISIBLE);
						new Thread() {
							public void run() {
								super.run();
								// Codes 21 and 22 redraw this direction's list before the fetch;
								// busDataList still holds the previous result at this point.
								BasicUtils.sendMessageHandler(handlerBus, isMt ? 21 : 22);
								isNoBus = 0;
								List<HashMap<String, String>> tempLists = new ArrayList<HashMap<String, String>>();
								tempLists = getBusInfo(routeNo, searchStationId);
								final List<HashMap<String, String>> busList;
								// Same seq filter as in searchCollect: a reply whose first seq
								// differs from the clicked station's is replaced by an empty list.
								if(tempLists!=null&&tempLists.size()>0&&tempLists.get(0).get("seq").equals(searchStationSeq))
								busList = tempLists;
								else
								busList = new ArrayList<HashMap<String, String>>();
								// the list the adapters render changes on the UI thread only
								runOnUiThread(new Runnable() {
									public void run() {
										busDataList = busList;
									}
								});
								Logs.d(busList.size() + "   busdatalist");
								// Only a non-empty result expands the group (code 2 or 3 after one
								// second) and triggers an ad fetch; failures that getBusInfo
								// reports itself reach the info bar through alertDialogHandler.
								if(busList.size() > 0){
									BasicUtils.sendMessageHandlerDelay(handlerBus, isMt ? 2 : 3,handlerDelayTime);
									adDataList = getAdInfo((segmentIdLine1.equals("") ? segmentIdLine2 : segmentIdLine1), searchStationId);
								}
								// Progress hides after one second either way.
								BasicUtils.sendMessageHandlerDelay(proDialogHandler, 2,handlerDelayTime);
							}
						}.start();
					}
				// Records a statistics event for each station click.
				StatService.onEvent(RealTime.this, "table_mode_detail", "列表模式站点详情查询");
				return true;
			}
        });
    }
    /**
     * Relays a code after one second: 1 becomes handlerBus 2 or 3 by flag, and 2 becomes
     * handlerBus 4; other codes are ignored.
     */
    Handler refreshCircularHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case 1:
				BasicUtils.sendMessageHandlerDelay(handlerBus, flag.equals("MT") ? 2 : 3,handlerDelayTime);
				break;
			case 2:
				BasicUtils.sendMessageHandlerDelay(handlerBus, 4,handlerDelayTime);
				break;
			}
		}
	};
	
	/**
	 * Applies fetch results and list changes on the main thread, where it was created with the
	 * activity, so worker threads post here instead of touching views. Codes: 1 hides progress, 2
	 * and 3 show a result in the MT or MO list, 4 and 7 redraw both after a refresh, 5 and 6
	 * collapse, 9 and 11 position a favourite, and 21 and 22 redraw one list. The outer try logs
	 * any exception, which ends that message's handling early.
	 */
	private Handler handlerBus = new Handler(){
		public void handleMessage(Message message) {
			try{
				Logs.d("message--" + message.what);
				switch (message.what) {
				case MESSAGETYPE_01:
					if (isDialog != 0) {
						proDialog.dismiss();
					}
					progressBar.setVisibility(View.GONE);
					break;
				case MESSAGETYPE_02:
					Logs.d(searchStationId + "  searchStationid  " + searchStationSeq + "  searchstationseq  ");
					listViewPager.setCurrentItem(0);
					try {
						// globalView is null until a child row has been drawn; the exception is
						// logged and the list updates still run.
						getBusInfoDetail(globalView);
						Logs.d("globalview  " + globalView.getId());
					} catch(Exception e) {
						Logs.e(e, "");
					}
					refreshState = 0;
					// Collapses the previous group, then expands group searchStationSeq - 1 when
					// data arrived; example: searchStationSeq "7" expands group 6, and
					// lastSearchStationId becomes "7" below.
					busRouteListviewMt.collapseGroup(BasicUtils.convertStringToInt(lastSearchStationId) - 1);
					routeLineAdapterMt.notifyDataSetChanged();
					routeLineAdapterMt.notifyDataSetInvalidated();
					isMtIntState = 0;
						busRouteListviewMt.setSelectedGroup(BasicUtils.convertStringToInt(searchStationSeq) - 1);
						if(busDataList != null && busDataList.size() > 0){
							busRouteListviewMt.expandGroup(BasicUtils.convertStringToInt(searchStationSeq) - 1);
							// smoothScrollToPositionFromTop exists from API level 11; older
							// systems jump by selection instead.
							if (TripleDESTest.judgeVerionOfSdk() >= 11) {
								busRouteListviewMt.smoothScrollToPositionFromTop(BasicUtils.convertStringToInt(searchStationSeq) - 1,0);
			    			 }else{
			    				 busRouteListviewMt.setSelectedGroup(BasicUtils.convertStringToInt(searchStationSeq) - 1);
			    			 }
		    			}
					ifProgress = 1;
					lastSearchStationId = searchStationSeq;
					if (isDialog != 0) {
						proDialog.dismiss();
					}
					progressBar.setVisibility(View.GONE);
					break;
				case 3: {
					refreshState = 0;
					try {
						getBusInfoDetail(globalView);
						Logs.d("globalview  " + globalView.getId());
					} catch(Exception e) {
						Logs.e(e, "");
					}
					String seq = searchStationSeq;
					// MO group position: with two segments, adding busRouteListMt.size() here and
					// subtracting groupCountMt (the same count once the MT adapter has measured
					// it) cancel out, leaving searchStationSeq - 1. With one segment,
					// searchStationSeq is used as is, minus groupCountMt. Example, one segment
					// with 12 MT stations: seq "15" gives group 15 - 1 - 12 = 2.
					if (!segmentIdLine2.equals(segmentIdLine1)) {
						seq = (BasicUtils
								.convertStringToInt(searchStationSeq)
								+ busRouteListMt.size()) + "";
					}
					Logs.d(searchStationId + "  searchStationid  " + seq + "  searchstationseq    busRouteListMt  " + busRouteListMt.size() + "   " + groupCountMt);
					listViewPager.setCurrentItem(1);
					busRouteListviewMo.collapseGroup(BasicUtils.convertStringToInt(lastSearchStationId) - 1);
					routeLineAdapterMo.notifyDataSetChanged();
					routeLineAdapterMo.notifyDataSetInvalidated();
					if (!segmentIdLine2.equals(segmentIdLine1)) {
						seq = (BasicUtils
								.convertStringToInt(searchStationSeq)
								+ busRouteListMt.size()) + "";
					}
						if(busDataList != null && busDataList.size() > 0){
							busRouteListviewMo.expandGroup(BasicUtils.convertStringToInt(seq) - 1 - groupCountMt);
							if (TripleDESTest.judgeVerionOfSdk() >= 11) {
								busRouteListviewMo.smoothScrollToPositionFromTop(BasicUtils.convertStringToInt(seq) - 1 - groupCountMt,0);
			    			 }else{
			    				 busRouteListviewMo.setSelection(BasicUtils.convertStringToInt(seq) - 1 - groupCountMt);
			    			 }
						}
					ifProgress = 1;
					isMtIntState = 1;
					// Stores the MO group position plus one, e.g. "3" for group 2, matching the
					// collapse arithmetic used on the next click.
					lastSearchStationId = (BasicUtils.convertStringToInt(seq) - groupCountMt) + "";
					if (isDialog != 0) {
						proDialog.dismiss();
					}
					progressBar.setVisibility(View.GONE);
					break;
				}
				// Posted by refreshBusData: refills the last child row and redraws both lists
				// without changing which group is expanded.
				case 4:
					try {
						try {
							getBusInfoDetail(globalView);
							Logs.d("globalview  " + globalView.getId());
						} catch(Exception e) {
							Logs.e(e, "");
						}
						refreshState = 0;
						routeLineAdapterMo.notifyDataSetChanged();
						routeLineAdapterMo.notifyDataSetInvalidated();
						routeLineAdapterMt.notifyDataSetChanged();
						routeLineAdapterMt.notifyDataSetInvalidated();
						ifProgress = 1;
					}catch(Exception e){
						Logs.e(e.getMessage(), "");
					}
					if (isDialog != 0) {
						proDialog.dismiss();
					}
					progressBar.setVisibility(View.GONE);
					break;
				// 5 and 6 collapse the expanded group of MT or MO and clear lastSearchStationId;
				// getBusInfo posts them on failure.
				case 5:
					busRouteListviewMt.collapseGroup(BasicUtils.convertStringToInt(lastSearchStationId) - 1);
					lastSearchStationId = "0";
					break;
				case 6:
					busRouteListviewMo.collapseGroup(BasicUtils.convertStringToInt(lastSearchStationId) - 1);
					lastSearchStationId = "0";
					break;
				// Posted one second after the refresh icon is tapped, independently of when the
				// refresh fetch finishes.
				case 7:
					routeLineAdapterMo.notifyDataSetChanged();
					routeLineAdapterMo.notifyDataSetInvalidated();
					routeLineAdapterMt.notifyDataSetChanged();
					routeLineAdapterMt.notifyDataSetInvalidated();
					if (isDialog != 0) {
						proDialog.dismiss();
					}
					progressBar.setVisibility(View.GONE);
					break;
				// Favourite opened in MT: selects the stored station's group. Setting ifcollect to
				// "false" means later page changes clear it to "" and recreated pages no longer
				// post this code.
				case 9:
					try {
						Logs.d(searchStationSeq + "   sss   " + searchStationId);
						listViewPager.setCurrentItem(0);
						busRouteListviewMt.setSelectedGroup(BasicUtils.convertStringToInt(searchStationSeq)-1);
					} catch(Exception e) {
						e.printStackTrace();
						Logs.e(e, "");
					}
					ifcollect = "false";
					break;
				// MO counterpart of code 9, with the same sequence-to-group conversion as code 3.
				case 11:
					try {
						listViewPager.setCurrentItem(1);
						String seq = searchStationSeq;
						if (!segmentIdLine2.equals(segmentIdLine1)) {
							seq = (BasicUtils
									.convertStringToInt(searchStationSeq)
									+ busRouteListMt.size()) + "";
						}
						Logs.d(searchStationId + "  searchStationid  " + seq + "  searchstationseq    busRouteListMt  " + busRouteListMt.size() + "   " + groupCountMt);
						busRouteListviewMo.setSelectedGroup(BasicUtils.convertStringToInt(seq)-1-groupCountMt);
					} catch(Exception e) {
						e.printStackTrace();
						Logs.e(e, "");
					}
					ifcollect = "false";
					break;
				// 21 and 22 redraw the MT or MO list before a station fetch.
				case 21:
					routeLineAdapterMt.notifyDataSetChanged();
					routeLineAdapterMt.notifyDataSetInvalidated();
					break;
				case 22: {
					String seq = searchStationSeq;
					if (segmentIdLine2.equals(segmentIdLine1)) {
						seq = (BasicUtils
								.convertStringToInt(searchStationSeq)
								- busRouteListMt.size()) + "";
					}
					routeLineAdapterMo.notifyDataSetChanged();
					routeLineAdapterMo.notifyDataSetInvalidated();
					break;
				}
				default:break;
				}
			}catch(Exception e){
				Logs.e(e, "");
			}
		}
	};
	
	/**
	 * Hides the info bar; showErrorInfo posts here two seconds after showing a message.
	 */
	Handler infoHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			realInfoTextView.setVisibility(View.GONE);
		};
	};
	
	/**
	 * 1 builds the pages through initData (posted by loadData); 2 hides progress.
	 */
	private Handler proDialogHandler = new Handler() {
        public void handleMessage(Message message) {
        	switch (message.what){
        	case 1:
        		initData();
        		break;
        	case 2:
        		if(isDialog != 0){
        			proDialog.dismiss();
				}
        		progressBar.setVisibility(View.GONE);
    		break;
        }
	       };
	};
	
	/**
	 * Expands and scrolls to the searched station: 1 for MT using searchStationSeq - 1, 2 for MO
	 * using the conversion in handlerBus code 3. The group expands even when busDataList is empty,
	 * but scrolling happens only with data.
	 */
	Handler expandItemHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGETYPE_01:
				busRouteListviewMt.expandGroup(BasicUtils.convertStringToInt(searchStationSeq) - 1);
				if(busDataList.size() > 0){
					if (TripleDESTest.judgeVerionOfSdk() >= 11) {
						busRouteListviewMt.smoothScrollToPositionFromTop(BasicUtils.convertStringToInt(searchStationSeq) - 1,0);
		    		}else{
		    			busRouteListviewMt.setSelection(BasicUtils.convertStringToInt(searchStationSeq) - 1);
		    		 }
				}
				break;
			case MESSAGETYPE_02: {
				String seq = searchStationSeq;
				if (!segmentIdLine2.equals(segmentIdLine1)) {
					seq = (BasicUtils
							.convertStringToInt(searchStationSeq)
							+ busRouteListMt.size()) + "";
				}
				busRouteListviewMo.expandGroup(BasicUtils.convertStringToInt(seq) - 1 - groupCountMt);
				if(busDataList.size() > 0){
					if (TripleDESTest.judgeVerionOfSdk() >= 11) {
						busRouteListviewMo.smoothScrollToPositionFromTop(BasicUtils.convertStringToInt(seq) - 1 - groupCountMt,0);
		    		}else{
		    			busRouteListviewMo.setSelection(BasicUtils.convertStringToInt(seq) - 1 - groupCountMt);
		    		}
				}
				break;
			}
			}
		};
	};
	
	/**
	 * Toasts for reply problems: code 1 is posted by getBusInfo when the decrypted reply is
	 * "over_time" and by initExpandableList, and shows a toast inside a try whose catch shows the
	 * database message; other codes show the database message directly.
	 */
	Handler refreshHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				try{
					Toast.makeText(RealTime.this, "", Toast.LENGTH_LONG).show();
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(RealTime.this, "您的数据库文件有损坏，请重新下载线路信息", Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == 2){
				Toast.makeText(RealTime.this, "您的数据库文件有损坏，请重新下载线路信息~", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(RealTime.this, "您的数据库文件有损坏，请重新下载线路信息~~", Toast.LENGTH_LONG).show();
			}
		};
	};
	
	/**
	 * Shows the Bundle's "message" string in the info bar for two seconds: code 1, used for
	 * network failures, colours it with R.color.oranged; code 2, used for a server error text,
	 * with R.color.purpled.
	 */
	private Handler alertDialogHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try{
					showErrorInfo(msg.getData().getString("message"));
					realInfoTextView.setBackgroundColor(getResources().getColor(R.color.oranged));
				}catch(Exception e){
					e.printStackTrace();
					Logs.e(e, "");
				}
				break;
			case 2:
				try{
					showErrorInfo(msg.getData().getString("message"));
					realInfoTextView.setBackgroundColor(getResources().getColor(R.color.purpled));
				}catch(Exception e){
					e.printStackTrace();
					Logs.e(e, "");
				}
				break;
			}
		};
	};
	
	/**
	 * Fills one child row from busDataList and adDataList. Only sizes 0, 1 and 2 have branches:
	 * with 0, the views keep their previous text and only busListSize is set, and with more than
	 * two entries nothing here changes. One bus hides the second cell and its divider; two buses
	 * show both.
	 */
	public void getBusInfoDetail(View view) {
		TextView busNameOne = (TextView) view.findViewById(R.id.busNoOne);
		TextView remainBusOne = (TextView) view.findViewById(R.id.remainBusOne);
		TextView stationNameOne = (TextView) view.findViewById(R.id.stationNameOne);		
		TextView busNameTwo = (TextView) view.findViewById(R.id.busNoTwo);
		TextView remainBusTwo = (TextView) view.findViewById(R.id.remainBusTwo);
		TextView stationNameTwo = (TextView) view.findViewById(R.id.stationNameTwo);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.busDetailInfo);
		RelativeLayout busCell2 = (RelativeLayout) view.findViewById(R.id.busCell2);
		ImageView real_time_child_item_line = (ImageView)view.findViewById(R.id.real_time_child_item_line);
		
		TextView adTextViewFirst = (TextView)view.findViewById(R.id.result_ad_first);
		TextView adTextViewSecond = (TextView)view.findViewById(R.id.result_ad_two);
		ImageView real_time_child_item_line_ad = (ImageView)view.findViewById(R.id.real_time_child_item_line_ad);
		LinearLayout real_time_child_item_space_ad = (LinearLayout)view.findViewById(R.id.real_time_child_item_space_ad);
		Logs.d(busDataList.size() + "   busDataList.size()");
			
		if(busDataList.size() ==0){
			busListSize = 0;
		}else if (busDataList.size() == 1) {
			busNameOne.setText(busDataList.get(0).get("car_num"));
			remainBusOne.setText(" 还有 " + busDataList.get(0).get("station_count_remain") + " 站");
			stationNameOne.setText(busDataList.get(0).get("current_station_name")+ "（ " + busDataList.get(0).get("time_to_there") + " 到达）");
				busCell2.setVisibility(View.GONE);
				linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
				real_time_child_item_line.setVisibility(View.GONE);
				busListSize = 1;
		} else if (busDataList.size() == 2) {
			busNameOne.setText(busDataList.get(0).get("car_num"));
			remainBusOne.setText(" 还有 " + busDataList.get(0).get("station_count_remain") + " 站");
			stationNameOne.setText(busDataList.get(0).get("current_station_name")+ "（ " + busDataList.get(0).get("time_to_there") + " 到达）");
			busNameTwo.setText(busDataList.get(1).get("car_num"));
			remainBusTwo.setText(" 还有 " + busDataList.get(1).get("station_count_remain") + " 站");
			stationNameTwo.setText(busDataList.get(1).get("current_station_name")+ "（ " + busDataList.get(1).get("time_to_there") + " 到达）");
				busCell2.setVisibility(View.VISIBLE);
				linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
				real_time_child_item_line.setVisibility(View.VISIBLE);
				busListSize = 2;
		} 
		
		// Ad clicks open RealtimeAdWebview; the listeners read adDataList when clicked, so they
		// use whatever list is current at that moment.
		if(adDataList != null && adDataList.size() > 0){
			adTextViewFirst.setVisibility(View.VISIBLE);
			real_time_child_item_line_ad.setVisibility(View.VISIBLE);
			real_time_child_item_space_ad.setVisibility(View.VISIBLE);
			adTextViewFirst.setText(adDataList.get(0).get("content"));
			adTextViewFirst.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
		        	intent.setClass(RealTime.this, RealtimeAdWebview.class);
		        	String url = adDataList.get(0).get("content1");
		        	String title = "";
		        	// When the link has a query string, the segment and station are appended, and
		        	// if it also has "&title", the title is the text between the last "&title=" (7
		        	// characters, hence + 7) and the appended "&segmentid". Example:
		        	// "p?a=1&title=Deals" becomes "p?a=1&title=Deals&segmentid=S&stationid=T" with
		        	// title "Deals". Without "?", nothing is appended and the title stays empty.
		        	if(url.contains("?"))
		        		url += "&segmentid="+segmentIdLine1+"&stationid="+stationId;
		        	if(url.contains("?") && url.contains("&title"))
		        	{
		        		title = url.substring(url.lastIndexOf("&title=")+7, url.lastIndexOf("&segmentid"));
		        				Logs.d(url.substring(url.lastIndexOf("&title=")+7, url.lastIndexOf("&segmentid")));
		        	}
		        	Logs.d("title----" + title);
		        	intent.putExtra("url", url);
		        	intent.putExtra("title", title);
		        	Logs.d("url---" + url);
		        	startActivity(intent);
				}
			});
			// The second ad view is made visible and bound only when there are at least two ads.
			if(adDataList != null && adDataList.size() > 1){
				adTextViewSecond.setVisibility(View.VISIBLE);
				adTextViewSecond.setText(adDataList.get(1).get("content"));
				adTextViewSecond.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
			        	intent.setClass(RealTime.this, RealtimeAdWebview.class);
			        	String url = adDataList.get(1).get("content1");
			        	String title = "";
			        	if(url.contains("?"))
			        		url += "&segmentid="+segmentIdLine1+"&stationid="+stationId;
			        	if(url.contains("?") && url.contains("&title"))
			        	{
			        		title = url.substring(url.lastIndexOf("&title=")+7, url.lastIndexOf("&segmentid"));
			        				Logs.d(url.substring(url.lastIndexOf("&title=")+7, url.lastIndexOf("&segmentid")));
			        	}
			        	Logs.d("title----" + title);
			        	intent.putExtra("url", url);
			        	intent.putExtra("title", title);
			        	Logs.d("url---" + url);
			        	startActivity(intent);
					}
				});
			}
		}else if(adDataList == null){
			adTextViewFirst.setVisibility(View.GONE);
			adTextViewSecond.setVisibility(View.GONE);
			real_time_child_item_line_ad.setVisibility(View.GONE);
			real_time_child_item_space_ad.setVisibility(View.GONE);
		}else if(adDataList != null && adDataList.size() == 0){
			adTextViewFirst.setVisibility(View.GONE);
			adTextViewSecond.setVisibility(View.GONE);
			real_time_child_item_line_ad.setVisibility(View.GONE);
			real_time_child_item_space_ad.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * A route loading error shows the network_error text, yet message 1 is posted regardless, so
	 * initData still builds the pages, possibly with empty lists.
	 */
	public void loadData() {
		try {
			initExpandableList();
		} catch (Exception e) {
			showErrorInfo(getResources().getString(R.string.network_error));
			Logs.e(e, "");
		}
		BasicUtils.sendMessageHandler(proDialogHandler,1);
	}
	
	/**
	 * Shows the message; a background thread then sleeps two seconds and posts to infoHandler to
	 * hide it, and an interruption only shortens the wait.
	 */
	private void showErrorInfo(String message) {
		realInfoTextView.setText(message);
		realInfoTextView.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				super.run();
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Logs.e(e, "");
				}
				BasicUtils.sendMessageHandler(infoHandler,1);
			}
		}.start();
	}
	
	/**
	 * An exception from getDataFromLocal leads to refreshHandler code 1 when return_message is
	 * "over_time", and to an alert dialog otherwise.
	 */
	private void initExpandableList() {
		try {
			busRouteList = getDataFromLocal(routeNo);
		} catch (Exception e) {
			if(return_message.equals("over_time")){
				BasicUtils.sendMessageHandler(refreshHandler,1);
			}else{
				new AlertDialog.Builder(this)
					.setPositiveButton(R.string.ok, null)
					.setTitle(R.string.news_notice)
					.setMessage(R.string.net_error)
					.show();
			}
		}
	}

	/**
	 * Re-fetches arrivals for the current station after the refresh icon is tapped. Unlike a
	 * station click, it passes searchStationSeq as the second argument and keeps the reply without
	 * the seq check, then posts handlerBus code 4 after one second.
	 */
	public void refreshBusData() {
		new Thread() {
			public void run() {
				super.run();
				final List<HashMap<String, String>> busList = getBusInfo(routeNo, searchStationSeq);
				// the list the adapters render changes on the UI thread only
				runOnUiThread(new Runnable() {
					public void run() {
						busDataList = busList;
					}
				});
				Logs.d(busList.size() + "   busdatalist");
				BasicUtils.sendMessageHandlerDelay(handlerBus, 4,handlerDelayTime);
			}
		}.start();
	}
	
	/**
	 * Supplies the one or two direction pages from pageViewerList; the ViewPager creates each list
	 * view's adapter on demand in instantiateItem.
	 */
	class ListPageViewerAdapter extends PagerAdapter{
		public int getCount() {
			return pageViewerList.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		/**
		 * Adding the page first puts its layout in the activity's view tree, so the activity-level
		 * findViewById below finds R.id.listMT or R.id.listMO. Each call re-splits the route and
		 * creates a new adapter for that list, and for a favourite whose direction matches, code 9
		 * or 11 positions the list.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViewerList.get(position));//关联到ViewPager中
			Logs.d("instantiateItem  position " + position);
			getBusRouteSeparate();
			
			if(position == 0){
				busRouteListviewMt = (ExpandableListView)findViewById(R.id.listMT);
				busRouteListviewMt.setFastScrollEnabled(false);
				routeLineAdapterMt = new RouteLineAdapter(true);
				busRouteListviewMt.setAdapter(routeLineAdapterMt);
				initPageViewerData(busRouteListviewMt, busRouteListMt, true);
				if(ifcollect.equals("collect") && flag.equals("MT") && busRouteListviewMt != null){
					BasicUtils.sendMessageHandler(handlerBus, 9);
					Logs.d("handler-----");
				}
			}else if(position == 1){
				busRouteListviewMo = (ExpandableListView)findViewById(R.id.listMO);
				busRouteListviewMo.setFastScrollEnabled(false);
				routeLineAdapterMo = new RouteLineAdapter(false);
				busRouteListviewMo.setAdapter(routeLineAdapterMo);
				initPageViewerData(busRouteListviewMo, busRouteListMo, false);
				if(ifcollect.equals("collect") && flag.equals("MO") && busRouteListviewMo != null){
					Logs.d("handler-----");
					BasicUtils.sendMessageHandler(handlerBus, 11);
				}
			}
			return pageViewerList.get(position);
		}

        /**
         * Removes the page view; instantiateItem re-adds the same view object later and builds a
         * new adapter for it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViewerList.get(position));
        }
        
        // Tab title; the text spacing is derived from screen width and title length
        @Override
        public CharSequence getPageTitle(int position) {
        	String temp = position == 0 ? line1 : line2;
        	// A route with only the MT page gets a fixed label instead of line1.
        	if(pageViewerList.size() == 1){
        		temp = "单 程";
        	}
        	// A per-character width guess is chosen by screen-width band, then adjusted for title
        	// length; the tab strip's text spacing is set here as a side effect of asking for the
        	// title.
        	int fixed = 0;
        	if(screenWidth <= 320){
        		fixed = 6;
        	}else if(screenWidth <= 480){
        		fixed = 10;
        	}else if(screenWidth <= 720){
        		fixed = 15;
        	}else if(screenWidth <= 1080){
        		fixed = 20;
        	}else{
        		fixed = 25;
        	}
        	if(temp.length() < 8){
        		fixed -= 4;
        	}else if(temp.length() < 10){
        		fixed -= 2;
        	}
        	if(temp.length() > 12){
        		fixed += 2;
        	}
        	// Example: width 720 and a 9-character title give fixed 15 - 2 = 13, subint 360 - 117
        	// = 243, and spacing 243 * 3 / 5 = 145 with integer division. Long titles on narrow
        	// screens make subint negative.
        	int subint = (screenWidth / 2 - temp.length() * fixed) ;
        	pagerTabStrip.setTextSpacing(subint * 3 / 5);
		    return temp;
        }
	}
	
	/**
	 * Expandable list of one direction's stations. busRouteListInner refers to the same list
	 * object as busRouteListMt or busRouteListMo, so refills by getBusRouteSeparate show up here
	 * without a new adapter.
	 */
	class RouteLineAdapter extends BaseExpandableListAdapter{
		boolean isMt = false;
		List<HashMap<String, String>> busRouteListInner = new ArrayList<HashMap<String, String>>();
		RouteLineAdapter(boolean isMt){
			this.isMt = isMt;
			if(isMt){
				busRouteListInner = busRouteListMt;
			}else{
				busRouteListInner = busRouteListMo;
			}
		}
		
		/**
		 * Counts come straight from the shared fields. The MT adapter also writes groupCountMt
		 * here, which MO position conversions subtract.
		 */
		public int getGroupCount() {
			int temp = 0;
			if(isMt){
				if(busRouteListMt != null && busRouteListMt.size() > 0){
					temp = busRouteListMt.size();
				}
			}else{
				if(busRouteListMo != null && busRouteListMo.size() > 0){
					temp = busRouteListMo.size();
				}
			}
			if(isMt){
				groupCountMt = temp;
			}
			return temp;
		}
		/**
		 * Every group reports one child while busDataList is non-empty and none otherwise; only an
		 * expanded group displays it.
		 */
		public int getChildrenCount(int groupPosition) {
			int temp = 0;
			if(busDataList != null && busDataList.size()>0){
				temp = 1;
			}
			return temp;
		}
		
		public Object getGroup(int groupPosition) {
			// A position beyond the list yields an empty name instead of throwing.
			return groupPosition < busRouteListInner.size() ? busRouteListInner.get(groupPosition).get("station_name") : "";
		}
		
		public Object getChild(int groupPosition, int childPosition) {
				return busDataList.get(childPosition);
		}
		
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		/**
		 * Ids are the positions themselves.
		 */
		public boolean hasStableIds() {
			return true;
		}
		
		/**
		 * Draws a station row: number, name, refresh icon and favourite star. For the searched
		 * group, the refresh animation is cleared once handlerBus has set ifProgress to 1, and for
		 * any other group it is cleared on each draw. Each call queries the favourites DAO twice,
		 * once for searchBusInfoFav and once for this row, and the row result decides the icon.
		 */
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,ViewGroup parent) {
			View view = null;
			AnimationUtils.loadAnimation(RealTime.this,R.anim.refresh_progress);
			if (convertView != null){
				view = convertView;
			}else{
			    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    view = inflater.inflate(R.layout.member_listview, null);
			}
			TextView busNo = (TextView)view.findViewById(R.id.busNumMember);
			TextView stationName = (TextView)view.findViewById(R.id.stationNameMember);
			ImageView refreshImageView = (ImageView)view.findViewById(R.id.refresh_businfo);
			final ImageView collectImageView = (ImageView)view.findViewById(R.id.collect_businfo);
			String tempSearchStationSeq = searchStationSeq;
			
			// For MO, an absolute sequence past the MT count is rebased; example: groupCountMt 12
			// and searchStationSeq "15" give "3", matching group 2.
			if(!isMt && groupCountMt > 0 && BasicUtils.convertStringToInt(searchStationSeq) -1 >= groupCountMt){
				tempSearchStationSeq = (BasicUtils.convertStringToInt(searchStationSeq) - groupCountMt) + "";
			}
			if(BasicUtils.convertStringToInt(tempSearchStationSeq) - 1 == groupPosition){
				if(ifProgress == 0 && refreshState == 1){
					Logs.d("=2~~~~~~" + tempSearchStationSeq + "   " + groupPosition);
				}else if(ifProgress == 0 && refreshState == 0){
					Logs.d("=2~~~~~~" + ifProgress);
					refreshImageView.clearAnimation();
					isRefresh++;
					ifProgress = 0;
				}
				if(ifProgress == 1){
					refreshImageView.clearAnimation();
					ifProgress = 0;
					Logs.d("=2~~~~~~");
				}
			}else if(BasicUtils.convertStringToInt(tempSearchStationSeq) - 1 != groupPosition){
				refreshImageView.clearAnimation();
			}
			// Expanded rows show both icons; collapsed rows hide the refresh icon but keep its
			// space (INVISIBLE) and drop the star (GONE), though a favourited row makes the star
			// visible again below.
			if(isExpanded){
				Logs.d("=2~~~~~~~");
				refreshImageView.setVisibility(View.VISIBLE);
				collectImageView.setVisibility(View.VISIBLE);
			}else{
				refreshImageView.setVisibility(View.INVISIBLE);
				collectImageView.setVisibility(View.GONE);
			}
			if((refreshState==2) && BasicUtils.convertStringToInt(tempSearchStationSeq) - 1 == groupPosition){
				Logs.d("=2~~~~~~");
			}
			// The refresh tap posts handlerBus code 7 after one second and starts refreshBusData,
			// which posts code 4 after its own fetch.
			refreshImageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					refreshState = 1;
					if(isDialog != 0){
						if(!proDialog.isShowing())
							proDialog.show();
					}
					progressBar.setVisibility(View.VISIBLE);	
					isRefresh = 0;
					BasicUtils.sendMessageHandlerDelay(handlerBus, 7,handlerDelayTime);
					refreshBusData();
				}
			});
			int isFavedStates = getCollect("search");
			if(isFavedStates > 0)
				collectImageView.setImageResource(R.drawable.ico_faved2x);
			else 
				collectImageView.setImageResource(R.drawable.ico_fav2x);
			int tempGroupPosition = groupPosition;
			flag.equals("MT");
			try {
				final String tempStationId = busRouteListInner.get(tempGroupPosition).get("station_id");
				final String tempSeq = busRouteListInner.get(tempGroupPosition).get("station_seq");
				final String tempStationName = busRouteListInner.get(tempGroupPosition).get("station_name");
				int tempIsFavedStates = ifCollect(tempSeq,tempStationId);
				if(tempIsFavedStates > 0){
					collectImageView.setImageResource(R.drawable.ico_faved2x);
					collectImageView.setVisibility(View.VISIBLE);
				}else 
					collectImageView.setImageResource(R.drawable.ico_fav2x);
				final String groupPositions = groupPosition + "";
				// setCollect adds the favourite when it is absent and removes an existing one only
				// while the row is expanded; the icon changes only on those outcomes.
				collectImageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Logs.d("temp---" + tempStationName + "   " + tempStationId + "   " + tempSeq);
						int states = setCollect(tempStationName,tempStationId,tempSeq, isExpanded);
						Logs.d(states + " states");
						if(states > 0){
							Logs.d(states + " faved   " + groupPositions);
								collectImageView.setImageResource(R.drawable.ico_faved2x);
						}else if(isExpanded){
							Logs.d(states + " not faved");
							collectImageView.setImageResource(R.drawable.ico_fav2x);
						}
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
				Logs.e(e, "");
			}
			
			if(groupPosition < busRouteListInner.size()){
				stationName.setText(getGroup(groupPosition).toString());
			}
			// Two-digit numbering: positions 0 to 8 show "01" to "09", and position 9 shows "10".
			if(groupPosition > 8){
				busNo.setText("" + (groupPosition + 1));
			}else{
				busNo.setText("0"+ (groupPosition + 1));
			}
			return view;
		}
		
		/**
		 * Returns the single arrivals row. globalView is updated on every call, but
		 * getBusInfoDetail runs only when the group differs from searchLocation, so redraws of the
		 * same group keep their contents until searchLocation is reset to -1.
		 */
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			Logs.d("searchLocation  " + searchStationId + "   " + searchStationSeq + "   " + searchLocation + "  " + groupPosition);
			try {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.member_childitem, null);
				}
				globalView = convertView;
				if (groupPosition != searchLocation) {
					// getChildrenCount reports a child only when busDataList is non-empty, so
					// get(0) has an element here.
					Logs.d(busDataList.get(0).get("station_count_remain") + "   remain");
					getBusInfoDetail(convertView);
					searchLocation = groupPosition;
				}
			} catch(Exception e) {
				e.printStackTrace();
				Logs.e(e.getMessage(), "");
			}
			return convertView;
		}
		
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Rebuilds the MT and MO lists in place from busRouteList by each entry's direction, skipping
	 * any other direction. tempSearchPosition becomes stationId as a number, minus the MT count
	 * for MO.
	 */
	private void getBusRouteSeparate() {
		busRouteListMt.clear();
		busRouteListMo.clear();
		if(busRouteList != null){
			for(int i = 0; i < busRouteList.size(); i++){
				if(busRouteList.get(i).get("direction").equals("MT"))
					busRouteListMt.add(busRouteList.get(i));
				else if(busRouteList.get(i).get("direction").equals("MO"))
					busRouteListMo.add(busRouteList.get(i));
			}
		}
		
		if(flag.equals("MT")){
			tempSearchPosition = BasicUtils.convertStringToInt(stationId);
		}else if(flag.equals("MO")){
			tempSearchPosition = BasicUtils.convertStringToInt(stationId) - busRouteListMt.size();
		}
		Logs.d("separate---" + stationId + "   " + flag + "   " +  busRouteListMt.size());
	}
	
	/**
	 * Returns temp with its first "-" drawn as the arrow icon, upright for position 0 and rotated
	 * 180 degrees otherwise.
	 */
	SpannableString changeSpanString(String temp, int position){
		SpannableString ss = new SpannableString(temp);
		Matrix matrix = new Matrix();
		matrix.postRotate(180);
		Bitmap bitmaporg  = BitmapFactory.decodeResource(getResources(),R.drawable.ico_arrow2x);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmaporg,0,0,bitmaporg.getWidth(),bitmaporg.getHeight(),matrix,true);
		BitmapDrawable bmd = new BitmapDrawable(getResources(), resizedBitmap);
		BitmapDrawable bm = new BitmapDrawable(getResources(), bitmaporg);
		Drawable d = (position == 0 ? bm : bmd);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        // temp must contain "-"; otherwise indexOf returns -1 and setSpan rejects that range.
        Logs.d(temp + "   temp");
        // replace the "-" in the text with the arrow image
        ss.setSpan(imageSpan, temp.indexOf("-"), temp.indexOf("-") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return ss;
	}
	
	/**
	 * Always adds the MT page, and adds the MO page only when some station is tagged MO; it
	 * appends, so it is meant to run once, from initData.
	 */
	private void addPageViewer() {
		View viewMt =LayoutInflater.from(this).inflate(R.layout.layout_listview_mt, null);
		pageViewerList.add(viewMt);
		if(isContainMO()){
			View viewMo =LayoutInflater.from(this).inflate(R.layout.layout_listview_mo, null);
			pageViewerList.add(viewMo);
		}
	}
	
	/**
	 * Stops at the first MO station; an empty route gives false.
	 */
	private boolean isContainMO() {
		boolean temp = false;
		for(int i = 0; i < busRouteList.size(); i++){
			if(busRouteList.get(i).get("direction").equals("MO")){
				temp = true;
				break;
			}
		}
		return temp;
	}
	
	private void openDatabase() {
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();
	}
	/**
	 * A back press without repeat finishes the activity; the method returns false for every key
	 * and does not call super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK &&event.getRepeatCount()== 0){
			finish();
		}
		return false;
	}
	
	/**
	 * Deletes the favourite matching searchBusInfoFav after setting its route name, route id and
	 * current direction.
	 */
	private void cancleCollect() {
		String routeName = getIntent().getExtras().getString("routeName");
		searchBusInfoFav.setDirect(flag);
		searchBusInfoFav.setRouteName(routeName);
		searchBusInfoFav.setRouteId(routeNo);
		BusFavDao.deleteBusFav(this, searchBusInfoFav);
	}
	
	/**
	 * Builds a lookup record from the current direction, route, segmentId and the given row, and
	 * reduces the DAO result to 1 (favourited) or 0; a DAO exception yields 0.
	 */
	private int ifCollect(String tempseq, String tempstationid){
		BusInfoFav busInfoFav = new BusInfoFav();
		String routeName = getIntent().getExtras().getString("routeName");
		busInfoFav.setDirect(flag);
		busInfoFav.setRouteName(routeName);
		busInfoFav.setRouteId(routeNo);
		busInfoFav.setSegmentId(segmentId);
		busInfoFav.setSearchStationSeq(tempseq);
		busInfoFav.setStationId(tempstationid);
		busInfoFav.setDirect_detail(flag.equals("MT") ? line1 : line2);
		
		int isFaved = -1;
		try {
			isFaved = BusFavDao.ifBusInfoFaved(this, busInfoFav);
		} catch(Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		return (isFaved > 0 ? 1 : 0);
	}
	
	/**
	 * Toggles one row's favourite: a count of 0 inserts and returns 1, and a positive count
	 * deletes and returns 0, but only when isexpand is true. Otherwise, including a failed lookup
	 * that leaves -1, nothing changes and -1 is returned.
	 */
	private int setCollect(String name,String id, String seq, boolean isexpand){
		BusInfoFav busInfoFav = new BusInfoFav();
		String routeName = getIntent().getExtras().getString("routeName");
		busInfoFav.setDirect(flag);
		busInfoFav.setRouteName(routeName);
		busInfoFav.setRouteId(routeNo);
		busInfoFav.setStationName(name);
		busInfoFav.setSegmentId(segmentId);
		busInfoFav.setStationId(id);
		busInfoFav.setSearchStationSeq(seq);
		busInfoFav.setDirect_detail(flag.equals("MT") ? line1 : line2);
		
		int isFaved = -1;
		try {
			isFaved = BusFavDao.ifBusInfoFaved(this, busInfoFav);
		} catch(Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		int i = -1;
		if(isFaved == 0) {
			BusFavDao.insertBusFav(this, busInfoFav);
			i = 1;
		} else if(isFaved > 0 && isexpand){
			BusFavDao.deleteBusFav(this, busInfoFav);
			i = 0;
		}
		return i;
	}
	
	/**
	 * Uses the shared searchBusInfoFav, whose station fields come from the last click. "deal"
	 * toggles the record and returns 1 or 0, while "search" only reports 1 or 0; any other method,
	 * or "deal" after a failed lookup, returns -1.
	 */
	private int getCollect(String method){
		int i = -1;
		String routeName = getIntent().getExtras().getString("routeName");
		searchBusInfoFav.setDirect(flag);
		searchBusInfoFav.setRouteName(routeName);
		searchBusInfoFav.setRouteId(routeNo);
		searchBusInfoFav.setSegmentId(segmentId);
		searchBusInfoFav.setSearchStationSeq(searchStationSeq);
		searchBusInfoFav.setDirect_detail(flag.equals("MT") ? line1 : line2);
		
		int isFaved = -1;
		try {
			isFaved = BusFavDao.ifBusInfoFaved(this, searchBusInfoFav);
		} catch(Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		if(method.equals("deal")){
		    if(isFaved > 0) {
				BusFavDao.deleteBusFav(this, searchBusInfoFav);
				i = 0;
			} else if(isFaved == 0) {
				BusFavDao.insertBusFav(this, searchBusInfoFav);
				i = 1;
			}
		}else if(method.equals("search")){
			i = (isFaved > 0 ? 1 : 0);
		}
		return i;
	}
	
	/**
	 * Loads the header texts and line names that initData displays, then builds one map per
	 * station with name, id, direction, sequence and position. The route's segment JSON decides
	 * the direction split; any exception is logged and the stations built so far are returned.
	 */
	public ArrayList<HashMap<String, String>> getDataFromLocal(String routeId) {
		ArrayList<HashMap<String, String>> routeList = new ArrayList<HashMap<String, String>>();  
		try {
			RoutesEntity bus = RoutesDao.getRouteEntityFromRouteName(this, routeId);
			Logs.d("tt---" + bus.getSegmentId());
			bus_start_str = bus.getMainstop();
			bus_end_str = bus.getMinorstop();
			bus_start_end_str = bus.getLine();
			bus_type_str = bus.getPrice();
			bus_start_time_str = bus.getWorktime();
			bus_end_time_str = bus.getWorktime1();
			line1 = bus.getLine1();
			line2 = bus.getLine2();
			JSONArray segmentArray = new JSONArray(bus.getSegmentId());
			Logs.d(segmentArray.length() + "  ");
			if(segmentArray.length() == 1){
				// one segment: stations up to the turnaround stop are MT, the rest MO
				JSONObject segmentJsonObject = segmentArray.getJSONObject(0);
				segmentJsonObject.getString("segment");
				// With one segment, all three ids get the same value, which handlerBus and
				// expandItemHandler treat as the absolute-sequence case.
				segmentId = segmentJsonObject.getString("segment");
				segmentIdLine1 = segmentJsonObject.getString("segment");
				segmentIdLine2 = segmentJsonObject.getString("segment");
				Logs.d("one segment");
				ArrayList<StationsEntity> stationList = StationsDao.getStationsByRouteId(this, routeId);
				Logs.d("stationss---" + stationList.size());
				for(int i = 0; i < stationList.size(); i++)
				{
					Logs.d("stationss---" + stationList.get(i).getStation_id() + "   " + stationList.get(i).getStation_name());
				}
				int stationsSize = stationList.size();
				for(int i = 0; i < stationList.size(); i++)
				{
					StationsEntity stations = stationList.get(i);
					map = new HashMap<String, String>();
					map.put("station_name", "" + stations.getStation_name());
					map.put("station_id", "" + stations.getStation_id());
					map.put("direction", "MT");
					map.put("station_seq", "" + stations.getStation_seq());
					map.put("station_position", "" + stations.getStation_position());
					routeList.add(map);
					// The MT run ends at the first station whose type is one of the listed
					// turnaround markers, that station included. Example: 20 stations with the
					// marker at index 9 give MT indexes 0 to 9 and MO from 10. If no marker
					// appears, stationsSize stays the list size and the MO loop does not run.
					if(stations.getStation_type().equals("返回站") || stations.getStation_type().equals("0") || stations.getStation_type().equals("主站下客站")){
							stationsSize = i;
						break;
					}
				}
				for(int i = stationsSize+1; i < stationList.size(); i++)
				{
					StationsEntity stations = stationList.get(i);
					map = new HashMap<String, String>();
					map.put("station_name", "" + stations.getStation_name());
					map.put("station_id", "" + stations.getStation_id());
					map.put("direction", "MO");
					map.put("station_seq", "" + stations.getStation_seq());
					map.put("station_position", "" + stations.getStation_position());
					routeList.add(map);
					// The MO run stops after the first station matching its end markers, so any
					// stations beyond it are left out.
					if(stations.getStation_type().equals("返回站") || stations.getStation_type().equals("1") || stations.getStation_type().equals("主站下客站"))
						break;
				}
			}else if(segmentArray.length() == 2){
				// Two segments: type "1" sets segmentId and segmentIdLine1, and type "2" sets
				// segmentIdLine2; stations are then tagged MO when their segment matches
				// segmentIdLine2 and MT otherwise. Other array lengths produce no stations.
				for(int i = 0; i < segmentArray.length(); i++)
				{
					JSONObject segmentJsonObject = segmentArray.getJSONObject(i);
					segmentJsonObject.getString("segment");
					String type = segmentJsonObject.getString("type");
					if(type.equals("1")){
						segmentId = segmentJsonObject.getString("segment");
						segmentIdLine1 = segmentJsonObject.getString("segment");
					}else if(type.equals("2")){
						segmentIdLine2 = segmentJsonObject.getString("segment");
					}
					Logs.d("seg  " + segmentIdLine1 + "   " + segmentIdLine2);
				}
				ArrayList<StationsEntity> stationList = StationsDao.getStationsByRouteId(this, routeId);
				for(int i = 0; i < stationList.size(); i++)
				{
					StationsEntity stations = stationList.get(i);
					map = new HashMap<String, String>();
					map.put("station_name", "" + stations.getStation_name());
					map.put("station_id", "" + stations.getStation_id());
					if(stations.getSegment_id().equals(segmentIdLine2))
						map.put("direction", "MO");
					else
						map.put("direction", "MT");
					map.put("station_position", "" + stations.getStation_position());
					map.put("station_seq", stations.getStation_seq());
					routeList.add(map);
				}
				Logs.d("two segment");
				Logs.d("segment1==" + segmentIdLine2 + "segement2==" + segmentIdLine2);
			}
			Logs.d("sgmid---" + segmentId);
			// The shared favourite record takes the chosen segmentId.
			searchBusInfoFav.setSegmentId(segmentId);
		} catch(Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		return routeList;
	}

	/**
	 * Fetches ads with a GET carrying the Unix time in seconds, the segment and the station, and
	 * expects a JSON array of objects with id, title, content and content1. It never returns null:
	 * any failure, including a missing field, returns the entries parsed so far.
	 */
	public ArrayList<HashMap<String, String>> getAdInfo(String segmentId,String stationId) {
		ArrayList<HashMap<String, String>> adList = new ArrayList<HashMap<String, String>>();
		try{
			// 当前的时间戳，unix格式
			long time = System.currentTimeMillis() / 1000;
			String urls = "http://api.transit.example/api/ad.php?a=list&v=android&type=3&time="+time+"&segment="+segmentId+"&station="+stationId;
			String adString = HttpUtils.getResponseFromGetUrl(urls,"","");
			Logs.d(System.currentTimeMillis() + "");
			JSONArray jsonArray = new JSONArray(adString);
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("id", jsonObject.getString("id"));
				hashMap.put("title", jsonObject.getString("title"));
				hashMap.put("content", jsonObject.getString("content"));
				hashMap.put("content1", jsonObject.getString("content1"));
				adList.add(hashMap);
				Logs.d("content    " + jsonObject.getString("content"));
				Logs.d("content1   " + jsonObject.getString("content1"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return adList;
	}
	private String return_info="";
	/**
	 * Runs on worker threads. It requests arrivals for routeNo, the field searchStationSeq and
	 * segmentId, decrypts the reply with TripleDESTest.decrypt and parses a JSON array of buses.
	 * Failures set isNoBus to 1 and post a collapse (5 or 6 by flag) to handlerBus and an info-bar
	 * message to alertDialogHandler after 1.4 seconds; the returned list is never null.
	 */
	public ArrayList<HashMap<String, String>> getBusInfo(String routeNo, String stationId) {
		
		String signature = "";
		// timestamp : 当前的时间戳，unix格式
		long time = System.currentTimeMillis() / 1000;
		Random rand = new SecureRandom();
		// The nonce lies between 1360000000 and 1369999998, since nextInt(9999999) returns 0 to
		// 9999998.
		long random = 1360000000 + rand.nextInt(9999999);
		// 请填写您的密钥
		String key = "YOUR_API_TOKEN";
		// 对密钥(key),时间戳(timestamp),随机串(random)进行字典序排序， 拼接再sha1加密，获得的signature 值
		String str[] = new String[3];
		str[0]=key;
		str[1]=time + "";
		str[2]=random + "";
		Arrays.sort(str, String.CASE_INSENSITIVE_ORDER); 
		String newStr = StringsUtils.SHA1(str[0]+str[1]+str[2]);
		signature = newStr;
		String urs = "http://api.transit.example/api_bus_5.php?timestamp="+time;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("routeId", routeNo));
		params.add(new BasicNameValuePair("stationId", searchStationSeq));
		params.add(new BasicNameValuePair("segmentId", segmentId));
		params.add(new BasicNameValuePair("signature",signature));//加密后的数据 (string )
		params.add(new BasicNameValuePair("timestamp",time + ""));//当前的时间戳
		params.add(new BasicNameValuePair("nonce",random + ""));//随机串 (string )
		params.add(new BasicNameValuePair("dualSeq",stationId));
		Logs.d("routes  " + routeNo + "  " + stationId + "  " + segmentId + "  seq--" + searchStationSeq);
		
		String jsonString = null;
		// The URL uses the field searchStationSeq as stationId; the method's stationId argument is
		// not part of it.
		String url = "http://api.transit.example/api_bus_5_udp.php?routeId="+routeNo+"&stationId="+searchStationSeq+"&segmentId="+segmentId;
		ArrayList<HashMap<String, String>> listDetail = new ArrayList<HashMap<String, String>>();
		try {
			listDetail = new ArrayList<HashMap<String, String>>();
			
			jsonString = HttpUtils.getResponseFromGetUrl(url,"","");
			byte[] bytes = jsonString.getBytes();
			// A null reply fails at getBytes and lands in the outer catch with the network
			// message.
			jsonString = TripleDESTest.decrypt(bytes);
			Logs.d("jsonString-----"+jsonString);
			// An "over_time" reply posts refreshHandler code 1, then fails array parsing and
			// continues into the error-object path below.
			if(jsonString.equals("over_time")){
				BasicUtils.sendMessageHandler(refreshHandler,1);
			}
			try{
				JSONArray ja = new JSONArray(jsonString);
				JSONObject jsonObject = null;
				HashMap<String, String> busMap;
				// Each bus needs car_num, time_to_there, current_station_name,
				// station_count_remain and last_bus; a missing one aborts the loop into the error
				// path, keeping buses already added.
				for (int i =0; i < ja.length(); i++) {
					busMap = new HashMap<String, String>();
					jsonObject = (JSONObject) ja.get(i);
					String car_num = jsonObject.getString("car_num");
					String time_to_there = jsonObject.getString("time_to_there");
					String current_station_name = jsonObject.getString("current_station_name");
					String station_count_remain = jsonObject.getString("station_count_remain");
					final String last_bus = jsonObject.getString("last_bus");
					try{
						// stationseq is optional; without it, the entry is tagged with
						// searchStationSeq, so the callers' seq check accepts it.
						String seq = jsonObject.getString("stationseq");
						busMap.put("seq", seq);
					}catch(JSONException e){
						e.printStackTrace();
						Logs.e(e, "");
						busMap.put("seq", searchStationSeq);
					}
					// lastBus ends up holding the last entry's value.
					lastBus = last_bus;
					busMap.put("car_num", "" + car_num);
					busMap.put("current_station_name", "" + current_station_name);
					busMap.put("time_to_there", "" + time_to_there);
					busMap.put("station_count_remain", "" + station_count_remain);
					busMap.put("last_bus", "" + last_bus);
					listDetail.add(busMap);
					Logs.d("car----" + car_num + "   " + time_to_there + "    " + current_station_name + "   " + station_count_remain);
				}
				isNoBus = 0;
			}catch(Exception e){
				e.printStackTrace();
				isNoBus = 1;
				Logs.e(e, "e");
				// the server answered with an error object instead of a bus list
				try{
					Logs.e("error");
					// A non-array reply may be an object with an "error" text, which is shown
					// (code 2) when its stationseq equals searchStationSeq or is missing; with a
					// different stationseq, nothing is posted. Anything else gets the network
					// message (code 1).
					JSONObject obj = new JSONObject(jsonString);
					String errCode = obj.getString("error");
					try{
						String stationsSeq = obj.getString("stationseq");
						if(stationsSeq.equals(searchStationSeq)){
							BasicUtils.sendMessageHandler(handlerBus, flag.equals("MT") ? 5 : 6);
				    		BasicUtils.sendMessageHandlerDelay(alertDialogHandler, 2 ,"message", errCode,1400);
						}
					}catch(Exception e2){
						e2.printStackTrace();
						Logs.e(e2, "");
						BasicUtils.sendMessageHandler(handlerBus, flag.equals("MT") ? 5 : 6);
			    		BasicUtils.sendMessageHandlerDelay(alertDialogHandler, 2 ,"message", errCode,1400);
					}
				}catch(Exception e1){
					Logs.e("overtime");
					BasicUtils.sendMessageHandler(handlerBus, flag.equals("MT") ? 5 : 6);
		    		BasicUtils.sendMessageHandlerDelay(alertDialogHandler, 1 ,"message", "网路不给力哦",1400);
					e1.printStackTrace();
					Logs.e(e1, "e1");
				}
			}
		} catch(Exception e) {
			// Network or decryption failure: the current direction's group collapses and a retry
			// message is shown.
			isNoBus = 1;
			e.printStackTrace();
			BasicUtils.sendMessageHandler(handlerBus, flag.equals("MT") ? 5 : 6);
    		BasicUtils.sendMessageHandlerDelay(alertDialogHandler, 1,"message", "网路不给力哦,重试一下吧亲",1400);
			Logs.e(e.getMessage(), "");
		}
		Logs.d("size----" + listDetail.size());
		return listDetail;
	}
	
	/**
	 * Statistics page tracking starts here and ends in onPause under the same page name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "列表模式查询");
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "列表模式查询");
	}	
	
	/**
	 * Nothing is saved beyond the superclass state; onCreate rebuilds the screen from the intent.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logs.d("restor~~~~");
	}
	
	/**
	 * Exceptions from restoring the superclass state are logged and ignored.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try{
			super.onRestoreInstanceState(savedInstanceState);
		} catch(Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		Logs.d("restoring----");
	}
}
