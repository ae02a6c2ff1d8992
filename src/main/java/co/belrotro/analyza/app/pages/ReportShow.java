/*
 * Builds a transaction report from the intent's account ids, tags and date range, then shows it as
 * swipeable pages or as an empty-report view. A background task fills rep_acc and rep_trans_list,
 * which hold one title and one transaction list per page at matching indices, and can also write
 * an Excel file. It then hands control to intializeViewPager on the UI thread. That method keeps
 * only the lists with a transaction inside the report range and swaps the progress view for the
 * pager or for the empty view.
 */
package co.belrotro.analyza.app.pages;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Helper.ExceptionHandler;
import co.belrotro.analyza.app.Helper.ReportGenerator;
import co.belrotro.analyza.app.Helper.ReportShowPagerAdapter;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.fragments.page8;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ReportShow extends AppCompatActivity {
    private ReportShowPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    private List<Fragment> fragments;
    /**
     * report_data_date holds the start at index 0 and the end at index 1; report_data_datePeriod
     * is the wider range that the background task builds.
     */
    private String report_data_bank[], report_data_tags[], report_data_date[], report_data_datePeriod[];
    ArrayList<AccItem> acc_list = null;
    private String report_title = "";
    /**
     * Parallel to rep_trans_list: entry i titles page i, and both lists get their inserts at the
     * same index so they stay aligned.
     */
    private ArrayList<String> rep_acc = new ArrayList<>();
    private ArrayList<ArrayList<TransItem>> rep_trans_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_report_show);
        ncUtils.setUpFont(this, 2, new int[]{R.id.textViewReportShowTitle, R.id.textView50, R.id.textView51}, new int[]{R.id.button7}, null);

        final AppMAn app = AnalyzaAPP.getAppMAn(getApplicationContext());
        acc_list = app.getActiveAccList();

        report_title = getIntent().getStringExtra("report_title");
        report_data_bank = getIntent().getStringArrayExtra("report_data_bank");
        report_data_tags = getIntent().getStringArrayExtra("report_data_tags");
        report_data_date = getIntent().getStringArrayExtra("report_data_date");
        // Empty account or date arrays become null, so the background task's single null check
        // covers both missing and empty input.
        if (report_data_bank != null && report_data_bank.length == 0)
            report_data_bank = null;
        if (report_data_date != null && report_data_date.length == 0)
            report_data_date = null;
        final boolean isExcelGen = getIntent().getBooleanExtra("report_excel", false);

        // The progress view stays up until intializeViewPager shows either the pager or the empty
        // view.
        findViewById(R.id.viewpager).setVisibility(View.GONE);
        findViewById(R.id.inProgress).setVisibility(View.VISIBLE);
        findViewById(R.id.nullRep).setVisibility(View.GONE);

        ncUtils.executeOnBackground("nw_reportGenerator", new Runnable() {
            @Override
            public void run() {
                if (report_data_date != null && report_data_bank != null) {
                    // Only a positive difference goes on; a zero or negative range leaves both
                    // lists empty, which ends in the empty-report view.
                    long date_diff = reportUtils.getDateDiff(report_data_date[1], report_data_date[0]);
                    if (date_diff > 0) {
                        // Comparison period reaches back three times the report length
                        String st_rep_date = reportUtils.getPreviousDate(report_data_date[0], 3 * date_diff);
                        // An empty result from getPreviousDate stops the collection. With a
                        // difference of 10, the call is given 30, so the fetched range starts that
                        // far before the report start and runs to the report end.
                        if (!st_rep_date.equals("")) {
                            report_data_datePeriod = new String[]{ncUtils.cleanDate(st_rep_date), ncUtils.cleanDate(report_data_date[1])};

                            // Ids missing from the active account list are skipped, and an account
                            // gets a page only when its list is non-empty.
                            for (String acc_ncid : report_data_bank) {
                                AccItem acc = findAcc(acc_ncid);
                                if (acc != null) {
                                    ArrayList<TransItem> new_list = acc.getTransList(app, 0, -1, new String[][]{report_data_bank, report_data_tags, null, report_data_datePeriod, null});
                                    if (new_list != null && new_list.size() > 0) {
                                        // An account with an empty name is titled by its bank's
                                        // name.
                                        if (acc.name.length() < 1)
                                            rep_acc.add(acc.bank_item.name);
                                        else
                                            rep_acc.add(acc.name);
                                        rep_trans_list.add(new_list);
                                    }
                                }
                            }
                            // With more than one account, a list over all active accounts goes in
                            // at index 0 of both lists, so it becomes the first page.
                            if (report_data_bank.length > 1) {
                                ArrayList<TransItem> new_list = getTransList(app, 0, -1, new String[][]{report_data_bank, report_data_tags, null, report_data_datePeriod, null}, acc_list);
                                if (new_list != null && new_list.size() > 0) {
                                    rep_acc.add(0, getString(R.string.allAccs));
                                    rep_trans_list.add(0, new_list);
                                }
                            }
                            if (isExcelGen) {
                                // The Excel file uses the exact report range, not the widened one,
                                // and only runs once the range and the earlier date have passed
                                // the checks above.
                                ArrayList<TransItem> new_list = getTransList(app, 0, -1, new String[][]{report_data_bank, report_data_tags, null, report_data_date, null}, acc_list);
                                if (new_list != null && new_list.size() > 0) {
                                    reportUtils.generateExcel(getApplicationContext(), "AnalyzaReport(" + reportUtils.getFileFriendlyName(report_data_date[0]) + " " + reportUtils.getFileFriendlyName(report_data_date[1]) + ")", new_list, acc_list);
                                }
                            }
                        }
                    }
                }

                // Posted even when nothing was collected, so the progress view is always replaced.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        intializeViewPager();
                        if (report_data_date != null && report_data_date.length > 1) {
                            ((TextView) findViewById(R.id.textViewReportShowTitle)).setText("گزارش از " + report_data_date[0] + " تا " + report_data_date[1]);
                        }
                    }
                });
            }
        });
    }

    /**
     * Nothing is kept for re-creation: the pages and their dialogs hold lists that only onCreate
     * builds, so a rotated or restored report is built again from its intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Fetched lists span the widened period, so a list becomes a page only if ReportGenerator
     * finds a transaction between the report's start and end. If none qualifies, the empty view is
     * shown, exactly as when no list was collected.
     */
    private void intializeViewPager() {
        if (rep_acc != null && rep_acc.size() != 0) {


            boolean atLeastFlag = false;
            //Add pages to ViewPager
            fragments = new Vector<>();
            ArrayList<String> titles = new ArrayList<>();
            for (int i = 0; i < rep_acc.size(); i++) {
                if (new ReportGenerator(this, rep_trans_list.get(i), report_data_date[0], report_data_date[1])
                        .isThereAtLeastOneTransItemInThePeriod()) {
                    fragments.add(page8.newInstance(rep_trans_list.get(i), report_data_date[0], report_data_date[1]));
                    titles.add(rep_acc.get(i));
                    atLeastFlag = true;
                }
            }

            if (!atLeastFlag) {
                // In the empty view the button just leaves the screen.
                findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                findViewById(R.id.viewpager).setVisibility(View.GONE);
                findViewById(R.id.nullRep).setVisibility(View.VISIBLE);
                findViewById(R.id.inProgress).setVisibility(View.GONE);
            } else {
                this.mPagerAdapter = new ReportShowPagerAdapter(getApplicationContext(), super.getSupportFragmentManager(), fragments, titles);

                mViewPager = (ViewPager) findViewById(R.id.viewpager);
                mViewPager.setAdapter(this.mPagerAdapter);
                // Up to three pages on each side of the current one are kept alive.
                mViewPager.setOffscreenPageLimit(3);

                final Typeface fontTypeFace = ncUtils.getMainFont(getApplicationContext());
                PagerTabStrip pts = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
                // Only the tab strip's TextView children get the main font.
                for (int i = 0; i < pts.getChildCount(); i++) {
                    View nextChild = pts.getChildAt(i);
                    if (nextChild instanceof TextView) {
                        TextView textViewToConvert = (TextView) nextChild;
                        textViewToConvert.setTypeface(fontTypeFace);
                    }
                }

                findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
                findViewById(R.id.nullRep).setVisibility(View.GONE);
                findViewById(R.id.inProgress).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            findViewById(R.id.nullRep).setVisibility(View.VISIBLE);
            findViewById(R.id.inProgress).setVisibility(View.GONE);
        }
    }

    /**
     * Linear search by ncid; returns null when there is no match or no account list.
     */
    private AccItem findAcc(String ncid) {
        if (acc_list != null) {
            for (int i = 0; i < acc_list.size(); i++) {
                if (acc_list.get(i).ncid.equals(ncid))
                    return acc_list.get(i);
            }
            return null;
        }
        return null;
    }

    /**
     * Queries the transaction store with the five filter entries and returns matching rows from
     * startI onward, at most count of them. A count of -1 means all remaining rows: with 7 rows
     * and startI 0, i runs 0 to 6. A null filter or one with fewer than five entries returns an
     * empty list.
     */
    public ArrayList<TransItem> getTransList(AppMAn app, int startI, int count, String[][] filter, ArrayList<AccItem> acclist) {
        ArrayList<TransItem> trans_list = new ArrayList<TransItem>();
        if (filter != null && filter.length >= 5) {
            DataStore.TransactionDb tDb = app.getDbStore().new TransactionDb();
            String res[][] = tDb.getTransFilter(filter[0], filter[1], filter[2], filter[3], filter[4]);
            if (res != null && res.length > 0) {
                if (count == -1) {
                    count = res.length;
                }
                for (int i = startI; i < (startI + count) && i < res.length; i++) {
                    String[] S_trans_list_item = res[i];
                    boolean flag = false;
                    for (int j = 0; j < acclist.size(); j++) {
                        // A row is kept if its column 12 equals an account's ncid. Otherwise it is
                        // kept if its column 2 equals the account's nsid, but only when that nsid
                        // is none of "-1", "" or "null".
                        if (acclist.get(j).ncid.equals(S_trans_list_item[12]) || (acclist.get(j).nsid.equals(S_trans_list_item[2]) && !acclist.get(j).nsid.equals("-1") && !acclist.get(j).nsid.equals("") && !acclist.get(j).nsid.equals("null"))) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        // Column 12 goes into the third position, ahead of columns 2 to 10.
                        trans_list.add(new TransItem(S_trans_list_item[0], S_trans_list_item[1], S_trans_list_item[12], S_trans_list_item[2], S_trans_list_item[3], S_trans_list_item[4], S_trans_list_item[5], S_trans_list_item[6], S_trans_list_item[7], S_trans_list_item[8], S_trans_list_item[9], S_trans_list_item[10]));
                    }
                }
            }
        }
        return trans_list;
    }

}
