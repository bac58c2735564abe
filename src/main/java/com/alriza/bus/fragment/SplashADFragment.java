package com.alriza.bus.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alriza.bus.R;
import com.alriza.bus.rhttp.ADInterface;
import com.alriza.bus.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class SplashADFragment extends BaseFragment {

    private ImageView iv_ad;

    /**
     * The list is stored under the key "data", which onViewCreated reads back.
     */
    public static SplashADFragment newInstance(ArrayList<ADInterface.Result> result) {
        SplashADFragment fragment = new SplashADFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_ad = (ImageView) view.findViewById(R.id.iv_ad);
        // showADImage removes items from the list it receives, so this list is consumed as ads are
        // shown.
        ArrayList<ADInterface.Result> result = getArguments().getParcelableArrayList("data");
        showADImage(result);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With mListener null, a timer that fires after detach finds no host and notifies nobody.
        mListener = null;
    }

    /**
     * 依次显示广告，每张显示三秒，全部显示完后通知宿主
     */
    private void showADImage(ArrayList<ADInterface.Result> result) {
        Observable.just(result).map(new Func1<ArrayList<ADInterface.Result>, ArrayList<ADInterface.Result>>() {
            @Override
            public ArrayList<ADInterface.Result> call(ArrayList<ADInterface.Result> results) {
                // A null or empty list maps to null, which onNext treats as the end of the
                // sequence.
                if (results == null || results.size() <= 0) return null;
                ADInterface.Result ad = results.remove(0);
                // The cache file name is the cache path plus the hash of the image URL plus
                // ".jpg"; a URL hashing to 12345 gives "<cache path>12345.jpg", and a negative
                // hash keeps its minus sign.
                String cachePath = Constants.getCachePath(getContext()) + ad.getPic_android().hashCode()+".jpg";
                if (new File(cachePath).exists()) {
                    Glide.with(getContext()).load(cachePath).dontAnimate().into(iv_ad);
                } else {
                    Glide.with(getContext()).load(ad.getPic_android()).dontAnimate().into(iv_ad);
                }
                return results;
            }
        }).delay(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<ADInterface.Result>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // An error also sends the finished URI to the host.
                Uri uri = Uri.parse("qdbus://splash/ad");
                if (mListener != null) mListener.onFragmentInteraction(uri);
            }

            @Override
            public void onNext(ArrayList<ADInterface.Result> result) {
                if (result != null && result.size() > 0) {
                    // Recursion with the shortened list shows the next ad; an empty or null list
                    // ends the sequence here.
                    showADImage(result);
                } else {
                    Uri uri = Uri.parse("qdbus://splash/ad");
                    if (mListener != null) mListener.onFragmentInteraction(uri);
                }
            }
        });
    }
}
