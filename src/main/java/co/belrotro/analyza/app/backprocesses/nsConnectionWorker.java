/*
 * A sticky started service that runs a one-minute heartbeat. Each tick is posted to the main
 * thread through a Handler and starts the app in background mode if it is off. At most once per 24
 * hours, a tick also queues a background recount of tag usage over the last 14 days. getTransList
 * supplies those transactions, filtered to the given accounts. Each onStartCommand rebuilds the
 * timer, cancelling any previous one.
 */
package co.belrotro.analyza.app.backprocesses;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class nsConnectionWorker extends Service {

    /**
     * Only one Timer is kept; setup_timer cancels the old one before replacing it.
     */
    private Timer timer = null;


    /**
     * Walks getTransFilter results from startI for count rows, where -1 means all of them. A row
     * is kept when its column 12 equals an account's ncid, or its column 2 equals an account's
     * nsid other than "-1", "" or "null". Example: startI 0 and count -1 over 40 results checks
     * all 40.
     */
    public ArrayList<TransItem> getTransList(AppMAn app,int startI, int count,String[][] filter,ArrayList<AccItem> acclist) {
        ArrayList<TransItem> trans_list = new ArrayList<>();
        if (filter == null || filter.length < 5)
            return trans_list;

        DataStore.TransactionDb tDb = app.getDbStore().new TransactionDb();
        String[][] res = tDb.getTransFilter(filter[0], filter[1], filter[2], filter[3], filter[4]);
        if (res == null || res.length <= 0)
            return trans_list;

        if (count==-1) count=res.length;//show all of trans

        for (int i = startI; (i < startI + count) && (i < res.length); i++) {
            String[] S_trans_list_item = res[i];
            boolean flag = false;
            for (int j = 0; j < acclist.size(); j++) {
                if (acclist.get(j).ncid.equals(S_trans_list_item[12]) ||
                        (acclist.get(j).nsid.equals(S_trans_list_item[2]) &&
                                !acclist.get(j).nsid.equals("-1") &&
                                !acclist.get(j).nsid.equals("") &&
                                !acclist.get(j).nsid.equals("null"))
                        ) {
                    flag = true;
                    break;
                }
            }
            if (flag) trans_list.add(new TransItem(S_trans_list_item[0], S_trans_list_item[1], S_trans_list_item[12], S_trans_list_item[2], S_trans_list_item[3],
                    S_trans_list_item[4], S_trans_list_item[5], S_trans_list_item[6], S_trans_list_item[7], S_trans_list_item[8], S_trans_list_item[9], S_trans_list_item[10]));
        }

        return trans_list;
    }

    @Override
    public void onCreate() {
    }

    private void setup_timer() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Bound to the thread that runs setup_timer, which is the main thread for onStartCommand.
        // The heartbeat therefore runs there, not on the Timer's thread.
        final Handler myHandler = new Handler();

        Log.d("nsConnectionWorker", "setup Check back process");
        final Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("nsConnectionWorker", "Check back process alive ...");

                final AppMAn app = AnalyzaAPP.getAppMAn(getApplicationContext());
                if (!app.isAppOn()) app.RunBack(getApplicationContext());

                // 86400000 ms is 24 hours. The timestamp is saved once executeOnBackground
                // returns, not from inside the job.
                if (System.currentTimeMillis() - nKeyStore.load_lastTagReset(getApplicationContext()) > 86400000) {//24h
                    ncUtils.executeOnBackground("nw_tagSortReset", new Runnable() {
                        @Override
                        public void run() {
                            String curDate = ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString());
                            String preDate = ncUtils.cleanDate(reportUtils.getPreviousDate(curDate, 14));
                            // All transactions from 14 days back through today on the active
                            // accounts, via the date entry of the filter.
                            ArrayList<TransItem> new_list = nsConnectionWorker.this.getTransList(app, 0, -1,
                                    new String[][]{null, null, null, new String[]{preDate, curDate}, null}, app.getActiveAccList());

                            // recount tag usage over the last two weeks
                            DataStore.TagDb tgDb = app.getDbStore().new TagDb();
                            String[][] all_tags = tgDb.getTagAll();
                            if (all_tags != null)
                                for (int i = 0; i < all_tags.length; i++) {
                                    // A tag whose column 2 is "", "-1" or "null" is treated as top
                                    // level. Its usage is reset, then set to the count of
                                    // transactions whose first tag element equals its column 1.
                                    if (all_tags[i][2].equals("") || all_tags[i][2].equals("-1") || all_tags[i][2].equals("null")) {//top tags
                                        tgDb.resetUsage(Integer.valueOf(all_tags[i][0]));
                                        int flag = 0;
                                        for (int j = 0; j < new_list.size(); j++) {
                                            if (!new_list.get(j).tag.equals("")) {
                                                String[] tag_elem = ncUtils.getTagElements(new_list.get(j).tag);
                                                if (tag_elem != null && tag_elem.length > 0 && tag_elem[0].equals(all_tags[i][1])) {
                                                    flag++;
                                                }
                                            }
                                        }
                                        tgDb.addUsage(Integer.valueOf(all_tags[i][0]), flag);
                                    } else {
                                        // A child tag counts a transaction when the second tag
                                        // element equals its column 1. The first element must also
                                        // equal column 1 of the tag whose column 0 is this tag's
                                        // column 2. The break counts each transaction at most
                                        // once.
                                        tgDb.resetUsage(Integer.valueOf(all_tags[i][0]));
                                        int flag = 0;
                                        for (int j = 0; j < new_list.size(); j++) {
                                            if (!new_list.get(j).tag.equals("")) {
                                                String[] tag_elem = ncUtils.getTagElements(new_list.get(j).tag);
                                                if (tag_elem != null && tag_elem.length > 1 && tag_elem[1].equals(all_tags[i][1])) {
                                                    for (int z = 0; z < all_tags.length; z++) {
                                                        if (all_tags[z][0].equals(all_tags[i][2]) && all_tags[z][1].equals(tag_elem[0])) {
                                                            flag++;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        tgDb.addUsage(Integer.valueOf(all_tags[i][0]), flag);
                                    }
                                }
                        }
                    });
                    nKeyStore.save_lastTagReset(getApplicationContext(), System.currentTimeMillis());
                }
            }
        };

        // First tick after 1 s, then every 60 s at a fixed rate. The TimerTask only posts to the
        // Handler, so the heartbeat work runs on the Handler's thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                myHandler.post(myRunnable);
            }
        }, 1000, 60 * 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setup_timer();
        // START_STICKY has the system recreate the service after it is killed. onStartCommand then
        // runs again and rebuilds the timer.
        return START_STICKY;
    }
}
