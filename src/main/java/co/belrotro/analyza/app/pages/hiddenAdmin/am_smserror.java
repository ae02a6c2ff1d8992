/*
 * Admin screen that fetches the SMS error reports from the hidden admin server with one form POST
 * and lists them in a RecyclerView through Adopter_am_SMSError. onCreate sets up the list with the
 * adopter and then starts the load. The reply is moved onto the UI thread before the adopter is
 * touched. When the reply is missing or its status is not "1", a toast is shown and the list stays
 * as it was.
 */
package co.belrotro.analyza.app.pages.hiddenAdmin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Helper.Adopter_am_SMSError;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.SMSErrorItem;
import co.belrotro.analyza.app.structures.fCallbackAA;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the SMS error reports stored on the admin server. Each row is edited, ticked or parsed
 * through Adopter_am_SMSError.
 */
public class am_smserror extends AppCompatActivity {

    Adopter_am_SMSError adopter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_am_smserror);

        // Created before loadList runs, so the reply always has an adopter to fill.
        adopter = new Adopter_am_SMSError(getApplicationContext(), getSupportFragmentManager());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adopter);

        loadList();
    }

    /**
     * The reply's first row is the status, "1" on success; each further row is one report as
     * id, tel, body, user_id, user_name. A status alone means there is no report.
     */
    private void loadList() {
        HashMap<String, String> args_POST = new HashMap<String, String>();
        args_POST.put("pass", "ADMIN_PASS_PLACEHOLDER");
        String url = "https://" + AppMAn.hiddenAdmin_url + "/listsmserror";
        AnalyzaAPP.getAppMAn(getApplicationContext()).AddPostUrlRequest("sms_error_list", url, args_POST, new fCallbackAA() {
            @Override
            public void Return(final String[][] s) {
                // The adopter and the Toast have to be used on the UI thread, so the whole
                // handling is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The checks run in this order so that a null or empty reply is caught
                        // before s[0][0] is read; a reply of [["0"]] shows the toast.
                        if (s == null || s.length < 1 || !s[0][0].equals("1")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.am_smserror_load_failed), Toast.LENGTH_LONG).show();
                            return;
                        }
                        ArrayList<SMSErrorItem> items = new ArrayList<SMSErrorItem>();
                        for (int i = 1; i < s.length; i++) {
                            // Columns are taken by position: the row ["7", tel, body, "3", name]
                            // becomes an item with id 7.
                            items.add(new SMSErrorItem(Integer.valueOf(s[i][0]), s[i][1], s[i][2], s[i][3], s[i][4]));
                        }
                        adopter.setNewData(items);
                        // Redraws every row once the new list has been handed to the adopter.
                        adopter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
