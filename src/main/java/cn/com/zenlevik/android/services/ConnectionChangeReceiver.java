/*
 * Turns system connectivity broadcasts into connection open and close events for
 * AccountController. On each broadcast it reads the active network and stores it in a public
 * static field that other code can read. When there is no network, or it is not connected, it
 * sends close. Otherwise it sends open. When the connected network's type differs from the type
 * ApnManager reports, it sends close before open, so a change of network type produces a close
 * followed by an open.
 */
package cn.com.zenlevik.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.com.zenlevik.android.common.ApnManager;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.PocEngine;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * This is the same action string that IpocServices registers this receiver for.
     */
    public static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Overwritten on every broadcast, and null when no network is active.
     */
    public static NetworkInfo activeNetInfo = null;
    private boolean isConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        PocEngine.serviceMmiTrace("ConnectionChangeReceiver onReceive!!");
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        activeNetInfo = connMgr.getActiveNetworkInfo();

        if (activeNetInfo != null) {
            if (activeNetInfo.getState() != NetworkInfo.State.CONNECTED) {
                PocEngine.serviceMmiTrace("activeNetInfo-->" + activeNetInfo.getState().toString());
                Log.i("m", "activeNetInfo-->" + activeNetInfo.getState().toString());
                AccountController.eventConnectionClose();
            } else if (activeNetInfo != null
                    && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                PocEngine.serviceMmiTrace("activeNetInfo != null && activeNetInfo.getState()==NetworkInfo.State.CONNECTED !!");
                Log.i("m", "activeNetInfo != null && activeNetInfo.getState()==NetworkInfo.State.CONNECTED !!");
                // Example: if ApnManager reports the Wi-Fi type and the active network is mobile,
                // close is sent here and open is sent just below.
                if (ApnManager.getNetworkType() != activeNetInfo.getType()) {
                    PocEngine.serviceMmiTrace("ApnManager.getNetworkType() != activeNetInfo.getType() !!");
                    Log.i("m", "ApnManager.getNetworkType() != activeNetInfo.getType() !!");
                    AccountController.eventConnectionClose();
                }

                AccountController.eventConnectionOpen();
            }

        } else {
            PocEngine.serviceMmiTrace("activeNetInfo == null !!");
            Log.i("m", "activeNetInfo == null !!");
            AccountController.eventConnectionClose();
        }

    }

    public boolean getConnected() {
        return this.isConnected;
    }
}
