package co.belrotro.analyza.app.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.AreUSureToRmvDialog;
import co.belrotro.analyza.app.Dialog.FinPatDetailDialog;
import co.belrotro.analyza.app.Dialog.InputOneTextWithTitleDialog;
import co.belrotro.analyza.app.Dialog.ReportCardDetailsDialog;
import co.belrotro.analyza.app.Dialog.TransactionShowDetailsDialog;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.TestInbox;
import co.belrotro.ncengine.NCEngineWorkerTest;

/**
 * The tag tree, the report and pattern tabs, the Excel export and the
 * detailed report, each from the app's start on SMS the app imported and tagged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReportJobsTest {
    private final LaunchTest host = new LaunchTest();
    /**
     * Set by start(); every helper that reads the database or the tabs needs start() to have run
     * first.
     */
    private MainPage main;
    /**
     * Kept by detailedReport() so a test can later save the report's instance state through its
     * controller.
     */
    private ActivityController<ReportShow> report;

    @Before
    public void setUp() throws Exception {
        AppMAn.current_dbstore = null;
        // When -Dserver_url is absent, a loopback server is started here and AppMAn's URLs are
        // pointed at it.
        host.pointAtServer();
        // Besides reading SMS, WRITE_EXTERNAL_STORAGE is granted so the Excel export can write its
        // file under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Stops the server only when pointAtServer started one; with -Dserver_url there is nothing
        // to stop.
        host.stopServer();
    }

    /** The Shamsi date daysAgo days before today, as the bank writes it. */
    static String shamsi(int daysAgo) {
        // Counts back from the current clock, so every date these tests build is relative to the
        // day the test runs.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // getDateShamsi returns year, month and day in that order, which the next line joins with
        // slashes.
        int[] d = ncUtils.getDateShamsi(c);
        return ncUtils.cleanDate(d[0] + "/" + d[1] + "/" + d[2]);
    }

    /** A bank b3 SMS: type word, amount in rial, account, balance, date and clock. */
    static String sms(String type, long rial, String acc, String date, String clock) {
        // The balance is always 12,750,000, whatever the amount. For example, sms("واریز",
        // 2500000, "0101234567001", d, "10:25") yields the same kind of body LaunchTest imports,
        // with 2,500,000 grouped by the format.
        return type + ": " + String.format("%,d", rial) + " ریال / حساب: " + acc + " / مانده: 12,750,000 / " + date + " / ساعت " + clock;
    }

    /** Imports the SMS through the app's start and opens MainPage on its home tab. */
    private void start(String... bodies) throws Exception {
        // Installs a fresh inbox before LaunchTest.launch() runs, so the first-run import reads
        // exactly these bodies.
        TestInbox inbox = TestInbox.install();
        for (String b : bodies) inbox.add("b3", b, System.currentTimeMillis());
        // launch() returns the intent LauncherPage started, and MainPage is built from that same
        // intent.
        main = Robolectric.buildActivity(MainPage.class, LaunchTest.launch()).setup().get();
        idle(1000);
    }

    /** Tags the transaction read from body as the app's tagging does (TransactionDb.setTagCS). */
    private void tag(String body, String tag) {
        // Matches on the stored SMS body, with r[0] as the body and r[1] as the transaction id.
        // Every transaction whose body equals body is tagged, so duplicate bodies all receive the
        // tag.
        DataStore.TransactionDb t = AnalyzaAPP.getAppMAn(main).getDbStore().new TransactionDb();
        for (String[] r : t.getAllTransMainInfo())
            if (r[0].equals(body)) t.setTagCS(Integer.valueOf(r[1]), tag);
    }

    private String tagOf(String body) {
        // Reads up to 1000 rows, with r[10] as the body and r[8] as the tag path. The first row
        // that matches wins, and null means no transaction has that body.
        for (String[] r : AnalyzaAPP.getAppMAn(main).getDbStore().new TransactionDb().getTransAll(0, 1000))
            if (r[10].equals(body)) return r[8];
        return null;
    }

    /** Runs the main looper for ms of its clock, a frame at a time. */
    private static void idle(long ms) {
        // Steps 20 ms at a time so each frame's callbacks run in turn. A value that is not a
        // multiple of 20 rounds up: idle(30) runs two steps, 40 ms in all.
        for (long t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Searches depth-first through added fragments and their child managers. A later or deeper
     * match replaces an earlier one, so the last one found is returned, and null means none is
     * added.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        T found = null;
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f) && f.isAdded()) found = c.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), c) : null;
            if (child != null) found = child;
        }
        return found;
    }

    private <T extends DialogFragment> View dialog(Class<T> c) {
        return dialog(main.getSupportFragmentManager(), c);
    }

    private static <T extends DialogFragment> View dialog(FragmentManager fm, Class<T> c) {
        T d = find(fm, c);
        assertNotNull(c.getSimpleName() + " not shown", d);
        // Returns the dialog window's content view, which holds the dialog's own layout and not
        // the activity's.
        return d.getDialog().findViewById(android.R.id.content);
    }

    /** Types text into the open one-line input dialog and submits it. */
    private void input(String text) {
        // Fails the test if no InputOneTextWithTitleDialog is currently added anywhere in
        // MainPage's fragments.
        View d = dialog(InputOneTextWithTitleDialog.class);
        ((EditText) d.findViewById(R.id.input_one_text_outtext)).setText(text);
        d.findViewById(R.id.btn_submit).performClick();
        // Gives the submit handler time to save the value and rebuild the list before callers
        // assert on it.
        idle(300);
    }

    /** Opens a tag row's menu and picks an item of it. */
    private void menu(View row, int item) {
        row.findViewById(R.id.btn_tag_menu).performClick();
        idle(100);
        // The row's menu opens as a popup window, so its ListView is looked up inside the popup's
        // content rather than in the activity's views.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Every entry whose MenuItem id equals item is clicked. A null view is passed because only
        // the position is needed to dispatch the click.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item)
                list.performItemClick(null, i, i);
        idle(300);
    }

    private static ListView findList(View v) {
        // Depth-first search that returns the first ListView found, or null if the tree contains
        // none.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.txt_tag_name)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String[] tagRow(String name) {
        // Uses the TagDb row layout: r[0] is the id, r[1] the name and r[2] the parent id, or "-1"
        // for a top-level tag. Returns null once a tag has been deleted.
        for (String[] r : AnalyzaAPP.getAppMAn(main).getDbStore().new TagDb().getTagAll())
            if (r[1].equals(name)) return r;
        return null;
    }

    @Test
    public void tagTreeAddsRenamesAndDeletes() throws Exception {
        // Uses the first-run tag tree: group 1's _0 string is the parent, and its _2 string is a
        // child of it.
        String bill = str(R.string.defTag1_0), power = str(R.string.defTag1_2);
        String paid = sms("واریز", 2500000, "0101234567001", shamsi(0), "10:25");
        start(paid);
        // The tag path is parent and child joined by ">", the same form tagOf reads back after a
        // rename.
        tag(paid, bill + ">" + power);

        main.findViewById(R.id.lay_page1_config).performClick();
        idle(300);
        main.findViewById(R.id.lay_btn_tags).performClick();
        idle(300);
        LinearLayout list = main.findViewById(R.id.lay_scView4);
        int parents = list.getChildCount();
        // The first run creates at least ten top-level tag rows.
        assertTrue(parents >= 10);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_tag_logo).getVisibility());

        // a parent from the add button, a child from its menu
        main.findViewById(R.id.fab_add).performClick();
        idle(300);
        input("حیوانات");
        // The new parent is appended last, so the old count is also its index.
        assertEquals(parents + 1, list.getChildCount());
        View pets = list.getChildAt(parents);
        assertEquals("حیوانات", name(pets));
        menu(pets, R.id.popup_menu_action_add);
        input("غذا");
        // The child created from the menu stores the new parent's id as its parent.
        assertEquals(tagRow("حیوانات")[0], tagRow("غذا")[2]);
        assertEquals(1, ((ViewGroup) pets.findViewById(R.id.lay_scView5)).getChildCount());

        // renaming a child renames it in the tagged transaction too
        View billRow = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (name(list.getChildAt(i)).equals(bill)) billRow = list.getChildAt(i);
        // Child rows sit inside the parent row's own lay_scView5, not in the top-level list.
        ViewGroup children = billRow.findViewById(R.id.lay_scView5);
        View powerRow = null;
        for (int i = 0; i < children.getChildCount(); i++)
            if (name(children.getChildAt(i)).equals(power)) powerRow = children.getChildAt(i);
        menu(powerRow, R.id.popup_menu_action_edit);
        input("برق و نور");
        assertEquals("برق و نور", name(powerRow));
        assertEquals(bill + ">برق و نور", tagOf(paid));

        // deleting a parent takes its children, once confirmed
        menu(pets, R.id.popup_menu_action_delete);
        // Deletion happens only after the confirm dialog's yes button is pressed.
        dialog(AreUSureToRmvDialog.class).findViewById(R.id.btn_yes).performClick();
        idle(300);
        // Back to the starting count, and both the parent and its child are gone from the tag
        // table.
        assertEquals(parents, list.getChildCount());
        assertNull(tagRow("حیوانات"));
        assertNull(tagRow("غذا"));
    }

    /** Three transactions of today: two bills paid, rent received; opens the report tab on them. */
    private View reportTab(String... bodies) throws Exception {
        // Expects exactly three bodies: two withdrawals tagged under group 1's children and a
        // deposit tagged under group 4.
        start(bodies);
        tag(bodies[0], str(R.string.defTag1_0) + ">" + str(R.string.defTag1_2));
        tag(bodies[1], str(R.string.defTag1_0) + ">" + str(R.string.defTag1_1));
        tag(bodies[2], str(R.string.defTag4_0) + ">" + str(R.string.defTag4_1));
        // Tags are set after import and before the tab opens, so the report is built on the tagged
        // rows.
        main.setSelectedTab(R.id.navigation_report);
        idle(500);
        return main.findViewById(R.id.frag_P2);
    }

    /** Opens the report tab's filter (page7), leaves out deposits, sets the Excel box and filters. */
    private void filterWithdrawals(View rep, boolean excel) {
        // Opening the filter page first is required: its checkboxes and button are looked up in
        // rep only after this click.
        rep.findViewById(R.id.lin_lay_filter).performClick();
        idle(300);
        ((CheckBox) rep.findViewById(R.id.chb_filter_variz)).setChecked(false);
        ((CheckBox) rep.findViewById(R.id.checkBox6)).setChecked(excel);
        rep.findViewById(R.id.btn_filter).performClick();
        idle(500);
    }

    /**
     * Built once when the class loads, so shamsi(0) is that day. Withdrawals total 4,000,000 rial
     * and the deposit is 5,000,000 rial.
     */
    private static final String[] TODAY = {
            sms("برداشت", 3000000, "0101234567001", shamsi(0), "09:00"),
            sms("برداشت", 1000000, "0101234567001", shamsi(0), "09:30"),
            sms("واریز", 5000000, "0101234567001", shamsi(0), "10:00")};

    @Test
    public void reportTabShowsTotalsChartsAndTagCards() throws Exception {
        View rep = reportTab(TODAY);
        // a free user's report: this month
        assertEquals("گزارش مالی ماهانه", text(rep, R.id.textView12));
        // The shown totals are a tenth of the rial sums: 3,000,000 + 1,000,000 rial shows as
        // 400,000. The 510,000 is the 500,000 from the deposit plus 10,000 from the wallet's
        // opening amount, which LaunchTest reads as 100000.
        assertEquals("400,000", text(rep, R.id.txt_money_b));
        assertEquals("510,000", text(rep, R.id.txt_money_v));
        PieEntry slice = ((PieChart) rep.findViewById(R.id.pieChartB)).getData().getDataSet().getEntries().get(0);
        assertEquals(str(R.string.defTag1_0), slice.getLabel());
        // The slice value stays in rial: 3,000,000 + 1,000,000 under one parent tag.
        assertEquals(4000000f, slice.getValue(), 0);
        // income by parent tag: the salary's tag beside the wallet's opening deposit
        boolean salary = false;
        for (PieEntry e : ((PieChart) rep.findViewById(R.id.pieChartV)).getData().getDataSet().getEntries())
            salary |= e.getLabel().equals(str(R.string.defTag4_0));
        assertTrue(salary);

        // a card per parent tag, the largest first; a tap opens its children
        RecyclerView cards = rep.findViewById(R.id.recyclerView);
        // Index 1 because the largest card comes first.
        View bills = cards.getChildAt(1);
        assertEquals(str(R.string.defTag1_0), text(bills, R.id.txt_tag_name));
        // Two transactions fall under the bills parent.
        assertEquals("2", text(bills, R.id.txt_count));
        bills.findViewById(R.id.lay_tag_parent).performClick();
        idle(500);
        assertEquals(View.VISIBLE, bills.findViewById(R.id.lay_tag_child).getVisibility());
        View power = ((RecyclerView) bills.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(str(R.string.defTag1_2), text(power, R.id.txt_tag_name));
        // The power child's 3,000,000 rial withdrawal, shown as a tenth.
        assertEquals("300,000", text(power, R.id.txt_bardasht_money));

        // the filter narrows it: withdrawals only
        filterWithdrawals(rep, false);
        assertEquals("400,000", text(rep, R.id.txt_money_b));
        assertEquals("0", text(rep, R.id.txt_money_v));
        // With deposits filtered out, the income total drops to 0 and the income pie's page is
        // hidden.
        assertEquals(View.GONE, rep.findViewById(R.id.lay_piePageV).getVisibility());
    }

    @Test
    public void excelExportHoldsTheFilteredRows() throws Exception {
        View rep = reportTab(TODAY);
        filterWithdrawals(rep, true);

        // The export writes into an Analyza folder under external storage. Exactly one file is
        // expected there.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Analyza").listFiles();
        assertEquals(1, files.length);
        Workbook book = Workbook.getWorkbook(files[0]);
        Sheet all = book.getSheet(0);
        // A header row plus the two withdrawals, because the export uses the filtered rows.
        assertEquals(3, all.getRows());
        Set<String> rows = new HashSet<>();
        // Columns 3, 4 and 8 hold amount, tag path and type word. A set is compared, so row order
        // does not matter.
        for (int r = 1; r < all.getRows(); r++)
            rows.add(all.getCell(3, r).getContents() + " " + all.getCell(4, r).getContents() + " " + all.getCell(8, r).getContents());
        assertEquals(new HashSet<>(Arrays.asList(
                "3,000,000 " + str(R.string.defTag1_0) + ">" + str(R.string.defTag1_2) + " برداشت",
                "1,000,000 " + str(R.string.defTag1_0) + ">" + str(R.string.defTag1_1) + " برداشت")), rows);
        // then a sheet per account, each with its own rows
        int accountRows = 0;
        for (int i = 1; i < book.getNumberOfSheets(); i++) accountRows += book.getSheet(i).getRows() - 1;
        // The first sheet holds all rows, followed by one sheet for each active account.
        assertEquals(AnalyzaAPP.getAppMAn(main).getActiveAccList().size() + 1, book.getNumberOfSheets());
        // The per-account sheets, minus their header rows, hold the same two withdrawals between
        // them.
        assertEquals(2, accountRows);
    }

    @Test
    public void patternsTabShowsProgressThenPatternCards() throws Exception {
        int[] now = ncUtils.getCurrentDateShamsi();
        // Last Shamsi month as "year/month/". In month 1 it wraps to month 12 of the previous
        // year: 1403/1 gives "1402/12/".
        String month = (now[1] == 1 ? now[0] - 1 : now[0]) + "/" + (now[1] == 1 ? 12 : now[1] - 1) + "/";
        String power1 = sms("برداشت", 3000000, "0101234567001", month + "02", "09:00");
        String power2 = sms("برداشت", 3000000, "0101234567001", month + "28", "09:00");
        String water = sms("برداشت", 1000000, "0101234567001", month + "15", "09:00");
        String rent = sms("واریز", 5000000, "0101234567001", month + "05", "09:00");
        // Last month sums to 12,000,000 rial across these four messages, so the single tagged
        // 3,000,000 rial bill is a quarter of it.
        start(power1, power2, water, rent);
        String bills = str(R.string.defTag1_0) + ">";
        tag(power1, bills + str(R.string.defTag1_2));

        // a quarter of last month tagged: the way to the 40% threshold
        main.setSelectedTab(R.id.navigation_pattern);
        idle(300);
        final View pat = main.findViewById(R.id.frag_P1);
        NCEngineWorkerTest.await(10000, () -> pat.findViewById(R.id.lay_inProgress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, pat.findViewById(R.id.lay_notEnoughData).getVisibility());
        // 25% tagged measured against the 40% threshold: 25 / 40 = 62.5, shown as 62%.
        assertEquals("62%", text(pat, R.id.textViewPercent));

        // all tagged: a monthly card for the bills, whose detail shows the power bill's pattern
        tag(power2, bills + str(R.string.defTag1_2));
        tag(water, bills + str(R.string.defTag1_1));
        tag(rent, str(R.string.defTag4_0) + ">" + str(R.string.defTag4_1));
        // Switching away and refreshing makes MainPage build the pattern tab again on the new
        // tags.
        main.setSelectedTab(R.id.navigation_home);
        main.refreshMainViewAll();
        main.setSelectedTab(R.id.navigation_pattern);
        idle(300);
        // the rebuilt tab's host in the first one's place
        final View cards = main.findViewById(R.id.frag_P1);
        // Waits with a limit of 10,000 until the pattern work finishes and the app bar appears.
        NCEngineWorkerTest.await(10000, () -> cards.findViewById(R.id.app_bar).getVisibility() == View.VISIBLE);
        idle(300);
        // 3,000,000 + 3,000,000 + 1,000,000 rial of bills shows as 700,000, and the 5,000,000 rial
        // deposit shows as 500,000.
        assertEquals("700,000", text(cards, R.id.txt_money_b));
        assertEquals("500,000", text(cards, R.id.txt_money_v));
        RecyclerView list = cards.findViewById(R.id.recyclerView);
        // One card: every withdrawal shares the bills parent.
        assertEquals(1, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals(str(R.string.defTag1_0), text(card, R.id.txt_fin_pat_cart_title));
        assertEquals("ماهانه 3 تراکنش", text(card, R.id.txt_fin_pat_cart_usage));
        assertEquals("700,000", text(card, R.id.txt_fin_pat_cart_money));
        card.performClick();
        idle(300);
        View detail = dialog(FinPatDetailDialog.class);
        assertEquals(str(R.string.defTag1_0), text(detail, R.id.txt_tag_parent));
        View child = ((RecyclerView) detail.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(str(R.string.defTag1_2), text(child, R.id.txt_tag_name));
        // The power child counts both of its bills, against three for the whole parent.
        assertEquals("ماهانه 2 تراکنش", text(child, R.id.txt_usage));
    }

    /** From the report tab, the detailed report's filter on its defaults, and the report it opens. */
    private ReportShow detailedReport() throws Exception {
        main.setSelectedTab(R.id.navigation_report);
        idle(500);
        main.findViewById(R.id.lay_detailedReport).performClick();
        idle(300);
        // button6 submits the filter page on its default settings and starts ReportShow. The
        // intent is captured from MainPage rather than run by Robolectric.
        main.findViewById(R.id.button6).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportShow.class.getName(), open.getComponent().getClassName());
        // The controller is kept in report so the restore test can save its state.
        report = Robolectric.buildActivity(ReportShow.class, open).setup();
        final ReportShow show = report.get();
        // Waits with a limit of 10,000 for the report's work to end before anything is asserted.
        NCEngineWorkerTest.await(10000, () -> show.findViewById(R.id.inProgress).getVisibility() == View.GONE);
        idle(300);
        return show;
    }

    @Test
    public void detailedReportOfTheOneActiveAccountIsOfThatAccount() throws Exception {
        // no bank SMS: the cash wallet alone, with a payment of today
        start();
        // With no SMS imported, the only active account is the cash wallet that the first run
        // creates.
        AppMAn app = AnalyzaAPP.getAppMAn(main);
        assertEquals(1, app.getActiveAccList().size());
        int wallet = Integer.valueOf(app.getActiveAccList().get(0).ncid);
        // A payment dated today, so the default filter range contains at least one row for the
        // wallet.
        app.getDbStore().new TransactionDb().createTransCSnc(wallet, "2", 50000, 0, "10:00", shamsi(0), "a payment", null);

        ReportShow show = detailedReport();
        // nullRep stays hidden and the pager appears, so the single wallet's transaction produces
        // a report.
        assertEquals(View.GONE, show.findViewById(R.id.nullRep).getVisibility());
        assertEquals(View.VISIBLE, show.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void detailedReportShowsAccountPagesAndCardDetails() throws Exception {
        // Every film purchase is tagged under group 7's first child.
        String fun = str(R.string.defTag7_0) + ">" + str(R.string.defTag7_1);
        String[] films = new String[6];
        int[] daysAgo = {0, 1, 2, 15, 20, 25};
        for (int i = 0; i < 6; i++)
            films[i] = sms("برداشت", i < 3 ? 300000 - i * 100000 : 100000, "0101234567001", shamsi(daysAgo[i]), "20:0" + i);
        // A second account, so the pager has a page for it.
        String salary = sms("واریز", 2000000, "0207654321002", shamsi(1), "11:00");
        start(films[0], films[1], films[2], films[3], films[4], films[5], salary);
        for (String f : films) tag(f, fun);

        // the report filter, from the report tab: last 10 days, every account and tag
        final ReportShow show = detailedReport();

        // "all" and one page per account with transactions
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) show.findViewById(R.id.viewpager)).getAdapter();
        // The "all" page plus three accounts: the two bank accounts and the wallet, which has its
        // opening transaction.
        assertEquals(4, pages.getCount());
        assertEquals(str(R.string.allAccs), pages.getPageTitle(0));
        View all = pages.getItem(0).getView();
        // The three recent films total 600,000 rial and show as 60,000. The salary's 200,000 plus
        // the wallet's 10,000 make 210,000.
        assertEquals("60,000", text(all, R.id.txt_money_b));
        assertEquals("210,000", text(all, R.id.txt_money_v));
        // 600,000 spent against 300,000 in the 30 days before, counted as twice the period: +300%
        assertTrue(text(all, R.id.textViewFragmentPage8NoneTagReportCardDetailBardashtAmntChange).contains("300"));

        // a tag card's details, then a transaction of them
        View card = ((RecyclerView) all.findViewById(R.id.recyclerView)).getChildAt(0);
        card.findViewById(R.id.imageViewItemTagReportCardMoreDetails).performClick();
        idle(300);
        View details = dialog(show.getSupportFragmentManager(), ReportCardDetailsDialog.class);
        // Only the three films inside the ten-day range are counted on the card.
        assertEquals("3", text(details, R.id.textViewDialogReportCardDetailTransNmbr));
        details.findViewById(R.id.itemDialogReportCardDetailTableRowSmallestTrans).performClick();
        idle(300);
        // the "smallest" row holds the largest withdrawal of the period
        assertTrue(text(dialog(show.getSupportFragmentManager(), TransactionShowDetailsDialog.class), R.id.hint_txt_body).contains(films[0]));

        // its process restored with both dialogs open: the report is built again from its intent
        Bundle saved = new Bundle();
        // Saves the state with the card-details and transaction dialogs still open.
        report.saveInstanceState(saved);
        // Built from the same intent with the saved bundle, the report runs its work again and
        // rebuilds the same four pages.
        final ReportShow restored = Robolectric.buildActivity(ReportShow.class, show.getIntent()).setup(saved).get();
        NCEngineWorkerTest.await(10000, () -> restored.findViewById(R.id.inProgress).getVisibility() == View.GONE);
        assertEquals(4, ((ViewPager) restored.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
