/*
 * Turns a list of transactions into tag-grouped financial report cards and pie-chart rows. The
 * constructor reads the tag table and arranges it into parent names with child-name lists. It then
 * groups the transactions into buckets whose indexes match those lists, and adds any tag that
 * appears only on transactions. makeFinRepCards sums each bucket into a FinPatCard tree sorted by
 * absolute net sum. The static pie-chart methods take those cards, turn each slice into a fraction
 * of a total, and fold every slice under minimumTagPercentForPieChart into one "..." row.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Context;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.structures.FinPatCard;
import co.belrotro.analyza.app.structures.TransItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FinRepGen {
    /**
     * Appended to the description of the analytics exception hit that the constructor sends when
     * it gets null items.
     */
    public static String screenName = "Financial Report Generator";
    /**
     * A fraction of a pie-chart total, not a percentage number. A row is shown on its own only
     * when its fraction is at least 0.05, so a slice of 40 out of 1000 (0.04) is folded into the
     * "..." row. The field is public, static and non-final, so a change here affects all three
     * parent pie methods and the child pie method at once.
     */
    public static double minimumTagPercentForPieChart = 0.05 ;
    /**
     * Set only by the constructor and used to reach the app manager for tag icons, so icon lookups
     * need the constructor to have received a non-null context.
     */
    private Context ctx;
    private Tracker mTracker;
    /**
     * Rebuilt from scratch on each makeFinRepCards call and handed to the caller as the same list
     * object that is stored here.
     */
    private ArrayList<FinPatCard> finRepCards;
    /**
     * Holds the caller's list reference itself; it stays null when the constructor got a null
     * context or null items, and makeFinRepCards checks exactly that.
     */
    private ArrayList<TransItem> transItems;
    /**
     * Parent tag names. Index i here lines up with index i of tagsChilds, parentTagBasedTransItems
     * and parentChildTagBasedTransItems, and makeTagBasedTransItems2 appends to all four together
     * to keep that alignment.
     */
    private ArrayList<String> tagsParents;
    /**
     * Bucket i holds every grouped transaction whose first tag element equals tagsParents[i],
     * whether or not it also has a child element.
     */
    private ArrayList<ArrayList<TransItem>> parentTagBasedTransItems; // e.g. All Food Items
    /**
     * Element [i][j] holds the transactions whose tag elements are tagsParents[i] followed by
     * tagsChilds[i][j].
     */
    private ArrayList<ArrayList<ArrayList<TransItem>>> parentChildTagBasedTransItems; // e.g. Breakfast/Lunch/...
    /**
     * Child names per parent, matched against the second tag element of a transaction.
     */
    private ArrayList<ArrayList<String>> tagsChilds;

    /**
     * With a null context nothing is set. With null items only an exception hit is sent and
     * transItems stays null, so makeFinRepCards returns null. When the tag table has no rows, the
     * tag lists start empty and grouping is built from the transactions alone.
     */
    public FinRepGen (Context caller_ctx, ArrayList<TransItem> inputTransItems ) {
        if (caller_ctx != null) {
            ctx = caller_ctx;
            // The tracker is fetched before the null-items check so that a null input can still be
            // reported as an exception hit.
            mTracker = AnalyzaAPP.getDefaultTracker(ctx);
            if (inputTransItems == null) {
                mTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription("Null TransItem Input On Page : " + screenName)
                        .build());
            } else {
                transItems = inputTransItems;

                /**
                 * get tag words and make parent-child structure
                 */
                DataStore.TagDb tgDb = AnalyzaAPP.getAppMAn(ctx).getDbStore().new TagDb();
                // Each row is read as: column 0 a key, column 1 the tag name, and column 2 the key
                // of the parent row. "", "-1" or "null" in column 2 marks a top-level tag.
                String[][] all_tags = tgDb.getTagAll();
                if (all_tags != null && all_tags.length > 0) {
                    ArrayList<String[]> tags_parents = new ArrayList<String[]>();
                    ArrayList<ArrayList<String[]>> tags_childs = new ArrayList<ArrayList<String[]>>();
                    // The first pass collects top-level rows only, each with an empty child list,
                    // so the second pass can attach children wherever they sit in the row order.
                    for (int i = 0; i < all_tags.length; i++) {
                        if (all_tags[i][2].equals("") || all_tags[i][2].equals("-1") || all_tags[i][2].equals("null")) {
                            tags_parents.add(new String[]{all_tags[i][0], all_tags[i][1]});
                            tags_childs.add(new ArrayList<String[]>());
                        }
                    }
                    // The second pass attaches each child to the first parent whose key equals its
                    // column 2. A child whose parent key matches no top-level row is left out of
                    // the lists and so of the report.
                    for (int i = 0; i < all_tags.length; i++) {
                        if (!all_tags[i][2].equals("") && !all_tags[i][2].equals("-1") && !all_tags[i][2].equals("null")) {
                            for (int j = 0; j < tags_parents.size(); j++) {
                                if (all_tags[i][2].equals(tags_parents.get(j)[0])) {
                                    tags_childs.get(j).add(new String[]{all_tags[i][0], all_tags[i][1]});
                                    break;
                                }
                            }
                        }
                    }

                    // Only the names in column 1 are kept from here on, because grouping compares
                    // tag elements with parent and child names, not keys.
                    tagsParents = new ArrayList<String>();
                    tagsChilds = new ArrayList<ArrayList<String>>();
                    for (int i = 0; i < tags_parents.size(); i++) {
                        tagsParents.add(tags_parents.get(i)[1]);
                        tagsChilds.add(new ArrayList<String>());
                        for (int j = 0; j < tags_childs.get(i).size(); j++) {
                            tagsChilds.get(i).add(tags_childs.get(i).get(j)[1]);
                        }
                    }
                    // Grouping must run after the name lists exist, since it seeds one empty
                    // bucket per listed parent and child before adding tags found only on
                    // transactions.
                    makeTagBasedTransItems2();
                } else {
                    // With no tag rows the lists start empty rather than null, so grouping can
                    // still build every parent and child from the transactions' own tags.
                    tagsParents = new ArrayList<String>();
                    tagsChilds = new ArrayList<ArrayList<String>>();
                    makeTagBasedTransItems2();
                }
            }
        }
    }

    /**
     * <p>
     * This method is responsible for making and returning The Financial Reports
     * </p>
     *
     * @return ArrayList<FinPatCard>
     */
    public ArrayList<FinPatCard> makeFinRepCards() {
        // transItems is non-null only after the constructor has grouped the items, so the name
        // lists and buckets used below exist and share indexes.
        if (transItems != null) {
            finRepCards = new ArrayList<FinPatCard>();
            // One top-level card per parent name, built from bucket i: net sum, item count, a
            // fixed {-1} int array, the name path {parent}, expense total, income total and the
            // parent's icon. A parent listed in the tag table with no transactions still gets a
            // card with zero sums.
            for (int i = 0; i < tagsParents.size(); i++) {
                finRepCards.add(new FinPatCard(
                        transSum(parentTagBasedTransItems.get(i)),
                        transCount(parentTagBasedTransItems.get(i)),
                        new int[]{-1},
                        new String[]{tagsParents.get(i)},
                        moneyExpenseSum(parentTagBasedTransItems.get(i)),
                        moneyIncomeSum(parentTagBasedTransItems.get(i)),
                        getTagIconFromTagName(tagsParents.get(i))
                ));
                // Child cards carry the name path {parent, child} but use the parent's name for
                // their icon, so every child shows its parent's icon.
                for (int j = 0; j < tagsChilds.get(i).size(); j++) {
                    finRepCards.get(i).addChild(new FinPatCard(
                            transSum(parentChildTagBasedTransItems.get(i).get(j)),
                            transCount(parentChildTagBasedTransItems.get(i).get(j)),
                            new int[]{-1},
                            new String[]{tagsParents.get(i), tagsChilds.get(i).get(j)},
                            moneyExpenseSum(parentChildTagBasedTransItems.get(i).get(j)),
                            moneyIncomeSum(parentChildTagBasedTransItems.get(i).get(j)),
                            getTagIconFromTagName(tagsParents.get(i))
                    ));
                }
            }
            /**
             ** sort base on money_sum
             **/
            if (finRepCards.size() > 0) {
                /**
                 * sort Child
                 **/
                for (int i = 0; i < finRepCards.size(); i++) {
                    // Bubble sort of each card's children into descending absolute money_sum. A
                    // pass that moves nothing ends the sort early, and ties keep their order
                    // because only a strictly larger value swaps. Example: -500, 200, -800 becomes
                    // -800, -500, 200.
                    for (int n = 1; n < finRepCards.get(i).finPatChild.size(); n++) {
                        boolean swapped = false;
                        for (int j = 1; j < finRepCards.get(i).finPatChild.size(); j++) {
                            if (Math.abs(finRepCards.get(i).finPatChild.get(j).money_sum) > Math.abs(finRepCards.get(i).finPatChild.get(j - 1).money_sum)) {
                                FinPatCard temp = finRepCards.get(i).finPatChild.get(j);
                                finRepCards.get(i).finPatChild.set(j, finRepCards.get(i).finPatChild.get(j - 1));
                                finRepCards.get(i).finPatChild.set(j - 1, temp);
                                swapped = true;
                            }
                        }
                        // With no swap in a full pass the children are already ordered, so the
                        // remaining passes are skipped.
                        if (!swapped) {
                            break;
                        }
                    }
                }
                /**
                 * sort parents
                 **/
                for (int i = 1; i < finRepCards.size(); i++) {
                    // The top-level cards get the same descending-by-absolute-net ordering, so a
                    // category ranks by the size of its net whether that net is income or expense.
                    boolean swapped = false;
                    for (int j = 1; j < finRepCards.size(); j++) {
                        if (Math.abs(finRepCards.get(j).money_sum) > Math.abs(finRepCards.get(j - 1).money_sum)) {
                            FinPatCard temp = finRepCards.get(j);
                            finRepCards.set(j, finRepCards.get(j - 1));
                            finRepCards.set(j - 1, temp);
                            swapped = true;
                        }
                    }
                    if (!swapped) {
                        break;
                    }
                }
            }
            // Children were sorted in place inside their parent cards, so the returned list is
            // ordered at both levels.
            return finRepCards;
        } else {
            return null;
        }
    }

    /**
     * <p>
     * This method is for getting child's data out of FinPatCard(s) in order to show them in drawables
     * such as PieChartView
     * It is Based On Expense that Is stored In Each Child's Card  ...
     * </p>
     *
     * @param input_finPatCard
     * @return ArrayList<String[]> (Label, Money_Percent, Money_Sum)
     */
    public static ArrayList<String[]> getChildsPieChartData(FinPatCard input_finPatCard) {
        // Percent is each child's expense over the children's total expense, as a fraction from 0
        // to 1. Returns null when the card has no children or the children's total expense is
        // zero.
        ArrayList<String[]> childPieChartData = new ArrayList<String[]>();
        // Rows are built in this list first and sorted; then the leading rows are copied to
        // childPieChartData while the small tail is folded.
        ArrayList<String[]> local_childPieChartData = new ArrayList<String[]>();
        if (input_finPatCard.finPatChild.size() > 0) {
            long totalChildExpenseSum = 0;
            for (int i = 0; i < input_finPatCard.finPatChild.size(); i++) {
                // Only money_expense_sum is added, so a child with only income adds nothing and
                // gets a fraction of 0.
                totalChildExpenseSum += input_finPatCard.finPatChild.get(i).money_expense_sum;
            }
            // Returning here also avoids dividing by a zero total in the fraction below.
            if (totalChildExpenseSum == 0) {
                return null;
            }
            for (int i = 0; i < input_finPatCard.finPatChild.size(); i++) {
                // The label is tag_name[1], which makeFinRepCards sets to the child name. The
                // fraction is stored as text from a double division, so 250 of 1000 gives "0.25".
                local_childPieChartData.add(
                        new String[]{
                                input_finPatCard.finPatChild.get(i).tag_name[1], // Label
                                String.valueOf((double) input_finPatCard.finPatChild.get(i).money_expense_sum / totalChildExpenseSum), // Money_Percent
                                String.valueOf(input_finPatCard.finPatChild.get(i).money_expense_sum) // Money_Sum
                        }
                );
            }


            /**
             * Sort by Money_Sum descending Order
             */
            for (int i = 0; i < local_childPieChartData.size(); i++) {
                boolean swapped = false;
                for (int j = 1; j < local_childPieChartData.size(); j++) {
                    // Rows are compared by their Money_Sum text parsed back to long. Every
                    // fraction shares the same total, so this order is also descending by
                    // fraction.
                    if (Long.valueOf(local_childPieChartData.get(j)[2]) > Long.valueOf(local_childPieChartData.get(j - 1)[2])) {
                        swapped = true;
                        String[] temp = local_childPieChartData.get(j);
                        local_childPieChartData.set(j, local_childPieChartData.get(j - 1));
                        local_childPieChartData.set(j - 1, temp);
                    }
                }
                if (!swapped) {
                    break;
                }
            }


            /**
             * Make Exceptions To View
             */
            double cSumFlag = 0;
            // These two running sums track what the kept rows cover, so the "..." row can take the
            // remainder of both the fraction and the amount.
            long cExpSumFlag = 0;
            for (int i = 0; i < local_childPieChartData.size(); i++) {
                // Rows are kept while their fraction is at least the threshold. The list is
                // descending, so the first row under it means every later row is under it too; all
                // of them are replaced by one "..." row and the method returns.
                if (!(Double.valueOf(local_childPieChartData.get(i)[1]) < minimumTagPercentForPieChart)) {
                    cExpSumFlag += Long.valueOf(local_childPieChartData.get(i)[2]);
                    cSumFlag += Double.valueOf(local_childPieChartData.get(i)[1]);
                    childPieChartData.add(local_childPieChartData.get(i));
                } else {
                    // Example: expenses 600, 300, 60 and 40 out of 1000 give 0.6, 0.3, 0.06 and
                    // 0.04. The first three are kept, and "..." gets 1 - 0.96 (about 0.04, subject
                    // to double rounding) with Money_Sum 1000 - 960 = 40.
                    childPieChartData.add(
                            new String[]{
                                    "...",// Label
                                    String.valueOf(1-cSumFlag), // Money_Percent
                                    String.valueOf(totalChildExpenseSum - cExpSumFlag) // Money_Sum
                            }
                    );
                    return childPieChartData;
                }
            }
            // Reached when no row falls below the threshold, so the result has no "..." row.
            return childPieChartData;
        } else {
            return null;
        }
    }

    /**
     * <p>
     * This method is for getting parent's data out of FinPatCard(s) in order to show them in drawables
     * such as PieChartView
     * It is Based On the absolute Money_Sum that Is stored In Each Parent's Card ...
     * </p>
     *
     * @param input_finPatCards
     * @return ArrayList<String[]> (Label, Money_Percent, Money_Sum)
     */


    public static ArrayList<String[]> getParentsPieChartDataS(ArrayList<FinPatCard> input_finPatCards) {
        // Empty input returns null, and so does a set of cards whose net sums are all zero.
        if (input_finPatCards.size() > 0) {
            ArrayList<String[]> local_parentPieChartData = new ArrayList<String[]>();
            ArrayList<String[]> parentPieChartData;
            long totalParentExpenseSum = 0;
            for (int i = 0; i < input_finPatCards.size(); i++) {
                // Net sums are taken as absolute values, so income-heavy and expense-heavy
                // categories both count toward the total by size. Example: cards at -700 and 300
                // give a total of 1000.
                totalParentExpenseSum += Math.abs(input_finPatCards.get(i).money_sum);
            }
            if (totalParentExpenseSum != 0) {
                for (int i = 0; i < input_finPatCards.size(); i++) {
                    // Cards with a zero net are skipped, so they never produce a zero-width slice.
                    if (Math.abs(input_finPatCards.get(i).money_sum) > 0) {
                        // The label is tag_name[0], the parent name set by makeFinRepCards. The
                        // fraction is the absolute net over the total, so -700 out of 1000 gives
                        // 0.7.
                        local_parentPieChartData.add(
                                new String[]{
                                        input_finPatCards.get(i).tag_name[0], // Label
                                        String.valueOf(Math.abs((double) input_finPatCards.get(i).money_sum / totalParentExpenseSum)), // Money_Percent
                                        String.valueOf(Math.abs(input_finPatCards.get(i).money_sum)) // Money_Sum
                                }
                        );
                    }
                }


                /**
                 * Sort by Money_Sum descending Order
                 */
                for (int i = 0; i < local_parentPieChartData.size(); i++) {
                    boolean swapped = false;
                    for (int j = 1; j < local_parentPieChartData.size(); j++) {
                        // This is the same strict-greater bubble sort used for child rows, so
                        // cards with equal sums keep their input order.
                        if (Long.valueOf(local_parentPieChartData.get(j)[2]) > Long.valueOf(local_parentPieChartData.get(j - 1)[2])) {
                            swapped = true;
                            String[] temp = local_parentPieChartData.get(j);
                            local_parentPieChartData.set(j, local_parentPieChartData.get(j - 1));
                            local_parentPieChartData.set(j - 1, temp);
                        }
                    }
                    if (!swapped) {
                        break;
                    }
                }


                /**
                 * Make Exceptions To View
                 */
                double pSumFlag = 0;
                // These totals of the kept rows give the remainder that goes into the "..." row.
                long pExpSumFlag = 0;
                parentPieChartData = new ArrayList<String[]>();
                for (int i = 0; i < local_parentPieChartData.size(); i++) {
                    if ((Double.valueOf(local_parentPieChartData.get(i)[1])) >= minimumTagPercentForPieChart) {
                        pExpSumFlag += Long.valueOf(local_parentPieChartData.get(i)[2]);
                        pSumFlag += Double.valueOf(local_parentPieChartData.get(i)[1]);
                        parentPieChartData.add(local_parentPieChartData.get(i));
                    } else {
                        // The "..." row is added only when the kept fractions leave a positive
                        // remainder, so double rounding that brings the kept sum to 1 or more
                        // leaves it out. The method returns at the first row under the threshold
                        // because every later row is smaller.
                        if (1 - pSumFlag > 0) {
                            parentPieChartData.add(
                                    new String[]{
                                            "...",// Label
                                            String.valueOf(1 - pSumFlag), // Money_Percent
                                            String.valueOf(totalParentExpenseSum - pExpSumFlag) // Money_Sum
                                    }
                            );
                        }
                        return parentPieChartData;
                    }
                }
                // Reached when every row met the threshold, so no "..." row is added.
                return parentPieChartData;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same as getParentsPieChartDataS, but based on the Expense of Each Parent's Card
     */
    public static ArrayList<String[]> getParentsPieChartDataB(ArrayList<FinPatCard> input_finPatCards) {
        if (input_finPatCards.size() > 0) {
            ArrayList<String[]> local_parentPieChartData = new ArrayList<String[]>();
            ArrayList<String[]> parentPieChartData;
            long totalParentExpenseSum = 0;
            for (int i = 0; i < input_finPatCards.size(); i++) {
                // This total covers expense amounts only.
                totalParentExpenseSum += input_finPatCards.get(i).money_expense_sum;
            }
            for (int i = 0; i < input_finPatCards.size(); i++) {
                // A card whose expense total is 0 gets no slice, so an income-only category is
                // left out of this chart.
                if (input_finPatCards.get(i).money_expense_sum > 0) {
                    local_parentPieChartData.add(
                            new String[]{
                                    input_finPatCards.get(i).tag_name[0], // Label
                                    String.valueOf((double) input_finPatCards.get(i).money_expense_sum / totalParentExpenseSum), // Money_Percent
                                    String.valueOf(input_finPatCards.get(i).money_expense_sum) // Money_Sum
                            }
                    );
                }
            }
            // The rows are built before this check; when the expense total is zero they are
            // discarded and null is returned.
            if (totalParentExpenseSum != 0) {

                /**
                 * Sort by Money_Sum descending Order
                 */
                for (int i = 0; i < local_parentPieChartData.size(); i++) {
                    boolean swapped = false;
                    for (int j = 1; j < local_parentPieChartData.size(); j++) {
                        if (Long.valueOf(local_parentPieChartData.get(j)[2]) > Long.valueOf(local_parentPieChartData.get(j - 1)[2])) {
                            swapped = true;
                            String[] temp = local_parentPieChartData.get(j);
                            local_parentPieChartData.set(j, local_parentPieChartData.get(j - 1));
                            local_parentPieChartData.set(j - 1, temp);
                        }
                    }
                    if (!swapped) {
                        break;
                    }
                }


                /**
                 * Make Exceptions To View
                 */
                double pSumFlag = 0;
                long pExpSumFlag = 0;
                parentPieChartData = new ArrayList<String[]>();
                for (int i = 0; i < local_parentPieChartData.size(); i++) {
                    // Folding works as in getParentsPieChartDataS. Example: expenses 900 and 30
                    // out of 930 give about 0.968, which is kept, and 0.032, which goes into "..."
                    // with Money_Sum 30.
                    if ((Double.valueOf(local_parentPieChartData.get(i)[1])) >= minimumTagPercentForPieChart) {
                        pExpSumFlag += Long.valueOf(local_parentPieChartData.get(i)[2]);
                        pSumFlag += Double.valueOf(local_parentPieChartData.get(i)[1]);
                        parentPieChartData.add(local_parentPieChartData.get(i));
                    } else {
                        if (1 - pSumFlag > 0) {
                            parentPieChartData.add(
                                    new String[]{
                                            "...",// Label
                                            String.valueOf(1 - pSumFlag), // Money_Percent
                                            String.valueOf(totalParentExpenseSum - pExpSumFlag) // Money_Sum
                                    }
                            );
                        }
                        return parentPieChartData;
                    }
                }
                return parentPieChartData;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Same as getParentsPieChartDataS, but based on the Income of Each Parent's Card
     */
    public static ArrayList<String[]> getParentsPieChartDataV(ArrayList<FinPatCard> input_finPatCards) {
        if (input_finPatCards.size() > 0) {
            ArrayList<String[]> local_parentPieChartData = new ArrayList<String[]>();
            ArrayList<String[]> parentPieChartData;
            long totalParentExpenseSum = 0;
            for (int i = 0; i < input_finPatCards.size(); i++) {
                // totalParentExpenseSum sums money_income_sum here, so every fraction below is a
                // share of the income total.
                totalParentExpenseSum += input_finPatCards.get(i).money_income_sum;
            }
            for (int i = 0; i < input_finPatCards.size(); i++) {
                // Only cards with positive income get a slice, so an expense-only category is left
                // out.
                if (input_finPatCards.get(i).money_income_sum > 0) {
                    local_parentPieChartData.add(
                            new String[]{
                                    input_finPatCards.get(i).tag_name[0], // Label
                                    String.valueOf((double) input_finPatCards.get(i).money_income_sum / totalParentExpenseSum), // Money_Percent
                                    String.valueOf(input_finPatCards.get(i).money_income_sum) // Money_Sum
                            }
                    );
                }
            }
            // When the income total is zero no rows can have been added, and null is returned.
            if (totalParentExpenseSum != 0) {

                /**
                 * Sort by Money_Sum descending Order
                 */
                for (int i = 0; i < local_parentPieChartData.size(); i++) {
                    boolean swapped = false;
                    for (int j = 1; j < local_parentPieChartData.size(); j++) {
                        if (Long.valueOf(local_parentPieChartData.get(j)[2]) > Long.valueOf(local_parentPieChartData.get(j - 1)[2])) {
                            swapped = true;
                            String[] temp = local_parentPieChartData.get(j);
                            local_parentPieChartData.set(j, local_parentPieChartData.get(j - 1));
                            local_parentPieChartData.set(j - 1, temp);
                        }
                    }
                    if (!swapped) {
                        break;
                    }
                }


                /**
                 * Make Exceptions To View
                 */
                double pSumFlag = 0;
                long pExpSumFlag = 0;
                parentPieChartData = new ArrayList<String[]>();
                for (int i = 0; i < local_parentPieChartData.size(); i++) {
                    // Example: incomes 5000, 400 and 100 out of 5500 give about 0.909, 0.073 and
                    // 0.018. The first two are kept, and "..." gets about 0.018 with Money_Sum
                    // 100.
                    if ((Double.valueOf(local_parentPieChartData.get(i)[1])) >= minimumTagPercentForPieChart) {
                        pExpSumFlag += Long.valueOf(local_parentPieChartData.get(i)[2]);
                        pSumFlag += Double.valueOf(local_parentPieChartData.get(i)[1]);
                        parentPieChartData.add(local_parentPieChartData.get(i));
                    } else {
                        if (1 - pSumFlag > 0) {
                            parentPieChartData.add(
                                    new String[]{
                                            "...",// Label
                                            String.valueOf(1 - pSumFlag), // Money_Percent
                                            String.valueOf(totalParentExpenseSum - pExpSumFlag) // Money_Sum
                                    }
                            );
                        }
                        return parentPieChartData;
                    }
                }
                return parentPieChartData;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /******************************
     ************************
     PRIVATE AREA
     */


    /**
     * <p>
     * This method is for getting the TagIcon resource out of the tagName
     * </p>
     *
     * @param tagName
     * @return The TagIcon resource, or -1 for an empty tagName
     */
    private int getTagIconFromTagName(String tagName) {
        // The name goes to the app manager, and its result goes through
        // ncUtils.tagIconResourceRslvr. This path uses ctx, which the constructor sets only when
        // given a non-null context.
        if (tagName != null && !tagName.equals("")) {
            return ncUtils.tagIconResourceRslvr(AnalyzaAPP.getAppMAn(ctx).
                    getTagIconFromTagName(tagName));
        }
        return -1;
    }


    /**
     * <p>
     * This method is for getting the TagIcon resource out of the TransItems(tagName)
     * </p>
     *
     * @param local_inputTransItem
     * @return The TagIcon resource of the first TransItem, or -1
     */
    private int getTagIconFromTransItems(ArrayList<TransItem> local_inputTransItem) {
        // Only the first item's tag is looked up, so the result reflects that item alone. A tag
        // that ncUtils.getTagElements returns null for yields -1 without calling the app manager.
        if (local_inputTransItem.size() > 0) {
            if (ncUtils.getTagElements(local_inputTransItem.get(0).tag) != null) {
                return ncUtils.tagIconResourceRslvr(AnalyzaAPP.getAppMAn(ctx).
                        getTagIconFromTagName(local_inputTransItem.get(0).tag));
            }
        }
        return -1;
    }

    /**
     * Fills only the buckets of tags already in tagsParents and tagsChilds and never adds new
     * names; the constructor calls makeTagBasedTransItems2 instead.
     */
    private void makeTagBasedTransItems() {
        if (transItems != null) {
            parentTagBasedTransItems = new ArrayList<ArrayList<TransItem>>();
            parentChildTagBasedTransItems = new ArrayList<ArrayList<ArrayList<TransItem>>>();

            /**
             * Initialize parentTagBasedTransItems and parentChildTagBasedTransItems
             */

            for (int i = 0; i < tagsParents.size(); i++) {
                // One empty bucket per listed parent and per listed child keeps the bucket indexes
                // aligned with the name lists.
                parentTagBasedTransItems.add(new ArrayList<TransItem>());
                parentChildTagBasedTransItems.add(new ArrayList<ArrayList<TransItem>>());
                for (int j = 0; j < tagsChilds.get(i).size(); j++) {
                    parentChildTagBasedTransItems.get(i).add(new ArrayList<TransItem>());
                }
            }

            /**
             * This For loops BUILDS  parentTagBasedTransItems and parentChildTagBasedTransItems
             */
            for (int i = 0; i < transItems.size(); i++) {
                if (ncUtils.getTagElements(transItems.get(i).tag) != null) {
                    for (int j = 0; j < tagsParents.size(); j++) {
                        // There is no break after a parent match, so when parent names repeat, an
                        // item joins every bucket with a matching name.
                        if (ncUtils.getTagElements(transItems.get(i).tag)[0].equals(tagsParents.get(j))) {

                            // matched with a parent

                            parentTagBasedTransItems.get(j).add(transItems.get(i));
                            for (int k = 0; k < tagsChilds.get(j).size(); k++) {
                                if (ncUtils.getTagElements(transItems.get(i).tag).length > 1) {
                                    if (ncUtils.getTagElements(transItems.get(i).tag).equals(tagsChilds.get(j).get(k))) {

                                        // matched with parent's child

                                        parentChildTagBasedTransItems.get(j).get(k).add(transItems.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Fills the buckets of the listed tags and also grows tagsParents and tagsChilds from tags
     * found only on transactions. It appends to the name lists and both bucket lists together, so
     * every index stays aligned. Example: with parent Food and child Lunch listed, items with tag
     * elements [Food, Lunch], [Food, Dinner] and [Car] go as follows: the first goes into both
     * Food buckets, the second into Food's bucket and a new child Dinner at index 1, and the third
     * into a new parent Car at the end with no child.
     */
    private void makeTagBasedTransItems2() {
        parentChildTagBasedTransItems = new ArrayList<ArrayList<ArrayList<TransItem>>>();
        parentTagBasedTransItems = new ArrayList<ArrayList<TransItem>>();
        /**
         * Initialize parentTagBasedTransItems and parentChildTagBasedTransItems
         */
        for (int i = 0; i < tagsParents.size(); i++) {
            parentChildTagBasedTransItems.add(new ArrayList<ArrayList<TransItem>>());
            parentTagBasedTransItems.add(new ArrayList<TransItem>());
            for (int j = 0; j < tagsChilds.get(i).size(); j++) {
                parentChildTagBasedTransItems.get(i).add(new ArrayList<TransItem>());
            }
        }
        // transItems is non-null here because the constructor calls this method only in its
        // non-null branch.
        for (int i = 0; i < transItems.size(); i++) {
            // Items whose tag ncUtils.getTagElements returns null for are skipped and appear in no
            // card or sum.
            if (ncUtils.getTagElements(transItems.get(i).tag) != null) {
                int[] foundBeforeIndex = isThisTagFoundBefore2(transItems.get(i).tag);
                // A one-element result means the parent is known and the tag has no child element,
                // so the item goes only into that parent's bucket.
                if (foundBeforeIndex.length == 1) {
                    if (foundBeforeIndex[0] == -1) {
                        // not found before
                        tagsParents.add(ncUtils.getTagElements(transItems.get(i).tag)[0]); // add parent
                        tagsChilds.add(new ArrayList<String>());
                        parentTagBasedTransItems.add(new ArrayList<TransItem>());
                        parentChildTagBasedTransItems.add(new ArrayList<ArrayList<TransItem>>());
                        parentTagBasedTransItems.get((parentTagBasedTransItems.size() - 1)).add(transItems.get(i)); // add transItem to that parent
                        if (ncUtils.getTagElements(transItems.get(i).tag).length > 1) {
                            tagsChilds.get((tagsChilds.size() - 1)).add(ncUtils.getTagElements(transItems.get(i).tag)[1]); // add child
                            parentChildTagBasedTransItems.get((parentChildTagBasedTransItems.size() - 1)).add(new ArrayList<TransItem>());
                            parentChildTagBasedTransItems.get((parentChildTagBasedTransItems.size() - 1)).get((parentChildTagBasedTransItems.get((parentChildTagBasedTransItems.size() - 1)).size() - 1)).add(transItems.get(i));

                        }

                    } else {
                        parentTagBasedTransItems.get(foundBeforeIndex[0]).add(transItems.get(i));
                    }

                } else {
                    // Two-element results: {-1, -1} means a new parent, {i, -1} a known parent
                    // whose child is not listed yet, and {i, j} a known parent and child.
                    if (foundBeforeIndex[0] == -1) {
                        // not found before
                        tagsParents.add(ncUtils.getTagElements(transItems.get(i).tag)[0]); // add parent
                        tagsChilds.add(new ArrayList<String>());
                        parentTagBasedTransItems.add(new ArrayList<TransItem>());
                        parentChildTagBasedTransItems.add(new ArrayList<ArrayList<TransItem>>());
                        // The item goes into the parent bucket just appended, which sits at size()
                        // - 1.
                        parentTagBasedTransItems.get((parentTagBasedTransItems.size() - 1)).add(transItems.get(i)); // add transItem to that parent
                        if (ncUtils.getTagElements(transItems.get(i).tag).length > 1) {
                            // A second tag element becomes the new parent's first child, and the
                            // item is placed in that child's fresh bucket.
                            tagsChilds.get((tagsChilds.size() - 1)).add(ncUtils.getTagElements(transItems.get(i).tag)[1]); // add child
                            parentChildTagBasedTransItems.get((parentChildTagBasedTransItems.size() - 1)).add(new ArrayList<TransItem>());
                            parentChildTagBasedTransItems.get((parentChildTagBasedTransItems.size() - 1)).get((parentChildTagBasedTransItems.get((parentChildTagBasedTransItems.size() - 1)).size() - 1)).add(transItems.get(i));
                        }
                    } else {
                        // found before parent maybe, but still have to check the second index
                        if (foundBeforeIndex[1] == -1) {
                            // The parent matched but its child did not, so the parent bucket takes
                            // the item either way.
                            parentTagBasedTransItems.get(foundBeforeIndex[0]).add(transItems.get(i));
                            // When the tag has a second element, that element becomes a new child
                            // of the parent with a fresh bucket holding the item. Later items with
                            // the same tag then resolve to {i, j}.
                            if (ncUtils.getTagElements(transItems.get(i).tag).length > 1) {
                                tagsChilds.get(foundBeforeIndex[0]).add(ncUtils.getTagElements(transItems.get(i).tag)[1]); // add child
                                parentChildTagBasedTransItems.get(foundBeforeIndex[0]).add(new ArrayList<TransItem>());
                                parentChildTagBasedTransItems.get(foundBeforeIndex[0]).get(parentChildTagBasedTransItems.get(foundBeforeIndex[0]).size() - 1).add(transItems.get(i));
                            }
                        } else {
                            // Both names are known, so the item is counted in its child bucket and
                            // in the parent bucket; parent totals therefore include their
                            // children's items.
                            parentChildTagBasedTransItems.get(foundBeforeIndex[0]).get(foundBeforeIndex[1]).add(transItems.get(i));
                            parentTagBasedTransItems.get(foundBeforeIndex[0]).add(transItems.get(i));
                        }

                    }
                }
            }
        }
    }


    /**
     * Looks a tag up by name in the current, growing lists. It returns {i} when the parent is
     * found and the tag has one element, {i, j} when the child is found too, {i, -1} when only the
     * parent is found, and {-1, -1} for an empty, unsplittable or unknown tag. tag must be
     * non-null, since length() is called on it first.
     */
    private int[] isThisTagFoundBefore2(String tag) {
        if (tag.length() != 0) {
            if (ncUtils.getTagElements(tag) != null) {
                for (int i = 0; i < tagsParents.size(); i++) {
                    // The search stops at the first parent with that name, so when parent names
                    // repeat, only the first receives items through this lookup.
                    if (tagsParents.get(i).equals(ncUtils.getTagElements(tag)[0])) {
                        // tag's parent is already found
                        // have to check child now
                        if (ncUtils.getTagElements(tag).length == 1) {
                            // It doesn't have any child
                            return new int[]{i};
                        } else {
                            // Children are searched only under the matched parent, so the same
                            // child name under two parents stays separate.
                            for (int j = 0; j < tagsChilds.get(i).size(); j++) {
                                if (tagsChilds.get(i).get(j).equals(ncUtils.getTagElements(tag)[1])) {
                                    return new int[]{i, j};
                                }
                            }
                            // tag's child not found
                            return new int[]{i, -1}; //not found
                        }
                    }
                }
                return new int[]{-1, -1};
            } else {
                return new int[]{-1, -1};
            }
        } else {
            return new int[]{-1, -1};
        }
    }


    /**
     * Net of a bucket: type "1" amounts are subtracted, type "2" amounts are added, and any other
     * type is ignored. For example, a 300 expense and a 1000 income give 700. Amounts are parsed
     * with Long.valueOf, so a non-numeric money string throws NumberFormatException.
     */
    private long transSum(ArrayList<TransItem> local_inputTransItem) {
        long out = 0;
        for (int i = 0; i < local_inputTransItem.size(); i++) {
            if (local_inputTransItem.get(i).type.equals("1")) {
                out -= Long.valueOf(local_inputTransItem.get(i).money);
            } else if (local_inputTransItem.get(i).type.equals("2")) {
                out += Long.valueOf(local_inputTransItem.get(i).money);
            }
        }

        return out;
    }

    /**
     * Adds type "1" amounts with a plus sign, unlike transSum, which subtracts them. For example,
     * expenses of 300 and 200 give 500.
     */
    private long moneyExpenseSum(ArrayList<TransItem> local_inputTransItem) {
        long out = 0;
        for (int i = 0; i < local_inputTransItem.size(); i++) {
            if (local_inputTransItem.get(i).type.equals("1")) {
                out += Long.valueOf(local_inputTransItem.get(i).money);
            }
        }
        return out;
    }

    /**
     * Adds type "2" amounts. For any bucket, moneyIncomeSum minus moneyExpenseSum equals transSum.
     */
    private long moneyIncomeSum(ArrayList<TransItem> local_inputTransItem) {
        long out = 0;
        for (int i = 0; i < local_inputTransItem.size(); i++) {
            if (local_inputTransItem.get(i).type.equals("2")) {
                out += Long.valueOf(local_inputTransItem.get(i).money);
            }
        }
        return out;
    }


    /**
     *  This method will return and array that is :
     *  int[0] = -1 //not found
     *  int[0] = 1 //day period
     *  int[0] = 2 // week period
     *  int[0] = 3 // month period
     *  int[0] = 4 // season period
     *  int[0] = 5 // year period
     *  int[1] = usageCount in period of found
     *
     *  if usageCount% > 0.9 on period found , return that period
     *
     * @param local_inputTransItem
     * @return {period, usageCount} or {-1, -1}
     */
    private int[] usageCountInPeriod(ArrayList<TransItem> local_inputTransItem) {
        if (local_inputTransItem.size() > 0) {
            ArrayList<Integer> day = new ArrayList<Integer>();
            ArrayList<String> dayS = new ArrayList<String>();
            ArrayList<Integer> week = new ArrayList<Integer>();
            ArrayList<String> weekS = new ArrayList<String>();
            ArrayList<Integer> month = new ArrayList<Integer>();
            ArrayList<String> monthS = new ArrayList<String>();
            ArrayList<Integer> season = new ArrayList<Integer>();
            ArrayList<String> seasonS = new ArrayList<String>();
            ArrayList<Integer> year = new ArrayList<Integer>();
            ArrayList<String> yearS = new ArrayList<String>();
            // Each flag holds the key of the bucket opened last; an empty flag means no bucket of
            // that kind has been opened yet.
            String weekFlag = "", monthFlag = "", seasonFlag = "", yearFlag = "";

            // The calendar starts at the first item's date and has periodCount entries taken from
            // ncUtils.periodBetweenToDates(first, last). The span therefore depends on which items
            // sit first and last in the list.
            String firstDate = local_inputTransItem.get(0).date;
            String lastDate = local_inputTransItem.get(local_inputTransItem.size() - 1).date;
            int periodCount = ncUtils.periodBetweenToDates(firstDate, lastDate);
            // Each entry after the first is derived from the entry before it by
            // reportUtils.getPreviousDate with a step of 1. Every day also gets a zero counter at
            // the same index.
            for (int i = 0; i < periodCount; i++) {
                day.add(0);
                if (i == 0) {
                    dayS.add(local_inputTransItem.get(0).date);
                } else {
                    dayS.add(reportUtils.getPreviousDate(dayS.get((i - 1)), 1L));
                }

                if (ncUtils.getDayParts(dayS.get(i)) != null) {
                    if (ncUtils.weekOfYear(dayS.get(i)) != -1) {
                        // A new week bucket opens only when the key, made of the year part and the
                        // week number joined as text, differs from the previous day's key. The
                        // buckets therefore follow the calendar's day order.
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


                if (ncUtils.getDayParts(dayS.get(i)) != null) {
                    // Month buckets work the same way, with the key made of the year part and the
                    // month part joined as text.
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


                if (ncUtils.getDayParts(dayS.get(i)) != null) {
                    // Season buckets use the year part joined with ncUtils.seasonOfYear; days
                    // whose season comes back as -1 open no bucket.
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


                if (ncUtils.getDayParts(dayS.get(i)) != null) {
                    // Year buckets use the year part alone as their key.
                    if (yearFlag.equals("")) {
                        year.add(0);
                        yearS.add(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]));
                        yearFlag = String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]);
                    } else {
                        if (!String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]).equals(yearFlag)) {
                            year.add(0);
                            yearS.add(String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]));
                            yearFlag = String.valueOf(ncUtils.getDayParts(dayS.get(i))[0]);
                        }
                    }
                }

            }

            // Second pass: each item adds 1 to the first calendar day whose text equals its
            // cleaned date, then to its week, month, season and year buckets, matched by the same
            // keys.
            for (int i = 0; i < local_inputTransItem.size(); i++) {
                for (int j = 0; j < day.size(); j++) {
                    if (dayS.get(j).equals(ncUtils.cleanDate(local_inputTransItem.get(i).date))) {
                        day.set(j, day.get(j) + 1);
                        break;
                    }
                }
                // Counting stops at the first item whose date has no day parts. That item's day
                // was already counted, but later items are counted nowhere.
                if (ncUtils.getDayParts(local_inputTransItem.get(i).date) == null) {
                    break;
                }
                for (int j = 0; j < week.size(); j++) {
                    if (weekS.get(j).equals((String.valueOf(ncUtils.getDayParts(local_inputTransItem.get(i).date)[0]) + String.valueOf(ncUtils.weekOfYear(local_inputTransItem.get(i).date))))) {
                        week.set(j, week.get(j) + 1);
                        break;
                    }
                }
                for (int j = 0; j < month.size(); j++) {
                    if (monthS.get(j).equals((String.valueOf(ncUtils.getDayParts(local_inputTransItem.get(i).date)[0]) + String.valueOf(ncUtils.getDayParts(local_inputTransItem.get(i).date)[1])))) {
                        month.set(j, month.get(j) + 1);
                        break;
                    }
                }
                for (int j = 0; j < season.size(); j++) {
                    if (seasonS.get(j).equals((String.valueOf(ncUtils.getDayParts(local_inputTransItem.get(i).date)[0]) + String.valueOf(ncUtils.seasonOfYear(local_inputTransItem.get(i).date))))) {
                        season.set(j, season.get(j) + 1);
                        break;
                    }
                }
                for (int j = 0; j < year.size(); j++) {
                    if (yearS.get(j).equals((String.valueOf(ncUtils.getDayParts(local_inputTransItem.get(i).date)[0])))) {
                        year.set(j, year.get(j) + 1);
                        break;
                    }
                }


            }
            /** ANALYZE **/
            double daysWithTrans=0 , tDays=0 , daysWithTransTransCount = 0;
            // Day test: tDays counts all calendar days and daysWithTrans counts those with at
            // least one item. Example: one item on each of 19 of 20 days gives 0.95 > 0.90, and t
            // = (int)(19 / 20) = 0, raised to 1, so the result is {1, 1}. Items on 18 of 20 days
            // give exactly 0.90, which fails, and the week test runs.
            for (int i = 0; i < day.size(); i++) {
                tDays++;
                if(day.get(i) > 0){
                    daysWithTrans++;
                    daysWithTransTransCount += day.get(i);
                }
            }
            if(tDays != 0) {
                if (daysWithTrans / tDays > 0.90) {
                    // t is the item count of the used buckets divided by all buckets, truncated.
                    // The floor of 1 keeps a found period from ever reporting zero uses.
                    int t = (int) (daysWithTransTransCount / tDays);
                    if (t == 0) {
                        t = 1;
                    }
                    return new int[]{1, t};
                }
            }
            // Reached only when the day test failed. Finer periods are tried first, so the first
            // period with more than 90% of its buckets used wins.
            double weeksWithTrans=0 , tWeeks=0 , weeksWithTransTransCount = 0;
            for (int i = 0; i < week.size(); i++) {
                tWeeks++;
                if(week.get(i) > 0){
                    weeksWithTrans++;
                    weeksWithTransTransCount += week.get(i);
                }
            }
            if(tWeeks != 0) {
                if ((weeksWithTrans / tWeeks) > 0.90) {
                    int t = (int) (weeksWithTransTransCount / tWeeks);
                    if (t == 0) {
                        t = 1;
                    }
                    return new int[]{2, t};
                }
            }
            // Month test, same rule: for example, items in 11 of 12 months give about 0.917 and
            // return period 3.
            double monthsWithTrans=0 , tMonths=0 , monthsWithTransTransCount = 0;
            for (int i = 0; i < month.size(); i++) {
                tMonths++;
                if(month.get(i) > 0){
                    monthsWithTrans++;
                    monthsWithTransTransCount += month.get(i);
                }
            }
            if(tMonths != 0) {
                if (monthsWithTrans / tMonths > 0.90) {
                    int t = (int) (monthsWithTransTransCount / tMonths);
                    if (t == 0) {
                        t = 1;
                    }
                    return new int[]{3, t};
                }
            }
            // Season test, reached only when days, weeks and months all failed.
            double seasonsWithTrans=0 , tSeasons=0 , seasonsWithTransTransCount = 0;
            for (int i = 0; i < season.size(); i++) {
                tSeasons++;
                if(season.get(i) > 0){
                    seasonsWithTrans++;
                    seasonsWithTransTransCount += season.get(i);
                }
            }
            if(tSeasons != 0) {
                if (seasonsWithTrans / tSeasons > 0.90) {
                    int t = (int) (seasonsWithTransTransCount / tSeasons);
                    if (t == 0) {
                        t = 1;
                    }
                    return new int[]{4, t};
                }
            }
            // Year test, the coarsest and last one tried.
            double yearsWithTrans=0 , tYears=0 , yearsWithTransTransCount = 0;
            for (int i = 0; i < year.size(); i++) {
                tYears++;
                if(year.get(i) > 0){
                    yearsWithTrans++;
                    yearsWithTransTransCount += year.get(i);
                }
            }
            if(tYears !=0){
                if (yearsWithTrans / tYears > 0.90) {
                    int t = (int) (yearsWithTransTransCount / tYears);
                    if (t == 0) {
                        t = 1;
                    }
                    return new int[]{5, t};
                }
            }

            // No period had more than 90% of its buckets used. This also covers the case where
            // periodCount produced no calendar days and every bucket list stayed empty.
            return new int[]{-1,-1};

        }else{
            return new int[]{-1,-1};
        }
    }

    /**
     * The item count of a bucket, stored on each card beside its sums.
     */
    private int transCount(ArrayList<TransItem> local_inputTransItem) {
        return local_inputTransItem.size();
    }


}
