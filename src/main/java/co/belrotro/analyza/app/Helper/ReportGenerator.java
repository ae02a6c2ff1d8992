/*
 * Builds analysis reports over a list of TransItem records for a date period given to the
 * constructor. The constructor copies the items and marks each one as inside or outside the
 * period. It then collects the distinct tags, plus the first element ncUtils.getTagElements
 * returns for each tag, groups the items per tag into parallel lists, and fixes a date range for
 * each tag; every later call reads these lists, so they must stay index-aligned. generateTagCards
 * scores each tag from four measures that compare in-period with out-of-period activity, sorts the
 * tags by score and returns ReportCardItem cards plus one card for all items. The pie chart
 * methods turn per-tag sums of type "1" or type "2" amounts into name, percent and sum rows, and
 * each public report call sends an analytics event through the Tracker.
 */
package co.belrotro.analyza.app.Helper;

import android.app.Activity;
import android.content.Context;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.structures.ReportCardItem;
import co.belrotro.analyza.app.structures.TransItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * The constructor sets ctx, mTracker and the period dates only when it gets a non-null list.
 * Without them, every public method here that sends a tracker event fails with a
 * NullPointerException on mTracker.
 */
public class ReportGenerator {
    /**
     * Day count from ncUtils.periodBetweenToDates for the period bounds. transDateUseMean and
     * trMeanDayUsageCount return it when they count no day gap.
     */
    private int period;
    /**
     * Sum of money over in-period items whose type is "2", filled once by findTags;
     * trBardashtSumAmnt below does the same for type "1".
     */
    private long trVarizSumAmnt = 0;
    private long trBardashtSumAmnt = 0;
    /**
     * These two totals take only items outside the period, with the same type split. In-period
     * items are not included.
     */
    private long trTotalVarizSumAmnt = 0;
    private long trTotalBardashtSumAmnt = 0;
    /**
     * Percent change of the in-period sum against the out-of-period sum divided by
     * bigPeriodConverter, truncated to int. It is zero when the out-of-period sum is zero.
     */
    private int trVarizSumAmntChangePercent;
    private int trBardashtSumAmntChangePercent;
    /**
     * Number of in-period items; trTotalCount counts the items outside the period, whatever their
     * type.
     */
    private int trCount = 0;
    private int trTotalCount = 0;
    /**
     * Stored as a ratio minus one, not as a percent: 6 items in the period and 10 outside, with a
     * converter of 2, give 6/5 - 1 = 0.2.
     */
    private float transCountDiff = 0;    // the difference of count of transactions in the given period with the total average
    /**
     * Each pie chart method returns null when fewer candidate tags than this exist. With 1, that
     * happens only when there is no parent or no child tag.
     */
    public static int minimumTagNumberForPieChart = 1;
    /**
     * Shares whose value times 100 is below this are dropped from the tail of the sorted pie chart
     * lists.
     */
    public static int minimumTagPercentForPieChart = 4;
    /**
     * Divisor for out-of-period totals before they are compared with in-period ones: with 2, an
     * outside sum of 1000 is compared as 500.
     */
    public static float bigPeriodConverter = 2;
    /**
     * Parallel to transItems: entry i tells whether item i falls inside the period.
     */
    private ArrayList<Boolean> transItemsIsInThePeriod = new ArrayList<Boolean>();
    private ArrayList<TransItem> transItems = new ArrayList<TransItem>();
    /**
     * Distinct tags in the order first met. Index i also indexes tagsIcons, tagBasedTransItems,
     * isTransInThePeriod, tFirstDate, tLastDate and tagsScore, so any reordering must move all of
     * them together.
     */
    private ArrayList<String> tagsFound = new ArrayList<String>();
    private ArrayList<String> tagsIcons = new ArrayList<String>();
    /**
     * For each tag, the items that belong to it; the matching entry of isTransInThePeriod holds
     * one in-period flag per item, in the same order.
     */
    private ArrayList<ArrayList<TransItem>> tagBasedTransItems = new ArrayList<ArrayList<TransItem>>();
    private ArrayList<ArrayList<Boolean>> isTransInThePeriod = new ArrayList<ArrayList<Boolean>>();
    /**
     * Earliest and latest out-of-period date for each tag, set by calcTDates.
     */
    private ArrayList<String> tFirstDate = new ArrayList<String>();
    private ArrayList<String> tLastDate = new ArrayList<String>();
    /**
     * One score per tag, appended by tagsScoreCalc.
     */
    private ArrayList<Float> tagsScore = new ArrayList<Float>();
    /**
     * Period bounds after ncUtils.cleanDate. Every in-period test compares against these strings.
     */
    private String pFirstDate;
    private String pLastDate;
    /**
     * Application context; findTags needs it for the icon lookup, so it is set before findTags
     * runs.
     */
    private Context ctx;
    private Tracker mTracker;
    public static String screenName = "ReportGenerator";

    /**
     * Step order matters: dates are cleaned before items are classified, findTags fills tagsFound
     * before makeTagBaseTransItems groups by it, and calcTDates reads those groups.
     */
    public ReportGenerator(Activity act, ArrayList<TransItem> inputTrans, String pFirstDate, String pLastDate) {
        if(inputTrans != null) {
            ctx = act.getApplicationContext();
            mTracker = AnalyzaAPP.getDefaultTracker(act.getApplicationContext());
            mTracker.setScreenName(screenName);
            // Cleaned before the loop below, because isDateInTheGivenPeriod compares against these
            // fields.
            this.pFirstDate = ncUtils.cleanDate(pFirstDate);
            this.pLastDate = ncUtils.cleanDate(pLastDate);
            // transItems and transItemsIsInThePeriod grow together, one entry per input item, so
            // index i matches in both.
            for (int i = 0; i < inputTrans.size(); i++) {
                transItems.add(inputTrans.get(i));
                if (isDateInTheGivenPeriod(transItems.get(i).date)) {
                    transItemsIsInThePeriod.add(true);
                } else
                    transItemsIsInThePeriod.add(false);
            }
            // findTags also fills the period counters and sums that the overall card in
            // generateTagCards uses.
            findTags();
            makeTagBaseTransItems();
            // Uses the constructor parameters as given, not the cleaned fields.
            period = ncUtils.periodBetweenToDates(pFirstDate, pLastDate);
            calcTDates();
        }
    }

    /**
     * For each tag, scans its out-of-period items with the sentinels "9999/12/31" and
     * "1000/01/01", which any real date replaces. A tag with no out-of-period item keeps both
     * sentinels and gets today's date from ncUtils as both first and last date. scoreFunction and
     * transAmntDiff then see equal dates and return zero.
     */
    private void calcTDates(){
        // Clearing first lets the method rebuild both lists so they line up again with tagsFound.
        tFirstDate.clear();
        tLastDate.clear();
        String tfdate;
        String tldate;
        for(int i = 0; i < tagsFound.size(); i++) {
            tfdate = "9999/12/31";
            tldate = "1000/01/01";
            for(int j = 0; j < tagBasedTransItems.get(i).size(); j++) {
                // Only items outside the period set the range; in-period items are skipped.
                if(!isTransInThePeriod.get(i).get(j).booleanValue()) {
                    if(ncUtils.isD1BiggerThanD2(tagBasedTransItems.get(i).get(j).date, tldate))
                        tldate = tagBasedTransItems.get(i).get(j).date;
                    if(ncUtils.isD1BiggerThanD2(tfdate, tagBasedTransItems.get(i).get(j).date))
                        tfdate = tagBasedTransItems.get(i).get(j).date;
                }
            }
            // Both sentinels must have been replaced. One out-of-period item replaces both at
            // once, giving a range of a single date.
            if((!tfdate.equals("9999/12/31")) && (!tldate.equals("1000/01/01"))){
                tFirstDate.add(tfdate);
                tLastDate.add(tldate);
            }else{
                tFirstDate.add(ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString()));
                tLastDate.add(ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString()));
            }
        }
    }

    /**
     * True only when date compares bigger than pFirstDate and pLastDate compares bigger than date
     * under ncUtils.isD1BiggerThanD2. Whether a bound date itself counts depends on that
     * comparison.
     */
    private boolean isDateInTheGivenPeriod(String date){
        if(ncUtils.isD1BiggerThanD2(date, pFirstDate) && ncUtils.isD1BiggerThanD2(pLastDate, date))
            return true;
        else
            return false;
    }

    /**
     * Builds one item list and one flag list for each tagsFound entry. A two-element tag collects
     * items whose tag string equals it exactly. A one-element tag collects every item whose first
     * element equals it, so it gathers all items that share that first element.
     */
    private void makeTagBaseTransItems(){
        for(int i = 0; i < tagsFound.size(); i++){
            // The empty lists are added before any check, so index i exists even when the tag
            // yields no elements and its lists stay empty.
            tagBasedTransItems.add(new ArrayList<TransItem>());
            isTransInThePeriod.add(new ArrayList<Boolean>());
            if(ncUtils.getTagElements(tagsFound.get(i)) != null) {
                // ncUtils.getTagElements is called again for each check rather than stored; its
                // result decides which matching rule applies.
                if (ncUtils.getTagElements(tagsFound.get(i)).length == 2) {
                    for (int j = 0; j < transItems.size(); j++) {
                        if (transItems.get(j).tag.equals(tagsFound.get(i))) {
                            tagBasedTransItems.get(i).add(transItems.get(j));
                            // The flag is computed again here, so it is in the same order as the
                            // item list being built.
                            isTransInThePeriod.get(i).add(Boolean.valueOf(isDateInTheGivenPeriod(transItems.get(j).date)));
                        }
                    }
                } else if (ncUtils.getTagElements(tagsFound.get(i)).length == 1) {
                    for (int j = 0; j < transItems.size(); j++) {
                        // Items whose tag yields null from ncUtils.getTagElements cannot match a
                        // one-element tag and are skipped.
                        if (ncUtils.getTagElements(transItems.get(j).tag) != null) {
                            if (ncUtils.getTagElements(transItems.get(j).tag)[0].equals(tagsFound.get(i))) {
                                tagBasedTransItems.get(i).add(transItems.get(j));
                                isTransInThePeriod.get(i).add(Boolean.valueOf(isDateInTheGivenPeriod(transItems.get(j).date)));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan of tagsFound. An empty tag is reported as already found, so it is never added as
     * a tag.
     */
    private boolean isThisTagFoundBefore(String tag){
        if(tag.length() != 0) {
            for (int i = 0; i < tagsFound.size(); i++) {
                if (tagsFound.get(i).equals(tag))
                    return true;
            }
            return false;
        }else{
            return true;
        }
    }

    /**
     * One pass does two jobs: it adds up counts and sums split by in-period and outside, and it
     * collects distinct tags with their icons. The guard on an empty tagsFound makes a second call
     * do nothing, so the sums are never counted twice.
     */
    private void findTags(){
        if (transItems != null && tagsFound.size()<1) {
            for (int i = 0; i < transItems.size(); i++) {
                if(isDateInTheGivenPeriod(transItems.get(i).date)){
                    trCount++;
                    // Only types "2" and "1" add to a sum. An item of any other type still adds to
                    // trCount or trTotalCount.
                    if (transItems.get(i).type.equals("2")) {
                        // Long.valueOf parses the money string; a non-numeric value throws
                        // NumberFormatException and stops the constructor.
                        trVarizSumAmnt += Long.valueOf(transItems.get(i).money);
                    } else if (transItems.get(i).type.equals("1")) {
                        trBardashtSumAmnt += Long.valueOf(transItems.get(i).money);
                    }
                }else{
                    trTotalCount++;
                    if (transItems.get(i).type.equals("2")) {
                        trTotalVarizSumAmnt += Long.valueOf(transItems.get(i).money);
                    } else if (transItems.get(i).type.equals("1")) {
                        trTotalBardashtSumAmnt += Long.valueOf(transItems.get(i).money);
                    }
                }
                // The full tag string is added before its first element, so a tag and its first
                // element get separate, neighbouring indexes.
                if(!isThisTagFoundBefore(transItems.get(i).tag)){
                    tagsFound.add(transItems.get(i).tag);
                    // tagsIcons gets an entry each time tagsFound does, which keeps the two lists
                    // aligned.
                    tagsIcons.add(AnalyzaAPP.getAppMAn(ctx).getTagIconFromTagName(transItems.get(i).tag));
                }
                if(ncUtils.getTagElements(transItems.get(i).tag) != null) {
                    // The first element counts as a tag of its own. Its icon is looked up with the
                    // full tag string of the item that first produced it.
                    if (!isThisTagFoundBefore(ncUtils.getTagElements(transItems.get(i).tag)[0])) {
                        tagsFound.add(ncUtils.getTagElements(transItems.get(i).tag)[0]);
                        tagsIcons.add(AnalyzaAPP.getAppMAn(ctx).getTagIconFromTagName(transItems.get(i).tag));
                    }
                }
            }

            if (trTotalVarizSumAmnt != 0) {
                // Example: in-period sum 600, outside sum 2000, converter 2 give 600 / 1000 - 1 =
                // -0.4, stored as -40.
                trVarizSumAmntChangePercent = (int) ((((float)trVarizSumAmnt) / (((float)trTotalVarizSumAmnt) / bigPeriodConverter) - 1) * 100);
            } else {
                trVarizSumAmntChangePercent = 0;
            }

            if (trTotalBardashtSumAmnt != 0) {
                // Same formula for the type "1" sums: 900 in the period against 1200 outside gives
                // 900 / 600 - 1 = 0.5, stored as 50.
                trBardashtSumAmntChangePercent = (int) ((((float)trBardashtSumAmnt) / (((float)trTotalBardashtSumAmnt) / bigPeriodConverter) - 1) * 100);
            } else {
                trBardashtSumAmntChangePercent = 0;
            }

            if (trTotalCount != 0) {
                // Same ratio on counts without the percent scaling: 3 in the period and 12 outside
                // give 3 / 6 - 1 = -0.5.
                transCountDiff = ((float)trCount) / (((float)trTotalCount) / bigPeriodConverter) - 1;
            } else {
                transCountDiff = 0;
            }
        }
    }

    /**
     * All four weights are 1, so a tag's score is the plain sum of the four sFunction values.
     * Array positions map to the x1..x4 arguments of scoreFunction.
     */
    private float[] getScoreFunctionCnst(){
        /* returns a float array as below: {x1, x2, x3, x4}
            x1: transCountDiff() coefficient in score function
            x2: transAmntDiff() coefficient in score function
            x3: transMeanAmntDiff() coefficient in score function
            x4: transDateUseMean() coefficient in score function
        */
        float[] out = new float[4];
        out[0] = 1;
        out[1] = 1;
        out[2] = 1;
        out[3] = 1;
        return out;
    }

    /**
     * False for an empty list; otherwise true as soon as one item is in the period.
     */
    public boolean isThereAtLeastOneTransItemInThePeriod(){
        for(int i = 0; i<transItemsIsInThePeriod.size(); i++){
            if(transItemsIsInThePeriod.get(i).booleanValue())
                return true;
        }
        return false;
    }
    /**
     * Walks the items in list order and keeps one anchor date for in-period items and one for
     * out-of-period items. An item whose gap to its anchor is zero days is skipped and does not
     * move the anchor. The result (sumDayP*nT)/(nP*sumDayT) is avg(P)/avg(T) with the divisions
     * regrouped: in-period dates d, d+2, d+6 give nP 2 and sumDayP 6, and two outside gaps summing
     * 20 give 6*2/(2*20) = 0.3.
     */
    private float transDateUseMean(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod, String tFDate, String tLDate){
        /* Ud is calculated as below:
           Ud = avg(P)/avg(T); avg(X) is defined as below:
           avg(X) = sigma(day[ti, ti+1])/n; where ti and ti+1 are two successive time of using the tag between the dates FDate to LDate,
           i is a index of a transaction which uses the tag between the dates FDate to LDate.
           "n" in above example, is the number of time intervals between transactions.
           Note that the computational complexity of this method is O(n). "n" is the length of inputTransItems.
        */
        ArrayList<TransItem> input = inputTransItems;
        ArrayList<Boolean> inputInThePeriod = inputIsTransInThePeriod;
        String pFlagDate = "";
        String tFlagDate = "";
        float nP = 0; // n in avg(P)
        float nT = 0; // n in avg(T)
        float sumDayT = 0; // sum(day[ti, ti+1]) which ti and ti+1 both are t!
        float sumDayP = 0; // sum(day[ti, ti+1]) which ti and ti+1 both are p!
        float  out;
        // The first in-period item seeds the in-period anchor, so its own gap is zero and it is
        // not counted as an interval.
        for(int i = 0; i < input.size(); i++) {
            if (inputInThePeriod.get(i).booleanValue()) {
                pFlagDate = input.get(i).date;
                break;
            }
        }
        for(int i = 0; i < input.size(); i++) {
            if (!inputInThePeriod.get(i).booleanValue()) {
                tFlagDate = input.get(i).date;
                break;
            }
        }
        // Both anchors stay at their initial value when no item of that group exists, and the
        // method then returns 0 without walking the list.
        if((!pFlagDate.equals("")) && (!tFlagDate.equals(""))) {
            for (int i = 0; i < input.size(); i++) {
                if (inputInThePeriod.get(i).booleanValue()) {
                    // periodBetweenToDates is called twice for each counted item, once to test for
                    // a zero gap and once to add it.
                    if (ncUtils.periodBetweenToDates(pFlagDate,input.get(i).date) != 0) {
                        nP++;
                        sumDayP += ncUtils.periodBetweenToDates(pFlagDate, input.get(i).date);
                        pFlagDate = input.get(i).date;
                    }
                } else if (ncUtils.periodBetweenToDates(tFlagDate, input.get(i).date) != 0) {
                    nT++;
                    sumDayT += ncUtils.periodBetweenToDates(tFlagDate, input.get(i).date);
                    tFlagDate = input.get(i).date;
                }
            }
        }else{
            out = 0;
            return out;
        }
        // Falls back to period when no nonzero in-period gap was found, for example a single
        // in-period date, or when the outside gaps sum to zero.
        if(nP != 0 && sumDayT != 0)
            out = (sumDayP*nT) / (nP*sumDayT);
        else
            out = period;
        return out;
    }
    private float transMeanAmntDiff(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod){
        /* transDiff is calculated as below:
            transDiff = (avg(P)/avg(T)) - 1 ; avg(X) is defined as below:
            avg(X) = sigma(amnt(xi))/n ; where xi is the ith transaction of the tag (P(period) is
            the transactions in the inserted period which should be analyzed and T(totality) is "all" transactions).
            "n" in avg(X) is the number of transactions for the tag in X.
            Note that the computational complexity of this method is O(n). "n" is the length of inputTransItems.
        */
        double Ut = 0;
        // Up and amntP cover in-period items only; Ut and amntT cover every item, as the comment
        // above describes.
        double Up = 0;
        double amntT = 0;
        double amntP = 0;
        float  out;
        for(int i = 0; i < inputTransItems.size(); i++){
            if(inputIsTransInThePeriod.get(i).booleanValue()){
                Up++;
                amntP += Double.valueOf(Long.valueOf(inputTransItems.get(i).money).longValue());
            }
            // Counted for every item, so here T includes the in-period items too.
            Ut++;
            amntT += Double.valueOf(Long.valueOf(inputTransItems.get(i).money).longValue());
        }
        // Example: in-period amounts 100 and 300 average 200, and all four amounts 100, 300, 50,
        // 150 average 150, so the result is 200/150 - 1 ≈ 0.333. Any zero count or zero total
        // gives 0.
        if(Up != 0 && Ut != 0 && amntT != 0){
            out = ((float)(amntP/Up)/(float)(amntT/Ut)) - 1;
        }else{
            out = 0;
        }
        return out;
    }
    /**
     * Returns 0 when the tag's out-of-period range is a single date. Otherwise P cancels out of
     * the formula, and the result equals bigPeriodConverter * amntP / amntT - 1.
     */
    private float transAmntDiff(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod, String tFDate, String tLDate){
        /* transAmntDiff = (amnt(P)/P) / (amnt(T)/(bigPeriodConverter * P)) - 1 ; P is the number of days in the given period
        */
        double amntT = 0;
        double amntP = 0;
        double T;
        double P;
        float out;
        if(tFDate.equals(tLDate)){
            out = 0;
        }
        else {
            for (int i = 0; i < inputTransItems.size(); i++) {
                if (inputIsTransInThePeriod.get(i).booleanValue()) {
                    // Double.valueOf parses the money string. amntP takes in-period items only,
                    // while amntT below takes every item of the tag.
                    amntP += Double.valueOf(inputTransItems.get(i).money);
                }
                amntT += Double.valueOf(inputTransItems.get(i).money);
            }
            T = ncUtils.periodBetweenToDates(tFDate, pLastDate);
            // Incremented so that day counts include both end dates.
            T++;
            P = ncUtils.periodBetweenToDates(pFirstDate, pLastDate);
            P++;
            if (P != 0 && amntT != 0 && T != 0) {
                // Example: P 30, amntP 3000, amntT 9000, converter 2 give (3000/30) / (9000/60) -
                // 1 = 100/150 - 1 ≈ -0.333.
                out = (float)(amntP / P) / (float)(amntT / (bigPeriodConverter * P)) - 1;
            } else {
                out = 0;
            }
        }
        return out;
    }
    /**
     * Unlike transCountDiff, this returns an absolute difference in item count, not a ratio. Up
     * counts in-period items and Ut counts the items outside.
     */
    private float transCountDiffQuantity(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod, String tFDate, String tLDate){
        /* transCountDiffQuantity is calculated as below:
            transCountDiffQuantity = Cp - Ct / bigPeriodConverter
        */
        float Ut = 0;
        float Up = 0;
        for (int i = 0; i < inputTransItems.size(); i++) {
            if (inputIsTransInThePeriod.get(i).booleanValue()) {
                Up++;
            }else{
                Ut++;
            }
        }
        float T = ncUtils.periodBetweenToDates(tFDate, tLDate);
        T++;
        float P = ncUtils.periodBetweenToDates(pFirstDate, pLastDate);
        P++;
        float out;
        // Example: 8 in-period items and 10 outside with converter 2 give 8 - 5 = 3. The result is
        // 0 when the tag has no item outside the period.
        if(Ut != 0 && P != 0)
            out = Up - Ut/bigPeriodConverter;
        else
            out = 0;
        return out;
    }
    /**
     * P appears in both numerator and denominator and cancels, so the result is bigPeriodConverter
     * * Up / Ut - 1.
     */
    private float transCountDiff(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod, String tFDate, String tLDate){
        /* transCountDiff is calculated as below:
            transCountDiff = bigPeriodConverter * (Cp / Ct) - 1
        */
        float Ut = 0;
        float Up = 0;
        for (int i = 0; i < inputTransItems.size(); i++) {
            if (inputIsTransInThePeriod.get(i).booleanValue()) {
                Up++;
            }else{
                Ut++;
            }
        }
        float T = ncUtils.periodBetweenToDates(tFDate, tLDate);
        T++;
        float P = ncUtils.periodBetweenToDates(pFirstDate, pLastDate);
        P++;
        float out;
        // Example: 6 in-period items and 10 outside give 2*6/10 - 1 = 0.2. The result is 0 when no
        // item lies outside the period.
        if(Ut != 0 && P != 0)
            out = (bigPeriodConverter * P * Up) / (Ut*P) - 1;
        else
            out = 0;
        return out;
    }
    /**
     * Squares the deviation and doubles it when it is zero or below, so a drop weighs twice a rise
     * of the same size: -0.5 gives 0.5 and +0.5 gives 0.25. The result is never negative.
     */
    private float sFunction(float f){
        float out;
        if(f <= 0)
            out = 2*f*f;
        else
            out = f*f;
        return out;
    }
    private float scoreFunction(ArrayList<TransItem> inputTransItems,ArrayList<Boolean> inputIsTransInThePeriod, String tFDate, String tLDate, float x1, float x2, float x3, float x4){
        float out;
        // The score is 0 unless the tag has at least three items both in and outside the period,
        // and its out-of-period range spans more than one date. These are the same guards the card
        // filter in generateTagCards relies on.
        if(verifyReportCard(inputTransItems,inputIsTransInThePeriod) && !tFDate.equals(tLDate)){
            float s1 = sFunction(transCountDiff(inputTransItems, inputIsTransInThePeriod, tFDate, tLDate)); // transCountDiff() and sFunction on tagBasedTransItems array
            float s2 = sFunction(transAmntDiff(inputTransItems, inputIsTransInThePeriod, tFDate, tLDate)); // transAmntDiff() and sFunction on tagBasedTransItems array
            float s3 = sFunction(transMeanAmntDiff(inputTransItems, inputIsTransInThePeriod));  // transMeanAmntDiff() and sFunction on tagBasedTransItems array
            float s4 = sFunction(transDateUseMean(inputTransItems, inputIsTransInThePeriod, tFDate, tLDate));  // transDateUseMean() and sFunction on tagBasedTransItems array
            // Each term is a squared deviation, so a larger score means the tag's period activity
            // strays further from its usual pattern in either direction.
            out = (x1 * s1) + (x2 * s2) + (x3 * s3) + (x4 * s4);
        }else{
            out = 0;
        }
        return out;
    }

    /**
     * Appends one score per tag in tagsFound order; it must run after calcTDates so tFirstDate and
     * tLastDate have an entry for every index.
     */
    private void tagsScoreCalc(float x1, float x2, float x3, float x4){
        for(int i = 0; i < tagsFound.size(); i++){
            tagsScore.add(Float.valueOf(scoreFunction(tagBasedTransItems.get(i), isTransInThePeriod.get(i), tFirstDate.get(i), tLastDate.get(i), x1, x2, x3, x4)));
        }
    }

    /**
     * Sends two tracker events and scores every tag. It then sorts the tags by score, high first,
     * and builds cards for the top eligible tags, stopping once n cards exist. It always appends
     * one overall card at the end, so for n of zero or less the list holds just that card.
     */
    public ArrayList<ReportCardItem> generateTagCards(int n){
        ArrayList<ReportCardItem> out = new ArrayList<ReportCardItem>();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ReportGenerator").setAction("ReportGenerated").setLabel("Transaction Number").setValue(transItems.size()).build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ReportGenerator").setAction("ReportGenerated").setLabel("Tags Number").setValue(tagsFound.size()).build());
        if(!tagsFound.isEmpty()){
            float[] gsfc = getScoreFunctionCnst();
            // Must come before the sort below, which reorders tagsScore together with the other
            // parallel lists.
            tagsScoreCalc(gsfc[0], gsfc[1], gsfc[2], gsfc[3]); //---> score
            /* ipsort */
            float fScore;
            // Bubble sort by descending score. Every swap exchanges entries j and j-1 in all six
            // parallel lists at once; swapping only some of them would pair a tag with another
            // tag's items, dates or icon.
            String fString;
            String fString1;
            String fString2;
            String fString3;
            boolean swapped;
            for(int i = 0; i < tagsFound.size(); i++){
                swapped = false;
                if(tagsFound.get(i) != null){
                    // Each pass moves lower scores one step right at a time; the strict >
                    // comparison leaves equal scores in their current order.
                    for(int j = 1; j < tagsFound.size(); j++) {
                        if (tagsScore.get(j) > tagsScore.get(j - 1)) {
                            swapped = true;
                            fString = tagsFound.get(j);
                            tagsFound.set(j, tagsFound.get(j - 1));
                            tagsFound.set(j - 1, fString);
                            ArrayList<TransItem> fTr = new ArrayList<TransItem>();
                            fTr = tagBasedTransItems.get(j);
                            tagBasedTransItems.set(j, tagBasedTransItems.get(j - 1));
                            tagBasedTransItems.set(j - 1, fTr);
                            ArrayList<Boolean> fBl = new ArrayList<Boolean>();
                            fBl = isTransInThePeriod.get(j);
                            isTransInThePeriod.set(j, isTransInThePeriod.get(j - 1));
                            isTransInThePeriod.set(j - 1, fBl);
                            fString1 = tFirstDate.get(j);
                            tFirstDate.set(j, tFirstDate.get(j - 1));
                            tFirstDate.set(j - 1, fString1);
                            fString2 = tLastDate.get(j);
                            tLastDate.set(j, tLastDate.get(j - 1));
                            tLastDate.set(j - 1, fString2);
                            fScore = tagsScore.get(j);
                            tagsScore.set(j, tagsScore.get(j - 1));
                            tagsScore.set(j - 1, fScore);
                            fString3 = tagsIcons.get(j);
                            tagsIcons.set(j, tagsIcons.get(j - 1));
                            tagsIcons.set(j - 1, fString3);
                        }
                    }
                    // A pass without any swap means the lists are already sorted, so the outer
                    // loop ends early.
                    if(swapped == false)
                        break;
                }
            }
            /* OverSize */
            for(int i = 0; out.size() < n && i < tagsScore.size(); i++) {
                // Because the lists are sorted, the cards come out highest score first. A zero
                // score, or a tag with fewer than three items in or outside the period, gets no
                // card.
                if(tagsScore.get(i) > 0 && verifyReportCard(tagBasedTransItems.get(i), isTransInThePeriod.get(i))) {
                    // The percent argument is transAmntDiff times 100 truncated to int: -0.333
                    // becomes -33. The other measures are computed again here from the sorted
                    // lists, not read from tagsScore.
                    ReportCardItem newCard = new ReportCardItem(tagsFound.get(i), tagsIcons.get(i), trSumAmnt(tagBasedTransItems.get(i), isTransInThePeriod.get(i)),
                            (int)(transAmntDiff(tagBasedTransItems.get(i),isTransInThePeriod.get(i), tFirstDate.get(i), tLastDate.get(i)) * 100.0), trCount(isTransInThePeriod.get(i)),
                            trMeanDayUsageCount(tagBasedTransItems.get(i), isTransInThePeriod.get(i)),
                            transCountDiffQuantity(tagBasedTransItems.get(i), isTransInThePeriod.get(i), tFirstDate.get(i), tLastDate.get(i)),
                            transMeanAmntDiff(tagBasedTransItems.get(i), isTransInThePeriod.get(i)),
                            transDateUseMean(tagBasedTransItems.get(i), isTransInThePeriod.get(i), tFirstDate.get(i), tLastDate.get(i)),
                            tagsScore.get(i), findMinimumTransAmount(tagBasedTransItems.get(i),isTransInThePeriod.get(i)), findMaximumTransAmount(tagBasedTransItems.get(i),isTransInThePeriod.get(i)));
                    out.add(newCard);
                }
            }
        }
        // running tags ends here
        int trMeanDayUsageCount = trMeanDayUsageCount(transItems, transItemsIsInThePeriod);
        float transMeanAmntDiff = transMeanAmntDiff(transItems, transItemsIsInThePeriod);
        // The overall card uses the sums, count and ratios that findTags built over all items,
        // plus day spacing and mean amount ratio over the full list.
        ReportCardItem noneTag = new ReportCardItem(trVarizSumAmnt, trBardashtSumAmnt, trVarizSumAmntChangePercent,
                trBardashtSumAmntChangePercent, trCount, trMeanDayUsageCount, transCountDiff, transMeanAmntDiff,
                findMinimumTransAmount(transItems, transItemsIsInThePeriod), findMaximumTransAmount(transItems, transItemsIsInThePeriod));
        out.add(noneTag);
        return out;
    }

    /**
     * Sorts the two given lists in place by ascending date, using ncUtils.isD1BiggerThanD2 as the
     * order. Each item and its flag are swapped together so they keep matching indexes, and a pass
     * with no swap ends the sort.
     */
    private void sortTransItemsByDate(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod){
        for(int i = 0; i < inputTransItems.size()-1; i++){
            boolean swapped = false;
            for(int j = 0; j < inputTransItems.size()-1; j++){
                if(ncUtils.isD1BiggerThanD2(inputTransItems.get(j).date, inputTransItems.get(j+1).date)){
                    swapped = true;
                    TransItem flag = inputTransItems.get(j);
                    inputTransItems.set(j, inputTransItems.get(j+1));
                    inputTransItems.set(j+1, flag);
                    boolean bFlag = Boolean.valueOf(inputIsTransInThePeriod.get(j));
                    inputIsTransInThePeriod.set(j, inputIsTransInThePeriod.get(j+1));
                    inputIsTransInThePeriod.set(j+1, bFlag);
                }
            }
            if(!swapped)
                break;
        }
    }

    /**
     * Integer mean of day gaps between successive in-period items, using the same anchor walk as
     * transDateUseMean. Integer division truncates: gaps of 3 and 4 give 7 / 2 = 3.
     */
    private int trMeanDayUsageCount(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod){
        /* transMeanDayUsageCount is calculated as below:
            transMeanDayUsageCount = sum(day[ti, ti+1]) / n ; the mean number of days between successive transactions in the given period
        */
        ArrayList<TransItem> input = inputTransItems;
        ArrayList<Boolean> inputInThePeriod = inputIsTransInThePeriod;
        String pFlagDate = "";
        int nP = 0; // n in avg(P)
        int sumDayP = 0; // sum(day[ti, ti+1]) which ti and ti+1 both are p!
        int  out;
        for(int i = 0; i < input.size(); i++) {
            if (inputInThePeriod.get(i).booleanValue()) {
                pFlagDate = input.get(i).date;
                break;
            }
        }
        // No in-period item leaves the anchor at its initial value, and the method returns 0.
        if(!pFlagDate.equals("")) {
            for (int i = 0; i < input.size(); i++) {
                if (inputInThePeriod.get(i).booleanValue()) {
                    // A zero-day gap neither counts nor moves the anchor, so several items on one
                    // date add up to one interval at most.
                    if(ncUtils.periodBetweenToDates(pFlagDate,input.get(i).date) != 0) {
                        nP++;
                        sumDayP += ncUtils.periodBetweenToDates(pFlagDate, input.get(i).date);
                        pFlagDate = input.get(i).date;
                    }
                }
            }
        }else{
            out = 0;
            return out;
        }
        // When every in-period item falls on one date, nP stays 0 and the period length is
        // returned instead.
        if(nP != 0)
            out = sumDayP / nP;
        else
            out = period;
        return out;
    }

    /**
     * Counts true flags only; an empty list gives 0.
     */
    private int trCount(ArrayList<Boolean> inputIsTransInThePeriod){
        int out = 0;
        for(int i = 0; i < inputIsTransInThePeriod.size();i++){
            if(inputIsTransInThePeriod.get(i).booleanValue()){
                out++;
            }
        }
        return out;
    }

    /**
     * Net in-period amount: type "2" adds and type "1" subtracts, so 500 of type "2" and 200 of
     * type "1" give 300. Other types are ignored.
     */
    private long trSumAmnt(ArrayList<TransItem> inputTransItem,ArrayList<Boolean> inputIsTransInThePeriod) {
        long out = 0;
        for (int i = 0; i < inputTransItem.size(); i++) {
            if (inputIsTransInThePeriod.get(i).booleanValue()) {
                if (inputTransItem.get(i).type.equals("2"))
                    out += Long.valueOf(inputTransItem.get(i).money);
                else if(inputTransItem.get(i).type.equals("1"))
                    out -= Long.valueOf(inputTransItem.get(i).money);
            }
        }
        return out;
    }

    /**
     * The first loop takes the first in-period type "2" item as the starting value for the
     * comparison. When there is none, null is returned.
     */
    private TransItem findMaximumTransAmount(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod){
        TransItem out = null;
        for(int i = 0; i < inputTransItems.size(); i++){
            if(inputIsTransInThePeriod.get(i).booleanValue() && inputTransItems.get(i).type.equals("2")){
                out = inputTransItems.get(i);
                break;
            }
        }
        if(out != null) {
            for (int i = 0; i < inputTransItems.size(); i++) {
                if (inputIsTransInThePeriod.get(i).booleanValue() && inputTransItems.get(i).type.equals("2")) {
                    // Strict > keeps the earlier item on equal amounts.
                    if (Long.valueOf(inputTransItems.get(i).money) > Long.valueOf(out.money))
                        out = inputTransItems.get(i);
                }
            }
        }
        return out;
    }

    /**
     * Seeds the result from the first in-period type "1" item and returns null when there is none.
     */
    private TransItem findMinimumTransAmount(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod){
        TransItem out = null;
        for(int i = 0; i < inputTransItems.size(); i++){
            if(inputIsTransInThePeriod.get(i).booleanValue() && inputTransItems.get(i).type.equals("1")){
                out = inputTransItems.get(i);
                break;
            }
        }
        if(out != null) {
            for (int i = 0; i < inputTransItems.size(); i++) {
                if (inputIsTransInThePeriod.get(i).booleanValue() && inputTransItems.get(i).type.equals("1")) {
                    if (Long.valueOf(inputTransItems.get(i).money) > Long.valueOf(out.money))
                        out = inputTransItems.get(i);
                }
            }
        }
        return out;
    }

    /**
     * A tag is eligible only with at least three in-period items and at least three outside it: 3
     * and 2 give false, and an empty list also gives false.
     */
    private boolean verifyReportCard(ArrayList<TransItem> inputTransItems,ArrayList<Boolean> inputIsTransInThePeriod){
        int inThePeriodCnt = 0,
                outOfThePeriodCnt = 0;
        boolean out = true; //true = report card can be added!
        for(int i = 0; i < inputTransItems.size(); i++){
            if(inputIsTransInThePeriod.get(i).booleanValue())
                inThePeriodCnt++;
            else
                outOfThePeriodCnt++;
        }
        if(outOfThePeriodCnt < 3 || inThePeriodCnt < 3) {
            out = false;
        }
        return out;
    }

    /**
     * Pie rows for parent tags, those without '>' or '<'. Each share is the tag's in-period type
     * "1" sum over the in-period type "1" sum of all items. Rows are sorted by share, small shares
     * are trimmed, and the rest end in one "..." remainder row.
     */
    public ArrayList<String[]> pieChartGeneratorBardasht_parent(){
        ArrayList<String[]> out = new ArrayList<String[]>();
        String[] makeRow;
        ArrayList<Float> tagPercents = new ArrayList<>();
        ArrayList<Double> bardashtSums = new ArrayList<>();
        ArrayList<String> tagNames = new ArrayList<>();
        // If this total is 0, the double divisions below give NaN or Infinity rather than
        // throwing.
        Double totalBardasht = bardashtSum(transItems, transItemsIsInThePeriod);
        for(int i = 0; i < tagsFound.size(); i++) {
            if (!tagsFound.get(i).contains(">") && !tagsFound.get(i).contains("<")) {
                bardashtSums.add(bardashtSum(tagBasedTransItems.get(i), isTransInThePeriod.get(i)));
                // The share is stored as a fraction, 0.25 for a quarter; rows turn it into a whole
                // percent later.
                tagPercents.add((float)((bardashtSums.get(bardashtSums.size()-1)) / totalBardasht));
                tagNames.add(tagsFound.get(i));
            }
        }
        // Returns before the tracker event, so a null result sends no event.
        if(tagNames.size() < minimumTagNumberForPieChart){
            return null;
        }else{
            // Descending bubble sort on share; the share, sum and name lists are swapped together
            // so each row keeps its own figures.
            for(int i = 1; i < tagNames.size(); i++){
                boolean swapped = false;
                for(int j = 1; j < tagNames.size(); j++){
                    if(tagPercents.get(j-1) < tagPercents.get(j)){
                        swapped = true;
                        float flag = tagPercents.get(j-1);
                        tagPercents.set(j-1, tagPercents.get(j));
                        tagPercents.set(j, flag);
                        double dflag = bardashtSums.get(j-1);
                        bardashtSums.set(j-1, bardashtSums.get(j));
                        bardashtSums.set(j, dflag);
                        String sflag = tagNames.get(j-1);
                        tagNames.set(j-1, tagNames.get(j));
                        tagNames.set(j, sflag);
                    }
                }
                if(!swapped)
                    break;
            }
            // ss is fixed before the loop, so it runs at most once per original entry. Each run
            // drops the current last entry while its share is below minimumTagPercentForPieChart.
            // After the descending sort, shares 0.5, 0.3, 0.03, 0.02 with a limit of 4 lose 0.02
            // and then 0.03.
            int ss = tagNames.size();
            for(int i = 0; i < ss; i++){
                if(!tagNames.isEmpty() && (tagPercents.get(tagNames.size()-1)*100) < minimumTagPercentForPieChart){
                    tagPercents.remove(tagNames.size()-1);
                    bardashtSums.remove(tagNames.size()-1);
                    tagNames.remove(tagNames.size()-1);
                }
            }
            float percentFlag = 0;
            double bardashtFlag = 0;
            // Adds named rows while the running share is below 0.90 and the tag is not the last
            // one kept; the last kept tag therefore always goes into the "..." row. Shares 0.5,
            // 0.25, 0.25 give two named rows and a "..." row of 25.
            for(int i = 0; i < tagNames.size(); i++){
                if(percentFlag < 0.90 && i+1 < tagNames.size()){
                    makeRow = new String[3];
                    makeRow[0] = tagNames.get(i);
                    makeRow[1] = String.valueOf((int)(tagPercents.get(i) * 100));
                    makeRow[2] = String.valueOf(bardashtSums.get(i));
                    percentFlag += tagPercents.get(i);
                    bardashtFlag += bardashtSums.get(i);
                    out.add(makeRow);
                }else{
                    makeRow = new String[3];
                    makeRow[0] = "...";
                    // The remainder covers everything not listed: the tag that ended the loop, the
                    // trimmed tags, and in-period amounts whose tags are not parent tags. The
                    // percent is truncated to int.
                    makeRow[1] = String.valueOf((int)((1-percentFlag) * 100));
                    makeRow[2] = String.valueOf(totalBardasht-bardashtFlag);
                    out.add(makeRow);
                    break;
                }
            }
        }
        // The event value is the number of rows, "..." row included.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ReportGenerator").setAction("PieChartGenerated").setLabel("PieChartBardashtParentSections").setValue(out.size()).build());
        return out;
    }

    /**
     * Same steps as pieChartGeneratorBardasht_parent, but only tags containing '>' or '<' count.
     * Their shares are still measured against the type "1" total of all in-period items.
     */
    public ArrayList<String[]> pieChartGeneratorBardasht_child(){
        ArrayList<String[]> out = new ArrayList<String[]>();
        String[] makeRow;
        ArrayList<Float> tagPercents = new ArrayList<>();
        ArrayList<Double> bardashtSums = new ArrayList<>();
        ArrayList<String> tagNames = new ArrayList<>();
        Double totalBardasht = bardashtSum(transItems, transItemsIsInThePeriod);
        for(int i = 0; i < tagsFound.size(); i++) {
            // Opposite test to the parent method, so each tag goes to exactly one of the two
            // charts.
            if(tagsFound.get(i).contains(">") || tagsFound.get(i).contains("<")) {
                bardashtSums.add(bardashtSum(tagBasedTransItems.get(i), isTransInThePeriod.get(i)));
                tagPercents.add((float)((bardashtSums.get(bardashtSums.size()-1)) / totalBardasht));
                tagNames.add(tagsFound.get(i));
            }
        }
        // Returns null with no event when no tag contains '>' or '<'.
        if(tagNames.size() < minimumTagNumberForPieChart){
            return null;
        }else{
            for(int i = 1; i < tagNames.size(); i++){
                boolean swapped = false;
                for(int j = 1; j < tagNames.size(); j++){
                    if(tagPercents.get(j-1) < tagPercents.get(j)){
                        swapped = true;
                        float flag = tagPercents.get(j-1);
                        tagPercents.set(j-1, tagPercents.get(j));
                        tagPercents.set(j, flag);
                        double dflag = bardashtSums.get(j-1);
                        bardashtSums.set(j-1, bardashtSums.get(j));
                        bardashtSums.set(j, dflag);
                        String sflag = tagNames.get(j-1);
                        tagNames.set(j-1, tagNames.get(j));
                        tagNames.set(j, sflag);
                    }
                }
                if(!swapped)
                    break;
            }
            // Same trimming as the parent method: entries are removed only from the end, which
            // holds the smallest shares after the sort.
            int ss = tagNames.size();
            for(int i = 0; i < ss; i++){
                if(!tagNames.isEmpty() && (tagPercents.get(tagNames.size()-1)*100) < minimumTagPercentForPieChart){
                    tagPercents.remove(tagNames.size()-1);
                    bardashtSums.remove(tagNames.size()-1);
                    tagNames.remove(tagNames.size()-1);
                }
            }
            float percentFlag = 0;
            double bardashtFlag = 0;
            // The running share stops named rows at 0.90, and the last kept tag always lands in
            // the "..." row.
            for(int i = 0; i < tagNames.size(); i++){
                if(percentFlag < 0.90 && i+1 < tagNames.size()){
                    makeRow = new String[3];
                    makeRow[0] = tagNames.get(i);
                    makeRow[1] = String.valueOf((int)(tagPercents.get(i) * 100));
                    makeRow[2] = String.valueOf(bardashtSums.get(i));
                    percentFlag += tagPercents.get(i);
                    bardashtFlag += bardashtSums.get(i);
                    out.add(makeRow);
                }else{
                    makeRow = new String[3];
                    makeRow[0] = "...";
                    // With child tags only, the "..." row also takes in the whole type "1" amount
                    // of parent-only items.
                    makeRow[1] = String.valueOf((int)((1-percentFlag) * 100));
                    makeRow[2] = String.valueOf(totalBardasht-bardashtFlag);
                    out.add(makeRow);
                    break;
                }
            }
        }
        // Event label and value count the child rows, "..." included.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ReportGenerator").setAction("PieChartGenerated").setLabel("PieChartBardashtChildSections").setValue(out.size()).build());
        return out;
    }

    /**
     * Sums in-period type "1" amounts as double after parsing each money string with
     * Double.valueOf; an empty list gives 0.
     */
    private double bardashtSum(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod){
        double out = 0;
        for(int i = 0; i < inputTransItems.size(); i++){
            if(inputIsTransInThePeriod.get(i).booleanValue() && inputTransItems.get(i).type.equals("1")){
                out += Double.valueOf(inputTransItems.get(i).money);
            }
        }
        return out;
    }

    /**
     * Same pipeline as pieChartGeneratorBardasht_parent, but on in-period type "2" amounts of
     * parent tags, those without '>' or '<'.
     */
    public ArrayList<String[]> pieChartGeneratorVariz_parent(){
        ArrayList<String[]> out = new ArrayList<String[]>();
        String[] makeRow;
        ArrayList<Float> tagPercents = new ArrayList<>();
        ArrayList<Double> varizSums = new ArrayList<>();
        ArrayList<String> tagNames = new ArrayList<>();
        // Total of in-period type "2" amounts over all items; a zero total makes every share NaN
        // or Infinity.
        Double totalVariz = varizSum(transItems, transItemsIsInThePeriod);
        for(int i = 0; i < tagsFound.size(); i++) {
            if (!tagsFound.get(i).contains(">") && !tagsFound.get(i).contains("<")) {
                varizSums.add(varizSum(tagBasedTransItems.get(i), isTransInThePeriod.get(i)));
                tagPercents.add((float)((varizSums.get(varizSums.size()-1)) / totalVariz));
                tagNames.add(tagsFound.get(i));
            }
        }
        // Returns null with no event when no parent tag exists.
        if(tagNames.size() < minimumTagNumberForPieChart){
            return null;
        }else{
            for(int i = 1; i < tagNames.size(); i++){
                boolean swapped = false;
                for(int j = 1; j < tagNames.size(); j++){
                    if(tagPercents.get(j-1) < tagPercents.get(j)){
                        swapped = true;
                        float flag = tagPercents.get(j-1);
                        tagPercents.set(j-1, tagPercents.get(j));
                        tagPercents.set(j, flag);
                        double dflag = varizSums.get(j-1);
                        varizSums.set(j-1, varizSums.get(j));
                        varizSums.set(j, dflag);
                        String sflag = tagNames.get(j-1);
                        tagNames.set(j-1, tagNames.get(j));
                        tagNames.set(j, sflag);
                    }
                }
                if(!swapped)
                    break;
            }
            // Drops entries from the sorted tail while their share times 100 is below
            // minimumTagPercentForPieChart.
            int ss = tagNames.size();
            for(int i = 0; i < ss; i++){
                if(!tagNames.isEmpty() && (tagPercents.get(tagNames.size()-1)*100) < minimumTagPercentForPieChart){
                    tagPercents.remove(tagNames.size()-1);
                    varizSums.remove(tagNames.size()-1);
                    tagNames.remove(tagNames.size()-1);
                }
            }
            float percentFlag = 0;
            double varizFlag = 0;
            // Named rows stop when the running share reaches 0.90 or at the last kept tag; that
            // tag and everything trimmed go into the "..." row.
            for(int i = 0; i < tagNames.size(); i++){
                if(percentFlag < 0.90 && i+1 < tagNames.size()){
                    makeRow = new String[3];
                    makeRow[0] = tagNames.get(i);
                    makeRow[1] = String.valueOf((int)(tagPercents.get(i) * 100));
                    makeRow[2] = String.valueOf(varizSums.get(i));
                    percentFlag += tagPercents.get(i);
                    varizFlag += varizSums.get(i);
                    out.add(makeRow);
                }else{
                    makeRow = new String[3];
                    makeRow[0] = "...";
                    // Remainder percent and amount are computed from the running totals, not from
                    // the trimmed entries.
                    makeRow[1] = String.valueOf((int)((1-percentFlag) * 100));
                    makeRow[2] = String.valueOf(totalVariz-varizFlag);
                    out.add(makeRow);
                    break;
                }
            }
        }
        // Event value is the row count, "..." row included.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ReportGenerator").setAction("PieChartGenerated").setLabel("PieChartVarizParentSections").setValue(out.size()).build());
        return out;
    }

    /**
     * Type "2" version of the child chart: tags with '>' or '<', shares against the type "2" total
     * of all in-period items.
     */
    public ArrayList<String[]> pieChartGeneratorVariz_child(){
        ArrayList<String[]> out = new ArrayList<String[]>();
        String[] makeRow;
        ArrayList<Float> tagPercents = new ArrayList<>();
        ArrayList<Double> varizSums = new ArrayList<>();
        ArrayList<String> tagNames = new ArrayList<>();
        Double totalVariz = varizSum(transItems, transItemsIsInThePeriod);
        for(int i = 0; i < tagsFound.size(); i++) {
            // Uses the same '>' or '<' test as the other child methods.
            if(tagsFound.get(i).contains(">") || tagsFound.get(i).contains("<")) {
                varizSums.add(varizSum(tagBasedTransItems.get(i), isTransInThePeriod.get(i)));
                tagPercents.add((float)((varizSums.get(varizSums.size()-1)) / totalVariz));
                tagNames.add(tagsFound.get(i));
            }
        }
        // Returns null with no event when no child tag exists.
        if(tagNames.size() < minimumTagNumberForPieChart){
            return null;
        }else{
            for(int i = 1; i < tagNames.size(); i++){
                boolean swapped = false;
                for(int j = 1; j < tagNames.size(); j++){
                    if(tagPercents.get(j-1) < tagPercents.get(j)){
                        swapped = true;
                        float flag = tagPercents.get(j-1);
                        tagPercents.set(j-1, tagPercents.get(j));
                        tagPercents.set(j, flag);
                        double dflag = varizSums.get(j-1);
                        varizSums.set(j-1, varizSums.get(j));
                        varizSums.set(j, dflag);
                        String sflag = tagNames.get(j-1);
                        tagNames.set(j-1, tagNames.get(j));
                        tagNames.set(j, sflag);
                    }
                }
                if(!swapped)
                    break;
            }
            // Tail trimming as in the other chart methods; ss limits it to one pass per original
            // entry.
            int ss = tagNames.size();
            for(int i = 0; i < ss; i++){
                if(!tagNames.isEmpty() && (tagPercents.get(tagNames.size()-1)*100) < minimumTagPercentForPieChart){
                    tagPercents.remove(tagNames.size()-1);
                    varizSums.remove(tagNames.size()-1);
                    tagNames.remove(tagNames.size()-1);
                }
            }
            float percentFlag = 0;
            double varizFlag = 0;
            // Named rows stop when the running share reaches 0.90 or at the last kept tag.
            for(int i = 0; i < tagNames.size(); i++){
                if(percentFlag < 0.90 && i+1 < tagNames.size()){
                    makeRow = new String[3];
                    makeRow[0] = tagNames.get(i);
                    makeRow[1] = String.valueOf((int)(tagPercents.get(i) * 100));
                    makeRow[2] = String.valueOf(varizSums.get(i));
                    percentFlag += tagPercents.get(i);
                    varizFlag += varizSums.get(i);
                    out.add(makeRow);
                }else{
                    makeRow = new String[3];
                    makeRow[0] = "...";
                    makeRow[1] = String.valueOf((int)((1-percentFlag) * 100));
                    // The remainder amount is the overall type "2" total minus the listed child
                    // sums.
                    makeRow[2] = String.valueOf(totalVariz-varizFlag);
                    out.add(makeRow);
                    break;
                }
            }
        }
        // Event value is the row count, "..." row included.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ReportGenerator").setAction("PieChartGenerated").setLabel("PieChartVarizChildSections").setValue(out.size()).build());
        return out;
    }

    /**
     * Sums in-period type "2" amounts as double; items of other types or outside the period are
     * skipped.
     */
    private double varizSum(ArrayList<TransItem> inputTransItems, ArrayList<Boolean> inputIsTransInThePeriod){
        double out = 0;
        for(int i = 0; i < inputTransItems.size(); i++){
            if(inputIsTransInThePeriod.get(i).booleanValue() && inputTransItems.get(i).type.equals("2")){
                out += Double.valueOf(inputTransItems.get(i).money);
            }
        }
        return out;
    }

    /**
     * Same as pieChartGeneratorBardasht_parent() except for the row limit. Named rows stop when
     * i+1 reaches n or at the last kept tag, so the result has at most n rows: n 3 with five kept
     * tags gives two named rows and "...".
     */
    public ArrayList<String[]> pieChartGeneratorBardasht_parent(int n){
        ArrayList<String[]> out = new ArrayList<String[]>();
        String[] makeRow;
        ArrayList<Float> tagPercents = new ArrayList<>();
        ArrayList<Double> bardashtSums = new ArrayList<>();
        ArrayList<String> tagNames = new ArrayList<>();
        Double totalBardasht = bardashtSum(transItems, transItemsIsInThePeriod);
        for(int i = 0; i < tagsFound.size(); i++) {
            if(!tagsFound.get(i).contains(">") && !tagsFound.get(i).contains("<")) {
                bardashtSums.add(bardashtSum(tagBasedTransItems.get(i), isTransInThePeriod.get(i)));
                tagPercents.add((float)((bardashtSums.get(bardashtSums.size()-1)) / totalBardasht));
                tagNames.add(tagsFound.get(i));
            }
        }
        // The limit n is not checked here; only the count of parent tags decides the null result.
        if(tagNames.size() < minimumTagNumberForPieChart){
            return null;
        }else{
            for(int i = 1; i < tagNames.size(); i++){
                boolean swapped = false;
                for(int j = 1; j < tagNames.size(); j++){
                    if(tagPercents.get(j-1) < tagPercents.get(j)){
                        swapped = true;
                        float flag = tagPercents.get(j-1);
                        tagPercents.set(j-1, tagPercents.get(j));
                        tagPercents.set(j, flag);
                        double dflag = bardashtSums.get(j-1);
                        bardashtSums.set(j-1, bardashtSums.get(j));
                        bardashtSums.set(j, dflag);
                        String sflag = tagNames.get(j-1);
                        tagNames.set(j-1, tagNames.get(j));
                        tagNames.set(j, sflag);
                    }
                }
                if(!swapped)
                    break;
            }
            // Trimming by minimumTagPercentForPieChart happens before the n limit applies.
            int ss = tagNames.size();
            for(int i = 0; i < ss; i++){
                if(!tagNames.isEmpty() && (tagPercents.get(tagNames.size()-1)*100) < minimumTagPercentForPieChart){
                    tagPercents.remove(tagNames.size()-1);
                    bardashtSums.remove(tagNames.size()-1);
                    tagNames.remove(tagNames.size()-1);
                }
            }
            float percentFlag = 0;
            double bardashtFlag = 0;
            for(int i = 0; i < tagNames.size(); i++){
                // With n of 1 or less no named row is added, and the single "..." row holds the
                // full total at 100 percent.
                if(i+1 < n && i+1 < tagNames.size()){
                    makeRow = new String[3];
                    makeRow[0] = tagNames.get(i);
                    makeRow[1] = String.valueOf((int) (tagPercents.get(i) * 100));
                    makeRow[2] = String.valueOf(bardashtSums.get(i));
                    percentFlag += tagPercents.get(i);
                    bardashtFlag += bardashtSums.get(i);
                    out.add(makeRow);
                }else{
                    makeRow = new String[3];
                    makeRow[0] = "...";
                    makeRow[1] = String.valueOf((int)((1 - percentFlag) * 100));
                    // The remainder takes the sums of every tag past the limit as well as trimmed
                    // and non-parent amounts.
                    makeRow[2] = String.valueOf(totalBardasht-bardashtFlag);
                    out.add(makeRow);
                    break;
                }
            }
        }
        // Same event label as the overload without n.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ReportGenerator").setAction("PieChartGenerated").setLabel("PieChartBardashtParentSections").setValue(out.size()).build());
        return out;
    }

    /**
     * Child-tag version of the n-limited type "1" chart: tags with '>' or '<', at most n rows
     * including "...".
     */
    public ArrayList<String[]> pieChartGeneratorBardasht_child(int n){
        ArrayList<String[]> out = new ArrayList<String[]>();
        String[] makeRow;
        ArrayList<Float> tagPercents = new ArrayList<>();
        ArrayList<Double> bardashtSums = new ArrayList<>();
        ArrayList<String> tagNames = new ArrayList<>();
        Double totalBardasht = bardashtSum(transItems, transItemsIsInThePeriod);
        for(int i = 0; i < tagsFound.size(); i++) {
            if(tagsFound.get(i).contains(">") || tagsFound.get(i).contains("<")) {
                bardashtSums.add(bardashtSum(tagBasedTransItems.get(i), isTransInThePeriod.get(i)));
                tagPercents.add((float)((bardashtSums.get(bardashtSums.size()-1)) / totalBardasht));
                tagNames.add(tagsFound.get(i));
            }
        }
        // Returns null with no event when no child tag exists, whatever n is.
        if(tagNames.size() < minimumTagNumberForPieChart){
            return null;
        }else{
            for(int i = 1; i < tagNames.size(); i++){
                boolean swapped = false;
                for(int j = 1; j < tagNames.size(); j++){
                    if(tagPercents.get(j-1) < tagPercents.get(j)){
                        swapped = true;
                        float flag = tagPercents.get(j-1);
                        tagPercents.set(j-1, tagPercents.get(j));
                        tagPercents.set(j, flag);
                        double dflag = bardashtSums.get(j-1);
                        bardashtSums.set(j-1, bardashtSums.get(j));
                        bardashtSums.set(j, dflag);
                        String sflag = tagNames.get(j-1);
                        tagNames.set(j-1, tagNames.get(j));
                        tagNames.set(j, sflag);
                    }
                }
                if(!swapped)
                    break;
            }
            // Trimming runs before the n limit, so small tags never take up one of the n rows.
            int ss = tagNames.size();
            for(int i = 0; i < ss; i++){
                if(!tagNames.isEmpty() && (tagPercents.get(tagNames.size()-1)*100) < minimumTagPercentForPieChart){
                    tagPercents.remove(tagNames.size()-1);
                    bardashtSums.remove(tagNames.size()-1);
                    tagNames.remove(tagNames.size()-1);
                }
            }
            float percentFlag = 0;
            double bardashtFlag = 0;
            for(int i = 0; i < tagNames.size(); i++){
                // Named rows stop when i+1 reaches n or at the last kept tag; the "..." row takes
                // the rest.
                if(i+1 < n && i+1 < tagNames.size()){
                    makeRow = new String[3];
                    makeRow[0] = tagNames.get(i);
                    makeRow[1] = String.valueOf((int) (tagPercents.get(i) * 100));
                    makeRow[2] = String.valueOf(bardashtSums.get(i));
                    percentFlag += tagPercents.get(i);
                    bardashtFlag += bardashtSums.get(i);
                    out.add(makeRow);
                }else{
                    makeRow = new String[3];
                    makeRow[0] = "...";
                    makeRow[1] = String.valueOf((int)((1 - percentFlag) * 100));
                    // Remainder amount is the type "1" total of all in-period items minus the
                    // listed child sums.
                    makeRow[2] = String.valueOf(totalBardasht-bardashtFlag);
                    out.add(makeRow);
                    break;
                }
            }
        }
        // Same event label as the overload without n.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ReportGenerator").setAction("PieChartGenerated").setLabel("PieChartBardashtChildSections").setValue(out.size()).build());
        return out;
    }

    /**
     * Type "2" parent chart limited to at most n rows, including the "..." row.
     */
    public ArrayList<String[]> pieChartGeneratorVariz_parent(int n){
        ArrayList<String[]> out = new ArrayList<String[]>();
        String[] makeRow;
        ArrayList<Float> tagPercents = new ArrayList<>();
        ArrayList<Double> varizSums = new ArrayList<>();
        ArrayList<String> tagNames = new ArrayList<>();
        Double totalVariz = varizSum(transItems, transItemsIsInThePeriod);
        for(int i = 0; i < tagsFound.size(); i++) {
            if (!tagsFound.get(i).contains(">") && !tagsFound.get(i).contains("<")) {
                varizSums.add(varizSum(tagBasedTransItems.get(i), isTransInThePeriod.get(i)));
                tagPercents.add((float)((varizSums.get(varizSums.size()-1)) / totalVariz));
                tagNames.add(tagsFound.get(i));
            }
        }
        // Returns null with no event when no parent tag exists.
        if(tagNames.size() < minimumTagNumberForPieChart){
            return null;
        }else{
            for(int i = 1; i < tagNames.size(); i++){
                boolean swapped = false;
                for(int j = 1; j < tagNames.size(); j++){
                    if(tagPercents.get(j-1) < tagPercents.get(j)){
                        swapped = true;
                        float flag = tagPercents.get(j-1);
                        tagPercents.set(j-1, tagPercents.get(j));
                        tagPercents.set(j, flag);
                        double dflag = varizSums.get(j-1);
                        varizSums.set(j-1, varizSums.get(j));
                        varizSums.set(j, dflag);
                        String sflag = tagNames.get(j-1);
                        tagNames.set(j-1, tagNames.get(j));
                        tagNames.set(j, sflag);
                    }
                }
                if(!swapped)
                    break;
            }
            // Small shares are trimmed from the tail before the n limit is applied.
            int ss = tagNames.size();
            for(int i = 0; i < ss; i++){
                if(!tagNames.isEmpty() && (tagPercents.get(tagNames.size()-1)*100) < minimumTagPercentForPieChart){
                    tagPercents.remove(tagNames.size()-1);
                    varizSums.remove(tagNames.size()-1);
                    tagNames.remove(tagNames.size()-1);
                }
            }
            float percentFlag = 0;
            double varizFlag = 0;
            for(int i = 0; i < tagNames.size(); i++){
                // n of 1 or less yields only the "..." row; n of 4 with two kept tags yields one
                // named row and "...".
                if(i+1 < n && i+1 < tagNames.size()){
                    makeRow = new String[3];
                    makeRow[0] = tagNames.get(i);
                    makeRow[1] = String.valueOf((int)(tagPercents.get(i) * 100));
                    makeRow[2] = String.valueOf(varizSums.get(i));
                    percentFlag += tagPercents.get(i);
                    varizFlag += varizSums.get(i);
                    out.add(makeRow);
                }else{
                    makeRow = new String[3];
                    makeRow[0] = "...";
                    makeRow[1] = String.valueOf((int)((1 - percentFlag) * 100));
                    // Remainder amount is the type "2" total minus the listed parent sums.
                    makeRow[2] = String.valueOf(totalVariz-varizFlag);
                    out.add(makeRow);
                    break;
                }
            }
        }
        // Event value is the row count, which is never more than n when n is at least 1.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ReportGenerator").setAction("PieChartGenerated").setLabel("PieChartVarizParentSections").setValue(out.size()).build());
        return out;
    }

    /**
     * Type "2" child chart limited to at most n rows, including the "..." row.
     */
    public ArrayList<String[]> pieChartGeneratorVariz_child(int n){
        ArrayList<String[]> out = new ArrayList<String[]>();
        String[] makeRow;
        ArrayList<Float> tagPercents = new ArrayList<>();
        ArrayList<Double> varizSums = new ArrayList<>();
        ArrayList<String> tagNames = new ArrayList<>();
        Double totalVariz = varizSum(transItems, transItemsIsInThePeriod);
        for(int i = 0; i < tagsFound.size(); i++) {
            if (tagsFound.get(i).contains(">") || tagsFound.get(i).contains("<")) {
                varizSums.add(varizSum(tagBasedTransItems.get(i), isTransInThePeriod.get(i)));
                tagPercents.add((float)((varizSums.get(varizSums.size()-1)) / totalVariz));
                tagNames.add(tagsFound.get(i));
            }
        }
        // Returns null with no event when no child tag exists.
        if(tagNames.size() < minimumTagNumberForPieChart){
            return null;
        }else{
            for(int i = 1; i < tagNames.size(); i++){
                boolean swapped = false;
                for(int j = 1; j < tagNames.size(); j++){
                    if(tagPercents.get(j-1) < tagPercents.get(j)){
                        swapped = true;
                        float flag = tagPercents.get(j-1);
                        tagPercents.set(j-1, tagPercents.get(j));
                        tagPercents.set(j, flag);
                        double dflag = varizSums.get(j-1);
                        varizSums.set(j-1, varizSums.get(j));
                        varizSums.set(j, dflag);
                        String sflag = tagNames.get(j-1);
                        tagNames.set(j-1, tagNames.get(j));
                        tagNames.set(j, sflag);
                    }
                }
                if(!swapped)
                    break;
            }
            // Tail trimming by minimumTagPercentForPieChart, as in the other chart methods.
            int ss = tagNames.size();
            for(int i = 0; i < ss; i++){
                if(!tagNames.isEmpty() && (tagPercents.get(tagNames.size()-1)*100) < minimumTagPercentForPieChart){
                    tagPercents.remove(tagNames.size()-1);
                    varizSums.remove(tagNames.size()-1);
                    tagNames.remove(tagNames.size()-1);
                }
            }
            float percentFlag = 0;
            double varizFlag = 0;
            for(int i = 0; i < tagNames.size(); i++){
                // The last kept tag always goes into the "..." row, even when n would allow one
                // more named row.
                if(i+1 < n && i+1 < tagNames.size()){
                    makeRow = new String[3];
                    makeRow[0] = tagNames.get(i);
                    makeRow[1] = String.valueOf((int)(tagPercents.get(i) * 100));
                    makeRow[2] = String.valueOf(varizSums.get(i));
                    percentFlag += tagPercents.get(i);
                    varizFlag += varizSums.get(i);
                    out.add(makeRow);
                }else{
                    makeRow = new String[3];
                    makeRow[0] = "...";
                    makeRow[1] = String.valueOf((int)((1 - percentFlag) * 100));
                    // Remainder amount is the type "2" total of all in-period items minus the
                    // listed child sums.
                    makeRow[2] = String.valueOf(totalVariz-varizFlag);
                    out.add(makeRow);
                    break;
                }
            }
        }
        // Event value is the row count, "..." row included.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("ReportGenerator").setAction("PieChartGenerated").setLabel("PieChartVarizChildSections").setValue(out.size()).build());
        return out;
    }

}
