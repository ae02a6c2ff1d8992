/*
 * Central app manager that ties together the local DataStore, a network engine (NCEngine), an SMS
 * analysis engine (NLEngine) and a Syncdesk. RunApp and RunBack start or restart the connection
 * and the sync desk, then make sure a local user row exists. ProcessSMSInbox reads inbox messages
 * newer than the last processed id and shares the matched banks among up to four HandlerThreads.
 * Each thread runs ProcessSms to create accounts and transactions, and a result handler then saves
 * the newest id and rebuilds the cached account lists through configAcc. Most other public methods
 * send one JSONArray command through ncEngine and turn the reply into string codes for a callback.
 * The remaining helpers build notifications from custom RemoteViews and read stored settings.
 */
package co.belrotro.analyza.app;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Dialog.VersionCtrlAlertDialog;
import co.belrotro.analyza.app.Helper.locationUtils;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.UserItem;
import co.belrotro.analyza.app.structures.bankItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackA;
import co.belrotro.analyza.app.structures.fCallbackAA;
import co.belrotro.ncengine.ConnectionState;
import co.belrotro.ncengine.NCEngine;
import co.belrotro.ncengine.RCallback;
import co.belrotro.ncengine.RespCallback;
import co.belrotro.nlengine.BankInfo;
import co.belrotro.nlengine.NLEngine;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the context, engines, caches and progress state that its methods share. RunApp and RunBack
 * replace context on each call, so later database, resolver and notification work uses the newest
 * context passed in.
 */
public class AppMAn {
    /**
     * Used for the content resolver, stored settings, system services and resources. RunApp and
     * RunBack overwrite it, so it may change after construction.
     */
    Context context;
    /**
     * Added to the crash descriptions that are sent to the analytics tracker when SMS processing
     * throws.
     */
    public static String screenName = "AppMAn";

    /**
     * Passed as the server address to each new NCEngine that configureNCEngine creates.
     */
    public static String server_url = "sync.example";
    public static String hiddenAdmin_url = "203.0.113.10:6801";
    /**
     * Static, so the open store is kept at class level rather than per instance. getDbStore
     * creates it lazily, and setDbStore closes the old store before replacing it.
     */
    public static DataStore current_dbstore = null;

    /**
     * The local user, built from the first row of the user table. An nsid of "" or "-1" means the
     * user has no server id yet, and RunApp, RunBack, serverJoint and configAcc then call setupMe
     * again.
     */
    private UserItem Me;

    /**
     * Rebuilt by configureNCEngine whenever RunApp or RunBack finds it missing or not live. Every
     * request method dereferences it without a null check.
     */
    NCEngine ncEngine;
    NLEngine nlEngine;
    /**
     * Bound to one ncEngine instance, so it is stopped and rebuilt each time the engine is
     * replaced.
     */
    Syncdesk syncd;
    /**
     * Indexed by the position of each bank in the "banks" JSON array. A bank with no sender
     * numbers leaves a null entry, which is why findBankIndex and getBankItem skip nulls.
     */
    private bankItem[] BankList;
    /**
     * AccList holds only active accounts and AccListAll every account that isn't marked removed.
     * Both stay null until configAcc first runs, and every rebuild assigns fresh lists rather than
     * clearing the old ones.
     */
    private ArrayList<AccItem> AccList=null,AccListAll=null;
    /**
     * Guards configAcc, so a rebuild cannot run while another rebuild or a lazy first build is in
     * progress.
     */
    private final Object Lock_configureAcc=new Object();


    /**
     * The callback given to Syncdesk by loadSyncChangeHandler. It fans each change out to the
     * handlers in syncchange_h.
     */
    private fCallbackAA data_changed_handler;

    /**
     * Holds 0 when no inbox pass is running, otherwise the start time of the current pass in
     * milliseconds. The result handler compares it with the value it captured, so messages from a
     * pass that has already ended are ignored.
     */
    private long inProcessSMS = 0;
    /**
     * Guards the callback list and the check that decides whether a new caller joins a running
     * pass.
     */
    private Object inProcessSMS_Lock = new Object();
    /**
     * Callbacks waiting for the current inbox pass. When the pass ends, each gets the same result
     * and the list is cleared.
     */
    private ArrayList<fCallback> inProcessSMS_callbacks = new ArrayList<>();
    /**
     * One lock per worker thread of the current pass. It guards that worker's row in
     * process_sms_perc.
     */
    Object[] lock_process_sms;
    /**
     * One row per worker: {total messages, messages processed so far, bank index of the last
     * message}. getProcessSMSprec reads it to report progress.
     */
    long[][] process_sms_perc;

    /**
     * Set by RunApp and setAppOn. The version dialog in serverPush is shown only while it is true.
     */
    private boolean isAppOn = false;
    /**
     * Needed to show the version dialog. setAppOn sets it, and the dialog is skipped while it is
     * null.
     */
    private FragmentManager fragmentManager = null;

    /**
     * Loads the bank list right away, so findBankIndex and getBankItem work before RunApp or
     * RunBack has been called.
     */
    public AppMAn(Context context) {
        this.context = context;
        initBankList();
    }

    /**
     * On API 23 and later it uses Context.getColor. Older versions fall back to the deprecated
     * Resources.getColor, which takes no theme.
     */
    private static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Created lazily on the first getPremiumMAn call and reused afterwards.
     */
    private PremiumMAn prMAn = null;

    public PremiumMAn getPremiumMAn() {
        if (prMAn == null)
            prMAn = new PremiumMAn(this);
        return prMAn;
    }

    /**
     * Opens a DataStore on first use and returns the same static instance until setDbStore
     * replaces it.
     */
    public DataStore getDbStore(){
        if (current_dbstore==null){
            current_dbstore=new DataStore(context);
        }
        return current_dbstore;
    }
    /**
     * Closes the current store before swapping it. Passing null, as AppDestroy does, leaves no
     * store, so the next getDbStore opens a new one.
     */
    private void setDbStore(DataStore new_db){
        if (current_dbstore!=null)
            current_dbstore.Close();
        current_dbstore=new_db;
    }

    public void AppDestroy(){
        setDbStore(null);
    }


    /**
     * Does nothing until RunApp or RunBack has created ncEngine. An empty codeA calls the
     * two-argument form, which takes no callback. codeA must not be null, since equals is called
     * on it.
     */
    public void setActivationForm(String type, String contact, String codeA, RCallback rCallback) {
        if (ncEngine != null) {
            if (!codeA.equals(""))
                ncEngine.setActivationForm(type, contact, codeA, rCallback);
            else
                ncEngine.setActivationForm(type, contact);
        }
    }

    /**
     * Stops any running engine before creating a new one, so only one connection is live. The new
     * engine gets the server address and the app version. Of the ConnectionState events, only
     * serverPush does any work.
     */
    private void configureNCEngine() {
        if (ncEngine != null)
            ncEngine.Stop();

        ncEngine = new NCEngine(context, server_url, ncUtils.getVersion(context));
        ncEngine.Start(new ConnectionState() {
            @Override
            public void connecting(int cmd, String mess) {
            }

            @Override
            public void connected(int cmd, String mess) {
            }

            @Override
            public void joint(int cmd, String mess) {
            }

            @Override
            public void disconnected(int cmd, String mess) {
            }

            // Routes a push by its command. "syncdesk" goes to the sync desk, "err" carries
            // version control data, and "p_message" carries a title and body for a notification.
            // Any exception, such as a push array that is too short, is swallowed, so a malformed
            // push is dropped.
            @Override
            public void serverPush(String cmd, JSONArray mess) {
                try {
                    if (cmd.equals("syncdesk")) {
                        if (syncd!=null)
                            syncd.processPushCMD(mess);
                    } else if (cmd.equals("err")) {
                        if (mess != null && mess.length() > 0) {
                            // Layout of a version push: element 1 is a level, and elements 2 and 3
                            // are passed to the dialog. A level of "H" stops the engine, so the
                            // app goes offline until the engine is rebuilt.
                            if (mess.getString(0).equals("version")) {

                                if (mess.getString(1).equals("H")) {
                                    ncEngine.Stop();
                                }

                                if (isAppOn() && fragmentManager != null) {
                                    // Limits the dialog to once a day: 24 * 3600 * 1000 =
                                    // 86,400,000 ms since the saved timestamp. The timestamp is
                                    // saved only after the dialog is shown, so a push that arrives
                                    // while the app is off doesn't use up the day.
                                    if ((System.currentTimeMillis() - nKeyStore.load_lastUpdateShow(context)) > (24 * 3600 * 1000)) {
                                        final VersionCtrlAlertDialog newD = VersionCtrlAlertDialog.newInstance(mess.getString(2), mess.getString(3));
                                        newD.show(fragmentManager, "");
                                        nKeyStore.save_lastUpdateShow(context, System.currentTimeMillis());
                                    }
                                }
                            }
                        }
                    } else if (cmd.equals("p_message")) {
                        // Needs at least two elements: title at index 0 and body at index 1. The
                        // pair is logged to analytics before the notification is shown.
                        if (mess != null && mess.length() > 1) {
                            String title = mess.getString(0);
                            String body = mess.getString(1);

                            Tracker mTracker = AnalyzaAPP.getDefaultTracker(getContext());
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Notification")
                                    .setAction("New push notification.")
                                    .setLabel("Title: " + title + ", Body: " + body)
                                    .build());

                            showMessageNotif(title, body);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
    /**
     * Serializes RunApp and RunBack, so the engine and sync desk cannot be rebuilt by both at
     * once.
     */
    private Object lock_RunBack = new Object();

    /**
     * If a RunApp or RunBack is already in progress, the call returns at once without waiting.
     * Otherwise it rebuilds the engine when it is missing or not live and restarts Syncdesk on it.
     * It then requests a foreground connection, fills in Me if it lacks a server id, and marks the
     * app as on.
     */
    public void RunApp(Context context) {
        if (!atwork_runApp) {
            atwork_runApp = true;
            synchronized (lock_RunBack) {
                Log.d("AccTrack", "Run App in front");
                this.context = context;
                if (nlEngine == null) {
                    nlEngine = new NLEngine(this.context);
                }
                // Syncdesk holds the engine it was built with, so it must be restarted whenever
                // configureNCEngine replaces the engine.
                if (ncEngine==null || !ncEngine.isLive()) {
                    configureNCEngine();
                    if (syncd != null)
                        syncd.Stop();
                    syncd = new Syncdesk(this, ncEngine);
                    syncd.Start();
                }
                // Foreground mode. RunBack uses setConnectionAuto instead.
                ncEngine.setConnectionUP(context);
                if (Me == null || Me.nsid.equals("") || Me.nsid.equals("-1")) {
                    setupMe();
                }
                isAppOn = true;
            }
            // Cleared only after the locked block, so serverJoint and loadSyncdesk see the flag
            // for the whole setup and return early.
            atwork_runApp = false;
        }
    }

    /**
     * Same setup as RunApp, but it asks for an automatic connection and leaves isAppOn unchanged,
     * so a background start never shows the version dialog.
     */
    public void RunBack(Context context) {
        if (!atwork_runApp) {
            atwork_runApp = true;
            synchronized (lock_RunBack) {
                Log.d("AccTrack", "Run App in back");

                this.context = context;
                if (nlEngine == null) {
                    nlEngine = new NLEngine(this.context);
                }
                if (ncEngine==null || !ncEngine.isLive()) {
                    configureNCEngine();
                    if (syncd != null)
                        syncd.Stop();
                    syncd = new Syncdesk(this, ncEngine);
                    syncd.Start();
                }
                ncEngine.setConnectionAuto(context);
                if (Me == null || Me.nsid.equals("") || Me.nsid.equals("-1")) {
                    setupMe();
                }
            }
            atwork_runApp = false;
        }
    }

    /**
     * Also switches the connection mode: foreground when the app is on, automatic otherwise. With
     * no engine yet, only the two fields are stored.
     */
    public void setAppOn(boolean app_on, FragmentManager _fragmentManager) {
        isAppOn = app_on;
        fragmentManager = _fragmentManager;

        if (ncEngine != null) {
            if (isAppOn) {
                ncEngine.setConnectionUP(context);
            } else {
                ncEngine.setConnectionAuto(context);
            }
        }
    }

    public boolean isAppOn() {
        return isAppOn;
    }

    /**
     * Parses {"banks":[{"id","name","numbers":[...]}]} from NLEngine.loadBankInfo. For example,
     * three banks where the second has an empty "numbers" array give {bank, null, bank}. A parse
     * error is printed, and whatever was built so far stays. If the JSON fails before the array is
     * allocated, BankList keeps its previous value.
     */
    private void initBankList(){
        String bInfo = NLEngine.loadBankInfo(context);
        try {
            JSONArray banksArray = (JSONArray) ((new JSONObject(bInfo)).get("banks"));
            BankList = new bankItem[banksArray.length()];

            for (int i = 0; i < banksArray.length(); i++) {
                String bank_id = banksArray.getJSONObject(i).getString("id");
                String bank_name = banksArray.getJSONObject(i).getString("name");
                JSONArray bank_nums = banksArray.getJSONObject(i).getJSONArray("numbers");

                if (bank_nums.length() >= 1) {
                    String[] banknums = new String[bank_nums.length()];
                    for (int j = 0; j < bank_nums.length(); j++) {
                        banknums[j] = bank_nums.getString(j);
                    }

                    BankList[i] = new bankItem(bank_id, bank_name, banknums);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds Me on first use. It can still return null if setupMe leaves it unset.
     */
    public UserItem getMe(){
        if (Me == null)
            setupMe();
        return Me;
    }
    /**
     * true only clears Me, so the next getMe or setupMe call rebuilds it. false rebuilds it now.
     */
    public void setupMe(boolean init){
        if (init){
            Me = null;
        } else {
            setupMe();
        }
    }
    /**
     * Row 0 of the user table is the local user. The ten columns map in order onto UserItem, with
     * column 0 the local id and column 1 the server id. An empty table gets one blank user
     * inserted, followed by a recursive call that then finds that row.
     */
    public void setupMe(){
        DataStore.UserDb uDb = getDbStore().new UserDb();
        String[][] S_user_list = uDb.getAllUsers();

        if (S_user_list!=null && S_user_list.length>0){
            // Once the engine has joined, a missing server id is filled with the engine's user id,
            // both in the row and in the database.
            if ((S_user_list[0][1].equals("") || S_user_list[0][1].equals("-1")) && (ncEngine!=null && ncEngine.isJoint())) {
                S_user_list[0][1] = ncEngine.getUserID();
                uDb.setUserNC(Integer.valueOf(S_user_list[0][0]), S_user_list[0][1]);
            }

            // delete fake users
            for (int i=1; i<S_user_list.length; i++){
                // Rows after the first that have no server id ("" or "-1") are deleted. Row 0 is
                // never removed here.
                if (S_user_list[i][1].equals("") || S_user_list[i][1].equals("-1")){
                    uDb.removeUser(Integer.valueOf(S_user_list[i][0]));
                }
            }

            Me = new UserItem(S_user_list[0][0], S_user_list[0][1], S_user_list[0][2], S_user_list[0][3], S_user_list[0][4], S_user_list[0][5], S_user_list[0][6], S_user_list[0][7], S_user_list[0][8], S_user_list[0][9]);
        }else{
            uDb.addUser("", "", "", "", "", "", "", "", "");
            setupMe();
        }
    }

    /**
     * Sends ["user","getInfo",ns_id] and stores the reply as a user row. The callback gets "1"
     * when the row was saved and "0" on an empty id, a failed request, an unexpected reply length
     * or any exception.
     */
    public void DownloadUser(String ns_id,final fCallback result_callback){
        if (ns_id.length()>0){
            try {
                JSONArray syncJson = new JSONArray();

                syncJson.put("user");
                syncJson.put("getInfo");
                syncJson.put(ns_id);

                ncEngine.sendRequest(syncJson, new RespCallback() {
                    @Override
                    public void delivered() {
                    }
                    @Override
                    public void failed(String log) {
                        if (result_callback!=null){
                            result_callback.Return("0");
                        }
                    }
                    @Override
                    public void response(JSONArray s) {
                        try {
                            if (result_callback!=null){
                                if (s != null && s.length() > 0) {

                                    // A 6-element reply [a,b,c,d,e,f] is stored as
                                    // (a,b,c,"","",d,"","",e,f), leaving the four missing fields
                                    // empty. A 10-element reply maps one to one.
                                    if ( s.length() == 6){
                                        DataStore.UserDb uDb = getDbStore().new UserDb();
                                        uDb.setUser(s.getString(0),s.getString(1),s.getString(2), "", "", s.getString(3), "", "", s.getString(4), s.getString(5));
                                        result_callback.Return("1");
                                    }else if (s.length() == 10){
                                        DataStore.UserDb uDb = getDbStore().new UserDb();
                                        uDb.setUser(s.getString(0),s.getString(1),s.getString(2),s.getString(3),s.getString(4),s.getString(5),s.getString(6),s.getString(7),s.getString(8),s.getString(9));
                                        result_callback.Return("1");
                                    }else{
                                        result_callback.Return("0");
                                    }
                                }else{
                                    result_callback.Return("0");
                                }
                            }
                        }catch (Exception e){
                            result_callback.Return("0");
                        }
                    }
                });
            }catch (Exception e){
                result_callback.Return("0");
            }
        }else{
            result_callback.Return("0");
        }
    }
    /**
     * Uses column 0 of each row from getTransTags(0,-1) as the list of tag names in use. It runs
     * only when that query returns rows and a local user exists.
     */
    public void polishSyncTags(){
        // polish the tag table against the tags used by transactions
        String[][] res = getDbStore().new TransactionDb().getTransTags(0,-1);
        if (res!=null && getMe()!=null) {
            String[] tags = new String[res.length];
            for (int i=0; i<res.length; i++) {
                tags[i] = res[i][0];
            }
            getDbStore().new TagDb().PolishTagsFromTrans(tags);
        }
    }
    /**
     * While set, ProcessSMSInbox only looks for an activation code in the newest message and skips
     * transaction scanning completely.
     */
    private fCallback autoActivationSmsCallback = null;

    public void setAutoActivationSmsCallback(fCallback autoActivationSmsCallback) {
        this.autoActivationSmsCallback = autoActivationSmsCallback;
    }
    public boolean isAutoSMSActivated(){
        return autoActivationSmsCallback != null;
    }

    /**
     * Returns false while RunApp or RunBack is running. Otherwise it returns the engine's joined
     * state, first filling in Me if the engine has joined but Me has no server id. ncEngine must
     * already exist.
     */
    public boolean serverJoint(){
        if (!atwork_runApp){
            if (ncEngine.isJoint() && (Me==null || Me.nsid.equals("") || Me.nsid.equals("-1"))){
                setupMe();
            }
            return ncEngine.isJoint();
        }else{
            return false;
        }
    }

    /**
     * Analyses one message without storing anything. It returns seven entries: 0 is the bank name
     * when tel matches a known sender, and 1 to 6 are account number, type, money, cash, clock and
     * date. Entries 1 to 6 are set only if money and cash parse as longs. Any entry not set stays
     * null.
     */
    public String[] ProcessSMS(String tel, String body){
        String[] result = new String[7];
        int bankIndex = findBankIndex(tel);
        if (bankIndex>=0) {
            result[0] = BankList[bankIndex].name;
        }
        try {
            String[] asms = nlEngine.AnalyzeSmsTestMode(body);
            if (asms!=null && ncUtils.isLongable(asms[2]) && ncUtils.isLongable(asms[7])) {
                result[1] = asms[0]; // acc_num
                result[2] = asms[1]; // type
                result[3] = asms[2]; // money
                result[4] = asms[7]; // cash
                result[5] = asms[6]; // clock
                // The date is built from analyser parts 5, 4 and 3 in that order. Parts a, b, c at
                // indices 3, 4, 5 give "c/b/a".
                result[6] = asms[5]+"/"+asms[4]+"/"+asms[3]; // date
            }
        }catch (Exception ignored){}
        return result;
    }

    /**
     * Worker body for one HandlerThread. It returns {code, worker index}, where code is 1 if at
     * least one message was analysed and passed to CreateTrans, 0 if none was or the cursor is
     * null, and -2 on an outer exception. Stored transaction bodies and accounts are loaded once
     * at the start, and only banks assigned to this worker are handled.
     */
    private int[] ProcessSms(int b_index, int[] b_list, int thread_count, String smsID, final boolean isFirstRunForLocation){
        boolean flag = false;
        Cursor cursor = null;

        try {

            DataStore.TransactionDb tDb = getDbStore().new TransactionDb();
            DataStore.AccountDB aDb = getDbStore().new AccountDB();

            String[][] stored_sms = tDb.getAllTransMainInfo();
            String[][] stored_acc = aDb.getAccAll();

            // read sms from inbox that > sms ID
            Uri uriSms = Uri.parse("content://sms/inbox");
            // The "_id > smsID" selection limits the query to messages newer than the last
            // processed id.
            cursor = context.getContentResolver().query(uriSms, new String[]{"_id", "address", "body", "date"},"_id > "+smsID, null, null);
            if (cursor==null){
                return new int[]{0, b_index};
            }

            // s1 counts the rows read and s2 is the total. Each row is read before moveToNext, so
            // when moveToNext fails the last row is still handled before the loop ends.
            int s1=0,s2=cursor.getCount();
            cursor.moveToPosition(0);
            boolean end_flag=false;
            boolean isLocationEnabled = isLocsEnabled();

            while (!end_flag){
                if (s1<s2) {
                    final String smsAddr = cursor.getString(1);
                    final String smsBody = cursor.getString(2);
                    String smsDate = cursor.getString(3);
                    s1++;
                    if (!cursor.moveToNext()){
                        end_flag=true;
                    }

                    boolean new_flag;
                    // detect bank of number
                    int bankIndex=findBankIndex(smsAddr);



                    // Progress is written under this worker's lock so that getProcessSMSprec reads
                    // consistent rows. A row starts as {1,0,-1}, so its total is never 0 before
                    // the first write.
                    synchronized (lock_process_sms[b_index]) {
                        if (process_sms_perc[b_index]==null){
                            process_sms_perc[b_index]=new long[]{1,0,-1};
                        }
                        process_sms_perc[b_index][0] = s2;
                        process_sms_perc[b_index][1] = s1;
                        process_sms_perc[b_index][2] = bankIndex;
                    }


                    if (bankIndex>=0) {
                        // search in db before analyzing operation
                        new_flag=true;
                        // only banks assigned to this worker are processed here
                        boolean id_flag=false;
                        for (int i=0; i<b_list.length; i++){
                            // A bank in b_list belongs to the worker whose index equals its
                            // position modulo thread_count. With b_list {3,7,1,5,2} and four
                            // workers, worker 0 takes positions 0 and 4 (banks 3 and 2), and
                            // worker 1 takes bank 7.
                            if (b_list[i]==bankIndex && (i%thread_count)==b_index){
                                id_flag=true;
                                break;
                            }
                        }
                        if (id_flag) {

                            // check that smsBody is not exist before
                            if (stored_sms!=null) {
                                for (String[] ss : stored_sms) {
                                    // A message whose body equals column 0 of a stored transaction
                                    // has already been imported and is skipped.
                                    if (ss[0].equals(smsBody)) {
                                        new_flag = false;
                                        break;
                                    }
                                }
                            }
                            if (new_flag) {
                                try {
                                    String[] asms = nlEngine.AnalyzeSms(smsBody);
                                    if (asms!=null && ncUtils.isLongable(asms[2]) && ncUtils.isLongable(asms[7])) {
                                        // Accounts are matched by account number. A new account
                                        // gets a generated name, and the list is reloaded so that
                                        // the new row's ids can be read.
                                        int acc_index = findAccIndex(stored_acc, asms[0]);
                                        if (acc_index==-1){

                                            // create acc_master
                                            CreateAcc(aDb, asms[0], BankList[bankIndex].id, generateAccName(stored_acc, bankIndex));

                                            // renew acc list
                                            stored_acc = getStoredAcc(aDb);
                                            acc_index = findAccIndex(stored_acc, asms[0]);
                                        }

                                        // Column 1 holds the server id and column 0 the local id.
                                        // A missing local id is looked up from the server id.
                                        // CreateTrans stores nothing if the local id is still
                                        // negative.
                                        int ns_accid=-1,nc_accid=-1;
                                        if (!stored_acc[acc_index][1].equals(""))
                                            ns_accid = Integer.valueOf(stored_acc[acc_index][1]);
                                        if (!stored_acc[acc_index][0].equals(""))
                                            nc_accid = Integer.valueOf(stored_acc[acc_index][0]);
                                        if (nc_accid<0 && ns_accid>-1)
                                            nc_accid = aDb.getNCID(ns_accid);

                                        Calendar calendar;
                                        int[] date = new int[3];
                                        // The date parts come from the SMS text when all three are
                                        // numeric. Otherwise the SMS timestamp is converted
                                        // through ncUtils.getDateShamsi.
                                        if (ncUtils.isNumber(asms[5]) && ncUtils.isNumber(asms[4]) && ncUtils.isNumber(asms[3])) {
                                            date[0] = Integer.valueOf(asms[5]);
                                            date[1] = Integer.valueOf(asms[4]);
                                            date[2] = Integer.valueOf(asms[3]);
                                        } else {
                                            long milliSeconds = Long.parseLong(smsDate);
                                            calendar = Calendar.getInstance();
                                            calendar.setTimeInMillis(milliSeconds);
                                            date = ncUtils.getDateShamsi(calendar);
                                        }
                                        calendar = Calendar.getInstance();
                                        String timeString;
                                        // An empty clock from the analyser falls back to the SMS
                                        // timestamp formatted as "HH:mm" in the device's default
                                        // time zone.
                                        if (!asms[6].equals("")) {
                                            timeString = asms[6];
                                        } else {
                                            long milliSeconds = Long.parseLong(smsDate);
                                            DateFormat formatter = new SimpleDateFormat("HH:mm");
                                            calendar.setTimeInMillis(milliSeconds);
                                            timeString = formatter.format(calendar.getTime());
                                        }



                                        String[] location = null;
                                        boolean locationSaving = false;
                                        // trying to get location
                                        if (!isFirstRunForLocation) {
                                            if (isLocationEnabled) {
                                                try {
                                                    if (ncUtils.isDateTimeValidToSaveLocation(date, ncUtils.getTimeParts(timeString, ':'))) {
                                                        // passive location request
                                                        Location ploc = getCurrentPassiveLocation(context);
                                                        if (ploc != null) {
                                                            // A passive fix is used only if it is under 2 * 60 *
                                                            // 1000 = 120,000 ms old and has an accuracy above 0
                                                            // and below 50. Any other case sets locationSaving,
                                                            // so the body is recorded for a later location.
                                                            if (Calendar.getInstance().getTime().getTime() - ploc.getTime() < (2 * 60 * 1000) && ploc.hasAccuracy() && ploc.getAccuracy() < 50 && ploc.getAccuracy() > 0) {
                                                                location = locationUtils.myLocationFormat(ploc);
                                                                Tracker mTracker = AnalyzaAPP.getDefaultTracker(context);
                                                                mTracker.send(new HitBuilders.EventBuilder()
                                                                        .setCategory("Location")
                                                                        .setAction("Got The Location from PASSIVE_PROVIDER (AppMAn) Successfully!")
                                                                        .setLabel("Accuracy")
                                                                        .setValue((long) ploc.getAccuracy())
                                                                        .build());
                                                            } else {
                                                                locationSaving = true;
                                                            }
                                                        } else {
                                                            locationSaving = true;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // A failed lookup stores the transaction with no
                                                    // location and records nothing for later.
                                                    location = null;
                                                    locationSaving = false;
                                                    Tracker mTracker = AnalyzaAPP.getDefaultTracker(getContext());
                                                    mTracker.send(new HitBuilders.ExceptionBuilder()
                                                            .setDescription("Crashed On Page " + screenName + " : " + ncUtils.getStackTrace(e))
                                                            .build());
                                                }
                                            }
                                        }

                                        // The date is joined as "date[0]/date[1]/date[2]" and
                                        // passed through cleanDate. The clock is passed through
                                        // cleanClock.
                                        CreateTrans(tDb, ns_accid, nc_accid, asms[1], Long.valueOf(asms[2]), Long.valueOf(asms[7]), ncUtils.cleanClock(timeString), ncUtils.cleanDate(String.valueOf(date[0]) + "/" + String.valueOf(date[1]) + "/" + String.valueOf(date[2])), smsBody, location);

                                        // writing location offline
                                        if (locationSaving) {
                                            // Written only after CreateTrans, so the recorded body
                                            // belongs to a transaction that was already attempted.
                                            locationUtils.writeLocationSMS(getContext(), smsBody);
                                        }

                                        flag=true;
                                    }
                                }catch (Exception e) {
                                    // A failure on one message is reported with its body, and the
                                    // loop goes on to the next message.
                                    Tracker mTracker = AnalyzaAPP.getDefaultTracker(getContext());
                                    mTracker.send(new HitBuilders.ExceptionBuilder()
                                            .setDescription("Crashed on processing SMS :\n"+smsBody+"\n" + ncUtils.getStackTrace(e))
                                            .build());
                                }

                            }
                        }
                    }

                }else{
                    break;
                }
            }

            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Tracker mTracker = AnalyzaAPP.getDefaultTracker(getContext());
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription("Crashed On Page " + screenName + " : " + ncUtils.getStackTrace(e))
                    .build());
            return new int[]{-2,b_index};
        }

        return flag ? new int[]{1,b_index} : new int[]{0,b_index};
    }




    /**
     * Returns the bank name, plus " n+1" when n stored accounts (column 9) already have this
     * bank's id. Two existing accounts give "<name> 3", none gives just the name. An index outside
     * BankList gives "".
     */
    private String generateAccName(String[][] store_acc,int bank_id){
        String pre_name = "";
        if (BankList != null && BankList.length > bank_id) {
            int counter = 0;
            pre_name = BankList[bank_id].name;
            if (store_acc != null) {
                for (int i = 0; i < store_acc.length; i++) {
                    if (store_acc[i][9].equals(BankList[bank_id].id)) {
                        counter++;
                    }
                }
            }
            if (counter > 0) {
                pre_name += " " + String.valueOf(counter + 1);
            }
        }


        return pre_name;
    }


    /**
     * Slides a window of the given length from the left and returns the first window that
     * ncUtils.isNumber accepts. For "ab1234c" with length 4 it tries "ab12", "b123", then "1234".
     * It returns "" if no window passes or the text is shorter than the length.
     */
    private String getFirstNumber(String main_tex, int length) {
        for (int i = 0; (i + length) <= main_tex.length(); i++) {
            if (ncUtils.isNumber(main_tex.substring(i, i + length))) {
                return main_tex.substring(i, i + length);
            }
        }
        return "";
    }

    // this method get an msg and check that it is a activation code for software
    // if it is so returns the first 4-digit number of msg
    private String getActivationCodeSMS(String text) {
        // The message must contain all three fixed phrases. Otherwise the result is "", and
        // ProcessSMSInbox sends nothing to the activation callback.
        return (text.contains("آنالیزا") && text.contains("کد فعال سازی شما") && text.contains("خوش آمدید")) ? getFirstNumber(text, 4) : "";
    }

    /**
     * Needs fine or coarse location permission. Without it, a missing-permission event is logged
     * and null is returned. The passive provider's last known fix may be null or old, so callers
     * check its age and accuracy.
     */
    public Location getCurrentPassiveLocation(Context context){
        Location location;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Tracker mTracker = AnalyzaAPP.getDefaultTracker(context);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Location")
                    .setAction("Location Permission not granted!")
                    .build());
            return null;
        }

        location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        return location;
    }

    /**
     * Returns {average percent across workers, total messages processed, bank index from the last
     * non-null row}. Rows {10,5,…} and {4,4,…} give 50 and 100 percent, so ls[0] = 150/2 = 75 and
     * ls[1] = 9. Null rows add nothing but still count in the divisor, and all division is
     * integer.
     */
    public long[] getProcessSMSprec(){
        long[] ls = new long[]{0,0,-1};
        if (lock_process_sms!=null && (process_sms_perc.length>0)) {
            for (int i=0; i<process_sms_perc.length; i++) {
                if (lock_process_sms[i] == null)
                    continue;
                synchronized (lock_process_sms[i]) {
                    if (process_sms_perc[i] == null)
                        continue;
                    ls[1] += process_sms_perc[i][1];
                    ls[0] += (process_sms_perc[i][1] * 100 / process_sms_perc[i][0]);
                    ls[2] = process_sms_perc[i][2];
                }
            }
            ls[0]/=process_sms_perc.length;
        }
        return ls;
    }



    /**
     * Every caller's callback gets exactly one result: "" without SMS permission, "" on the
     * activation path, "-1" when the inbox is empty or cannot be read, "1" when a pass stored
     * something, and "" otherwise. Calls made while a pass runs join it and get its result.
     */
    public void ProcessSMSInbox(fCallback newcall){

        if (!ncUtils.hasPermissions(context, Manifest.permission.READ_SMS)) {
            newcall.Return("");

        }else {


            if (autoActivationSmsCallback != null) {

                // Takes the first row the provider returns as the newest message and passes any
                // activation code found in it to the activation callback.
                Cursor cur = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"body"}, null, null, null);
                if (cur != null) {
                    // find last
                    String smsBody = cur.moveToFirst() ? cur.getString(0) : "";
                    cur.close();
                    String res_sms = getActivationCodeSMS(smsBody);
                    if (res_sms.length()>0)
                        autoActivationSmsCallback.Return(res_sms);
                }
                newcall.Return("");
                return;
            }

            // The callback is added before the running check, so a caller that arrives during a
            // pass is answered when that pass ends rather than starting a second one.
            synchronized (inProcessSMS_Lock) {
                inProcessSMS_callbacks.add(newcall);
                if (inProcessSMS > 0) {
                    return;
                }
            }

            final boolean isFirstRunForLocation = isFirstRun();

            // This timestamp is the run token that the result handler captures as process_code.
            inProcessSMS = System.currentTimeMillis();

            Cursor cur = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"_id"}, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                //check if we have to process
                cur.moveToFirst();
                // The first row's _id is taken as the newest message. If it equals the stored id
                // there is nothing new, and all waiting callers get "" at once.
                final String last_smsId = cur.getString(0);
                cur.close();
                final String smsId = nKeyStore.load_lastProcessedSMSid(context);

                if (smsId.equals(last_smsId)) {
                    synchronized (inProcessSMS_Lock) {
                        for (int i = 0; i < inProcessSMS_callbacks.size(); i++) {
                            inProcessSMS_callbacks.get(i).Return("");
                        }
                        inProcessSMS_callbacks.clear();
                    }
                    inProcessSMS = 0;
                } else {
                    // process & generate account
                    Cursor cur2 = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"address", "_id"}, "_id > " + smsId, null, null);
                    if (cur2 != null && cur2.getCount() > 0) {
                        int s1 = 0, s2 = cur2.getCount();
                        cur2.moveToFirst();
                        final String LsmsId = cur2.getString(1);
                        cur2.moveToPosition(0);
                        ArrayList<Integer> arr_tmp = new ArrayList<>();
                        boolean endFlag = false;
                        while (!endFlag) {
                            if (s1 < s2) {
                                String smsAddr = cur2.getString(0);
                                s1++;
                                if (!cur2.moveToNext()) {
                                    endFlag = true;
                                }

                                int bankIndex = findBankIndex(smsAddr);
                                if (bankIndex >= 0) {
                                    // search to not push existing bankIndex
                                    boolean eflag = true;
                                    for (int i = 0; i < arr_tmp.size(); i++) {
                                        if (arr_tmp.get(i) == bankIndex) {
                                            eflag = false;
                                            break;
                                        }
                                    }
                                    if (eflag)
                                        arr_tmp.add(bankIndex);
                                }


                            } else {
                                break;
                            }
                        }
                        cur2.close();
                        // At most four worker threads. With six banks there are four threads:
                        // worker 0 takes list positions 0 and 4, worker 1 positions 1 and 5, and
                        // workers 2 and 3 one bank each.
                        int max_thread = 4;
                        if (arr_tmp.size() > 0) {
                            final HandlerThread[] trWorker_tmp;
                            if (arr_tmp.size() > max_thread) {
                                trWorker_tmp = new HandlerThread[max_thread];
                            } else {
                                trWorker_tmp = new HandlerThread[arr_tmp.size()];
                            }

                            final int[] bank_list_index = new int[arr_tmp.size()];
                            for (int i = 0; i < arr_tmp.size(); i++) {
                                bank_list_index[i] = arr_tmp.get(i);
                                if (i < max_thread) {
                                    trWorker_tmp[i] = new HandlerThread("nw_Analyzer" + String.valueOf(i + 1));
                                }
                            }

                            // One slot per worker: -1 while pending, then that worker's 1, 0 or
                            // -2.
                            final int[] resMem = new int[trWorker_tmp.length];
                            final long process_code = inProcessSMS;
                            for (int k = 0; k < resMem.length; k++) {
                                resMem[k] = -1;
                            }

                            // Built with no explicit Looper, so it binds to the calling thread's
                            // Looper. The caller must be on a thread that has one, or construction
                            // throws.
                            final Handler resultHandler = new Handler() {


                                @Override
                                public void handleMessage(Message msg) {
                                    // Messages from a pass that was already ended or replaced no
                                    // longer match the token and are dropped.
                                    if (inProcessSMS == process_code) {
                                        int resid = msg.getData().getInt("resid");
                                        int res = msg.getData().getInt("res");

                                        resMem[resid] = res;
                                        boolean flagS = false;
                                        for (int i = 0; i < resMem.length; i++) {
                                            if (resMem[i] == -1) {
                                                flagS = true;
                                            } else if (resMem[i] == -2) {
                                                // Any worker's -2 answers every waiting caller with
                                                // "" and clears the token. The last processed id is
                                                // not saved, so the same messages are scanned again
                                                // next time.
                                                synchronized (inProcessSMS_Lock) {
                                                    for (int l = 0; l < inProcessSMS_callbacks.size(); l++) {
                                                        inProcessSMS_callbacks.get(l).Return("");
                                                    }
                                                    inProcessSMS_callbacks.clear();
                                                }
                                                inProcessSMS = 0;
                                            }
                                        }

                                        // The pass counts as finished only when no slot is still
                                        // -1 and no worker failed (-2 cleared the run token above).
                                        // Then the newest processed id is saved. Callers get
                                        // "1" if any worker stored something and "" otherwise.
                                        if (!flagS && inProcessSMS == process_code) {
                                            nKeyStore.save_lastProcessedSMSid(context, LsmsId);
                                            flagS = false;
                                            for (int i = 0; i < resMem.length; i++) {
                                                if (resMem[i] == 1) {
                                                    flagS = true;
                                                    break;
                                                }
                                            }
                                            // The app's account list is rebuilt, so that notifProcessor and
                                            // TransConfig find the accounts this pass made.
                                            if (flagS) configAccList();
                                            synchronized (inProcessSMS_Lock) {
                                                for (int l = 0; l < inProcessSMS_callbacks.size(); l++) {
                                                    inProcessSMS_callbacks.get(l).Return(flagS ? "1" : "");
                                                }
                                                inProcessSMS_callbacks.clear();
                                            }
                                            inProcessSMS = 0;
                                        }
                                    }
                                }
                            };

                            // Replaced on every pass and sized to the number of workers.
                            // getProcessSMSprec reads whichever arrays are current.
                            lock_process_sms = new Object[trWorker_tmp.length];
                            process_sms_perc = new long[trWorker_tmp.length][];

                            int ii = 0;
                            for (final HandlerThread tr_item : trWorker_tmp) {
                                // the worker's lock stands before the worker runs, which takes it
                                lock_process_sms[ii] = new Object();
                                tr_item.start();
                                final int ik = ii++;
                                // Each worker runs ProcessSms on its own Looper, sends {resid,
                                // res} back to resultHandler, and quits its thread, so the threads
                                // are not reused.
                                new Handler(tr_item.getLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // process
                                        int[] res0 = ProcessSms(ik, bank_list_index, trWorker_tmp.length, smsId, isFirstRunForLocation);

                                        // put result in queue
                                        Message msgObj = resultHandler.obtainMessage();
                                        Bundle b = new Bundle();

                                        b.putInt("resid", res0[1]);
                                        b.putInt("res", res0[0]);
                                        msgObj.setData(b);
                                        resultHandler.sendMessage(msgObj);
                                        // finish handler
                                        tr_item.quit();
                                    }
                                });
                            }
                        } else {
                            // None of the new messages comes from a known bank sender, so the
                            // newest id is saved anyway and these messages aren't read again.
                            nKeyStore.save_lastProcessedSMSid(context, last_smsId);
                            synchronized (inProcessSMS_Lock) {
                                for (int l = 0; l < inProcessSMS_callbacks.size(); l++) {
                                    inProcessSMS_callbacks.get(l).Return("");
                                }
                                inProcessSMS_callbacks.clear();
                            }
                            inProcessSMS = 0;
                        }
                    } else {
                        // The newer-than query returned no rows, so the newest id is still saved
                        // and the waiting callers are released.
                        nKeyStore.save_lastProcessedSMSid(context, last_smsId);
                        synchronized (inProcessSMS_Lock) {
                            for (int l = 0; l < inProcessSMS_callbacks.size(); l++) {
                                inProcessSMS_callbacks.get(l).Return("");
                            }
                            inProcessSMS_callbacks.clear();
                        }
                        inProcessSMS = 0;
                    }
                }
            } else { // in the first usage

                synchronized (inProcessSMS_Lock) {
                    for (int l = 0; l < inProcessSMS_callbacks.size(); l++) {
                        // "-1" tells callers that the inbox could not be read or had no messages.
                        inProcessSMS_callbacks.get(l).Return("-1");
                    }
                    inProcessSMS_callbacks.clear();
                }
                inProcessSMS = 0;
            }
        }
    }

    private String[][] getStoredAcc(DataStore.AccountDB aDb){
        return aDb.getAccAll();
    }
    /**
     * Creates the account from the SMS, with two further fields left empty.
     */
    private void CreateAcc(DataStore.AccountDB aDb, String acc_num, String bankid, String b_name) {
        aDb.createAccCS(acc_num, bankid, b_name,"", "");
    }
    /**
     * Stores the transaction with both ids when both are known and with the local id alone when
     * only that is known. A negative local id stores nothing.
     */
    private void CreateTrans(DataStore.TransactionDb tDb,int ns_accid,int nc_accid, String type, Long money, Long cash, String clock, String date, String mainText,String[] location) {
        if (ns_accid>-1 && nc_accid>-1)
            tDb.createTransCS(ns_accid,nc_accid, type, money, cash, clock, date, mainText,location);
        else if (nc_accid>-1)
            tDb.createTransCSnc(nc_accid, type, money, cash, clock, date, mainText,location);
    }
    /**
     * Strips a "+98" prefix wherever it first appears, or "98" when it starts at position 0 or 1,
     * then compares the rest exactly with each bank's numbers. "+98123" and "98123" both become
     * "123", but in "0098123" "98" starts at position 2, so the address stays whole. Returns the
     * first matching bank's index, or -1.
     */
    private int findBankIndex(String Addr){
        int bank_index = -1;
        String BankNumber;

        int indexOfAdd = Addr.indexOf("+98", 0);
        int indexOfAdd2 = Addr.indexOf("98", 0);
        if (indexOfAdd > -1) {
            BankNumber = Addr.substring(Addr.indexOf("+98", 0) + 3);
        } else if (indexOfAdd2 >= 0 && indexOfAdd2 < 2) {
            BankNumber = Addr.substring(indexOfAdd2 + 2);
        } else {
            BankNumber = Addr;
        }

        for (int i = 0; i < BankList.length; i++) {
            for (int j = 0; BankList[i] != null && j < BankList[i].numbers.length; j++) {
                if (BankNumber.equals(BankList[i].numbers[j])) {
                    bank_index = i;
                    return bank_index;
                }
            }
        }
        return bank_index;
    }

    /**
     * Linear search by bank id that skips null entries. Returns null when no bank matches.
     */
    public bankItem getBankItem(String bankID){
        for (int i = 0; i < BankList.length; i++) {
            if (BankList[i] != null && bankID.equals(BankList[i].id)) {
                return BankList[i];
            }
        }
        return null;
    }
    /**
     * Matches on column 2, the account number. Returns the first match, or -1 for no match or a
     * null list.
     */
    private int findAccIndex(String[][] stored_acc, String acc_num){
        if (stored_acc!=null) {
            for (int i = 0; i < stored_acc.length; i++) {
                if (stored_acc[i][2].equals(acc_num)) {
                    return i;
                }
            }
        }else{
            return -1;
        }
        return -1;
    }



    /**
     * Builds the cached account lists if they don't exist yet. If they already exist, it doesn't
     * rebuild them.
     */
    public void constructAppMem(){
        getActiveAccList();
    }
    /**
     * Forces a rebuild under the lock. It is used after SMS import and default-account creation so
     * that new accounts appear.
     */
    public void configAccList(){
        synchronized (Lock_configureAcc){
            configAcc();
        }
    }
    /**
     * Rebuilds both account lists from the database. It skips removed accounts, attaches shared
     * users and parent links, sorts by latest transaction, and drops accounts with no
     * transactions. With no account rows it returns early, leaving both lists empty rather than
     * null. Callers hold Lock_configureAcc.
     */
    private void configAcc(){

        Log.d("AccTrack","start configure acc");
        AccList=new ArrayList<>();
        AccListAll =new ArrayList<>();

        // get Users from DataBase
        ArrayList<UserItem> user_list = new ArrayList<>();
        DataStore.AccountDB aDb = getDbStore().new AccountDB();
        DataStore.UserDb uDb = getDbStore().new UserDb();
        ArrayList<String[]> parent_struct = new ArrayList<>();

        String[][] S_user_list = uDb.getAllUsers();
        if (S_user_list!=null){
            for (String[] S_user_list_item : S_user_list) {
                user_list.add(new UserItem(S_user_list_item[0], S_user_list_item[1], S_user_list_item[2], S_user_list_item[3],
                        S_user_list_item[4], S_user_list_item[5], S_user_list_item[6], S_user_list_item[7],
                        S_user_list_item[8], S_user_list_item[9]));
            }
        }

        String[][] S_acc_list=aDb.getAccAll();

        if (S_acc_list==null || S_acc_list.length==0){
            Log.d("AccTrack","Goto return ");
            return;
        }

        // Me.nsid is read in the loop below, so Me is rebuilt first if it is missing or has no
        // server id.
        if (Me==null || Me.nsid.equals("") || Me.nsid.equals("-1"))
            setupMe();

        for (String[] S_acc_list_item : S_acc_list) {
            try {
                // Rows whose column 8 is "r1111" or "r000" (removed) are left out of both lists.
                if (!S_acc_list_item[8].equals("r1111") && !S_acc_list_item[8].equals("r000")) {
                    String[] acc_shared_ids = ncUtils.getArrListFromStr(S_acc_list_item[6]);
                    ArrayList<UserItem> acc_user_list = new ArrayList<>();

                    // Column 6 lists the user ids the account is shared with. These are resolved
                    // only when Me has a server id. If the first id isn't Me, only that owner is
                    // attached. If Me is first, every listed id is attached. An id with no local
                    // user row gets a placeholder UserItem.
                    if (acc_shared_ids != null && acc_shared_ids.length > 0 && !Me.nsid.equals("") && !Me.nsid.equals("-1")) {
                        if (!acc_shared_ids[0].equals(Me.nsid)) {
                            boolean flag = true;
                            for (int i = 0; i < user_list.size(); i++) {
                                if (user_list.get(i).nsid.equals(acc_shared_ids[0])) {
                                    acc_user_list.add(user_list.get(i));
                                    flag = false;
                                    break;
                                }
                            }
                            if (flag) {
                                acc_user_list.add(new UserItem("", acc_shared_ids[0], "", "", "", "", "", "", "", ""));
                            }
                        } else {
                            for (String sharedIDs : acc_shared_ids) {
                                boolean flag = true;
                                for (int i = 0; i < user_list.size(); i++) {
                                    if (user_list.get(i).nsid.equals(sharedIDs)) {
                                        acc_user_list.add(user_list.get(i));
                                        flag = false;
                                        break;
                                    }
                                }
                                if (flag) {
                                    acc_user_list.add(new UserItem("", sharedIDs, "", "", "", "", "", "", "", ""));
                                }
                            }
                        }
                    }
                    // Column 5 is the parent: "null" in any case, "" or "-1" means none. "nc12"
                    // becomes {id,"nc","12"}, a local parent id. "340" becomes {id,"ns","340"}, a
                    // server parent id.
                    if (!S_acc_list_item[5].toLowerCase().equals("null") && !S_acc_list_item[5].equals("") && !S_acc_list_item[5].equals("-1")) {
                        if (S_acc_list_item[5].startsWith("nc")) {
                            parent_struct.add(new String[]{S_acc_list_item[0], "nc", S_acc_list_item[5].substring(2)});
                        } else {
                            parent_struct.add(new String[]{S_acc_list_item[0], "ns", S_acc_list_item[5]});
                        }
                    }

                    // Column 10 is the active flag. It defaults to 1 when not numeric, and only
                    // value 1 goes into AccList. Each list gets its own AccItem, so children
                    // attached in one list don't appear in the other.
                    int act = 1;
                    if (ncUtils.isNumber(S_acc_list_item[10])) {
                        act = Integer.valueOf(S_acc_list_item[10]);
                    }
                    if (act == 1) {
                        AccList.add(new AccItem(S_acc_list_item[0], S_acc_list_item[1], S_acc_list_item[3], S_acc_list_item[2],
                                S_acc_list_item[4], S_acc_list_item[9], new ArrayList<AccItem>(), acc_user_list, act,getBankItem(S_acc_list_item[9])));
                    }
                    AccListAll.add(new AccItem(S_acc_list_item[0], S_acc_list_item[1], S_acc_list_item[3], S_acc_list_item[2],
                            S_acc_list_item[4], S_acc_list_item[9], new ArrayList<AccItem>(), acc_user_list, act,getBankItem(S_acc_list_item[9])));
                }
            }catch (Exception err){
                Log.d("AccTrack","Goto error ...");
                err.printStackTrace();
            }
        }

        // The child is found by its local id, and the parent by local or server id according to
        // the mode. The child is added to the first matching parent's child_acc and also stays in
        // the top-level list.
        for (int i=0; i<parent_struct.size(); i++){
            String parent_id = parent_struct.get(i)[2];
            String nmode = parent_struct.get(i)[1];
            AccItem child_item = null;
            for (int j=0; j< AccListAll.size(); j++){
                if (AccListAll.get(j).ncid.equals(parent_struct.get(i)[0])) {
                    child_item = AccListAll.get(j);
                    break;
                }
            }

            if (child_item!=null){
                for (int j=0; j< AccListAll.size(); j++){

                    if ((nmode.equals("nc") && AccListAll.get(j).ncid.equals(parent_id)) || (nmode.equals("ns") && AccListAll.get(j).nsid.equals(parent_id))){
                        AccListAll.get(j).child_acc.add(child_item);
                        break;
                    }
                }
            }
        }

        // trList runs parallel to AccListAll and holds each account's first item from
        // getTransList(this,0,1), or null if it has none.
        ArrayList<TransItem> trList = new ArrayList<>();
        for (int i=0; i< AccListAll.size(); i++){
            ArrayList<TransItem> arr_tmp = AccListAll.get(i).getTransList(this,0, 1);
            if (arr_tmp != null && arr_tmp.size()>0) {
                trList.add(arr_tmp.get(0));
            }else
                trList.add(null);
        }

        // Exchange sort: account i swaps with a later j when isBiggerString on their dates returns
        // -1, or when the dates compare 0 and the clocks return -1. The two lists swap together so
        // they stay aligned. An account with a null entry never swaps.
        for (int i=0; i< AccListAll.size(); i++){
            if (trList.get(i)!=null) {
                for (int j = i + 1; j < AccListAll.size(); j++) {
                    if (trList.get(j)!=null) {
                        int b = ncUtils.isBiggerString(trList.get(i).date, trList.get(j).date);
                        if (b == -1) {
                            AccItem acc = AccListAll.get(j);
                            AccListAll.set(j, AccListAll.get(i));
                            AccListAll.set(i, acc);
                            TransItem tr_item0 = trList.get(j);
                            trList.set(j, trList.get(i));
                            trList.set(i, tr_item0);
                        } else if (b == 0) {
                            int c = ncUtils.isBiggerString(trList.get(i).clock, trList.get(j).clock);
                            if (c == -1) {
                                AccItem acc = AccListAll.get(j);
                                AccListAll.set(j, AccListAll.get(i));
                                AccListAll.set(i, acc);
                                TransItem tr_item0 = trList.get(j);
                                trList.set(j, trList.get(i));
                                trList.set(i, tr_item0);
                            }
                        }
                    }
                }
            }
        }
        // remove empty accs
        for (int i=0; i< AccListAll.size(); i++){
            // i-- rechecks the same index after a removal shifts the list. {A,null,null,B} loses
            // index 1 twice and ends as {A,B}.
            if (trList.get(i)==null) {
                Log.d("AccTrack","remove accAll : "+String.valueOf(i));
                AccListAll.remove(i);
                trList.remove(i);
                i--;
            }
        }

        // The same linking, sorting and pruning as above, applied to the active list with its own
        // trList1.
        for (int i=0; i< parent_struct.size(); i++){
            String parent_id = parent_struct.get(i)[2];
            String nmode = parent_struct.get(i)[1];
            AccItem child_item = null;
            for (int j=0; j< AccList.size(); j++){
                if (AccList.get(j).ncid.equals(parent_struct.get(i)[0])) {
                    child_item = AccList.get(j);
                    break;
                }
            }

            if (child_item!=null){
                for (int j=0; j< AccList.size(); j++){

                    if ((nmode.equals("nc") && AccList.get(j).ncid.equals(parent_id)) || (nmode.equals("ns") && AccList.get(j).nsid.equals(parent_id))){
                        AccList.get(j).child_acc.add(child_item);
                        break;
                    }
                }
            }
        }
        ArrayList<TransItem> trList1 = new ArrayList<>();
        for (int i=0; i< AccList.size(); i++){
            ArrayList<TransItem> arr_tmp = AccList.get(i).getTransList(this,0, 1);
            if (arr_tmp != null && arr_tmp.size()>0) {
                trList1.add(arr_tmp.get(0));
            }else
                trList1.add(null);
        }

        for (int i=0; i< AccList.size(); i++){
            if (trList1.get(i)!=null) {
                for (int j = i + 1; j < AccList.size(); j++) {
                    if (trList1.get(j)!=null) {
                        int b = ncUtils.isBiggerString(trList1.get(i).date, trList1.get(j).date);
                        if (b == -1) {
                            AccItem acc = AccList.get(j);
                            AccList.set(j, AccList.get(i));
                            AccList.set(i, acc);
                            TransItem tr_item0 = trList1.get(j);
                            trList1.set(j, trList1.get(i));
                            trList1.set(i, tr_item0);
                        } else if (b == 0) {
                            int c = ncUtils.isBiggerString(trList1.get(i).clock, trList1.get(j).clock);
                            if (c == -1) {
                                AccItem acc = AccList.get(j);
                                AccList.set(j, AccList.get(i));
                                AccList.set(i, acc);
                                TransItem tr_item0 = trList1.get(j);
                                trList1.set(j, trList1.get(i));
                                trList1.set(i, tr_item0);
                            }
                        }
                    }
                }
            }
        }

        // remove empty accs
        for (int i=0; i< AccList.size(); i++){
            if (trList1.get(i)==null) {
                Log.d("AccTrack","remove acc : "+String.valueOf(i));
                AccList.remove(i);
                trList1.remove(i);
                i--;
            }
        }




        Log.d("AccTrack","end configure acc");
    }
    /**
     * Builds the lists lazily under the lock. A later rebuild assigns new lists, so a list
     * returned earlier keeps its old contents.
     */
    public ArrayList<AccItem> getActiveAccList(){
        synchronized (Lock_configureAcc){
            if (AccList==null){
                Log.d("AccTrack", "got config AccList");
                configAcc();
            }
        }
        Log.d("AccTrack","AccList state : "+String.valueOf(AccList.size()));
        return AccList;
    }
    /**
     * Like getActiveAccList, but returns the list that also includes inactive accounts.
     */
    public ArrayList<AccItem> getAllAccList(){
        synchronized (Lock_configureAcc){
            if (AccListAll==null){
                Log.d("AccTrack", "got config AccListAll");
                configAcc();
            }
        }
        Log.d("AccTrack","AccListAll state : "+String.valueOf(AccListAll.size()));
        return AccListAll;
    }


    /**
     * Restarts the sync desk on the current engine. Without an engine, it does nothing.
     */
    public void runOtherProcesses(){
        if (ncEngine!=null){
            if (syncd != null)
                syncd.Stop();
            syncd = new Syncdesk(this,ncEngine);
            syncd.Start();
        }
    }
    /**
     * When both accounts have server ids, the merge is sent to the server first and stored locally
     * in the callback, using the parent's server id, once the server has taken it. Otherwise it is
     * stored locally only, with the parent written as "nc" plus its local id, the form configAcc
     * reads back.
     */
    public void MergeAcc(final int nc_accid,final int parent){
        DataStore.AccountDB aDb = getDbStore().new AccountDB();
        int ns_accid = aDb.getNSID(nc_accid);
        final int ns_accidP = aDb.getNSID(parent);

        if (ns_accidP > -1 && ns_accid > -1){
            String[][] scodeItem = aDb.getAccScode(new int[]{ns_accid,ns_accidP});
            // Both share-code rows must be present. Otherwise neither the server nor the local
            // merge happens.
            if (scodeItem!=null && scodeItem.length>0 && scodeItem[0]!=null && scodeItem[1]!=null) {
                String scodeA = scodeItem[0][1];
                String scodeP = scodeItem[1][1];
                publishMergeAcc(ns_accid, ns_accidP, scodeA, scodeP, new fCallback() {
                    @Override
                    public void Return(String s) {
                        // save to db, once the server has taken the merge
                        if (!s.equals("1"))
                            return;
                        DataStore.AccountDB aDb = getDbStore().new AccountDB();
                        aDb.MergeAcc(nc_accid, String.valueOf(ns_accidP));
                    }

                    @Override
                    public void Return(View v, String message) {

                    }
                });
            }
        }else{
            aDb.MergeAcc(nc_accid,"nc"+String.valueOf(parent));
        }

    }

    /**
     * Turns the reply into rows. With more than one element, each inner array becomes a String[]
     * row, and an empty inner array leaves a null row. With exactly one element, the result is
     * {{first string of that element}}. A null or empty reply, a failure or any exception yields
     * null.
     */
    public void AddPostUrlRequest(String tag, String url, HashMap<String, String> params, final fCallbackAA fc) {

        ncEngine.AddPostUrlRequest(tag, url, params, new RespCallback() {
            @Override
            public void delivered() {

            }

            @Override
            public void failed(String log) {
                fc.Return((String[][]) null);
            }

            @Override
            public void response(JSONArray s) {
                try {
                    if (fc != null) {
                        if (s != null && s.length() > 1) {
                            String[][] result = new String[s.length()][];
                            for (int i = 0; i < s.length(); i++) {
                                if (s.getJSONArray(i) != null && s.getJSONArray(i).length() > 0) {
                                    result[i] = new String[s.getJSONArray(i).length()];
                                    for (int j = 0; j < s.getJSONArray(i).length(); j++) {
                                        result[i][j] = s.getJSONArray(i).getString(j);
                                    }
                                }
                            }
                            fc.Return(result);
                        } else if (s != null && s.length() == 1) {
                            fc.Return(new String[][]{{s.getJSONArray(0).getString(0)}});
                        } else {
                            fc.Return((String[][]) null);
                        }
                    }
                } catch (Exception e) {
                    if (fc != null) fc.Return((String[][]) null);
                }
            }
        });
    }

    /**
     * Cancels the request that AddPostUrlRequest queued under the same tag.
     */
    public void StopUrlRequest(String tag){
        ncEngine.StopUrlRequest(tag);
    }

    /**
     * Sends ["merge","acc",[child id, parent id, child code, parent code]]. Only a string "1" as
     * the first element counts as success, since equals compares it with a String. Everything else
     * reports "0".
     */
    public void publishMergeAcc(int ns_accid,int parent,String scodeA,String scodeP,final fCallback fc){
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("merge");
            syncJson.put("acc");
            JSONArray syncJsonChild = new JSONArray();
            syncJsonChild.put(ns_accid);
            syncJsonChild.put(parent);
            syncJsonChild.put(scodeA);
            syncJsonChild.put(scodeP);
            syncJson.put(syncJsonChild);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null) {
                        fc.Return("0");
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0 && s.get(0).equals("1")){
                                fc.Return("1");
                            }else{
                                fc.Return("0");
                            }
                        }
                    }catch (Exception ignored){}
                }
            });
        }catch (Exception ignored){}
    }
    // looks up the share code by ns_accid
    public void ShareAcc(final int ns_accid, final String user_id, final fCallback fc){
        try{
            DataStore.AccountDB aDb = getDbStore().new AccountDB();
            String[][] scode = aDb.getAccScode(new int[]{ns_accid});
            // Uses the share code in column 1 of the first row. A missing code or any exception
            // reports "0" without contacting the server.
            if (scode!=null && scode.length>0){
                String scodeS = scode[0][1];
                ShareAcc(ns_accid,user_id,scodeS,fc);
            }else{
                if (fc != null){
                    fc.Return("0");
                }
            }
        }catch (Exception e){
            if (fc != null){
                fc.Return("0");
            }
        }

    }
    /**
     * Sends ["message","contactUS",[title, body]]. The callback gets "1" only when the first reply
     * element is the string "1", and "0" otherwise.
     */
    public void contactUS(String title, String body, final fCallback fc){
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("message");
            syncJson.put("contactUS");
            JSONArray syncJsonChild = new JSONArray();
            syncJsonChild.put(title);
            syncJsonChild.put(body);
            syncJson.put(syncJsonChild);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null) {
                        fc.Return("0");
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0 && s.get(0).equals("1")){
                                fc.Return("1");
                            }else{
                                fc.Return("0");
                            }
                        }
                    }catch (Exception ignored){}
                }
            });
        }catch (Exception ignored){}
    }
    /**
     * Sends ["message","smsErrorReport",[number, body]], with the same "1"/"0" mapping as
     * contactUS.
     */
    public void Save_ReportSMSError(String number, String body, fCallback fc){
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("message");
            syncJson.put("smsErrorReport");
            JSONArray syncJsonChild = new JSONArray();
            syncJsonChild.put(number);
            syncJsonChild.put(body);
            syncJson.put(syncJsonChild);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null) {
                        fc.Return("0");
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0 && s.get(0).equals("1")){
                                fc.Return("1");
                            }else{
                                fc.Return("0");
                            }
                        }
                    }catch (Exception e){}
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Sends the rating as a string in ["message","userRate",rate]. On failure the callback gets
     * the engine's log text rather than "0".
     */
    public void Save_RateUs(float rate, fCallback fc){
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("message");
            syncJson.put("userRate");
            syncJson.put(String.valueOf(rate));

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }

                @Override
                public void failed(String log) {
                    if (fc != null) {
                        fc.Return(log);
                    }
                }

                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null) {
                            if (s != null && s.length() > 0 && s.get(0).equals("1")) {
                                fc.Return("1");
                            } else {
                                fc.Return("0");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }catch (Exception e){

        }

    }

    /**
     * Sends ["share","acc",[id, user, code]]. Only after the server answers "1" is the user added
     * to the local share list, keyed by the account's local id.
     */
    public void ShareAcc(int ns_accid, final String user_id, String scode,final fCallback fc){
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("share");
            syncJson.put("acc");
            JSONArray syncJsonChild = new JSONArray();
            syncJsonChild.put(ns_accid);
            syncJsonChild.put(user_id);
            syncJsonChild.put(scode);
            syncJson.put(syncJsonChild);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null) {
                        fc.Return("0");
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0 && s.get(0).equals("1")){

                                DataStore.AccountDB aDb = getDbStore().new AccountDB();
                                int nc_accid = aDb.getNCID(ns_accid);
                                aDb.ShareAccAdd(nc_accid,new String[]{user_id});
                                fc.Return("1");
                            }else{
                                fc.Return("0");
                            }
                        }
                    }catch (Exception e){}
                }
            });
        }catch (Exception e){

        }
    }
    // looks up the share code by ns_accid
    public void ShareAccRemove(int ns_accid, final String user_id,final fCallback fc){
        try {
            DataStore.AccountDB aDb = getDbStore().new AccountDB();
            String[][] scode = aDb.getAccScode(new int[]{ns_accid});
            if (scode!=null && scode.length>0){
                String scodeS = scode[0][1];
                // Uses the share code from column 1 of the first row, or reports "0" when there is
                // none.
                ShareAccRemove(ns_accid,user_id,scodeS,fc);
            }else{
                if (fc != null){
                    fc.Return("0");
                }
            }
        }catch (Exception e){
            if (fc != null){
                fc.Return("0");
            }
        }

    }
    /**
     * Sends ["share","del",[id, user, code]]. Once the server answers "1", the user is removed
     * from the local share list of the account's local id.
     */
    public void ShareAccRemove(int ns_accid, final String user_id, String scode, final fCallback fc){
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("share");
            syncJson.put("del");
            JSONArray syncJsonChild = new JSONArray();
            syncJsonChild.put(ns_accid);
            syncJsonChild.put(user_id);
            syncJsonChild.put(scode);
            syncJson.put(syncJsonChild);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null) {
                        fc.Return("0");
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {

                        if (fc != null){
                            if (s!=null && s.length()>0 && s.get(0).equals("1")){

                                DataStore.AccountDB aDb = getDbStore().new AccountDB();
                                int nc_accid = aDb.getNCID(ns_accid);
                                aDb.ShareAccDel(nc_accid,new String[]{user_id});
                                fc.Return("1");
                            }else{
                                fc.Return("0");
                            }
                        }
                    }catch (Exception e){}
                }
            });
        }catch (Exception e){

        }
    }


    /**
     * Sends ["search","us",[offset,[keywords…]]]. Each reply element must be an array, which
     * becomes one row. A non-array element throws, and the callback gets null.
     */
    public void SearchPeople(int offset,String[] keywords,final fCallbackAA fc){
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("search");
            syncJson.put("us");
            JSONArray syncJsonChild = new JSONArray();
            JSONArray syncJsonK = new JSONArray();
            for (int i=0; i<keywords.length; i++){
                syncJsonK.put(keywords[i]);
            }

            syncJsonChild.put(offset);
            syncJsonChild.put(syncJsonK);
            syncJson.put(syncJsonChild);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null) {
                        fc.Return((String[][]) null);
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            String[][] people_list;
                            if (s!=null && s.length()>0){
                                people_list = new String[s.length()][];
                                for (int i=0; i<s.length(); i++){
                                    people_list[i] = new String[s.getJSONArray(i).length()];
                                    for (int j=0; j<s.getJSONArray(i).length(); j++){
                                        people_list[i][j] = s.getJSONArray(i).getString(j);
                                    }
                                }
                                fc.Return(people_list);
                            }else{
                                fc.Return((String[][]) null);
                            }

                        }
                    }catch (Exception e){
                        if (fc != null) fc.Return((String[][]) null);
                    }
                }
            });
        }catch (Exception e){

        }
    }
    /**
     * Sends ["check","voucher",code] and passes back the first reply element as a string. "dis"
     * stands for a failed request or an empty reply.
     */
    public void reserveVoucher(String voucherCode, final fCallback fc){
        try {
            JSONArray syncJson = new JSONArray();

            syncJson.put("check");
            syncJson.put("voucher");
            syncJson.put(voucherCode);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null) {
                        fc.Return("dis");
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0){
                                fc.Return(s.getString(0));
                            }else{
                                fc.Return("dis");
                            }
                        }
                    }catch (Exception e){}
                }
            });
        }catch (Exception e){

        }
    }
    /**
     * A "1" reply becomes {"1"}, and a 4-element reply is passed through as four strings, the
     * array upDataNLENgine takes. Anything else, including a failure, becomes {"0"}.
     */
    public void checkNLEngineUpdates(String current_version, final fCallbackA fc){
        try {
            JSONArray syncJson = new JSONArray();

            syncJson.put("updates");
            syncJson.put("nlEngineSheets");
            syncJson.put(current_version);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null){
                        fc.Return(new String[]{"0"});
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0 && s.get(0).equals("1")){
                                fc.Return(new String[]{"1"});
                            }else{
                                if (s!=null && s.length()==4){
                                    fc.Return(new String[]{s.getString(0),s.getString(1),s.getString(2),s.getString(3)});
                                }else{
                                    fc.Return(new String[]{"0"});
                                }

                            }
                        }
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){

        }
    }
    /**
     * A first element "0" is reported as {"1"}, and a 3-element reply is passed through as three
     * strings. Any other reply or a failure gives {"0"}.
     */
    public void checkPremiumState(final fCallbackA fc){
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("check");
            syncJson.put("premiumState");
            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null){
                        fc.Return(new String[]{"0"});
                    }
                }
                @Override
                public void response(JSONArray s) {

                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0 && s.get(0).equals("0")){
                                fc.Return(new String[]{"1"});
                            }else{
                                if (s!=null && s.length()==3){
                                    fc.Return(new String[]{s.getString(0),s.getString(1),s.getString(2)});
                                }else{
                                    fc.Return(new String[]{"0"});
                                }

                            }
                        }
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){

        }
    }
    /**
     * Sends every payment field in one inner array. The codes "0", "-1" and "-2" are passed back
     * alone. "1" with at least three elements passes back the first three, and every other case,
     * including a failure, gives {"-2"}.
     */
    public void checkPayment(String[] payment_info, final fCallbackA fc){
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("check");
            syncJson.put("payment");
            JSONArray syncJsonChild = new JSONArray();
            for (String _val : payment_info) {
                syncJsonChild.put(_val);
            }
            syncJson.put(syncJsonChild);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null){
                        fc.Return(new String[]{"-2"});
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0 && (s.getString(0).equals("0") || s.getString(0).equals("-1") || s.getString(0).equals("-2"))){
                                fc.Return(new String[]{s.getString(0)});
                            }else{
                                if (s!=null && s.length()>=3 && s.getString(0).equals("1")){
                                    fc.Return(new String[]{s.getString(0),s.getString(1), s.getString(2)});
                                }else{
                                    fc.Return(new String[]{"-2"});
                                }

                            }
                        }
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){

        }
    }
    /**
     * Needs four entries. Entries 1, 2 and 3 are passed first and entry 0 last, the same layout
     * checkNLEngineUpdates returns.
     */
    public void upDataNLENgine(String[] update_content){
        if (nlEngine == null){
            nlEngine = new NLEngine(context);
        }
        nlEngine.updateNLEngine(update_content[1],update_content[2],update_content[3],update_content[0]);
        // the sheet's bank list, too, is read again, so its new sender numbers count at once
        initBankList();
    }
    /**
     * Creates the engine if needed, so the version can be read before RunApp.
     */
    public String getNLEngineVersion(){
        if (nlEngine == null){
            nlEngine = new NLEngine(context);
        }
        return nlEngine.Version();
    }

    /**
     * Sends ["user","checkActivation"]. The first reply element is read as an int and passed back
     * as a string, and "0" means a failure or an empty reply.
     */
    public void checkActivationState(final fCallback fc){

        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("user");
            syncJson.put("checkActivation");
            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null){
                        fc.Return("0");
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0){
                                int activation_state = s.getInt(0);
                                fc.Return(String.valueOf(activation_state));
                            }else{
                                fc.Return("0");
                            }
                        }
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Reads the stored first-run flag. Only the value 1 counts as a first run, and tickFirstRun
     * stores 0.
     */
    public boolean isFirstRun(){
        int n = nKeyStore.load_isFirst(context);
        return (n == 1);
    }
    // this method gets a tag name and returns the icon of the top-level tag named by its first element, or "" if none

    public String getTagIconFromTagName(String tagName){
        DataStore.TagDb tgDb = getDbStore().new TagDb();
        String[][] tags = tgDb.getTagAll();
        String[] inputTagName = ncUtils.getTagElements(tagName);

        if (inputTagName == null || tags == null){
            return "";
        }else{
            for (int i=0; i<tags.length; i++){
                // A top-level tag has "-1" in column 2. Its name in column 1 is compared with the
                // first element of the given name, and the icon in column 3 is returned.
                if (inputTagName[0].equals(tags[i][1]) && tags[i][2].equals("-1")){
                    return tags[i][3];
                }
            }
            return "";
        }
    }

    // this method creates the first tag as parent and the rest as its children
    public void makeATagWithChildren(String[] tags, String icon){
        // tags must have at least one element. The first is created with the icon and its new id
        // becomes the parent of the others, in order.
        if (tags!=null){
            String parent = tags[0];
            DataStore.TagDb tgDb = getDbStore().new TagDb();
            int parent_id = tgDb.createTag(parent,icon);
            if (tags.length>1){
                for (int i=1; i<tags.length; i++){
                    tgDb.createTag(tags[i],parent_id);
                }
            }
        }
    }

    /**
     * Same as the overload above, but the parent tag gets no icon.
     */
    public void makeATagWithChildren(String[] tags){
        if (tags!=null){
            String parent = tags[0];
            DataStore.TagDb tgDb = getDbStore().new TagDb();
            int parent_id = tgDb.createTag(parent);
            if (tags.length>1){
                for (int i=1; i<tags.length; i++){
                    tgDb.createTag(tags[i],parent_id);
                }
            }
        }
    }

    /**
     * Creates a manual account with a fixed name and an opening transaction of type "2" for
     * 100000, which is used as both money and cash. The current clock is zero-padded, so 9:05
     * becomes "09:05". A random 32-character code is passed as the last text field. The account
     * lists are rebuilt afterwards so the account appears at once.
     */
    public void makeDefaultAcc(){

        DataStore.AccountDB aDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new AccountDB();
        String[] s = new String[2];
        s[0] = "نقدی";
        s[1] = "100000";
        int acc_id = aDb.createMAnAcc(s[0],"");

        if (acc_id>=0){
            int[] curDate = ncUtils.getCurrentDateShamsi();
            String curDateStr = String.valueOf(curDate[0])+"/"+String.valueOf(curDate[1])+"/"+String.valueOf(curDate[2]);


            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);

            String sHour=String.valueOf(hour),sMinute=String.valueOf(minute);
            if (sHour.length()==1){
                sHour = "0"+sHour;
            }
            if (sMinute.length()==1){
                sMinute = "0"+sMinute;
            }
            String curClockStr = sHour+":"+sMinute;



            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TransactionDb();
            tDb.createTransCSnc(acc_id,"2",Long.valueOf(s[1]),Long.valueOf(s[1]),"افتتاح حساب",curClockStr,ncUtils.cleanDate(curDateStr),ncUtils.generateCode(32),null);

            // update acc list
            AnalyzaAPP.getAppMAn(getContext()).configAccList();

        }

    }

    /**
     * Creates fourteen tag groups from string resources. The first resource of each group is the
     * parent and the rest are its children, and the icon key goes to the parent. The call order
     * sets the creation order.
     */
    public void makeDefaultTagsOnFirstRun(){

        // ::::::: TAG_1 :
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag1_0),getContext().getString(R.string.defTag1_1),getContext().getString(R.string.defTag1_2),getContext().getString(R.string.defTag1_3),getContext().getString(R.string.defTag1_4),getContext().getString(R.string.defTag1_5),getContext().getString(R.string.defTag1_6)},"bill");
        // ::::::: TAG_2 :
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag2_0),getContext().getString(R.string.defTag2_1),getContext().getString(R.string.defTag2_2),getContext().getString(R.string.defTag2_3),getContext().getString(R.string.defTag2_4)},"clothes");
        // ::::::: TAG_3:
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag3_0),getContext().getString(R.string.defTag3_1),getContext().getString(R.string.defTag3_2),getContext().getString(R.string.defTag3_3),getContext().getString(R.string.defTag3_4)},"education");
        // ::::::: TAG_4:
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag4_0),getContext().getString(R.string.defTag4_1),getContext().getString(R.string.defTag4_2),getContext().getString(R.string.defTag4_3),getContext().getString(R.string.defTag4_4),getContext().getString(R.string.defTag4_5)},"home");
        // ::::::: TAG_5:
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag5_0),getContext().getString(R.string.defTag5_1),getContext().getString(R.string.defTag5_2),getContext().getString(R.string.defTag5_3),getContext().getString(R.string.defTag5_4)},"transport");
        // ::::::: TAG_11
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag11_0),getContext().getString(R.string.defTag11_1),getContext().getString(R.string.defTag11_2),getContext().getString(R.string.defTag11_3)},"bill");
        // ::::::: TAG_12
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag12_0),getContext().getString(R.string.defTag12_1),getContext().getString(R.string.defTag12_2)},"bill");
        // ::::::: TAG_6:
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag6_0),getContext().getString(R.string.defTag6_1),getContext().getString(R.string.defTag6_2),getContext().getString(R.string.defTag6_3),getContext().getString(R.string.defTag6_4),getContext().getString(R.string.defTag6_5)},"travel");
        // ::::::: TAG_13
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag13_0),getContext().getString(R.string.defTag13_1),getContext().getString(R.string.defTag13_2),getContext().getString(R.string.defTag13_3),getContext().getString(R.string.defTag13_4),getContext().getString(R.string.defTag13_5),getContext().getString(R.string.defTag13_6),getContext().getString(R.string.defTag13_7),getContext().getString(R.string.defTag13_8)},"transport");
        // ::::::: TAG_10:
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag10_0),getContext().getString(R.string.defTag10_1),getContext().getString(R.string.defTag10_2),getContext().getString(R.string.defTag10_3),getContext().getString(R.string.defTag10_4)},"shopping");
        // ::::::: TAG_7:
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag7_0),getContext().getString(R.string.defTag7_1),getContext().getString(R.string.defTag7_2),getContext().getString(R.string.defTag7_3),getContext().getString(R.string.defTag7_4)},"entertainment");
        // ::::::: TAG_8:
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag8_0),getContext().getString(R.string.defTag8_1),getContext().getString(R.string.defTag8_2),getContext().getString(R.string.defTag8_3)},"health");
        // ::::::: TAG_9:
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag9_0),getContext().getString(R.string.defTag9_1),getContext().getString(R.string.defTag9_2)},"others");
        // ::::::: TAG_14:
        makeATagWithChildren(new String[]{getContext().getString(R.string.defTag14_0)},"bill");
    }

    /**
     * Stores 0, so isFirstRun returns false from then on.
     */
    public void tickFirstRun(){
        nKeyStore.save_isFirst(context,0);
    }

    /**
     * Setting slot 0 set to "1" enables notifications. A missing or short setting array counts as
     * off.
     */
    public boolean isNotifEnabled(){
        String[] setting = nKeyStore.load_AppSetting(getContext());
        return setting != null && setting.length >= 1 && setting[0].equals("1");
    }

    /**
     * Setting slot 3 set to "1" enables saving locations with imported transactions.
     */
    public boolean isLocsEnabled(){
        String[] setting = nKeyStore.load_AppSetting(getContext());
        return setting != null && setting.length >= 4 && setting[3].equals("1");
    }

    /**
     * Shows the account by number when it has no name. Each call uses the notif_share_account
     * layout with the minus color, and nothing is shown while notifications are off.
     */
    public void showRemoveAccNotif(int notifID, String acc_number, String acc_name){
        if (isNotifEnabled()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            RemoteViews contentViewS = new RemoteViews(context.getPackageName(), R.layout.notif_share_account);
            contentViewS.setImageViewBitmap(R.id.bank_logo, BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analyza_logo2_192));
            contentViewS.setTextColor(R.id.acc_name, getColorWrapper(context, R.color.colorMinusTrans));

            String txt;
            if (acc_name.equals("")) {
                txt = "با شماره‌ی " + acc_number + " حذف شد.";
            } else {
                txt = acc_name + " حذف شد.";
            }

            contentViewS.setTextViewText(R.id.acc_name, ncUtils.AccPersianAdd(context,txt));

            NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.analyza_logo2_192)
                    .setContentTitle("حذف اشتراک حساب")
                    .setContentText(txt)
                    .setContent(contentViewS)
                    .setAutoCancel(true);

            notificationManager.notify(notifID, noti.build());

        }
    }

    /**
     * Same layout as showRemoveAccNotif with the plus color. An unnamed account is shown by its
     * number.
     */
    public void showShareAccNotif(int notifID, String acc_number, String acc_name, String acc_owner){
        if (isNotifEnabled()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            RemoteViews contentViewS = new RemoteViews(context.getPackageName(), R.layout.notif_share_account);
            contentViewS.setImageViewBitmap(R.id.bank_logo, BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analyza_logo2_192));
            contentViewS.setTextColor(R.id.acc_name, getColorWrapper(context, R.color.colorPlusTrans));

            String txt;
            if (acc_name.equals("")) {
                txt = "با شماره‌ی " + acc_number + " با شما به اشتراک گذاشته شد.";
            } else {
                txt = acc_name + " با شما به اشتراک گذاشته شد.";
            }
            contentViewS.setTextViewText(R.id.acc_name, ncUtils.AccPersianAdd(context,txt));
            NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.analyza_logo2_192)
                    .setContentTitle("اشتراک حساب")
                    .setContentText(txt)
                    .setContent(contentViewS)
                    .setAutoCancel(true);

            notificationManager.notify(notifID, noti.build());

        }
    }
    public void showMessageNotif(String title,String body){
        if (isNotifEnabled()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            RemoteViews contentViewS = new RemoteViews(context.getPackageName(), R.layout.notif_message);
            contentViewS.setImageViewBitmap(R.id.img_logo, BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analyza_logo2_192));
            contentViewS.setTextViewText(R.id.txt_title, title);
            contentViewS.setTextViewText(R.id.txt_body, body);

            NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.analyza_logo2_192)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContent(contentViewS)
                    .setAutoCancel(true);
            // The fixed id 110 means each new pushed message replaces the previous one.
            notificationManager.notify(110, noti.build());
        }
    }

    public void showMessageNotif(int notif_id, String title,String body, Intent intent){
        if (isNotifEnabled()) {

            // notif_id serves as both request code and notification id. FLAG_CANCEL_CURRENT drops
            // an earlier intent with that id, so a tap opens the newest intent.
            PendingIntent pIntent = PendingIntent.getActivity(context, notif_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            RemoteViews contentViewS = new RemoteViews(context.getPackageName(), R.layout.notif_message);
            contentViewS.setImageViewBitmap(R.id.img_logo, BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analyza_logo2_192));
            contentViewS.setTextViewText(R.id.txt_title, title);
            contentViewS.setTextViewText(R.id.txt_body, body);

            NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.analyza_logo2_192)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContent(contentViewS)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);

            notificationManager.notify(notif_id, noti.build());
        }
    }

    public void showTransNotification(TransItem trItem, AccItem accItem, Intent intent) {
        if (isNotifEnabled()) {
            // The transaction's local id is the notification id, so each transaction gets its own
            // notification and a repeat call updates it.
            int id = Integer.valueOf(trItem.ncid);

            PendingIntent pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notif_trans_normal);

            contentView.setImageViewBitmap(R.id.bank_logo, BankInfo.getImage(context, accItem.bankID));
            String title = ncUtils.AccPersianAdd(context,accItem.name);

            boolean isRial = true;
            String[] setting = nKeyStore.load_AppSetting(context);
            // Setting slot 2 of "1", or a setting array missing that slot, shows toman. Any other
            // value shows rial.
            if (setting==null || setting.length<3 || setting[2].equals("1")) {  // toman settled
                isRial = false;
            }

            if (isRial){
                contentView.setTextViewText(R.id.txt_unit,"ریال");
            }else{
                contentView.setTextViewText(R.id.txt_unit,"تومان");
            }


            if (accItem.acc_num.length()>6 && accItem.acc_num.substring(0,6).equals("manacc")){
            }

            // Account numbers starting with "manacc" show a fixed label instead of the number.
            // With no name, the name field shows the label or the number, and the separate number
            // field is hidden.
            if (accItem.name.equals("")) {
                if (accItem.acc_num.length() > 6 && accItem.acc_num.substring(0, 6).equals("manacc")) {
                    contentView.setTextViewText(R.id.acc_name, "آنالیزا");
                } else {
                    contentView.setTextViewText(R.id.acc_name, accItem.acc_num);
                }
                contentView.setViewVisibility(R.id.acc_num, View.GONE);
            } else {
                contentView.setTextViewText(R.id.acc_name, ncUtils.AccPersianAdd(context,accItem.name));

                if (accItem.acc_num.length() > 6 && accItem.acc_num.substring(0, 6).equals("manacc")) {
                    contentView.setTextViewText(R.id.acc_num, "");
                } else {
                    contentView.setTextViewText(R.id.acc_num, accItem.acc_num);
                }
                contentView.setViewVisibility(R.id.acc_num, View.VISIBLE);
            }


            contentView.setTextViewText(R.id.tr_date, trItem.date);
            contentView.setTextViewText(R.id.tr_clock, trItem.clock);
            // Cash is shown only when it is numeric and not negative. Otherwise its row is made
            // INVISIBLE, so it keeps its space.
            if (ncUtils.isNumber(trItem.cash) && Long.valueOf(trItem.cash) >= 0) {
                contentView.setTextViewText(R.id.txt_money_cash, ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trItem.cash, getContext())));
                contentView.setViewVisibility(R.id.lay_cash_money, View.VISIBLE);
            } else {
                contentView.setViewVisibility(R.id.lay_cash_money, View.INVISIBLE);
            }

            contentView.setTextViewText(R.id.txt_money_cf, ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trItem.money, getContext())));
            String text;
            // Type "1" shows a minus sign in colorP1, and any other type shows a plus sign in
            // colorPlusTrans. Amounts pass through getTomanFromRial before formatting.
            if (trItem.type.equals("1")) {
                contentView.setTextViewText(R.id.txt_t, "-");
                contentView.setTextColor(R.id.txt_money_cf, getColorWrapper(context, R.color.colorP1));
                contentView.setTextColor(R.id.txt_unit, getColorWrapper(context, R.color.colorP1));
                contentView.setTextColor(R.id.txt_t, getColorWrapper(context, R.color.colorP1));
                text = "برداشت " + ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trItem.money, getContext())) + " "+ncUtils.getCurrencyTitle(context);
            } else {
                contentView.setTextViewText(R.id.txt_t, "+");
                contentView.setTextColor(R.id.txt_money_cf, getColorWrapper(context, R.color.colorPlusTrans));
                contentView.setTextColor(R.id.txt_unit, getColorWrapper(context, R.color.colorPlusTrans));
                contentView.setTextColor(R.id.txt_t, getColorWrapper(context, R.color.colorPlusTrans));
                text = "واریز " + ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trItem.money, getContext())) + " "+ncUtils.getCurrencyTitle(context);
            }


            RemoteViews contentViewS = new RemoteViews(context.getPackageName(), R.layout.notif_trans_small);
            contentViewS.setImageViewBitmap(R.id.bank_logo, BankInfo.getImage(context, accItem.bankID));

            // In the small view, an unnamed "manacc" account shows the fixed label and other
            // unnamed accounts show their number.
            if (accItem.name.equals("")) {
                if (accItem.acc_num.length() > 6 && accItem.acc_num.substring(0, 6).equals("manacc")) {
                    contentViewS.setTextViewText(R.id.acc_name, "آنالیزا");
                } else {
                    contentViewS.setTextViewText(R.id.acc_name, accItem.acc_num);
                }
            } else {
                contentViewS.setTextViewText(R.id.acc_name, ncUtils.AccPersianAdd(context,accItem.name));
            }

            contentViewS.setTextViewText(R.id.tr_date, trItem.date);
            contentViewS.setTextViewText(R.id.tr_clock, trItem.clock);
            if (isRial){
                contentViewS.setTextViewText(R.id.txt_unit,"ریال");
            }else{
                contentViewS.setTextViewText(R.id.txt_unit,"تومان");
            }
            contentViewS.setTextViewText(R.id.txt_money_cf, ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trItem.money, getContext())));
            if (trItem.type.equals("1")) {
                contentViewS.setTextViewText(R.id.txt_t, "-");
                contentViewS.setTextColor(R.id.txt_money_cf, getColorWrapper(context, R.color.colorP1));
                contentViewS.setTextColor(R.id.txt_unit, getColorWrapper(context, R.color.colorP1));
                contentViewS.setTextColor(R.id.txt_t, getColorWrapper(context, R.color.colorP1));
            } else {
                contentViewS.setTextViewText(R.id.txt_t, "+");
                contentViewS.setTextColor(R.id.txt_money_cf, getColorWrapper(context, R.color.colorPlusTrans));
                contentViewS.setTextColor(R.id.txt_unit, getColorWrapper(context, R.color.colorPlusTrans));
                contentViewS.setTextColor(R.id.txt_t, getColorWrapper(context, R.color.colorPlusTrans));
            }

            // small custom view as content, the normal one as expanded view
            NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                    .setSmallIcon(BankInfo.getImageResource(accItem.bankID))
                    .setLargeIcon(BankInfo.getImage(context, accItem.bankID))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContent(contentViewS)
                    .setCustomBigContentView(contentView)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);

            notificationManager.notify(id, noti.build());
        }
    }

    /**
     * Set for the whole of RunApp or RunBack. loadSyncdesk and serverJoint return early while it
     * is true.
     */
    private boolean atwork_runApp = false;

    /**
     * Does nothing while RunApp or RunBack is running or before an engine exists. Otherwise it
     * starts the sync desk if needed and asks it to synchronize.
     */
    public void loadSyncdesk(){
        if (!atwork_runApp) {
            if (ncEngine != null) {
                if (syncd == null) {
                    syncd = new Syncdesk(this, ncEngine);
                    syncd.Start();
                }
                syncd.pleaseSynchronize();
            }
        }
    }

    /**
     * Sends ["contact","state"] and passes back the first reply element. "-1" stands for any
     * failure or an empty reply.
     */
    public void getContactActivationState(final fCallback fc){

        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("contact");
            syncJson.put("state");

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null){
                        fc.Return("-1");
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0){
                                fc.Return(s.getString(0));
                            }else{
                                fc.Return("-1");
                            }
                        }
                    }catch (Exception e){
                        if (fc != null) {
                            fc.Return("-1");
                        }
                    }
                }
            });
        }catch (Exception e){
            if (fc != null) {
                fc.Return("-1");
            }
        }
    }

    /**
     * Sends ["contact","changeReq",[type, contact]] and passes back the first reply element, or
     * "-1".
     */
    public void sendContactActivationReq(String type, String contact, final fCallback fc){

        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("contact");
            syncJson.put("changeReq");
            JSONArray syncJsonChild = new JSONArray();
            syncJsonChild.put(type);
            syncJsonChild.put(contact);
            syncJson.put(syncJsonChild);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null){
                        fc.Return("-1");
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0){
                                fc.Return(s.getString(0));
                            }else{
                                fc.Return("-1");
                            }
                        }
                    }catch (Exception e){
                        if (fc != null) {
                            fc.Return("-1");
                        }
                    }
                }
            });
        }catch (Exception e){
            if (fc != null) {
                fc.Return("-1");
            }
        }
    }

    /**
     * Sends ["contact","changeResp",[type, contact, code]] and passes back the first reply
     * element, or "-1".
     */
    public void sendContactActivationResp(String type, String contact,String code, final fCallback fc){

        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("contact");
            syncJson.put("changeResp");
            JSONArray syncJsonChild = new JSONArray();
            syncJsonChild.put(type);
            syncJsonChild.put(contact);
            syncJsonChild.put(code);
            syncJson.put(syncJsonChild);

            ncEngine.sendRequest(syncJson, new RespCallback() {
                @Override
                public void delivered() {

                }
                @Override
                public void failed(String log) {
                    if (fc != null){
                        fc.Return("-1");
                    }
                }
                @Override
                public void response(JSONArray s) {
                    try {
                        if (fc != null){
                            if (s!=null && s.length()>0){
                                fc.Return(s.getString(0));
                            }else{
                                fc.Return("-1");
                            }
                        }
                    }catch (Exception e){
                        if (fc != null) {
                            fc.Return("-1");
                        }
                    }
                }
            });
        }catch (Exception e){
            if (fc != null) {
                fc.Return("-1");
            }
        }
    }


    public Context getContext(){
        return context;
    }

    /**
     * Handlers that get each sync change, in the order they were added.
     */
    private ArrayList<fCallbackAA> syncchange_h = new ArrayList<>();

    /**
     * Compares by reference, so the same handler object is added only once.
     */
    public void addSyncChangeHandler(fCallbackAA s) {
        boolean flag_add = true;
        for (int i=0;i<syncchange_h.size(); i++){
            if (syncchange_h.get(i)==s){
                flag_add = false;
                break;
            }
        }
        if (flag_add) {
            syncchange_h.add(s);
        }
    }

    /**
     * ArrayList.remove(Object) removes the first element equal to s. Nothing happens if it isn't
     * there.
     */
    public void removeSyncChangeHandler(fCallbackAA s) {
        syncchange_h.remove(s);
    }

    /**
     * Does nothing until a sync desk exists. Each non-null change is posted to the activity's UI
     * thread once per handler, and a null change is ignored.
     */
    public void loadSyncChangeHandler(final Activity activity){
        if (syncd!=null){

            data_changed_handler = new fCallbackAA() {
                @Override
                public void Return(final String[][] s) {
                    if (s!=null){

                        for (int i=0; i<syncchange_h.size(); i++){
                            // Each runnable keeps its own handler, as handlers may be removed
                            // before it runs.
                            final fCallbackAA h = syncchange_h.get(i);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        h.Return(s);
                                    }catch (Exception e){
                                        e.printStackTrace();

                                        // A handler that throws is removed, so later changes no
                                        // longer reach it.
                                        removeSyncChangeHandler(h);
                                    }

                                }
                            });
                    }
                }
                }
            };
            syncd.setSyncChangeHandler(data_changed_handler);

        }
    }

    /**
     * Clears the fan-out callback on the sync desk. The registered handlers stay in syncchange_h
     * for the next loadSyncChangeHandler.
     */
    public void destroySyncChangeHandler(){
        if (syncd!=null){
            data_changed_handler = null;
            syncd.setSyncChangeHandler(null);
        }
    }

}
