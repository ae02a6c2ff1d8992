/*
 * Captures one device location and saves it together with a text through a
 * DataStore.TransactionDb, reporting each outcome as an analytics event. writeLocationSMS and
 * writeLocationSMS2 choose a source based on which providers are enabled. The source is either a
 * cached passive fix read synchronously, or a single update requested through
 * getLocationWithCriteria, getNetworkLocation or getLocation. Each request method starts a fresh
 * HandlerThread and passes its looper to requestSingleUpdate, so MyLocationListener runs later on
 * that thread and hands the eight fields from myLocationFormat to an fCallbackLocation, which does
 * the save. Exceptions are caught and sent as exception hits rather than thrown to the caller.
 */
package co.belrotro.analyza.app.Helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.structures.fCallbackLocation;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Calendar;

public class locationUtils {

    /**
     * Prefix used in every exception description sent from this class, so crash reports can be
     * traced back to it.
     */
    public static String screenName = "locationUtils";

    /**
     * Saves a location for mainText, or sends only an analytics event when no usable location
     * exists. When a single update is requested, the method returns before the save; the save
     * happens later in the callback on the handler thread.
     */
    public static void writeLocationSMS(final Context ctx, final String mainText) {
        try {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // The cached passive fix is used only when both GPS and network providers are
            // disabled; if either is enabled, a fresh single update is requested instead.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                /*** NO PROVIDER IS AVAILABLE (WIFI OR GPS) ***/
                if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                            .setCategory("Location")
                            .setAction("Location Permission not granted!")
                            .build());
                }
                /** Location Permission Granted! **/
                else {
                    Location loc = AnalyzaAPP.getAppMAn(ctx).getCurrentPassiveLocation(ctx);
                    if (loc == null) {
                        AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                                .setCategory("Location")
                                .setAction("Passive Provider Location was null!")
                                .build());
                    } else {
                        // A passive fix is saved only if it is under an hour old and has a
                        // nonzero, nonzero-accuracy position. For example, a fix taken 30 minutes
                        // ago (1,800,000 ms < 3,600,000 ms) with accuracy 120 m is saved. Accuracy
                        // 0 or 600, or either coordinate exactly 0, sends the "not valid" event
                        // instead.
                        if (loc != null &&
                                ((Calendar.getInstance().getTime().getTime() - loc.getTime()) < (1000 * 60 * 60)) &&  // the last location time was 1hour ago valid time is less than 1hour
                                loc.hasAccuracy() &&
                                loc.getAccuracy() < 500 &&      // Accuracy is more than 0 less than 500.
                                loc.getAccuracy() > 0 &&
                                loc.getLatitude() != 0 &&
                                loc.getLongitude() != 0) {  // Latitude and Longitude are not zero
                            // The inner TransactionDb is created with the `.new` syntax, so it is
                            // bound to the store instance returned by getDbStore.
                            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(ctx).getDbStore().new TransactionDb();
                            // myLocationFormat supplies the eight strings in the order setLocation
                            // expects: latitude, longitude, altitude, speed, bearing, time,
                            // accuracy, provider.
                            tDb.setLocation(mainText, myLocationFormat(loc));
                            AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                                    .setCategory("Location")
                                    .setAction("Got The Location from PASSIVE_PROVIDER (locationUtils) Successfully!")
                                    .setLabel("Accuracy")
                                    .setValue((int) loc.getAccuracy())
                                    .build());
                        } else {
                            AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                                    .setCategory("Location")
                                    .setAction("Passive provider location time is not valid to save (60min) - locationUtils!")
                                    .build());
                        }
                    }
                }
            } /***********************  PROVIDER IS AVAILABLE (WIFI OR GPS)  ***********/
            else {
                // The callback runs on the handler thread after this method has returned. Any
                // exception it throws is caught by MyLocationListener's handler, not by the try
                // block here.
                getLocationWithCriteria(ctx, new fCallbackLocation() {
                    @Override
                    public void Return(String latitude, String longitude, String altitude, String speed, String bearing, String time, String accuracy, String provider) {
                        // Reference comparison works for the all-empty case because
                        // myLocationFormat fills every field from the same interned "" literal.
                        // This branch therefore fires exactly when the listener got a null fix, a
                        // 0,0 position or a zero time.
                        if (latitude == "" && longitude == "" && altitude == "" && speed == "" && bearing == "" &&
                                time == "" && accuracy == "" && provider == "") {
                            AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                                    .setCategory("Location")
                                    .setAction("Location call back was null!")
                                    .build());
                        } else {
                            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(ctx).getDbStore().new TransactionDb();
                            tDb.setLocation(mainText, new String[]{latitude, longitude, altitude, speed, bearing, time, accuracy, provider});
                            // Accuracy is parsed back from its string form and truncated for the
                            // event value; for example, "12.5" becomes 12.
                            float ac = Float.valueOf( accuracy );
                            // The provider string is what Location.getProvider reported, so the
                            // event action names the actual source; names other than gps, network
                            // and fused go into the generic message.
                            if (provider.equals("gps")) {
                                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                                        .setCategory("Location")
                                        .setAction("Got The Location from GPS_PROVIDER Successfully!")
                                        .setLabel("Accuracy")
                                        .setValue((int)ac)
                                        .build());
                            } else if (provider.equals("network")) {
                                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                                        .setCategory("Location")
                                        .setAction("Got The Location from NETWORK_PROVIDER Successfully!")
                                        .setLabel("Accuracy")
                                        .setValue((int)ac)
                                        .build());
                            } else if (provider.equals("fused")) {
                                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                                        .setCategory("Location")
                                        .setAction("Got The Location from fused provider Successfully!")
                                        .setLabel("Accuracy")
                                        .setValue((int)ac)
                                        .build());
                            } else {
                                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                                        .setCategory("Location")
                                        .setAction("Got The Location from " + provider + " provider Successfully!")
                                        .setLabel("Accuracy")
                                        .setValue((int)ac)
                                        .build());
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // The description combines screenName, the method name and the stack trace text from
            // ncUtils.
            AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.ExceptionBuilder()
                    .setDescription("Crashed On Page " + screenName + " writeLocationSMS : " + ncUtils.getStackTrace(e))
                    .build());
        }
    }


    /**
     * Tries sources in a fixed order: a GPS single update if GPS is enabled, otherwise a network
     * single update, otherwise the cached passive fix. Unlike writeLocationSMS, the passive fix is
     * saved without any age or accuracy check.
     */
    public static void writeLocationSMS2(final Context ctx, final String mainText) {
        try {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // When GPS is enabled the network provider is never asked, even if the GPS fix
                // never arrives.
                getLocation(ctx, new fCallbackLocation() {
                    @Override
                    public void Return(String latitude, String longitude, String altitude, String speed, String bearing, String time, String accuracy, String provider) {
                        DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(ctx).getDbStore().new TransactionDb();
                        tDb.setLocation(mainText, new String[]{latitude, longitude, altitude, speed, bearing, time, accuracy, provider});
                        float ac = Float.valueOf( accuracy );
                        AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                                .setCategory("Location")
                                .setAction("Got The Location from GPS_PROVIDER Successfully!")
                                .setLabel("Accuracy")
                                .setValue((int)ac)
                                .build());
                    }
                });
            } else {
                /*** NW_PROVIDER   */
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // Runs only when GPS is disabled and the network provider is enabled; the
                    // result is saved on the handler thread.
                    getNetworkLocation(ctx, new fCallbackLocation() {
                        @Override
                        public void Return(String latitude, String longitude, String altitude, String speed, String bearing, String time, String accuracy, String provider) {
                            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(ctx).getDbStore().new TransactionDb();
                            tDb.setLocation(mainText,new String[]{latitude,longitude,altitude,speed,bearing,time,accuracy,provider});
                            float ac = Float.valueOf( accuracy );
                            AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                                    .setCategory("Location")
                                    .setAction("Got The Location from NETWORK_PROVIDER Successfully!")
                                    .setLabel("Accuracy")
                                    .setValue((int)ac)
                                    .build());
                        }
                    });
                } else {
                    /*** If we have passive Location */
                    Location loc = AnalyzaAPP.getAppMAn(ctx).getCurrentPassiveLocation(ctx);
                    // Reached only when both GPS and network providers are disabled.
                    DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(ctx).getDbStore().new TransactionDb();
                    tDb.setLocation(mainText, myLocationFormat(loc));
                    AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                            .setCategory("Location")
                            .setAction("Got The Location from PASSIVE_PROVIDER (locationUtils) Successfully!")
                            .setLabel("Accuracy")
                            .setValue((int) loc.getAccuracy())
                            .build());
                }
            }
        } catch (Exception e) {
            // Exceptions thrown later inside the callbacks are not caught here, since they run on
            // the handler thread.
            AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.ExceptionBuilder()
                    .setDescription("Crashed On Page " + screenName + " : " + ncUtils.getStackTrace(e))
                    .build());
        }
    }

    /**
     * Requests one fix from whichever provider LocationManager picks for the criteria. Each call
     * owns a new HandlerThread; the listener quits it after delivery. When permission is missing,
     * the thread is quit at once and the callback is never invoked.
     */
    public static void getLocationWithCriteria(final Context ctx, final fCallbackLocation loc) {
        HandlerThread tr_h = new HandlerThread("nw_getLocation");
        tr_h.start();
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new MyLocationListener(loc, ctx);

        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                    .setCategory("Location")
                    .setAction("Location Permission not granted!")
                    .build());
            // Without this, the thread started above would keep running with nothing to stop it.
            tr_h.quit();
        } else {
            // Fine, high horizontal and vertical accuracy steer the provider choice toward the
            // most precise enabled source.
            Criteria myCriteria = new Criteria();
            myCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            myCriteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            myCriteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
            // Passing the handler thread's looper makes every listener method run on that thread
            // instead of the caller's.
            locationManager.requestSingleUpdate(myCriteria, locationListener, tr_h.getLooper());
        }

    }

    /**
     * Same single-request pattern as getLocationWithCriteria, fixed to the network provider.
     */
    public static void getNetworkLocation(final Context ctx, final fCallbackLocation loc) {
        HandlerThread tr_h = new HandlerThread("nw_getLocation");
        tr_h.start();
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new MyLocationListener(loc, ctx);

        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                    .setCategory("Location")
                    .setAction("Location Permission not granted!")
                    .build());
            tr_h.quit();
        } else {
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, tr_h.getLooper());
        }

    }

    /**
     * Same single-request pattern, fixed to the GPS provider; used only by writeLocationSMS2.
     */
    private static void getLocation(final Context ctx, final fCallbackLocation loc) {
        HandlerThread tr_h = new HandlerThread("nw_getLocation");
        tr_h.start();
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new MyLocationListener(loc,ctx);
        // Register the listener with the Location Manager to receive location updates
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                    .setCategory("Location")
                    .setAction("Location Permission not granted!")
                    .build());
            tr_h.quit();
        } else {
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, tr_h.getLooper());
        }
    }

    /**
     * Converts a Location into an eight-element array in the order latitude, longitude, altitude,
     * speed, bearing, time, accuracy, provider. Optional values the fix lacks stay as "".
     */
    public static String[] myLocationFormat(Location loc) {
        String lat = "";
        String longt = "";
        String alt = "";
        String speed = "";
        String bearing = "";
        String time = "";
        String acc = "";
        String prov = "";
        // A fix is rejected, giving all eight fields as "", when it is null, has a zero time, or
        // has both coordinates at 0. One zero coordinate is allowed; for example, latitude 0 with
        // longitude 10 is kept.
        if (loc != null && (loc.getLongitude() != 0 || loc.getLatitude() != 0) && loc.getTime() != 0) {
            lat = String.valueOf( loc.getLatitude() );
            longt = String.valueOf( loc.getLongitude() );
            if (loc.hasAltitude()) {
                alt = String.valueOf( loc.getAltitude() );
            }
            if (loc.hasSpeed()) {
                speed = String.valueOf( loc.getSpeed() );
            }
            if (loc.hasBearing()) {
                bearing = String.valueOf( loc.getBearing() );
            }
            time = String.valueOf( loc.getTime() );
            if (loc.hasAccuracy()) {
                acc = String.valueOf( loc.getAccuracy() );
            }
            prov = String.valueOf( loc.getProvider() );
            return new String[]{lat, longt, alt, speed, bearing, time, acc, prov};
        } else {
            return new String[]{lat, longt, alt, speed, bearing, time, acc, prov};
        }
    }

    /**
     * Bridges LocationManager callbacks to an fCallbackLocation, reporting provider events to
     * analytics along the way.
     */
    private static class MyLocationListener implements LocationListener {

        fCallbackLocation locationCallBack;
        Context ctx;

        public MyLocationListener(fCallbackLocation locationCallBack, Context ctx) {
            this.locationCallBack = locationCallBack;
            this.ctx = ctx;
        }

        @Override
        public void onLocationChanged(Location loc) {
            try {
                // myLocationFormat is called once per argument; each call builds the same array
                // from the same fix.
                locationCallBack.Return(myLocationFormat(loc)[0], myLocationFormat(loc)[1], myLocationFormat(loc)[2], myLocationFormat(loc)[3], myLocationFormat(loc)[4], myLocationFormat(loc)[5], myLocationFormat(loc)[6], myLocationFormat(loc)[7]);
            } catch (Exception e) {
                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.ExceptionBuilder()
                        .setDescription("Crashed On Page " + screenName + " onLocationChanged : " + ncUtils.getStackTrace(e))
                        .build());
            } finally {
                // The single update has been delivered, so the handler thread is no longer needed.
                Looper looper = Looper.myLooper();
                // myLooper is the handler thread's looper here because requestSingleUpdate
                // dispatches on it. Quitting it lets that thread end.
                if (looper != null) {
                    looper.quit();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            try {
                /********** fall back to the passive location *********/
                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                        .setCategory("Location")
                        .setAction("Location Provider Disabled: " + provider)
                        .build());
                // A disabled provider still produces a callback, using the passive fix; if that
                // fix is unusable, the callback receives eight empty strings.
                Location loc = AnalyzaAPP.getAppMAn(ctx).getCurrentPassiveLocation(ctx);
                locationCallBack.Return(myLocationFormat(loc)[0], myLocationFormat(loc)[1], myLocationFormat(loc)[2], myLocationFormat(loc)[3], myLocationFormat(loc)[4], myLocationFormat(loc)[5], myLocationFormat(loc)[6], myLocationFormat(loc)[7]);
            } catch (Exception e) {
                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.ExceptionBuilder()
                        .setDescription("Crashed On Page " + screenName + " onProviderDisabled : " + ncUtils.getStackTrace(e))
                        .build());
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            try {
                // Only reports the event; no location request is made when a provider becomes
                // enabled.
                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                        .setCategory("Location")
                        .setAction("Location Provider Enabled: " + provider)
                        .build());
            } catch (Exception e) {
                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.ExceptionBuilder()
                        .setDescription("Crashed On Page " + screenName + " onProviderEnabled : " + ncUtils.getStackTrace(e))
                        .build());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            try {
                // The raw status code is sent as the event value so it can be grouped in
                // analytics.
                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder()
                        .setCategory("Location")
                        .setAction("Location Provider Status Changed: " + provider)
                        .setLabel("Status")
                        .setValue(status)
                        .build());
            } catch (Exception e) {
                AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.ExceptionBuilder()
                        .setDescription("Crashed On Page " + screenName + " onStatusChanged : " + ncUtils.getStackTrace(e))
                        .build());
            }
        }

    }
}
