/*
 * Background Android service that owns process-wide state: a static handle to itself, a
 * connectivity receiver feeding AccountController, a partial wake lock and a shared smiley
 * adapter. onCreate sets these up, onStart acquires the wake lock, and onDestroy undoes the setup.
 * Clients bind through LocalBinder or call getInstance, which returns null before onCreate and
 * after onDestroy. getContactSync reads phone and SIM contacts on a background thread, then syncs
 * them into the contact store on the main thread.
 */
package cn.com.zenlevik.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import cn.com.zenlevik.android.adapters.SmileyGridAdapter;
import cn.com.zenlevik.android.common.C;
import cn.com.zenlevik.android.common.IOoperate;
import cn.com.zenlevik.android.common.Util;
import cn.com.zenlevik.android.dao.ContactDao;
import cn.com.zenlevik.android.engine.AccountController;
import cn.com.zenlevik.android.engine.PocContactController;
import cn.com.zenlevik.android.engine.PocEngine;
import cn.com.zenlevik.android.engine.SessionController;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

import java.util.List;

public class IpocServices extends Service {

    private static IpocServices context = null;
    private final IBinder mBinder = new LocalBinder();
    private static PowerManager pm = null;
    /**
     * Static, so it is created once per process and reused if the service is started again.
     */
    static PowerManager.WakeLock pmWakelock = null;
    private final ConnectionChangeReceiver ccr = new ConnectionChangeReceiver();
    public static SmileyGridAdapter gSmileyGridAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        PocEngine.serviceMmiTrace("start-services-onCreate");
        // Paired with unregisterReceiver in onDestroy, so connectivity events arrive only while
        // the service is alive.
        registerReceiver(ccr, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        Util.setContext(this);
        context = this;
        // The do-not-disturb flag defaults to true when the preference was never saved.
        SessionController.disturb = new IOoperate(context).getBoolean(C.str.dnd_key, true);
        // The adapter is static, so it survives a service restart and is built only once.
        if (gSmileyGridAdapter == null) {
            gSmileyGridAdapter = new SmileyGridAdapter(context);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        PocEngine.serviceMmiTrace("start-services-onStart");
        wakelockRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(ccr);
        PocEngine.serviceMmiTrace("stop-services");
        context = null;
        // Tells AccountController the service is no longer running.
        AccountController.isRunning = false;
        wakelockRelease();
        Util.closeNotification();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public IpocServices getService() {
            return IpocServices.this;
        }
    }

    public static IpocServices getInstance() {
        return context;
    }

    public void getContactSync() {
        new GetContactTask().execute("");
    }

    private class GetContactTask extends AsyncTask<String, String, String> {// <任务需要传递的参数
        // 1><任务完成后后台传入的参数><任务完成后,传入onPostExecute()的参数>
        @Override
        public String doInBackground(String... params) {
            Util.GetLocalContact();
            // Both SIM provider URIs are queried, so contacts are read whichever one the device
            // provides.
            Util.GetSimContact("content://icc/adn");
            Util.GetSimContact("content://sim/adn");
            return "";
        }

        @Override
        public void onPostExecute(String Re) {

            // Nothing is synced or stored when the address book list is still empty after the
            // reads.
            if (DataSet.getInstance().getAddress_Book_List().size() > 0) {
                DataSet set = DataSet.getInstance();

                ContactDao contactDao = ContactDao.getInstance(context);
                // Read before insertContentResolver below, so list_A holds the previously stored
                // contacts to compare against.
                List<Contact> list_A = contactDao.getContentResolver();
                PocEngine.serviceMmiTrace("contactSync: contact count="
                        + set.getAddress_Book_List().size()
                        + "READ_Resolver:count=" + list_A.size());
                PocContactController.contactSync(set.getAddress_Book_List(), list_A);
                contactDao.insertContentResolver(set.getAddress_Book_List());
            }
        }

    }

    private void wakelockRequest() {
        try {
            PocEngine.serviceMmiTrace("wakelockRequest");
            if (pmWakelock == null) {
                pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                pmWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ipoc");
            }
            // Wake locks are reference-counted by default. Acquiring only when not held keeps a
            // single hold, which the one release in onDestroy can free.
            if (!pmWakelock.isHeld()) {
                pmWakelock.acquire();
            }
        } catch (Exception e) {
            Log.i("m", e.toString());
        }
    }

    private void wakelockRelease() {
        try {
            if (pmWakelock != null && pmWakelock.isHeld()) {
                pmWakelock.release();
            }
            PocEngine.serviceMmiTrace("wakelockRelease");
        } catch (Exception e) {
            Log.i("m", e.toString());
        }
    }
}
