/*
 * Builds one row for a user of a shared account, showing a display name and, for anyone other than
 * the current user, a delete button. Pressing delete opens a confirmation dialog. Confirming calls
 * delete_callback with the row view and a "delS" command carrying the user's nsid. getLayout
 * attaches full-width params, and onClick lets the caller handle taps on the row body.
 */
package co.belrotro.analyza.app.pages.items;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.UserItem;
import co.belrotro.analyza.app.structures.fCallback;

public class ItemUser_bar {
    View layout=null;
    public ItemUser_bar(final Context ctx, final UserItem user, final UserItem Me, final fCallback delete_callback){
        final View view=((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_user_bar,null);
        ncUtils.setUpFont(view, Typeface.BOLD,new int[]{R.id.txt_name},null,null);

        // The name falls back in order. First name, plus last name if present, so "A" and "B" give
        // "A B". Otherwise the last name, then the email, then the telephone. With all four empty
        // the name is "". All four fields must be non-null.
        String name="";
        if (user.fname.length()>0){
            name+=user.fname;
            if (user.lname.length()>0){
                name+=" "+user.lname;
            }
        }else if (user.lname.length()>0){
            name+=user.lname;
        }else if (user.email.length()>0){
            name=user.email;
        }else if (user.tel.length()>0){
            name=user.tel;
        }
        ((TextView)view.findViewById(R.id.txt_name)).setText(name);

        // A user counts as the current user only when both ncid and nsid match. With Me null, no
        // row offers deletion.
        if (Me==null || (user.ncid.equals(Me.ncid) && user.nsid.equals(Me.nsid))) {
            view.findViewById(R.id.imageButton).setVisibility(View.GONE);
        }else {

            view.findViewById(R.id.imageButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show Dialog
                    new AlertDialog.Builder(ctx)
                            .setTitle(ctx.getString(R.string.share_acc_del_title))
                            .setMessage(ctx.getString(R.string.share_acc_del_desc))
                            .setPositiveButton(ctx.getString(R.string.share_acc_del_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row view is passed along with the command, so the caller
                                    // can remove it. An nsid of "7" gives "delS7". The negative
                                    // button has no listener, so it only closes the dialog.
                                    delete_callback.Return(view, "delS"+user.nsid);
                                }
                            })
                            .setNegativeButton(ctx.getString(R.string.share_acc_del_no), null)
                            .show();
                }
            });
        }

        this.layout=view;
    }

    public View getLayout(){
        this.layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return this.layout;
    }
    public void onClick(View.OnClickListener ocl){
        // The listener goes on the inner lay_main view, not the root, so taps on the delete button
        // are not routed to it.
        this.layout.findViewById(R.id.lay_main).setOnClickListener(ocl);
    }

}
