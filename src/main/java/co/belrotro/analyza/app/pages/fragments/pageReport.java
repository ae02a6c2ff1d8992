/*
 * Builds a report filter screen with three panels (accounts, tags and a date range), then opens
 * ReportShow on what the user picked. onCreate sets up the analytics tracker. onCreateView
 * inflates the layout, loads the active accounts and wires button6, then calls first_setup, which
 * fills every panel and wires every control. The chosen dates live only as the text of the two
 * date buttons: presets and pickers write that text, and callResult reads it back when the report
 * is requested. views_banks, views_tags and accItems are the state shared between setup and
 * callResult; date_az and date_ta carry the last requested range into a later first_setup on the
 * same instance.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.ReportShow;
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
 * The screen has one tab per filter. Tapping a header calls HideAllMainViews, then shows that
 * header's panel and highlights the header.
 */
public class pageReport extends Fragment {
    /**
     * Set in onCreate, which runs before onCreateView, so it is ready before any date preset
     * listener can send an event.
     */
    private Tracker mTracker;
    /**
     * Sent as the screen name in onCreate.
     */
    String screenName = "FragmentPage Report";
    /**
     * Active accounts read in onCreateView. callResult uses this list only when no account rows
     * were built, that is, when there are zero or one active accounts.
     */
    private ArrayList<AccItem> accItems;
    private fCallbackAAV result_call;
    /**
     * One row per active account, in list order. It is filled only when more than one account is
     * active, and callResult reads the check state of each row.
     */
    private ArrayList<ItemAccAct> views_banks = new ArrayList<>();
    /**
     * One ItemTagFilter per top-level tag, or null when setupTags finds no tags or no top-level
     * tags.
     */
    private ArrayList<ItemTagFilter> views_tags = new ArrayList<>();
    /**
     * Clears the highlight on all three headers and hides all three panels. Callers then reveal
     * exactly one panel, which gives the tab-like behaviour.
     */
    private void HideAllMainViews(View view){
        view.findViewById(R.id.lay_filterItem_banks).setBackground(null);
        view.findViewById(R.id.lay_filterItem_date).setBackground(null);
        view.findViewById(R.id.lay_filterItem_tags).setBackground(null);
        view.findViewById(R.id.lay_filterDisplay_banks).setVisibility(View.GONE);
        view.findViewById(R.id.lay_filterDisplay_tags).setVisibility(View.GONE);
        view.findViewById(R.id.lay_filterDisplay_date).setVisibility(View.GONE);
    }
    /**
     * Returns a non-empty list as passed. With null or an empty list it rebuilds from every row of
     * TagDb: column 0 is the key that column 2 of another row refers to, and column 1 is carried
     * along. It returns one ItemTagFilter per top-level tag, or null when the table is empty or
     * has no top-level tag. first_setup always passes null, so tags are re-read on each setup.
     */
    private ArrayList<ItemTagFilter> setupTags(final View view,ArrayList<ItemTagFilter> views_tags){
        if(views_tags==null ||views_tags.size()==0){
            DataStore.TagDb tgDb=AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TagDb();
            String[][] all_tags=tgDb.getTagAll();
            if(all_tags!=null && all_tags.length>0){
                ArrayList<String[]> tags_parents=new ArrayList<>();
                ArrayList<ArrayList<String[]> >tags_childs=new ArrayList<>();
                for(int i=0;i<all_tags.length;i++){
                    // A row is top-level when column 2 is "", "-1" or "null". Each top-level row
                    // also gets an empty child list at the same index, so tags_parents and
                    // tags_childs stay index-aligned.
                    if(all_tags[i][2].equals("")||all_tags[i][2].equals("-1")||all_tags[i][2].equals("null")){
                        tags_parents.add(new String[]{all_tags[i][0],all_tags[i][1]});
                        ArrayList<String[]> tmp_childs=new ArrayList<>();
                        tags_childs.add(tmp_childs);
                    }
                }
                // The second pass attaches each other row to the first top-level tag whose column
                // 0 equals its column 2. Example: rows {5,A,-1}, {9,B,5}, {12,C,9} give parent A
                // with child B, while C points at 9, which is not top-level, so C is not placed
                // anywhere.
                for(int i=0;i<all_tags.length;i++){
                    if(!all_tags[i][2].equals("")){
                        if(!all_tags[i][2].equals("-1") && !all_tags[i][2].equals("null")){
                            for(int j=0;j<tags_parents.size();j++){
                                if(all_tags[i][2].equals(tags_parents.get(j)[0])){
                                    ArrayList<String[]> tmp=tags_childs.get(j);
                                    tmp.add(new String[]{all_tags[i][0],all_tags[i][1]});
                                    tags_childs.set(j,tmp);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Converts the lists into the arrays that ItemTagFilter takes. A parent with no
                // children gets a null child array rather than an empty one.
                if(tags_parents.size()>0){
                    String[][] str_tag_parent =new String[tags_parents.size()][];
                    String[][][] str_tag_child =new String[tags_parents.size()][][];
                    for(int i=0;i<tags_parents.size();i++){
                        str_tag_parent[i]=tags_parents.get(i);
                        if(tags_childs.get(i).size()>0){
                            str_tag_child[i]=new String[tags_childs.get(i).size()][];
                            for(int j=0;j<tags_childs.get(i).size();j++){
                                str_tag_child[i][j]=tags_childs.get(i).get(j);
                            }
                        }else{
                            str_tag_child[i]=null;
                        }
                    }
                    final ArrayList<ItemTagFilter> v_tags = new ArrayList<>();
                    // Setting a click listener makes the overlay clickable, so taps on it are
                    // consumed instead of reaching the views beneath it.
                    view.findViewById(R.id.lay_tags_hider).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    for(int i=0;i<tags_parents.size();i++){
                        v_tags.add(new ItemTagFilter(view,str_tag_parent[i],str_tag_child[i], null));
                    }
                    ((CheckBox)view.findViewById(R.id.checkBox4)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                           if(b){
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
                    return v_tags;
                }else{
                    return null;
                }
            }else{
                return null;
            }
        }else{
            return views_tags;
        }
    }
    private OnFragmentInteractionListener mListener;

    public pageReport() {
        // Required empty public constructor
    }
    /**
     * On API 23 and above this uses Context.getColor; older versions use the deprecated
     * Resources.getColor, which is not theme-aware.
     */
    private static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            //noinspection deprecation
            return context.getResources().getColor(id);
        }
    }
    /**
     * Paints all six preset buttons in colorFont, so that afterwards only the preset just pressed
     * shows colorAccent. The date pickers also call this, so a hand-picked date leaves no preset
     * highlighted.
     */
    private void reset_datefilterstyles(View view){
        view.findViewById(R.id.btnLast7Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFont));
        view.findViewById(R.id.btnLast10Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFont));
        view.findViewById(R.id.btnLast30Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFont));
        view.findViewById(R.id.btnLast90Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFont));
        view.findViewById(R.id.btnLast180Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFont));
        view.findViewById(R.id.btnLast365Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorFont));
    }
    /**
     * Runs once per created view. The steps are: fonts, premium gating of the date controls,
     * preset listeners, the account rows, the tag rows, the initial dates, the picker listeners,
     * and finally the tab headers. Every listener captures view, so each one acts on this inflated
     * layout.
     */
    private void first_setup(final View view,ArrayList<AccItem> acc_list){
        int[] fonts=new int[]{R.id.txt_tag_name,R.id.txt_filter_date_az, R.id.txt_filter_date_ta,R.id.textView30
        ,R.id.btnLast7Days,R.id.btnLast10Days,R.id.btnLast30Days,R.id.btnLast90Days,R.id.btnLast365Days,R.id.btnLast180Days};
        int[] btn_fonts=new int[]{R.id.btn_filter_date_az,R.id.btn_filter_date_ta};
        ncUtils.setUpFont(view,1,fonts,btn_fonts,null);
        int[] fonts1=new int[]{R.id.textView11,R.id.txtView1,R.id.txtView2,R.id.txtView3};
        int[] btn_fonts1=new int[]{R.id.button6};
        ncUtils.setUpFont(view,2,fonts1,btn_fonts1,null);
        // isPremium returns a string. "0" hides the custom from/to rows and the 30, 90, 180 and
        // 365 presets, which leaves only the 7-day and 10-day presets.
        if(AnalyzaAPP.getAppMAn(getContext()).getPremiumMAn().isPremium().equals("0")){
            view.findViewById(R.id.lay_filterDate_from).setVisibility(View.GONE);
            view.findViewById(R.id.lay_filterDate_to).setVisibility(View.GONE);
            view.findViewById(R.id.btnLast365Days).setVisibility(View.GONE);
            view.findViewById(R.id.btnLast180Days).setVisibility(View.GONE);
            view.findViewById(R.id.btnLast90Days).setVisibility(View.GONE);
            view.findViewById(R.id.btnLast30Days).setVisibility(View.GONE);

        }else{
            view.findViewById(R.id.lay_filterDate_from).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lay_filterDate_to).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnLast365Days).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnLast180Days).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnLast90Days).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnLast30Days).setVisibility(View.VISIBLE);
        }
        // Captured once, at setup. The month-based presets below take year, month and day from
        // this array, while their end date reads the current date again at click time.
        final int[] curDateInt=ncUtils.getCurrentDateShamsi();
        reset_datefilterstyles(view);

        // The 10-day preset starts highlighted, which matches the default from date computed
        // further down.
        view.findViewById(R.id.btnLast10Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
        // Late in the week, the first preset becomes a "this week" button. It passes the
        // day-of-week number as the count to getPreviousDate, so on day 5 the from date is
        // getPreviousDate(today, 5). Otherwise it keeps its 7-day label and count.
        if(ncUtils.dayOfWeek(ncUtils.getCurrentDateShamsiString())>3){
            ((Button) view.findViewById(R.id.btnLast7Days)).setText("این هفته");
            view.findViewById(R.id.btnLast7Days).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    reset_datefilterstyles(view);
                    view.findViewById(R.id.btnLast7Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ReportFilter")
                            .setAction("Weekly Report Button Pressed")
                            .build());
                    ((Button)view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                    ((Button)view.findViewById(R.id.btn_filter_date_az)).setText(reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(),ncUtils.dayOfWeek(ncUtils.getCurrentDateShamsiString())));

                }
            });
        }else{
            ((Button) view.findViewById(R.id.btnLast7Days)).setText("۷ روز گذشته");
            view.findViewById(R.id.btnLast7Days).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    reset_datefilterstyles(view);
                    view.findViewById(R.id.btnLast7Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ReportFilter")
                            .setAction("Weekly Report Button Pressed")
                            .build());
                    ((Button)view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                    ((Button)view.findViewById(R.id.btn_filter_date_az)).setText(reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(),7));

                }
            });
        }


        // The from date is getPreviousDate(today, 10), and the to date is today.
        view.findViewById(R.id.btnLast10Days).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                reset_datefilterstyles(view);
                view.findViewById(R.id.btnLast10Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ReportFilter")
                        .setAction("10Day Report Button Pressed")
                        .build());
                ((Button)view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                ((Button)view.findViewById(R.id.btn_filter_date_az)).setText(reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(),10));

            }
        });

        // After day 10 of the month, this preset becomes "this month" and starts on day 01 of the
        // current month; for {1402,3,15} the from text is "1402/3/01", with no padding on the
        // month. Up to day 10 it goes back one month on the same day.
        if(ncUtils.getCurrentDateShamsi()[2]>10){
            ((Button) view.findViewById(R.id.btnLast30Days)).setText("این ماه");
            view.findViewById(R.id.btnLast30Days).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    reset_datefilterstyles(view);
                    view.findViewById(R.id.btnLast30Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ReportFilter")
                            .setAction("Weekly Report Button Pressed")
                            .build());
                    ((Button)view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                    ((Button)view.findViewById(R.id.btn_filter_date_az)).setText(String.valueOf(curDateInt[0])+"/"+String.valueOf(curDateInt[1])+"/01");

                }
            });
        }else{
            ((Button) view.findViewById(R.id.btnLast30Days)).setText("۳۰ روز گذشته");
            view.findViewById(R.id.btnLast30Days).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    reset_datefilterstyles(view);
                    view.findViewById(R.id.btnLast30Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ReportFilter")
                            .setAction("Weekly Report Button Pressed")
                            .build());
                    ((Button)view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                    // Example: {1402,1,5} gives month 0, which wraps to 12 of the previous year,
                    // so the from text is "1401/12/5".
                    int N_month= curDateInt[1]-1,N_year= curDateInt[0];
                    if(N_month<1){
                        N_month=N_month+12;
                        N_year=N_year-1;
                    }
                    ((Button)view.findViewById(R.id.btn_filter_date_az)).setText(String.valueOf(N_year)+"/"+String.valueOf(N_month)+"/"+ String.valueOf(curDateInt[2]));

                }
            });
        }

        view.findViewById(R.id.btnLast90Days).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                reset_datefilterstyles(view);
                view.findViewById(R.id.btnLast90Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ReportFilter")
                        .setAction("3Month Report Button Pressed")
                        .build());
                ((Button)view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                // Three months back on the same day. For {1402,2,15}, 2-3 is -1, which wraps to 11
                // and the year drops by one, giving "1401/11/15".
                int N_month= curDateInt[1]-3,N_year= curDateInt[0];
                if(N_month<1){
                    N_month=N_month+12;
                    N_year=N_year-1;
                }
                ((Button)view.findViewById(R.id.btn_filter_date_az)).setText(String.valueOf(N_year)+"/"+String.valueOf(N_month)+"/"+ String.valueOf(curDateInt[2]));

            }
        });
        view.findViewById(R.id.btnLast180Days).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                reset_datefilterstyles(view);
                view.findViewById(R.id.btnLast180Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ReportFilter")
                        .setAction("3Month Report Button Pressed")
                        .build());
                ((Button)view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                // Six months back on the same day. For {1402,4,20}, 4-6 is -2, which wraps to 10,
                // giving "1401/10/20". One wrap is enough, because the month minus 6 is never
                // below -5.
                int N_month= curDateInt[1]-6,N_year= curDateInt[0];
                if(N_month<1){
                    N_month=N_month+12;
                    N_year=N_year-1;
                }
                ((Button)view.findViewById(R.id.btn_filter_date_az)).setText(String.valueOf(N_year)+"/"+String.valueOf(N_month)+"/"+ String.valueOf(curDateInt[2]));

            }
        });
        // Unlike the 3- and 6-month presets, this one subtracts days through getPreviousDate
        // instead of doing month arithmetic.
        view.findViewById(R.id.btnLast365Days).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                reset_datefilterstyles(view);
                view.findViewById(R.id.btnLast365Days).setBackgroundColor(getColorWrapper(getContext(),R.color.colorAccent));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ReportFilter")
                        .setAction("3Month Report Button Pressed")
                        .build());
                ((Button)view.findViewById(R.id.btn_filter_date_ta)).setText(ncUtils.getCurrentDateShamsiString());
                ((Button)view.findViewById(R.id.btn_filter_date_az)).setText(reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(),365));
            }
        });
        // All panels start hidden. The date panel is shown again further down as the default tab.
        HideAllMainViews(view);
        // The account panel appears only when more than one account is active. Otherwise it stays
        // hidden, and views_banks is emptied, so callResult sends the one active account.
        if(acc_list.size()>1){
            view.findViewById(R.id.lay_filterItem_banks).setVisibility(View.VISIBLE);
            LinearLayout lay_banks=(LinearLayout)view.findViewById(R.id.lay_scView_filter_banks);
            lay_banks.removeAllViews();
            views_banks.clear();
            if(views_banks.size()==0){
                // Each active account gets a row that starts checked, added to lay_banks in list
                // order so that the row at index i matches acc_list.get(i).
                for(int i=0;i<acc_list.size();i++){
                    views_banks.add(new ItemAccAct(view.getContext(),acc_list.get(i), ItemAccAct.chState_checked));
                    lay_banks.addView(views_banks.get(views_banks.size()-1).getLayout());
                }
            }else{
                for(int i=0;i<acc_list.size();i++){
                    views_banks.add(i,new ItemAccAct(view.getContext(),acc_list.get(i),views_banks.get(i).isChecked()?ItemAccAct.chState_checked:ItemAccAct.chState_unchecked));
                    views_banks.remove(i+1);
                    lay_banks.addView(views_banks.get(i).getLayout());
                }
            }
        }else{
            view.findViewById(R.id.lay_filterItem_banks).setVisibility(View.GONE);
            views_banks.clear();
        }
        ((CheckBox)view.findViewById(R.id.checkBox4)).setChecked(true);
        ((CheckBox)view.findViewById(R.id.checkBox5)).setChecked(false);
        views_tags=setupTags(view,null);
        // Without tags, the tag header is hidden and views_tags stays null; callResult then sends
        // an empty tag array.
        if(views_tags!=null){
            view.findViewById(R.id.lay_filterItem_tags).setVisibility(View.VISIBLE);
            LinearLayout lay_tags=(LinearLayout)view.findViewById(R.id.lay_scView_filter_tags);
            lay_tags.removeAllViews();
            // Adds the layout of each top-level tag's row, in the order of parents in the tag
            // table.
            for(int i=0;i<views_tags.size();i++){
                ((LinearLayout)view.findViewById(R.id.lay_scView_filter_tags)).addView(views_tags.get(i).getLayout());
            }
        }else{
            view.findViewById(R.id.lay_filterItem_tags).setVisibility(View.GONE);
        }

        // The default range is the 10 days ending today. The dates saved by a previous callResult
        // on this fragment instance replace these defaults, so recreating the view keeps the last
        // requested range.
        String az_date= ncUtils.cleanDate(reportUtils.getPreviousDate(ncUtils.getCurrentDateShamsiString(),10));
        String ta_date= ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString());
        if(!date_az.equals("")){
            az_date=date_az;
        }
        if(!date_ta.equals("")){
            ta_date=date_ta;
        }
        ((Button)view.findViewById(R.id.btn_filter_date_az)).setText(az_date);
        ((Button)view.findViewById(R.id.btn_filter_date_ta)).setText(ta_date);
        // The from button opens the picker one month back. An empty result means the dialog was
        // dismissed and the text stays as it was. A picked date clears the preset highlight,
        // because it no longer matches any preset.
        view.findViewById(R.id.btn_filter_date_az).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                ShowDatePicker_atFirstMonth(view, new fCallback() {
                    @Override
                    public void Return(String result) {
                        if (!result.equals("")) {
                            reset_datefilterstyles(view);
                            ((Button) view.findViewById(R.id.btn_filter_date_az)).setText(result);
                        }
                    }

                    @Override
                    public void Return(View view, String result) {
                    }
                });


            }
        });
        // The to button opens the picker on today, with the same empty-result rule as the from
        // button.
        view.findViewById(R.id.btn_filter_date_ta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                ShowDatePicker(view, new fCallback() {
                    @Override
                    public void Return(String result) {
                        if (!result.equals("")) {
                            reset_datefilterstyles(view);
                            ((Button) view.findViewById(R.id.btn_filter_date_ta)).setText(result);
                        }
                    }

                    @Override
                    public void Return(View view, String result) {
                    }
                });

            }
        });


        // The date panel is the one open when the screen first appears.
        view.findViewById(R.id.lay_filterDisplay_date).setVisibility(View.VISIBLE);
        view.findViewById(R.id.lay_filterItem_date).setVisibility(View.VISIBLE);

        view.findViewById(R.id.lay_filterItem_banks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                HideAllMainViews(view);
                view.findViewById(R.id.lay_filterDisplay_banks).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_filterItem_banks).setBackgroundResource(R.color.colorP3);
            }
        });
        view.findViewById(R.id.lay_filterItem_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                HideAllMainViews(view);
                view.findViewById(R.id.lay_filterDisplay_tags).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_filterItem_tags).setBackgroundResource(R.color.colorP3);
            }
        });

        view.findViewById(R.id.lay_filterItem_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                HideAllMainViews(view);
                view.findViewById(R.id.lay_filterDisplay_date).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_filterItem_date).setBackgroundResource(R.color.colorP3);
            }
        });
    }
    /**
     * Opens a Persian date picker on today, with years limited to 1380 through the current year. A
     * chosen date is returned as "yyyy/mm/dd" with month and day padded to two digits, so year
     * 1402, month 3, day 7 gives "1402/03/07". Dismissing the dialog returns "".
     */
    private void ShowDatePicker(View view, final fCallback selected_date){
        int[] current_date=ncUtils.getCurrentDateShamsi();
        PersianCalendar initDate = new PersianCalendar();
        initDate.setPersianDate(current_date[0], current_date[1], current_date[2]);
        new PersianDatePickerDialog(view.getContext())
                .setPositiveButtonString("باشه")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setInitDate(initDate)
                .setMaxYear(current_date[0])
                .setMinYear(1380)
                .setActionTextColor(Color.BLACK)
                .setTypeFace(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Vazir-Light.ttf"))
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        String y=String.valueOf(persianCalendar.getPersianYear());
                        String m=String.valueOf(persianCalendar.getPersianMonth());
                        if(m.length()==1){
                            m="0"+m;
                        }
                        String d=String.valueOf(persianCalendar.getPersianDay());

                        if(d.length()==1){
                            d="0"+d;
                        }
                        selected_date.Return(y+"/"+m+"/"+d);
                    }

                    @Override
                    public void onDisimised() {
                        selected_date.Return("");
                    }
                }).show();
    }
    /**
     * Same picker as ShowDatePicker, but it opens one month earlier on the same day. In month 1
     * it opens on month 12 of the previous year.
     */
    private void ShowDatePicker_atFirstMonth(View view, final fCallback selected_date){
        int[] current_date=ncUtils.getCurrentDateShamsi();
        PersianCalendar initDate = new PersianCalendar();
        if((current_date[1]-1)!=0){
            initDate.setPersianDate(current_date[0], current_date[1]-1, current_date[2]);
        }else{
            initDate.setPersianDate(current_date[0]-1, 12, current_date[2]);
        }
        new PersianDatePickerDialog(view.getContext())
                .setPositiveButtonString("باشه")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setInitDate(initDate)
                .setMaxYear(current_date[0])
                .setMinYear(1380)
                .setActionTextColor(Color.BLACK)
                .setTypeFace(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Vazir-Light.ttf"))
                .setListener(new Listener() {
                    // Same formatting as ShowDatePicker: zero-padded "yyyy/mm/dd", and "" when
                    // dismissed.
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        String y=String.valueOf(persianCalendar.getPersianYear());
                        String m=String.valueOf(persianCalendar.getPersianMonth());
                        if(m.length()==1){
                            m="0"+m;
                        }
                        String d=String.valueOf(persianCalendar.getPersianDay());

                        if(d.length()==1){
                            d="0"+d;
                        }
                        selected_date.Return(y+"/"+m+"/"+d);
                    }

                    @Override
                    public void onDisimised() {
                        selected_date.Return("");
                    }
                }).show();
    }
    /**
     * Reads the current selection into three arrays. Index 0 holds the ncid of each checked
     * account, or of the one active account. Index 1 holds the selected tag ids. Index 2 holds
     * {from, to} after cleanDate. When a list is empty or missing, its entry is an empty array,
     * never null.
     */
    private String[][] callResult(View view){
        String[][] result=new String[3][];
        // When account rows exist, only the checked ones are included. If none is checked,
        // result[0] is an empty array.
        if(views_banks!=null && views_banks.size()!=0){
            ArrayList<String> tmp_id = new ArrayList<>();
            for(int i=0;i<views_banks.size();i++){
                if(views_banks.get(i).isChecked()){
                    tmp_id.add(views_banks.get(i).acc.ncid);
                }
            }
            result[0]=new String[tmp_id.size()];
            for(int i=0;i<tmp_id.size();i++){
                result[0][i]=tmp_id.get(i);
            }
        }else{
            // The panel is hidden when one account is active, and the report is of that account.
            result[0]=accItems!=null && accItems.size()==1 ? new String[]{accItems.get(0).ncid} : new String[]{};
        }
        if(views_tags!=null && views_tags.size()!=0){
            if(((CheckBox)view.findViewById(R.id.checkBox4)).isChecked()){
                result[1]=new String[]{};
            }else{
                ArrayList<String> tmp_id = new ArrayList<>();
                for(int i=0;i<views_tags.size();i++){
                    // getSelectedTags may return null for a parent with nothing selected; that
                    // parent adds no ids.
                    String[] tag_checked=views_tags.get(i).getSelectedTags();
                    if(tag_checked!=null){
                        Collections.addAll(tmp_id,tag_checked);
                    }
                }
                result[1]=new String[tmp_id.size()];
                for(int i=0;i<tmp_id.size();i++){
                    result[1][i]=tmp_id.get(i);
                }
            }

        }else{
            result[1]=new String[]{};
        }
        // The dates are whatever text the two buttons show at this moment, whether it came from a
        // preset, a picker or the defaults.
        result[2] =new String[2];
        String daz =((Button)view.findViewById(R.id.btn_filter_date_az)).getText().toString();
        daz=ncUtils.cleanDate(daz);
        result[2][0]=daz;
        String dta =((Button)view.findViewById(R.id.btn_filter_date_ta)).getText().toString();
        dta=ncUtils.cleanDate(dta);
        result[2][1]=dta;
        // Saved so that a later first_setup on this instance shows the same range again.
        date_az =result[2][0];
        date_ta=result[2][1];
        return result;
    }
    /**
     * "" means no report has been requested yet, and first_setup then falls back to its default
     * 10-day range.
     */
    private String date_az="",date_ta="";
    /**
     * Pressing button6 runs this: it opens ReportShow on the selection. Through callResult it also
     * saves the chosen dates.
     */
    private void showReport(final View view){
        String[][] res=callResult(view);
        if(res!=null && res.length==3){
            // ReportShow receives the account ncids, the tag ids, the {from, to} dates and the
            // export flag taken from checkBox5.
            startActivity(new Intent(getContext(), ReportShow.class).putExtra("report_title", getString(R.string.financial_report_title_from_date))
                    .putExtra("report_data_bank", res[0]).putExtra("report_data_tags", res[1]).putExtra("report_data_date", res[2])
                    .putExtra("report_excel", ((CheckBox) view.findViewById(R.id.checkBox5)).isChecked()));
        }
    }
    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment PageReport.
     */
    public static pageReport newInstance() {
        pageReport fragment = new pageReport();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, because the fragment manager attaches the returned view itself.
        final View v=inflater.inflate(R.layout.fragment_page_report, container, false);
        // Loaded before first_setup, which builds the account rows from this list, and before
        // callResult can fall back to it.
        accItems=AnalyzaAPP.getAppMAn(getContext()).getActiveAccList();
        v.findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReport(v);
            }
        });
        first_setup(v,accItems);

        ((CheckBox)v.findViewById(R.id.checkBox5)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning export on requires WRITE_EXTERNAL_STORAGE. If checkPermissions returns
                // false the box is unchecked again, so a report can only request export once the
                // check passes. Turning it off does nothing else.
                if(b){
                    if(!ncUtils.checkPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                        ((CheckBox)v.findViewById(R.id.checkBox5)).setChecked(false);
                    }
                }
            }
        });
        return v;
    }



    public void onButtonPressed(Uri uri) {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
