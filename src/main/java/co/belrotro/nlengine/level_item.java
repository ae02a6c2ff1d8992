/*
 * Mutable record: two integers set by the constructor and five public string lists, all created
 * empty so callers can add to them straight away without null checks.
 */
package co.belrotro.nlengine;

import java.util.ArrayList;

class level_item {
    public int num;
    public int rad;

    public ArrayList<String> pattern;
    public ArrayList<String> p_desc;
    public ArrayList<String> n_desc;
    public ArrayList<String> p_rp;
    public ArrayList<String> n_rp;



    public level_item(int i, int j)
    {
        num = i;
        rad = j;
        pattern = new ArrayList<String>();
        p_desc = new ArrayList<String>();
        n_desc = new ArrayList<String>();
        p_rp = new ArrayList<String>();
        n_rp = new ArrayList<String>();
    }
}
