package co.belrotro.nlengine;

import android.content.Context;

/**
 * Keeps the rule sheets that the server sends, and their version, in one preference file. Every
 * read and write locks NLEngine.ioSyncObj. A load returns its default while nothing, or "", is
 * stored under its key.
 */
class nlKeyStore {

	private static final String PREF_NAME = "nlengine_keystore";

	private static void putData(Context context, String key_id, String value) {
		synchronized (NLEngine.ioSyncObj) {
			context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key_id, value).commit();
		}
	}

	private static String getData(Context context, String key_id, String defaultv) {
		synchronized (NLEngine.ioSyncObj) {
			String val = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key_id, null);
			return (val == null || val.equals("")) ? defaultv : val;
		}
	}

	public static void save_UpVersion(Context context, String value) {
		putData(context, "up_version", value);
	}
	/**
	 * "" until a server update is saved, which NLEngine reads as "use the bundled sheets".
	 */
	public static String load_UpVersion(Context context) {
		return getData(context, "up_version", "");
	}

	public static void save_nlBankInfo(Context context, String value) {
		putData(context, "nl_bankinfo", value);
	}
	public static String load_nlBankInfo(Context context, String defaultv) {
		return getData(context, "nl_bankinfo", defaultv);
	}

	public static void save_nlPattern(Context context, String value) {
		putData(context, "nl_pattern", value);
	}
	public static String load_nlPattern(Context context, String defaultv) {
		return getData(context, "nl_pattern", defaultv);
	}

	public static void save_nlActionsheet(Context context, String value) {
		putData(context, "nl_actionsheet", value);
	}
	public static String load_nlActionsheet(Context context, String defaultv) {
		return getData(context, "nl_actionsheet", defaultv);
	}
}
