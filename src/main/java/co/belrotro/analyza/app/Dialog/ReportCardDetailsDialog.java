/*
 * Shows the details of one ReportCardItem in a dialog: tag name and icon, the total amount with
 * its change, the transaction count with its change, the largest and smallest transactions, the
 * mean-amount difference and the mean daily usage. newInstance places the item in a field that
 * onCreateView reads throughout, so it has to be set before the view is built. Colours come from
 * getColorWrapper. Rows with no data or zero values are set to GONE, and tapping the largest or
 * smallest row opens TransactionShowDetailsDialog for that transaction. The OK button dismisses
 * the dialog.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.ReportCardItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ReportCardDetailsDialog extends DialogFragment
{
    /**
     * Context.getColor exists only from API 23 (M). Older devices fall back to Resources.getColor,
     * so callers get the same colour int on any version.
     */
    private static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    String screenName = "Dialog ReportCardDetails";
    private Tracker mTracker;

    /**
     * Set only by newInstance and read by every section of onCreateView, which dereferences it
     * without a null check.
     */
    ReportCardItem reportCardItem;


    /**
     * Builds the dialog and stores the item on it directly. Nothing is put in the fragment
     * arguments.
     */
    public static ReportCardDetailsDialog newInstance(final ReportCardItem input_reportCardItem)
    {
        ReportCardDetailsDialog rCD = new ReportCardDetailsDialog();
        rCD.reportCardItem = input_reportCardItem;
        return rCD;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sends a screen-view hit under screenName each time onCreate runs.
        Tracker tracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker = tracker;
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the window to full width with wrapped height. This runs only when getDialog()
        // and its window are both non-null.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_report_card_detail, container);

        // These ids and the button id are passed to ncUtils.setUpFont together. A new text view in
        // this layout needs its id added here to receive the same treatment.
        int[] textViewsResourceIDs = {R.id.textViewDialogReportCardDetailTagName,
                                      R.id.textViewDialogReportCardDetailTransAmntSumTitleText,
                                      R.id.textViewDialogReportCardDetailTransAmntChange,
                                      R.id.textViewDialogReportCardDetailTomanText,
                                      R.id.textViewDialogReportCardDetailTransAmnt,
                                      R.id.textViewDialogReportCardDetailTransNmbrTitleText,
                                      R.id.textViewDialogReportCardDetailTransNmbrChange,
                                      R.id.textViewDialogReportCardDetailTransNmbr,
                                      R.id.textViewDialogReportCardDetailBiggestTransTitleText,
                                      R.id.textViewDialogReportCardDetailBiggestTransDate,
                                      R.id.textViewDialogReportCardDetailBiggestTransAmount,
                                      R.id.textViewDialogReportCardDetailBiggestTransTomanText,
                                      R.id.textViewDialogReportCardDetailSmallestTransTitleText,
                                      R.id.textViewDialogReportCardDetailSmallestTransDate,
                                      R.id.textViewDialogReportCardDetailSmallestTransAmount,
                                      R.id.textViewDialogReportCardDetailSmallestTransTomanText,
                                      R.id.textViewDialogReportCardDetailTransactionsMeanAmountDifferencePercent,
                                      R.id.textViewDialogReportCardDetailTransactionsMeanAmountDifferenceTitle,
                                      R.id.textViewItemDialogReportCardDetailTagUsageMeanValue};
        int[] buttonsResourceIDs = {R.id.buttonDialogReportCardDetailOkButton};
        ncUtils.setUpFont(rootView, 1, textViewsResourceIDs, buttonsResourceIDs, null);

        // Requested in onCreateView because DialogFragment sets the dialog's content only after
        // this method returns, and window features must be requested before that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The OK button's only job is to dismiss this dialog.
        rootView.findViewById(R.id.buttonDialogReportCardDetailOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportCardDetailsDialog.this.dismiss();
            }
        });


        ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTagName)).setText(reportCardItem.tagName);
        // A null or empty tagIcon makes the icon INVISIBLE, so it still keeps its space in the
        // layout. Any other name is resolved to a drawable.
        if(reportCardItem.tagIcon != null)
        {
            if(reportCardItem.tagIcon.equals("")) rootView.findViewById(R.id.imageViewItemDialogReportCardDetail_TagIcon).setVisibility(View.INVISIBLE);
            else
            {
                int tagRes = ncUtils.tagIconResourceRslvr(reportCardItem.tagIcon);
                // A result of -1 from tagIconResourceRslvr leaves the image view as the layout
                // defines it. Any other value is shown and made VISIBLE.
                if(tagRes != -1)
                {
                    ((ImageView) rootView.findViewById(R.id.imageViewItemDialogReportCardDetail_TagIcon)).setImageResource(tagRes);
                    rootView.findViewById(R.id.imageViewItemDialogReportCardDetail_TagIcon).setVisibility(View.VISIBLE);
                }
            }
        }
        else rootView.findViewById(R.id.imageViewItemDialogReportCardDetail_TagIcon).setVisibility(View.INVISIBLE);


        // With no largest transaction the whole row is GONE. Otherwise the row gets a tap handler,
        // the formatted amount, a colour and the date.
        if(reportCardItem.maximumTransactionInThePeriod == null) rootView.findViewById(R.id.itemDialogReportCardDetailTableRowBiggestTrans).setVisibility(View.GONE);
        else
        {
            // The tap opens a TransactionShowDetailsDialog for the same transaction object through
            // this fragment's manager. This dialog stays open beneath it.
            rootView.findViewById(R.id.itemDialogReportCardDetailTableRowBiggestTrans).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    TransactionShowDetailsDialog.newInstance(reportCardItem.maximumTransactionInThePeriod).show(getFragmentManager(), "Dialog ShowBiggestTrans");
                }
            });

            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailBiggestTransAmount)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(reportCardItem.maximumTransactionInThePeriod.money, getContext())));

            // Type "1" colours the amount and its currency label with colorMinusTrans. Any other
            // type uses colorPlusTrans.
            if(reportCardItem.maximumTransactionInThePeriod.type.equals("1"))
            {
                rootView.findViewById(R.id.itemDialogReportCardDetailTableRowBiggestTrans).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailBiggestTransAmount)).setTextColor(getColorWrapper(getContext(), R.color.colorMinusTrans));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailBiggestTransTomanText)).setTextColor(getColorWrapper(getContext(), R.color.colorMinusTrans));
            }
            else
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailBiggestTransAmount)).setTextColor(getColorWrapper(getContext(), R.color.colorPlusTrans));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailBiggestTransTomanText)).setTextColor(getColorWrapper(getContext(), R.color.colorPlusTrans));
            }

            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailBiggestTransDate)).setText(reportCardItem.maximumTransactionInThePeriod.date);
        }


        // Same steps as the largest-transaction row. A null minimum hides the row; otherwise it
        // gets a tap handler, the amount, a colour and the date.
        if(reportCardItem.minimumTransactionInThePeriod == null) rootView.findViewById(R.id.itemDialogReportCardDetailTableRowSmallestTrans).setVisibility(View.GONE);
        else
        {
            // Opens the smallest transaction in its own details dialog on top of this one.
            rootView.findViewById(R.id.itemDialogReportCardDetailTableRowSmallestTrans).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    TransactionShowDetailsDialog.newInstance(reportCardItem.minimumTransactionInThePeriod).show(getFragmentManager(), "Dialog ShowSmallestTrans");
                }
            });

            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailSmallestTransAmount)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(reportCardItem.minimumTransactionInThePeriod.money, getContext())));

            // Type "1" uses the minus colour for the amount and its label, and other types use the
            // plus colour.
            if(reportCardItem.minimumTransactionInThePeriod.type.equals("1"))
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailSmallestTransAmount)).setTextColor(getColorWrapper(getContext(), R.color.colorMinusTrans));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailSmallestTransTomanText)).setTextColor(getColorWrapper(getContext(), R.color.colorMinusTrans));
            }
            else
            {
                rootView.findViewById(R.id.itemDialogReportCardDetailTableRowSmallestTrans).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailSmallestTransAmount)).setTextColor(getColorWrapper(getContext(), R.color.colorPlusTrans));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailSmallestTransTomanText)).setTextColor(getColorWrapper(getContext(), R.color.colorPlusTrans));
            }

            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailSmallestTransDate)).setText(reportCardItem.minimumTransactionInThePeriod.date);
        }


        // The sign of trSumAmnt picks the colour scheme. For example, -50000 takes the outcome
        // branch, and 0 takes the last branch with dark text. In every branch the amount goes
        // through String.valueOf, then getTomanFromRial, then getMoneyFromInt before it is
        // displayed.
        if(reportCardItem.trSumAmnt > 0) // It's income
        {
            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmnt)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(reportCardItem.trSumAmnt), getContext())));
            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmnt)).setTextColor(getColorWrapper(getContext(), R.color.colorPlusTrans));
            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTomanText)).setTextColor(getColorWrapper(getContext(), R.color.colorPlusTrans));

            // In the income branch the sign of transMeanAmntDiff picks the colour and arrow of the
            // change line. The number shown is trSumAmntChangePercent, followed by the percent,
            // space and arrow strings. A difference of exactly 0 shows the zero-change string in
            // dark text.
            if(reportCardItem.transMeanAmntDiff < 0)
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setTextColor(getColorWrapper(getContext(), R.color.colorMinusTrans));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setText(reportCardItem.trSumAmntChangePercent + getString(R.string.AdopterReportCardPercentSignText) + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardDownArrowSignText));
            }
            else if(reportCardItem.transMeanAmntDiff > 0)
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setTextColor(getColorWrapper(getContext(), R.color.colorPlusTrans));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setText(reportCardItem.trSumAmntChangePercent + getString(R.string.AdopterReportCardPercentSignText) + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardUpArrowSignText));
            }
            else
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setTextColor(getColorWrapper(getContext(), R.color.colorFontDark));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setText(getString(R.string.AdopterReportCard_ZeroPercentChangeText));
            }
        }
        else if(reportCardItem.trSumAmnt < 0) // It's outcome
        {
            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmnt)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(reportCardItem.trSumAmnt), getContext())));
            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTomanText)).setTextColor(getColorWrapper(getContext(), R.color.colorMinusTrans));
            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmnt)).setTextColor(getColorWrapper(getContext(), R.color.colorMinusTrans));

            // In the outcome branch the colours are the reverse of the income branch. A negative
            // transMeanAmntDiff gives the plus colour with a down arrow, and a positive one gives
            // the minus colour with an up arrow.
            if(reportCardItem.transMeanAmntDiff < 0)
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setTextColor(getColorWrapper(getContext(), R.color.colorPlusTrans));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setText(reportCardItem.trSumAmntChangePercent + getString(R.string.AdopterReportCardPercentSignText) + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardDownArrowSignText));
            }
            else if(reportCardItem.transMeanAmntDiff > 0)
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setTextColor(getColorWrapper(getContext(), R.color.colorMinusTrans));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setText(reportCardItem.trSumAmntChangePercent + getString(R.string.AdopterReportCardPercentSignText) + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardUpArrowSignText));
            }
            else
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setTextColor(getColorWrapper(getContext(), R.color.colorFontDark));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setText(getString(R.string.AdopterReportCard_ZeroPercentChangeText));
            }
        }
        else
        {
            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmnt)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(reportCardItem.trSumAmnt), getContext())));
            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTomanText)).setTextColor(getColorWrapper(getContext(), R.color.colorFontDark));
            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmnt)).setTextColor(getColorWrapper(getContext(), R.color.colorFontDark));

            // With a zero total the change line is always dark. Only the arrow still follows the
            // sign of transMeanAmntDiff.
            if(reportCardItem.transMeanAmntDiff < 0)
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setTextColor(getColorWrapper(getContext(), R.color.colorFontDark));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setText(reportCardItem.trSumAmntChangePercent + getString(R.string.AdopterReportCardPercentSignText) + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardDownArrowSignText));
            }
            else if(reportCardItem.transMeanAmntDiff > 0)
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setTextColor(getColorWrapper(getContext(), R.color.colorFontDark));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setText(reportCardItem.trSumAmntChangePercent + getString(R.string.AdopterReportCardPercentSignText) + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardUpArrowSignText));
            }
            else
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setTextColor(getColorWrapper(getContext(), R.color.colorFontDark));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransAmntChange)).setText(getString(R.string.AdopterReportCard_ZeroPercentChangeText));
                // The total-amount row is hidden only when trSumAmnt and transMeanAmntDiff are
                // both 0.
                rootView.findViewById(R.id.itemDialogReportCardDetailTableRowTransAmntSum).setVisibility(View.GONE);
            }
        }


        ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransNmbr)).setText(String.valueOf(reportCardItem.trCount));
        ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransNmbrChange)).setTextColor(getColorWrapper(getContext(), R.color.colorFontDark));
        // transCountDiff is cut to an int before both the test and the display. For example, 3.9
        // shows 3 with an up arrow, -2.5 shows -2 with a down arrow, and 0.7 becomes 0 and falls
        // through to the else branch. The text is wrapped in the open and close parenthesis
        // strings.
        if((int) (reportCardItem.transCountDiff) > 0) ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransNmbrChange)).setText(getString(R.string.AdopterReportCardOpenParantheseText) + (int) (reportCardItem.transCountDiff) + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardUpArrowSignText) + getString(R.string.AdopterReportCardCloseParantheseSignText));
        else if((int) (reportCardItem.transCountDiff) < 0) ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransNmbrChange)).setText(getString(R.string.AdopterReportCardOpenParantheseText) + (int) (reportCardItem.transCountDiff) + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardDownArrowSignText) + getString(R.string.AdopterReportCardCloseParantheseSignText));
        else
        {
            // When the truncated change is 0, the whole count row is hidden only if trCount is
            // also 0.
            if(reportCardItem.trCount == 0) rootView.findViewById(R.id.itemDialogReportCardDetailTableRowTransNmbr).setVisibility(View.GONE);
            // With a non-zero trCount the row stays, but the change text is hidden. The
            // zero-change string is still written into it below.
            rootView.findViewById(R.id.textViewDialogReportCardDetailTransNmbrChange).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransNmbrChange)).setText(getString(R.string.AdopterReportCard_ZeroPercentChangeText));
        }


        // A difference of exactly 0 hides the whole mean-difference layout. Any other value is
        // shown as a truncated percentage.
        if(reportCardItem.transMeanAmntDiff != 0)
        {
            // The value is multiplied by 100 and cut to an int. For example, 0.256 shows 25 with
            // the plus colour and an up arrow, and -0.128 shows -12 with the minus colour and a
            // down arrow. A value as small as 0.004 shows 0, yet still gets the up arrow.
            if(reportCardItem.transMeanAmntDiff < 0)
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransactionsMeanAmountDifferencePercent)).setTextColor(getColorWrapper(getContext(), R.color.colorMinusTrans));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransactionsMeanAmountDifferencePercent)).setText((int) (reportCardItem.transMeanAmntDiff * 100) + getString(R.string.AdopterReportCardPercentSignText) + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardDownArrowSignText));
            }
            else if(reportCardItem.transMeanAmntDiff > 0)
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransactionsMeanAmountDifferencePercent)).setTextColor(getColorWrapper(getContext(), R.color.colorPlusTrans));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransactionsMeanAmountDifferencePercent)).setText((int) (reportCardItem.transMeanAmntDiff * 100) + getString(R.string.AdopterReportCardPercentSignText) + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardUpArrowSignText));
            }
            else
            {
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransactionsMeanAmountDifferencePercent)).setTextColor(getColorWrapper(getContext(), R.color.colorFontDark));
                ((TextView) rootView.findViewById(R.id.textViewDialogReportCardDetailTransactionsMeanAmountDifferencePercent)).setText(getString(R.string.AdopterReportCard_ZeroPercentChangeText));
            }
        }
        else rootView.findViewById(R.id.layoutDialogReportCardDetailTransactionsMeanAmountDifferencePercent).setVisibility(View.GONE);


        // A positive trMeanDayUsageCount is shown between the before and after strings, separated
        // by space strings. Zero or a negative value hides linearLayouttagUsageMeanValue.
        if(reportCardItem.trMeanDayUsageCount > 0) ((TextView) rootView.findViewById(R.id.textViewItemDialogReportCardDetailTagUsageMeanValue)).setText(getString(R.string.AdopterReportCardTransUsageMeanPeriodBeforeText) + getString(R.string.AdopterReportCardSpaceSignText) + reportCardItem.trMeanDayUsageCount + getString(R.string.AdopterReportCardSpaceSignText) + getString(R.string.AdopterReportCardTransUsageMeanPeriodAfterText));
        else rootView.findViewById(R.id.linearLayouttagUsageMeanValue).setVisibility(View.GONE);


        // Everything returned here has already been filled in, because no later lifecycle method
        // in this class touches the views.
        return rootView;
    }
}
