/*
 * Drives the app's background services under Robolectric and checks what they produce. Each test
 * starts with AppMAn.current_dbstore cleared and a SyncServer running, and tearDown resets both.
 * The alarm test fires the repeating alarm through ShadowAlarmManager and reads which services it
 * started. The notification and TransConfig tests share todaysTransactionsNotified: it imports two
 * SMS through ImportJobsTest.processInbox with a notifProcessor run before and after, and the
 * tests then look up each posted notification by its transaction id. The keep-alive test seeds
 * tags and transactions, starts nsConnectionWorker, and waits both for the recounted usage and for
 * a socket connection.
 */
package co.belrotro.analyza.app.backprocesses;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.pages.LaunchTest;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.TestInbox;
import co.belrotro.analyza.app.pages.TransConfig;
import co.belrotro.nlengine.BankInfo;
import co.belrotro.syncstub.SyncServer;

import static co.belrotro.analyza.app.backprocesses.ImportJobsTest.processInbox;
import static co.belrotro.ncengine.NCEngineWorkerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background work: the alarm and its receiver starting the workers, the
 * new-transaction notification and TransConfig behind it, and the keep-alive worker's tag recount.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private SyncServer server;
    /**
     * Robolectric's application; every shadow lookup and service start below goes through it.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Cleared before each test so that AnalyzaAPP builds a fresh store instead of reusing one
        // left by an earlier test.
        AppMAn.current_dbstore = null;
        server = LaunchTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        AppMAn.current_dbstore = null;
    }

    /** The services started since the last call, by class name. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        // Drains the shadow's queue of started services until it returns null, so each call
        // reports only the starts since the previous call. A short name such as
        // .backprocesses.smsProcessor becomes smsProcessor.
        for (Intent i; (i = shadowOf(ctx).getNextStartedService()) != null; )
            names.add(i.getComponent().getShortClassName().replace(".backprocesses.", ""));
        return names;
    }

    /** The alarm goes off; returns the services it started. */
    private List<String> tick(ShadowAlarmManager alarms) {
        // Fires whichever alarm is due next. The main looper must then be idled so that the
        // receiver and the service starts it causes are processed before the queue is read.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return started();
    }

    @Test
    public void alarmStartsTheWorkersWithinTheirThrottles() {
        // the app's start armed the alarm: every three minutes, to backworkerReceiver
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 180000 ms is the three-minute repeat.
        assertEquals(180000, alarm.interval);
        assertEquals(backworkerReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        List<String> all = Arrays.asList("smsProcessor", "notifProcessor", "nsConnectionWorker");
        // The first tick starts all three workers, in this order.
        assertEquals(all, tick(alarms));
        // a tick soon after starts only the keep-alive again; an arriving SMS starts the import at once
        assertEquals(Arrays.asList("nsConnectionWorker"), tick(alarms));
        // An arriving SMS starts smsProcessor even though it started moments ago, and
        // nsConnectionWorker starts with it.
        ctx.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("smsProcessor", "nsConnectionWorker"), started());
        // past their throttles (240 s and 180 s since their last start) both start again
        nKeyStore.save_lastProcessSmS(ctx, System.currentTimeMillis() - 241000);
        nKeyStore.save_lastProcessNotif(ctx, System.currentTimeMillis() - 181000);
        assertEquals(all, tick(alarms));
    }

    /** Runs notifProcessor as Android does for the alarm's tick. */
    private void notifTick() {
        // handleIntent runs the service's work synchronously on the test thread, so any
        // notifications are already posted when this returns.
        Robolectric.buildIntentService(notifProcessor.class, new Intent(ctx, notifProcessor.class)).create().handleIntent();
    }

    /** Two bank SMS of today arrive between two ticks of notifProcessor and are imported; returns their rows. */
    private String[][] todaysTransactionsNotified(AppMAn app) throws Exception {
        // READ_SMS is granted before the import so that the inbox can be queried.
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_SMS);
        app.getDbStore().createFirst();
        app.makeDefaultTagsOnFirstRun();
        // A tick before the SMS arrive; the tick after the import is the one expected to post the
        // two notifications.
        notifTick();
        String today = ncUtils.getCurrentDateShamsiString();
        TestInbox inbox = TestInbox.install();
        inbox.add("b3", "واریز: 2,500,000 ریال / حساب: 0101234567001 / مانده: 12,750,000 / " + today + " / ساعت 10:25",
                System.currentTimeMillis() - 2000);
        inbox.add("b1", "بانک ملی ایران\nبرداشت:1,200,000-\nحساب:0311234567008\nمانده:8,450,000\n" + today + "-18:05",
                System.currentTimeMillis() - 1000);
        // "1" is the callback's answer after a pass that stored rows.
        assertEquals("1", processInbox(app));
        notifTick();
        // getTransAll(0, -1) returns the stored rows; column 0 of each row is the transaction id.
        return app.getDbStore().new TransactionDb().getTransAll(0, -1);
    }

    private Notification notification(String[] tr) {
        // Notifications are posted under the transaction id from column 0, so that id finds the
        // notification for a row.
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(tr[0]));
    }

    @Test
    public void notifProcessorPostsOneNotificationPerNewTransaction() throws Exception {
        AppMAn app = AnalyzaAPP.getAppMAn(ctx);
        String[][] trans = todaysTransactionsNotified(app);
        assertEquals(2, trans.length);
        StringBuilder shown = new StringBuilder();
        for (String[] tr : trans) {
            Notification n = notification(tr);
            // bigContentView is a RemoteViews; applying it inflates real views whose TextViews can
            // be read.
            View big = n.bigContentView.apply(ctx, new FrameLayout(ctx));
            // Column 12 of the transaction, minus one, picks its account row, and column 9 of that
            // row is the bank id whose image must be the small icon.
            String bank = app.getDbStore().new AccountDB().getAccAll()[Integer.parseInt(tr[12]) - 1][9];
            assertEquals(BankInfo.getImageResource(bank), n.getSmallIcon().getResId());
            // Each line reads bank id, then sign and amount, then balance. For example, 1,200,000
            // rial taken from b1 shows as -120,000, and its 8,450,000 balance shows as 845,000.
            shown.append(bank).append(((TextView) big.findViewById(R.id.txt_t)).getText())
                    .append(((TextView) big.findViewById(R.id.txt_money_cf)).getText()).append(" / ")
                    .append(((TextView) big.findViewById(R.id.txt_money_cash)).getText()).append('\n');
            // Tapping opens TransConfig with the row in trans_info, whose first element is the
            // transaction id.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(TransConfig.class.getName(), tap.getComponent().getClassName());
            assertEquals(tr[0], tap.getStringArrayExtra("trans_info")[0]);
        }
        // amounts and balances in toman, the app's default unit
        assertEquals("b1-120,000 / 845,000\nb3+250,000 / 1,275,000\n", shown.toString());
        // seen: a later tick tells nothing again
        assertNull(app.getDbStore().new TransactionDb().getNewTrans(0, -1));
    }

    /** Taps the shown tag row whose name is text. */
    private static void tapRow(View root, String text) {
        // findViewsWithText matches any view that contains the text, ignoring case. So only an
        // exact match is used, and the click goes to its parent, the row.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (((TextView) v).getText().toString().equals(text))
                ((View) v.getParent()).performClick();
    }

    @Test
    public void transConfigStoresTagAndDescription() throws Exception {
        AppMAn app = AnalyzaAPP.getAppMAn(ctx);
        String[] tr = todaysTransactionsNotified(app)[0];
        TransConfig page = Robolectric.buildActivity(TransConfig.class, shadowOf(notification(tr).contentIntent).getSavedIntent())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the picker's "no tag" leaves the page untagged
        page.findViewById(R.id.imageViewCancelTag).performClick();
        // textView39 shows the chosen tag path, and it stays empty after the cancel.
        assertEquals("", ((TextView) page.findViewById(R.id.textView39)).getText().toString());
        // the first default tag opens, then its first child is picked
        String parent = ctx.getString(R.string.defTag1_0), child = ctx.getString(R.string.defTag1_1);
        tapRow(page.findViewById(R.id.lay_tags), parent);
        // The second tap depends on the child rows that the first tap made visible.
        tapRow(page.findViewById(R.id.lay_tags), child);
        // The chosen tag is shown as parent>child.
        assertEquals(parent + ">" + child, ((TextView) page.findViewById(R.id.textView39)).getText().toString());
        ((EditText) page.findViewById(R.id.ed_desc)).setText("قبض آب");
        page.findViewById(R.id.btn_submit).performClick();

        // Column 8 of the stored row holds the tag path and column 9 holds the description.
        String[] stored = app.getDbStore().new TransactionDb().getTransTID(Integer.parseInt(tr[0]))[0];
        assertEquals(Arrays.asList(parent + ">" + child, "قبض آب"), Arrays.asList(stored[8], stored[9]));
        // Submitting also finishes the page.
        assertEquals(true, page.isFinishing());
    }

    private static int usage(AppMAn app, String tag) {
        // Column 1 is the tag name and column 4 its usage count; -1 means no tag has that name.
        for (String[] t : app.getDbStore().new TagDb().getTagAll())
            if (t[1].equals(tag))
                return Integer.parseInt(t[4]);
        return -1;
    }

    @Test
    public void keepAliveStartsTheEngineAndRecountsTagUsage() throws Exception {
        // Port 0 picks a free loopback port. The server URL points there so that the engine's
        // connection can be accepted below.
        ServerSocket serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        AppMAn.server_url = "127.0.0.1:" + serverSocket.getLocalPort();
        AppMAn app = AnalyzaAPP.getAppMAn(ctx);
        app.getDbStore().createFirst();
        app.makeDefaultTagsOnFirstRun();
        String bill = ctx.getString(R.string.defTag1_0), water = ctx.getString(R.string.defTag1_1), clothes = ctx.getString(R.string.defTag2_0);
        DataStore.TagDb tgDb = app.getDbStore().new TagDb();
        // Clothes starts at usage 5, so the recount has to bring it back to 0 rather than leave it
        // alone.
        for (String[] t : tgDb.getTagAll())
            if (t[1].equals(clothes))
                tgDb.addUsage(Integer.parseInt(t[0]), 5);
        // two tagged payments this week, one three weeks ago
        int acc = app.getDbStore().new AccountDB().createMAnAcc("نقدی", "");
        DataStore.TransactionDb tDb = app.getDbStore().new TransactionDb();
        String today = ncUtils.getCurrentDateShamsiString();
        // Only this week's two payments count. Bill is in both paths, so its usage is 2; water is
        // only in the first, so its usage is 1. The water payment from 21 days back adds nothing.
        tDb.createTransCSnc(acc, "1", 10000, 0, bill + ">" + water, "10:00", today, "a", null);
        tDb.createTransCSnc(acc, "1", 20000, 0, bill, "11:00", today, "b", null);
        tDb.createTransCSnc(acc, "1", 30000, 0, bill + ">" + water, "12:00", reportUtils.getPreviousDate(today, 21), "c", null);

        // startCommand(0, 1) runs onStartCommand once; the returned instance is kept so its timer
        // can be reached below.
        nsConnectionWorker worker = Robolectric.buildService(nsConnectionWorker.class).create().startCommand(0, 1).get();
        await(10000, () -> usage(app, bill) == 2 && usage(app, water) == 1 && usage(app, clothes) == 0);
        // the app's engine runs: it connects to the server
        serverSocket.setSoTimeout(10000);
        // accept throws SocketTimeoutException if no connection arrives within 10 s, which fails
        // the test.
        serverSocket.accept().close();
        serverSocket.close();
        // its minute timer would go on into the next tests
        Field timer = nsConnectionWorker.class.getDeclaredField("timer");
        // timer is a private field, so it is reached by reflection.
        timer.setAccessible(true);
        ((Timer) timer.get(worker)).cancel();
    }
}
