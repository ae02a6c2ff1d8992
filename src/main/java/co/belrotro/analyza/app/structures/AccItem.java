/*
 * Holds one account's identifiers, number, card, bank link, child accounts and shared users, and
 * loads that account's transactions as TransItem objects. Both getTransList overloads build a
 * fresh DataStore.TransactionDb from the app's store and fetch string rows keyed by this account's
 * ncid. They map each row with the same column layout. The first overload pages inside the query,
 * while the second filters in the query and pages in memory.
 */
package co.belrotro.analyza.app.structures;

import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Helper.ncUtils;

import java.util.ArrayList;

public class AccItem {

    public String ncid;
    public String nsid;
    public String name;
    public String acc_num;
    public String acc_cart;
    public String bankID;
    public ArrayList<AccItem> child_acc;
    public ArrayList<UserItem> shared_users;
    public int acc_activation;
    public bankItem bank_item;

    public AccItem(String ncid, String nsid, String name, String acc_num, String acc_cart, String bankID, ArrayList<AccItem> child_acc, ArrayList<UserItem> shared_users, int acc_activation, bankItem bItem) {
        this.ncid = ncid;
        this.nsid = nsid;
        this.name = name;
        this.acc_num = acc_num;
        this.acc_cart = acc_cart;
        this.bankID = bankID;
        this.child_acc = child_acc;
        this.shared_users = shared_users;
        this.acc_activation = acc_activation;
        bank_item = bItem;
    }

    /**
     * Pages through this account's transactions by passing startI and count to the query, and
     * returns an empty list when the query yields null or no rows.
     */
    public ArrayList<TransItem> getTransList(AppMAn app,int startI,int count){
        DataStore.TransactionDb tDb=app.getDbStore().new TransactionDb();
        // ncid must hold a decimal integer, or Integer.valueOf throws NumberFormatException.
        String[][] res=tDb.getTransACCnc(Integer.valueOf(ncid),startI,count);
        ArrayList<TransItem> trans_list=new ArrayList<TransItem>();
        if(res!=null&&res.length>0){
            for(String[] S_trans_list_item:res){
                // Row columns map as 0 ncid, 1 nsid, 12 ncaccid and 2 nsaccid, then columns 3 to
                // 10 in constructor order, with column 13 turned into the location array.
                trans_list.add(new TransItem(S_trans_list_item[0], S_trans_list_item[1], S_trans_list_item[12], S_trans_list_item[2], S_trans_list_item[3], S_trans_list_item[4], S_trans_list_item[5], S_trans_list_item[6], S_trans_list_item[7], S_trans_list_item[8], S_trans_list_item[9], S_trans_list_item[10], ncUtils.getArrListFromStr(S_trans_list_item[13])));
            }
        }
        return trans_list;
    }
    /**
     * Returns an empty list unless filter has at least five rows; rows 1 to 4 are handed to the
     * query and row 0 is not read.
     */
    public ArrayList<TransItem> getTransList(AppMAn app, int startI, int count, String[][] filter){
        ArrayList<TransItem> trans_list=new ArrayList<TransItem>();
        if(filter==null||filter.length<5)
            return trans_list;
        DataStore.TransactionDb tDb=app.getDbStore().new TransactionDb();
        String[][] res=tDb.getTransFilter(new String[]{ncid},filter[1],filter[2],filter[3],filter[4]);
        if(res!=null&&res.length>0){
            // A count of -1 means every row from startI to the end.
            if(count==-1)count=res.length;
            // Paging runs here over the full result; for example 10 rows with startI 8 and count 5
            // yield rows 8 and 9 only.
            for(int i=startI;i<startI+count&&i<res.length;i++){
                String[] S_trans_list_item=res[i];
                trans_list.add(new TransItem(S_trans_list_item[0], S_trans_list_item[1], S_trans_list_item[12], S_trans_list_item[2], S_trans_list_item[3], S_trans_list_item[4], S_trans_list_item[5], S_trans_list_item[6], S_trans_list_item[7], S_trans_list_item[8], S_trans_list_item[9], S_trans_list_item[10], ncUtils.getArrListFromStr(S_trans_list_item[13])));
            }
        }
        return trans_list;
    }
}
