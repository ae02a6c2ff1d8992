/*
 * Hosts the app's three bottom-bar tabs (pattern, report and home), each inside its own
 * HostFragment. A host is committed into its fixed container the first time its tab is chosen, and
 * after that the container is only shown or hidden. onCreate builds the tabs only when the intent
 * carries fromLauncher=1; otherwise it restarts the app through LauncherPage. Notification extras
 * can open the user page or a report with preset filters. The selected field ties tab selection,
 * setPage and the refresh methods together, while lifecycle callbacks keep the app manager's
 * foreground flag and the sync progress bar in step.
 */
package co.belrotro.analyza.app.pages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Dialog.AreUSureMessage;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Dialog.PermissionSmsDialog;
import co.belrotro.analyza.app.Helper.BackStackFragment;
import co.belrotro.analyza.app.Helper.ExceptionHandler;
import co.belrotro.analyza.app.Helper.HostFragment;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.fragments.page1;
import co.belrotro.analyza.app.pages.fragments.pageFinPat;
import co.belrotro.analyza.app.pages.fragments.pageFinRep;
import co.belrotro.analyza.app.pages.fragments.pageUser;
import co.belrotro.analyza.app.pages.hiddenAdmin.am_login;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackA;
import co.belrotro.analyza.app.structures.fCallbackAA;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

public class MainPage extends AppCompatActivity {

    /**
     * Request code checked in onRequestPermissionsResult; answers carrying any other code are
     * ignored.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private Tracker mTracker;
    /**
     * Index 0 is pattern, 1 is report and 2 is home. tabs_created[i] says whether tabs[i] is
     * already committed into its container, and it is cleared whenever tabs[i] is replaced so the
     * next selection commits the new host.
     */
    HostFragment[] tabs;
    boolean[] tabs_created;
    /**
     * One-based number of the visible tab (1 pattern, 2 report, 3 home), so tabs[selected - 1] is
     * its host. It stays -1 until a tab is first selected, which setPage treats as no tab.
     */
    int selected = -1;

    BottomBar bottomBar = null;

    String screenName = "MainPage";

    /**
     * Time of the last pause, or of creation; onResume measures against it to send a long-idle
     * user back through the launcher.
     */
    private long last_flash = 0;
    /**
     * Built on the first resume and then kept, so every resume registers this same object with the
     * app manager.
     */
    private fCallbackAA syncMessHandler;

    // door lock
    private int[] key_tracker = new int[6];
    /**
     * Each tab selection writes its number (1 home, 2 report, 3 pattern) into key_tracker at the
     * pointer. When all six slots equal this array, am_login starts. For example, starting at slot
     * 0, selecting home, report, pattern, home, pattern and report in that order opens it.
     */
    private int[] key_tracker_door = new int[]{1, 2, 3, 1, 3, 2};
    private int key_tracker_pointer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_main_page);


        // Any start without fromLauncher=1 goes to goto_LaunchPage, which ends this process
        // instead of building the page.
        if (getIntent().getIntExtra("fromLauncher", 0) == 1) {
            last_flash = System.currentTimeMillis();

            // (1) init tracker
            mTracker = AnalyzaAPP.getDefaultTracker(getApplicationContext());

            // This order fixes the tab indexes used everywhere below: pattern 0, report 1, home 2.
            Fragment[] sss = new Fragment[]{pageFinPat.newInstance(), pageFinRep.newInstance(), page1.newInstance()};
            String[] sssName = new String[]{"pattern", "report", "home"};
            tabs = new HostFragment[sss.length];
            tabs_created = new boolean[sss.length];
            for (int i = 0; i < sss.length; i++) {
                tabs[i] = HostFragment.newInstance(sss[i]);
                tabs_created[i] = false;
            }
            ((FrameLayout) findViewById(R.id.frag_P1)).removeAllViews();
            ((FrameLayout) findViewById(R.id.frag_P2)).removeAllViews();
            ((FrameLayout) findViewById(R.id.frag_P3)).removeAllViews();


            // Any value outside 1 to 4 hides all four containers, so nothing is visible until the
            // first tab selection shows one.
            hideViewP(-1);
            bottomBar = (BottomBar) findViewById(R.id.navigation);
            // Home is the default tab unless a report notification switches it to report below.
            bottomBar.setDefaultTab(R.id.navigation_home);

            //(6.1) Detect when is entered with notification which fragment set selected
            try {
                // Any exception while reading these extras is printed, and startup goes on with
                // the default tab.
                boolean go_MyAccount = getIntent().getExtras().getBoolean("UserPageFragmentShow");
                boolean go_report = getIntent().getExtras().getBoolean("UserPageReportShow");

                if (go_MyAccount) {
                    // No tab is selected yet, so the user page opens once the home tab stands.
                    bottomBar.post(new Runnable() {
                        @Override
                        public void run() {
                            setPage(pageUser.newInstance());
                        }
                    });
                } else if (go_report) {
                    String[] report_data_bank = getIntent().getStringArrayExtra("report_data_bank");
                    String[] report_data_tags = getIntent().getStringArrayExtra("report_data_tags");
                    String[] report_data_date = getIntent().getStringArrayExtra("report_data_date");
                    // An empty bank or date array is turned into null, so it reaches pageFinRep
                    // the same as an absent one.
                    if (report_data_bank != null && report_data_bank.length == 0) report_data_bank = null;
                    if (report_data_date != null && report_data_date.length == 0) report_data_date = null;

                    // The preset report needs a start and an end date; with fewer than two dates
                    // the report tab keeps the plain pageFinRep built above. The five-slot pack
                    // holds banks, tags, null, the two cleaned dates, and null.
                    if (report_data_date != null && report_data_date.length > 1) {
                        String[][] var_pack = new String[][]{report_data_bank, report_data_tags, null,
                                new String[]{ncUtils.cleanDate(report_data_date[0]), ncUtils.cleanDate(report_data_date[1])}, null};
                        // Because this replacement happens before any selection, the preset host
                        // is the one committed when the report tab is first shown.
                        tabs[1] = HostFragment.newInstance(pageFinRep.newInstance(var_pack));
                        tabs_created[1] = false;
                        bottomBar.setDefaultTab(R.id.navigation_report);
                    }

                    // The event label is the cleaned start and end dates joined by a dash.
                    AnalyzaAPP.getDefaultTracker(getApplicationContext()).send(new HitBuilders.EventBuilder()
                            .setCategory("Notification")
                            .setAction("Financial Report Show From Notif\u064c")
                            .setLabel(ncUtils.cleanDate(report_data_date[0]) + "-" + ncUtils.cleanDate(report_data_date[1])).build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
                @Override
                public void onTabReSelected(@IdRes int tabId) {
                    switch (tabId) {
                        case R.id.navigation_home:
                            // Reselecting home sends the home host back to its root page;
                            // reselecting any other tab does nothing.
                            BackStackFragment.reset2Home(tabs[2]);
                            break;
                    }//switch
                }
            });
            bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelected(@IdRes int tabId) {
                    switch (tabId) {
                        case R.id.navigation_home:
                            // Each branch first feeds its tab number to key_track, then hides the
                            // container of the tab being left. On the first selection, selected is
                            // -1, so all containers are hidden.
                            key_track(1);
                            hideViewP(selected);
                            // A host fragment takes its container's place on its tab's first
                            // selection and after a rebuild. Otherwise the container is only shown
                            // or hidden.
                            if (!tabs_created[2]) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.frag_P3, tabs[2], "f_p3").commit();
                                tabs_created[2] = true;
                            }
                            selected = 3;
                            findViewById(R.id.frag_P3).setVisibility(View.VISIBLE);
                            break;

                        case R.id.navigation_report:
                            key_track(2);
                            hideViewP(selected);
                            if (!tabs_created[1]) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.frag_P2, tabs[1], "f_p2").commit();
                                tabs_created[1] = true;
                            }
                            selected = 2;
                            findViewById(R.id.frag_P2).setVisibility(View.VISIBLE);
                            break;

                        case R.id.navigation_pattern:
                            key_track(3);
                            hideViewP(selected);
                            if (!tabs_created[0]) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.frag_P1, tabs[0], "f_p1").commit();
                                tabs_created[0] = true;
                            }
                            selected = 1;
                            findViewById(R.id.frag_P1).setVisibility(View.VISIBLE);
                            break;
                    }//switch
                }
            });
            // Registers this activity with the app manager's sync handling and hides the sync
            // progress bar. The user's nsid is then set as the analytics user id only when it is
            // exactly 16 characters long.
            initializeApp();
            // (4) update user id
            if (AnalyzaAPP.getAppMAn(getApplicationContext()).getMe() != null &&
                    AnalyzaAPP.getAppMAn(getApplicationContext()).getMe().nsid != null &&
                    AnalyzaAPP.getAppMAn(getApplicationContext()).getMe().nsid.length() == 16)
                mTracker.set("&uid", AnalyzaAPP.getAppMAn(getApplicationContext()).getMe().nsid);
            //(5) Check user to activate
            weeklyShow();
        } else {
            goto_LaunchPage();
        }

    }//end.create

    /**
     * Returns false instead of throwing when the bar fails to select the id, which includes the
     * case where bottomBar is still null because the page was never built.
     */
    public boolean setSelectedTab(int $REC) {
        try {
            bottomBar.selectTabWithId($REC);
            return true;
        } catch (Exception e) {
            //Tabs not found
            return false;
        }
    }

    /**
     * A pos of -1 only rewinds the pointer without writing anything. A tab number is stored at the
     * pointer, which wraps to slot 0 after slot 5. The match compares fixed slots rather than the
     * latest six selections, so a sequence only matches when its first step lands in slot 0.
     */
    private void key_track(int pos) {
        if (pos == -1) {
            key_tracker_pointer = 0;
        } else {
            if (key_tracker_pointer >= 6) {
                key_tracker_pointer = 0;
            }
            key_tracker[key_tracker_pointer++] = pos;
        }
        for (int i = 0; i < 6; i++) {
            if (key_tracker[i] != key_tracker_door[i]) {
                return;
            }
        }
        Intent j = new Intent(getApplicationContext(), am_login.class);
        startActivity(j);
    }

    /**
     * Shows at most one prompt per week, measured from the stored last-alert time: the SMS
     * permission dialog when READ_SMS is missing, otherwise the activation hint when nsid is
     * shorter than 3 characters. The stored time is updated only when a dialog is shown, so a user
     * who has the permission and an activated account is checked again on every start.
     */
    private void weeklyShow() {  //Activation time period is a week as 604800000mili seconds
        if (System.currentTimeMillis() - nKeyStore.load_lastActivationAlert(getApplicationContext()) > 604800000L) {
            if (!ncUtils.hasPermissions(MainPage.this, Manifest.permission.READ_SMS)) {
                final Activity page = MainPage.this;
                PermissionSmsDialog.newInstance(new fCallback() {
                    @Override
                    public void Return(String flag) {
                        // "1" is the accept answer. Any other answer leaves the permission
                        // unrequested until the next weekly prompt.
                        if (flag.equals("1")) {
                            ncUtils.checkPermissions(page, new String[]{Manifest.permission.READ_SMS});
                        }
                    }

                    @Override
                    public void Return(View v, String flag) {
                    }

                }).show(getSupportFragmentManager(), "");
                nKeyStore.save_lastActivationAlert(getApplicationContext(), System.currentTimeMillis());
            } else if (AnalyzaAPP.getAppMAn(getApplicationContext()).getMe().nsid.length() < 3) {
                HintInfoDialog.newInstance("تمام امکانات آنالیزا",
                        "با فعال سازی حساب کاربری خود می توانید از تمام امکانات آنالیزا شامل: \n - ذخیره سازی ابری حساب‌ها \n - اشتراک گذاری حسابهای بانکی \n و ... \n بهره مند شوید.تمام این ویژگی‌ها رایگان است.",
                        new fCallback() {
                            @Override
                            public void Return(String res) {
                                // Accepting opens the user page in the current tab. setPage does
                                // nothing while no tab is selected, and any exception here is
                                // dropped.
                                if (res.equals("1")) {
                                    try {
                                        setPage(pageUser.newInstance());
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void Return(View v, String res) {
                            }
                        }, "فعالسازی")
                        .show(getSupportFragmentManager(), "FirstYouShouldActivateYourUser");

                nKeyStore.save_lastActivationAlert(getApplicationContext(), System.currentTimeMillis());
            }
        }
    }

    /**
     * Starts LauncherPage, finishes this activity and then kills the whole process, so every
     * in-memory state of the app is lost.
     */
    private void goto_LaunchPage() {
        Intent j = new Intent(getApplicationContext(), LauncherPage.class);
        startActivity(j);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Gives the report and home tabs fresh hosts, skipping whichever one is visible and leaving
     * pattern untouched; each new host is committed on its next selection. Example: with selected
     * 3 (home), index 2 is skipped and only the report host is rebuilt.
     */
    public void refreshMainView() {
        Fragment[] sss = new Fragment[]{null, pageFinRep.newInstance(), page1.newInstance()};
        for (int i = 1; i < sss.length; i++) {
            if (i != selected - 1) {
                tabs[i] = HostFragment.newInstance(sss[i]);
                tabs_created[i] = false;
            }
        }
    }

    /**
     * Like refreshMainView, but it also rebuilds pattern. For example, with selected 1 (pattern),
     * report and home are rebuilt. While selected is -1, all three are rebuilt.
     */
    public void refreshMainViewAll() {
        Fragment[] sss = new Fragment[]{pageFinPat.newInstance(), pageFinRep.newInstance(), page1.newInstance()};
        for (int i = 0; i < sss.length; i++) {
            if (i != selected - 1) {
                tabs[i] = HostFragment.newInstance(sss[i]);
                tabs_created[i] = false;
            }
        }
    }

    /**
     * Values 1 to 3 match the selected numbering; 4 hides frag_P4, a container no tab here fills.
     */
    private void hideViewP(int x) {
        if (x == 1)
            findViewById(R.id.frag_P1).setVisibility(View.GONE);
        else if (x == 2)
            findViewById(R.id.frag_P2).setVisibility(View.GONE);
        else if (x == 3)
            findViewById(R.id.frag_P3).setVisibility(View.GONE);
        else if (x == 4)
            findViewById(R.id.frag_P4).setVisibility(View.GONE);
        else {
            findViewById(R.id.frag_P1).setVisibility(View.GONE);
            findViewById(R.id.frag_P2).setVisibility(View.GONE);
            findViewById(R.id.frag_P3).setVisibility(View.GONE);
            findViewById(R.id.frag_P4).setVisibility(View.GONE);
        }
    }

    /***************
     * Presentation of Analyza Main Activity has several main pages,
     * on each tab select a new fragment will appear on specific layout.
     * Using a Class called BackStackFragment, each page performs back stack
     * operation on for it self.
     *****************/

    @Override
    public void onBackPressed() {
        // A false result means no page inside the tabs could go back, so the exit confirmation is
        // shown. Only a first answer of "yes" finishes the activity.
        if (!BackStackFragment.handleBackPressed(getSupportFragmentManager())) {
            final Activity page = MainPage.this;
            AreUSureMessage d = AreUSureMessage.newInstance(new fCallbackA() {
                @Override
                public void Return(String res[]) {
                    if (res != null && res.length > 0 && res[0].equals("yes")) {
                        page.finish();
                    }
                }
            },
                    "خروج", "آیا می‌خواهید از آنالیزا خارج شوید؟");
            d.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Pushes PAGE onto the visible tab's host. The call does nothing while tabs is unbuilt or
     * before the first selection, when selected is -1.
     */
    public void setPage(Fragment PAGE) {
        if (tabs != null && selected > 0 && selected <= tabs.length)
            tabs[selected - 1].replaceFragment(PAGE, true);
    }

    public void gotUserASccount() {
        setPage(pageUser.newInstance());
    }

    public void initializeApp() {
        AnalyzaAPP.getAppMAn(getApplicationContext()).loadSyncChangeHandler(this);
        findViewById(R.id.syncdesc_pregressbar).setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground, hands the app manager this fragment manager, and
        // logs a screen view under screenName.
        AnalyzaAPP.getAppMAn(getApplicationContext()).setAppOn(true, getSupportFragmentManager());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (syncMessHandler == null) {
            syncMessHandler = new fCallbackAA() {
                @Override
                public void Return(String[][] res) {
                    // Only a one-by-one message is acted on: prog_on shows the sync progress bar,
                    // prog_off hides it, and anything else is ignored.
                    if (res == null || !(res.length == 1 && res[0].length == 1))
                        return;
                    if (res[0][0].equals("prog_on")) {
                        findViewById(R.id.syncdesc_pregressbar).setVisibility(View.VISIBLE);

                    } else if (res[0][0].equals("prog_off")) {
                        findViewById(R.id.syncdesc_pregressbar).setVisibility(View.GONE);

                    }
                }
            };
        }
        // The handler is added again on every resume; onDestroy removes it through
        // destroySyncChangeHandler.
        AnalyzaAPP.getAppMAn(getApplicationContext()).addSyncChangeHandler(syncMessHandler);

        // Example: if the page was paused at t and resumed at t + 660000 ms (11 minutes), the gap
        // exceeds 600000 and the app restarts through the launcher; after a 5-minute gap the page
        // is kept.
        if (System.currentTimeMillis() - last_flash > 600000L)//10*60*1000
            goto_LaunchPage();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clears the foreground flag and records the pause time that the next onResume measures
        // against.
        AnalyzaAPP.getAppMAn(getApplicationContext()).setAppOn(false, null);
        last_flash = System.currentTimeMillis();
    }


    /**
     * Nothing is kept for re-creation: the tab pages and their dialogs hold accounts and lists that
     * only their factories set, so a rotated or restored MainPage is built again from its intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the sync handler before the app manager is shut down.
        AnalyzaAPP.getAppMAn(getApplicationContext()).destroySyncChangeHandler();
        AnalyzaAPP.getAppMAn(getApplicationContext()).AppDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Requests answered with any other code fall to default and are ignored.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                boolean granted = false;
                try {
                    for (int i = 0; i < permissions.length; i++) {
                        // granted becomes true if any READ_SMS entry was granted, and the app then
                        // restarts through the launcher. An exception while reading the arrays,
                        // for example when grantResults is shorter than permissions, finishes this
                        // activity instead.
                        if (permissions[i].equals(Manifest.permission.READ_SMS) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            granted = true;
                    }

                    if (granted) {
                        goto_LaunchPage();
                    }
                } catch (Exception e) {
                    this.finish();
                }
                break;
            default:
                break;

        }
    }

}//end.class
