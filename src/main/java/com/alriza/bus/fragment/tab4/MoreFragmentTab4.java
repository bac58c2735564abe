/*
 * Builds the fourth tab's settings screen: a switch saved in the default shared preferences,
 * buttons that open the offline-data download dialog, the about screen and feedback, and a list of
 * hotline phone numbers. When the view is created, a background version check runs. It first gets
 * an encrypted device id, then marks the about entry with update details if the server reports a
 * higher version code. Hotlines come from a cached JSON string if one is stored, otherwise from
 * the network, and both paths end in handleResult, which replaces the list the adapter reads.
 * Returning OK from the about screen clears the update marker and notifies the listener.
 */
package com.alriza.bus.fragment.tab4;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alriza.bus.AboutActivity;
import com.alriza.bus.FeedbackActivity;
import com.alriza.bus.R;
import com.alriza.bus.entity.HotLine;
import com.alriza.bus.fragment.BaseFragment;
import com.alriza.bus.rhttp.BianMinInterface;
import com.alriza.bus.rhttp.DDInterface;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.rhttp.VersionCheckInterface;
import com.scottyab.aescrypt.AESCrypt;
import com.alriza.bus.util.CertificateHelper;
import com.alriza.bus.util.DeviceInfo;
import com.alriza.bus.util.JSONHelper;
import com.alriza.bus.util.S;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MoreFragmentTab4 extends BaseFragment implements View.OnClickListener {

    private Button tv_down_offline_data;// 下载离线数据
    private TextView tv_newversion;
    private View about_us;
    private View feed_back;
    /**
     * Mirrors the switch state and is written only by the switch listener, just before the value
     * is saved under "isHdOpen".
     */
    private boolean isHdOpen;
    private RecyclerView rl_hot_line;
    /**
     * handleResult replaces this whole list. The adapter reads this field on every bind and count,
     * so the newly assigned list is the one it shows.
     */
    private List<HotLine>hotLines=new ArrayList<>();
    private HotLineAdapter hotLineAdapter;
    /**
     * Identifies the return from AboutActivity in onActivityResult, where an OK result clears the
     * update marker.
     */
    private final int REQUEST_CODE_ABOUT=0x11;

    public MoreFragmentTab4() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_more, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_down_offline_data = (Button) getView().findViewById(R.id.tv_down_offline_data);
        tv_newversion = (TextView) getView().findViewById(R.id.tv_newversion);
        about_us = getView().findViewById(R.id.about_us);
        feed_back = getView().findViewById(R.id.feed_back);
        tv_down_offline_data.setOnClickListener(this);
        about_us.setOnClickListener(this);
        feed_back.setOnClickListener(this);

        rl_hot_line = (RecyclerView) getView().findViewById(R.id.rl_hot_line);


        final SwitchCompat switch_hd = (SwitchCompat) getView().findViewById(R.id.switch_hd);

        // The stored value is applied before the listener is attached, so this setChecked call
        // does not write the preference back.
        boolean isHdOpenData = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isHdOpen", false);

        if (isHdOpenData) {
            switch_hd.setChecked(true);
        }

        // Each toggle saves the new state at once with a synchronous commit.
        switch_hd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isHdOpen = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putBoolean("isHdOpen", isHdOpen).commit();

                } else {
                    isHdOpen = false;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putBoolean("isHdOpen", isHdOpen).commit();
                }

            }
        });
        // The adapter is attached to the RecyclerView only in handleResult, once parsed data
        // exists.
        hotLineAdapter = new HotLineAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rl_hot_line.setLayoutManager(linearLayoutManager);

        // The version check and the hotline load both assign subscriber, so the field keeps
        // whichever was assigned last.
        check();
        // A non-empty cached string under "bianjson" is rendered directly and skips the network
        // request.
        String jsonStr=PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("bianjson","");
        if(!jsonStr.equalsIgnoreCase("")){
            handleResult(jsonStr);
        }else{
            loadData();
        }


    }

    /**
     * Requests the hotline data after a one-second delay on an io thread and delivers the reply on
     * the main thread.
     */
    private void loadData() {
        subscriber=HttpService.call(BianMinInterface.class).getBianMinInfo()
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        // On any request failure this falls back to the cached string
                        // (handleResult ignores it if empty) and then emits null downstream.
                        String jsonStr=PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("bianjson","");
                        handleResult(jsonStr);
                        return null;
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // A reply that parses as a JSON object with an "error" key is shown as a
                        // toast. Anything else is handed to handleResult, because both a
                        // non-object and a missing key raise JSONException. Example:
                        // {"error":"busy"} toasts "busy", while {"phone":[...]} has no "error", so
                        // getString throws and the reply is treated as hotline data.
                        try{
                            JSONObject jsonObject=new JSONObject(s);
                            showError(jsonObject.getString("error"));
                        }catch (JSONException e){
                            handleResult(s);
                        }catch(Exception e){
                            showError("数据错误请重新尝试");
                        }

                    }
                });
    }

    /**
     * Null or empty input is ignored. A parse failure keeps the previous list, and setting the
     * adapter again makes the list redraw from the new data.
     */
    private void handleResult(String jsonStr) {
        Log.e("jsonStrjsonStrjsonStr",""+jsonStr);
        if(jsonStr!=null&&jsonStr.length()>0) {

            try{
                JSONObject jsonObject=JSONHelper.parseJSON(jsonStr);
                if(jsonObject!=null){
                    JSONArray phoneArray=jsonObject.getJSONArray("phone");

                    // The TypeToken keeps the generic List<HotLine> type, which erasure would
                    // otherwise lose, so Gson maps each array element onto a HotLine.
                    hotLines= new Gson().fromJson(phoneArray.toString(),new TypeToken<List<HotLine>>(){}.getType());
                    rl_hot_line.setAdapter(hotLineAdapter);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    private void showError(String message){
        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
    }


    /**
     * Runs two chained network steps on io threads, getting or creating a device id and then
     * checking the version, and updates the badge on the main thread.
     */
    public void check() {

        subscriber = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                String ddId = DeviceInfo.getChatId(getContext());
                try {

                    // An empty id means no id has been stored yet, so the device registers with
                    // its UUID before the check.
                    if (TextUtils.isEmpty(ddId)) {
                        // A blocking call, which is allowed here because this block runs on an io
                        // thread. The response body is the registration result.
                        String res = HttpService.call(DDInterface.class).regist(DeviceInfo.getDeviceUUID(getContext())).execute().body();

                        String fingerPrinter = new CertificateHelper(getContext()).getCertificateSHA1Fingerprint();
                        // AESCrypt.encrypt takes the password first, so the app signing
                        // certificate's SHA-1 fingerprint is the key and the registration result
                        // is the encrypted text. That text is saved under "encry_id".
                        ddId = AESCrypt.encrypt(fingerPrinter, res);
                        PreferenceManager.getDefaultSharedPreferences(getContext())
                                .edit()
                                .putString("encry_id", ddId)
                                .apply();
                    }
                    subscriber.onNext(ddId);
                } catch (Exception e) {
                    S.i(e);
                    subscriber.onError(e);
                }
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        // The emitted id becomes the last argument of the version request, and
                        // that request's JSON string replaces it in the stream.
                        return HttpService.call(VersionCheckInterface.class).check("android", "qdbus", s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        // Any failure in either step becomes null. Parsing null below fails into
                        // the catch, so the badge keeps its current state.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // Example: a server vercode of 15 against an installed 14 marks an
                            // update, while 14 against 14 hides the badge.
                            if (json.getInt("vercode") > getAppVersion()) {
                                ContentValues data = new ContentValues();
                                data.put("tab", "MoreFragmentTab4");
                                data.put("red_point", true);
                                data.put("vercode", json.getInt("vercode"));
                                data.put("vername", json.getString("vername"));
                                data.put("alert", json.getString("alert"));
                                // The tag carries the update details to onClick, which forwards
                                // them to AboutActivity.
                                about_us.setTag(data);
                                if (mListener != null) {
                                    mListener.onFragmentInteraction(data);
                                }
                                tv_newversion.setVisibility(View.VISIBLE);
                            } else {
                                tv_newversion.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            S.i(e);
                        }

                    }
                });


    }

    /**
     * Returns 0 if the package lookup fails, so any positive server vercode then counts as newer.
     */
    private int getAppVersion() {
        int versionCode = 0;
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_down_offline_data:

                // Opens the offline-data download dialog for this URL under the tag "update_db".
                UpdateDBFragment updateDBFragment = UpdateDBFragment.newInstance("http://updates.example/update/down.php?ver=android");
                updateDBFragment.show(getFragmentManager(), "update_db");

                break;
            case R.id.about_us:

                // The tag is null unless the version check found an update that has not been
                // cleared, in which case the "data" extra is null.
                ContentValues data = (ContentValues) v.getTag();

                Intent intent = new Intent(getActivity(), AboutActivity.class);
                intent.putExtra("data",data);
                startActivityForResult(intent, REQUEST_CODE_ABOUT);
                break;
            case R.id.feed_back:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;

        }

    }

    class HotLineAdapter extends RecyclerView.Adapter<HotLineAdapter.HotLineViewHolder> {

        @Override
        public HotLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HotLineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_line_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(HotLineViewHolder holder, int position) {

            // Row views are built in code on every bind. Old children are removed first because a
            // recycled holder still has the previous row's views.
            final HotLine hotLine = hotLines.get(position);
            holder.ll_hot_line.removeAllViews();

            RelativeLayout layout = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(param);
            // Values passed to setPadding, LayoutParams and setMargins are raw pixels, so sizes
            // here do not scale with screen density.
            layout.setPadding(24, 0, 0, 0);

            LinearLayout linearLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(linearParam);
            linearParam.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(58, 58);
            imageView.setLayoutParams(imgParam);
            imgParam.gravity = Gravity.CENTER;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(getActivity()).load(hotLine.getImg()).asBitmap().into(imageView);
            linearLayout.addView(imageView);


            TextView textView = new TextView(getActivity());
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(textParam);
            textParam.gravity = Gravity.CENTER_VERTICAL;
            textParam.setMargins(30, 0, 0, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextAppearance(getContext(), R.style.Tab4_item_textstyle);

            textView.setText(hotLine.getTitle());
            textView.setTextColor(getResources().getColor(R.color.normal_text_color));

            linearLayout.addView(textView);
            layout.addView(linearLayout);

            TextView phoneView = new TextView(getActivity());
            RelativeLayout.LayoutParams phoneParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            phoneParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            phoneView.setLayoutParams(phoneParam);
            phoneView.setTextAppearance(getContext(), R.style.Tab4_item_textstyle);
            phoneView.setPadding(0, 0, 16, 0);
            phoneView.setGravity(Gravity.CENTER_VERTICAL);
            phoneView.setText(hotLine.getPhone());
            phoneView.setTextColor(getResources().getColor(R.color.text_color_54));
            layout.addView(phoneView);

            holder.ll_hot_line.addView(layout);

            // The divider shows under every row except the last. With 3 items, positions 0 and 1
            // show it and position 2 hides it.
            if(position<hotLines.size()-1){
                holder.view.setVisibility(View.VISIBLE);
            }else {
                holder.view.setVisibility(View.GONE);
            }

            holder.ll_hot_line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call by
                    // itself.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+hotLine.getPhone())));
                }
            });
        }

        @Override
        public int getItemCount() {
            return hotLines.size();
        }

        public class HotLineViewHolder extends RecyclerView.ViewHolder{

            private LinearLayout ll_hot_line;
            private View view;

            public HotLineViewHolder(View itemView) {
                super(itemView);
                ll_hot_line = (LinearLayout) itemView.findViewById(R.id.ll_hot_line);
                view=itemView.findViewById(R.id.view);
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only OK results are handled. An OK from the about screen hides the badge, drops the
        // update details and tells the listener the red point is off.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_ABOUT:
                    tv_newversion.setVisibility(View.GONE);
                    about_us.setTag(null);
                    ContentValues rdata=new ContentValues();
                    rdata.put("tab","MoreFragmentTab4");
                    rdata.put("red_point",false);
                    mListener.onFragmentInteraction(rdata);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
