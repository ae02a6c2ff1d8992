/*
 * Runs MainPage under Robolectric, with native graphics on a 360dp by 640dp xhdpi screen, over an
 * inbox of bank SMS, and checks home cards, account-list dialogs and account pages by reading
 * their views. The helpers chain together: open grants permissions, fills TestInbox, builds
 * MainPage and dismisses the fragment tagged FirstYouShouldActivateYourUser. idle advances the
 * main looper while giving worker threads time to run; shown finds the current fragment of a
 * class; list and cards lay out a RecyclerView so that all its rows exist. Worker exceptions are
 * captured in crash and rethrown in tearDown, which also stops the SyncServer and clears the
 * store.
 */
package co.belrotro.analyza.app.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.AccSelection;
import co.belrotro.analyza.app.Dialog.AreUSureToRmvDialog;
import co.belrotro.analyza.app.Dialog.InputOneTextWithTitleDialog;
import co.belrotro.analyza.app.Dialog.ManAccDialog;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.TestInbox;
import co.belrotro.analyza.app.pages.fragments.page1;
import co.belrotro.analyza.app.pages.fragments.page2;
import co.belrotro.analyza.app.pages.fragments.page3;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.ncengine.NCEngine;
import co.belrotro.ncengine.NCEngineWorkerTest;
import co.belrotro.syncstub.SyncServer;

/**
 * Home, accounts and transactions, each from the app's start on data it made itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    private SyncServer server;
    /**
     * Written by the default uncaught handler from any thread, hence volatile; tearDown fails the
     * test with it.
     */
    static volatile Throwable crash;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.startServer();
        // Reset so that a crash from an earlier test is not reported again.
        crash = null;
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that the next test's AnalyzaAPP builds a fresh store.
        AppMAn.current_dbstore = null;
        if (crash != null)
            throw new AssertionError("uncaught in a worker", crash);
    }

    /** A bank SMS of the given type word, amount and balance in rial, dated daysAgo, for account number acc. */
    static String sms(String type, String amount, String acc, String balance, int daysAgo) {
        // getPreviousDate steps back daysAgo days from today's Shamsi date, so sms(..., 3) is
        // dated three days ago.
        String date = reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(), daysAgo);
        // A single line with parts separated by slashes; amount and balance stay as given, in
        // rial.
        return type + ": " + amount + " ریال / حساب: " + acc + " / مانده: " + balance + " / " + date + " / ساعت 10:25";
    }

    /** Starts the app as its user does with these SMS (sender, body pairs) in the inbox; returns MainPage on home. */
    static MainPage open(String... senderBody) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestInbox inbox = TestInbox.install();
        // Arguments are read in pairs, sender then body, so their count must be even.
        for (int i = 0; i < senderBody.length; i += 2)
            inbox.add(senderBody[i], senderBody[i + 1], System.currentTimeMillis());
        // setup() takes the activity through create, start and resume until it is visible.
        MainPage main = Robolectric.buildActivity(MainPage.class, LaunchTest.launch()).setup().get();
        // MainPage's handler ends the process on an uncaught exception: here the test fails instead
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        idle();
        // the weekly hint to sign in, closed
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FirstYouShouldActivateYourUser")).dismiss();
        idle();
        return main;
    }

    static void idle() throws InterruptedException {
        // Five rounds, each advancing the main looper by 100 ms and then sleeping 30 ms of real
        // time. Worker threads get time to post results, and the next round runs them.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Waits up to 10 s for done, then idles so that views updated by the result have settled.
        NCEngineWorkerTest.await(10000, done);
        idle();
    }

    /** The shown fragment of this class, in any fragment manager of the page. */
    static <T extends Fragment> T shown(MainPage main, Class<T> c) {
        return find(main.getSupportFragmentManager(), c);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            // Searches depth first through child fragment managers. A match must be added and have
            // a view, except a DialogFragment, which is accepted either way.
            if (c.isInstance(f) && f.isAdded() && (f.getView() != null || f instanceof DialogFragment))
                return c.cast(f);
            T in = find(f.getChildFragmentManager(), c);
            if (in != null)
                return in;
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static RecyclerView list(View page) {
        RecyclerView r = page.findViewById(R.id.recyclerView);
        // 720 px is 360dp at xhdpi, and a height of up to 4000 px lets the list lay out every row,
        // so getChildCount counts all of them rather than only those that fit on screen.
        r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        r.layout(0, 0, 720, 4000);
        return r;
    }

    /** The card list of home, laid out. */
    static RecyclerView cards(MainPage main) {
        // page1 is home; its view holds the card list.
        return list(shown(main, page1.class).getView());
    }

    /** The texts of the cards' names, in their order. */
    static String names(MainPage main) {
        StringBuilder b = new StringBuilder();
        RecyclerView r = cards(main);
        // Each name is followed by '|', so three cards give "A|B|C|".
        for (int i = 0; i < r.getChildCount(); i++)
            b.append(text(r.getChildAt(i), R.id.txt_fin_pat_cart_title)).append('|');
        return b.toString();
    }

    /** The row of a multi-row AccSelection whose name is name. */
    static View accRow(MainPage main, String name) {
        ViewGroup rows = shown(main, AccSelection.class).getView().findViewById(R.id.lay_scView3);
        // Rows are matched by the name in textView6; null when no row has that name.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.textView6).equals(name))
                return rows.getChildAt(i);
        return null;
    }

    static void click(View v, int id) throws InterruptedException {
        // Each click is followed by idle so that the resulting dialog or page is in place.
        v.findViewById(id).performClick();
        idle();
    }

    @Test
    public void homeShowsOneCardPerAccountNewestFirst() throws Exception {
        MainPage main = open("b3", sms("واریز", "2,500,000", "0101234567001", "12,750,000", 3),
                "b1", sms("برداشت", "1,200,000", "0311234567008", "8,450,000", 1));
        View home = shown(main, page1.class).getView();
        // the b3 account came first from the inbox, yet its last activity is the oldest
        assertEquals("حساب نقدی|حساب ملی ایران|حساب صادرات ایران|", names(main));
        // Card 2, the third, is the b3 account; its 12,750,000 rial balance shows as 1,275,000.
        View card = cards(main).getChildAt(2);
        assertEquals("0101234567001", text(card, R.id.textView2));
        assertEquals("1,275,000", text(card, R.id.txt_money_cash));
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.dots_lay1)).getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.button).getVisibility());
        int[] today = ncUtils.getCurrentDateShamsi();
        // The date header is the day, the month name and the year's last two digits; for 1402,
        // substring(2) gives "02".
        assertEquals(today[2] + " " + ncUtils.persianMonthNames[today[1] - 1] + " " + String.valueOf(today[0]).substring(2), text(home, R.id.textView2));
        assertEquals(ncUtils.dayOFweek(today), text(home, R.id.textView1));
        assertEquals(R.drawable.analyza_logo_silver, shadowOf(((ImageView) home.findViewById(R.id.imageView7)).getDrawable()).getCreatedFromResId());
        // Refresh is disabled here, whereas pullToRefresh in the merge test, run after signing in,
        // requires it to be enabled.
        assertFalse(home.findViewById(R.id.swipeRefreshLayoutPage1).isEnabled());
    }

    @Test
    public void accountListAddsDeletesAndHidesAccounts() throws Exception {
        MainPage main = open("b3", sms("واریز", "2,500,000", "0101234567001", "12,750,000", 3));
        View home = shown(main, page1.class).getView();
        click(home, R.id.lay_page1_setting);
        // lay_new_wallet opens ManAccDialog over the account list.
        click(shown(main, AccSelection.class).getView(), R.id.lay_new_wallet);
        View add = shown(main, ManAccDialog.class).getView();
        ((EditText) add.findViewById(R.id.editText7)).setText("حساب پس‌انداز");
        ((EditText) add.findViewById(R.id.editText8)).setText("50,000");
        // Submitting returns to AccSelection, whose own submit applies the list to home.
        click(add, R.id.btn_submit);
        click(shown(main, AccSelection.class).getView(), R.id.btn_submit);
        // two wallets opened in the same minute keep their order
        await(() -> names(main).equals("حساب نقدی|حساب پس‌انداز|حساب صادرات ایران|"));
        assertEquals("50,000", text(cards(main).getChildAt(1), R.id.txt_money_cash));

        // deleting asks first, then takes the wallet and its opening transaction away
        String cash = AnalyzaAPP.getAppMAn(main).getAllAccList().get(0).ncid;
        click(home, R.id.lay_page1_setting);
        click(accRow(main, "حساب نقدی"), R.id.img_btn_del);
        // The row is removed only after the confirmation's yes.
        click(shown(main, AreUSureToRmvDialog.class).getView(), R.id.btn_yes);
        assertNull(accRow(main, "حساب نقدی"));
        click(shown(main, AccSelection.class).getView(), R.id.btn_submit);
        await(() -> names(main).equals("حساب پس‌انداز|حساب صادرات ایران|"));
        // getTransACCnc returns null for an account with no rows, showing the opening transaction
        // went with the wallet.
        assertNull(AnalyzaAPP.getAppMAn(main).getDbStore().new TransactionDb().getTransACCnc(Integer.parseInt(cash), 0, 10));

        // a hidden account leaves home but stays in the list
        click(home, R.id.lay_page1_setting);
        ((CheckBox) accRow(main, "حساب صادرات ایران").findViewById(R.id.checkBox)).setChecked(false);
        click(shown(main, AccSelection.class).getView(), R.id.btn_submit);
        await(() -> names(main).equals("حساب پس‌انداز|"));
        click(home, R.id.lay_page1_setting);
        assertFalse(((CheckBox) accRow(main, "حساب صادرات ایران").findViewById(R.id.checkBox)).isChecked());
        ((CheckBox) accRow(main, "حساب پس‌انداز").findViewById(R.id.checkBox)).setChecked(false);
        click(shown(main, AccSelection.class).getView(), R.id.btn_submit);
        // With no account left to show, home shows lay_smsnull.
        await(() -> home.findViewById(R.id.lay_smsnull).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anAccountOfABankThatHasNoLogoIsListed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // the server's newer sheet names a bank that this build has no logo for
        AnalyzaAPP.getAppMAn(ctx).upDataNLENgine(new String[]{"2.3a", ctx.getString(R.string.info).replace("{\"id\":\"b1\",",
                "{\"id\":\"b36\",\"name\":\"آینده\",\"numbers\":[\"b36\"]},{\"id\":\"b1\","),
                ctx.getString(R.string.patterns), ctx.getString(R.string.actionsheet)});
        MainPage main = open("b36", sms("واریز", "2,500,000", "0101234567001", "12,750,000", 3));
        click(shown(main, page1.class).getView(), R.id.lay_page1_setting);
        // imageView7 is the logo; GONE means it takes no space rather than showing an empty image.
        assertEquals(View.GONE, accRow(main, "حساب آینده").findViewById(R.id.imageView7).getVisibility());

        // its account page, as the home card opens it, is built with the logo hidden
        String ncid = null;
        for (AccItem a : AnalyzaAPP.getAppMAn(main).getAllAccList())
            if (a.bankID.equals("b36"))
                ncid = a.ncid;
        // setPage puts page2 for that account in place, as a card tap would.
        main.setPage(page2.newInstance(main, ncid));
        idle();
        View page = shown(main, page2.class).getView();
        assertEquals(View.GONE, page.findViewById(R.id.imageView7).getVisibility());
        // The account page lists the 2,500,000 rial SMS as 250,000.
        assertNotNull(TransactionJobsTest.row(page, "250,000"));
    }

    /** Taps the home card whose name is name: its account page. */
    static View openCard(MainPage main, String name) throws Exception {
        // The name is matched together with its separator, so a name that is only a prefix of
        // another card's name does not match.
        await(() -> names(main).contains(name + "|"));
        click(card(main, name), R.id.cart_item);
        return shown(main, page2.class).getView();
    }

    /** The home card whose name is name, or null. */
    static View card(MainPage main, String name) {
        RecyclerView r = cards(main);
        for (int i = 0; i < r.getChildCount(); i++)
            if (text(r.getChildAt(i), R.id.txt_fin_pat_cart_title).equals(name))
                return r.getChildAt(i);
        return null;
    }

    @Test
    public void renamedAccountShowsItsNameOnTheCard() throws Exception {
        MainPage main = open("b3", sms("واریز", "2,500,000", "0101234567001", "12,750,000", 3));
        // imageView8 on the account page opens page3, its settings.
        click(openCard(main, "حساب صادرات ایران"), R.id.imageView8);
        View settings = shown(main, page3.class).getView();
        click(settings, R.id.btn_accname);
        View input = shown(main, InputOneTextWithTitleDialog.class).getView();
        ((EditText) input.findViewById(R.id.input_one_text_outtext)).setText("حساب حقوق");
        click(input, R.id.btn_submit);
        // The new name shows on the button before it is saved.
        assertEquals("حساب حقوق", text(settings, R.id.btn_accname));
        click(settings, R.id.btn_save);
        main.onBackPressed();
        idle();
        assertEquals("حساب نقدی|حساب حقوق|", names(main));
        // Column 3 of the account row holds the name without the prefix shown on the card.
        assertEquals("حقوق", AnalyzaAPP.getAppMAn(main).getDbStore().new AccountDB().getAcc("0101234567001")[0][3]);
    }

    @Test
    public void mergedAccountShowsUnderItsParent() throws Exception {
        MainPage main = open("b3", sms("واریز", "2,500,000", "0101234567001", "12,750,000", 3),
                "b1", sms("برداشت", "1,200,000", "0311234567008", "8,450,000", 1));
        // signed in by phone, and the accounts uploaded
        AppMAn app = AnalyzaAPP.getAppMAn(main);
        // The first call, with an empty code, makes the server record a code for the number; the
        // second call sends that code back.
        app.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, "989120000081", "", null);
        await(() -> server.lastCode("989120000081") != null);
        app.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, "989120000081", server.lastCode("989120000081"), null);
        DataStore.AccountDB aDb = app.getDbStore().new AccountDB();
        // Waits until column 1 of the b1 account is neither empty nor -1.
        await(() -> aDb.getAcc("0311234567008")[0][1].length() > 0 && !aDb.getAcc("0311234567008")[0][1].equals("-1"));

        // the app started again, home pulled to refresh: page3 of the b3 account offers the merge
        MainPage again = Robolectric.buildActivity(MainPage.class, LaunchTest.launch()).setup().get();
        idle();
        pullToRefresh(again);
        click(openCard(again, "حساب صادرات ایران"), R.id.imageView8);
        View settings = shown(again, page3.class).getView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lay_merge_none).getVisibility());
        // a merge that the server doesn't answer in time is not stored
        Field timeout = Class.forName("co.belrotro.ncengine.NCEngineWorker").getDeclaredField("request_timeout");
        timeout.setAccessible(true);
        timeout.set(null, 1000L);
        String unmerged = aDb.getAcc("0311234567008")[0][5];
        // While this block holds the server object's monitor and sleeps for 3 s, three times the
        // timeout, the merge must leave column 5 of the b1 account unchanged.
        synchronized (server) {
            click(settings, R.id.btn_merge);
            accRow(again, "حساب ملی ایران").performClick();
            Thread.sleep(3000);
            idle();
            assertEquals(unmerged, aDb.getAcc("0311234567008")[0][5]);
        }
        // Restored so the second merge can wait for its answer.
        timeout.set(null, 30000L);
        click(settings, R.id.btn_merge);
        ViewGroup rows = shown(again, AccSelection.class).getView().findViewById(R.id.lay_scView3);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.textView6).equals("حساب ملی ایران"))
                rows.getChildAt(i).performClick();
        // The merge is done once the child's column 5 equals the b3 account's column 1.
        String parent = aDb.getAcc("0101234567001")[0][1];
        await(() -> aDb.getAcc("0311234567008")[0][5].equals(parent));

        // back home and pulled again, the b3 account's page3 shows its merged child
        again.onBackPressed();
        again.onBackPressed();
        idle();
        pullToRefresh(again);
        click(openCard(again, "حساب صادرات ایران"), R.id.imageView8);
        settings = shown(again, page3.class).getView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lay_merge_placed).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.lay_merge_none).getVisibility());
    }

    /** Pulls home down, as its user does to sync and reload it, and waits for the sync to end. */
    static void pullToRefresh(MainPage main) throws Exception {
        SwipeRefreshLayout swipe = shown(main, page1.class).getView().findViewById(R.id.swipeRefreshLayoutPage1);
        assertTrue(swipe.isEnabled());
        // mListener is private in SwipeRefreshLayout, and setRefreshing(true) does not call it, so
        // the listener is invoked directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Waits until the page turns refreshing off, which marks the end of the sync.
        await(() -> !swipe.isRefreshing());
    }
}
