/*
 * Lets the user choose a start and an end place for a transfer route, then shows the route plan
 * once both are chosen. Each of the two text fields keeps its chosen place as a GeoSuggestEntity
 * in its view tag, and any edit clears that tag. Non-empty text starts an asynchronous POI keyword
 * search whose results fill the list; empty text shows that field's saved history instead. Tapping
 * a row sets the tag and text with the watcher detached, then showSuggestFragment either re-plans
 * in the visible child fragment or saves both places to history and pushes a new child fragment. A
 * one-shot location fix fills the start field while it is still empty, and this depends on network
 * state and the fine-location permission.
 */
package com.alriza.bus.fragment.tab2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.orm.SugarRecord;
import com.alriza.bus.BaseActivity;
import com.alriza.bus.R;
import com.alriza.bus.entity.sugar.GeoSuggestEntity;
import com.alriza.bus.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment itself is the listener for focus, location, POI, click, permission and text events.
 * Passing the same object as the text watcher lets handlers detach and reattach it around
 * programmatic setText calls.
 */
public class HuanChengFragmentTab2 extends BaseFragment
        implements View.OnFocusChangeListener, AMapLocationListener,
        PoiSearch.OnPoiSearchListener, View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        TextWatcher {

    /**
     * Tag under which the route-plan child fragment is added, so showSuggestFragment can find it
     * again and re-plan in place.
     */
    private final String SUGGEST_TAG = "suggest";
    /**
     * Placeholder shown in the start field while a fix is pending; onLocationChanged compares
     * against it to know the field may still be overwritten.
     */
    private final String REQUEST_LOCATION = "正在获取位置信息...";
    /**
     * Used both as the start field's text for the current location and as the anchor of the
     * pattern in getSpannableString.
     */
    private final String START_PREFIX = "我的位置";
    /**
     * Both fields count as chosen only while their tag holds a GeoSuggestEntity and their text is
     * non-empty (see checkEt).
     */
    private EditText et_from;
    private EditText et_to;
    private ImageView iv_empty;
    private PoiSearch mPoiSearch;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Configured in onAttach for a single fix per startLocation call; results arrive in
     * onLocationChanged.
     */
    private AMapLocationClient mLocClient;

    private ImageView iv_transfer_switch;

    //获取定位
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLocClient = new AMapLocationClient(context);
        mLocClient.setLocationListener(this);
        // Once-location mode means each startLocation in syncEditTextState yields one callback
        // rather than continuous updates; mock locations are refused and high-accuracy mode is
        // used.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setKillProcess(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(false);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocClient.setLocationOption(mLocationOption);

        //poi
        mPoiSearch = new PoiSearch(context, null);
        // Search results come back asynchronously to onPoiSearched; the query itself is built per
        // keystroke in afterTextChanged.
        mPoiSearch.setOnPoiSearchListener(this);

        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                //如果是空的
                if (getChildFragmentManager().getBackStackEntryCount() == 0) {


                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_huan_cheng, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are looked up from getView(), which is non-null here because onCreateView has
        // already returned the inflated layout.
        super.onViewCreated(view, savedInstanceState);

        //切换
        iv_transfer_switch = (ImageView) getView().findViewById(R.id.iv_transfer_switch);
        //空白图
        iv_empty = (ImageView) getView().findViewById(R.id.iv_empty);
        iv_transfer_switch.setClickable(false);
        iv_transfer_switch.setOnClickListener(this);
        //from
        et_from = (EditText) getView().findViewById(R.id.et_from);
        //to
        et_to = (EditText) getView().findViewById(R.id.et_to);
        // Gaining focus clears the field and shows its history, so each focus change starts a
        // fresh choice.
        et_from.setOnFocusChangeListener(this);
        et_to.setOnFocusChangeListener(this);

        recyclerView = (RecyclerView) getView().findViewById(R.id.rlv);
        recyclerView.setVerticalFadingEdgeEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Dragging the list hides the keyboard so more results become visible; other scroll states
        // leave it open.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    closeSoftKeyboard(recyclerView);
                }
            }
        });
        // The adapter must exist before the text watchers are attached below, because
        // afterTextChanged writes into it.
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        et_from.addTextChangedListener(this);
        et_to.addTextChangedListener(this);


    }

    /**
     * True only when a place was picked (tag set) and the field still shows text; typing clears
     * the tag, so free text alone never counts.
     */
    private boolean checkEt(EditText et) {
        return et.getTag() != null && !TextUtils.isEmpty(et.getText());
    }

    /**
     * Does nothing until both fields hold a chosen place, so it can be called after every pick or
     * swap.
     */
    private void showSuggestFragment() {
        if (checkEt(et_from) && checkEt(et_to)) {
            GeoSuggestEntity fromLocation = (GeoSuggestEntity) et_from.getTag();
            GeoSuggestEntity toLocation = (GeoSuggestEntity) et_to.getTag();
            HuanChengSuggestFragment suggestFragment = (HuanChengSuggestFragment) getChildFragmentManager().findFragmentByTag(SUGGEST_TAG);
            // A visible plan is reused and only re-planned, which skips saving history again.
            if (suggestFragment != null && suggestFragment.isVisible()) {
                //只需要重新规划路线
                suggestFragment.searchRoutePlan(fromLocation, toLocation);
            } else {
                //存入历史记录
                SugarRecord.saveInTx(fromLocation, toLocation);
                //显示路线规划
                suggestFragment = HuanChengSuggestFragment.newInstance(fromLocation, toLocation);
                // Added to the back stack so onBackPressed and the pop loops in the focus and text
                // handlers can remove it.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.huancheng_container, suggestFragment, SUGGEST_TAG)
                        .addToBackStack(null)
                        .commit();
            }
            // The keyboard is hidden through et_from's window token, which serves whichever field
            // had focus since both share a window.
            closeSoftKeyboard(et_from);
        }
    }

    /**
     * A view without a window token is not attached, so there is no keyboard to hide.
     */
    private void closeSoftKeyboard(View view) {
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager)
                    view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //焦点改变
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters; losing focus keeps the text and tag as they are.
        if (hasFocus && v instanceof EditText) {
            ((EditText) v).setText("");
            // Clearing the text above also fires afterTextChanged, which drops the tag of the
            // focused field, so the list ends up on this field's history either way.
            adapter.setData(getTypedHistoryData(v.getId()));
            //关闭所有的fragment
            for (int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
                // popBackStack is queued rather than run at once, so the count read by the loop
                // stays the same and one pop is queued per entry.
                getChildFragmentManager().popBackStack();
            }
        }
    }

    //输入改变
    @Override
    public void afterTextChanged(Editable editable) {
        //不管是删除还是其他情况  都改变了。都代表再次选择。需要在请求时重新添加相应的数据
        View currentFocusView = getView().findFocus();
        // Programmatic setText on a field that is not focused still runs this watcher, but it acts
        // on whichever field holds focus.
        if (currentFocusView != null && currentFocusView instanceof EditText) {
            //先清空 他的tag
            if (currentFocusView.getId() == R.id.et_from) {
                // Any change, including deleting text, invalidates the chosen place; any focused
                // EditText other than et_from clears et_to's tag.
                et_from.setTag(null);
            } else {
                et_to.setTag(null);
            }
            //不为空
            if (editable.length() > 0) {
                // The search is limited to the first page of 20 results in a fixed city; each
                // keystroke replaces the query, and only responses checked in onPoiSearched reach
                // the list.
                PoiSearch.Query query = new PoiSearch.Query(editable.toString(), "", "青岛");
                query.setPageNum(0);
                query.setPageSize(20);
                mPoiSearch.setQuery(query);
                mPoiSearch.searchPOIAsyn();
            } else {
                // Empty text falls back to the focused field's history, up to 20 rows plus a
                // footer.
                adapter.setData(getTypedHistoryData(currentFocusView.getId()));
            }
            //让子Fragment消失
            for (int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
                // Editing either field removes any shown route plan, because its inputs are no
                // longer valid.
                getChildFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onVisiable() {
        // Each time the fragment becomes visible, the field state is re-synced with network,
        // permission and location.
        super.onVisiable();
        syncEditTextState();
    }


    /**
     * With the network disabled, nothing changes. Without permission, the start field is emptied
     * while checkPermission asks or shows the snackbar. With permission, a location is requested
     * only if the start field has no chosen place.
     */
    private void syncEditTextState() {
        if (getNetWorkState() != BaseActivity.NetWorkState.STATE_DISABLE) {
            if (checkPermission()) {
                et_to.setFocusableInTouchMode(true);
                et_from.setFocusableInTouchMode(true);
                // A field with text but no tag counts as unchosen too, so leftover typed text is
                // replaced by the placeholder and a fresh fix.
                if (TextUtils.isEmpty(et_from.getText()) || et_from.getTag() == null) {
                    et_from.setText(REQUEST_LOCATION);
                    mLocClient.startLocation();
                } else if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                    //获取到了定位信息 并且 没有子Fragment了 就把焦点给到 et_to
                    et_to.requestFocus();
                }
            } else {
                et_from.setText("");
            }
        }
    }

    /**
     * Leaves both fields unfocusable; a tap goes to onClick's default branch, which runs
     * checkPermission again.
     */
    private void disableUI() {
        //禁用焦点 并设置点击监听
        et_from.setText("");
        et_to.setText("");
        et_from.setTag(null);
        et_to.setTag(null);
        et_from.setFocusable(false);
        et_to.setFocusable(false);
        et_from.setClickable(true);
        et_to.setClickable(true);
        et_from.setOnClickListener(this);
        et_to.setOnClickListener(this);
    }

    /**
     * True when either the GPS or the network provider is enabled; both disabled gives false.
     */
    private boolean checkLocationProvider() {
        LocationManager mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it either requests the
     * permission (request code 1, answered in onRequestPermissionsResult) or, once the user has
     * turned it down, shows a snackbar, and returns false in both cases.
     */
    private boolean checkPermission() {
        boolean isOpen = false;
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_PERMISSION);
            } else {
                String message = getResources().getString(R.string.permission_tost_string, "位置信息和存储空间权限");
                showPermissionSnackbar(R.id.root, message);
            }
        } else {
            // Once permission is granted, a snackbar left from an earlier refusal is dismissed.
            if (permissionSnackbar != null && permissionSnackbar.isShown()) {
                permissionSnackbar.dismiss();
            }
            //经判定位权限已开
            isOpen = true;
        }
        return isOpen;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the settings screen re-runs the visibility sync, which rechecks the
        // permission and may start locating.
        if (requestCode == REQUEST_CODE_SETTING) {
            onVisiable();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was cancelled; nothing is resynced then.
        // A refusal, also the one the system gives once the user chose not to be asked again,
        // shows the snackbar that leads to the settings.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            syncEditTextState();
        } else if (grantResults.length > 0) {
            showPermissionSnackbar(R.id.root, getResources().getString(R.string.permission_tost_string, "位置信息和存储空间权限"));
        }
    }

    @Override
    public boolean onBackPressed() {
        // The count is read once before popping, since queued pops do not lower it until they run.
        int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            for (int i = 0; i < backStackCount; i++) {
                getChildFragmentManager().popBackStack();
            }
            //获取焦点
            et_to.requestFocus();
            return true;
        } else {
            // With no child fragment, a suggestion list is first swapped back to destination
            // history; only a history or empty list passes Back on to the base class.
            if (adapter != null && !adapter.isHistoryType()) {
                //显示 历史记录
                adapter.setData(getTypedHistoryData(R.id.et_to));
                return true;
            }
            return super.onBackPressed();
        }
    }

    @NonNull
    private List<GeoSuggestEntity> getTypedHistoryData(@IdRes int et_id) {
        String type;
        if (et_id == R.id.et_from) {
            type = "from";
        } else {
            type = "to";
        }
        // Grouped by title so a place saved several times appears once, newest first, at most 20
        // rows.
        List<GeoSuggestEntity> historyData = SugarRecord.find(GeoSuggestEntity.class, " type = ?", new String[]{type},
                "title", "timestamp DESC", "20");
        // The footer is an unsaved marker entity appended only when there is history, so an empty
        // result stays empty and shows the empty image.
        if (historyData.size() > 0) {
            GeoSuggestEntity footer = new GeoSuggestEntity();
            footer.setType("footer");
            historyData.add(footer);
        }
        return historyData;
    }

    @Override
    public void onClick(View v) {
        // The switch icon swaps the two fields; every other clicked view (the disabled fields from
        // disableUI) asks for the permission.
        switch (v.getId()) {
            case R.id.iv_transfer_switch:
                // Watchers are detached so the swap's setText calls neither clear the tags nor
                // start POI searches.
                et_from.removeTextChangedListener(this);
                et_to.removeTextChangedListener(this);

                String fromStr = et_from.getText().toString();
                String toStr = et_to.getText().toString();
                // The switch view's own tag serves as temporary storage for the three-way tag
                // swap.
                v.setTag(et_from.getTag());
                et_from.setTag(et_to.getTag());
                et_to.setTag(v.getTag());

                // Texts go through getSpannableString so a location text of the
                // prefix-with-parentheses form keeps its styling after the swap.
                et_from.setText(getSpannableString(toStr));
                et_to.setText(getSpannableString(fromStr));
                // The cursor is put at the end of the destination text.
                et_to.setSelection(et_to.getText().length());
                // If both fields were chosen, the swapped pair is re-planned or shown right away.
                showSuggestFragment();

                // Reattached only after showSuggestFragment has read the swapped tags.
                et_from.addTextChangedListener(this);
                et_to.addTextChangedListener(this);
                break;
            default:
                checkPermission();
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null client skips the update entirely.
        if (mLocClient != null) {
            String street = aMapLocation.getRoad();

            // Only a fix with a road name is used, and only while the start field is empty or
            // still shows the placeholder, so a place the user typed or picked is not overwritten.
            if (!TextUtils.isEmpty(street) && (TextUtils.isEmpty(et_from.getText()) || TextUtils.equals(et_from.getText(), REQUEST_LOCATION))) {
                // The plain prefix has no parentheses, so getSpannableString adds no spans here.
                et_from.setText(getSpannableString(START_PREFIX));
                // The road becomes the entity's title and the full address its content, stored
                // with type "from" like a picked start.
                GeoSuggestEntity location = new GeoSuggestEntity(street, aMapLocation.getAddress(), System.currentTimeMillis(),
                        aMapLocation.getLatitude(),
                        aMapLocation.getLongitude(),
                        "from");

                // The tag is set after setText because the watcher, running on setText, would
                // otherwise clear it when et_from has focus.
                et_from.setTag(location);
                // With the start filled, the user is moved on to the destination.
                et_to.requestFocus();
            }
        }
    }

    /**
     * Styles text of the form prefix, "(", street, ")"; any other text, including the bare prefix,
     * is returned without spans.
     */
    private SpannableString getSpannableString(String myGeoLocation) {
        SpannableString spannableString = new SpannableString(myGeoLocation);
        // The lazy group captures up to the first closing parenthesis, and the ^ anchor requires
        // the prefix at the very start.
        Pattern pattern = Pattern.compile("^" + START_PREFIX + "\\((.*?)\\)");
        Matcher matcher = pattern.matcher(myGeoLocation);
        if (matcher.find() && !TextUtils.isEmpty(matcher.group(1))) {
            String street = matcher.group(1);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            // Red covers only the street. With a 4-character prefix and street "Main Rd" (7), it
            // spans 5 to 12, the characters between "(" at 4 and ")" at 12.
            spannableString.setSpan(colorSpan, START_PREFIX.length() + 1, START_PREFIX.length() + street.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int textSize = (int) getResources().getDimension(R.dimen.sp_12);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);
            // The smaller size covers the parentheses as well: from 4 to 4+7+2=13, so "(" through
            // ")" in the same example.
            spannableString.setSpan(sizeSpan, START_PREFIX.length(), START_PREFIX.length() + street.length() + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        // Results are used only for code 0 and only while the focused field still has text, so a
        // response that arrives after the field was cleared, or after the view is gone, does not
        // replace the history list.
        if (resultCode == 0 && poiResult != null && getView() != null) {
            //仅当请求成功 并且 输入框有字符串 才显示suggest
            //过滤
            View currentFocusView = getView().findFocus();
            if (currentFocusView != null && currentFocusView instanceof EditText
                    && ((EditText) currentFocusView).getText().length() != 0) {
                // Suggestions replace the whole list, so the history footer disappears until
                // history is shown again.
                List<PoiItem> poiList = poiResult.getPois();
                adapter.setData(poiList);
            }
        }
    }

    /**
     * 空接口
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 空接口
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * 空接口
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * The list holds either GeoSuggestEntity rows (history plus the footer marker) or PoiItem
     * suggestions; callers pass raw lists of either kind through setData.
     */
    class MyAdapter<T extends Parcelable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int FOOTER_TYPE = 0;
        public static final int HISTORY_TYPE = 1;
        public static final int SUGGEST_TYPE = 2;


        /**
         * Owned by the adapter; setData copies the caller's items into it instead of keeping the
         * caller's list.
         */
        private List<T> lvData = new ArrayList<>();

        public MyAdapter() {
            // notifyDataSetChanged fires onChanged, so every full refresh, from setData or the
            // footer's clear, updates the empty image.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    iv_empty.setVisibility(lvData.size() > 0 ? View.GONE : View.VISIBLE);
                }
            });
        }

        /**
         * An empty list counts as history, which lets onBackPressed fall through to the base
         * handler.
         */
        public boolean isHistoryType() {
            return lvData.size() > 0 ? lvData.get(0) instanceof GeoSuggestEntity : true;
        }

        /**
         * A null list empties the adapter instead of failing.
         */
        public void setData(List<T> data) {
            lvData.clear();
            if (data != null) {
                lvData.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return lvData.size();
        }

        @Override
        public int getItemViewType(int position) {
            T data = lvData.get(position);
            // Anything that is not a PoiItem is cast to GeoSuggestEntity; the marker type "footer"
            // picks the footer layout.
            return data instanceof PoiItem ? SUGGEST_TYPE :
                    TextUtils.equals("footer", ((GeoSuggestEntity) data).getType()) ? FOOTER_TYPE : HISTORY_TYPE;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case HISTORY_TYPE:
                    holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.huancheng_history_item, parent, false));
                    break;
                case SUGGEST_TYPE:
                    holder = new SuggestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.suggest_item_layout, parent, false));
                    break;
                case FOOTER_TYPE:
                    holder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.huancheng_history_footer, parent, false));
                    break;
                default:
                    holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.huancheng_history_item, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is recomputed from the data, so each holder is cast to the class
            // onCreateViewHolder made for that type.
            int itemType = getItemViewType(position);
            switch (itemType) {
                case FOOTER_TYPE:
                    dataFooter((FooterViewHolder) holder);
                    break;
                case HISTORY_TYPE:
                    dataItem((ItemViewHolder) holder, position);
                    break;
                case SUGGEST_TYPE:
                    dataSuggest((SuggestViewHolder) holder, position);
                    break;
                default:
                    dataItem((ItemViewHolder) holder, position);
                    break;
            }
        }

        private void dataSuggest(SuggestViewHolder holder, int position) {
            // The tapped item travels through the row's tag, so the click handler reads the item
            // bound last instead of a captured position.
            PoiItem data = (PoiItem) lvData.get(position);
            holder.tv_content.setText(data.getSnippet());
            holder.tv_title.setText(data.getTitle());
            holder.itemView.setTag(data);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no EditText holds focus, the tap is ignored.
                    PoiItem info = (PoiItem) v.getTag();
                    //判断et 是否获取到焦点
                    View currentFocusView = getView().findFocus();
                    if (currentFocusView != null && currentFocusView instanceof EditText) {
                        String key = info.getTitle();
                        //根据Et的类型创建locationEntity 并添加到Et的tag
                        LatLonPoint latLng = info.getLatLonPoint();
                        String type;
                        // The entity type follows the focused field, so the place is saved into
                        // that field's history.
                        if (currentFocusView.getId() == R.id.et_from) {
                            type = "from";
                        } else {
                            type = "to";
                        }
                        //赋值
                        GeoSuggestEntity location = new GeoSuggestEntity(info.getTitle(), info.getSnippet(), System.currentTimeMillis(),
                                latLng.getLatitude(),
                                latLng.getLongitude(),
                                type);

                        EditText et = (EditText) currentFocusView;
                        // The tag is set while the watcher is detached; otherwise setText would
                        // clear it immediately. The watcher is re-attached only after
                        // showSuggestFragment, which reads the tag.
                        et.setTag(location);
                        et.removeTextChangedListener(HuanChengFragmentTab2.this);
                        et.setText(key);
                        et.setSelection(key.length());
                        showSuggestFragment();
                        et.addTextChangedListener(HuanChengFragmentTab2.this);

                    }
                }
            });
        }

        /**
         * History rows carry their stored entity, which is reused as-is as the field's chosen
         * place.
         */
        private void dataItem(ItemViewHolder holder, int position) {
            GeoSuggestEntity value = (GeoSuggestEntity) lvData.get(position);
            holder.tv_title.setText(value.getTitle());
            holder.tv_content.setText(value.getContent());
            holder.itemView.setTag(value);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeoSuggestEntity data = (GeoSuggestEntity) v.getTag();

                    View currentFocusView = getView().findFocus();

                    if (currentFocusView != null && currentFocusView instanceof EditText) {

                        EditText et = (EditText) currentFocusView;
                        // The tag is set with the watcher detached so setText leaves it in place
                        // for showSuggestFragment.
                        et.removeTextChangedListener(HuanChengFragmentTab2.this);
                        et.setTag(data);
                        et.setText(data.getTitle());
                        et.setSelection(data.getTitle().length());

                        showSuggestFragment();
                        et.addTextChangedListener(HuanChengFragmentTab2.this);
                        //判断焦点会到哪里
                        if (et_from.getTag() == null) {
                            et_from.requestFocus();
                        } else if (et_to.getTag() == null) {
                            et_to.requestFocus();
                        }
                    }
                }

            });
        }

        private void dataFooter(FooterViewHolder holder) {
            // Deletes every history row of the listed type from the database, the repeated
            // titles the list shows once included, and empties the list, which brings back the
            // empty image.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // lvData.get(0) is a real history row here, because the footer is only appended
                // after at least one row, and all rows share the listed type.
                @Override
                public void onClick(View v) {
                    //删除
                    SugarRecord.deleteAll(GeoSuggestEntity.class, "type = ?", ((GeoSuggestEntity) lvData.get(0)).getType());

                    //恢复初始状态
                    lvData.clear();
                    // Clearing through notifyDataSetChanged also triggers the observer, which
                    // shows the empty image.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Row for a POI suggestion: the title and the snippet shown below it.
         */
        public class SuggestViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title, tv_content;

            public SuggestViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            }
        }


        /**
         * Holds no views of its own; its click handler is set in dataFooter.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Row for one history entry, showing its stored title and content.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            TextView tv_content;

            public ItemViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);

            }
        }
    }
}
