package co.belrotro.analyza.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dx.dxloadingbutton.lib.LoadingButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.backprocesses.notifProcessor;
import co.belrotro.analyza.app.pages.LaunchTest;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.PrmSbscPurchase;
import co.belrotro.analyza.app.structures.ResponseCallback;
import co.belrotro.ncengine.NCEngine;
import co.belrotro.syncstub.SyncServer;

import static co.belrotro.ncengine.NCEngineWorkerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The premium plan (purchase, voucher, free tier, monthly smart report) behind the
 * billing and server stand-ins, which grant nothing unless the test's own call records it.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {

    private final TimeZone zone = TimeZone.getDefault();
    private SyncServer server;
    private AppMAn app;
    private TestInbox inbox;
    private Intent fromLauncher;
    private ActivityController<MainPage> mainController;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.startServer();
        inbox = TestInbox.install();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (app != null) {
            app.syncd.Stop();
            app.ncEngine.Stop();
        }
        server.stop();
        AppMAn.current_dbstore = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Gregorian date days from today, as the server writes premium dates. */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String sms(String persianDate, String amount) {
        return "واریز: " + amount + " ریال / حساب: 0101234567001 / مانده: 12,750,000 / " + persianDate + " / ساعت 10:25";
    }

    /** Launches the app as its user does and returns MainPage. */
    private MainPage launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fromLauncher = LaunchTest.launch();
        app = AnalyzaAPP.getAppMAn(RuntimeEnvironment.getApplication());
        return mainPage(fromLauncher);
    }

    private MainPage mainPage(Intent intent) {
        mainController = Robolectric.buildActivity(MainPage.class, intent).setup();
        idle();
        return mainController.get();
    }

    /** Signs the device in by phone with the code the stand-in printed; returns the server's user id. */
    private String signIn(final String tel) throws Exception {
        app.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel, "", null);
        await(10000, () -> server.lastCode(tel) != null);
        final String[] answer = {null};
        app.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel, server.lastCode(tel), s -> answer[0] = s);
        await(10000, () -> answer[0] != null);
        await(10000, () -> app.serverJoint() && app.getMe().nsid.length() > 3);
        return app.ncEngine.getUserID();
    }

    /** The page on screen in a tab of MainPage (f_p2 report, f_p3 home). */
    private static View page(MainPage main, String tab) {
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tab).getChildFragmentManager().getFragments().get(0).getView();
    }

    /** Follows an entry to the subscription page (through its hint, if it shows one); returns it once its billing channel is open. */
    private static PrmSbscPurchase openPage(Activity from, View entry) throws Exception {
        click(entry);
        Intent open = shadowOf(from).getNextStartedActivity();
        if (open == null) {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.hint_info_dialog_intent_button));
            open = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(PrmSbscPurchase.class.getName(), open.getComponent().getClassName());
        final PrmSbscPurchase page = Robolectric.buildActivity(PrmSbscPurchase.class, open).setup().get();
        await(10000, () -> page.findViewById(R.id.lay_premium_channel_success).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void purchaseFromTheBadgeAndTheUserPage() throws Exception {
        MainPage main = launch();
        // not signed in: buying leads to the user page, to sign in there
        PrmSbscPurchase page = openPage(main, main.findViewById(R.id.lay_premium_badge_page_1));
        click(page.findViewById(R.id.btn_prem_subsc_monthly));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.hint_info_dialog_intent_button));
        MainPage userMain = Robolectric.buildActivity(MainPage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        await(5000, () -> page(userMain, "f_p3").findViewById(R.id.lay_uacc_prem_subsc) != null);
        signIn("989120000041");

        // signed in and free: silver, and the billing stand-in ends the purchase unpaid
        page = openPage(userMain, page(userMain, "f_p3").findViewById(R.id.lay_uacc_prem_subsc));
        String silver = page.getString(R.string.premium_state_silver);
        assertEquals(silver, text(page, R.id.premium_state));
        click(page.findViewById(R.id.btn_prem_subsc_monthly));
        assertNull(text(ShadowDialog.getLatestDialog(), R.id.txt_state));
        assertEquals(silver, text(page, R.id.premium_state));
        assertEquals("0", app.getPremiumMAn().isPremium());

        // paid by the test's own call and known to the server: PaymentCheck, then gold until the expiry
        app.getPremiumMAn().getHelper().addPurchaseForTest(PremiumMAn.PREMIUM_ACC_Y, "token-y");
        server.recordPurchase("token-y", day(0), day(365));
        click(page.findViewById(R.id.btn_prem_subsc_annual));
        final PrmSbscPurchase p = page;
        await(10000, () -> p.getString(R.string.pay_checking_successfull).equals(text(ShadowDialog.getLatestDialog(), R.id.txt_state)));
        await(20000, () -> p.getString(R.string.premium_state_gold).equals(text(p, R.id.premium_state)));
        String expiry = ncUtils.getDateShamsi(day(365));
        assertEquals(expiry, text(page, R.id.txt_expiretime));
        assertEquals(View.GONE, page.findViewById(R.id.btn_prem_subsc_annual).getVisibility());

        // back home: the badge is gold and tells the expiry date
        main = mainController.pause().resume().get();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_premium_arc).getVisibility());
        click(main.findViewById(R.id.lay_premium_badge_page_1));
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.hint_txt_body).contains(expiry));
    }

    /** Types a code into the voucher field and submits it; returns the button's state once answered. */
    private static int submitVoucher(PrmSbscPurchase page, String code) throws Exception {
        ((EditText) page.findViewById(R.id.prm_code_inpt)).setText(code);
        final LoadingButton button = page.findViewById(R.id.prm_code_sbmt_l);
        await(5000, () -> button.getCurrentState() == 0);
        button.performClick();
        await(10000, () -> button.getCurrentState() != 1);
        return button.getCurrentState();
    }

    @Test
    public void voucher() throws Exception {
        MainPage main = launch();
        signIn("989120000051");
        final PrmSbscPurchase page = openPage(main, main.findViewById(R.id.lay_premium_badge_page_1));
        // refused (failed, state 3): a code of three characters, and one the server doesn't know
        assertEquals(3, submitVoucher(page, "abc"));
        assertEquals(3, submitVoucher(page, "NOSUCHCODE"));
        assertEquals("1000", text(page, R.id.textViewPremSubscMonthlyPrice));
        assertEquals(View.GONE, page.findViewById(R.id.textViewPremSubscMonthlyPricePre).getVisibility());

        // a code the server knows: half price on both plans (state 2: accepted)
        server.addVoucher("HALFGOLD", "s50");
        assertEquals(2, submitVoucher(page, "HALFGOLD"));
        assertEquals("500", text(page, R.id.textViewPremSubscMonthlyPrice));
        assertEquals("5000", text(page, R.id.textViewPremSubscAnnualPrice));
        assertEquals(View.VISIBLE, page.findViewById(R.id.textViewPremSubscAnnualPricePre).getVisibility());
        // and the purchase asks billing for the discounted monthly SKU
        app.getPremiumMAn().getHelper().addPurchaseForTest(PremiumMAn.PREMIUM_ACC_M_v2, "token-v");
        server.recordPurchase("token-v", day(0), day(30));
        click(page.findViewById(R.id.btn_prem_subsc_monthly));
        await(20000, () -> page.getString(R.string.premium_state_gold).equals(text(page, R.id.premium_state)));
    }

    /** The rows of the bank account's page, reached from its card on the home page. */
    private static RecyclerView accountRows(MainPage main) {
        RecyclerView cards = page(main, "f_p3").findViewById(R.id.recyclerView);
        for (int i = 0; i < cards.getChildCount(); i++)
            if ("1,275,000".equals(text(cards.getChildAt(i), R.id.txt_money_cash)))
                click(cards.getChildAt(i).findViewById(R.id.cart_item));
        RecyclerView rows = page(main, "f_p3").findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getChildCount());
        return rows;
    }

    @Test
    public void freeTierOpensUpForPremium() throws Exception {
        String today = ncUtils.getCurrentDateShamsiString();
        inbox.add("b3", sms(reportUtils.getPreviousDate(today, 45), "1,000,000"), System.currentTimeMillis() - 45 * 86400000L);
        inbox.add("b3", sms(today, "2,500,000"), System.currentTimeMillis());
        MainPage main = launch();
        String user = signIn("989120000061");

        // free: the 45-day-old row is locked, and its hint leads to the subscription page
        RecyclerView rows = accountRows(main);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.imageViewLock).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.imageViewLock).getVisibility());
        openPage(main, rows.getChildAt(1).findViewById(R.id.lay_tr_item));
        // the filter has no long ranges, only the golden-mode button to the subscription page
        click(page(main, "f_p3").findViewById(R.id.imageView9));
        View filter = page(main, "f_p3");
        assertEquals(View.GONE, filter.findViewById(R.id.btnLast90Days).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.lay_filterDate_from).getVisibility());
        openPage(main, filter.findViewById(R.id.btn_goldenmode));
        // the report covers this month
        main.findViewById(R.id.navigation_report).performClick();
        assertEquals("گزارش مالی ماهانه", text(page(main, "f_p2"), R.id.textView12));
        assertEquals("260,000", text(page(main, "f_p2"), R.id.txt_money_v));

        // a premium state recorded by the server: the subscription page fetches it, gold, and the start is notified
        server.setPremium(user, day(-1), day(30), "token-p");
        PrmSbscPurchase gold = openPage(main, filter.findViewById(R.id.btn_goldenmode));
        assertEquals(gold.getString(R.string.premium_state_gold), text(gold, R.id.premium_state));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(PrmSbscPurchase.class.getName(), shadowOf(shadowOf(nm).getNotification(402).contentIntent).getSavedIntent().getComponent().getClassName());

        // each limit opens up
        main = mainPage(fromLauncher);
        rows = accountRows(main);
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.imageViewLock).getVisibility());
        click(page(main, "f_p3").findViewById(R.id.imageView9));
        assertEquals(View.VISIBLE, page(main, "f_p3").findViewById(R.id.btnLast90Days).getVisibility());
        assertEquals(View.VISIBLE, page(main, "f_p3").findViewById(R.id.lay_filterDate_from).getVisibility());
        main.findViewById(R.id.navigation_report).performClick();
        assertEquals("گزارش مالی سه\u200cماهه", text(page(main, "f_p2"), R.id.textView12));
        assertEquals("360,000", text(page(main, "f_p2"), R.id.txt_money_v));
    }

    /**
     * Moves the clock as the code reads it (Calendar.getInstance in the default time zone) by a
     * zone offset to 21:00 of the nearest day, at most 23 days away, on which holds is true.
     */
    private static void shiftClockTo(Callable<Boolean> holds) throws Exception {
        long now = System.currentTimeMillis(), dayMs = 86400000L;
        for (int k = 0; k < 47; k++) {
            TimeZone.setDefault(new SimpleTimeZone((int) ((k % 2 == 0 ? 1 : -1) * (k / 2) * dayMs + 21 * 3600000L - now % dayMs), "Shifted"));
            if (holds.call())
                return;
        }
        throw new AssertionError("no such day near today");
    }

    /** Runs notifProcessor as Android starts it, to its end. */
    private static void runNotifProcessor() throws Exception {
        final notifProcessor service = Robolectric.buildService(notifProcessor.class, new Intent()).create().startCommand(0, 1).get();
        await(20000, () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void monthlyReportOnlyForPremium() throws Exception {
        // the last day of a Persian month: tomorrow is the first
        shiftClockTo(() -> {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            return ncUtils.getDateShamsi(tomorrow)[2] == 1;
        });
        String today = ncUtils.getCurrentDateShamsiString();
        inbox.add("b3", sms(reportUtils.getPreviousDate(today, 40), "1,000,000"), System.currentTimeMillis() - 40 * 86400000L);
        inbox.add("b3", sms(today, "2,500,000"), System.currentTimeMillis());
        MainPage main = launch();
        String user = signIn("989120000071");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        runNotifProcessor();
        assertNull(shadowOf(nm).getNotification(211));

        server.setPremium(user, day(-1), day(30), "token-m");
        openPage(main, main.findViewById(R.id.lay_premium_badge_page_1));
        runNotifProcessor();
        Notification n = shadowOf(nm).getNotification(211);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains(ncUtils.persianMonth(main, ncUtils.getCurrentDateShamsi()[1])));

        // its tap: MainPage on the report tab, filtered to this month
        MainPage report = mainPage(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(View.VISIBLE, report.findViewById(R.id.frag_P2).getVisibility());
        assertTrue(text(page(report, "f_p2"), R.id.textView12).endsWith(today));
        assertEquals("260,000", text(page(report, "f_p2"), R.id.txt_money_v));
    }

    /** Records a premium state in the server and lets the app fetch it as the subscription page does; returns its answer. */
    private String fetch(String user, String start, String expiry) throws Exception {
        server.setPremium(user, start, expiry, "token-r");
        final String[] got = {null};
        app.getPremiumMAn().isPremium(new ResponseCallback() {
            public void OK(String s) {
                got[0] = s;
            }

            public void Failed(String s) {
            }
        });
        await(10000, () -> got[0] != null);
        return got[0];
    }

    @Test
    public void premiumManRules() throws Exception {
        // a day whose last 30 days lie in one half of one year, where the code's day count is exact
        shiftClockTo(() -> {
            int[] t = ncUtils.getCurrentDateShamsi(), p = ncUtils.getDayParts(reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(), 30));
            return t[0] == p[0] && t[1] > 6 == p[1] > 6;
        });
        Context ctx = RuntimeEnvironment.getApplication();
        app = AnalyzaAPP.getAppMAn(ctx);
        app.getDbStore().createFirst();
        app.RunBack(ctx);
        String user = signIn("989120000081");
        PremiumMAn pman = app.getPremiumMAn();

        // monthly or annual from the dates
        fetch(user, "2025/1/10", "2025/2/10");
        assertTrue(pman.isPremiumMonthly() && !pman.isPremiumAnnualy());
        fetch(user, "2025/1/10", "2026/1/10");
        assertTrue(!pman.isPremiumMonthly() && pman.isPremiumAnnualy());
        fetch(user, "2025/1/10", "2025/4/10");
        assertTrue(!pman.isPremiumMonthly() && !pman.isPremiumAnnualy());

        // premium through the expiry day, not before the start
        assertEquals(ncUtils.cleanDate(day(0)), fetch(user, day(-30), day(0)));
        assertEquals("0", fetch(user, day(-30), day(-1)));
        assertEquals("0", fetch(user, day(1), day(30)));

        // free: only the last 30 days are open; premium: every day
        String today = ncUtils.getCurrentDateShamsiString();
        assertTrue(pman.isInRestrict(reportUtils.getPreviousDate(today, 29)));
        assertFalse(pman.isInRestrict(reportUtils.getPreviousDate(today, 30)));
        fetch(user, day(-1), day(30));
        assertTrue(pman.isInRestrict(reportUtils.getPreviousDate(today, 30)));

        // a cached free state is asked of the server again only once it is over two hours old
        fetch(user, day(-30), day(-1));
        server.setPremium(user, day(-1), day(30), "token-r");
        String[] cached = nKeyStore.load_premiumState(ctx);
        cached[3] = String.valueOf(System.currentTimeMillis() - PremiumMAn.PstateCheck + 60000);
        nKeyStore.save_premiumState(ctx, cached);
        PremiumMAn young = new PremiumMAn(app);
        assertEquals("0", young.isPremium());
        Thread.sleep(1000);
        idle();
        assertEquals("0", young.isPremium());
        cached[3] = String.valueOf(System.currentTimeMillis() - PremiumMAn.PstateCheck - 60000);
        nKeyStore.save_premiumState(ctx, cached);
        final PremiumMAn old = new PremiumMAn(app);
        assertEquals("0", old.isPremium());
        await(10000, () -> !old.isPremium().equals("0"));
    }
}
