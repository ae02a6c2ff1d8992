/*
 * Lists inbox SMS messages in batches of 50, newest first, and marks each as recognized when the
 * transaction store finds an ncid for its body. newloadSMS appends to the parallel lists
 * new_sms_list and sms_list_alrExist and advances smsLoadFlag. Scrolling near the end loads the
 * next batch, and returnRes then copies the entries past the adapter's count into the adapter on
 * the UI thread. The loading flag blocks a new load until returnRes clears it. A hint dialog opens
 * on create, and each resume sends a screen view to analytics.
 */
package co.belrotro.analyza.app.pages;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Helper.AdopterSMSTrSh;
import co.belrotro.analyza.app.Helper.ExceptionHandler;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class SMSTroubleShoot extends AppCompatActivity {

    /**
     * SMS list state
     */
    private boolean loading = false;
    /**
     * Rebuilt each time the activity is created, since its state is not saved.
     */
    private AdopterSMSTrSh sms_adopter;
    private Object sms_adopter_lock = new Object();
    private ArrayList<String[]> new_sms_list = new ArrayList<>();
    private ArrayList<Boolean> sms_list_alrExist = new ArrayList<>();
    /**
     * Count of messages loaded so far, which is also the cursor position where the next batch
     * starts.
     */
    private int smsLoadFlag = 0;
    private int smsLoadNumber = 50;
    /**
     * Starts false, so recognized messages start hidden.
     */
    private boolean showRecognizedSMS = false;
    Activity mainP = null;
    /**
     * Google analytics
     */
    String screenName = "SMSErrorReport Page";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_smstrouble_shoot);
        ncUtils.setUpFont(this, 1, new int[]{R.id.textViewSMS2, R.id.textViewSMSTrShTitle}, null, null);
        mTracker = AnalyzaAPP.getDefaultTracker(getApplicationContext());
        mainP = this;

        ((CheckBox) findViewById(R.id.checkBoxSMSTrSh)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box hides messages already recognized; an unchecked one shows them.
                if (isChecked) {
                    showRecognizedSMS = false;
                    sms_adopter.showAlrExistSMS = false;
                } else {
                    showRecognizedSMS = true;
                    sms_adopter.showAlrExistSMS = true;
                }
                sms_adopter.notifyDataSetChanged();
            }
        });


        /**
         * List
         */
        if (sms_adopter == null) {//Initiate SMS list
            // The first batch loads before the adapter is created, and the adapter receives the
            // same list objects.
            newloadSMS();
            sms_adopter = new AdopterSMSTrSh(this, new_sms_list, sms_list_alrExist, showRecognizedSMS);
            sms_adopter.notifyDataSetChanged();
        }
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewSMSTrSh);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(sms_adopter);

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // A load starts once the last visible item is within five of the end. Setting
                // loading first stops further scroll events from starting another load.
                if (!loading && totalItemCount <= (lastVisibleItem + 5)) {
                    loading = true;
                    // The batch is read here on the UI thread; the thread only posts returnRes
                    // back.
                    newloadSMS();
                    Thread thread = new Thread(null, loadMoreSMSItems);
                    thread.start();
                }
            }
        });
        /**
         * Hint dialog
         */
        HintInfoDialog.newInstance("به ما کمک کنید",
                "با گزارش پیام‌های بانکی‌ای که آنالیزا آنها را تشخیص نداده، به بهبود و پیشرفتِ آنالیزا کمک کنید.")
                .show(getSupportFragmentManager(), "Hint in SMSErrorReport");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * SMS
     */
    //Threads
    private Runnable loadMoreSMSItems = new Runnable() {
        @Override
        public void run() {
            // Skipped if the flag was already cleared.
            if (loading) {
                mainP.runOnUiThread(returnRes);
            }
        }
    };
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            //this happens after loading the SMS in the newloadSMS() that is possibly adding sms to new_sms_list!
            if (loading) {
                if (new_sms_list != null) {
                    synchronized (sms_adopter_lock) {
                        ArrayList<Boolean> sms_ex_arr_tmp = new ArrayList<>();
                        ArrayList<String[]> sms_arr_tmp = new ArrayList<>();
                        // Takes the entries past the adapter's last one, the batch just appended,
                        // and passes them to the adapter. Indices outside the lists throw, and the
                        // empty catch skips them.
                        for (int i = sms_adopter.getItemCount(); i < smsLoadFlag; i++) {
                            try {
                                sms_arr_tmp.add(new_sms_list.get(i));
                                sms_ex_arr_tmp.add(sms_list_alrExist.get(i));
                            } catch (Exception e) {
                            }
                        }

                        sms_adopter.Add2List(sms_arr_tmp, sms_ex_arr_tmp);
                        sms_adopter.notifyDataSetChanged();
                    }
                }
                // Clearing the flag lets the next scroll near the end load again.
                loading = false;
            }
        }

    };

    //Functions
    private void newloadSMS() {
        Uri uriSms = Uri.parse("content://sms/inbox");
        String[] projection = new String[]{"_id", Telephony.TextBasedSmsColumns.ADDRESS, "person", Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE,
                Telephony.TextBasedSmsColumns.TYPE};
        // With 50 already loaded, loadEnd is 100 and the query asks for 103 rows, newest first.
        int loadEnd = smsLoadFlag + smsLoadNumber;

        DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(getApplicationContext()).getDbStore().new TransactionDb();

        try {
            // The limit rides on the sort-order string, and each call queries again from the
            // newest message.
            Cursor cur = getApplicationContext().getContentResolver().query(uriSms, projection,
                    null, null, "date desc limit " + String.valueOf(loadEnd + 3));
            // One row before the batch, so that moveToNext lands on its first row.
            cur.moveToPosition(smsLoadFlag - 1);
            // On the first call smsLoadFlag is 0, so the cursor sits before row 0 and moveToNext
            // lands on the newest message.
            if (cur.moveToNext()) {
                int index_Address = cur.getColumnIndex(Telephony.TextBasedSmsColumns.ADDRESS);
                int index_Person = cur.getColumnIndex("person");
                int index_Body = cur.getColumnIndex(Telephony.TextBasedSmsColumns.BODY);
                int index_Date = cur.getColumnIndex(Telephony.TextBasedSmsColumns.DATE);

                do {
                    String strAddress = cur.getString(index_Address);
                    int intPerson = cur.getInt(index_Person);
                    String strbody = cur.getString(index_Body);
                    long longDate = cur.getLong(index_Date);

                    String[] newSMS = new String[]{strAddress, String.valueOf(intPerson), strbody, String.valueOf(longDate)};
                    new_sms_list.add(newSMS);

                    // An ncid of "-1" marks the body as not recognized.
                    if (tDb.getNCID(strbody).equals("-1")) {
                        sms_list_alrExist.add(false);
                    } else {
                        sms_list_alrExist.add(true);
                    }

                    // The loop stops at loadEnd or at the cursor's end, so a batch adds at most
                    // smsLoadNumber messages. Once the inbox runs out, later calls add nothing.
                    smsLoadFlag++;
                } while (cur.moveToNext() && smsLoadFlag < loadEnd);
            }
            if (!cur.isClosed()) {
                cur.close();
            }
        } catch (SQLiteException ex) {
            Log.d("SQLiteException", ex.getMessage());
        }
    }

}
