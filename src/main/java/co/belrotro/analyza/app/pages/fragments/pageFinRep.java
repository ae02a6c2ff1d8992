/*
 * Shows a financial report screen: it loads transactions for a date range, sums them by type, and
 * fills a card list and up to two pie charts. Data comes from the transaction database through
 * getTransList, which keeps only rows belonging to the active accounts; viewSetup stores the list,
 * the title and the generated cards in fields. onCreateView runs the default query once
 * (firstSetup), then an optional one-shot filter, and only afterwards reads those fields to build
 * the UI. Filters chosen later on the filter page update the same fields through a callback, so
 * they appear the next time this fragment's view is created.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Helper.AdopterChart;
import co.belrotro.analyza.app.Helper.AdopterFinRepCard;
import co.belrotro.analyza.app.Helper.FinRepGen;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.FinPatCard;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.fCallbackAAV;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class pageFinRep extends Fragment {
    /**
     * Cards built by FinRepGen from the current transaction list; both the recycler adapter and
     * the pie chart data read from this list.
     */
    ArrayList<FinPatCard> reportCards;

    View m_view;

    private Tracker mTracker;
    String screenName = "FragmentPage Financial Report";

    /**
     * Current report data and title, kept across view re-creation so a filtered report survives
     * navigating to another page and back.
     */
    ArrayList<TransItem> global_inputTransItems;
    String global_reportTitle = "";

    Fragment filter_view = null;
    /**
     * Filter handed in through newInstance(String[][]), in the same row layout getTransList
     * expects; row 3 holds the from/to dates used in the title.
     */
    String[][] filter_init;

    /**
     * Guards firstSetup so the default date-range query runs only once per fragment instance;
     * without it, every onCreateView would overwrite a user-chosen filter with the default report.
     */
    public boolean firstSetupDone = false;

    public static pageFinRep newInstance() {
        pageFinRep fragment = new pageFinRep();

        return fragment;
    }

    public static pageFinRep newInstance(String[][]filter_s) {
        pageFinRep fragment = new pageFinRep();
        fragment.filter_init = filter_s;

        return fragment;
    }

    public pageFinRep() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends one analytics screen-view hit each time the fragment is created, not each time its
        // view is rebuilt.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Only updates state; it does not touch any view, so the screen reflects the new data when
     * onCreateView next reads these fields.
     */
    private void viewSetup(String inputReportTitle, ArrayList<TransItem> inputTransItems){
        global_reportTitle = inputReportTitle;
        global_inputTransItems = inputTransItems;

        reportCards = new ArrayList<>();
        FinRepGen finRepGen = new FinRepGen(getContext(), inputTransItems);
        reportCards = finRepGen.makeFinRepCards();
    }

    /**
     * Chooses the default date range from the premium flag (the string "0" means the free path)
     * and loads it. firstSetupDone becomes true even when nothing was found, so the empty-data
     * snackbar is not shown again on every view re-creation.
     */
    private void firstSetup() {
        if (!firstSetupDone) {
            if (AnalyzaAPP.getAppMAn(getContext()).getPremiumMAn().isPremium().equals("0")) {
                //free version: report of the current month

                final int[] curDateInt = ncUtils.getCurrentDateShamsi();
                String toDate = ncUtils.getCurrentDateShamsiString();
                // Builds year/month/01 from today's date parts; for parts {1399, 5, ...} the raw
                // string is "1399/5/01" before cleanDate normalises it, giving a range from the
                // first of this month to today.
                String fromDate = ncUtils.cleanDate(String.valueOf(curDateInt[0]) + "/" + String.valueOf(curDateInt[1]) + "/01");
                String local_reportTitle = "گزارش مالی ماهانه";

                //get data
                global_inputTransItems = getTransFromDatePeriod(getContext(), fromDate, toDate);
                global_reportTitle = local_reportTitle;

                // The title is stored even when the list is empty, but viewSetup (and so
                // reportCards) is skipped, leaving the empty-state layout to be shown.
                if (global_inputTransItems.size() > 0) {
                    viewSetup(global_reportTitle, global_inputTransItems);
                    firstSetupDone = true;
                } else {
                    ncUtils.mySnackBar(m_view, getContext().getString(R.string.filter_not_fount));
                    firstSetupDone = true;
                }
            } else {
                //premium version: report of the last three months

                String toDate = ncUtils.getCurrentDateShamsiString();
                // Starts from the date 90 days before today (per reportUtils.getPreviousDate),
                // then moves back to the first day of that month, so the range covers whole
                // earlier months plus the current partial month.
                String fromDate = ncUtils.cleanDate(ncUtils.getFirstDayOfTheMonth(reportUtils.getPreviousDate(toDate, 90)));
                String local_reportTitle = "گزارش مالی سه\u200cماهه";

                //get data
                global_inputTransItems = getTransFromDatePeriod(getContext(), fromDate, toDate);
                global_reportTitle = local_reportTitle;

                if (global_inputTransItems.size() > 0) {
                    viewSetup(global_reportTitle, global_inputTransItems);
                    firstSetupDone = true;
                } else {
                    ncUtils.mySnackBar(m_view, getContext().getString(R.string.filter_not_fount));
                    firstSetupDone = true;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_view = inflater.inflate(R.layout.fragment_page_fin_rep, container, false);
        // The second argument selects the font style applied to the listed views; the two calls
        // split labels and amount/title text between two styles.
        ncUtils.setUpFont(m_view,
                1,
                new int[]{R.id.textView40, R.id.textView41, R.id.txt_unit_b, R.id.txt_unit_v, R.id.textViewNotEnoughTags2},
                null, null
        );
        ncUtils.setUpFont(m_view,
                2,
                new int[]{R.id.textView12, R.id.txt_money_b, R.id.txt_money_v, R.id.textViewNotEnoughTags},
                null, null
        );

        final AppMAn appMan = AnalyzaAPP.getAppMAn(getContext());

        // Must run after m_view is inflated, because the empty-result path passes m_view to the
        // snackbar.
        firstSetup();

        // An initial filter overrides the default report when it returns rows; if it returns none,
        // the default report stays and only a snackbar is shown.
        if (filter_init != null) {
            ArrayList<TransItem> new_list = getTransList(getContext(), 0, -1, filter_init, appMan.getActiveAccList());
            if (new_list != null && new_list.size() > 0) {
                String filterTitle = getString(R.string.financial_report_title_from_date) +
                        '\n' +
                        getString(R.string.financial_report_title_from_dateC) +
                        getString(R.string.AdopterReportCardSpaceSignText) +
                        filter_init[3][0] +
                        getString(R.string.AdopterReportCardSpaceSignText) +
                        getString(R.string.financial_report_title_to_date) +
                        getString(R.string.AdopterReportCardSpaceSignText) +
                        filter_init[3][1];

                viewSetup(filterTitle, new_list);
            } else {
                ncUtils.mySnackBar(m_view, getContext().getString(R.string.filter_not_fount));
            }

            // Cleared so the filter is applied once; later view re-creations keep whatever report
            // is then stored instead of re-querying.
            filter_init = null;
        }

        m_view.findViewById(R.id.lin_lay_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the filter page; its callback receives the filter rows in the same layout
                // getTransList uses. Rows 3 and, when present, 5 are read below.
                filter_view = page7.newInstanceWithExcel(appMan.getActiveAccList(), 0, 2000000000, null, new fCallbackAAV() {

                    @Override
                    public void Return(View v, String[][] s) {
                        if (s != null && s.length > 0) {
                            ArrayList<TransItem> new_list = getTransList(getContext(), 0, -1, s, appMan.getActiveAccList());

                            if (new_list != null && new_list.size() > 0) {
                                // Row 5, value "1", requests an Excel export of the filtered rows,
                                // named from the two dates in row 3; the export happens in
                                // addition to updating the on-screen report.
                                if (s.length > 5 && s[5][0].equals("1")) {
                                    reportUtils.generateExcel(
                                            getContext(),
                                            "AnalyzaReport(" + reportUtils.getFileFriendlyName(s[3][0]) + ' ' + reportUtils.getFileFriendlyName(s[3][1]) + ')',
                                            new_list,
                                            appMan.getActiveAccList()
                                    );
                                }

                                String filterTitle = getString(R.string.financial_report_title_from_date) +
                                        '\n' +
                                        getString(R.string.financial_report_title_from_dateC) +
                                        getString(R.string.AdopterReportCardSpaceSignText) +
                                        s[3][0] +
                                        getString(R.string.AdopterReportCardSpaceSignText) +
                                        getString(R.string.financial_report_title_to_date) +
                                        getString(R.string.AdopterReportCardSpaceSignText) +
                                        s[3][1];
                                // Stores the filtered data; because the filter page has replaced
                                // this fragment, the new report becomes visible when this
                                // fragment's view is created again.
                                viewSetup(filterTitle, new_list);
                            } else {
                                ncUtils.mySnackBar(m_view, getContext().getString(R.string.filter_not_fount));
                            }
                        }
                    }
                });

                ((MainPage)getActivity()).setPage(filter_view);
            }
        });
        m_view.findViewById(R.id.lay_detailedReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainPage) getActivity()).setPage(pageReport.newInstance());
            }
        });

        // Both amounts are summed in rials, converted to toman, then formatted for display.
        // Example: expense items of 50000 and 30000 sum to 80000 before conversion.
        if (global_inputTransItems != null && global_inputTransItems.size() > 0) {
            ((TextView) m_view.findViewById(R.id.txt_money_b)).setText(ncUtils.getMoneyFromInt(
                    ncUtils.getTomanFromRial(
                            String.valueOf(moneyExpenseSum(global_inputTransItems)),
                            getContext()
                    )
            ));
            ((TextView) m_view.findViewById(R.id.txt_money_v)).setText(ncUtils.getMoneyFromInt(
                    ncUtils.getTomanFromRial(String.valueOf(moneyIncomeSum(global_inputTransItems)), getContext())
            ));

            ((TextView) m_view.findViewById(R.id.txt_money_b)).setTextSize(16);
            ((TextView) m_view.findViewById(R.id.txt_money_v)).setTextSize(16);

            m_view.findViewById(R.id.lay_chart).setVisibility(View.VISIBLE);
            m_view.findViewById(R.id.lay_notEnoughData).setVisibility(View.GONE);

            m_view.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);

            AdopterFinRepCard adopterFinRepCard = new AdopterFinRepCard(m_view.getContext(), reportCards);
            LinearLayoutManager glm = new LinearLayoutManager(getActivity());
            RecyclerView recyclerView = ((RecyclerView) m_view.findViewById(R.id.recyclerView));
            recyclerView.setLayoutManager(glm);
            recyclerView.setAdapter(adopterFinRepCard);


            //            Chart
            ArrayList<String[]> parantChartItemB = FinRepGen.getParentsPieChartDataB(reportCards);
            ArrayList<String[]> parantChartItemV = FinRepGen.getParentsPieChartDataV(reportCards);

            // configView returns one view per chart that has data, and these become the pages of
            // the chart ViewPager.
            View[] view_list = configView(m_view, parantChartItemB, parantChartItemV);

            AdopterChart chartAdopter = new AdopterChart(view_list);
            ((ViewPager) m_view.findViewById(R.id.pagerPie)).setAdapter(chartAdopter);

            m_view.findViewById(R.id.textView12).setVisibility(View.VISIBLE);
            m_view.findViewById(R.id.txt_money_b).setVisibility(View.VISIBLE);
            m_view.findViewById(R.id.txt_money_v).setVisibility(View.VISIBLE);
            m_view.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);
        } else {
            m_view.findViewById(R.id.app_bar).setVisibility((View.GONE));
            m_view.findViewById(R.id.lay_chart).setVisibility(View.GONE);
            m_view.findViewById(R.id.lay_notEnoughData).setVisibility(View.VISIBLE);

            m_view.findViewById(R.id.textView12).setVisibility(View.GONE);
            m_view.findViewById(R.id.txt_money_b).setVisibility(View.GONE);
            m_view.findViewById(R.id.txt_money_v).setVisibility(View.GONE);

            m_view.findViewById(R.id.recyclerView).setVisibility(View.GONE);

            m_view.findViewById(R.id.lay_chart).setVisibility(View.GONE);
        }

        // An empty or null title leaves the layout's own text in textView12.
        if (global_reportTitle != null && !global_reportTitle.equals("")) {
            ((TextView) m_view.findViewById(R.id.textView12)).setText(global_reportTitle);
        }

        return m_view;
    }

    /**
     * Context.getColor exists only from API 23; older devices fall back to the deprecated
     * Resources.getColor.
     */
    @TargetApi(23)
    @SuppressWarnings("deprecation")
    private static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    private void showProgressPage() {

    }

    private void offProgressPage() {

    }

    /**
     * Filter rows 0, 1, 2 and 4 are null and row 3 carries the cleaned from/to dates, so only the
     * date range restricts the query; start 0 and count -1 return every matching row.
     */
    public ArrayList<TransItem> getTransFromDatePeriod(Context ctx, String fromDate, String toDate) {
        ArrayList<TransItem> new_list = getTransList(ctx,
                0,
                -1,
                new String[][]{
                        null,
                        null,
                        null,
                        {
                                ncUtils.cleanDate(fromDate),
                                ncUtils.cleanDate(toDate)
                        },
                        null
                },
                AnalyzaAPP.getAppMAn(ctx).getActiveAccList()
        );

        return new_list;
    }

    /**
     * Queries the transaction table with the five filter rows, then pages through the result and
     * keeps only rows owned by one of the given accounts. A filter that is null or has fewer than
     * five rows returns an empty list, not null.
     */
    public ArrayList<TransItem> getTransList(Context ctx, int startI, int count, String[][] filter, ArrayList<AccItem> acclist) {
        // add transactions
        ArrayList<TransItem> trans_list;
        trans_list = new ArrayList<>();

        if (filter != null && filter.length >= 5) {
            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TransactionDb();
            String[][] res = tDb.getTransFilter(filter[0], filter[1], filter[2], filter[3], filter[4]);

            if (null != res && res.length > 0) {
                // A count of -1 means all rows from startI. Example: 7 rows with startI 0 yield i
                // = 0..6; with startI 5 and count 10, the i < res.length bound stops after i = 6.
                if (count == -1) {
                    count = res.length;
                }

                for (int i = startI; i < startI + count && i < res.length; i++) {
                    // get next item from db result
                    String[] S_trans_list_item = res[i];
                    boolean flag = false;

                    // A row belongs to an account when column 12 matches the account's ncid, or
                    // column 2 matches its nsid. The nsid match is ignored when nsid is "-1",
                    // empty or "null", so placeholder values cannot pair unrelated rows.
                    for (int j = 0; j < acclist.size(); j++) {
                        if (acclist.get(j).ncid.equals(S_trans_list_item[12]) ||
                                (
                                        acclist.get(j).nsid.equals(S_trans_list_item[2]) &&
                                                !acclist.get(j).nsid.equals("-1") &&
                                                !acclist.get(j).nsid.equals("") &&
                                                !acclist.get(j).nsid.equals("null")
                                )
                                ) {
                            flag = true;
                            break;
                        }
                    }

                    if (flag) {
                        // create and append new item
                        trans_list.add(
                                new TransItem(
                                        S_trans_list_item[0],
                                        S_trans_list_item[1],
                                        S_trans_list_item[12],
                                        S_trans_list_item[2],
                                        S_trans_list_item[3],
                                        S_trans_list_item[4],
                                        S_trans_list_item[5],
                                        S_trans_list_item[6],
                                        S_trans_list_item[7],
                                        S_trans_list_item[8],
                                        S_trans_list_item[9],
                                        S_trans_list_item[10],
                                        ncUtils.getArrListFromStr(S_trans_list_item[13])
                                )
                        );
                    }
                }
            }
        }

        return trans_list;
    }

    /**
     * Adds money for items of type "1"; each money string is parsed with Long.valueOf, so a
     * non-numeric value throws NumberFormatException. An empty list gives 0.
     */
    private long moneyExpenseSum(ArrayList<TransItem> inputTransItems) {
        long out = 0;

        for(int i = 0; i < inputTransItems.size(); i++) {
            if(inputTransItems.get(i).type.equals("1")){
                out += Long.valueOf(inputTransItems.get(i).money);
            }
        }

        return out;
    }

    /**
     * The same scheme as moneyExpenseSum but for type "2"; items of any other type are left out of
     * both sums.
     */
    private long moneyIncomeSum(ArrayList<TransItem> inputTransItems) {
        long out = 0;

        for(int i = 0; i < inputTransItems.size(); i++) {
            if(inputTransItems.get(i).type.equals("2")){
                out += Long.valueOf(inputTransItems.get(i).money);
            }
        }

        return out;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns 1 when the B chart was filled and 0 when there is no data, so configView can decide
     * which chart pages to show.
     */
    private int create_PieChartB(View v, ArrayList<String[]> parantChartItem) {
        int i = 0;

        if (parantChartItem != null && parantChartItem.size() > 0) {
            PieChart pie_c;

            pie_c = (PieChart) v.findViewById(R.id.pieChartB);
            // The final argument selects a chart setup mode in reportUtils; the V chart uses a
            // different value with the same data format.
            reportUtils.setupPieChart(v.getContext(), pie_c, parantChartItem, 3);

            i = 1;
        }

        return i;
    }

    private int create_PieChartV(View v, ArrayList<String[]> parantChartItem) {
        int i = 0;

        if (parantChartItem != null && parantChartItem.size() > 0) {
            PieChart pie_c;

            pie_c = (PieChart) v.findViewById(R.id.pieChartV);
            reportUtils.setupPieChart(v.getContext(), pie_c, parantChartItem, 4);

            i = 1;
        }

        return i;
    }

    /**
     * Hides both chart pages, then shows and collects only those whose chart had data, in B-then-V
     * order. Examples: one chart gives an array of length 1, both give length 2, and neither hides
     * lay_pieChart and returns null.
     */
    private View[] configView(View v, ArrayList<String[]> parantChartItemB, ArrayList<String[]> parantChartItemV){
        View[] views;
        int pc1 = create_PieChartB(v, parantChartItemB);
        int pc2 = create_PieChartV(v, parantChartItemV);

        v.findViewById(R.id.lay_piePageB).setVisibility(View.GONE);
        v.findViewById(R.id.lay_piePageV).setVisibility(View.GONE);
        v.findViewById(R.id.lay_pieChart).setVisibility(View.VISIBLE);

        ArrayList<Integer> view_list = new ArrayList<Integer>();

        if (pc1 == 0 && pc2 == 0) {
            v.findViewById(R.id.lay_pieChart).setVisibility(View.GONE);
        } else {
            if (pc1 == 1) {
                v.findViewById(R.id.lay_piePageB).setVisibility(View.VISIBLE);
                view_list.add(R.id.lay_piePageB);
            }

            if (pc2 == 1) {
                v.findViewById(R.id.lay_piePageV).setVisibility(View.VISIBLE);
                view_list.add(R.id.lay_piePageV);
            }
        }

        if (view_list.size() > 0) {
            views = new View[view_list.size()];

            for (int i = 0; i < view_list.size(); i++) {
                views[i] = v.findViewById(view_list.get(i));
            }
        } else {
            views = null;
        }

        return views;
    }
}
