/*
 * Named, mutable holder for a list of level_item entries that starts out empty.
 */
package co.belrotro.nlengine;

import java.util.ArrayList;

class level_list {
    public String action_name;

    public ArrayList<level_item> level_list;


    public level_list(String s)
    {
        action_name = s;

        level_list = new ArrayList<level_item>();
    }
}
