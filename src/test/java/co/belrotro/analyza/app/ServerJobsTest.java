package co.belrotro.analyza.app;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.pages.LaunchTest;
import co.belrotro.analyza.app.pages.MainPage;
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
 * Issue 6: the app's server jobs against the stand-in on loopback: a push reaching AppMAn's
 * handler, an account shared between two users' devices through Syncdesk, the admin tick.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private SyncServer server;
    private final List<AppMAn> devices = new ArrayList<>();
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        server = new SyncServer("ADMIN_PASS_PLACEHOLDER");
        server.start(0, 0);
        AppMAn.server_url = "127.0.0.1:" + server.port();
        AppMAn.hiddenAdmin_url = "127.0.0.1:" + server.adminPort();
        AppMAn.current_dbstore = null;
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustContext().getSocketFactory());
    }

    @After
    public void tearDown() {
        for (AppMAn app : devices)
            stop(app);
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        AppMAn.current_dbstore = null;
    }

    private static void stop(AppMAn app) {
        app.syncd.Stop();
        app.ncEngine.Stop();
    }

    /** A device of its own: its preferences and database under their own names. */
    private static Context device(final String name) {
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

    /** Starts the app's background run on ctx (tables made as on first run) and signs it in by phone with the printed code. */
    private AppMAn signedIn(AppMAn app, Context ctx, final String tel) throws Exception {
        devices.add(app);
        app.getDbStore().createFirst();
        app.RunBack(ctx);
        app.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel, "", null);
        await(10000, () -> server.lastCode(tel) != null);
        final String[] answer = {null};
        app.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel, server.lastCode(tel), s -> answer[0] = s);
        await(10000, () -> answer[0] != null);
        assertEquals("1", answer[0]);
        return app;
    }

    private static fCallback into(final String[] box) {
        return new fCallback() {
            public void Return(String s) {
                box[0] = s;
            }

            public void Return(View v, String s) {
            }
        };
    }

    @Test
    public void pushReachesAppMAnsHandler() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppMAn app = signedIn(new AppMAn(ctx), ctx, "989120000011");
        server.push(app.ncEngine.getUserID(), "p_message", new JSONArray().put("Title").put("Body"));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        await(10000, () -> shadowOf(nm).getNotification(110) != null);
    }

    @Test
    public void accountSharedWithAnotherUserReachesTheirDevice() throws Exception {
        // B's device signs in first, so that its user exists to share with
        Context ctxB = device("b_");
        NCEngine engineB = new NCEngine(ctxB, AppMAn.server_url, "1");
        engineB.Start(null);
        engineB.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, "989120000022");
        await(10000, () -> server.lastCode("989120000022") != null);
        engineB.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, "989120000022", server.lastCode("989120000022"), s -> {});
        await(10000, engineB::isJoint);
        engineB.Stop();

        // A: an account with a transaction, uploaded by Syncdesk, then shared with B
        Context ctxA = device("a_");
        AppMAn a = signedIn(new AppMAn(ctxA), ctxA, "989120000021");
        DataStore.AccountDB aDb = a.getDbStore().new AccountDB();
        DataStore.TransactionDb tDb = a.getDbStore().new TransactionDb();
        int acc = aDb.createMAnAcc("Shared wallet", "");
        int tr = tDb.createTransCSnc(acc, "1", 5000, 0, "10:00", "1402/01/01", "a shared payment", null);
        a.loadSyncdesk();
        await(30000, () -> aDb.getNSID(acc) > 0 && tDb.getNSID(tr) > 0);
        final String[][][] found = {null};
        a.SearchPeople(0, new String[]{"989120000022"}, s -> found[0] = s);
        await(10000, () -> found[0] != null);
        final String[] shared = {null};
        a.ShareAcc(aDb.getNSID(acc), found[0][0][0], into(shared));
        await(10000, () -> shared[0] != null);
        assertEquals("1", shared[0]);
        await(30000, () -> a.syncd.sync_state == 1 && a.syncd.fastReload == 0);
        stop(a);

        // B: its own app and database; Syncdesk brings the account and its transaction
        AppMAn.current_dbstore = null;
        AppMAn b = new AppMAn(ctxB);
        devices.add(b);
        b.getDbStore().createFirst();
        b.RunBack(ctxB);
        await(30000, () -> !b.getDbStore().new TransactionDb().getNCID("a shared payment").equals("-1"));
        String[][] accs = b.getDbStore().new AccountDB().getAccAll();
        assertEquals(1, accs.length);
        assertEquals("Shared wallet", accs[0][3]);
        assertTrue(accs[0][6].contains(found[0][0][0]) && accs[0][6].contains(a.getMe().nsid));
    }

    @Test
    public void adminTickMarksAReportChecked() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestInbox.install().add("b3", "واریز: 2,500,000 ریال / حساب: 0101234567001 / مانده: 12,750,000 / "
                + ncUtils.getCurrentDateShamsiString() + " / ساعت 10:25", System.currentTimeMillis());
        Intent launch = LaunchTest.launch();
        AppMAn app = signedIn(AnalyzaAPP.getAppMAn(ctx), ctx, "989120000031");
        final String[] saved = {null};
        app.Save_ReportSMSError("b3", "an unread bank sms", into(saved));
        await(10000, () -> saved[0] != null);
        assertEquals("1", saved[0]);

        // the tab sequence home, report, pattern, home, pattern, report opens am_login
        MainPage main = Robolectric.buildActivity(MainPage.class, launch).setup().get();
        for (int tab : new int[]{R.id.navigation_report, R.id.navigation_pattern, R.id.navigation_home, R.id.navigation_pattern}) {
            main.findViewById(tab).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        main.findViewById(R.id.navigation_report).performClick();
        am_login login = Robolectric.buildActivity(am_login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // the password the code holds opens the panel, whose button opens am_smserror
        ((EditText) login.findViewById(R.id.editText)).setText("admin");
        login.findViewById(R.id.button9).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.lay_am_panel).getVisibility());
        ((EditText) login.findViewById(R.id.editText)).setText("aadmi110");
        login.findViewById(R.id.button9).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.lay_am_panel).getVisibility());
        login.findViewById(R.id.button8).performClick();

        // am_smserror lists the report from the admin host
        final RecyclerView list = Robolectric.buildActivity(am_smserror.class, shadowOf(login).getNextStartedActivity()).setup().get().findViewById(R.id.recyclerView);
        await(10000, () -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View item = list.getChildAt(0);
        // its body edited in InputDialog, then run through the parser
        item.findViewById(R.id.lay_paint).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_one_text_outtext)).setText(
                "واریز: 2,500,000 ریال / حساب: 0101234567001 / مانده: 12,750,000 / 1402/07/15 / ساعت 10:25");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        item.findViewById(R.id.btn_process).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_txt_body)).getText().toString();
        assertTrue(shown, shown.contains("حساب : 0101234567001") && shown.contains("مبلغ: 2500000") && shown.contains("تاریخ: 1402/07/15"));

        // its tick button marks it checked
        item.findViewById(R.id.btn_tick).performClick();
        await(10000, () -> "بررسی ثبت گردید.".equals(ShadowToast.getTextOfLatestToast()));

        final String[][][] after = {null};
        HashMap<String, String> args = new HashMap<>();
        args.put("pass", "ADMIN_PASS_PLACEHOLDER");
        app.AddPostUrlRequest("list", "https://" + AppMAn.hiddenAdmin_url + "/listsmserror", args, s -> after[0] = s);
        await(10000, () -> after[0] != null);
        assertEquals(1, after[0].length);
    }
}
