package co.belrotro.analyza.app;

import android.app.Application;
import android.content.Context;

import co.belrotro.analyza.app.backprocesses.abScheduler;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one AppMAn and the one analytics Tracker of the process, and arms
 * the background alarm when the process starts.
 */
public class AnalyzaAPP extends Application {

    private AppMAn appMAn;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the boot receiver arms the alarm otherwise, so a fresh install would never tick.
        new abScheduler().SetTimicTick(this);
    }

    /**
     * Activities, services and receivers all reach the same instance through their context.
     */
    public static AppMAn getAppMAn(Context context) {
        AnalyzaAPP app = (AnalyzaAPP) context.getApplicationContext();
        synchronized (app) {
            if (app.appMAn == null)
                app.appMAn = new AppMAn(app);
            return app.appMAn;
        }
    }

    /**
     * Created on the first call and then kept, so it is never null.
     */
    public static Tracker getDefaultTracker(Context context) {
        AnalyzaAPP app = (AnalyzaAPP) context.getApplicationContext();
        synchronized (app) {
            if (app.mTracker == null)
                app.mTracker = new Tracker();
            return app.mTracker;
        }
    }
}
