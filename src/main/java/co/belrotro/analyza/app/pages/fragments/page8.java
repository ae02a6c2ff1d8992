/*
 * Shows a cash-flow report for the transactions and date range given to newInstance. reportUtils
 * fills a combined chart, and ReportGenerator builds up to ten tag report cards that a
 * RecyclerView lists. The last card is also read as a summary: its withdrawal and deposit sums
 * fill the header, converted with getTomanFromRial and formatted with getMoneyFromInt, and its
 * change percentages are written with an arrow and a colour. A drop in deposits is coloured as a
 * minus while a drop in withdrawals is coloured as a plus, and the two rises are coloured the
 * other way round.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belrotro.analyza.app.Helper.AdopterReportCard;
import co.belrotro.analyza.app.Helper.ReportGenerator;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.ReportCardItem;
import co.belrotro.analyza.app.structures.TransItem;

import com.github.mikephil.charting.charts.CombinedChart;

import java.util.ArrayList;

/**
 * Fragment whose data is only set through newInstance; the default constructor leaves trans_list
 * and the dates null.
 */
public class page8 extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Transactions and the start and end date strings shared by the chart setup and the report
     * generator.
     */
    ArrayList<TransItem> trans_list;
    String st_date,ed_date;

    public page8() { }

    /**
     * Context.getColor exists only from API 23 (M), so older devices fall back to the deprecated
     * Resources.getColor.
     */
    @SuppressWarnings("deprecation") private static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public static page8 newInstance(ArrayList<TransItem> trans_list, String st_date, String ed_date) {
        page8 fragment = new page8();
        fragment.trans_list=trans_list;
        fragment.st_date=st_date;
        fragment.ed_date=ed_date;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view= inflater.inflate(R.layout.fragment_page8, container, false);
        // Style 1 goes on the labels and units, style 2 on the money amounts.
        ncUtils.setUpFont(view, 1,new int[]{R.id.textView40,R.id.textView41,R.id.txt_unit_b,R.id.txt_unit_v},null,null);
        ncUtils.setUpFont(view, 2,new int[]{R.id.txt_money_b,R.id.txt_money_v},null,null);
        view.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);


        CombinedChart c_chart=(CombinedChart) view.findViewById(R.id.chart_comb);
        // The chart and the cards are both built from the same transactions and date range.
        reportUtils.setupCashChart(view.getContext(), c_chart, this.trans_list, st_date, ed_date);

        // Requests cards with a limit of ten tags.
        ArrayList<ReportCardItem> rep_list = new ReportGenerator(getActivity(), this.trans_list, st_date, ed_date).generateTagCards(10);


        // The no-data colour, text and font shown when the chart has nothing to draw.
        c_chart.setNoDataTextColor(getColorWrapper(view.getContext(), R.color.colorFontDark));
        c_chart.setNoDataText(getString(R.string.ReportChartNoDataText));
        c_chart.setNoDataTextTypeface(Typeface.createFromAsset(view.getContext().getAssets(),getString(R.string.VazirFontResourcePath)));


        // Relies on generateTagCards returning at least one card; the last card supplies both the
        // header sums and the change percentages below.
        ReportCardItem non_tag_report_card=rep_list.get(rep_list.size()-1);
        // Index 0 holds the withdrawal sum and index 1 the deposit sum, matching txt_money_b and
        // txt_money_v.
        long[] vals= new long[]{non_tag_report_card.trBardashtSumAmnt, non_tag_report_card.trVarizSumAmnt};
        if(vals!=null && vals.length==2){

            // Show the withdrawal and deposit sums in the header
            ((TextView)view.findViewById(R.id.txt_money_b)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(vals[0]),getContext())));
            ((TextView)view.findViewById(R.id.txt_money_v)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(vals[1]),getContext())));
            view.findViewById(R.id.lay_filter_vbSum_content).setVisibility(View.VISIBLE);
        }
        else {
            view.findViewById(R.id.lay_filter_vbSum_content).setVisibility(View.GONE);
        }


        // Then go for cards

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Cards are stacked vertically.
        llm.setOrientation(LinearLayoutManager.VERTICAL);


        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(llm);
        // The list's size does not depend on its adapter content.
        recyclerView.setHasFixedSize(true);
        // With no cards the list is hidden instead of getting an adapter.
        if(rep_list.size()>0) {
            AdopterReportCard cards_adopter = new AdopterReportCard((AppCompatActivity) getActivity(), rep_list);
            recyclerView.setAdapter(cards_adopter);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else recyclerView.setVisibility(View.GONE);


        // Fonts for the two change-percentage labels.
        ncUtils.setUpFont(view, 1, new int[]{
                R.id.textViewFragmentPage8NoneTagReportCardDetailVarizAmntChange,
                R.id.textViewFragmentPage8NoneTagReportCardDetailBardashtAmntChange},null,null);
        // Deposit change: negative uses the minus colour and the down-arrow string, positive the
        // plus colour and the up-arrow string, and zero shows the zero-change text. For -12 the
        // label is built from the open-parenthesis string, "-12", then the percent-sign, space,
        // down-arrow and close-parenthesis strings.
        if(non_tag_report_card.trVarizSumAmntChangePercent<0){
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailVarizAmntChange)).setTextColor(getColorWrapper(getContext(),R.color.colorMinusTrans));
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailVarizAmntChange)).setText(
                    getString(R.string.AdopterReportCardOpenParantheseText)
                    + String.valueOf(non_tag_report_card.trVarizSumAmntChangePercent)
                    + getString(R.string.AdopterReportCardPercentSignText)+ getString(R.string.AdopterReportCardSpaceSignText)+ getString(R.string.AdopterReportCardDownArrowSignText)
                    + getString(R.string.AdopterReportCardCloseParantheseSignText));
        }
        else if(non_tag_report_card.trVarizSumAmntChangePercent>0){
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailVarizAmntChange)).setTextColor(getColorWrapper(getContext(),R.color.colorPlusTrans));
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailVarizAmntChange)).setText(
                    getString(R.string.AdopterReportCardOpenParantheseText)
                            + String.valueOf(non_tag_report_card.trVarizSumAmntChangePercent)
                            + getString(R.string.AdopterReportCardPercentSignText)+ getString(R.string.AdopterReportCardSpaceSignText)+ getString(R.string.AdopterReportCardUpArrowSignText)
                            + getString(R.string.AdopterReportCardCloseParantheseSignText));
        }
        else {
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailVarizAmntChange)).setTextColor(getColorWrapper(getContext(),R.color.colorFontDark));
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailVarizAmntChange)).setText(getString(R.string.AdopterReportCard_ZeroPercentChangeText));
        }

        // Withdrawal change uses the same text layout as deposits but swaps the colours: a
        // decrease gets the plus colour and an increase the minus colour.
        if(non_tag_report_card.trBardashtSumAmntChangePercent<0){
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailBardashtAmntChange)).setTextColor(getColorWrapper(getContext(),R.color.colorPlusTrans));
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailBardashtAmntChange)).setText(
                    getString(R.string.AdopterReportCardOpenParantheseText)
                            + String.valueOf(non_tag_report_card.trBardashtSumAmntChangePercent)
                            + getString(R.string.AdopterReportCardPercentSignText)+ getString(R.string.AdopterReportCardSpaceSignText)+ getString(R.string.AdopterReportCardDownArrowSignText)
                            + getString(R.string.AdopterReportCardCloseParantheseSignText));
        }
        else if(non_tag_report_card.trBardashtSumAmntChangePercent>0){
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailBardashtAmntChange)).setTextColor(getColorWrapper(getContext(),R.color.colorMinusTrans));
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailBardashtAmntChange)).setText(
                    getString(R.string.AdopterReportCardOpenParantheseText)
                            + String.valueOf(non_tag_report_card.trBardashtSumAmntChangePercent)
                            + getString(R.string.AdopterReportCardPercentSignText)+ getString(R.string.AdopterReportCardSpaceSignText)+ getString(R.string.AdopterReportCardUpArrowSignText)
                            + getString(R.string.AdopterReportCardCloseParantheseSignText));
        }
        else {
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailBardashtAmntChange)).setTextColor(getColorWrapper(getContext(),R.color.colorFontDark));
            ((TextView) view.findViewById(R.id.textViewFragmentPage8NoneTagReportCardDetailBardashtAmntChange)).setText(getString(R.string.AdopterReportCard_ZeroPercentChangeText));
        }

        return view;
    }

    /**
     * Forwards a URI to the listener if one is set; nothing in this fragment assigns mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
