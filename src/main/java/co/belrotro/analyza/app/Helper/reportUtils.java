/*
 * Builds reports from account and transaction lists. It writes an .xls workbook with a summary
 * sheet and one sheet per account, draws a bar-and-line balance chart with one point per distinct
 * date, and draws a pie chart of tag percentages. It also holds helpers that compare, subtract and
 * reformat year/month/day date strings. setupCashChart reduces transactions to one balance per
 * date, splits the bars by a date range and passes the date list to setupChart, whose x-axis
 * formatter reads that list later to label positions. Everything is static and keeps no state
 * between calls; colours are read through getColorWrapper.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class reportUtils {

    /**
     * Returns without writing anything when either list is null or there are no accounts. Any
     * exception while creating or filling the workbook is caught here and reported with a toast
     * instead of being thrown to the caller.
     */
    public static void generateExcel(Context ctx, String file_name, ArrayList<TransItem> tList, ArrayList<AccItem> acc_list) {
        if (tList == null || acc_list == null || acc_list.size() == 0) return;
        String summary_sheet_name = "همه حسابها";

        try {
            // The folder is built under the external storage root, so writing needs storage
            // access; mkdirs runs only when the folder is missing.
            File str_path = Environment.getExternalStorageDirectory();
            File directory = new File(str_path.getAbsolutePath() + "/Analyza/");


            if (!directory.isDirectory()) {
                directory.mkdirs();
            }

            //Excel sheet name. 0 represents first sheet
            WritableWorkbook workbook;
            // The caller passes the name without an extension; ".xls" is always appended and an
            // existing file with that name is replaced.
            File file = new File(directory, file_name + ".xls");

            WorkbookSettings wbSettings = new WorkbookSettings();
            wbSettings.setLocale(new Locale("en", "EN"));

            workbook = Workbook.createWorkbook(file, wbSettings);

            // The summary sheet takes index 0, so each per-account sheet created below at i + 1
            // follows it in account-list order.
            WritableSheet sheet = workbook.createSheet(summary_sheet_name, 0);
            sheet.addCell(new Label(0, 0, "نام بانک"));
            sheet.addCell(new Label(1, 0, "شماره حساب"));
            sheet.addCell(new Label(2, 0, "نام حساب"));
            sheet.addCell(new Label(3, 0, "مقدار(به ریال)"));
            sheet.addCell(new Label(4, 0, "برچسب"));
            sheet.addCell(new Label(5, 0, "تاریخ"));
            sheet.addCell(new Label(6, 0, "ساعت"));
            sheet.addCell(new Label(7, 0, "مانده(به ریال)"));
            sheet.addCell(new Label(8, 0, "نوع جابجایی"));
            sheet.addCell(new Label(9, 0, "توضیحات"));

            // Each transaction keeps row j + 1 even when its account is not found, so unmatched
            // transactions leave empty rows rather than shifting later rows up.
            for (int j = 0; j < tList.size(); j++) {
                AccItem acc = findAcc(acc_list, tList.get(j).ncaccid);
                if (acc != null) {
                    // The bank-name cell is skipped when the account has no bank item; the other
                    // columns of the row are still written.
                    if (acc.bank_item != null)
                        sheet.addCell(new Label(0, j + 1, acc.bank_item.name));
                    sheet.addCell(new Label(1, j + 1, acc.acc_num));
                    sheet.addCell(new Label(2, j + 1, acc.name));
                    sheet.addCell(new Label(3, j + 1, ncUtils.getMoneyFromInt(tList.get(j).money)));
                    sheet.addCell(new Label(4, j + 1, tList.get(j).tag));
                    sheet.addCell(new Label(5, j + 1, tList.get(j).date));
                    sheet.addCell(new Label(6, j + 1, tList.get(j).clock));
                    sheet.addCell(new Label(7, j + 1, tList.get(j).cash));
                    // Only type "1" gets the first label; every other type value, not just "2",
                    // gets the second.
                    sheet.addCell(new Label(8, j + 1, (tList.get(j).type.equals("1") ? "برداشت" : "واریز")));
                    sheet.addCell(new Label(9, j + 1, tList.get(j).desc));
                }
            }

            WritableSheet[] sheetS = new WritableSheet[acc_list.size()];

            for (int i = 0; i < acc_list.size(); i++) {

                // The sheet is titled with the account name, or with the account number when the
                // name is an empty string.
                sheetS[i] = workbook.createSheet(" حساب " + (!acc_list.get(i).name.equals("") ? acc_list.get(i).name : acc_list.get(i).acc_num), i + 1);
                //Label(column, row, String)
                sheetS[i].addCell(new Label(0, 0, "مقدار(به ریال)"));
                sheetS[i].addCell(new Label(1, 0, "برچسب"));
                sheetS[i].addCell(new Label(2, 0, "تاریخ"));
                sheetS[i].addCell(new Label(3, 0, "ساعت"));
                sheetS[i].addCell(new Label(4, 0, "مانده(به ریال)"));
                sheetS[i].addCell(new Label(5, 0, "نوع جابجایی"));
                sheetS[i].addCell(new Label(6, 0, "توضیحات"));
                // A separate row counter lets each account sheet list its own transactions without
                // gaps, in tList order, starting under the header row.
                int counter_j = 1;
                for (int j = 0; j < tList.size(); j++) {
                    if (tList.get(j).ncaccid.equals(acc_list.get(i).ncid)) {
                        //row from top(column,row,String)
                        sheetS[i].addCell(new Label(0, counter_j, ncUtils.getMoneyFromInt(tList.get(j).money)));
                        sheetS[i].addCell(new Label(1, counter_j, tList.get(j).tag));
                        sheetS[i].addCell(new Label(2, counter_j, tList.get(j).date));
                        sheetS[i].addCell(new Label(3, counter_j, tList.get(j).clock));
                        sheetS[i].addCell(new Label(4, counter_j, tList.get(j).cash));
                        sheetS[i].addCell(new Label(5, counter_j, (tList.get(j).type.equals("1") ? "برداشت" : "واریز")));
                        sheetS[i].addCell(new Label(6, counter_j, tList.get(j).desc));
                        counter_j++;
                    }
                }


            }

            // The cells exist only in memory until write runs; close must follow it to finish the
            // file.
            workbook.write();
            try {
                workbook.close();
                // The toast shows the storage root, not the Analyza subfolder that actually holds
                // the file.
                Toast.makeText(ctx, "فایل اکسل در آدرس زیر ایجاد شد :\n" + str_path, Toast.LENGTH_LONG).show();


            } catch (WriteException e) {
                e.printStackTrace();
                Toast.makeText(ctx, "خطا در جمع بندی فایل!", Toast.LENGTH_LONG).show();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ctx, "خطا در تولید فایل اکسل!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Linear scan that returns the first account whose ncid equals the given id, or null when none
     * matches; generateExcel uses that null to leave a summary row empty.
     */
    private static AccItem findAcc(ArrayList<AccItem> acc_list, String ncid) {
        for (int i = 0; i < acc_list.size(); i++) {
            if (acc_list.get(i).ncid.equals(ncid)) return acc_list.get(i);
        }
        return null;
    }


    /**
     * Returns {sum of type "1" amounts, sum of type "2" amounts}; other types are ignored and a
     * null list gives {0, 0}. Amounts are parsed with Long.valueOf, so a money string that is not
     * a whole number throws NumberFormatException.
     */
    public static long[] getSumMoneyType(ArrayList<TransItem> trans_list) {
        long money_b = 0;
        long money_v = 0;
        for (int i = 0; trans_list != null && i < trans_list.size(); i++) {
            if (trans_list.get(i).type.equals("1")) money_b += Long.valueOf(trans_list.get(i).money);
            if (trans_list.get(i).type.equals("2")) money_v += Long.valueOf(trans_list.get(i).money);
        }
        return new long[]{money_b, money_v};
    }


    /**
     * Styles the combined chart and builds its custom legend. The date list is captured by the
     * x-axis formatter, so it must be the same list whose indices became the bar x values.
     */
    private static void setupChart(final Context ctx, final CombinedChart mChart, final ArrayList<String[]> date_list, int legend_cash, int legend_period, int legend_line) {

        Description desc = new Description();
        Typeface tff = ncUtils.getMainFont(ctx);
        desc.setText("نمودار موجودی بر حسب " + ncUtils.getCurrencyTitle(ctx));
        desc.setPosition(850f, 70f);
        desc.setTypeface(tff);
        mChart.setDescription(desc);

        mChart.setBackgroundColor(Color.TRANSPARENT);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setHighlightFullBarEnabled(false);


        // draw bars behind lines
        mChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        // count_l sizes the legend array and count_m is the next free slot, so enabled entries
        // pack to the front in cash, period, line order. With legend_period 0 the custom legend is
        // an empty array.
        int count_m = 0, count_l = 0;
        // only the period legend entry is shown; the cash and line entries stay disabled
        int show_cash = 0;
        int show_line = 0;
        if (show_cash == 1) count_l++;
        if (legend_period == 1) count_l++;
        if (show_line == 1) count_l++;

        LegendEntry[] legen = new LegendEntry[count_l];
        if (show_cash == 1) {
            legen[0] = new LegendEntry();
            legen[0].label = "موجودی(در بازه گزارش)";
            legen[0].formColor = reportUtils.getColorWrapper(ctx, R.color.colorAccentB);
            count_m++;
        }
        if (legend_period == 1) {
            legen[count_m] = new LegendEntry();
            legen[count_m].label = "موجودی";
            legen[count_m].formColor = reportUtils.getColorWrapper(ctx, R.color.colorAccent);
            count_m++;
        }
        if (show_line == 1) {
            legen[count_m] = new LegendEntry();
            legen[count_m].label = "روند تغییرات";
            legen[count_m].formColor = reportUtils.getColorWrapper(ctx, R.color.colorMinusTrans);

        }

        Legend l = mChart.getLegend();
        l.setWordWrapEnabled(false);
        l.setCustom(legen);
        l.setTypeface(tff);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        mChart.getAxisRight().setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        // The left axis is pinned to start at zero whatever the lowest balance is.
        leftAxis.setAxisMinValue(0f);
        leftAxis.setGranularity(0.01f);
        leftAxis.setTypeface(ncUtils.getMainFont(ctx));


        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tff);
        xAxis.setLabelCount(3);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new DefaultAxisValueFormatter(0) {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values are truncated to an index, so 2.7 reads date_list[2]. Position 0 and any
                // index past the end of the list get an empty label.
                return (value == 0.0) || date_list.size() <= Float.valueOf(value).intValue() ? "" : ncUtils.collapseDate(date_list.get(Float.valueOf(value).intValue())[0]);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        mChart.setVisibility(View.VISIBLE);
    }

    /**
     * Compares character by character and returns at the first difference; when one string is a
     * prefix of the other, the longer one is bigger. "10:05" against "9:00" is false because '1' <
     * '9', so results follow numeric order only for same-width, zero-padded strings. Equal strings
     * return false.
     */
    public static boolean isBiggerTime(String s1, String s2) {
        for (int i = 0; i < s1.length() && i < s2.length(); i++) {
            if (s1.charAt(i) > s2.charAt(i)) return true;
            if (s1.charAt(i) < s2.charAt(i)) return false;

        }
        return (s1.length() > s2.length());
    }

    /**
     * Inclusive range test: true when selected_date equals either bound or lies between them under
     * isBiggerTime ordering.
     */
    public static boolean isInRestrict(String st_date, String ed_date, String selected_date) {

        return (isBiggerTime(ed_date, selected_date) || selected_date.equals(ed_date)) && (isBiggerTime(selected_date, st_date) || selected_date.equals(st_date));
    }

    /**
     * Does nothing for a null chart. Each element of date_list is {date, balance text, clock of
     * the chosen transaction}.
     */
    public static void setupCashChart(final Context ctx, final CombinedChart mChart, final ArrayList<TransItem> trans_list, String rest_dateSt, String rest_dateEd) {

        if (mChart != null) {
            ArrayList<BarEntry> entries_period = new ArrayList<>();
            ArrayList<BarEntry> entries_periodS = new ArrayList<>();
            ArrayList<Entry> entries_line = new ArrayList<>();

            final ArrayList<String[]> date_list = new ArrayList<>();
            int i, j2;

            // Walks transactions from the end of the list, so dates are added in reverse list
            // order. The flag stays true only for a date not seen yet, which keeps each date once.
            for (i = trans_list.size() - 1; i >= 0; i--) {
                boolean exist_before = true;
                for (j2 = 0; j2 < date_list.size(); j2++) {
                    if (date_list.get(j2)[0].equals(trans_list.get(i).date)) {
                        exist_before = false;
                        break;
                    }
                }
                if (exist_before) //new entry
                    date_list.add(new String[]{trans_list.get(i).date, "0", ""});
            }

            // For each date, keeps the balance of the transaction with the greatest clock,
            // skipping cash values "0" and "-1". The clock slot starts as "", so any non-empty
            // clock beats it at first. A date with no usable balance keeps "0".
            for (j2 = 0; j2 < date_list.size(); j2++) {
                for (i = trans_list.size() - 1; i >= 0; i--) {
                    if (trans_list.get(i).date.equals(date_list.get(j2)[0]) && !trans_list.get(i).cash.equals("0") && !trans_list.get(i).cash.equals("-1") && isBiggerTime(trans_list.get(i).clock, date_list.get(j2)[2])) {
                        date_list.get(j2)[1] = ncUtils.getTomanFromRial(trans_list.get(i).cash, ctx);
                        date_list.get(j2)[2] = trans_list.get(i).clock;
                    }
                }
            }

            float min_week = 0.0f;

            // The trend line averages over fw dates. Example: 25 dates give fw = 2, a line point
            // at indices 0, 2, 4 and so on, each the sum of balances since the previous point
            // divided by 2. Fewer than 20 dates gives fw below 2, so no line points are added.
            int fw = date_list.size() / 10;

            for (j2 = 0; j2 < date_list.size(); j2++) {
                // The bounds are exclusive here, unlike isInRestrict: a date equal to rest_dateSt
                // or rest_dateEd goes to entries_period. Both lists use the date index as x, so
                // every x position holds exactly one bar.
                if (isBiggerTime(date_list.get(j2)[0], rest_dateSt) && isBiggerTime(rest_dateEd, date_list.get(j2)[0]))
                    entries_periodS.add(new BarEntry(j2, Float.valueOf(date_list.get(j2)[1])));
                else entries_period.add(new BarEntry(j2, Float.valueOf(date_list.get(j2)[1])));
                min_week += Float.valueOf(date_list.get(j2)[1]);

                if (fw > 1 && j2 % fw == 0) {
                    entries_line.add(new Entry(j2, min_week / fw));
                    min_week = 0.0f;
                }
            }
            final CombinedData data = new CombinedData();
            boolean run = false;

            // Slots are {cash, period, line}; setupChart uses only the period slot to build its
            // legend.
            int[] chart_legend_state = {0, 0, 0};
            // Each series needs more than one entry to be used. With two or more out-of-range
            // bars, both bar sets are added; otherwise the in-range set is added alone when it has
            // two or more bars.
            if (entries_period.size() > 1) {

                data.setData(generateBarData(ctx, "", entries_period, entries_periodS));
                run = true;
                chart_legend_state[0] = 1;
                chart_legend_state[1] = 1;
            } else if (entries_periodS.size() > 1) {
                data.setData(generateBarData(ctx, "", entries_periodS));
                run = true;
                chart_legend_state[0] = 1;
            }
            if (entries_line.size() > 1) {
                data.setData(generateLineData(ctx, "", entries_line));
                run = true;
                chart_legend_state[2] = 1;
            }


            // The chart is styled and made visible even when no series qualified; data, redraw and
            // animation follow only when at least one series was set.
            setupChart(ctx, mChart, date_list, chart_legend_state[0], chart_legend_state[1], chart_legend_state[2]);
            if (run) {
                mChart.setData(data);
                mChart.invalidate();
                mChart.animateXY(1000, 2500);
            }


        }
    }


    /**
     * Each tags_list row supplies the slice label at [0] and the value at [2], parsed with
     * Float.valueOf. period_chart selects the centre text, and any value outside 1 to 5 sets none
     * here. The chart is cleared first, so an empty tag list leaves it with no data.
     */
    public static void setupPieChart(final Context ctx, PieChart mChart, ArrayList<String[]> tags_list, int period_chart) {

        if (mChart != null) {
            mChart.clear();
            final ArrayList<PieEntry> entries_tags = new ArrayList<>();

            // Slices are built from the last tag to the first; the legend loop below reverses this
            // again.
            for (int i = tags_list.size() - 1; i >= 0; i--) {

                entries_tags.add(new PieEntry(Float.valueOf(tags_list.get(i)[2]), tags_list.get(i)[0]));
            }


            Typeface tff = ncUtils.getMainFont(ctx);

            // Slice values are drawn as percentages of the total, and PercentFormatter below adds
            // the percent sign to those values.
            mChart.setUsePercentValues(true);
            mChart.getDescription().setEnabled(false);
            mChart.setExtraOffsets(5, 10, 5, 5);

            mChart.setDragDecelerationFrictionCoef(0.95f);
            mChart.setDrawEntryLabels(false);

            mChart.setCenterTextSize(12f);
            mChart.setCenterTextTypeface(tff);


            switch (period_chart) {
                case 1:
                case 2: {

                    mChart.setCenterText((period_chart == 1 ? "برداشت\u200cها" : "واریزها") + " در این ماه");
                }
                break;
                case 3:
                case 4: {
                    mChart.setCenterText(period_chart == 3 ? "درصد برداشت\u200cها" : "درصد واریز\u200cها");

                }
                break;
                case 5: {
                    mChart.setCenterText("نمودار درصدها");
                }
                break;
            }
            mChart.setDrawHoleEnabled(true);
            mChart.setDrawCenterText(true);
            mChart.setHoleColor(Color.WHITE);
            mChart.setTransparentCircleColor(Color.WHITE);
            mChart.setTransparentCircleAlpha(110);
            mChart.setHoleRadius(60f);
            mChart.setTransparentCircleRadius(61f);
            mChart.setRotationAngle(0);
            mChart.setRotationEnabled(false);
            mChart.setHighlightPerTapEnabled(true);
            // entry label styling
            mChart.setEntryLabelColor(Color.WHITE);
            mChart.setEntryLabelTypeface(tff);
            mChart.setEntryLabelTextSize(9f);


            // Legend, colours and data are set only when at least one tag exists.
            if (entries_tags.size() >= 1) {

                PieDataSet dataSet = new PieDataSet(entries_tags, "");
                dataSet.setDrawIcons(false);

                dataSet.setSliceSpace(3f);
                dataSet.setIconsOffset(new MPPointF(0, 40));
                dataSet.setSelectionShift(5f);

                // Ten colours are given; the data set repeats them in order, so slice 10 reuses
                // the first colour.
                ArrayList<Integer> colors = new ArrayList<>();

                colors.add(reportUtils.getColorWrapper(ctx, R.color.pi1));
                colors.add(reportUtils.getColorWrapper(ctx, R.color.pi2));
                colors.add(reportUtils.getColorWrapper(ctx, R.color.pi3));
                colors.add(reportUtils.getColorWrapper(ctx, R.color.pi4));
                colors.add(reportUtils.getColorWrapper(ctx, R.color.pi5));
                colors.add(reportUtils.getColorWrapper(ctx, R.color.pi6));
                colors.add(reportUtils.getColorWrapper(ctx, R.color.pi7));
                colors.add(reportUtils.getColorWrapper(ctx, R.color.pi8));
                colors.add(reportUtils.getColorWrapper(ctx, R.color.pi9));
                colors.add(reportUtils.getColorWrapper(ctx, R.color.pi10));
                dataSet.setColors(colors);

                Legend l = mChart.getLegend();
                LegendEntry[] legen = new LegendEntry[entries_tags.size()];

                // Walks the slices backwards so legend rows follow tags_list order, each with the
                // colour its slice gets. Colours are read by slice index from the ten-entry list,
                // wrapping around as the data set does when there are more than ten tags.
                for (int i = 0; i < entries_tags.size(); i++) {
                    legen[i] = new LegendEntry();
                    legen[i].label = entries_tags.get(entries_tags.size() - i - 1).getLabel();
                    legen[i].formColor = colors.get((entries_tags.size() - i - 1) % colors.size());
                }
                l.setCustom(legen);
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                l.setOrientation(Legend.LegendOrientation.VERTICAL);
                l.setDrawInside(false);
                l.setTypeface(tff);
                l.setXEntrySpace(7f);
                l.setYEntrySpace(0f);
                l.setYOffset(0f);

                PieData data = new PieData(dataSet);
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(9f);
                data.setValueTextColor(Color.WHITE);
                data.setValueTypeface(tff);
                mChart.setData(data);

                // undo all highlights
                mChart.highlightValues(null);
                mChart.setData(data);
                mChart.invalidate();
                mChart.animateXY(500, 1000);


            }


        }

    }

    /**
     * Builds the trend series as a smooth cubic curve on the left axis, drawing neither point
     * circles nor value labels. The font is loaded from the asset path stored in a string
     * resource, once for the data set and once for the whole data.
     */
    private static LineData generateLineData(Context ctx, String seriesname, ArrayList<Entry> entries) {

        LineData d = new LineData();
        LineDataSet set = new LineDataSet(entries, seriesname);
        int color1 = getColorWrapper(ctx, R.color.colorMinusTrans);
        set.setColor(color1);
        set.setLineWidth(2.0f);
        set.setCircleColor(color1);
        set.setCircleRadius(8f);
        set.setDrawCircles(false);
        set.setFillColor(color1);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(false);
        set.setValueTextSize(8f);
        Typeface t = Typeface.createFromAsset(ctx.getAssets(), ctx.getApplicationContext().getString(R.string.VazirFontResourcePath));
        set.setValueTypeface(t);
        set.setValueTextColor(color1);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.setValueTypeface(Typeface.createFromAsset(ctx.getAssets(), ctx.getApplicationContext().getString(R.string.VazirFontResourcePath)));


        d.addDataSet(set);
        return d;
    }

    /**
     * set1 holds bars outside the report range and set2 holds bars inside it, each in its own
     * accent colour. They need no grouping because no x index appears in both sets.
     */
    private static BarData generateBarData(Context ctx, String seriesname, ArrayList<BarEntry> entries_all, ArrayList<BarEntry> entriesS_all) {

        BarDataSet set1 = new BarDataSet(entries_all, seriesname);
        int color1 = getColorWrapper(ctx, R.color.colorAccent);
        set1.setColors(new int[]{color1});
        set1.setValueTextColor(reportUtils.getColorWrapper(ctx, R.color.colorFontDarker));
        set1.setValueTextSize(8f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setBarBorderWidth(0.1f);
        set1.setDrawValues(false);
        set1.setValueTypeface(ncUtils.getMainFont(ctx));


        BarDataSet set2 = new BarDataSet(entriesS_all, seriesname);
        int color2 = getColorWrapper(ctx, R.color.colorAccentB);
        set2.setColors(new int[]{color2});
        set2.setValueTextColor(reportUtils.getColorWrapper(ctx, R.color.colorFontDarker));
        set2.setValueTextSize(8f);
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setBarBorderWidth(0.1f);
        set2.setDrawValues(false);
        set2.setValueTypeface(ncUtils.getMainFont(ctx));

        float barWidth = 0.35f; // x2 dataset

        BarData d = new BarData(set1, set2);
        // Each bar spans 0.35 * 2 = 0.7 of one x unit, so neighbouring dates keep a 0.3 gap.
        d.setBarWidth(barWidth * 2);

        d.setValueTypeface(ncUtils.getMainFont(ctx));

        return d;
    }

    /**
     * Single-set variant used when only in-range bars qualify; it styles them like set2 in the
     * two-set variant.
     */
    private static BarData generateBarData(Context ctx, String seriesname, ArrayList<BarEntry> entriesS_all) {


        BarDataSet set2 = new BarDataSet(entriesS_all, seriesname);
        int color2 = getColorWrapper(ctx, R.color.colorAccentB);
        set2.setColors(new int[]{color2});
        set2.setValueTextColor(reportUtils.getColorWrapper(ctx, R.color.colorFontDarker));
        set2.setValueTextSize(8f);
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setBarBorderWidth(0.1f);
        set2.setDrawValues(false);
        set2.setValueTypeface(ncUtils.getMainFont(ctx));


        float barWidth = 0.35f;

        BarData d = new BarData(set2);
        d.setBarWidth(barWidth * 2);

        d.setValueTypeface(ncUtils.getMainFont(ctx));


        return d;
    }


    /**
     * API 23 and later read the colour through Context.getColor; older versions fall back to
     * Resources.getColor.
     */
    public static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Returns ShamsiDate2 minus ShamsiDate1 in days, or -1 when either date cannot be split into
     * parts. Years count as 365 days, so a span that crosses a year boundary follows that model.
     */
    public static long getDateDiff(String ShamsiDate2, String ShamsiDate1) {

        int[] dateSolar1 = ncUtils.getDayParts(ShamsiDate1);
        int[] dateSolar2 = ncUtils.getDayParts(ShamsiDate2);
        if (dateSolar1 == null || dateSolar2 == null) return -1;

        // Both dates use the same numbering (month offset, 365-day years), so only the difference
        // is meaningful. Example: 1399/02/10 against 1399/01/10 gives (62+10) - (31+10) = 31.
        // Month 6 ends on 6*31+31 = 217, so month 7 starts on 187+30+1 = 218.
        long base_today1 = 365l * dateSolar1[0] + ((dateSolar1[1] < 7) ? dateSolar1[1] * 31l : 187l + (dateSolar1[1] - 6) * 30l) + dateSolar1[2];
        long base_today2 = 365l * dateSolar2[0] + ((dateSolar2[1] < 7) ? dateSolar2[1] * 31l : 187l + (dateSolar2[1] - 6) * 30l) + dateSolar2[2];

        return base_today2 - base_today1;

    }
/**
 * Returns the date prev_date days before ShamsiDate, or "" when the date cannot be parsed. The day
 * number counts the first six months as 31 days each and the rest as 30, with 365-day years, so
 * month 12 has 29 days. Example: 1399/01/10 minus 15 gives a day number 360 into year 1398, which
 * is month 7 + floor(174 / 30) = 12, day 174 % 30 = 24, so the result is 1398/12/24.
 */
public static String getPreviousDate(String ShamsiDate, long prev_date) {

        int[] dateSolar1 = ncUtils.getDayParts(ShamsiDate);
        if (dateSolar1 == null) return "";
        long base_today = 365l * dateSolar1[0] + ((dateSolar1[1] < 7) ? (dateSolar1[1] - 1) * 31l : 186l + ((dateSolar1[1] - 1) - 6) * 30l) + dateSolar1[2];
        base_today-=prev_date;
        // Both operands are long, so the division truncates before floor is applied.
        double y=Math.floor(base_today/365);
        double mm=base_today%365;
        double m=0;
        double dd=0;
        // A zero remainder is the last day, 12/29, of the year before.
        if (mm==0) {
            y=y-1;
            mm=365;
        }
        {
            // Days 1 to 186 fall in months 1 to 6, and later days are counted from 186 in 30-day
            // months.
            if (mm<=186) {
                m = Math.floor(mm / 31) + 1;
                dd=(mm%31);
            } else {
                m = Math.floor((mm-186) / 30) + 7;
                dd=(mm-186)%30;
            }
        }
        // A remainder of zero means the last day of the previous month. For example, mm = 31 first
        // gives month 2, day 0, and becomes month 1, day 31.
        if(dd==0){
            m=m-1;
            dd=(m<7?31:30);
        }


        // The pattern prints whole numbers without grouping separators; cleanDate then formats the
        // joined string.
        NumberFormat nf=new DecimalFormat("########");

        return ncUtils.cleanDate(nf.format(y)+"/"+nf.format(m)+"/"+nf.format(dd));

}

    /**
     * Returns the input unchanged when it cannot be parsed; otherwise the parts are joined with
     * dashes and no zero padding, so parts 1399, 2, 5 give "1399-2-5".
     */
    public static String getFileFriendlyName(String ShamsiDate) {
        int[] dateSolar1 = ncUtils.getDayParts(ShamsiDate);
        if (dateSolar1 == null) return ShamsiDate;
        return dateSolar1[0] + "-" + dateSolar1[1] + "-" + dateSolar1[2];
    }

}
