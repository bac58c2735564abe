/*
 * Builds the main screen: a ViewPager of four fragments switched by a bottom TabLayout, plus two
 * background fetches whose replies go into the inherited mCache. onCreate fills pages in TABS
 * order, sets up the adapter, tab clicks and page listener, then starts loadAD and loadFastBus on
 * the io scheduler. Fragments report back through onFragmentInteraction, where a ContentValues
 * carrying "tab" and "red_point" turns that tab's red dot on or off. onPageSelected lights the
 * chosen tab and calls the page's onVisiable, and onBackPressed lets the current page take Back
 * first. pages, TABS and the tab views are all indexed by the same position, so their orders must
 * agree.
 */
package com.alriza.bus;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.alriza.bus.fragment.BaseFragment;
import com.alriza.bus.fragment.FragmentInteractionListener;
import com.alriza.bus.fragment.tab1.RealTimeFragmentTab1;
import com.alriza.bus.fragment.tab2.HuanChengFragmentTab2;
import com.alriza.bus.fragment.tab3.BianMinFragmentTab3;
import com.alriza.bus.fragment.tab4.MoreFragmentTab4;
import com.alriza.bus.rhttp.ADInterface;
import com.alriza.bus.rhttp.FastBusRouteInterface;
import com.alriza.bus.rhttp.FastBusStationInterface;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.util.Constants;
import com.alriza.bus.util.S;
import com.alriza.bus.view.TabLayout;
import com.alriza.bus.view.TabView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 主界面：底部四个标签(实时、换乘、便民、更多)对应ViewPager的四页。
 * 它把各页的红点消息转给标签，并为下次启动预取启动页广告。
 */
public class MainActivity extends BaseActivity
        implements FragmentInteractionListener<Object, Object>, ViewPager.OnPageChangeListener {

    /**
     * 红点消息里的tab名，顺序即页序
     */
    private static final List<String> TABS = Arrays.asList(
            "RealTimeFragmentTab1", "HuanChengFragmentTab2", "BianMinFragmentTab3", "MoreFragmentTab4");

    /**
     * Indexed by pager position. instantiateItem overwrites entries, so after a rebuild this holds
     * the fragments that are actually attached, not the ones created in onCreate.
     */
    final List<BaseFragment> pages = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // With four pages, a limit of 3 keeps every page within range of any other, so no fragment
        // is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // 页序即标签序(TABS)
        pages.add(new RealTimeFragmentTab1());
        pages.add(new HuanChengFragmentTab2());
        pages.add(new BianMinFragmentTab3());
        pages.add(new MoreFragmentTab4());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when no fragment for the position is found
                // in the FragmentManager.
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            /**
             * 界面重建后FragmentManager恢复的是旧的页面，pages要指向它们
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns the restored fragment if the FragmentManager has one for this
                // position, otherwise the one from getItem. Storing it means onVisiable and
                // onBackPressed reach the fragment on screen.
                BaseFragment page = (BaseFragment) super.instantiateItem(container, position);
                pages.set(position, page);
                return page;
            }
        });
        tabLayout.setUpWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // position is a final copy per iteration, so each tab's listener jumps to its own page;
        // false switches without the scroll animation.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            final int position = i;
            tabLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position, false);
                }
            });
        }
        // ViewPager does not report the page shown first to its listeners, so this call, run after
        // layout, lights the first tab and calls its onVisiable.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(viewPager.getCurrentItem());
            }
        });
        loadAD();
        loadFastBus();
    }

    /**
     * 快车、空调车线路和它们的站点存入ACache，线路页和线路搜索读取
     */
    private void loadFastBus() {
        cache(HttpService.call(FastBusRouteInterface.class).getFastBusRoute(), "fast_bus_route_cache");
        cache(HttpService.call(FastBusStationInterface.class).getFastBusStations(), "fast_bus_station_cache");
    }

    /**
     * Subscribed on the io scheduler with no observeOn, so mCache.put runs on a background thread.
     * On error the failure is only logged and any value already stored under the key stays in
     * place.
     */
    private void cache(rx.Observable<String> reply, final String key) {
        reply.subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        mCache.put(key, s);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        S.i(throwable);
                    }
                });
    }

    /**
     * 取广告列表，图片存到启动页读取的位置，列表存入AD_CACHE，下次启动时显示
     */
    private void loadAD() {
        // The argument is the current time in seconds: 1500000000123 ms becomes 1500000000. The
        // subscription is kept in subscriber.
        subscriber = HttpService.call(ADInterface.class).list(System.currentTimeMillis() / 1000)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<ADInterface.Result>, String>() {
                    @Override
                    public String call(List<ADInterface.Result> ads) {
                        for (ADInterface.Result ad : ads) {
                            // The file name is the hash code of the image URL plus ".jpg", and it
                            // may be negative, e.g. "-123456.jpg". An existing file is skipped, so
                            // each image is downloaded once.
                            File file = new File(Constants.getCachePath(MainActivity.this) + ad.getPic_android().hashCode() + ".jpg");
                            if (!file.exists()) {
                                // download runs synchronously inside map on the io thread, so the
                                // list is cached only after every missing image has been tried.
                                download(ad.getPic_android(), file);
                            }
                        }
                        // The whole list is re-serialized with Gson and stored under
                        // AD_CACHE_FNAME for the splash screen.
                        return new Gson().toJson(ads);
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        mCache.put(SplashActivity.AD_CACHE_FNAME, s);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        S.i(throwable);
                    }
                });
    }

    /**
     * 先写临时文件，完整下载后才改名，启动页不会读到半张图
     */
    private void download(String url, File file) {
        // The temporary file sits next to the target with ".tmp" appended.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            InputStream in = new URL(url).openStream();
            FileOutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream; each chunk writes only the len bytes that were
            // read.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            // The final name appears only after the stream has been written out completely and
            // closed.
            tmp.renameTo(file);
        } catch (Exception e) {
            S.i(e);
            // Removing the partial file leaves the target missing, so loadAD tries the image again
            // on a later start.
            tmp.delete();
        }
    }

    @Override
    public Object onFragmentInteraction(Object args) {
        if (args instanceof ContentValues) {
            ContentValues values = (ContentValues) args;
            // indexOf gives -1 for a null or unknown tab name, and such messages are ignored;
            // "BianMinFragmentTab3" gives 2.
            int position = TABS.indexOf(values.getAsString("tab"));
            if (position >= 0) {
                ((TabView) tabLayout.getChildAt(position)).showRedPoint(Boolean.TRUE.equals(values.getAsBoolean("red_point")));
            }
        }
        // No reply value is produced for any message.
        return null;
    }

    @Override
    public Object onFragmentResult(Object args) {
        // Always returns null.
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * TabLayout只在滑动时渐变相邻标签，跳页时由这里点亮选中的标签
     */
    @Override
    public void onPageSelected(int position) {
        // Sets fade 1 on the selected tab and 0 on the rest, so exactly one tab is lit after a
        // jump.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TabView) tabLayout.getChildAt(i)).setFade(i == position ? 1 : 0);
        }
        // Guards against a position beyond the list before calling into the page.
        if (position < pages.size()) {
            pages.get(position).onVisiable();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        int position = viewPager.getCurrentItem();
        // A page returning true has consumed Back; otherwise the activity handles it as usual.
        if (position < pages.size() && pages.get(position).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
