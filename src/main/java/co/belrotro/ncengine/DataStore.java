/*
 * Reads and writes string values in an encrypted preferences store named ncengine_datastore. Both
 * methods build a new SecurePreferences on every call and hold NCEngine.ioSyncObj throughout, so
 * reads and writes from different threads run one at a time. Any exception is swallowed and is
 * logged only when NCEngine.DebugMode is set.
 */
package co.belrotro.ncengine;

import android.content.Context;
import android.util.Log;

class DataStore {
	
	/**
	 * Returns defaultv when the key is absent, stored as an empty string, or the read throws, so
	 * callers cannot tell these cases apart.
	 */
	public static String getData(Context context,String key_id,String defaultv){
		synchronized(NCEngine.ioSyncObj){
			String data_store_key="DATA_STORE_KEY_PLACEHOLDER";
			try {
				SecurePreferences prefs = new SecurePreferences(context,"ncengine_datastore",data_store_key,true);
				String val = prefs.getString(key_id);
				if (val == null) {
					return defaultv;
				} else if (val.equals("")) {
					return defaultv;
				} else {
					return val;
				}
			} catch (Exception e) {
				if(NCEngine.DebugMode)
					Log.d("ncengine_datastore","Error in encryption 3.");
				return defaultv;
			}
		}
	}

	/**
	 * A failed write is only logged and is not reported to the caller.
	 */
	public static void putData(Context context,String key_id,String value){
		synchronized(NCEngine.ioSyncObj){
			try {
				String data_store_key="DATA_STORE_KEY_PLACEHOLDER";
				SecurePreferences prefs = new SecurePreferences(context,"ncengine_datastore",data_store_key,true);
				prefs.put(key_id,value);
			} catch (Exception e) {
				if(NCEngine.DebugMode)
					Log.d("ncengine_datastore","Error in encryption 1.");
			}
		}
	}
	
}
