/*
 * Builds one account row View from an AccItem, showing a bank logo, name, account number, optional
 * delete and share buttons and a checkbox whose choice is kept in is_checked. The four
 * constructors each delegate to one of two _ItemAccAct overloads: one takes the initial check from
 * acc.acc_activation, the other from a chState_ code that can also hide the checkbox. Both store
 * the row in v, which getLayout() returns, while getLayout(Context) inflates a fresh row through
 * reloadAccAct seeded with the current is_checked. Callers read the user's choice through
 * isChecked().
 */
package co.belrotro.analyza.app.pages.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.nlengine.BankInfo;

/**
 * class of account activation item
 */
public class ItemAccAct {

    /**
     * Codes for the int constructors: chState_none hides the checkbox and the other two set its
     * starting state; any other value shows the box checked, because is_checked keeps its initial
     * true.
     */
    public static int chState_none = -1;
    public static int chState_checked = 1;
    public static int chState_unchecked = 0;

    /**
     * Starts true, is overwritten at build time from acc_activation or the state code, and then by
     * user toggles.
     */
    boolean is_checked = true;

    public AccItem acc = null;

    /**
     * Row built by the constructor and returned as-is by getLayout(); isChecked() treats a null
     * row as unchecked.
     */
    View v = null;
    //construct
    public ItemAccAct(Context ck,AccItem acc){
        // No callbacks are passed, so both the delete and share buttons end up hidden.
        _ItemAccAct(ck,acc,null,null);
    }
    //construct
    public ItemAccAct(Context ck,AccItem acc,fCallback delFunc,fCallback shareFunc){
        _ItemAccAct(ck,acc,delFunc,shareFunc);
    }
    //construct
    public ItemAccAct(Context ck,AccItem acc,int state){
        _ItemAccAct(ck,acc,state,null,null);
    }
    //construct
    public ItemAccAct(Context ck,AccItem acc,int state,fCallback delFunc,fCallback shareFunc){
        _ItemAccAct(ck,acc,state,delFunc,shareFunc);
    }
    //init account item, checkbox state taken from the account activation
    private void _ItemAccAct(Context ctx,AccItem acc,fCallback delFunc, fCallback shareFunc) {

        // Inflated without a parent, so the root's layout attributes are not applied; getLayout()
        // supplies LinearLayout params instead.
        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        final View vv = vi.inflate(R.layout.item_acc_active, null);

        ncUtils.setUpFont(vv, 1, new int[]{R.id.textView5}, null, null);
        ncUtils.setUpFont(vv, 2, new int[]{R.id.textView6}, null, null);


        // An empty name hides the name view; a null name would throw NullPointerException here.
        if (acc.name.equals("")) {
            vv.findViewById(R.id.textView6).setVisibility(View.GONE);
        } else {
            ((TextView) vv.findViewById(R.id.textView6)).setText(ncUtils.AccPersianAdd(ctx,acc.name));
        }

        // Numbers longer than six characters that start with "manacc" get their number text hidden
        // and show delete only when a delFunc is given. For example, "manacc7" takes this branch,
        // while "manacc" alone has length 6 and is shown as a regular account.
        if(acc.acc_num.length() > 6 && acc.acc_num.substring(0, 6).equals("manacc")) {
            if (delFunc != null) {
                vv.findViewById(R.id.img_btn_del).setVisibility(View.VISIBLE);
            } else {
                vv.findViewById(R.id.img_btn_del).setVisibility(View.GONE);
            }
            vv.findViewById(R.id.textView5).setVisibility(View.GONE);
        } else{
            vv.findViewById(R.id.img_btn_del).setVisibility(View.GONE);
            vv.findViewById(R.id.textView5).setVisibility(View.VISIBLE);
        }

        ((TextView) vv.findViewById(R.id.textView5)).setText(acc.acc_num);

        Bitmap bLogo = BankInfo.getImage(ctx,acc.bankID);
        // Without a bank logo the item is still built, with the logo hidden, as reloadAccAct does.
        if(bLogo != null) {
            ((ImageView) vv.findViewById(R.id.imageView7)).setImageBitmap(bLogo);
        }else{
            vv.findViewById(R.id.imageView7).setVisibility(View.GONE);
        }


        // The listener is set even when the button is hidden; it passes "1" to delFunc and does
        // nothing when delFunc is null.
        vv.findViewById(R.id.img_btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delFunc != null)
                    delFunc.Return("1");
            }
        });

        // Share is reset to visible and then hidden when no shareFunc is given, so it appears
        // exactly when a callback exists.
        vv.findViewById(R.id.img_btn_share).setVisibility(View.VISIBLE);

        if(shareFunc == null)
            vv.findViewById(R.id.img_btn_share).setVisibility(View.GONE);

        vv.findViewById(R.id.img_btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareFunc != null)
                    shareFunc.Return("1");
            }
        });

        // Only activation value 1 starts the box checked; 0, 2 or any other value leaves it
        // unchecked.
        is_checked = (acc.acc_activation == 1);

        ((CheckBox)vv.findViewById(R.id.checkBox)).setChecked(is_checked);
        ((CheckBox)vv.findViewById(R.id.checkBox)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps is_checked in step with the box, so isChecked() reflects user toggles
                // without reading the view.
                is_checked = isChecked;
            }
        });

        this.acc = acc;

        v = vv;
    }

    //init account item with the given checkbox state
    private void _ItemAccAct(Context ctx,AccItem acc,int checkState,fCallback delFunc, fCallback shareFunc) {

        // Builds the same row as the other overload, except that checkbox visibility and starting
        // state come from checkState instead of acc.acc_activation.
        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        final View vv = vi.inflate(R.layout.item_acc_active, null);

        ncUtils.setUpFont(vv, 1, new int[]{R.id.textView5}, null, null);
        ncUtils.setUpFont(vv, 2, new int[]{R.id.textView6}, null, null);


        if (acc.name.equals("")) {
            vv.findViewById(R.id.textView6).setVisibility(View.GONE);
        } else {
            ((TextView) vv.findViewById(R.id.textView6)).setText(ncUtils.AccPersianAdd(ctx,acc.name));
        }

        if(acc.acc_num.length() > 6 && acc.acc_num.substring(0, 6).equals("manacc")) {
            if (delFunc != null) {
                vv.findViewById(R.id.img_btn_del).setVisibility(View.VISIBLE);
            } else {
                vv.findViewById(R.id.img_btn_del).setVisibility(View.GONE);
            }
            vv.findViewById(R.id.textView5).setVisibility(View.GONE);
        } else{
            vv.findViewById(R.id.img_btn_del).setVisibility(View.GONE);
            vv.findViewById(R.id.textView5).setVisibility(View.VISIBLE);
        }


        vv.findViewById(R.id.img_btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delFunc != null)
                    delFunc.Return("1");
            }
        });

        vv.findViewById(R.id.img_btn_share).setVisibility(View.VISIBLE);

        if(shareFunc == null)
            vv.findViewById(R.id.img_btn_share).setVisibility(View.GONE);

        vv.findViewById(R.id.img_btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareFunc != null)
                    shareFunc.Return("1");
            }
        });

        ((TextView)vv.findViewById(R.id.textView5)).setText(acc.acc_num);

        Bitmap bLogo = BankInfo.getImage(ctx,acc.bankID);
        if(bLogo != null) {
            ((ImageView) vv.findViewById(R.id.imageView7)).setImageBitmap(bLogo);
        }else{

            vv.findViewById(R.id.imageView7).setVisibility(View.GONE);
        }


        // chState_none hides the box, but is_checked still holds a value, true unless set earlier,
        // so isChecked() can report true for a row with no visible checkbox.
        if(checkState == chState_none){
            vv.findViewById(R.id.checkBox).setVisibility(View.GONE);
        }else{
            vv.findViewById(R.id.checkBox).setVisibility(View.VISIBLE);
        }

        // Worked cases: chState_checked gives true, chState_unchecked gives false, and
        // chState_none or an unknown code keeps the current value, which for a new object is the
        // field's initial true.
        if(checkState == chState_checked) is_checked = true;
        else if(checkState == chState_unchecked) is_checked = false;

        ((CheckBox)vv.findViewById(R.id.checkBox)).setChecked(is_checked);
        ((CheckBox)vv.findViewById(R.id.checkBox)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_checked = isChecked;
            }
        });

        this.acc = acc;

        v = vv;
    }

    /**
     * build a fresh account item layout with the given checkbox state
     */
    private View reloadAccAct(Context ctx,AccItem acc,int checkState) {

        // Unlike the _ItemAccAct overloads, this sets no delete or share handling, so those
        // buttons and the number view keep whatever visibility the layout declares and get no
        // click listeners; it also leaves v untouched.
        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        final View vv = vi.inflate(R.layout.item_acc_active, null);

        ncUtils.setUpFont(vv, 1, new int[]{R.id.textView5}, null, null);
        ncUtils.setUpFont(vv, 2, new int[]{R.id.textView6}, null, null);


        if (acc.name.equals("")) {
            vv.findViewById(R.id.textView6).setVisibility(View.GONE);
        } else {
            ((TextView) vv.findViewById(R.id.textView6)).setText(ncUtils.AccPersianAdd(ctx,acc.name));
        }

        ((TextView)vv.findViewById(R.id.textView5)).setText(acc.acc_num);

        Bitmap bLogo = BankInfo.getImage(ctx,acc.bankID);
        if(bLogo != null) {
            ((ImageView) vv.findViewById(R.id.imageView7)).setImageBitmap(bLogo);
        }else{

            vv.findViewById(R.id.imageView7).setVisibility(View.GONE);
        }


        if(checkState == chState_none){
            vv.findViewById(R.id.checkBox).setVisibility(View.GONE);
        }else{
            vv.findViewById(R.id.checkBox).setVisibility(View.VISIBLE);
        }

        // getLayout(Context) passes 1 or 0, so one of these two branches always runs on that path.
        if(checkState == chState_checked) is_checked = true;
        else if(checkState == chState_unchecked) is_checked = false;

        ((CheckBox)vv.findViewById(R.id.checkBox)).setChecked(is_checked);
        ((CheckBox)vv.findViewById(R.id.checkBox)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_checked = isChecked;
            }
        });

        // Reassigns acc with the value passed in, which from getLayout(Context) is the same
        // object.
        this.acc = acc;

        return vv;
    }

    //get Layout
    public View getLayout(Context ctx){
        // Builds a new view on every call and does not store it in v; isChecked() reports the
        // last choice made on any of the item's views.
        View vv = reloadAccAct(ctx,acc,is_checked?1:0);

        // Full width and content height; these params assume the row is added to a LinearLayout.
        vv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return vv;
    }

    /**
     * Returns the same view on every call and replaces its params each time; since an Android View
     * can have only one parent, it must be removed from one container before being added to
     * another.
     */
    public View getLayout(){
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return v;
    }

    public boolean isChecked(){
        if(v == null) return false;

        return is_checked;
    }

}
