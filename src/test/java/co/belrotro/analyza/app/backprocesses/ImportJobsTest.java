/*
 * Checks the SMS import end to end. A TestInbox is filled and the store created, then
 * AppMAn.ProcessSMSInbox or smsProcessor turns bank SMS into accounts and transactions, which
 * table renders as text for comparison. processInbox and phoneAt are shared with other tests, and
 * processInbox blocks until the import's callback answers. Each test clears AppMAn.current_dbstore
 * and runs a SyncServer around its body; one test has that server offer newer rule sheets.
 */
package co.belrotro.analyza.app.backprocesses;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.pages.LaunchTest;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.TestInbox;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.syncstub.SyncServer;

import static co.belrotro.ncengine.NCEngineWorkerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bank SMS from the inbox become accounts and transactions (AppMAn.ProcessSMSInbox), also
 * in the background (smsProcessor), with the rule sheets the server offers.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportJobsTest {

    private SyncServer server;

    /** A fresh store, and the app's server the stand-in on loopback. */
    @Before
    public void setUp() throws Exception {
        AppMAn.current_dbstore = null;
        server = LaunchTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        AppMAn.current_dbstore = null;
    }

    /** Runs one inbox pass as LauncherPage and smsProcessor start it; returns the callback's answer. */
    public static String processInbox(AppMAn app) throws Exception {
        // A one-element array lets the anonymous callback hand back its answer, which may arrive
        // after ProcessSMSInbox has returned.
        final String[] answer = {null};
        app.ProcessSMSInbox(new fCallback() {
            public void Return(String s) {
                answer[0] = s;
            }

            public void Return(View v, String s) {
            }
        });
        // Polls for up to 10000 ms until the answer is set.
        await(10000, () -> answer[0] != null);
        return answer[0];
    }

    /** The phone's passive position: fresh, close, here. */
    public static void phoneAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        // Set on the application's LocationManager, where the import's location lookup reads the
        // passive provider's last known fix.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
    }

    /** Rows as {account number, bank, type, amount, date, clock, balance}, oldest first in each account. */
    static String table(AppMAn app) {
        StringBuilder b = new StringBuilder();
        // Column 2 of an account row is its number and column 9 its bank id.
        String[][] accounts = app.getDbStore().new AccountDB().getAccAll();
        // by number: the import's workers, one a bank, make them in either order
        Arrays.sort(accounts, (x, y) -> x[2].compareTo(y[2]));
        for (String[] a : accounts) {
            String[][] trans = app.getDbStore().new TransactionDb().getTransACCnc(Integer.parseInt(a[0]));
            // Walks backwards because getTransACCnc lists an account's transactions newest first.
            // Columns 3, 4, 6, 5 and 7 are type, amount, date, clock and balance.
            for (int i = trans.length - 1; i >= 0; i--)
                b.append(Arrays.asList(a[2], a[9], trans[i][3], trans[i][4], trans[i][6], trans[i][5], trans[i][7])).append('\n');
        }
        return b.toString();
    }

    @Test
    public void inboxBecomesAccountsAndTransactions() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        TestInbox inbox = TestInbox.install();
        long t = System.currentTimeMillis() - 60000;
        inbox.add("b3", "بانک صادرات\nواریز: 2,500,000 ریال\nحساب: 0101234567001\nمانده: 12,750,000\n1402/07/15\nساعت 10:25", t);
        // The private sender's message is not a bank SMS and yields no row.
        inbox.add("+989121234567", "سلام، فردا ساعت 10 جلسه داریم.", t + 1000);
        // b3's second SMS names the same account number, so it joins the first account instead of
        // creating a new one.
        inbox.add("b3", "برداشت:1,200,000-\nحساب:0101234567001\nمانده:11,550,000\n1402/07/16-18:05", t + 2000);
        // This body uses Persian digits and a month name; its row comes out as 1234567890 and
        // 1402/07/20.
        inbox.add("b5", "بانک ملت\nحساب ۱۲۳۴۵۶۷۸۹۰\nخرید ۳۵۰,۰۰۰ ریال\nموجودی ۲,۱۰۰,۰۰۰\n۲۰ مهر ۱۴۰۲\nساعت ۱۴:۴۲", t + 3000);
        AppMAn app = AnalyzaAPP.getAppMAn(ctx);
        app.getDbStore().createFirst();
        app.RunBack(ctx);

        // One pass imports all three SMS: type 2 for the first b3 SMS and type 1 for the other
        // two.
        assertEquals("1", processInbox(app));
        String expected = "[0101234567001, b3, 2, 2500000, 1402/07/15, 10:25, 12750000]\n"
                + "[0101234567001, b3, 1, 1200000, 1402/07/16, 18:05, 11550000]\n"
                + "[1234567890, b5, 1, 350000, 1402/07/20, 14:42, 2100000]\n";
        assertEquals(expected, table(app));

        // the whole inbox again, as after a rule-sheet update: stored bodies are skipped
        nKeyStore.save_lastProcessedSMSid(ctx, "0");
        // The empty answer means nothing new was stored, and the unchanged table shows that no row
        // was duplicated.
        assertEquals("", processInbox(app));
        assertEquals(expected, table(app));
    }

    @Test
    public void aSheetWithABankOfNoNumbersStillImports() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        TestInbox.install().add("b3", "واریز: 2,500,000 ریال / حساب: 0101234567001 / مانده: 12,750,000 / 1402/07/15 / ساعت 10:25",
                System.currentTimeMillis());
        AppMAn app = AnalyzaAPP.getAppMAn(ctx);
        app.getDbStore().createFirst();
        app.RunBack(ctx);
        // a sheet whose first bank has no sender number yet
        app.upDataNLENgine(new String[]{"2.3a", ctx.getString(R.string.info).replace("\"numbers\":[\"b1\"]", "\"numbers\":[]"),
                ctx.getString(R.string.patterns), ctx.getString(R.string.actionsheet)});

        assertEquals("1", processInbox(app));
        assertEquals("[0101234567001, b3, 2, 2500000, 1402/07/15, 10:25, 12750000]\n", table(app));
    }

    @Test
    public void smsProcessorImportsWithTheServersNewerSheets() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
        AppMAn app = AnalyzaAPP.getAppMAn(ctx);
        app.getDbStore().createFirst();
        app.tickFirstRun();
        // The position is set before the import so that the stored row can carry it.
        phoneAt(35.7, 51.4);
        // the newer sheet knows a sender number that the bundled one doesn't
        String info = ctx.getString(R.string.info).replace("\"numbers\":[\"b3\"]", "\"numbers\":[\"b3\",\"20001\"]");
        // The server offers version 2.3a with this info. The bundled sheet lacks 20001, so the SMS
        // below imports as b3 only once the newer sheet is loaded.
        server.setSheets("2.3a", info, ctx.getString(R.string.patterns), ctx.getString(R.string.actionsheet));
        // The SMS carries today's date and the current minute as its clock.
        String today = ncUtils.getCurrentDateShamsiString(), now = new SimpleDateFormat("HH:mm").format(new Date());
        TestInbox.install().add("20001", "واریز: 2,500,000 ریال / حساب: 0101234567001 / مانده: 12,750,000 / " + today + " / ساعت " + now,
                System.currentTimeMillis());

        // started as Android starts it, with no activity running
        Intent intent = new Intent(ctx, smsProcessor.class);
        Robolectric.buildIntentService(smsProcessor.class, intent).create().handleIntent();
        // Waits up to 15 s for getTransAll to return non-null, which means a row was stored.
        await(15000, () -> app.getDbStore().new TransactionDb().getTransAll(0, -1) != null);
        // After the run, the engine's version is the server's.
        assertEquals("2.3a", app.getNLEngineVersion());
        assertEquals("[0101234567001, b3, 2, 2500000, " + today + ", " + now + ", 12750000]\n", table(app));
        // an SMS of now keeps where the phone was
        String location = app.getDbStore().new TransactionDb().getTransAll(0, -1)[0][13];
        assertTrue(location, location.contains("35.7") && location.contains("51.4"));
        // a stored transaction hands on to the notifications
        await(5000, () -> notifProcessor.class.getName().equals(nextService()));
    }

    private static String nextService() {
        // Returns null while no further service has started, so the await keeps polling.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return next == null ? null : next.getComponent().getClassName();
    }
}
