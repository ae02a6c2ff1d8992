/*
 * Holds one report card's statistics in one of two shapes, chosen by which constructor runs. A tag
 * card has a tag name, an icon, a single sum and a score, while a non-tag card has two separate
 * sums with their change percents. type records the shape, so readers should check it before
 * trusting shape-specific fields; the other shape's fields stay null or zero.
 */
package co.belrotro.analyza.app.structures;

public class ReportCardItem {

    /**
     * These are non-final statics, and each constructor reads them at construction time to set
     * type.
     */
    public static int TYPE_TAG = 0;
    public static int TYPE_NONETAG = 1;

    /**
     * Holds TYPE_NONETAG or TYPE_TAG and is set only by the constructor that ran.
     */
    public int type;
    /**
     * Filled only by the tag constructor, so a non-tag card leaves it at 0.
     */
    public long trSumAmnt;
    public int trSumAmntChangePercent;
    public int trCount;
    public int trMeanDayUsageCount;
    /**
     * Both period extremes are stored as given by either constructor, and may be null if the
     * caller passes null.
     */
    public TransItem minimumTransactionInThePeriod;
    public TransItem maximumTransactionInThePeriod;
    public float transCountDiff;
    public float transMeanAmntDiff;

    //tag var
    public String tagName;
    public String tagIcon;
    public float transDateUseMean;
    public float score;

    //nonetag var
    public long trVarizSumAmnt;
    public long trBardashtSumAmnt;
    public int trVarizSumAmntChangePercent;
    public int trBardashtSumAmntChangePercent;




    //nonetag card
    public ReportCardItem(long trVarizSumAmnt,long trBardashtSumAmnt,int trVarizSumAmntChangePercent,int trBardashtSumAmntChangePercent,
                          int trCount, int trMeanDayUsageCount, float transCountDiff, float transMeanAmntDiff,
                          TransItem minimumTransactionInThePeriod, TransItem maximumTransactionInThePeriod){
        type=ReportCardItem.TYPE_NONETAG;


        this.trVarizSumAmnt=trVarizSumAmnt;
        this.trBardashtSumAmnt=trBardashtSumAmnt;
        this.trVarizSumAmntChangePercent=trVarizSumAmntChangePercent;
        this.trBardashtSumAmntChangePercent=trBardashtSumAmntChangePercent;
        this.trCount=trCount;
        this.trMeanDayUsageCount=trMeanDayUsageCount;
        this.transCountDiff=transCountDiff;
        this.transMeanAmntDiff=transMeanAmntDiff;
        this.minimumTransactionInThePeriod=minimumTransactionInThePeriod;
        this.maximumTransactionInThePeriod=maximumTransactionInThePeriod;

    }
    //tag card
    public ReportCardItem(String tagName, String tagIcon, long trSumAmnt, int trSumAmntChangePercent,
                          int trCount, int trMeanDayUsageCount, float transCountDiff, float transMeanAmntDiff, float transDateUseMean, float score,
                          TransItem minimumTransactionInThePeriod, TransItem maximumTransactionInThePeriod){
        type=ReportCardItem.TYPE_TAG;

        this.tagName=tagName;
        this.tagIcon=tagIcon;
        this.trSumAmnt=trSumAmnt;
        this.trSumAmntChangePercent=trSumAmntChangePercent;
        this.trCount=trCount;
        this.trMeanDayUsageCount=trMeanDayUsageCount;
        this.transCountDiff=transCountDiff;
        this.transMeanAmntDiff=transMeanAmntDiff;
        this.transDateUseMean=transDateUseMean;
        this.score=score;
        this.minimumTransactionInThePeriod=minimumTransactionInThePeriod;
        this.maximumTransactionInThePeriod=maximumTransactionInThePeriod;

    }
}
