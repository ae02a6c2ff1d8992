/*
 * Brings the app up in background mode if needed, then runs three passes in order. The passes are
 * new-transaction notifications, shared and removed account detection, and weekly and monthly
 * report notifications. Each pass compares current data with stored state so a repeat run does not
 * notify twice. That state is the database's new-transaction rows, the account snapshot in
 * nKeyStore and the last report dates. The wake lock taken in backworkerReceiver is released once
 * all three passes finish.
 */
package co.belrotro.analyza.app.backprocesses;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.TransConfig;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Calendar;

public class notifProcessor extends IntentService {


    public notifProcessor() {
        super("nw_notifProcessor");
    }

    /**
     * Linear search by ncid; returns null for a null list or no match, which makes the caller skip
     * that transaction's notification.
     */
    private AccItem getAccItem(ArrayList<AccItem> acc_list, String tr_ncaccid) {
        for (int i = 0; (acc_list != null) && (i < acc_list.size()); i++) {
            if (acc_list.get(i).ncid.equals(tr_ncaccid)) return acc_list.get(i);
        }
        return null;
    }

    private void ProcessTransactions(AppMAn app) {

        DataStore.TransactionDb tDb=app.getDbStore().new TransactionDb();
        // Each row is a String[] read by column index: column 0 is parsed as an int for seeNewTr,
        // column 6 is the date, and column 12 is the account ncid.
        String[][] trans=tDb.getNewTrans(0,-1);

        if (trans!=null&&trans.length>0) {

            ArrayList<AccItem> acc_list = app.getActiveAccList();
            for (int i = 0; i < trans.length; i++) {
                // Only rows dated today or yesterday (positive result) on an active account
                // produce a notification; every other row is still marked seen below.
                if (ncUtils.isTodayOrYesterday(trans[i][6])>0) {
                    AccItem acc = getAccItem(acc_list,trans[i][12]);
                    if (acc != null) {
                        TransItem tr = new TransItem(trans[i][0], trans[i][1],trans[i][12], trans[i][2],
                                trans[i][3], trans[i][4], trans[i][5], trans[i][6], trans[i][7], trans[i][8], trans[i][9],trans[i][10]);
                        Intent transIntent = new Intent(getApplicationContext(), TransConfig.class);
                        // The whole raw row is sent as the extra, so TransConfig must read it by
                        // the same column layout.
                        transIntent.putExtra("trans_info", trans[i]);

                        android.util.Log.d("nw_notifProcessor", "found new transaction for notification");
                        AnalyzaAPP.getDefaultTracker(app.getContext()).send(new HitBuilders.EventBuilder()
                                .setCategory("Notification")
                                .setAction("New Transaction Notification Found.")
                                .build());

                        app.showTransNotification(tr, acc, transIntent);
                    }
                }
                // Runs for every row, notified or not, so each new transaction is handled once and
                // skipped rows do not come back next run.
                tDb.seeNewTr(Integer.valueOf(trans[i][0]));
            }
        }





    }

    /**
     * Sends at most one weekly and one monthly report notification per qualifying date. The
     * last-report date is saved whenever the active account list is non-empty, even when the
     * period had no transactions. So an empty period is not retried later the same evening.
     */
    private void ProcessSmartReport() {

        //weekly Report
        String date_current = ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString());
        String last_date_w=ncUtils.cleanDate(nKeyStore.load_lastSmartReportW(getApplicationContext()));
        String last_date_m=ncUtils.cleanDate(nKeyStore.load_lastSmartReportM(getApplicationContext()));

        Calendar c = Calendar.getInstance();
        // Device-local hour, 0 to 23. Both reports need 20 or later, so a day that qualifies
        // before 20:00 is caught by a later run that day.
        int Hr24 =c.get(Calendar.HOUR_OF_DAY);
        String[] setting = nKeyStore.load_AppSetting(getApplicationContext());

        // The weekly report needs its switch on (setting[4]), day 7 of the week, 20:00 or later,
        // and a date later than the last weekly report.
        if (setting != null && setting[4].equals("1") &&
                ncUtils.dayNumberOfWeek(ncUtils.dayOFweek(date_current)) == 7 &&
                Hr24 >= 20 &&
                !date_current.equals(last_date_w) &&
                ncUtils.isD1BiggerThanD2(date_current, last_date_w)) {
            ArrayList<AccItem> accList = AnalyzaAPP.getAppMAn(getApplicationContext()).getActiveAccList();
            if (accList != null && accList.size() > 0) {
                String[] acc_list = new String[accList.size()];
                // The ncid of every active account serves both as the transaction filter and as
                // the report_data_bank extra.
                for (int i = 0; i < accList.size(); i++) acc_list[i] = accList.get(i).ncid;

                // Seven days ending today. getPreviousDate steps back 6 days and today is counted
                // too. So a Friday date gives the previous Saturday through that Friday.
                String week_start = ncUtils.cleanDate(reportUtils.getPreviousDate(date_current, 6));
                String week_end = ncUtils.cleanDate(date_current);

                // The five entries match getTransFilter's arguments. Entry 0 is the accounts, 1 an
                // empty array (also sent as report_data_tags), 2 null, 3 the {start, end} date
                // pair, and 4 null. The notification is sent only if at least one row matches.
                int trans_count = getTransCount(getApplicationContext(),
                        new String[][]{acc_list, new String[0], null, new String[]{ncUtils.cleanDate(week_start), ncUtils.cleanDate(week_end)}, null});

                if (trans_count > 0) {

                    // MainPage is asked to show the report for exactly the accounts, tags and date
                    // range that were counted.
                    Intent j = new Intent(getApplicationContext(), MainPage.class);
                    j.putExtra("fromLauncher", 1);
                    j.putExtra("UserPageReportShow", true);
                    j.putExtra("report_data_bank", acc_list);
                    j.putExtra("report_data_tags", new String[0]);
                    j.putExtra("report_data_date", new String[]{week_start, week_end});

                    AnalyzaAPP.getDefaultTracker(getApplicationContext()).send(new HitBuilders.EventBuilder()
                        .setCategory("Notification")
                        .setAction("Weekly Report Notif\u064c")
                        .setLabel(week_start+"-"+week_end)
                        .build());



                    AppMAn own_app=AnalyzaAPP.getAppMAn(getApplicationContext());

                    own_app.showMessageNotif(210, "گزارش هفتگی",
                            "گزارش مالی آخر هفته را می توانید از اینجا ببینید.",j);


                }

                nKeyStore.save_lastSmartReportW(getApplicationContext(), date_current);
            }
        }

        //monthly Report

        int[] parts_today=ncUtils.getDayParts(date_current);
        // Matches day 31 of months 1–6, day 30 of months 7–12, or day 29 of month 12. It also
        // needs its switch on (setting[5]), 20:00 or later, a premium value other than "0", and a
        // date later than the last monthly report.
        if (parts_today!=null&&(
                (parts_today[1]<7&&parts_today[2]==31)||
                (parts_today[1]>6&&parts_today[2]==30)||
                (parts_today[1]==12&&parts_today[2]==29))
                && Hr24 >= 20
                && setting != null && setting[5].equals("1")
                && !AnalyzaAPP.getAppMAn(getApplicationContext()).getPremiumMAn().isPremium().equals("0")
                && !date_current.equals(last_date_m)
                && ncUtils.isD1BiggerThanD2(date_current, last_date_m))
        {
            ArrayList<AccItem> accList = AnalyzaAPP.getAppMAn(getApplicationContext()).getActiveAccList();
            if (accList != null && accList.size() > 0) {
                String[] acc_list = new String[accList.size()];
                for (int i = 0; i < accList.size(); i++) acc_list[i] = accList.get(i).ncid;

                // Days to step back: 30 for months 1–6 and 29 for months 7–12. Example: day 31 of
                // month 3 steps back 30 days, giving a 31-day inclusive range.
                int before_proc=30;
                if (parts_today[1]==12) before_proc=28;
                if (parts_today[1]>6) before_proc=29;

                int before_month=parts_today[1];
                if (before_month==0) before_month=12;


                // Named week_start but holds the monthly range start, computed the same way as the
                // weekly one.
                String week_start = ncUtils.cleanDate(reportUtils.getPreviousDate(date_current, before_proc));
                String week_end = ncUtils.cleanDate(date_current);

                int trans_count = getTransCount(getApplicationContext(),
                        new String[][]{acc_list, new String[0], null, new String[]{ncUtils.cleanDate(week_start), ncUtils.cleanDate(week_end)}, null});


                if (trans_count > 0) {

                    Intent j = new Intent(getApplicationContext(), MainPage.class);
                    j.putExtra("fromLauncher", 1);
                    j.putExtra("UserPageReportShow", true);
                    j.putExtra("report_data_bank", acc_list);
                    j.putExtra("report_data_tags", new String[0]);
                    j.putExtra("report_data_date", new String[]{week_start, week_end});

                    AnalyzaAPP.getDefaultTracker(getApplicationContext()).send(new HitBuilders.EventBuilder()
                            .setCategory("Notification")
                            .setAction("Monthly Report Notif\u064c")
                            .setLabel(week_start+"-"+week_end)
                            .build());

                    AppMAn own_app=AnalyzaAPP.getAppMAn(getApplicationContext());

                    // The title is built from parts_today[1], the current month's number, passed
                    // through persianMonth.
                    own_app.showMessageNotif(211, " گزارش "+ ncUtils.persianMonth(getApplicationContext(),before_month)+" ماه ",
                            "گزارش مالی آخر ماه را می توانید از اینجا ببینید.",j);


                }

                nKeyStore.save_lastSmartReportM(getApplicationContext(), date_current);



            }
        }

    }

    /**
     * Compares the current account list with the snapshot saved in nKeyStore. It notifies for each
     * newly shared account and records an analytics event for each account that disappeared. It
     * then saves the current list as rows of {ncid, name, acc_num}.
     */
    private void ProcessAccounts(AppMAn app) {
        ArrayList<AccItem> allAcc_list = app.getAllAccList();
        String[][] exist_acc = nKeyStore.load_lastUserAcc(getApplicationContext());

        for (int i = 0; allAcc_list != null && i < allAcc_list.size(); i++) {
            // An account counts as shared with the user when its first shared user is someone
            // other than getMe() and that user's nsid is exactly 16 characters long.
            if (allAcc_list.get(i).shared_users != null && allAcc_list.get(i).shared_users.size() > 0 &&
                    !allAcc_list.get(i).shared_users.get(0).nsid.equals(app.getMe().nsid) &&
                    allAcc_list.get(i).shared_users.get(0).nsid.length() == 16) {//is shared with me
                boolean flag = true;
                // Notification is suppressed when the snapshot already holds this ncid in column
                // 0, so each shared account is announced once.
                for (int j = 0; exist_acc != null && j < exist_acc.length; j++) {
                    if (exist_acc[j][0].equals(allAcc_list.get(i).ncid)) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {//new sAcc found

                    // The ncid is parsed as an int here; a non-numeric ncid throws
                    // NumberFormatException and ends the pass.
                    int acc_id = Integer.valueOf(allAcc_list.get(i).ncid);
                    String acc_number = allAcc_list.get(i).acc_num;
                    String acc_name = allAcc_list.get(i).name;
                    String acc_owner = allAcc_list.get(i).shared_users.get(0).fname;

                    android.util.Log.d("nw_notifProcessor", "Show ShareAcc Notification");

                    AnalyzaAPP.getDefaultTracker(getApplicationContext()).send(new HitBuilders.EventBuilder()
                            .setCategory("Notification")
                            .setAction("Share Account Notif\u064c")
                            .build());


                    app.showShareAccNotif(acc_id, acc_number, acc_name, acc_owner);
                }
            }
        }
        // Reads snapshot columns 1 and 2 as name and number, the order in which the save below
        // writes them.
        for (int i = 0; exist_acc != null && i < exist_acc.length; i++) { //check that all acc exist
            boolean flag = true;
            for (int j = 0; allAcc_list != null && j < allAcc_list.size(); j++) {
                if (exist_acc[i][0].equals(allAcc_list.get(j).ncid)) {
                    flag = false;
                    break;
                }
            }
            if (flag) {//account removed

                int acc_id =Integer.valueOf(exist_acc[i][0]);
                String acc_name = exist_acc[i][1];
                String acc_number = exist_acc[i][2];
                AnalyzaAPP.getDefaultTracker(getApplicationContext()).send(new HitBuilders.EventBuilder()
                        .setCategory("Notification")
                        .setAction("Remove Account Notif\u064c")
                        .build());

            }
        }

        // The snapshot is replaced only when the current list is non-empty. A null or empty list
        // keeps the old snapshot, so its accounts are reported as removed again on the next run.
        if (allAcc_list != null && allAcc_list.size() > 0) {
            String[][] current_acc = new String[allAcc_list.size()][];
            for (int i = 0; i < allAcc_list.size(); i++) {
                current_acc[i] = new String[]{allAcc_list.get(i).ncid, allAcc_list.get(i).name, allAcc_list.get(i).acc_num};
            }
            nKeyStore.save_lastUserAcc(getApplicationContext(), current_acc);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        android.util.Log.d("nw_notifProcessor", "Running ...");

        AppMAn app=AnalyzaAPP.getAppMAn(getApplicationContext());
        // Every pass below reads the database and account lists through AppMAn, so the app is
        // started first.
        if (!app.isAppOn()) app.RunBack(getApplicationContext());

        ProcessTransactions(app);
        ProcessAccounts(app);
        ProcessSmartReport();

        // Releases the wake lock that startWakefulService took in backworkerReceiver.
        backworkerReceiver.completeWakefulIntent(intent);
        android.util.Log.d("nw_notifProcessor", "End");
    }

    /**
     * Returns how many rows getTransFilter matches. It returns 0 when the filter has fewer than
     * five entries or nothing matches.
     */
    public int getTransCount(Context ctx, String[][] filter) {
        if (filter != null && filter.length >= 5) {
            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(ctx).getDbStore().new TransactionDb();
            String[][] res = tDb.getTransFilter(filter[0], filter[1], filter[2], filter[3], filter[4]);
            if (res != null && res.length > 0) return res.length;
        }
        return 0;
    }
}
