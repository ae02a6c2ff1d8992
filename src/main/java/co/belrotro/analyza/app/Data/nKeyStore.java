package co.belrotro.analyza.app.Data;

import android.content.Context;
import android.util.Log;

import co.belrotro.ncengine.SecurePreferences;
import org.json.JSONArray;

/**
 * Every value is kept as a string under a fixed key in one preference file. Numbers are written
 * with String.valueOf and parsed back on load.
 */
public class nKeyStore {

    /** Java object of IO synchronization */
    static Object ioSyncObj = new Object();

    // Small key-value data store.
    static class kDataStore {

        /** Save a key-pair value to the app. */
        public static void putData(Context context, String key_id, String value) {
            // All reads and writes share ioSyncObj, so they run one at a time across threads in
            // this process. Each call opens its own SecurePreferences instance.
            synchronized (ioSyncObj) {
                try {
                    String data_store_key = "DATA_STORE_KEY_PLACEHOLDER";
                    // The file name "kDataStore" and every key string below must stay the same for
                    // reads and writes. Renaming one makes values already on the device
                    // unreachable.
                    SecurePreferences prefs = new SecurePreferences(context, "kDataStore", data_store_key, true);
                    prefs.put(key_id, value);
                }
                catch (Exception ex) {
                    // A failed write is dropped, and the caller is not told. Any value saved
                    // earlier under that key stays as it was.
                    if (DataStore.DebugMode) {
                        Log.d("kDataStore", "Error in encryption 1.");
                    }
                }
            }
        }

        /** Load a key-pair value from the app. */
        public static String getData(Context context, String key_id, String default_value) {
            synchronized (ioSyncObj) {
                try {
                    String data_store_key = "DATA_STORE_KEY_PLACEHOLDER";
                    SecurePreferences prefs = new SecurePreferences(context, "kDataStore", data_store_key, true);
                    String val = prefs.getString(key_id);
                    // A stored "" is treated like a missing key, so saving "" cannot be told apart
                    // from never saving. For example, save_tmpContact("") loads back as "", and
                    // save_lastSyncdeskState("") loads back as "stable".
                    if (val == null) {
                        return default_value;
                    } else {
                        if (val.equals("")) {
                            return default_value;
                        } else {
                            return val;
                        }
                    }
                }
                catch (Exception ex) {
                    if (DataStore.DebugMode) {
                        Log.d("kDataStore", "Error in encryption 3.");
                    }
                    // Any exception from opening or reading the store gives the default, so a read
                    // never throws here.
                    return default_value;
                }
            }
        }

    }
    // end. kDataStore

    /** Save app settings in a secure file. */
    public static void save_AppSetting(Context context, String[] ans_settings) {
        try {
            int minimum_setting_items = 7;
            // Arrays with fewer than 7 items are ignored and the old value stays. Longer arrays
            // are stored in full.
            if (ans_settings != null && ans_settings.length >= minimum_setting_items) {
                JSONArray ans_items = new JSONArray();
                for (String sett_item : ans_settings) {
                    ans_items.put(sett_item);
                }

                kDataStore.putData(context, "app_setting", ans_items.toString());
            }
        }
        catch (Exception ex) {

        }
    }

    /** Load app settings from a secure file. */
    public static String[] load_AppSetting(Context context) {
        try {
            String val = kDataStore.getData(context, "app_setting", "");
            // Needs at least two characters before JSON parsing. A missing or empty key takes the
            // defaults branch below.
            if (!val.equals("") && val.length() > 1) {
                JSONArray ans_items = new JSONArray(val);
                int minimum_setting_items = 7;
                // The result always has exactly 7 entries. Extra stored items are dropped and
                // missing ones become "". For example, a stored ["1","x"] loads as
                // ["1","x","","","","",""].
                String[] ans_settings = new String[minimum_setting_items];
                for (int i = 0; i < minimum_setting_items; i++) {
                    if (i < ans_items.length()) {
                        // A JSON null element comes back as the string "null", not as a Java null.
                        ans_settings[i] = ans_items.get(i).toString();
                    }
                    else {
                        ans_settings[i] = "";
                    }
                }

                return ans_settings;
            }
            else {
                // Nothing usable is stored, so the defaults are written and returned as they are.
                // They already fill the same 7 slots.
                String[] ans_setting_def = {"1", "", "1", "1", "1", "1", ""};
                save_AppSetting(context, ans_setting_def);
                return ans_setting_def;
            }
        }
        catch (Exception ex) {

        }
        return null;
    }

    /** Store the last transaction id in a secure file. */
    public static void save_LastTransID(Context context, int lastRec) {
        String val = String.valueOf(lastRec);
        kDataStore.putData(context, "lid", val);
    }

    /** Load the last transaction id from a secure file. */
    public static int load_LastTransID(Context context) {
        String def_val = "0";
        String val = kDataStore.getData(context, "lid", def_val);
        // Nothing is caught here, so a stored value that is not an integer throws
        // NumberFormatException to the caller. The default "0" is used only when the key is
        // missing or empty.
        return Integer.valueOf(val);
    }

    /** Store the last user accounts in a secure file. */
    public static void save_lastUserAcc(Context context, String[][] lastAccounts) {
        try {
            // A null or empty array leaves the previous value untouched. A null row throws inside
            // the loop, and the catch drops the whole save.
            if (lastAccounts != null && lastAccounts.length > 0) {
                JSONArray ans_items = new JSONArray();
                for (String[] acc_item : lastAccounts) {
                    JSONArray ans_itemsC = new JSONArray();
                    for (String acc_itemC : acc_item) {
                        ans_itemsC.put(acc_itemC);
                    }

                    ans_items.put(ans_itemsC);
                }

                kDataStore.putData(context, "lastUserAcc", ans_items.toString());
            }
        }
        catch (Exception ex) {

        }
    }

    /** Load the last user accounts from a secure file. */
    public static String[][] load_lastUserAcc(Context context) {
        try {
            String val = kDataStore.getData(context, "lastUserAcc", "");
            if (!val.equals("") && val.length() > 1) {
                JSONArray ans_items = new JSONArray(val);
                // Rows may differ in length, and each keeps the length it was saved with.
                String[][] result = new String[ans_items.length()][];
                for (int i = 0; i < ans_items.length(); i++) {
                    JSONArray ans_itemsC = ans_items.getJSONArray(i);
                    String[] resultC = new String[ans_itemsC.length()];
                    for (int iC = 0; iC < ans_itemsC.length(); iC++) {
                        resultC[iC] = ans_itemsC.getString(iC);
                    }

                    result[i] = resultC;
                }

                return result;
            }
            else {
                // Callers get null, not an empty array, when nothing is stored. They also get null
                // when parsing fails, through the catch below.
                return null;
            }
        }
        catch (Exception ex) {

        }
        return null;
    }

    /** Store the premium state in a secure file. */
    public static void save_premiumState(Context context, String[] lastTransSLSLupd) {
        try {
            // A null or empty array does not clear the stored state. The earlier value remains.
            if (lastTransSLSLupd != null && lastTransSLSLupd.length > 0) {
                JSONArray ans_items = new JSONArray();
                for (String acc_item : lastTransSLSLupd) {
                    ans_items.put(acc_item);
                }
                kDataStore.putData(context, "premiumState", ans_items.toString());
            }
        }
        catch (Exception ex) {

        }
    }

    /** Load the premium state from a secure file. */
    public static String[] load_premiumState(Context context) {
        try {
            String val = kDataStore.getData(context, "premiumState", "");
            if (!val.equals("") && val.length() > 1) {
                JSONArray ans_items = new JSONArray(val);
                String[] result = new String[ans_items.length()];
                for (int i = 0; i < ans_items.length(); i++) {
                    result[i] = ans_items.getString(i);
                }

                return result;
            }
            else {
                // Null here means no usable state. Callers must check for it before indexing.
                return null;
            }
        }
        catch (Exception ex) {

        }
        return null;
    }

    /** Store the pattern rep time in a secure file. */
    public static void save_PatternRepTime(Context context, String rep_time_ms) {
        kDataStore.putData(context, "PatternRepTime", rep_time_ms);
    }

    /** Load the pattern rep time from a secure file. */
    public static String load_PatternRepTime(Context context) {
        // -1 is returned until a time has been saved. The value is kept as the string the caller
        // passed.
        String def_val = "-1";
        return kDataStore.getData(context, "PatternRepTime", def_val);
    }

    /** Store the temporary contact in a secure file. */
    public static void save_tmpContact(Context context, String val) {
        kDataStore.putData(context, "tmpContact", val);
    }

    /** Load the temporary contact from a secure file. */
    public static String load_tmpContact(Context context) {
        String def_val = "";
        return kDataStore.getData(context, "tmpContact", def_val);
    }

    /** Store the last weekly smart report. */
    public static void save_lastSmartReportW(Context context, String smart_report_json) {
        kDataStore.putData(context, "lastSmartReportW", smart_report_json);
    }

    /** Load the last weekly smart report. */
    public static String load_lastSmartReportW(Context context) {
        String def_val = "";
        return kDataStore.getData(context, "lastSmartReportW", def_val);
    }

    /** Store the last monthly smart report. */
    public static void save_lastSmartReportM(Context context, String smart_report_json) {
        kDataStore.putData(context, "lastSmartReportM", smart_report_json);
    }

    /** Load the last monthly smart report. */
    public static String load_lastSmartReportM(Context context) {
        String def_val = "";
        return kDataStore.getData(context, "lastSmartReportM", def_val);
    }

    /** Save the isfirst settings flag. */
    public static void save_isFirst(Context context, int isfirst) {
        kDataStore.putData(context, "isFirst", String.valueOf(isfirst));
    }

    /** Load the isfirst settings flag. */
    public static int load_isFirst(Context context) {
        String def_val = "1";
        // Returns 1 until a value has been saved. A non-numeric stored value throws
        // NumberFormatException.
        return Integer.valueOf(kDataStore.getData(context, "isFirst", def_val));
    }

    /** Load the last tag reset timestamp. */
    public static long load_lastTagReset(Context context) {
        String def_val = "0";
        // The same Long.valueOf parse is used by every timestamp loader below. 0 means nothing was
        // saved, and a non-numeric value throws NumberFormatException.
        return Long.valueOf(kDataStore.getData(context, "lastTagReset", def_val));
    }

    /** Save the last tag reset timestamp. */
    public static void save_lastTagReset(Context context, long cur_time) {
        kDataStore.putData(context, "lastTagReset", String.valueOf(cur_time));
    }

    /** Load the last activation alert timestamp. */
    public static long load_lastActivationAlert(Context context) {
        String def_val = "0";
        return Long.valueOf(kDataStore.getData(context, "lastActivationAlert", def_val));
    }

    /** Save the last activation alert timestamp. */
    public static void save_lastActivationAlert(Context context, long cur_time) {
        kDataStore.putData(context, "lastActivationAlert", String.valueOf(cur_time));
    }

    /** Save the sms id of last process. */
    public static void save_lastProcessedSMSid(Context context, String sms_id) {
        kDataStore.putData(context, "lastProcessedSMSid", sms_id);
    }

    /** Load the sms id of last process. */
    public static String load_lastProcessedSMSid(Context context) {
        // -1 is returned until an id has been saved. Saving "" also loads back as -1.
        String def_val = "-1";
        return kDataStore.getData(context, "lastProcessedSMSid", def_val);
    }

    /** Load the last sms process timestamp. */
    public static long load_lastProcessSmS(Context context) {
        String def_val = "0";
        return Long.valueOf(kDataStore.getData(context, "lastProcessSmS", def_val));
    }

    /** Save the last sms process timestamp. */
    public static void save_lastProcessSmS(Context context, long cur_time) {
        kDataStore.putData(context, "lastProcessSmS", String.valueOf(cur_time));
    }

    /** Save the last notification process timestamp. */
    public static void save_lastProcessNotif(Context context, long cur_time) {
        kDataStore.putData(context, "lastProcessNotif", String.valueOf(cur_time));
    }

    /** Load the last update show timestamp. */
    public static long load_lastUpdateShow(Context context) {
        String def_val = "0";
        return Long.valueOf(kDataStore.getData(context, "lastUpdateShow", def_val));
    }

    /** Save the last update show timestamp. */
    public static void save_lastUpdateShow(Context context, long cur_time) {
        kDataStore.putData(context, "lastUpdateShow", String.valueOf(cur_time));
    }

    /** Load the last notification process timestamp. */
    public static long load_lastProcessNotif(Context context) {
        String def_val = "0";
        return Long.valueOf(kDataStore.getData(context, "lastProcessNotif", def_val));
    }

    /** Save the last nlengine update check timestamp. */
    public static void save_lastNLEngineUpdateCheck(Context context, long cur_time) {
        kDataStore.putData(context, "lastNLEngineUpdateCheck", String.valueOf(cur_time));
    }

    /** Load the last nlengine update check timestamp. */
    public static long load_lastNLEngineUpdateCheck(Context context) {
        String def_val = "0";
        return Long.valueOf(kDataStore.getData(context, "lastNLEngineUpdateCheck", def_val));
    }

    /** Save the last syncdesk state. */
    public static void save_lastSyncdeskState(Context context, String state) {
        kDataStore.putData(context, "lastSyncdeskState", state);
    }

    /** Load the last syncdesk state. */
    public static String load_lastSyncdeskState(Context context) {
        // "stable" is returned when nothing, or only "", has been saved.
        String def_val = "stable";
        return kDataStore.getData(context, "lastSyncdeskState", def_val);
    }

    /** Save the last syncdesk code state. */
    public static void save_lastSyncdeskChCodeState(Context context, int code_id) {
        kDataStore.putData(context, "lastSyncdeskChCodeState", String.valueOf(code_id));
    }

    /** Load the last syncdesk code state. */
    public static int load_lastSyncdeskChCodeState(Context context) {
        String def_val = "1";
        // Returns 1 when nothing has been saved. A non-numeric stored value throws
        // NumberFormatException.
        return Integer.valueOf(kDataStore.getData(context, "lastSyncdeskChCodeState", def_val));
    }

}
// end. nKeyStore
