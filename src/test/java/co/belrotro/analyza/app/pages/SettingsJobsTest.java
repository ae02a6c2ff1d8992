/*
 * Drives the app's settings page and the screens it opens under Robolectric, against a sync server
 * started before each test and stopped after it. Most tests grant permissions, install a test SMS
 * inbox and build MainPage. They then click views and check the stored settings array, posted
 * notifications, started intents, dialogs and the messages the server received. After each step
 * the main looper is idled frame by frame so animations and transitions finish. Weekday and hour
 * rules are tested by shifting the default time zone so the local clock reads a chosen time.
 * tearDown restores the zone and clears the static database store, so no state carries into the
 * next test.
 */
package co.belrotro.analyza.app.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.backprocesses.ImportJobsTest;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.TestInbox;
import co.belrotro.analyza.app.backprocesses.notifProcessor;
import co.belrotro.ncengine.NCEngine;
import co.belrotro.syncstub.SyncServer;

import static co.belrotro.ncengine.NCEngineWorkerTest.await;

/**
 * The settings page (password, notifications, currency, location, smart reports,
 * permissions), contact us, SMS error reports, rating, about and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Started fresh in setUp and stopped in tearDown. signIn reads activation codes from it. The
     * contact, rating and SMS-report tests read what it received through messages(false) and
     * messages(true).
     */
    private SyncServer server;
    /**
     * Captured when the test instance is built, before clock() can change the default zone, so
     * tearDown can put it back; JUnit builds a new instance for each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // AppMAn keeps its database store in this static field; clearing it keeps one test's store
        // from carrying over to the next.
        AppMAn.current_dbstore = null;
        // Undoes any clock() call; without it a shifted zone would leak into later tests in the
        // same JVM.
        TimeZone.setDefault(zone);
    }

    /** Sets the wall clock that Calendar.getInstance() reads to day, hour:00 of this week, by moving the time zone. */
    private static void clock(DayOfWeek day, int hour) {
        // The gap between real UTC now and the wanted wall time becomes the zone's raw offset, so
        // the local time equals want. Example: now Wednesday 10:30:12 UTC and clock(FRIDAY, 21)
        // give want Friday 21:00:12, an offset of 2 days 10.5 hours. If today is already that day,
        // nextOrSame keeps today and the offset can be negative. Seconds and nanos of now are
        // kept, so the local time is hour:00 plus those seconds.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        LocalDateTime want = now.with(TemporalAdjusters.nextOrSame(day)).withHour(hour).withMinute(0);
        // nextOrSame moves at most six days, plus under a day for the hour, so the offset stays
        // below seven days (604,800,000 ms) and fits the int cast.
        TimeZone.setDefault(new SimpleTimeZone((int) Duration.between(now, want).toMillis(), "test"));
    }

    /** A bank SMS (bank b3) of amount rials on the Persian date. */
    private static String sms(String date, String amount) {
        // Only the amount and date vary; the fixed account number, balance and time tie every call
        // to the same b3 account. Amounts are written in rials.
        return "واریز: " + amount + " ریال / حساب: 0101234567001 / مانده: 12,750,000 / " + date + " / ساعت 10:25";
    }

    /** One pass of notifProcessor; returns the notification manager. */
    private static NotificationManager notifPass() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Builds and creates notifProcessor and runs its handler on this thread, so any
        // notification it posts is already in the manager when this returns.
        Robolectric.buildIntentService(notifProcessor.class, new Intent(ctx, notifProcessor.class)).create().handleIntent();
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Lets ms pass frame by frame, so that animations run. */
    private static void idle(long ms) {
        // Each step is 16 ms, about one display frame, and the last step can overshoot: idle(1000)
        // runs 63 steps and advances 1008 ms.
        for (long t = 0; t < ms; t += 16)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The app launched on a fresh install with its permissions granted, on MainPage's home tab. */
    private static MainPage start() throws Exception {
        // Permissions are granted before the inbox is installed and the app launched, so the
        // launch already sees them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestInbox.install();
        return main(LaunchTest.launch());
    }

    private static MainPage main(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle then lets
        // entrance animations finish before views are read.
        MainPage main = Robolectric.buildActivity(MainPage.class, intent).setup().get();
        idle(1000);
        return main;
    }

    /** Home tab's settings button: pageSetting in the home tab. */
    private static MainPage settings(MainPage main) {
        // The wait lets the settings fragment finish its transition before its views are read.
        main.findViewById(R.id.lay_page1_config).performClick();
        idle(1000);
        return main;
    }

    private static View click(View v) {
        // Half a second after each click lets dialogs show and fragments switch; returning the
        // view allows chaining.
        v.performClick();
        idle(500);
        return v;
    }

    /** A view of the dialog shown last. */
    private static View dialogView(int id) {
        // Always the most recently shown dialog, so once one dialog closes and another opens, the
        // same id reads from the new one.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Signs the device in by phone with the code the stand-in printed. */
    private void signIn(final String tel) throws Exception {
        final AppMAn app = AnalyzaAPP.getAppMAn(RuntimeEnvironment.getApplication());
        // Asking with an empty code makes the server issue one; the second call sends the issued
        // code back. The final wait needs both a server link and an nsid longer than three
        // characters.
        app.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel, "", null);
        await(10000, () -> server.lastCode(tel) != null);
        app.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel, server.lastCode(tel), s -> {});
        await(10000, () -> app.serverJoint() && app.getMe().nsid.length() > 3);
    }

    /**
     * Sets the whole text at once, unlike TransactionJobsTest.type, which appends key by key.
     */
    private static void type(MainPage main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private static String[] setting() {
        // Read back from storage, not from the views. Slots as these tests use them: 0
        // notifications, 1 password (empty when off), 2 currency ("0" for rial), 3 location, 4
        // weekly smart report.
        return nKeyStore.load_AppSetting(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordGatesTheLaunch() throws Exception {
        MainPage main = settings(start());
        // Turning the switch on shows the password fields. The submit rules checked below: at
        // least four characters, and both fields equal.
        main.findViewById(R.id.switch_pass).performClick();
        // too short, or not confirmed: refused
        type(main, R.id.editText2, "123");
        type(main, R.id.editText3, "123");
        main.findViewById(R.id.btn_pass_submit).performClick();
        assertEquals("", setting()[1]);
        // Now long enough, but the confirmation still holds "123": refused as unconfirmed.
        type(main, R.id.editText2, "1234");
        main.findViewById(R.id.btn_pass_submit).performClick();
        assertEquals("", setting()[1]);
        // Both fields "1234": accepted and stored in slot 1.
        type(main, R.id.editText3, "1234");
        main.findViewById(R.id.btn_pass_submit).performClick();
        assertEquals("1234", setting()[1]);

        // the next start shows the gate; a wrong password keeps it shut
        ActivityController<LauncherPage> c = Robolectric.buildActivity(LauncherPage.class).setup();
        LauncherPage launcher = c.get();
        // A fresh launcher shows the gate as soon as it is set up, before anything is typed.
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.lay_pass).getVisibility());
        ((EditText) launcher.findViewById(R.id.editText4)).setText("1243");
        launcher.findViewById(R.id.button4).performClick();
        // Three seconds gives any delayed navigation time to fire. Nothing started proves "1243"
        // was refused, though it holds the same digits as "1234" in another order.
        idle(3000);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.lay_pass).getVisibility());
        ((EditText) launcher.findViewById(R.id.editText4)).setText("1234");
        launcher.findViewById(R.id.button4).performClick();
        // With the right password the launcher proceeds; launch(c) yields the intent MainPage is
        // built from, and settings is opened again.
        main = settings(main(LaunchTest.launch(c)));

        // clearing it removes the gate
        main.findViewById(R.id.switch_pass).performClick();
        // Switching it off clears the stored password at once, with no confirmation step.
        idle(1000);
        assertEquals("", setting()[1]);
        c = Robolectric.buildActivity(LauncherPage.class).setup();
        // A fresh launcher now hides the gate.
        assertEquals(View.GONE, c.get().findViewById(R.id.lay_pass).getVisibility());
        LaunchTest.launch(c);
    }

    @Test
    public void weeklyReportOnFridayEvening() throws Exception {
        clock(DayOfWeek.FRIDAY, 21);
        // weekStart is six days before today, so the report week is seven days counting today.
        String today = ncUtils.getCurrentDateShamsiString(), weekStart = reportUtils.getPreviousDate(today, 6);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestInbox inbox = TestInbox.install();
        // Eight days back falls outside that seven-day window, so this 7,000,000 rial deposit must
        // not count toward the total.
        inbox.add("b3", sms(reportUtils.getPreviousDate(today, 8), "7,000,000"), System.currentTimeMillis() - 1000);
        inbox.add("b3", sms(today, "2,500,000"), System.currentTimeMillis());
        LaunchTest.launch();

        // 210 is the id the weekly report notification is checked under throughout this class.
        Notification n = shadowOf(notifPass()).getNotification(210);
        assertNotNull(n);
        // once: the next pass of the same evening posts none
        notifPass().cancelAll();
        assertNull(shadowOf(notifPass()).getNotification(210));

        // its tap opens the report tab on that week
        MainPage main = main(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_P2).getVisibility());
        String title = ((TextView) main.findViewById(R.id.textView12)).getText().toString();
        assertTrue(title, title.contains(ncUtils.cleanDate(weekStart)) && title.contains(today));
        // 260,000 toman is today's 2,500,000 rial deposit (250,000 toman) plus the cash wallet's
        // 10,000 opening row. The eight-day-old SMS is left out.
        assertEquals("260,000", ((TextView) main.findViewById(R.id.txt_money_v)).getText().toString());
    }

    @Test
    public void weeklyReportDayRulesAndSwitches() throws Exception {
        clock(DayOfWeek.FRIDAY, 19);
        // The clock is set before the date is read, so friday is this Friday's Persian date; the
        // SMS is dated the day before.
        String friday = ncUtils.getCurrentDateShamsiString();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestInbox.install().add("b3", sms(reportUtils.getPreviousDate(friday, 1), "2,500,000"), System.currentTimeMillis());
        MainPage main = settings(main(LaunchTest.launch()));
        // before 20:00 on Friday, and on Thursday evening: none
        assertNull(shadowOf(notifPass()).getNotification(210));
        clock(DayOfWeek.THURSDAY, 21);
        // Thursday 21:00 checks the day rule: a late enough hour alone does not post the report.
        assertNull(shadowOf(notifPass()).getNotification(210));

        // Friday evening: none with the weekly switch off, or with notifications off
        clock(DayOfWeek.FRIDAY, 21);
        // The weekly switch starts on. The first click turns it off (slot 4 becomes "0"), and the
        // second turns it back on before notifications are switched off (slot 0).
        assertTrue(((Checkable) main.findViewById(R.id.chb_smartRep_w)).isChecked());
        click(main.findViewById(R.id.chb_smartRep_w));
        assertEquals("0", setting()[4]);
        assertNull(shadowOf(notifPass()).getNotification(210));
        click(main.findViewById(R.id.chb_smartRep_w));
        click(main.findViewById(R.id.switch_notif));
        assertEquals("0", setting()[0]);
        assertNull(shadowOf(notifPass()).getNotification(210));
    }

    @Test
    public void currencyAndLocationSettings() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestInbox inbox = TestInbox.install();
        inbox.add("b3", sms(ncUtils.getCurrentDateShamsiString(), "2,500,000"), System.currentTimeMillis());
        MainPage main = settings(main(LaunchTest.launch()));

        // rial: the amounts shown are no longer divided into tomans
        click(main.findViewById(R.id.radioButtonRial));
        assertEquals("0", setting()[2]);
        main.setSelectedTab(R.id.navigation_report);
        idle(1000);
        // 2,600,000 rial is the SMS's 2,500,000 plus the wallet's 100,000 opening amount, both
        // shown unconverted; in tomans this total reads 260,000.
        assertEquals("2,600,000", ((TextView) main.findViewById(R.id.txt_money_v)).getText().toString());
        // The switches below live on the home tab's settings page, so the test goes back there
        // first.
        main.setSelectedTab(R.id.navigation_home);
        idle(500);

        // location: without the permission, turning it on asks for it and stays off
        click(main.findViewById(R.id.switch_locs));
        // With permissions granted, location starts on, so this first click turns it off.
        assertEquals("0", setting()[3]);
        // Permissions are withdrawn before switching on again, to reach the path that asks for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(main.findViewById(R.id.switch_locs));
        // The request holds more than one permission; fine location is at index 1.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals("0", setting()[3]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(main.findViewById(R.id.switch_locs));
        assertEquals("1", setting()[3]);

        // a new bank SMS is stored with where the phone is
        ImportJobsTest.phoneAt(35.7, 51.4);
        // The SMS carries the current HH:mm instead of the fixed 10:25, so it is stamped with the
        // present time.
        String clock = new SimpleDateFormat("HH:mm").format(new Date());
        inbox.add("b3", sms(ncUtils.getCurrentDateShamsiString(), "1,000,000").replace("10:25", clock), System.currentTimeMillis());
        AppMAn app = AnalyzaAPP.getAppMAn(ctx);
        ImportJobsTest.processInbox(app);
        // Rows of the first account from getAccAll. t[4] holds the stored rial amount and t[13]
        // the location as JSON text. Only the 1,000,000 row, imported after location was switched
        // on and the phone placed, may carry the coordinates; the earlier 2,500,000 row must not.
        String[][] trans = app.getDbStore().new TransactionDb().getTransACCnc(Integer.parseInt(app.getDbStore().new AccountDB().getAccAll()[0][0]));
        for (String[] t : trans)
            assertEquals(t[4].equals("1000000"), t[13].startsWith("[\"35.7\",\"51.4\""));
    }

    @Test
    public void permissionsButtonExplainsThenAsks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestInbox.install();
        MainPage main = main(LaunchTest.launch());
        // Withdrawn after launch so the launch itself is unaffected. Coarse location stays
        // granted, so only two permissions are explained and requested.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
        settings(main);
        click(main.findViewById(R.id.button10));
        // One explanation dialog per missing permission, SMS first. Closing it shows the next, and
        // closing the last makes one request for both, in that order.
        assertEquals("خواندن پیامک\u200cها", ((TextView) dialogView(R.id.txt_permission_title)).getText().toString());
        click(dialogView(R.id.txt_permission_close));
        assertEquals("موقعیت مکانی", ((TextView) dialogView(R.id.txt_permission_title)).getText().toString());
        click(dialogView(R.id.txt_permission_close));
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void contactUsReachesTheServer() throws Exception {
        MainPage main = settings(start());
        // not signed in: led to sign-in
        click(main.findViewById(R.id.lay_btn_contact_us));
        // The hint dialog's action opens the profile page, whose bio field shows the sign-in view
        // is up; Back returns to settings.
        click(dialogView(R.id.hint_info_dialog_intent_button));
        assertNotNull(main.findViewById(R.id.user_profile_short_bio));
        main.onBackPressed();
        idle(500);

        signIn("989120000051");
        click(main.findViewById(R.id.lay_btn_contact_us));
        ((EditText) dialogView(R.id.contactus_title)).setText("Help");
        ((EditText) dialogView(R.id.contactus_body)).setText("My balance looks wrong.");
        // This message differs from the one finally accepted only by its title, "Help" against
        // "Help!", so that four-character title is refused.
        click(dialogView(R.id.btn_send));
        ((EditText) dialogView(R.id.contactus_title)).setText("Help!");
        ((EditText) dialogView(R.id.contactus_body)).setText("Too short");
        // A five-character title with the short body "Too short" is refused too, so no message
        // reaches the server.
        click(dialogView(R.id.btn_send));
        assertEquals(0, server.messages(false).size());
        ((EditText) dialogView(R.id.contactus_body)).setText("My balance looks wrong.");
        // the dialog closed before the reply comes: the reply is still told
        synchronized (server) {
            // Send and cancel happen while this thread holds the server object's monitor. If the
            // server handles the message under that same lock, the reply cannot arrive until the
            // dialog is gone.
            dialogView(R.id.btn_send).performClick();
            ShadowDialog.getLatestDialog().cancel();
            idle(500);
        }
        // The message arrives once the block exits; the toast then reports success even though the
        // dialog that sent it was cancelled.
        await(10000, () -> server.messages(false).size() == 1);
        idle(500);
        assertEquals("پیام شما با موفقیت ارسال شد", ShadowToast.getTextOfLatestToast());
        // Rows of messages(false) hold the title at index 1 and the body at 2.
        assertEquals("Help!", server.messages(false).get(0)[1]);
        assertEquals("My balance looks wrong.", server.messages(false).get(0)[2]);
    }

    @Test
    public void unrecognisedSmsIsReported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestInbox inbox = TestInbox.install();
        long now = System.currentTimeMillis();
        // Sixty unrecognised SMS, senders ending 1001 to 1060, one minute apart going back, each
        // with a different card number. With the b3 SMS the inbox holds 61.
        for (int i = 1; i <= 60; i++)
            inbox.add("+98935000" + (1000 + i), "Card 6037-99" + (10 + i) + " paid 1,234,567", now - i * 60000);
        // Stamped now, the b3 SMS is the newest of all and sorts to position 0.
        inbox.add("b3", sms(ncUtils.getCurrentDateShamsiString(), "2,500,000"), now);
        MainPage main = settings(main(LaunchTest.launch()));
        signIn("989120000052");
        click(main.findViewById(R.id.lay_btn_reportbug));
        // The button starts SMSTroubleShoot through an intent; the test builds that activity
        // itself from the intent.
        ActivityController<SMSTroubleShoot> shown = Robolectric.buildActivity(SMSTroubleShoot.class, shadowOf(main).getNextStartedActivity()).setup();
        SMSTroubleShoot page = shown.get();
        idle(500);
        RecyclerView list = page.findViewById(R.id.recyclerViewSMSTrSh);
        // The list loads 50 items first; the 11 older ones come only on scroll, checked at the
        // end.
        assertEquals(50, list.getAdapter().getItemCount());

        // the recognised one (newest) is hidden, taking no room, and marked when shown
        View recognised = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, recognised.findViewById(R.id.layout_sms_trsh).getVisibility());
        // Zero height shows the hidden row takes no room, not only that its content is invisible.
        assertEquals(0, recognised.getHeight());
        // The checkbox reveals recognised SMS. The recognised row is then coloured colorFontLight,
        // which the unrecognised row beside it must not be.
        click(page.findViewById(R.id.checkBoxSMSTrSh));
        assertEquals(View.VISIBLE, recognised.findViewById(R.id.layout_sms_trsh).getVisibility());
        int marked = page.getColor(R.color.colorFontLight);
        assertEquals(marked, ((ColorDrawable) recognised.findViewById(R.id.sms_mainitem_lay).getBackground()).getColor());
        View other = list.findViewHolderForAdapterPosition(1).itemView;
        assertNotEquals(marked, ((ColorDrawable) other.findViewById(R.id.sms_mainitem_lay).getBackground()).getColor());

        // reporting one: its digits become 1
        click(other.findViewById(R.id.btnSMSTrShReport));
        // Position 1 is the newest unrecognised SMS (i = 1): sender ending 1001, card 6037-9911,
        // amount 1,234,567. Every digit of the body becomes 1, while the sender keeps its own.
        assertEquals("+989350001001\nCard 1111-1111 paid 1,111,111", ((TextView) dialogView(R.id.textViewSMSErrorReport)).getText().toString());
        // the page's process restored with the dialog open: it shows and sends the same SMS
        Bundle saved = new Bundle();
        // Saving the state and rebuilding the activity from the same intent with that bundle
        // mimics a restored process. The dialog fragment is found again by its tag.
        shown.saveInstanceState(saved);
        SMSTroubleShoot again = Robolectric.buildActivity(SMSTroubleShoot.class, page.getIntent()).setup(saved).get();
        idle(500);
        Dialog restored = ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("SMSErrorReportDialog")).getDialog();
        assertEquals("+989350001001\nCard 1111-1111 paid 1,111,111", ((TextView) restored.findViewById(R.id.textViewSMSErrorReport)).getText().toString());
        click(restored.findViewById(R.id.btn_error_submit));
        // Error reports arrive in messages(true): index 1 holds the sender and index 2 the masked
        // body.
        await(10000, () -> server.messages(true).size() == 1);
        assertEquals("+989350001001", server.messages(true).get(0)[1]);
        assertEquals("Card 1111-1111 paid 1,111,111", server.messages(true).get(0)[2]);

        // scrolling to the end brings the rest, each once
        list.scrollToPosition(49);
        // Scrolling to the last of the first 50 loads the next page. Exactly 61 then shows the 11
        // remaining rows were added once and none repeated.
        await(5000, () -> list.getAdapter().getItemCount() > 50);
        assertEquals(61, list.getAdapter().getItemCount());
    }

    @Test
    public void ratingReachesTheServer() throws Exception {
        MainPage main = settings(start());
        signIn("989120000053");
        // fewer than 5 stars: thanks
        click(main.findViewById(R.id.lay_btn_comments));
        RatingBar stars = (RatingBar) dialogView(R.id.rating_bar_rate_us_in_app);
        // setRating(2), then one DPAD_RIGHT raises it a step to 3, the value the server receives
        // as "3.0".
        stars.setRating(2);
        stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle(500);
        // Below five stars the dialog turns into a thank-you with this title instead of leaving
        // the app.
        assertEquals(main.getString(R.string.pageSettingRateUsInAppMessageTitleAfterRating), ((TextView) dialogView(R.id.hint_txt_title)).getText().toString());
        await(10000, () -> server.messages(false).size() == 1);
        assertEquals("3.0", server.messages(false).get(0)[2]);

        // 5 stars: the store's review page
        Intent review = new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=co.belrotro.analyza.app")).setPackage("com.farsitel.bazaar");
        // Registering the review intent with the package manager gives it an activity to resolve
        // to, so the app can start it.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.farsitel.bazaar";
        store.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(review, store);
        click(main.findViewById(R.id.lay_btn_comments));
        stars = (RatingBar) dialogView(R.id.rating_bar_rate_us_in_app);
        // 4 plus one step makes 5: the store's review page starts, and "5.0" is still sent as the
        // second message.
        stars.setRating(4);
        stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle(500);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(review.getData(), started.getData());
        assertEquals("com.farsitel.bazaar", started.getPackage());
        await(10000, () -> server.messages(false).size() == 2);
        assertEquals("5.0", server.messages(false).get(1)[2]);
    }

    @Test
    public void aboutShareAndLearning() throws Exception {
        MainPage main = settings(start());
        click(main.findViewById(R.id.lay_btn_about_us));
        // The about dialog shows the version name "1.0".
        assertEquals("1.0", ((TextView) dialogView(R.id.textViewAboutUsVersion)).getText().toString());
        click(dialogView(R.id.btn_ok));

        click(main.findViewById(R.id.lay_btn_shareapp));
        // Sharing goes through a chooser, so the ACTION_SEND intent is the one wrapped in
        // EXTRA_INTENT of the started activity.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_analyza_text), share.getStringExtra(Intent.EXTRA_TEXT));

        click(main.findViewById(R.id.lay_btn_learning));
        Intent learn = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, learn.getAction());
        // Only the scheme is checked: the learning link opens in a viewer over http.
        assertEquals("http", learn.getData().getScheme());
    }
}
