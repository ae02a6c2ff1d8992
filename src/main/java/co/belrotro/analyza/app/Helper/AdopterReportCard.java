/*
 * Binds a list of ReportCardItem objects to RecyclerView rows. Each row comes from one layout that
 * holds both a tag card section and a no-tag card section. onCreateViewHolder inflates the row,
 * and the ViewHolder constructor looks up the child views and sets fonts and currency titles once
 * per holder. onBindViewHolder then uses the item's type to choose which section is visible and
 * fills it with signed, colored amounts, change figures and dates. Because holders are recycled,
 * each bind sets again the visibility, colors, texts and click listeners it relies on. Clicks open
 * hint dialogs, or a details dialog that also sends an analytics event, through the activity's
 * fragment manager.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Dialog.ReportCardDetailsDialog;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.ReportCardItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * The adapter owns no copy of the data: it reads the list handed to the constructor by position on
 * each count and bind, so it shows whatever that list holds at the time it is asked.
 */
@SuppressWarnings({"WeakerAccess"})
public class AdopterReportCard extends RecyclerView.Adapter<AdopterReportCard.ViewHolder> {

    // Members
    // Report Card Items List
    private ArrayList<ReportCardItem> reportCard_list = null;   // All ReportCard list will save here
    // Used for three things during binding: its support fragment manager shows the dialogs, its
    // getString supplies the sign, arrow and parenthesis pieces of the change texts, and its
    // application context is passed to the money conversion and color lookups. It must stay valid
    // for as long as rows can be bound or clicked.
    private AppCompatActivity act = null;   // This Activity which this AdopterReportCard Using in that
    // Google Analytics tracker
    private Tracker mTracker;

    // public AdopterReportCard Constructor to initialize all members
    public AdopterReportCard( AppCompatActivity input_act, ArrayList<ReportCardItem> input_reportCard_list ) {
        // initialize members
        this.act = input_act;
        // initialize AnalyzaAPP Tracker
        // [START Google Analytics tracker object]
        mTracker = AnalyzaAPP.getDefaultTracker( input_act.getApplicationContext() );
        // [END]
        // save reportCard_list when it isn't null
        if( input_reportCard_list != null ) {
            // A null list leaves the field null rather than making an empty list, so getItemCount
            // and getItem must both check for null. The list is kept by reference, so later
            // changes by the caller show up on the next bind.
            this.reportCard_list = input_reportCard_list;
        }
    }

    // Only delegates to the base class, so attaching adds no behavior of its own.
    @Override
    public void onAttachedToRecyclerView( RecyclerView recyclerView ) {
        super.onAttachedToRecyclerView( recyclerView );
    }

    @Override
    public int getItemCount() {
        // An absent list is reported as zero rows, so the RecyclerView never asks to bind a
        // position when the constructor got null.
        return reportCard_list != null ? reportCard_list.size() : 0;
    }

    public ReportCardItem getItem( int position ) {
        // A position outside 0..size-1 makes ArrayList.get throw IndexOutOfBoundsException. null
        // comes back only when there is no list at all, and onBindViewHolder then leaves the
        // holder's views as they were.
        return reportCard_list != null ? reportCard_list.get( position ) : null;
    }

    @Override
    public long getItemId( int position ) {
        // The id equals the adapter position, so an item gets a new id whenever items before it
        // are added or removed.
        return position;
    }

    // Inflating with attachToRoot false lets the parent supply layout params while leaving it to
    // the RecyclerView to add the row itself.
    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        //inflate view from xml
        View itemView = LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.item_tag_report_card, parent, false );
        //return itemView
        return new ViewHolder( itemView );
    }

    // The item is stored on the holder before anything else, because the details click listener
    // reads holder.reportCardItem when it is clicked, not when it is bound. A recycled holder
    // therefore opens details for its current item. Click listeners are set again on every bind,
    // which replaces any listener left by a previous item. Each branch below also sets again the
    // visibility and colors that another branch may have changed on this holder.
    @Override
    public void onBindViewHolder( final ViewHolder holder, int position ) {
        // Assign new Report Card object to this holder
        holder.reportCardItem = getItem( position );
        // get ReportCard value, if its not null
        if (holder.reportCardItem != null) {
            // check, if it's a ReportCard for a TAG
            if (holder.reportCardItem.type == ReportCardItem.TYPE_TAG) {
                // Set Hint Onclick Message
                holder.tagIcon_tag.setOnClickListener(new View.OnClickListener() {
                    // Each tag-section view gets a hint dialog that explains that field. The fixed
                    // tag string lets the fragment manager tell the shown dialogs apart.
                    @Override
                    public void onClick( View v ) {
                        HintInfoDialog.newInstance( "راهنمایی",
                                "تصویرِ مربوط به دسته‌بندی است." ).show( act.getSupportFragmentManager(), "Tag Icon Hint" );
                    }
                });
                // Tapping the tag name shows a hint that explains the card's category name.
                holder.tagName_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        HintInfoDialog.newInstance( "راهنمایی",
                                "نام دسته‌بندی کارت است." ).show( act.getSupportFragmentManager(), "Tag Name Hint" );
                    }
                });
                // Tapping the transaction count shows a hint about the number of transactions
                // found in this category for the chosen period.
                holder.transNmbr_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        HintInfoDialog.newInstance( "راهنمایی",
                                "این عدد، تعداد تراکنش‌های یافت شده در این دسته‌بندی و در مدت زمانی که شما تعیین کرده‌اید را نشان می‌دهد." ).show( act.getSupportFragmentManager(), "Trans Number Hint" );
                    }
                });
                // This hint states that the sum takes each transaction's sign into account, so an
                // equal deposit and withdrawal add up to zero. That is why trSumAmnt below can be
                // zero or negative even when trCount is positive.
                holder.transSumAmnt_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        HintInfoDialog.newInstance( "راهنمایی",
                                "این عدد، مقدار جمع تراکنش‌های یافت شده در این دسته‌بندی و در مدت زمانی که شما تعیین کرده‌اید را نشان می‌دهد. \n " +
                                        "این جمع، با در نظر گرفتن علامت تراکنش(واریز یا برداشت)، انجام شده. به این معنی که اگر هزار تومان واریز و هزار\u200c تومان برداشت داشته باشید، مجموعشان صفر می‌شود." ).
                                show( act.getSupportFragmentManager(), "Trans Sum Hint" );
                    }
                });
                // Tapping the count-change figure shows a hint saying it compares the transaction
                // count with the earlier period.
                holder.transNmbrChange_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        HintInfoDialog.newInstance( "راهنمایی",
                                "این عدد، میزان درصد تغییر تعداد تراکنش‌های یافت شده در این دسته‌بندی و در مدت زمانی که شما تعیین کرده‌اید را نسبت به گذشته\u200c نشان می‌دهد." ).show( act.getSupportFragmentManager(),
                                "Trans Number Change Hint" );
                    }
                });
                // Tapping the sum-change figure shows a hint saying it compares the summed amount
                // with the earlier period.
                holder.transSumAmntChange_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        HintInfoDialog.newInstance( "راهنمایی",
                                "این عدد، میزان درصد تغییراتِ مقدار جمع تراکنش‌های یافت شده در این دسته‌بندی و در مدت زمانی که شما تعیین کرده‌اید را نسبت به گذشته نشان می‌دهد." ).show( act.getSupportFragmentManager(),
                                "Trans Summation Change Hint" );

                    }
                });

                // assign right values to Views
                // check for TAG ReportCard
                // Main LinearLayout Background
                holder.mainLayout.setBackgroundResource( R.color.colorPrimaryBGLight );
                // sub LinearLayout-1 (tag part)
                // set tag name on related TextView
                holder.tagName_tag.setText( holder.reportCardItem.tagName );
                // The details dialog gets the item read from the holder at click time. The
                // analytics event is sent after the dialog is shown, with a fixed category and
                // action and no item data.
                holder.moreIcon_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        ReportCardDetailsDialog.newInstance( holder.reportCardItem ).
                                show( act.getSupportFragmentManager(), "ShowReportCardDetails" );
                        // [ Analytics ]
                        mTracker.send( new HitBuilders.EventBuilder()
                                .setCategory( "ReportCard" )
                                .setAction( "Show More Details Icon Pressed." )
                                .build() );
                    }
                });
                // sub LinearLayout-2 (trans part)
                if (holder.reportCardItem.tagIcon != null) {    // tag icon value not null
                    // An empty icon name hides the icon but keeps its space, because INVISIBLE,
                    // unlike GONE, still takes part in layout. A null name gets the same treatment
                    // in the outer else.
                    if (holder.reportCardItem.tagIcon.equals( "" )) { // tag icon value is empty
                        holder.tagIcon_tag.setVisibility( View.INVISIBLE );
                    } else {    // tag icon value is not null or empty
                        // The icon name is turned into a drawable resource id at bind time, so the
                        // visibility set below must be set again each time for recycled holders.
                        int tmpTagRes = ncUtils.tagIconResourceRslvr(holder.reportCardItem.tagIcon);
                        // -1 means no drawable matched the name. In that case the icon is made
                        // INVISIBLE, as for an empty name.
                        if( tmpTagRes != -1 ) {
                            // The image is set before the view is made visible, so a recycled
                            // holder never briefly shows the previous item's icon.
                            holder.tagIcon_tag.setImageResource( tmpTagRes );
                            holder.tagIcon_tag.setVisibility( View.VISIBLE );
                        } else {
                            holder.tagIcon_tag.setVisibility( View.INVISIBLE );
                        }
                    }
                } else
                    holder.tagIcon_tag.setVisibility( View.INVISIBLE );
                // The count is shown as a plain decimal with no grouping, for example 42 becomes
                // "42".
                holder.transNmbr_tag.setText( String.valueOf( holder.reportCardItem.trCount ) ); // number of transactions
                // a recycled holder may have hidden this view before
                holder.transNmbrChange_tag.setVisibility( View.VISIBLE );
                // The sign of the summed amount picks between two mirror branches. Positive sums
                // get a "+" prefix and the plus color, and within this branch a rising count or
                // percent is colored as plus and a falling one as minus. The non-positive branch
                // further down swaps those two colors, so a rise in spending is shown as
                // unfavorable. transCountDiff is cast to int before each test, so 0.7 truncates to
                // 0, takes the zero branch and hides the view. This tag card shows the truncated
                // count difference as is, while the no-tag card multiplies it by 100 and adds a
                // percent sign.
                if (holder.reportCardItem.trSumAmnt > 0) { // transaction summation amount is a positive one
                    // put related money in TextView
                    holder.transSumAmnt_tag.setText( "+" + ncUtils.getMoneyFromInt( ncUtils.getTomanFromRial( String.valueOf( holder.reportCardItem.trSumAmnt ) , act.getApplicationContext() )));
                    // give it its color
                    holder.transSumAmnt_tag.setTextColor( getColorWrapper( act.getApplicationContext(),R.color.colorPlusTrans ) );
                    // check for transaction count difference
                    if (( int ) holder.reportCardItem.transCountDiff > 0) {
                        // set textView color
                        holder.transNmbrChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorPlusTrans ) );
                        // put related text in TextView
                        holder.transNmbrChange_tag.setText( act.getString( R.string.AdopterReportCardOpenParantheseText ) + String.valueOf( ( int )holder.reportCardItem.transCountDiff ) + act.getString( R.string.AdopterReportCardSpaceSignText ) +
                                act.getString( R.string.AdopterReportCardUpArrowSignText ) + act.getString( R.string.AdopterReportCardCloseParantheseSignText ) );
                    } else if (( int ) holder.reportCardItem.transCountDiff < 0) {
                        // set textView color
                        holder.transNmbrChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorMinusTrans ) );
                        // put related text in TextView
                        holder.transNmbrChange_tag.setText( act.getString( R.string.AdopterReportCardOpenParantheseText ) + String.valueOf( ( int )holder.reportCardItem.transCountDiff ) + act.getString( R.string.AdopterReportCardSpaceSignText ) +
                                act.getString( R.string.AdopterReportCardDownArrowSignText ) + act.getString( R.string.AdopterReportCardCloseParantheseSignText ) );
                    } else {
                        // hide transaction count difference TextView
                        holder.transNmbrChange_tag.setVisibility( View.GONE );
                        // set textView color
                        holder.transNmbrChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorFontDark ) );
                        // put related text in TextView
                        holder.transNmbrChange_tag.setText( act.getString( R.string.AdopterReportCard_ZeroPercentChangeText ) );
                    }

                    // trSumAmntChangePercent is used as a whole percent: 12 gives the open
                    // parenthesis, "12", the percent sign, a space, the up-arrow resource and the
                    // close parenthesis. Zero shows the zero-percent resource in the dark font
                    // color.
                    if( holder.reportCardItem.trSumAmntChangePercent > 0 ) {
                        // set textView color
                        holder.transSumAmntChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorPlusTrans ) );
                        // put related text in TextView
                        holder.transSumAmntChange_tag.setText( act.getString( R.string.AdopterReportCardOpenParantheseText ) + Integer.toString( holder.reportCardItem.trSumAmntChangePercent ) + act.getString( R.string.AdopterReportCardPercentSignText ) +
                                act.getString( R.string.AdopterReportCardSpaceSignText ) + act.getString( R.string.AdopterReportCardUpArrowSignText ) + act.getString( R.string.AdopterReportCardCloseParantheseSignText ) );
                    } else if( holder.reportCardItem.trSumAmntChangePercent < 0 ) {
                        // set textView color
                        holder.transSumAmntChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorMinusTrans ) );
                        // put related text in TextView
                        holder.transSumAmntChange_tag.setText( act.getString( R.string.AdopterReportCardOpenParantheseText ) + Integer.toString( holder.reportCardItem.trSumAmntChangePercent ) + act.getString( R.string.AdopterReportCardPercentSignText ) +
                                act.getString( R.string.AdopterReportCardSpaceSignText ) + act.getString( R.string.AdopterReportCardDownArrowSignText ) + act.getString( R.string.AdopterReportCardCloseParantheseSignText ) );
                    } else {
                        // set textView color
                        holder.transSumAmntChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorFontDark ) );
                        // put related text in TextView
                        holder.transSumAmntChange_tag.setText( act.getString( R.string.AdopterReportCard_ZeroPercentChangeText ) );
                    }
                } else {    // transaction summation amount is zero or a negative one
                    // put related money in TextView
                    holder.transSumAmnt_tag.setText( "-" + ncUtils.getMoneyFromInt( ncUtils.getTomanFromRial( String.valueOf( holder.reportCardItem.trSumAmnt ) , act.getApplicationContext() )));
                    // The "-" text set just above is overwritten when the sum is exactly zero, so
                    // zero shows without a sign and in the dark color. Only strictly negative sums
                    // keep the "-" prefix and the minus color.
                    if( holder.reportCardItem.trSumAmnt == 0 ) {
                        // Zero is still passed through the rial-to-toman conversion and money
                        // formatting, so zero is formatted the same way as any other amount.
                        holder.transSumAmnt_tag.setText( ncUtils.getMoneyFromInt( ncUtils.getTomanFromRial( String.valueOf( holder.reportCardItem.trSumAmnt ) , act.getApplicationContext() )));
                        // set color
                        holder.transSumAmnt_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorFontDark ) );
                    } else {
                        // set color
                        holder.transSumAmnt_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorMinusTrans ) );
                    }
                    // check for transaction count difference
                    if (( int ) holder.reportCardItem.transCountDiff > 0) {
                        // set textView color
                        holder.transNmbrChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorMinusTrans ) );
                        // put related text in TextView
                        holder.transNmbrChange_tag.setText( act.getString( R.string.AdopterReportCardOpenParantheseText ) + String.valueOf( ( int )holder.reportCardItem.transCountDiff ) + act.getString( R.string.AdopterReportCardSpaceSignText ) +
                                act.getString( R.string.AdopterReportCardUpArrowSignText ) + act.getString( R.string.AdopterReportCardCloseParantheseSignText ) );
                    } else if (( int ) holder.reportCardItem.transCountDiff < 0) {
                        // set textView color
                        holder.transNmbrChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorPlusTrans ) );
                        // put related text in TextView
                        holder.transNmbrChange_tag.setText( act.getString( R.string.AdopterReportCardOpenParantheseText ) + String.valueOf( ( int )holder.reportCardItem.transCountDiff ) + act.getString( R.string.AdopterReportCardSpaceSignText ) +
                                act.getString( R.string.AdopterReportCardDownArrowSignText ) + act.getString( R.string.AdopterReportCardCloseParantheseSignText ) );
                    } else {
                        // hide transaction count difference TextView
                        holder.transNmbrChange_tag.setVisibility( View.GONE );
                        // set textView color
                        holder.transNmbrChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorFontDark ) );
                        // put related text in TextView
                        holder.transNmbrChange_tag.setText( act.getString( R.string.AdopterReportCard_ZeroPercentChangeText ) );
                    }

                    // Same text as the positive branch, but the colors are mirrored: with a
                    // non-positive sum, a rising percent gets the minus color and a falling one
                    // the plus color.
                    if( holder.reportCardItem.trSumAmntChangePercent > 0 ) {
                        // set textView color
                        holder.transSumAmntChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorMinusTrans ) );
                        // put related text in TextView
                        holder.transSumAmntChange_tag.setText( act.getString( R.string.AdopterReportCardOpenParantheseText ) + Integer.valueOf( holder.reportCardItem.trSumAmntChangePercent ) + act.getString( R.string.AdopterReportCardPercentSignText ) +
                                act.getString( R.string.AdopterReportCardSpaceSignText ) + act.getString( R.string.AdopterReportCardUpArrowSignText ) + act.getString( R.string.AdopterReportCardCloseParantheseSignText ) );
                    } else if( holder.reportCardItem.trSumAmntChangePercent < 0 ) {
                        // set textView color
                        holder.transSumAmntChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorPlusTrans ) );
                        // put related text in TextView
                        holder.transSumAmntChange_tag.setText( act.getString( R.string.AdopterReportCardOpenParantheseText ) + Integer.valueOf( holder.reportCardItem.trSumAmntChangePercent ) + act.getString( R.string.AdopterReportCardPercentSignText ) +
                                act.getString( R.string.AdopterReportCardSpaceSignText ) + act.getString( R.string.AdopterReportCardDownArrowSignText ) + act.getString( R.string.AdopterReportCardCloseParantheseSignText ) );
                    } else {
                        // set textView color
                        holder.transSumAmntChange_tag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorFontDark ) );
                        // put related text in TextView
                        holder.transSumAmntChange_tag.setText( act.getString( R.string.AdopterReportCard_ZeroPercentChangeText ) );
                    }
                }
                // if this is a tag report card
                holder.table_tag.setVisibility( View.VISIBLE );

                // Both no-tag sections are hidden on every tag bind, because the same holder may
                // earlier have shown a no-tag item.
                holder.report_nonetag.setVisibility( View.GONE );
                holder.report_nonetag_transMean.setVisibility( View.GONE );
            } else {    // this is a report card for that transactions that didn't selected any TAG
                // Any type other than TYPE_TAG lands here and is drawn as the no-tag card. The
                // tag-section listeners set above stay on those now-hidden views, but they cannot
                // be clicked while hidden.
                holder.table_tag.setVisibility( View.GONE );

                holder.report_nonetag.setVisibility( View.VISIBLE );
                holder.report_nonetag_transMean.setVisibility( View.VISIBLE );
                // The darker background sets the no-tag card apart and replaces the light one a
                // recycled tag holder may carry.
                holder.mainLayout.setBackgroundResource( R.color.colorPrimaryBG );
                // Shown again on every bind because a previous item with zero transactions and
                // zero count change hides this row further down.
                holder.lay_transNmbr_nonetag.setVisibility( View.VISIBLE );

                // assign maximum and minimum transaction amount and date to related TextViews
                // assign maximum transaction values
                if( holder.reportCardItem.maximumTransactionInThePeriod == null ) {  // no maximum transaction in the period
                    // hide "biggest transaction" row
                    holder.max_trans_row_nontag.setVisibility( View.GONE );
                } else {
                    // Made visible again because a previous item without a maximum transaction may
                    // have hidden this row on the same holder.
                    holder.max_trans_row_nontag.setVisibility( View.VISIBLE );
                    // assign maximum transaction values
                    if( holder.reportCardItem.maximumTransactionInThePeriod.type.equals( "1" ) ) {
                        // A transaction whose type is "1" counts as a withdrawal: it gets a "-"
                        // prefix, and both the amount and its currency label turn the minus color.
                        // Any other type string is shown as a deposit. type must be non-null here,
                        // since equals is called on it.
                        holder.biggestTransAmount_nonetag.setText( "-" + ncUtils.getMoneyFromInt( ncUtils.getTomanFromRial( String.valueOf( holder.reportCardItem.maximumTransactionInThePeriod.money ) , act.getApplicationContext() )));
                        holder.biggestTransAmount_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorMinusTrans ) );
                        holder.biggestTransTomanText_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorMinusTrans ) );
                    } else {
                        // The currency label next to the amount takes the same color as the
                        // amount, so both are set in each branch.
                        holder.biggestTransAmount_nonetag.setText( "+" + ncUtils.getMoneyFromInt( ncUtils.getTomanFromRial( String.valueOf( holder.reportCardItem.maximumTransactionInThePeriod.money ) , act.getApplicationContext() )));
                        holder.biggestTransAmount_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorPlusTrans ) );
                        holder.biggestTransTomanText_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorPlusTrans ) );
                    }
                    // The date string is shown as stored, with no formatting.
                    holder.biggestTransDate_nonetag.setText( holder.reportCardItem.maximumTransactionInThePeriod.date );
                }
                // assign minimum transaction values
                if( holder.reportCardItem.minimumTransactionInThePeriod == null ) {  // no minimum transaction in the period
                    // hide "smallest transaction" row
                    holder.min_trans_row_nontag.setVisibility( View.GONE );
                } else {
                    // Made visible again for the same recycling reason as the maximum row above.
                    holder.min_trans_row_nontag.setVisibility( View.VISIBLE );
                    // assign minimum transaction values
                    if( holder.reportCardItem.minimumTransactionInThePeriod.type.equals( "1" ) ) {
                        // Same withdrawal rule as for the maximum transaction: type "1" gives a
                        // "-" prefix and the minus color.
                        holder.smallestTransAmount_nonetag.setText( "-" + ncUtils.getMoneyFromInt( ncUtils.getTomanFromRial( String.valueOf( holder.reportCardItem.minimumTransactionInThePeriod.money ) , act.getApplicationContext() )));
                        holder.smallestTransAmount_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorMinusTrans ) );
                        holder.smallestTransTomanText_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorMinusTrans ) );
                    } else {
                        // Every non-"1" type is shown as a deposit with a "+" prefix and the plus
                        // color.
                        holder.smallestTransAmount_nonetag.setText( "+" + ncUtils.getMoneyFromInt( ncUtils.getTomanFromRial( String.valueOf( holder.reportCardItem.minimumTransactionInThePeriod.money ) , act.getApplicationContext() )));
                        holder.smallestTransAmount_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorPlusTrans ) );
                        holder.smallestTransTomanText_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorPlusTrans ) );
                    }
                    // The date string is shown exactly as stored.
                    holder.smallestTransDate_nonetag.setText( holder.reportCardItem.minimumTransactionInThePeriod.date );
                }
                // assign mean transaction amount difference values to related TextViews
                if( holder.reportCardItem.transMeanAmntDiff < 0 ) {  // transactions mean amount has decreased
                    // give it its color
                    holder.transMeanAmountChange_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorMinusTrans ) );
                    // put related text in TextView
                    holder.transMeanAmountChange_nonetag.setText( Integer.valueOf( ( int )( holder.reportCardItem.transMeanAmntDiff * 100 ) ) + act.getString( R.string.AdopterReportCardPercentSignText ) +
                            act.getString( R.string.AdopterReportCardSpaceSignText ) + act.getString( R.string.AdopterReportCardDownArrowSignText ) );
                } else if( holder.reportCardItem.transMeanAmntDiff > 0 ) {    // transactions mean amount has increased
                    // give it its color
                    holder.transMeanAmountChange_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorPlusTrans ) );
                    // put related text in TextView
                    holder.transMeanAmountChange_nonetag.setText( Integer.valueOf( ( int )( holder.reportCardItem.transMeanAmntDiff * 100 ) ) + act.getString( R.string.AdopterReportCardPercentSignText ) +
                            act.getString( R.string.AdopterReportCardSpaceSignText ) + act.getString( R.string.AdopterReportCardUpArrowSignText ) );
                } else {    // transactions mean amount has not changed
                    // give it its color
                    holder.transMeanAmountChange_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorFontDark ) );
                    // put related text in TextView
                    holder.transMeanAmountChange_nonetag.setText( act.getString( R.string.AdopterReportCard_ZeroPercentChangeText ) );
                }
                // put transaction count in TextView
                holder.transNmbr_nonetag.setText( String.valueOf( holder.reportCardItem.trCount ) ); // number of transactions
                // set it its color
                holder.transNmbrChange_nonetag.setTextColor( getColorWrapper(act.getApplicationContext(), R.color.colorFontDark ) );
                // set percent to it
                if( holder.reportCardItem.transCountDiff > 0 ) {    // transaction count difference is a positive one
                    // The difference is treated as a fraction, multiplied by 100 and truncated
                    // toward zero. A value of 0.256 shows 25 with the percent sign and up arrow,
                    // and 0.004 shows "0%" but still takes this up-arrow branch, since the test
                    // uses the unscaled value. The count-change text always uses the dark font
                    // color, unlike the colored tag card.
                    holder.transNmbrChange_nonetag.setText( act.getString( R.string.AdopterReportCardOpenParantheseText ) + Integer.valueOf( ( int )( holder.reportCardItem.transCountDiff * 100 ) ) + act.getString( R.string.AdopterReportCardPercentSignText ) +
                            act.getString( R.string.AdopterReportCardSpaceSignText ) + act.getString( R.string.AdopterReportCardUpArrowSignText ) + act.getString( R.string.AdopterReportCardCloseParantheseSignText ) );
                } else if( holder.reportCardItem.transCountDiff < 0 ) {  // transaction count difference is a negative one
                    // Truncation toward zero also holds for falls: -0.019 becomes -1.9 and shows
                    // as -1 with the down-arrow resource.
                    holder.transNmbrChange_nonetag.setText( act.getString( R.string.AdopterReportCardOpenParantheseText ) + Integer.valueOf( ( int )( holder.reportCardItem.transCountDiff * 100 ) ) + act.getString( R.string.AdopterReportCardPercentSignText ) +
                            act.getString( R.string.AdopterReportCardSpaceSignText ) + act.getString( R.string.AdopterReportCardDownArrowSignText ) + act.getString( R.string.AdopterReportCardCloseParantheseSignText ) );
                } else  {  // transaction count difference is Zero!
                    // check for an empty report card
                    if( holder.reportCardItem.trCount == 0 ) {
                        // hide transactions count row
                        holder.lay_transNmbr_nonetag.setVisibility( View.GONE );
                    }
                    // With no change the zero-percent resource is shown. The whole count row is
                    // hidden only when there were also no transactions, so a card with an
                    // unchanged, nonzero count keeps its row.
                    holder.transNmbrChange_nonetag.setText( act.getString( R.string.AdopterReportCard_ZeroPercentChangeText ) );
                }
            }

            // set period that user's transactions usage count
            // hint
            holder.transUsageMeanPeriod.setOnClickListener(new View.OnClickListener() {
                // This hint and the usage-period view below belong to both card types, so they are
                // set outside the type branches.
                @Override
                public void onClick( View v ) {
                    // The hint says the figure is the average gap in days between transactions in
                    // this category.
                    HintInfoDialog.newInstance( "راهنمایی",
                            "این عدد، به طور میانگین فاصله\u200cی روز\u200cهای بین تراکنش\u200cها در این دسته\u200cبندی را نشان می\u200cدهد." ).show( act.getSupportFragmentManager(), "Trans Usae Mean Period Hint" );
                }
            });
            // Only a positive average gap is shown. Zero or a negative value hides the view, so
            // cards without enough transactions to have a gap show no period line.
            if( holder.reportCardItem.trMeanDayUsageCount > 0 ) {
                // Made visible again because an earlier item bound to this holder may have hidden
                // it.
                holder.transUsageMeanPeriod.setVisibility( View.VISIBLE );
                // The text is built from a before resource, a space, the number, a space and an
                // after resource, so the wording around the number can be changed in the string
                // resources alone.
                holder.transUsageMeanPeriod.setText( act.getString( R.string.AdopterReportCardTransUsageMeanPeriodBeforeText ) + act.getString( R.string.AdopterReportCardSpaceSignText ) + String.valueOf( holder.reportCardItem.trMeanDayUsageCount ) +
                        act.getString( R.string.AdopterReportCardSpaceSignText ) + act.getString( R.string.AdopterReportCardTransUsageMeanPeriodAfterText ) );
            } else
                holder.transUsageMeanPeriod.setVisibility( View.GONE );
        }
    }

    //
    // RecyclerView View Holder ( Main View Holder )
    //
    public class ViewHolder extends RecyclerView.ViewHolder {
        // make members
        LinearLayout meanAmntDiff;
        // out-tag part (usual TAG reportCard part)
        LinearLayout mainLayout;
        /**
         * The view fields are looked up once in the constructor and reused on every bind. Those
         * ending in _tag belong to the tag card section.
         */
        ImageView tagIcon_tag;
        /**
         * Clicking this icon opens the details dialog for the holder's current item and sends the
         * analytics event.
         */
        ImageView moreIcon_tag;
        TextView tagName_tag;
        TextView transSumAmnt_tag;
        TextView transSumAmntChange_tag;
        TextView transNmbr_tag;
        TextView transNmbrChange_tag;
        /**
         * The container of the whole tag section, switched between VISIBLE and GONE by the item
         * type.
         */
        LinearLayout table_tag;
        /**
         * Used by both card types. It is shown only when the average usage gap is positive.
         */
        TextView transUsageMeanPeriod;
        // end of out-tag part

        // NONE TAG REPORT CARD SPECIFIC MEMBERS
        LinearLayout report_nonetag;
        /**
         * Fields ending in _nonetag or _nontag belong to the no-tag card section, which
         * onBindViewHolder fills only for items whose type is not TYPE_TAG.
         */
        TextView biggestTransAmount_nonetag;
        TextView biggestTransDate_nonetag;
        TextView biggestTransTomanText_nonetag;
        TextView smallestTransAmount_nonetag;
        TextView smallestTransDate_nonetag;
        TextView smallestTransTomanText_nonetag;
        TextView transAmntTomanText_nonetag;
        TextView transNmbr_nonetag;
        TextView transNmbrChange_nonetag;
        TextView transMeanAmountChange_nonetag;
        /**
         * The biggest-transaction row, hidden when the item has no maximum transaction.
         */
        LinearLayout max_trans_row_nontag;
        /**
         * The smallest-transaction row, hidden when the item has no minimum transaction.
         */
        LinearLayout min_trans_row_nontag;
        /**
         * Shown and hidden together with report_nonetag. It holds the mean-amount change figure.
         */
        LinearLayout report_nonetag_transMean;
        /**
         * The transaction count row, hidden only when both trCount and the count difference are
         * zero.
         */
        LinearLayout lay_transNmbr_nonetag;
        // END OF NONE TAG REPORT CARD SPECIFIC MEMBERS

        // ReportCard object
        ReportCardItem reportCardItem;

        /**
         * Work that does not depend on an item is done here once per holder, not on every bind:
         * the currency titles and fonts are set, and every view reference is cached. The tag name
         * id is in both font lists and the call with 2 comes last, so that view ends with the bold
         * setup.
         */
        public ViewHolder( View itemView ) {
            // get super itemView in Constructor
            super( itemView );
            // init Views
            mainLayout = ( LinearLayout ) itemView.findViewById( R.id.layoutMainItemTagReportCard );

            // get currency title
            ( ( TextView )itemView.findViewById( R.id.textViewTagReportCardTomanText ) ).setText( ncUtils.getCurrencyTitle( itemView.getContext() ) );

            // Set up Member Text Fonts
            int[] typeface_1_items = {  R.id.textViewTagReportCardTagName, // Tag Name
                    R.id.textViewTagReportCardTransAmntSumTitleText,
                    R.id.textViewTagReportCardTransAmntChange,
                    R.id.textViewTagReportCardTomanText,
                    R.id.textViewTagReportCardTransAmnt,
                    R.id.textViewTagReportCardTransNmbrTitleText,
                    R.id.textViewTagReportCardTransNmbrChange,
                    R.id.textViewTagReportCardTransNmbr,
                    R.id.textViewItemtagReportCardTagUsageMeanValue };
            // This list repeats an id from the first list, so the order of the two setUpFont calls
            // below decides which font setup is applied to the tag name last.
            int[] typeface_2_items = {  R.id.textViewTagReportCardTagName }; // bold items
            ncUtils.setUpFont( itemView, 1, typeface_1_items, null, null );
            ncUtils.setUpFont( itemView, 2, typeface_2_items, null, null );
            // assign Views to ViewHolder

            // [START out-tag part (usual TAG reportCard part)]
            tagIcon_tag = ( ImageView ) itemView.findViewById( R.id.imageViewItemTagReportCard_TagIcon );
            // Each findViewById result is cast straight to the field's view type, so the layout's
            // element at each id must match that type or the cast throws ClassCastException when
            // the holder is built.
            moreIcon_tag = ( ImageView ) itemView.findViewById( R.id.imageViewItemTagReportCardMoreDetails );
            tagName_tag = ( TextView ) itemView.findViewById( R.id.textViewTagReportCardTagName );
            transSumAmnt_tag = ( TextView ) itemView.findViewById( R.id.textViewTagReportCardTransAmnt );
            transSumAmntChange_tag = ( TextView ) itemView.findViewById( R.id.textViewTagReportCardTransAmntChange );
            transNmbr_tag = ( TextView ) itemView.findViewById( R.id.textViewTagReportCardTransNmbr );
            transNmbrChange_tag = ( TextView ) itemView.findViewById( R.id.textViewTagReportCardTransNmbrChange );
            table_tag = ( LinearLayout ) itemView.findViewById( R.id.tableLayoutItemTagReportCard );
            transUsageMeanPeriod = ( TextView ) itemView.findViewById( R.id.textViewItemtagReportCardTagUsageMeanValue );
            // [END out-tag part (usual TAG reportCard part)]

            // set up fonts
            int[] NoneTagReportCardDetailFonts = {  R.id.textViewitemTagReportCardNoneTagReportCardDetailBiggestTransAmount,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailBiggestTransDate,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailBiggestTransTitleText,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailBiggestTransTomanText,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailSmallestTransAmount,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailSmallestTransDate,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailSmallestTransTitleText,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailSmallestTransTomanText,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailTransactionsMeanAmountDifferencePercent,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailTransactionsMeanAmountDifferenceTitle,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailTransNmbr,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailTransNmbrChange,
                    R.id.textViewitemTagReportCardNoneTagReportCardDetailTransNmbrTitleText };
            
            // The no-tag labels and values all go through setUpFont with the 1 argument, and none
            // of them gets the bold 2 setup.
            ncUtils.setUpFont( itemView, 1, NoneTagReportCardDetailFonts, null, null );

            // get currency title for toman text views
            ( ( TextView )itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailBiggestTransTomanText ) ).setText( ncUtils.getCurrencyTitle( itemView.getContext() ) );
            ( ( TextView )itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailSmallestTransTomanText ) ).setText( ncUtils.getCurrencyTitle( itemView.getContext() ) );

            // NONE TAG REPORT CARD SPECIFIC MEMBERS
            report_nonetag = ( LinearLayout ) itemView.findViewById( R.id.linearLayoutitemTagReportCardNoneTagReport );
            // These lookups match the ids given fonts above. onBindViewHolder later sets only
            // their text, color and visibility.
            biggestTransAmount_nonetag = ( TextView ) itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailBiggestTransAmount );
            biggestTransDate_nonetag = ( TextView ) itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailBiggestTransDate );
            biggestTransTomanText_nonetag = ( TextView ) itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailBiggestTransTomanText );
            smallestTransAmount_nonetag = ( TextView ) itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailSmallestTransAmount );
            smallestTransDate_nonetag = ( TextView ) itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailSmallestTransDate );
            smallestTransTomanText_nonetag = ( TextView ) itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailSmallestTransTomanText );
            // This reads the same id as smallestTransTomanText_nonetag on the line above, so both
            // fields point to one view.
            transAmntTomanText_nonetag = ( TextView ) itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailSmallestTransTomanText );
            transNmbr_nonetag = ( TextView ) itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailTransNmbr );
            transNmbrChange_nonetag = ( TextView ) itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailTransNmbrChange );
            transMeanAmountChange_nonetag = ( TextView ) itemView.findViewById( R.id.textViewitemTagReportCardNoneTagReportCardDetailTransactionsMeanAmountDifferencePercent );
            // These row containers are the views whose visibility onBindViewHolder toggles to hide
            // an absent biggest or smallest transaction.
            max_trans_row_nontag = ( LinearLayout ) itemView.findViewById( R.id.itemTagReportCardNoneTagReportCardDetailTableRowBiggestTrans );
            min_trans_row_nontag = ( LinearLayout ) itemView.findViewById( R.id.itemTagReportCardNoneTagReportCardDetailTableRowSmallestTrans );
            report_nonetag_transMean = ( LinearLayout ) itemView.findViewById( R.id.linearLayoutitemTagReportCardNoneTagReportCardDetailTransactionsMeanAmountDifference );
            // The count row container, kept separate from its TextViews so the whole row, title
            // included, can be hidden at once.
            lay_transNmbr_nonetag = ( LinearLayout ) itemView.findViewById( R.id.itemTagReportCardNoneTagReportCardDetailTableRowTransNmbr );
            // END OF NONE TAG REPORT CARD SPECIFIC MEMBERS
        }
    }

    // Method for get color wrapper for api < 23
    @SuppressWarnings("deprecation")
    private static int getColorWrapper( Context context, int id) {
        // Context.getColor exists only from API 23 (M). Older devices use the deprecated
        // Resources.getColor, which gives the same color int for a plain color resource and
        // ignores the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            //noinspection deprecation
            return context.getResources().getColor(id);
        }
    }
}
