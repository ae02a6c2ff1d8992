/*
 * Drives the app's server work end to end under Robolectric against a SyncServer started on
 * loopback, reached over HTTPS. setUp starts the server and makes every HttpsURLConnection trust
 * it, and tearDown stops each device started through runOn, then the server, and puts the JVM-wide
 * socket factory back. The static helpers device, runOn, settle, signIn, stop and into are shared
 * with SyncJobsTest: a device is a Context whose preference and database files carry a prefix,
 * runOn makes one AppMAn the application's process, and signIn runs the two-step SMS activation.
 * The order is runOn, then signIn, then uploads, then settle before switching to another device.
 */
package co.belrotro.analyza.app;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.VersionCtrlAlertDialog;
import co.belrotro.analyza.app.backprocesses.notifProcessor;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.pages.LaunchTest;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.fragments.page3;
import co.belrotro.analyza.app.pages.hiddenAdmin.am_login;
import co.belrotro.analyza.app.pages.hiddenAdmin.am_smserror;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.ncengine.NCEngine;
import co.belrotro.syncstub.SyncServer;

import static co.belrotro.ncengine.NCEngineWorkerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's server jobs against the stand-in on loopback: a push reaching AppMAn's
 * handler, an account shared between two users' devices through Syncdesk, the admin tick.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private SyncServer server;
    /**
     * Every AppMAn that runOn has started; tearDown stops only these, so an app started any other
     * way keeps running after the test.
     */
    private final List<AppMAn> devices = new ArrayList<>();
    /**
     * The default SSL socket factory is static and shared by the whole JVM, so the one found here
     * is kept and restored, or later test classes would inherit the server's trust.
     */
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.startServer();
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // From here on every HttpsURLConnection that is not given its own factory accepts the
        // server's certificate through the server's trust context.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustContext().getSocketFactory());
    }

    @After
    public void tearDown() {
        // Each device's Syncdesk and engine are stopped before the server, so they are down by the
        // time its port closes.
        for (AppMAn app : devices)
            stop(app);
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        // runOn also clears this static field; clearing it here keeps a store bound to this test's
        // devices out of the next test.
        AppMAn.current_dbstore = null;
    }

    static void stop(AppMAn app) {
        // Syncdesk is stopped first, then the engine; runOn calls this on every device before
        // starting the next one, since all devices share one Robolectric application.
        app.syncd.Stop();
        app.ncEngine.Stop();
    }

    /** A device of its own: its preferences and database under their own names. */
    static Context device(final String name) {
        // Only the preference and database lookups are renamed; everything else, such as system
        // services and resources, comes from the shared application, so for example device("a_")
        // asking for preferences "settings" reads "a_settings".
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public SharedPreferences getSharedPreferences(String file, int mode) {
                return super.getSharedPreferences(name + file, mode);
            }

            @Override
            public File getDatabasePath(String file) {
                return super.getDatabasePath(name + file);
            }
        };
    }

    /**
     * Runs app as its device's process, the other devices switched off: the process's AppMAn (pages
     * and services reach it), its database (tables made as on first run), engine and Syncdesk on ctx.
     */
    static AppMAn runOn(List<AppMAn> devices, AppMAn app, Context ctx) throws Exception {
        // Every known device is stopped, app included if it is already listed, so at most one
        // engine and one Syncdesk poll the server at a time.
        for (AppMAn d : devices)
            stop(d);
        // The contains check keeps a device that is switched back on from being listed twice.
        if (!devices.contains(app))
            devices.add(app);
        AppMAn.current_dbstore = null;
        // The private appMAn field of the Robolectric application is set by reflection, so
        // AnalyzaAPP.getAppMAn and the pages and services that call it reach this device's AppMAn.
        Field process = AnalyzaAPP.class.getDeclaredField("appMAn");
        process.setAccessible(true);
        process.set(RuntimeEnvironment.getApplication(), app);
        // Tables are created before RunBack starts the engine and Syncdesk on ctx, so neither of
        // them finds the database empty of tables.
        app.getDbStore().createFirst();
        app.RunBack(ctx);
        return app;
    }

    /** Waits until the device's Syncdesk has synced and has no sync running or asked for. */
    static void settle(AppMAn app) throws Exception {
        // The three fields are written by Syncdesk's own work and polled here for up to 30000 ms
        // until they hold at the same time; a sync_control_timer that is still 0 means no sync has
        // been recorded yet.
        await(30000, () -> app.syncd.sync_control_timer > 0 && app.syncd.sync_state == 1 && app.syncd.fastReload == 0);
    }

    /** Starts the app on ctx as above and signs it in by phone with the printed code. */
    private AppMAn signedIn(AppMAn app, Context ctx, final String tel) throws Exception {
        // runOn goes first, so the engine that sends the activation request is the one now running
        // on ctx.
        return signIn(server, runOn(devices, app, ctx), tel);
    }

    static AppMAn signIn(SyncServer server, AppMAn app, final String tel) throws Exception {
        // The first call, with an empty code, makes the server issue a code for tel; lastCode
        // stays null until it has one, and the second call submits that code with a callback.
        app.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel, "", null);
        await(10000, () -> server.lastCode(tel) != null);
        // The one-element array lets the lambda store the callback's answer; "1" is the only
        // answer that passes.
        final String[] answer = {null};
        app.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel, server.lastCode(tel), s -> answer[0] = s);
        await(10000, () -> answer[0] != null);
        assertEquals("1", answer[0]);
        return app;
    }

    /**
     * Adapts fCallback so the single-string Return fills box[0] and the View overload does
     * nothing; the tests then poll box[0] for non-null.
     */
    static fCallback into(final String[] box) {
        return new fCallback() {
            public void Return(String s) {
                box[0] = s;
            }

            public void Return(View v, String s) {
            }
        };
    }

    private static MainPage mainPage() {
        // Built the same way each time, with the extra fromLauncher set to 1, then taken through
        // setup so its views exist.
        return Robolectric.buildActivity(MainPage.class,
                new Intent(RuntimeEnvironment.getApplication(), MainPage.class).putExtra("fromLauncher", 1)).setup().get();
    }

    /**
     * Counts the VersionCtrlAlertDialog fragments attached to MainPage, so a second alert raised
     * by a later push would show up as 2.
     */
    private static int alerts(MainPage main) {
        int n = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            n += f instanceof VersionCtrlAlertDialog ? 1 : 0;
        return n;
    }

    @Test
    public void pushesShowAMessageStartASyncAndAVersionAlertAtMostOnceADay() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        AppMAn app = signedIn(AnalyzaAPP.getAppMAn(ctx), ctx, "989120000011");
        String user = app.ncEngine.getUserID();
        server.push(user, "p_message", new JSONArray().put("Title").put("Body"));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id in the application's NotificationManager, polled for
        // up to 10 seconds.
        await(10000, () -> shadowOf(nm).getNotification(110) != null);

        // syncdesk: a sync at once, not at the next three-minute tick
        settle(app);
        // The timer is read after settle, so a larger value afterwards can only come from a sync
        // that followed the syncdesk push.
        long last = app.syncd.sync_control_timer;
        server.push(user, "syncdesk", new JSONArray());
        await(10000, () -> app.syncd.sync_control_timer > last);

        // err/version while MainPage is on: the alert at most once a day; "H" also stops the engine
        MainPage main = mainPage();
        server.push(user, "err", new JSONArray().put("version").put("S").put("New version").put("Please update"));
        await(10000, () -> alerts(main) == 1);
        server.push(user, "err", new JSONArray().put("version").put("H").put("New version").put("Update now"));
        // Waiting for the engine to stop shows that the second push has been handled, so the count
        // of 1 that follows shows it added no second alert.
        await(10000, () -> !app.ncEngine.isLive());
        assertEquals(1, alerts(main));
    }

    /** page3 of the account, as page2's settings button opens it. */
    private static MainPage page3(int acc) {
        MainPage main = mainPage();
        // setPage commits a fragment change; the looper is drained so that page3's views can be
        // found by id afterwards.
        main.setPage(page3.newInstance(main, String.valueOf(acc), null));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void accountSharedOnPage3ReachesTheOtherUserWhoIsToldAndLosesItWhenRemoved() throws Exception {
        // B's device signs in first, so that its user exists to share with
        Context ctxA = device("a_"), ctxB = device("b_");
        // B uses its own prefixed context, so its database and preferences stay apart from A's,
        // which is set up next.
        AppMAn b = signedIn(new AppMAn(ctxB), ctxB, "989120000022");
        settle(b);
        String userB = b.ncEngine.getUserID();

        // A: an account with a transaction, uploaded by Syncdesk
        AppMAn a = signedIn(new AppMAn(ctxA), ctxA, "989120000021");
        // AccountDB and TransactionDb are inner classes, so each is bound to A's DataStore
        // instance.
        DataStore.AccountDB aDb = a.getDbStore().new AccountDB();
        DataStore.TransactionDb tDb = a.getDbStore().new TransactionDb();
        int acc = aDb.createMAnAcc("Shared wallet", "");
        int tr = tDb.createTransCSnc(acc, "1", 5000, 0, "10:00", "1402/01/01", "a shared payment", null);
        a.loadSyncdesk();
        // A positive NSID means the server has assigned an id; both the account and its
        // transaction have to have one before sharing.
        await(30000, () -> aDb.getNSID(acc) > 0 && tDb.getNSID(tr) > 0);
        settle(a);

        // page3's share button opens page6: B found by phone and tapped, back on page3 as an owner
        MainPage main = page3(acc);
        main.findViewById(R.id.fab_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("09120000022", false);
        main.findViewById(R.id.loading_btn).performClick();
        await(10000, () -> ((ViewGroup) main.findViewById(R.id.lay_scView6)).getChildCount() == 1);
        ((ViewGroup) main.findViewById(R.id.lay_scView6)).getChildAt(0).findViewById(R.id.lay_main).performClick();
        // Back on page3, the owners list holds two rows, A and B.
        await(10000, () -> main.findViewById(R.id.lay_scView2) != null && ((ViewGroup) main.findViewById(R.id.lay_scView2)).getChildCount() == 2);
        // Column 6 of the account row holds the owner ids, which now include B's user id.
        assertTrue(aDb.getAccAll()[0][6].contains(userB));
        settle(a);

        // B: Syncdesk brings the account and its transaction; notifProcessor tells of it
        settle(runOn(devices, b, ctxB));
        assertTrue(!b.getDbStore().new TransactionDb().getNCID("a shared payment").equals("-1"));
        String[][] accs = b.getDbStore().new AccountDB().getAccAll();
        assertEquals(1, accs.length);
        assertEquals("Shared wallet", accs[0][3]);
        assertTrue(accs[0][6].contains(userB) && accs[0][6].contains(a.getMe().nsid));
        // notifProcessor is built and run by hand, so the notification is there when the check
        // below runs.
        Robolectric.buildIntentService(notifProcessor.class, new Intent()).create().handleIntent();
        // ctxB does not override getSystemService, so this is the application's
        // NotificationManager, and the notification id is the account's local id from column 0.
        NotificationManager nm = (NotificationManager) ctxB.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getNotification(Integer.valueOf(accs[0][0])) != null);

        // A removes B on page3, confirming: B's row goes away here, and the account there after sync
        settle(runOn(devices, a, ctxA));
        MainPage again = page3(acc);
        ViewGroup owners = again.findViewById(R.id.lay_scView2);
        // Every owner row whose remove button is visible gets a click; the latest dialog is then
        // confirmed with its positive button.
        for (int i = 0; i < owners.getChildCount(); i++)
            if (owners.getChildAt(i).findViewById(R.id.imageButton).getVisibility() == View.VISIBLE)
                owners.getChildAt(i).findViewById(R.id.imageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The local owner list loses B before any sync; the view check that follows expects A's
        // row alone.
        await(10000, () -> !aDb.getAccAll()[0][6].contains(userB));
        assertEquals(1, owners.getChildCount());
        settle(a);
        settle(runOn(devices, b, ctxB));
        // After A's change is uploaded and B syncs, column 8 of B's account row reads r1111, the
        // code SyncJobsTest's comments give to a removed account.
        assertEquals("r1111", b.getDbStore().new AccountDB().getAccAll()[0][8]);
    }

    @Test
    public void adminTickMarksAReportChecked() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        // Read-SMS and location permissions are granted so that the app's work on the inbox and on
        // location can run in this test.
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The inbox message carries today's Shamsi date, while the body edited further down
        // carries a fixed date; this is how the parser's output below can be told apart.
        TestInbox.install().add("b3", "واریز: 2,500,000 ریال / حساب: 0101234567001 / مانده: 12,750,000 / "
                + ncUtils.getCurrentDateShamsiString() + " / ساعت 10:25", System.currentTimeMillis());
        // The launch intent is created before sign-in and reused later to start MainPage.
        Intent launch = LaunchTest.launch();
        AppMAn app = signedIn(AnalyzaAPP.getAppMAn(ctx), ctx, "989120000031");
        final String[] saved = {null};
        // Reports the bank message to the server; the callback's "1" is asserted as its success
        // answer.
        app.Save_ReportSMSError("b3", "an unread bank sms", into(saved));
        await(10000, () -> saved[0] != null);
        assertEquals("1", saved[0]);

        // the tab sequence home, report, pattern, home, pattern, report opens am_login
        MainPage main = Robolectric.buildActivity(MainPage.class, launch).setup().get();
        // Starting from home, each of these four taps is checked to start no activity; only the
        // fifth tap, on report, completes the sequence and starts am_login.
        for (int tab : new int[]{R.id.navigation_report, R.id.navigation_pattern, R.id.navigation_home, R.id.navigation_pattern}) {
            main.findViewById(tab).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        main.findViewById(R.id.navigation_report).performClick();
        am_login login = Robolectric.buildActivity(am_login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // the password the code holds opens the panel, whose button opens am_smserror
        ((EditText) login.findViewById(R.id.editText)).setText("admin");
        login.findViewById(R.id.button9).performClick();
        // A wrong password leaves the panel GONE; only the password typed next makes it VISIBLE.
        assertEquals(View.GONE, login.findViewById(R.id.lay_am_panel).getVisibility());
        ((EditText) login.findViewById(R.id.editText)).setText("aadmi110");
        login.findViewById(R.id.button9).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.lay_am_panel).getVisibility());
        login.findViewById(R.id.button8).performClick();

        // am_smserror lists the report from the admin host
        final RecyclerView list = Robolectric.buildActivity(am_smserror.class, shadowOf(login).getNextStartedActivity()).setup().get().findViewById(R.id.recyclerView);
        await(10000, () -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it is measured and laid out, so fixed 1000
        // by 2000 sizes are forced here to make getChildAt(0) return the first item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View item = list.getChildAt(0);
        // its body edited in InputDialog, then run through the parser
        item.findViewById(R.id.lay_paint).performClick();
        // Advancing the main looper by 500 ms runs the work posted by the click, so the input
        // dialog is the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_one_text_outtext)).setText(
                "واریز: 2,500,000 ریال / حساب: 0101234567001 / مانده: 12,750,000 / 1402/07/15 / ساعت 10:25");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        item.findViewById(R.id.btn_process).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_txt_body)).getText().toString();
        // The shown result has to carry 1402/07/15, the date of the edited body rather than
        // today's, so it proves the parser ran on the edited text.
        assertTrue(shown, shown.contains("حساب : 0101234567001") && shown.contains("مبلغ: 2500000") && shown.contains("تاریخ: 1402/07/15"));

        // its tick button marks it checked
        item.findViewById(R.id.btn_tick).performClick();
        await(10000, () -> "بررسی ثبت گردید.".equals(ShadowToast.getTextOfLatestToast()));

        final String[][][] after = {null};
        HashMap<String, String> args = new HashMap<>();
        args.put("pass", "ADMIN_PASS_PLACEHOLDER");
        // Lists the reports again straight from the admin host; exactly one entry means the tick
        // marked the report checked and did not delete it.
        app.AddPostUrlRequest("list", "https://" + AppMAn.hiddenAdmin_url + "/listsmserror", args, s -> after[0] = s);
        await(10000, () -> after[0] != null);
        assertEquals(1, after[0].length);
    }
}
