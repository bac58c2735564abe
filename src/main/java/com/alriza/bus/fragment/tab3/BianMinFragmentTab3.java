package com.alriza.bus.fragment.tab3;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alriza.bus.NoticeActivity;
import com.alriza.bus.R;
import com.alriza.bus.WebActivity;
import com.alriza.bus.entity.BianItem;
import com.alriza.bus.entity.BianMinItemEntity;
import com.alriza.bus.fragment.BaseFragment;
import com.alriza.bus.rhttp.BianMinInterface;
import com.alriza.bus.rhttp.GongGaoInterface;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.util.DateHelper;
import com.alriza.bus.util.JSONHelper;
import com.alriza.bus.util.S;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/***
 * 便民
 *
 */
public class BianMinFragmentTab3 extends BaseFragment {


    private RecyclerView rlv;
    private long read_time;
    private GridLayoutManager manage;
    private final int REFRESH_STATE = 17;
    private Map<String, Integer> pointMap;
    private MyNewAdapter myNewAdapter;
    private List<BianItem> localList;
    private ArrayList<BianMinItemEntity> lvData = new ArrayList<>();
    private ArrayList<GongGaoInterface.Result> notifyData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the keys of NOTICE_SP are used: a notice whose id is a key there counts as already
        // seen, and its red point stays hidden.
        pointMap = (Map<String, Integer>) getContext().getSharedPreferences("NOTICE_SP",Context.MODE_PRIVATE).getAll();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored install_time of 0 means first run. Both values are seeded with the current time
        // in seconds, so notices dated before install never raise the red point.
        if (sp.getLong("install_time", 0) == 0) {
            read_time = System.currentTimeMillis() / 1000;
            sp.edit()
                    .putLong("install_time", read_time)
                    .putLong("read_time", read_time)
                    .apply();
        } else {
            read_time = sp.getLong("read_time", 0);
        }

        // lvData drives the first four grid cells on click, and its entry 3 gates the notice dot,
        // so the config needs at least four entries. A read or parse failure is logged, and lvData
        // keeps whatever it held before.
        try {
            InputStream in = context.getAssets().open("bian_min_list_config.json");
            byte[] buffer = new byte[in.available()];
            int len = in.read(buffer);
            if (len > 0) {
                String data = new String(buffer, "utf-8");
                JSONArray jsonArray = new JSONArray(data);
                lvData.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    lvData.add(new BianMinItemEntity(jsonArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            S.i(e);
        }
    }

    /**
     * Errors become null, which the subscriber ignores in the same way as an empty list.
     * notifyData keeps its previous value unless at least one notice arrives.
     */
    private void syncLoadNotifyData() {
        subscriber = HttpService.call(GongGaoInterface.class).load("datapost", 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, List<GongGaoInterface.Result>>() {
                    @Override
                    public List<GongGaoInterface.Result> call(Throwable throwable) {
                        return null;
                    }
                })
                .subscribe(new Action1<List<GongGaoInterface.Result>>() {
                    @Override
                    public void call(List<GongGaoInterface.Result> results) {
                        if (results == null || results.size() == 0)
                            return;
                        notifyData = new ArrayList<GongGaoInterface.Result>(results);
                        refreshTabStatus(notifyData);
                    }
                });
    }

    /**
     * Only the first result is checked. A null list, for example when returning from an activity
     * before the load finished, throws inside the try and is only logged.
     */
    private void refreshTabStatus(List<GongGaoInterface.Result> results) {
        try {
            long lastTime = DateHelper.getTimeFromString(results.get(0).getDateline(), "yyyy-MM-dd");
            showPoint(lastTime > read_time && (!pointMap.containsKey(results.get(0).getId())));
        } catch (Exception e) {
            S.i(e);
        }
    }

    private void showPoint(boolean isShow) {
        ContentValues data = new ContentValues();
        data.put("tab","BianMinFragmentTab3");
        data.put("red_point",isShow);
        mListener.onFragmentInteraction(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bianmin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlv = (RecyclerView) getView().findViewById(R.id.rlv);
        rlv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // loadData delays its network result by one second and delivers it on the main thread. So
        // myNewAdapter, assigned just below, exists before handleResult uses it.
        loadLocalData();
        myNewAdapter = new MyNewAdapter();
        rlv.setAdapter(myNewAdapter);
        manage = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
        // This replaces the LinearLayoutManager set above. The grid has three spans per row.
        rlv.setLayoutManager(manage);
        manage.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header fills the whole row, so each group starts on a fresh row beneath its
                // title.
                return myNewAdapter.getItemViewType(position) == MyNewAdapter.TYPE_HEAD ? manage.getSpanCount() : 1;
            }
        });
        rlv.addItemDecoration(new SpaceItemDecoration(7));
        syncLoadNotifyData();
    }


    /**
     * Display order follows insertion order, not the sort field, since nothing sorts the list. The
     * first card is therefore the one with sort "4".
     */
    private void loadLocalData() {
        localList = new ArrayList<>();
        BianItem bianItem4 = new BianItem();
        bianItem4.setUrl("https://www.baidu.com/");
        bianItem4.setDes("琴岛通卡");
        bianItem4.setImageurl("E:\\QDBus_new\\app\\src\\main\\res\\mipmap-xxxhdpi\\ic_services_card.png");
        bianItem4.setBgcolor("#FFC107");
        bianItem4.setSort("4");
        bianItem4.setCategory("公交服务");

        BianItem bianItem1 = new BianItem();
        bianItem1.setUrl("https://www.baidu.com/");
        bianItem1.setDes("琴岛通网点");
        bianItem1.setImageurl("E:\\QDBus_new\\app\\src\\main\\res\\mipmap-xxxhdpi\\ic_bus.png");
        bianItem1.setBgcolor("#00bcd4");
        bianItem1.setSort("1");
        bianItem1.setCategory("公交服务");

        BianItem bianItem2 = new BianItem();
        bianItem2.setUrl("https://www.baidu.com/");
        bianItem2.setDes("失物招领");
        bianItem2.setImageurl("E:\\QDBus_new\\app\\src\\main\\res\\mipmap-xxxhdpi\\ic_convenience.png");
        bianItem2.setBgcolor("#D81B60");
        bianItem2.setSort("2");
        bianItem2.setCategory("公交服务");

        BianItem bianItem3 = new BianItem();
        bianItem3.setUrl("https://www.baidu.com/");
        bianItem3.setDes("公告通知");
        bianItem3.setImageurl("E:\\QDBus_new\\app\\src\\main\\res\\mipmap-xxxhdpi\\ic_transfer.png");
        bianItem3.setBgcolor("#5D4037");
        bianItem3.setSort("3");
        bianItem3.setCategory("公交服务");

        localList.add(bianItem4);
        localList.add(bianItem1);
        localList.add(bianItem2);
        localList.add(bianItem3);
        loadData(localList);
    }


    BianMinInterface.Result busGroup = new BianMinInterface.Result();
    BianMinInterface.Result otherGroup = new BianMinInterface.Result();
    ArrayList<BianItem> bianData = new ArrayList<>();
    private List<BianMinInterface.Result> bianlist = new ArrayList<>();
    private ArrayList<BianItem> convenienceArrayList = new ArrayList<>();
    private ArrayList<BianItem> otherServerArrayList = new ArrayList<>();

    /**
     * On error, the cached "bianjson" string is shown and null is returned, so the subscriber does
     * nothing. A success string goes to handleResult only when reading an "error" field throws
     * JSONException, either because it is not a JSON object or because it has no such key.
     * Otherwise the error text is toasted.
     */
    private void loadData(final List<BianItem> localList) {
        subscriber = HttpService.call(BianMinInterface.class)
                .getBianMinInfo()
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        // If the cache is empty, handleResult skips everything, because the
                        // string's length is 0.
                        String buffer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("bianjson", "");
                        handleResult(buffer, localList);
                        return null;
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                showError(jsonObject.getString("error"));
                            } catch (JSONException e) {
                                handleResult(s, localList);
                            } catch (Exception e) {
                                showError("数据错误请重新尝试");
                            }
                        }
                    }
                });
    }

    /**
     * Downloaded items from the "url" array are appended to the built-in ones. Only the categories
     * "公交服务" and "其他" are kept, and every item needs a non-null category. Any other category is
     * dropped.
     */
    private void handleResult(String s, List<BianItem> localList) {
        // The cache stores any non-null response, including an empty one.
        if (s != null)
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("bianjson", s).commit();

        if (s != null && s.length() > 0) {
            try {
                JSONObject jsonObject = JSONHelper.parseJSON(s);
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.getJSONArray("url");
                    Gson gson = new Gson();
                    List<BianItem> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<BianItem>>() {
                    }.getType());
                    localList.addAll(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            List<BianItem> otherItems = new ArrayList<>();
            List<BianItem> busItems = new ArrayList<>();
            // A recreated view handles the result again, so the groups start empty each time.
            convenienceArrayList.clear();
            otherServerArrayList.clear();
            bianlist.clear();
            int i;
            for (i = 0; i < localList.size(); i++) {
                if (localList.get(i).getCategory().equalsIgnoreCase("公交服务")) {
                    convenienceArrayList.add(localList.get(i));
                } else if (localList.get(i).getCategory().equalsIgnoreCase("其他")) {
                    otherServerArrayList.add(localList.get(i));
                }
            }
            int j;
            for (j = 0; j < convenienceArrayList.size(); j++) {
                busGroup.setHeader("公交服务");
                BianItem bian = convenienceArrayList.get(j);
                busItems.add(bian);
            }
            for (j = 0; j < otherServerArrayList.size(); j++) {
                otherGroup.setHeader("其他");
                BianItem bian = otherServerArrayList.get(j);
                otherItems.add(bian);
            }
            busGroup.setList(busItems);
            otherGroup.setList(otherItems);
            // Both groups are always added, with the bus group first. An empty group still takes
            // one header row, whose header text is set only if the group had items.
            bianlist.add(busGroup);
            bianlist.add(otherGroup);

            // getItemCount counts the fragment's bianlist, while binding and view types walk the
            // adapter's mBianlist. Both receive the same groups here.
            myNewAdapter.setData(bianlist);
            myNewAdapter.notifyDataSetChanged();
        }
    }

    private void showError(final String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs only when at least two results came back and the first two are both granted (0).
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            myNewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVisiable() {
        super.onVisiable();
        // Clears the tab-bar point only; the in-grid notice dot is recomputed on rebind.
        showPoint(false);
        myNewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        myNewAdapter.notifyDataSetChanged();
        // A return from the notice screen re-evaluates the tab point against the stored notices.
        refreshTabStatus(notifyData);
    }


    class MyNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int TYPE_HEAD = 0;
        public static final int TYPE_CONTENT = 1;
        List<BianMinInterface.Result> mBianlist = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any other view type yields null.
            return viewType == TYPE_HEAD ? new HeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bian_min_item_head, parent, false))
                    : viewType == TYPE_CONTENT ? new MyNewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bian_min_item, parent, false))
                    : null;
        }

        public void setData(List<BianMinInterface.Result> bianlist) {
            // An empty list is ignored. A non-empty one is appended, not swapped in.
            if (bianlist.size() > 0 && !bianlist.isEmpty()) {
                mBianlist.addAll(bianlist);
                notifyDataSetChanged();
            }
        }

        public boolean isHeader(int position) {
            return position == 0;
        }


        /**
         * The list is flattened as one header row, then that group's items, for each group.
         * Example: groups of 4 and 2 items give head at 0, items 1–4, head at 5, items 6–7. A
         * position past the end reports TYPE_HEAD.
         */
        @Override
        public int getItemViewType(int position) {
            int count = 0;
            int viewType = TYPE_HEAD;
            for (int i = 0; i < mBianlist.size(); i++) {
                BianMinInterface.Result info = mBianlist.get(i);
                List<BianItem> list = info.getList();
                if (position == count) {//getItemViewType == 0
                    viewType = TYPE_HEAD;
                    break;
                }
                count++;
                for (int j = 0; j < list.size(); j++) {
                    if (position == count) {
                        return TYPE_CONTENT;
                    }//getItemViewType == 1
                    count++;
                }
            }
            return viewType;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // This walk must match getItemViewType, because each cast below relies on the holder
            // type it chose.
            int count = 0;
            for (int i = 0; i < mBianlist.size(); i++) {
                BianMinInterface.Result mResult = mBianlist.get(i);
                List<BianItem> list = mResult.getList();
                if (position == count) {//getItemViewType == 0
                    ((HeadViewHolder) holder).tv_head.setText(mResult.getHeader());
                }
                count++;//下标++
                for (int j = 0; j < list.size(); j++) {
                    if (position == count) {//getItemViewType == 1
                        ((MyNewViewHolder) holder).cardBianMin.removeAllViews();
                        final BianItem bianItem = list.get(j);
                        LinearLayout linearLayout = new LinearLayout(getActivity());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setGravity(Gravity.CENTER_VERTICAL);//linearlayout 设置垂直或水平居中用android:gravity


                        //创建FrameLayout
                        FrameLayout frameLayout = new FrameLayout(getActivity());

                        //创建ImageView
                        ImageView imageView = new ImageView(getActivity());
                        //期望布局的设置
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        params.setMargins(0, 0, 0, 0);

                        //为ImageView的布局参数
                        ImageView icon = new ImageView(getActivity());
                        icon.setLayoutParams(params);
                        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.design_circle));
                        GradientDrawable drawable = (GradientDrawable) icon.getBackground().mutate();
                        //定义一个整型类型数据
                        int color = Color.parseColor(bianItem.getBgcolor());
                        drawable.setColor(color);
                        // These checks compare references. The built-in items set their
                        // descriptions from identical literals, which Java interns, so they match.
                        // A description parsed from JSON is a separate instance and falls through
                        // to the image-URL branch.
                        if (bianItem.getDes() == "琴岛通卡") {
                            Glide.with(getActivity()).load(R.mipmap.ic_services_card).asBitmap().into(icon);
                        } else if (bianItem.getDes() == "琴岛通网点") {
                            Glide.with(getActivity()).load(R.mipmap.ic_services_store).asBitmap().into(icon);
                        } else if (bianItem.getDes() == "失物招领") {
                            Glide.with(getActivity()).load(R.mipmap.ic_services_lost).asBitmap().into(icon);
                        } else if (bianItem.getDes() == "公告通知") {
                            Glide.with(getActivity()).load(R.mipmap.ic_services_notes).asBitmap().into(icon);
                            ImageView iv_point = new ImageView(getActivity());
                            // The dot is 14×14 px with an 8 px right margin. It is added to the
                            // frame before the icon, so the icon draws over it wherever they
                            // overlap.
                            FrameLayout.LayoutParams pointParams = new FrameLayout.LayoutParams(14, 14);//supply the width and height in pixels
                            iv_point.setLayoutParams(pointParams);//set the FrameLayout params to the ImageView
                            pointParams.gravity = Gravity.RIGHT;
                            pointParams.rightMargin = 8;
                            iv_point.setBackground(getResources().getDrawable(R.drawable.shape_red_point_6));
                            frameLayout.addView(iv_point);
                            boolean show = false;
                            // This needs lvData to hold at least four entries.
                            BianMinItemEntity item = lvData.get(3);
                            if(notifyData != null && notifyData.size() > 0) {
                                long newTime = DateHelper.getTimeFromString(notifyData.get(0).getDateline(), "yyyy-MM-dd");
                                // The dot shows only when config entry 3 links to NoticeActivity,
                                // the first notice is newer than read_time, and its id is unseen.
                                // With no notices loaded, it stays hidden.
                                if (TextUtils.equals("NoticeActivity", item.getLink()) && newTime > read_time &&
                                        (!pointMap.containsKey(notifyData.get(0).getId()))) {
                                    show = true;
                                } else
                                    show = false;
                            }
                            iv_point.setVisibility(show ? View.VISIBLE : View.GONE);
                        } else {
                            Glide.with(getActivity()).load(bianItem.getImageurl()).into(icon);
                        }
                        frameLayout.addView(icon);//往frameLayout里面添加imageview
                        linearLayout.addView(frameLayout);//往linearLayout里添加frameLayout


                        //创建TextView，用以实现文本的显示
                        TextView textView = new TextView(getActivity());
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);//设置文字居中显示android:gravity
                        textView.setPadding(0, 8, 0, 0);
                        textView.setText(bianItem.getDes());
                        textView.setTextColor(getResources().getColor(R.color.text_color_87));
                        textView.setTextSize(14);
                        linearLayout.addView(textView);//再往linearLayout里添加textView


                        ((MyNewViewHolder) holder).cardBianMin.addView(linearLayout);
                        //获取手机的宽高设置属性
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        // The card's parent in bian_min_item must be a LinearLayout for this cast
                        // to hold.
                        LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) ((MyNewViewHolder) holder).cardBianMin.getLayoutParams();
                        //将手机宽度平分给三个item，设置item的宽高
                        cardParams.height = dm.widthPixels / 3;
                        cardParams.width = dm.widthPixels / 3;
                        //将改变属性设置给cardviwe
                        ((MyNewViewHolder) holder).cardBianMin.setLayoutParams(cardParams);

                        ((MyNewViewHolder) holder).cardBianMin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The minus one skips the first header row, so adapter positions
                                // 1–4 map to lvData entries 0–3. Later cells open their own URL
                                // instead.
                                int position = holder.getLayoutPosition() - 1;
                                if (position < 4) {
                                    BianMinItemEntity item = lvData.get(position);
                                    if ("native".equals(item.getType())) {
                                        try {
                                            // link must be a class name relative to the
                                            // com.alriza.bus package.
                                            Class targetClass = Class.forName("com.alriza.bus." + item.getLink());
                                            Intent intent = new Intent(view.getContext(), targetClass);
                                            if(TextUtils.equals(targetClass.getName(),NoticeActivity.class.getName())){
                                                intent.putParcelableArrayListExtra("data", notifyData);
                                                // Opening the notice list stamps the current time as
                                                // read_time, both in preferences and in the field,
                                                // so older notices stop raising the point.
                                                PreferenceManager.getDefaultSharedPreferences(view.getContext())
                                                        .edit().putLong("read_time",read_time = (System.currentTimeMillis() / 1000)).apply();
                                                notifyItemChanged(holder.getLayoutPosition());
                                            }
                                            // The result arrives in onActivityResult, which
                                            // rebinds the grid and re-evaluates the tab point.
                                            startActivityForResult(intent, REFRESH_STATE);
                                        } catch (ClassNotFoundException e) {
                                            S.i(e);
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(item.getLink()))
                                            WebActivity.launche(getContext(), item.getTitle(), item.getLink());
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(bianItem.getUrl()))
                                        WebActivity.launche(getContext(), bianItem.getDes(), bianItem.getUrl(), Color.parseColor(bianItem.getBgcolor()), Color.parseColor(bianItem.getBgcolor()));
                                }

                            }
                        });

                    }
                    count++;
                }
            }
        }


        @Override
        public int getItemCount() {
            // One row per group header, plus one row per item.
            int count = bianlist.size();
            for (int i = 0; i < bianlist.size(); i++) {
                BianMinInterface.Result result = bianlist.get(i);
                List<BianItem> list = result.getList();
                count += list.size();
            }
            return count;
        }

        public class HeadViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_head;

            public HeadViewHolder(View itemView) {
                super(itemView);
                this.tv_head = (TextView) itemView.findViewById(R.id.tv_head);
            }
        }

        public class MyNewViewHolder extends RecyclerView.ViewHolder {
            private CardView cardBianMin;

            public MyNewViewHolder(View itemView) {
                super(itemView);
                this.cardBianMin = (CardView) itemView.findViewById(R.id.cardBianMin);
            }
        }
    }


    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;

        public SpaceItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Pull items after the first four up by the spacing
            if (parent.getChildAdapterPosition(view) > 3) {
                // Example: with mSpace 7, position 4 and every later item get a top offset of −7
                // px. Positions 0–3 are the first header and the top row of cards.
                outRect.top = -mSpace;
            }
        }
    }
}
