/*
 * Shows a list of news items fetched over HTTP as a JSON array, with a loading overlay, an error
 * text with a retry button, and pull-to-refresh. Each load runs getBusInfo on a worker thread,
 * stores the result in busNewsList, and sends a message to handler_detail_list, which switches the
 * views and builds the adapter on the handler's thread. The list is saved to CommonApp.newsList in
 * onStop and read back in onCreateView, so a recreated view can skip the network. Tapping a row
 * opens BusNewsDetail with the row id; a positive static busNewsState opens that id once the list
 * is shown.
 */
package com.alriza.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.alriza.activity.BusNewsDetail;
import com.alriza.bus.R;
import com.alriza.constants.CommonApp;
import com.alriza.jni.LoadJni;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.uiUtils.BasicUiUtils;
import com.alriza.utils.ui.PullToRefreshView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusNewsFragment extends Fragment {

	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * Rows that the adapter and the click listener read; null means neither a fetch nor the cache
	 * produced data. Worker threads write it and the handler reads it.
	 */
	private ArrayList<HashMap<String, String>> busNewsList;
	/**
	 * Last non-null list, used as the fallback when getBusInfo returns null; starts as the list
	 * saved in CommonApp.newsList.
	 */
	private ArrayList<HashMap<String, String>> tempList;
	/**
	 * Reset to an empty list here and in each getBusInfo call; initListView only logs its size.
	 */
	public static ArrayList<HashMap<String, String>> bus_list_top = null;
	/**
	 * Result of LoadJni.LoadTypeJni("7"), passed to getBusInfo as the request URL by every load
	 * and pull refresh.
	 */
	private String busInfo_json;
	private HashMap<String, String> map = null;
	private BusNewsAdapter adapter;
	private Button refresh;
	private View view;
	private TextView tv_error;
	private RelativeLayout busNewsLoadingReLayout;
	private ProgressDialog proDialog;
	private ImageView iv_hidden;
	public RelativeLayout bRelativeLayout;
	private PullToRefreshView mPullToRefreshView;
	public static int busPush = 0;

	/**
	 * When positive, initListView opens the detail screen for this id, and forwardWebview then
	 * resets it to 0.
	 */
	public static int busNewsState = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bus_news_fragment, null);
		// Read once per view creation; findView must run before loadData because loadData touches
		// the views it looks up.
		busInfo_json = LoadJni.LoadTypeJni("7");
		this.inflater = inflater;
		findView();
		CommonApp app = (CommonApp) view.getContext()
				.getApplicationContext();
		tempList = CommonApp.newsList;
		bus_list_top = new ArrayList<HashMap<String, String>>();
		loadData();
		onClick();

		return view;
	}

	/**
	 * Sends busNewsState as a decimal string (7 becomes "7") with state "push". The reset to 0
	 * stops a later initListView, such as after a pull refresh, from opening the same item again.
	 */
	private void forwardWebview() {
		Intent intent = new Intent();
		Logs.d("state    " + busNewsState);
		intent.putExtra("id", busNewsState + "");
		intent.putExtra("state", "push");
		intent.setClass(view.getContext(), BusNewsDetail.class);
		startActivity(intent);
		busNewsState = 0;
	}

	public final int MESSAGETYPE_01 = 1;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * view changes requested from worker threads run there.
	 */
	private Handler handler_detail_list = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by loadData after the first load or a retry.
			case MESSAGETYPE_01:
				// A null list means the fetch failed and there was no earlier list, so only the
				// error text and the retry button stay visible.
				if (busNewsList != null) {
					listView.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					refresh.setVisibility(View.GONE);
					tv_error.setVisibility(View.GONE);
					initListView();
				} else {
					listView.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					tv_error.setVisibility(View.VISIBLE);
				}
				if (proDialog != null) {
					proDialog.dismiss();
				}
				busNewsLoadingReLayout.setVisibility(View.GONE);
				break;

			// Sent after a pull refresh; it does the same view work and also ends the header's
			// refreshing state.
			case MESSAGETYPE_02:
				if (busNewsList != null) {
					listView.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					refresh.setVisibility(View.GONE);
					tv_error.setVisibility(View.GONE);
					initListView();
				} else {
					listView.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					tv_error.setVisibility(View.VISIBLE);
				}
				if (proDialog != null) {
					proDialog.dismiss();
				}
				busNewsLoadingReLayout.setVisibility(View.GONE);
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A constant variable, so it can serve as a case label above even though it is declared later.
	 */
	private final int MESSAGETYPE_02 = 2;

	/**
	 * With no cached list it fetches on a new thread. With a cached list it binds that list at
	 * once and also queues MESSAGETYPE_01, which rebuilds the adapter and hides the overlay.
	 */
	private void loadData() {
		if (tempList == null) {
			busNewsLoadingReLayout.setVisibility(View.VISIBLE);
			// The network call must stay off the main thread; this thread only assigns fields and
			// leaves all view work to the handler.
			Thread thread1 = new Thread() {
				public void run() {
					try {
						busNewsList = getBusInfo(busInfo_json);
						// On failure, keep showing the previous list rather than clearing it.
						if (busNewsList == null) {
							busNewsList = tempList;
						} else {
							tempList = busNewsList;
							Log.d("tempList.size()", tempList.size() + "");
						}

					} catch (Exception e) {

					}
					// Sent even after an exception, so the overlay is hidden and the error state
					// shown whatever happened.
					Message msg_listData = new Message();
					msg_listData.what = MESSAGETYPE_01;
					handler_detail_list.sendMessage(msg_listData);
				}
			};
			thread1.start();
		} else {
			busNewsList = tempList;
			if (busNewsList != null) {
				listView.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				tv_error.setVisibility(View.GONE);
				Message msg_listData = new Message();
				msg_listData.what = MESSAGETYPE_01;
				handler_detail_list.sendMessage(msg_listData);
				initListView();
			} else {
				listView.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				tv_error.setVisibility(View.VISIBLE);
			}
		}

	}

	private void onClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position indexes busNewsList, which is the same list initListView handed to
				// the current adapter.
				intent.putExtra("id",
						busNewsList.get(position).get("id"));
				Logs.d("state    "
						+ busNewsList.get(position).get("id"));
				intent.putExtra("state", "click");
				intent.setClass(view.getContext(), BusNewsDetail.class);
				startActivity(intent);
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The button is visible only while busNewsList is null, and in both branches of
				// loadData that leaves tempList null, so a tap always starts a new fetch.
				loadData();
			}
		});

	}

	/**
	 * Saving here lets the next onCreateView reuse the list; saving null forces a fetch next time.
	 */
	@Override
	public void onStop() {
		CommonApp app = (CommonApp) view.getContext()
				.getApplicationContext();
		CommonApp.newsList = busNewsList;
		super.onStop();

	}

	/**
	 * Builds a fresh adapter over the current busNewsList on every call, then handles any pending
	 * busNewsState.
	 */
	public void initListView() {
		adapter = new BusNewsAdapter(busNewsList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
		if (bus_list_top != null && bus_list_top.size() > 0) {
			Logs.d("size----" + bus_list_top.size());
		}
		Logs.d("state   " + busNewsState);
		if (busNewsState > 0) {
			forwardWebview();
		}
	}

	/* 抽取方法 */
	private void findView() {
		// Looks up every view used elsewhere; the loading layout is found last but still before
		// loadData needs it.
		listView = (ListView) view.findViewById(R.id.lv_news);
		refresh = (Button) view.findViewById(R.id.btn_refresh);
		tv_error = (TextView) view.findViewById(R.id.tv_error);
		bRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.bus_news_fragment_layout);
		mPullToRefreshView=(PullToRefreshView)view.findViewById(R.id.bus_news_push_list);
		// Stays hidden until the handler shows it after a successful load.
		mPullToRefreshView.setVisibility(View.GONE);
		mPullToRefreshView.setIfPushFoot(false);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The fetch starts 200 ms after the pull, on a new thread, and reports with
				// MESSAGETYPE_02 so the header refresh is completed.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Thread thread1 = new Thread() {
							public void run() {
								try {
									busNewsList = getBusInfo(busInfo_json);
									if (busNewsList == null) {
										busNewsList = tempList;
									} else {
										tempList = busNewsList;
										Log.d("tempList.size()", tempList.size() + "");
									}

								} catch (Exception e) {

								}
								Message msg_listData = new Message();
								msg_listData.what = MESSAGETYPE_02;
								handler_detail_list.sendMessage(msg_listData);
							}
						};
						thread1.start();
					}
				}, 200);
			}
		});
		busNewsLoadingReLayout = (RelativeLayout) view
				.findViewById(R.id.busNewsLoadingReLayout);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView bus_content;
		TextView bus_date;
		TextView bus_Src;
		ImageView sepLine;
		int position;
	}

	class BusNewsAdapter extends BaseAdapter {

		private List<HashMap<String, String>> mLists = new ArrayList<HashMap<String, String>>();

		public BusNewsAdapter(List<HashMap<String, String>> mLists) {

			this.mLists = mLists;
		}

		public int getCount() {
			return mLists.size();
		}

		public Object getItem(int i) {
			return mLists.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * Recycled rows keep the state of their last bind, so both branches below set the layout
		 * params, visibility and background again.
		 */
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.bus_news_item, viewGroup, false);
				viewHolder = new ViewHolder();
				assert view != null;
				viewHolder.bus_content = (TextView) view
						.findViewById(R.id.bus_content);
				viewHolder.bus_date = (TextView) view
						.findViewById(R.id.bus_date);
				viewHolder.bus_Src = (TextView) view
						.findViewById(R.id.bus_Src);
				viewHolder.sepLine = (ImageView) view
						.findViewById(R.id.bus_sepline);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.position = i;
			// Lists built by getBusInfo always hold an "istop" key. "1" marks a pinned row: grey
			// background, content held at 40 dp high, and date and source hidden.
			if (mLists.get(i).get("istop").equals("1")) {
				// 置顶
				view.setBackgroundColor(getActivity().getResources().getColor(
						R.color.lightgrey));
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, BasicUiUtils.dip2px(getActivity(),
								40.0F));
				mLayoutParams.leftMargin = BasicUiUtils.dip2px(getActivity(), 15.0F);
				mLayoutParams.rightMargin = BasicUiUtils.dip2px(getActivity(), 10.0F);
				mLayoutParams.topMargin = BasicUiUtils.dip2px(getActivity(), 13.0F);
				viewHolder.bus_content.setLayoutParams(mLayoutParams);
				RelativeLayout.LayoutParams mLayoutParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				viewHolder.sepLine.setLayoutParams(mLayoutParams1);
				
				viewHolder.bus_date.setVisibility(View.GONE);
				viewHolder.bus_Src.setVisibility(View.GONE);
				
				viewHolder.bus_date.setTextColor(getResources().getColor(
						R.color.three3));
				viewHolder.bus_Src.setTextColor(getResources().getColor(
						R.color.three3));
				viewHolder.bus_content.setTextColor(getResources().getColor(
						R.color.three3));
			}

			else {
				// 不置顶

				 RelativeLayout.LayoutParams mLayoutParams = new
				 RelativeLayout.LayoutParams(
				 RelativeLayout.LayoutParams.MATCH_PARENT,
				 RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.leftMargin = BasicUiUtils.dip2px(getActivity(), 20.0F);
				mLayoutParams.rightMargin = BasicUiUtils.dip2px(getActivity(), 10.0F);
				mLayoutParams.topMargin = BasicUiUtils.dip2px(getActivity(), 2.0F);
	            view.setBackgroundDrawable(getActivity().getResources().getDrawable(
	                   R.anim.collect_item));
				viewHolder.bus_content.setLayoutParams(mLayoutParams);
				viewHolder.bus_Src.setVisibility(View.VISIBLE);
				viewHolder.bus_date.setVisibility(View.VISIBLE);
			}
			// The text is set even for views hidden in pinned rows.
			viewHolder.bus_content.setText(mLists.get(i).get("title"));
			viewHolder.bus_date.setText(mLists.get(i).get("time"));
			viewHolder.bus_Src.setText(mLists.get(i).get("author"));
			return view;
		}

	}


	/**
	 * Sends a GET with 3000 ms connect and read timeouts. The body is read only on HTTP 200 and
	 * parsed only if it starts with "[". It returns null on a network error, a non-200 status or a
	 * non-array body. If one item fails to parse, it returns the items parsed before it.
	 */
	public static ArrayList<HashMap<String, String>> getBusInfo(String url) {
		ArrayList<HashMap<String, String>> bus_list = null;

		try {
			// 执行http请求
			HttpGet httpRequest = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 3000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			StringBuffer sb = new StringBuffer();
			// For any other status the buffer stays empty, the "[" check fails and null is
			// returned.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStreamReader is = new InputStreamReader(httpResponse
						.getEntity().getContent());
				BufferedReader in = new BufferedReader(is);
				String inputLine = "";
				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine);
				}
				in.close();
			}
			if (sb.toString().startsWith("[")) {
				try {
					JSONArray rootArray = new JSONArray(sb.toString());
					bus_list = new ArrayList<HashMap<String, String>>();
					// Reset on each successful array parse but not filled here.
					bus_list_top = new ArrayList<HashMap<String, String>>();
					for (int i = 0; rootArray != null && i < rootArray.length(); i++) {
						JSONObject jobj = rootArray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", jobj.get("id").toString());
						map.put("title", jobj.get("title").toString());
						// Keeps the text before the first space, so "abc 12:00" becomes "abc"; a
						// value with no space throws, ending the list at that item.
						map.put("time", jobj.get("time").toString()
								.substring(0, jobj.get("time").toString().indexOf(" ")));
						// Every map gets all five keys, which the adapter relies on when it reads
						// "istop".
						map.put("istop", jobj.get("istop").toString());
						map.put("author", jobj.get("author").toString());

						bus_list.add(map);
					}

				} catch (Exception e1) {
					Log.i("fang", "e1:" + e1.getMessage());
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Reached on connection failure or timeout, leaving bus_list null.
			Log.i("fang", "ex:" + e.getMessage());
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
		}
		return bus_list;
	}


	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name, so StatService records the
		// time this screen is visible.
		StatService.onPageEnd(getActivity(), "公交资讯");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "公交资讯");
	}

}
