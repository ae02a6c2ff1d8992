/*
 * Stores and loads named engine settings through DataStore under fixed keys. Ints are converted to
 * decimal strings, and a three-item contact is converted to a JSON array string. Because DataStore
 * returns the default for both missing and empty values, saving an empty string reads back the
 * same as never saving.
 */
package co.belrotro.ncengine;

import android.content.Context;

import org.json.JSONArray;

class KeyStore {
	
	public static void save_dicode(Context context,String value){
		DataStore.putData(context, "dicode", value);
	}
	public static String load_dicode(Context context){
		return DataStore.getData(context, "dicode", "");
	}
	
	/**
	 * Null clears the entry by writing an empty string. An array shorter than three is ignored and
	 * the old value is kept, and only the first three items are saved.
	 */
	public static void save_activationContact(Context context,String[] value){
		if(value == null){
			DataStore.putData(context, "activation_contact", "");
		}else if(value.length>=3){
			try{
				JSONArray ans_items = new JSONArray();
				ans_items.put(value[0]);
				ans_items.put(value[1]);
				ans_items.put(value[2]);
				DataStore.putData(context, "activation_contact", ans_items.toString());
			}catch(Exception e){}
		}
	}
	/**
	 * Returns null when nothing is stored, when the text is a single character, or when it does
	 * not parse as a JSON array with three items; for example a stored ["t","a","b"] returns
	 * {"t","a","b"}.
	 */
	public static String[] load_activationContact(Context context){
		String val = DataStore.getData(context, "activation_contact", "");
		if(val.equals("") || val.length()<=1){
			return null;
		}
		
		String[] b = null;
		try{
		JSONArray ans_items = new JSONArray(val);
		b = new String[]{ans_items.get(0).toString(),ans_items.get(1).toString(),ans_items.get(2).toString()};
		}catch(Exception e){}
		return b;
	}
	
	public static void save_serverKey0(Context context,String value){
		DataStore.putData(context, "serverKey0", value);
	}
	public static String load_serverKey0(Context context){
		return DataStore.getData(context, "serverKey0", "");
	}
	
	public static void save_MainKey(Context context,String value){
		DataStore.putData(context, "mainkey", value);
	}
	public static String load_MainKey(Context context){
		return DataStore.getData(context, "mainkey", "");
	}
	
	public static void save_sweetPort(Context context,int value){
		DataStore.putData(context, "sweetport", String.valueOf(value));
	}
	/**
	 * Returns 0 when unset; a stored value that is not a decimal integer makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public static int load_sweetPort(Context context){
		return Integer.valueOf(DataStore.getData(context, "sweetport", "0"));
	}
	
	public static void save_CommMode(Context context,int value){
		DataStore.putData(context, "commmode", String.valueOf(value));
	}
	/**
	 * Uses the same default and parsing as load_sweetPort.
	 */
	public static int load_CommMode(Context context){
		return Integer.valueOf(DataStore.getData(context, "commmode", "0"));
	}
	
	public static void save_UserID(Context context,String value){
		DataStore.putData(context, "userid_c", value);
	}
	public static String load_UserID(Context context){
		return DataStore.getData(context, "userid_c", "");
	}
	
}
