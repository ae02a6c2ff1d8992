/*
 * Keeps the local account, transaction and user stores in step with the server through NCEngine
 * requests of the form ["syncdesk", command, ...]. Start launches a handler thread whose runner
 * ticks every 3 seconds, plus a watchdog timer that replaces that thread when it dies. The runner
 * starts a pass when fastReload asks for one or when 180 seconds have passed since the last pass
 * ended. A normal pass uploads user edits, then accounts, then transactions, then applies the
 * server's change log with "load" and fetches stale rows with "get"; after an unfinished pass it
 * instead compares every server scode via "chScode". Steps report through fCallback strings, where
 * "1" lets the chain continue, and changed row ids plus "prog_on"/"prog_off" signals go to the
 * registered fCallbackAA.
 */
package co.belrotro.analyza.app;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackAA;
import co.belrotro.ncengine.NCEngine;
import co.belrotro.ncengine.RespCallback;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared by the runner, the watchdog timer and the request callbacks;
 * sync_state, fastReload and last_callback together decide when the runner starts a pass, and
 * syncRunnerCode marks which runner is current.
 */
public class Syncdesk {
    //SYNC VARIABLES
    String syncRunnerCode;
    /**
     * Watchdog created by heartLoop; it checks the sync thread on a fixed schedule and is
     * cancelled by Stop and by the next heartLoop.
     */
    Timer tr;
    /**
     * Wall-clock milliseconds at which the last pass finished. The value 0 makes the 180-second
     * check true at once, so the first eligible tick starts a pass.
     */
    long sync_control_timer = 0;
    /**
     * 0 before the runner's first tick, 1 when idle, 2 while a pass is running. A running pass
     * blocks a new one only while last_callback is still alive in the engine, so a pass whose
     * request was lost does not block forever.
     */
    int sync_state = 0;
    /**
     * Pass request: 0 none, 1 full pass, 2 server push, where sync skips the uploads and starts at
     * load. It is set to 1 by pleaseSynchronize, when load fails, and whenever get, an account
     * upload or a transaction upload sends a request, so the runner runs again on its next tick.
     * sync resets it to 0 before any step can raise it again.
     */
    int fastReload = 0;
    /**
     * Receives changed-id lists and progress strings from processSyncChangeHandlers; may stay
     * null, in which case nothing is reported.
     */
    fCallbackAA req_callback = null;
    /**
     * Thread whose looper runs syncRunner and which is handed to every sendRequest call; heartRUN
     * replaces it.
     */
    HandlerThread trSyncdesk = null;
    Runnable syncRunner = null;
    /**
     * Response handler of the most recent request; isLastCallbackAlive asks the engine whether
     * that request is still pending.
     */
    RespCallback last_callback = null;
    /**
     * True while the watchdog is scheduled; Stop cancels the timer only when this is set.
     */
    boolean flag_TimerEn = false;
    /**
     * Set when a received or loaded transaction carries a tag; cleared by the next "prog_off"
     * signal, which then calls app0.polishSyncTags once.
     */
    boolean needTagReload = false;
    AppMAn app0;
    NCEngine ncEngine;

    /**
     * Nothing runs until Start is called; the change handler can be supplied later through
     * setSyncChangeHandler.
     */
    public Syncdesk(AppMAn app, NCEngine nc_engine){
        ncEngine = nc_engine;
        this.app0 = app;
    }

    public Syncdesk(AppMAn app, NCEngine nc_engine , fCallbackAA hnd){
        ncEngine = nc_engine;
        this.app0 = app;
        this.req_callback = hnd;
    }

    public void setSyncChangeHandler(fCallbackAA f){
        req_callback = f;
    }

    /**
     * cmd 1 hands the three changed-id lists (users, accounts, transactions) to req_callback, and
     * only when at least one list holds an id; cmd 2 hands a single progress value such as
     * "prog_on" as {{val}}. Regardless of cmd, a "prog_off" value with needTagReload set triggers
     * polishSyncTags. Any exception, including one thrown by the handler itself, is swallowed, so
     * a failing callback cannot break the sync chain that called it.
     */
    private void processSyncChangeHandlers(int cmd, String val){
        try {
            if (cmd == 1) {
                if (req_callback != null && datachanged_list != null && datachanged_list.size() == 3) {
                    if (datachanged_list.get(0).size() > 0 || datachanged_list.get(1).size() > 0 || datachanged_list.get(2).size() > 0) {
                        // The lists are copied into new arrays, so the handler keeps its own
                        // snapshot after sync clears datachanged_list at the start of the next
                        // pass.
                        String s_res[][] = new String[datachanged_list.size()][];
                        for (int i = 0; i < datachanged_list.size(); i++) {
                            s_res[i] = new String[datachanged_list.get(i).size()];
                            for (int j = 0; j < datachanged_list.get(i).size(); j++) {
                                s_res[i][j] = datachanged_list.get(i).get(j);
                            }
                        }
                        req_callback.Return(s_res);
                    }
                }
            }else if (cmd == 2) {
                if (req_callback != null) {
                    String s_res[][] = {{val}};
                    req_callback.Return(s_res);
                }
            }
            // Also evaluated for cmd 1, where val is "", so only the progress signal that ends a
            // pass can reach polishSyncTags.
            if(val.toString().equals("prog_off") && needTagReload){
                needTagReload = false;
                app0.polishSyncTags();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Index 0 holds user ids, 1 account ids and 2 transaction ids, each prefixed by how the row
     * changed: "a" applied from a get reply, "w" created, "e" edited, "d" deleted or marked
     * removed. sync clears it at the start of a pass.
     */
    private ArrayList<ArrayList<String>> datachanged_list = new ArrayList<>();

    /**
     * Appends each id that is not "-1" to its list unless the identical string is already present.
     * The three lists are rebuilt when fewer than three exist, which is the case after every
     * clear. Example: ("-1","e7","-1") followed by ("-1","e7","a3") leaves accounts ["e7"] and
     * transactions ["a3"]; "e7" and "a7" would both be kept because the prefix is part of the
     * string.
     */
    private void setSyncChangedIDs(String us_nsid, String acc_nsid, String tr_nsid) {
        if (datachanged_list.size() < 3) {
            datachanged_list.clear();
            datachanged_list.add(new ArrayList<>());
            datachanged_list.add(new ArrayList<>());
            datachanged_list.add(new ArrayList<>());
        }
        if (!us_nsid.equals("-1")) {
            boolean is_exist = false;
            for (int i = 0; i < datachanged_list.get(0).size(); i++) {
                if (datachanged_list.get(0).get(i).equals(us_nsid)) {
                    is_exist = true;
                    break;
                }
            }
            if (!is_exist)
                datachanged_list.get(0).add(us_nsid);
        }
        if (!acc_nsid.equals("-1")) {
            boolean is_exist = false;
            for (int i = 0; i < datachanged_list.get(1).size(); i++) {
                if (datachanged_list.get(1).get(i).equals(acc_nsid)) {
                    is_exist = true;
                    break;
                }
            }
            if (!is_exist)
                datachanged_list.get(1).add(acc_nsid);
        }
        if (!tr_nsid.equals("-1")) {
            boolean is_exist = false;
            for (int i = 0; i < datachanged_list.get(2).size(); i++) {
                if (datachanged_list.get(2).get(i).equals(tr_nsid)) {
                    is_exist = true;
                    break;
                }
            }
            if (!is_exist)
                datachanged_list.get(2).add(tr_nsid);
        }
    }




    //----------------------------------------- PUBLIC MEMBERS ------------------------------------------//

    public void Start() {
        // Calling Start again replaces both the timer and the thread, since heartLoop cancels the
        // old timer and heartRUN quits the old thread.
        heartLoop();
    }

    /**
     * The watchdog is cancelled first so it cannot restart the thread; quitting the looper then
     * drops the runner's pending 3-second post, which ends polling.
     */
    public void Stop() {
        try {
            if (tr != null && flag_TimerEn)
                tr.cancel();
            if (trSyncdesk != null)
                trSyncdesk.quit();
        } catch (Exception ignored) {
        }
        flag_TimerEn = false;
    }

    public int getSyncState() {
        return sync_state;
    }

    /**
     * Only raises the flag; the runner starts the pass on its next tick, at most about 3 seconds
     * later, unless a running pass still has a live request. It overwrites a pending 2, so a push
     * followed by this call leads to a full pass with uploads.
     */
    public void pleaseSynchronize(){
        Log.d("Syncdesk","need sync from app");
        fastReload = 1;
    }




    // Uploads local changes, then loads and fetches the changes from the server
    private void sync(fCallback callback) {
        // tcall is the second half of a pass and runs after the transaction upload, or directly on
        // a push. On "1" it stores the state "unstable" before load, so a pass that stops between
        // load and get is later redone by the runner as a full chScode comparison; "stable" is
        // stored again only once get or that comparison completes. Any other upload result ends
        // the pass with "0".
        fCallback tcall = new fCallback() {
            @Override
            public void Return(String resp) {
                if (resp.equals("1")) {
                    nKeyStore.save_lastSyncdeskState(app0.context,"unstable");
                    // A "1" from load means the change log was empty or fully applied, so get runs
                    // with no server list and only re-fetches rows whose stored scode is "tttt".
                    syncLoad(new fCallback() {
                        @Override
                        public void Return(String resp) {
                            if (resp.equals("1")) {
                                syncGet(null,false, new fCallback() {
                                    @Override
                                    public void Return(String resp) {
                                        nKeyStore.save_lastSyncdeskState(app0.context,"stable");
                                        processSyncChangeHandlers(1,"");
                                        callback.Return(resp);
                                    }
                                    @Override
                                    public void Return(View v, String resp) {
                                    }
                                });
                            } else {
                                // Load failed or gave nothing usable: fall back to the full scode
                                // comparison and ask for another pass. The chScode state is stored
                                // as 0 first, so if the comparison does not finish, the runner
                                // chooses the comparison again.
                                Log.d("Syncdesk","fastReload1 @ point1");
                                fastReload = 1;
                                nKeyStore.save_lastSyncdeskChCodeState(app0.context,0);
                                syncScode(new fCallback() {
                                    @Override
                                    public void Return(String resp) {
                                        if (resp.equals("1"))
                                            nKeyStore.save_lastSyncdeskChCodeState(app0.context,1);
                                        nKeyStore.save_lastSyncdeskState(app0.context,"stable");
                                        processSyncChangeHandlers(1,"");
                                        callback.Return(resp);
                                    }
                                    @Override
                                    public void Return(View v, String resp) {
                                    }
                                });

                            }
                        }
                        @Override
                        public void Return(View v, String resp) {
                        }
                    });
                } else
                    callback.Return("0");
            }
            @Override
            public void Return(View v, String resp) {
            }
        };
        // Cleared before any step so the change handler receives only ids touched in this pass.
        datachanged_list.clear();
        // 2 comes only from processPushCMD: the upload chain is skipped and tcall starts at load.
        // Both branches reset the flag before any request, so only a step that actually sends
        // something can ask for another pass by setting it to 1.
        if (fastReload == 2) {
            fastReload = 0;
            tcall.Return("1");
        }else{
            fastReload = 0;
            // Users first, then accounts, then transactions. The user result is ignored, while an
            // account result other than "1" ends the pass with "-1"; configureParents runs after
            // the account reply has been applied and before transactions are read.
            syncSetUser(new fCallback() {
                @Override
                public void Return(String resp) {
                    syncSetAcc(new fCallback() {
                        @Override
                        public void Return(String resp) {
                            if (resp.equals("1")) {
                                configureParents();
                                syncSetTr(tcall);
                            }
                            else
                                callback.Return("-1");
                        }
                        @Override
                        public void Return(View v, String resp) {
                        }
                    });
                }
                @Override
                public void Return(View v, String resp) {
                }
            });
        }
    }

    /**
     * Builds a get request from the server's id/scode list s, or only from local "tttt" rows when
     * s is null, and applies the reply through processReceivedList, whose 1, 0 or -1 becomes the
     * callback string. When nothing is stale no request is sent and "1" is returned; a thrown
     * exception returns "". Sending sets fastReload to 1, so the runner starts another pass on its
     * next tick.
     */
    private void syncGet(JSONArray s,boolean AllAccSync, fCallback callback) {
        try {
            JSONArray neededSJson = processAllScodeList(s,AllAccSync);
            if (neededSJson != null ) {
                Log.d("Syncdesk","fastReload1 @ point2");
                fastReload = 1;
                last_callback = new RespCallback() {
                    @Override
                    public void response(JSONArray s) {
                        int res = processReceivedList(s);
                        callback.Return(String.valueOf(res));
                    }
                    @Override
                    public void delivered() {
                    }
                    @Override
                    public void failed(String log) {
                        callback.Return("-1");
                    }
                };
                ncEngine.sendRequest(neededSJson,last_callback,trSyncdesk);
            } else
                callback.Return("1");
        } catch (Exception e) {
            callback.Return("");
        }
    }

    /**
     * Asks the server for its full id/scode list with chScode and hands the reply to syncGet with
     * allAccSync true, which also lets removeDelSharedAcc mark shared accounts absent from that
     * list. A failed or throwing request returns "", which every caller treats as not "1".
     */
    private void syncScode(fCallback callback) {
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("syncdesk");
            syncJson.put("chScode");
            last_callback = new RespCallback() {
                @Override
                public void response(JSONArray s) {
                    syncGet(s,true,callback);
                }
                @Override
                public void delivered() {
                }
                @Override
                public void failed(String log) {
                    callback.Return("");
                }
            };
            ncEngine.sendRequest(syncJson,last_callback,trSyncdesk);
        } catch (Exception e) {
            callback.Return("");
        }
    }

    /**
     * Fetches the server's change log with load. callback receives "1" on success, "-1" when the
     * server or processSyncList reports failure, and "" for an empty or unreadable reply or a
     * failed request; sync falls back to syncScode on anything but "1". A throw before sending
     * returns "-1".
     */
    private void syncLoad(fCallback callback) {
        try {
            JSONArray syncJson = new JSONArray();
            syncJson.put("syncdesk");
            syncJson.put("load");
            last_callback = new RespCallback() {
                @Override
                public void response(JSONArray s) {
                    try {
                        if (s != null && s.length() > 0) {
                            // A lone "1" means there is nothing to load and a lone "-1" means the
                            // load failed. Anything else is a list of changes. For a non-empty
                            // list processSyncList returns 1 unless the stores cannot be opened
                            // or an entry cannot be read.
                            if (s.length() == 1 && s.get(0) instanceof String && s.getString(0).equals("1") )
                                callback.Return("1");
                            else if (s.length() == 1 && s.get(0) instanceof String && s.getString(0).equals("-1"))
                                callback.Return("-1");
                            else {
                                if (processSyncList(s) == 1)
                                    callback.Return("1");
                                else
                                    callback.Return("-1");
                            }
                        } else
                            callback.Return("");
                    } catch (Exception e) {
                        callback.Return("");
                    }
                }
                @Override
                public void delivered() {
                }
                @Override
                public void failed(String log) {
                    callback.Return("");
                }
            };
            ncEngine.sendRequest(syncJson,last_callback,trSyncdesk);
        } catch (Exception e) {
            callback.Return("-1");
        }
    }


    /**
     * Applies a get or getall reply, a list of [table, rows] pairs, writing each row straight into
     * the stores and recording its id with prefix "a". Tables are walked in separate loops,
     * accounts first, so aDb.getNCID can resolve an account that arrived in the same reply.
     * Returns 0 for an empty reply or any unreadable row, -1 when the stores cannot be opened, 1
     * otherwise; rows written before a failure stay written.
     */
    private int processReceivedList(JSONArray slist) {
        DataStore.AccountDB aDb;
        DataStore.TransactionDb tDb;
        DataStore.UserDb uDb;
        try {
            if (slist == null || slist.length() <= 0)
                return 0;
            aDb = app0.getDbStore().new AccountDB();
            tDb = app0.getDbStore().new TransactionDb();
            uDb = app0.getDbStore().new UserDb();
        } catch (Exception e) {
            return -1;
        }
        try {
            int i = 0;
            //Accounts
            for (int k = 0; k < slist.length(); k++) {
                if (slist.getJSONArray(k).getString(0).equals("tbl_acc")) {
                    JSONArray selected_item = slist.getJSONArray(k).getJSONArray(1);
                    for (i = 0; i < selected_item.length(); i++) {
                        JSONArray sItem = selected_item.getJSONArray(i);
                         // Columns are passed in the same order as the account edit call in
                         // processSyncList: 0 server id, 1 number, 8 bank id, 4 name, 2 cart, 5
                         // share, 3 parent, 7 scode.
                         aDb.setAcc(sItem.getInt(0),
                                sItem.getString(1)
                                , sItem.getString(8)
                                , sItem.getString(4)
                                , sItem.getString(2)
                                , sItem.getString(5)
                                , sItem.getString(3)
                                , sItem.getString(7), -1);
                        setSyncChangedIDs("-1", "a" + String.valueOf(sItem.getInt(0)), "-1");
                    }
                }
            }
            //Transactions
            for (int k = 0; k < slist.length(); k++) {
                if (slist.getJSONArray(k).getString(0).equals("tbl_transaction")) {
                    JSONArray selected_item = slist.getJSONArray(k).getJSONArray(1);
                    for (i = 0; i < selected_item.length(); i++) {
                        JSONArray sItem = selected_item.getJSONArray(i);
                        // Column 1 is the account's server id; getNCID turns it into the local
                        // account id stored with the transaction, which is why accounts are
                        // applied first.
                        int acc_ncid = aDb.getNCID(sItem.getInt(1));
                         tDb.setTransaction(sItem.getInt(0),
                                sItem.getInt(1),
                                acc_ncid,
                                sItem.getString(2)
                                , sItem.getLong(3)
                                , sItem.getLong(6)
                                , sItem.getString(4)
                                , sItem.getString(5)
                                , sItem.getString(7)
                                , sItem.getString(8)
                                , sItem.getString(9)
                                , sItem.getString(10)
                                , sItem.getString(11)
                        );
                        setSyncChangedIDs("-1", "-1", "a" + String.valueOf(sItem.getInt(0)));
                        // Column 7 takes the position of tr_tag in the transaction edit call of
                        // processSyncList, so any tagged transaction schedules polishSyncTags for
                        // the end of the pass.
                        if(!sItem.getString(7).equals("")){
                            needTagReload = true;
                        }
                    }
                }
            }
            //Users
            for (int k = 0; k < slist.length(); k++) {
                if (slist.getJSONArray(k).getString(0).equals("tbl_users")) {
                    JSONArray selected_item = slist.getJSONArray(k).getJSONArray(1);
                    for (i = 0; i < selected_item.length(); i++) {
                        JSONArray sItem = selected_item.getJSONArray(i);
                         // Columns 0 to 9 map in order to id, first name, last name, email, phone,
                         // gender, registration date, birthday, picture url and scode, matching
                         // the user edit call in processSyncList.
                         uDb.setUser(sItem.getString(0)
                                , sItem.getString(1)
                                , sItem.getString(2)
                                , sItem.getString(3)
                                , sItem.getString(4)
                                , sItem.getString(5)
                                , sItem.getString(6)
                                , sItem.getString(7)
                                , sItem.getString(8)
                                , sItem.getString(9));
                        // getInt on column 0 throws for a non-numeric id, which returns 0 after
                        // the user row has already been written.
                        setSyncChangedIDs("a" + String.valueOf(sItem.getInt(0)), "-1", "-1");
                    }
                }
            }
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Marks as removed every local account that has a server id, whose share list does not start
     * with the current user's id, and whose server id is not the first field of any row in result.
     * Removal uses the same setAcc call as a server delete (empty fields, scode "r1111", last
     * argument 1) and records the id with prefix "d". Columns 1 and 6 of getAccAll are the server
     * id and the share list. result is the batch of local scode rows that matched the server's
     * chScode list.
     */
    private void removeDelSharedAcc(String[][] result) {
        DataStore.AccountDB aDb = app0.getDbStore().new AccountDB();
        String[][] allAccs = aDb.getAccAll();
        for (int i = 0; allAccs != null && i < allAccs.length; i++) {
            String[] shared_users = ncUtils.getArrListFromStr(allAccs[i][6]);
            if (shared_users != null && shared_users.length > 0 && !shared_users[0].equals(app0.getMe().nsid) && !allAccs[i][1].equals("") && !allAccs[i][1].equals("-1")) {
                boolean exist_flag = false;
                for (int j = 0; j < result.length; j++) {
                    if (result[j] != null && allAccs[i][1].equals(result[j][0])) {
                        exist_flag = true;
                        break;
                    }
                }
                if (!exist_flag) {
                     aDb.setAcc(Integer.valueOf(allAccs[i][1]), "", "", "", "", "", "", "r1111", 1);
                    setSyncChangedIDs("-1", "d" + allAccs[i][1], "-1");
                }
            }
        }
    }


    /**
     * Compares the server's [id, scode] lists for tbl_acc and tbl_transaction with local scodes in
     * batches and collects each id whose scode differs or that has no local row; local rows
     * holding scode "tttt" are added too. When more than 70% of a table of over 100 ids is stale,
     * a getall request replaces the id lists. Otherwise a get request is built, and null is
     * returned when no id was collected or anything throws.
     */
    private JSONArray processAllScodeList(JSONArray slist, boolean allAccSync) {
        JSONArray syncJson;
        try {
            DataStore.AccountDB aDb = Objects.requireNonNull(app0.getDbStore()).new AccountDB();
            DataStore.TransactionDb tDb = app0.getDbStore().new TransactionDb();
            String[][] result;
            // Number of ids looked up in one getAccScode or getTransScode call.
            int loop_count = 200;
            int acc_percent = 0;
            int transaction_percent = 0;
            JSONArray ids_arrayAcc = new JSONArray();
            JSONArray ids_arrayTrans = new JSONArray();
            if (slist != null && slist.length() > 0) {
                int k = 0;
                for (k = 0; k < slist.length(); k++) {
                    // A malformed table entry is skipped by this inner catch, so the other table
                    // is still compared.
                    try {
                        if (slist.getJSONArray(k).getString(0).equals("tbl_acc")) {
                            JSONArray selected_item = slist.getJSONArray(k).getJSONArray(1);
                            int counter = 0;
                            int needed = 0;
                            ArrayList<Integer> inspected_id_acc = new ArrayList<>();
                            while (counter < selected_item.length()) {
                                // Example: 450 ids are processed in batches of 200, 200 and 50.
                                int l = selected_item.length() - counter;
                                if (l > loop_count) {
                                    l = loop_count;
                                }
                                int selected_ids[] = new int[l];
                                String selected_scodes[] = new String[l];
                                int i = 0;
                                for (i = 0; i < l; i++) {
                                    selected_ids[i] = selected_item.getJSONArray(i + counter).getInt(0);
                                    selected_scodes[i] = selected_item.getJSONArray(i + counter).getString(1);
                                }
                                result = aDb.getAccScode(selected_ids);
                                // needed starts at the batch size and drops once for each id whose
                                // local scode matches, so it ends as the number of ids to fetch.
                                needed += l;
                                if (result != null) {
                                    for (i = 0; i < result.length; i++) {
                                        if (result[i] != null) {
                                            for (int j = 0; j < l; j++) {
                                                // Column 0 of a scode row is the server id and
                                                // column 1 its scode; the first matching id ends the
                                                // inner search.
                                                if (result[i][0].equals(String.valueOf(selected_ids[j]))) {
                                                    inspected_id_acc.add(selected_ids[j]);
                                                    if (!result[i][1].equals(selected_scodes[j])) {
                                                        ids_arrayAcc.put(selected_ids[j]);
                                                    } else {
                                                        needed--;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Only the chScode path passes true; the removal runs once for
                                    // each batch that returned local rows.
                                    if(allAccSync){
                                        removeDelSharedAcc(result);
                                    }
                                }
                                //new Items request
                                for (int j = 0; j < l; j++) {
                                    boolean f_flag = true;
                                    for (i = 0; i < inspected_id_acc.size(); i++) {
                                        if (selected_ids[j] == inspected_id_acc.get(i)) {
                                            f_flag = false;
                                            break;
                                        }
                                    }
                                    if (f_flag) {
                                        ids_arrayAcc.put(selected_ids[j]);
                                    }
                                }
                                counter += l;
                            }
                            // Example: 150 ids with 120 stale give needed 120 and 120 * 100 / 150
                            // = 80, above 70, so getall is requested. Tables of 100 ids or fewer
                            // leave the percent at 0 and always use get.
                            if (selected_item.length() > 100)
                                acc_percent = (needed * 100 / selected_item.length());
                        } else if (slist.getJSONArray(k).getString(0).equals("tbl_transaction")) {
                            // Same batching and counting as for accounts, without the removal of
                            // shared accounts.
                            JSONArray selected_item = slist.getJSONArray(k).getJSONArray(1);
                            int counter = 0;
                            int needed = 0;
                            ArrayList<Integer> inspected_id_tr = new ArrayList<>();
                            while (counter < selected_item.length()) {
                                int l = selected_item.length() - counter;
                                if (l > loop_count) {
                                    l = loop_count;
                                }
                                int selected_ids[] = new int[l];
                                String selected_scodes[] = new String[l];
                                int i = 0;
                                for (i = 0; i < l; i++) {
                                    selected_ids[i] = selected_item.getJSONArray(i + counter).getInt(0);
                                    selected_scodes[i] = selected_item.getJSONArray(i + counter).getString(1);
                                }
                                result = tDb.getTransScode(selected_ids);
                                needed += l;
                                if (result != null) {
                                    for (i = 0; i < result.length; i++) {
                                        for (int j = 0; j < l; j++) {
                                            if (result[i] != null && result[i][0].equals(String.valueOf(selected_ids[j]))) {
                                                inspected_id_tr.add(selected_ids[j]);
                                                if (!result[i][1].equals(selected_scodes[j])) {
                                                    ids_arrayTrans.put(selected_ids[j]);
                                                } else {
                                                    needed--;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                //new Items request
                                for (int j = 0; j < l; j++) {
                                    boolean f_flag = true;
                                    for (i = 0; i < inspected_id_tr.size(); i++) {
                                        if (selected_ids[j] == inspected_id_tr.get(i)) {
                                            f_flag = false;
                                            break;
                                        }
                                    }
                                    if (f_flag) {
                                        ids_arrayTrans.put(selected_ids[j]);
                                    }
                                }
                                counter += l;
                            }
                            if (selected_item.length() > 100)
                                transaction_percent = (needed * 100 / selected_item.length());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // request the items whose scode is "tttt"
            String[][] resTG =  tDb.getTransTypeScode("tttt",50);
            String[][] resAG =  aDb.getAccTypeScode("tttt",-1);
            // Column 1 of these rows is the server id; rows whose value is "" or "-1" cannot be
            // requested and are left out.
            if(resTG != null && resTG.length > 0){
                for(int i=0;i<resTG.length;i++){
                    if(resTG[i].length > 1 && resTG[i][1] != null && !resTG[i][1].equals("") && !resTG[i][1].equals("-1"))
                        ids_arrayTrans.put(Integer.valueOf(resTG[i][1]));
                }
            }
            if(resAG != null && resAG.length > 0){
                for(int i=0;i<resAG.length;i++){
                    if(resAG[i].length > 1 && resAG[i][1] != null && !resAG[i][1].equals("") && !resAG[i][1].equals("-1"))
                        ids_arrayAcc.put(Integer.valueOf(resAG[i][1]));
                }
            }
            // getall discards the collected id lists; its reply is applied by processReceivedList
            // just like a get reply.
            if (acc_percent > 70 || transaction_percent > 70) {
                syncJson = new JSONArray();
                syncJson.put("syncdesk");
                syncJson.put("getall");
            } else {
                syncJson = new JSONArray();
                syncJson.put("syncdesk");
                syncJson.put("get");
                JSONArray syncJsonBody = new JSONArray();
                if (ids_arrayAcc.length() > 0) {
                    JSONArray syncJsonItem = new JSONArray();
                    syncJsonItem.put("tbl_acc");
                    syncJsonItem.put(ids_arrayAcc);
                    syncJsonBody.put(syncJsonItem);
                }
                if (ids_arrayTrans.length() > 0) {
                    JSONArray syncJsonItem = new JSONArray();
                    syncJsonItem.put("tbl_transaction");
                    syncJsonItem.put(ids_arrayTrans);
                    syncJsonBody.put(syncJsonItem);
                }
                // null tells syncGet that nothing is stale, so it returns "1" without sending a
                // request.
                if (syncJsonBody.length() == 0)
                    syncJson = null;
                else
                    syncJson.put(syncJsonBody);
            }
        } catch (Exception e) {
            syncJson = null;
        }
        return syncJson;
    }

    /**
     * Each entry is [scode, table, server id, values]. A five-character scode starting with "w"
     * creates a row and one starting with "e" edits it; the four characters after the letter are
     * stored as the row's scode. An entry whose first field is "de" deletes an account. Missing
     * fields default to "" or "-1". Any exception ends the pass and 0 is returned.
     */
    private int processSyncList(JSONArray slist) {
        DataStore.AccountDB aDb;
        DataStore.TransactionDb tDb;
        DataStore.UserDb uDb;
        try {
            if (slist == null || slist.length() <= 0)
                return 0;
            aDb = app0.getDbStore().new AccountDB();
            tDb = app0.getDbStore().new TransactionDb();
            uDb = app0.getDbStore().new UserDb();
        } catch (Exception e) {
            return -1;
        }
        try {
            //Accounts
            for (int k = 0; k < slist.length(); k++) {
                // Account creates run before account edits and deletes, and all account passes
                // before the transaction passes, so a transaction in the same log finds its
                // account through getNCID.
                if (slist.getJSONArray(k).getString(1).equals("tbl_acc") && slist.getJSONArray(k).getString(0).length() == 5 && slist.getJSONArray(k).getString(0).substring(0, 1).equals("w")) {
                    JSONArray selected_item = slist.getJSONArray(k);
                    String scode = selected_item.getString(0);
                    String nsid = selected_item.getString(2);
                    JSONObject values = selected_item.getJSONObject(3);
                    String acc_name = "";
                    if (values.has("acc_name"))
                        acc_name = values.getString("acc_name");
                    String acc_bankid = "";
                    if (values.has("acc_bankid"))
                        acc_bankid = values.getString("acc_bankid");
                    String acc_num = "";
                    if (values.has("acc_num"))
                        acc_num = values.getString("acc_num");
                    String acc_cart = "";
                    if (values.has("acc_cart"))
                        acc_cart = values.getString("acc_cart");
                    String acc_share = "";
                    if (values.has("acc_share"))
                        acc_share = values.getString("acc_share");
                    // Unlike the edit pass below, a create does not read acc_parent.
                    aDb.createAccSS(Integer.valueOf(nsid), acc_num, acc_bankid, acc_name, acc_cart, acc_share, scode.substring(1));
                    setSyncChangedIDs("-1", "w" + nsid, "-1");
                }
            }
            for (int k = 0; k < slist.length(); k++) {
                if (slist.getJSONArray(k).getString(1).equals("tbl_acc") && slist.getJSONArray(k).getString(0).length() == 5 && slist.getJSONArray(k).getString(0).substring(0, 1).equals("e")) {
                    JSONArray selected_item = slist.getJSONArray(k);
                    String scode = selected_item.getString(0);
                    String nsid = selected_item.getString(2);
                    JSONObject values = selected_item.getJSONObject(3);
                    String acc_name = "";
                    if (values.has("acc_name"))
                        acc_name = values.getString("acc_name");
                    String acc_bankid = "";
                    if (values.has("acc_bankid"))
                        acc_bankid = values.getString("acc_bankid");
                    String acc_num = "";
                    if (values.has("acc_num"))
                        acc_num = values.getString("acc_num");
                    String acc_cart = "";
                    if (values.has("acc_cart"))
                        acc_cart = values.getString("acc_cart");
                    String acc_share = "";
                    if (values.has("acc_share"))
                        acc_share = values.getString("acc_share");
                    String acc_parent = "";
                    if (values.has("acc_parent"))
                        acc_parent = values.getString("acc_parent");
                    aDb.setAcc(Integer.valueOf(nsid), acc_num, acc_bankid, acc_name, acc_cart, acc_share, acc_parent, scode.substring(1), -1);
                    setSyncChangedIDs("-1", "e" + nsid, "-1");
                }
            }
            for (int k = 0; k < slist.length(); k++) {
                // Delete entries are used only for their first field "de" and the server id; a
                // non-numeric id is skipped instead of ending the pass.
                if (slist.getJSONArray(k).getString(1).equals("tbl_acc") && slist.getJSONArray(k).getString(0).equals("de")) {
                    JSONArray selected_item = slist.getJSONArray(k);
                    selected_item.getString(0);
                    String nsid = selected_item.getString(2);
                    if (ncUtils.isNumber(nsid)) {
                        aDb.setAcc(Integer.valueOf(nsid), "", "", "", "", "", "", "r1111", 1);
                        setSyncChangedIDs("-1", "d" + nsid, "-1");
                    }
                }
            }
            //Transactions
            for (int k = 0; k < slist.length(); k++) {
                if (slist.getJSONArray(k).getString(1).equals("tbl_transaction") && slist.getJSONArray(k).getString(0).length() == 5 && slist.getJSONArray(k).getString(0).substring(0, 1).equals("w")) {
                    JSONArray selected_item = slist.getJSONArray(k);
                    String scode = selected_item.getString(0);
                    String nsid = selected_item.getString(2);
                    JSONObject values = selected_item.getJSONObject(3);
                    String tr_accid = "-1";
                    if (values.has("tr_nsaccid"))
                        tr_accid = values.getString("tr_nsaccid");
                    String tr_type = "";
                    if (values.has("tr_type"))
                        tr_type = values.getString("tr_type");
                    String tr_money = "-1";
                    if (values.has("tr_money"))
                        tr_money = values.getString("tr_money");
                    String tr_clock = "";
                    if (values.has("tr_clock"))
                        tr_clock = values.getString("tr_clock");
                    String tr_date = "";
                    if (values.has("tr_date"))
                        tr_date = values.getString("tr_date");
                    String tr_tag = "";
                    if (values.has("tr_tag"))
                        tr_tag = values.getString("tr_tag");
                    String tr_desc = "";
                    if (values.has("tr_desc"))
                        tr_desc = values.getString("tr_desc");
                    String tr_cash = "-1";
                    if (values.has("tr_cash"))
                        tr_cash = values.getString("tr_cash");
                    String tr_maintex = "";
                    if (values.has("tr_maintex"))
                        tr_maintex = values.getString("tr_maintex");
                    String tr_location = "";
                    if (values.has("tr_location"))
                        tr_location = values.getString("tr_location");
                    // tr_nsaccid is the account's server id and defaults to "-1". A non-numeric
                    // tr_money or tr_cash makes Long.valueOf throw, which ends the pass with 0.
                    int acc_ncid = aDb.getNCID(Integer.valueOf(tr_accid));
                    tDb.createTransSS(Integer.valueOf(nsid), Integer.valueOf(tr_accid), acc_ncid, tr_type, Long.valueOf(tr_money), Long.valueOf(tr_cash), tr_clock, tr_date, tr_maintex, tr_tag, tr_desc, scode.substring(1), tr_location);
                    setSyncChangedIDs("-1", "-1", "w" + nsid);
                    if(!tr_tag.equals("")){
                        needTagReload = true;
                    }
                }
            }
            for (int k = 0; k < slist.length(); k++) {
                if (slist.getJSONArray(k).getString(1).equals("tbl_transaction") && slist.getJSONArray(k).getString(0).length() == 5 && slist.getJSONArray(k).getString(0).substring(0, 1).equals("e")) {
                    JSONArray selected_item = slist.getJSONArray(k);
                    String scode = selected_item.getString(0);
                    String nsid = selected_item.getString(2);
                    JSONObject values = selected_item.getJSONObject(3);
                    String tr_accid = "-1";
                    if (values.has("tr_nsaccid")) {
                        tr_accid = values.getString("tr_nsaccid");
                    }
                    String tr_type = "";
                    if (values.has("tr_type")) {
                        tr_type = values.getString("tr_type");
                    }
                    String tr_money = "-1";
                    if (values.has("tr_money")) {
                        tr_money = values.getString("tr_money");
                    }
                    String tr_clock = "";
                    if (values.has("tr_clock")) {
                        tr_clock = values.getString("tr_clock");
                    }
                    String tr_date = "";
                    if (values.has("tr_date")) {
                        tr_date = values.getString("tr_date");
                    }
                    String tr_cash = "-1";
                    if (values.has("tr_cash")) {
                        tr_cash = values.getString("tr_cash");
                    }
                    String tr_tag = "";
                    if (values.has("tr_tag")) {
                        tr_tag = values.getString("tr_tag");
                    }
                    String tr_desc = "";
                    if (values.has("tr_desc")) {
                        tr_desc = values.getString("tr_desc");
                    }
                    String tr_maintex = "";
                    if (values.has("tr_maintex")) {
                        tr_maintex = values.getString("tr_maintex");
                    }

                    String tr_location = "";
                    if (values.has("tr_location")) {
                        tr_location = values.getString("tr_location");
                    }
                    int acc_ncid = aDb.getNCID(Integer.valueOf(tr_accid));
                    tDb.setTransaction(Integer.valueOf(nsid), Integer.valueOf(tr_accid), acc_ncid, tr_type, Long.valueOf(tr_money), Long.valueOf(tr_cash), tr_clock, tr_date, tr_tag, tr_desc, tr_maintex, scode.substring(1), tr_location);
                    setSyncChangedIDs("-1", "-1", "e" + nsid);
                    if(!tr_tag.equals("")){
                        needTagReload = true;
                    }
                }
            }
            for (int k = 0; k < slist.length(); k++) {
                // Only user edits are applied from the change log; user entries with any other
                // scode are ignored.
                if (slist.getJSONArray(k).getString(1).equals("tbl_users") && slist.getJSONArray(k).getString(0).length() == 5 && slist.getJSONArray(k).getString(0).substring(0, 1).equals("e")) {
                    JSONArray selected_item = slist.getJSONArray(k);
                    String scode = selected_item.getString(0);
                    String nsid = selected_item.getString(2);
                    JSONObject values = selected_item.getJSONObject(3);
                    String us_fname = "";
                    if (values.has("us_fname"))
                        us_fname = values.getString("us_fname");
                    String us_lname = "";
                    if (values.has("us_lname"))
                        us_lname = values.getString("us_lname");
                    String us_email = "";
                    if (values.has("us_email"))
                        us_email = values.getString("us_email");
                    String us_tel = "";
                    if (values.has("us_tel"))
                        us_tel = values.getString("us_tel");
                    String us_gender = "";
                    if (values.has("us_gender"))
                        us_gender = values.getString("us_gender");
                    String us_birthday = "";
                    if (values.has("us_birthday"))
                        us_birthday = values.getString("us_birthday");
                    String us_regdate = "";
                    if (values.has("us_regdate"))
                        us_regdate = values.getString("us_regdate");
                    String us_picurl = "";
                    if (values.has("us_picurl"))
                        us_picurl = values.getString("us_picurl");
                    uDb.setUser(nsid, us_fname, us_lname, us_email, us_tel, us_gender, us_regdate, us_birthday, us_picurl, scode.substring(1));
                    setSyncChangedIDs("e" + nsid, "-1", "-1");
                }
            }
        } catch (Exception ignored) {
            return 0;
        }
        return 1;
    }

    /**
     * Uploads local transactions whose scode is of type "w" (new), "e" (edited) or "r" (removed),
     * queried with a limit argument of 50, as one set request, then applies the reply to their
     * scodes. Returns "1" when nothing is sent or after handling a reply, "" for a null reply or a
     * failed request, and "-1" when building the request throws.
     */
    private void syncSetTr(fCallback callback) {
        try {
            DataStore.TransactionDb tDb = app0.getDbStore().new TransactionDb();
            DataStore.AccountDB aDb = app0.getDbStore().new AccountDB();
            String resW[][] = tDb.getTransTypeScode("w", 50);
            String resE[][] = tDb.getTransTypeScode("e", 50);
            String resR[][] = tDb.getTransTypeScode("r", 50);
            int nsaccid = -1;
            ArrayList<String> syncScodeR_list = new ArrayList<>();
            ArrayList<String[]> syncScodeW_list = new ArrayList<>();
            ArrayList<String[]> syncScodeE_list = new ArrayList<>();
            if ((resW != null && resW.length > 0) || (resE != null && resE.length > 0) || (resR != null && resR.length > 0)) {
                JSONArray syncJson = new JSONArray();
                syncJson.put("syncdesk");
                syncJson.put("set");
                JSONArray syncBox = new JSONArray();
                for (int i = 0; resW != null && i < resW.length; i++) {
                    JSONArray syncItem = new JSONArray();
                    syncItem.put("wr");
                    syncItem.put("tbl_transaction");
                    JSONObject syncItem2 = new JSONObject();
                    // Column 2 is the account server id stored on the transaction and column 12
                    // its local account id. When the server id is absent, getNSID looks it up and
                    // the result is saved without touching the scode; if the account has no server
                    // id yet, the row is skipped untouched.
                    if (resW[i][2].equals(""))
                        nsaccid = -1;
                    else
                        nsaccid = Integer.valueOf(resW[i][2]);
                    if (nsaccid <= -1) {
                        nsaccid = aDb.getNSID(Integer.valueOf(resW[i][12]));
                        if (nsaccid == -1)
                            continue;
                        else{
                            tDb.setTransactionNCwithoutScode(Integer.valueOf(resW[i][0]),nsaccid,-1,"",-1L,-1L,"","","","","");
                        }
                    }
                    String acc_scode[][] = aDb.getAccScode(new int[]{nsaccid});
                    // The account must have a scode of at least four characters that is not
                    // "r1111", the removed marker; otherwise the transaction is re-stamped with a
                    // new scode from CreateScode and left out of this request.
                    if (acc_scode != null && acc_scode.length > 0 && acc_scode[0] != null && acc_scode[0][1].length() >= 4 && !acc_scode[0][1].equals("r1111")) {
                        syncItem2.put("tr_nsaccid", nsaccid);
                        syncItem2.put("tr_ncid", resW[i][0]);
                        syncItem2.put("tr_type", resW[i][3]);
                        syncItem2.put("tr_money", resW[i][4]);
                        syncItem2.put("tr_clock", resW[i][5]);
                        syncItem2.put("tr_date", resW[i][6]);
                        syncItem2.put("tr_cash", resW[i][7]);
                        syncItem2.put("tr_tag", resW[i][8]);
                        syncItem2.put("tr_desc", resW[i][9]);
                        syncItem2.put("tr_maintex", resW[i][10]);
                        syncItem2.put("tr_location",resW[i][13]);
                        // scodeBox pairs the local id with the scode proposed to the server; the
                        // reply has to echo both for the row to accept it.
                        String scodeBox[] = new String[2];
                        scodeBox[0] = resW[i][0];
                        scodeBox[1] = ncUtils.CreateScode();
                        syncItem2.put("tr_scode", scodeBox[1]);
                        syncItem.put(syncItem2);
                        syncBox.put(syncItem);
                        syncScodeW_list.add(scodeBox);
                    } else
                        tDb.setScode(Integer.valueOf(resW[i][0]), ncUtils.CreateScode());
                }
                for (int i = 0; resE != null && i < resE.length; i++) {
                    // Edits need the transaction's server id in column 1; rows without one are
                    // skipped.
                    if (!resE[i][1].equals("") && !resE[i][1].equals("-1")) {
                        JSONArray syncItem = new JSONArray();
                        syncItem.put("ed");
                        syncItem.put("tbl_transaction");
                        syncItem.put(resE[i][1]);
                        JSONObject syncItem2 = new JSONObject();
                        if (resE[i][2].equals(""))
                            nsaccid = -1;
                        else
                            nsaccid = Integer.valueOf(resE[i][2]);
                        if (nsaccid <= -1) {
                            nsaccid = aDb.getNSID(Integer.valueOf(resE[i][12]));
                            if (nsaccid == -1)
                                continue;
                            else{
                                tDb.setTransactionNCwithoutScode(Integer.valueOf(resE[i][0]),nsaccid,-1,"",-1L,-1L,"","","","","");
                            }
                        }
                        String acc_scode[][] = aDb.getAccScode(new int[]{nsaccid});
                        if (acc_scode != null && acc_scode.length > 0 && acc_scode[0] != null && acc_scode[0][1].length() >= 4 && !acc_scode[0][1].equals("r1111")) {
                            syncItem2.put("tr_nsaccid", nsaccid);
                            syncItem2.put("tr_ncid", resE[i][0]);
                            syncItem2.put("tr_type", resE[i][3]);
                            syncItem2.put("tr_money", resE[i][4]);
                            syncItem2.put("tr_clock", resE[i][5]);
                            syncItem2.put("tr_date", resE[i][6]);
                            syncItem2.put("tr_cash", resE[i][7]);
                            syncItem2.put("tr_tag", resE[i][8]);
                            syncItem2.put("tr_desc", resE[i][9]);
                            syncItem2.put("tr_maintex", resE[i][10]);
                            syncItem2.put("tr_location",resE[i][13]);
                            String scodeBox[] = new String[2];
                            scodeBox[0] = resE[i][0];
                            scodeBox[1] = ncUtils.CreateScode();
                            syncItem2.put("tr_scode", scodeBox[1]);
                            syncItem.put(syncItem2);
                            // Edit items carry an extra object that repeats tr_nsaccid after the
                            // values.
                            JSONObject aObj = new JSONObject();
                            aObj.put("tr_nsaccid", String.valueOf(nsaccid));
                            syncItem.put(aObj);
                            syncBox.put(syncItem);
                            syncScodeE_list.add(scodeBox);
                        } else
                            tDb.setScode(Integer.valueOf(resE[i][0]), ncUtils.CreateScode());
                    }
                }
                // Removes are sent by server id as stored, and the id is remembered so the row can
                // be marked after the reply.
                for (int i = 0; resR != null && i < resR.length; i++) {
                    JSONArray syncItem = new JSONArray();
                    syncItem.put("rm");
                    syncItem.put("tbl_transaction");
                    syncItem.put(resR[i][1]);
                    syncBox.put(syncItem);
                    syncScodeR_list.add(resR[i][1]);
                }
                // Every row may have been skipped or re-stamped above, leaving nothing to send.
                if (syncBox.length() > 0) {
                    syncJson.put(syncBox);
                    Log.d("Syncdesk","fastReload1 @ point3");
                    // Any upload asks for another pass, so the runner queries the pending rows
                    // again on its next tick.
                    fastReload = 1;
                    last_callback = new RespCallback() {
                        @Override
                        public void response(JSONArray s) {
                            try {
                                if (s != null) {
                                    String wrRitem[];
                                    String edRitem[];
                                    String rmRitem;
                                    boolean flag;
                                    // A write reply entry is [wr, local id, scode, server id]. The
                                    // row takes the reply's scode and server id when the local id
                                    // matches and the scode is either the proposed one or "tttt";
                                    // "tttt" rows are re-fetched later by processAllScodeList. A
                                    // write with no matching reply gets a new scode instead.
                                    for (int j = 0; j < syncScodeW_list.size(); j++) {
                                        flag = true;
                                        for (int i = 0; i < s.length(); i++) {
                                            if (s.getJSONArray(i).getString(0).equals("wr")) {
                                                wrRitem = new String[]{s.getJSONArray(i).getString(1), s.getJSONArray(i).getString(2), s.getJSONArray(i).getString(3)};
                                                if (syncScodeW_list.get(j)[0].equals(wrRitem[0]) && (syncScodeW_list.get(j)[1].equals(wrRitem[1]) || wrRitem[1].equals("tttt"))) {
                                                    tDb.setScode(Integer.valueOf(wrRitem[0]), wrRitem[1], Integer.valueOf(wrRitem[2]));
                                                    flag = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (flag)
                                            tDb.setScode(Integer.valueOf(syncScodeW_list.get(j)[0]), ncUtils.CreateScode());
                                    }
                                    // An edit reply is [ed, local id, scode] and must echo the
                                    // proposed scode exactly; otherwise the row is re-stamped.
                                    for (int j = 0; j < syncScodeE_list.size(); j++) {
                                        flag = true;
                                        for (int i = 0; i < s.length(); i++) {
                                            if (s.getJSONArray(i).getString(0).equals("ed")) {
                                                edRitem = new String[]{s.getJSONArray(i).getString(1), s.getJSONArray(i).getString(2)};
                                                if (syncScodeE_list.get(j)[0].equals(edRitem[0]) && syncScodeE_list.get(j)[1].equals(edRitem[1])) {
                                                    tDb.setScode(Integer.valueOf(edRitem[0]), edRitem[1]);
                                                    flag = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (flag)
                                            tDb.setScode(Integer.valueOf(syncScodeE_list.get(j)[0]), ncUtils.CreateScode());
                                    }
                                    // A remove reply is [rm, server id]. Each remove is marked
                                    // "r1111" whether or not the server confirmed it, except a
                                    // server id of "-1" that gets no reply; getNCID turns the
                                    // server id back into the local id.
                                    for (int j = 0; j < syncScodeR_list.size(); j++) {
                                        flag = true;
                                        for (int i = 0; i < s.length(); i++) {
                                            if (s.getJSONArray(i).getString(0).equals("rm")) {
                                                rmRitem = s.getJSONArray(i).getString(1);
                                                if (syncScodeR_list.get(j).equals(rmRitem)) {
                                                    tDb.setScode(tDb.getNCID(Integer.valueOf(rmRitem)), "r1111");
                                                    flag = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (flag && !syncScodeR_list.get(j).equals("-1")) {
                                            tDb.setScode(tDb.getNCID(Integer.valueOf(syncScodeR_list.get(j))), "r1111");
                                        }
                                    }
                                    callback.Return("1");
                                } else
                                    callback.Return("");
                            } catch (Exception e) {
                                callback.Return("");
                            }
                        }
                        @Override
                        public void delivered() {
                        }
                        @Override
                        public void failed(String log) {
                            callback.Return("");
                        }
                    };
                    ncEngine.sendRequest(syncJson,last_callback,trSyncdesk);
                } else
                    callback.Return("1");
            } else
                callback.Return("1");
        } catch (Exception e) {
            callback.Return("-1");
        }
    }

    /**
     * Same request shape as syncSetTr, for accounts. Removes need a server id, and after any reply
     * they are marked "r1111", so each is sent once.
     */
    private void syncSetAcc(fCallback callback) {
        try {
            DataStore.AccountDB aDb = app0.getDbStore().new AccountDB();
            String resW[][] = aDb.getAccTypeScode("w", -1);
            String resE[][] = aDb.getAccTypeScode("e", -1);
            String resR[][] = aDb.getAccTypeScode("r", -1);
            ArrayList<Integer> remove_list = new ArrayList<>();
            ArrayList<String[]> syncScodeW_list = new ArrayList<>();
            ArrayList<String[]> syncScodeE_list = new ArrayList<>();
            if ((resW != null && resW.length > 0) || (resE != null && resE.length > 0) || (resR != null && resR.length > 0)) {
                JSONArray syncJson = new JSONArray();
                syncJson.put("syncdesk");
                syncJson.put("set");
                JSONArray syncBox = new JSONArray();
                for (int i = 0; resW != null && i < resW.length; i++) {
                    // Each row is built inside its own try, so one unreadable row, such as one
                    // with an invalid share JSON, does not drop the others.
                    try {
                        JSONArray syncItem = new JSONArray();
                        syncItem.put("wr");
                        syncItem.put("tbl_acc");
                        JSONObject syncItem2 = new JSONObject();
                        syncItem2.put("acc_ncid", resW[i][0]);
                        syncItem2.put("acc_num", resW[i][2]);
                        syncItem2.put("acc_name", resW[i][3]);
                        syncItem2.put("acc_cart", resW[i][4]);
                        syncItem2.put("acc_sendmail", resW[i][7]);
                        syncItem2.put("acc_bankid", resW[i][9]);
                        JSONArray shareItem;
                        // An account with no share list is sent as shared with the current user
                        // only, and that list is saved locally first without changing the scode.
                        if (resW[i][6].equals("") || resW[i][6].equals("-1")) {
                            shareItem = new JSONArray();
                            shareItem.put(app0.getMe().nsid);
                            aDb.setAccNCwithoutSCode(Integer.valueOf(resW[i][0]),"","","","",shareItem.toString(),"",-1);
                        } else
                            shareItem = new JSONArray(resW[i][6]);
                        syncItem2.put("acc_share", shareItem);
                        String scodeBox[] = new String[2];
                        scodeBox[0] = resW[i][0];
                        scodeBox[1] = ncUtils.CreateScode();
                        syncItem2.put("acc_scode", scodeBox[1]);
                        syncItem.put(syncItem2);
                        syncBox.put(syncItem);
                        syncScodeW_list.add(scodeBox);
                    } catch (Exception ignored) {
                    }
                }
                for (int i = 0; resE != null && i < resE.length; i++) {
                    try {
                        if (!resE[i][1].equals("") && !resE[i][1].equals("-1")) {
                            JSONArray syncItem = new JSONArray();
                            syncItem.put("ed");
                            syncItem.put("tbl_acc");
                            syncItem.put(resE[i][1]);
                            JSONObject syncItem2 = new JSONObject();
                            syncItem2.put("acc_ncid", resE[i][0]);
                            syncItem2.put("acc_num", resE[i][2]);
                            syncItem2.put("acc_name", resE[i][3]);
                            syncItem2.put("acc_cart", resE[i][4]);
                            syncItem2.put("acc_sendmail", resE[i][7]);
                            syncItem2.put("acc_bankid", resE[i][9]);
                            JSONArray shareItem;
                            if (resE[i][6].equals("") || resE[i][6].equals("-1")) {
                                shareItem = new JSONArray();
                                shareItem.put(app0.getMe().nsid);
                                aDb.setAccNCwithoutSCode(Integer.valueOf(resE[i][0]), "", "", "", "", shareItem.toString(), "", -1);
                            } else
                                shareItem = new JSONArray(resE[i][6]);
                            syncItem2.put("acc_share", shareItem);
                            String scodeBox[] = new String[2];
                            scodeBox[0] = resE[i][0];
                            scodeBox[1] = ncUtils.CreateScode();
                            syncItem2.put("acc_scode", scodeBox[1]);
                            syncItem.put(syncItem2);
                            syncBox.put(syncItem);
                            syncScodeE_list.add(scodeBox);
                        }
                    } catch (Exception ignored) {
                    }
                }
                for (int i = 0; resR != null && i < resR.length; i++) {
                    if (!resR[i][1].equals("") && !resR[i][1].equals("-1")) {
                        JSONArray syncItem = new JSONArray();
                        syncItem.put("rm");
                        syncItem.put("tbl_acc");
                        syncItem.put(resR[i][1]);
                        syncBox.put(syncItem);
                        remove_list.add(Integer.valueOf(resR[i][1]));
                    }
                }
                if (syncBox.length() > 0) {
                    syncJson.put(syncBox);
                    Log.d("Syncdesk","fastReload1 @ point4");
                    fastReload = 1;
                    last_callback = new RespCallback() {
                        @Override
                        public void response(JSONArray s) {
                            try {
                                if (s != null) {
                                    String wrRitem[];
                                    String edRitem[];
                                    boolean flag;
                                    for (int j = 0; j < syncScodeW_list.size(); j++) {
                                        flag = true;
                                        for (int i = 0; i < s.length(); i++) {
                                            if (s.getJSONArray(i).getString(0).equals("wr")) {
                                                wrRitem = new String[]{s.getJSONArray(i).getString(1), s.getJSONArray(i).getString(2), s.getJSONArray(i).getString(3)};
                                                // Write replies are [wr, local id, scode, server id]
                                                // and accepted as in syncSetTr, including a "tttt"
                                                // scode; edit replies must echo the proposed scode.
                                                // Unmatched rows get a new scode.
                                                if (syncScodeW_list.get(j)[0].equals(wrRitem[0]) && (syncScodeW_list.get(j)[1].equals(wrRitem[1])|| wrRitem[1].equals("tttt"))) {
                                                    aDb.setScode(Integer.valueOf(wrRitem[0]), wrRitem[1], Integer.valueOf(wrRitem[2]));
                                                    flag = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (flag)
                                            aDb.setScode(Integer.valueOf(syncScodeW_list.get(j)[0]), ncUtils.CreateScode());
                                    }
                                    for (int j = 0; j < syncScodeE_list.size(); j++) {
                                        flag = true;
                                        for (int i = 0; i < s.length(); i++) {
                                            if (s.getJSONArray(i).getString(0).equals("ed")) {
                                                edRitem = new String[]{s.getJSONArray(i).getString(1), s.getJSONArray(i).getString(2)};
                                                if (syncScodeE_list.get(j)[0].equals(edRitem[0]) && syncScodeE_list.get(j)[1].equals(edRitem[1])) {
                                                    aDb.setScode(Integer.valueOf(edRitem[0]), edRitem[1]);
                                                    flag = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (flag)
                                            aDb.setScode(Integer.valueOf(syncScodeE_list.get(j)[0]), ncUtils.CreateScode());
                                    }
                                    for (int j = 0; j < remove_list.size(); j++)
                                        aDb.setAcc(remove_list.get(j), "", "", "", "", "", "", "r1111", 1);
                                    callback.Return("1");
                                } else
                                    callback.Return("");
                            } catch (Exception e) {
                                callback.Return("");
                            }
                        }
                        @Override
                        public void delivered() {
                        }
                        @Override
                        public void failed(String log) {
                            callback.Return("");
                        }
                    };
                    ncEngine.sendRequest(syncJson,last_callback,trSyncdesk);
                } else
                    callback.Return("1");
            } else
                callback.Return("1");
        } catch (Exception e) {
            callback.Return("-1");
        }
    }

    /**
     * Uploads only user edits (scode type "e") that already have a server id, proposing a new
     * scode for each. Matching [ed, local id, scode] replies set that scode; unlike accounts and
     * transactions, an unanswered user keeps its old scode, and no further pass is requested here.
     * Returns "1", "", or "-1" with the same meanings as the other uploads.
     */
    private void syncSetUser(fCallback callback) {
        try {
            DataStore.UserDb uDb = app0.getDbStore().new UserDb();
            String resE[][] = uDb.getUserTypeScode("e");
            ArrayList<String[]> syncScodeE_list = new ArrayList<>();
            // sync ignores this method's result, so even "-1" continues to the account upload.
            if ((resE != null && resE.length > 0)) {
                JSONArray syncJson = new JSONArray();
                syncJson.put("syncdesk");
                syncJson.put("set");
                JSONArray syncBox = new JSONArray();
                for (int i = 0; i < resE.length; i++) {
                    if (!resE[i][1].equals("") && !resE[i][1].equals("-1")) {
                        JSONArray syncItem = new JSONArray();
                        syncItem.put("ed");
                        syncItem.put("tbl_users");
                        syncItem.put(resE[i][1]);
                        JSONObject syncItem2 = new JSONObject();
                        syncItem2.put("us_ncid", resE[i][0]);
                        syncItem2.put("us_fname", resE[i][2]);
                        syncItem2.put("us_lname", resE[i][3]);
                        syncItem2.put("us_gender", resE[i][6]);
                        syncItem2.put("us_regdate", resE[i][7]);
                        syncItem2.put("us_birthday", resE[i][8]);
                        syncItem2.put("us_picurl", resE[i][9]);
                        String scodeBox[] = new String[2];
                        scodeBox[0] = resE[i][0];
                        scodeBox[1] = ncUtils.CreateScode();
                        syncItem2.put("us_scode", scodeBox[1]);
                        syncItem.put(syncItem2);
                        syncBox.put(syncItem);
                        syncScodeE_list.add(scodeBox);
                    }
                }
                if (syncBox.length() > 0) {
                    syncJson.put(syncBox);
                    last_callback = new RespCallback() {
                        @Override
                        public void response(JSONArray s) {
                            try {
                                if (s != null && s.length() > 0) {
                                    String edRitem[];
                                    for (int i = 0; i < s.length(); i++) {
                                        if (s.getJSONArray(i).getString(0).equals("ed")) {
                                            edRitem = new String[]{s.getJSONArray(i).getString(1), s.getJSONArray(i).getString(2)};
                                            for (int j = 0; j < syncScodeE_list.size(); j++) {
                                                if (syncScodeE_list.get(j)[0].equals(edRitem[0]) && syncScodeE_list.get(j)[1].equals(edRitem[1])) {
                                                    uDb.setScode(Integer.valueOf(edRitem[0]), edRitem[1]);
                                                }
                                            }
                                        }
                                    }
                                    callback.Return("1");
                                } else
                                    callback.Return("");
                            } catch (Exception e) {
                                callback.Return("");
                            }
                        }
                        @Override
                        public void delivered() {
                        }
                        @Override
                        public void failed(String log) {
                            // Only the user upload closes the store when its request fails.
                            app0.getDbStore().Close();
                            callback.Return("");
                        }
                    };
                    ncEngine.sendRequest(syncJson,last_callback,trSyncdesk);
                } else
                    callback.Return("1");
            } else
                callback.Return("1");
        } catch (Exception e) {
            callback.Return("-1");
        }
    }

    /**
     * For each local account whose column 5 starts with "nc" followed by more text, calls
     * app0.MergeAcc with the account's local id and the number after the prefix; for example
     * "nc42" gives MergeAcc(id, 42). A value that is not a number throws inside the per-row try,
     * and only that row is skipped.
     */
    private void configureParents() {
        DataStore.AccountDB aDb = app0.getDbStore().new AccountDB();
        String resP[][] = aDb.getAccAll();
        for (int i = 0; resP != null && i < resP.length; i++) {
            try {
                if (resP[i][5].length() > 2 && resP[i][5].substring(0, 2).equals("nc"))
                    app0.MergeAcc(Integer.valueOf(resP[i][0]), Integer.valueOf(resP[i][5].substring(2)));
            } catch (Exception ignored) {
            }
        }
    }

    //When a PUSH comes from the server, only the server changes are loaded
    public void processPushCMD(JSONArray mess) {
        // The message content is not read. The flag makes the next pass skip the uploads, unless
        // pleaseSynchronize overwrites it with 1 before that pass starts.
        Log.d("Syncdesk","need sync from server");
        fastReload = 2;
    }

    /**
     * Lets the runner avoid starting a pass while the previous pass still waits on a pending
     * request.
     */
    private boolean isLastCallbackAlive(){
        if(last_callback == null)
            return false;
        else
            return ncEngine.isCallbackAlive(last_callback);
    }

    /**
     * Runs heartRUN at once, then schedules a watchdog that first looks at the sync thread after 1
     * second and then every 10 seconds. It calls heartRUN again when the thread is not alive, is
     * blocked or has terminated, so a dead thread is replaced within about 10 seconds.
     */
    private void heartLoop() {
        if (tr != null)
            tr.cancel();
        tr = new Timer();
        heartRUN();
        if (tr != null) {
            try {
                flag_TimerEn = true;
                tr.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if ((flag_TimerEn && trSyncdesk == null) ||
                                !trSyncdesk.isAlive() ||
                                trSyncdesk.getState() == Thread.State.BLOCKED ||
                                trSyncdesk.getState() == Thread.State.TERMINATED) {
                            Log.d("Syncdesk", "Run heart");
                            heartRUN();
                        }
                    }
                }, 1000, (10000));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Replaces the sync thread: quits the old HandlerThread, draws a new 8-character
     * syncRunnerCode, starts "nw_syncdesk" and posts a runner that re-posts itself every 3
     * seconds. Each runner captures the code it was created with, so a runner left from an earlier
     * thread stops re-posting once the code has changed.
     */
    private void heartRUN() {
        try {
            if (trSyncdesk != null)
                trSyncdesk.quit();
        } catch (Exception ignored) {
        }
        Log.d("Syncdesk","Run HearLoop");
        syncRunnerCode = ncUtils.generateCode(8);
        final String localCode = syncRunnerCode;
        trSyncdesk = new HandlerThread("nw_syncdesk");
        trSyncdesk.start();
        // The handler is bound to the new thread's looper, so every tick of this runner runs on
        // that thread.
        Handler syncHandler = new Handler(trSyncdesk.getLooper());
        syncRunner = new Runnable() {
            @Override
            public void run() {
                try {
                    // A runner from a replaced thread neither syncs nor re-posts.
                    if (localCode.equals(syncRunnerCode)) {
                        // First tick: leave the initial state and clear the timer so the
                        // 180-second check passes immediately.
                        if (sync_state == 0) {
                            sync_control_timer = 0;
                            sync_state = 1;
                        }
                        // While the engine is not joint no pass is attempted; the runner only
                        // re-posts.
                        if(ncEngine.isJoint()) {
                            Log.d("Syncdesk", "SyncRun State : fastReload: " + String.valueOf(fastReload) + " syncState: "+ String.valueOf(sync_state)+ " isCallbackAlive : " + String.valueOf(isLastCallbackAlive()));
                            // A pass starts when no request of a running pass is still pending,
                            // and either a pass was requested or 180 s have passed since the last
                            // one ended. Example: with fastReload 0 and the last pass ending at T,
                            // the first tick after T + 180 s starts one. With sync_state 2 and a
                            // dead last_callback, the lost pass is abandoned and a new one begins.
                            if (!(sync_state != 1 && isLastCallbackAlive()) && (fastReload > 0 || System.currentTimeMillis() - sync_control_timer > (180 * 1000))) {
                                // A pass needs the current user's server id; without it setupMe is
                                // called and the check repeats on later ticks.
                                if (app0.getMe() != null && !app0.getMe().nsid.equals("") && !app0.getMe().nsid.equals("-1")) {
                                    sync_state = 2;
                                    Log.d("Syncdesk","start sync");
                                    processSyncChangeHandlers(2, "prog_on");
                                    // The full chScode comparison runs unless the stored state is
                                    // "stable" and the stored chScode state is 1, which covers a
                                    // pass that stopped between load and get and a comparison that
                                    // did not complete.
                                    if (!(nKeyStore.load_lastSyncdeskState(app0.context).equals("stable") && nKeyStore.load_lastSyncdeskChCodeState(app0.context) == 1)) {
                                        nKeyStore.save_lastSyncdeskChCodeState(app0.context, 0);
                                        syncScode(new fCallback() {
                                            @Override
                                            public void Return(String s) {
                                                Log.d("Syncdesk","start ended");
                                                // On this path "prog_off" is sent before the changed
                                                // ids, so polishSyncTags runs before the handler
                                                // receives the lists.
                                                processSyncChangeHandlers(2, "prog_off");
                                                if (s.equals("1")) {
                                                    nKeyStore.save_lastSyncdeskChCodeState(app0.context, 1);
                                                }
                                                nKeyStore.save_lastSyncdeskState(app0.context, "stable");
                                                processSyncChangeHandlers(1, "");
                                                // Besides the first-tick setup and the catch below,
                                                // the two pass endings are the only places that
                                                // return sync_state to 1.
                                                sync_control_timer = System.currentTimeMillis();
                                                sync_state = 1;
                                            }

                                            @Override
                                            public void Return(View v, String s) {
                                            }
                                        });
                                    } else {
                                        sync(new fCallback() {
                                            @Override
                                            public void Return(String s) {
                                                Log.d("Syncdesk","start ended");
                                                processSyncChangeHandlers(2, "prog_off");
                                                sync_control_timer = System.currentTimeMillis();
                                                sync_state = 1;
                                            }
                                            @Override
                                            public void Return(View v, String s) {
                                            }
                                        });
                                    }
                                }else{
                                    app0.setupMe();
                                }
                            }
                        }
                        // Re-posted whether or not a pass started; a pass proceeds through request
                        // callbacks, so ticks keep running while it is in flight.
                        syncHandler.postDelayed(syncRunner, 3000);
                    }else{
                        Log.d("Syncdesk","old nw_syncdesk destroyed!");
                    }
                } catch (Exception e) {
                    // An exception marks the pass idle and keeps the loop going, unless this
                    // runner has already been replaced.
                    e.printStackTrace();
                    sync_state = 1;
                    if (localCode.equals(syncRunnerCode))
                        syncHandler.postDelayed(syncRunner, 3000);
                }
            }
        };
        Log.d("Syncdesk", "nw_syncdesk running ...");
        // The first tick runs as soon as the new looper processes it, without the 3-second delay.
        syncHandler.post(syncRunner);
    }
    //--------------------------------- END SYNCDESK ------------------------------------//
}
