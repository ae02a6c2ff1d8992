/*
 * Binds a list of transaction records to recycler-view rows. Each row shows an amount, tag,
 * description, clock, a date header and an expandable cash section, with buttons to split, delete,
 * edit, retag or show the source text of a transaction. Items and their expanded flags live in two
 * parallel lists that every mutator keeps index-aligned, because onBindViewHolder reads both by
 * position. Row actions write through DataStore.TransactionDb, then call loadSyncdesk and
 * notifyDataSetChanged. Loading stops once enough items fail the premium manager's isInRestrict
 * check, and freemiumMaxLoad records that state.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.AddTransManually;
import co.belrotro.analyza.app.Dialog.AreUSureToRmvDialog;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Dialog.InputDialog;
import co.belrotro.analyza.app.Dialog.splitDialog;
import co.belrotro.analyza.app.PremiumMAn;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.PrmSbscPurchase;
import co.belrotro.analyza.app.pages.fragments.page4;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackA;
import co.belrotro.analyza.app.structures.fCallback_Trans;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AdopterTr extends RecyclerView.Adapter<AdopterTr.ViewHolder> {

    /**
     * Analytics tracker used only by the row button listeners to send category, action and label
     * events.
     */
    private Tracker mTracker;
    /**
     * Items in display order, index-aligned with tr_list_expanded; stays null when the constructor
     * receives null, until set2List supplies a list.
     */
    private ArrayList<TransItem> tr_list = null;
    /**
     * One expanded flag per row at the same index as tr_list, so a recycled view is rebound in the
     * right expanded or collapsed state.
     */
    private ArrayList<Boolean> tr_list_expanded = null;
    private FragmentActivity act = null;
    private PremiumMAn pman = null;
    /**
     * Once true, Add2List accepts nothing more; it is set by the constructor or Add2List when the
     * count limit is passed, and by onBindViewHolder whenever a locked row is bound.
     */
    boolean freemiumMaxLoad = false;

    /**
     * Copies items in order, counting those that fail isInRestrict; the check runs after the add,
     * so the fifth failing item is still kept. For example, if every item fails, items 0 to 4 are
     * copied and the loop stops with freemiumMaxLoad true.
     */
    public AdopterTr(FragmentActivity input_act , ArrayList<TransItem> input_tr_list){
        act = input_act;
        int flag = 0;
        mTracker = AnalyzaAPP.getDefaultTracker(input_act.getApplicationContext());
        pman = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getPremiumMAn();
        if(input_tr_list!=null && !freemiumMaxLoad){
            tr_list_expanded = new ArrayList<Boolean>();
            tr_list = new ArrayList<TransItem>();
            for (int i=0 ; i < input_tr_list.size() ; i++){
                // The premium manager is fetched again on each iteration; it is the same manager
                // that was stored in pman above.
                if(! AnalyzaAPP.getAppMAn(act.getApplicationContext()).getPremiumMAn().isInRestrict(input_tr_list.get(i).date)){
                    flag++;
                }
                tr_list.add(i,input_tr_list.get(i));
                tr_list_expanded.add(false);
                if(flag>4){
                    freemiumMaxLoad = true;
                    break;
                }
            }


            // Only the first input item is checked: if it fails isInRestrict, a hint dialog with
            // fixed title and message is shown once, under a fixed fragment tag.
            if(input_tr_list.size()>0 && ! AnalyzaAPP.getAppMAn(act.getApplicationContext()).getPremiumMAn().isInRestrict(input_tr_list.get(0).date)){
                HintInfoDialog.newInstance("توجه!","هیچ تراکنشی در بازه‌ی زمانی یک ماهه‌ی اشتراک نقره‌ای قرار ندارد."
                ).show(act.getSupportFragmentManager(),"ThereIsNoInRestrictTransactionInThisAccount");
            }
        }

    }

    /**
     * Lets callers learn that further Add2List calls will be ignored.
     */
    public boolean freemiumMaxLoadState(){
        return freemiumMaxLoad;
    }

    /**
     * Prepends with a collapsed flag and ignores null; it does not notify, so the caller must
     * refresh the view.
     */
    public void Add2First(TransItem arr_tmp){
        if(arr_tmp!=null) {
            tr_list.add(0,arr_tmp);
            tr_list_expanded.add(0, false);
        }
    }

    /**
     * Inserts at pos when pos is inside the list, otherwise appends; for example, with size 3 and
     * pos 5 the item goes to index 3. The split handler uses this to place the new part right
     * after its source row.
     */
    public void Add2Pos(TransItem arr_tmp , int pos){
        if(arr_tmp!=null) {
            if(tr_list.size()>pos){
                tr_list.add(pos,arr_tmp);
                tr_list_expanded.add(pos,false);
            }else if(tr_list.size()<=pos){
                tr_list.add(arr_tmp);
                tr_list_expanded.add(false);
            }
        }
    }

    /**
     * Appends items, counting those that fail isInRestrict with a counter that starts at zero on
     * each call. When the count exceeds five, the current item is dropped and loading stops; if
     * all items fail, items 0 to 4 are added and the sixth ends the loop.
     */
    public void Add2List(ArrayList<TransItem> arr_tmp ){
        if(arr_tmp!=null && !freemiumMaxLoad) {
            int flag = 0;
            for (int i=0 ; i < arr_tmp.size() ; i++){

                if(!AnalyzaAPP.getAppMAn(act.getApplicationContext()).getPremiumMAn().isInRestrict(arr_tmp.get(i).date)){
                    flag++;
                }

                if(flag>5) {
                    freemiumMaxLoad = true;
                    break;
                }
                tr_list.add(arr_tmp.get(i));
                tr_list_expanded.add(false);
            }
        }
    }

    /**
     * Adopts the given list reference as is and rebuilds every flag as collapsed; null clears both
     * lists, so getItemCount returns 0.
     */
    public void set2List(ArrayList<TransItem> arr_tmp) {
        tr_list = arr_tmp;
        if(arr_tmp!=null) {
            tr_list_expanded = new ArrayList<Boolean>();
            for (int i=0 ; i<arr_tmp.size() ; i++ ){
                tr_list_expanded.add(false);
            }
        }else{
            tr_list_expanded=null;
        }
    }

    /**
     * Each entry of arr_tmp is one prefix character followed by a numeric id, and substring(1) is
     * matched against nsid. A matched row is reloaded from the database (getNCID then getTransTID)
     * and replaced in place, keeping its expanded flag. An unmatched entry starting with 'w' or
     * 'a' is loaded and prepended only when its row's column 12 equals acc_ncid. Returns true if
     * any row was replaced or added.
     */
    public boolean change2List(co.belrotro.analyza.app.Data.DataStore ds , String[] arr_tmp  , String acc_ncid ){
        DataStore.TransactionDb tDb = ds.new TransactionDb();

        boolean ch_flag = false;

        for(int j=0 ; j<arr_tmp.length ; j++){
            boolean find_flag = false;
            for(int i=0 ; i<tr_list.size() ; i++){
                // Within one entry only the first row whose nsid matches is updated, because of
                // the break below.
                if(tr_list.get(i).nsid.equals(arr_tmp[j].substring(1))){
                    find_flag = true;
                    String[][] res = tDb.getTransTID(tDb.getNCID(Integer.valueOf(arr_tmp[j].substring(1))));
                    if(res!=null && res.length>0) {
                        // Result columns map to TransItem as 0, 1, 12, 2 to 10, then column 13
                        // parsed into a list; the same mapping is used for new rows and split
                        // parts.
                        TransItem trans_list = new TransItem(res[0][0], res[0][1], res[0][12], res[0][2], res[0][3], res[0][4], res[0][5], res[0][6], res[0][7], res[0][8], res[0][9], res[0][10], ncUtils.getArrListFromStr(res[0][13]));
                        tr_list.set(i, trans_list);
                        ch_flag = true;
                    }
                    break;
                }
            }

            // Example: "w17" with no row whose nsid is "17", whose record's column 12 equals
            // acc_ncid, is inserted at index 0 with a collapsed flag.
            if(!find_flag && (arr_tmp[j].charAt(0)=='w' || arr_tmp[j].charAt(0)=='a')){
                String[][] res = tDb.getTransTID(tDb.getNCID(Integer.valueOf(arr_tmp[j].substring(1))));
                if(res!=null && res.length>0 && res[0][12].equals(acc_ncid)) {
                    TransItem trans_list = new TransItem(res[0][0], res[0][1], res[0][12], res[0][2], res[0][3], res[0][4], res[0][5], res[0][6], res[0][7], res[0][8], res[0][9], res[0][10], ncUtils.getArrListFromStr(res[0][13]));
                    tr_list.add(0,trans_list);
                    tr_list_expanded.add(0, false);
                    ch_flag = true;
                }
            }
        }
        return ch_flag;
    }

    @Override
    public int getItemCount() {
        // Null-safe, so an adapter built with a null list shows no rows.
        return tr_list != null ? tr_list.size() : 0;
    }

    public TransItem getItem(int position){
        // Returns null only when there is no list; an out-of-range position throws
        // IndexOutOfBoundsException.
        return tr_list != null ?tr_list.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not stay with an item when rows are inserted or
        // removed.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tr_main, parent, false);

        ViewHolder ans = new ViewHolder(itemView);

        return ans;
    }

    /**
     * Removes from both lists so they stay aligned; it does not notify.
     */
    public void deleteItem(int position){
        tr_list.remove(position);
        tr_list_expanded.remove(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        // The item is cached on the holder; a null item leaves the recycled views as they were.
        holder.tr_item = getItem(position);

        if(holder.tr_item!=null){
            // The listeners below keep the index from this bind; each mutating action calls
            // notifyDataSetChanged, which rebinds rows with current indices.
            final int pos = position;
            final TransItem trans =  holder.tr_item;
            // Amount converted once by getTomanFromRial and reused for whichever money text is
            // shown.
            String tr_money = ncUtils.getTomanFromRial(trans.money , act.getApplicationContext());

            //========================  Location Part =========================
            if(trans.location!=null && trans.location.length>2 && trans.location[0]!=null && trans.location[1]!=null && !trans.location[0].equals("") && !trans.location[1].equals("")){
                // The first two location entries are shown only when both are non-empty and the
                // array has more than two entries.
                holder.img_location.setVisibility(View.VISIBLE);
                holder.img_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The map intent uses a geo URI with the two entries as the query;
                        // resolveActivity guards against an ActivityNotFoundException when no app
                        // handles it.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+trans.location[0] + "," + trans.location[1]));
                        if (intent.resolveActivity(act.getPackageManager()) != null) {
                            act.startActivity(intent);
                        }
                    }
                });
            }else{
                holder.img_location.setVisibility(View.GONE);
            }

            //========================Split Part==================================
            holder.btn_split.setVisibility(View.VISIBLE);
            holder.btn_split.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The split dialog starts at half the amount with integer division, for
                    // example 10001 gives 5000.
                    splitDialog.newInstance((Long.valueOf(trans.money)/2), new fCallback() {
                        @Override
                        public void Return(String s) {
                            // Non-numeric input or any failure inside the split is caught and
                            // dropped without a message.
                            try {
                                long sp_money = Long.valueOf(s);
                                if(sp_money>0){
                                    // When getTransSplitData returns data, the new part joins its
                                    // element 1 as main id with sequence element 2 plus one;
                                    // otherwise this transaction's ncid is the main id and the
                                    // sequence is 0.
                                    int[] splitData = ncUtils.getTransSplitData(trans.maintex);
                                    int trans_mainid = Integer.valueOf(trans.ncid);
                                    int trans_squence = 0;
                                    if(splitData!=null){
                                        trans_mainid = splitData[1];
                                        trans_squence = splitData[2]+1;
                                    }
                                    DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getDbStore().new TransactionDb();
                                    int sp_ncid = tDb.splitTransCS(trans_mainid , trans_squence, sp_money);
                                    // splitTransCS returns the new record id, or a negative value
                                    // when the split fails.
                                    if(sp_ncid>-1){
                                        AnalyzaAPP.getAppMAn(act.getApplicationContext()).loadSyncdesk();

                                        String[][] sp_trs = tDb.getTransTID(sp_ncid);
                                        TransItem tsp_tr = new TransItem(sp_trs[0][0] , sp_trs[0][1] , sp_trs[0][12] , sp_trs[0][2] , sp_trs[0][3] , sp_trs[0][4] , sp_trs[0][5] , sp_trs[0][6] , sp_trs[0][7] , sp_trs[0][8] , sp_trs[0][9] , sp_trs[0][10], ncUtils.getArrListFromStr(sp_trs[0][13]));


                                        // The in-memory amount is reduced by the split part, for
                                        // example 10000 minus 4000 leaves 6000. Both money texts
                                        // are updated because only one of them is visible,
                                        // depending on type.
                                        trans.money = String.valueOf(Long.valueOf(trans.money) - sp_money);

                                        holder.txt_money_b.setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trans.money , act.getApplicationContext())));
                                        holder.txt_money_v.setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trans.money , act.getApplicationContext())));

                                        // The new part goes just below its source row, and the
                                        // full notify rebinds every row so indices and date
                                        // headers stay correct.
                                        Add2Pos(tsp_tr , pos+1);
                                        notifyDataSetChanged();

                                        ncUtils.mySnackBar(act.findViewById(R.id.contentContainer), "تراکنش شما با موفقیت ویرایش شد.");
                                    }else{
                                        ncUtils.mySnackBar(act.findViewById(R.id.contentContainer), "خطا در جداسازی تراکنش.");
                                    }
                                }
                            }catch(Exception e){}

                        }
                        @Override
                        public void Return(View v, String s) {

                        }
                    }).show(act.getSupportFragmentManager(), "");
                }
            });

            //=============Part of setting edit and delete button===============

            final int[] splitData = ncUtils.getTransSplitData(trans.maintex);
            // A 32-character maintex, or one that yields split data, shows the edit button and
            // hides the SMS button; every other transaction shows SMS instead of edit.
            if(trans.maintex.length()==32 || splitData != null){
                holder.btn_del.setVisibility(View.VISIBLE);
                holder.btn_sms.setVisibility(View.GONE);
                holder.btn_edit.setVisibility(View.VISIBLE);
            }else{
                holder.btn_del.setVisibility(View.VISIBLE);
                holder.btn_sms.setVisibility(View.VISIBLE);
                holder.btn_edit.setVisibility(View.GONE);
            }

            // Type "1" uses the b money layout; any other type uses the v layout.
            if(trans.type.equals("1")){
                holder.inc_money_b.setVisibility(View.VISIBLE);
                holder.inc_money_v.setVisibility(View.GONE);
                holder.txt_money_b.setText(ncUtils.getMoneyFromInt(tr_money));
            }else{
                holder.inc_money_b.setVisibility(View.GONE);
                holder.inc_money_v.setVisibility(View.VISIBLE);
                holder.txt_money_v.setText(ncUtils.getMoneyFromInt(tr_money));
            }

            // getTagElements gives a parent tag and an optional child; with a child the button
            // reads "parent > child".
            String[] tag_info = ncUtils.getTagElements(trans.tag);
            if(tag_info != null ){
                holder.txt_tag_parent.setText(	tag_info[0] );
                if(tag_info.length>1){
                    holder.txt_tag_child.setText(tag_info[1]);
                    holder.tag_button.setText(tag_info[0] + " > "+ tag_info[1]);

                    holder.txt_tag_child.setVisibility(View.VISIBLE);
                    holder.txt_dots1.setVisibility(View.VISIBLE);
                }else{
                    holder.tag_button.setText(tag_info[0]);
                    holder.txt_tag_child.setVisibility(View.GONE);
                    holder.txt_dots1.setVisibility(View.GONE);

                }
                holder.lay_tag.setVisibility(View.VISIBLE);

            }else{
                holder.lay_tag.setVisibility(View.GONE);
                // With no tag the tag line is hidden, and the button asks the user to select one.
                holder.tag_button.setText(act.getApplicationContext().getString(R.string.select_tag));
            }

            holder.btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Transaction")
                            .setAction("Transaction delete Button Pressed")
                            .setLabel("Are You Sure Dialog Show")
                            .build());
                    // The dialog answers in s[0]; "no" only logs, and "yes" removes the record
                    // from the database, then the row, then syncs and refreshes. Any other answer
                    // does nothing.
                    AreUSureToRmvDialog.newInstance(new fCallbackA() {
                        @Override
                        public void Return(String[] s) {
                            if (s[0].equals("no")) {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Transaction")
                                        .setAction("Transaction delete Button Pressed")
                                        .setLabel("Are You Sure Response: No")
                                        .build());
                            }else if (s[0].equals("yes")){
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Transaction")
                                        .setAction("Transaction delete Button Pressed")
                                        .setLabel("Are You Sure Response: Yes")
                                        .build());
                                DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getDbStore().new TransactionDb();
                                tDb.RemoveTrCS(Integer.valueOf(trans.ncid));
                                // Uses the position from the last bind of this row.
                                deleteItem(position);
                                AnalyzaAPP.getAppMAn(act.getApplicationContext()).loadSyncdesk();
                                notifyDataSetChanged();
                            }
                        }
                    }, "توجه"  , "آیا مطمئن هستید که می‌خواهید این تراکنش حذف شود؟").show(act.getSupportFragmentManager(), "AreYouSureDelete");

                }
            });

            holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Transaction")
                            .setAction("Transaction edit Button Pressed")
                            .build());
                    // The edit dialog returns the edited item; only type, money, clock, date and
                    // description are passed as values, and the other arguments are -1, -1L or
                    // empty strings. The list entry at pos is replaced with the returned object.
                    AddTransManually.newInstance( new fCallback_Trans() {
                        @Override
                        public void Return(TransItem tr) {
                            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getDbStore().new TransactionDb();
                            tDb.setTransactionNC(Integer.valueOf(tr.ncid),-1,-1,tr.type,Long.valueOf(tr.money),-1L,tr.clock,tr.date,"",tr.desc,"","");
                            tr_list.set(pos,tr);
                            notifyDataSetChanged();
                            AnalyzaAPP.getAppMAn(act.getApplicationContext()).loadSyncdesk();
                            ncUtils.mySnackBar(act.findViewById(R.id.contentContainer), "تراکنش شما با موفقیت ویرایش شد.");
                        }
                    }, trans).show(act.getSupportFragmentManager(), "EditTransactionManually");
                }

            });


            holder.tag_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainPage)act).setPage(page4.newInstance(new fCallbackA() {
                        @Override
                        public void Return(String[] s) {
                            // A null result, or one with other than one or two parts, clears the
                            // tag; two parts are joined with ">", for example ["a","b"] gives
                            // "a>b".
                            if(s==null){
                                trans.tag="";
                            }else if(s.length==1){
                                trans.tag = s[0];
                            }else if(s.length==2){
                                trans.tag = s[0]+">"+s[1];
                            }else{
                                trans.tag = "";
                            }

                            // Long.valueOf(trans.money) needs a numeric amount for the event
                            // value.
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Transaction")
                                    .setAction("Transaction tag Button Pressed")
                                    .setLabel(trans.tag)
                                    .setValue(Long.valueOf(trans.money))
                                    .build());

                            holder.tag_button.setText(trans.tag);
                            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getDbStore().new TransactionDb();
                            tDb.setTagCS(Integer.valueOf(trans.ncid),trans.tag);
                            AnalyzaAPP.getAppMAn(act.getApplicationContext()).loadSyncdesk();
                            ncUtils.mySnackBar(act.findViewById(R.id.contentContainer), act.getApplicationContext().getString(R.string.select_tag_successfully));

                            // After the tag is saved and synced, MainPage.refreshMainView is run
                            // through executeOnBackground under a named worker.
                            ncUtils.executeOnBackground("nworker_ArefreshView0", new Runnable() {
                                @Override
                                public void run() {
                                    if(act!=null){
                                        ((MainPage)act).refreshMainView();
                                    }
                                }
                            });
                        }
                    }));

                }
            });

            holder.txt_desc.setText(trans.desc);

            holder.btn_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Transaction")
                            .setAction("Transaction Main Text Show Button Pressed")
                            .setLabel("Main Text Length")
                            .setValue(trans.maintex.length())
                            .build());
                    HintInfoDialog.newInstance("متن اصلی پیامک" , trans.maintex).show(act.getSupportFragmentManager(), "TransactionSMSShow");
                }
            });

            holder.lay_btn_desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The description dialog starts with the current text; in the callback, empty
                    // or unchanged input is ignored and the item is read again through
                    // getItem(pos).
                    InputDialog.newInstance(getItem(pos).desc, new fCallback() {
                        @Override
                        public void Return(String s) {
                            if(s.length()>0 && !getItem(pos).desc.equals(s)){
                                getItem(pos).desc = s;
                                holder.txt_desc.setText(s);

                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Transaction")
                                        .setAction("Transaction description Button Pressed")
                                        .setLabel("Description Length")
                                        .setValue(s.length())
                                        .build());

                                DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getDbStore().new TransactionDb();
                                tDb.setDescCS(Integer.valueOf(getItem(pos).ncid),getItem(pos).desc);
                                AnalyzaAPP.getAppMAn(act.getApplicationContext()).loadSyncdesk();
                            }
                        }

                        @Override
                        public void Return(View v, String s) {

                        }
                    }).show(act.getSupportFragmentManager(), "");
                }
            });

            holder.txt_clock.setText(trans.clock);

            // The date header is hidden when the previous row has the same date, so only
            // neighbouring rows of one day share a header.
            if(position>0 && trans.date.equals(getItem(position-1).date) ){
                holder.lay_date.setVisibility(View.GONE);
                holder.lay_divider.setVisibility(View.GONE);
            }else{
                // getDayParts gives year, month and day at indexes 0, 1 and 2; the header texts
                // are set only when both month and weekday names are non-empty.
                int[] c_date = ncUtils.getDayParts(trans.date);
                if(c_date!=null){
                    String p_month = ncUtils.persianMonth(act.getApplicationContext() , c_date[1]);
                    String week_day = ncUtils.dayOFweek(trans.date);
                    if(p_month.length()>0 && week_day.length()>0){
                        int y = c_date[0];
                        // Years above 1300 are shown modulo 1300, for example 1399 shows as 99.
                        if(y>1300){
                            y = y%1300;
                        }
                        holder.txt_pMonth.setText(p_month);
                        holder.txt_p_week.setText(week_day);
                        holder.txt_date.setText( String.valueOf(c_date[2])  );
                        holder.txt_Year.setText(String.valueOf(y));

                    }
                }
                holder.lay_divider.setVisibility(View.VISIBLE);
                holder.lay_date.setVisibility(View.VISIBLE);
            }

            // The stored flag decides expansion on each bind, so scrolling keeps each row's state.
            if(tr_list_expanded.get(pos)){
                holder.lay_expandable.setVisibility(View.VISIBLE);
                // The cash line appears only when cash is numeric and at least zero.
                if(ncUtils.isNumber(trans.cash) && Long.valueOf(trans.cash)>=0){
                    holder.txt_money_c.setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trans.cash , act.getApplicationContext())));
                    holder.txt_money_c.setTextSize(18);
                    holder.lay_cash_money.setVisibility(View.VISIBLE);
                }else{
                    holder.lay_cash_money.setVisibility(View.GONE);
                }

            }else{
                holder.lay_expandable.setVisibility(View.GONE);
            }

            // Rows that pass isInRestrict toggle their expandable part on tap; the other rows show
            // a lock, and a tap opens a purchase dialog.
            if( pman.isInRestrict(trans.date) ) {
                holder.lay_Tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ncUtils.isNumber(trans.cash) && Long.valueOf(trans.cash) >= 0) {
                            holder.txt_money_c.setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trans.cash, act.getApplicationContext())));
                            holder.txt_money_c.setTextSize(18);
                            holder.lay_cash_money.setVisibility(View.VISIBLE);
                        } else {
                            holder.lay_cash_money.setVisibility(View.GONE);
                        }

                        // The flag is updated at once rather than when the 250 ms animation ends,
                        // so the next tap reverses it.
                        if (!tr_list_expanded.get(pos)) {
                            // mode 0: expand
                            DropDownBox dropDown = new DropDownBox(holder.lay_expandable, 250, DropDownBox.EXPAND);
                            holder.lay_expandable.startAnimation(dropDown);

                            tr_list_expanded.set(pos, true);

                        }else{
                            // mode 1: collapse
                            DropDownBox dropDown = new DropDownBox(holder.lay_expandable, 250, DropDownBox.COLLAPSE);
                            // The collapse animation hides the view only when it ends, so the
                            // shrinking part stays visible while it animates.
                            dropDown.setAnimationListener(new Animation.AnimationListener() {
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
                            holder.lay_expandable.startAnimation(dropDown);

                            tr_list_expanded.set(pos, false);
                        }
                    }
                });
                holder.img_lock.setVisibility(View.GONE);
            }else{
                holder.img_lock.setVisibility(View.VISIBLE);
                // The last row shows a more-button image instead of the lock.
                if(pos==tr_list.size()-1){
                    holder.img_lock.setImageResource(R.drawable.ic_more_button_green);
                }else{
                    holder.img_lock.setImageResource(R.drawable.ic_lock);
                }
                holder.lay_Tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent opens PrmSbscPurchase and is handed to the hint dialog, which
                        // shows it with a purchase button.
                        Intent i = new Intent(act.getApplicationContext() , PrmSbscPurchase.class);

                        HintInfoDialog.newInstance(act.getString(R.string.AdopterTrAOutOfRestrictMessageTitleText) , act.getString(R.string.freemiumAccDialog) , i , act.getString(R.string.AdopterTrAOutOfRestrictPrchsPrmiumButtonTitleText) , false).show(act.getSupportFragmentManager(), "YouNeedToPurchaseDialog");

                    }
                });
                // Binding any locked row sets the flag, so later Add2List calls add nothing.
                freemiumMaxLoad = true;
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds view references looked up once per inflated row, which onBindViewHolder fills on each
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * The item most recently bound to this row.
         */
        TransItem tr_item;
        View inc_money_b ;
        View inc_money_v;
        TextView txt_money_v;
        TextView txt_money_b;
        TextView txt_money_c;
        TextView txt_tag_parent;
        TextView txt_tag_child;
        Button tag_button;
        View lay_tag;
        View lay_btn_desc;
        TextView txt_desc;
        TextView txt_clock;
        TextView txt_pMonth;
        TextView txt_p_week;
        TextView txt_date;
        TextView txt_Year;
        View lay_expandable;
        View lay_cash_money;
        View lay_date;
        View lay_divider;
        View lay_Tr;
        TextView txt_dots1;
        ImageButton btn_del ;
        ImageButton btn_edit ;
        ImageButton btn_sms ;
        ImageView btn_split ;
        ImageView img_lock;
        ImageView img_location;
        FrameLayout main_tr;
        public ViewHolder(View itemView) {
            super(itemView);
            // Font setup covers the listed text ids; the cash amount text and button2 are set up
            // by a second call.
            int[] cashTextIds = new int[] {R.id.txt_money_cash};
            ncUtils.setUpFont(itemView,1,new int[]{R.id.txt_money_b,R.id.txt_money_v,R.id.txt_desc,R.id.txt_unit_b,R.id.txt_dots1,R.id.txt_unit_cash,R.id.txt_unit_v,R.id.txt_tag_child,R.id.txt_tag_parent,R.id.txt_dots1,R.id.textView5,R.id.textView6,R.id.textView7,R.id.textView8,R.id.textView9,R.id.textView10} ,null , null);
            ncUtils.setUpFont(itemView,1,cashTextIds,new int[]{R.id.button2},null);
            ((TextView)itemView.findViewById(R.id.txt_unit_cash)).setText(ncUtils.getCurrencyTitle(itemView.getContext()));
            inc_money_b = itemView.findViewById(R.id.inc_money_b);
            inc_money_v = itemView.findViewById(R.id.inc_money_v);
            txt_money_v = ((TextView) itemView.findViewById(R.id.txt_money_v));
            txt_money_b = ((TextView) itemView.findViewById(R.id.txt_money_b));
            txt_money_c = ((TextView) itemView.findViewById(R.id.txt_money_cash));
            txt_tag_parent = ((TextView) itemView.findViewById(R.id.txt_tag_parent));
            txt_tag_child = ((TextView) itemView.findViewById(R.id.txt_tag_child));
            tag_button = ((Button) itemView.findViewById(R.id.button2));
            lay_tag = itemView.findViewById(R.id.lay_tag1);
            lay_btn_desc = itemView.findViewById(R.id.lay_btn_desc);
            txt_desc = ((TextView) itemView.findViewById(R.id.txt_desc));
            // The clock, month, weekday, day and year texts use the generic ids textView10, 8, 5,
            // 6 and 7.
            txt_clock = ((TextView) itemView.findViewById(R.id.textView10));
            txt_pMonth = ((TextView) itemView.findViewById(R.id.textView8));
            txt_p_week = ((TextView) itemView.findViewById(R.id.textView5));
            txt_date = ((TextView) itemView.findViewById(R.id.textView6));
            txt_Year = ((TextView) itemView.findViewById(R.id.textView7));
            lay_expandable = itemView.findViewById(R.id.lay_expand_desc);
            lay_cash_money = itemView.findViewById(R.id.lay_cash_money);
            lay_date = itemView.findViewById(R.id.lay_date);
            lay_divider = itemView.findViewById(R.id.lay_divider);
            lay_Tr = itemView.findViewById(R.id.lay_tr_item);
            txt_dots1 = ((TextView) itemView.findViewById(R.id.txt_dots1));
            btn_del = ((ImageButton) itemView.findViewById(R.id.imageButtonDelete));
            btn_edit = ((ImageButton) itemView.findViewById(R.id.imageButtonEdit));
            btn_sms = ((ImageButton) itemView.findViewById(R.id.imageButtonSMS));
            btn_split = ((ImageView) itemView.findViewById(R.id.imageViewItemTrSplit));
            img_lock = ((ImageView)itemView.findViewById(R.id.imageViewLock));
            img_location = ((ImageView)itemView.findViewById(R.id.imageViewItemTrMainLocation));
            main_tr = ((FrameLayout)itemView.findViewById(R.id.main_tr_frame_layout));

            (itemView.findViewById(R.id.img_bank_logo_tr)).setVisibility(View.GONE);

        }
    }

}
