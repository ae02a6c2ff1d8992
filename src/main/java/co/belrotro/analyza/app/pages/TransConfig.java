/*
 * Shows one transaction, passed in as the string array extra "trans_info", in a full-screen page
 * where the user can attach a tag and a description to it. The account is looked up by the id at
 * index 12 among the active accounts, and the notification layout is filled from it and inflated
 * into the page; with no match the activity closes at once. A callback handed to the tag fragment
 * keeps the chosen tag in tr_tag, and the submit button writes tag and description to the
 * transaction database, then asks the app manager to sync. Pausing finishes the activity and back
 * is ignored, so it only ends through its buttons or by leaving it.
 */
package co.belrotro.analyza.app.pages;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Helper.ExceptionHandler;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.fragments.page4;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.fCallbackA;
import co.belrotro.nlengine.BankInfo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class TransConfig extends AppCompatActivity {
    /**
     * Tag chosen through the fragment callback; an empty string means no tag, and submit then
     * writes none.
     */
    String tr_tag = "";
    private Tracker mTracker;
    /**
     * Linear search by ncid; a null list or no match returns null, which onCreate treats as a
     * reason to close.
     */
    private AccItem getAccItem(ArrayList<AccItem> acc_list, String tr_ncaccid){
        for(int i=0;(acc_list !=null && i<acc_list.size());i++){
            if(acc_list.get(i).ncid.equals(tr_ncaccid)){
                return acc_list.get(i);
            }
        }
        return null;
    }
    /**
     * Context.getColor exists only from API 23 (M); older devices fall back to the deprecated
     * Resources.getColor.
     */
    public static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            //noinspection deprecation
            return context.getResources().getColor(id);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for every thread in the process, not just this activity's.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_trans_config);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);
        // The array must hold at least 13 entries, since indexes 0 to 12 are read without a length
        // check.
        String trans[]=getIntent().getStringArrayExtra("trans_info");
         // The account id trans[12] is the third argument, so from index 2 on the argument order
         // is shifted against the array order.
         final TransItem trItem = new TransItem(trans[0],
                trans[1],
                trans[12],
                trans[2],
                trans[3],
                trans[4],
                trans[5],
                trans[6],
                trans[7],
                trans[8],
                trans[9],
                trans[10]
        );
        ncUtils.setUpFont(this,1,
                new int[]{R.id.textView39},
                new int[]{R.id.btn_submit,R.id.btn_exit},
                new int[]{R.id.ed_desc});

         mTracker = AnalyzaAPP.getDefaultTracker(getApplicationContext());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Notification")
                .setAction("Transaction Detail Show From Notif\u064c")
                .build());
        final AppMAn app = AnalyzaAPP.getAppMAn(getApplicationContext());
        ArrayList<AccItem> acc_list=app.getActiveAccList();
        AccItem accItem=getAccItem(acc_list,trans[12]);
        if(accItem !=null) {
            RemoteViews rv = new RemoteViews(getPackageName(),R.layout.notif_trans_normal2);
            rv.setImageViewBitmap(R.id.bank_logo, BankInfo.getImage(this, accItem.bankID));

            // With an empty name the account number takes the name slot and the separate number
            // view is hidden; otherwise both are shown.
            if (accItem.name.equals("")) {
                rv.setTextViewText(R.id.acc_name, accItem.acc_num);
                rv.setViewVisibility(R.id.acc_num, View.GONE);
            } else {
                rv.setTextViewText(R.id.acc_name,ncUtils.AccPersianAdd(this,accItem.name));
                rv.setTextViewText(R.id.acc_num, accItem.acc_num);
                rv.setViewVisibility(R.id.acc_num, View.VISIBLE);
            }
            rv.setTextViewText(R.id.tr_date,trItem.date);
            rv.setTextViewText(R.id.tr_clock,trItem.clock);
            // settings[2] picks the unit: "0" shows rial, any other value toman. A missing or
            // shorter settings array leaves the layout's own unit text.
            String settings[] = nKeyStore.load_AppSetting(getApplicationContext());
            if (settings != null && settings.length > 2) {
                if (settings[2].equals("0")) {
                    rv.setTextViewText(R.id.txt_unit, "ریال");
                } else {
                    rv.setTextViewText(R.id.txt_unit, "تومان");
                }
            }

            rv.setTextViewText(R.id.txt_money_cf,ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trItem.money,getApplicationContext())));
            // Type "1" is drawn as a minus in colorP1; any other type is drawn as a plus in
            // colorPlusTrans. Either way the amount, unit and sign share one colour.
            if (trItem.type.equals("1")) {
                rv.setTextViewText(R.id.txt_t,"-");
                rv.setTextColor(R.id.txt_money_cf, getColorWrapper(getApplicationContext(),R.color.colorP1));
                rv.setTextColor(R.id.txt_unit,getColorWrapper(getApplicationContext(),R.color.colorP1));
                rv.setTextColor(R.id.txt_t,getColorWrapper(getApplicationContext(),R.color.colorP1));

            } else {
                rv.setTextViewText(R.id.txt_t,"+");
                rv.setTextColor(R.id.txt_money_cf,getColorWrapper(getApplicationContext(),R.color.colorPlusTrans));
                rv.setTextColor(R.id.txt_unit,getColorWrapper(getApplicationContext(),R.color.colorPlusTrans));
                rv.setTextColor(R.id.txt_t,getColorWrapper(getApplicationContext(),R.color.colorPlusTrans));
            }

            final LinearLayout lay_tr_info = (LinearLayout)findViewById(R.id.lay_tr_info);
            // Inflated with the application's context: this activity's inflater makes AppCompat
            // views, which RemoteViews refuses to set.
            lay_tr_info.addView(rv.apply(getApplicationContext(),(LinearLayout)findViewById(R.id.lay_tr_info)));


            // The callback runs on each tag choice and updates both tr_tag and the textView39
            // label.
            final Fragment f_tag = page4.newInstance(new fCallbackA() {
                @Override
                public void Return(String[] array) {
                    // null ("no tag") clears it; one element sets the tag; two are joined as
                    // "first>second". Any other length keeps the previous tag, but the label is
                    // still refreshed.
                    if(array == null){
                        tr_tag = "";
                    }else if(array.length == 1){
                        tr_tag = array[0];
                    }else if(array.length == 2) {
                        tr_tag = array[0] + ">" + array[1];
                    }
                    ((TextView)findViewById(R.id.textView39)).setText(tr_tag);
                }
            }) ;
            // The fragment goes into lay_tags under the tag "f_tags"; commit is scheduled, not run
            // immediately.
            getSupportFragmentManager().beginTransaction().add(R.id.lay_tags,f_tag,"f_tags").commit();

            findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //save desc and tag
                    String tr_desc = ((EditText)findViewById(R.id.ed_desc)).getText().toString();
                    DataStore.TransactionDb tDb=app.getDbStore().new TransactionDb();
                    // The tag is written only when one was chosen, and the tag event is sent only
                    // in that case.
                    if(tr_tag != null && tr_tag.length()>0){
                        tDb.setTagCS(Integer.valueOf(trItem.ncid),tr_tag);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Transaction")
                                .setAction("Transaction tag Button Pressed")
                                .setLabel(tr_tag)
                                .setValue(Long.valueOf(trItem.money))
                                .build());
                    }
                    // An empty description is not written at all, rather than being stored as
                    // blank.
                    if(tr_desc.length()>0){
                        tDb.setDescCS(Integer.valueOf(trItem.ncid),tr_desc);
                    }
                    // Called after both writes so the sync sees the new tag and description.
                    app.loadSyncdesk();
                    ncUtils.mySnackBar(v,getApplicationContext().getString(R.string.select_tag_successfully));
                    // The activity finishes right after the snackbar is requested.
                    finish();

                }
            });
            findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }else{
            // No matching account, so the page closes without showing anything.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // back is disabled; the activity is closed through its buttons
    }

    /**
     * Any pause, such as switching apps or turning off the screen, closes the page and drops
     * unsaved input, so it never resumes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
