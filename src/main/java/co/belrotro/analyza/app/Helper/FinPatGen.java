/*
 * Turns a list of transactions into per-tag spending pattern cards. The constructor loads the
 * parent/child tag tree from the tag database into parallel name lists. It then sorts transactions
 * into parent and child tag buckets and splits them into month groups in input order. Each month
 * gets a score, the share of its transactions that carry a tag, and validateMonths counts how many
 * leading months pass. getFinPatCards works only when at least one month passed: it rebuilds
 * per-tag, per-month buckets, computes month-weighted averages and builds FinPatCard objects
 * sorted by absolute money sum. Every bucket list is indexed in step with tagsParents and
 * tagsChilds, and month indexes are bounded by monthsValidated.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Context;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.structures.FinPatCard;
import co.belrotro.analyza.app.structures.TransItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FinPatGen {

    /**
     * A month counts as validated only if at least this fraction of its transactions carry a tag;
     * validateMonths and monthValidationProgress both compare against it.
     */
    public static final double minimumMonthValidationScore = 0.40;
    /**
     * Largest allowed fall in tagged share from one month to the next; a bigger fall ends the run
     * of validated months.
     */
    public static final double minimumMonthValidationDevScore = 0.20;
    /**
     * Number of leading month groups (index 0 upward) that passed validation; every later month
     * loop and bucket size is bounded by it, and 0 makes the public getters return null or -1.
     */
    private int monthsValidated = 0;

    /**
     * Input transactions exactly as passed to the constructor; every later step reads them in this
     * order.
     */
    private ArrayList<TransItem> transItems;
    /**
     * One [year, month] pair per month group, in the order first seen; index i lines up with
     * monthBasedTransItems and monthsValidationScore.
     */
    private ArrayList<int[]> monthAndYears;
    /**
     * Transactions grouped by month, one list per entry of monthAndYears.
     */
    private ArrayList<ArrayList<TransItem>> monthBasedTransItems;
    /**
     * Parent tag names; their position is the parent index used by every tag-based bucket list
     * below.
     */
    private ArrayList<String> tagsParents = new ArrayList<>(), parentTagsFound;
    /**
     * Child tag names per parent, indexed [parent][child] in step with tagsParents.
     */
    private ArrayList<ArrayList<String>> tagsChilds = new ArrayList<>();
    /**
     * Tagged transactions of validated months, indexed [parent][month].
     */
    private ArrayList<ArrayList<ArrayList<TransItem>>> tagParentMonthTransItems;
    /**
     * Tagged transactions of validated months, indexed [parent][child][month].
     */
    private ArrayList<ArrayList<ArrayList<ArrayList<TransItem>>>> tagParentChildMonthTransItems;
    /**
     * Fraction of tagged transactions per month group, same index as monthAndYears; the field
     * starts empty so validateMonths sees zero months if no scores are built.
     */
    private ArrayList<Double> monthsValidationScore = new ArrayList<>();
    private ArrayList<ArrayList<TransItem>> parentTagBasedTransItems;
    private ArrayList<FinPatCard> parentFinPatCards;
    /**
     * All transactions per child tag regardless of month, indexed [parent][child].
     */
    private ArrayList<ArrayList<ArrayList<TransItem>>> tagBasedTransItems_pc;
    /**
     * All transactions per parent tag regardless of month, indexed [parent]; items with a child
     * tag land here as well.
     */
    private ArrayList<ArrayList<TransItem>> tagBasedTransItems_p;
    private Context ctx;
    private Tracker mTracker;
    public static String screenName = "Financial Pattern Generator";

    
////////////////////////////////
// SECTION : CONSTRUCTORS
////////////////////////////////

    public FinPatGen(Context ctx, ArrayList<TransItem> inputTrans) {

        // With a null context nothing is built, monthsValidated stays 0, and getFinPatCards
        // returns null.
        if (ctx != null) {
            this.ctx = ctx;
            mTracker = AnalyzaAPP.getDefaultTracker(ctx);

            if (inputTrans != null) {

                // The order matters: getDBTags fills the tag lists that makeTagBasedTransItems
                // sizes its buckets from, and makeMonthBasedTransItems fills the scores that
                // validateMonths reads.
                this.transItems = inputTrans;
                this.getDBTags();
                this.makeTagBasedTransItems();
                this.makeMonthBasedTransItems();
                this.validateMonths();

                // Reports how many leading months passed validation, including 0.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FinPatGen")
                        .setAction("MonthValidation")
                        .setLabel("Months Validated Number")
                        .setValue(monthsValidated) // Send number of months validated
                        .build());

                if (monthsValidated < 1) {

                }
            } else {
                // A null transaction list is reported as an exception hit; the builders never run,
                // so monthsValidated stays 0.
                mTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription("Null TransItem Input On Page : " + screenName)
                        .build());
            }
        }

    }

    
////////////////////////////////
// SECTION : NCTAGS
////////////////////////////////

    private void getDBTags() {

        // Each row from getTagAll is read as column 0 = tag id, column 1 = tag name, column 2 =
        // parent id.
        DataStore.TagDb tgDb = AnalyzaAPP.getAppMAn(ctx).getDbStore().new TagDb();
        String[][] all_tags = tgDb.getTagAll();

        if (all_tags != null) {
            // CHECK IF ANY TAG IS AVAILABLE
            if (all_tags.length > 0) {

                // DEFINE PARENT/CHILD TAGS
                ArrayList<String[]> tags_parents = new ArrayList<>();
                ArrayList<ArrayList<String[]>> tags_childs = new ArrayList<>();

                for (int i = 0; i < all_tags.length; i++) {
                    // A row is a parent when its parent-id column is "", "-1" or "null"; each
                    // parent also gets an empty child list at the same index.
                    if (all_tags[i][2].equals("") || all_tags[i][2].equals("-1") || all_tags[i][2].equals("null")) {
                        tags_parents.add(new String[]{all_tags[i][0], all_tags[i][1]});
                        tags_childs.add(new ArrayList<String[]>());
                    }
                }

                // Children are attached in a second pass so that a child row listed before its
                // parent row still finds it; a child whose parent id matches no parent row is
                // dropped.
                for (int i = 0; i < all_tags.length; i++) {
                    if (!all_tags[i][2].equals("") && !all_tags[i][2].equals("-1") && !all_tags[i][2].equals("null")) {
                        for (int j = 0; j < tags_parents.size(); j++) {
                            // The child's parent-id column is compared with the parent's id
                            // column, not its name, and the first match wins.
                            if (all_tags[i][2].equals(tags_parents.get(j)[0])) {
                                tags_childs.get(j).add(new String[]{all_tags[i][0], all_tags[i][1]});
                                break;
                            }
                        }
                    }
                }

                // CREATE SIMPLE PARENT/CHILD LISTS
                tagsParents = new ArrayList<>();
                tagsChilds = new ArrayList<>();

                for (int i = 0; i < tags_parents.size(); i++) {

                    // Only names are kept, so transactions are later matched to tags by name.
                    // Example: rows {"5","Food",""} and {"9","Cafe","5"} give tagsParents ["Food"]
                    // and tagsChilds [["Cafe"]].
                    tagsParents.add(tags_parents.get(i)[1]);
                    tagsChilds.add(new ArrayList<String>());

                    for (int j = 0; j < tags_childs.get(i).size(); j++) {
                        tagsChilds.get(i).add(tags_childs.get(i).get(j)[1]);
                    }
                }
            }
        }
    }

    
////////////////////////////////
// SECTION : TAG
////////////////////////////////

    private void makeTagBasedTransItems2() {
        // Alternative bucketing pass: it allocates buckets for the database tags, then walks the
        // transactions and, where a transaction's parent or child name is not yet known, appends
        // that name to tagsParents or tagsChilds before filing the item.
        tagBasedTransItems_pc = new ArrayList<>();
        tagBasedTransItems_p = new ArrayList<>();
        for (int i = 0; i < tagsParents.size(); i++) {
            tagBasedTransItems_pc.add(new ArrayList<ArrayList<TransItem>>());
            tagBasedTransItems_p.add(new ArrayList<TransItem>());
            for (int j = 0; j < tagsChilds.get(i).size(); j++) {
                tagBasedTransItems_pc.get(i).add(new ArrayList<TransItem>());
            }
        }

        for (int i = 0; i < transItems.size(); i++) {

            if (ncUtils.getTagElements(transItems.get(i).tag) != null) {

                // The lookup returns {i} for a known parent-only tag, {i, j} for a known parent
                // and child, {i, -1} for a known parent with an unknown child, and {-1, -1} for an
                // unknown parent.
                int[] foundBeforeIndex = isThisTagFoundBefore2(transItems.get(i).tag);

                if (foundBeforeIndex.length == 1) {

                    if (foundBeforeIndex[0] == -1) {

                        tagsParents.add(ncUtils.getTagElements(transItems.get(i).tag)[0]);
                        tagsChilds.add(new ArrayList<String>());
                        tagBasedTransItems_p.add(new ArrayList<TransItem>());
                        tagBasedTransItems_pc.add(new ArrayList<ArrayList<TransItem>>());

                        tagBasedTransItems_p.get(tagBasedTransItems_p.size()).add(transItems.get(i));

                        if (ncUtils.getTagElements(transItems.get(i).tag).length > 1) {
                            tagsChilds.get(tagsChilds.size()).add(ncUtils.getTagElements(transItems.get(i).tag)[1]);
                            tagBasedTransItems_pc.get(tagBasedTransItems_pc.size()).add(new ArrayList<TransItem>());
                            tagBasedTransItems_pc.get(tagBasedTransItems_pc.size()).get(tagBasedTransItems_pc.get(tagBasedTransItems_pc.size()).size()).add(transItems.get(i));
                        }

                    }
                    else
                    {
                        // A known parent-only tag files the item into that parent's bucket.
                        tagBasedTransItems_p.get(foundBeforeIndex[0]).add(transItems.get(i));
                        tagBasedTransItems_pc.get(foundBeforeIndex[0]).add(new ArrayList<TransItem>());
                    }

                } else {

                    if (foundBeforeIndex[0] == -1) {

                        tagsParents.add(ncUtils.getTagElements(transItems.get(i).tag)[0]);
                        tagsChilds.add(new ArrayList<String>());
                        tagBasedTransItems_p.add(new ArrayList<TransItem>());
                        tagBasedTransItems_pc.add(new ArrayList<ArrayList<TransItem>>());

                        tagBasedTransItems_p.get(tagBasedTransItems_p.size()).add(transItems.get(i));

                        if (ncUtils.getTagElements(transItems.get(i).tag).length > 1) {
                            tagsChilds.get(tagsChilds.size()).add(ncUtils.getTagElements(transItems.get(i).tag)[1]);
                            tagBasedTransItems_pc.get(tagBasedTransItems_pc.size()).add(new ArrayList<TransItem>());
                            tagBasedTransItems_pc.get(tagBasedTransItems_pc.size()).get(tagBasedTransItems_pc.get(tagBasedTransItems_pc.size()).size()).add(transItems.get(i));
                        }

                    } else {

                        // Parent known but child not: the item goes to the parent bucket, and the
                        // child name is added under that parent when the tag has one.
                        if (foundBeforeIndex[1] == -1) {

                            tagBasedTransItems_p.get(foundBeforeIndex[0]).add(transItems.get(i));

                            if (ncUtils.getTagElements(transItems.get(i).tag).length > 1) {
                                tagsChilds.get(foundBeforeIndex[0]).add(ncUtils.getTagElements(transItems.get(i).tag)[1]);
                                tagBasedTransItems_pc.get(foundBeforeIndex[0]).add(new ArrayList<TransItem>());
                                tagBasedTransItems_pc.get(foundBeforeIndex[0]).get(tagBasedTransItems_pc.get(foundBeforeIndex[0]).size()).add(transItems.get(i));
                            }

                        } else {
                            // Parent and child both known: the item is filed under the child and
                            // under the parent.
                            tagBasedTransItems_pc.get(foundBeforeIndex[0]).get(foundBeforeIndex[1]).add(transItems.get(i));
                            tagBasedTransItems_p.get(foundBeforeIndex[0]).add(transItems.get(i));
                        }

                    }

                }

            }

        }
    }

    /**
     * Finds a transaction tag's position in tagsParents and tagsChilds by name. The result has one
     * element for a parent-only tag, so callers check the length before reading index 1.
     */
    private int[] isThisTagFoundBefore2(String tag) {

        int[] out;

        // An empty tag counts as not found, as {-1, -1}.
        if (tag.length() == 0) {

            out = new int[]{-1, -1};

        } else {

            if (ncUtils.getTagElements(tag) != null) {

                for (int i = 0; i < tagsParents.size(); i++) {

                    if (tagsParents.get(i).equals(ncUtils.getTagElements(tag)[0])) {

                        // A tag with a single element matches on the parent alone and returns the
                        // one-element form {i}.
                        if (ncUtils.getTagElements(tag).length == 1) {
                            return new int[]{i};
                        }

                        // Only the children of the first matching parent are searched.
                        for (int j = 0; j < tagsChilds.get(i).size(); j++) {

                            if (tagsChilds.get(i).get(j).equals(ncUtils.getTagElements(tag)[1])) {
                                return new int[]{i, j};
                            }
                        }

                        // parent found but no matching child
                        return new int[]{i, -1};

                    }

                }

                // A parseable tag whose parent name is not in tagsParents gives {-1, -1}.
                out = new int[]{-1, -1};

            } else {
                out = new int[]{-1, -1};
            }
        }

        return out;
    }

    /**
     * Returns a percentage from 0 to 100 from the month scores. If month 0 is below the threshold,
     * its own score is returned (0.25 gives 25). Otherwise the scores of the validated months are
     * averaged: scores 0.8 and 0.6 with monthsValidated 2 give (0.8 + 0.6) / 2 = 0.7, so 70. The
     * int cast truncates, and no scores gives 0.
     */
    public int monthValidationProgress() {
        if (monthsValidationScore.size() > 0) {
            if (monthsValidationScore.get(0) < minimumMonthValidationScore) {
                return (int) (monthsValidationScore.get(0) * 100);
            } else {
                double mean_score = monthsValidationScore.get(0);
                int cnt = 1;
                for (int m = 1; m < monthsValidated; m++) {
                    mean_score += monthsValidationScore.get(m);
                    cnt++;
                    if (monthsValidationScore.get(m) < minimumMonthValidationScore) {
                        break;
                    }
                }
                mean_score = mean_score / cnt;
                return (int) (mean_score * 100);
            }
        }
        return 0;
    }

    /**
     * Rebuilds the month buckets and cards on each call, because both builders allocate new lists.
     * Returns null, never an empty list, when no month is validated or no tag produced a card.
     */
    public ArrayList<FinPatCard> getFinPatCards() {

        if (monthsValidated > 0) {

            makeTagMonthTransItems();
            makeFinPatCards();

            if (parentFinPatCards.size() > 0) {

                // Bubble sort on the parent cards, largest absolute money_sum first, stopping
                // early after a pass with no swaps. Example: sums -500, 200, -900 end as -900,
                // -500, 200.
                for (int i = 1; i < parentFinPatCards.size(); i++) {
                    boolean swap_flag = false;
                    for (int j = 1; j < parentFinPatCards.size(); j++) {
                        if (Math.abs(parentFinPatCards.get(j).money_sum) > Math.abs(parentFinPatCards.get(j - 1).money_sum)) {
                            FinPatCard temp = parentFinPatCards.get(j);
                            parentFinPatCards.set(j, parentFinPatCards.get(j - 1));
                            parentFinPatCards.set(j - 1, temp);
                            swap_flag = true;
                        }
                    }
                    if (!swap_flag) {
                        break;
                    }
                }

                //CHILDS TRNZ SORTING
                for (int i = 0; i < parentFinPatCards.size(); i++) {
                    // The children of each parent card are sorted the same way, by absolute
                    // money_sum descending, with the same early stop.
                    for (int j = 0; j < parentFinPatCards.get(i).finPatChild.size(); j++) {
                        boolean swap_flag = false;
                        for (int k = 1; k < parentFinPatCards.get(i).finPatChild.size(); k++) {
                            if (Math.abs(parentFinPatCards.get(i).finPatChild.get(k).money_sum) > Math.abs(parentFinPatCards.get(i).finPatChild.get(k - 1).money_sum)) {
                                FinPatCard temp = parentFinPatCards.get(i).finPatChild.get(k);
                                parentFinPatCards.get(i).finPatChild.set(k, parentFinPatCards.get(i).finPatChild.get(k - 1));
                                parentFinPatCards.get(i).finPatChild.set(k - 1, temp);
                                swap_flag = true;
                            }
                        }
                        if (!swap_flag) {
                            break;
                        }
                    }
                }

                // Reports how many parent cards were produced.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FinPatGen")
                        .setAction("FinPatCardsGenerated")
                        .setLabel("FinPatCards Qt")
                        .setValue(parentFinPatCards.size()) // Send number of cards generated
                        .build());

                return parentFinPatCards;
            } else {
                return null;
            }

        } else {
            return null;
        }

    }

    /////////////////////////////////////
// SECTION : TAG BASED TRANSITEMS
/////////////////////////////////////

    private void makeTagBasedTransItems() {

        // Each transaction goes to at most one parent bucket, the first parent whose name equals
        // the tag's first element. It also goes to that parent's child bucket when the tag's
        // second element names a known child.
        if (transItems != null) {

            this.tagBasedTransItems_p = new ArrayList<>();
            this.tagBasedTransItems_pc = new ArrayList<>();

            // One parent bucket and one child bucket per known tag are allocated up front, so
            // every index lines up with tagsParents and tagsChilds.
            for (int i = 0; i < tagsParents.size(); i++) {

                tagBasedTransItems_p.add(new ArrayList<TransItem>());
                tagBasedTransItems_pc.add(new ArrayList<ArrayList<TransItem>>());

                for (int j = 0; j < tagsChilds.get(i).size(); j++) {
                    tagBasedTransItems_pc.get(i).add(new ArrayList<TransItem>());
                }

            }

            for (int i = 0; i < transItems.size(); i++) {

                // Transactions whose tag getTagElements cannot split are skipped, as are those
                // whose parent name is not among the database tags.
                if (ncUtils.getTagElements(transItems.get(i).tag) != null) {

                    for (int j = 0; j < tagsParents.size(); j++) {

                        if (ncUtils.getTagElements(transItems.get(i).tag)[0].equals(tagsParents.get(j))) {

                            // APPEND PARENT TAG ITEMS
                            tagBasedTransItems_p.get(j).add(transItems.get(i));

                            for (int k = 0; k < tagsChilds.get(j).size(); k++) {

                                // A tag with only a parent element, or with a child name not
                                // listed under that parent, leaves the item in the parent bucket
                                // only.
                                if (ncUtils.getTagElements(transItems.get(i).tag).length > 1) {

                                    //APPEND CHILD TAG ITEMS
                                    if (ncUtils.getTagElements(transItems.get(i).tag)[1].equals(tagsChilds.get(j).get(k))) {
                                        tagBasedTransItems_pc.get(j).get(k).add(transItems.get(i));
                                        break;
                                    }

                                }

                            }
                            // Stops at the first matching parent, so a duplicate parent name never
                            // receives items.
                            break;

                        }

                    }

                }

            }

        }

    }
    
////////////////////////////////
// SECTION : MONTH OPERATIONS
////////////////////////////////

    private void makeMonthBasedTransItems() {

        // An empty or null list leaves the month fields unset; the score list then stays the empty
        // one from the field initialiser, and validateMonths yields 0.
        if ((transItems != null) && (!transItems.isEmpty())) {

            this.monthBasedTransItems = new ArrayList<>();
            this.monthAndYears = new ArrayList<>();
            this.monthsValidationScore = new ArrayList<>();

            // Index of the month group currently being filled; -1 until the first transaction with
            // a splittable date.
            int monthNumber = -1;
            double tagTransQt = 0, noTagTransQt = 0;

            for (int i = 0; i < transItems.size(); i++) {

                if (ncUtils.getDayParts(transItems.get(i).date) != null) {

                    // A transaction starts a new group only when its [year, month] has not been
                    // seen. Otherwise it is appended to the most recent group, so the groups match
                    // calendar months only when the input is ordered by date.
                    if (!isThisMonthFoundBefore(transItems.get(i).date))
                    {

                        if (monthNumber != -1)
                        {
                            // Closes the previous month's score before the counters are reset for
                            // the new month. Example: 3 tagged and 1 untagged transaction give 3 /
                            // 4 = 0.75.
                            monthsValidationScore.add(tagTransQt / (tagTransQt + noTagTransQt));
                            noTagTransQt = 0;
                            tagTransQt = 0;
                        }

                        monthNumber++;

                        // Stores date parts 0 and 1 of the first transaction of the month, which
                        // isThisMonthFoundBefore and monthNumber read as year and month.
                        monthAndYears.add(new int[]{ncUtils.getDayParts(transItems.get(i).date)[0],
                                ncUtils.getDayParts(transItems.get(i).date)[1]});

                        monthBasedTransItems.add(new ArrayList<TransItem>());
                        monthBasedTransItems.get(monthNumber).add(transItems.get(i));

                        if (hasTagTransItem(transItems.get(i))) {
                            tagTransQt++;
                        } else {
                            noTagTransQt++;
                        }


                    } else {

                        monthBasedTransItems.get(monthNumber).add(transItems.get(i));

                        if (hasTagTransItem(transItems.get(i))) {
                            tagTransQt++;
                        } else {
                            noTagTransQt++;
                        }

                    }
                }

            }

            // The last month has no following month to trigger its score, so it is added after the
            // loop.
            monthsValidationScore.add(tagTransQt / (tagTransQt + noTagTransQt));

        }

    }

    /**
     * Linear search of monthAndYears for the date's year and month. A date that cannot be split
     * reports as found, so it never opens a new month group.
     */
    private boolean isThisMonthFoundBefore(String date) {

        if (ncUtils.getDayParts(date) != null) {

            int month = ncUtils.getDayParts(date)[1];
            int year = ncUtils.getDayParts(date)[0];

            for (int i = 0; i < monthAndYears.size(); i++) {
                if (year == monthAndYears.get(i)[0]) {
                    if (month == monthAndYears.get(i)[1]) {
                        return true;
                    }
                }
            }

        } else {
            return true;
        }

        return false;
    }

    /**
     * True when the tag string is non-empty; this decides the tagged and untagged counts behind
     * each month score.
     */
    private boolean hasTagTransItem(TransItem inputTransItem) {
        return !((inputTransItem.tag.equals("")) || (inputTransItem.tag.isEmpty()) || (inputTransItem.tag == null));
    }

    /**
     * Counts how many months, starting at group 0, pass in a row. Month 0 must reach 0.40; each
     * later month must reach 0.40 and must not fall more than 0.20 below the month before. A rise
     * never fails the fall test. Example: scores 0.9, 0.8, 0.5, 0.7 give 2, because the fall from
     * 0.8 to 0.5 is 0.3.
     */
    private void validateMonths() {

        if (monthsValidationScore.size() > 0) {

            // CHECK FIRST MONTH VALIDATION FOR FULL VALIDATED MONTHS
            if (monthsValidationScore.get(0) < minimumMonthValidationScore) {

                monthsValidated = 0;

            } else {

                // cnt already includes month 0 and grows by one for each later month that passes;
                // it becomes monthsValidated once the loop ends or hits the first failing month.
                int cnt = 1;
                for (int i = 1; i < monthsValidationScore.size(); i++) {

                    if (monthsValidationScore.get(i) < minimumMonthValidationScore) {
                        monthsValidated = (i);
                        break;
                    } else {
                        if ((monthsValidationScore.get(i - 1) - monthsValidationScore.get(i)) > minimumMonthValidationDevScore) {
                            monthsValidated = (i);
                            break;
                        } else {
                            cnt++;
                        }
                    }

                }
                monthsValidated = cnt;

            }

        } else {
            monthsValidated = 0;
        }

    }

    private void makeTagMonthTransItems() {

        //INITIATE ARRAYLISTS

        tagParentChildMonthTransItems = new ArrayList<>();
        // Allocates a month list of length monthsValidated under every parent and every child, so
        // the builder below can index [parent][month] and [parent][child][month] directly.
        tagParentMonthTransItems = new ArrayList<>();

        for (int j = 0; j < tagsParents.size(); j++) {

            tagParentChildMonthTransItems.add(new ArrayList<ArrayList<ArrayList<TransItem>>>());
            tagParentMonthTransItems.add(new ArrayList<ArrayList<TransItem>>());


            for (int k = 0; k < tagsChilds.get(j).size(); k++) {

                tagParentChildMonthTransItems.get(j).add(new ArrayList<ArrayList<TransItem>>());

                for (int l = 0; l < monthsValidated; l++) {
                    tagParentChildMonthTransItems.get(j).get(k).add(new ArrayList<TransItem>());
                }

            }

            for (int l = 0; l < monthsValidated; l++) {
                tagParentMonthTransItems.get(j).add(new ArrayList<TransItem>());
            }

        }

        //APPEND TRANS ITEMS
        for (int i = 0; i < transItems.size(); i++) {

            if (ncUtils.getDayParts(transItems.get(i).date) != null) {

                // monthNumber returns -1 for any month outside the validated range, so those
                // transactions are skipped.
                int mN = monthNumber(ncUtils.getDayParts(transItems.get(i).date)[0],
                        ncUtils.getDayParts(transItems.get(i).date)[1]);

                // An empty or unknown tag gives a first element of -1 and the transaction is
                // skipped.
                int[] tN = isThisTagFoundBefore2(transItems.get(i).tag);


                if ((mN != -1) && (tN[0] != -1)) {

                    // A parent-only tag, or a known parent with an unknown child, fills only the
                    // parent's month bucket.
                    if ((tN.length == 1) || (tN[1] == -1)) {

                        tagParentMonthTransItems.get(tN[0]).get(mN).add(transItems.get(i));

                    } else {

                        // A known parent and child fill both the child's and the parent's month
                        // bucket, so parent totals include their children.
                        if (tN.length == 2) {

                            tagParentChildMonthTransItems.get(tN[0]).get(tN[1]).get(mN).add(transItems.get(i));
                            tagParentMonthTransItems.get(tN[0]).get(mN).add(transItems.get(i));

                        }

                    }

                }

            }
        }

    }

    /**
     * Maps a year and month to a group index, searching only the validated groups; returns -1
     * otherwise.
     */
    private int monthNumber(int year, int month) {

        for (int i = 0; i < monthsValidated; i++) {
            if (year == monthAndYears.get(i)[0]) {
                if (month == monthAndYears.get(i)[1]) {
                    return i;
                }
            }
        }

        return -1;
    }

////////////////////////////////
// SECTION : FINPATCARD
////////////////////////////////

    private ArrayList<TransItem> validatedTransItems(ArrayList<TransItem> local_input_transItems) {

        // Keeps only items whose date passes ncUtils.isD1BiggerThanD2 against the last item of the
        // last validated month, and against which the first item of group 0 also passes that
        // check. The two end dates therefore bound the window. The method reads
        // monthBasedTransItems at monthsValidated - 1, so it needs at least one validated month;
        // getFinPatCards guarantees this.
        ArrayList<TransItem> out = new ArrayList<>();

        for (int i = 0; i < local_input_transItems.size(); i++) {

            if (ncUtils.getDayParts(local_input_transItems.get(i).date) != null) {

                if ((ncUtils.getDayParts(monthBasedTransItems.get(monthsValidated - 1).get(monthBasedTransItems.get(monthsValidated - 1).size() - 1).date) != null)
                        && (ncUtils.isD1BiggerThanD2(local_input_transItems.get(i).date, monthBasedTransItems.get(monthsValidated - 1).get(monthBasedTransItems.get(monthsValidated - 1).size() - 1).date))
                        && (ncUtils.isD1BiggerThanD2(monthBasedTransItems.get(0).get(0).date, local_input_transItems.get(i).date))) {

                    out.add(local_input_transItems.get(i));

                }
            }

        }

        return out;

    }

    private void makeFinPatCards() {

        //UPDATE TIME
        int[] date = ncUtils.getCurrentDateShamsi();
        // Stays empty when the current date cannot be read, which skips the analytics reports
        // below.
        String ymDate = "";

        if (date != null) {
            ymDate = String.valueOf(date[0]) + "/" + String.valueOf(date[1]);
        }

        parentFinPatCards = new ArrayList<>();

        for (int i = 0; i < tagsParents.size(); i++) {

            //CHECK VALIDATION state

            long currentFinPatCard_money_sum, crFPC_money_sum = 0, crFPC_mone_expense_sum = 0, crFPC_mone_income_sum = 0;
            int currentFinPatCard_money_count, crFPC_monet_count = 0, divide_flag = 1;

            boolean isValid = true;

            // Month k is weighted by monthsValidated - k, so group 0 counts most. Example:
            // monthsValidated 3 with sums 300, 200, 100 gives (300*3 + 200*2 + 100*1) / (3 + 2 +
            // 1) = 1400 / 6 = 233 after long division.
            for (int k = 0; k < monthsValidated; k++) {
                // One month with no transactions for this tag marks the tag as invalid and stops
                // the loop; the partial totals are then discarded because no card is built.
                if (transCount(tagParentMonthTransItems.get(i).get(k)) < 1) {
                    isValid = false;
                    break;
                } else {
                    crFPC_money_sum = crFPC_money_sum + (transSum(tagParentMonthTransItems.get(i).get(k)) * (monthsValidated - k));
                    crFPC_monet_count = crFPC_monet_count + (transCount(tagParentMonthTransItems.get(i).get(k)) * (monthsValidated - k));
                    crFPC_mone_expense_sum = crFPC_mone_expense_sum + (moneyExpenseSum(tagParentMonthTransItems.get(i).get(k)) * (monthsValidated - k));
                    crFPC_mone_income_sum = crFPC_mone_income_sum + (moneyIncomeSum(tagParentMonthTransItems.get(i).get(k)) * (monthsValidated - k));
                    // divide_flag starts at 1 and drops to 0 on the first month, so it ends as the
                    // sum of the weights. If month 0 is already empty, it is still 1 when the
                    // divisions below run, so they never divide by zero.
                    if (k == 0) {
                        divide_flag--;
                    }
                    divide_flag = divide_flag + (monthsValidated - k);
                }
            }

            currentFinPatCard_money_sum = crFPC_money_sum / divide_flag;
            currentFinPatCard_money_count = crFPC_monet_count / divide_flag;
            long currentFinPatCard_money_expense_sum = crFPC_mone_expense_sum / divide_flag;
            long currentFinPatCard_money_income_sum = crFPC_mone_income_sum / divide_flag;

            // The usage is measured only over the tag's transactions inside the validated window;
            // a first element of -1 means no regular period was found, and then no card is built.
            int[] currentFinPatCard_tag_usage = usageCountInPeriod(validatedTransItems(tagBasedTransItems_p.get(i)));
            String[] currentFinPatCard_tag_name = new String[]{tagsParents.get(i)};

            if (currentFinPatCard_tag_usage[0] != -1) {

                if (isValid) {

                    // The stored period is compared with the current year/month and overwritten
                    // before the events are sent; the four events go out only when the two differ.
                    String pat_rep_time = nKeyStore.load_PatternRepTime(ctx);

                    if (!ymDate.equals("")) {
                        if (!ymDate.equals(pat_rep_time)) {
                            try {
                                nKeyStore.save_PatternRepTime(ctx, ymDate);

                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Pattern")
                                        .setAction("Parent tag report: Money Count")
                                        .setLabel(currentFinPatCard_tag_name[0])
                                        .setValue(currentFinPatCard_money_count)
                                        .build());

                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Pattern")
                                        .setAction("Parent tag report: Expense Sum")
                                        .setLabel(currentFinPatCard_tag_name[0])
                                        .setValue(currentFinPatCard_money_expense_sum)
                                        .build());

                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Pattern")
                                        .setAction("Parent tag report: Income Sum")
                                        .setLabel(currentFinPatCard_tag_name[0])
                                        .setValue(currentFinPatCard_money_income_sum)
                                        .build());

                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Pattern")
                                        .setAction("Parent tag report: Money Sum")
                                        .setLabel(currentFinPatCard_tag_name[0])
                                        .setValue(currentFinPatCard_money_sum)
                                        .build());


                            } catch (Exception e) {
                                // Any failure while saving or sending is reported as an exception
                                // hit, and the card is still built.
                                mTracker.send(new HitBuilders.ExceptionBuilder()
                                        .setDescription("Crashed On Page " + screenName + " parentFinPatCards : " + ncUtils.getStackTrace(e))
                                        .build());
                            }

                        }
                    }


                    // A parent card is built only when every validated month has transactions for
                    // the tag and a usage period was found.
                    parentFinPatCards.add(new FinPatCard(
                            currentFinPatCard_money_sum,
                            currentFinPatCard_money_count,
                            currentFinPatCard_tag_usage,
                            currentFinPatCard_tag_name,
                            currentFinPatCard_money_expense_sum,
                            currentFinPatCard_money_income_sum,
                            getTagIconFromTransItems(tagBasedTransItems_p.get(i))));

                    // Each child goes through the same weighted average, and the same zero-divide
                    // guard, over its own month buckets. Valid children are attached to the parent
                    // card just added, the last one in the list.
                    for (int j = 0; j < tagsChilds.get(i).size(); j++) {

                        //CHECK VALIDATION STATE

                        boolean isValidC = true;
                        long currentFinPatCard_money_sumC, ccrFPC_money_sum = 0, ccrFPC_mone_expense_sum = 0, ccrFPC_mone_income_sum = 0;
                        int currentFinPatCard_money_countC, ccrFPC_monet_count = 0, c_divide_flag = 1;

                        for (int k = 0; k < monthsValidated; k++) {
                            if (transCount(tagParentChildMonthTransItems.get(i).get(j).get(k)) < 1) {
                                isValidC = false;
                                break;
                            } else {
                                ccrFPC_money_sum = ccrFPC_money_sum + (transSum(tagParentChildMonthTransItems.get(i).get(j).get(k)) * (monthsValidated - k));
                                ccrFPC_monet_count = ccrFPC_monet_count + (transCount(tagParentChildMonthTransItems.get(i).get(j).get(k)) * (monthsValidated - k));
                                ccrFPC_mone_expense_sum = ccrFPC_mone_expense_sum + (moneyExpenseSum(tagParentChildMonthTransItems.get(i).get(j).get(k)) * (monthsValidated - k));
                                ccrFPC_mone_income_sum = ccrFPC_mone_income_sum + (moneyIncomeSum(tagParentChildMonthTransItems.get(i).get(j).get(k)) * (monthsValidated - k));
                                if (k == 0) {
                                    c_divide_flag--;
                                }
                                c_divide_flag = c_divide_flag + (monthsValidated - k);
                            }
                        }

                        currentFinPatCard_money_sumC = ccrFPC_money_sum / c_divide_flag;
                        currentFinPatCard_money_countC = ccrFPC_monet_count / c_divide_flag;
                        long currentFinPatCard_main_money_expense_sumC = ccrFPC_mone_expense_sum / c_divide_flag;
                        long currentFinPatCard_main_money_income_sumC = ccrFPC_mone_income_sum / c_divide_flag;

                        int[] currentFinPatCard_tag_usageC = usageCountInPeriod(validatedTransItems(tagBasedTransItems_pc.get(i).get(j)));
                        String[] currentFinPatCard_tag_nameC = new String[]{tagsChilds.get(i).get(j)};

                        // A child card needs both a usage period and transactions in every
                        // validated month; a failing child is skipped and the parent card remains.
                        if (currentFinPatCard_tag_usageC[0] != -1) {
                            if (isValidC) {
                                parentFinPatCards.get(parentFinPatCards.size() - 1).addChild(new FinPatCard(

                                        currentFinPatCard_money_sumC,
                                        currentFinPatCard_money_countC,
                                        currentFinPatCard_tag_usageC,
                                        currentFinPatCard_tag_nameC,
                                        currentFinPatCard_main_money_expense_sumC,
                                        currentFinPatCard_main_money_income_sumC,
                                        getTagIconFromTransItems(tagBasedTransItems_pc.get(i).get(j))

                                ));

                            }
                        }


                    }

                }

            }

        }

    }

    /**
     * Weighted monthly average of type "1" amounts over all transactions in the validated months,
     * tagged or not, using the same month weights as the cards. Example: monthsValidated 2 with
     * totals 1000 and 400 gives (1000*2 + 400*1) / 3 = 800. Returns -1 when no month is validated.
     */
    public long getValidatedMonthsExpenseSum() {

        if (monthsValidated > 0) {

            long out = 0;
            int cnt_flag = 1;

            for (int i = 0; i < monthsValidated; i++) {

                if (i == 0) {
                    cnt_flag--;
                }

                out = out + (moneyExpenseSum(monthBasedTransItems.get(i)) * (monthsValidated - i));
                cnt_flag = cnt_flag + (monthsValidated - i);

            }

            return (out / cnt_flag);

        } else {
            return -1;
        }
    }

    /**
     * Same weighted average as the expense getter, but summing type "2" amounts; -1 when no month
     * is validated.
     */
    public long getValidatedMonthsIncomeSum() {

        if (monthsValidated > 0) {

            long out = 0;
            int cnt_flag = 1;

            for (int i = 0; i < monthsValidated; i++) {

                if (i == 0) {
                    cnt_flag--;
                }

                out = out + (moneyIncomeSum(monthBasedTransItems.get(i)) * (monthsValidated - i));
                cnt_flag = cnt_flag + (monthsValidated - i);

            }

            return (out / cnt_flag);

        } else {
            return -1;
        }
    }


    /**
     * Net amount: type "1" amounts are subtracted, type "2" amounts are added, and any other type
     * is ignored. money must parse as a long, or Long.valueOf throws NumberFormatException.
     */
    private long transSum(ArrayList<TransItem> inputTransItems) {

        long out = 0;

        for (int i = 0; i < inputTransItems.size(); i++) {

            if (inputTransItems.get(i).type.equals("1")) {
                out = out - Long.valueOf(inputTransItems.get(i).money);
            } else {
                if (inputTransItems.get(i).type.equals("2")) {
                    out = out + Long.valueOf(inputTransItems.get(i).money);
                }
            }

        }

        return out;

    }

    /**
     * Sum of money for type "1" items only; the same parse rule applies.
     */
    private long moneyExpenseSum(ArrayList<TransItem> inputTransItems) {

        long out = 0;

        for (int i = 0; i < inputTransItems.size(); i++) {

            if (inputTransItems.get(i).type.equals("1")) {
                out = out + Long.valueOf(inputTransItems.get(i).money);
            }

        }

        return out;

    }

    /**
     * Sum of money for type "2" items only; the same parse rule applies.
     */
    private long moneyIncomeSum(ArrayList<TransItem> inputTransItems) {

        long out = 0;

        for (int i = 0; i < inputTransItems.size(); i++) {

            if (inputTransItems.get(i).type.equals("2")) {
                out = out + Long.valueOf(inputTransItems.get(i).money);
            }

        }

        return out;

    }

    /**
     * Finds the finest period at which the items recur. The result is {kind, count}: kind 1 to 5
     * stands for day, week, month, season and year, in the order they are tried, and {-1, -1}
     * means none qualified or the list was empty.
     */
    private int[] usageCountInPeriod(ArrayList<TransItem> inputTransItems) {

        if (inputTransItems.size() > 0) {

            ArrayList<Integer> day = new ArrayList<>();
            ArrayList<String> dayS = new ArrayList<>();

            ArrayList<Integer> week = new ArrayList<>();
            ArrayList<String> weekS = new ArrayList<>();

            ArrayList<Integer> month = new ArrayList<>();
            ArrayList<String> monthS = new ArrayList<>();

            ArrayList<Integer> season = new ArrayList<>();
            ArrayList<String> seasonS = new ArrayList<>();

            ArrayList<Integer> year = new ArrayList<>();
            ArrayList<String> yearS = new ArrayList<>();

            String weekFlag = "", monthFlag = "", seasonFlag = "", yearFlag = "";

            // The span of days comes from the first and last items in list order; if
            // periodBetweenToDates gives 0 or less, no buckets exist and the result is {-1, -1}.
            String firstDate = inputTransItems.get(0).date;
            String lastDate = inputTransItems.get(inputTransItems.size() - 1).date;
            int p = ncUtils.periodBetweenToDates(firstDate, lastDate);

            for (int i = 0; i < p; i++) {

                //VALIDATE DAILY PATTERN
                day.add(0);

                // Day keys begin at the first item's date; each next key is produced by
                // reportUtils.getPreviousDate from the key before it.
                if (i == 0) {
                    dayS.add(inputTransItems.get(0).date);
                } else {
                    dayS.add(reportUtils.getPreviousDate(dayS.get(i - 1), 1L));
                }

                //VALIDATE WEEKLY PATTERN
                if (ncUtils.getDayParts(dayS.get(i)) != null) {

                    if (ncUtils.weekOfYear(dayS.get(i)) != -1) {

                        // A new week bucket opens whenever the year part joined with the week
                        // number changes from the previous day's key; monthly, seasonal and yearly
                        // buckets below follow the same rule with their own keys.
                        if (weekFlag.equals("")) {

                            week.add(0);
                            weekS.add(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.weekOfYear(dayS.get(i))));
                            weekFlag = String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.weekOfYear(dayS.get(i)));

                        } else {
                            if (!(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.weekOfYear(dayS.get(i)))).equals(weekFlag)) {
                                week.add(0);
                                weekS.add(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.weekOfYear(dayS.get(i))));
                                weekFlag = String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.weekOfYear(dayS.get(i)));
                            }
                        }

                    }

                }

                //VALIDATE MONTHLY PATTERN
                if (ncUtils.getDayParts(dayS.get(i)) != null) {

                    if (monthFlag.equals("")) {

                        month.add(0);
                        monthS.add(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.getDayParts(dayS.get(i))[1]));
                        monthFlag = String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.getDayParts(dayS.get(i))[1]);

                    } else {
                        if (!(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.getDayParts(dayS.get(i))[1])).equals(monthFlag)) {
                            month.add(0);
                            monthS.add(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.getDayParts(dayS.get(i))[1]));
                            monthFlag = String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.getDayParts(dayS.get(i))[1]);
                        }
                    }

                }

                //VALIDATE SEASONLY PATTERN
                if (ncUtils.getDayParts(dayS.get(i)) != null) {

                    if (ncUtils.seasonOfYear(dayS.get(i)) != -1) {

                        if (seasonFlag.equals("")) {

                            season.add(0);
                            seasonS.add(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.seasonOfYear(dayS.get(i))));
                            seasonFlag = String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.seasonOfYear(dayS.get(i)));

                        } else {
                            if (!(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.seasonOfYear(dayS.get(i)))).equals(seasonFlag)) {
                                season.add(0);
                                seasonS.add(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.seasonOfYear(dayS.get(i))));
                                seasonFlag = String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]) + String.valueOf(ncUtils.seasonOfYear(dayS.get(i)));
                            }
                        }

                    }

                }

                //VALIDATE YEARLY PATTERN
                if (ncUtils.getDayParts(dayS.get(i)) != null) {

                    if (yearFlag.equals("")) {

                        year.add(0);
                        yearS.add(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]));
                        yearFlag = String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]);

                    } else {
                        if (!(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0])).equals(yearFlag)) {
                            year.add(0);
                            yearS.add(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]));
                            yearFlag = String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]);
                        }
                    }

                }

            }

            // Each item adds one to the first matching bucket at each level; an item whose date
            // matches no day key is still counted in the coarser levels.
            for (int i = 0; i < inputTransItems.size(); i++) {

                for (int j = 0; j < day.size(); j++) {
                    if (dayS.get(j).equals(ncUtils.cleanDate(inputTransItems.get(i).date))) {
                        day.set(j, day.get(j) + 1);
                        break;
                    }
                }

                // An item whose date cannot be split ends the counting, so items after it are
                // counted at no level.
                if (ncUtils.getDayParts(inputTransItems.get(i).date) == null) {
                    break;
                }

                for (int j = 0; j < week.size(); j++) {
                    if (weekS.get(j).equals(String.valueOf(ncUtils.getDayParts(inputTransItems.get(i).date)[0]) + String.valueOf(ncUtils.weekOfYear(inputTransItems.get(i).date)))) {
                        week.set(j, week.get(j) + 1);
                        break;
                    }
                }

                for (int j = 0; j < month.size(); j++) {
                    if (monthS.get(j).equals(String.valueOf(ncUtils.getDayParts(inputTransItems.get(i).date)[0]) + String.valueOf(ncUtils.getDayParts(inputTransItems.get(i).date)[1]))) {
                        month.set(j, month.get(j) + 1);
                        break;
                    }
                }

                for (int j = 0; j < season.size(); j++) {
                    if (seasonS.get(j).equals(String.valueOf(ncUtils.getDayParts(inputTransItems.get(i).date)[0]) + String.valueOf(ncUtils.seasonOfYear(inputTransItems.get(i).date)))) {
                        season.set(j, season.get(j) + 1);
                        break;
                    }
                }

                for (int j = 0; j < year.size(); j++) {
                    if (yearS.get(j).equals(String.valueOf(ncUtils.getDayParts(inputTransItems.get(i).date)[0]))) {
                        year.set(j, year.get(j) + 1);
                        break;
                    }
                }

            }

            double daysWithTrans = 0, tDays = 0 , daysWithTransTransCount = 0;
            for (int i = 0; i < day.size(); i++) {
                tDays++;
                if (day.get(i) > 0) {
                    daysWithTrans++;
                    daysWithTransTransCount = daysWithTransTransCount + day.get(i);
                }
            }

            // A level is chosen when more than 90% of its buckets hold at least one item; exactly
            // 90% does not qualify. The count is the number of items divided by the number of
            // buckets, truncated and raised to at least 1. Example: 10 days, all used, 15 items
            // give {1, 1}.
            if ((tDays != 0) && ((daysWithTrans / tDays) > 0.9)) {
                int t = (int) (daysWithTransTransCount / tDays);
                if (t==0)
                {
                    t=1;
                }
                return new int[]{1, t};
            }

            double weeksWithTrans = 0, tWeeks = 0 , weeksWithTransTransCount = 0;
            for (int i = 0; i < week.size(); i++) {
                tWeeks++;
                if (week.get(i) > 0) {
                    weeksWithTrans++;
                    weeksWithTransTransCount = weeksWithTransTransCount + week.get(i);
                }
            }

            // Reached only if the daily level failed; the same rule applied to week buckets gives
            // kind 2.
            if ((tWeeks != 0) && ((weeksWithTrans / tWeeks) > 0.9)){
                int t = (int) (weeksWithTransTransCount / tWeeks);
                if (t==0)
                {
                    t=1;
                }
                return new int[]{2, t};
            }

            double monthsWithTrans = 0, tMonths = 0 , monthsWithTransTransCount = 0;
            for (int i = 0; i < month.size(); i++) {
                tMonths++;
                if (month.get(i) > 0) {
                    monthsWithTrans++;
                    monthsWithTransTransCount = monthsWithTransTransCount + month.get(i);
                }
            }

            // The same rule applied to month buckets gives kind 3.
            if ((tMonths != 0) && ((monthsWithTrans / tMonths) > 0.9)) {
                int t = (int) (monthsWithTransTransCount / tMonths);
                if (t==0)
                {
                    t=1;
                }
                return new int[]{3, t};
            }

            double seasonsWithTrans = 0, tSeasons = 0 , seasonsWithTransTransCount = 0;
            for (int i = 0; i < season.size(); i++) {
                tSeasons++;
                if (season.get(i) > 0) {
                    seasonsWithTrans++;
                    seasonsWithTransTransCount = seasonsWithTransTransCount + season.get(i);
                }
            }

            // The same rule applied to season buckets gives kind 4.
            if ((tSeasons != 0) && ((seasonsWithTrans / tSeasons) > 0.9)) {
                int t = (int) (seasonsWithTransTransCount / tSeasons);
                if (t==0)
                {
                    t=1;
                }
                return new int[]{4, t};
            }

            double yearsWithTrans = 0, tYears = 0 , yearsWithTransTransCount = 0;
            for (int i = 0; i < year.size(); i++) {
                tYears++;
                if (year.get(i) > 0) {
                    yearsWithTrans++;
                    yearsWithTransTransCount = yearsWithTransTransCount + year.get(i);
                }
            }

            // The same rule applied to year buckets gives kind 5; if this fails as well, the
            // method falls through to {-1, -1}.
            if ((tYears != 0) && ((yearsWithTrans / tYears) > 0.9)) {
                int t = (int) (yearsWithTransTransCount / tYears);
                if (t==0)
                {
                    t=1;
                }
                return new int[]{5, t};
            }

        }

        return new int[]{-1, -1};
    }

    /**
     * Returns the type "2" item with the largest money value, keeping the earliest one on ties, or
     * null when there is no type "2" item.
     */
    private TransItem findMaximumTransAmount(ArrayList<TransItem> inputTransItems) {

        TransItem out = null;

        for (int i = 0; i < inputTransItems.size(); i++) {
            if (inputTransItems.get(i).type.equals("2")) {
                out = inputTransItems.get(i);
                break;
            }
        }

        if (out != null) {
            for (int i = 0; i < inputTransItems.size(); i++) {
                if (inputTransItems.get(i).type.equals("2")) {
                    if (Long.valueOf(inputTransItems.get(i).money) > Long.valueOf(out.money)) {
                        out = inputTransItems.get(i);
                    }
                }
            }
        }

        return out;

    }

    private TransItem findMinimumTransAmount(ArrayList<TransItem> inputTransItems) {

        // Returns null when no type "1" item exists; otherwise the first such item seeds the
        // comparison.
        TransItem out = null;

        for (int i = 0; i < inputTransItems.size(); i++) {
            if (inputTransItems.get(i).type.equals("1")) {
                out = inputTransItems.get(i);
                break;
            }
        }

        if (out != null) {
            for (int i = 0; i < inputTransItems.size(); i++) {
                if (inputTransItems.get(i).type.equals("1")) {
                    if (Long.valueOf(inputTransItems.get(i).money) > Long.valueOf(out.money)) {
                        out = inputTransItems.get(i);
                    }
                }
            }
        }

        return out;

    }

    private int transCount(ArrayList<TransItem> inputTransItems) {
        return inputTransItems.size();
    }

    /**
     * First element of the split tag, or null when getTagElements rejects it.
     */
    private String tagParentPart(String tag) {
        String[] tagParts = ncUtils.getTagElements(tag);
        if (tagParts != null) {
            return tagParts[0];
        } else {
            return null;
        }
    }

    /**
     * Second element of the split tag, or null when the tag cannot be split or has no child part.
     */
    private String tagChildPart(String tag) {
        String[] tagParts = ncUtils.getTagElements(tag);
        if (tagParts != null && tagParts.length >= 2) {
            return tagParts[1];
        } else {
            return null;
        }
    }

    /**
     * Resolves an icon resource from the full tag string of the bucket's first item. Returns -1
     * for an empty bucket or a tag getTagElements cannot split.
     */
    private int getTagIconFromTransItems(ArrayList<TransItem> local_inputTransItem) {

        return ((local_inputTransItem.size() > 0)
                && (ncUtils.getTagElements(local_inputTransItem.get(0).tag) != null))
                ? (ncUtils.tagIconResourceRslvr(AnalyzaAPP.getAppMAn(ctx).getTagIconFromTagName(local_inputTransItem.get(0).tag)))

                : (-1);

    }

}
