/*
 * Runs on each alarm tick or incoming SMS broadcast and starts whichever background services are
 * due, each through startWakefulService. The SMS processor is due after more than 240 s or on
 * SMS_RECEIVED. The notification processor is due after more than 180 s. The connection worker is
 * started whenever it is not running. A started service must call completeWakefulIntent to release
 * the wake lock.
 */
package co.belrotro.analyza.app.backprocesses;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import co.belrotro.analyza.app.Data.nKeyStore;

public class backworkerReceiver extends WakefulBroadcastReceiver {


    /**
     * Matches by class name against every running service the ActivityManager reports, with no
     * limit in practice.
     */
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("BackProcessMAn", "Running Scheduler ...");
        // Start the service, keeping the device awake while it is launching.

        if (System.currentTimeMillis() - nKeyStore.load_lastProcessSmS(context) > 240 * 1000 ||
                (intent != null && intent.getAction() != null && intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))) {
            // The timestamp is saved before the running check, so a processor that is still busy
            // still pushes its next start 240 s later.
            nKeyStore.save_lastProcessSmS(context, System.currentTimeMillis());
            if (!isMyServiceRunning(context, smsProcessor.class)) {
                Intent eventService = new Intent(context, smsProcessor.class);
                startWakefulService(context, eventService);
            }
        }

        if (System.currentTimeMillis() - nKeyStore.load_lastProcessNotif(context) > 180 * 1000) {
            nKeyStore.save_lastProcessNotif(context, System.currentTimeMillis());
            if (!isMyServiceRunning(context, notifProcessor.class)) {
                Intent eventService = new Intent(context, notifProcessor.class);
                startWakefulService(context, eventService);
            }
        }

        if (!isMyServiceRunning(context, nsConnectionWorker.class)) {
            Intent eventService = new Intent(context, nsConnectionWorker.class);
            startWakefulService(context, eventService);
        }


    }
}
