/*
 * Shows the combined transaction list, charts and a cash total for the accounts passed to
 * newInstance. onCreateView builds or reuses an AdopterTrA adapter filled by getTrans, pages in
 * more rows on scroll through loadMoreListItems and returnRes, and sets up pie or cash charts
 * through configCharts. Tapping the filter icon opens page7; its result is stored in filter_S and
 * applied when this view is next created, where changeViewByFilter loads filtered rows off the UI
 * thread, sums their amounts and swaps the adapter list. A sync handler registered in onCreate
 * pushes changed transaction ids into the adapter through CreateMainPage. Every later change to
 * the adapter's list runs on the UI thread under tr_adopter_lock.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Helper.AdopterChart;
import co.belrotro.analyza.app.Helper.AdopterTrA;
import co.belrotro.analyza.app.Helper.ReportGenerator;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.fCallbackAA;
import co.belrotro.analyza.app.structures.fCallbackAAV;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class page5 extends Fragment {
    /**
     * Accounts whose transactions are shown and summed; only newInstance sets it, so the empty
     * constructor leaves it null.
     */
    ArrayList<AccItem> acc_list;
    /**
     * Sum of one chosen cash value per account, built in onCreateView; -1 means reading the
     * accounts threw, and it hides the cash block.
     */
    long cash;
    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;
    private fCallbackAA syncMessHandler;

    AdopterTrA tr_adopterA;
    /**
     * Guards each change of tr_adopterA's list together with its notify, whether from the sync
     * refresh, the filter result or paging.
     */
    private Object tr_adopter_lock = new Object();
    /**
     * True when at least one account gave no transactions while cash was summed; it makes
     * textView19 visible.
     */
    boolean nFlag = false;
    /**
     * Set once a filter produced rows; while true, scroll paging is off and the filter sums are
     * shown when the view is rebuilt.
     */
    private boolean onFilter = false;
    /**
     * Cleared only in returnRes, after the loaded page has been merged or found empty.
     */
    private boolean loading = false;
    /**
     * Raw row offset where the next page starts; copied from next_trans_index after getTrans
     * returns.
     */
    private int load_index = 0;
    /**
     * Raw row index just past the last row getTrans read, written inside getTrans and read after
     * it returns.
     */
    private int next_trans_index = 0;
    Fragment filter_view = null;
    /**
     * Page handed from loadMoreListItems on a worker thread to returnRes on the UI thread; null
     * means nothing to merge.
     */
    private ArrayList<TransItem> new_trans_list = null;
    /**
     * Money totals of type "1" and type "2" rows from the last filter result, kept in the unit
     * passed to getTomanFromRial.
     */
    long money_bSUM = 0, money_vSUM = 0;
    String screenName = "FragmentPage 5 - All Banks Accounts";
    View main_v = null;
    AdopterChart chartAdopter = null;
    /**
     * Filter returned by page7; entries 0 to 4 go to getTransFilter and entry 3 holds the from and
     * to dates. Null means no filter.
     */
    String[][] filter_S = null;
    /**
     * Entry 0 is a new code for each created view; entry 1 holds entry 0 as it was when the filter
     * icon was pressed.
     */
    String[] view_code = {"", ""};
    /**
     * Three lists of changed user, account and transaction ids, built by add2trackChange and
     * emptied when a transaction sync arrives.
     */
    private ArrayList<ArrayList<String>> datachange_track_list = new ArrayList<>();


    public page5() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment for the given accounts.
     *
     * @return A new instance of this fragment.
     */
    public static page5 newInstance(ArrayList<AccItem> acc_list) {
        page5 fragment = new page5();

        fragment.acc_list = acc_list;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen hit is sent on each onCreate, including when the fragment is created again.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The handler is built once per instance. It is registered with the app manager on every
        // onCreate and removed in onDestroy.
        if(syncMessHandler == null)
            syncMessHandler = new fCallbackAA() {
                @Override
                public void Return(String[][] s) {
                    // Only a visible page reacts; a sync that arrives while the page is hidden is
                    // not kept for later.
                    if(page5.this.isVisible() && s != null) {
                        // A three-entry result carries transaction ids in entry 2; the tracked
                        // change lists are cleared even when that entry is empty.
                        if(s.length == 3) { //Transaction
                            if(s[2].length > 0)
                                refreshView(s[2]);

                            datachange_track_list.clear();
                        }
                    }
                }
            };

        AnalyzaAPP.getAppMAn(getContext()).addSyncChangeHandler(syncMessHandler);
    }

    /**
     * The sync handler registered by this fragment goes with it, so the app manager keeps no
     * destroyed page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyzaAPP.getAppMAn(getContext()).removeSyncChangeHandler(syncMessHandler);
    }

    private void refreshView(final String[] trlist) {
        CreateMainPage(trlist);
    }

    private void CreateMainPage(final String[] trlist) {
        // A new HandlerThread is started on each call and quits after its single task; that task
        // only hands work to the UI thread, so the adapter update can still run after the thread
        // has quit.
        final HandlerThread tr_h = new HandlerThread("adoptr_worker1");
        tr_h.start();
        Handler tr_handler = new Handler(tr_h.getLooper());
        tr_handler.post(new Runnable() {
            @Override
            public void run() {
                // The RecyclerView reads the adapter's list on the UI thread, so change2List runs
                // there, under tr_adopter_lock. The adapter is notified only when it reports a
                // change.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (tr_adopter_lock) {
                            if (tr_adopterA.change2List(AnalyzaAPP.getAppMAn(getContext()).getDbStore(), trlist))
                                tr_adopterA.notifyDataSetChanged();
                        }
                    }
                });
                tr_h.quit();
            }
        });
    }

    /**
     * Merges one change into datachange_track_list, first rebuilding it as three empty sublists
     * when it does not hold three. Each id is added to its sublist unless it is "", "-1" or
     * already present; two calls with ("5", "-1", "9") leave users [5], accounts [] and
     * transactions [9].
     */
    private void add2trackChange(String us_id, String acc_id, String tr_id) {
        if(datachange_track_list.size() < 3) {
            datachange_track_list.clear();
            datachange_track_list.add(new ArrayList<String>()); // user List
            datachange_track_list.add(new ArrayList<String>()); // acc List
            datachange_track_list.add(new ArrayList<String>()); // Transaction List
        }

        if(!us_id.equals("") && !us_id.equals("-1")) {
            boolean is_exist = false;
            for (int i = 0; i < datachange_track_list.get(0).size(); i++) {
                if (datachange_track_list.get(0).get(i).equals(us_id)) {
                    is_exist = true;
                    break;
                }
            }
            if (!is_exist)
                datachange_track_list.get(0).add(us_id);
        }

        if(!acc_id.equals("") && !acc_id.equals("-1")) {
            boolean is_exist = false;
            for (int i = 0; i < datachange_track_list.get(1).size(); i++) {
                if (datachange_track_list.get(1).get(i).equals(acc_id)) {
                    is_exist = true;
                    break;
                }
            }
            if (!is_exist)
                datachange_track_list.get(1).add(acc_id);
        }

        if(!tr_id.equals("") && !tr_id.equals("-1")) {
            boolean is_exist = false;
            for (int i = 0; i < datachange_track_list.get(2).size(); i++) {
                if (datachange_track_list.get(2).get(i).equals(tr_id)) {
                    is_exist = true;
                    break;
                }
            }
            if (!is_exist)
                datachange_track_list.get(2).add(tr_id);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        main_v = inflater.inflate(R.layout.fragment_page5, container, false);
        int[] f1 = {R.id.textView6, R.id.txt_unit_cash, R.id.textView40, R.id.textView41, R.id.txt_unit_b, R.id.txt_unit_v};
        int[] f2 = {R.id.textView12, R.id.txt_money_cash, R.id.txt_money_b, R.id.txt_money_v};
                ncUtils.setUpFont(main_v, 1,
                        f1,
                        null,
                        null);
                ncUtils.setUpFont(main_v, 2,
                        f2,
                          null,
                        null);


        ((TextView)main_v.findViewById(R.id.txt_unit_cash)).setText(ncUtils.getCurrencyTitle(main_v.getContext()));

        // The adapter, cash and nFlag live on the fragment instance. When only the view is
        // rebuilt, they are reused and not recomputed. Only the first view creation, and the first
        // after the filter page opened, reads the accounts.
        if(tr_adopterA == null) {
            // Both restart from zero because this block also runs after the filter icon has nulled
            // the adapter.
            nFlag = false;
            cash = 0;
            try {
                for (int i = 0; i < acc_list.size(); i++) {
                    // Get Cash Money
                    ArrayList<TransItem> items = acc_list.get(i).getTransList(AnalyzaAPP.getAppMAn(getContext()), 0, 10);
                    if (items.size() > 0) {
                        // ch_index scans the leading run of items that share date, clock and type
                        // with the current pick: for type "1" it keeps the smallest cash, for type
                        // "2" the largest, and other types keep item 0. A type "1" run with cash
                        // 500, 300, 400 ends at index 1 and adds 300.
                        int ch_index = 0;
                        for (int k = 1; k < items.size(); k++) {
                            if (!items.get(ch_index).date.equals(items.get(k).date) || !items.get(ch_index).clock.equals(items.get(k).clock) ||
                                    !items.get(ch_index).type.equals(items.get(k).type))
                                break;
                            if (items.get(k).type.equals("1")) {
                                if (Double.valueOf(items.get(k).cash) < Double.valueOf(items.get(ch_index).cash))
                                    ch_index = k;
                            } else if (items.get(k).type.equals("2")) {
                                if (Double.valueOf(items.get(k).cash) > Double.valueOf(items.get(ch_index).cash))
                                    ch_index = k;
                            }
                        }
                        // The pick is compared as Double but added as Long, so its cash string
                        // must be a whole number; otherwise the catch sets cash to -1.
                        cash += Long.valueOf(items.get(ch_index).cash);
                    } else
                        nFlag = true;

                }
            }catch (Exception e){
                // Any failure while summing is sent to analytics and sets cash to -1; accounts
                // after the failing one are not read.
                Tracker mTracker1 = AnalyzaAPP.getDefaultTracker(getContext());
                mTracker1.send(new HitBuilders.ExceptionBuilder().setDescription("Crashed On Page "+screenName+" on createView : " + ncUtils.getStackTrace(e)).build());
                cash = -1;
            }
            // getTrans returns once it holds more than 30 matches, so the first page has up to 31
            // items; load_index then points past the last raw row it read.
            ArrayList<TransItem> transaction_list = getTrans(0, 30, acc_list);
            load_index = next_trans_index;
            tr_adopterA = new AdopterTrA(getActivity(), transaction_list,acc_list);
        }
        // With cash -1 the whole cash block is hidden; otherwise the sum goes through
        // getTomanFromRial and is formatted.
        if(cash> -1) {
            if (nFlag) main_v.findViewById(R.id.textView19).setVisibility(View.VISIBLE);
            else main_v.findViewById(R.id.textView19).setVisibility(View.GONE);

            String money = ncUtils.getTomanFromRial(String.valueOf(cash),getContext());
            ((TextView) main_v.findViewById(R.id.txt_money_cash)).setText(ncUtils.getMoneyFromInt(money));
            ((TextView) main_v.findViewById(R.id.txt_money_cash)).setTextSize(18);
       }
        else // cash == -1
            main_v.findViewById(R.id.lay_cash1).setVisibility(View.GONE);

        // Re-shows the sums saved from the last filter result when the view is rebuilt while a
        // filter is active.
        if(onFilter) {
            main_v.findViewById(R.id.lay_filter_vbSum_content).setVisibility(View.VISIBLE);
            main_v.findViewById(R.id.lay_filter_vbSum_divider).setVisibility(View.VISIBLE);
            ((TextView) main_v.findViewById(R.id.txt_money_b)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(money_bSUM),getContext())));
            ((TextView) main_v.findViewById(R.id.txt_money_v)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(money_vSUM),getContext())));
        }else {
            main_v.findViewById(R.id.lay_filter_vbSum_content).setVisibility(View.GONE);
            main_v.findViewById(R.id.lay_filter_vbSum_divider).setVisibility(View.GONE);
        }
        ((TextView) main_v.findViewById(R.id.txt_money_v)).setTextSize(16);
        ((TextView) main_v.findViewById(R.id.txt_money_b)).setTextSize(16);


        main_v.findViewById(R.id.imageView9).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("All Banks Accounts")
                            .setAction("Filter Icon Pressed")
                            .build());
                    // Saving the current view code lets loadViewDataByFilter tell whether the
                    // filter result belongs to this view or to a later one. filter_S is reset so
                    // that no earlier filter is reapplied, and the filtered list goes with it.
                    view_code[1] = view_code[0];
                    filter_S = null;
                    onFilter = false;
                    tr_adopterA = null;

                    // The callback stores the result and calls loadViewDataByFilter. A null result
                    // draws the default charts on main_v at once; a filter does nothing while this
                    // view is current, since both codes match, and is applied when onCreateView
                    // next runs with a new view_code[0].
                    filter_view = page7.newInstance(acc_list, 0, 200000000, null, new fCallbackAAV() {
                        @Override
                        public void Return(View view, String[][] s) {
                            filter_S = s;
                            loadViewDataByFilter();
                        }
                    });


                    ((MainPage) getActivity()).setPage(filter_view);
                }
            });


        // Recycle View
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) main_v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(tr_adopterA);
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Paging starts when the last visible row is within 5 of the end: with 31 items,
                // position 26 gives 31 <= 31 and starts a load. It is skipped while filtered,
                // while a load runs, or when the adapter's freemiumMaxLoadState returns true.
                if (!onFilter && !loading && totalItemCount <= (lastVisibleItem + 5) && !tr_adopterA.freemiumMaxLoadState()) {
                    loading = true;
                    // Each page gets a new Thread running loadMoreListItems, so the database read
                    // stays off the UI thread.
                    Thread thread = new Thread(null, loadMoreListItems);
                    thread.start();
                }
            }
        });

        // Must be set before the call below; it lets loadViewDataByFilter tell a rebuilt view from
        // the one the filter icon was pressed on.
        view_code[0] = ncUtils.generateCode(4);

       loadViewDataByFilter();

        return main_v;
    }

    /**
     * Loads on a background thread all rows matching filter_S, keeps those of the shown accounts,
     * and sums money of type "1" into money_bSUM and type "2" into money_vSUM: rows of 1000 and
     * 2000 of type "1" and 500 of type "2" give 3000 and 500. The adapter list, sum texts and
     * charts are then replaced on the UI thread. An empty filter array does nothing; an empty
     * result clears onFilter and shows a snackbar.
     */
    private void changeViewByFilter() {
        if(filter_S.length > 0) {
            ncUtils.executeOnBackground("adoptr_worker3", new Runnable() {
                @Override
                public void run() {
                    final ArrayList<TransItem> new_list = getTransList(getContext(), 0, -1, filter_S, acc_list);
                    // The getActivity checks skip the rest once the fragment is detached.
                    final FragmentActivity activity = getActivity();
                    if (activity == null)
                        return;
                    if(new_list != null && new_list.size() > 0) {
                        money_bSUM = 0;
                        money_vSUM = 0;
                        for(int i = 0; i < new_list.size(); i++) {
                            if(new_list.get(i).type.equals("1")) // bardasht
                                money_bSUM = money_bSUM + Long.valueOf(new_list.get(i).money);
                            if(new_list.get(i).type.equals("2")) // variz
                                money_vSUM = money_vSUM + Long.valueOf(new_list.get(i).money);
                        }
                        onFilter = true;
                        synchronized (tr_adopter_lock) {
                            // Final copies let the UI task show this result's totals even if the
                            // fields change before it runs.
                            final long fmoney_b = money_bSUM;
                            final long fmoney_v = money_vSUM;
                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null)
                                                return;
                                            // The RecyclerView reads the list on this thread, so
                                            // it is replaced here, right before the notify.
                                            synchronized (tr_adopter_lock) {
                                                tr_adopterA.set2List(new_list);
                                                tr_adopterA.notifyDataSetChanged();
                                            }
                                            main_v.findViewById(R.id.lay_filter_vbSum_content).setVisibility(View.VISIBLE);
                                            main_v.findViewById(R.id.lay_filter_vbSum_divider).setVisibility(View.VISIBLE);
                                            ((TextView) main_v.findViewById(R.id.txt_money_b)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(fmoney_b), getContext())));
                                            ((TextView) main_v.findViewById(R.id.txt_money_v)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(fmoney_v), getContext())));
                                            ((TextView) main_v.findViewById(R.id.txt_money_b)).setTextSize(16);
                                            ((TextView) main_v.findViewById(R.id.txt_money_v)).setTextSize(16);

                                            // Each chart method runs its own getTransList with
                                            // this same filter.
                                            View[] view_list = configCharts(main_v, filter_S);
                                            chartAdopter = new AdopterChart(view_list);
                                            ((ViewPager) main_v.findViewById(R.id.pagerPie)).setAdapter(chartAdopter);
                                        }
                                    }
                            );
                        }
                        onFilter = true;
                    }else{
                        onFilter = false;
                        ncUtils.mySnackBar(main_v, activity.getString(R.string.filter_not_fount));
                    }
                }
            });
        }
    }

    /**
     * With no filter it draws the default charts for the period from
     * reportUtils.getPreviousDate(today, 30) to today. With a filter and a view_code[0] that
     * differs from the code saved at the filter press, meaning a rebuilt view, it runs
     * changeViewByFilter. With a filter on the same view it does nothing.
     */
    private void loadViewDataByFilter() {
        if(view_code[0].equals(view_code[1]) || filter_S == null) {
            if(filter_S == null) { // Filter Clear
                View[] view_list = configCharts(main_v, null);
                chartAdopter = new AdopterChart(view_list);
                ((ViewPager) main_v.findViewById(R.id.pagerPie)).setAdapter(chartAdopter);
            }
        }else
            changeViewByFilter();
    }

    /**
     * Fills pieChartB from pieChartGeneratorBardasht_parent over the matching rows and returns 1,
     * or 0 when there are no rows or the generator gives 2 entries or fewer. The chart type is 1
     * without a filter and 3 with one; a filter shorter than 5 entries is replaced by the default
     * date range but still counts as a filter for the type.
     */
    private int create_PieChartB(View v, String[][] t_filter) {
        int type;
        String curr_date;
        String pre_date;
        if(t_filter == null)
            type = 1;
        else
            type = 3;

        if(t_filter == null || t_filter.length < 5) {
            curr_date = ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString());
            pre_date = ncUtils.cleanDate(reportUtils.getPreviousDate(curr_date, 30));

            // Only entry 3, the from and to dates, is set; the other entries reach getTransFilter
            // as null.
            t_filter = new String[][]{null, null, null, {pre_date, curr_date}, null};
        }else{
            // Entry 3 must hold at least two dates; they also bound the ReportGenerator period.
            pre_date = ncUtils.cleanDate(t_filter[3][0]);
            curr_date = ncUtils.cleanDate(t_filter[3][1]);
        }

        ArrayList<TransItem> new_list = getTransList(v.getContext(), 0, -1, t_filter, acc_list);
        if(new_list != null && new_list.size() > 0) {
            ArrayList<String[]> tags4pieChart = new ReportGenerator(getActivity(), new_list, pre_date, curr_date)
                    .pieChartGeneratorBardasht_parent(5);

            if (tags4pieChart != null && tags4pieChart.size() > 2) {
                PieChart pie_c = (PieChart)v.findViewById(R.id.pieChartB);
                reportUtils.setupPieChart(v.getContext(),pie_c, tags4pieChart, type);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Same steps as create_PieChartB, but for pieChartV with pieChartGeneratorVariz_parent and
     * chart types 2 and 4.
     */
    private int create_PieChartV(View v, String[][] t_filter) {
        int type;
        String curr_date;
        String pre_date;
        if(t_filter == null)
            type = 2;
        else
            type = 4;

        if(t_filter == null || t_filter.length < 5) {
            curr_date = ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString());
            pre_date = ncUtils.cleanDate(reportUtils.getPreviousDate(curr_date, 30));

            t_filter = new String[][]{null, null, null, {pre_date, curr_date}, null};
        }else{
            pre_date = ncUtils.cleanDate(t_filter[3][0]);
            curr_date = ncUtils.cleanDate(t_filter[3][1]);
        }


        ArrayList<TransItem> new_list = getTransList(v.getContext(), 0, -1, t_filter, acc_list);
        if(new_list != null && new_list.size() > 0){

            ArrayList<String[]> tags4pieChart = new ReportGenerator(getActivity(), new_list, pre_date, curr_date)
                    .pieChartGeneratorVariz_parent(5);


                if(tags4pieChart != null && tags4pieChart.size() > 2) {
                    PieChart pie_c = (PieChart) v.findViewById(R.id.pieChartV);
                    reportUtils.setupPieChart(v.getContext(),pie_c, tags4pieChart, type);
                    return 1;
                }

        }
        return 0;
    }

    /**
     * Called only when neither pie chart was drawn. It fills chart_comb with setupCashChart over
     * the period and sets its no-data text, color and font; it returns 1 for any non-empty row
     * list and 0 otherwise.
     */
    private int create_PieChartCash(View v, String[][] t_filter) {
        String curr_date;
        String pre_date;

        if(t_filter == null || t_filter.length < 5) {
            curr_date = ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString());
            pre_date = ncUtils.cleanDate(reportUtils.getPreviousDate(curr_date, 30));
            t_filter = new String[][]{null, null, null, {pre_date, curr_date}, null};
        }else{
            pre_date = ncUtils.cleanDate(t_filter[3][0]);
            curr_date = ncUtils.cleanDate(t_filter[3][1]);
        }
        ArrayList<TransItem> new_list = getTransList(v.getContext(), 0, -1, t_filter, acc_list);
        if(new_list != null && new_list.size() > 0){
            CombinedChart c_chart = (CombinedChart) v.findViewById(R.id.chart_comb);
            reportUtils.setupCashChart(v.getContext(), c_chart, new_list, pre_date, curr_date);
            c_chart.setNoDataTextColor(reportUtils.getColorWrapper(v.getContext(),R.color.colorFontDark));
            c_chart.setNoDataText(getString(R.string.ReportChartNoDataText));
            c_chart.setNoDataTextTypeface(Typeface.createFromAsset(v.getContext().getAssets(),getString(R.string.VazirFontResourcePath)));
            return 1;
        }
        return 0;
    }

    /**
     * Builds the chart pages and returns their views for AdopterChart in the order B, V, or the
     * cash page alone when no pie was drawn. All pages are hidden first and each is shown only if
     * filled; pc1 1 and pc2 0 returns [lay_piePageB]. When nothing is drawn, lay_pieChart is
     * hidden and null is returned.
     */
    private View[] configCharts(View v, String[][] tF){
        int pc1 = create_PieChartB(v, tF);
        int pc2 = create_PieChartV(v, tF);


        v.findViewById(R.id.lay_piePageB).setVisibility(View.GONE);
        v.findViewById(R.id.lay_piePageV).setVisibility(View.GONE);
        v.findViewById(R.id.lay_piePageCash).setVisibility(View.GONE);
        v.findViewById(R.id.lay_pieChart).setVisibility(View.VISIBLE);
        ArrayList<Integer> view_list = new ArrayList<>();
        if(pc1 == 0 && pc2 == 0){
            int pc3 = create_PieChartCash(v, tF);
            if(pc3 == 0)
                v.findViewById(R.id.lay_pieChart).setVisibility(View.GONE);
            else {
                v.findViewById(R.id.lay_piePageCash).setVisibility(View.VISIBLE);
                view_list.add(R.id.lay_piePageCash);
            }
        }else {
            if (pc1 == 1) {
                v.findViewById(R.id.lay_piePageB).setVisibility(View.VISIBLE);
                view_list.add(R.id.lay_piePageB);
            }
            if (pc2 == 1) {
                v.findViewById(R.id.lay_piePageV).setVisibility(View.VISIBLE);
                view_list.add(R.id.lay_piePageV);
            }
        }
        View[] views = null;
        if(view_list.size() > 0){
            views = new View[view_list.size()];
            for(int i = 0; i < view_list.size(); i++){
                views[i] = v.findViewById(view_list.get(i));
            }
        }

        return views;
    }

    /**
     * Reads every transaction row from startI on (getTransAll gets -1) and keeps rows that belong
     * to one of acclist's accounts. next_trans_index counts each raw row read, kept or not: with
     * startI 0, if the row at index 40 lifts the list above count, it ends at 41. The returned
     * list holds at most count + 1 items.
     */
    public ArrayList<TransItem> getTrans(int startI, int count, ArrayList<AccItem> acclist) {
        DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TransactionDb();
        String[][] res = tDb.getTransAll(startI, -1);
        ArrayList<TransItem> trans_list = new ArrayList<TransItem>();
        next_trans_index = startI;
        if(res != null && res.length > 0) {
            for (String[] S_trans_list_item : res) {
                next_trans_index++;
                //Check Sahheb Exist
                boolean flag = false;
                for (int i = 0; i < acclist.size(); i++) {
                    try {
                        // Column 12 is matched against ncid first; column 2 matches nsid only when
                        // nsid is not "-1", "" or "null".
                        if (acclist.get(i).ncid.equals(S_trans_list_item[12])) {
                            flag = true;
                            break;
                        } else if (acclist.get(i).nsid.equals(S_trans_list_item[2]) && !acclist.get(i).nsid.equals("-1") && !acclist.get(i).nsid.equals("") && !acclist.get(i).nsid.equals("null")) {
                            flag = true;
                            break;
                        }
                    }catch (Exception e){
                        // A failing comparison for one account is logged, and the row is still
                        // checked against the remaining accounts.
                        Tracker mTracker1 = AnalyzaAPP.getDefaultTracker(getContext());
                        mTracker1.send(new HitBuilders.ExceptionBuilder().setDescription("Crashed On Page "+screenName+" on getTrans : " + ncUtils.getStackTrace(e)).build());
                    }
                }
                if (flag) {
                    // Columns 0, 1, 12 and 2 to 10 go to TransItem in that order, and column 13 is
                    // turned into a list by getArrListFromStr.
                    trans_list.add(new TransItem(S_trans_list_item[0], S_trans_list_item[1], S_trans_list_item[12], S_trans_list_item[2], S_trans_list_item[3], S_trans_list_item[4], S_trans_list_item[5], S_trans_list_item[6], S_trans_list_item[7], S_trans_list_item[8], S_trans_list_item[9], S_trans_list_item[10], ncUtils.getArrListFromStr(S_trans_list_item[13])));
                    if (trans_list.size() > count)
                        return trans_list;
                }
            }
        }
        return trans_list;
    }

    /**
     * Runs getTransFilter with filter entries 0 to 4 and returns the rows of the shown accounts,
     * using getTrans's matching without its per-account catch. A null filter, or one with fewer
     * than 5 entries, gives an empty list without a query. count limits the raw rows checked from
     * startI, with -1 meaning all: startI 0 and count 10 checks rows 0 to 9 however many match.
     */
    public ArrayList<TransItem> getTransList(Context ctx, int startI, int count, String[][] filter, ArrayList<AccItem> acclist) {
        ArrayList<TransItem> trans_list = new ArrayList<TransItem>();
        if(filter == null || filter.length < 5)
            return trans_list;

        DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TransactionDb();
        String[][] res = tDb.getTransFilter(filter[0], filter[1], filter[2], filter[3], filter[4]);

        if(res != null && res.length > 0) {

            if(count == -1)
                count = res.length;

            for (int i = startI; i < startI+count && i < res.length; i++) {
                //Check Sahheb Exist
                String[] S_trans_list_item = res[i];
                boolean flag = false;
                for (int j = 0; j < acclist.size(); j++) {
                    if (acclist.get(j).ncid.equals(S_trans_list_item[12])) {
                        flag = true;
                        break;
                    } else if (acclist.get(j).nsid.equals(S_trans_list_item[2]) && !acclist.get(j).nsid.equals("-1") && !acclist.get(j).nsid.equals("") && !acclist.get(j).nsid.equals("null")) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    trans_list.add(new TransItem(S_trans_list_item[0], S_trans_list_item[1], S_trans_list_item[12], S_trans_list_item[2], S_trans_list_item[3], S_trans_list_item[4], S_trans_list_item[5], S_trans_list_item[6], S_trans_list_item[7], S_trans_list_item[8], S_trans_list_item[9], S_trans_list_item[10], ncUtils.getArrListFromStr(S_trans_list_item[13])));
                }
            }
        }
        return trans_list;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private Runnable loadMoreListItems = new Runnable() {
        @Override
        public void run() {
            // loading is set on the UI thread before this starts, so no two pages load at once.
            if (!onFilter) {
                // The offset counts raw database rows before account matching, not matched items.
                // Each page starts at the raw row after the last one read by the previous page.
                new_trans_list = getTrans(load_index, 50, acc_list);
            }
            // The hop to the UI thread also happens while filtered, so returnRes still clears
            // loading.
            getActivity().runOnUiThread(returnRes);
        }
    };

    /**
     * On the UI thread it merges the page into the adapter under the lock, moves load_index on and
     * clears loading last, so the next scroll can start another page. A null page, as while
     * filtered, only clears the flag.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                if (new_trans_list != null) {
                    synchronized (tr_adopter_lock) {
                        tr_adopterA.Add2List(new_trans_list);
                        tr_adopterA.notifyDataSetChanged();
                    }
                    load_index = next_trans_index;
                    new_trans_list = null;
                }
                loading = false;
            }
        }
    };

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
