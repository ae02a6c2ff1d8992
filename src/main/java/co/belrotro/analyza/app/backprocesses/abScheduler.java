/*
 * Arms a repeating RTC_WAKEUP alarm that broadcasts to backworkerReceiver every three minutes,
 * first firing immediately. onReceive only re-arms the alarm.
 */
package co.belrotro.analyza.app.backprocesses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class abScheduler extends WakefulBroadcastReceiver {

    /**
     * Three minutes in milliseconds: 3 * 60 * 1000 = 180000.
     */
    private static final long MINUTE_INTERVAL = 3 * 60 * 1000;

    @Override
    public void onReceive(Context Context, Intent intent) {
        SetTimicTick(Context);
    }

    public void SetTimicTick(Context context) {

        final Intent alarmIntent = new Intent(context, backworkerReceiver.class);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code and intent
        // before making the new one, so re-arming does not stack a second alarm.
        final PendingIntent intentExecuted =

                PendingIntent.getBroadcast(context,

                        110110, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager =

                (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,

                System.currentTimeMillis(), MINUTE_INTERVAL, intentExecuted);


    }
}
