/*
 * Shows a transaction filter screen and, when the user confirms, hands the chosen filter back as a
 * String[][] through a callback. The screen has five categories: accounts, tags, transaction type,
 * date range and money range, plus an optional export checkbox. A factory method fills the fields,
 * and onCreateView either inflates the layout and wires it through first_setup or returns a
 * filter_view built earlier. The filter button pops the fragment and passes the view and
 * call_result's packed rows to result_call. call_result also writes the chosen types, dates and
 * amounts back into fields, and first_setup reads those fields as its starting values.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.PrmSbscPurchase;
import co.belrotro.analyza.app.pages.items.ItemAccAct;
import co.belrotro.analyza.app.pages.items.ItemTagFilter;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackAAV;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Instances come from newInstance or newInstanceWithExcel, which set the fields directly. The
 * public empty constructor leaves accItems, result_call and filter_view null and excel_show false.
 */
public class page7 extends Fragment {
    /**
     * Accounts offered in the accounts section; first_setup builds one checkable row per entry,
     * but only when there is more than one.
     */
    private ArrayList<AccItem> accItems;
    /**
     * Kept in the unit that ncUtils.getTomanFromRial converts from for display. call_result
     * overwrites them with the parsed edit-box values after getRialFromToman.
     */
    private long money_min,money_max;
    /**
     * Receives the filter view and call_result's rows when the filter button is pressed; the
     * cancel button never calls it.
     */
    private fCallbackAAV result_call;
    /**
     * Read only by onButtonPressed, which skips it while null, and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreate; every click handler sends events through it, so onCreate must have run
     * before any click.
     */
    private Tracker mTracker;
    /**
     * Set on the tracker in onCreate, just before the single screen-view hit is sent.
     */
    String screenName = "FragmentPage 7 - Filter";
    /**
     * Rows built by first_setup, one per account; call_result collects the ncid of each checked
     * row.
     */
    private ArrayList<ItemAccAct> views_banks = new ArrayList<>();
    /**
     * One ItemTagFilter per root tag from setupTags, or null when the database has no usable tags,
     * which hides the tags section.
     */
    private ArrayList<ItemTagFilter> views_tags = new ArrayList<>();
    /**
     * Empty until call_result stores the cleaned from/to dates; first_setup prefers them over its
     * computed defaults when they are non-empty.
     */
    private String date_az="",date_ta="";
    /**
     * Toggle flags for the two money watchers. The setText inside a watcher fires the watcher
     * again, and that nested call only flips the flag back, so the reformatting does not recurse.
     */
    boolean edHandlerAZ = false,edHandlerTA = false;
    /**
     * Starting states of the chb_filter_bardasht and chb_filter_variz checkboxes; both true until
     * call_result stores the user's last choice.
     */
    private boolean type_B = true,type_V = true;
    /**
     * Set by the factory methods. When true, checkBox6 and its label are shown and call_result
     * adds a sixth row holding that checkbox's state.
     */
    private boolean excel_show = false;
    /**
     * When non-null, onCreateView returns this view unchanged instead of inflating a new one, so
     * the selections already made in it stay visible.
     */
    View filter_view = null;

    public page7() {
        // Required empty public constructor
    }

/**
 * Picks Context.getColor on API 23 and later and the older Resources.getColor before that. The
 * annotation silences the deprecation warning for the older call.
 */
@SuppressWarnings("deprecation")
private static int getColorWrapper(Context context, int id) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return context.getColor(id);
    } else {
        return context.getResources().getColor(id);
    }
}
    /**
     * Removes the highlight from all five category headers and hides all five detail panels. Each
     * header's click handler calls this first and then shows only its own panel, so the headers
     * behave like tabs.
     */
    private void HideAllMainViews(View view)
    {
        view.findViewById(R.id.lay_filterItem_banks).setBackground(null);
        view.findViewById(R.id.lay_filterItem_type).setBackground(null);
        view.findViewById(R.id.lay_filterItem_date).setBackground(null);
        view.findViewById(R.id.lay_filterItem_tags).setBackground(null);
        view.findViewById(R.id.lay_filterItem_money).setBackground(null);
        view.findViewById(R.id.lay_filterDisplay_banks).setVisibility(View.GONE);
        view.findViewById(R.id.lay_filterDisplay_tags).setVisibility(View.GONE);
        view.findViewById(R.id.lay_filterDisplay_date).setVisibility(View.GONE);
        view.findViewById(R.id.lay_filterDisplay_money).setVisibility(View.GONE);
        view.findViewById(R.id.lay_filterDisplay_type).setVisibility(View.GONE);
    }
    /**
     * Returns the given list unchanged when it is non-empty; otherwise builds tag rows from the
     * database. Each tag row is read as [id, name, parent id], and a row counts as a root when its
     * parent field is "", "-1" or "null". Returns null when there are no tags or no root tags.
     */
    private  ArrayList<ItemTagFilter> setupTags(View view,ArrayList<ItemTagFilter> views_tags){
        if(views_tags == null || views_tags.size() == 0){
            // The .new syntax creates the inner TagDb class on the DataStore instance returned by
            // getDbStore.
            DataStore.TagDb tgDb = AnalyzaAPP.getAppMAn(getContext())
                    .getDbStore().new TagDb();
            String[][] all_tags = tgDb.getTagAll();
            if(all_tags != null && all_tags.length > 0) {
                ArrayList<String[]> tags_parents = new ArrayList<String[]>();
                ArrayList<ArrayList<String[]>> tags_childs = new ArrayList<ArrayList<String[]>>();
                // First pass collects root tags and gives each one an empty child list at the same
                // index, so both lists line up.
                for (int i = 0; i < all_tags.length; i++) {
                    if (all_tags[i][2].equals("") || all_tags[i][2].equals("-1") || all_tags[i][2].equals("null")) {
                        tags_parents.add(new String[]{all_tags[i][0], all_tags[i][1]});
                        tags_childs.add(new ArrayList<String[]>());
                    }
                }
                // Second pass attaches each child to the first root whose id matches its parent
                // field. A child whose parent is not a root matches nothing and is left out.
                for (int i = 0; i < all_tags.length; i++) {
                    if (!(all_tags[i][2].equals("") || all_tags[i][2].equals("-1") || all_tags[i][2].equals("null"))) {
                        for (int j = 0; j < tags_parents.size(); j++) {
                            if (all_tags[i][2].equals(tags_parents.get(j)[0])) {
                                tags_childs.get(j).add(new String[]{all_tags[i][0], all_tags[i][1]});
                                break;
                            }
                        }
                    }
                }
                // Copies the lists into arrays for ItemTagFilter; a root with no children gets a
                // null child array rather than an empty one.
                if (tags_parents.size() > 0) {
                    String[][] str_tag_parent = new String[tags_parents.size()][];
                    String[][][] str_tag_child = new String[tags_parents.size()][][];
                    for (int i = 0; i < tags_parents.size(); i++) {
                        str_tag_parent[i] = tags_parents.get(i);
                        if (tags_childs.get(i).size() > 0) {
                            str_tag_child[i] = new String[tags_childs.get(i).size()][];
                            for (int j = 0; j < tags_childs.get(i).size(); j++) {
                                str_tag_child[i][j] = tags_childs.get(i).get(j);
                            }
                        }else{
                            str_tag_child[i] = null;
                        }
                    }
                    // Declared final so the checkbox listener below can read it. The list is
                    // filled after the listener is attached, and the listener sees every row
                    // because it only runs on a later click.
                    final ArrayList<ItemTagFilter> v_tags = new ArrayList<>();
                    ((CheckBox) view.findViewById(R.id.checkBox4)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // checkBox4 means all tags. Checking it shows lay_tags_hider, disables
                            // ns_View2 and checks every tag row; unchecking reverses all three.
                            // call_result sends no tag ids while it is checked.
                            if(isChecked == true){
                                view.findViewById(R.id.lay_tags_hider).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.ns_View2).setEnabled(false);
                                for(int i=0;i<v_tags.size();i++){
                                    v_tags.get(i).setTagChecked(true);
                                }
                            }else{
                                view.findViewById(R.id.lay_tags_hider).setVisibility(View.GONE);
                                view.findViewById(R.id.ns_View2).setEnabled(true);
                                for(int i=0;i<v_tags.size();i++){
                                    v_tags.get(i).setTagChecked(false);
                                }
                            }
                        }
                    });
                    for (int i = 0; i < tags_parents.size(); i++) {
                        v_tags.add(new ItemTagFilter(view, str_tag_parent[i], str_tag_child[i], null));
                    }
                    return v_tags;
                } else {
                    return null;
                }
            }else{
                views_tags = null;
                return null;
            }
        }else { return views_tags;}
    }
    /**
     * Resets all six preset buttons to the unselected color. Every preset click and every
     * date-picker result calls this, so at most one preset shows the accent color.
     */
    private  void reset_datefilterstyles(View view){
        view.findViewById(R.id.btnLast7Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFontLight2));
        view.findViewById(R.id.btnLast10Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFontLight2));
        view.findViewById(R.id.btnLast30Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFontLight2));
        view.findViewById(R.id.btnLast90Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFontLight2));
        view.findViewById(R.id.btnLast180Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFontLight2));
        view.findViewById(R.id.btnLast365Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFontLight2));

    }
    /**
     * Wires the whole screen. It sets fonts and the optional export row, restores the type
     * checkboxes, gates premium date options, and wires the presets. Then it builds the account
     * and tag rows, sets the starting dates and amounts, attaches the money formatters and makes
     * the category headers act as tabs. The date panel is the one left open.
     */
    private void first_setup(final View view,ArrayList<AccItem> acc_list){
        // f1 and f2 list the text views passed to ncUtils.setUpFont with 1 and 2 as the second
        // argument; the button and edit-text ids go in the same calls.
        int[] f1 = new int[]{R.id.txt_tag_name, R.id.txt_filter_date_az, R.id.txt_filter_date_ta, R.id.textView23,R.id.textView54,
                R.id.textView24, R.id.textView25, R.id.textView26, R.id.txt_filter_money_az, R.id.txt_filter_money_ta,
                R.id.btnLast7Days,R.id.btnLast10Days,R.id.btnLast30Days,R.id.btnLast90Days,R.id.btnLast365Days,
                R.id.btnLast180Days};
        int[] f2 = new int[]{R.id.textView11, R.id.txtView1, R.id.txtView2, R.id.txtView3, R.id.txtView4, R.id.txtView5};
        ncUtils.setUpFont(view, 1, f1, new int[]{R.id.btn_filter_date_az, R.id.btn_filter_date_ta},
                new int[]{R.id.ed_filter_money_az, R.id.ed_filter_money_ta});
        ncUtils.setUpFont(view, 2, f2, new int[]{R.id.btn_filter}, null);
        ((TextView) view.findViewById(R.id.textView25)).setText(ncUtils.getCurrencyTitle(getContext()));
        ((TextView) view.findViewById(R.id.textView26)).setText(ncUtils.getCurrencyTitle(getContext()));
        // When export is offered, checking checkBox6 runs ncUtils.checkPermissions for write
        // access to external storage. If that returns false, the box is unchecked again; the
        // re-entrant call with false does nothing.
        if(excel_show){
            view.findViewById(R.id.textView54).setVisibility(View.VISIBLE);
            view.findViewById(R.id.checkBox6).setVisibility(View.VISIBLE);
            ((CheckBox) view.findViewById(R.id.checkBox6)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        if(!ncUtils.checkPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} )){
                            ((CheckBox) view.findViewById(R.id.checkBox6)).setChecked(false);
                        }
                    }
                }
            });
        }else{
            view.findViewById(R.id.textView54).setVisibility(View.GONE);
            view.findViewById(R.id.checkBox6).setVisibility(View.GONE);
        }
        ((CheckBox) view.findViewById(R.id.chb_filter_bardasht)).setChecked(type_B);
        ((CheckBox) view.findViewById(R.id.chb_filter_variz)).setChecked(type_V);
        // Leaves without calling result_call, so the caller gets no filter and call_result never
        // updates the stored fields.
        view.findViewById(R.id.btn_img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Filter")
                        .setAction("Cancel Button Pressed")
                        .build());
                getActivity().onBackPressed();
            }
        });
        // Starts with every panel hidden; the date panel is reopened near the end of this method
        // as the default tab.
        HideAllMainViews(view);
        // The custom from/to pickers and the 90, 180 and 365 day presets are hidden here, and
        // btn_goldenmode is shown instead.
        if (AnalyzaAPP.getAppMAn(getContext()).getPremiumMAn().isPremium().equals("0")) {
            // Not premium
            view.findViewById(R.id.lay_filterDate_from).setVisibility(View.GONE);
            view.findViewById(R.id.lay_filterDate_to).setVisibility(View.GONE);
            view.findViewById(R.id.btnLast365Days).setVisibility(View.GONE);
            view.findViewById(R.id.btnLast180Days).setVisibility(View.GONE);
            view.findViewById(R.id.btnLast90Days).setVisibility(View.GONE);
            view.findViewById(R.id.btn_goldenmode).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.lay_filterDate_from).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lay_filterDate_to).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnLast365Days).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnLast180Days).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnLast90Days).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnLast30Days).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_goldenmode).setVisibility(View.GONE);
        }
        // Current Shamsi date captured once at setup as [year, month, day]. The 30, 90 and 180 day
        // presets compute from this snapshot, while the "to" date they set is read fresh at click
        // time.
        final int[] curDateInt = ncUtils.getCurrentDateShamsi();
        reset_datefilterstyles(view);
        // The 30-day preset starts highlighted because the default from-date computed below
        // follows the same rule.
        view.findViewById(R.id.btnLast30Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
        // After day 3 of the week, this button is relabelled and covers the current week. Its
        // from-date is today minus ncUtils.dayOfWeek(today) days; for example, a value of 5 gives
        // getPreviousDate(today, 5). Otherwise the button always goes back 7 days.
        if (ncUtils.dayOfWeek(ncUtils.getCurrentDateShamsiString()) > 3) {
            ((Button) view.findViewById(R.id.btnLast7Days)).setText("این هفته");
            view.findViewById(R.id.btnLast7Days).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset_datefilterstyles(view);
                    view.findViewById(R.id.btnLast7Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("TransactionFilter")
                            .setAction("Weekly Report Button Pressed")
                            .build());
                    ((Button) view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                    ((Button) view.findViewById(R.id.btn_filter_date_az)).setText(
                            reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(),
                                    ncUtils.dayOfWeek(ncUtils.getCurrentDateShamsiString())));

                }
            });
        } else {
            ((Button) view.findViewById(R.id.btnLast7Days)).setText("۷ روز گذشته");
            view.findViewById(R.id.btnLast7Days).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset_datefilterstyles(view);
                    view.findViewById(R.id.btnLast7Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("TransactionFilter")
                            .setAction("Weekly Report Button Pressed")
                            .build());
                    ((Button) view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                    ((Button) view.findViewById(R.id.btn_filter_date_az)).setText(
                            reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(),
                                    7L));
                }
            });
        }
        // Sets the range to the ten days before today through today, using getPreviousDate with
        // 10.
        view.findViewById(R.id.btnLast10Days).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_datefilterstyles(view);
                view.findViewById(R.id.btnLast10Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("TransactionFilter")
                        .setAction("10Day Report Button Pressed")
                        .build());
                ((Button) view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                ((Button) view.findViewById(R.id.btn_filter_date_az)).setText(
                        reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(),
                                10L));

            }
        });
        // Opens PrmSbscPurchase as a new activity; the filter screen stays on the back stack.
        view.findViewById(R.id.btn_goldenmode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("TransactionFilter")
                        .setAction("Golden mode pressed")
                        .build());
                Intent i = new Intent(getContext(),PrmSbscPurchase.class);
                startActivity(i);
            }
        });
        // After day 10 of the month, this button is relabelled and starts the range on the first
        // of the current month. For example, a snapshot of 1402/7/15 gives "1402/7/01"; the month
        // is written without zero padding.
        if (ncUtils.getCurrentDateShamsi()[2] > 10) {
            ((Button) view.findViewById(R.id.btnLast30Days)).setText("این ماه");
            view.findViewById(R.id.btnLast30Days).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset_datefilterstyles(view);
                    view.findViewById(R.id.btnLast30Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("TransactionFilter")
                            .setAction("Weekly Report Button Pressed")
                            .build());
                    ((Button) view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                    ((Button) view.findViewById(R.id.btn_filter_date_az)).setText(
                            String.valueOf(curDateInt[0]) + "/" + String.valueOf(curDateInt[1]) + "/" + "01");

                }
            });
        } else {
            ((Button) view.findViewById(R.id.btnLast30Days)).setText("۳۰ روز گذشته");
            // Before day 11, the range starts on the same day one month back.
            view.findViewById(R.id.btnLast30Days).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset_datefilterstyles(view);
                    view.findViewById(R.id.btnLast30Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("TransactionFilter")
                            .setAction("Weekly Report Button Pressed")
                            .build());
                    ((Button) view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                    // Month 1 wraps to month 12 of the previous year: 1402/1/5 gives 1401/12/5.
                    // The day is copied as is.
                    int tmp_m = curDateInt[1] - 1;
                    int tmp_y = curDateInt[0];
                    if (tmp_m < 1) {
                        tmp_m = 12 + tmp_m;
                        tmp_y -= 1;
                    }
                    ((Button) view.findViewById(R.id.btn_filter_date_az)).setText(
                            String.valueOf(tmp_y) + "/" + String.valueOf(tmp_m) + "/" + String.valueOf(curDateInt[2]));

                }
            });

        }
        view.findViewById(R.id.btnLast90Days).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_datefilterstyles(view);
                view.findViewById(R.id.btnLast90Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("TransactionFilter")
                        .setAction("3Month Report Button Pressed")
                        .build());

                ((Button) view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                // Three months back with the same year wrap: a snapshot of 1402/2/8 gives 2 - 3 =
                // -1, so the month becomes 11 and the result is 1401/11/8.
                int tmp_m = curDateInt[1] - 3;
                int tmp_y = curDateInt[0];
                if (tmp_m < 1) {
                    tmp_m = 12 + tmp_m;
                    tmp_y -= 1;
                }
                ((Button) view.findViewById(R.id.btn_filter_date_az)).setText(
                        String.valueOf(tmp_y) + "/" + String.valueOf(tmp_m) + "/" + String.valueOf(curDateInt[2]));
            }
        });
        view.findViewById(R.id.btnLast180Days).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_datefilterstyles(view);
                view.findViewById(R.id.btnLast180Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("TransactionFilter")
                        .setAction("3Month Report Button Pressed")
                        .build());

                ((Button) view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                // Six months back: a snapshot month of 4 gives -2, which wraps to month 10 of the
                // previous year.
                int tmp_m = curDateInt[1] - 6;
                int tmp_y = curDateInt[0];
                if (tmp_m < 1) {
                    tmp_m = 12 + tmp_m;
                    tmp_y -= 1;
                }
                ((Button) view.findViewById(R.id.btn_filter_date_az)).setText(
                        String.valueOf(tmp_y) + "/" + String.valueOf(tmp_m) + "/" + String.valueOf(curDateInt[2]));
            }
        });
        // Unlike the month-based presets, this one counts 365 days back through getPreviousDate.
        view.findViewById(R.id.btnLast365Days).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_datefilterstyles(view);
                view.findViewById(R.id.btnLast365Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("TransactionFilter")
                        .setAction("3Month Report Button Pressed")
                        .build());
                ((Button) view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                ((Button) view.findViewById(R.id.btn_filter_date_az)).setText(
                        reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(),
                                365L));
            }
        });
        // With one account or none, the section is hidden and views_banks is left as it was. In
        // that case call_result returns whatever those rows hold, which is an empty first row on a
        // fresh instance.
        if(acc_list.size()>1){
            view.findViewById(R.id.lay_filterItem_banks).setVisibility(View.VISIBLE);
            LinearLayout lay_banks = ((LinearLayout)view.findViewById(R.id.lay_scView_filter_banks));
            // Clearing both the layout and the list before rebuilding keeps rows from doubling;
            // each new row starts checked.
            lay_banks.removeAllViews();
            views_banks.clear();
            if(views_banks.size() == 0){
                for(int i=0;i<acc_list.size();i++){
                    views_banks.add(new ItemAccAct(view.getContext(),acc_list.get(i),ItemAccAct.chState_checked));
                    lay_banks.addView(views_banks.get(views_banks.size()-1).getLayout());
                }
            }else{
                for(int i=0;i<acc_list.size();i++) {
                    views_banks.add(i,new ItemAccAct(view.getContext(), acc_list.get(i),(views_banks.get(i).isChecked()? ItemAccAct.chState_checked : ItemAccAct.chState_unchecked)));
                    views_banks.remove(i+1);
                    lay_banks.addView(views_banks.get(i).getLayout());
                }
            }
        }else{
            view.findViewById(R.id.lay_filterItem_banks).setVisibility(View.GONE);
        }
        ((CheckBox) view.findViewById(R.id.checkBox4)).setChecked(true);
        // Passing null makes setupTags always rebuild the tag rows from the database.
        views_tags = setupTags(view,null);
        if(views_tags != null){
            view.findViewById(R.id.lay_filterItem_tags).setVisibility(View.VISIBLE);
            ((LinearLayout)view.findViewById(R.id.lay_scView_filter_tags)).removeAllViews();
            for(int i=0;i<views_tags.size();i++){
                ((LinearLayout)view.findViewById(R.id.lay_scView_filter_tags)).addView(views_tags.get(i).getLayout());
            }
        }else{
            view.findViewById(R.id.lay_filterItem_tags).setVisibility(View.GONE);
        }
        reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(),10L);
        String ta_date,az_date;
        ta_date = ncUtils.getCurrentDateShamsiString();
        // Default from-date, following the same rule as the 30-day preset. After day 10 it is the
        // first of the month; otherwise it is the same day one month back, with month 1 wrapping
        // to 12 of the previous year.
        az_date =(ncUtils.getCurrentDateShamsi()[2] > 10)?
                String.valueOf(curDateInt[0]) +"/"+String.valueOf(curDateInt[1])+"/01":
                String.valueOf((curDateInt[1]-1)<1 ? curDateInt[0] - 1 : curDateInt[0]) +"/"+
                        String.valueOf((curDateInt[1]-1)<1 ? 12 + (curDateInt[1]-1): (curDateInt[1]-1))+"/"+
                        String.valueOf(curDateInt[2]);
        // Dates stored by an earlier call_result on this instance replace the defaults.
        if(!date_az.equals("")){
            az_date = date_az;
        }
        if(!date_ta.equals("")){
            ta_date = date_ta;
        }
        ((Button)view.findViewById(R.id.btn_filter_date_az)).setText(az_date);
        ((Button)view.findViewById(R.id.btn_filter_date_ta)).setText(ta_date);
        // The picker opens on the first of the current month. The preset highlight is cleared even
        // when the dialog is dismissed, but the button text changes only when a date comes back.
        view.findViewById(R.id.btn_filter_date_az).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDatePicker_atFirstMonth(view, new fCallback() {
                    @Override
                    public void Return(View v, String strings) {
                    }

                    @Override
                    public void Return(String strings) {
                        reset_datefilterstyles(view);
                        if(!strings.equals("")){
                            ((Button) view.findViewById(R.id.btn_filter_date_az)).setText(strings);
                        }
                    }
                });
            }
        });
        // Same as the from-date button, but the picker opens on today.
        view.findViewById(R.id.btn_filter_date_ta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDatePicker(view, new fCallback() {
                    @Override
                    public void Return(View v, String strings) {
                    }

                    @Override
                    public void Return(String strings) {
                        reset_datefilterstyles(view);
                        if(!strings.equals("")){
                            ((Button) view.findViewById(R.id.btn_filter_date_ta)).setText(strings);
                        }
                    }
                });
            }
        });
        // Converts the stored bounds with getTomanFromRial and formats them with getMoneyFromInt
        // for display; call_result reverses both steps.
        String min_money_s = ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(
                String.valueOf(money_min),getContext()));
        String max_money_s = ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(
                String.valueOf(money_max),getContext()));
        final EditText ed_money_az = (EditText)view.findViewById(R.id.ed_filter_money_az);
        final EditText ed_money_ta = (EditText)view.findViewById(R.id.ed_filter_money_ta);
        // Text is set before the watchers are attached, so these initial values do not flip the
        // toggle flags.
        ed_money_az.setText(min_money_s);
        ed_money_ta.setText(max_money_s);
        ed_money_az.setSelectAllOnFocus(true);
        ed_money_ta.setSelectAllOnFocus(true);
        // Reformats the lower bound as the user types. The first edit after setup only arms the
        // flag. On later edits the flag is true, so the text is parsed, re-formatted and set; that
        // setText re-enters this method, which re-arms the flag.
        ed_money_az.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag skips the change caused by the reformatting setText below
                if (edHandlerAZ) {
                    edHandlerAZ = false;
                    // The text is parsed with getIntFromMoney and Long.valueOf and formatted again
                    // with getMoneyFromInt. Long.valueOf throws if the parsed text is not a
                    // number.
                    ed_money_az.setText(ncUtils.getMoneyFromInt(
                            String.valueOf(Long.valueOf(ncUtils.
                                    getIntFromMoney(ed_money_az.getText().toString())))));
                    // setText moves the cursor, so it is put back at the end for the next digit.
                    ed_money_az.setSelection(ed_money_az.getText().toString().length());

                } else {
                    edHandlerAZ = true;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed_money_ta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same toggle scheme as the lower-bound watcher, using its own flag so the two
                // fields do not interfere.
                if (edHandlerTA) {
                    edHandlerTA = false;
                    ed_money_ta.setText(ncUtils.getMoneyFromInt(
                            String.valueOf(Long.valueOf(ncUtils.
                                    getIntFromMoney(ed_money_ta.getText().toString())))));
                    ed_money_ta.setSelection(ed_money_ta.getText().toString().length());

                } else {
                    edHandlerTA = true;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Opens the date panel as the starting tab; its header is not highlighted until it is
        // clicked.
        view.findViewById(R.id.lay_filterDisplay_date).setVisibility(View.VISIBLE);
        view.findViewById(R.id.lay_filterItem_date).setVisibility(View.VISIBLE);
        // Each header handler closes every panel with HideAllMainViews, then shows its own panel
        // and tints its own header with colorP3.
        view.findViewById(R.id.lay_filterItem_banks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideAllMainViews(view);
                view.findViewById(R.id.lay_filterDisplay_banks).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_filterItem_banks).setBackgroundResource(R.color.colorP3);
            }
        });
        view.findViewById(R.id.lay_filterItem_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideAllMainViews(view);
                view.findViewById(R.id.lay_filterDisplay_tags).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_filterItem_tags).setBackgroundResource(R.color.colorP3);
            }
        });
        view.findViewById(R.id.lay_filterItem_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideAllMainViews(view);
                view.findViewById(R.id.lay_filterDisplay_date).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_filterItem_date).setBackgroundResource(R.color.colorP3);
            }
        });
        view.findViewById(R.id.lay_filterItem_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideAllMainViews(view);
                view.findViewById(R.id.lay_filterDisplay_money).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_filterItem_money).setBackgroundResource(R.color.colorP3);
            }
        });
        view.findViewById(R.id.lay_filterItem_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideAllMainViews(view);
                view.findViewById(R.id.lay_filterDisplay_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_filterItem_type).setBackgroundResource(R.color.colorP3);
            }
        });
    }
    /**
     * Builds the fragment without the export option, so call_result returns five rows.
     */
    public static page7 newInstance(ArrayList<AccItem> acc_list,long min_money,long max_money,
                                    View filter_view,fCallbackAAV res_call) {
        page7 fragment = new page7();

        fragment.accItems = acc_list;
        fragment.money_max = max_money;
        fragment.money_min = min_money;
        fragment.result_call = res_call;
        fragment.filter_view = filter_view;
        fragment.excel_show = false;
        return fragment;
    }
    /**
     * Same as newInstance, but shows the export checkbox and makes call_result return a sixth row.
     */
    public static page7 newInstanceWithExcel(ArrayList<AccItem> acc_list,long min_money,long max_money,
                                    View filter_view,fCallbackAAV res_call) {
        page7 fragment = new page7();

        fragment.accItems = acc_list;
        fragment.money_max = max_money;
        fragment.money_min = min_money;
        fragment.result_call = res_call;
        fragment.filter_view = filter_view;
        fragment.excel_show = true;
        return fragment;
    }
    /**
     * Opens a Persian date picker on today, with years from 1380 to the current year. It returns
     * "yyyy/MM/dd" with a zero-padded month and day, or "" when dismissed. For example, 1402, 7
     * and 3 become "1402/07/03".
     */
    private void ShowDatePicker(View v, final fCallback selected_date) {
        final int[] current_date = ncUtils.getCurrentDateShamsi();
        PersianCalendar initDate = new PersianCalendar();
        initDate.setPersianDate(current_date[0], current_date[1], current_date[2]);
        PersianDatePickerDialog picker = new PersianDatePickerDialog(v.getContext())
                .setPositiveButtonString("باشه")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setInitDate(initDate)
                .setMaxYear(current_date[0])
                .setMinYear(1380)
                .setActionTextColor(Color.BLACK)
                .setTypeFace(Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Vazir-Light.ttf"))
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        String y = String.valueOf(persianCalendar.getPersianYear());
                        String m = String.valueOf(persianCalendar.getPersianMonth());
                        // Pads single digits so the returned date always has two-digit month and
                        // day fields.
                        if (m.length() == 1) {
                            m = "0" + m;
                        }
                        String d = String.valueOf(persianCalendar.getPersianDay());
                        if (d.length() == 1) {
                            d = "0" + d;
                        }
                        selected_date.Return(y + "/" + m + "/" + d);
                    }

                    @Override
                    public void onDisimised() {
                        // The empty string tells callers to keep their current text.
                        selected_date.Return("");
                    }
                });
        picker.show();
    }
    /**
     * Same as ShowDatePicker, but the picker opens on day 1 of the current month, which suits
     * choosing the start of a range.
     */
    private void ShowDatePicker_atFirstMonth(View v, final fCallback selected_date) {
        final int[] current_date = ncUtils.getCurrentDateShamsi();
        PersianCalendar initDate = new PersianCalendar();
        initDate.setPersianDate(current_date[0], current_date[1], 1);
        PersianDatePickerDialog picker = new PersianDatePickerDialog(v.getContext())
                .setPositiveButtonString("باشه")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setInitDate(initDate)
                .setMaxYear(current_date[0])
                .setMinYear(1380)
                .setActionTextColor(Color.BLACK)
                .setTypeFace(Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Vazir-Light.ttf"))
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        String y = String.valueOf(persianCalendar.getPersianYear());
                        String m = String.valueOf(persianCalendar.getPersianMonth());
                        if (m.length() == 1) {
                            m = "0" + m;
                        }
                        String d = String.valueOf(persianCalendar.getPersianDay());
                        if (d.length() == 1) {
                            d = "0" + d;
                        }
                        selected_date.Return(y + "/" + m + "/" + d);
                    }

                    @Override
                    public void onDisimised() {
                        selected_date.Return("");
                    }
                });
        picker.show();
    }

    /**
     * Creates the tracker and sends the single screen-view hit; the click handlers later depend on
     * mTracker being set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view ;
        // A passed-in filter_view is returned without first_setup or new listeners. Its handlers
        // were attached by the page7 instance that built it, so they keep using that instance's
        // fields, tracker and result_call.
        if(filter_view == null) {
            view = inflater.inflate(R.layout.fragment_page7, container, false);
            first_setup(view, accItems);
            // Final copy so the click handler can pass the same view to call_result and to the
            // callback.
            final View filterView = view;
            view.findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Filter")
                            .setAction("Filter Button Pressed")
                            .build());
                    // The fragment is popped first. call_result then reads the widgets from
                    // filterView, which is still held here, and the packed rows go to result_call.
                    getActivity().onBackPressed();
                    result_call.Return(filterView, call_result(filterView));
                }
            });
            // Shows HintInfoDialog with a fixed title and body through the fragment manager.
            view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Filter")
                            .setAction("Hint Icon Pressed")
                            .build());
                    HintInfoDialog.newInstance("تیتر راهنمایی",
                            "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون و سطرآنچنان که لازم است و برای شرایط فعلی تکنولوژی مورد نیاز و کاربردهای متنوع با هدف بهبود ابزارهای کاربردی می باشد. کتابهای زیادی در شصت و سه درصد گذشته، حال و آینده شناخت فراوان جامعه و متخصصان را می طلبد تا با نرم افزارها شناخت بیشتری را برای طراحان رایانه ای علی الخصوص طراحان خلاقی و فرهنگ پیشرو در زبان فارسی ایجاد کرد.")
                            .show(getFragmentManager(), "");
                }
            });
        }else{
            view = filter_view;
        }
        return view;
    }

    /**
     * Packs the selections into rows. Row 0 holds checked account ncids. Row 1 holds selected tag
     * ids, or is empty while checkBox4 is checked. Row 2 holds "1"/"0" flags for the two type
     * boxes. Row 3 holds the cleaned dates, and row 4 the bounds after getRialFromToman and
     * getIntFromMoney. Row 5, only with export, holds "1"/"0" for checkBox6. The type, date and
     * money fields are updated along the way.
     */
    private String[][] call_result(View view){
        String[][] result = new String[(excel_show ? 6: 5)][];
        if(views_banks!= null && views_banks.size() != 0){
            ArrayList<String> tmp_id = new ArrayList<String>();
            for(int i=0;i<views_banks.size();i++){
                if(views_banks.get(i).isChecked()){
                    tmp_id.add(views_banks.get(i).acc.ncid);
                }
            }
            result[0] = new String[tmp_id.size()];
            for(int i=0;i<tmp_id.size();i++){
                result[0][i] = tmp_id.get(i);
            }
        }else{
            result[0] = new String[]{};
        }
        // A checked checkBox4 means all tags, so row 1 stays empty; otherwise every row's
        // getSelectedTags result is gathered, and null results are skipped.
        if(views_tags != null && views_tags.size() != 0 && !((CheckBox) view.findViewById(R.id.checkBox4)).isChecked()){
            ArrayList<String> tmp_id = new ArrayList<String>();
            for(int i=0;i<views_tags.size();i++){
                String[] tag_checked = views_tags.get(i).getSelectedTags();
                if(tag_checked != null){
                    Collections.addAll(tmp_id, tag_checked);
                }
            }
            result[1] = new String[tmp_id.size()];
            for(int i=0;i<tmp_id.size();i++){
                result[1][i] = tmp_id.get(i);
            }
        }else{
            result[1] =  new String[]{};
        }
        // Appending "" to the char '1' or '0' gives the one-character string for each flag.
        result[2] = new String[]{(((CheckBox) view.findViewById(R.id.chb_filter_bardasht)).isChecked()?'1':'0')+""
                ,(((CheckBox) view.findViewById(R.id.chb_filter_variz)).isChecked()?'1':'0')+""
        };
        // Stored so that a later first_setup on this instance restores the same checkbox states.
        type_B = ((CheckBox) view.findViewById(R.id.chb_filter_bardasht)).isChecked() ;
        type_V = ((CheckBox) view.findViewById(R.id.chb_filter_variz)).isChecked() ;
        result[3] = new String[]{
                ncUtils.cleanDate(((Button)view.findViewById(R.id.btn_filter_date_az)).getText().toString()),
                ncUtils.cleanDate(((Button)view.findViewById(R.id.btn_filter_date_ta)).getText().toString())
        };
        // Stored cleaned dates take priority over the computed defaults in first_setup.
        date_az = result[3][0];
        date_ta = result[3][1];
        result[4] = new String[]{
                ncUtils.getIntFromMoney(ncUtils.getRialFromToman(
                ((EditText)view.findViewById(R.id.ed_filter_money_az)).getText().toString(),getContext())),
                ncUtils.getIntFromMoney(ncUtils.getRialFromToman(
                ((EditText)view.findViewById(R.id.ed_filter_money_ta)).getText().toString(),getContext()))
        };
        // Long.valueOf throws NumberFormatException for a non-numeric string. That would end this
        // method before the export row is filled and before result_call runs.
        money_min = Long.valueOf(result[4][0]);
        money_max = Long.valueOf(result[4][1]);
        if(excel_show) {
            result[5] = new String[]{
                    (((((CheckBox) view.findViewById(R.id.checkBox6)).isChecked()) ? '1' : '0') + "")
            };
        }
        return result;
    }
    /**
     * Forwards the Uri to mListener, and does nothing while it is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Dropping the listener keeps a detached fragment from holding on to it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback a host implements to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
