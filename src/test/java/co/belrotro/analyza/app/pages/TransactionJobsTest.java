/*
 * Exercises transactions in an app launched on SMS it imported itself. Covered: manual entries in
 * the cash wallet, descriptions, splits, edits, locations, tags and deletion on an account's page,
 * the merged list of all accounts, the filter page, the free user's 30-day window and rial
 * display. Helpers statically imported from AccountJobsTest open the app on given SMS, find cards
 * and pages, click and wait. This class adds key-by-key typing, a row finder by shown amount and a
 * tag picker. Most tests check both the views and what TransactionDb stores; the store keeps rials
 * while the views show tomans unless rial is chosen.
 */
package co.belrotro.analyza.app.pages;

import static co.belrotro.analyza.app.pages.AccountJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.backprocesses.ImportJobsTest;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.AddTransManually;
import co.belrotro.analyza.app.Dialog.AreUSureToRmvDialog;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Dialog.InputDialog;
import co.belrotro.analyza.app.Dialog.splitDialog;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.fragments.page1;
import co.belrotro.analyza.app.pages.fragments.page2;
import co.belrotro.analyza.app.pages.fragments.page4;
import co.belrotro.analyza.app.pages.fragments.page5;
import co.belrotro.analyza.app.pages.fragments.page7;
import co.belrotro.analyza.app.pages.fragments.pageSetting;
import co.belrotro.syncstub.SyncServer;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

/**
 * Transactions on an account's page (page2), all accounts (page5) and the filter (page7),
 * from the app's start on data it made itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransactionJobsTest {

    /**
     * Started in setUp and stopped in tearDown, before the worker crash check.
     */
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.startServer();
        // crash comes from AccountJobsTest's static import; clearing it here ties any throwable
        // recorded later to the test about to run.
        crash = null;
    }

    @After
    public void tearDown() {
        server.stop();
        AppMAn.current_dbstore = null;
        // Rethrown after the server has stopped and the store was reset, so a throwable from a
        // worker thread fails this test instead of being lost.
        if (crash != null)
            throw new AssertionError("uncaught in a worker", crash);
    }

    /** How many sync handlers the app manager holds. */
    static int syncHandlers(MainPage main) throws Exception {
        // Reads AppMAn's private syncchange_h list by reflection. Tests compare its size before
        // and after a page to check the page removes the handler it added.
        Field f = AppMAn.class.getDeclaredField("syncchange_h");
        f.setAccessible(true);
        return ((List<?>) f.get(AnalyzaAPP.getAppMAn(main))).size();
    }

    /** Types text into the field key by key, as its text watchers see a user do. */
    static void type(View dialog, int id, String text) {
        EditText e = dialog.findViewById(id);
        // Clearing first, then appending one character at a time, fires the text watchers once per
        // key as typing would; setText alone fires them once with the whole value. Example: "2500"
        // passes through 2, 25, 250 and 2500, and the dialog's remaining cash follows each step,
        // ending at 7,500 from 10,000.
        e.setText("");
        for (char c : text.toCharArray())
            e.append(String.valueOf(c));
    }

    @Test
    public void manualTransactionGoesFirstAndTheBalanceFollows() throws Exception {
        MainPage main = open();
        // The first card is the cash wallet, which starts with 10,000 toman.
        click(cards(main).getChildAt(0), R.id.img_btn_add_trans);
        View add = shown(main, AddTransManually.class).getView();
        assertEquals("10,000", text(add, R.id.add_trans_mnl_cash));
        type(add, R.id.add_trans_mnl_amnt, "2500");
        // 10,000 - 2,500 = 7,500, updated while the amount is typed.
        assertEquals("7,500", text(add, R.id.add_trans_mnl_cash));
        // the Persian date picker, on today; the time picker at 23:59
        click(add, R.id.btn_add_mnl_date);
        AlertDialog picker = (AlertDialog) shown(main, DatePickerDialog.class).getDialog();
        // Confirming without a change keeps today's Persian date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String today = ncUtils.getCurrentDateShamsiString();
        assertEquals(today, text(add, R.id.btn_add_mnl_date));
        click(add, R.id.btn_add_mnl_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:59 is checked again in the list row.
        time.updateTime(23, 59);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) add.findViewById(R.id.txt_add_mnl_desc)).setText("ناهار");
        click(add, R.id.btn_add_mnl_submit);
        View card = cards(main).getChildAt(0);
        // The card shows the new balance and, in the withdrawal column, the 2,500 just spent.
        assertEquals("7,500", text(card, R.id.txt_money_cash));
        assertEquals("2,500", text(card, R.id.txt_money_b));

        // on the wallet's page, the row with its description; the fab adds a deposit on top
        View page = openCard(main, "حساب نقدی");
        View row = list(page).getChildAt(0);
        assertEquals("2,500", text(row, R.id.txt_money_b));
        assertEquals("23:59", text(row, R.id.textView10));
        assertEquals("ناهار", text(row, R.id.txt_desc));
        click(page, R.id.fab);
        add = shown(main, AddTransManually.class).getView();
        ((RadioButton) add.findViewById(R.id.radioButton2)).setChecked(true);
        // radioButton2 makes this entry a deposit: it shows in the deposit column and raises the
        // balance from 7,500 to 8,500.
        type(add, R.id.add_trans_mnl_amnt, "1000");
        click(add, R.id.btn_add_mnl_submit);
        assertEquals("1,000", text(list(page).getChildAt(0), R.id.txt_money_v));
        assertEquals("8,500", text(page, R.id.txt_money_cash));

        // Stored values are in rial, ten times what the views show: 2,500 toman is 25000 and the
        // 7,500 balance is 75000. Index 3 is "1" for this withdrawal, 5 the time, 6 the date, 9
        // the description.
        String[] stored = AnalyzaAPP.getAppMAn(main).getDbStore().new TransactionDb().getTransACCnc(
                Integer.parseInt(AnalyzaAPP.getAppMAn(main).getActiveAccList().get(0).ncid), 0, 1)[0];
        assertEquals(Arrays.asList("1", "25000", "23:59", today, "75000", "ناهار"),
                Arrays.asList(stored[3], stored[4], stored[5], stored[6], stored[7], stored[9]));
    }

    /** The row of the list whose shown amount (either kind) is amount. */
    static View row(View page, String amount) {
        ((RecyclerView) page.findViewById(R.id.recyclerView)).scrollToPosition(0);
        // Only child views attached to the list are searched, so a row beyond the first screen
        // after scrolling to the top is not found and null comes back.
        RecyclerView r = list(page);
        for (int i = 0; i < r.getChildCount(); i++) {
            View v = r.getChildAt(i);
            // A row shows either a withdrawal (inc_money_b visible) or a deposit; the amount is
            // read from whichever column is shown.
            if (text(v, v.findViewById(R.id.inc_money_b).getVisibility() == View.VISIBLE ? R.id.txt_money_b : R.id.txt_money_v).equals(amount))
                return v;
        }
        return null;
    }

    @Test
    public void oneTransactionShowsItsSmsTakesADescriptionSplitsEditsMapsAndDeletes() throws Exception {
        // 2,500,000 rial, shown as 250,000 toman; the last argument is how many days back the SMS
        // is dated.
        String body = sms("واریز", "2,500,000", "0101234567001", "12,750,000", 0);
        MainPage main = open("b3", body);
        View page = openCard(main, "حساب صادرات ایران");
        // The SMS button shows the original body in a hint dialog.
        click(row(page, "250,000"), R.id.imageButtonSMS);
        View hint = shown(main, HintInfoDialog.class).getView();
        assertEquals(body, text(hint, R.id.hint_txt_body));
        click(hint, R.id.btn_ok);

        click(row(page, "250,000"), R.id.lay_btn_desc);
        View input = shown(main, InputDialog.class).getView();
        ((EditText) input.findViewById(R.id.input_one_text_outtext)).setText("حقوق مهر");
        click(input, R.id.btn_submit);
        assertEquals("حقوق مهر", text(row(page, "250,000"), R.id.txt_desc));

        // 100,000 split off: two rows that add up to the first
        click(row(page, "250,000"), R.id.imageViewItemTrSplit);
        input = shown(main, splitDialog.class).getView();
        // The split dialog suggests half the amount: 250,000 / 2 = 125000.
        assertEquals("125000", text(input, R.id.input_one_text_outtext));
        ((EditText) input.findViewById(R.id.input_one_text_outtext)).setText("100000");
        // Splitting off 100,000 leaves 150,000 in the original row; in the store, 1,500,000 +
        // 1,000,000 rial = 2,500,000.
        click(input, R.id.btn_submit);
        assertNotNull(row(page, "150,000"));
        assertNotNull(row(page, "100,000"));
        DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(main).getDbStore().new TransactionDb();
        String[][] stored = tDb.getTransACCnc(1, 0, 10);
        assertEquals(2, stored.length);
        assertEquals(2500000, Long.parseLong(stored[0][4]) + Long.parseLong(stored[1][4]));
        // getNCID finds the transaction by its SMS body; its description survives the split.
        assertEquals("حقوق مهر", tDb.getTransTID(Integer.parseInt(tDb.getNCID(body)))[0][9]);

        // a manual row where the phone knows its place: edited, then shown on the map
        ImportJobsTest.phoneAt(35.6892, 51.389);
        // The manual row is added after the phone's position is set, so it carries these
        // coordinates.
        click(page, R.id.fab);
        View add = shown(main, AddTransManually.class).getView();
        type(add, R.id.add_trans_mnl_amnt, "5000");
        click(add, R.id.btn_add_mnl_submit);
        click(row(page, "5,000"), R.id.imageButtonEdit);
        add = shown(main, AddTransManually.class).getView();
        type(add, R.id.add_trans_mnl_amnt, "6000");
        click(add, R.id.btn_add_mnl_submit);
        // The edit replaces the amount, so no row for the old 5,000 remains.
        assertNull(row(page, "5,000"));
        main.onBackPressed();
        idle();
        // Leaving and reopening the page rebuilds its list from the store.
        page = openCard(main, "حساب صادرات ایران");
        Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=35.6892,51.389"));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "Maps";
        // The geo intent built from the stored coordinates is registered so an activity resolves
        // it; the started intent's data must match it exactly.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(map, maps);
        click(row(page, "6,000"), R.id.imageViewItemTrMainLocation);
        assertEquals(map.getData(), shadowOf(main).getNextStartedActivity().getData());

        // deleted once confirmed
        click(row(page, "6,000"), R.id.imageButtonDelete);
        click(shown(main, AreUSureToRmvDialog.class).getView(), R.id.btn_yes);
        assertNull(row(page, "6,000"));
        // Only the two split pieces remain in the store.
        assertEquals(2, tDb.getTransACCnc(1, 0, 10).length);
    }

    @Test
    public void anAccountWhoseOnlyTransactionIsDeletedKeepsItsCardAndPage() throws Exception {
        MainPage main = open("b3", sms("برداشت", "1,200,000", "0101234567001", "8,450,000", 0));
        View page = openCard(main, "حساب صادرات ایران");
        click(row(page, "120,000"), R.id.imageButtonDelete);
        click(shown(main, AreUSureToRmvDialog.class).getView(), R.id.btn_yes);
        main.onBackPressed();
        idle();
        // home again: the card stands with no balance, and its page opens on no rows
        // (its place beside the cash wallet follows the time of day, as the wallet's opening row is stamped now)
        View card = card(main, "حساب صادرات ایران");
        assertNotNull(card);
        // The money section is hidden, yet the card itself stays.
        assertEquals(View.GONE, card.findViewById(R.id.lay_money_par).getVisibility());
        assertEquals(0, list(openCard(main, "حساب صادرات ایران")).getAdapter().getItemCount());
    }

    /** On the tag picker (page4), taps the tag of this name: a parent's, or a child's below its folded parent. */
    static void pickTag(MainPage main, String name) throws Exception {
        // Searches the whole tag page's view tree for a row with this name, so a child tag is
        // found only if its row is in the tree.
        tagRow(shown(main, page4.class).getView(), name).performClick();
        idle();
    }

    private static View tagRow(View v, String name) {
        // Depth-first, parent before children: the first match in layout order wins, and a view
        // that is not a group ends the search at itself.
        if (v.getId() == R.id.lay_tag_parent && text(v, R.id.txt_tag_name).equals(name))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View in = tagRow(((ViewGroup) v).getChildAt(i), name);
            if (in != null)
                return in;
        }
        return null;
    }

    @Test
    public void taggedTransactionShowsParentAndChild() throws Exception {
        MainPage main = open("b3", sms("برداشت", "1,200,000", "0101234567001", "8,450,000", 0));
        // the report tab seen once before
        main.setSelectedTab(R.id.navigation_report);
        idle();
        main.setSelectedTab(R.id.navigation_home);
        idle();
        View page = openCard(main, "حساب صادرات ایران");
        click(row(page, "120,000"), R.id.button2);
        pickTag(main, "آب");
        page = shown(main, page2.class).getView();
        View tagged = row(page, "120,000");
        // The button joins parent and child with " > ", while the store keeps "parent>child" with
        // no spaces at index 8.
        assertEquals("قبوض > آب", text(tagged, R.id.button2));
        assertEquals("قبوض", text(tagged, R.id.txt_tag_parent));
        assertEquals("آب", text(tagged, R.id.txt_tag_child));
        assertEquals("قبوض>آب", AnalyzaAPP.getAppMAn(main).getDbStore().new TransactionDb().getTransACCnc(1, 0, 1)[0][8]);

        // the report tab again: one report, with the new tag in it
        main.setSelectedTab(R.id.navigation_report);
        idle();
        ViewGroup report = main.findViewById(R.id.frag_P2);
        // One child: the report was refreshed in place, not stacked.
        assertEquals(1, report.getChildCount());
        assertEquals("قبوض", ((PieChart) report.findViewById(R.id.pieChartB)).getData().getDataSet().getEntries().get(0).getLabel());
    }

    @Test
    public void accountPageLoadsFiftyRowsAtATimeAndChartsSpendingByParentTag() throws Exception {
        ArrayList<String> inbox = new ArrayList<>();
        // 52 b3 withdrawals, three per day going back (i / 3 days). The first three are 9,100,000
        // to 9,102,000 rial (910,000 to 910,200 toman). The rest start at 1,103,000, so the big
        // ones are easy to find by amount.
        for (int i = 0; i < 52; i++) {
            inbox.add("b3");
            inbox.add(sms("برداشت", (i < 3 ? 9 : 1) + "," + (100 + i) + ",000", "0101234567001", "8,450,000", i / 3).replace("10:25", "10:" + (10 + i)));
        }
        MainPage main = open(inbox.toArray(new String[0]));
        // Counted before the account page opens, to compare after leaving it.
        int handlers = syncHandlers(main);
        View page = openCard(main, "حساب صادرات ایران");
        RecyclerView r = list(page);
        // A first page of 50; scrolling to the last loaded row brings the remaining 2.
        assertEquals(50, r.getAdapter().getItemCount());
        r.scrollToPosition(49);
        await(() -> list(page).getAdapter().getItemCount() == 52);

        // the three big ones tagged under three parents: the withdrawals' pie names the parents
        String[][] tags = {{"910,200", "شهریه"}, {"910,100", "آب"}, {"910,000", "کفش"}};
        for (String[] t : tags) {
            // The page view is looked up again each time, since picking a tag returns to a page2
            // view that may be a new one.
            click(row(shown(main, page2.class).getView(), t[0]), R.id.button2);
            pickTag(main, t[1]);
        }
        View charts = shown(main, page2.class).getView();
        assertEquals(View.VISIBLE, charts.findViewById(R.id.lay_piePageB).getVisibility());
        ArrayList<String> labels = new ArrayList<>();
        for (PieEntry e : ((PieChart) charts.findViewById(R.id.pieChartB)).getData().getDataSet().getEntries())
            labels.add(e.getLabel());
        assertEquals(Arrays.asList("...", "قبوض", "آموزش"), labels);

        // left, the account page takes its sync handler with it
        main.onBackPressed();
        idle();
        // The count is back where it was: leaving the page removed the handler it had added.
        assertEquals(handlers, syncHandlers(main));

        // all accounts, a page at a time: the 52 rows and the wallet's, each once
        click(shown(main, page1.class).getView(), R.id.button);
        RecyclerView all = list(shown(main, page5.class).getView());
        all.scrollToPosition(all.getAdapter().getItemCount() - 1);
        // 52 SMS rows plus the wallet's opening row make 53. Waiting for at least 53, then
        // asserting exactly 53, shows no page was loaded twice.
        await(() -> list(shown(main, page5.class).getView()).getAdapter().getItemCount() >= 53);
        assertEquals(53, list(shown(main, page5.class).getView()).getAdapter().getItemCount());
    }

    @Test
    public void allAccountsSumTheBalancesAndMergeTheLists() throws Exception {
        MainPage main = open("b3", sms("واریز", "2,500,000", "0101234567001", "12,750,000", 3));
        // Waits until both cards, wallet first, are on home.
        await(() -> names(main).equals("حساب نقدی|حساب صادرات ایران|"));
        click(shown(main, page1.class).getView(), R.id.button);
        View all = shown(main, page5.class).getView();
        // The wallet's 10,000 plus the bank's 1,275,000 (the SMS balance of 12,750,000 rial) gives
        // 1,285,000.
        assertEquals("1,285,000", text(all, R.id.txt_money_cash));
        // The wallet's opening row and the SMS row, each showing a bank logo.
        assertEquals(2, list(all).getAdapter().getItemCount());
        for (String amount : new String[]{"10,000", "250,000"})
            assertEquals(View.VISIBLE, row(all, amount).findViewById(R.id.img_bank_logo_tr).getVisibility());
        // no tags yet: the balance chart of the last 30 days
        assertEquals(View.VISIBLE, all.findViewById(R.id.lay_piePageCash).getVisibility());
        // the merged list's rows take a description as the account page's do
        click(row(all, "250,000"), R.id.lay_btn_desc);
        View input = shown(main, InputDialog.class).getView();
        ((EditText) input.findViewById(R.id.input_one_text_outtext)).setText("اجاره");
        click(input, R.id.btn_submit);
        assertEquals("اجاره", text(row(all, "250,000"), R.id.txt_desc));
        assertEquals("اجاره", AnalyzaAPP.getAppMAn(main).getDbStore().new TransactionDb().getTransACCnc(1, 0, 1)[0][9]);

        // rotated on this page: MainPage is built again from its intent, on home
        Bundle saved = new Bundle();
        // The instrumentation saves the state as a rotation would; a new MainPage set up with it
        // and the old intent must come back on home.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        MainPage again = Robolectric.buildActivity(MainPage.class, main.getIntent()).setup(saved).get();
        idle();
        assertEquals("حساب نقدی|حساب صادرات ایران|", names(again));
    }

    @Test
    public void filterShowsJustTheMatchingRowsAndTheirTotals() throws Exception {
        // Seven SMS, with days back in brackets. b3 withdrawals: 300,000 (10), 400,000 (11),
        // 500,000 (2), 900,000 and 200,000 (1). Also a b3 deposit of 400,000 (0) and a b1
        // withdrawal of 400,000 (2).
        MainPage main = open("b3", sms("برداشت", "300,000", "0101234567001", "9,000,000", 10),
                "b3", sms("برداشت", "400,000", "0101234567001", "9,300,000", 11),
                "b3", sms("برداشت", "500,000", "0101234567001", "8,500,000", 2),
                "b3", sms("برداشت", "900,000", "0101234567001", "7,600,000", 1),
                "b3", sms("برداشت", "200,000", "0101234567001", "7,400,000", 1),
                "b3", sms("واریز", "400,000", "0101234567001", "7,800,000", 0),
                "b1", sms("برداشت", "400,000", "0311234567008", "1,000,000", 2));
        // The b1 card's name appears only after that SMS is imported; the wait holds until then.
        await(() -> names(main).contains("حساب ملی ایران|"));
        click(shown(main, page1.class).getView(), R.id.button);
        click(shown(main, page5.class).getView(), R.id.imageView9);
        View filter = shown(main, page7.class).getView();
        // a free user: no long or custom ranges; the golden button leads to the subscription
        for (int id : new int[]{R.id.btnLast90Days, R.id.btnLast180Days, R.id.btnLast365Days, R.id.lay_filterDate_from, R.id.lay_filterDate_to})
            assertEquals(View.GONE, filter.findViewById(id).getVisibility());
        // The golden button starts the subscription purchase page.
        click(filter, R.id.btn_goldenmode);
        assertEquals(PrmSbscPurchase.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the b3 account's withdrawals of the last 10 days, from 30,000 to 50,000 toman, both ends in
        click(filter, R.id.btnLast10Days);
        // Every bank but this one is unchecked, which drops the b1 withdrawal.
        ViewGroup banks = filter.findViewById(R.id.lay_scView_filter_banks);
        for (int i = 0; i < banks.getChildCount(); i++)
            if (!text(banks.getChildAt(i), R.id.textView6).equals("حساب صادرات ایران"))
                ((CheckBox) banks.getChildAt(i).findViewById(R.id.checkBox)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.chb_filter_variz)).setChecked(false);
        ((EditText) filter.findViewById(R.id.ed_filter_money_az)).setText("30,000");
        ((EditText) filter.findViewById(R.id.ed_filter_money_ta)).setText("50,000");
        // Kept: 30,000 (day 10, at the lower bound) and 50,000 (at the upper bound). Dropped:
        // 40,000 on day 11, 90,000 and 20,000 outside the range, the deposit and the other bank.
        // Withdrawals total 80,000; deposits 0.
        click(filter, R.id.btn_filter);
        View all = shown(main, page5.class).getView();
        // the totals are shown once the list has been swapped
        await(() -> text(all, R.id.txt_money_b).equals("80,000"));
        assertEquals(2, list(all).getAdapter().getItemCount());
        assertNotNull(row(all, "30,000"));
        assertNotNull(row(all, "50,000"));
        assertEquals("0", text(all, R.id.txt_money_v));

        // the filter opened again and left without a choice: every row again, and no totals
        click(all, R.id.imageView9);
        // Leaving the filter without pressing its button clears the filter.
        main.onBackPressed();
        idle();
        View unfiltered = shown(main, page5.class).getView();
        // Seven SMS rows plus the wallet's opening row.
        assertEquals(8, list(unfiltered).getAdapter().getItemCount());
        assertEquals(View.GONE, unfiltered.findViewById(R.id.lay_filter_vbSum_content).getVisibility());
    }

    @Test
    public void accountFilterKeepsItsTypesWhenThePageIsShownAgain() throws Exception {
        MainPage main = open("b3", sms("برداشت", "300,000", "0101234567001", "9,000,000", 2),
                "b3", sms("واریز", "400,000", "0101234567001", "9,300,000", 1));
        View page = openCard(main, "حساب صادرات ایران");
        click(page, R.id.imageView9);
        // Last ten days with both types kept: the 30,000 withdrawal and the 40,000 deposit.
        click(shown(main, page7.class).getView(), R.id.btnLast10Days);
        click(shown(main, page7.class).getView(), R.id.btn_filter);
        // shown again, the page applies the same filter: both types still
        click(shown(main, page2.class).getView(), R.id.imageView8);
        main.onBackPressed();
        idle();
        View again = shown(main, page2.class).getView();
        // Waits for the sum section, which appears once the filter is applied again.
        await(() -> again.findViewById(R.id.lay_filter_vbSum_content).getVisibility() == View.VISIBLE);
        assertEquals(2, list(again).getAdapter().getItemCount());
        // Only the withdrawal counts in this column, though the deposit is still listed.
        assertEquals("30,000", text(again, R.id.txt_money_b));
    }

    @Test
    public void freeUserSeesThirtyDaysAndAtMostFiveOlderRows() throws Exception {
        ArrayList<String> inbox = new ArrayList<>(Arrays.asList(
                "b3", sms("برداشت", "290,000", "0101234567001", "9,000,000", 29),
                "b3", sms("برداشت", "300,000", "0101234567001", "8,700,000", 30)));
        // Seven b1 withdrawals, 40 to 46 days back, all outside the 30-day window.
        for (int i = 0; i < 7; i++)
            inbox.addAll(Arrays.asList("b1", sms("برداشت", (400 + i) + ",000", "0311234567008", "1,000,000", 40 + i)));
        MainPage main = open(inbox.toArray(new String[0]));
        View page = openCard(main, "حساب صادرات ایران");
        // 29 days back is inside the window and 30 is not, so the boundary row is locked.
        assertEquals(View.GONE, row(page, "29,000").findViewById(R.id.imageViewLock).getVisibility());
        assertEquals(View.VISIBLE, row(page, "30,000").findViewById(R.id.imageViewLock).getVisibility());
        // Tapping a locked row opens the purchase dialog, found by its fragment tag.
        click(row(page, "30,000"), R.id.lay_tr_item);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("YouNeedToPurchaseDialog"));
        main.onBackPressed();
        idle();

        // nothing of this account in the window: told so, and five of its rows shown
        page = openCard(main, "حساب ملی ایران");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("ThereIsNoInRestrictTransactionInThisAccount"));
        // With nothing in the window, a dialog says so, and 5 of the account's 7 older rows are
        // shown.
        assertEquals(5, list(page).getAdapter().getItemCount());
    }

    @Test
    public void splitRefusesTheWholeAmountAndAPieceOfAPieceKeepsTheSum() throws Exception {
        MainPage main = open("b3", sms("واریز", "2,500,000", "0101234567001", "12,750,000", 0));
        View page = openCard(main, "حساب صادرات ایران");
        // Three splits: the whole 250000 (refused), 100000 off the original row, then 40000 off
        // the 100,000 piece.
        String[] amounts = {"250000", "100000", "40000"};
        String[] rowsShown = {"250,000", "250,000", "100,000"};
        for (int i = 0; i < 3; i++) {
            click(row(page, rowsShown[i]), R.id.imageViewItemTrSplit);
            View input = shown(main, splitDialog.class).getView();
            ((EditText) input.findViewById(R.id.input_one_text_outtext)).setText(amounts[i]);
            click(input, R.id.btn_submit);
        }
        // the whole amount is refused; the piece's piece is taken from the first row
        String[][] stored = AnalyzaAPP.getAppMAn(main).getDbStore().new TransactionDb().getTransACCnc(1, 0, 10);
        ArrayList<String> money = new ArrayList<>();
        for (String[] t : stored)
            money.add(t[4]);
        // Sorted as strings, so "400000" comes after the seven-digit amounts. 2,500,000 -
        // 1,000,000 - 400,000 = 1,100,000: the 40,000 came out of the first row, and the 100,000
        // piece keeps its 1,000,000.
        money.sort(null);
        assertEquals(Arrays.asList("1000000", "1100000", "400000"), money);
    }

    @Test
    public void amountsShowInRialOnceTheSettingsSaySo() throws Exception {
        MainPage main = open("b3", sms("واریز", "2,500,000", "0101234567001", "12,750,000", 3));
        // Home's settings button opens pageSetting.
        click(shown(main, page1.class).getView(), R.id.lay_page1_config);
        ((RadioButton) shown(main, pageSetting.class).getView().findViewById(R.id.radioButtonRial)).setChecked(true);
        main.onBackPressed();
        idle();
        await(() -> names(main).equals("حساب نقدی|حساب صادرات ایران|"));
        View card = cards(main).getChildAt(1);
        // 12,750,000 is the SMS balance as written, not divided by ten.
        assertEquals("12,750,000", text(card, R.id.txt_money_cash));
        assertEquals("ریال", text(card, R.id.txt_unit_cash));

        // typed in rial, stored in rial
        click(cards(main).getChildAt(0), R.id.img_btn_add_trans);
        View add = shown(main, AddTransManually.class).getView();
        // The wallet's opening 10,000 toman, shown as 100,000 rial.
        assertEquals("100,000", text(add, R.id.add_trans_mnl_cash));
        type(add, R.id.add_trans_mnl_amnt, "5000");
        click(add, R.id.btn_add_mnl_submit);
        String[][] stored = AnalyzaAPP.getAppMAn(main).getDbStore().new TransactionDb().getTransACCnc(
                Integer.parseInt(AnalyzaAPP.getAppMAn(main).getActiveAccList().get(0).ncid), 0, 2);
        // 5000 typed in rial is stored as 5000, not multiplied; it may come back as either of the
        // first two rows.
        assertTrue(stored[0][4].equals("5000") || stored[1][4].equals("5000"));
    }
}
