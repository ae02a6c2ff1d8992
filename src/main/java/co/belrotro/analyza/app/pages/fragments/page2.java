/*
 * Shows one bank account: a header with its number, bank logo, name and latest cash balance, a
 * paged list of its transactions, and a pager of charts. newInstance picks the account by ncid
 * before the view exists, and onCreateView then builds the header, the AdopterTr list adapter and
 * the charts. Scrolling near the end fetches 50 more rows on a worker thread and appends them on
 * the UI thread. The filter icon opens page7, whose result swaps the list for matching rows and
 * shows the type "1" and type "2" sums. The add button saves a transaction typed into a dialog and
 * puts it at the top of the list. Sync callbacks refresh changed rows, and every change to the
 * adapter's list goes through tr_adopter_lock.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import co.belrotro.analyza.app.Helper.AdopterChart;
import co.belrotro.analyza.app.Helper.AdopterTr;
import co.belrotro.analyza.app.Helper.ReportGenerator;
import co.belrotro.analyza.app.Helper.locationUtils;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.Helper.reportUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.items.ItemSharePerson;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.fCallbackAA;
import co.belrotro.analyza.app.structures.fCallbackAAV;
import co.belrotro.analyza.app.structures.fCallback_Trans;
import co.belrotro.nlengine.BankInfo;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;

public class page2 extends Fragment {


    /**
     * Root view made in onCreateView. The sync handler, the scroll loader and the filter callbacks
     * all write into it.
     */
    View m_view;

    /**
     * The account on screen. It is set only by newInstance, and every loader, chart builder and
     * header field reads it.
     */
    private AccItem acc =null;

    /**
     * Stays null until onCreateView builds it from the first 50 rows. It is set back to null when
     * the filter page opens, so the next onCreateView builds it again.
     */
    private AdopterTr tr_adopter;
    private Object tr_adopter_lock = new Object();

    /**
     * Set on the UI thread when a page fetch starts and cleared by returnRes. While it is true,
     * further scroll events start no other fetch.
     */
    private boolean loading =false;
    /**
     * True while the list holds a filter result. Scroll paging stops, and a rebuilt view shows the
     * stored sums.
     */
    private boolean onFilter=false;
    /**
     * Number of rows past the first page that paging has already taken into account. Each appended
     * page adds 50 and each manual add adds 1, so the next fetch offset stays in line with the
     * shifted rows.
     */
    private int load_index =0;
    /**
     * Hands the rows fetched by loadMoreListItems over to returnRes on the UI thread.
     */
    private ArrayList<TransItem> new_trans_list = null;

    /**
     * The page7 instance opened by the most recent tap on the filter icon.
     */
    Fragment filter_view = null;

    /**
     * Scans the active account list and keeps the first entry whose ncid equals acc_ncid. If no
     * entry matches, acc stays null.
     */
    public static page2 newInstance(Activity act,String acc_ncid) {
        page2 fragment = new page2();
        ArrayList<AccItem> acc_list = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getActiveAccList();
        for (int i = 0; i < acc_list.size(); i++) {
            if (acc_list.get(i).ncid.equals(acc_ncid)) {
                fragment.acc = acc_list.get(i);
                break;
            }

        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen view is sent on every onCreate, so a recreated fragment counts again.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The handler is created once per fragment instance, registered on every onCreate and
        // removed in onDestroy.
        if(syncMessHandler==null){

            syncMessHandler =  new fCallbackAA() {
                @Override
                public void Return(String[][] s) {
                    // The result counts only when it has exactly three rows and the fragment is
                    // visible. The third row is passed on as the list to refresh, and the tracked
                    // changes are cleared even when that row is empty.
                    if(isVisible() &&  s!= null && s.length == 3 ) {
                        if(s[2].length>0) {
                            refreshView( s[2] );
                        }
                        datachange_track_list.clear();
                    }
                }
            };

        }
        // The same handler object is registered on each onCreate. The onDestroy removal relies on
        // it being this same instance.
        AnalyzaAPP.getAppMAn(getContext()).addSyncChangeHandler(syncMessHandler);
        Log.d("HostFragment", "Fragment 2 created ...");
    }

    /**
     * The sync handler registered by this fragment goes with it, so the app manager keeps no
     * destroyed page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyzaAPP.getAppMAn(getContext()).removeSyncChangeHandler(syncMessHandler);
    }

    private void refreshView(String[] trlist){
        CreateMainPage(m_view,trlist);
    }

    /**
     * Passes through the background executor only to post the list update back to the UI thread.
     * trlist is handed to change2List together with the account's ncid.
     */
    private void CreateMainPage(final View v_main,final String[] trlist){
        ncUtils.executeOnBackground("adoptr_worker1", new Runnable() {
            @Override public void run() {
                // The RecyclerView reads the adapter's list on the UI thread, so change2List runs
                // there, under tr_adopter_lock, and the UI is notified only when it reports a
                // change.
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        synchronized (tr_adopter_lock) {
                            if (tr_adopter.change2List(
                                    AnalyzaAPP.getAppMAn(getContext()).getDbStore(), trlist,acc.ncid))
                                tr_adopter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }


    /**
     * Holds three rows of ids. Row 0 gets us_id, row 1 gets acc_id and row 2 gets tr_id from
     * add2trackChange. The sync handler clears the whole list.
     */
    private ArrayList<ArrayList<String>> datachange_track_list = new ArrayList<>();
    private fCallbackAA syncMessHandler;

    /**
     * Appends each id to its own row unless it is empty, "-1" or already there. For example, two
     * calls with ("7","-1","12") leave row 0 as [7], row 1 empty and row 2 as [12].
     */
    private void add2trackChange(  String us_id,String acc_id,String tr_id){
        // Fewer than three rows means the list was just created or cleared, so it is reset to
        // three empty rows before any lookup.
        if(datachange_track_list.size()<3){
            datachange_track_list.clear();
            datachange_track_list.add( new ArrayList<String>());
            datachange_track_list.add( new ArrayList<String>());
            datachange_track_list.add( new ArrayList<String>());
        }
        boolean is_exist =false;

        if(!us_id.equals("") && !us_id.equals("-1")) {
            is_exist =false;
            for (int i = 0; i < datachange_track_list.get(0).size(); i++) {
                if (datachange_track_list.get(0).get(i).equals(us_id)) {
                    is_exist = true;
                    break;
                }
            }
            if(!is_exist )
                datachange_track_list.get(0).add(us_id);
        }
        if(!acc_id.equals("") && !acc_id.equals("-1")) {
            is_exist =false;
            for (int i = 0; i < datachange_track_list.get(1).size(); i++) {
                if (datachange_track_list.get(1).get(i).equals(acc_id)) {
                    is_exist = true;
                    break;
                }
            }
            if(!is_exist )
                datachange_track_list.get(1).add(acc_id);
        }
        if(!tr_id.equals("") && !tr_id.equals("-1")) {
            is_exist =false;
            for (int i = 0; i < datachange_track_list.get(2).size(); i++) {
                if (datachange_track_list.get(2).get(i).equals(tr_id)) {
                    is_exist = true;
                    break;
                }
            }
            if(!is_exist )
                datachange_track_list.get(2).add(tr_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Log.d("HostFragment", "Fragment 2 onView Creating ...");

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        m_view = inflater.inflate(R.layout.fragment_page2, container, false);
        FloatingActionButton fab = (FloatingActionButton)  m_view.findViewById(R.id.fab);
        // This empty listener is replaced by the one set further down, after the adapter exists.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });



        // The two id groups are passed to setUpFont with styles 1 and 2: labels and units first,
        // then the name and the money amounts.
        int[] f1 = new int[]{R.id.textView5, R.id.textView6, R.id.txt_unit_cash, R.id.textView40, R.id.textView41, R.id.txt_unit_b, R.id.txt_unit_v};
        ncUtils.setUpFont(  m_view, 1, f1, null,null);
        f1 = new int[]{R.id.textView12, R.id.txt_money_cash, R.id.txt_money_b, R.id.txt_money_v};
        ncUtils.setUpFont(  m_view, 2, f1, null,null);

        final AppMAn app = AnalyzaAPP.getAppMAn(getContext());
        ((TextView) m_view.findViewById(R.id.txt_unit_cash)).setText(ncUtils.getCurrencyTitle(getContext()));
        // Only a numeric nsid of zero or more counts as a shared account. isNumber runs first, so
        // Integer.valueOf never sees a non-number. The icon is hidden when the first shared user
        // is someone other than the current user.
        if(ncUtils.isNumber(acc.nsid) && Integer.valueOf(acc.nsid)>-1) {
            if(acc.shared_users.size()>0 && !acc.shared_users.get(0).nsid.equals(app.getMe().nsid))
            m_view.findViewById(R.id.imageView8).setVisibility(View.INVISIBLE );
        }
        m_view.findViewById(R.id.imageView8).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((MainPage) getActivity()).setPage(page3.newInstance(getActivity(), acc.ncid, null));}});
        // A view rebuilt while a filter is active shows the sums kept in money_bSUM and
        // money_vSUM, converted from rial to toman for display.
        if (onFilter) {
            m_view.findViewById(R.id.lay_filter_vbSum_content).setVisibility(View.VISIBLE);
            m_view.findViewById(R.id.lay_filter_vbSum_divider).setVisibility(View.VISIBLE);
            ((TextView) m_view.findViewById(R.id.txt_money_b)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(money_bSUM),getContext())));
            ((TextView) m_view.findViewById(R.id.txt_money_v)).setText(ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(money_vSUM),getContext())));
        } else {
            m_view.findViewById(R.id.lay_filter_vbSum_content).setVisibility(View.GONE);
            m_view.findViewById(R.id.lay_filter_vbSum_divider).setVisibility(View.GONE);
        }
        ((TextView) m_view.findViewById(R.id.txt_money_v)).setTextSize(16);
        ((TextView) m_view.findViewById(R.id.txt_money_b)).setTextSize(16);


        // view_code[1] takes the current view's code. If page7's callback arrives while this view
        // still stands, the codes match and loadViewDataByFilter does nothing. The next
        // onCreateView draws a new code and applies filter_S to the fresh view.
        m_view.findViewById(R.id.imageView9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<AccItem> acc_list = new ArrayList<>();
                acc_list.add(acc);
                view_code[1] = view_code[0];

                // Clearing the filter first means that returning without a page7 result rebuilds
                // the charts, the list and its paging unfiltered.
                filter_S = null;
                onFilter = false;
                tr_adopter = null;
                load_index = 0;
                filter_view = page7.newInstance(acc_list, 0L, 2000000000L, null, new fCallbackAAV() {
                    @Override public void Return(View view, String[][] s) {
                        filter_S = s;

                        loadViewDataByFilter(app);
                    }
                });

                ((MainPage) getActivity()).setPage(filter_view);

            }
        });


        // An account number longer than six characters that starts with "manacc" hides the number
        // label. The add button later treats the same accounts as cash-tracked.
        if(acc.acc_num.length()>6 && acc.acc_num.substring(0,6).equals("manacc")){
            m_view.findViewById(R.id.textView5).setVisibility(View.INVISIBLE);
        } else {
            m_view.findViewById(R.id.textView5).setVisibility(View.VISIBLE);
        }
        ((TextView) m_view.findViewById(R.id.textView5)).setText(acc.acc_num);


        Bitmap bLogo =BankInfo.getImage(m_view.getContext(),acc.bankID);
        // Without a bank image for bankID the logo is hidden and the page is built all the same.
        if(bLogo!=null)
            ((ImageView) m_view.findViewById(R.id.imageView7)).setImageBitmap(bLogo);
        else m_view.findViewById(R.id.imageView7).setVisibility(View.GONE);
        {

            // An empty name hides the name label. Otherwise the name is shown after passing
            // through AccPersianAdd.
            if(!acc.name.equals("")) {
                ((TextView) m_view.findViewById(R.id.textView12)).setText(ncUtils.AccPersianAdd(getContext(),acc.name));
                m_view.findViewById(R.id.textView12).setVisibility(View.VISIBLE);
            } else m_view.findViewById(R.id.textView12).setVisibility(View.GONE);

            if(tr_adopter==null) {
                // The first page covers offset 0 with a count of 50. Paging continues from offset
                // 50, in loadMoreListItems.
                ArrayList<TransItem> transaction_list = acc.getTransList(AnalyzaAPP.getAppMAn(getContext()), 0, 50);
                int ch_index =0;
                // among leading transactions sharing date, clock and type, pick the one holding the final balance
                for(int i=1;i<transaction_list.size();i++){
                    if(transaction_list.get(ch_index).date.equals(transaction_list.get(i).date) ==false)
                        break;
                    if(transaction_list.get(ch_index).clock.equals(transaction_list.get(i).clock) ==false)
                        break;
                    if(transaction_list.get(ch_index).type.equals(transaction_list.get(i).type) ==false)
                        break;

                    // For example, suppose the first three rows share date, clock and type "1"
                    // with cash 900, 800 and 850. ch_index moves to 1 because 800 < 900 and stays
                    // there because 850 > 800, so 800 is taken. With type "2" the larger cash
                    // wins, and with any other type the first row stays.
                    if(transaction_list.get(i).type.equals("1")) {
                        if(Double.valueOf(transaction_list.get(i).cash)<Double.valueOf(transaction_list.get(ch_index).cash)) {
                            ch_index = i;
                        }
                    } else if(transaction_list.get(i).type.equals("2")) {
                        if(Double.valueOf(transaction_list.get(i).cash)>Double.valueOf(transaction_list.get(ch_index).cash)) {
                            ch_index = i;
                        }
                    }

                }
                // money_c is set only when the adapter is built. A recreated view reuses the
                // earlier balance and rows, unless the filter page was opened in between.
                money_c = ncUtils.getTomanFromRial(transaction_list.isEmpty() ? "0" : transaction_list.get(ch_index).cash,getContext());
                tr_adopter = new AdopterTr(getActivity(), transaction_list);
            }

            // A balance of zero or less hides the whole balance block rather than showing a zero.
            if( Double.valueOf(money_c)>0){
                ((TextView) m_view.findViewById(R.id.txt_money_cash)).setText(ncUtils.getMoneyFromInt(money_c));
                ((TextView) m_view.findViewById(R.id.txt_money_cash)).setTextSize(16);
            } else m_view.findViewById(R.id.lay_money_par).setVisibility(View.GONE);


            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);

            RecyclerView recyclerView = (RecyclerView) m_view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(tr_adopter);

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            final RecyclerView.OnScrollListener mOnScrollListener= new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // A fetch starts once the last visible position is within five of the item
                    // count. For example, with 50 items and position 45 visible, 50 <= 50 holds.
                    // No fetch starts while the list is filtered, a load is running, or the
                    // adapter reports freemiumMaxLoadState.
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!onFilter && !loading && totalItemCount <= (lastVisibleItem + 5)) {
                        if(tr_adopter.freemiumMaxLoadState()==false) {
                            loading = true;
                            // The database read runs on a plain thread, and loadMoreListItems
                            // posts the rows back through returnRes.
                            Thread thread = new Thread(null, loadMoreListItems);
                            thread.start();
                        }

                    }
                }
            };

            recyclerView.addOnScrollListener( mOnScrollListener);

            m_view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called with the transaction entered in AddTransManually. It writes the row
                    // to the database, may attach a location, shows the row at the top, and starts
                    // a sync.
                    fCallback_Trans fcalltrans = new fCallback_Trans() {
                        @Override
                        public void Return(TransItem tr) {
                            DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TransactionDb();
                            // A random 32-character code. It keys the new transaction in
                            // createTransCSnc and setLocation, and it is stored in tr.maintex.
                            String mainText= ncUtils.generateCode(32);
                            // Cash is kept as -2 when the dialog leaves it empty or gives a
                            // negative value. Otherwise the entered amount is stored.
                            Long cash_tr=-2L;
                            if(!tr.cash.equals("") && Long.valueOf(tr.cash)>=0){
                                cash_tr=Long.valueOf(tr.cash);
                            }
                            // The account's ncid is parsed as an int, and clock and date pass
                            // through cleanClock and cleanDate. The returned id becomes the row's
                            // ncid below.
                            int tr_ncid =tDb.createTransCSnc(Integer.valueOf(acc.ncid),tr.type,Long.valueOf(tr.money),
                                                            cash_tr ,ncUtils.cleanClock( tr.clock ),
                                                            ncUtils.cleanDate( tr.date ),mainText,null);
                            // Only the description is set here. The -1 and empty arguments leave
                            // the other fields unset.
                            tDb.setTransactionNCwithoutScode(tr_ncid, -1, -1, "", -1L, -1L, "", "", "", tr.desc, "");
                            if(tr.location!=null) {

                                Location ploc =  AnalyzaAPP.getAppMAn(getContext()).getCurrentPassiveLocation(getContext());
                                // A passive fix is used only if it is under two minutes old
                                // (1000*60*2 = 120000 ms) and reports an accuracy strictly between
                                // 0 and 50 meters.
                                if(ploc!=null &&
                                (Calendar.getInstance().getTime().getTime() - ploc.getTime())<1000*60*2 &&
                                    ploc.hasAccuracy() && ploc.getAccuracy()<50 && ploc.getAccuracy()>0 ){
                                    String[] location =   locationUtils.myLocationFormat(ploc);
                                    tDb .setLocation(mainText,location);
                                    // The accuracy is cast to int because the event value is an
                                    // integer.
                                    AnalyzaAPP.getDefaultTracker(getContext()).send(new HitBuilders.EventBuilder()
                                            .setCategory("Location")
                                            .setAction("Got The Location from PASSIVE_PROVIDER (AppMAn) Successfully!")
                                            .setLabel("Accuracy")
                                            .setValue((int) ploc.getAccuracy())
                                            .build());
                                } else {
                                    // Without a usable passive fix, locationUtils.writeLocationSMS
                                    // is called with the same mainText code.
                                    locationUtils.writeLocationSMS(getContext(),mainText);
                                }
                            }
                            tr.ncid = String.valueOf(tr_ncid);
                            tr.maintex= mainText;
                            // The new row goes first under the lock, in the same way as the paging
                            // and filter paths.
                            synchronized (tr_adopter_lock) {
                                tr_adopter.Add2First(tr);
                                tr_adopter.notifyDataSetChanged();
                            }
                            // The balance label changes only when the dialog gave a non-negative
                            // cash value. Any parse or conversion exception is dropped, so the
                            // rest of the add still runs.
                            try {
                                if(!tr.cash.equals("") && Long.valueOf(tr.cash)>=0) {
                                    money_c =  ncUtils.getTomanFromRial(tr.cash,getContext());
                                    ((TextView) m_view.findViewById(R.id.txt_money_cash)).setText(ncUtils.getMoneyFromInt(money_c));
                                }
                            } catch (Exception e){

                            }
                            // The prepended row pushes every stored row down by one. Raising
                            // load_index keeps the next page fetch from repeating a row, for
                            // example offset 51 instead of 50.
                            load_index++;


                            ncUtils.mySnackBar(getView(), "تراکنش شما با موفقیت افزوده شد.");
                            // After the snackbar confirms the add, loadSyncdesk is called on the
                            // app manager.
                            AnalyzaAPP.getAppMAn(getContext()).loadSyncdesk();
                        }

                    };
                    // Accounts marked "manacc" get a dialog prefilled with the current balance.
                    // money_c is converted back from toman to rial and parsed as a Long.
                    if(acc.acc_num.length()>6 && acc.acc_num.substring(0,6).equals("manacc")){
                        AddTransManually add_trans_dialog =  AddTransManually.newInstanceWithCash(Long.valueOf(ncUtils.getRialFromToman(money_c,getContext())),fcalltrans);
                        add_trans_dialog.show(getFragmentManager(), "AddTransactionManually");
                    } else {
                        AddTransManually add_trans_dialog =  AddTransManually.newInstance(fcalltrans);
                        add_trans_dialog.show(getFragmentManager(), "AddTransactionManually");
                    }
                }
            });

            // The share strip appears only with two or more shared users. It lists their first
            // names, and tapping it opens page3 for this account.
            if(acc.shared_users!= null && acc.shared_users.size()>1){

                String[] share_list_name = new String[acc.shared_users.size()];
                for(int i=0;i<acc.shared_users.size();i++ ){
                    share_list_name[i]=  acc.shared_users.get(i).fname;
                }
                ((LinearLayout) m_view.findViewById(R.id.lay_share_person)).removeAllViews();
                View vShare =  new ItemSharePerson(m_view.getContext(),share_list_name).getLayout();
                ((LinearLayout) m_view.findViewById(R.id.lay_share_person)).removeAllViews();
                ((LinearLayout) m_view.findViewById(R.id.lay_share_person)).addView( vShare );
                vShare.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        ((MainPage) getActivity()).setPage(page3.newInstance(getActivity(),acc.ncid,null));}});
            }


            Log.d("HostFragment", "Fragment 2 onView Creating ended : ");
            // Each created view gets a new four-character code, which loadViewDataByFilter
            // compares with the code stored when the filter page opened.
            view_code[0]= ncUtils.generateCode(4);
            loadViewDataByFilter(app);
            return m_view;
        }
    }


    /**
     * An empty filter_S does nothing. Otherwise every matching row is fetched on the background
     * executor, using the same 0, -1 arguments as the chart builders.
     */
    private void changeViewByFilter(final AppMAn app){
        if(filter_S.length>0)
            ncUtils.executeOnBackground("adoptr_worker2", new Runnable() {
            @Override public void run() {
                final ArrayList<TransItem> new_list =   acc.getTransList(app,0,-1,filter_S);
                // The getActivity checks skip the rest once the fragment is detached.
                final FragmentActivity activity = getActivity();
                if (activity == null)
                    return;
                if(new_list!=null && new_list.size()>0){
                    // Only type "1" and type "2" amounts are summed, in rial as stored. For
                    // example, rows of type 1 with 100, type 2 with 40 and type 1 with 60 give
                    // money_bSUM 160 and money_vSUM 40.
                    money_bSUM = 0;
                    money_vSUM = 0;
                    for (int i = 0; i < new_list.size(); i++) {
                        if (new_list.get(i).type.equals("1")) {
                            money_bSUM = money_bSUM + (Long.valueOf(new_list.get(i).money));
                        }
                        if (new_list.get(i).type.equals("2")) {
                            money_vSUM = money_vSUM + (Long.valueOf(new_list.get(i).money));
                        }
                    }
                    // onFilter is set here, before the UI update is posted, so scroll paging stops
                    // at once.
                    onFilter = true;
                    synchronized (tr_adopter_lock) {
                        // The sums are copied into final locals so the UI runnable shows the
                        // values from this pass.
                        final long fmoney_b =money_bSUM;
                        final long fmoney_v =money_vSUM;


                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                if (getActivity() == null)
                                    return;
                                // The RecyclerView reads the list on this thread, so it is
                                // replaced here, right before the notify.
                                synchronized (tr_adopter_lock) {
                                    tr_adopter.set2List(new_list);
                                    tr_adopter.notifyDataSetChanged();
                                }
                                m_view.findViewById(R.id.lay_filter_vbSum_content).setVisibility(View.VISIBLE);
                                m_view.findViewById(R.id.lay_filter_vbSum_divider).setVisibility(View.VISIBLE);
                                ((TextView) m_view.findViewById(R.id.txt_money_b)).setText( ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(fmoney_b),getContext())) );
                                ((TextView) m_view.findViewById(R.id.txt_money_v)).setText( ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(fmoney_v),getContext())) );

                                ((TextView) m_view.findViewById(R.id.txt_money_b)).setTextSize(16);
                                ((TextView) m_view.findViewById(R.id.txt_money_v)).setTextSize(16);

                                // The charts are built again from filter_S, so the pager follows
                                // the filter as well as the list.
                                View[] view_list = configCharts(app,m_view,filter_S);
                                chartAdopter = new AdopterChart(view_list);
                                ((ViewPager) m_view.findViewById(R.id.pagerPie)).setAdapter(chartAdopter);
                            }
                        });
                    }
                    onFilter = true;
                } else {
                    // With no matching rows the adapter keeps its current rows, paging is enabled
                    // again and a snackbar reports that nothing was found.
                    onFilter = false;
                    ncUtils.mySnackBar(m_view,activity.getString(R.string.filter_not_fount));
                }
            }
        });
    }


    /**
     * The pager adapter. It is replaced each time configCharts runs through loadViewDataByFilter
     * or changeViewByFilter.
     */
    AdopterChart chartAdopter=null;
    /**
     * The filter sums kept in rial, so a view rebuilt during filtering can show them again.
     */
    long money_bSUM=0;
    long money_vSUM=0;

    /**
     * Fetches the next 50 rows at offset load_index + 50, because onCreateView already holds rows
     * 0 to 49. With load_index at 0 the fetch starts at 50, and after one append it starts at 100.
     */
    private Runnable loadMoreListItems = new Runnable() {

        @Override
        public void run() {

            // loading is set on the UI thread before this starts, so no two pages load at once.
            if(!onFilter) {
                // loading is reset in returnRes on the UI thread. A page that comes back empty
                // leaves it set, and no further page loads start for this fragment.

                new_trans_list = acc.getTransList(AnalyzaAPP.getAppMAn(getContext()), load_index + 50, 50);
                if (new_trans_list!= null && new_trans_list.size() > 0) {
                    getActivity().runOnUiThread(returnRes);
                }
            } else loading = false;
        }
    };
    /**
     * Runs on the UI thread and acts only while loading is still true. It appends the fetched rows
     * under the lock, moves load_index forward by a full page and releases the handoff list.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {

            if(loading == true) {
                if(new_trans_list!= null) {
                    synchronized (tr_adopter_lock) {
                        tr_adopter.Add2List(new_trans_list);
                        tr_adopter.notifyDataSetChanged();
                    }
                    load_index += 50;
                    new_trans_list = null;
                }
                loading = false;
            }

        }
    };






    /**
     * The filter rows from page7, or null when no filter is active. The chart builders read row 3
     * as a from/to date pair and put their own values into rows 0 and 2.
     */
    String[][] filter_S=null;
    /**
     * Slot 0 holds the code of the current view and slot 1 the code captured when the filter page
     * opened. The filter is applied only when the two differ.
     */
    String[] view_code = new String[]{"",""};

    /**
     * There are three outcomes. A new view with a pending filter is filtered. With no filter, the
     * unfiltered charts are built. With a filter but matching codes, nothing happens, which is the
     * case for page7's callback before the view is rebuilt.
     */
    private void loadViewDataByFilter(AppMAn app){
        if (!view_code[0].equals(view_code[1]) && filter_S!=null ) {
            changeViewByFilter(app);
        } else if (filter_S==null  ) {
            View[] view_list = configCharts(app,m_view,null);
            chartAdopter = new AdopterChart(view_list);
            ((ViewPager) m_view.findViewById(R.id.pagerPie)).setAdapter(chartAdopter);
        }
    }



    /**
     * Returns the chart pages for the pager, or null when none has data, in which case the whole
     * chart area is hidden. The cash chart is built only when both pie charts report no data.
     * create_PieChartB and create_PieChartV set rows 0 and 2 on their own copy of the passed
     * filter, so the cash chart and later uses of filter_S keep the user's type row.
     */
    private View[] configCharts(AppMAn app,View v,String[][] tF){
        int pc1 = create_PieChartB(app, v, tF);
        int pc2 = create_PieChartV(app, v, tF);
        // All three chart pages are hidden first, and only those with data are shown again below.
        v.findViewById(R.id.lay_piePageB).setVisibility(View.GONE);
        v.findViewById(R.id.lay_piePageV).setVisibility(View.GONE);
        v.findViewById(R.id.lay_piePageCash).setVisibility(View.GONE);
        v.findViewById(R.id.lay_pieChart).setVisibility(View.VISIBLE);
        View[] views;
        ArrayList<Integer> view_list = new ArrayList<>();
        // The cash chart is only a fallback for when neither pie chart reports data.
        if(pc1 == 0 && pc2==0){
            int pc3 = create_PieChartCash(app, v, tF);
            if(pc3 == 0) {
                v.findViewById(R.id.lay_pieChart).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.lay_piePageCash).setVisibility(View.VISIBLE);
                view_list.add(R.id.lay_piePageCash);
            }
        }
        else {
            if (pc1 == 1) {
                v.findViewById(R.id.lay_piePageB).setVisibility(View.VISIBLE);
                view_list.add(R.id.lay_piePageB);
            }
            if (pc2 == 1) {
                v.findViewById(R.id.lay_piePageV).setVisibility(View.VISIBLE);
                view_list.add(R.id.lay_piePageV);
            }
        }
        // The pages keep the order B and then V, which is the order they appear in the pager.
        if(view_list.size()>0) {
            views = new View[view_list.size()];
            for (int i = 0; i < view_list.size(); i++) {
                views[i] = v.findViewById(view_list.get(i));
            }
        }
        else {
            views=null;
        }
        return views;
    }


    /**
     * With a filter of at least five rows, the dates come from row 3, and a null row 0 is filled
     * with this account in the passed array itself. Otherwise a five-row filter covers this
     * account from 30 days before the current date up to that date.
     */
    private int create_PieChartCash(AppMAn app,View v,String[][] t_filter) {
        String pre_date,curr_date;
        if(t_filter!=null && t_filter.length>=5) {
            pre_date = ncUtils.cleanDate(t_filter[3][0]);
            curr_date = ncUtils.cleanDate(t_filter[3][1]);
            if(t_filter[0]==null) t_filter[0] = new String[]{this.acc.ncid};
        }else {
            curr_date = ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString());
            pre_date = ncUtils.cleanDate( reportUtils.getPreviousDate(curr_date,30)  );
            t_filter = new String[][]{new String[]{this.acc.ncid},null,null,new String[]{pre_date,curr_date},null};
        }

        ArrayList<TransItem> new_list =   acc.getTransList(app,0,-1,t_filter);
        if(new_list!=null && new_list.size()>0) {
            CombinedChart c_chart = (CombinedChart) v.findViewById(R.id.chart_comb);
            reportUtils.setupCashChart(v.getContext(), c_chart, new_list,pre_date,curr_date);

            // The no-data text, colour and Vazir font are set once the chart has been set up with
            // the rows.
            c_chart.setNoDataTextColor(reportUtils.getColorWrapper(v.getContext(), R.color.colorFontDark));
            c_chart.setNoDataText(getString(R.string.ReportChartNoDataText) );
            c_chart.setNoDataTextTypeface(Typeface.createFromAsset(v.getContext().getAssets(), getString(R.string.VazirFontResourcePath)));
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * Passes 1 to setupPieChart for the unfiltered view and 3 for a filter. clone copies only the
     * outer array, so assigning rows 0 and 2 leaves the caller's row arrays untouched.
     */
    private int create_PieChartB(AppMAn app,View v,String[][] t_filter) {
        int type=3;
        if(t_filter==null) type=1;
        String pre_date,curr_date;
        if(t_filter!=null && t_filter.length>=5) {
            pre_date = ncUtils.cleanDate(t_filter[3][0]);
            curr_date = ncUtils.cleanDate(t_filter[3][1]);
            t_filter = t_filter.clone();
            if(t_filter[0]==null) t_filter[0] = new String[]{this.acc.ncid};
            t_filter[2]= new String[]{"1","0"} ;
        } else {
            curr_date = ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString());
            pre_date = ncUtils.cleanDate( reportUtils.getPreviousDate(curr_date,30)  );
            t_filter = new String[][]{new String[]{this.acc.ncid},null,new String[]{"1","0"},new String[]{pre_date,curr_date},null};
        }

        // Returns 1 only when the rows exist and pieChartGeneratorBardasht_parent(5) gives more
        // than two tag rows. Two tag rows, for example, yield 0 and the chart is left unset.
        ArrayList<TransItem> new_list =   acc.getTransList(app,0,-1,t_filter);
        if(new_list!=null && new_list.size()>0) {
            ReportGenerator report = new ReportGenerator(getActivity(), new_list,  pre_date, curr_date);
            ArrayList<String[]> tags4pieChart =report.pieChartGeneratorBardasht_parent(5);

            if(tags4pieChart!=null && tags4pieChart.size()>2) {
                PieChart pie_c = (PieChart) v.findViewById(R.id.pieChartB);
                reportUtils.setupPieChart(v.getContext(),pie_c,tags4pieChart,type);
            } else return 0;
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * Mirrors create_PieChartB, with row 2 set to {"0","1"}, pieChartV,
     * pieChartGeneratorVariz_parent and the types 2 or 4.
     */
    private int create_PieChartV(AppMAn app,View v,String[][] t_filter) {
        int type=4;
        if(t_filter==null) type=2;


        String pre_date,curr_date;
        if(t_filter!=null && t_filter.length>=5) {
            pre_date = ncUtils.cleanDate(t_filter[3][0]);
            curr_date = ncUtils.cleanDate(t_filter[3][1]);
            t_filter = t_filter.clone();
            if(t_filter[0]==null) t_filter[0] = new String[]{this.acc.ncid};
            t_filter[2]= new String[]{"0","1"} ;
        } else {
            curr_date = ncUtils.cleanDate(ncUtils.getCurrentDateShamsiString());
            pre_date = ncUtils.cleanDate( reportUtils.getPreviousDate(curr_date,30)  );
            t_filter = new String[][]{new String[]{this.acc.ncid},null,new String[]{"0","1"},new String[]{pre_date,curr_date},null};
        }

        ArrayList<TransItem> new_list =   acc.getTransList(app,0,-1,t_filter);


        if(new_list!=null && new_list.size()>0) {
            ReportGenerator report = new ReportGenerator(getActivity(), new_list,  pre_date, curr_date);
            ArrayList<String[]> tags4pieChart =report.pieChartGeneratorVariz_parent(5);
            if(tags4pieChart!=null && tags4pieChart.size()>2) {
                PieChart pie_c = (PieChart) v.findViewById(R.id.pieChartV);
                reportUtils.setupPieChart(v.getContext(),pie_c,tags4pieChart,type);
            } else return 0;
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * The header balance as a toman string. It is set when the adapter is built and after a manual
     * add with cash, and the "manacc" dialog prefill reads it.
     */
    private String money_c;



    /**
     * The name sent with the screen-view hit in onCreate.
     */
    String screenName = "FragmentPage 2";
    private Tracker mTracker;

    public void onButtonPressed(Uri uri) {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
