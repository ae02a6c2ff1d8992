/*
 * Pulls structured fields out of free-form SMS text: an account token, a direction marker, an
 * amount, a date, a clock time and a _mande_ value. pre_process normalizes digits and spacing and
 * splits the text into a token list. process_sms then tries six actions over levels 1 to 7, using
 * rules read from JSON by load_actions and regexes from load_patterns. Each found token is checked
 * and rewritten by a boxAnalyzer_ method and replaced by a placeholder such as "<__money__>",
 * which later rules can use as an anchor. The analysis state current_mode and P_DescController
 * lives in fields, and the character and month tables are static, so every instance shares them.
 */
package co.belrotro.nlengine;

import android.content.Context;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The digit tables and month-word tables are static, so constructing a second instance or calling
 * updateNLEngine rewrites them for every existing instance too.
 */
public class NLEngine {
	/**
	 * ASCII digits; isNumber compares against these ten, so only '0'..'9' count as digits after
	 * Clean_numbers has mapped the alternate forms.
	 */
	private static char[] Numbers = {'0','1','2','3','4','5','6','7','8','9'};
	/**
	 * Eleven entries: index k (0..9) is mapped to digit k, and index 10 is an extra character that
	 * Clean_numbers and getValidPersonalTel also map to '4'.
	 */
	private static char[] fa_Numbers;
	/**
	 * Second set of alternate digits with the same 11-slot layout; it is filled only by
	 * load_patterns from "fa_num2", so digit mapping throws until that load has succeeded, and
	 * m_analyzeSms then returns null.
	 */
	private static char[] fa_Numbers2;
	/**
	 * Row 0 holds words whose presence inside a token makes act_funchelper_type2 write "__V__";
	 * row 1 holds words that make it write "__B__".
	 */
	private static String[][] typeVB = {{"\u0648\u0627\u0631\u06cc\u0632","\u0648\u0627\u0631\u064a\u0632"},
										{"\u0628\u0631\u062f\u0627\u0634\u062a","\u06a9\u0627\u0631\u0645\u0632\u062f","\u062e\u0631\u06cc\u062f","\u062e\u0631\u064a\u062f","\u06a9\u0633\u0631\u0627\u0632","\u067e\u0631\u062f\u0627\u062e\u062a"}};


	/**
	 * Character classes for Clean_charSpace; the second string is the ASCII digits and the third
	 * the ASCII letters, and a space is inserted where a character of one class meets a character
	 * outside that class.
	 */
	private static String[] char_types = {"\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9","0123456789",
			"qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"};

	/**
	 * Characters next to which Clean_charSpace inserts no space, so tokens such as "12/05" or
	 * "1,500" stay joined.
	 */
	private static String sign_types = ",:@/\\+-*_()[]{}\u060c\u061b#%..;";
	/**
	 * Cleaning scans the first sign_chars_count entries; a digit that touches one of them is not
	 * split off from its neighbour.
	 */
	private static char[] sign_chars = {',',':','@','/','\\','+','-','*','_','(',')','[',']','{','}','\u060c','\u061b','#','%','.','.'};
	private static int sign_chars_count = 20;

	private Context context = null;

	/**
	 * Regex strings in file order; action rules refer to them by index written as text, and the
	 * code itself reads fixed indices 0 and 1 for plain amounts and 12 to 15 for amounts with a
	 * direction.
	 */
	private ArrayList<String> patterns_list;
	/**
	 * One level_list per action name, each holding that action's level_item rules; get_action_item
	 * searches it by name and level number.
	 */
	private ArrayList<level_list> action_list;

	/**
	 * Month-word strings, matched exactly against tokens in find_Day stage 2; patt_fhelper_1_id at
	 * the same index gives the month number as text.
	 */
	private static String[] patt_fhelper_1;
	private static int patt_fhelper_1_count;
	private static String[] patt_fhelper_1_id;


	/**
	 * Slot 0 is the exclusive upper bound for a month number and slot 1 the exclusive lower bound
	 * for a four-digit year; test mode accepts months 1..10 and years above 1110, main mode months
	 * 1..12 and years above 1380.
	 */
	private int[] test_mode = {11,1110};
	private int[] main_mode = {13,1380};
	private int[] current_mode = main_mode;
	/**
	 * Index of the literal p_desc entry matched by the latest check_PDesc call, or -1;
	 * boxAnalyzer_type reads its parity right after run_action.
	 */
	private int P_DescController = -1;

	public static int UPDATE_BANKINFO = 0;
	public static int UPDATE_WORKSHEET = 1;
	public static int UPDATE_PATTERNS = 2;

	public static Object ioSyncObj = new Object();


	/**
	 * The digit table is first filled from the resource array, so the instance has one before
	 * load_engine runs; load_patterns then overwrites it from the "fa_num" JSON array.
	 */
	public NLEngine(Context mContext) {
		context = mContext;
		// persian number characters
		String[] fa_array = context.getResources().getStringArray(R.array.fa_numbers);
		fa_Numbers = new char[11];
		for (int i = 0; i < 10; i++) {
			fa_Numbers[i] = fa_array[i].charAt(0);
		}
		fa_Numbers[10] = fa_array[10].charAt(0);
		load_engine();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Synchronized: an analysis keeps its state in fields (current_mode, P_DescController), and
	// ProcessSMSInbox's workers share one engine.
	public synchronized String[] AnalyzeSmsTestMode(String sms_n) {
		// The mode must be set before the shared analysis runs, because the date checks in
		// find_Day, DatePulish, find_day_parts and find_Day_BadFormat read current_mode.
		current_mode = test_mode;
		return m_analyzeSms(sms_n);
	}
	public synchronized String[] AnalyzeSms(String sms_n) {
		current_mode = main_mode;
		return m_analyzeSms(sms_n);
	}
	/**
	 * Runs process_sms and turns its result into the fixed 13-slot array; any exception along the
	 * way, including digit parsing failures inside the analyzers, ends in a null return.
	 */
	private String[] m_analyzeSms(String sms_n) {
		try {			// run engine
			proc_result p_result = process_sms(sms_n);

			// process result of engine
			if (p_result == null) {
				return null;
			}
			// An account, an amount and a direction are all required; missing time, date or
			// _mande_ still yields a result.
			if (p_result.acc.equals("") || p_result.money.equals("") || p_result.typeT.equals("")) {
				return null;
			}

			// Slots: 0 account, 1 direction code, 2 amount, 3 day, 4 month, 5 year, 6 clock, 7
			// _mande_, 9 the raw text; slots 8 and 10 to 12 stay null. For slot 1, "__B__" gives
			// "1", "__V__" gives "2", anything else "-1".
			String[] sms_content = new String[13];
			sms_content[0] = p_result.acc;
			sms_content[1] = (p_result.typeT.equals("__B__")) ? "1" : ((p_result.typeT.equals("__V__")) ? "2" : "-1");
			sms_content[2] = p_result.money;
			sms_content[6] = p_result.clock;
			if (sms_content[6] == null) {	sms_content[6] = "";	}
			sms_content[7] = p_result.mandeh;
			sms_content[9] = sms_n;

			// The stored date is in y/m/d form, and find_day_parts swaps it back: "1399/5/12"
			// parses as d=1399, m=5, y=12, is swapped because 12 <= 31 < 1399, and yields {12, 5,
			// 1399}.
			int[] date_p = find_day_parts(p_result.date);

			if (date_p != null) {
				sms_content[3] = String.valueOf(date_p[0]);
				// Day and month are padded to two digits, so 5 becomes "05"; the year is left as
				// is.
				if (sms_content[3].length() == 1) {sms_content[3] = "0" + sms_content[3];}
				sms_content[4] = String.valueOf(date_p[1]);
				if (sms_content[4].length() == 1) {sms_content[4] = "0" + sms_content[4];}
				sms_content[5] = String.valueOf(date_p[2]);
			} else {sms_content[3] = "";	sms_content[4] = "";	sms_content[5] = "";}

			return sms_content;
		} catch(Exception e) {return null;}
	}


	/**
	 * Normalizes a phone number to "98" followed by ten digits starting with 9, or returns "" when
	 * no accepted form fits.
	 */
	public String getValidPersonalTel(String tel) {
		StringBuilder mess = new StringBuilder(tel);
		// replace persian/arabic numbers with engish numbers
		for (int j = 0; j < mess.length(); j++) {
			for (int k = 0; k < 10; k++) {// 0123456789
				if (mess.charAt(j) == fa_Numbers[k] || mess.charAt(j) == fa_Numbers2[k]) {
					mess = mess.replace(j, j + 1, String.valueOf(k));		break;
				}
			}
			// Runs after the inner loop, so a character already turned into an ASCII digit no
			// longer matches and only the extra index-10 character becomes '4'.
			if (mess.charAt(j) == fa_Numbers[10] || mess.charAt(j) == fa_Numbers2[10]) {
				mess = mess.replace(j, j + 1, String.valueOf(4));
			}
		}
		String tel1 = mess.toString();
		// Accepted shapes: 10 chars starting with 9 get "98" prefixed; 11 chars starting "09" drop
		// the 0 and gain "98"; 12 chars starting "989" stay; 13 chars starting "+989" lose the
		// '+'. Other characters inside are not checked.
		if (tel1.length() == 10 && tel1.charAt(0) == '9') {
			tel1 = "98" + tel1;
		} else if (tel1.length() == 11 && tel1.substring(0, 2).equals("09")) {
			tel1 = "98" + tel1.substring(1);
		} else if (tel1.length() == 12 && tel1.substring(0, 3).equals("989")) {}
		else {
			if (tel1.length() == 13 && tel1.substring(0, 4).equals("+989")) {
				tel1 = tel1.substring(1);
			} else {
				tel1 = "";
			}
		}

		return tel1;
	}


	public static String getValidEmail(String email) {
		Pattern VALID_EMAIL_ADDRESS_REGEX =
				Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,8}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX .matcher(email);
		if(!matcher.find()) {
			return "";
		}
		return email;
	}

	public static boolean isNumber(char c) {
		for (int i = 0; i < 10; i++) {		if (c == Numbers[i]) {	return true;}	}
		return false;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	private static boolean isMinNLEversionNumber(String ver) {
		boolean z = false;
		if (ver.length() > 3) {
			String ver_number = ver.substring(0, ver.length() - 1);
			if (Float.valueOf(ver_number) >= 2.2F)  {
				z = true;
			}
		}

		return z;
	}

	/**
	 * Uses the bank info stored through nlKeyStore once the stored version passes the 2.2 check;
	 * otherwise it falls back to the bundled string resource.
	 */
	public static String loadBankInfo(Context context) {
		return (isMinNLEversionNumber(nlKeyStore.load_UpVersion(context))?
				nlKeyStore.load_nlBankInfo(context, context.getString(R.string.info)):
				context.getString(R.string.info));
	}


	/**
	 * Fills the pattern list, both digit tables and the month-word tables from one JSON object;
	 * the first failure is printed, and the members after it keep their earlier values.
	 */
	private void load_patterns() {
		// words and sysmbole patterns
		patterns_list = new ArrayList<String>();
		try {
			// read data
			String patt = (isMinNLEversionNumber(nlKeyStore.load_UpVersion(context))?
					nlKeyStore.load_nlPattern(context, context.getString(R.string.patterns)):
					context.getString(R.string.patterns));
			JSONObject json = new JSONObject(patt);

			// Order matters: action rules and the helper methods address these patterns by
			// position.
			JSONArray patternsArray = (JSONArray) json.get("patterns");
			for (int i = 0; i < patternsArray.length(); i++) {
				String patt_obj = patternsArray.get(i).toString();
				patterns_list.add(patt_obj);
			}

			JSONArray fa_numArray = (JSONArray) json.get("fa_num");
			fa_Numbers = new char[11];
			for (int i = 0; i < 10; i++) {
				fa_Numbers[i] = fa_numArray.get(i).toString().charAt(0);
			}
			fa_Numbers[10] = fa_numArray.get(10).toString().charAt(0);


			JSONArray fa_numArray2 = (JSONArray) json.get("fa_num2");
			fa_Numbers2 = new char[11];
			for (int i = 0; i < 10; i++) {
				fa_Numbers2[i] = fa_numArray2.get(i).toString().charAt(0);
			}
			fa_Numbers2[10] = fa_numArray2.get(10).toString().charAt(0);

			// Each entry is an object with "p", the month text, and "id", its number as text.
			JSONArray p_func1_Array = (JSONArray) json.get("patt_funcHelper_1");
			patt_fhelper_1_count = p_func1_Array.length();
			patt_fhelper_1 = new String[patt_fhelper_1_count];
			patt_fhelper_1_id = new String[patt_fhelper_1_count];
			for (int i = 0; i < patt_fhelper_1_count; i++) {
				JSONObject jobject = (JSONObject) p_func1_Array.get(i);
				patt_fhelper_1[i] = jobject.get("p").toString();
				patt_fhelper_1_id[i] = jobject.get("id").toString();
			}

		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Builds action_list from "actions_levels": each action has a name and levels, and each level
	 * carries a number, a search radius and the string lists pattern, p_desc, n_desc,
	 * pre_researchp and pre_researchn.
	 */
	private void load_actions() {
		// deference actions of levels
		action_list = new ArrayList<level_list>();
		try {
			String actionsheet = (isMinNLEversionNumber(nlKeyStore.load_UpVersion(context))?
					nlKeyStore.load_nlActionsheet(context, context.getString(R.string.actionsheet)):
					context.getString(R.string.actionsheet));
			JSONObject json = new JSONObject(actionsheet);

			JSONArray actionsArray = (JSONArray) json.get("actions_levels");
			for (int i = 0; i < actionsArray.length(); i++) {
				JSONObject act_obj = (JSONObject) actionsArray.get(i);
				level_list lvl_list = new level_list(act_obj.get("action").toString());
				JSONArray lvl_array = (JSONArray) act_obj.get("levels");
				for (int j = 0; j < lvl_array.length(); j++) {
					// Level numbers are matched against process_sms's counter 1..7; a level
					// outside that range is never used.
					int level_number = Integer.valueOf(((JSONObject)lvl_array.get(j)).get("level").toString());
					int rad = Integer.valueOf(((JSONObject)lvl_array.get(j)).get("search_rad").toString());
					level_item lvl_item = new level_item(level_number,rad);
					JSONArray pattern_arr = (JSONArray) ((JSONObject)lvl_array.get(j)).get("pattern");
					JSONArray pd_arr = (JSONArray) ((JSONObject)lvl_array.get(j)).get("p_desc");
					JSONArray nd_arr = (JSONArray) ((JSONObject)lvl_array.get(j)).get("n_desc");

					JSONArray prp_arr = (JSONArray) ((JSONObject)lvl_array.get(j)).get("pre_researchp");
					JSONArray prn_arr = (JSONArray) ((JSONObject)lvl_array.get(j)).get("pre_researchn");

					// pattern
					for (int k = 0; k < pattern_arr.length(); k++) {
						lvl_item.pattern.add(pattern_arr.get(k).toString());
					}


					// pdesc
					for (int k = 0; k < pd_arr.length(); k++) {
						lvl_item.p_desc.add(pd_arr.get(k).toString());
					}

					// ndesc
					for (int k = 0; k < nd_arr.length(); k++) {
						lvl_item.n_desc.add(nd_arr.get(k).toString());
					}

					// pre-process
					for (int k = 0; k < prp_arr.length(); k++) {
						lvl_item.p_rp.add(prp_arr.get(k).toString());
					}

					for (int k = 0; k < prn_arr.length(); k++) {
						lvl_item.n_rp.add(prn_arr.get(k).toString());
					}


					lvl_list.level_list.add(lvl_item);
				}
				action_list.add(lvl_list);
			}

		} catch (Exception e) {e.printStackTrace();}
	}

	private void load_engine() {
		load_patterns();
		load_actions();
	}

	/**
	 * Stores nothing unless all three contents parse as JSON objects; the version is saved last,
	 * then tables are reloaded, and the new contents are used only if that version passes
	 * isMinNLEversionNumber.
	 */
	public void updateNLEngine(String updateContent_Bankinfo, String updateContent_Patterns,
							   String updateContent_Actionsheet, String version) {

		if (isValidateJsonContent(updateContent_Bankinfo) &&
				isValidateJsonContent(updateContent_Patterns) && isValidateJsonContent(updateContent_Actionsheet)) {

			nlKeyStore.save_nlBankInfo(context, updateContent_Bankinfo);
			nlKeyStore.save_nlPattern(context, updateContent_Patterns);
			nlKeyStore.save_nlActionsheet(context, updateContent_Actionsheet);
			nlKeyStore.save_UpVersion(context, version);
			load_engine();

		}
	}

	/**
	 * Only checks that the text parses as a JSON object; the required keys are not checked here.
	 */
	private boolean isValidateJsonContent(String jstr) {
		boolean z = false;
		try {new JSONObject(jstr);		z = true;
		} catch (Exception e) {	z = false;}
		return z;
	}

	public String Version() {
		return nlKeyStore.load_UpVersion(context);
	}


	//////////////////////////////////////////////////////////////////////////////////////////////
	private proc_result process_sms(String sms) {
		proc_result sms_process_result = new proc_result(sms);

		ArrayList<String> action_stack = new ArrayList<String>();
		action_stack.add("_clock_");		action_stack.add("_date_");
		action_stack.add("_money_");		action_stack.add("_mande_");
		action_stack.add("_acc_");			action_stack.add("_type_");

		int level = 1;		// active level
		int max_level = 7;		// level max
		int act_pointer = 0;
		ArrayList<String> main_list = pre_process(sms);		// make first main list

		while (true) {
			if (action_stack.size() == 0) {		break;}

			// A full pass over the remaining actions at one level ends here, so each level gets
			// exactly one try per action that is still pending.
			if (act_pointer >= action_stack.size()) {// act_pointer = -->0<--
				act_pointer = 0;
				level++;	// act_pointer = 0	-->level++<--
			}

			if (level > max_level) {
				sms_process_result.main_list = main_list;
				return sms_process_result;
			}

			boolean flagIf = false;
			level_item lvl_obj = get_action_item(action_stack.get(act_pointer), level);
			if (lvl_obj != null) {
				int res = run_action(lvl_obj, main_list);
				if (res > -1) {
					if (action_stack.get(act_pointer).equals("_clock_")) {
						// boxAnalyzer_clock may split a time-plus-date token, putting the time at
						// res and the date after it, so res still names the time afterwards.
						int k = boxAnalyzer_clock(main_list, res);
						if (k > -1) {
							sms_process_result.set_Clock(main_list.get(res));
							main_list.set(res,"<__clock__>");
							flagIf = true;
						}
					} else if (action_stack.get(act_pointer).equals("_date_")) {
						int k = boxAnalyzer_date(main_list, res);
						if (k > -1) {
							sms_process_result.set_Date(main_list.get(res));
							main_list.set(res,"<__date__>");
							flagIf = true;
						}
					} else if (action_stack.get(act_pointer).equals("_money_")) {
						// The money analyzer may insert a direction marker before the amount, so
						// the amount's new index k is used here rather than res.
						int k = boxAnalyzer_money(main_list, res);
						if (k > -1) {
							sms_process_result.set_Money(main_list.get(k));
							main_list.set(k,"<__money__>");
							flagIf = true;
						}
					} else if (action_stack.get(act_pointer).equals("_type_")) {
						// P_DescController was set by check_PDesc inside the run_action call just
						// before, so no other description check may happen in between.
						int k = boxAnalyzer_type(main_list, res, level, P_DescController);
						if (k > -1) {
							sms_process_result.set_TypeT(main_list.get(res));
							main_list.set(res,"<__type__>");
							flagIf = true;
						}
					} else if (action_stack.get(act_pointer).equals("_mande_")) {
						int k = boxAnalyzer_mande(main_list, res);
						if (k > -1) {
							sms_process_result.set_Mandeh(main_list.get(res));
							main_list.set(res,"<__mande__>");
							flagIf = true;
						}
					} else if (action_stack.get(act_pointer).equals("_acc_")) {
						// Whatever token the rule picked is taken as the account with no further
						// check.
						sms_process_result.set_Acc(main_list.get(res));
						main_list.set(res,"<__acc__>");
						flagIf = true;
					}

					if (flagIf) {
						action_stack.remove(act_pointer);
					} else {
						act_pointer++;
					}
				} else {
					act_pointer++;
				}
			} else {
				act_pointer++;
			}
		}

		sms_process_result.main_list = main_list;
		return sms_process_result;
	}


	//////////////////////////////////////////////////////////////////////////////////////////////
	private ArrayList<String> make_list(String sms) {
		ArrayList<String> list = new ArrayList<String>();
		String mess;
		boolean locked = false;
		int j = 0;
		for (int i = 0; i < sms.length(); i++) {
			if ((sms.charAt(i) != ' ' && sms.charAt(i) != '\n' && sms.charAt(i) != '\r' && sms.charAt(i) != '\u200c' &&
					sms.charAt(i) != '_' && i != sms.length() - 1) || locked) {
				locked = false;
			} else {
				if (i == sms.length() - 1) {
					mess = sms.substring(j, i + 1);

				} else {
					mess = sms.substring(j, i);
				}
				j = i + 1;

				int startK = 0;
				for (int k=0; k < mess.length(); k++) {
					if (mess.charAt(k) == ':') {
						if (k - 1 >= 0 && k + 1 < mess.length() &&
								isNumber(mess.charAt(k - 1)) && isNumber(mess.charAt(k + 1))) {

						} else {
							list.add(mess.substring(startK, k));		startK = k + 1;
						}
					}
				}

				// Only a non-empty remainder is added, so a token ending in a splitting colon
				// leaves no empty entry.
				if (mess.length() - startK >= 1 ||	(mess.length() - startK == 1 && isNumber(mess.charAt(startK)))) {
					list.add(mess.substring(startK, mess.length()));
				}

				locked = true;
			}
		}
		return list;
	}

	/**
	 * Replaces characters in place with StringBuilder.replace, which keeps the length, so index j
	 * stays valid throughout.
	 */
	private String Clean_numbers(String Message) {
		StringBuilder mess = new StringBuilder(Message);
		// replace persian/arabic numbers with engish numbers
		for (int j = 0; j < mess.length(); j++) {
			for (int k = 0; k < 10; k++) {// 0123456789
				if (mess.charAt(j) == fa_Numbers[k] || mess.charAt(j) == fa_Numbers2[k]) {
					mess = mess.replace(j, j + 1, String.valueOf(k));		break;
				}
			}
			if (mess.charAt(j) == fa_Numbers[10] || mess.charAt(j) == fa_Numbers2[10]) {
				mess = mess.replace(j, j + 1, String.valueOf(4));
			}
		}
		return mess.toString();
	}


	/**
	 * Separates digits and letters from neighbours of other classes: "abc123" becomes "abc 123".
	 * After a left-side insert the current character moves to i+1, the right check then looks at
	 * the character itself and does nothing, and the next iteration revisits it to handle its
	 * right side.
	 */
	private String Clean_charSpace(String Message) {
		StringBuilder mess = new StringBuilder(Message);
		for (int i = 0; i < mess.length(); i++) {
			// char_types array [3]
			for (int k = 0; k < char_types.length; k++) {
				if (char_types[k].indexOf(mess.charAt(i), 0) > -1) {
					// add space to the left side of chars
					if (i > 0 &&  mess.charAt(i-1) != ' ') {
						if (sign_types.indexOf(mess.charAt(i-1), 0) == -1) {// !=
							if (char_types[k].indexOf(mess.charAt(i-1), 0) == -1) {// !=
								// no need to space between english words
								mess.insert(i, " ");
							}
						}
					}

					// add space to the right side of chars
					if (i < mess.length() - 1 && mess.charAt(i+1) != ' ') {
						if (sign_types.indexOf(mess.charAt(i + 1), 0) == -1) {// !=
							if (char_types[k].indexOf(mess.charAt(i+1), 0) == -1) {// !=
								// no need to space between english words
								mess.insert(i+1, " ");
							}
						}
					}
					break;
				}
			}
		}
		return mess.toString();
	}

	/**
	 * First deletes '?', whitespace, '_', every character above U+2008, and any '*' with no digit
	 * beside it. Then it splits each token where digits meet other characters unless that
	 * character is a sign: "abc5000" becomes "abc", "5000", while "5,000" stays whole. Split-off
	 * parts are inserted before the current slot and i is advanced past them.
	 */
	private void Cleaning(ArrayList<String> list) {
		StringBuilder mess;
		for (int i = 0; i < list.size(); i++) {
			mess = new StringBuilder(list.get(i));
			// normalizing : remove space or character between string & number
			int start = 0;

			for (int j = 0; j < mess.length(); j++) {
				if (mess.charAt(j) == '?' || mess.charAt(j) == ' ' || mess.charAt(j) == '_' || mess.charAt(j) == '\r' ||
						mess.charAt(j) == '\n' || mess.charAt(j) == '\t' || mess.charAt(j) > '\u2008' ||
						(mess.charAt(j) == '*' &&
								(!(j > 0 && isNumber(mess.charAt(j - 1))) &&
										!(j < mess.length()-1 && isNumber(mess.charAt(j+1)))))) {
					mess = mess.replace(j, j + 1, "");		j--;
				}
			}


			String f1;
			for (int j = 0; j < mess.length(); j++) {
				if (isNumber(mess.charAt(j))) {
					if (j > 0 && !isNumber(mess.charAt(j-1))) {
						boolean flag = false;
						for (int k=0; k < sign_chars_count; k++) {
							if (mess.charAt(j-1) == sign_chars[k]) {
								flag = true;
								break;
							}
						}
						if (!flag) {
							f1 = mess.substring(start, j);		start = j;
							if (list.size() <= i) {				list.add(f1);
							} else {							list.add(i, f1);
							}
							i++;
						}
					}

					if (j < mess.length()-1 && !isNumber(mess.charAt(j+1))) {
						boolean flag = false;
						for (int k=0; k < sign_chars_count; k++) {
							if (mess.charAt(j+1) == sign_chars[k]) {
								flag = true;
								break;
							}
						}
						if (!flag) {
							f1 = mess.substring(start, j+1);		start = j+1;

							if (list.size() <= i) {				list.add(f1);
							} else {							list.add(i, f1);
							}
							i++;
						}
					}
				}
			}
			// The remaining tail replaces the original slot, which insertions have pushed to index
			// i.
			list.set(i, mess.substring(start, mess.length()));

			// A token that ends up empty is dropped and i is stepped back so the next token is not
			// skipped.
			if (mess.equals("") || mess.length() == 0 || mess.equals("\0")) {
				list.remove(i);		i--;
			}

		}
	}


	//////////////////////////////////////////////////////////////////////////////////////////////
	private level_item get_action_item(String act_name, int level) {
		for (int i = 0; i < action_list.size(); i++) {
			if (action_list.get(i).action_name.equals(act_name)) {
				for (int j = 0; j < action_list.get(i).level_list.size(); j++) {
					if (level == action_list.get(i).level_list.get(j).num) {
						return action_list.get(i).level_list.get(j);
					}
				}
				return null;
			}
		}
		return null;
	}


	/**
	 * Digits are mapped to ASCII first so Clean_charSpace sees them as digits, and spacing comes
	 * before splitting so make_list can cut at the inserted spaces.
	 */
	private ArrayList<String> pre_process(String sms) {
		String sms_n1 = Clean_numbers(sms);
		String sms_n2 = Clean_charSpace(sms_n1);
		ArrayList<String> main_list = make_list(sms_n2);
		Cleaning(main_list);
		return main_list;
	}

	/**
	 * Finds the first token equal to any pre_researchp entry, trying entries in order. _clock_,
	 * _money_, _mande_ and _acc_ are turned into placeholders ("<_" + "_money_" + "_>" is
	 * "<__money__>"); all other entries are compared as literal text. The last token is skipped so
	 * p_rp+1 is always a valid index.
	 */
	private int pre_subp_action(level_item lvl, ArrayList<String> main_sms_list) {
		int p_rp = -1;
		for (int i = 0; i < lvl.p_rp.size() && p_rp == -1; i++) {
			String p = lvl.p_rp.get(i);
			boolean str_serach = true;
			if (p.equals("_clock_") || p.equals("_money_")
					|| p.equals("_mande_") || p.equals("_acc_")) {
				str_serach = false;
			}
			if (!str_serach) {
				for (int k = 0; k < main_sms_list.size() - 1; k++) {
					if (main_sms_list.get(k).equals("<_" + p + "_>") ) {
						p_rp = k;
						break;
					}
				}
			} else {
				for (int k = 0; k < main_sms_list.size() - 1; k++) {
					if (main_sms_list.get(k).equals(p)) {
						p_rp = k;			break;
					}
				}
			}
		}

		return p_rp;
	}

	/**
	 * Mirror of pre_subp_action for pre_researchn: the scan starts at index 1 so n_rp-1 is never
	 * negative.
	 */
	private int pre_subn_action(level_item lvl, ArrayList<String> main_sms_list) {
		int n_rp = -1;
		for (int i = 0; i < lvl.n_rp.size() && n_rp == -1; i++) {
			String p = lvl.n_rp.get(i);
			boolean str_serach = true;
			if (p.equals("_clock_") || p.equals("_money_")
					|| p.equals("_mande_") || p.equals("_acc_")) {
				str_serach = false;
			}
			if (!str_serach) {
				for (int k = 1; k < main_sms_list.size(); k++) {
					if (main_sms_list.get(k).equals("<_" + p + "_>") ) {
						n_rp = k;		break;
					}
				}
			} else {
				for (int k = 1; k < main_sms_list.size(); k++) {
					if (main_sms_list.get(k).equals(p)) {
						n_rp = k;			break;
					}
				}
			}
		}

		return n_rp;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////

	private int[] check_pattern(String sample, String pattern) {
		try {
			Pattern r = Pattern.compile(pattern);
			Matcher m = r.matcher(sample);
			if (m.find()) {
				return new int[] {m.start(), m.end()};
			}
			return new int[] {-1, -1};
		} catch (Exception e) {
			if (pattern.equals(sample)) {
				return new int[] {0, sample.length()};
			} else {
				return new int[] {-1, -1};
			}
		}
	}

	/**
	 * True only when the first match found spans the whole sample: for "\\d+" on "12a" the first
	 * match is 0..2, so the result is false. An invalid pattern falls back to equality.
	 */
	public boolean check_full_pattern(String sample, String pattern) {
		boolean z = true;
		try {
			Pattern r = Pattern.compile(pattern);
			Matcher m = r.matcher(sample);
			if (m.find() && m.start() == 0 && m.end() == sample.length()) {
				return z;
			}
			z = false;
		} catch (Exception e) {
			if (!pattern.equals(sample)) {
				z = false;
			}
		}
		return z;
	}

	/**
	 * An empty p_desc list accepts any word. Placeholder entries match without recording an index,
	 * and only a literal match sets P_DescController, which is reset to -1 on every call.
	 */
	private boolean check_PDesc(String p_word, level_item lvl) {
		boolean res = true;
		P_DescController = -1;
		for (int i = 0; i < lvl.p_desc.size(); i++) {
			res = false;
			String p = lvl.p_desc.get(i);
			boolean str_search = true;
			if (p.equals("_clock_") || p.equals("_money_")
					|| p.equals("_mande_") || p.equals("_acc_")) {
				str_search = false;
			}
			if (!str_search) {
				if (p_word.equals("<_" + p + "_>") ) {
					res = true;			break;
				}
			} else {
				if (p_word.equals(p)) {
					res = true;
					P_DescController = i;
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Same rule as check_PDesc for n_desc, except that no index is recorded; an empty list accepts
	 * any word.
	 */
	private boolean check_NDesc(String p_word, level_item lvl) {
		boolean res = true;
		for (int i = 0; i < lvl.n_desc.size(); i++) {
			res = false;
			String p = lvl.n_desc.get(i);
			boolean str_serach = true;
			if (p.equals("_clock_") || p.equals("_money_") || p.equals("_mande_") || p.equals("_acc_")) {
				str_serach = false;
			}
			if (!str_serach) {
				if (p_word.equals("<_" + p + "_>") ) {
					res = true;			break;
				}
			} else {
				if (p_word.equals(p)) {
					res = true;			break;
				}
			}
		}

		return res;
	}


	/**
	 * Tries three places in order: the token right after the pre_researchp anchor, the token right
	 * before the pre_researchn anchor, and then every index from 0. The first hit wins.
	 */
	private int run_action(level_item lvl, ArrayList<String> main_sms_list) {
		int n_rp, p_rp;
		int res, i;
		p_rp = pre_subp_action(lvl, main_sms_list);
		n_rp = pre_subn_action(lvl, main_sms_list);

		if (p_rp > -1) {
			res = action_func(p_rp+1, lvl, main_sms_list);
			if (res != -1) {return res;	}
		}

		if (n_rp > -1) {
			res = action_func(n_rp-1, lvl, main_sms_list);
			if (res != -1) {return res;	}
		}

		for (i = 0; i < main_sms_list.size(); i++) {
			res = action_func(i, lvl, main_sms_list);
			if (res != -1) {	return res;		}
		}
		return -1;
	}

	/**
	 * For each pattern entry, the token at i must equal the placeholder or fully match the regex;
	 * then for z from 1 to rad the words at i-z and i+z are checked against p_desc and n_desc, and
	 * i is returned as soon as both pass at the same z. A side that is out of range keeps its
	 * previous result.
	 */
	private int action_func(int i, level_item lvl, ArrayList<String> main_sms_list) {
		if (lvl.pattern.size() != 0) {
			for (int k = 0; k < lvl.pattern.size(); k++) {
				String p = lvl.pattern.get(k);
				boolean center_is_pattern = true;

				String patt;
				if (p.equals("_clock_") || p.equals("_money_") || p.equals("_mande_") ||
						p.equals("_acc_") || p.equals("_type_")) {
					center_is_pattern = false;
					patt = "<_" + p + "_>";
				} else if (p.equals("fhelper_date")) {
					// A helper entry ignores i and searches the whole list itself, returning its
					// own index or -1 for the whole action.
					i = act_funchelper_date(main_sms_list);			return i;
				} else if (p.equals("fhelper_type")) {
					i = act_funchelper_type(main_sms_list);			return i;
				} else if (p.equals("fhelper_type2")) {
					i = act_funchelper_type2(main_sms_list);		return i;
				} else if (p.equals("fhelper_money")) {
					i = act_funchelper_money(main_sms_list);		return i;
				} else {
					// Any other entry is a position in patterns_list written as text, such as
					// "12".
					patt = patterns_list.get(Integer.valueOf(lvl.pattern.get(k)));
				}


				if ((!center_is_pattern && patt.equals(main_sms_list.get(i))) ||
						center_is_pattern && check_full_pattern(main_sms_list.get(i), patt)){

					boolean p_check = true;
					boolean n_check = true;
					int z = 1;
					while (z <= lvl.rad) {
						if (i - z >= 0) {
							p_check = check_PDesc(main_sms_list.get(i - z), lvl);
						}
						if (i + z < main_sms_list.size()) {
							n_check = check_NDesc(main_sms_list.get(i + z), lvl);
						}
						if (p_check && n_check) {
							return i;
						}	z++;
					}

				}
			}

		} else {
			// main_sms_List.get(i) !! no pattern action !!
			boolean p_check;
			boolean n_check;
			// With no pattern, the token chosen is the matched neighbour: only n_desc returns i+z,
			// only p_desc returns i-z, and both return i itself.
			if (lvl.p_desc.size() == 0) {
				p_check = true;
			} else {
				p_check = false;
			}
			if (lvl.n_desc.size() == 0) {
				n_check = true;
			} else {
				n_check = false;
			}

			for (int z = 1; z <= lvl.rad; z++) {
				if (i > z-1) {
					p_check = check_PDesc(main_sms_list.get(i - z), lvl);
				}
				if (i < main_sms_list.size() - z) {
					n_check = check_NDesc(main_sms_list.get(i + z), lvl);
				}
				if (p_check && n_check) {
					if (lvl.p_desc.size() == 0 && lvl.n_desc.size() != 0) {
						return i + z;
					}
					if (lvl.p_desc.size() != 0 && lvl.n_desc.size() == 0) {
						return i - z;
					}
					if (lvl.p_desc.size() != 0 && lvl.n_desc.size() != 0) {
						return i;
					}
				}
			}
		}

		return -1;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	private int act_funchelper_date(ArrayList<String> list) {
		int[] res = find_Day(list, patt_fhelper_1_id, patt_fhelper_1, patt_fhelper_1_count, 2);
		// finding
		if (res[0] == 4) {// just found y/m/d date
			String result = String.valueOf(res[4]) + "/" + String.valueOf(res[3]) + "/" + String.valueOf(res[2]);
			list.set(res[1], result);
			return res[1];
		} else if (res[0] == 5) {// finding with month keywords
			String d,m,y;
			if (res[1] > -1  && Integer.valueOf(list.get(res[1])) < 32 && Integer.valueOf(list.get(res[1])) > 0) {
				d = list.get(res[1]);
			} else { d = "";}

			if (res[2] > -1 && res[4] < current_mode[0] && res[4] > 0) {
				m = String.valueOf(res[4]);
			} else {m = "";}

			if (res[3] > -1 && Integer.valueOf(list.get(res[3])) < 1420 && Integer.valueOf(list.get(res[3])) > current_mode[1]) {
				y = list.get(res[3]);
			} else { y = "";}


			if (d.equals("") || m.equals("") || y.equals("")) {
				return -1;
			}
			String result = String.valueOf(list.get(res[3])) + "/" + String.valueOf(res[4]) + "/" + String.valueOf(list.get(res[1]));
			list.set(res[3], result);
			list.set(res[2], "__");			list.set(res[1], "__");
			return res[3];
		}

		return -1;
	}

	/**
	 * First looks for a lone "-" or "+" next to a token containing a match of pattern 0 or 1, then
	 * for one next to an already placed "<__money__>". The sign is rewritten to "__B__" for '-' or
	 * "__V__" for '+', and its index is returned.
	 */
	private int act_funchelper_type(ArrayList<String> list) {
		int i;

		// search in type result word list
		for (i = 0; i < list.size(); i++) {
			String mess = list.get(i);
			char t = mess.charAt(0);
			boolean do_seach = true;
			if (mess.length() == 1 && (t == '-' || t == '+')) {
				if (i > 0) {
					String b = list.get(i - 1);
					if (-1 < check_pattern(b, patterns_list.get(0))[0] || -1 < check_pattern(b, patterns_list.get(1))[0]) {
						do_seach = false;
					}
				}

				if (do_seach && i < list.size() - 1) {
					String b = list.get(i + 1);
					if (-1 < check_pattern(b, patterns_list.get(0))[0] || -1 < check_pattern(b, patterns_list.get(1))[0]) {
						do_seach = false;
					}
				}

				if (!do_seach) {
					if (t == '-') {		list.set(i, "__B__");	} if (t == '+') {		list.set(i, "__V__");	}
					return i;
				}
			}
		}

		// search in money result word list
		for (i = 0; i < list.size(); i++) {
			String mess = list.get(i);
			boolean res_type = false;
			char t = mess.charAt(0);
			if (mess.length() == 1 && (t == '-' || t == '+')) {
				if (i > 0 && list.get(i - 1).equals("<__money__>")) {
					res_type = true;
				} else if (i < list.size() - 1 && list.get(i + 1).equals("<__money__>")) {
					res_type = true;
				}

				if (res_type) {
					if (t == '-') {		list.set(i, "__B__");	} if (t == '+') {		list.set(i, "__V__");	}
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Scans the tokens for the first one containing a match of pattern 12, 13, 14 or 15, checked
	 * in that order for each token, then falls back to pattern 0. The token is cut down to the
	 * matched text, so boxAnalyzer_money later sees only the amount.
	 */
	private int act_funchelper_money(ArrayList<String> list) {
		int i;
		// search in just defined patterns (go to the top of words)
		for (i = 0; i < list.size(); i++) {
			String mess = list.get(i);
			if (-1 < check_pattern(mess, patterns_list.get(12))[0]) {
				int[] indexs = check_pattern(mess, patterns_list.get(12));
				list.set(i, mess.substring(indexs[0], indexs[1]));
				return i;
			}

			if (-1 < check_pattern(mess, patterns_list.get(13))[0]) {
				int[] indexs = check_pattern(mess, patterns_list.get(13));
				list.set(i, mess.substring(indexs[0], indexs[1]));
				return i;
			}

			if (-1 < check_pattern(mess, patterns_list.get(14))[0]) {
				int[] indexs = check_pattern(mess, patterns_list.get(14));
				list.set(i, mess.substring(indexs[0], indexs[1]));
				return i;
			}

			if (-1 < check_pattern(mess, patterns_list.get(15))[0]) {
				int[] indexs = check_pattern(mess, patterns_list.get(15));
				list.set(i, mess.substring(indexs[0], indexs[1]));
				return i;
			}
		}

		// check as money pattern (go to the top of words)
		for (i = 0; i < list.size(); i++) {
			String mess = list.get(i);
			if (-1 < check_pattern(mess, patterns_list.get(0))[0]) {
				int[] indexs = check_pattern(mess, patterns_list.get(0));
				list.set(i, mess.substring(indexs[0], indexs[1]));
				return i;
			}
		}
		return -1;
	}

	/**
	 * Substring containment, not equality; at each index j the row 0 word is tested before the row
	 * 1 word, so a token holding both kinds of word can get "__V__".
	 */
	private int act_funchelper_type2(ArrayList<String> list) {
		for (int i = 0; i < list.size(); i++) {
			String mess = list.get(i);
			for (int j = 0; j < typeVB[0].length || j < typeVB[1].length; j++) {
				if (j < typeVB[0].length && mess.contains(typeVB[0][j])) {
					list.set(i, "__V__");				return i;
				}
				if (j < typeVB[1].length && mess.contains(typeVB[1][j])) {
					list.set(i, "__B__");		return i;
				}
			}
		}
		return -1;
	}
	//////////////////////////////////////////////////////////////////////////////////////////////
	// ۵ box analyzer
	//////////////////////////////////////////////////////////////////////////////////////////////
	private int boxAnalyzer_money (ArrayList<String> main_list, int i) {
		// faghat dar onsor box ghabolash dar khudesh miad
		String box = main_list.get(i);
		// Patterns 12 and 14 add "__V__" before the amount and 13 and 15 add "__B__", then the
		// amount is reduced to digits and i moves to it. Otherwise pattern 0 or 1 must cover the
		// whole token. For example "1,500,000" becomes 1500000. Values of 100 or less, or of
		// 9999999999999 or more, are rejected.
		long int_box = 0;
		if (check_full_pattern(box, patterns_list.get(12))) {
			main_list.add(i, "__V__");
			int_box = clean_money(box);
			box = String.valueOf(int_box);
			main_list.set(i+1, box);			i++;
		} else {
			if (check_full_pattern(box, patterns_list.get(13))) {
				main_list.add(i, "__B__");
				int_box = clean_money(box);
				box = String.valueOf(int_box);
				main_list.set(i+1, box);		i++;
			} else if (check_full_pattern(box, patterns_list.get(14))) {
				main_list.add(i, "__V__");
				int_box = clean_money(box);
				box = String.valueOf(int_box);
				main_list.set(i+1, box);		i++;
			} else {
				if (check_full_pattern(box, patterns_list.get(15))) {
					main_list.add(i, "__B__");
					int_box = clean_money(box);
					box = String.valueOf(int_box);
					main_list.set(i+1, box);		i++;
				} else {
					// check pattern, int or string
					int[] s0 = check_pattern(box, patterns_list.get(0));
					int[] s1 = check_pattern(box, patterns_list.get(1));
					if ((s0[0] != 0 || s0[1] != box.length()) && (s1[0] != 0 || s1[1] != box.length())) {
						i = -1;
					} else {
						int_box = clean_money(box);
						box = String.valueOf(int_box);
						main_list.set(i, box);
					}
				}
			}
		}
		if (int_box <= 100 || int_box >= 9999999999999L) {
			return -1;
		}

		return i;
	}


	/**
	 * A token of up to 8 chars must itself be hh:mm or hh:mm:ss. A longer one is tried as
	 * time-plus-date: the last 8, then last 5, then first 8, then first 5 chars as the time, with
	 * one separator char skipped and the rest accepted by DatePulish. "1399/05/12-17:03" fails the
	 * 8-char try, then splits into "17:03" at k and "1399/05/12" at k+1.
	 */
	private int boxAnalyzer_clock (ArrayList<String> main_list, int k) {
		String box = main_list.get(k);

		if (box.length() <= 8) {
			if (find_clock(box)) {	return k;	} else {
				return -1;	}
		} else {
			// try to cut string
			// میتوان به جای محدود کردن طول رشته برای رفع برخی از خطاهای ساعت مانند 17:3040 و .... نیز اقدام کرد
			if (find_clock(box.substring(box.length() - 8, box.length())) &&
					!DatePulish(box.substring(0, box.length() - 9)).equals("")) {
				String c = box.substring(box.length() - 8, box.length());
				String d = box.substring(0, box.length() - 9);
				main_list.set(k, d);
				main_list.add(k, c);			// collisionTime
				return k;
			} else if (find_clock(box.substring(box.length() - 5, box.length())) &&
					!DatePulish(box.substring(0, box.length() - 6)).equals("")) {
				String c = box.substring(box.length() - 5, box.length());
				String d = box.substring(0, box.length() - 6);
				main_list.set(k, d);
				main_list.add(k, c);			// collisionTime 12:06
				return k;
			} else if (find_clock(box.substring(0, 8)) &&
					!DatePulish(box.substring(9, box.length())).equals("")) {
				String c = box.substring(0, 8);
				String d = box.substring(9, box.length());
				main_list.set(k, d);
				main_list.add(k, c);			// collisionDate
				return k;
			} else if (find_clock(box.substring(0, 5)) &&
					!DatePulish(box.substring(6, box.length())).equals("")) {
				String c = box.substring(0, 5);
				String d = box.substring(6, box.length());
				main_list.set(k, d);
				main_list.add(k, c);			// collisionDate 17:03 <>
				return k;
			} else {	return -1;	}
		}
	}

	/**
	 * Up to 5 chars is read as hh:mm, anything longer as hh:mm:ss. Hour may be 0..24, minutes and
	 * seconds below 60, and any parse or index failure simply gives false.
	 */
	private boolean find_clock(String box) {	// hh:mm ,  hh:mm:ss,
		int hour;
		int min;
		int sec = 0;
		boolean z = false;
		try {
			// find all clock content hh:mm OR hh:mm:ss
			if (box.length() <= 5) {
				int index = box.indexOf(':');
				hour = Integer.valueOf(box.substring(0, index));
				min = Integer.valueOf(box.substring(index + 1, box.length()));
			} else {
				int index0 = box.indexOf(':');
				int index1 = box.indexOf(':', index0 + 1);
				hour = Integer.valueOf(box.substring(0, index0));
				min = Integer.valueOf(box.substring(index0 + 1, index1));
				sec = Integer.valueOf(box.substring(index1 + 1, box.length()));
			}
			if (hour <= 24 && min < 60 && sec < 60) {
				z = true;
			}
		} catch (Exception e) {	}

		return z;
	}

	/**
	 * Needs digits at both ends and exactly three parts split by \ / - . or ,, with a middle part
	 * of at most 2 chars. Then one of day and year must be at most 31 and the other above it, with
	 * the month 1..12. Accepted years: four digits inside current_mode, 381..419 plus 1000, or
	 * 81..99 plus 1300. "12/05/98" gives "1398/5/12". Any other shape goes to find_Day_BadFormat.
	 */
	private String DatePulish(String mess) {
		String s = "";
		try {
			if (!isNumber(mess.charAt(0)) || !isNumber(mess.charAt(mess.length() - 1))) {
				s = "";
			} else {
				String[] P = new String[3];
				int Pcount = 0;
				int k = 0;
				int d;
				int m;
				int y;
				boolean flag = true;
				boolean flyIF = false;

				for (int j = 0; j <= mess.length(); j++) {
					if (j == mess.length() || mess.charAt(j) == '\\' || mess.charAt(j) == '/' ||
							mess.charAt(j) == '-' || mess.charAt(j) == '.' || mess.charAt(j) == ',') {
						String sub_mess = mess.substring(k, j);
						if (Pcount == 3 || (Pcount == 1 && sub_mess.length() > 2)) {
							flag = false;		break;
						}
						P[Pcount] = sub_mess;		k = j + 1;	Pcount++;		flyIF = true;

						if (j == mess.length()) {	break;	}
					}
					// flyIF lets the separator character itself pass this digit test once; any
					// other non-digit ends parsing as a bad format.
					if (!isNumber(mess.charAt(j)) && !flyIF) {
						flag = false;		break;
					}
					flyIF = false;
				}

				// stage 1 OK
				if (!flag || Pcount != 3) {	return find_Day_BadFormat(mess);
				}
				else {
					d = Integer.valueOf(P[0]);	m = Integer.valueOf(P[1]);		y = Integer.valueOf(P[2]);
					boolean is_d = false;		boolean is_m = false;	boolean is_y = false;
					if ((d <= 31 && y > 31) ||	(y <= 31 && d > 31)) {
						if (m <= 12 && m > 0 && d > 0 && y > 0) {
							// tashkhis avalieh taratibe vali avalin adad
							if (y <= 31 && d > 31) {
								int t = d;		d = y;	y = t;
							}

							if (y > 1000) {
								if (y > current_mode[1] && y < 1420) {
									is_y = true;
								}
							} else if (y > 100) {
								if (y > 380 && y < 420) {
									is_y = true;
									y += 1000;
								}
							} else if (y < 100) {
								if (y > 80) {
									is_y = true;
									y += 1300;
								}
							}
							is_d = true;	is_m = true;
						}
					}

					if (is_d && is_m && is_y) {
						return String.valueOf(y) +  "/" + String.valueOf(m) + "/" + String.valueOf(d);
					}
				}
				return find_Day_BadFormat(mess);
			}
		} catch (Exception e) {s = ""; }
		return s;
	}


	/**
	 * Replaces the token with the normalized y/m/d string, which later slots use through
	 * find_day_parts.
	 */
	private int boxAnalyzer_date (ArrayList<String> main_list, int i) {
		// faghat dar onsor box ghabolash dar khudesh miad
		String d = DatePulish(main_list.get(i));
		if (!d.equals("")) {
			main_list.set(i, d);
		} else {
			return -1;
		}
		return i;
	}


	/**
	 * Any digits are kept, and zero is allowed. A token with no digits makes clean_money throw,
	 * and the exception reaches m_analyzeSms, which returns null.
	 */
	private int boxAnalyzer_mande (ArrayList<String> main_list, int i) {
		long int_box = clean_money(main_list.get(i));
		String box = String.valueOf(int_box);
		main_list.set(i, box);

		if (int_box < 0 || int_box >= 9999999999999L) {
			return -1;
		}
		return i;
	}


	/**
	 * At levels 3 and 4 the parity of the matched p_desc index decides: even gives "__V__" and odd
	 * "__B__", so index 1 gives "__B__". With no literal match the index is -1, and -1 % 2 is -1
	 * in Java, so neither branch fires and -1 is returned. Levels 5 to 7 accept only a token a
	 * helper already turned into a marker.
	 */
	private int boxAnalyzer_type (ArrayList<String> main_list, int i, int level_item, int patt_index) {
		String ty = main_list.get(i);
		if (level_item == 3 && patt_index % 2 == 0) {
			main_list.set(i, "__V__");
		} else if (level_item == 4 &&  patt_index % 2 == 0) {
			main_list.set(i, "__V__");
		} else if (level_item == 3 &&  patt_index % 2 == 1) {
			main_list.set(i, "__B__");
		} else if (level_item == 4 &&  patt_index % 2 == 1) {
			main_list.set(i, "__B__");
		} else if ((level_item == 5 || level_item == 6 || level_item == 7) && (ty.equals("__B__") || ty.equals("__V__"))) {
			return i;
		} else {
			i = -1;
		}
		return i;
	}

	/// tabe'e kemaki
	private long clean_money(String money) {
		// Concatenates the digits only, so "12,500" gives 12500; no digits, or more than a long
		// can hold, makes Long.valueOf throw NumberFormatException.
		String s = "";
		for (int i = 0; i < money.length(); i++) {
			char c = money.charAt(i);
			if (isNumber(c)) {
				s = s + c;
			}
		}

		return Long.valueOf(s);
	}

	/**
	 * Returns {-1} when nothing is found. Code 4 means a numeric date at [1] with day, month and
	 * year in [2..4]. Code 5 means a month word at [2] with its number in [4]; a day token of 1 or
	 * 2 digits within threshold before it goes to [1], and a year token of up to 4 digits after it
	 * goes to [3]. Either may stay -1, but at least one must be found.
	 */
	private int[] find_Day(ArrayList<String> list, String[] MonthID, String[] MonthStr, int MonthCount,
							  int threshold) {
		// 0: flag, 1: day index, 2: month word index, 3: year index, 4: month number
		int[] sDate = new int[1];
		sDate[0] = -1;
		for (int i = 0; i < list.size(); i++) {
			String mess = list.get(i);
			// stage 1
			if (isNumber(mess.charAt(0)) && isNumber(mess.charAt(mess.length() - 1))) {
				String[] P = new String[3];
				int Pcount = 0;
				int k = 0;
				int d;
				int m;
				int y;
				boolean flag = true;
				boolean flyIF = false;

				for (int j = 0; j <= mess.length(); j++) {
					if (j == mess.length() || mess.charAt(j) == '\\' || mess.charAt(j) == '/' ||
							mess.charAt(j) == '-' || mess.charAt(j) == '.' || mess.charAt(j) == ',') {
						String sub_mess = mess.substring(k, j);
						if (Pcount == 3 || (Pcount == 1 && sub_mess.length() > 2)) {
							flag = false;		break;
						}
						P[Pcount] = sub_mess;		k = j + 1;	Pcount++;		flyIF = true;

						if (j == mess.length()) {	break;	}
					}
					if (!isNumber(mess.charAt(j)) && !flyIF) {
						flag = false;		break;
					}
					flyIF = false;
				}

				// stage 1 OK
				if (flag && Pcount == 3) {
					d = Integer.valueOf(P[0]);	m = Integer.valueOf(P[1]);		y = Integer.valueOf(P[2]);
					sDate = new int[5];
					sDate[0] = -1;				sDate[1] = -1;	sDate[2] = -1;	sDate[3] = -1;		sDate[4] = -1;
					boolean is_d = false;		boolean is_m = false;	boolean is_y = false;
					if ((d <= 31 && y > 31) ||	(y <= 31 && d > 31)) {
						if (m <= 12 && m > 0 && d > 0 && y > 0) {
							// tashkhis avalieh taratibe vali avalin adad
							if (y <= 31 && d > 31) {
								int t = d;		d = y;	y = t;
							}

							if (y > 1000) {
								if (y > current_mode[1] && y < 1420) {
									is_y = true;
								}
							} else if (y > 100) {
								if (y > 380 && y < 420) {
									is_y = true;
								}
							} else if (y < 100) {
								if (y > 80) {
									is_y = true;
								}
							}
							is_d = true;	is_m = true;
						}
					}

					if (is_d && is_m && is_y) {
						sDate[2] = d;		sDate[3] = m;
						// Only years below 100 gain 1300 here; a three-digit year in 381..419
						// passes unchanged.
						if (y < 100) {y = y + 1300;}
						sDate[4] = y;
						sDate[1] = i;		sDate[0] = 4;
						return sDate;
					}
				}
			}

			// stage 2
			for (int j = 0; j < MonthCount; j++) {
				if (mess.equals(MonthStr[j])) {
					sDate = new int[5];
					sDate[0] = -1;		sDate[1] = -1;	sDate[2] = -1;	sDate[3] = -1;	sDate[4] = -1;
					sDate[2] = i;		sDate[4] = Integer.valueOf(MonthID[j]);
					// The search window is clamped to the list: with threshold 2 and a month word
					// at index 1, the day search covers index 0 only.
					int start = i - threshold;
					int end = i + threshold;
					if (start < 0) {start = 0;}
					if (end >= list.size()) {	end = list.size() - 1;		}
					boolean flag1 = true;
					// search in (start,i)
					for (int k = start; k < i; k++) {
						flag1 = false;
						String mess_pre = list.get(k);
						for (int p = 0; p < mess_pre.length(); p++) {
							if (!isNumber(mess_pre.charAt(p)) || mess_pre.length() > 2) {
								flag1 = true;		break;
							}
						}
						if (!flag1) {	sDate[1] = k;	break;	}
					}

					boolean flag2 = true;
					for (int k = i + 1; k <= end; k++) {
						flag2 = false;
						String mess_pre = list.get(k);
						for (int p = 0; p < mess_pre.length(); p++) {
							if (!isNumber(mess_pre.charAt(p)) || mess_pre.length() > 4) {
								flag2 = true;		break;
							}
						}
						if (!flag2) {	sDate[3] = k;	break;	}
					}

					if (!flag1 || !flag2) { // stage 2 OK
						sDate[0] = 5;	return sDate;
					}
				}
			}
		}

		return sDate;
	}

	/**
	 * Parses a y/m/d or d/m/y string with the same rules as find_Day stage 1 and returns {day,
	 * month, year}, adding 1300 to years below 100; any other shape or an exception gives null.
	 */
	private int[] find_day_parts(String date) {
		try {
			int[] sDate = new int[1];
			sDate[0] = -1;
				String mess = date;
				// stage 1
				if (isNumber(mess.charAt(0)) && isNumber(mess.charAt(mess.length() - 1))) {
					String[] P = new String[3];
					int Pcount = 0;
					int k = 0;
					int d;
					int m;
					int y;
					boolean flag = true;
					boolean flyIF = false;

					for (int j = 0; j <= mess.length(); j++) {
						if (j == mess.length() || mess.charAt(j) == '/' || mess.charAt(j) == '\\' || mess.charAt(j) == '-' ||
								mess.charAt(j) == '.' || mess.charAt(j) == ',') {
							String sub_mess = mess.substring(k, j);
							if (Pcount == 3 || (Pcount == 1 && sub_mess.length() > 2)) {
								flag = false;		break;
							}
							P[Pcount] = sub_mess;		k = j + 1;	Pcount++;		flyIF = true;

							if (j == mess.length()) {
								break;
							}
						}
						if (!isNumber(mess.charAt(j)) && !flyIF) {
							flag = false;		break;
						}
						flyIF = false;
					}

					// stage 1 OK
					if (flag && Pcount == 3) {
						d = Integer.valueOf(P[0]);
						m = Integer.valueOf(P[1]);
						y = Integer.valueOf(P[2]);

						int[] is = {-1, -1, -1};
						boolean is_d = false;
						boolean is_m = false;
						boolean is_y = false;
						if ((d <= 31 && y > 31) || (y <= 31 && d > 31)) {

							if (m <= 12 && m > 0 && d > 0 && y > 0) {
								// تشخیص اولیه ترتیب ولی اولین عدد
								if (y <= 31 && d > 31) {
									int t = d;
									d = y;
									y = t;
								}
								if (y > 1000) {
									if (y > current_mode[1] && y < 1420) {
										is_y = true;
									}
								} else if (y > 100) {
									if (y > 380 && y < 420) {
										is_y = true;
									}
								} else if (y < 100) {
									if (y > 80) {
										is_y = true;
									}
								}
								is_d = true;
								is_m = true;
							}
						}

						if (is_d && is_m && is_y) {
							is[0] = d;
							is[1] = m;
							if (y < 100) {y = y + 1300;	}
							is[2] = y;

							return is;
						}
					}
				}
		} catch (Exception e) {return null;}

		return null;
	}


	/**
	 * Handles dates written as bare digits. Eight digits are tried as yyyymmdd, then ddmmyyyy,
	 * with the year inside current_mode and below 1410; "13990512" gives "1399/5/12". Six digits
	 * are tried as yymmdd, then ddmmyy, with the year 83..98 plus 1300; "980512" gives
	 * "1398/5/12". Other input gives "".
	 */
	private String find_Day_BadFormat(String mess) {
		try {
			int[] res = {-1,-1,-1};
			String pattern1 = "\\d{8}";
			String pattern2 = "\\d{6}";
			Pattern r = Pattern.compile(pattern1);
			Matcher m1 = r.matcher(mess);
			String day = "";
			boolean p1 = false;
			if (m1.find()) {
				if (m1.start() == 0 && m1.end() == mess.length()) {
					day = mess;		p1 = true;
				}
			}

			if (!p1) {
				r = Pattern.compile(pattern2);
				Matcher m2 = r.matcher(mess);
				if (m2.find()) {
					if (m2.start() == 0 && m2.end() == mess.length()) {
						day = mess;
					}
				}
			}

			if (!day.equals("")) {
				if (p1) {
					// yyyymmdd
					int d1 = Integer.valueOf(day.substring(0,4));
					int d2 = Integer.valueOf(day.substring(4,6));
					int d3 = Integer.valueOf(day.substring(6,8));
					if (d1 > current_mode[1] && d1 < 1410 && d3 > 0 && d3 < 32 && d2 > 0 && d2 < current_mode[0]) {
						res[0] = d3;	res[1] = d2;	if (d1 < 100) {d1 = d1 + 1300;}	res[2] = d1;
						return String.valueOf(res[2]) + "/" + String.valueOf(res[1]) + "/" + String.valueOf(res[0]);
					}

					// ddmmyyyy
					d1 = Integer.valueOf(day.substring(0,2));
					d2 = Integer.valueOf(day.substring(2,4));
					int d31 = Integer.valueOf(day.substring(4,8));
					if (d31 > current_mode[1] && d31 < 1410 && d1 > 0 && d1 < 32 && d2 > 0 && d2 < current_mode[0]) {
						res[0] = d1;	res[1] = d2;	if (d31 < 100) {d31 = d31 + 1300;}	res[2] = d31;
						return String.valueOf(res[2]) + "/" + String.valueOf(res[1]) + "/" + String.valueOf(res[0]);
					}
				} else {
					// six digits: yymmdd or ddmmyy
					int d1 = Integer.valueOf(day.substring(0,2));
					int d2 = Integer.valueOf(day.substring(2,4));
					int d3 = Integer.valueOf(day.substring(4,6));

					if (d1 > 82 && d1 < 99 && d3 > 0 && d3 < 32 && d2 > 0 && d2 < current_mode[0]) {
						res[0] = d3;	res[1] = d2;	if (d1 < 100) {d1 = d1 + 1300;}	res[2] = d1;
						return String.valueOf(res[2]) + "/" + String.valueOf(res[1]) + "/" + String.valueOf(res[0]);
					}

					if (d3 > 82 && d3 < 99 && d1 > 0 && d1 < 32 && d2 > 0 && d2 < current_mode[0]) {
						res[0] = d1;	res[1] = d2;	if (d3 < 100) {d3 = d3 + 1300;}	res[2] = d3;
						return String.valueOf(res[2]) + "/" + String.valueOf(res[1]) + "/" + String.valueOf(res[0]);
					}
				}
			}

		} catch (Exception e) {	return "";	}


		return "";
	}


	/**
	 * Inserts a comma every three digits from the right: 1234567 gets one at index 4 and then
	 * index 1, giving "1,234,567".
	 */
	public static String getMoneyFromInt(int st) {
		StringBuilder str = new StringBuilder(String.valueOf(st));
		for (int i = str.length() - 3; i > 0; i = i - 3) {
			str.insert(i, ',');
		}
		return str.toString();
	}

	/**
	 * Same grouping for an already built digit string.
	 */
	public static String getMoneyFromInt(String st) {
		StringBuilder str = new StringBuilder(st);
		for (int i = str.length() - 3; i > 0; i = i - 3) {
			str.insert(i, ',');
		}
		return str.toString();
	}


	/**
	 * Strips every non-digit and parses the rest as a double: "12,500" gives 12500.0, and an empty
	 * input gives 0. A non-empty input with no digits leaves an empty string, and Double.valueOf
	 * throws.
	 */
	public static double getIntFromMoney(String st) {
		StringBuilder str = new StringBuilder(st);
		for (int i = 0; i < str.length(); i++) {
			if (!isNumber(str.charAt(i))) {
				str.replace(i,i+1,"");		i--;
			}
		}
		if (st.equals("")) { str.append("0"); }
		return Double.valueOf(str.toString());
	}

}
