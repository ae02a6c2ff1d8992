/*
 * Builds a row of up to four badges, each showing the first character of one name from the given
 * array; empty entries leave their badge hidden, and a fifth or later name turns the fourth badge
 * into "...". For example, {"ab","","cd"} shows "a" in the first badge, hides the second and shows
 * "c" in the third.
 */
package co.belrotro.analyza.app.pages.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;

/**
 * class of item share person
 */
public class ItemSharePerson {

    View main_v = null;


    //construct
    public ItemSharePerson(Context vg, String[] name){

        LayoutInflater vi = (LayoutInflater) vg.getSystemService(vg.LAYOUT_INFLATER_SERVICE);
        View vv = vi.inflate(R.layout.item_share_person, null);

        ncUtils.setUpFont(vv, 1, new int[]{R.id.txt_share_name1,R.id.txt_share_name2,R.id.txt_share_name3,R.id.txt_share_name4}, null, null);


        // All four badges start hidden, so only those for non-empty names become visible.
        vv.findViewById(R.id.item_share_p1).setVisibility(View.GONE);
        vv.findViewById(R.id.item_share_p2).setVisibility(View.GONE);
        vv.findViewById(R.id.item_share_p3).setVisibility(View.GONE);
        vv.findViewById(R.id.item_share_p4).setVisibility(View.GONE);

        // A null array shows no badges; a null element would throw NullPointerException on
        // length().
        if(name != null) {
            if (name.length > 0 && name[0].length() > 0) {
                ((TextView) vv.findViewById(R.id.txt_share_name1)).setText(name[0].substring(0, 1));
                vv.findViewById(R.id.item_share_p1).setVisibility(View.VISIBLE);
            }
            if (name.length > 1 && name[1].length() > 0) {
                ((TextView) vv.findViewById(R.id.txt_share_name2)).setText(name[1].substring(0, 1));
                vv.findViewById(R.id.item_share_p2).setVisibility(View.VISIBLE);
            }
            if (name.length > 2 && name[2].length() > 0) {
                ((TextView) vv.findViewById(R.id.txt_share_name3)).setText(name[2].substring(0, 1));
                vv.findViewById(R.id.item_share_p3).setVisibility(View.VISIBLE);
            }
            if (name.length > 3 && name[3].length() > 0) {
                ((TextView) vv.findViewById(R.id.txt_share_name4)).setText(name[3].substring(0, 1));
                vv.findViewById(R.id.item_share_p4).setVisibility(View.VISIBLE);
            }
            // Runs after the fourth-name check, so with five or more names badge four shows "..."
            // instead of name[3]'s initial, even when name[3] is empty.
            if (name.length > 4) {
                ((TextView) vv.findViewById(R.id.txt_share_name4)).setText("...");
                vv.findViewById(R.id.item_share_p4).setVisibility(View.VISIBLE);
            }
        }

        main_v = vv;
    }



    public View getLayout(){
        // Fills the parent in both directions, unlike the account items, which wrap their height.
        main_v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return main_v;
    }
}
