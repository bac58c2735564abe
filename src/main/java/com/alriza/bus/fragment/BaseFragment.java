/*
 * Base for fragments whose host must be a BaseActivity or a FragmentInteractionListener; onAttach
 * stores the host as mListener, fetches the ACache and, for a BaseActivity host, registers for
 * network-state callbacks. Subclasses can show snackbars that send the user to this app's settings
 * page or to wireless settings, and once connectivity returns, onNetWorkStateChanged hides the
 * network snackbar. A subclass that stores its Rx Subscription in subscriber has it cancelled in
 * onDetach, where mListener is also cleared.
 */
package com.alriza.bus.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alriza.bus.BaseActivity;
import com.alriza.bus.R;
import com.alriza.bus.util.ACache;

import rx.Subscription;

public abstract class BaseFragment extends Fragment implements BaseActivity.NetWorkStateCallback {

    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected ACache mCache;
    /**
     * If still subscribed at detach, it is unsubscribed so callbacks stop reaching a detached
     * fragment.
     */
    protected Subscription subscriber;

    protected final int REQUEST_CODE_PERMISSION = 0x1;
    /**
     * Both settings snackbars launch their screens with this code.
     */
    protected final int REQUEST_CODE_SETTING = 0x2;
    protected Snackbar permissionSnackbar;
    protected Snackbar netWorkSnackbar;

    public boolean onBackPressed() {
        return false;
    }

    public void onVisiable() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCache = ACache.get(context);
        // A BaseActivity host is also cast to FragmentInteractionListener without a check, so it
        // must implement that interface or this throws ClassCastException.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).registNetListener(this);
            mListener = (FragmentInteractionListener) context;
        } else if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        } else throw new RuntimeException(context.toString()
                + " must extends BaseActivity or implements FragmentInteractionListener");
    }

    /**
     * getView() must be non-null here, so call only while the view exists, and id must name a view
     * inside this fragment's layout for the snackbar to anchor to.
     */
    protected void showPermissionSnackbar(@IdRes int id, @NonNull String message) {
        permissionSnackbar = Snackbar.make(getView().findViewById(id), message, Snackbar.LENGTH_INDEFINITE)
                .setAction("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system details page for this app, built from its own package
                        // name.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivityForResult(intent, REQUEST_CODE_SETTING);
                    }
                }).setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));

        permissionSnackbar.show();
    }

    /**
     * length is a Snackbar duration constant; the one-argument overload passes LENGTH_INDEFINITE,
     * so that snackbar stays until dismissed.
     */
    protected void showNetWorkSnackbar(@IdRes int id, int length) {
        String errorMsg = getResources().getString(R.string.net_work_error);
        netWorkSnackbar = Snackbar.make(getView().findViewById(id), errorMsg, length).setAction("设置",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivityForResult(intent, REQUEST_CODE_SETTING);
                    }
                });
        netWorkSnackbar.show();
    }

    protected void showNetWorkSnackbar(@IdRes int id) {
        showNetWorkSnackbar(id, Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * No active network gives STATE_DISABLE, a Wi-Fi network gives STATE_WIFI, and any other type,
     * such as mobile data, gives STATE_3G.
     */
    protected BaseActivity.NetWorkState getNetWorkState() {
        ConnectivityManager manager = (ConnectivityManager) getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return BaseActivity.NetWorkState.STATE_DISABLE;
        } else {
            return info.getType() == ConnectivityManager.TYPE_WIFI ?
                    BaseActivity.NetWorkState.STATE_WIFI : BaseActivity.NetWorkState.STATE_3G;
        }
    }

    @Override
    public void onNetWorkStateChanged(BaseActivity.NetWorkState state) {
        // Any state other than STATE_DISABLE hides a visible network snackbar; STATE_DISABLE
        // changes nothing here, and the permission snackbar is never touched.
        if (state != BaseActivity.NetWorkState.STATE_DISABLE) {
            if (netWorkSnackbar != null && netWorkSnackbar.isShown())
                netWorkSnackbar.dismiss();
        }
    }


    protected FragmentInteractionListener mListener = null;

    @Override
    public void onDetach() {
        super.onDetach();
        if (subscriber != null && !subscriber.isUnsubscribed())
            subscriber.unsubscribe();
        mListener = null;
    }
}
