/*
 * Base activity for the app's screens, supplying a cache handle, a single request subscription
 * that is cancelled when the activity stops, and snackbars that send the user to system settings.
 * A connectivity broadcast receiver is registered in onCreate and unregistered in onDestroy. Each
 * broadcast is mapped to a three-value state, dismisses any network snackbar and is forwarded to
 * every registered listener. Subclasses store their current request in subscriber and call
 * registNetListener to react to network changes.
 */
package com.alriza.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.alriza.bus.util.ACache;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class BaseActivity extends AppCompatActivity
        implements View.OnClickListener{

    protected ACache mCache;
    /**
     * Only one request is tracked; onStop cancels whatever this holds at that moment.
     */
    protected Subscription subscriber;
    protected Snackbar permissionSnackbar, netWorkSnackbar;
    protected final int REQUEST_CODE_PERMISSION = 1;
    protected final int REQUEST_CODE_SETTING = 2;
    /**
     * Listeners are only ever added, and they are called in registration order on every
     * connectivity change.
     */
    private List<NetWorkStateCallback> netListeners = new ArrayList<>();

    /**
     * STATE_3G stands for any active network that is not Wi-Fi.
     */
    public enum NetWorkState{
        STATE_DISABLE,
        STATE_WIFI,
        STATE_3G
    }

    public interface NetWorkStateCallback{
        void onNetWorkStateChanged(NetWorkState state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCache = ACache.get(this);
        // Registration here is paired with unregisterReceiver in onDestroy, so subclasses must
        // call super in both methods.
        receiver = new ConnectionReciver();
        registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Cancelling here stops the request's callbacks from reaching an activity that is no longer
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (subscriber != null && !subscriber.isUnsubscribed()){
            subscriber.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    protected NetWorkState getNetWorkState(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return handleNetworkInfo(connectivityManager.getActiveNetworkInfo());
    }

    public void registNetListener(NetWorkStateCallback listener){
        netListeners.add(listener);
    }

    /**
     * The action button opens this app's details page in system settings, started for a result
     * with REQUEST_CODE_SETTING. viewId must name a view in the current layout for the snackbar to
     * attach to.
     */
    protected void showPermissionSnackbar(@IdRes int viewId, @NonNull String tips, int duration){
        permissionSnackbar = Snackbar.make(findViewById(viewId), tips, duration)
                .setAction("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_CODE_SETTING);
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
        permissionSnackbar.show();
    }

    protected void showPermissionSnackbar(@IdRes int viewId, @NonNull String tips){
        showPermissionSnackbar(viewId, tips, Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Works like the permission snackbar, but with the network error text and a button that opens
     * the wireless settings screen.
     */
    protected void showNetWorkSnackbar(@IdRes int viewId, int duration){
        String tips = getResources().getString(R.string.net_work_error);
        netWorkSnackbar = Snackbar.make(findViewById(viewId), tips, duration)
                .setAction("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        startActivityForResult(intent, REQUEST_CODE_SETTING);
                    }
                });
        netWorkSnackbar.show();
    }

    protected void showNetWorkSnackbar(@IdRes int viewId){
        showNetWorkSnackbar(viewId, Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Any change, even to STATE_DISABLE, dismisses the network snackbar before the listeners run.
     */
    protected void onNetWorkStateChanged(NetWorkState state){
        if (netWorkSnackbar!= null && netWorkSnackbar.isShown()){
            netWorkSnackbar.dismiss();
        }
        for (NetWorkStateCallback c : netListeners){
            c.onNetWorkStateChanged(state);
        }
    }

    class ConnectionReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            onNetWorkStateChanged(handleNetworkInfo(connectivityManager.getActiveNetworkInfo()));
        }
    }

    /**
     * A null active network means no connection. Wi-Fi maps to STATE_WIFI, and mobile or any other
     * type maps to STATE_3G.
     */
    private NetWorkState handleNetworkInfo(NetworkInfo networkInfo){
        if (networkInfo == null)
            return NetWorkState.STATE_DISABLE;
        else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return NetWorkState.STATE_WIFI;
        else
            return NetWorkState.STATE_3G;
    }

    private ConnectionReciver receiver;
}
