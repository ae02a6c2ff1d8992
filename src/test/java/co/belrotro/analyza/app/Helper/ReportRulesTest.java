/*
 * Each test rebuilds the data store with its default tag tree, builds transactions with tr, and
 * checks the generators' outputs against hand-worked totals. Type "1" rows come back as spending,
 * with negative sums and an expense total, and type "2" rows as income. Tags are written as
 * "parent>child", so a bare tag counts toward its parent alone. The Persian dates are checked at
 * month and year edges, since the period comparison and the monthly patterns rely on these
 * helpers.
 */
package co.belrotro.analyza.app.Helper;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.FinPatCard;
import co.belrotro.analyza.app.structures.ReportCardItem;
import co.belrotro.analyza.app.structures.TransItem;

/**
 * The rules under the report and pattern tabs and the detailed report, on the default
 * tag tree: FinRepGen's grouping, FinPatGen's patterns, ReportGenerator's period comparison and
 * the Persian date arithmetic they use.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {
    private Context ctx;

    @Before
    public void setUp() {
        // Cleared first, so the store that createFirst fills and makeDefaultTagsOnFirstRun seeds
        // is not a static one left from an earlier test.
        AppMAn.current_dbstore = null;
        ctx = RuntimeEnvironment.getApplication();
        AnalyzaAPP.getAppMAn(ctx).getDbStore().createFirst();
        AnalyzaAPP.getAppMAn(ctx).makeDefaultTagsOnFirstRun();
    }

    /**
     * Only the date, type, amount in rial and tag vary between rows; every row has the same time,
     * 10:00.
     */
    private static TransItem tr(String date, String type, long rial, String tag) {
        return new TransItem("1", "-1", "1", "", type, String.valueOf(rial), "10:00", date, "0", tag, "", "");
    }

    @Test
    public void persianDatesAcrossMonthEndsAndALeapYear() {
        // The first six months have 31 days and the next five have 30. Esfand has 29 days in 1402,
        // so the day before 1403/01/01 is 1402/12/29.
        assertEquals("1402/06/31", reportUtils.getPreviousDate("1402/07/01", 1));
        assertEquals("1402/07/30", reportUtils.getPreviousDate("1402/08/01", 1));
        assertEquals("1402/12/29", reportUtils.getPreviousDate("1403/01/01", 1));
        assertEquals("1402/12/29", ncUtils.getLastDateOfLastManth("1403/01/15"));
        // getDateDiff takes the later date first, while periodBetweenToDates takes the earlier one
        // first; both give 1 here.
        assertEquals(1, reportUtils.getDateDiff("1402/07/01", "1402/06/31"));
        assertEquals(1, ncUtils.periodBetweenToDates("1402/06/31", "1402/07/01"));
        assertEquals(1, ncUtils.periodBetweenToDates("1402/12/29", "1403/01/01"));
        // 1403 is a leap year: its Esfand has a 30th, 20 March 2025
        assertArrayEquals(new int[]{1403, 12, 30}, ncUtils.getDateShamsi(new GregorianCalendar(2025, Calendar.MARCH, 20)));
        assertArrayEquals(new int[]{1404, 1, 1}, ncUtils.getDateShamsi(new GregorianCalendar(2025, Calendar.MARCH, 21)));
        // Two days, because 1403/12/30 falls between these dates.
        assertEquals(2, ncUtils.periodBetweenToDates("1403/12/29", "1404/01/01"));
        assertEquals("1403/12/29", reportUtils.getPreviousDate("1403/12/30", 1));
        // weeks run Saturday to Friday from the year's start, in every month
        assertEquals(ncUtils.weekOfYear("1403/02/01"), ncUtils.weekOfYear("1403/02/07"));
        // 1403/02/01 is a Saturday, so it shares a week with the Friday six days later, while
        // 1403/01/31 falls in the week before.
        assertEquals(ncUtils.weekOfYear("1403/02/01") - 1, ncUtils.weekOfYear("1403/01/31"));
    }

    @Test
    public void finRepGenTotalsAndGroupsByParentTag() {
        String bills = ctx.getString(R.string.defTag1_0), power = ctx.getString(R.string.defTag1_2);
        ArrayList<TransItem> list = new ArrayList<>(Arrays.asList(
                tr("1403/05/01", "1", 300000, bills + ">" + power),
                tr("1403/05/01", "1", 50000, bills),
                tr("1403/05/01", "1", 100000, bills + ">اشتراک"), // a child the tree no longer holds
                tr("1403/05/01", "2", 1000000, "حقوق"), // a parent only the transactions know
                tr("1403/05/01", "1", 70000, "")));
        // Cards are indexed directly: the income parent comes first, then bills. The untagged
        // row's card is not checked.
        ArrayList<FinPatCard> cards = new FinRepGen(ctx, list).makeFinRepCards();

        assertEquals("حقوق", cards.get(0).tag_name[0]);
        assertEquals(1000000, cards.get(0).money_income_sum);
        FinPatCard bill = cards.get(1);
        assertEquals(bills, bill.tag_name[0]);
        // Worked: -300000 - 50000 - 100000 = -450000 over three rows. The bare bills row adds to
        // the parent but has no child card.
        assertEquals(-450000, bill.money_sum);
        assertEquals(3, bill.money_count);
        assertEquals(450000, bill.money_expense_sum);
        // Child cards keep their own name in tag_name[1]; the unknown child still gets a card,
        // after power.
        assertEquals(power, bill.finPatChild.get(0).tag_name[1]);
        assertEquals(-300000, bill.finPatChild.get(0).money_sum);
        assertEquals("اشتراک", bill.finPatChild.get(1).tag_name[1]);
        assertEquals(-100000, bill.finPatChild.get(1).money_sum);

        assertEquals(bills, FinRepGen.getParentsPieChartDataB(cards).get(0)[0]);
        // Only one entry, bills, is listed here; the income parent leads the other list.
        assertEquals(1, FinRepGen.getParentsPieChartDataB(cards).size());
        assertEquals("حقوق", FinRepGen.getParentsPieChartDataV(cards).get(0)[0]);
    }

    @Test
    public void reportAndPatternsWithEveryTagDeleted() {
        // Each row of getTagAll holds the tag id in its first column, which removeTag takes.
        DataStore.TagDb tags = AnalyzaAPP.getAppMAn(ctx).getDbStore().new TagDb();
        for (String[] t : tags.getTagAll())
            tags.removeTag(Integer.parseInt(t[0]));
        ArrayList<TransItem> list = new ArrayList<>(Arrays.asList(
                tr("1403/05/01", "1", 300000, "قبوض>برق"), tr("1403/05/01", "1", 50000, "قبوض"),
                tr("1403/05/01", "2", 1000000, "حقوق")));

        // grouped by the tags the transactions hold
        ArrayList<FinPatCard> cards = new FinRepGen(ctx, list).makeFinRepCards();
        assertEquals("حقوق", cards.get(0).tag_name[0]);
        assertEquals("قبوض", cards.get(1).tag_name[0]);
        // Worked: -300000 - 50000, grouped only by the tag text, since no tag is left in the tree.
        assertEquals(-350000, cards.get(1).money_sum);
        assertEquals("برق", cards.get(1).finPatChild.get(0).tag_name[1]);
        // one month of data is too little for a pattern
        assertNull(new FinPatGen(ctx, list).getFinPatCards());
    }

    @Test
    public void finPatGenFindsAMonthlyPaymentAndNotNoise() {
        // Built from the default tag strings in "parent>child" form, as the app stores them.
        String rent = ctx.getString(R.string.defTag4_0) + ">" + ctx.getString(R.string.defTag4_1);
        String cinema = ctx.getString(R.string.defTag7_0) + ">" + ctx.getString(R.string.defTag7_1);
        ArrayList<TransItem> list = new ArrayList<>();
        // four months, newest first as the app's lists come: the rent each month, the cinema now
        // and then, groceries untagged
        for (int m = 4; m >= 1; m--) {
            // Cinema appears only in months 4 and 2, half the months, while rent appears in all
            // four; only rent is expected to make a pattern.
            if (m % 2 == 0) list.add(tr("1403/0" + m + "/20", "1", 150000, cinema));
            list.add(tr("1403/0" + m + "/10", "1", 400000, ""));
            list.add(tr("1403/0" + m + "/05", "1", 5000000, rent));
        }
        FinPatGen patterns = new FinPatGen(ctx, list);
        assertEquals(58, patterns.monthValidationProgress());
        ArrayList<FinPatCard> cards = patterns.getFinPatCards();
        assertEquals(1, cards.size());
        assertEquals(ctx.getString(R.string.defTag4_0), cards.get(0).tag_name[0]);
        assertArrayEquals(new int[]{3, 1}, cards.get(0).tag_usage);
        assertEquals(-5000000, cards.get(0).money_sum);
        // Pattern children keep their name in tag_name[0], unlike FinRepGen's children, which use
        // tag_name[1].
        assertEquals(ctx.getString(R.string.defTag4_1), cards.get(0).finPatChild.get(0).tag_name[0]);

        // a quarter of the last month tagged is short of the 40% threshold
        ArrayList<TransItem> few = new ArrayList<>(list.subList(1, 3));
        // The sublist holds month 4's grocery and rent rows. With two more untagged rows, one of
        // four rows is tagged, which is 25 percent.
        few.add(0, tr("1403/04/25", "1", 90000, ""));
        few.add(0, tr("1403/04/26", "1", 90000, ""));
        FinPatGen tooFew = new FinPatGen(ctx, few);
        assertEquals(25, tooFew.monthValidationProgress());
        assertNull(tooFew.getFinPatCards());
    }

    @Test
    public void reportGeneratorComparesThePeriodWithTheOneBefore() {
        Activity act = Robolectric.buildActivity(Activity.class).get();
        String cinema = ctx.getString(R.string.defTag7_0) + ">" + ctx.getString(R.string.defTag7_1);
        ArrayList<TransItem> list = new ArrayList<>(Arrays.asList(
                tr("1403/05/10", "1", 300000, cinema), tr("1403/05/05", "1", 200000, cinema),
                tr("1403/05/03", "2", 400000, ""), tr("1403/05/01", "1", 100000, cinema),
                tr("1403/04/25", "1", 100000, cinema), tr("1403/04/15", "1", 100000, cinema),
                tr("1403/04/10", "2", 400000, ""), tr("1403/04/05", "1", 100000, cinema)));
        // The period is 1403/05/01 to 1403/05/10. The four April rows and the April deposit form
        // the period before it.
        ArrayList<ReportCardItem> cards = new ReportGenerator(act, list, "1403/05/01", "1403/05/10").generateTagCards(10);

        // spending 600,000 against 300,000 in the period before, counted as twice as long: +300%
        ReportCardItem all = cards.get(cards.size() - 1);
        // Worked: 300000 + 200000 + 100000 in the period, against 100000 × 3 in April.
        assertEquals(600000, all.trBardashtSumAmnt);
        assertEquals(300, all.trBardashtSumAmntChangePercent);
        assertEquals(400000, all.trVarizSumAmnt);
        assertEquals(100, all.trVarizSumAmntChangePercent);
        // Four rows fall in the period: three cinema rows and one deposit.
        assertEquals(4, all.trCount);
        // the tag and its parent, each with three transactions on either side
        assertEquals(3, cards.size());
        assertEquals(-600000, cards.get(0).trSumAmnt);
        assertEquals(3, cards.get(0).trCount);
        // the tag's mean gap in the period (5 and 4 days) over the one before (10 and 10 days)
        assertEquals(0.45f, cards.get(0).transDateUseMean, 0.001f);

        // Indexes 4 to 7 are the April rows only, so no row falls inside the period.
        assertFalse(new ReportGenerator(act, new ArrayList<>(list.subList(4, 8)), "1403/05/01", "1403/05/10")
                .isThereAtLeastOneTransItemInThePeriod());
    }
}
