/*
 * Shows service outlets grouped into swipeable tabs. onCreate wires the progress layout, pager,
 * tab strip and floating button, then calls getData. getData fetches a JSON array and turns each
 * element into a tab title from "name" and a content fragment built from its "shop" array. The
 * adapter reads pageData and titles directly, so the two lists must stay index-aligned. Tapping
 * the error view retries the load, and the floating button opens the dialer.
 */
package com.alriza.bus;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.alriza.bus.fragment.tab3.QinDaoServiceContentFragment;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.rhttp.QinDaoInterface;
import com.alriza.bus.util.S;
import com.alriza.bus.view.ProgressLayout;
import com.alriza.bus.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class QinDaoServiceActivity extends BaseActivity  {
    ViewPager viewPager;
    SlidingTabLayout slidingTabLayout;
    MyFragmentPagerAdapter adapter;

    ProgressLayout progressLayout;

    List<QinDaoServiceContentFragment> pageData = new ArrayList<>();

    ArrayList<String> titles = new ArrayList<>();
    View error;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qin_dao_service);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
        progressLayout.init();
        error = findViewById(R.id.error_view);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Retries the whole load, which shows the progress view again.
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        progressLayout.showProgress(true);


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the floating button back to its resting offset whenever another page is
                // selected, if something had shifted it.
                if (fab.getTranslationY() != 0) {
                    fab.animate().translationY(0).start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_layout);

        slidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
        // A color of 0 is fully transparent, which hides the tab dividers.
        slidingTabLayout.setDividerColors(0);

        getData();

        // The activity itself is the listener, so a tap on the button lands in onClick below.
        fab.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // ACTION_DIAL only fills in the number in the dialer and places no call. Failures such as
        // a missing dialer app are logged and ignored.
        try{
            Uri tel = Uri.parse("tel:0532-55501234");
            startActivity(new Intent(Intent.ACTION_DIAL, tel));

        }catch (Exception e){
            S.i(e);
        }
    }

    private void getData() {
        progressLayout.showProgress(true);
        // The request runs on the IO scheduler and results arrive on the main thread.
        // onErrorReturn shows the error view and emits null in place of the error, so the
        // subscriber is still called.
        subscriber = HttpService.call(QinDaoInterface.class)
                .load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        progressLayout.showError();
                        return null;
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Parse failures are caught and logged and leave the current pages
                        // untouched.
                        try {
                            JSONArray jarray = new JSONArray(s);
                            // Both lists are cleared and refilled together so that titles.get(i)
                            // names pageData.get(i). For example,
                            // [{"name":"A","shop":[..]},{"name":"B","shop":[..]}] gives two tabs,
                            // A and B.
                            pageData.clear();
                            titles.clear();
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject json = jarray.getJSONObject(i);
                                titles.add(json.getString("name"));
                                pageData.add(QinDaoServiceContentFragment.newInstance((json.getJSONArray("shop")).toString()));
                            }
                            // After notifying the adapter, the tab strip is re-bound so it
                            // rebuilds its tabs from the new titles.
                            adapter.notifyDataSetChanged();
                            slidingTabLayout.setViewPager(viewPager);
                            progressLayout.showProgress(false);
                        } catch (Exception e) {
                            S.i(e);
                        }

                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page-view tracking for this screen, and onPause ends it with the same label.
        StatService.onPageStart(this, "琴岛通客服网点");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "琴岛通客服网点");
    }

    /**
     * Backed by the activity's lists without copying them. getCount uses pageData's size, so
     * titles must have an entry for every fragment.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pageData.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

        }

        @Override
        public int getCount() {
            return pageData.size();
        }
    }


}
