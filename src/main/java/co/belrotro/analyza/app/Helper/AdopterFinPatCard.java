/*
 * Shows one card per FinPatCard with its tag name and icon, the money sum passed through
 * getTomanFromRial, a sign and colour set by comparing income with expense, a unit label and a
 * usage line. The unit label is chosen once in the constructor from nKeyStore.load_AppSetting.
 * Tapping a card opens FinPatDetailDialog on the given FragmentManager, but only when the card has
 * children.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Dialog.FinPatDetailDialog;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.FinPatCard;
import co.belrotro.nlengine.BankInfo;

import java.util.ArrayList;

public class AdopterFinPatCard extends RecyclerView.Adapter<AdopterFinPatCard.ViewHolder> {
    /**
     * Overwritten by the constructor argument; if that is null, the count is zero.
     */
    public ArrayList<FinPatCard> FinPatCart_list = new ArrayList<FinPatCard>();
    FragmentManager fm;
    Context ctx;
    /**
     * Chooses between the two fixed unit labels in onBindViewHolder. It is true only when the
     * settings have at least three entries and the third is not "1"; null or short settings keep
     * the second label.
     */
    boolean isRial = false;

    public AdopterFinPatCard(Context ctx, FragmentManager fm, ArrayList<FinPatCard> FinPatCart_list) {
        this.ctx = ctx;
        this.FinPatCart_list = FinPatCart_list;
        String[] setting = nKeyStore.load_AppSetting(ctx);
        if (setting != null && setting.length >= 3 && !setting[2].equals("1"))
            isRial = true;
        else
            isRial = false;
        this.fm = fm;
    }

    @Override
    public int getItemCount() {
        return (FinPatCart_list != null) ? FinPatCart_list.size() : 0;
    }

    public FinPatCard getItem(int position) {
        return (FinPatCart_list != null) ? FinPatCart_list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public AdopterFinPatCard.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Inflate the layout, initialize the View Holder
        View mainContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_fin_pattern, parent, false);
        return new AdopterFinPatCard.ViewHolder(mainContainer);
    }

    @Override
    public void onBindViewHolder(final AdopterFinPatCard.ViewHolder holder, final int position) {
        holder.finC_item = getItem(position);
        if (holder.finC_item != null) {
            holder.txt_title.setText(holder.finC_item.tag_name[0]);
            int tag_id = holder.finC_item.tag_icon;

            // An icon id of -1 means no tag icon, so the ic_tag_bill drawable is shown instead.
            if (tag_id == -1)
                holder.img_tag_logo.setImageBitmap(BankInfo.getImageRes(ctx, R.drawable.ic_tag_bill));

            else
                holder.img_tag_logo.setImageBitmap(BankInfo.getImageRes(ctx, tag_id));

            // The long sum becomes text, goes through getTomanFromRial with the context, and is
            // then formatted by getMoneyFromInt.
            String money_sum = String.valueOf(holder.finC_item.money_sum);
            String money = ncUtils.getTomanFromRial(money_sum, ctx);
            holder.txt_money.setText(ncUtils.getMoneyFromInt(money));

            // Ties count as positive: income 500 and expense 500 show "+" in colorPlusTrans, while
            // income 400 and expense 500 show "-" in colorP1.
            if (holder.finC_item.money_income_sum >= holder.finC_item.money_expense_sum) {
                holder.txt_type.setText("+");
                holder.txt_money.setTextColor(ncUtils.getColorWrapper(ctx, R.color.colorPlusTrans));
                holder.txt_type.setTextColor(ncUtils.getColorWrapper(ctx, R.color.colorPlusTrans));
                holder.txt_unit.setTextColor(ncUtils.getColorWrapper(ctx, R.color.colorPlusTrans));
            } else {
                holder.txt_type.setText("-");
                holder.txt_money.setTextColor(ncUtils.getColorWrapper(ctx, R.color.colorP1));
                holder.txt_type.setTextColor(ncUtils.getColorWrapper(ctx, R.color.colorP1));
                holder.txt_unit.setTextColor(ncUtils.getColorWrapper(ctx, R.color.colorP1));
            }

            if (isRial)
                holder.txt_unit.setText("ریال");
            else
                holder.txt_unit.setText("تومان");

            // tag_usage[0] values 1 to 5 each select one fixed period word. Any other value leaves
            // the word empty, so the usage line then starts with a space before the count from
            // tag_usage[1].
            String period_str = "";
            if (holder.finC_item.tag_usage[0] == 1) {
                period_str = "روزانه";
            } else if (holder.finC_item.tag_usage[0] == 2) {
                period_str = "هفتگی";
            } else if (holder.finC_item.tag_usage[0] == 3) {
                period_str = "ماهانه";
            } else if (holder.finC_item.tag_usage[0] == 4) {
                period_str = "فصلی";
            } else if (holder.finC_item.tag_usage[0] == 5) {
                period_str = "سالانه";
            }

            holder.txt_usage.setText(period_str + " " + String.valueOf(holder.finC_item.tag_usage[1]) + " تراکنش");

            // The listener reads holder.finC_item when clicked, so it always opens the card
            // currently bound to this holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (holder.finC_item.finPatChild.size() > 0)
                        FinPatDetailDialog.newInstance(holder.finC_item.tag_name[0],holder.finC_item.tag_icon, holder.finC_item.finPatChild).show(fm, "");
                }
            });
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_tag_logo;
        TextView txt_title, txt_money, txt_type, txt_usage, txt_unit;

        FinPatCard finC_item;

        /**
         * Fonts are applied once per holder: style 1 for money, sign, unit and usage, and style 2
         * for the title.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            int[] f1 = {R.id.txt_fin_pat_cart_money, R.id.txt_t, R.id.txt_unit, R.id.txt_fin_pat_cart_usage};
            int[] f2 = {R.id.txt_fin_pat_cart_title};

            ncUtils.setUpFont(itemView, 1, f1, null, null);
            ncUtils.setUpFont(itemView, 2, f2, null, null);

            txt_title = (TextView) itemView.findViewById(R.id.txt_fin_pat_cart_title);
            txt_money = (TextView) itemView.findViewById(R.id.txt_fin_pat_cart_money);
            txt_type = (TextView) itemView.findViewById(R.id.txt_t);
            txt_usage = (TextView) itemView.findViewById(R.id.txt_fin_pat_cart_usage);
            txt_unit = (TextView) itemView.findViewById(R.id.txt_unit);

            img_tag_logo = (ImageView) itemView.findViewById(R.id.img_tag_logo);

        }
    }

}
