/*
 * Renders one card per account, showing its name, account number, bank logo, a money value taken
 * from its newest transactions, up to three mini transaction rows and, for manual accounts, an add
 * button. The constructor loads each account's transactions once into transaction_list, kept
 * parallel to acc_list, so onBindViewHolder reads both lists at the same position. Tapping a card
 * opens page2 for that account. The add button opens AddTransManually, whose callback writes the
 * transaction, may attach a location, and then refreshes the account list and page1. The activity
 * passed in is cast to MainPage by the click handlers.
 */
package co.belrotro.analyza.app.Helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.AddTransManually;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.fragments.page1;
import co.belrotro.analyza.app.pages.fragments.page2;
import co.belrotro.analyza.app.pages.items.ItemTr_mini;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.fCallback_Trans;
import co.belrotro.nlengine.BankInfo;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Calendar;

public class AdopterAccCart extends RecyclerView.Adapter<AdopterAccCart.ViewHolder> {
    /**
     * Stays null when the constructor gets a null list, which makes the item count zero and
     * getItem return null.
     */
    private ArrayList<AccItem> acc_list = null;
    /**
     * Holds one list per account, in acc_list order, and is filled only in the constructor;
     * binding indexes it by adapter position.
     */
    public ArrayList<ArrayList<TransItem>> transaction_list = new ArrayList<ArrayList<TransItem>>();

    private Activity act = null;
    private page1 p1;

    public AdopterAccCart(Activity act, page1 p1, ArrayList<AccItem> acc_list) {
        this.act = act;
        this.p1 = p1;
        if (acc_list != null) {
            this.acc_list = acc_list;
            final AppMAn app = AnalyzaAPP.getAppMAn(act.getApplicationContext());
            for (int i = 0; i < this.acc_list.size(); i++) {
                // Each account's transactions are fetched here with the arguments 0 and 10, so
                // binding does no loading of its own.
                transaction_list.add(this.acc_list.get(i).getTransList(app, 0, 10));
            }
        }
    }

    @Override
    public int getItemCount() {
        return (acc_list != null) ? acc_list.size() : 0;
    }

    public AccItem getItem(int position) {
        return (acc_list != null) ? acc_list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they change whenever an account moves.
        return position;
    }

    @Override
    public AdopterAccCart.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_acc_item, parent, false);
        AdopterAccCart.ViewHolder vh = new AdopterAccCart.ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The holder keeps the bound account so that its card click handler opens the account of
        // the latest binding.
        holder.acc_item = getItem(position);
        if (holder.acc_item != null) {

            final AppMAn app = AnalyzaAPP.getAppMAn(act.getApplicationContext());
            // An empty name hides the title rather than showing a blank line.
            if (holder.acc_item.name.equals(""))
                holder.textView.setVisibility(View.GONE);
            else {
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(ncUtils.AccPersianAdd(app.getContext(), holder.acc_item.name));
            }


            // A number longer than six characters that starts with "manacc" marks a manual account
            // and hides the number, although its text is still set. For example, "manacc7" is
            // hidden, but "manacc" alone is shown because its length is not above 6.
            if (holder.acc_item.acc_num.length() > 6 && holder.acc_item.acc_num.substring(0, 6).equals("manacc"))
                holder.textView2.setVisibility(View.GONE);
            else
                holder.textView2.setVisibility(View.VISIBLE);

            holder.textView2.setText(holder.acc_item.acc_num);
            // The card is filled only when a bank logo exists; otherwise the else branch clears
            // the logo, add button, money block and mini rows so a recycled holder keeps nothing
            // from an earlier account.
            Bitmap bLogo = BankInfo.getImage(app.getContext(), holder.acc_item.bankID);
            if (bLogo != null) {
                holder.imageView4.setImageBitmap(bLogo);
                // The loop scans the leading run of transactions that share date, clock and type
                // with the first one and stops at the first that differs. Within that run, type
                // "1" keeps the smallest cash and type "2" the largest. For example, type "1" cash
                // values 500, 300 and 400 at one moment end with ch_index 1 (300).
                int ch_index = 0;
                for (int i = 1; i < transaction_list.get(position).size(); i++) {
                    if (!transaction_list.get(position).get(ch_index).date.equals(transaction_list.get(position).get(i).date) ||
                            !transaction_list.get(position).get(ch_index).clock.equals(transaction_list.get(position).get(i).clock) ||
                            !transaction_list.get(position).get(ch_index).type.equals(transaction_list.get(position).get(i).type))
                        break;
                    if (transaction_list.get(position).get(i).type.equals("1") && (Double.valueOf(transaction_list.get(position).get(i).cash) < Double.valueOf(transaction_list.get(position).get(ch_index).cash)))
                        ch_index = i;
                    else if (transaction_list.get(position).get(i).type.equals("2") && (Double.valueOf(transaction_list.get(position).get(i).cash) > Double.valueOf(transaction_list.get(position).get(ch_index).cash)))
                        ch_index = i;
                }
                // An empty list falls back to "0". The result is parsed as a number further down,
                // so it must stay numeric text.
                final String money = ncUtils.getTomanFromRial(transaction_list.get(position).isEmpty() ? "0" : transaction_list.get(position).get(ch_index).cash, app.getContext());

                if (holder.acc_item.acc_num.length() > 6 && holder.acc_item.acc_num.substring(0, 6).equals("manacc")) {
                    // The ncid is copied to a final local so the callback adds to this account
                    // even if the holder is later rebound to another account.
                    final String acc_ncid = holder.acc_item.ncid;
                    final fCallback_Trans fcalltrans = new fCallback_Trans() {
                        @Override
                        public void Return(TransItem tr) {
                            DataStore.TransactionDb tDb = app.getDbStore().new TransactionDb();
                            // A random 32-character code stored with the transaction; it is also
                            // the key passed to setLocation or writeLocationSMS and saved into
                            // tr.maintex.
                            String mainText = ncUtils.generateCode(32);
                            // Cash falls back to -2 when the field is empty or negative. For
                            // example, "" and "-5" both give -2, while "1000" gives 1000.
                            Long cash_tr = -2L;
                            if (!tr.cash.equals("") && Long.valueOf(tr.cash) >= 0)
                                cash_tr = Long.valueOf(tr.cash);

                            int tr_ncid = tDb.createTransCSnc(Integer.valueOf(acc_ncid),
                                    tr.type,
                                    Long.valueOf(tr.money),
                                    cash_tr,
                                    ncUtils.cleanClock(tr.clock),
                                    ncUtils.cleanDate(tr.date),
                                    mainText, null);
                            // Fields not entered by hand are passed as -1 or empty strings; of the
                            // entered values, only tr.desc is written here.
                            tDb.setTransactionNCwithoutScode(tr_ncid, -1, -1, "", -1L, -1L, "", "", "", tr.desc, "");
                            // A non-null tr.location only asks for a location. The passive fix is
                            // used if it is under 120000 ms (two minutes) old with an accuracy
                            // strictly between 0 and 50; otherwise writeLocationSMS is given the
                            // same key.
                            if (tr.location != null) {
                                Location ploc = app.getCurrentPassiveLocation(app.getContext());
                                if (ploc != null && Calendar.getInstance().getTime().getTime() - ploc.getTime() < 120000 && ploc.hasAccuracy() && ploc.getAccuracy() < 50 && ploc.getAccuracy() > 0) {
                                    String[] location = locationUtils.myLocationFormat(ploc);
                                    tDb.setLocation(mainText, location);
                                    // Location Ok
                                    AnalyzaAPP.getDefaultTracker(app.getContext()).send(new HitBuilders.EventBuilder()
                                            .setCategory("Location")
                                            .setAction("Got The Location from PASSIVE_PROVIDER (AppMAn) Successfully!")
                                            .setLabel("Accuracy")
                                            .setValue(((int) ploc.getAccuracy()))
                                            .build());
                                } else
                                    locationUtils.writeLocationSMS(app.getContext(), mainText);
                            }
                            // The new database id and key are written back into the caller's
                            // TransItem.
                            tr.ncid = String.valueOf(tr_ncid);
                            tr.maintex = mainText;
                            // The account list is reloaded before page1 is rerendered, so the new
                            // transaction shows on the main page, and the sync step runs last.
                            app.configAccList();
                            p1.rerenderMainPage();
                            ncUtils.mySnackBar(act.findViewById(R.id.container), "تراکنش شما با موفقیت افزوده شد.");
                            AnalyzaAPP.getAppMAn(app.getContext()).loadSyncdesk();
                        }
                    };
                    holder.img_btn_add_trans.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // money holds toman text, so it is turned back into rial before being
                            // passed as the dialog's starting cash.
                            AddTransManually.newInstanceWithCash(Long.valueOf(ncUtils.getRialFromToman(money, app.getContext())), fcalltrans).show(((MainPage) act).getSupportFragmentManager(), "AddTransactionManually");
                        }
                    });
                    holder.img_btn_add_trans.setVisibility(View.VISIBLE);
                } else
                    holder.img_btn_add_trans.setVisibility(View.GONE);

                // A money value of zero or less hides the money block entirely.
                if (Double.valueOf(money) > 0) {
                    holder.lay_money_par.setVisibility(View.VISIBLE);
                    holder.txt_money_cash.setText(ncUtils.getMoneyFromInt(money));
                } else {
                    holder.lay_money_par.setVisibility(View.GONE);
                }


                // All three slots are emptied first because holders are recycled; without this,
                // rows from a previous account would remain. Slots 1 to 3 then get transactions 0
                // to 2 when they exist.
                holder.dots_lay1.removeAllViews();
                holder.dots_lay2.removeAllViews();
                holder.dots_lay3.removeAllViews();

                if (transaction_list.get(position).size() > 0) {
                    ItemTr_mini it = new ItemTr_mini(app.getContext(), act, transaction_list.get(position).get(0));
                    View vv = it.getLayout();
                    holder.dots_lay1.addView(vv);
                }
                if (transaction_list.get(position).size() > 1) {
                    ItemTr_mini it = new ItemTr_mini(app.getContext(), act, transaction_list.get(position).get(1));
                    View vv = it.getLayout();
                    holder.dots_lay2.addView(vv);
                }
                if (transaction_list.get(position).size() > 2) {
                    ItemTr_mini it = new ItemTr_mini(app.getContext(), act, transaction_list.get(position).get(2));
                    View vv = it.getLayout();
                    holder.dots_lay3.addView(vv);
                }

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainPage) act).setPage(page2.newInstance(act, holder.acc_item.ncid));
                    }
                });


                // Margins are applied again on every bind that has a logo.
                ncUtils.setMargins(holder.cardView, 25, 18, 25, 18);
            } else {
                holder.imageView4.setImageDrawable(null);
                holder.img_btn_add_trans.setOnClickListener(null);
                holder.img_btn_add_trans.setVisibility(View.GONE);
                holder.lay_money_par.setVisibility(View.GONE);
                holder.dots_lay1.removeAllViews();
                holder.dots_lay2.removeAllViews();
                holder.dots_lay3.removeAllViews();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Looks up the card's views once, sets the currency title and applies fonts 1 and 2, so
     * binding only fills in data.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView, textView2, txt_money_cash;
        ImageView imageView4, img_btn_add_trans;
        LinearLayout dots_lay1, dots_lay2, dots_lay3;
        View lay_money_par;
        View mainV;
        CardView cardView;

        AccItem acc_item;

        public ViewHolder(View itemView) {
            super(itemView);

            TextView txt_t = ((TextView) itemView.findViewById(R.id.txt_unit_cash));
            txt_t.setText(ncUtils.getCurrencyTitle(itemView.getContext()));

            ncUtils.setUpFont(itemView, 1, new int[]{R.id.textView2, R.id.textView3, R.id.txt_unit_cash}, null, null);
            ncUtils.setUpFont(itemView, 2, new int[]{R.id.txt_fin_pat_cart_title, R.id.txt_money_cash}, null, null);

            mainV = itemView;
            textView = (TextView) itemView.findViewById(R.id.txt_fin_pat_cart_title);
            textView2 = (TextView) itemView.findViewById(R.id.textView2);
            txt_money_cash = (TextView) itemView.findViewById(R.id.txt_money_cash);
            imageView4 = (ImageView) itemView.findViewById(R.id.img_tag_logo);
            img_btn_add_trans = (ImageView) itemView.findViewById(R.id.img_btn_add_trans);
            lay_money_par = itemView.findViewById(R.id.lay_money_par);
            dots_lay1 = (LinearLayout) itemView.findViewById(R.id.dots_lay1);
            dots_lay2 = (LinearLayout) itemView.findViewById(R.id.dots_lay2);
            dots_lay3 = (LinearLayout) itemView.findViewById(R.id.dots_lay3);
            cardView = (CardView) itemView.findViewById(R.id.cart_item);
        }
    }
}
