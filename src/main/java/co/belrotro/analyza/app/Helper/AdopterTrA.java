/*
 * Binds a list of transaction items to rows of a RecyclerView, showing amount, bank logo, tag,
 * description, date header and an expandable cash panel for each row. Each row's buttons open
 * dialogs for delete, edit, split, tag, description and raw message text, write the change through
 * DataStore.TransactionDb, call loadSyncdesk, and then update the in-memory list and the view. The
 * adapter keeps tr_list and tr_list_expanded as parallel lists of equal length, so every method
 * that inserts or removes a transaction also inserts or removes its expanded flag at the same
 * index. Account bitmaps are loaded once in the constructor into acc_bmp, in the same order as
 * acc_list, and are looked up by account ncid at bind time. Rows whose date fails the premium
 * manager's isInRestrict check are locked, and freemiumMaxLoad records that such a row was met.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Intent;
import android.graphics.Bitmap;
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
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.PrmSbscPurchase;
import co.belrotro.analyza.app.pages.fragments.page4;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackA;
import co.belrotro.analyza.app.structures.fCallback_Trans;
import co.belrotro.nlengine.BankInfo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Mutating methods here do not call notifyDataSetChanged themselves, except inside the row click
 * callbacks, so callers of change2List, Add2List, Add2Pos, set2List and deleteItem must notify the
 * RecyclerView afterwards.
 */
public class AdopterTrA extends RecyclerView.Adapter<AdopterTrA.ViewHolder> {

    /**
     * Transactions shown in order; bind assumes items with the same date are adjacent, because the
     * date header is hidden whenever an item's date equals the previous item's date.
     */
    private ArrayList<TransItem> tr_list = null;
    private FragmentActivity act = null;
    /**
     * Accounts used only to map a transaction's ncaccid to a bank bitmap; acc_bmp is index-aligned
     * with this list as it was at construction.
     */
    private ArrayList<AccItem> acc_list = null;
    private ArrayList<Bitmap> acc_bmp = null;
    /**
     * Expanded state per row, kept at the same index and length as tr_list; null whenever tr_list
     * was null at construction or set2List.
     */
    private ArrayList<Boolean> tr_list_expanded = null;
    private Tracker mTracker;

    /**
     * Set when Add2List stops early after too many unrestricted items, or when a bound row falls
     * outside the restriction; nothing shown here clears it.
     */
    boolean freemiumMaxLoad;

    /**
     * Caches the views of one item_tr_main row so onBindViewHolder can set them without repeated
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TransItem tr_item;
        View inc_money_b;
        View inc_money_v;
        TextView txt_money_v;
        TextView txt_money_b;
        TextView txt_tag_parent;
        TextView txt_tag_child;
        TextView txt_money_c;
        Button tag_button;
        View lay_tag;

        View lay_btn_desc;
        View lay_cash_money;
        TextView txt_desc;
        TextView txt_clock;
        TextView txt_pMonth;
        TextView txt_p_week;
        TextView txt_date;
        TextView txt_Year;
        View lay_expandable;
        View lay_date;
        View lay_divider;
        View lay_Tr;
        TextView txt_dots1;
        ImageButton btn_del;
        ImageButton btn_edit;
        ImageButton btn_sms;
        ImageView bank_logo;
        ImageView img_lock;
        ImageView img_location;
        FrameLayout main_tr;
        ImageView btn_split;


        public ViewHolder(View itemView) {
            super(itemView);

            int [] arr_2= {R.id.txt_money_cash} ;

            // Applies the app font to the amount, unit, tag, description and date/time text views;
            // txt_dots1 is listed twice, which has no further effect.
            ncUtils.setUpFont(itemView,1, new int[] {
                    R.id.txt_money_b ,R.id.txt_money_v,
                    R.id.txt_desc, R.id.txt_unit_b,
                    R.id.txt_dots1,  R.id.txt_unit_cash,R.id.txt_unit_v,  R.id.txt_tag_child,
                    R.id.txt_tag_parent, R.id.txt_dots1,
                    R.id.textView5, R.id.textView6,
                    R.id.textView7, R.id.textView8,
                    R.id.textView9, R.id.textView10
            },null, null);

            // Second font pass covers the cash amount and the tag button.
            ncUtils.setUpFont(itemView,1 , arr_2,
                    new int[] {
                            R.id.button2
                    }, null );


            TextView txt_tmp_2 = (TextView)itemView.findViewById(R.id.txt_unit_cash);
            // The cash unit label is set once per holder, because it depends only on the context
            // and not on the bound transaction.
            txt_tmp_2.setText(ncUtils.getCurrencyTitle(itemView.getContext()));

            inc_money_b = itemView.findViewById(R.id.inc_money_b);
            inc_money_v = itemView.findViewById(R.id.inc_money_v);
            txt_money_v = itemView.findViewById(R.id.txt_money_v);
            txt_money_b = itemView.findViewById(R.id.txt_money_b);
            txt_money_c = itemView.findViewById(R.id.txt_money_cash);

            txt_tag_parent = itemView.findViewById(R.id.txt_tag_parent);
            txt_tag_child = itemView.findViewById(R.id.txt_tag_child);
            tag_button = itemView.findViewById(R.id.button2);
            lay_tag = itemView.findViewById(R.id.lay_tag1);

            lay_btn_desc = itemView.findViewById(R.id.lay_btn_desc);
            lay_cash_money = itemView.findViewById(R.id.lay_cash_money);
            txt_desc = itemView.findViewById(R.id.txt_desc);
            // The generic ids map to row parts as used in bind: textView10 clock, textView8 month
            // name, textView5 weekday, textView6 day number, textView7 year.
            txt_clock = itemView.findViewById(R.id.textView10);
            txt_pMonth = itemView.findViewById(R.id.textView8);
            txt_p_week = itemView.findViewById(R.id.textView5 );
            txt_date = itemView.findViewById(R.id.textView6);
            txt_Year = itemView.findViewById(R.id.textView7);
            lay_expandable = itemView.findViewById(R.id.lay_expand_desc);
            lay_date = itemView.findViewById(R.id.lay_date);
            lay_divider = itemView.findViewById(R.id.lay_divider);
            lay_Tr = itemView.findViewById(R.id.lay_tr_item);
            txt_dots1 = itemView.findViewById(R.id.txt_dots1);
            btn_del = itemView.findViewById(R.id.imageButtonDelete);
            btn_edit = itemView.findViewById(R.id.imageButtonEdit);
            btn_sms = itemView.findViewById(R.id.imageButtonSMS);
            bank_logo = itemView.findViewById(R.id.img_bank_logo_tr);

            img_lock = itemView.findViewById(R.id.imageViewLock);
            img_location = itemView.findViewById(R.id.imageViewItemTrMainLocation);
            main_tr = itemView.findViewById(R.id.main_tr_frame_layout);

            btn_split = itemView.findViewById(R.id.imageViewItemTrSplit);


        }

    }

    /**
     * Stores the lists by reference, so later changes the caller makes to input_tr_list are seen
     * here, but acc_bmp is only built once.
     */
    public AdopterTrA(FragmentActivity input_act, ArrayList<TransItem> input_tr_list, ArrayList<AccItem> input_acc_list) {
        act = input_act;
        tr_list = input_tr_list;
        acc_list = input_acc_list;

        // Obtain the shared Tracker instance.
        mTracker = AnalyzaAPP.getDefaultTracker(input_act.getApplicationContext());

        acc_bmp = new ArrayList<>();
        // With a null transaction list, tr_list_expanded stays null and getItemCount returns 0
        // until set2List supplies a list.
        if (input_tr_list != null) {
            tr_list_expanded = new ArrayList<Boolean>();
            for (int i = 0; i < input_tr_list.size(); i++)
                tr_list_expanded.add(false);
        }
        // One bitmap per account, added in the same order as acc_list so getBmpFromAcc can use the
        // matching index.
        if (input_acc_list != null) for (int i = 0; i < input_acc_list.size(); i++) {
            acc_bmp.add(BankInfo.getImage(act.getApplicationContext(),input_acc_list.get(i).bankID));
        }
    }

    public boolean freemiumMaxLoadState(){
        return freemiumMaxLoad;
    }

    /**
     * Reloads from the database each listed item whose nsid equals one of the given ids and
     * replaces it in place, returning true if at least one item was replaced. The id is parsed
     * with Integer.valueOf, so a non-numeric id throws NumberFormatException. The inner loop
     * breaks after the first matching id even when the database returned no row, leaving that item
     * unchanged.
     */
    public boolean change2List(DataStore ds, String [] arr_tmp){
        DataStore.TransactionDb tDb = ds.new TransactionDb();
        boolean ch_flag = false;

        for(int i = 0; i<tr_list.size(); i++) {
            for (int j = 0; j < arr_tmp.length; j++){
                if (tr_list.get(i).nsid.equals(arr_tmp[j])) {
                    String [][] res = tDb.getTransTID(tDb.getNCID(Integer.valueOf(arr_tmp[j])));
                    if (res != null && res.length > 0) {
                        // Column order used to build a TransItem from a row: 0, 1, 12, 2 through
                        // 10, then column 13 parsed into a list; column 11 is not read. The split
                        // callback builds items with the same mapping, so both places must change
                        // together.
                        TransItem trans_list = new TransItem(res[0][0], res[0][1],
                                res[0][12], res[0][2], res[0][3], res[0][4],
                                res[0][5], res[0][6],  res[0][7],  res[0][8], res[0][9], res[0][10],
                                ncUtils.getArrListFromStr(res[0][13]));
                        tr_list.set(i, trans_list);
                        ch_flag = true;
                    }
                    break;
                }
            }
        }
        return ch_flag;
    }

    /**
     * Appends items in order while counting those whose date fails isInRestrict. When the count
     * goes past 5, it sets freemiumMaxLoad and returns without adding that item or any after it.
     * Example: ten items where indices 3 to 9 are unrestricted; indices 0 to 7 are added (the
     * count reaches 5 at index 7), and index 8 raises the count to 6, so items 8 and 9 are
     * dropped.
     */
    public void Add2List( ArrayList<TransItem> arr_tmp){
        if (arr_tmp!= null){
            int flag = 0;
            for(int i = 0;i<arr_tmp.size();i++) {
                if (!AnalyzaAPP.getAppMAn(act.getApplicationContext()).getPremiumMAn().isInRestrict(arr_tmp.get(i).date))
                    flag++;

                if (flag > 5) {
                    freemiumMaxLoad = true;
                    return;
                }
                else {
                    tr_list.add(arr_tmp.get(i));
                    tr_list_expanded.add(false);
                }
            }
        }
    }

    /**
     * Inserts at pos when pos is below the current size, otherwise appends. With 3 items and pos 5
     * the item goes to index 3. The expanded flag is inserted at the same index to keep both lists
     * aligned.
     */
    public void Add2Pos( TransItem arr_tmp, int pos){
        if (arr_tmp!= null){
            if(tr_list.size() > pos) {
                tr_list.add(pos,arr_tmp);
                tr_list_expanded.add(pos,false);
            }
            else if(tr_list.size() <= pos) {
                tr_list.add(arr_tmp);
                tr_list_expanded.add(false);
            }
        }
    }

    /**
     * Replaces the list reference and resets every expanded flag to false; the flags list is
     * reused when it already exists.
     */
    public void set2List( ArrayList<TransItem> arr_tmp){
        tr_list = arr_tmp;
        if (arr_tmp != null){
            if (tr_list_expanded == null) tr_list_expanded = new ArrayList<Boolean>();
            else tr_list_expanded.clear();
            for (int i = 0; i < arr_tmp.size(); i++)
                tr_list_expanded.add(false);
        }else tr_list_expanded = null;
    }

    @Override
    public int getItemCount() {
        return ( (tr_list != null) ? tr_list.size() : 0 );
    }

    /**
     * Returns null only when no list is set; an out-of-range position still throws from
     * ArrayList.get.
     */
    public TransItem getItem(int position) {
        return ( tr_list != null ? tr_list.get(position) : null );
    }

    /**
     * Ids are plain positions, so they shift whenever items are inserted or removed above a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the transaction and its expanded flag at the same index so the two lists stay
     * aligned.
     */
    public void deleteItem(int position){
        tr_list.remove(position);
        tr_list_expanded.remove(position);
    }

    @Override
    public AdopterTrA.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tr_main, parent, false);
        AdopterTrA.ViewHolder vh = new AdopterTrA.ViewHolder(itemView);
        return vh;
    }

    /**
     * Returns the bitmap of the first account whose ncid matches, or null when there is no match
     * or acc_bmp has fewer entries than acc_list. Example: a match at index 2 with only 2 bitmaps
     * gives null.
     */
    private Bitmap getBmpFromAcc (String acc_ncid){

        if (acc_list != null) for (int i = 0; i<acc_list.size(); i++)
            if (acc_list.get(i).ncid.equals(acc_ncid))
                return (i < acc_bmp.size()) ? acc_bmp.get(i) : null;

        return null;
    }

    /**
     * Each bind sets every visibility and listener of the row, because holders are recycled and
     * would otherwise keep state from a previous transaction. Listeners capture pos and trans from
     * this bind, and notifyDataSetChanged after a change rebinds visible rows so the captured
     * values are refreshed.
     */
    @Override
    public void onBindViewHolder(final AdopterTrA.ViewHolder holder, final int position) {
        holder.tr_item = getItem(position);

        if (holder.tr_item != null) {
            final int pos = position;
            final TransItem trans = tr_list.get(pos);
            String tr_money = ncUtils.getTomanFromRial(trans.money, act.getApplicationContext());
            // The location icon needs an array of at least three entries with non-empty first and
            // second elements, which become the query coordinates of a geo URI.
            if (trans.location != null && trans.location.length > 2
                    && trans.location[0] != null && trans.location[1] != null
                    && !trans.location[0].equals("") && !trans.location[1].equals("")) {
                holder.img_location.setVisibility(View.VISIBLE);
                holder.img_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("geo:0,0?q=" + trans.location[0] + "," + trans.location[1]));
                        // resolveActivity guards startActivity, so with no app that handles geo
                        // URIs the tap does nothing instead of throwing ActivityNotFoundException.
                        if (intent.resolveActivity(act.getPackageManager()) != null) {
                            act.startActivity(intent);
                        }
                    }
                });
            } else {
                holder.img_location.setVisibility(View.GONE);
            }

            int[] splitData;
            // getTransSplitData parses the main text; a non-null result marks the item as a split
            // part, and indices 1 and 2 are read later as the main id and the sequence.
            splitData = ncUtils.getTransSplitData(trans.maintex);
            boolean deletable = false;

            // A main text of exactly 32 characters, or one that parses as split data, shows the
            // edit button and hides the SMS button; any other item shows SMS and hides edit.
            // Delete is visible in both cases.
            if (trans.maintex.length() == 32 || (splitData != null))
                deletable = true;

            if (deletable) {
                holder.btn_del.setVisibility(View.VISIBLE);
                holder.btn_sms.setVisibility(View.GONE);
                holder.btn_edit.setVisibility(View.VISIBLE);
            } else {
                holder.btn_del.setVisibility(View.VISIBLE);
                holder.btn_sms.setVisibility(View.VISIBLE);
                holder.btn_edit.setVisibility(View.GONE);
            }

            // Type "1" shows the amount in the inc_money_b block; every other type value uses
            // inc_money_v. The amount is converted with getTomanFromRial before it is formatted.
            if (trans.type.equals("1")) {
                holder.inc_money_b.setVisibility(View.VISIBLE);
                holder.inc_money_v.setVisibility(View.GONE);
                holder.txt_money_b.setText(ncUtils.getMoneyFromInt(tr_money));
            } else {
                holder.inc_money_b.setVisibility(View.GONE);
                holder.inc_money_v.setVisibility(View.VISIBLE);
                holder.txt_money_v.setText(ncUtils.getMoneyFromInt(tr_money));
            }

            Bitmap bmp = getBmpFromAcc(trans.ncaccid);
            if (bmp == null) holder.bank_logo.setVisibility(View.GONE);
            else {
                holder.bank_logo.setVisibility(View.VISIBLE);
                holder.bank_logo.setImageBitmap(bmp);
            }

            holder.btn_split.setVisibility(View.VISIBLE);

            holder.btn_split.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The split dialog is pre-filled with half the amount using long division, for
                    // example 1001 gives 500.
                    splitDialog.newInstance(Long.valueOf(trans.money)/2,new fCallback() {
                                @Override
                                public void Return(String s) {
                                    // Every exception in the callback is swallowed, so non-numeric
                                    // input or a failed database read leaves the list unchanged
                                    // without a message.
                                    try {
                                        long sp_money = Long.valueOf(s);
                                        if (sp_money>0) {
                                            int[] splitData;
                                            splitData = ncUtils.getTransSplitData(trans.maintex);

                                            // An unsplit item is split from its own ncid starting
                                            // at sequence 0; an item that is already a split part
                                            // uses the main id from its split data and the next
                                            // sequence number after its own.
                                            int trans_mainid = Integer.valueOf(trans.ncid);
                                            int trans_squence = 0;

                                            if (splitData != null) {
                                                trans_mainid = splitData[1];
                                                trans_squence = splitData[2] + 1;
                                            }

                                            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getDbStore().new TransactionDb();
                                            // splitTransCS returns the new row's ncid, or a
                                            // negative value, which takes the error snackbar
                                            // branch.
                                            int sp_ncid = tDb.splitTransCS(trans_mainid, trans_squence, sp_money);
                                            if (sp_ncid > -1) {
                                                AnalyzaAPP.getAppMAn(act.getApplicationContext()).loadSyncdesk();
                                                String sp_trs[][] = tDb.getTransTID(sp_ncid);
                                                TransItem tsp_tr = new TransItem(sp_trs[0][0], sp_trs[0][1],
                                                        sp_trs[0][12], sp_trs[0][2], sp_trs[0][3], sp_trs[0][4],
                                                        sp_trs[0][5], sp_trs[0][6], sp_trs[0][7], sp_trs[0][8], sp_trs[0][9], sp_trs[0][10],
                                                        ncUtils.getArrListFromStr(sp_trs[0][13]));
                                                // The remaining amount is updated in memory, for
                                                // example 1000 split by 300 leaves 700. Both amount
                                                // views are refreshed because only one of them is
                                                // visible, depending on type.
                                                trans.money = String.valueOf(Long.valueOf(trans.money) - sp_money);
                                                holder.txt_money_b.setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trans.money, act.getApplicationContext())));
                                                holder.txt_money_v.setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trans.money, act.getApplicationContext())));

                                                // The new part is inserted directly below the source
                                                // row; Add2Pos appends when pos+1 is past the end.
                                                Add2Pos(tsp_tr,pos+1);
                                                notifyDataSetChanged();
                                                ncUtils.mySnackBar(act.findViewById(R.id.contentContainer), "تراکنش شما با موفقیت ویرایش شد.");
                                            } else {
                                                ncUtils.mySnackBar(act.findViewById(R.id.contentContainer), "خطا در جداسازی تراکنش.");
                                            }

                                        }
                                    }catch (Exception ignored){}
                                }

                                @Override
                                public void Return(View v, String s) {

                                }
                            }).show(act.getSupportFragmentManager(),"");

                }
            });
            // getTagElements returns parent and optional child; the button shows them joined with
            // " > ", while a null result hides the tag layout and shows the select_tag prompt.
            String tag_info[] = ncUtils.getTagElements(trans.tag);
            if (tag_info != null) {
                holder.txt_tag_parent.setText(tag_info[0]);
                if (tag_info.length > 1) {
                    holder.txt_tag_child.setText(tag_info[1]);
                    holder.tag_button.setText(tag_info[0] + " > " + tag_info[1]);
                    holder.txt_tag_child.setVisibility(View.VISIBLE);
                    holder.txt_dots1.setVisibility(View.VISIBLE);
                } else {
                    holder.tag_button.setText(tag_info[0]);
                    holder.txt_tag_child.setVisibility(View.GONE);
                    holder.txt_dots1.setVisibility(View.GONE);
                }
                holder.lay_tag.setVisibility(View.VISIBLE);
            } else {
                holder.lay_tag.setVisibility(View.GONE);
                holder.tag_button.setText(act.getApplicationContext().getString(R.string.select_tag));
            }

            // pressed on delete button
            holder.btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each dialog step sends an analytics event to the shared tracker before and
                    // after the confirmation, so the no and yes answers can be told apart.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Transaction")
                            .setAction("Transaction delete Button Pressed")
                            .setLabel("Are You Sure Dialog Show")
                            .build());

                    AreUSureToRmvDialog.newInstance(new fCallbackA() {
                        @Override
                        public void Return(String[] s) {
                            if (s[0].equals("no")) {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Transaction")
                                        .setAction("Transaction delete Button Pressed")
                                        .setLabel("Are You Sure Response: No")
                                        .build());
                            }
                            else if (s[0].equals("yes")) {
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Transaction")
                                        .setAction("Transaction delete Button Pressed")
                                        .setLabel("Are You Sure Response: Yes")
                                        .build());

                                // The database row is removed before the list entry, and
                                // deleteItem runs before notifyDataSetChanged so the adapter count
                                // already matches when the view refreshes. The removal uses the
                                // position from this bind.
                                DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getDbStore().new TransactionDb();
                                tDb.RemoveTrCS(Integer.valueOf(trans.ncid));
                                deleteItem(position);
                                AnalyzaAPP.getAppMAn(act.getApplicationContext()).loadSyncdesk();
                                notifyDataSetChanged();
                            }
                        }
                    },"توجه","آیا مطمئن هستید که می‌خواهید این تراکنش حذف شود؟" ).show(act.getSupportFragmentManager(), "AreYouSureDelete");
                }
            });

            // pressed on edit button
            holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Transaction")
                            .setAction("Transaction edit Button Pressed")
                            .build());

                    AddTransManually.newInstance(new fCallback_Trans() {
                        @Override
                        public void Return(TransItem tr_) {
                            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getDbStore().new TransactionDb();
                            // Writes the edited type, amount, clock, date and description for the
                            // item's ncid, passing -1 or empty strings for the other arguments,
                            // then replaces the list entry at this row's position with the
                            // returned item.
                            tDb.setTransactionNC(Integer.valueOf(tr_.ncid), -1, -1, tr_.type, Long.valueOf(tr_.money), -1L, tr_.clock, tr_.date, "", tr_.desc, "", "");
                            tr_list.set(pos, tr_);
                            notifyDataSetChanged();
                            AnalyzaAPP.getAppMAn(act.getApplicationContext()).loadSyncdesk();

                            ncUtils.mySnackBar(act.findViewById(R.id.contentContainer), "تراکنش شما با موفقیت ویرایش شد.");
                        }
                    }, trans).show(act.getSupportFragmentManager(), "EditTransactionManually");
                }
            });

            //  pressed on tag button
            holder.tag_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag chooser opens as a page of MainPage, so act must be a MainPage here;
                    // the cast throws ClassCastException otherwise.
                    page4 pg4 = page4.newInstance(new fCallbackA() {
                        @Override
                        public void Return(String[] s) {
                            // The selection is stored as "parent>child" without spaces, or a
                            // single name; null or any other length clears the tag.
                            if (s == null) trans.tag = "";
                            else if (s.length == 1) trans.tag = s[0];
                            else if (s.length == 2) trans.tag = s[0] + ">" + s[1];
                            else trans.tag = "";

                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Transaction")
                                    .setAction("Transaction tag Button Pressed")
                                    .setLabel(trans.tag)
                                    .setValue(Long.valueOf(trans.money))
                                    .build());

                            // The button shows the stored tag string until the next bind reformats
                            // it with " > ".
                            holder.tag_button.setText(trans.tag);
                            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getDbStore().new TransactionDb();
                            tDb.setTagCS(Integer.valueOf(trans.ncid), trans.tag);
                            AnalyzaAPP.getAppMAn(act.getApplicationContext()).loadSyncdesk();

                            ncUtils.ShowLittleMessageLong(act.getApplicationContext(), act.getApplicationContext().getString(R.string.select_tag_successfully));

                            // The main view refresh runs through executeOnBackground under a fixed
                            // worker name, after the tag has been written and loadSyncdesk has
                            // been called.
                            ncUtils.executeOnBackground("nworker_ArefreshView" + "0", new Runnable() {
                                @Override
                                public void run() {
                                    if (act != null)
                                        ((MainPage) act).refreshMainView();

                                }
                            });

                        }
                    });

                    ((MainPage) act).setPage(pg4);
                }
            });

            //set the description
            holder.txt_desc.setText(trans.desc);

            // pressed on the description button
            holder.lay_btn_desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is pre-filled with the current description, and getItem(pos) is
                    // read again inside the callback so it uses whatever item is at this position
                    // when the user confirms.
                    InputDialog.newInstance(getItem(pos).desc, new fCallback() {
                        @Override
                        public void Return(String s) {
                            // Empty input and unchanged text are ignored, so clearing a
                            // description through this dialog is not possible.
                            if (s.length() > 0
                                    && (!(getItem(pos).desc.equals(s)))) {
                                getItem(pos).desc = s;
                                holder.txt_desc.setText(s);

                                // Only the new description's length is sent to analytics, as the
                                // event value.
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Transaction")
                                        .setAction("Transaction description Button Pressed")
                                        .setLabel("Description Length")
                                        .setValue(s.length())
                                        .build());

                                DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getDbStore().new TransactionDb();
                                tDb.setDescCS(Integer.valueOf(getItem(pos).ncid), getItem(pos).desc);
                                AnalyzaAPP.getAppMAn(act.getApplicationContext()).loadSyncdesk();
                            }
                        }

                        @Override
                        public void Return(View v, String s) {
                        }
                    }).show(act.getSupportFragmentManager(), "");

                }
            });

            //pressed on sms button
            holder.btn_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Transaction")
                            .setAction("Transaction Main Text Show Button Pressed")
                            .setLabel("Main Text Length")
                            .setValue(trans.maintex.length())
                            .build());

                    // Shows the transaction's raw main text in an info dialog; the text itself is
                    // not sent to analytics, only its length.
                    HintInfoDialog.newInstance("متن اصلی پیامک", trans.maintex).show(act.getSupportFragmentManager(), "TransactionSMSShow");

                }
            });

            // set the clock
            holder.txt_clock.setText(trans.clock);

             //set the day
            if ( ( position > 0 ) && ( trans.date.equals(getItem(position-1).date) ) ) {

                holder.lay_date.setVisibility(View.GONE);
                holder.lay_divider.setVisibility(View.GONE);

            } else {
                // getDayParts gives year, month and day at indices 0, 1 and 2; when it returns
                // null or a name lookup is empty, the header texts are left as they were but the
                // header is still shown.
                int [] c_date = ncUtils.getDayParts(trans.date);
                if (c_date != null) {

                    String p_month = ncUtils.persianMonth(act.getApplicationContext(), c_date[1]);
                    String week_day = ncUtils.dayOFweek(trans.date);

                    if ((p_month.length() > 0) && (week_day.length() > 0)) {
                        int y = c_date[0];
                        // Years above 1300 are shown as the remainder, for example 1398 becomes
                        // 98.
                        if (y > 1300)
                            y = y % 1300;

                        holder.txt_pMonth.setText(p_month);
                        holder.txt_p_week.setText(week_day);
                        holder.txt_date.setText(String.valueOf(c_date[2]));
                        holder.txt_Year.setText(String.valueOf(y));

                    }
                }
                holder.lay_divider.setVisibility(View.VISIBLE);
                holder.lay_date.setVisibility(View.VISIBLE);
            }

            // The expanded state comes from tr_list_expanded, so expansion survives recycling; the
            // cash row shows only when cash is numeric and not negative.
            if ( tr_list_expanded.get(pos) ) {
                holder.lay_expandable.setVisibility(View.VISIBLE);
                if (ncUtils.isNumber(trans.cash) && (Long.valueOf(trans.cash) >= 0) ) {
                    holder.txt_money_c.setText(ncUtils.getMoneyFromInt(
                            ncUtils.getTomanFromRial(trans.cash, act.getApplicationContext())));
                    holder.txt_money_c.setTextSize(18f);
                    holder.lay_cash_money.setVisibility(View.VISIBLE);
                } else holder.lay_cash_money.setVisibility(View.GONE);
            } else holder.lay_expandable.setVisibility(View.GONE);

            // Rows whose date passes isInRestrict toggle the expand panel on tap; other rows show
            // the lock, set freemiumMaxLoad and open the purchase prompt instead.
            if (AnalyzaAPP.getAppMAn(act.getApplicationContext()).getPremiumMAn().isInRestrict(trans.date)) {

                holder.lay_Tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cash text is refreshed on every tap as well as on bind, so the panel
                        // shows current data when it opens.
                        if (ncUtils.isNumber(trans.cash) && (Long.valueOf(trans.cash) >= 0) ) {
                            holder.txt_money_c.setText(ncUtils.getMoneyFromInt(
                                    ncUtils.getTomanFromRial(trans.cash, act.getApplicationContext())));
                            holder.txt_money_c.setTextSize(18f);
                            holder.lay_cash_money.setVisibility(View.VISIBLE);
                        } else holder.lay_cash_money.setVisibility(View.GONE);

                        // Expand and collapse animate over 250 ms; the flag is flipped at once,
                        // while a collapse sets the panel to GONE only when its animation ends, so
                        // the panel stays visible during the animation.
                        if (!tr_list_expanded.get(pos)) {
                            DropDownBox a = new DropDownBox(holder.lay_expandable, 250, DropDownBox.EXPAND);
                            holder.lay_expandable.startAnimation(a);
                            tr_list_expanded.set(pos, true);
                        } else {
                            DropDownBox b = new DropDownBox(holder.lay_expandable, 250, DropDownBox.COLLAPSE);
                            b.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    holder.lay_expandable.setVisibility(View.GONE);
                                }
                            });
                            holder.lay_expandable.startAnimation(b);
                            tr_list_expanded.set(pos, false);
                        }
                    }
                });

                holder.img_lock.setVisibility(View.GONE);
            } else {

                holder.img_lock.setVisibility(View.VISIBLE);
                freemiumMaxLoad = true;

                holder.lay_Tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent for the purchase screen is passed to the hint dialog together
                        // with a button title, and the dialog decides when to start it.
                        Intent i = new Intent(act.getApplicationContext(), PrmSbscPurchase.class);

                        HintInfoDialog.newInstance(act.getString(R.string.AdopterTrAOutOfRestrictMessageTitleText),
                                act.getString(R.string.freemiumAccDialog),
                                i, act.getString(R.string.AdopterTrAOutOfRestrictPrchsPrmiumButtonTitleText), false)
                                .show(act.getSupportFragmentManager(),"YouNeedToPurchaseDialog");
                    }
                });

            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
