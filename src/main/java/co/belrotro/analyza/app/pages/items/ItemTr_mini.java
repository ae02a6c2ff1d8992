/*
 * Builds one compact row view for a transaction and fills it from the TransItem: the amount, the
 * tag or an add-tag button, and the date and time. The amount goes into one of two money layouts,
 * chosen by whether trans.type is "1". When the transaction has no tag, pressing the add-tag
 * button opens page4 through the host MainPage. The page4 callback then writes the chosen tag back
 * into trans and the row, sends an analytics event, refreshes the main view in the background,
 * stores the tag through DataStore and reloads the sync desk. getLayout hands the finished view to
 * a LinearLayout parent.
 */
package co.belrotro.analyza.app.pages.items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.fragments.page4;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.fCallbackA;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The act passed to the constructor must be a MainPage, because the add-tag click and its callback
 * cast it to one.
 */
public class ItemTr_mini {
    View layout=null;
    /**
     * Analytics tracker fetched once per row and used only by the add-tag callback.
     */
    private Tracker mTracker;
    public ItemTr_mini(final Context ctx, final Activity act, final TransItem trans){
        // Google Analytics
        mTracker = AnalyzaAPP.getDefaultTracker(ctx);




        // The view is inflated with no parent, so its LinearLayout params are set later in
        // getLayout.
        final View view=((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_trans_mini,null);
        // The raw amount is first turned from rial into toman by ncUtils, and only then formatted
        // with getMoneyFromInt.
        String tr_money= ncUtils.getTomanFromRial(trans.money,ctx);
        ncUtils.setUpFont(view,Typeface.BOLD,new int[]{R.id.txt_tag_parent,R.id.txt_tag_child,R.id.txt_date,R.id.txt_time,R.id.txt_dots1,R.id.txt_unit_v,R.id.txt_unit_b},null,null);
        ncUtils.setUpFont(view,Typeface.BOLD,new int[]{R.id.txt_money_b,R.id.txt_money_v},null,null);

        // A type of exactly "1" shows the money_b block, and every other value shows money_v. Only
        // one of the two is visible at any time.
        if (trans.type.equals("1")){
            view.findViewById(R.id.lay_money_b).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lay_money_v).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.txt_money_b)).setText(ncUtils.getMoneyFromInt(tr_money));
        }else{
            view.findViewById(R.id.lay_money_b).setVisibility(View.GONE);
            view.findViewById(R.id.lay_money_v).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.txt_money_v)).setText(ncUtils.getMoneyFromInt(tr_money));

        }
        // getTagElements splits the stored tag into a parent and an optional child. A null or
        // empty result means the transaction has no tag, so the add-tag button is shown instead of
        // the tag layout.
        String[] tag_info=ncUtils.getTagElements(trans.tag);
        if (tag_info==null || tag_info.length<=0) {
            view.findViewById(R.id.lay_tags).setVisibility(View.GONE);
            view.findViewById(R.id.imageViewAddTag).setVisibility(View.VISIBLE);
            view.findViewById(R.id.imageViewAddTag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainPage)act).setPage(page4.newInstance(new fCallbackA() {
                        @Override
                        public void Return(String[] val) {
                            // A one-element answer stores just the parent and hides the child text
                            // and separator. A two-element answer stores "parent>child", so
                            // ["Food","Bread"] gives "Food>Bread". Any other length leaves
                            // trans.tag and the row unchanged, but the hit, refresh and save below
                            // still run.
                            if (val.length==1){
                                trans.tag=val[0];
                                view.findViewById(R.id.lay_tags).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.imageViewAddTag).setVisibility(View.GONE);
                                view.findViewById(R.id.txt_tag_child).setVisibility(View.GONE);
                                view.findViewById(R.id.txt_dots1).setVisibility(View.GONE);
                                ((TextView)view.findViewById(R.id.txt_tag_parent)).setText(val[0]);
                            }else if (val.length==2){
                                trans.tag=val[0]+">"+val[1];
                                view.findViewById(R.id.lay_tags).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.imageViewAddTag).setVisibility(View.GONE);
                                ((TextView)view.findViewById(R.id.txt_tag_parent)).setText(val[0]);
                                ((TextView)view.findViewById(R.id.txt_tag_child)).setText(val[1]);
                                view.findViewById(R.id.txt_dots1).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.txt_tag_child).setVisibility(View.VISIBLE);
                            }
                            // Send Hits Here >>
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Transaction")
                                    .setAction("Transaction tag Button Pressed from MainPage")
                                    .setLabel(trans.tag)
                                    .setValue(Long.valueOf(trans.money))
                                    .build());

                            // The main view refresh is queued under a named background worker, so
                            // it runs off this callback.
                            ncUtils.executeOnBackground("nworker_ArefreshView0", new Runnable() {
                                @Override
                                public void run() {
                                    if (act != null)
                                        ((MainPage)act).refreshMainView();
                                }
                            });
                            //Set tag On DataStor
                            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(ctx).getDbStore().new TransactionDb();
                            // The tag is saved under the transaction's ncid, parsed as an int.
                            // loadSyncdesk then runs after the database write.
                            tDb.setTagCS(Integer.valueOf(trans.ncid), trans.tag);
                            AnalyzaAPP.getAppMAn(ctx).loadSyncdesk();
                            ncUtils.mySnackBar(act.findViewById(R.id.contentContainer),act.getApplicationContext().getString(R.string.select_tag_successfully));
                        }
                    }));
                }
            });
        }else{
            // An existing tag shows its parent, and its child and separator only when a second
            // element exists.
            view.findViewById(R.id.lay_tags).setVisibility(View.VISIBLE);
            view.findViewById(R.id.imageViewAddTag).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.txt_tag_parent)).setText(tag_info[0]);
            if (tag_info.length>1){
                ((TextView)view.findViewById(R.id.txt_tag_child)).setText(tag_info[1]);
                view.findViewById(R.id.txt_dots1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.txt_tag_child).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.txt_tag_child).setVisibility(View.GONE);
                view.findViewById(R.id.txt_dots1).setVisibility(View.GONE);
            }
        }


        // The day code from isTodayOrYesterday picks the label. 2 shows the "today" string, 1
        // shows "yesterday", and 0 or -1 show the raw date. Any other code leaves the text as it
        // was inflated.
        int c_date= ncUtils.isTodayOrYesterday(trans.date);
        if (c_date==0 || c_date==-1){
            ((TextView)view.findViewById(R.id.txt_date)).setText(trans.date);
        }else if (c_date==1){
            ((TextView)view.findViewById(R.id.txt_date)).setText(ctx.getString(R.string.yesterday));
        }else if (c_date==2){
            ((TextView)view.findViewById(R.id.txt_date)).setText(ctx.getString(R.string.today));
        }

        ((TextView)view.findViewById(R.id.txt_time)).setText(trans.clock);


        this.layout=view;
    }
    public View getLayout(){
        // New params are set on every call: full width, height wrapping the content.
        this.layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return this.layout;
    }
}
