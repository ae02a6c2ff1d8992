/*
 * Static helpers for an Android app, with no state except two constant string arrays. They cover
 * chained reveal and slide animations that report back through an fCallback, background dispatch
 * on a new HandlerThread, and JSON-string round trips of string lists. They also cover random
 * codes, runtime permission requests, money strings with Rial/Toman conversion driven by the
 * stored app setting, and fonts and toasts. Most date helpers accept "year/month/day" text and
 * parse it through getDayParts. cleanDate pads that text, and the Shamsi values come from
 * sPersianCalender.MiladiToShamsi or the com.sahandrc PersianCalendar.
 */
package co.belrotro.analyza.app.Helper;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class ncUtils {

    /**
     * Twelve entries in the order given, so a 1-based month m maps to index m-1.
     */
    public static final String persianMonthNames[] = {"\u0641\u0631\u0648\u0631\u062f\u06cc\u0646","\u0627\u0631\u062f\u06cc\u200c\u0628\u0647\u0634\u062a","\u062e\u0631\u062f\u0627\u062f","\u062a\u06cc\u0631","\u0645\u0631\u062f\u0627\u062f","\u0634\u0647\u0631\u06cc\u0648\u0631","\u0645\u0647\u0631","\u0622\u0628\u0627\u0646","\u0622\u0630\u0631","\u062f\u06cc","\u0628\u0647\u0645\u0646","\u0627\u0633\u0641\u0646\u062f"};

    /**
     * Seven entries; dayNumberOfWeek matches a name against these by exact string equality and
     * returns its index plus one.
     */
    public static final String persianWeekDays[] = {"\u0634\u0646\u0628\u0647" , "\u06cc\u06a9\u200c\u0634\u0646\u0628\u0647" , "\u062f\u0648\u0634\u0646\u0628\u0647" , "\u0633\u0647\u200c\u0634\u0646\u0628\u0647" ,"\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647" , "\u067e\u0646\u062c\u200c\u0634\u0646\u0628\u0647" , "\u062c\u0645\u0639\u0647"};

    /**
     * Reveals the views in view_ids one at a time, starting at index num. Each view is made
     * visible and given a 900 ms FadeInUp, and its end or cancel listener recurses with num+1.
     * Example with three ids and num 0: id0, id1 and id2 animate in turn, then the call with num 3
     * takes the first branch and reports "1". A null or empty id array sets v_length to -1, so any
     * num of -1 or more reports "1" at once without touching views.
     */
    public static void startShowViews(final View mainView, int num, final int[] view_ids, final fCallback end){
        // Stays true unless a view lookup, the animation setup or the success callback throws;
        // false routes to the fallback at the end.
        boolean no_error = true;
        int v_length = -1;
        if (view_ids!=null && view_ids.length>0){
            v_length = view_ids.length;
        }
        // The end of the chain: every id is set visible again and success is reported. The first
        // lookup that throws stops the loop, so later ids are left as they were.
        if (num>=v_length){
            for (int i=0;i<v_length;i++){
                try{
                    mainView.findViewById(view_ids[i]).setVisibility(View.VISIBLE);
                }catch (Exception e){
                    break;
                }
            }
            if (end!=null){
                try{
                    // If the callback itself throws, no_error turns false and the fallback below
                    // calls end a second time, with "0".
                    end.Return("1");
                }catch (Exception e){
                    no_error = false;
                }
            }
        }else {
            // The anonymous listener can only capture a final local, so the index is copied here.
            final int finalNum = num;
            try{
                mainView.findViewById(view_ids[finalNum]).setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .duration(900)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                startShowViews(mainView,finalNum+1,view_ids,end);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                // Cancel also advances the chain, so a cancelled animation does
                                // not leave the remaining views hidden or the callback uncalled.
                                startShowViews(mainView,finalNum+1,view_ids,end);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .playOn(mainView.findViewById(view_ids[finalNum]));
            }catch (Exception e){
                // For example, an id missing from mainView makes findViewById return null and
                // setVisibility throw, which lands here.
                no_error = false;
            }
        }
        // Fallback: every view is forced visible with errors ignored, and end receives "0". This
        // call is not guarded, so an exception from the callback propagates to the caller.
        if (!no_error){
            for (int i=0;i<v_length;i++){
                try{
                    mainView.findViewById(view_ids[i]).setVisibility(View.VISIBLE);
                }catch (Exception e){

                }
            }
            if (end!=null){
                end.Return("0");
            }
        }
    }

    /**
     * Runs as two phases through recursion. When view_Out is given, it slides out left over 500
     * ms, is set GONE, and the method calls itself with a null view_Out. That second call slides
     * view_In in from the right and calls end with "1" when the animation ends or is cancelled. A
     * null view_In in the second phase does nothing, and end is never called.
     */
    public static void slideShowViews(final View view_Out , final View view_In , final fCallback end){
        if (view_Out!=null){
            try{
                view_Out.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideOutLeft)
                        .duration(500)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                view_Out.setVisibility(View.GONE);
                                slideShowViews(null,view_In,end);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                view_Out.setVisibility(View.GONE);
                                slideShowViews(null,view_In,end);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .playOn(view_Out);
            }catch (Exception e){
                // If the slide-out cannot start, the final state is applied directly without
                // animation. view_In must not be null here.
                view_Out.setVisibility(View.GONE);
                view_In.setVisibility(View.VISIBLE);
                if (end!=null){
                    end.Return("1");
                }
            }
        }else {
            // Reached only with view_Out null, either from the recursive call or when the caller
            // has nothing to hide.
            try{
                if (view_In!=null){
                    view_In.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInRight)
                            .duration(500)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    view_In.setVisibility(View.VISIBLE);
                                    if (end!=null){
                                        end.Return("1");
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                    view_In.setVisibility(View.VISIBLE);
                                    if (end!=null){
                                        end.Return("1");
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            })
                            .playOn(view_In);
                }
            }catch (Exception e){
                if (view_Out!=null){
                    view_Out.setVisibility(View.GONE);
                }
                view_In.setVisibility(View.VISIBLE);
                if (end!=null){
                    end.Return("1");
                }
            }
        }
    }

    /**
     * Each call creates and starts its own named thread and posts the runnable to that thread's
     * looper. start() must come first, because getLooper returns null for a thread that is not
     * alive. The thread's looper is not quit by this method.
     */
    public static void executeOnBackground(String worker_name , Runnable runner){
        HandlerThread tr_h = new HandlerThread(worker_name);
        tr_h.start();
        (new Handler(tr_h.getLooper())).post(runner);
    }

    /**
     * printStackTrace writes into the StringWriter, so the returned text is the full trace,
     * including any "Caused by" sections.
     */
    public static String getStackTrace(final Exception ex) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * Reads versionName from the app's own package info. The NameNotFoundException case leaves the
     * initial empty string.
     */
    public static String getVersion(Context context) {
        String v = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            v = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return v;
    }

    /**
     * Removes duplicates while keeping the first occurrence and the original order. An empty
     * string is used as the "removed" marker, so empty entries in the input are dropped as well.
     * The input array is overwritten in place. Example: {"a","b","a",""} becomes {"a","b"} and
     * leaves the input as {"a","b","",""}.
     */
    public static String[] cleanList(String[] list1){
        for (int i=0;i<list1.length;i++){
            if (!list1[i].equals("")){
                for (int j=i+1;j<list1.length;j++){
                    if (list1[i].equals(list1[j])){
                        list1[j] = "";
                    }
                }
            }
        }
        // Counts the markers so the result array can be sized exactly before the copy.
        int x1 = 0;
        for (int i=0;i<list1.length;i++){
            if (list1[i].equals("")){
                x1++;
            }
        }
        int c = 0;
        String[] new_list = new String[list1.length-x1];
        for (int i=0;i<list1.length;i++){
            if (!list1[i].equals("")){
                new_list[c] = list1[i];
                c++;
            }
        }
        return new_list;
    }

    /**
     * JSONArray version of the same dedupe. Duplicates in list1 are overwritten with "" in place,
     * and a new array holds the survivors. Any failing read, such as getString on a JSON null,
     * makes the whole result null rather than partial.
     */
    public static JSONArray cleanList(JSONArray list1){
        JSONArray new_list = null;
        try{
            for (int i=0;i<list1.length();i++){
                if (!list1.getString(i).equals("")){
                    for (int j=i+1;j<list1.length();j++){
                        if (list1.getString(i).equals(list1.getString(j))){
                            list1.put(j,"");
                        }
                    }
                }
            }
            new_list = new JSONArray();
            for (int i=0;i<list1.length();i++){
                if (!list1.getString(i).equals("")){
                    new_list.put(list1.getString(i));
                }
            }
        }catch (Exception e){
            new_list = null;
        }
        return new_list;
    }

    /**
     * Parses a JSON array of arrays and keeps at most count strings from each inner array. Example
     * with count 2: [["a","b","c"],["d"]] gives [{"a","b"},{"d"}]. Any parse error, including a
     * non-array element, returns null rather than an empty list.
     */
    public static ArrayList<String[]> getArrListFromStr(String val , int count){
        ArrayList<String[]> ach_list = new ArrayList<>();
        try{
            JSONArray nachJson = new JSONArray(val);
            for (int i=0;i<nachJson.length();i++){
                JSONArray ach_item = nachJson.getJSONArray(i);
                int c = count;
                if (ach_item.length()>count){
                    c = count;
                }else {
                    c = ach_item.length();
                }
                String[] str_list = new String[c];
                for (int j=0;j<c;j++){
                    str_list[j] = ach_item.getString(j);
                }
                ach_list.add(str_list);
            }
        }catch (Exception e){
            ach_list = null;
        }
        return ach_list;
    }

    /**
     * Inverse of getArrListFromStr: each String[] becomes an inner JSON array, in list order. Any
     * exception, such as a null list or a null row, yields "".
     */
    public static String getStrFromArrayList2D(ArrayList<String[]> arr){
        String s = "";
        try{
            JSONArray _user = new JSONArray();
            for (int i=0;i<arr.size();i++){
                JSONArray _userItem = new JSONArray();
                for (int j=0;j<arr.get(i).length;j++){
                    _userItem.put(arr.get(i)[j]);
                }
                _user.put(_userItem);
            }
            s = _user.toString();
        }catch (Exception e){s = "";}
        return s;
    }

    /**
     * Flat counterpart: a JSON array string becomes a String[] with each element read through
     * getString. Malformed input returns null.
     */
    public static String[] getArrListFromStr(String val){
        String[] ach_list = null;
        try{
            JSONArray nachJson = new JSONArray(val);
            ach_list = new String[nachJson.length()];
            for (int i=0;i<nachJson.length();i++){
                ach_list[i] = nachJson.getString(i);
            }
        }catch (Exception e){
            ach_list = null;
        }
        return ach_list;
    }

    /**
     * Serialises a flat array to its JSON text. A null array throws inside the try and yields "".
     */
    public static String getStrFromArrayList(String[] arr){
        String s = "";
        try{
            JSONArray _user = new JSONArray();
            for (int i=0;i<arr.length;i++){
                _user.put(arr[i]);
            }
            s = _user.toString();
        }catch (Exception e){s = "";}
        return s;
    }

    /**
     * Picks size characters uniformly from the 62-character alphabet with a fresh
     * java.util.Random. A size of zero or less returns "".
     */
    public static String generateCode(int size){
        String str = "0123456789zxcvbnmasdfghjklqwertyuiopZXCVBNMASDFGHJKLQWERTYUIOP";
        Random rand = new Random();
        String res = "";
        for (int i=0;i<size;i++) {
            int r = rand.nextInt(str.length());
            res+= str.charAt(r);
        }
        return res;
    }

    /**
     * Builds a 4-character code and recurses until the result is none of the four rejected strings
     * listed.
     */
    public static String CreateScode(){
        String res = generateCode(4);
        if (res.equals("w000") || res.equals("r000") || res.equals("e000") || res.equals("tttt")){
            res = CreateScode();
        }
        return res;
    }

    /**
     * Collects the permissions not yet granted and requests all of them in one dialog with request
     * code 123, which the activity's onRequestPermissionsResult receives. The return value says
     * only whether everything was already granted, not what the user answers. A null list returns
     * true.
     */
    public static boolean checkPermissions(Activity act , String[] permissions){
        boolean permission_p = true;
        if (permissions != null){
            ArrayList<String> permission_arr = new ArrayList<>();
            for (int i=0;i<permissions.length;i++){
                if (ContextCompat.checkSelfPermission(act.getBaseContext(),permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permission_arr.add(permissions[i]);
                }
            }
            if (permission_arr.size() > 0){
                String[] p_arr = new String[permission_arr.size()];
                for (int i=0;i<permission_arr.size();i++){
                    p_arr[i] = permission_arr.get(i);
                }
                ActivityCompat.requestPermissions(act,p_arr, 123);
                permission_p = false;
            }
        }
        return permission_p;
    }

    public static boolean hasPermissions(Context ctx , String permissions) {
        if (ContextCompat.checkSelfPermission(ctx, permissions) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the first match found spans the whole sample, from index 0 to
     * sample.length(). Example: pattern \d+ on "123" is true, but on "12a" the match ends at 2 and
     * the result is false. If the pattern fails to compile or matching throws, plain string
     * equality decides instead.
     */
    public static boolean check_full_pattern(String sample , String pattern){
        boolean find = true;
        try{
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(sample);
            if (m.find()) {
                if (m.start() == 0 && m.end() == sample.length()){
                    find = true;
                }else {
                    find = false;
                }
            }else{
                find = false;
            }
        }catch (Exception e){
            if (pattern.equals(sample)){
                find = true;
            }else {
                find = false;
            }
        }
        return find;
    }

    /**
     * Drops everything from the first '.' and inserts a comma every three characters from the
     * right. Example: "1234567.89" becomes "1234567", then a comma goes in at 4 and at 1, giving
     * "1,234,567".
     */
    public static String getMoneyFromInt(String st) {
        String s = st;
        int index = s.indexOf(".");
        if (index > -1) {
            s = s.substring(0, index);
        }
        StringBuilder str = new StringBuilder(s);
        for (int i = str.length() - 3; i > 0; i -= 3) {
            str.insert(i, ',');
        }
        return str.toString();
    }

    /**
     * Context.getColor exists from API 23 (M); older devices use the Resources lookup instead.
     */
    public static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Strips the input to digits and parses it as a long. When setting[2] is "0" the value is
     * kept; otherwise the last digit is dropped. Example: "12,345" becomes 12345, then 1234. If
     * the settings cannot be loaded, an analytics event is sent and the division applies.
     * Non-empty input with no digits gives an empty string from getIntFromMoney, and Long.valueOf
     * throws.
     */
    public static String getTomanFromRial(String st, Context ctx){
        String s = st;
        String[] setting = nKeyStore.load_AppSetting(ctx);
        long d = Long.valueOf(getIntFromMoney(s));
        if (setting!=null && setting.length>=2){
            if (setting[2].equals("0")){
                s = String.valueOf(d);
            }else {
                s = String.valueOf((d-((d%10)))/10);
            }
        }else{
            AnalyzaAPP.getDefaultTracker(ctx).send(new HitBuilders.EventBuilder().setCategory("ncUtils").setAction("Toman-Rial Get Setting Failed!").build());
            s = String.valueOf((d-((d%10)))/10);
        }
        return s;
    }

    /**
     * Uses the same setting[2] test as getTomanFromRial, so the label matches how amounts are
     * converted. A missing setting falls back to the toman label.
     */
    public static String getCurrencyTitle(Context ctx){
        String s = "";
        String[] setting = nKeyStore.load_AppSetting(ctx);
        if (setting!=null && setting.length>=2){
            if (setting[2].equals("0")){
                s = ctx.getString(R.string.rial);
            }else {
                s = ctx.getString(R.string.toman);
            }
        }else{
            s = ctx.getString(R.string.toman);
        }
        return s;
    }

    /**
     * Inverse of getTomanFromRial. The digits are multiplied by 10 unless setting[2] is "0", and a
     * missing setting also multiplies. Example: "1,234" gives "12340".
     */
    public static String getRialFromToman(String st, Context ctx){
        String s = st;
        String[] setting = nKeyStore.load_AppSetting(ctx);
        if (setting!=null && setting.length>=2){
            if (setting[2].equals("0")){
                s = String.valueOf(Long.valueOf(getIntFromMoney(s)));
            }else {
                s = String.valueOf(Long.valueOf(getIntFromMoney(s))*10);
            }
        }else{
            s = String.valueOf(Long.valueOf(getIntFromMoney(s))*10);
        }
        return s;
    }

    /**
     * Returns {mode, main id, sequence}, or null when the prefix or the "-tspsq" marker is absent.
     * The mode is 0 when the character after the marker is 'c' and 1 for any other character.
     * Example: a 16-char prefix + "-tspidc42-tspsq3" is 32 characters; "-tspsq" is found at 25, so
     * the id is "42" and the sequence is "3", giving {0,42,3}. Non-numeric id or sequence text
     * throws NumberFormatException to the caller.
     */
    public static int[] getTransSplitData(String tr_maintex){
        int[] splitData = null;
        // expects 16 random chars, "-tspid", a mode char, the main id, "-tspsq" and the sequence
        if (tr_maintex.length()>28 && tr_maintex.substring(16,22).equals("-tspid")){
            int index = tr_maintex.indexOf("-tspsq",22);
            if (index >= 0){
                int i = 1;
                if (tr_maintex.charAt(22) == 'c'){
                    i = 0;
                }
                int main_id = Integer.valueOf(tr_maintex.substring(23,index));
                int squence = Integer.valueOf(tr_maintex.substring(index+6));
                splitData = new int[3];
                splitData[0] = i;
                splitData[1] = main_id;
                splitData[2] = squence;
            }
        }
        return splitData;
    }

    /**
     * The mode text is inserted as given, but getTransSplitData reads exactly one character at
     * that position. A round trip therefore needs a one-character mode.
     */
    public static String generateTransSplitData(String ncs_mode, int tr_mainid, int squence){
        return generateCode(16)+"-tspid"+ncs_mode+String.valueOf(tr_mainid)+"-tspsq"+String.valueOf(squence);
    }

    /**
     * Removes every character that is not an ASCII digit. The index steps back after each removal
     * because the following characters shift left. Example: "1,250 T" gives "1250". Signs and
     * decimal points are removed too, so "-12.5" becomes "125". Only an empty input becomes "0".
     */
    public static String getIntFromMoney(String st) {
        StringBuilder str = new StringBuilder(st);
        for (int i = 0; i < str.length(); i++) {
            if (!isNumber(str.charAt(i))) {
                str.replace(i, i + 1, "");
                i--;
            }
        }
        if (st.equals("")) {
            str.append("0");
        }
        return str.toString();
    }

    /**
     * Only the ASCII characters '0' through '9' count; other digit scripts return false.
     */
    public static boolean isNumber(char c) {
        boolean res = false;
        char[] Numbers = {'0','1','2','3','4','5','6','7','8','9'};
        for (int i=0;i<10;i++){
            if (c==Numbers[i]){
                res=true;
                break;
            }
        }
        return res;
    }

    /**
     * True only for a non-empty string made entirely of ASCII digits.
     */
    public static boolean isNumber(String c){
        boolean res = true;
        if (c.length() != 0){
            for (int i=0;i<c.length();i++){
                if (!isNumber(c.charAt(i))){
                    res = false;
                    break;
                }
            }
        }else {
            res = false;
        }
        return res;
    }

    /**
     * Replaces each ASCII digit with '1' and keeps every other character, so "12:30" becomes
     * "11:11". Empty input returns "".
     */
    public static String turnNumbersTo1(String text){
        String r = "";
        char[] r_char = text.toCharArray();
        if (text.length() != 0){
            for (int i=0;i<text.length();i++){
                if (isNumber(text.charAt(i))){
                    r_char[i] = '1';
                }
            }
            r = String.valueOf(r_char);
        }
        return r;
    }

    /**
     * Counts '<' and '>' characters. With exactly one, the text is split around it and the
     * delimiter is dropped, so "food>lunch" gives {"food","lunch"}. With none or several, the
     * whole string is the single element. Strings of length 0 or 1 return null.
     */
    public static String[] getTagElements(String tag){
        String[] res = null;
        int counter = 0;
        int index = -1;
        for (int i=0;i<tag.length();i++){
            if (tag.charAt(i) == '>' || tag.charAt(i) == '<'){
                counter++;
                index = i;
            }
        }
        if (tag.length()>1){
            if (counter == 1){
                res = new String[]{tag.substring(0, index),tag.substring(index+1)};
            }else {
                res = new String[]{tag};
            }
        }
        return res;
    }

    public static int[] getDateShamsi(Calendar date){
        // Calendar months are 0-based, so one is added. MiladiToShamsi takes month, day, year in
        // that order.
        sPersianCalender.SHAMSIDATE pc = sPersianCalender.MiladiToShamsi(date.get(Calendar.MONTH)+1,date.get(Calendar.DAY_OF_MONTH),date.get(Calendar.YEAR));
        return new int[]{pc.iYear,pc.iMonth,pc.iDay};
    }

    /**
     * Parses a Gregorian "y/m/d" string and formats the Shamsi result without zero-padding.
     * Unparseable input gives "". getDayParts adds 1300 to years below 100 before conversion.
     */
    public static String getDateShamsi(String date){
        int[] date_part = getDayParts(date);
        if (date_part == null){
            return "";
        }else {
            sPersianCalender.SHAMSIDATE pc = sPersianCalender.MiladiToShamsi(date_part[1],date_part[2],date_part[0]);
            return String.valueOf(pc.iYear)+"/"+String.valueOf(pc.iMonth)+"/"+String.valueOf(pc.iDay);
        }
    }

    /**
     * Returns {hour, minute} from text with one or two dividers; a seconds field is ignored.
     * Example: "09:45:30" with ':' gives {9,45}. Any other divider count, a leading divider, an
     * empty field such as "9:" or non-numeric parts give null. Values are not range-checked, so
     * "99:99" gives {99,99}.
     */
    public static int[] getTimeParts(String time , char divider){
        int[] t = null;
        int dividerCount = 0;
        for (int j=0;j<time.length();j++){
            if (time.charAt(j) == divider){
                dividerCount++;
            }
        }
        if (dividerCount == 1){
            int index_hour = -1;
            for (int i=0;i<time.length();i++){
                if (time.charAt(i) == divider){
                    if (index_hour != -1){
                        break;
                    }else {
                        index_hour = i;
                    }
                }
            }
            if (index_hour > 0){
                try {
                    int hour = Integer.valueOf(time.substring(0,index_hour));
                    int minute = Integer.valueOf(time.substring(index_hour+1));
                    t = new int[]{hour,minute};
                }catch(Exception e){
                    t = null;
                }
            }else {
                t = null;
            }
        }else if (dividerCount == 2){
            int index_hour = -1;
            int index_minute = -1;
            for (int i=0;i<time.length();i++){
                if (time.charAt(i) == divider){
                    if (index_hour != -1){
                        break;
                    }else {
                        index_hour = i;
                    }
                }
            }
            for (int i=index_hour+1;i<time.length();i++){
                if (time.charAt(i) == divider){
                    if (index_minute != -1){
                        break;
                    }else {
                        index_minute = i;
                    }
                }
            }
            // index_minute stays -1 unless a second divider follows the first, and index_hour must
            // be past the first character.
            if (index_hour>0 && index_minute > 0 && index_minute>index_hour){
                try {
                    int hour = Integer.valueOf(time.substring(0,index_hour));
                    int minute = Integer.valueOf(time.substring(index_hour+1,index_minute));
                    t = new int[]{hour,minute};
                }catch(Exception e){
                    t = null;
                }
            }else {
                t = null;
            }
        }else {
            t = null;
        }
        return t;
    }

    /**
     * After getDayParts, years over 100 are reduced modulo 100, and month and day are written
     * unpadded. Example: "1402/07/05" gives "2/7/5". A two-digit year such as "02/5/7" first
     * becomes 1302 and then 2. Unparseable text is returned unchanged.
     */
    public static String collapseDate(String shamsiDate){
        int[] date_part = getDayParts(shamsiDate);
        if (date_part!=null){
            if (date_part[0]>100){
                date_part[0]%=100;
            }
            shamsiDate = String.valueOf(date_part[0])+"/"+String.valueOf(date_part[1])+"/"+String.valueOf(date_part[2]);
        }
        return shamsiDate;
    }

    public static String getCurrentDateShamsiString(){
        Calendar c = Calendar.getInstance();
        sPersianCalender.SHAMSIDATE pc = sPersianCalender.MiladiToShamsi(c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.YEAR));
        // cleanDate zero-pads month and day, for example "1402/07/05".
        return cleanDate(new String(pc.iYear+"/"+pc.iMonth+"/"+pc.iDay));
    }

    public static int[] getCurrentDateShamsi(){
        Calendar c = Calendar.getInstance();
        sPersianCalender.SHAMSIDATE pc = sPersianCalender.MiladiToShamsi(c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.YEAR));
        return new int[]{pc.iYear,pc.iMonth,pc.iDay};
    }

    /**
     * Hour on the 24-hour clock, then minute, from the device's default time zone.
     */
    public static int[] getCurrentTime(){
        int[] time = new int[2];
        time[0] = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        time[1] = Calendar.getInstance().get(Calendar.MINUTE);
        return time;
    }

    /**
     * On day 1, the previous month is given 31 days when it is 1 to 6 and 30 when it is 7 to 11,
     * and month 1 rolls back to month 12 day 29 of the previous year. Examples: {1402,7,1} gives
     * {1402,6,31}, {1402,8,1} gives {1402,7,30}, and {1403,1,1} gives {1402,12,29}.
     */
    public static int[] getYesterdayShamsi(){
        int[] today = getCurrentDateShamsi();
        int[] yesterday = null;
        if (today[2]>1){
            yesterday = new int[]{today[0],today[1],today[2]-1};
        }else if(today[1]>1) {
            if (today[1] > 7){
                yesterday = new int[]{today[0],today[1]-1,30};
            }else {
                yesterday = new int[]{today[0],today[1]-1,31};
            }
        }else {
            yesterday = new int[]{today[0]-1,12,29};
        }
        return yesterday;
    }

    /**
     * Returns 2 for today, 1 for yesterday, 0 for any other date, and -1 when the text cannot be
     * parsed or an exception occurs. Comparison is on the parsed numbers, so "1402/7/5" and
     * "1402/07/05" match alike.
     */
    public static int isTodayOrYesterday(String day){
        int today_yes = -1;
        try{
            int[] dayC = getDayParts(day);
            if (dayC!=null){
                int[] today = getCurrentDateShamsi();
                int[] yesterday = getYesterdayShamsi();
                if (today[0]==dayC[0] && today[1]==dayC[1] && today[2]==dayC[2]){
                    today_yes = 2;
                }else if(yesterday[0]==dayC[0] && yesterday[1]==dayC[1] && yesterday[2]==dayC[2]){
                    today_yes = 1;
                }else {
                    today_yes = 0;
                }
            }
        }catch (Exception e){
            today_yes = -1;
        }
        return today_yes;
    }

    /**
     * Replaces the day with 01 and pads the result, so "1402/7/15" gives "1402/07/01". Unparseable
     * input falls back to the current Shamsi month. null is returned only if that fallback also
     * fails to parse.
     */
    public static String getFirstDayOfTheMonth(String date){
        String firstDay = null;
        if (getDayParts(date)!=null){
            int[] dateParts = getDayParts(date);
            firstDay = cleanDate(String.valueOf(dateParts[0])+"/"+String.valueOf(dateParts[1])+"/"+"01");
        }else {
            if (getDayParts(getCurrentDateShamsiString())!=null){
                int[] dateParts = getDayParts(getCurrentDateShamsiString());
                firstDay = cleanDate(String.valueOf(dateParts[0])+"/"+String.valueOf(dateParts[1])+"/"+"01");
            }else {
                firstDay = null;
            }
        }
        return firstDay;
    }

    /**
     * Takes the first day of the month from getFirstDayOfTheMonth and passes it, with 1, to
     * reportUtils.getPreviousDate. That result is returned, or null when either step yields null.
     */
    public static String getLastDateOfLastManth(String date){
        String lastDate = null;
        if (!(getFirstDayOfTheMonth(date)==null) && !((reportUtils.getPreviousDate(getFirstDayOfTheMonth(date),1))==null)){
            lastDate = reportUtils.getPreviousDate(getFirstDayOfTheMonth(date),1);
        }
        return lastDate;
    }

    /**
     * Compares year, then month, then day, and equal dates also return true. Example: "1402/7/1"
     * against "1402/06/31" is true because month 7 is greater than 6. An unparseable date1 returns
     * false; an unparseable date2 alone returns true.
     */
    public static boolean isD1BiggerThanD2(String date1, String date2){
        boolean bigger = true;
        int[] idate1 = ncUtils.getDayParts(ncUtils.cleanDate(date1));
        int[] idate2 = ncUtils.getDayParts(ncUtils.cleanDate(date2));
        if (idate1 == null && idate2 == null){
            bigger = false;
        }else if (idate1 == null && idate2 != null){
            bigger = false;
        }else if (idate1 != null && idate2 == null){
            bigger = true;
        }else {
            if (idate1[0] > idate2[0]){
                bigger = true;
            }else if(idate1[0] < idate2[0]){
                bigger = false;
            }else {
                if (idate1[1] > idate2[1]){
                    bigger = true;
                }else if (idate1[1] < idate2[1]){
                    bigger = false;
                }else {
                    if (idate1[2] > idate2[2]){
                        bigger = true;
                    }else if (idate1[2] < idate2[2]){
                        bigger = false;
                    }else {
                        bigger = true;
                    }
                }
            }
        }
        return bigger;
    }

    /**
     * Approximate day count between two Shamsi dates, using 365.25 days per year, truncated per
     * date. An unparseable date makes getDayParts return null, and indexing it throws.
     * Months 1-6 count from m*31, so month 7 day 1 (187+30+1) is the day after month 6 day 31.
     */
    public static int periodBetweenToDates(String date1, String date2){
        int ndate1 = 0;
        int ndate2 = 0;
        int[] idate1 = getDayParts(date1);
        int[] idate2 = getDayParts(date2);
        int period = 0;

        if(idate1[1]>6){
            ndate1 = (int)(idate1[0]*365.25)+187+(idate1[1]-6)*30+idate1[2];
        }else {
            ndate1 = (int)(idate1[0]*365.25)+idate1[1]*31+idate1[2];
        }

        if(idate2[1]>6){
            ndate2 = (int)(idate2[0]*365.25)+187+(idate2[1]-6)*30+idate2[2];
        }else {
            ndate2 = (int)(idate2[0]*365.25)+idate2[1]*31+idate2[2];
        }

        // The absolute difference makes the argument order irrelevant. Example: "1402/1/10" gives
        // 512080+31+10 = 512121 and "1402/2/5" gives 512080+62+5 = 512147, a period of 26.
        period = Math.abs(ndate1-ndate2);
        return period;
    }

    /**
     * Splits at the first two '/' characters and parses year, month and day, with no range checks.
     * Years below 100 get 1300 added, so "02/5/7" gives {1302,5,7}. A third '/' stays inside the
     * day text and fails to parse, so "1402/7/15/x" gives null. A leading '/' or a missing second
     * '/' also gives null.
     */
    public static int[] getDayParts(String date){
        int[] d = null;
        int index_year = -1;
        int index_month = -1;
        for (int i = 0; i < date.length(); i++) {
            if (date.charAt(i) == '/') {
                if (index_year == -1) {
                    index_year = i;
                } else if (index_month == -1) {
                    index_month = i;
                } else {
                    break;
                }
            }
        }
        if (index_year > 0 && index_month > index_year) {
            try {
                int y = Integer.valueOf(date.substring(0, index_year));
                int m = Integer.valueOf(date.substring(index_year + 1, index_month));
                int dd = Integer.valueOf(date.substring(index_month + 1));
                if (y<100){
                    y+=1300;
                }
                d = new int[]{y, m, dd};
            }catch (Exception e){
                d = null;
            }
        }
        return d;
    }

    /**
     * Any text not among persianWeekDays returns 1, the same as the first entry. This includes the
     * "" that dayOFweek gives for unparseable dates.
     */
    public static int dayNumberOfWeek(String dayOfWeek){
        int num = 1;
        if (dayOfWeek.equals(persianWeekDays[0])){
            num = 1;
        }else if (dayOfWeek.equals(persianWeekDays[1])){
            num = 2;
        }else if(dayOfWeek.equals(persianWeekDays[2])){
            num = 3;
        }else if(dayOfWeek.equals(persianWeekDays[3])){
            num = 4;
        }else if(dayOfWeek.equals(persianWeekDays[4])){
            num = 5;
        }else if(dayOfWeek.equals(persianWeekDays[5])){
            num = 6;
        }else if(dayOfWeek.equals(persianWeekDays[6])){
            num = 7;
        }
        return num;
    }

    /**
     * Converts the date to the library's weekday name first, so the number depends on that name
     * matching persianWeekDays exactly.
     */
    public static int dayOfWeek(String day){
        return dayNumberOfWeek(dayOFweek(day));
    }

    /**
     * w is the weekday number dayOfWeek gives for "year/01/00". The day of the year counts 31 days
     * for months 1 to 6 and 30 days after day 186. With w equal to 1 the week is the day number
     * divided by 7, so days 1 to 6 give 0. Otherwise the first 8-w days form week 1. Example with
     * w 3: days 1 to 5 give week 1, and day 12 gives (12-5)/7+1 = 2. The double ~ leaves the int
     * unchanged, since integer division already truncates.
     */
    public static int weekOfYear(String day){
        int weekYear = -1;
        int[] s = ncUtils.getDayParts(day);
        if (s != null) {
            int firstDayOfYearWeekDay = ncUtils.dayOfWeek(ncUtils.cleanDate(String.valueOf(s[0])+"/01/00"));
            int dateNumbers = 0;
            if(s[1]>6){
                dateNumbers = (s[1]-7)*30+186+s[2];
            }else {
                dateNumbers = (s[1]-1)*31+s[2];
            }
            if (firstDayOfYearWeekDay == 1){
                weekYear = ~~(dateNumbers/7);
            }else {
                if (dateNumbers > (7-firstDayOfYearWeekDay+1)){
                    weekYear = ~~((dateNumbers-(7-firstDayOfYearWeekDay+1))/7)+1;
                }else {
                    weekYear = 1;
                }
            }
        }
        return weekYear;
    }

    /**
     * Sets the parsed date on a com.sahandrc.calendar.PersianCalendar and returns its getWeekYear
     * value, or -1 when the text does not parse.
     */
    public static int weekOfYear2(String day){
        int weekYear = -1;
        int[] s = ncUtils.getDayParts(day);
        if (s != null) {
            com.sahandrc.calendar.PersianCalendar ps = new com.sahandrc.calendar.PersianCalendar();
            ps.setPersianDate(s[0],s[1],s[2]);
            weekYear = ps.getWeekYear();
        }
        return weekYear;
    }

    /**
     * Months 1-3, 4-6, 7-9 and 10-12 map to 1 through 4, and any other month number gives -1.
     * Unparseable text makes getDayParts return null, and the index throws NullPointerException.
     */
    public static int seasonOfYear(String date){
        int seasonOfYear = -1;
        int[] dateParts = getDayParts(date);
        if (dateParts[1]==1 || dateParts[1]==2 || dateParts[1]==3)
        {
            seasonOfYear = 1;
        }
        else if (dateParts[1]==4 || dateParts[1]==5 || dateParts[1]==6)
        {
            seasonOfYear = 2;
        }
        else if (dateParts[1]==7 || dateParts[1]==8 || dateParts[1]==9)
        {
            seasonOfYear = 3;
        }
        else if (dateParts[1]==10 || dateParts[1]==11 || dateParts[1]==12)
        {
            seasonOfYear = 4;
        }
        return seasonOfYear;
    }

    /**
     * The library's weekday name is passed through Html.fromHtml so that any markup or entities in
     * it come back as plain text. Unparseable text gives "".
     */
    public static String dayOFweek(String day){
        String persianDay = "";
        int[] s = ncUtils.getDayParts(day);
        if (s != null) {
            com.sahandrc.calendar.PersianCalendar ps = new com.sahandrc.calendar.PersianCalendar();
            ps.setPersianDate(s[0],s[1],s[2]);
            String DayOfWeek = ps.getPersianWeekDayName();
            persianDay = Html.fromHtml(DayOfWeek).toString();
        }
        return persianDay;
    }

    /**
     * Same lookup from {year, month, day} numbers; a null array gives "".
     */
    public static String dayOFweek(int[] s){
        String persianDay = "";
        if (s != null) {
            com.sahandrc.calendar.PersianCalendar ps = new com.sahandrc.calendar.PersianCalendar();
            ps.setPersianDate(s[0],s[1],s[2]);
            String DayOfWeek = ps.getPersianWeekDayName();
            persianDay = Html.fromHtml(DayOfWeek).toString();
        }
        return persianDay;
    }

    /**
     * Takes a 1-based month from the R.array.persian_month resource; anything outside 1 to 12
     * gives "".
     */
    public static String persianMonth(Context ctx , int month){
        String[] p_month = ctx.getResources().getStringArray(R.array.persian_month);
        if (month>0 && month<13){
            return p_month[month-1];
        }
        return "";
    }

    /**
     * Compares character by character and returns 1, -1 or 0. When one string is a prefix of the
     * other, the longer one is bigger. Example: "1402/07/01" against "1402/06/31" gives 1 at index
     * 6. This matches calendar order only for dates padded the way cleanDate pads them.
     */
    public static int isBiggerString(String d1 , String d2){
        int flag = 0;
        for(int i = 0;i < d1.length() && i < d2.length();i++){
            if (d1.charAt(i) > d2.charAt(i)){
                flag = 1;
                break;
            }else if (d1.charAt(i) < d2.charAt(i)) {
                flag = -1;
                break;
            }
        }
        if (flag == 0){
            if (d1.length() > d2.length()){
                flag = 1;
            }else if (d1.length() < d2.length()) {
                flag = -1;
            }
        }
        return flag;
    }

    /**
     * Margins are in pixels. Views whose layout params do not support margins are left untouched,
     * and requestLayout makes a change take effect.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Creates a new Typeface from the asset path in the VazirFontResourcePath string on every
     * call.
     */
    public static Typeface getMainFont(Context ctx){
        return Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.VazirFontResourcePath));
    }

    /**
     * font_mod 0 selects the light font, 2 the bold font, and any other value the regular one.
     * Every id listed must exist under view and be of the type cast to. A missing id throws
     * NullPointerException, and a wrong type throws ClassCastException.
     */
    public static void setUpFont(View view , int font_mod , int[] txt_id , int[] btn_id , int[] ed_id){
        Typeface t;
        if (font_mod == 0){
            t = Typeface.createFromAsset(view.getContext().getAssets(), view.getContext().getString(R.string.VazirLightResourcePath));
        }else if(font_mod == 2){
            t = Typeface.createFromAsset(view.getContext().getAssets(), view.getContext().getString(R.string.VazirBoldResourcePath));
        }else {
            t = Typeface.createFromAsset(view.getContext().getAssets(), view.getContext().getString(R.string.VazirFontResourcePath));
        }
        if (txt_id!=null){
            for (int i : txt_id){
                TextView tv = (TextView)view.findViewById(i);
                tv.setTypeface(t);
            }
        }
        if (btn_id!=null){
            for (int i : btn_id){
                Button btn = (Button) view.findViewById(i);
                btn.setTypeface(t);
            }
        }
        if (ed_id!=null){
            for (int i : ed_id){
                EditText ed = (EditText) view.findViewById(i);
                ed.setTypeface(t);
            }
        }
    }

    /**
     * Activity counterpart of the View version. Assets come from the application context, and the
     * ids are looked up in the activity's content.
     */
    public static void setUpFont(Activity view , int font_mod , int[] txt_id , int[] btn_id , int[] ed_id){
        Typeface t;
        if (font_mod == 0){
            t = Typeface.createFromAsset(view.getApplicationContext().getAssets(), view.getApplicationContext().getString(R.string.VazirLightResourcePath));
        }else if(font_mod == 2){
            t = Typeface.createFromAsset(view.getApplicationContext().getAssets(), view.getApplicationContext().getString(R.string.VazirBoldResourcePath));
        }else {
            t = Typeface.createFromAsset(view.getApplicationContext().getAssets(), view.getApplicationContext().getString(R.string.VazirFontResourcePath));
        }
        if (txt_id!=null){
            for (int i : txt_id){
                TextView tv = (TextView)view.findViewById(i);
                tv.setTypeface(t);
            }
        }
        if (btn_id!=null){
            for (int i : btn_id){
                Button btn = (Button) view.findViewById(i);
                btn.setTypeface(t);
            }
        }
        if (ed_id!=null){
            for (int i : ed_id){
                EditText ed = (EditText) view.findViewById(i);
                ed.setTypeface(t);
            }
        }
    }

    public static String AccPersianAdd(Context ctx , String acc_name){
        // The resource text and the name are joined with a single space.
        return ctx.getString(R.string.acc_persian)+" "+acc_name;
    }

    /**
     * Cuts the text to five characters, then zero-pads the hour and minute around the first ':'.
     * The padded form is kept only if both parts end up two characters long. Examples: "9:5" gives
     * "09:05", and "9:05:30" is cut to "9:05:" and returned as is, because the minute part is
     * three characters long.
     */
    public static String cleanClock(String clock){
        if (clock.length() > 5){
            clock = clock.substring(0,5);
        }
        int s_index = clock.indexOf(":");
        if (s_index > 0){
            String h = clock.substring(0,s_index);
            String m = clock.substring(s_index+1);
            if (h.length()== 1){
                h = "0"+h;
            }
            if (m.length() == 1){
                m = "0"+m;
            }
            if (h.length() == 2 && m.length() == 2){
                clock = h+":"+m;
            }
        }
        return clock;
    }

    /**
     * Zero-pads month and day to two digits, while the year keeps its parsed value. "2/3/4"
     * therefore gives "1302/03/04". Unparseable text is returned unchanged.
     */
    public static String cleanDate(String date){
        int[] dd  = getDayParts(date);
        if (dd!=null){
            String y = String.valueOf(dd[0]);
            String m = String.valueOf(dd[1]);
            String d = String.valueOf(dd[2]);
            if (m.length()==1){
                m="0"+m;
            }
            if (d.length()==1){
                d="0"+d;
            }
            date = y+"/"+m+"/"+d;
        }
        return date;
    }

    public static void mySnackBar(View v , String message){
        Snackbar mSnackBar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
        // R.id.snackbar_text is the message view inside the design library's Snackbar layout; it
        // is centred and set to the main font before showing.
        TextView mainTextView = (TextView)(mSnackBar.getView()).findViewById(R.id.snackbar_text);
        mainTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mainTextView.setTypeface(Typeface.createFromAsset(v.getContext().getAssets(), v.getContext().getString(R.string.VazirFontResourcePath)));
        mainTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mSnackBar.show();
    }

    public static void ShowLittleMessageLongTextView(Context context , String message){
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // The offsets are halves and thirds of the toast's default offsets. The default view is
        // then replaced by a TextView with the app's light font and a dark background.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 3);
        TextView v = new TextView(context);
        v.setBackgroundResource(R.color.colorFontDark);
        // An alpha of 100 out of 255 draws the text partly transparent.
        v.setTextColor(Color.argb(100,249,247,246));
        v.setTextSize(15);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.VazirLightResourcePath));
        v.setTypeface(typeface);

        v.setPadding(10,10,10,10);
        v.setText(message);
        toast.setView(v);
        toast.show();
    }

    public static void ShowLittleMessageLong(Context context , String s){
        Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * True when Long.valueOf accepts the text, so a leading sign is allowed but "12.0" and values
     * beyond the long range are not. null also returns false, because Long.valueOf throws
     * NumberFormatException for it.
     */
    public static boolean isLongable(String num){
        boolean isLong = true;
        try{
            Long.valueOf(num);
        }catch (Exception e){
            isLong = false;
        }
        return isLong;
    }

    public static int tagIconResourceRslvr(String tagIconString){
        // Names are matched case-sensitively against the eleven listed tags; an unknown name
        // returns -1, which is not a drawable id.
        int icon = -1;
        if (tagIconString.equals("bill")){
            icon = R.drawable.ic_tag_bill;
        }else if (tagIconString.equals("clothes")){
            icon = R.drawable.ic_tag_clothes;
        }else if (tagIconString.equals("education")){
            icon = R.drawable.ic_tag_education;
        }else if (tagIconString.equals("entertainment")){
            icon = R.drawable.ic_tag_entertainment;
        }else if (tagIconString.equals("food")){
            icon = R.drawable.ic_tag_food;
        }else if (tagIconString.equals("health")){
            icon = R.drawable.ic_tag_health;
        }else if (tagIconString.equals("home")){
            icon = R.drawable.ic_tag_home;
        }else if (tagIconString.equals("others")){
            icon = R.drawable.ic_tag_others;
        }else if (tagIconString.equals("shopping")){
            icon = R.drawable.ic_tag_shopping;
        }else if (tagIconString.equals("transport")){
            icon = R.drawable.ic_tag_transport;
        }else if (tagIconString.equals("travel")){
            icon = R.drawable.ic_tag_travel;
        }
        return icon;
    }

    /**
     * Converts the location's fix time into a Shamsi date and hour/minute, and builds a day number
     * for both that and the given date. Months 1 to 6 contribute (m-1)*31 days and later months
     * 186+(m-7)*30. Each time of day is added as a fraction of 24 hours. The result is true when
     * the two values are within 10 minutes. date is {year, month, day} and time is {hour, minute}.
     */
    public static boolean isDateTimeValidWithLastProviderLocationToSaveLocation(int[] date , int[] time , Location location){
        Calendar locDate = Calendar.getInstance();
        locDate.setTimeInMillis(location.getTime());
        int[] crDate = getDateShamsi(locDate);
        int[] crTime = {locDate.get(Calendar.HOUR_OF_DAY), locDate.get(Calendar.MINUTE)};
        float crdatetime = 0;
        if(crDate[1]>6){
            crdatetime = (int)(crDate[0]*365.25)+186+(crDate[1]-7)*30+crDate[2];
        }else {
            crdatetime = (int)(crDate[0]*365.25)+(crDate[1]-1)*31+crDate[2];
        }
        float inputdatetime = 0;
        if(date[1]>6){
            inputdatetime = (int)(date[0]*365.25)+186+(date[1]-7)*30+date[2];
        }else {
            inputdatetime = (int)(date[0]*365.25)+(date[1]-1)*31+date[2];
        }
        crdatetime += (crTime[0] + (crTime[1]/60f)) / 24f;
        inputdatetime += (time[0] + (time[1]/60f)) / 24f;
        float diff = (crdatetime>inputdatetime) ? (crdatetime-inputdatetime) : (inputdatetime-crdatetime);
        float borderTime = (1f/144f);//10 min
        return (diff)<=(borderTime);
    }

    /**
     * Same day-number and fraction scheme as the location check, but the reference is the device's
     * current Shamsi date and time, and the window is 15 minutes.
     */
    public static boolean isDateTimeValidToSaveLocation(int[] date , int[] time){
        int[] crDate = getCurrentDateShamsi();
        int[] crTime = getCurrentTime();
        float crdatetime = 0;
        if(crDate[1]>6){
            crdatetime = (int)(crDate[0]*365.25)+186+(crDate[1]-7)*30+crDate[2];
        }else {
            crdatetime = (int)(crDate[0]*365.25)+(crDate[1]-1)*31+crDate[2];
        }
        float inputdatetime = 0;
        if(date[1]>6){
            inputdatetime = (int)(date[0]*365.25)+186+(date[1]-7)*30+date[2];
        }else {
            inputdatetime = (int)(date[0]*365.25)+(date[1]-1)*31+date[2];
        }
        crdatetime += (crTime[0] + (crTime[1]/60f)) / 24f;
        inputdatetime += (time[0] + (time[1]/60f)) / 24f;
        float diff = (crdatetime>inputdatetime) ? (crdatetime-inputdatetime) : (inputdatetime-crdatetime);
        float borderTime = (1f/96f);//15 min
        return (diff)<=(borderTime);
    }
}
