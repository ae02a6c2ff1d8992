/*
 * Result holder built from one input text. It keeps that text and sets the six string fields to ""
 * so unset values read as empty rather than null. hour, min and sec stay 0, and main_list is never
 * assigned here.
 */
package co.belrotro.nlengine;

import java.util.ArrayList;

class proc_result {
    public String OrginalSMS;
    public String typeT;
    public String money;
    public String mandeh;
    public String date;
    public String acc;
    public String clock;
    public int hour;
    public int min;
    public int sec;

    public ArrayList<String> main_list;

    public proc_result(String sms)
    {
        OrginalSMS = sms;

        typeT = "";
        money = "";
        mandeh = "";
        date = "";
        acc = "";
        clock = "";

    }

    /**
     * Plain setters with no validation, so null can be stored and replace the "" default.
     */
    public void set_TypeT(String typeT) { this.typeT = typeT;}
    public void set_Money(String money) { this.money = money;}
    public void set_Mandeh(String mandeh) { this.mandeh = mandeh;}
    public void set_Date(String date) { this.date = date;}
    public void set_Acc(String acc) { this.acc = acc;}
    public void set_Clock(String clock) { this.clock = clock;}


}
