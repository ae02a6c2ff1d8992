/*
 * Launch screen that checks the app's own package entry, then either shows an entry-code form or
 * goes straight to startup, based on the saved settings array. A correct code or an empty one
 * leads to StartAppProcess, which on first run chains two permission-description dialogs and
 * otherwise checks permissions. StartProcess then starts SMS-inbox processing and polls its
 * progress every 500 ms. When processing reports back, it opens MainPage and closes this page. The
 * isResumed, isFirstRun and isTimerEnabled fields are shared by the animation loop, the timer and
 * the completion callback.
 */
package co.belrotro.analyza.app.pages;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Dialog.PermissionDescDialog;
import co.belrotro.analyza.app.Helper.CircularAnimation;
import co.belrotro.analyza.app.Helper.ExceptionHandler;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nispok.snackbar.Snackbar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings come from nKeyStore.load_AppSetting as a String array read by index: index 1 is the
 * entry code, index 3 is the "1" flag that selects permissions to check, and index 6 is the "1"
 * marker that the manufacturer hint has been shown.
 */
public class LauncherPage extends AppCompatActivity {
    private Tracker mTracker;
    String screenName = "Launcher Page";


    final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private ImageView image;
    Timer progressTimer;

    /**
     * Read once in onCreate and used later by StartAppProcess and the completion callback, so
     * first-run setup happens in the same launch that detected it.
     */
    boolean isFirstRun=false;
    boolean isResumed=false;
    /**
     * Guards the polling runnable; it is cleared when processing finishes, so runnables already
     * posted to the Handler do nothing.
     */
    boolean isTimerEnabled =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final PackageManager packageManager = getPackageManager();
        try {
            // If the app's own package cannot be found, the activity finishes and the process is
            // killed before any UI is set up.
            PackageInfo packageInfo = packageManager.getPackageInfo("co.belrotro.analyza.app", PackageManager.GET_ACTIVITIES);
            Log.d("ContentValues", "onCreate: "+packageInfo.toString());
        } catch (PackageManager.NameNotFoundException e) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // Must run before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Installed for the whole process, not just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_launcher_page);

        // Obtain the shared Tracker instance.
        mTracker = AnalyzaAPP.getDefaultTracker(getApplicationContext());

        ncUtils.setUpFont(this, 1, new int[]{R.id.textView4, R.id.textView42, R.id.textView47, R.id.textView28, R.id.textView29}, null, null);

        // Start with only the logo visible; runLauncher or the progress poller switches to the
        // code form or the loading view.
        findViewById(R.id.lay_logo).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_loading).setVisibility(View.GONE);
        findViewById(R.id.lay_pass).setVisibility(View.GONE);

        AppMAn app = AnalyzaAPP.getAppMAn(getApplicationContext());
        isFirstRun = app.isFirstRun();
        // The first-run database records are created before runLauncher, so later steps can rely
        // on them.
        if (isFirstRun) app.getDbStore().createFirst();

        runLauncher();
    }

    private void runLauncher() {
        String[] setting = nKeyStore.load_AppSetting(getApplicationContext());
        if (setting != null && setting.length > 1) {
            // An empty entry code skips the form entirely; a code of three or more characters
            // shows the form.
            if (setting[1].equals("")) {
                StartAppProcess(0);
            } else {
                if (setting[1].length() >= 3) {
                    findViewById(R.id.lay_loading).setVisibility(View.GONE);
                    findViewById(R.id.lay_pass).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_logo).setVisibility(View.GONE);

                    final Activity launcher = this;
                    findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(findViewById(R.id.main_container).getWindowToken(), 0);
                            // Plain string comparison against the saved code; on a match the same
                            // path as the no-code case runs, otherwise a snackbar message is shown
                            // and the form stays up.
                            if (((EditText) findViewById(R.id.editText4)).getText().toString().equals(setting[1])) {
                                StartAppProcess(0);
                            } else {
                                Snackbar.with(getApplicationContext())
                                        .text("رمز ورود اشتباه می باشد")
                                        .show(launcher);
                            }
                        }
                    });

                    ((EditText) findViewById(R.id.editText4)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            // Search, Done or a hardware Enter key-down all count as submitting;
                            // any other action returns false so default handling still runs.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(findViewById(R.id.main_container).getWindowToken(), 0);
                                if (((EditText) findViewById(R.id.editText4)).getText().toString().equals(setting[1])) {
                                    StartAppProcess(0);
                                } else {
                                    Snackbar.with(getApplicationContext())
                                            .text("رمز ورود اشتباه می باشد")
                                            .show(launcher);
                                }

                                handled = true;
                            }
                            return handled;
                        }
                    });
                }
            }
        }
    }

    private void checkHuaweiProtectedApp(){
        // Case-insensitive check against Build.MANUFACTURER; on other devices no dialog is shown.
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        Intent intent = new Intent();
        // The dialog receives an explicit intent for the vendor's system-manager screen and opens
        // it from its button.
        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        HintInfoDialog
                .newInstance("دسترسی برای نوتیفیکیشن",
                        "در گوشی‌های هواوی باید دسترسی برای ارسال نوتیفیکیشن و بک‌آپ گیری داده شود.",
                        intent,
                        "دسترسی")
                .show(getSupportFragmentManager(),"Show Huawei ProtectActivity Permission");
    }

    /**
     * loop is 0 on the first call and 1 when re-entered after the dialog chain, which keeps
     * first-run dialogs from showing twice.
     */
    private void StartAppProcess(int loop) {
        String[] perm = null;
        String[] setting = nKeyStore.load_AppSetting(getApplicationContext());

        // The hint dialog is shown at most once: index 6 is set to "1" and saved right away, so
        // later launches skip it.
        if(setting != null && setting.length >= 7 && !setting[6].equals("1")) {
            checkHuaweiProtectedApp();
            setting[6] = "1";
            nKeyStore.save_AppSetting(getApplicationContext(), setting);
        }

        // perm stays null unless index 3 is "1"; that null is passed as is to
        // ncUtils.checkPermissions.
        if (setting != null && setting.length >= 4 && setting[3].equals("1")) {
            perm = new String[]{
                    Manifest.permission.READ_SMS,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
        }
        if (isFirstRun && loop == 0) {
            // On first run the premium check is reset, then the READ_SMS description is shown, and
            // its callback opens the location description; that second callback calls back here
            // with loop 1.
            AnalyzaAPP.getAppMAn(getApplicationContext()).getPremiumMAn().resetPremiumCheck();
            PermissionDescDialog.newInstance(
                    Manifest.permission.READ_SMS
                    , new fCallback() {
                        @Override
                        public void Return(String result) {
                            PermissionDescDialog.newInstance(
                                    Manifest.permission.ACCESS_FINE_LOCATION
                                    , new fCallback() {
                                        @Override
                                        public void Return(String result) {
                                            StartAppProcess(1);
                                        }

                                        @Override
                                        public void Return(View v, String result) {

                                        }
                                    }).show(getSupportFragmentManager(), "");
                        }

                        @Override
                        public void Return(View v, String result) {

                        }
                    }
            ).show(getSupportFragmentManager(), "");
        } else {
            // StartProcess runs here only when checkPermissions returns true; otherwise
            // onRequestPermissionsResult is the remaining path into it.
            if (ncUtils.checkPermissions(this, perm)) {
                StartProcess();
            }
        }
    }

    private void startAnim() {
        image = (ImageView) findViewById(R.id.image);

        // Each pass lasts 3000 ms; onAnimationEnd starts a new pass only while isResumed is true,
        // so pausing ends the chain and resuming does not restart it.
        Animation anim = new CircularAnimation(image, 30f);

        anim.setDuration(3000);
        image.setVisibility(View.INVISIBLE);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                image.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                image.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image.setVisibility(View.INVISIBLE);
                // keep spinning while the page is in the foreground
                if(isResumed) startAnim();
            }
        });
        image.startAnimation(anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Tells the app manager that the UI is in the foreground and gives it the fragment
        // manager, which onPause clears with null.
        AnalyzaAPP.getAppMAn(getApplicationContext()).setAppOn(true, getSupportFragmentManager());
        isResumed=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzaAPP.getAppMAn(getApplicationContext()).setAppOn(false, null);
        isResumed=false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        try {
            String[] setting = nKeyStore.load_AppSetting(getApplicationContext());
            // Whatever the grant results, the index-3 flag is set to "0" and saved, so later
            // launches do not select that permission list again; any exception here finishes the
            // activity instead of starting.
            if (setting != null && setting.length >= 7 && !setting[3].equals("0")) {
                setting[3] = "0";
                nKeyStore.save_AppSetting(getApplicationContext(), setting);
            }
            StartProcess();
        } catch (Exception e){
            finish();
        }
    }

    private void StartProcess(){
        final AppMAn app = AnalyzaAPP.getAppMAn(getApplicationContext());
        final Activity launcher = this;

        // The completion callback can arrive on another thread, so all of its work is posted to
        // the UI thread.
        fCallback callback = new fCallback() {
            @Override
            public void Return(final String result) {
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // First-run setup runs before tickFirstRun marks it done, so an exception
                        // in the earlier calls leaves the first-run flag unset.
                        if (isFirstRun) {
                            app.makeDefaultTagsOnFirstRun();
                            app.makeDefaultAcc();
                            app.polishSyncTags();
                            app.tickFirstRun();
                        }

                        // A result of "-1" skips constructAppMem but still opens MainPage.
                        if (!result.equals("-1")) app.constructAppMem();

                        // The timer is cancelled and the flag cleared before leaving, so the
                        // poller stops updating views on a finishing activity.
                        if (progressTimer != null && isTimerEnabled) progressTimer.cancel();
                        isTimerEnabled = false;

                        final Intent mainIntent = new Intent(getApplicationContext(), MainPage.class);
                        mainIntent.putExtra("fromLauncher", 1);
                        startActivity(mainIntent);
                        finish();
                    }
                });
            }

            @Override
            public void Return(View v, String result) {

            }
        };

        // RunApp comes before ProcessSMSInbox; the animation and progress timer start only after
        // both calls return.
        app.RunApp(getApplicationContext());
        app.ProcessSMSInbox(callback);

        startAnim();

        final CircularProgressBar circularProgressBar = (CircularProgressBar) findViewById(R.id.time_Progressbar);
        final TextView processCount = (TextView) findViewById(R.id.textView42);
        // A second call to StartProcess replaces any earlier timer instead of running two pollers.
        if (progressTimer != null) progressTimer.cancel();

        progressTimer = new Timer();
        // A no-argument Handler binds to the calling thread's Looper; StartProcess is reached from
        // UI callbacks, so posted runnables touch views on the UI thread.
        final Handler myHandler = new Handler();
        final Runnable myRunnable = new Runnable() {
            public void run() {
                if (isTimerEnabled) {
                    try {
                        // perc[0] drives the progress bar and perc[1] is shown as a count; the
                        // first positive perc[0] switches from the logo or code form to the
                        // loading view. Any exception from reading or drawing is swallowed, so
                        // polling continues on the next tick.
                        final long[] perc = app.getProcessSMSprec();
                        if (perc[0] > 0 && findViewById(R.id.lay_loading).getVisibility() == View.GONE) {
                            findViewById(R.id.lay_loading).setVisibility(View.VISIBLE);
                            findViewById(R.id.lay_pass).setVisibility(View.GONE);
                            findViewById(R.id.lay_logo).setVisibility(View.GONE);
                        }
                        circularProgressBar.setProgressWithAnimation(perc[0], 500);
                        processCount.setText(String.valueOf(perc[1]));
                    } catch (Exception e) {
                    }
                }
            }
        };
        isTimerEnabled = true;
        // First tick after 500 ms, then every 500 ms. The TimerTask runs on the Timer's own thread
        // and only posts to the Handler.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                myHandler.post(myRunnable);
            }
        }, 500, 500);
    }

}
