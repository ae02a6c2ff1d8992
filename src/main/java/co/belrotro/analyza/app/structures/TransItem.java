/*
 * Holds one transaction's fields, all as strings, plus an optional location array. The
 * twelve-argument constructor leaves location null, so readers must handle null. The
 * thirteen-argument constructor stores the given array reference.
 */
package co.belrotro.analyza.app.structures;

public class TransItem {

    public String ncid;
    public String nsid;
    public String ncaccid;
    public String nsaccid;
    public String type;
    public String money;
    public String clock;
    public String date;
    public String cash;
    public String tag;
    public String desc;
    public String maintex;
    /**
     * Null when built with the twelve-argument constructor. Otherwise it is the caller's array
     * itself, not a copy, so later changes to that array show here.
     */
    public String[] location;

    public TransItem(String ncid, String nsid, String ncaccid, String nsaccid, String type, String money, String clock, String date, String cash, String tag, String desc, String maintex) {
        this.ncid = ncid;
        this.nsid = nsid;
        this.ncaccid = ncaccid;
        this.nsaccid = nsaccid;
        this.type = type;
        this.money = money;
        this.clock = clock;
        this.date = date;
        this.cash = cash;
        this.tag = tag;
        this.desc = desc;
        this.maintex = maintex;
        this.location = null;
    }

    public TransItem(String ncid, String nsid, String ncaccid, String nsaccid, String type, String money, String clock,
                     String date, String cash, String tag, String desc, String maintex, String[] location) {
        this.ncid = ncid;
        this.nsid = nsid;
        this.ncaccid = ncaccid;
        this.nsaccid = nsaccid;
        this.type = type;
        this.money = money;
        this.clock = clock;
        this.date = date;
        this.cash = cash;
        this.tag = tag;
        this.desc = desc;
        this.maintex = maintex;
        this.location = location;
    }
}
