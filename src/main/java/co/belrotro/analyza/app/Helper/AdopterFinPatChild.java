/*
 * Binds each FinPatCard in the given list to a row inflated from item_tag_pat_child. Each row
 * shows the first tag name, the money_sum amount, a plus or minus sign and its color, the currency
 * title and a usage line. The constructor gets AppMAn from the context. Binding uses that AppMAn's
 * context for money conversion, colors and the currency title. The adapter holds the list it was
 * given, not a copy of it.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.FinPatCard;

import java.util.ArrayList;

public class AdopterFinPatChild extends RecyclerView.Adapter<AdopterFinPatChild.ViewHolder> {
    AppMAn app;
    /**
     * The constructor replaces this empty list with its argument, which may be null. Every reader
     * checks for null, so a null list shows no rows.
     */
    public ArrayList<FinPatCard> FinRepCart_list = new ArrayList<>();

    public AdopterFinPatChild(Context ctx, ArrayList<FinPatCard> FinPatCart_list) {
        app = AnalyzaAPP.getAppMAn(ctx);
        this.FinRepCart_list = FinPatCart_list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView draws nothing.
        return FinRepCart_list != null ? FinRepCart_list.size() : 0;
    }

    public FinPatCard getItem(int position) {
        // Returns null only when the list is null. A position outside the list makes ArrayList.get
        // throw IndexOutOfBoundsException.
        return FinRepCart_list != null ? FinRepCart_list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when rows are inserted or removed before
        // it.
        return position;
    }

    @Override
    public AdopterFinPatChild.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_pat_child, parent, false);
        return new AdopterFinPatChild.ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final AdopterFinPatChild.ViewHolder holder, final int position) {
        // A null card returns at once, so the row keeps whatever text and colors an earlier bind
        // left in this recycled holder.
        holder.finC_item = getItem(position);
        if (holder.finC_item == null)
            return;

        // set tag name
        holder.txt_tag_name.setText(holder.finC_item.tag_name[0]);

        // money_sum is turned into text, passed through getTomanFromRial, then formatted by
        // getMoneyFromInt. The sign is not part of this text; it goes in txt_t.
        String money_sum = String.valueOf(holder.finC_item.money_sum);
        String money_toman = ncUtils.getTomanFromRial(money_sum, app.getContext());
        holder.txt_money.setText(ncUtils.getMoneyFromInt(money_toman));

        // Ties take the plus branch. For example, income 500 and expense 500 shows "+" in
        // colorPlusTrans, while income 400 and expense 500 shows "-" in colorP1. Both branches
        // recolor the amount, sign and unit, because a recycled holder keeps the last colors set.
        if (holder.finC_item.money_income_sum >= holder.finC_item.money_expense_sum) {
            holder.txt_t.setText("+");
            holder.txt_money.setTextColor(ncUtils.getColorWrapper(app.getContext(), R.color.colorPlusTrans));
            holder.txt_t.setTextColor(ncUtils.getColorWrapper(app.getContext(), R.color.colorPlusTrans));
            holder.txt_unit.setTextColor(ncUtils.getColorWrapper(app.getContext(), R.color.colorPlusTrans));
        } else {
            holder.txt_t.setText("-");
            holder.txt_money.setTextColor(ncUtils.getColorWrapper(app.getContext(), R.color.colorP1));
            holder.txt_t.setTextColor(ncUtils.getColorWrapper(app.getContext(), R.color.colorP1));
            holder.txt_unit.setTextColor(ncUtils.getColorWrapper(app.getContext(), R.color.colorP1));
        }

        // The unit label follows the selected currency, as in the parent cards.
        holder.txt_unit.setText(ncUtils.getCurrencyTitle(app.getContext()));


        // set usage
        String period_str = "";
        // Codes 1 to 5 in tag_usage[0] each pick a period label. Any other code leaves the label
        // empty, so the usage line then starts with a space.
        if (holder.finC_item.tag_usage[0] == 1)
            period_str = "روزانه";
        else if (holder.finC_item.tag_usage[0] == 2)
            period_str = "هفتگی";
        else if (holder.finC_item.tag_usage[0] == 3)
            period_str = "ماهانه";
        else if (holder.finC_item.tag_usage[0] == 4)
            period_str = "فصلی";
        else if (holder.finC_item.tag_usage[0] == 5)
            period_str = "سالانه";
        // tag_usage[1] is the number placed between the period label and the fixed suffix. For
        // example, code 2 with 7 gives the second label, then " 7 ", then the suffix.
        holder.txt_usage.setText(period_str + " " + String.valueOf(holder.finC_item.tag_usage[1]) + " تراکنش");

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up each view once so that binding does no searches. finC_item holds the card last
     * bound to this row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_unit, txt_t, txt_money, txt_tag_name, txt_dots1, txt_dots2, txt_usage;

        FinPatCard finC_item;

        public ViewHolder(View itemView) {
            super(itemView);

            // Font style 1 goes to the amount, unit, sign, dot and usage views, and style 2 goes
            // only to the tag name.
            int[] font1 = new int[] {R.id.txt_money, R.id.txt_unit, R.id.txt_t, R.id.txt_dots1, R.id.txt_dots2, R.id.txt_usage};
            ncUtils.setUpFont(itemView, 1, font1, null, null);

            int[] font2 = new int[] {R.id.txt_tag_name};
            ncUtils.setUpFont(itemView, 2, font2, null, null);

            txt_tag_name = (TextView) itemView.findViewById(R.id.txt_tag_name);
            txt_usage = (TextView) itemView.findViewById(R.id.txt_usage);

            txt_unit = (TextView) itemView.findViewById(R.id.txt_unit);
            txt_t = (TextView) itemView.findViewById(R.id.txt_t);
            txt_dots1 = (TextView) itemView.findViewById(R.id.txt_dots1);
            txt_dots2 = (TextView) itemView.findViewById(R.id.txt_dots2);
            txt_money = (TextView) itemView.findViewById(R.id.txt_money);
        }
    }
}
