/*
 * Shows a paged list of notices fetched over HTTP, marks each one as read or unread, and opens a
 * notice's detail screen when it has content. Data enters lvData from the intent extra and from
 * getData, which appends or replaces pages of PAGE_SIZE items. NoticeAdapter renders lvData. Read
 * state comes from two sources kept in SharedPreferences: a per-id set in "NOTICE_SP", mirrored in
 * pointMap, and the install_time threshold. onPrepareOptionsMenu and the row binding apply the
 * same rule, so the "read all" menu item is visible exactly when some row is drawn bold.
 */
package com.alriza.bus;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.alriza.bus.rhttp.GongGaoInterface;
import com.alriza.bus.rhttp.GongGaoInterface.Result;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.util.DateHelper;
import com.alriza.bus.util.S;
import com.alriza.bus.view.ProgressLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoticeActivity extends BaseActivity
{

	NoticeAdapter adapter;

	final int PAGE_SIZE = 20;

	/**
	 * Set in onNext when a page comes back short or repeats the last loaded id; while true,
	 * scrolling to the end shows a toast instead of fetching.
	 */
	boolean LOAD_ALL = false;

	/**
	 * Backing list for the adapter, in page order; the page number to request is derived from its
	 * size.
	 */
	ArrayList<Result> lvData = new ArrayList<>();

	/**
	 * Ids the user has opened. Only the keys are tested (containsKey), so the stored values don't
	 * matter.
	 */
	HashMap<String, Integer> pointMap = new HashMap<>();

	ProgressLayout progressLayout;

	/**
	 * Notices whose parsed dateline is below this value count as read regardless of pointMap;
	 * readAll raises it to the current time in seconds.
	 */
	long install_time = 0;

	RecyclerView rlv;

	View error_view;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);


		install_time = PreferenceManager.getDefaultSharedPreferences(this).getLong("install_time", 0);

		initPointMap();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
		progressLayout.init();
		error_view = findViewById(R.id.error_view);
		error_view.setOnClickListener(this);

		// A list passed in by the caller is shown at once, before any network load.
		ArrayList<Result> intentData = getIntent().getParcelableArrayListExtra("data");
		if (intentData != null)
		{
			this.lvData.addAll(intentData);
		}
		rlv = (RecyclerView) findViewById(R.id.rlv);
		rlv.setLayoutManager(new LinearLayoutManager(this));
		rlv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.search_divider_color).size(1).build());
		rlv.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
				// Fires only when scrolling stops with the last row fully visible, so a fling past
				// the end triggers one load rather than many.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lm.findLastCompletelyVisibleItemPosition() == lvData.size() - 1)
				{
					// Drops a load still in flight so two page requests never append to lvData out
					// of order.
					if (subscriber != null && !subscriber.isUnsubscribed())
					{
						subscriber.unsubscribe();
					}

					S.i(lvData.size() + "--" + LOAD_ALL);
					// A full list is a multiple of 20; for example, 40 items requests page 40/20+1
					// = 3, while 35 items means the last page was short, so nothing is left to
					// load.
					if (lvData.size() % PAGE_SIZE == 0 && !LOAD_ALL)
					{
						getData(lvData.size() / PAGE_SIZE + 1);
					}
					else
					{
						Toast.makeText(NoticeActivity.this, "全部加载完成", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		adapter = new NoticeAdapter();
		rlv.setAdapter(adapter);

		// With fewer than 20 items from the intent, page 1 is fetched (for example, 12/20+1 = 1)
		// and onNext clears those items, replacing them with the server's list.
		if (lvData.size() < PAGE_SIZE)
		{
			progressLayout.showProgress(true);
			getData(lvData.size() / PAGE_SIZE + 1);
		}
		else
		{
			progressLayout.showProgress(false);
			// Items came from the intent, so the menu must be re-evaluated against them.
			invalidateOptionsMenu();
		}
	}


	/**
	 * Registered on error_view in onCreate; the retry always restarts from page 1.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		progressLayout.showProgress(true);
		getData(1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebinds every row on return, picking up read marks set when a row opened the detail
		// screen, since that path doesn't call notifyItemChanged.
		adapter.notifyDataSetChanged();
		// Paired with onPageEnd in onPause under the same page name.
		StatService.onPageStart(this, "公告提示");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPageEnd(this, "公告提示");
	}

	private void initPointMap()
	{
		// Copies the ids saved by row clicks into pointMap; only the key set carries meaning.
		Map<String, Integer> all = (Map<String, Integer>) getSharedPreferences("NOTICE_SP", MODE_PRIVATE).getAll();
		pointMap.clear();
		for (String key : all.keySet())
		{
			pointMap.put(key, pointMap.get(key));
		}
	}


	private void getData(final int pageIndex)
	{
		// A load failure reaches onError, which shows the error view; tapping it loads page 1
		// again.
		subscriber = HttpService.call(GongGaoInterface.class).load("datapost", pageIndex).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Result>>()
		{
			@Override
			public void onCompleted()
			{
				progressLayout.showProgress(false);
			}

			@Override
			public void onError(Throwable e)
			{
				progressLayout.showError();
			}

			@Override
			public void onNext(List<Result> results)
			{
				// Page 1 replaces the list, covering both the first load and the error-view retry.
				if (pageIndex == 1)
				{
					lvData.clear();
				}

				S.i(results.size());

				// A page shorter than 20, including an empty one, is the last; it is still
				// appended.
				if (results.size() < PAGE_SIZE)
				{
					LOAD_ALL = true;
					lvData.addAll(results);
				}
				else
				{
					// A full page whose first id equals the current last id is treated as a repeat
					// of data already shown, so it is dropped and paging stops.
					if (!lvData.isEmpty() && TextUtils.equals(results.get(0).getId(), lvData.get(lvData.size() - 1).getId()))
					{
						LOAD_ALL = true;
						Toast.makeText(NoticeActivity.this, "全部加载完成", Toast.LENGTH_LONG).show();
					}
					else
					{
						lvData.addAll(results);
					}
				}
				adapter.notifyDataSetChanged();
				// New rows can change whether any unread notice exists, which drives the "read
				// all" item.
				invalidateOptionsMenu();
				progressLayout.showProgress(false);
			}
		});
	}


	/**
	 * 准备menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The item exists only after onCreateOptionsMenu inflated menu_notice_act.
		MenuItem item = menu.findItem(R.id.action_read_all);
		if (item != null)
		{
			boolean showReadAll = false;
			for (Result r : lvData)
			{
				long publishTime = DateHelper.getTimeFromString(r.getDateline(), "yyyy-MM-dd");
				// Same unread test as onBindViewHolder: dated at or after install_time and id not
				// in pointMap.
				if (publishTime >= install_time)
				{
					if (!pointMap.containsKey(r.getId()))
					{
						showReadAll = true;
						break;
					}
				}
			}

			item.setVisible(showReadAll);
			return true;
		}
		return true;
	}

	/**
	 * 初始化Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_notice_act, menu);
		return true;
	}

	/**
	 * menu点击
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_read_all:
				// The marking happens only on the positive button; "取消" just closes the dialog.
				new AlertDialog.Builder(this, R.style.AlertStyle)
							   .setMessage("确定标记全部?")
							   .setNegativeButton("取消", null)
							   .setPositiveButton("确定", new DialogInterface.OnClickListener()
							   {
								   @Override
								   public void onClick(DialogInterface dialog, int which)
								   {
									   readAll();
									   adapter.notifyDataSetChanged();
								   }
							   })
							   .create()
							   .show();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void readAll()
	{
		// Moving the threshold to now makes every notice dated earlier count as read, without
		// touching the per-id set.
		install_time = System.currentTimeMillis() / 1000;
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("install_time", install_time).commit();
		adapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}


	class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder>
	{

		@Override
		public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new NoticeViewHolder(getLayoutInflater().inflate(R.layout.notice_item_layout, parent, false));
		}

		@Override
		public void onBindViewHolder(final NoticeViewHolder holder, int position)
		{
			Result value = lvData.get(position);
			long publishTime = DateHelper.getTimeFromString(value.getDateline(), "yyyy-MM-dd");
			// An item is unread only if it is dated at or after install_time and was never
			// clicked; unread titles are bold.
			if (publishTime >= install_time)
			{
				if (!pointMap.containsKey(value.getId()))
				{
					holder.v_red_point.setVisibility(View.GONE);
					holder.tv_title.setTypeface(Typeface.DEFAULT_BOLD);
				}
				else
				{
					holder.v_red_point.setVisibility(View.GONE);
					holder.tv_title.setTypeface(Typeface.DEFAULT);
				}
			}
			else
			{
				holder.v_red_point.setVisibility(View.GONE);
				holder.tv_title.setTypeface(Typeface.DEFAULT);
			}
			holder.tv_title.setText(value.getTitle());
			holder.tv_comp.setText(value.getType());
			holder.tv_time.setText(value.getDateline());

			// The row's Result travels in the view tag, so the listener reads the item it was
			// bound with.
			holder.click.setTag(lvData.get(position));
			holder.click.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Result value = (Result) v.getTag();

					String id = value.getId();
					// Persists the read mark so initPointMap restores it on the next launch;
					// pointMap is updated too so the current screen reflects it.
					getSharedPreferences("NOTICE_SP", MODE_PRIVATE).edit().putString(id, "").commit();
					pointMap.put(id, 0);
					invalidateOptionsMenu();
					// A notice without content has no detail screen; only its row is redrawn to
					// drop the bold title.
					if (TextUtils.isEmpty(value.getContent()))
					{
						adapter.notifyItemChanged(lvData.indexOf(value));
					}
					else
					{
						Intent intent = new Intent(v.getContext(), NoticeDetialActivity.class);
						// NoticeDetialActivity reads this Result back from the "data" extra.
						intent.putExtra("data", value);
						startActivity(intent);
					}
				}
			});
		}

		@Override
		public int getItemCount()
		{
			return lvData.size();
		}

		public class NoticeViewHolder extends RecyclerView.ViewHolder
		{
			View v_red_point;

			TextView tv_title;

			TextView tv_comp;

			TextView tv_time;

			View click;

			public NoticeViewHolder(View itemView)
			{
				super(itemView);
				v_red_point = itemView.findViewById(R.id.iv_point);
				tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				tv_comp = (TextView) itemView.findViewById(R.id.tv_comp);
				tv_time = (TextView) itemView.findViewById(R.id.tv_time);
				click = itemView.findViewById(R.id.item_click);
			}
		}
	}

}
