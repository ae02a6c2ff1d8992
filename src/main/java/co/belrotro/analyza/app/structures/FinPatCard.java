/*
 * Carries a money total, a transaction count, per-tag usage counts and names, expense and income
 * totals, and nested child cards that form a tree. Both constructors set the same values and start
 * an empty child list, but only the second sets tag_icon.
 */
package co.belrotro.analyza.app.structures;

import java.util.ArrayList;

public class FinPatCard {
    public int money_count;
    public long money_sum;
    public int[] tag_usage;
    public String[] tag_name;
    public long money_expense_sum;
    public long money_income_sum;
    /**
     * Never null after construction; addChild appends to it in call order.
     */
    public ArrayList<FinPatCard> finPatChild;
    public int tag_icon;

    public FinPatCard(long money_sum,int money_count,int[] tag_usage,String[] tag_name,long money_expense_sum,long money_income_sum){
        this.money_count=money_count;
        this.money_sum=money_sum;
        this.tag_usage=tag_usage;
        this.tag_name=tag_name;
        this.money_expense_sum=money_expense_sum;
        this.money_income_sum=money_income_sum;
        finPatChild=new ArrayList<>();

    }
    /**
     * Same as the first constructor plus tag_icon, which the first constructor leaves at 0.
     */
    public FinPatCard(long money_sum,int money_count,int[] tag_usage,String[] tag_name,long money_expense_sum,long money_income_sum,int tag_icon){
        this.money_count=money_count;
        this.money_sum=money_sum;
        this.tag_usage=tag_usage;
        this.tag_name=tag_name;
        this.money_expense_sum=money_expense_sum;
        this.money_income_sum=money_income_sum;
        finPatChild=new ArrayList<>();
        this.tag_icon=tag_icon;

    }
    public void addChild(FinPatCard mfinPatCard){
        finPatChild.add(mfinPatCard);
    }
}
