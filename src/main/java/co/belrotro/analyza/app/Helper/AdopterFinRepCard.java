/*
 * Binds each FinPatCard to an expandable report card inflated from item_tag_report. The card shows
 * a title with an optional icon and a transaction count. It also shows a net-sum row chosen by
 * comparing expense with income, separate expense and income rows, and a nested RecyclerView over
 * the card's finPatChild list. Tapping the parent area animates the child area open or closed with
 * DropDownBox and hides the money detail until the animation ends. Each nested list gets a new
 * instance of this same adapter, so child cards are bound by this class. Every bind starts the
 * child area collapsed.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.FinPatCard;
import co.belrotro.nlengine.BankInfo;

import java.util.ArrayList;

public class AdopterFinRepCard extends RecyclerView.Adapter<AdopterFinRepCard.ViewHolder> {
    AppMAn app;
    /**
     * The constructor replaces this empty list with its argument, which may be null. Every reader
     * checks for null, so a null list gives zero cards.
     */
    public ArrayList<FinPatCard> FinRepCart_list = new ArrayList<>();

    public AdopterFinRepCard(Context ctx, ArrayList<FinPatCard> FinPatCart_list) {
        app = AnalyzaAPP.getAppMAn(ctx);
        this.FinRepCart_list = FinPatCart_list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cards.
        return FinRepCart_list != null ? FinRepCart_list.size() : 0;
    }

    public FinPatCard getItem(int position) {
        // Returns null only when the list is null. An out-of-range position makes ArrayList.get
        // throw IndexOutOfBoundsException.
        return FinRepCart_list != null ? FinRepCart_list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it moves with insertions and removals.
        return position;
    }

    @Override
    public AdopterFinRepCard.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_report, parent, false);
        return new AdopterFinRepCard.ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final AdopterFinRepCard.ViewHolder holder, final int position) {
        // A null card returns before the sum rows, click listener and nested list are set, so the
        // recycled holder keeps everything from its previous card.
        holder.finC_item = getItem(position);
        if (holder.finC_item == null)
            return;

        // set title and image
        if (holder.finC_item.tag_name.length == 2) {
            holder.txt_title.setText(holder.finC_item.tag_name[1]);
            holder.img_tag_logo.setVisibility(View.GONE);
        } else {
            holder.txt_title.setText(holder.finC_item.tag_name[0]);
            holder.img_tag_logo.setVisibility(View.VISIBLE);
            int tag_id = holder.finC_item.tag_icon;
            if (tag_id == -1)
                holder.img_tag_logo.setImageBitmap(BankInfo.getImageRes(app.getContext(), R.drawable.ic_tag_bill));
            else
                holder.img_tag_logo.setImageBitmap(BankInfo.getImageRes(app.getContext(), tag_id));
        }

        // set tag count
        holder.txt_count.setText(String.valueOf(holder.finC_item.money_count));


        // set sum variz or bardasht
        holder.lay_bardasht_sum.setVisibility(View.GONE);
        // Both sum rows are hidden first so that only the row picked by the comparison below stays
        // visible. Without this, a recycled holder could show its old row as well.
        holder.lay_variz_sum.setVisibility(View.GONE);

        // Expense above income puts money_sum in the expense sum row. Income above expense puts it
        // in the income sum row. For example, expense 900 and income 300 takes the first branch.
        // The amount shown is the stored money_sum, not recomputed from the two totals.
        if (holder.finC_item.money_expense_sum > holder.finC_item.money_income_sum) {
            String money_sum = String.valueOf(holder.finC_item.money_sum);
            String money_toman = ncUtils.getTomanFromRial(money_sum, app.getContext());
            // This label is set visible here, matching how the next branch re-shows its own label
            // after the equal branch hid it.
            holder.txt_money_tb_sum.setVisibility(View.VISIBLE);
            holder.txt_money_b_sum.setText(ncUtils.getMoneyFromInt(money_toman));
            holder.txt_money_unit_b_sum.setText(ncUtils.getCurrencyTitle(app.getContext()));
            holder.lay_bardasht_sum.setVisibility(View.VISIBLE);

        } else if (holder.finC_item.money_expense_sum < holder.finC_item.money_income_sum) {
            String money_sum = String.valueOf(holder.finC_item.money_sum);
            String money_toman = ncUtils.getTomanFromRial(money_sum, app.getContext());
            // The equal branch hides this label, so it must be shown again when this holder is
            // reused for a card with more income.
            holder.txt_money_tv_sum.setVisibility(View.VISIBLE);
            holder.txt_money_v_sum.setText(ncUtils.getMoneyFromInt(money_toman));
            holder.txt_money_unit_v_sum.setText(ncUtils.getCurrencyTitle(app.getContext()));
            holder.lay_variz_sum.setVisibility(View.VISIBLE);

        } else if (holder.finC_item.money_expense_sum == holder.finC_item.money_income_sum) {
            // Equal totals skip conversion and show a formatted literal zero in the income sum
            // row, with its label hidden.
            holder.txt_money_v_sum.setText(ncUtils.getMoneyFromInt("0"));
            holder.txt_money_unit_v_sum.setText(ncUtils.getCurrencyTitle(app.getContext()));
            holder.txt_money_tv_sum.setVisibility(View.GONE);
            holder.lay_variz_sum.setVisibility(View.VISIBLE);
        }


        // The dots start visible and are hidden when either the expense or the income row is
        // hidden. They therefore show only when both rows show. A value of zero still shows its
        // row; only a negative value hides it.
        holder.lay_dots.setVisibility(View.VISIBLE);
        if (holder.finC_item.money_expense_sum >= 0) {
            // The expense total goes through the same Rial-to-display path as the sum rows.
            String money_sum = String.valueOf(holder.finC_item.money_expense_sum);
            String money_toman = ncUtils.getTomanFromRial(money_sum, app.getContext());
            holder.txt_money_b.setText(ncUtils.getMoneyFromInt(money_toman));
            // The unit label follows the selected currency, as in the sum rows.
            holder.txt_money_unit_b.setText(ncUtils.getCurrencyTitle(app.getContext()));
            holder.lay_bardasht.setVisibility(View.VISIBLE);
        } else {
            holder.lay_bardasht.setVisibility(View.GONE);
            holder.lay_dots.setVisibility(View.GONE);
        }

        if (holder.finC_item.money_income_sum >= 0) {
            // The income total is converted the same way and shown even when it is zero.
            String money_sum = String.valueOf(holder.finC_item.money_income_sum);
            String money_toman = ncUtils.getTomanFromRial(money_sum, app.getContext());
            holder.txt_money_v.setText(ncUtils.getMoneyFromInt(money_toman));
            holder.txt_money_unit_v.setText(ncUtils.getCurrencyTitle(app.getContext()));
            holder.lay_variz.setVisibility(View.VISIBLE);
        } else {
            holder.lay_variz.setVisibility(View.GONE);
            holder.lay_dots.setVisibility(View.GONE);
        }

        // Each bind replaces the previous listener, which reads the holder's views rather than a
        // position. Expanding uses DropDownBox.EXPAND and collapsing uses COLLAPSE.
        // lay_money_detail is invisible while the animation runs. The child area's visibility
        // changes only in onAnimationEnd.
        holder.lay_tag_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current visibility of the child area picks the direction: GONE expands and
                // anything else collapses.
                if (holder.lay_tag_child.getVisibility() == View.GONE) {

                    holder.lay_money_detail.setVisibility(View.INVISIBLE);
                    // Both directions build a new DropDownBox on lay_tag_child with the same 250
                    // argument and differ only in the mode flag.
                    DropDownBox ddb = new DropDownBox(holder.lay_tag_child, 250, DropDownBox.EXPAND);
                    ddb.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            holder.lay_tag_child.setVisibility(View.VISIBLE);

                            // The money detail comes back only after the expand finishes, and the
                            // collapse branch does the same.
                            holder.lay_money_detail.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    holder.lay_tag_child.startAnimation(ddb);



                } else {

                    holder.lay_money_detail.setVisibility(View.INVISIBLE);
                    DropDownBox ddb = new DropDownBox(holder.lay_tag_child, 250, DropDownBox.COLLAPSE);
                    ddb.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The child area is set GONE only once the collapse ends, so the next
                            // tap reads GONE and expands again.
                            holder.lay_tag_child.setVisibility(View.GONE);

                            holder.lay_money_detail.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    holder.lay_tag_child.startAnimation(ddb);

                }
            }
        });

        // A null or empty finPatChild clears the nested adapter, so a recycled holder does not
        // keep the previous card's children. Otherwise every bind creates a new nested adapter and
        // a new LinearLayoutManager. The child cards go through this same method, one nesting
        // level for each level of finPatChild.
        if (holder.finC_item.finPatChild == null || holder.finC_item.finPatChild.size() <= 0) {
            holder.recyclerView.setAdapter(null);
            holder.recyclerView.invalidate();
        } else {
            // The holder keeps the nested adapter, and each bind replaces it.
            holder.adopterFinRepCard = new AdopterFinRepCard(app.getContext(), holder.finC_item.finPatChild);

            LinearLayoutManager glm = new LinearLayoutManager(app.getContext());
            holder.recyclerView.setLayoutManager(glm);
            holder.recyclerView.setAdapter(holder.adopterFinRepCard);
            holder.recyclerView.invalidate();
        }

        // Every bind collapses the child area. A card expanded before it scrolled away therefore
        // comes back collapsed, because the open state is not stored for each position.
        holder.lay_tag_child.setVisibility(View.GONE);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up each view once per inflated card. Binding then sets text, visibility, the click
     * listener and the nested adapter on these fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_money_b, txt_money_b_sum, txt_money_tv_sum, txt_money_tb_sum, txt_money_v, txt_money_v_sum, txt_count;
        ImageView img_tag_logo;

        LinearLayout lay_bardasht, lay_variz, lay_bardasht_sum, lay_variz_sum, lay_dots, lay_tag_child, lay_tag_parent;
        LinearLayout  lay_money_detail;
        TextView txt_money_unit_b, txt_money_unit_v, txt_money_unit_b_sum, txt_money_unit_v_sum;

        AdopterFinRepCard adopterFinRepCard;
        RecyclerView recyclerView;
        FinPatCard finC_item;

        public ViewHolder(View itemView) {
            super(itemView);

            // Font style 1 goes to the amount and unit views of the four money rows. Style 2 goes
            // to the title and count.
            int[] font1 = new int[] {R.id.txt_bardasht_money, R.id.txt_bardasht_unit, R.id.txt_variz_money, R.id.txt_variz_unit, R.id.txt_bardasht_money_sum, R.id.txt_bardasht_unit_sum, R.id.txt_variz_money_sum, R.id.txt_variz_unit_sum};
            ncUtils.setUpFont(itemView, 1, font1, null, null);

            int[] font2 = new int[] {R.id.txt_tag_name, R.id.txt_count};
            ncUtils.setUpFont(itemView, 2, font2, null, null);

            txt_title = (TextView) itemView.findViewById(R.id.txt_tag_name);

            txt_money_b = (TextView) itemView.findViewById(R.id.txt_bardasht_money);
            txt_money_unit_b = (TextView) itemView.findViewById(R.id.txt_bardasht_unit);
            txt_money_v = (TextView) itemView.findViewById(R.id.txt_variz_money);
            txt_money_unit_v = (TextView) itemView.findViewById(R.id.txt_variz_unit);

            txt_money_b_sum = (TextView) itemView.findViewById(R.id.txt_bardasht_money_sum);
            txt_money_unit_b_sum = (TextView) itemView.findViewById(R.id.txt_bardasht_unit_sum);
            txt_money_v_sum = (TextView) itemView.findViewById(R.id.txt_variz_money_sum);
            txt_money_unit_v_sum = (TextView) itemView.findViewById(R.id.txt_variz_unit_sum);
            // These two labels are the ones the sum branches show or hide, apart from their rows.
            txt_money_tv_sum = (TextView) itemView.findViewById(R.id.txt_tV_sum);
            txt_money_tb_sum = (TextView) itemView.findViewById(R.id.txt_tB_sum);
            txt_count = (TextView) itemView.findViewById(R.id.txt_count);

            img_tag_logo = (ImageView) itemView.findViewById(R.id.img_tag_logo);

            lay_bardasht = (LinearLayout) itemView.findViewById(R.id.lay_bardasht);
            lay_variz = (LinearLayout) itemView.findViewById(R.id.lay_variz);
            lay_bardasht_sum = (LinearLayout) itemView.findViewById(R.id.lay_bardashtSUM);
            lay_variz_sum = (LinearLayout) itemView.findViewById(R.id.lay_varizSUM);
            // The dots row sits between the expense and income rows and shows only when both rows
            // show.
            lay_dots = (LinearLayout) itemView.findViewById(R.id.lay_dots1);

            lay_tag_child= (LinearLayout) itemView.findViewById(R.id.lay_tag_child);
            lay_tag_parent = (LinearLayout) itemView.findViewById(R.id.lay_tag_parent);

            lay_money_detail = (LinearLayout) itemView.findViewById(R.id.lay_money_detail);
            // The nested list for finPatChild gets a new adapter and layout manager on each bind
            // that has children.
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }
}
