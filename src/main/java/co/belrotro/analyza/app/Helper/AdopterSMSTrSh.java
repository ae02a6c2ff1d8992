/*
 * Shows SMS records as expandable RecyclerView rows, each with phone, text, time and date and a
 * hidden report panel. Three parallel lists hold, for each position, the String[] record, whether
 * it already exists and whether its panel is open. The constructor and Add2List append to all
 * three together, so the indexes stay aligned. onBindViewHolder reads those lists to set
 * visibility and color, and its click listeners flip the open flag and run a DropDownBox
 * animation. The report button opens SMSTrShDialog for that record in the activity's fragment
 * manager.
 */
package co.belrotro.analyza.app.Helper;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import co.belrotro.analyza.app.Dialog.SMSTrShDialog;
import co.belrotro.analyza.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AdopterSMSTrSh extends RecyclerView.Adapter<AdopterSMSTrSh.ViewHolder>
{

    /**
     * Each record is read by index: 0 is shown as the phone, 2 as the message text, and 3 must
     * hold epoch milliseconds as a decimal string.
     */
    private ArrayList<String[]> sms_list = new ArrayList<>();
    /**
     * Open state of each row's report panel, kept here and not in the view so it survives view
     * recycling; new rows start closed.
     */
    private ArrayList<Boolean> sms_list_expanded = new ArrayList<>();
    /**
     * When a row's flag is true it gets the colorFontLight background, or is hidden entirely when
     * showAlrExistSMS is false.
     */
    private ArrayList<Boolean> sms_list_alrExist = new ArrayList<>();
    public boolean showAlrExistSMS = true;
    private FragmentActivity act = null;

    /**
     * sms_list_ae must have at least as many entries as sms_list, matched by index. showAlrExSMS
     * is only taken when sms_list is non-null, so a null list leaves it at true and the adapter
     * empty.
     */
    public AdopterSMSTrSh(FragmentActivity act, ArrayList<String[]> sms_list, ArrayList<Boolean> sms_list_ae,boolean showAlrExSMS)
    {
        this.act = act;
        if(sms_list!=null)
        {
            for(int i=0;i<sms_list.size();i++){
                this.sms_list.add(sms_list.get(i));
                sms_list_alrExist.add(sms_list_ae.get(i));
                sms_list_expanded.add(false);
            }
            showAlrExistSMS = showAlrExSMS;
        }
    }

    /**
     * Appends records and their flags the same way the constructor does, each row closed; a null
     * list adds nothing. Nothing here calls notify, so the caller must tell the RecyclerView about
     * the change.
     */
    public void Add2List(ArrayList<String[]> sms_arr_tmp,ArrayList<Boolean> sms_ex_arr_tmp)
    {
        if(sms_arr_tmp!=null)
        {
            for(int i=0;i<sms_arr_tmp.size();i++){
                sms_list.add(sms_arr_tmp.get(i));
                sms_list_alrExist.add(sms_ex_arr_tmp.get(i));
                sms_list_expanded.add(false);
            }
        }
    }




    @Override
    public int getItemCount() {
        return sms_list != null ? sms_list.size() : 0;
    }

    public String[] getItem(int position) {
        return sms_list!= null ? sms_list.get(position) : null;
    }

    /**
     * The id is the position itself, so an item's id changes when rows are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms_trsh,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.sms_item = getItem(position);
        if(holder.sms_item != null)
        {
            final int pos = position;
            final String[] sms = sms_list.get(position);


            // Visibility is set in both branches on every bind because a recycled holder may still
            // show the previous row's panel state.
            if(sms_list_expanded.get(pos))
            {
                holder.lay_expandable.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.lay_expandable.setVisibility(View.GONE);
            }



            // Existing rows are set to GONE when showAlrExistSMS is false; otherwise both kinds
            // are shown and told apart by background color. Setting VISIBLE in both else branches
            // undoes a GONE left by a recycled holder.
            if(!showAlrExistSMS&&sms_list_alrExist.get(pos)) {
                holder.lay_SMSItem.setVisibility(View.GONE);
            }
            else{
                if(sms_list_alrExist.get(pos)) {
                    holder.lay_SMSItem1.setBackgroundResource(R.color.colorFontLight);
                    holder.lay_SMSItem.setVisibility(View.VISIBLE);
                }
                else{
                    holder.lay_SMSItem1.setBackgroundResource(R.color.colorPrimaryBGLight);
                    holder.lay_SMSItem.setVisibility(View.VISIBLE);
                }
            }

            // A tap toggles the panel: a closed one expands from height 0, an open one collapses
            // and is set GONE when the 250 ms animation ends. The flag flips at once, not when the
            // animation ends, so a second tap during the animation takes the other branch.
            holder.lay_SMSItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!sms_list_expanded.get(pos)) {
                        DropDownBox a = new DropDownBox(holder.lay_expandable, 250,DropDownBox.EXPAND);
                        holder.lay_expandable.startAnimation(a);

                        sms_list_expanded.set(pos,true);
                    }
                    else
                    {
                        DropDownBox a = new DropDownBox(holder.lay_expandable, 250,DropDownBox.COLLAPSE);
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                holder.lay_expandable.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder.lay_expandable.startAnimation(a);

                        sms_list_expanded.set(pos,false);
                    }
                }
            });

            holder.SMSPhone.setText(sms[0]);
            holder.SMStext.setText(sms[2]);
            // Example: sms[3] of "0" shows the epoch start in the device's default time zone; a
            // non-numeric value makes parseLong throw NumberFormatException.
            long milliSeconds = Long.parseLong(sms[3]);
            // "HH" is the 24-hour clock, so 14:05:09 and 02:05:09 show as different times.
            DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            String time = formatter.format(calendar.getTime());
            holder.SMSTime.setText(time);
            // The date shown is the three ints from ncUtils.getDateShamsi, joined as
            // date[0]/date[1]/date[2] and passed through ncUtils.cleanDate.
            int[] date = ncUtils.getDateShamsi(calendar);
            holder.SMSDate.setText(ncUtils.cleanDate(String.valueOf(date[0]) + "/" + String.valueOf(date[1]) + "/" + String.valueOf(date[2])));

            holder.report_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets only the record's phone and message text, not its time.
                    SMSTrShDialog.newInstance(sms[0],sms[2])
                            .show(act.getSupportFragmentManager(), "SMSErrorReportDialog");
                }
            });

            // The outer layout toggles the panel exactly as the inner one does, so a tap on either
            // area has the same effect.
            holder.lay_SMSItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!sms_list_expanded.get(pos)) {
                        DropDownBox a = new DropDownBox(holder.lay_expandable, 250,DropDownBox.EXPAND);
                        holder.lay_expandable.startAnimation(a);

                        sms_list_expanded.set(pos,true);
                    }
                    else
                    {
                        DropDownBox a = new DropDownBox(holder.lay_expandable, 250,DropDownBox.COLLAPSE);
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                holder.lay_expandable.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder.lay_expandable.startAnimation(a);

                        sms_list_expanded.set(pos,false);
                    }
                }
            });


        }
    }

    /**
     * Caches the row's views so findViewById runs once per inflated view and not on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        String[] sms_item;
        TextView SMSPhone;
        TextView SMStext;
        TextView SMSDate;
        TextView SMSTime;
        View lay_SMSItem;
        View lay_SMSItem1;
        View lay_expandable;
        Button report_btn;

        public ViewHolder(View itemView) {
            super(itemView);

            int[] TVS = new int[]{
                    R.id.textViewSMSTrShPhone,
                    R.id.textViewSMSTrShTXT,
                    R.id.textViewSMSTrShDate,
                    R.id.textViewSMSTrShTime,
            };
            int[] BTNS = new int[]{
                    R.id.btnSMSTrShReport
            };
            // ncUtils.setUpFont is called with 1 for the four text views and the report button,
            // before the views are looked up.
            ncUtils.setUpFont(itemView, 1,TVS,BTNS,null);

            SMStext = (TextView) itemView.findViewById(R.id.textViewSMSTrShTXT);
            SMSDate = (TextView) itemView.findViewById(R.id.textViewSMSTrShDate);
            SMSTime = (TextView) itemView.findViewById(R.id.textViewSMSTrShTime);
            SMSPhone = (TextView) itemView.findViewById(R.id.textViewSMSTrShPhone);
            lay_SMSItem = itemView.findViewById(R.id.layout_sms_trsh);
            lay_SMSItem1 = itemView.findViewById(R.id.sms_mainitem_lay);
            report_btn = (Button) itemView.findViewById(R.id.btnSMSTrShReport);
            lay_expandable = itemView.findViewById(R.id.lay_expand_report);

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
