/*
 * Converts between JSON array text and Java string arrays, in one-dimensional and two-dimensional
 * forms. The two getArrListFromStr overloads parse text, and getStrFromArrayList and
 * getStrFromArrayList2D serialize it back. Parsing failures yield null, and serializing failures
 * yield an empty string, so callers must check both. generateCode separately builds a random
 * string of a requested length.
 */
package co.belrotro.ncengine;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

class ncUtils {
    /**
     * Parses a JSON array of arrays and keeps at most count strings from each inner array. For
     * example, [["a","b","c"],["d"]] with count 2 gives {"a","b"} and {"d"}. Any malformed
     * element, or a negative count, discards the whole result and returns null rather than a
     * partial list.
     */
    public static ArrayList<String[]> getArrListFromStr(String val, int count) {
        ArrayList<String[]> ach_list = new ArrayList<String[]>();
        try {
            JSONArray nachJson = new JSONArray(val);
            for(int i = 0; i < nachJson.length(); i++) {
                JSONArray ach_item = nachJson.getJSONArray(i);
                int c = (ach_item.length()>count?count:ach_item.length());
                String[] str_list = new String[c];
                for(int j = 0; j < c; j++) {
                    str_list[j] = ach_item.getString(j);
                }
                ach_list.add(str_list);
            }
        } catch (Exception e){
            ach_list = null;
        }
        return ach_list;
    }

    /**
     * Inverse of the two-argument getArrListFromStr: each String[] becomes an inner JSON array. A
     * null list is caught and returns an empty string.
     */
    public static String getStrFromArrayList2D(ArrayList<String[]> arr) {
        String s = "";
        try {
            JSONArray _user = new JSONArray();
            for (int i = 0; i < arr.size(); i++) {
                JSONArray _userItem = new JSONArray();
                for(int j = 0; j < arr.get(i).length; j++)
                    _userItem.put(arr.get(i)[j]);
                _user.put(_userItem);
            }
            s = _user.toString();
        }catch (Exception e){}
        return s;
    }

    /**
     * Flat variant: a JSON array of strings becomes a String[], and any parse failure returns
     * null.
     */
    public static String[] getArrListFromStr(String val) {
        String[] ss = null;
        try {
            JSONArray nachJson = new JSONArray(val);
            ss = new String[nachJson.length()];
            for(int i = 0; i < nachJson.length(); i++) {
                ss[i] = nachJson.getString(i);
            }
        } catch (Exception e){
            ss = null;
        }
        return ss;
    }

    /**
     * Serializes a flat list into JSON array text, and returns an empty string if arr is null.
     */
    public static String getStrFromArrayList(ArrayList<String> arr) {
        String s = "";
        try {
            JSONArray _user = new JSONArray();
            for (int i = 0; i < arr.size(); i++) {
                    _user.put(arr.get(i));
            }
            s = _user.toString();
        }catch (Exception e){}
        return s;
    }

    /**
     * Builds size characters, each picked by java.util.Random from str; a new Random is created
     * per call.
     */
    public static String generateCode(int size){
        String str = "";
        Random rand = new Random();
        String res = "";
        for (int i = 0; i < size; i++) {
            int r= rand.nextInt(str.length());
            res += str.charAt(r);
        }
        return res;
    }
}
