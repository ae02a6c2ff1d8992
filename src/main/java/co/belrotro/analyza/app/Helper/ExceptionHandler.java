/*
 * Handles an uncaught exception on the thread it is installed on. It turns the stack trace into
 * text and sends it with device and firmware fields to the analytics Tracker. It then logs the
 * trace, starts LauncherPage from the given activity and ends the process.
 */
package co.belrotro.analyza.app.Helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.pages.LauncherPage;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity myContext;
    private final String LINE_SEPARATOR = "\n";

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {


        // printStackTrace into a StringWriter gives the full trace, causes included, as one string
        // for both the hit and the log.
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));

        String cause = stackTrace.toString();
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String id = Build.ID;
        String product = Build.PRODUCT;
        String sdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;

        Tracker gat = AnalyzaAPP.getDefaultTracker(myContext);

        // Report the crash with device and firmware details.
        gat.send(new HitBuilders.ExceptionBuilder()
                        .setDescription("CAUSE OF ERROR: " + cause + "| DEVICE INFORMATION: (Brand: " + brand + "- Device: " + device + "- Model: " + model + "- Id: " + id + "- Product: " + product + ") FIRMWARE: (SDK: " + sdk + "- Release: " + release + "- Incremental: " + incremental + ")")
                        .build()
        );

        Log.e("Analyza ExceptionH", stackTrace.toString());

        // The intent is sent while the activity and process still exist. killProcess and
        // System.exit(10) then end the process, and the exception never reaches any other handler.
        Intent intent = new Intent(myContext, LauncherPage.class);
        myContext.startActivity(intent);
        myContext.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);

    }

}
