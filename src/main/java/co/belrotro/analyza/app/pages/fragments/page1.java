/*
 * Shows the user's active bank account cards under a date header, plus buttons for account
 * settings, the user page and app settings, with badge and date actions that depend on premium
 * status. onCreateView inflates the layout and fills it through CreateMainPage, which any later
 * refresh calls again on the same root view. Each build records the shown account and transaction
 * ids in datachange_track_list. When the signed-in id is long enough, a sync handler is registered
 * with the app manager and compares incoming change sets against those ids, calling refreshView
 * only when something shown is affected. refreshView reloads the account list on a background
 * worker and rebuilds on the UI thread, and onDestroy unregisters the handler.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.AccSelection;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Helper.AdopterAccCart;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.PrmSbscPurchase;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.fCallbackA;
import co.belrotro.analyza.app.structures.fCallbackAA;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Main page fragment showing the active bank account cards.
 * Use the {@link page1#newInstance} factory method to
 * create an instance of this fragment.
 */
public class page1 extends Fragment {
    /**
     * Root view from onCreateView; refreshView, rerenderMainPage and onResume rebuild into it and
     * check it for null first.
     */
    private View v_main = null;
    private OnFragmentInteractionListener mListener;

    //for tracking internally
    private Tracker mTracker;
    /**
     * Created once per fragment instance in onCreateView, added to the app manager there, and
     * removed again in onDestroy.
     */
    fCallbackAA syncHandler = null;
    final String screenName="FragmentPage 1";
    /**
     * Set by each CreateMainPage call: 1 when isPremium returns "0", 2 otherwise, and 0 until the
     * first build; onResume reads it to spot a change from the value-1 state.
     */
    private int prm_state = 0; //0 no-user 1 silver 2 gold

    /**
     * Three id lists filled by add2trackChange: index 0 user ids, 1 account ids, 2 transaction
     * ids; the sync handler reads indexes 1 and 2 and clears the whole list when a change set
     * touches nothing tracked.
     */
    private ArrayList<ArrayList<String>> datachange_track_list = new ArrayList<ArrayList<String>>();

    public page1() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     */
    public static page1 newInstance() {
        page1 fragment = new page1();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        // One screen-view hit per fragment creation; the settings click later reuses this tracker
        // with a different screen name.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The sync handler registered by this fragment goes with it, so the app manager keeps no
     * destroyed page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyzaAPP.getAppMAn(getContext()).removeSyncChangeHandler(syncHandler);
    }

    private void refreshView(){
        // The account list is reloaded off the UI thread, then the view is rebuilt on it. The
        // getActivity checks skip the work once the fragment is detached.
        ncUtils.executeOnBackground("nworker_ArefreshView", new Runnable() {
            @Override
            public void run() {
                final FragmentActivity activity = getActivity();
                if(activity!=null) {
                    //reload acclist
                    AnalyzaAPP.getAppMAn(activity).configAccList();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment can detach between posting and running this Runnable,
                            // so the activity is checked again on the UI thread.
                            if (v_main != null && getActivity() != null) {
                                CreateMainPage(v_main);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds each given id to its own list unless it is already there, so each list holds no
     * duplicates. When the list has fewer than three entries, as on first use or after the sync
     * handler cleared it, it is first rebuilt as three empty lists. Example: on an empty list,
     * add2trackChange("", "12", "") yields [[], ["12"], []]; a second identical call leaves it
     * unchanged.
     */
    private void add2trackChange(String us_id,String acc_id,String tr_id){
        if(datachange_track_list.size() <3){
            datachange_track_list.clear();
            //init
            datachange_track_list.add(new ArrayList<String>()) ;
            datachange_track_list.add(new ArrayList<String>()) ;
            datachange_track_list.add(new ArrayList<String>()) ;
        }
        boolean is_exist;
        // An empty string or "-1" means no id for that slot, which lets callers fill only one slot
        // and pass "" for the others.
        if(!us_id.equals("") && !us_id.equals("-1")){
            is_exist = false;
            for(int i=0; i<datachange_track_list.get(0).size();i++){
                if(datachange_track_list.get(0).get(i).equals(us_id)){
                    is_exist = true;
                    break;
                }
            }
            if(!is_exist){
                datachange_track_list.get(0).add(us_id);
            }
        }if(!acc_id.equals("") && !acc_id.equals("-1")){
            is_exist = false;
            for(int i=0; i<datachange_track_list.get(1).size();i++){
                if(datachange_track_list.get(1).get(i).equals(acc_id)){
                    is_exist = true;
                    break;
                }
            }
            if(!is_exist){
                datachange_track_list.get(1).add(acc_id);
            }
        }if(!tr_id.equals("") && !tr_id.equals("-1")){
            is_exist = false;
            for(int i=0; i<datachange_track_list.get(2).size();i++){
                if(datachange_track_list.get(2).get(i).equals(tr_id)){
                    is_exist = true;
                    break;
                }
            }
            if(!is_exist){
                datachange_track_list.get(2).add(tr_id);
            }
        }
    }

    /**
     * Rebuilds the current view on the UI thread without reloading the account list first, unlike
     * refreshView.
     */
    public void rerenderMainPage(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (v_main != null) {
                    CreateMainPage(v_main);
                }
            }
        });
    }

    /**
     * Fills the given view and returns that same view. It runs on every refresh, so each call sets
     * a fresh adapter and re-sets every click listener, replacing those from the previous build.
     */
    private View CreateMainPage(final View view){
        ncUtils.setUpFont(view,1,new int[]{
                R.id.textView1,
                R.id.textView2,
                R.id.textViewNoSmsFound1,
                R.id.textViewNoSmsFound2,
        },new int[]{
                R.id.button
        },null);

        //show account cards
        final ArrayList<AccItem> acc_list = AnalyzaAPP.getAppMAn(getContext()).getActiveAccList();
        // A null or empty list shows the lay_smsnull placeholder instead of the card area.
        if(acc_list != null && acc_list.size() > 0) {
            view.findViewById(R.id.lay_carts).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lay_smsnull).setVisibility(View.GONE);

            // The button opens page5 with the whole list, so it is shown only when there are at
            // least two accounts.
            if(acc_list.size() > 1){
                view.findViewById(R.id.button).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.button).setVisibility(View.GONE);
            }

            //add new adopter
            AdopterAccCart adopterAccCart = new AdopterAccCart(getActivity(), page1.this, acc_list);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            //config list
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adopterAccCart);

            //add list items to trackchange list
            for (int i = 0; i < acc_list.size(); i++) {
                add2trackChange("", acc_list.get(i).nsid, "");
            }
            ArrayList<ArrayList<TransItem>> transaction_list = adopterAccCart.transaction_list;
            if (transaction_list != null)
                for (int k1 = 0; k1 < transaction_list.size(); k1++) {
                    for (int k2 = 0; k2 < transaction_list.get(k1).size(); k2++) {
                        add2trackChange("", "", transaction_list.get(k1).get(k2).nsid);
                    }
                }
            //EO  track

            //show current date shamsi
            int CyD[] = ncUtils.getCurrentDateShamsi();
            String c_date = String.valueOf(CyD[2]) + " " + ncUtils.persianMonth(getContext(),CyD[1]) + " " + String.valueOf(CyD[0]).substring(2);
            String c_day = ncUtils.dayOFweek(CyD);
            ((TextView)view.findViewById(R.id.textView2)).setText(c_date);
            ((TextView)view.findViewById(R.id.textView1)).setText(c_day);

            // The listener captures acc_list from this build, so page5 gets the list as it was
            // when the view was last rebuilt.
            view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainPage)getActivity()).setPage(page5.newInstance(acc_list));
                }
            });
        }else{
            view.findViewById(R.id.lay_carts).setVisibility(View.GONE);
            view.findViewById(R.id.lay_smsnull).setVisibility(View.VISIBLE);
        }

        //config btn clicks based on premium
        //setting acc view
        view.findViewById(R.id.lay_page1_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send tracker event
                mTracker.setScreenName("Bank Accounts View Setting On Page 1");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                //get all acc_list
                final ArrayList<AccItem> accListAll = AnalyzaAPP.getAppMAn(getContext()).getAllAccList();
                AccSelection.newInstance(accListAll, "حساب های فعال", new fCallbackA() {
                    @Override
                    public void Return(String[] s) {
                        //if s null
                        //s size equal to list size
                        //s size equal to 1 == all
                        if(s != null && (s.length == accListAll.size() || s.length == 1)){
                            if(s.length == 1 && s[0].equals("all")){
                                //all selected
                                ncUtils.executeOnBackground("nworker_ArefreshView0", new Runnable() {
                                    @Override
                                    public void run() {
                                        if(getActivity()!=null){
                                            ((MainPage)getActivity()).refreshMainViewAll();
                                        }
                                    }
                                });
                                refreshView();
                            }else if(s.length == accListAll.size()){
                                //set each acc to respecive state
                                //refresh only if anything changed
                                DataStore.AccountDB aDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new AccountDB();
                                boolean change_flag = false;
                                for(int i=0; i<accListAll.size(); i++){
                                    if(accListAll.get(i).acc_activation != Integer.valueOf(s[i])){
                                        change_flag = true;
                                        aDb.setAccNCwithoutSCode(
                                                Integer.valueOf(accListAll.get(i).ncid),
                                                "","","","","","",Integer.valueOf(s[i]));
                                    }
                                }
                                if(change_flag){
                                    ncUtils.executeOnBackground("nworker_ArefreshView0", new Runnable() {
                                        @Override
                                        public void run() {
                                            if(getActivity()!=null){
                                                ((MainPage)getActivity()).refreshMainViewAll();
                                            }
                                        }
                                    });
                                    refreshView();
                                }
                            }
                        }else if(s!=null && s.length != accListAll.size()){
                            ncUtils.executeOnBackground("nworker_ArefreshView0", new Runnable() {
                                @Override
                                public void run() {
                                    if(getActivity()!=null){
                                        ((MainPage)getActivity()).refreshMainViewAll();
                                    }
                                }
                            });
                            refreshView();
                        }
                    }
                }).show(getFragmentManager(),"");
            }
        });
        //setting user view
        view.findViewById(R.id.lay_page1_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPage) getActivity()).setPage(pageUser.newInstance());
            }
        });
        view.findViewById(R.id.lay_page1_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open the page setting
                ((MainPage)getActivity()).setPage(pageSetting.newInstance());
            }
        });

        //set premium badge lay and date lay
        if(AnalyzaAPP.getAppMAn(getContext()).getPremiumMAn().isPremium().equals("0")) {
            ((ImageView)view.findViewById(R.id.imageView7)).setImageResource(R.drawable.analyza_logo_silver);
            //on badge click --> purchase dialog
            view.findViewById(R.id.lay_premium_badge_page_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), PrmSbscPurchase.class);
                    HintInfoDialog.newInstance(
                            getString(R.string.AdopterTrAOutOfRestrictMessageTitleText),
                            getString(R.string.freemiumAccDialogFromPage1), i,
                            getString(R.string.AdopterTrAOutOfRestrictPrchsPrmiumButtonTitleText),
                            false)
                            .show(getFragmentManager(), "YouNeedToPurchaseDialog");
                }
            });
            view.findViewById(R.id.lay_date).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), PrmSbscPurchase.class);
                    HintInfoDialog.newInstance(
                            getString(R.string.AdopterTrAOutOfRestrictMessageTitleText),
                            getString(R.string.freemiumAccDialogFromPage1), i,
                            getString(R.string.AdopterTrAOutOfRestrictPrchsPrmiumButtonTitleText),
                            false)
                            .show(getFragmentManager(), "YouNeedToPurchaseDialog");
                }
            });
            // Remembering the silver state lets onResume rebuild as gold once isPremium stops
            // returning "0".
            prm_state = 1;
            view.findViewById(R.id.lay_premium_arc).setVisibility(View.GONE);
        }else{
            prm_state = 2;
            view.findViewById(R.id.lay_premium_arc).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.imageView7)).setImageResource(R.drawable.analyza_logo_gold);
            // On the gold layout, the badge and the date area both show the expiry date, read
            // again from isPremium at click time.
            view.findViewById(R.id.lay_premium_badge_page_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HintInfoDialog.newInstance(
                            "اشتراک طلایی!",
                            "اشتراک شما تا تاریخ "+ ncUtils.getDateShamsi(AnalyzaAPP.getAppMAn(getContext()).getPremiumMAn().isPremium())
                                    +" اعتبار دارد")
                            .show(getFragmentManager(), "ShowExpirationDateInfo");
                }
            });
            view.findViewById(R.id.lay_date).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HintInfoDialog.newInstance(
                            "اشتراک طلایی!",
                            "اشتراک شما تا تاریخ "+ ncUtils.getDateShamsi(AnalyzaAPP.getAppMAn(getContext()).getPremiumMAn().isPremium())
                                    +" اعتبار دارد")
                            .show(getFragmentManager(), "ShowExpirationDateInfo");
                }
            });
        }

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v_main = inflater.inflate(R.layout.fragment_page1, container, false);

        //create content
        v_main = CreateMainPage(v_main);

        //sync feat
        if(AnalyzaAPP.getAppMAn(getContext()).getMe().nsid.length() > 3) {
            //register sync callback handler
            if (syncHandler == null) {
                syncHandler = new fCallbackAA() {
                    // Holds this fragment so that isVisible can be checked; change sets arriving
                    // while the page is hidden are ignored.
                    Fragment injectFragment;

                    {
                        injectFragment = page1.this;
                    }

                    @Override
                    public void Return(String[][] s) {
                        //re-render the main ui
                        if (injectFragment.isVisible()) {
                            //re-render only data that has changed
                            if (s != null && s.length == 3) {
                                //check if is the same
                                if(datachange_track_list != null){
                                    if(datachange_track_list.size() == 3){
                                        boolean flat_needtochange;
                                        for(int k=1; k<3; k++){ //cause first array of trackchanges is user
                                            for(int i=0; i<s[k].length; i++){
                                                flat_needtochange = false;
                                                if(s[k][i].charAt(0) == 'a' || s[k][i].charAt(0) == 'w'){
                                                    flat_needtochange = true;
                                                }else if(s[k][i].charAt(0) == 'e'){
                                                    for(int j=0; j<datachange_track_list.get(k).size(); j++){
                                                        if(datachange_track_list.get(k).get(j).equals(s[k][i].substring(1))){
                                                            flat_needtochange = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if(flat_needtochange){
                                                    //refresh
                                                    refreshView();
                                                    // The first matching entry triggers one refresh and
                                                    // stops, leaving the tracked ids in place for the
                                                    // next change set.
                                                    return;
                                                }
                                            }
                                        }
                                        //clear track data because no change has happened
                                        datachange_track_list.clear();
                                    }
                                }
                            }else if (s != null && s.length == 1) {
                                // A single "prog_off" entry ends a sync run: the swipe spinner
                                // started by onRefresh is stopped and the page is reloaded.
                                if(s[0].length == 1 && s[0][0].equals("prog_off")) {
                                    //progsync
                                    SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) v_main.findViewById(R.id.swipeRefreshLayoutPage1);
                                    mSwipeRefreshLayout.setRefreshing(false);

                                    refreshView();
                                }
                            }

                        }

                    }
                };
            }
            AnalyzaAPP.getAppMAn(getContext()).addSyncChangeHandler(syncHandler);

            SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) v_main.findViewById(R.id.swipeRefreshLayoutPage1);
            // A swipe starts a sync through loadSyncdesk and reloads the page at once; the spinner
            // stays until the handler receives "prog_off".
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    //refresh
                    AnalyzaAPP.getAppMAn(getContext()).loadSyncdesk();
                    refreshView();

                    //analytic hit
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("MainPage")
                            .setAction("SwipeRefreshSync")
                            .build());
                }
            });
        }else{
            // Without a sync user there is nothing to pull, so the swipe gesture is turned off.
            v_main.findViewById(R.id.swipeRefreshLayoutPage1).setEnabled(false);
        }
        return v_main;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only when the last build showed the silver layout and isPremium now returns
        // something other than "0", so a user who gains premium sees the gold layout on return to
        // this page.
        if (v_main != null && prm_state == 1 && !AnalyzaAPP.getAppMAn(getContext()).getPremiumMAn().isPremium().equals("0")) {
            CreateMainPage(v_main);
        }
    }

    /**
     * Interaction callback from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
