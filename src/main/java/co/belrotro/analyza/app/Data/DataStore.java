/*
 * Keeps the app's transactions, accounts, users and tags in one SQLCipher-encrypted SQLite file,
 * with one inner class per table. Each inner class holds an nSQLHandler bound to this DataStore
 * and to its table name. Its methods build arrays of sqlDataItem column/value pairs and hand them
 * to Put, PutOR, Get, GetOR or Del. Reads return rows as String[][] in a fixed column order per
 * table, or null when nothing matches. The constructor only locates the file, and the connection
 * is opened lazily by getDatabase or createFirst and closed by Close. Creation writes status
 * "w000", local edits "e000" and soft removals "r000", and several listings leave out rows marked
 * "r000" or "r1111".
 */
package co.belrotro.analyza.app.Data;

import android.content.Context;

import co.belrotro.analyza.app.Helper.ncUtils;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

/**
 * The table classes below are non-static inner classes, so each one is created from a DataStore
 * instance (store.new TransactionDb()). Through getParentDB they all share that instance's single
 * connection.
 */
public class DataStore {
    public static boolean DebugMode = true;

    /**
     * Names every table and column the queries below use, plus one create statement per table.
     * Each create statement uses "if not exists", so createFirst can run against a database that
     * already has these tables without error. It does not add columns to a table that already
     * exists.
     */
    public class DbStructue
    {
        public static final String dbname_tbl_transaction = "tbl_transaction";
        public static final String tr_ncid = "tr_ncid";
        public static final String tr_nsid = "tr_nsid";
        public static final String tr_ncaccid = "tr_ncaccid";
        /**
         * The Java name and the stored column name differ: tr_accid holds "tr_nsaccid", so every
         * value written through tr_accid lands in the tr_nsaccid column, next to tr_ncaccid.
         */
        public static final String tr_accid = "tr_nsaccid";
        public static final String tr_type = "tr_type";
        public static final String tr_money = "tr_money";
        public static final String tr_clock = "tr_clock";
        public static final String tr_date = "tr_date";
        public static final String tr_cash = "tr_cash";
        public static final String tr_tag = "tr_tag";
        public static final String tr_desc = "tr_desc";
        public static final String tr_maintex = "tr_maintex";
        public static final String tr_scode = "tr_scode";
        public static final String tr_new = "tr_new";
        public static final String tr_attachurl = "tr_attachurl";
        public static final String tr_location = "tr_location";
        /**
         * tr_ncid is the local autoincrement key. tr_nsid is a second id that the local creation
         * methods set to -1, and setScode(id, code, nsid) and setTransaction write other values
         * into it. money and cash are integer columns filled from long values.
         */
        public static final String DATABASE_CREATE_tbl_transaction =
                "create table if not exists " + dbname_tbl_transaction + "( "
                        + tr_ncid + " integer primary key autoincrement, "
                        + tr_nsid + " integer, "
                        + tr_ncaccid + " integer, "
                        + tr_accid + " integer, "
                        + tr_type + " text, "
                        + tr_money + " integer, "
                        + tr_clock + " text, "
                        + tr_date + " text, "
                        + tr_cash + " integer, "
                        + tr_tag + " text, "
                        + tr_desc + " text, "
                        + tr_maintex + " text, "
                        + tr_scode + " text, "
                        + tr_new + " integer, "
                        + tr_attachurl + " text, "
                        + tr_location + " text);";

        public static final String dbname_tbl_acc = "tbl_acc";
        public static final String acc_ncid = "acc_ncid";
        public static final String acc_nsid = "acc_nsid";
        public static final String acc_bankid = "acc_bankid";
        public static final String acc_num = "acc_num";
        public static final String acc_cart = "acc_cart";
        public static final String acc_parent = "acc_parent";
        public static final String acc_name = "acc_name";
        public static final String acc_share = "acc_share";
        public static final String acc_sendmail = "acc_sendmail";
        public static final String acc_scode = "acc_scode";
        public static final String acc_active = "acc_active";
        /**
         * acc_ncid is the local key and acc_nsid the second id, which is -1 for accounts created
         * on the device. acc_share holds JSON array text that ShareAccAdd and ShareAccDel parse,
         * and acc_parent holds whatever id MergeAcc was given.
         */
        public static final String DATABASE_CREATE_tbl_acc =
                "create table if not exists " + dbname_tbl_acc + "( "
                        + acc_ncid + " integer primary key autoincrement, "
                        + acc_nsid + " integer , "
                        + acc_bankid + " text, "
                        + acc_num + " text, "
                        + acc_cart + " text, "
                        + acc_parent + " integer, "
                        + acc_name + " text, "
                        + acc_share + " text, "
                        + acc_sendmail + " text, "
                        + acc_scode + " text, "
                        + acc_active + " integer);";

        public static final String dbname_tbl_users = "tbl_users";
        public static final String us_ncid = "us_ncid";
        public static final String us_nsid = "us_nsid";
        public static final String us_fname = "us_fname";
        public static final String us_lname = "us_lname";
        public static final String us_email = "us_email";
        public static final String us_tel = "us_tel";
        public static final String us_gender = "us_gender";
        public static final String us_regdate = "us_regdate";
        public static final String us_birthday = "us_birthday";
        public static final String us_picurl = "us_picurl";
        public static final String us_scode = "us_scode";
        /**
         * Unlike the other tables, the second id us_nsid is declared text here rather than
         * integer.
         */
        public static final String DATABASE_CREATE_tbl_users =
                "create table if not exists " + dbname_tbl_users + "( "
                        + us_ncid + " integer primary key autoincrement, "
                        + us_nsid + " text, "
                        + us_fname + " text, "
                        + us_lname + " text, "
                        + us_email + " text, "
                        + us_tel + " text, "
                        + us_gender + " text, "
                        + us_regdate + " text, "
                        + us_birthday + " text, "
                        + us_picurl + " text, "
                        + us_scode + " text);";

        public static final String dbname_tbl_tag = "tbl_tag";
        public static final String tg_id = "tg_id";
        public static final String tg_text = "tg_text";
        public static final String tg_parent = "tg_parent";
        public static final String tg_icon = "tg_icon";
        public static final String tg_usage = "tg_usage";
        /**
         * tg_parent is -1 for a top-level tag and otherwise the tg_id of its parent. tg_usage is a
         * use count, where -1 marks a removed tag that getTagAll leaves out.
         */
        public static final String DATABASE_CREATE_tbl_tag =
                "create table if not exists " + dbname_tbl_tag + "( "
                        + tg_id + " integer primary key autoincrement, "
                        + tg_text + " text, "
                        + tg_icon + " text, "
                        + tg_parent + " integer, "
                        + tg_usage + " integer);";

    }

    /**
     * Null until initializeDB succeeds. getDatabase and createFirst reopen it whenever it is null
     * or no longer open.
     */
    SQLiteDatabase database = null;
    File databaseFile;

    /**
     * Loads the SQLCipher native libraries, which has to happen before any database is opened. It
     * then resolves the app-private path for analyza.db without opening or creating the database.
     */
    public DataStore(Context context) {
        SQLiteDatabase.loadLibs(context);
        databaseFile = context.getDatabasePath("analyza.db");
        // When the file is missing, mkdirs creates every directory on the path, including one
        // named like the database file. delete then removes that last empty directory, so the
        // parent directories exist when openOrCreateDatabase later creates the file.
        if (!databaseFile.exists()) {
            databaseFile.mkdirs();
            databaseFile.delete();
        }
    }

    /**
     * Opens the file with a passphrase, creating it if absent. On an exception the stack trace is
     * printed and database keeps its previous value, so the caller gets back whatever handle was
     * there before, possibly null.
     */
    private void initializeDB()
    {
        try
        {
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, "YOUR_DATABASE_PASSWORD", null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps tbl_transaction. Rows from the _getTrans* helpers always follow this order: 0 tr_ncid,
     * 1 tr_nsid, 2 tr_nsaccid, 3 type, 4 money, 5 clock, 6 date, 7 cash, 8 tag, 9 desc, 10
     * maintex, 11 scode, 12 tr_ncaccid, 13 location. splitTransCS and MergeTransCS index into rows
     * by these positions.
     */
    public class TransactionDb {

        /**
         * Built when a TransactionDb is constructed, bound to the outer DataStore and to
         * tbl_transaction. Every read and write in this class goes through this one handler.
         */
        nSQLHandler dbHandler = new nSQLHandler(getParentDB(), DbStructue.dbname_tbl_transaction);

        /**
         * Builds a new row with tr_nsid -1, tr_new 1 and scode "w000", using mainText as the write
         * filter. It returns the new tr_ncid found by _createTrans. It returns -1 when location
         * cannot be turned into text, when the write does not report 1, or on any exception.
         */
        public int createTransCS(int acc_id, int acc_ncid, String type, long money, long cash, String clock, String date, String mainText, String [] location) {
            int i=-1;
            try {
                sqlDataItem[] item_arr = null;
                // A null location stores an empty string. A non-null one is converted by
                // ncUtils.getStrFromArrayList, and if that yields null, item_arr stays null and
                // nothing is written.
                if (location != null)
                {
                    String location_json = ncUtils.getStrFromArrayList(location);
                    if (location_json != null)
                    {
                        // tr_nsid -1 marks a row that has no second id yet; getTransTypeScode("w")
                        // selects rows by exactly this value as well as by "w000".
                        item_arr = new sqlDataItem[]{
                                new sqlDataItem(DbStructue.tr_nsid, -1),
                                new sqlDataItem(DbStructue.tr_accid, acc_id),
                                new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid),
                                new sqlDataItem(DbStructue.tr_type, type),
                                new sqlDataItem(DbStructue.tr_money, money),
                                new sqlDataItem(DbStructue.tr_cash, cash),
                                new sqlDataItem(DbStructue.tr_clock, clock),
                                new sqlDataItem(DbStructue.tr_date, date),
                                new sqlDataItem(DbStructue.tr_maintex, mainText),
                                new sqlDataItem(DbStructue.tr_new, 1),
                                new sqlDataItem(DbStructue.tr_location, location_json),
                                new sqlDataItem(DbStructue.tr_scode, "w000")
                        };
                    }
                }
                else
                {
                    item_arr = new sqlDataItem[]{
                            new sqlDataItem(DbStructue.tr_nsid, -1),
                            new sqlDataItem(DbStructue.tr_accid, acc_id),
                            new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid),
                            new sqlDataItem(DbStructue.tr_type, type),
                            new sqlDataItem(DbStructue.tr_money, money),
                            new sqlDataItem(DbStructue.tr_cash, cash),
                            new sqlDataItem(DbStructue.tr_clock, clock),
                            new sqlDataItem(DbStructue.tr_date, date),
                            new sqlDataItem(DbStructue.tr_maintex, mainText),
                            new sqlDataItem(DbStructue.tr_new, 1),
                            new sqlDataItem(DbStructue.tr_location, ""),
                            new sqlDataItem(DbStructue.tr_scode, "w000")
                    };
                }

                // The write filter holds only the mainText column. Every transaction-creating
                // method in this class uses this same filter shape.
                sqlDataItem [] item_arrF = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_maintex, mainText)
                };
                if (item_arr!=null) {
                    i = _createTrans(item_arr, item_arrF);
                }
            }catch (Exception e)
            {
            }
            return i;
        }
        /**
         * Same as createTransCS but without the tr_nsaccid column, for callers that know only the
         * local account id. This row's write does not touch tr_nsaccid at all.
         */
        public int createTransCSnc(int acc_ncid, String type, long money, long cash, String clock, String date, String mainText, String [] location) {
            int i=-1;
            try {
                sqlDataItem[] item_arr = null;
                if (location != null)
                {
                    String location_json = ncUtils.getStrFromArrayList(location);
                    if (location_json != null)
                    {
                        item_arr = new sqlDataItem[]{
                                new sqlDataItem(DbStructue.tr_nsid, -1),
                                new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid),
                                new sqlDataItem(DbStructue.tr_type, type),
                                new sqlDataItem(DbStructue.tr_money, money),
                                new sqlDataItem(DbStructue.tr_cash, cash),
                                new sqlDataItem(DbStructue.tr_clock, clock),
                                new sqlDataItem(DbStructue.tr_date, date),
                                new sqlDataItem(DbStructue.tr_maintex, mainText),
                                new sqlDataItem(DbStructue.tr_new, 1),
                                new sqlDataItem(DbStructue.tr_location, location_json),
                                new sqlDataItem(DbStructue.tr_scode, "w000")
                        };
                    }
                }
                else {
                    item_arr = new sqlDataItem[]{
                            new sqlDataItem(DbStructue.tr_nsid, -1),
                            new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid),
                            new sqlDataItem(DbStructue.tr_type, type),
                            new sqlDataItem(DbStructue.tr_money, money),
                            new sqlDataItem(DbStructue.tr_cash, cash),
                            new sqlDataItem(DbStructue.tr_clock, clock),
                            new sqlDataItem(DbStructue.tr_date, date),
                            new sqlDataItem(DbStructue.tr_maintex, mainText),
                            new sqlDataItem(DbStructue.tr_new, 1),
                            new sqlDataItem(DbStructue.tr_location, ""),
                            new sqlDataItem(DbStructue.tr_scode, "w000")
                    };
                }

                sqlDataItem [] item_arrF = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_maintex, mainText)
                };
                if (item_arr != null) {
                    i = _createTrans(item_arr, item_arrF);
                }
            }catch (Exception e)
            {
            }
            return i;
        }
        /**
         * Overload that also writes tr_tag. Java tells it apart by the extra String parameter, so
         * callers must pass tag before clock or the values land in the wrong columns.
         */
        public int createTransCSnc(int acc_ncid, String type, long money, long cash, String tag, String clock, String date, String mainText, String [] location) {
            int i=-1;
            try {
                sqlDataItem[] item_arr = null;
                if (location != null)
                {
                    String location_json = ncUtils.getStrFromArrayList(location);
                    if (location_json != null)
                    {
                        item_arr = new sqlDataItem[]{
                                new sqlDataItem(DbStructue.tr_nsid, -1),
                                new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid),
                                new sqlDataItem(DbStructue.tr_type, type),
                                new sqlDataItem(DbStructue.tr_money, money),
                                new sqlDataItem(DbStructue.tr_cash, cash),
                                new sqlDataItem(DbStructue.tr_clock, clock),
                                new sqlDataItem(DbStructue.tr_tag, tag),
                                new sqlDataItem(DbStructue.tr_date, date),
                                new sqlDataItem(DbStructue.tr_maintex, mainText),
                                new sqlDataItem(DbStructue.tr_new, 1),
                                new sqlDataItem(DbStructue.tr_location, location_json),
                                new sqlDataItem(DbStructue.tr_scode, "w000")
                        };
                    }
                }
                else {
                    item_arr = new sqlDataItem[]{
                            new sqlDataItem(DbStructue.tr_nsid, -1),
                            new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid),
                            new sqlDataItem(DbStructue.tr_type, type),
                            new sqlDataItem(DbStructue.tr_money, money),
                            new sqlDataItem(DbStructue.tr_cash, cash),
                            new sqlDataItem(DbStructue.tr_clock, clock),
                            new sqlDataItem(DbStructue.tr_tag, tag),
                            new sqlDataItem(DbStructue.tr_date, date),
                            new sqlDataItem(DbStructue.tr_maintex, mainText),
                            new sqlDataItem(DbStructue.tr_new, 1),
                            new sqlDataItem(DbStructue.tr_location, ""),
                            new sqlDataItem(DbStructue.tr_scode, "w000")
                    };
                }

                sqlDataItem [] item_arrF = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_maintex, mainText)
                };
                if (item_arr != null) {
                    i = _createTrans(item_arr, item_arrF);
                }
            }catch (Exception e)
            {
            }
            return i;
        }
        /**
         * Writes a row whose ids, tag, description, status code and location all come from the
         * caller. Unlike the CS methods, tr_nsid is not forced to -1 and scode is the given SCode,
         * but tr_new is still 1. location is stored as the given text, with no conversion. Returns
         * the tr_ncid from _createTrans, or -1.
         */
        public int createTransSS(int tr_nsid, int acc_nsid, int acc_ncid, String type, long money, long cash, String clock, String date, String mainText, String tag, String desc, String SCode, String location) {
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_nsid, tr_nsid),
                        new sqlDataItem(DbStructue.tr_accid, acc_nsid),
                        new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid),
                        new sqlDataItem(DbStructue.tr_type, type),
                        new sqlDataItem(DbStructue.tr_money, money),
                        new sqlDataItem(DbStructue.tr_cash, cash),
                        new sqlDataItem(DbStructue.tr_clock, clock),
                        new sqlDataItem(DbStructue.tr_date, date),
                        new sqlDataItem(DbStructue.tr_tag, tag),
                        new sqlDataItem(DbStructue.tr_desc, desc),
                        new sqlDataItem(DbStructue.tr_maintex, mainText),
                        new sqlDataItem(DbStructue.tr_new, 1),
                        new sqlDataItem(DbStructue.tr_scode, SCode),
                        new sqlDataItem(DbStructue.tr_location, location),
                };
                sqlDataItem [] item_arrF = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_maintex, mainText)
                };
                i = _createTrans(item_arr, item_arrF);
            }catch (Exception e)
            {
            }
            return i;
        }

        /**
         * Moves part of a transaction's money into a new row. It reads the main row by tr_ncid and
         * builds a child that copies the main row's account, type, cash, clock, date and location,
         * with tr_money set to money. The child's mainText comes from
         * ncUtils.generateTransSplitData("c", main_ncid, squence). The method then lowers the main
         * row's money by the same amount and returns the child's tr_ncid, or -1.
         */
        public int splitTransCS(int main_ncid, int squence, long money)
        {
            int i = -1;
            try
            {
                // A negative id is rejected before any read, so no lookup is made for it.
                if (main_ncid<0)
                    return -1;

                sqlDataItem [] item_arr0 = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid, main_ncid)};
                // Reads at most one row. If no row has that tr_ncid, Main_Trans is null, the
                // indexing below throws, and the catch returns -1 with nothing written.
                String[][] Main_Trans = _getTransS(item_arr0, 1, 0, 1);
                // Index 4 is tr_money. Example: a main of 1000 with money 300 gives changed_money
                // 700, so the split goes ahead. Money of 1000 or more gives 0 or less, and the
                // method returns -1 before writing anything.
                Long changed_money = Long.valueOf(Main_Trans[0][4])-Long.valueOf(money);
                if (changed_money<=0)
                    return -1;

                // The generated split code becomes both the child's mainText and its write filter.
                // MergeTransCS later parses it from index 10 to find the main row again.
                String mainTextCode = ncUtils.generateTransSplitData("c", main_ncid, squence);

                sqlDataItem[] item_arr = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_nsid, -1),
                        new sqlDataItem(DbStructue.tr_ncaccid, Main_Trans[0][12]),
                        new sqlDataItem(DbStructue.tr_type, Main_Trans[0][3]),
                        new sqlDataItem(DbStructue.tr_money, money),
                        new sqlDataItem(DbStructue.tr_cash, Main_Trans[0][7]),
                        new sqlDataItem(DbStructue.tr_clock, Main_Trans[0][5]),
                        new sqlDataItem(DbStructue.tr_date, Main_Trans[0][6]),
                        new sqlDataItem(DbStructue.tr_maintex, mainTextCode),
                        new sqlDataItem(DbStructue.tr_new, 1),
                        new sqlDataItem(DbStructue.tr_location, Main_Trans[0][13]),
                        new sqlDataItem(DbStructue.tr_scode, "w000")
                };

                sqlDataItem [] item_arrF = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_maintex, mainTextCode)
                };

                // The child is written first; if that write fails the method returns before the
                // main row is touched, so its money stays whole.
                i = _createTrans(item_arr, item_arrF);
                if (i<=-1)
                    return -1;

                // Only the reduced money is written, since every other argument is -1 or empty and
                // setTransactionNC skips those. That call also marks the main row "e000".
                setTransactionNC(main_ncid, -1 , -1, "", changed_money, -1, "", "", "", "", "", "");
            }catch (Exception e)
            {
                i = -1;
            }
            return i;
        }
        /**
         * Folds a split-off child back into its main row. It reads the child by tr_ncid and parses
         * its mainText (index 10) with ncUtils.getTransSplitData to find the main row. It adds the
         * child's money to the main row's money, then soft-removes the child. Returns 1 on success
         * and -1 when any step fails.
         */
        public int MergeTransCS(int ncid){
            int i = -1;

            try
            {
                if (ncid<0)
                    return -1;

                sqlDataItem [] item_arr0 = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid, ncid)};
                String[][] child_Trans = _getTransS(item_arr0, 1, 0, 1);
                // A null result means the child's mainText is not a split code, and the method
                // returns -1 without changing anything.
                int [] splitData = ncUtils.getTransSplitData(child_Trans[0][10]);
                if (splitData==null)
                    return -1;

                int main_tr_id = splitData[1];
                sqlDataItem [] item_arr1;
                // The first parsed value chooses how the main row is found: 0 looks it up by
                // tr_ncid, any other value by tr_nsid. The second value is the id itself.
                if (splitData[0]==0)
                     item_arr1 = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid, main_tr_id)};
                else
                     item_arr1 = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_nsid, main_tr_id)};

                String[][] main_Trans = _getTransS(item_arr1, 1, 0, 1);

                // Example: a main row of 700 and a child of 300 give 1000, the amount the main row
                // held before splitTransCS took 300 out of it.
                Long main_money = Long.valueOf(main_Trans[0][4]) + Long.valueOf(child_Trans[0][4]);

                // Uses the main row's own tr_ncid from index 0, whichever key found it. The
                // variant without scode keeps the main row's status code, and every other field is
                // passed as -1 or empty so it is not written.
                int res = setTransactionNCwithoutScode(Integer.valueOf(main_Trans[0][0]), -1, -1, "", main_money, -1, "", "", "", "", "");
                if (res<=-1)
                    return -1;

                // The child is only marked removed, not deleted, and only after the main amount
                // was written. A failure before this point leaves both rows as they were.
                RemoveTrCS(ncid);
                i = 1;
            }
            catch (Exception e){}
            return i;
        }

        /**
         * Writes through Put with the given filter and treats only a result of 1 as success. It
         * then reads the row back using every written column as the condition and returns the
         * first tr_ncid listed. Any exception, or no match on the read-back, leaves -1.
         */
        private int _createTrans(sqlDataItem [] item_arr, sqlDataItem [] filter_arr){
            int i=-1;
            try {
                int res1 = dbHandler.Put(filter_arr, item_arr);
                if (res1 == 1) {
                    try {
                        String [][] trID = dbHandler.Get(item_arr, new String[]{DbStructue.tr_ncid}, 1, 0);
                        if (trID != null && trID.length > 0 && trID[0].length > 0)
                            i = Integer.valueOf(trID[0][0]);
                    }catch (Exception ig){}
                }
            }catch (Exception e){}
            return i;
        }
        /**
         * Writes a transaction through PutOR, whose filter holds tr_nsid and mainText, and writes
         * only the arguments that are not -1 or empty. Returns 0 without writing when a row with
         * those keys is already marked removed. Otherwise it returns PutOR's result, or -1 on an
         * exception.
         */
        public int setTransaction(int tr_nsid,int acc_nsid,int acc_ncid,String type,long money,long cash,String clock,String date,String tag,String desc,String mainText, String SCode, String location){
            int i=-1;
            try {
                // The removed check runs before building any values, using the same tr_nsid and
                // mainText as the filter below, so a row already marked removed is left exactly as
                // it is.
                boolean isRemoved = isTransRemoved(-1, tr_nsid, mainText);
                if (isRemoved==true)
                    return 0;

                ArrayList<sqlDataItem> itemArr = new ArrayList<>();

                // -1 and the empty string mean "leave this column out", so callers can update any
                // subset of columns. A real value of -1 or "" can therefore never be written
                // through this method.
                if (tr_nsid!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_nsid, tr_nsid));

                if (acc_nsid!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_accid, acc_nsid));

                if (acc_ncid!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid));

                // The String arguments must not be null, since equals is called on each one; a
                // null throws and the method returns -1.
                if (!type.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_type, type));

                if (money!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_money, money));

                if (cash!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_cash, cash));

                if (!clock.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_clock, clock));

                if (!date.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_date, date));

                if (!tag.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_tag, tag));

                if (!desc.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_desc, desc));

                if (!mainText.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_maintex, mainText));

                if (!SCode.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_scode, SCode));

                if (!location.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_location, location));

                sqlDataItem [] item_arr = new sqlDataItem[itemArr.size()];
                for (int ii=0; ii<item_arr.length; ii++)
                    item_arr[ii] = itemArr.get(ii);

                // tr_nsid goes into the filter even when it is -1 and was left out of the values,
                // so the filter always carries both keys.
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_nsid, tr_nsid),
                        new sqlDataItem(DbStructue.tr_maintex, mainText)
                };

                i = dbHandler.PutOR(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Edits the single row chosen by its local tr_ncid, writing only arguments that are not -1
         * or empty, and always sets scode to "e000". Returns 0 without writing when that row is
         * marked "r000" or "r1111". Otherwise it returns Put's result, or -1 on an exception.
         */
        public int setTransactionNC(int tr_ncid, int acc_nsid, int acc_ncid, String type, long money, long cash, String clock, String date, String tag, String desc, String mainText, String location){
            int i=-1;
            try {
                // When mainText is non-empty, the removed check requires both tr_ncid and that
                // mainText to match a removed row.
                boolean isRemoved = isTransRemoved(tr_ncid, -1, mainText);
                if (isRemoved==true)
                    return 0;

                ArrayList<sqlDataItem> itemArr = new ArrayList<>();

                if (acc_nsid!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_accid, acc_nsid));

                if (acc_ncid!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid));

                if (!type.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_type, type));

                if (money!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_money, money));

                if (cash!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_cash, cash));

                if (!clock.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_clock, clock));

                if (!date.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_date, date));

                if (!tag.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_tag, tag));

                if (!desc.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_desc, desc));

                if (!location.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_location, location));

                if (!mainText.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_maintex, mainText));

                // Always added, so any edit through this method sets the row's status to "e000",
                // even one that changes no other column.
                itemArr.add(new sqlDataItem(DbStructue.tr_scode, "e000"));

                sqlDataItem [] item_arr = new sqlDataItem[itemArr.size()];
                for (int ii=0; ii<item_arr.length; ii++)
                    item_arr[ii] = itemArr.get(ii);

                sqlDataItem [] filter_item_arr = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_ncid, tr_ncid)
                };

                i = dbHandler.Put(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Same field selection as setTransactionNC, but with no removed check and no scode or
         * location column. The row's status code and location therefore stay as they were.
         * MergeTransCS uses it to change the main row's money without altering its status.
         */
        public int setTransactionNCwithoutScode(int tr_ncid, int acc_nsid, int acc_ncid, String type, long money, long cash, String clock, String date, String tag, String desc, String mainText){
            int i=-1;
            try {
                ArrayList<sqlDataItem> itemArr = new ArrayList<>();

                if (acc_nsid!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_accid, acc_nsid));

                if (acc_ncid!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid));

                if (!type.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_type, type));

                if (money!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_money, money));

                if (cash!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_cash, cash));

                if (!clock.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_clock, clock));

                if (!date.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_date, date));

                if (!tag.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_tag, tag));

                if (!desc.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_desc, desc));

                if (!mainText.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_maintex, mainText));

                sqlDataItem [] item_arr = new sqlDataItem[itemArr.size()];
                for (int ii=0; ii<item_arr.length; ii++)
                    item_arr[ii] = itemArr.get(ii);

                sqlDataItem [] filter_item_arr = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_ncid, tr_ncid)
                };

                i = dbHandler.Put(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Writes location text and status "e000" to the rows selected by the mainText filter. A
         * null location skips the write and returns -1.
         */
        public  int setLocation(String mainText, String [] location){
            int i=-1;
            try {
                if (location!=null) {
                    String location_json = ncUtils.getStrFromArrayList(location);

                    sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_location, location_json), new sqlDataItem(DbStructue.tr_scode, "e000")};
                    sqlDataItem [] filter_item_arr = new sqlDataItem[]{
                            new sqlDataItem(DbStructue.tr_maintex, mainText)
                    };

                    i = dbHandler.Put(filter_item_arr, item_arr);
                }
            }catch (Exception e){}
            return i;
        }
        /**
         * removeTransCS and removeTransSS delete the row, while RemoveTrCS only marks it "r000", a
         * removal for Syncdesk to send; it writes "r1111" once the server has it.
         */
        public void removeTransCS(int tr_id){
            try {
                // Deletes by tr_ncid here, while removeTransSS deletes by tr_nsid; both end in the
                // same Del call and report nothing back.
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid, tr_id)};
                _removeTrans(item_arr);
            }catch (Exception e){}
        }
        /**
         * Soft-removes the transactions of one local account by writing "r000" into scode wherever
         * tr_ncaccid matches. The rows stay in the table, and the listings that filter status
         * codes stop returning them. Returns Put's result or -1.
         */
        public int removeTransWithAcc(int acc_ncid){
            int i=-1;
            try {

                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_scode, "r000")};
                sqlDataItem[] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid)};
                i = _setTagDesc(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        public void removeTransSS(int tr_id){
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_nsid, tr_id)};
                _removeTrans(item_arr);
            }catch (Exception e){}
        }
        /**
         * Passes the condition straight to Del, so matching rows are gone for good, unlike the
         * "r000" marks written elsewhere. Exceptions are swallowed and the caller is told nothing.
         */
        private void _removeTrans(sqlDataItem[] item_arr){
            try {
                dbHandler.Del(item_arr);
            }catch (Exception e){}
        }
        /**
         * Clears tr_new to 0 for one row, which removes it from getNewTrans results; scode is not
         * changed.
         */
        public int seeNewTr(int tr_ncid){
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_new, 0)};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid, tr_ncid)};
                i = _setTagDesc(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Stores a status code and the second id together on the row found by tr_ncid, in one Put.
         * The overload below changes only the status code.
         */
        public int setScode(int tr_id, String scode, int tr_nsid){
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_nsid, tr_nsid),new sqlDataItem(DbStructue.tr_scode, scode)};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid, tr_id)};
                i = _setTagDesc(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        public int setScode(int tr_id, String scode){
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_scode, scode)};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid, tr_id)};
                i = _setTagDesc(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Sets the tag by local id and marks the row "e000". setTagSS below filters by tr_nsid and
         * leaves scode alone, and setDescCS and setDescSS split the same way.
         */
        public int setTagCS(int tr_id, String tag){
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_tag, tag), new sqlDataItem(DbStructue.tr_scode, "e000")};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid, tr_id)};
                i = _setTagDesc(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        public int RemoveTrCS(int tr_ncid){
            //remove transaction without deleting the row: this function sets scode to "r000" for this tr_ncid
            int i=-1;
            try {
                // Only scode changes, so the row is still returned by reads that do not filter on
                // status, such as getTransACC and getAllTransMainInfo.
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_scode, "r000")};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid, tr_ncid)};
                i = _setTagDesc(filter_item_arr, item_arr);
            }catch (Exception e){}

            return i;
        }
        /**
         * Passes curr_tag as the filter value for tr_tag. The rows that filter selects get new_tag
         * and status "e000".
         */
        public int setTagWithTagName(String curr_tag, String new_tag){
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_tag, new_tag), new sqlDataItem(DbStructue.tr_scode, "e000")};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_tag, curr_tag)};
                i = _setTagDesc(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        public int setTagSS(int tr_id, String tag){
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_tag, tag)};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_nsid, tr_id)};
                i = _setTagDesc(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        public int setDescCS(int tr_id, String desc){
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_desc, desc), new sqlDataItem(DbStructue.tr_scode, "e000")};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid, tr_id)};
                i = _setTagDesc(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        public int setDescSS(int tr_id, String desc){
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_desc, desc)};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_nsid, tr_id)};
                i = _setTagDesc(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Thin wrapper over Put used by most setters in this class. It returns Put's result, or -1
         * when Put throws.
         */
        private int _setTagDesc(sqlDataItem [] filtered_item_arr, sqlDataItem[] item_arr){
            int i=-1;
            try {
                i = dbHandler.Put(filtered_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }

        /**
         * Builds a grouped condition from the optional filters and returns the matching rows
         * sorted with sort type 1, always excluding "r1111" and "r000" rows. A list argument is
         * skipped when null or empty, and a range argument when it does not hold exactly two
         * entries. Returns null when nothing matches or on an exception.
         */
        public String [][] getTransFilter(String[] acc_ncid,String[] tags,String[] types,String[] date_period,String[] money_interval){
            String[][] ss;
            try {
                // One slot per condition group: 0 accounts, 1 tags, 2 and 3 date bounds, 4 and 5
                // money bounds, 6 types, 7 and 8 removed marks. A null slot adds no condition.
                sqlDataItem[][] item_arr = new sqlDataItem[9][];
                // Each account id becomes one entry in slot 0, all for the same tr_ncaccid column.
                if (acc_ncid!=null && acc_ncid.length>0) {
                    item_arr[0] = new sqlDataItem[acc_ncid.length];
                    for (int i = 0; i < acc_ncid.length; i++) {
                        item_arr[0][i] = new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid[i]);
                    }
                }
                else
                    item_arr[0] = null;

                if (tags!=null && tags.length>0)
                {
                    item_arr[1] = new sqlDataItem[tags.length];
                    for (int i=0; i<tags.length; i++)
                    {
                        item_arr[1][i] = new sqlDataItem(DbStructue.tr_tag, tags[i]);
                    }
                }
                else
                    item_arr[1] = null;

                // A date_period of length 1 or 3 adds no date bound at all. With exactly two
                // entries, [0] becomes the TYPE_MIN bound and [1] the TYPE_MAX bound.
                if (date_period!=null && date_period.length==2)
                {
                    item_arr[2] = new sqlDataItem[] {new sqlDataItem(DbStructue.tr_date, date_period[0], sqlDataItem.TYPE_MIN)};
                    item_arr[3] = new sqlDataItem[] {new sqlDataItem(DbStructue.tr_date, date_period[1], sqlDataItem.TYPE_MAX)};
                }
                else
                {
                    item_arr[2] = null;
                    item_arr[3] = null;
                }

                // money_interval follows the same two-entry rule as date_period; its values are
                // passed on as the given strings.
                if (money_interval!=null && money_interval.length==2)
                {
                    item_arr[4] = new sqlDataItem[] {new sqlDataItem(DbStructue.tr_money, money_interval[0], sqlDataItem.TYPE_MIN)};
                    item_arr[5] = new sqlDataItem[] {new sqlDataItem(DbStructue.tr_money, money_interval[1], sqlDataItem.TYPE_MAX)};
                }
                else
                {
                    item_arr[4] = null;
                    item_arr[5] = null;
                }

                // types is a pair of "1"/"0" flags. {"1","1"} asks for type "1" or "2", {"1","0"}
                // for "1" only and {"0","1"} for "2" only. Anything else, such as {"0","0"}, puts
                // type "-1" in the group.
                if (types!=null && types.length==2)
                {
                    if (types[0].equals("1") && types[1].equals("1"))
                    {
                        item_arr[6] = new sqlDataItem[] {new sqlDataItem(DbStructue.tr_type, "1"), new sqlDataItem(DbStructue.tr_type, "2")};
                    }
                    else if (types[0].equals("1") && types[1].equals("0"))
                    {
                        item_arr[6] = new sqlDataItem[] {new sqlDataItem(DbStructue.tr_type, "1")};
                    }
                    else if (types[0].equals("0") && types[1].equals("1"))
                    {
                        item_arr[6] = new sqlDataItem[] {new sqlDataItem(DbStructue.tr_type, "2")};
                    }
                    else
                    {
                        item_arr[6] = new sqlDataItem[] {new sqlDataItem(DbStructue.tr_type, "-1")};
                    }
                }
                else
                {
                    item_arr[6] = null;
                }

                // Slots 7 and 8 are filled on every call, so the status exclusion applies whatever
                // other filters were given.
                item_arr[7] = new sqlDataItem[] {new sqlDataItem(DbStructue.tr_scode, "r1111", sqlDataItem.TYPE_NotEqual)};
                item_arr[8] = new sqlDataItem[] {new sqlDataItem(DbStructue.tr_scode, "r000", sqlDataItem.TYPE_NotEqual)};

                ss = _getTransSA(item_arr, 1);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Pages through one account's rows by tr_nsaccid, sorted with type 1. Unlike the paged
         * getTransACCnc, it does not leave out rows marked removed.
         */
        public String [][] getTransACC(int acc_nsid, int offset, int count){
            String[][] ss;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_accid, acc_nsid)};
                ss = _getTransS(item_arr, 1, offset, count);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Returns all rows of a local account, with no paging and no status filtering.
         */
        public String [][] getTransACCnc(int acc_ncid){
            String[][] ss;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid)};
                ss = _getTransS(item_arr, 1);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * One page of a local account's rows, excluding "r1111" and "r000", sorted with type 1.
         * offset and count are passed straight to Get.
         */
        public String [][] getTransACCnc(int acc_ncid, int offset, int count){
            String[][] ss;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_ncaccid, acc_ncid),
                        new sqlDataItem(DbStructue.tr_scode, "r1111", sqlDataItem.TYPE_NotEqual),
                        new sqlDataItem(DbStructue.tr_scode, "r000", sqlDataItem.TYPE_NotEqual)
                };
                ss = _getTransS(item_arr, 1, offset, count);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Rows still flagged tr_new 1 and not marked removed; seeNewTr clears the flag for a row.
         */
        public String [][] getNewTrans(int offset, int count){
            String[][] ss;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.tr_new, 1),
                        new sqlDataItem(DbStructue.tr_scode, "r1111", sqlDataItem.TYPE_NotEqual),
                        new sqlDataItem(DbStructue.tr_scode, "r000", sqlDataItem.TYPE_NotEqual)
                };
                ss = _getTransS(item_arr, 1, offset, count);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Reads only the tr_tag column of rows whose tag is not empty, in sort-type-1 order, one
         * inner array per row. Nothing here merges rows that share the same tag text.
         */
        public String [][] getTransTags(int offset, int count){
            String[][] ss;
            try {
                String[] columns = {
                        DbStructue.tr_tag
                };
                String [][] trRes = dbHandler.Get(new sqlDataItem[] {new sqlDataItem(DbStructue.tr_tag,"",sqlDataItem.TYPE_NotEqual)}, columns, count, offset, new String[]{DbStructue.tr_date, DbStructue.tr_clock}, true);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;

            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * One page of all rows not marked removed, sorted with type 1.
         */
        public String [][] getTransAll(int offset, int count){
            String[][] ss;
            try {
                ss = _getTransS(new sqlDataItem[]{new sqlDataItem(DbStructue.tr_scode, "r1111", sqlDataItem.TYPE_NotEqual),
                        new sqlDataItem(DbStructue.tr_scode, "r000", sqlDataItem.TYPE_NotEqual)}, 1, offset, count);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Looks up one row by tr_ncid but returns null when that row is marked removed, so a null
         * result covers both a missing row and a soft-removed one.
         */
        public String [][] getTransTID(int tr_ncid){
            String[][] ss;
            try {
                sqlDataItem item_arr[] = new sqlDataItem[] {
                        new sqlDataItem(DbStructue.tr_ncid, tr_ncid),
                        new sqlDataItem(DbStructue.tr_scode, "r1111", sqlDataItem.TYPE_NotEqual),
                        new sqlDataItem(DbStructue.tr_scode, "r000", sqlDataItem.TYPE_NotEqual)
                };
                ss = _getTransS(item_arr, 1);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Reports whether a row matching the given keys carries "r1111" or "r000". Keys of -1 or
         * an empty mainText are left out of the condition. A null mainText throws and the result
         * is false.
         */
        public boolean isTransRemoved(int tr_ncid, int tr_nsid, String mainText){
            boolean res =false;
            try
            {
                // With tr_ncid and tr_nsid both -1 and an empty mainText, the only condition left
                // is the removed mark itself, "r1111" or "r000".
                ArrayList<sqlDataItem> itemArr = new ArrayList<>();

                if (tr_nsid!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_nsid, tr_nsid));

                if (tr_ncid!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.tr_ncid, tr_ncid));

                if (!mainText.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.tr_maintex, mainText));

                itemArr.add(new sqlDataItem(DbStructue.tr_scode, "r1111"));

                sqlDataItem [] item_arr = new sqlDataItem[itemArr.size()];
                for (int ii=0; ii<item_arr.length; ii++)
                    item_arr[ii] = itemArr.get(ii);
                // True if at least one row matches all the given keys together with a removed
                // mark.
                String[][] trRes = _getTransS(item_arr, 1, 0, 1);
                // The same condition array is reused, with only its last entry swapped. That entry
                // is always the status code because it was added after all the keys.
                item_arr[item_arr.length-1] = new sqlDataItem(DbStructue.tr_scode, "r000");
                // The second query runs only when the first found nothing, because || stops at the
                // first true operand.
                if (trRes != null || _getTransS(item_arr, 1, 0, 1) != null)
                    res = true;
            }
            catch (Exception e){}
            return res;
        }

        /**
         * Selects rows by status code, limited to count rows with no sort. "w" returns rows with
         * scode "w000" or tr_nsid -1 through GetOR. Another single letter such as "e" expands to
         * "e000". A longer value such as "r1111" is matched as given through Get.
         */
        public String [][] getTransTypeScode(String t, int count){
            String[][] ss;
            try {
                // t.equals("w") already implies length 1; the length test does its work only in
                // the branch below.
                if (t.length()==1 && t.equals("w"))
                {
                    ss = _getTransOR(new sqlDataItem[] {new sqlDataItem(DbStructue.tr_scode, t+"000"),new sqlDataItem(DbStructue.tr_nsid, -1)}, count);
                }
                else
                    if (t.length()==1)
                        ss = _getTransOR(new sqlDataItem[] {new sqlDataItem(DbStructue.tr_scode, t+"000")}, count);
                    else
                        ss = _getTrans(new sqlDataItem[] {new sqlDataItem(DbStructue.tr_scode, t)}, count);
            }catch (Exception e){ss=null;}
            return ss;
        }
        public String [][] getTransScode(int[] tr_nsid){
            // In parameter: array of TransID    Out parameter: two dimentional array {{TransID, SCode},{TransID, SCode}...}
            String[][] ss;
            try {
                // One slot per requested id, in the same order as the input. A slot holds
                // {tr_nsid, scode} from the first matching row, or null when none matches. A null
                // input array throws and the whole result is null.
                ss = new String [tr_nsid.length][];
                for (int iii=0; iii<tr_nsid.length; iii++)
                {
                    String[][] trRes = dbHandler.Get(new sqlDataItem[]{new sqlDataItem(DbStructue.tr_nsid, tr_nsid[iii])}, new String[]{DbStructue.tr_nsid, DbStructue.tr_scode}, -1, 0);
                    if (trRes != null && trRes.length > 0)
                        ss[iii] = trRes[0];
                    else
                        ss[iii] = null;
                }

            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Finds the local id of the first row whose mainText matches and returns it as text, or
         * "-1" when none matches. The int overload further down does the same lookup by tr_nsid
         * and returns an int.
         */
        public String getNCID(String tr_maintex){
            String item_arr = "-1";
            try {
                String[] columns = {
                        DbStructue.tr_ncid
                };
                String [][] trRes = dbHandler.Get(new sqlDataItem[] {new sqlDataItem(DbStructue.tr_maintex,tr_maintex)}, columns, -1, 0);
                if (trRes != null && trRes.length > 0)
                    item_arr = trRes[0][0];
                else
                    item_arr = "-1";
            }catch (Exception e){}
            return item_arr;
        }
        /**
         * Every row's mainText and tr_ncid, with no condition, no paging and no status filter.
         * Each inner array is {mainText, tr_ncid}.
         */
        public String [][] getAllTransMainInfo(){
            String[][] ss;
            try
            {
                String[] columns = {
                        DbStructue.tr_maintex,
                        DbStructue.tr_ncid
                };
                String [][] trRes = dbHandler.Get(null, columns, -1, 0);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }

        /**
         * Runs the full-column query. sortType 0 applies no sort, while 1 and 2 sort by tr_date
         * then tr_clock and differ only in the boolean passed to Get. Any other sortType leaves
         * trRes null, and an empty result also becomes null, so callers test for null rather than
         * length 0.
         */
        public String [][] _getTransS(sqlDataItem [] item_arr, int sortType, int offset, int count){
            String[][] ss;
            try
            {
                String[] columns = {
                        DbStructue.tr_ncid,
                        DbStructue.tr_nsid,
                        DbStructue.tr_accid,
                        DbStructue.tr_type,
                        DbStructue.tr_money,
                        DbStructue.tr_clock,
                        DbStructue.tr_date,
                        DbStructue.tr_cash,
                        DbStructue.tr_tag,
                        DbStructue.tr_desc,
                        DbStructue.tr_maintex,
                        DbStructue.tr_scode,
                        DbStructue.tr_ncaccid,
                        DbStructue.tr_location
                };

                String [][] trRes = null;
                if (sortType ==0)
                    trRes = dbHandler.Get(item_arr, columns, count, offset);
                else
                if (sortType ==1)
                    trRes = dbHandler.Get(item_arr, columns, count, offset, new String[]{DbStructue.tr_date, DbStructue.tr_clock}, true);
                else
                if (sortType ==2)
                    trRes = dbHandler.Get(item_arr, columns, count, offset, new String[]{DbStructue.tr_date, DbStructue.tr_clock}, false);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Same as above without paging: count -1 and offset 0 are passed, the pair used throughout
         * this file when no paging is wanted.
         */
        public String [][] _getTransS(sqlDataItem [] item_arr, int sortType){
            String[][] ss;
            try
            {
                String[] columns = {
                        DbStructue.tr_ncid,
                        DbStructue.tr_nsid,
                        DbStructue.tr_accid,
                        DbStructue.tr_type,
                        DbStructue.tr_money,
                        DbStructue.tr_clock,
                        DbStructue.tr_date,
                        DbStructue.tr_cash,
                        DbStructue.tr_tag,
                        DbStructue.tr_desc,
                        DbStructue.tr_maintex,
                        DbStructue.tr_scode,
                        DbStructue.tr_ncaccid,
                        DbStructue.tr_location
                };
                String [][] trRes = null;
                if (sortType ==0)
                    trRes = dbHandler.Get(item_arr, columns, -1, 0);
                else
                    if (sortType ==1)
                        trRes = dbHandler.Get(item_arr, columns, -1, 0, new String[]{DbStructue.tr_date, DbStructue.tr_clock}, true);
                    else
                        if (sortType ==2)
                            trRes = dbHandler.Get(item_arr, columns, -1, 0, new String[]{DbStructue.tr_date, DbStructue.tr_clock}, false);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Takes the grouped condition built by getTransFilter. Only sort types 1 and 2 run a query
         * here, so 0 or any other value returns null.
         */
        public String [][] _getTransSA(sqlDataItem [][] item_arr, int sortType){
            String[][] ss;
            try
            {
                String[] columns = {
                        DbStructue.tr_ncid,
                        DbStructue.tr_nsid,
                        DbStructue.tr_accid,
                        DbStructue.tr_type,
                        DbStructue.tr_money,
                        DbStructue.tr_clock,
                        DbStructue.tr_date,
                        DbStructue.tr_cash,
                        DbStructue.tr_tag,
                        DbStructue.tr_desc,
                        DbStructue.tr_maintex,
                        DbStructue.tr_scode,
                        DbStructue.tr_ncaccid,
                        DbStructue.tr_location
                };
                String [][] trRes = null;
                if (sortType ==1)
                    trRes = dbHandler.Get(item_arr, columns, -1, 0, new String[]{DbStructue.tr_date, DbStructue.tr_clock}, true);
                else
                if (sortType ==2)
                    trRes = dbHandler.Get(item_arr, columns, -1, 0, new String[]{DbStructue.tr_date, DbStructue.tr_clock}, false);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Unsorted read of at most count rows matching the conditions, starting at offset 0.
         */
        public String [][] _getTrans(sqlDataItem [] item_arr, int count){
            String[][] ss;
            try {
                String[] columns = {
                        DbStructue.tr_ncid,
                        DbStructue.tr_nsid,
                        DbStructue.tr_accid,
                        DbStructue.tr_type,
                        DbStructue.tr_money,
                        DbStructue.tr_clock,
                        DbStructue.tr_date,
                        DbStructue.tr_cash,
                        DbStructue.tr_tag,
                        DbStructue.tr_desc,
                        DbStructue.tr_maintex,
                        DbStructue.tr_scode,
                        DbStructue.tr_ncaccid,
                        DbStructue.tr_location
                };
                String [][] trRes = dbHandler.Get(item_arr, columns, count, 0);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Same columns and limit as _getTrans, but the conditions go to GetOR. getTransTypeScode
         * uses it to accept either the "w000" code or tr_nsid -1.
         */
        public String [][] _getTransOR(sqlDataItem [] item_arr, int count){
            String[][] ss;
            try
            {
                String[] columns = {
                        DbStructue.tr_ncid,
                        DbStructue.tr_nsid,
                        DbStructue.tr_accid,
                        DbStructue.tr_type,
                        DbStructue.tr_money,
                        DbStructue.tr_clock,
                        DbStructue.tr_date,
                        DbStructue.tr_cash,
                        DbStructue.tr_tag,
                        DbStructue.tr_desc,
                        DbStructue.tr_maintex,
                        DbStructue.tr_scode,
                        DbStructue.tr_ncaccid,
                        DbStructue.tr_location
                };
                String [][] trRes = dbHandler.GetOR(item_arr, columns, count, 0);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }

        /**
         * Maps a local id to the second id. Returns -1 when no row matches or the stored value is
         * not a whole number. getNCID below maps the other way.
         */
        public int getNSID(int tr_ncid){
            int i = -1;
            try {
                String [][] trID = dbHandler.Get(new sqlDataItem[]{new sqlDataItem(DbStructue.tr_ncid,tr_ncid )}, new String[]{DbStructue.tr_nsid}, 1, 0);
                if (trID!=null)
                    if (trID.length>0)
                        if (trID[0].length>0)
                            i = Integer.valueOf(trID[0][0]);
            }catch (Exception ig){}
            return i;
        }
        public int getNCID(int tr_nsid){
            int i = -1;
            try {
                String [][] trID = dbHandler.Get(new sqlDataItem[]{new sqlDataItem(DbStructue.tr_nsid,tr_nsid )}, new String[]{DbStructue.tr_ncid}, 1, 0);
                if (trID!=null)
                    if (trID.length>0)
                        if (trID[0].length>0)
                            i = Integer.valueOf(trID[0][0]);
            }catch (Exception ig){}
            return i;
        }
    }
    /**
     * Wraps tbl_acc. Rows from the _getAcc helpers follow this order: 0 acc_ncid, 1 acc_nsid, 2
     * number, 3 name, 4 cart, 5 parent, 6 share, 7 sendmail, 8 scode, 9 bankid, 10 active.
     */
    public class AccountDB {
        nSQLHandler dbHandler = new nSQLHandler(getParentDB(), DbStructue.dbname_tbl_acc);

        /**
         * Adds a local account with acc_nsid -1, active 1 and scode "w000". Returns -2 when an
         * account with the same number exists, the new acc_ncid on success, and -1 on failure. The
         * duplicate test is a separate read made before the write, and Put itself gets a null
         * filter.
         */
        public int createAccCS(String number, String bankid, String name, String cart, String share) {
            int i=-1;
            try {
                String [][] acc_exist = getAcc(number);
                if (acc_exist!=null && acc_exist.length!=0)
                    return -2;

                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_nsid, -1), new sqlDataItem(DbStructue.acc_num, number)
                        , new sqlDataItem(DbStructue.acc_bankid, bankid), new sqlDataItem(DbStructue.acc_active, 1), new sqlDataItem(DbStructue.acc_name, name)
                        , new sqlDataItem(DbStructue.acc_cart, cart), new sqlDataItem(DbStructue.acc_share, share)
                        , new sqlDataItem(DbStructue.acc_scode, "w000")
                };
                i = _createAcc(item_arr, null);
            }catch (Exception e){}
            return i;
        }
        /**
         * Stores an account whose acc_nsid and status code come from the caller, with the number
         * as the write filter. No -2 duplicate check is made here. Returns the acc_ncid, or -1.
         */
        public int createAccSS(int acc_nsid, String number, String bankid, String name, String cart, String share, String SCode) {
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_nsid, acc_nsid), new sqlDataItem(DbStructue.acc_bankid, bankid)
                        , new sqlDataItem(DbStructue.acc_active, 1), new sqlDataItem(DbStructue.acc_num, number)
                        , new sqlDataItem(DbStructue.acc_name, name), new sqlDataItem(DbStructue.acc_cart, cart)
                        , new sqlDataItem(DbStructue.acc_share, share)
                        , new sqlDataItem(DbStructue.acc_scode, SCode)
                };
                sqlDataItem [] item_arrF = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.acc_num, number)
                };
                i = _createAcc(item_arr, item_arrF);
            }catch (Exception e){}
            return i;
        }
        /**
         * Creates a manual account numbered "manacc" plus ncUtils.generateCode(10), with bank id
         * "manacc", active 1 and status "w000". share starts as an empty string.
         */
        public int createMAnAcc (String name, String cart){
            int i=-1;
            try
            {
                // manual accounts get a random number; retry when it is already taken
                String new_acc_number = "manacc"+ncUtils.generateCode(10);
                String[][] acc_exist = getAcc(new_acc_number);
                // Each retry is a fresh recursive call with a new random number, so creation goes
                // ahead only once an unused number is drawn.
                if (acc_exist!=null && acc_exist.length!=0)
                    return createMAnAcc(name, cart);

                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_nsid, -1), new sqlDataItem(DbStructue.acc_num, new_acc_number)
                        , new sqlDataItem(DbStructue.acc_bankid, "manacc"), new sqlDataItem(DbStructue.acc_active, 1), new sqlDataItem(DbStructue.acc_name, name)
                        , new sqlDataItem(DbStructue.acc_cart, cart), new sqlDataItem(DbStructue.acc_share, "")
                        , new sqlDataItem(DbStructue.acc_scode, "w000")
                };
                i = _createAcc(item_arr, null);
            }catch (Exception e){}
            return i;
        }

        /**
         * Soft removal by "r000", sent by Syncdesk, which then writes "r1111". The account's
         * transactions are not touched here, and removeTransWithAcc does that.
         */
        public int removeAcc(int acc_ncid) {
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_scode, "r000")};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_ncid, acc_ncid)};
                i = dbHandler.Put(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Same soft removal as removeAcc, but the account is chosen by acc_nsid instead of the
         * local id.
         */
        public int removeAccNS(int acc_nsid) {
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_scode, "r000")};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_nsid, acc_nsid)};
                i = dbHandler.Put(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Writes through Put and, only when Put returns 1, reads acc_ncid back using all written
         * columns as the condition. createAccCS and createMAnAcc pass a null filter.
         */
        private int _createAcc(sqlDataItem [] item_arr, sqlDataItem[] filter_arr){
            int i=-1;
            try {
                int res1 = dbHandler.Put(filter_arr, item_arr);
                if (res1 == 1) {
                    try {
                        String [][] trID = dbHandler.Get(item_arr, new String[]{DbStructue.acc_ncid}, 1, 0);
                        if (trID!=null)
                            if (trID.length>0)
                                if (trID[0].length>0)
                                    i = Integer.valueOf(trID[0][0]);
                    }catch (Exception ig){}
                }
            }catch (Exception e){}
            return i;
        }
        /**
         * Stores the second id and a status code together, chosen by local id. The overload below
         * changes only the code.
         */
        public int setScode(int acc_id, String scode, int acc_nsid){
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_nsid, acc_nsid), new sqlDataItem(DbStructue.acc_scode, scode)};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_ncid, acc_id)};
                i = dbHandler.Put(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }

        public int setScode(int acc_id, String scode){
            int i=-1;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_scode, scode)};
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_ncid, acc_id)};
                i = dbHandler.Put(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Writes an account through PutOR, whose filter holds acc_nsid and number. It writes only
         * non-empty arguments, plus accActive when not -1. Unlike setTransaction, there is no
         * removed check before the write.
         */
        public int setAcc(int acc_nsid,String number,String bankid,String name,String cart,String share, String parent,String SCode,int accActive){
            int i=-1;
            try {
                ArrayList<sqlDataItem> itemArr = new ArrayList<>();

                if (acc_nsid!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.acc_nsid, acc_nsid));

                if (!number.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_num, number));

                if (!bankid.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_bankid, bankid));

                if (!name.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_name, name));

                if (!cart.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_cart, cart));

                if (!share.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_share, share));

                // A parent of "null" is skipped like an empty one in any letter case, since the
                // text is lowercased before comparing; "NULL" and "Null" are left out too.
                if ((!parent.equals("")) && (!parent.toLowerCase().equals("null")))
                    itemArr.add(new sqlDataItem(DbStructue.acc_parent, parent));

                if (!SCode.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_scode, SCode));

                if (accActive!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.acc_active, accActive));

                sqlDataItem [] item_arr = new sqlDataItem[itemArr.size()];
                for (int ii=0; ii<item_arr.length; ii++)
                    item_arr[ii] = itemArr.get(ii);

                // Both keys go into the filter even when they were left out of the values, so an
                // nsid of -1 or an empty number is still part of the filter.
                sqlDataItem [] filter_item_arr = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.acc_nsid, acc_nsid),
                        new sqlDataItem(DbStructue.acc_num, number)
                };

                i = dbHandler.PutOR(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Edits one account by local id with the same skip rules as setAcc and always writes
         * "e000". setAccNCwithoutSCode below is identical except that it leaves the status code as
         * it is.
         */
        public int setAccNC(int acc_ncid,String number,String bankid,String name,String cart,String share, String parent,int accActive){
            int i=-1;
            try {
                ArrayList<sqlDataItem> itemArr = new ArrayList<>();

                if (!number.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_num, number));

                if (!bankid.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_bankid, bankid));

                if (!name.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_name, name));

                if (!cart.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_cart, cart));

                if (!share.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_share, share));

                if ((!parent.equals("")) && (!parent.toLowerCase().equals("null")))
                    itemArr.add(new sqlDataItem(DbStructue.acc_parent, parent));

                if (accActive!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.acc_active, accActive));

                itemArr.add(new sqlDataItem(DbStructue.acc_scode, "e000"));

                sqlDataItem [] item_arr = new sqlDataItem[itemArr.size()];
                for (int ii=0; ii<item_arr.length; ii++)
                    item_arr[ii] = itemArr.get(ii);

                sqlDataItem [] filter_item_arr = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.acc_ncid, acc_ncid)
                };
                i = dbHandler.Put(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        public int setAccNCwithoutSCode(int acc_ncid,String number,String bankid,String name,String cart,String share, String parent,int accActive){
            int i=-1;
            try {
                ArrayList<sqlDataItem> itemArr = new ArrayList<>();

                if (!number.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_num, number));

                if (!bankid.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_bankid, bankid));

                if (!name.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_name, name));

                if (!cart.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_cart, cart));

                if (!share.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.acc_share, share));

                if ((!parent.equals("")) && (!parent.toLowerCase().equals("null")))
                    itemArr.add(new sqlDataItem(DbStructue.acc_parent, parent));

                if (accActive!=-1)
                    itemArr.add(new sqlDataItem(DbStructue.acc_active, accActive));

                sqlDataItem [] item_arr = new sqlDataItem[itemArr.size()];
                for (int ii=0; ii<item_arr.length; ii++)
                    item_arr[ii] = itemArr.get(ii);

                sqlDataItem [] filter_item_arr = new sqlDataItem[]{
                        new sqlDataItem(DbStructue.acc_ncid, acc_ncid)
                };
                i = dbHandler.Put(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }

        /**
         * All accounts whose number matches, or null. createAccCS and createMAnAcc use it as their
         * existence test.
         */
        public String [][] getAcc(String acc_number){
            String[][] ss;
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_num, acc_number)};
                ss = _getAcc(item_arr);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * For each requested acc_nsid, in order, the first matching row as {acc_nsid, acc_scode},
         * or null in that slot when none matches.
         */
        public String [][] getAccScode(int[] acc_nsid){
            String[][] ss;
            try {
                ss = new String [acc_nsid.length][];
                for (int iii=0; iii<acc_nsid.length; iii++)
                {
                    String[][] trRes = dbHandler.Get(new sqlDataItem[]{new sqlDataItem(DbStructue.acc_nsid, acc_nsid[iii])}, new String[]{DbStructue.acc_nsid, DbStructue.acc_scode}, -1, 0);
                    if (trRes != null && trRes.length > 0)
                        ss[iii] = trRes[0];
                    else
                        ss[iii] = null;
                }

            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Every account row with the full column set, including rows marked removed, since the
         * condition is null.
         */
        public String [][] getAccAll(){
            String[][] ss;
            try {
                ss = _getAcc(null);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Same rule as getTransTypeScode: "w" matches scode "w000" or acc_nsid -1 through GetOR,
         * another single letter expands to letter plus "000", and a longer code is matched as
         * given. Here the single-letter case goes through _getAcc rather than the OR helper.
         */
        public String [][] getAccTypeScode(String t, int count){
            String[][] ss;
            try {
                if (t.length()==1 && t.equals("w"))
                {
                    ss = _getAccOR(new sqlDataItem[] {new sqlDataItem(DbStructue.acc_scode, t+"000"), new sqlDataItem(DbStructue.acc_nsid, -1)}, count);
                }
                else
                    if (t.length()==1)
                        ss = _getAcc(new sqlDataItem[] {new sqlDataItem(DbStructue.acc_scode, t+"000")}, count);
                    else
                        ss = _getAcc(new sqlDataItem[] {new sqlDataItem(DbStructue.acc_scode, t)}, count);
            }catch (Exception e){ss=null;}
            return ss;
        }

        /**
         * Full-column read with no sort and no limit; null conditions select every row, and empty
         * results become null.
         */
        public String [][] _getAcc(sqlDataItem [] item_arr){
            String[][] ss;
            try
            {
                String[] columns = {
                        DbStructue.acc_ncid,
                        DbStructue.acc_nsid,
                        DbStructue.acc_num,
                        DbStructue.acc_name,
                        DbStructue.acc_cart,
                        DbStructue.acc_parent,
                        DbStructue.acc_share,
                        DbStructue.acc_sendmail,
                        DbStructue.acc_scode,
                        DbStructue.acc_bankid,
                        DbStructue.acc_active
                };
                String [][] trRes = dbHandler.Get(item_arr, columns, -1, 0);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Same as above with a row limit; getAccTypeScode passes its count here.
         */
        public String [][] _getAcc(sqlDataItem [] item_arr, int count){
            String[][] ss;
            try {
                String[] columns = {
                        DbStructue.acc_ncid,
                        DbStructue.acc_nsid,
                        DbStructue.acc_num,
                        DbStructue.acc_name,
                        DbStructue.acc_cart,
                        DbStructue.acc_parent,
                        DbStructue.acc_share,
                        DbStructue.acc_sendmail,
                        DbStructue.acc_scode,
                        DbStructue.acc_bankid,
                        DbStructue.acc_active
                };
                String [][] trRes = dbHandler.Get(item_arr, columns, count, 0);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * OR form of the limited read, used only for the "w" case of getAccTypeScode.
         */
        public String [][] _getAccOR(sqlDataItem [] item_arr, int count){
            String[][] ss;
            try
            {
                String[] columns = {
                        DbStructue.acc_ncid,
                        DbStructue.acc_nsid,
                        DbStructue.acc_num,
                        DbStructue.acc_name,
                        DbStructue.acc_cart,
                        DbStructue.acc_parent,
                        DbStructue.acc_share,
                        DbStructue.acc_sendmail,
                        DbStructue.acc_scode,
                        DbStructue.acc_bankid,
                        DbStructue.acc_active
                };
                String [][] trRes = dbHandler.GetOR(item_arr, columns, count, 0);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }

        /**
         * Maps a local account id to its second id, or -1 when missing. getNCID below does the
         * reverse, and MergeAcc uses it to find a parent locally.
         */
        public int getNSID(int acc_ncid){
            int i = -1;
            try {
                String [][] trID = dbHandler.Get(new sqlDataItem[]{new sqlDataItem(DbStructue.acc_ncid,acc_ncid )}, new String[]{DbStructue.acc_nsid}, 1, 0);
                if (trID!=null)
                    if (trID.length>0)
                        if (trID[0].length>0)
                            i = Integer.valueOf(trID[0][0]);
            }catch (Exception ig){}
            return i;
        }
        public int getNCID(int acc_nsid){
            int i = -1;
            try {
                String [][] trID = dbHandler.Get(new sqlDataItem[]{new sqlDataItem(DbStructue.acc_nsid,acc_nsid)}, new String[]{DbStructue.acc_ncid}, 1, 0);
                if (trID!=null)
                    if (trID.length>0)
                        if (trID[0].length>0)
                            i = Integer.valueOf(trID[0][0]);
            }catch (Exception ig){}
            return i;
        }

        /**
         * Sets the account's acc_parent to parrent_id. Unless the id starts with "nc" and is
         * longer than two characters, it is read as the parent's acc_nsid: the local parent is
         * found with getNCID and the merged account's share list is added to it through
         * ShareAccAdd. Example: "57" looks up acc_nsid 57, while "nc12" only sets the parent. A
         * non-numeric id such as "ab" throws after the parent column is already written.
         */
        public void MergeAcc(int acc_id, String parrent_id){

            try{
                sqlDataItem[] item_arrF = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_ncid,acc_id)};
                sqlDataItem[] item_arrV =  new sqlDataItem[]{new sqlDataItem(DbStructue.acc_parent,parrent_id)};
                dbHandler.Put(item_arrF,item_arrV);
                if (!(parrent_id.length()>2 && parrent_id.substring(0,2).equals("nc"))){
                    String[][] trShare = dbHandler.Get(item_arrF, new String[]{DbStructue.acc_share}, 1, 0);
                    int parent_ncid = getNCID(Integer.valueOf(parrent_id));
                    // Shares are copied only when the merged account has a share value and getNCID
                    // found the parent (a result above -1).
                    if (trShare!=null && trShare.length>0 && trShare[0].length>0 && parent_ncid>-1){
                        String [] sharelist = ncUtils.getArrListFromStr(trShare[0][0]);
                        ShareAccAdd(parent_ncid, sharelist);
                    }
                }
            }catch (Exception e){}
        }
        /**
         * Appends user ids to an account's share list, stored as JSON array text. Returns 0 at
         * once for a null or empty user_id, and -1 when the account is missing or its text cannot
         * be parsed. Otherwise it returns Put's result.
         */
        public int ShareAccAdd(int acc_id, String []user_id){
            if (user_id==null || user_id.length==0)
                return 0;
            int i = -1;
            try {
                sqlDataItem[] item_arrF = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_ncid,acc_id)};
                String[][] trID = dbHandler.Get(item_arrF, new String[]{DbStructue.acc_share}, 1, 0);
                if (trID != null) {
                    if (trID.length > 0) {
                        if (trID[0].length > 0) {
                            String share_list = trID[0][0];
                            // An empty share column counts as an empty list. Any other content
                            // that is not JSON array text throws, and the method returns -1
                            // without writing.
                            JSONArray ans_items = (share_list == null || share_list.equals("")) ? new JSONArray() : new JSONArray(share_list);
                            for (int i1=0; i1<user_id.length; i1++){
                                ans_items.put(user_id[i1]);
                            }
                            // The combined list goes through ncUtils.cleanList before it is
                            // written back as text.
                            String new_sharelist = ncUtils.cleanList(ans_items).toString();
                            sqlDataItem[] item_arrV =  new sqlDataItem[]{new sqlDataItem(DbStructue.acc_share,new_sharelist)};
                            i = dbHandler.Put(item_arrF,item_arrV);
                        }
                    }
                }
            }
            catch (Exception ig){}
            return i;
        }
        /**
         * Rewrites an account's share list without the given ids. Example: stored ["a","b","c"]
         * with user_id {"b"} becomes ["a","c"], and ids not in the list leave the entries
         * unchanged though the text is still written back. An empty share text is not JSON array
         * text, so the method then returns -1 without writing.
         */
        public int ShareAccDel(int acc_id, String []user_id){
            if (user_id==null || user_id.length==0)
                return 0;
            int i = -1;
            try {
                sqlDataItem[] item_arrF = new sqlDataItem[]{new sqlDataItem(DbStructue.acc_ncid,acc_id)};
                String[][] trID = dbHandler.Get(item_arrF, new String[]{DbStructue.acc_share}, 1, 0);
                if (trID != null) {
                    if (trID.length > 0) {
                        if (trID[0].length > 0) {
                            String share_list = trID[0][0];
                            JSONArray ans_items = new JSONArray(share_list);
                            JSONArray new_list = new JSONArray();
                            for (int i1=0; i1<ans_items.length(); i1++){
                                // flag_exist means keep. It starts true and turns false when the
                                // entry equals any requested id, and only entries still true are
                                // copied.
                                boolean flag_exist = true;
                                for (int j=0;j<user_id.length; j++)
                                    if (ans_items.getString(i1).equals(user_id[j])){
                                        flag_exist = false;
                                        break;
                                    }
                                if (flag_exist)
                                    new_list.put(ans_items.getString(i1));
                            }

                            String new_sharelist = new_list.toString();
                            sqlDataItem[] item_arrV =  new sqlDataItem[]{new sqlDataItem(DbStructue.acc_share,new_sharelist)};
                            i = dbHandler.Put(item_arrF,item_arrV);
                        }
                    }
                }
            }
            catch (Exception ig){}
            return i;
        }
    }
    /**
     * Wraps tbl_users. Rows from _getUser follow this order: 0 us_ncid, 1 us_nsid, 2 fname, 3
     * lname, 4 email, 5 tel, 6 gender, 7 regdate, 8 birthday, 9 picurl, 10 scode.
     */
    public class UserDb {

        nSQLHandler dbHandler = new nSQLHandler(getParentDB(), DbStructue.dbname_tbl_users);

        /**
         * Adds a user with only the non-empty fields and no status code. Returns the new us_ncid,
         * or -1. A null argument throws and also gives -1.
         */
        public int addUser(String nsid,String fname,String lname,String email,String tel,String gender,String regdate,String birthday,String pic_url) {
            int i=-1;
            try {
                ArrayList<sqlDataItem> itemArr = new ArrayList<>();
                if(!nsid.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_nsid, nsid));

                if(!fname.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_fname, fname));

                if(!lname.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_lname, lname));

                if(!email.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_email, email));

                if(!tel.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_tel, tel));

                if(!gender.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_gender, gender));

                if(!regdate.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_regdate, regdate));

                if(!birthday.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_birthday, birthday));

                if(!pic_url.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_picurl, pic_url));

                // When every argument is empty, the row gets only us_nsid -1, so the write still
                // carries one column and the read-back has a condition.
                if (itemArr.size()==0)
                    i = _createUser(new sqlDataItem[]{
                            new sqlDataItem(DbStructue.us_nsid, -1)
                    });
                else
                {
                    sqlDataItem[] item_arr = new sqlDataItem[itemArr.size()];
                    for (int ii=0; ii<item_arr.length; ii++)
                        item_arr[ii] = itemArr.get(ii);

                    i = _createUser(item_arr);
                }
            }
            catch (Exception e){
            }
            return i;
        }
        /**
         * Writes with no filter and, only when Put returns 1, reads us_ncid back using every
         * written column as the condition.
         */
        private int _createUser(sqlDataItem [] item_arr){
            int i=-1;
            try
            {
                int res1 = dbHandler.Put(null, item_arr);
                if (res1 == 1) {
                    try {
                        String [][] trID = dbHandler.Get(item_arr, new String[]{DbStructue.us_ncid}, 1, 0);
                        if (trID!=null)
                            if (trID.length>0)
                                if (trID[0].length>0)
                                    i = Integer.valueOf(trID[0][0]);
                    }catch (Exception ig){}
                }
            }catch (Exception e){}
            return i;
        }

        /**
         * Updates the user chosen by us_nsid, writing only non-empty fields and SCode when given.
         * nsid stays in the filter even when it is empty.
         */
        public int setUser(String nsid,String fname,String lname,String email,String tel,String gender,String regdate,String birthday,String pic_url, String SCode) {
            int i=-1;
            try {
                ArrayList<sqlDataItem> itemArr = new ArrayList<>();
                if(!nsid.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_nsid, nsid));

                if(!fname.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_fname, fname));

                if(!lname.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_lname, lname));

                if(!email.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_email, email));

                if(!tel.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_tel, tel));

                if(!gender.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_gender, gender));

                if(!regdate.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_regdate, regdate));

                if(!birthday.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_birthday, birthday));

                if(!pic_url.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_picurl, pic_url));

                if(!SCode.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_scode, SCode));

                sqlDataItem[] item_arr = new sqlDataItem[itemArr.size()];
                for (int ii=0; ii<item_arr.length; ii++)
                    item_arr[ii] = itemArr.get(ii);

                i = dbHandler.Put(new sqlDataItem[]{new sqlDataItem(DbStructue.us_nsid, nsid)}, item_arr);
            }
            catch (Exception e){}
            return i;
        }

        /**
         * Updates a user chosen by local id, given as a String, and always writes "e000" as the
         * status code.
         */
        public int setUserNC(String ncid,String nsid,String fname,String lname,String email,String tel,String gender,String regdate,String birthday,String pic_url) {
            int i=-1;
            try {
                ArrayList<sqlDataItem> itemArr = new ArrayList<>();
                if(!nsid.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_nsid, nsid));

                if(!fname.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_fname, fname));

                if(!lname.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_lname, lname));

                if(!email.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_email, email));

                if(!tel.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_tel, tel));

                if(!gender.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_gender, gender));

                if(!regdate.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_regdate, regdate));

                if(!birthday.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_birthday, birthday));

                if(!pic_url.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_picurl, pic_url));

                itemArr.add(new sqlDataItem(DbStructue.us_scode, "e000"));

                sqlDataItem[] item_arr = new sqlDataItem[itemArr.size()];
                for (int ii=0; ii<item_arr.length; ii++)
                    item_arr[ii] = itemArr.get(ii);

                i = dbHandler.Put(new sqlDataItem[]{new sqlDataItem(DbStructue.us_ncid, ncid)}, item_arr);
            }
            catch (Exception e){}
            return i;
        }
        /**
         * Stores the second id on a local user. With an empty nsid the value array is empty, and
         * Put receives no columns to write.
         */
        public int setUserNC(int ncid, String nsid) {
            int i=-1;
            try {
                ArrayList<sqlDataItem> itemArr = new ArrayList<>();
                if(!nsid.equals(""))
                    itemArr.add(new sqlDataItem(DbStructue.us_nsid, nsid));

                sqlDataItem[] item_arr = new sqlDataItem[itemArr.size()];
                for (int ii=0; ii<item_arr.length; ii++)
                    item_arr[ii] = itemArr.get(ii);

                i = dbHandler.Put(new sqlDataItem[]{new sqlDataItem(DbStructue.us_ncid, ncid)}, item_arr);
            }
            catch (Exception e){}
            return i;
        }

        /**
         * Deletes the user row by us_ncid through Del. Users have no "r000" soft removal in this
         * class.
         */
        public void removeUser(int user_id) {
            try {
                sqlDataItem[] item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.us_ncid, user_id)};
                _removeUser(item_arr);
            }catch (Exception e){}
        }
        private void _removeUser(sqlDataItem[] item_arr){
            try {
                dbHandler.Del(item_arr);
            }catch (Exception e){}
        }

        public int setText(int tag_id, String text){
            int i=-1;
            try {
                sqlDataItem [] filter_item_arr = {new sqlDataItem(DbStructue.tg_id, tag_id)};
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_text, text)};
                i = _setTagParams(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }

        private int _setTagParams(sqlDataItem [] filtered_item_arr, sqlDataItem[] item_arr){
            int i=-1;
            try {
                i = dbHandler.Put(filtered_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }

        /**
         * Full row of one local user, or null when the id is unknown.
         */
        public String [][] getUser(int user_id){
            String[][] ss;
            try {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.us_ncid, user_id)};
                ss = _getUser(item_arr);
            }catch (Exception e){ss=null;}
            return ss;
        }
        public String [][] getAllUsers(){
            String[][] ss;
            try {
                ss = _getUser(null);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Always appends "000", so "e" reads users with "e000". Unlike the transaction and account
         * versions, there is no "w" case, no full-code case and no limit.
         */
        public String [][] getUserTypeScode(String t){
            String[][] ss;
            try {
                ss = _getUser(new sqlDataItem[] {new sqlDataItem(DbStructue.us_scode, t+"000")});
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Sets a user's status code, filtering on us_ncid.
         */
        public int setScode(int tr_id, String scode){
            int i=-1;
            try {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.us_scode, scode)};
                sqlDataItem [] filter_item_arr = {new sqlDataItem(DbStructue.us_ncid, tr_id)};
                i = dbHandler.Put(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Full-column read with no limit and no sort; null conditions return every user.
         */
        public String [][] _getUser(sqlDataItem [] item_arr){
            String[][] ss;
            try
            {
                String[] columns = {
                        DbStructue.us_ncid,
                        DbStructue.us_nsid,
                        DbStructue.us_fname,
                        DbStructue.us_lname,
                        DbStructue.us_email,
                        DbStructue.us_tel,
                        DbStructue.us_gender,
                        DbStructue.us_regdate,
                        DbStructue.us_birthday,
                        DbStructue.us_picurl,
                        DbStructue.us_scode
                };
                String [][] trRes = dbHandler.Get(item_arr, columns, -1, 0);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }

        /**
         * Local id for a user's second id, or -1 when none matches or the value is not a whole
         * number.
         */
        public int getNCID(int nsid){
            int i=-1;
            try {
                String [][] usID = dbHandler.Get(new sqlDataItem[]{new sqlDataItem(DbStructue.us_nsid,nsid )}, new String[]{DbStructue.us_ncid}, 1, 0);
                if (usID!=null)
                    if (usID.length>0)
                        if (usID[0].length>0)
                            i = Integer.valueOf(usID[0][0]);
            }catch (Exception ig){}
            return i;
        }
    }
    /**
     * Wraps tbl_tag, a two-level tree: rows with tg_parent -1 are top-level, and the rest point at
     * a parent's tg_id. Rows from _getTags follow the order 0 tg_id, 1 text, 2 parent, 3 icon, 4
     * usage. A usage of -1 marks a removed tag.
     */
    public class TagDb {

        nSQLHandler dbHandler = new nSQLHandler(getParentDB(), DbStructue.dbname_tbl_tag);

        /**
         * Returns the index in all_tags of the first top-level tag with the given text, or -1; it
         * is not the tg_id. Parent values are compared as text, so a top-level row's parent must
         * read exactly "-1".
         */
        private int isExistParent(String [][] all_tags, String parent_name){
            for (int i = 0; i < all_tags.length; i++){
                if (all_tags[i][2].equals("-1") && all_tags[i][1].equals(parent_name))
                    return i;
            }
            return -1;
        }
        /**
         * Returns the index of a child named child_name under the named top-level tag. It gives -1
         * when the parent exists but the child does not, and -2 when the parent is missing. The
         * child's parent column is compared with the parent's tg_id text at index 0.
         */
        private int isExistChild(String [][] all_tags, String parent_name, String child_name){
            int item_p = isExistParent(all_tags, parent_name);
            if (item_p>-1) {
                for (int i = 0; i < all_tags.length; i++) {
                    if (all_tags[i][2].equals(all_tags[item_p][0]) && all_tags[i][1].equals(child_name))
                        return i;
                }
                return -1;
            }
            else
                return -2;
        }

        /**
         * Makes sure each tag string in tags_list exists in the tag tree. ncUtils.getTagElements
         * gives the parts: element 0 is a top-level name and element 1, when present, a child
         * name. A missing parent is created first, then a missing child under it. When the table
         * has no active tags, getTagAll returns null and the loop never runs.
         */
        public void PolishTagsFromTrans(String [] tags_list){
            try {
                String [][] all_tags = getTagAll();

                if (all_tags != null && all_tags.length > 0) {
                    for (int i = 0; i < tags_list.length; i++)
                    {
                        String [] tag_item = ncUtils.getTagElements(tags_list[i]);
                        if (tag_item!=null && tag_item.length>0) {
                            if (isExistParent(all_tags, tag_item[0]) == -1) {
                                createTag(tag_item[0]);
                                // The list is read again after each insert, so the new row and its
                                // tg_id are visible to later lookups in this loop.
                                all_tags = getTagAll();
                            }
                            if (tag_item.length > 1) {
                                // Only -1, an existing parent without this child, leads to an
                                // insert. A result of -2, parent still missing after a failed
                                // create, inserts nothing.
                                if (isExistChild(all_tags, tag_item[0], tag_item[1]) == -1) {
                                    int item_p = isExistParent(all_tags, tag_item[0]);
                                    // item_p is an index into all_tags. Index 0 of that row is the
                                    // parent's tg_id, which becomes the child's tg_parent.
                                    createTag(tag_item[1], Integer.valueOf(all_tags[item_p][0]).intValue());
                                    all_tags = getTagAll();
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){}
        }

        /**
         * Creates a top-level tag; the overloads below add an icon or a parent id. Returns the new
         * tg_id, or -1.
         */
        public int createTag(String text) {
            int i=-1;
            try {
                // Usage starts at 0, so the new tag appears in getTagAll, which leaves out only
                // -1.
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_text, text), new sqlDataItem(DbStructue.tg_parent, -1), new sqlDataItem(DbStructue.tg_usage, 0)};
                i = _createTag(item_arr);
            }catch (Exception e){}
            return i;
        }

        public int createTag(String text, String icon) {
            int i=-1;
            try {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_text, text), new sqlDataItem(DbStructue.tg_parent, -1), new sqlDataItem(DbStructue.tg_icon, icon), new sqlDataItem(DbStructue.tg_usage, 0)};
                i = _createTag(item_arr);
            }catch (Exception e){}
            return i;
        }

        public int createTag(String text, int parent) {
            int i=-1;
            try {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_text, text), new sqlDataItem(DbStructue.tg_parent, parent), new sqlDataItem(DbStructue.tg_usage, 0)};
                i = _createTag(item_arr);
            }catch (Exception e){}
            return i;
        }
        /**
         * Writes with no filter and, only when Put returns 1, reads tg_id back using all written
         * columns as the condition.
         */
        private int _createTag(sqlDataItem [] item_arr){
            int i=-1;
            try {
                int res1 = dbHandler.Put(null, item_arr);
                if (res1 == 1) {
                    try {
                        String [][] trID = dbHandler.Get(item_arr, new String[]{DbStructue.tg_id}, 1, 0);
                        if (trID!=null)
                            if (trID.length>0)
                                if (trID[0].length>0)
                                    i = Integer.valueOf(trID[0][0]);
                    }catch (Exception ig){}
                }
            }catch (Exception e){}
            return i;
        }

        /**
         * Marks the tag and then its direct children as removed by setting usage to -1. Rows are
         * kept, and getTagAll skips them. Children of children are not reached, which fits the
         * two-level tree PolishTagsFromTrans builds.
         */
        public void removeTag(int tag_id) {
            try {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_id, tag_id)};
                _removeTag(item_arr);

                item_arr = new sqlDataItem[]{new sqlDataItem(DbStructue.tg_parent, tag_id)};
                _removeTag(item_arr);
            }catch (Exception e){}
        }
        private void _removeTag(sqlDataItem[] filter_item_arr){
            try {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_usage, -1)};
                _setTagParams(filter_item_arr, item_arr);
            }catch (Exception e){}
        }

        /**
         * Moves a tag under another tg_id, or back to the top level with -1.
         */
        public int setParent(int tag_id, int parent){
            int i=-1;
            try {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_parent, parent)};
                sqlDataItem [] filter_item_arr = {new sqlDataItem(DbStructue.tg_id, tag_id)};
                i = _setTagParams(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }

        /**
         * Renames one tag by id; transactions hold tag text in tr_tag, so setTagWithTagName is the
         * call that changes their copies.
         */
        public int setText(int tag_id, String text){
            int i=-1;
            try {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_text, text)};
                sqlDataItem [] filter_item_arr = {new sqlDataItem(DbStructue.tg_id, tag_id)};
                i = _setTagParams(filter_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }
        private int _setTagParams(sqlDataItem [] filtered_item_arr, sqlDataItem[] item_arr){
            int i=-1;
            try {
                i = dbHandler.Put(filtered_item_arr, item_arr);
            }catch (Exception e){}
            return i;
        }

        /**
         * Reads one tag by id, including a removed one, since no usage condition is added.
         */
        public String [][] getTag(int tag_id){
            String[][] ss;
            try {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_id, tag_id)};
                ss = _getTags(item_arr);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Returns a tag's display text: its own text for a top-level tag, or "Parent>Child" when
         * tg_parent names an existing tag. Example: child "Lunch" under "Food" gives "Food>Lunch".
         * A parent of "", "-1" or "null" counts as top-level, a missing parent falls back to the
         * child's own text, and a missing tag gives "".
         */
        public String getTagText(int tag_id){
            String s="";
            try
            {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_id, tag_id)};
                String [][] tag_l1 = _getTags(item_arr);
                if (tag_l1!=null)
                {
                    if (tag_l1[0][2].equals("") || tag_l1[0][2].equals("-1") || tag_l1[0][2].equals("null"))
                        return tag_l1[0][1];
                    sqlDataItem[] item_arr2 = {new sqlDataItem(DbStructue.tg_id, tag_l1[0][2])};
                    String [][] tag_l2 = _getTags(item_arr2);
                    if (tag_l2!=null)
                        return tag_l2[0][1] + ">" + tag_l1[0][1];
                    else
                        return tag_l1[0][1];
                }
                else
                    return "";
            }catch (Exception e){}
            return s;
        }
        /**
         * All tags whose usage is not -1, in the usage order that _getTags applies.
         */
        public String [][] getTagAll(){
            String[][] ss;
            try {
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_usage, -1, sqlDataItem.TYPE_NotEqual)};
                ss = _getTags(item_arr);
            }catch (Exception e){ss=null;}
            return ss;
        }
        /**
         * Full-column read with no limit, sorted on tg_usage with the flag true; empty results
         * become null.
         */
        public String [][] _getTags(sqlDataItem [] item_arr){
            String[][] ss;
            try
            {
                String[] columns = {
                        DbStructue.tg_id,
                        DbStructue.tg_text,
                        DbStructue.tg_parent,
                        DbStructue.tg_icon,
                        DbStructue.tg_usage
                };
                String [][] trRes = dbHandler.Get(item_arr, columns, -1, 0, new String[]{DbStructue.tg_usage}, true);
                if (trRes != null && trRes.length > 0)
                    ss = trRes;
                else
                    ss = null;
            }catch (Exception e){ss=null;}
            return ss;
        }

        /**
         * Adds amount to a tag's usage count. Removed tags (usage -1) and unknown ids are left
         * alone, and an empty or non-numeric count counts as 0. Example: usage 4 with amount 2
         * stores 6.
         */
        public void addUsage(int tag_id, int amount){
            try {
                String [][] tagInfo = getTag(tag_id);
                if (tagInfo!=null && tagInfo.length>0 && tagInfo[0].length>4 && !tagInfo[0][4].equals("-1"))
                {
                    int count = 0;
                    try {
                        if (!tagInfo[0][4].equals(""))
                            count = Integer.valueOf(tagInfo[0][4]);}catch (Exception e_){}
                    sqlDataItem [] filter_item_arr = {new sqlDataItem(DbStructue.tg_id, tag_id)};
                    sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_usage, count+amount)};
                    _setTagParams(filter_item_arr, item_arr);
                }
            }catch (Exception e){}
        }
        /**
         * Sets usage to 0 for any tag, including one marked -1, which makes a removed tag show up
         * again in getTagAll.
         */
        public void resetUsage(int tag_id){
            try
            {
                sqlDataItem [] filter_item_arr = {new sqlDataItem(DbStructue.tg_id, tag_id)};
                sqlDataItem[] item_arr = {new sqlDataItem(DbStructue.tg_usage, 0)};
                _setTagParams(filter_item_arr, item_arr);
            }catch (Exception e){}
        }
    }

    /**
     * Returns the outer instance so that the inner classes' field initializers can hand it to
     * nSQLHandler.
     */
    private DataStore getParentDB()
    {
        return this;
    }

    /**
     * Opens the connection on first use or after it was closed, then waits in 50 ms steps while
     * SQLCipher reports the lock held by another thread. Exceptions, including an interrupt during
     * the sleep, are swallowed, and whatever handle is current is returned, possibly null.
     */
    public SQLiteDatabase getDatabase(){
        try
        {
            if(database == null || !database.isOpen())
                initializeDB();
            while (database.isDbLockedByOtherThreads())
                Thread.sleep(50);
        }
        catch (Exception ex){}
        return database;
    }

    /**
     * Opens the database if needed and runs the four create statements in order. Because each uses
     * "if not exists", calling this on every start leaves existing tables and their data
     * untouched. An exception stops the remaining statements and is only printed.
     */
    public void createFirst(){
        try
        {
            if(database == null || !database.isOpen())
                initializeDB();

            database.execSQL(DbStructue.DATABASE_CREATE_tbl_transaction);
            database.execSQL(DbStructue.DATABASE_CREATE_tbl_acc);
            database.execSQL(DbStructue.DATABASE_CREATE_tbl_users);
            database.execSQL(DbStructue.DATABASE_CREATE_tbl_tag);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Closes the shared connection. getDatabase and createFirst reopen it on their next call,
     * because both check isOpen. A null connection throws inside the try, and the exception is
     * only printed.
     */
    public synchronized void Close() {
        try {
            database.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
