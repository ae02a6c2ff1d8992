/*
 * Builds a card View for one account, showing the bank logo, name, number, currency title and a
 * cash amount taken from the first transaction returned by acc.getTransList. The constructor does
 * all the work, and getLayout() only applies layout params and margins.
 */
package co.belrotro.analyza.app.pages.items;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.nlengine.BankInfo;

import java.util.ArrayList;

/**
 * class of account cart item
 */
public class ItemAccCart {

    View v = null;

    /**
     * Public list kept from the constructor's acc.getTransList(ps,0,3) call; its first entry
     * supplies the displayed cash.
     */
    public ArrayList<TransItem> transaction_list = null;

    //construct
    public ItemAccCart(AppMAn ps,AccItem acc){
        LayoutInflater vi = (LayoutInflater) ps.getContext().getSystemService(ps.getContext().LAYOUT_INFLATER_SERVICE);
        final View vv = vi.inflate(R.layout.cart_acc_item, null);

        ncUtils.setUpFont(vv, 1, new int[]{R.id.textView2,R.id.textView3,R.id.txt_unit_cash}, null, null);
        ncUtils.setUpFont(vv, 2, new int[]{R.id.txt_fin_pat_cart_title,R.id.txt_money_cash}, null, null);


        ((TextView) vv.findViewById(R.id.txt_unit_cash)).setText(ncUtils.getCurrencyTitle(ps.getContext()));

        if (acc.name.equals("")) {
            vv.findViewById(R.id.txt_fin_pat_cart_title).setVisibility(View.GONE);
        } else {
            ((TextView) vv.findViewById(R.id.txt_fin_pat_cart_title)).setText(ncUtils.AccPersianAdd(ps.getContext(),acc.name));
        }
        ((TextView)vv.findViewById(R.id.textView2)).setText(acc.acc_num);

        Bitmap bLogo = BankInfo.getImage(ps.getContext(),acc.bankID);
        if(bLogo != null) {
            ((ImageView) vv.findViewById(R.id.img_tag_logo)).setImageBitmap(bLogo);
        }else{
            vv.findViewById(R.id.img_tag_logo).setVisibility(View.GONE);
        }

        // get(0) below is read only when the returned list holds at least one transaction.
        transaction_list = acc.getTransList(ps,0,3);
        // With no transactions the amount is the string "0"; otherwise the first transaction's
        // cash goes through getTomanFromRial.
        String money = transaction_list.size() > 0 ? ncUtils.getTomanFromRial(transaction_list.get(0).cash,ps.getContext()) : "0";
        // The amount string is parsed as a double: zero or below hides the whole lay_money_par
        // block, so an account with no transactions shows no amount row, while a positive value is
        // shown through getMoneyFromInt.
        if(Double.valueOf(money) > 0)
            ((TextView)vv.findViewById(R.id.txt_money_cash)).setText(ncUtils.getMoneyFromInt(money));
        else
            vv.findViewById(R.id.lay_money_par).setVisibility(View.GONE);

        if(transaction_list.size() > 0) {
        }

        if(transaction_list.size() > 1) {
        }

        if(transaction_list.size() > 2) {
        }

        this.v = vv;
    }



    //get Layout
    public View getLayout(){
        // Params and margins are set again on the same stored view each call, so repeated calls
        // give the same result.
        this.v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ncUtils.setMargins(this.v,20,10,20,10);
        return this.v;
    }
}
