/*
 * Shows spending patterns for the active accounts: onCreateView picks a date window, loads
 * matching transactions through getTransFromDatePeriod and getTransList, and hands them to
 * FinPatGen on a background thread. While that worker runs, showProgressPat is on screen. The
 * worker then posts one of two results to the UI thread: a grid of pattern cards with expense and
 * income totals and a pie chart, or the not-enough-data panel with progress toward a threshold of
 * 40. showProgressPat, showNotEnough and showMainPatternView switch the same four views, so the
 * screen is always in exactly one of these three states. global_finPatCards is written on the
 * worker thread and read by the UI runnable it posts.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Helper.AdopterChart;
import co.belrotro.analyza.app.Helper.AdopterFinPatCard;
import co.belrotro.analyza.app.Helper.FinPatGen;
import co.belrotro.analyza.app.Helper.FinRepGen;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.FinPatCard;
import co.belrotro.analyza.app.structures.TransItem;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class pageFinPat extends Fragment {

    /**
     * Stays null until a worker run reaches a progress of 40 or more. It is assigned on the
     * background thread and only read inside the runnable posted afterwards.
     */
    private ArrayList<FinPatCard> global_finPatCards;
    /**
     * Set in onCreate, which runs before onCreateView in the fragment lifecycle, so the click
     * listeners can use it without a null check.
     */
    private Tracker mTracker;
    String screenName = "FragmentPage Financial Pattern";


    public pageFinPat() {
        // Required empty public constructor
    }

    @SuppressWarnings("deprecation")
    private static int getColorWrapper(Context context, int id) {
        // Context.getColor exists only from API 23 (M). Older devices fall back to the Resources
        // lookup, whose deprecation warning the annotation suppresses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment pageFinPat.
     */
    public static pageFinPat newInstance() {
        pageFinPat fragment = new pageFinPat();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Each creation of the fragment records one screen view under screenName.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        // Set screen name.
        mTracker.setScreenName(screenName);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_page_fin_pat, container, false);
        // The two calls differ only in the second argument, so each group of text view ids gets
        // its own font setup.
        ncUtils.setUpFont(v, 1, new int[]{R.id.textView40, R.id.textView41, R.id.txt_unit_b, R.id.txt_unit_v, R.id.textViewPercent}, null, null);
        ncUtils.setUpFont(v, 2, new int[]{R.id.textView12, R.id.txt_money_b, R.id.txt_money_v, R.id.textViewNotEnoughTags}, null, null);

        v.findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Info").setAction("Hint Information icon pressed").build());
                // The empty tag means the dialog is shown without a name to look it up by later.
                HintInfoDialog.newInstance(getString(R.string.pageFinPatHintInfoText)).show(getFragmentManager(), "");
            }
        });

        v.findViewById(R.id.imageView15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Info").setAction("Pattern info pressed").build());
                HintInfoDialog.newInstance(getString(R.string.pageFinPatHintInfoTextM)).show(getFragmentManager(), "");
            }
        });

        // toDate is the last day of the previous month, so the current, unfinished month is always
        // excluded. fromDate goes back 150 days (5 * 30) and snaps to the first of that month, so
        // the window covers about five whole months.
        String toDate = ncUtils.getLastDateOfLastManth(ncUtils.getCurrentDateShamsiString());
        String fromDate = ncUtils.getFirstDayOfTheMonth(reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(), 5 * 30));

        //M:Premium
        if (AnalyzaAPP.getAppMAn(getContext()).getPremiumMAn().isPremium().equals("0")) {
            // When isPremium returns "0", the start moves to the first of the month 31 days back.
            // This usually leaves just the previous month in the window.
            fromDate = ncUtils.getFirstDayOfTheMonth(reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(), 31));
        }

        final ArrayList<TransItem> new_list = getTransFromDatePeriod(getContext(), fromDate, toDate);
        // With no transactions in the window, the worker is skipped and the else branch shows the
        // empty state with a 0% label.
        if (new_list != null && new_list.size() > 0) {
            // The progress layout stays up until a posted runnable switches to one of the other
            // two states.
            showProgressPat( v);

            // FinPatGen and the adapter are built off the main thread. Every view change inside
            // goes through runOnUiThread. The getActivity checks skip the work once the fragment
            // is detached.
            ncUtils.executeOnBackground("finPat_worker", new Runnable() {
                @Override
                public void run() {
                    // The fragment may already be detached when the worker starts. Without an
                    // activity there is no context for FinPatGen and nowhere to post UI work.
                    final FragmentActivity activity = getActivity();
                    if (activity == null)
                        return;
                    final FinPatGen m_Fin = new FinPatGen(activity, new_list);
                    final int progress = m_Fin.monthValidationProgress();
                    // 40 is the threshold for enough data. Below it, the bar's max is set to 40
                    // and the label shows the share reached. For example, progress 30 gives 30 /
                    // 40 * 100 = 75, shown as "75%".
                    if (progress >= 40) {
                        global_finPatCards = m_Fin.getFinPatCards();
                        if (global_finPatCards != null && global_finPatCards.size() > 0) {
                            // The adapter is built on the worker thread; only attaching it to the
                            // RecyclerView is posted to the UI thread.
                            final AdopterFinPatCard adopterFinPatCard = new AdopterFinPatCard(activity, getFragmentManager(), global_finPatCards);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This check runs again because the fragment can detach
                                    // between posting and running. Without it, getActivity and
                                    // getContext below would return null.
                                    if (getActivity() == null)
                                        return;

                                    GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
                                    RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
                                    recyclerView.setLayoutManager(glm);
                                    recyclerView.setAdapter(adopterFinPatCard);

                                    // The two sums go through getTomanFromRial before money
                                    // formatting, so the labels show converted amounts rather than
                                    // the raw sums.
                                    long vv1 = m_Fin.getValidatedMonthsExpenseSum();
                                    long vv2 = m_Fin.getValidatedMonthsIncomeSum();

                                    ((TextView) v.findViewById(R.id.txt_money_b)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(vv1), getContext())));
                                    ((TextView) v.findViewById(R.id.txt_money_v)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(vv2), getContext())));

                                    ((TextView) v.findViewById(R.id.txt_money_b)).setTextSize(16);
                                    ((TextView) v.findViewById(R.id.txt_money_v)).setTextSize(16);

                                    // Pie data is derived from the same cards as the grid.
                                    // configView draws the chart and returns the page views for
                                    // the ViewPager adapter.
                                    ArrayList<String[]> parantChartItem = FinRepGen.getParentsPieChartDataS(global_finPatCards);
                                    View[] view_list = configView(v, parantChartItem);

                                    AdopterChart chartAdopter = new AdopterChart(view_list);
                                    ((ViewPager) v.findViewById(R.id.pagerPie)).setAdapter(chartAdopter);

                                    // The main view is shown only after the grid, totals and chart
                                    // are filled, so no half-filled state is ever visible.
                                    showMainPatternView(v);
                                }
                            });
                        } else {
                            //Summary Not Created !
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNotEnough(v);
                                }
                            });
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotEnough(v);

                                ((ProgressBar) v.findViewById(R.id.progressBar2)).setMax(40);
                                ((ProgressBar) v.findViewById(R.id.progressBar2)).setProgress(progress);
                                ((TextView) v.findViewById(R.id.textViewPercent)).setText(String.valueOf((int) (((double) progress / 40) * 100)) + "%");

                            }
                        });

                    }
                }
            });
        } else {

            (v.findViewById(R.id.recyclerView)).setVisibility(View.GONE);
            // The bar is set to 1 out of 40, while the label still reads "0 %".
            showNotEnough(v);
            ((ProgressBar) v.findViewById(R.id.progressBar2)).setMax(40);
            ((ProgressBar) v.findViewById(R.id.progressBar2)).setProgress(1);

            ((TextView) v.findViewById(R.id.textViewPercent)).setText("0 %");

        }

        return v;
    }

    public void onButtonPressed(Uri uri) {
    }


    /**
     * Shown while the worker runs: every result view is hidden, including app_bar.
     */
    public void showProgressPat(View v){

        v.findViewById(R.id.lay_inProgress).setVisibility(View.VISIBLE);
        v.findViewById(R.id.lay_notEnoughData).setVisibility(View.GONE);
        v.findViewById(R.id.recyclerView).setVisibility(View.GONE);
        v.findViewById(R.id.app_bar).setVisibility(View.GONE);

    }
    /**
     * Used both for an empty window and for a worker result below the threshold or with no cards.
     * app_bar stays hidden here too.
     */
    public void showNotEnough(View v){
        v.findViewById(R.id.lay_notEnoughData).setVisibility(View.VISIBLE);
        v.findViewById(R.id.lay_inProgress).setVisibility(View.GONE);
        v.findViewById(R.id.recyclerView).setVisibility(View.GONE);
        v.findViewById(R.id.app_bar).setVisibility(View.GONE);

    }

    /**
     * This is the only state that makes app_bar and the card grid visible.
     */
    public void showMainPatternView(View v){
        v.findViewById(R.id.lay_inProgress).setVisibility(View.GONE);
        v.findViewById(R.id.lay_notEnoughData).setVisibility(View.GONE);
        v.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
        v.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);

    }


    /**
     * Only slot 3 of the five-slot filter is set, holding the cleaned from and to dates; the other
     * slots are null. A count of -1 requests every matching row, kept only for the active
     * accounts.
     */
    public ArrayList<TransItem> getTransFromDatePeriod(Context ctx, String fromDate, String toDate) {


        return getTransList(ctx, 0, -1, new String[][]{null, null, null, new String[]{ncUtils.cleanDate(fromDate), ncUtils.cleanDate(toDate)}, null}, AnalyzaAPP.getAppMAn(ctx).getActiveAccList());

    }

    /**
     * Returns an empty list, never null, when the filter has fewer than five slots or the query
     * finds nothing. Rows are read from startI for count entries, capped at the result length.
     */
    public ArrayList<TransItem> getTransList(Context ctx, int startI, int count, String[][] filter, final ArrayList<AccItem> acclist) {
        ArrayList<TransItem> trans_list = new ArrayList<>();

        if (filter != null && filter.length >= 5) {
            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TransactionDb();
            String[][] res = tDb.getTransFilter(filter[0], filter[1], filter[2], filter[3], filter[4]);
            if (res != null && res.length > 0) {
                // -1 means "all rows from startI". For example, with 10 rows, startI 0 and count
                // -1, indices 0 to 9 are read. With 8 rows, startI 5 and count 10, the loop stops
                // at index 7.
                if (count == -1) count = res.length;
                for (int i = startI; i < startI + count && i < res.length; i++) {
                    String[] S_trans_list_item = res[i];

                    boolean flag = false;
                    for (int j = 0; j < acclist.size(); j++) {
                        // && binds tighter than ||. A row matches when column 12 equals the
                        // account's ncid. It also matches when column 2 equals nsid, but only if
                        // that nsid is not "-1", "" or "null". The nsid exclusions never block an
                        // ncid match.
                        if (acclist.get(j).ncid.equals(S_trans_list_item[12]) || acclist.get(j).nsid.equals(S_trans_list_item[2]) && !acclist.get(j).nsid.equals("-1") && !acclist.get(j).nsid.equals("") && !acclist.get(j).nsid.equals("null")) {
                            // One matching account is enough, so the scan stops at the first
                            // match.
                            flag = true;
                            break;
                        }

                    }
                    if (flag) {
                        // Column 12 is passed third, between columns 1 and 2. Column 13 is parsed
                        // into a list by getArrListFromStr.
                        trans_list.add(new TransItem(S_trans_list_item[0], S_trans_list_item[1], S_trans_list_item[12], S_trans_list_item[2], S_trans_list_item[3], S_trans_list_item[4], S_trans_list_item[5], S_trans_list_item[6], S_trans_list_item[7], S_trans_list_item[8], S_trans_list_item[9], S_trans_list_item[10], ncUtils.getArrListFromStr(S_trans_list_item[13])));
                    }
                }
            }
        }

        return trans_list;
    }


    /**
     * Returns 1 after the pie chart in pieChartB is configured, and 0 when there is no chart data,
     * leaving the chart untouched.
     */
    private int create_PieChartS(View v, ArrayList<String[]> parantChartItem) {
        Context ctx = v.getContext();
        int stat = 0;     //1 chart    0 hide

        if (parantChartItem != null && parantChartItem.size() > 0) {
            PieChart pie_c = ((PieChart) v.findViewById(R.id.pieChartB));
            reportUtils.setupPieChart(ctx, pie_c, parantChartItem, 5);
            stat = 1;
        }
        return stat;
    }


    /**
     * Hides both pie pages first, then shows page B only when a chart was drawn. It returns the
     * visible page views for the ViewPager, or null when there is no data. lay_piePageV is never
     * made visible here.
     */
    private View[] configView(View v, ArrayList<String[]> parantChartItem) {


        int pc1 = create_PieChartS(v, parantChartItem);

        v.findViewById(R.id.lay_piePageB).setVisibility(View.GONE);
        v.findViewById(R.id.lay_piePageV).setVisibility(View.GONE);
        v.findViewById(R.id.lay_pieChart).setVisibility(View.VISIBLE);

        ArrayList<Integer> view_list = new ArrayList<>();
        if (pc1 == 0) {
            // With no chart data, the whole pie section is hidden and view_list stays empty, so
            // null is returned.
            v.findViewById(R.id.lay_pieChart).setVisibility(View.GONE);//no data
        } else if (pc1 == 1) {
            v.findViewById(R.id.lay_piePageB).setVisibility(View.VISIBLE);
            view_list.add(R.id.lay_piePageB);
        }

        View[] views = null;
        if (view_list.size() > 0) {
            views = new View[view_list.size()];
            for (int i = 0; i < view_list.size(); i++) {
                views[i] = v.findViewById(view_list.get(i));
            }

        }


        return views;


    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
