/*
 * Builds the settings screen for one bank account, chosen by its ncid, and saves a renamed account
 * when the user submits. The factory method finds the account in the app manager's active list and
 * keeps it, its ncid and a result callback in fields. onCreateView fills the view only when a bank
 * logo exists, and then wires the rename dialog, account merging, sharing and shared-user removal.
 * The rename stays in selected_name until the save button writes it to the database, reports "1"
 * or "0" to the caller's callback and leaves the page.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.AccSelection;
import co.belrotro.analyza.app.Dialog.InputOneTextWithTitleDialog;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.items.ItemUser_bar;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.UserItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackA;
import co.belrotro.nlengine.BankInfo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link page3#newInstance} factory method to
 * create an instance of this fragment.
 */
public class page3 extends Fragment {

    /**
     * Argument key declared for this fragment; newInstance puts nothing into the Bundle, so the
     * account data lives only in the fields below.
     */
    private static final String ARG_PARAM1 = "acc_id";
    private OnFragmentInteractionListener mListener;
    /**
     * Account shown and edited here, resolved once in newInstance and looked up again after a new
     * share is added.
     */
    private AccItem acc;
    private fCallback fcallback;
    /**
     * ncid of the shown account, kept so the account can be found again in a refreshed list; "-1"
     * until newInstance sets it.
     */
    private String acc_ncid = "-1";
    /**
     * Set only by a save that carries an edited name; the save button turns it into "1" or "0" for
     * fcallback.
     */
    private boolean changed = false;



    /**
     * Linear search that returns the first account whose ncid equals acc_ncid, or null when none
     * matches. The list must not be null, and each item's ncid is compared with equals, so every
     * item needs a non-null ncid.
     */
    public AccItem getAccByNCID(ArrayList<AccItem> acc_list, String acc_ncid){
        for (int i=0; i < acc_list.size(); i++){
            if (acc_list.get(i).ncid.equals(acc_ncid)){
                return acc_list.get(i);
            }
        }
        return null;
    }



    public page3() {
        // Required empty public constructor
    }

    /**
     * Resolves the account from the active list of the application's manager, using the activity
     * only to reach the application context. A missing ncid leaves acc null, and onCreateView
     * reads acc without a null check. The callback receives "1" or "0" when the user saves.
     */
    public static page3 newInstance(Activity act,String acc_ncid, fCallback fcall) {
        page3 fragment = new page3();
        Bundle args = new Bundle();

        fragment.acc_ncid = acc_ncid;
        ArrayList<AccItem> acc_list = AnalyzaAPP.getAppMAn(act.getApplicationContext()).getActiveAccList();
        fragment.acc = fragment.getAccByNCID(acc_list,acc_ncid);

        fragment.fcallback = fcall;
        fragment.setArguments(args);
        return fragment;
    }

    private Tracker mTracker;
    String screenName= "FragmentPage 3 - BankAccSetting";

    /**
     * Sends one screen-view hit with the fixed screenName each time the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Marker value meaning the name was not edited
    private String selected_name = "retedfgdgert234242ffdg43ertergdfg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_page3, container, false);


        // Applies font variant 1 to the five labels and to button3.
        ncUtils.setUpFont(v,1,new int[]{
                        R.id.textView13,R.id.textView14,R.id.textView15,R.id.textView16,R.id.textView17
                },
                new int[]{R.id.button3},null);

        // Applies font variant 2 to the account number text and to the name and save buttons.
        ncUtils.setUpFont(v,2,new int[]{
                        R.id.txt_acc_num
                },
                new int[]{R.id.btn_accname,
                        R.id.btn_save,},null);

        final AppMAn app = AnalyzaAPP.getAppMAn(getContext());

        // Hides the account number row for numbers that are longer than six characters and start
        // with "manacc". For example, "manacc12" is hidden, while a bare "manacc" has length 6,
        // fails the length test and stays visible.
        if (acc.acc_num.length() > 6 && acc.acc_num.substring(0,6).equals("manacc")){
            v.findViewById(R.id.lay_acc_num).setVisibility(View.INVISIBLE);

        } else{
            v.findViewById(R.id.lay_acc_num).setVisibility(View.VISIBLE);
        }


        ((TextView)v.findViewById(R.id.txt_acc_num)).setText(acc.acc_num);

        // All of the setup below depends on the bank having a logo. Without one, no listener is
        // wired and onCreateView returns null.
        Bitmap bLogo = BankInfo.getImage(v.getContext(),acc.bankID);


        if (bLogo!=null){
            ((ImageView)v.findViewById(R.id.img_bank_logo)).setImageBitmap(bLogo);

            // An empty name leaves the button with its layout text. Any other name is shown
            // through ncUtils.AccPersianAdd.
            if (!acc.name.equals("")){
                ((Button)v.findViewById(R.id.btn_accname)).setText(ncUtils.AccPersianAdd(getContext(),acc.name));
            }




            // Final copy of the root view for the listeners, whose own parameter v hides the outer
            // variable.
            final View rootView = v;
            v.findViewById(R.id.btn_accname).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Bank Account")
                            .setAction("Name Button Pressed")
                            .build());

                    // Opens the text dialog pre-filled with the current name. Its answer only
                    // updates selected_name and the button label, and acc.name changes only when
                    // the user saves.
                    InputOneTextWithTitleDialog.newInstance(
                            getString(R.string.acc_persian_name),
                            "",
                            acc.name,
                    new fCallback() {
                        @Override
                        public void Return(String tx) {

                            // Removes every occurrence of the literal prefix with its trailing
                            // space, so the saved name never contains it.
                            if (tx.contains("حساب ")){
                                tx = tx.replace("حساب ","");
                            }
                            // An empty answer is stored as "", which differs from the marker, so
                            // saving then writes an empty name. The button shows the acc_name_null
                            // text.
                            if (tx.equals("")){
                                selected_name = "";
                                ((Button) rootView.findViewById(R.id.btn_accname)).setText(getString(R.string.acc_name_null));
                            } else {
                                selected_name = tx;
                                ((Button) rootView.findViewById(R.id.btn_accname)).setText(ncUtils.AccPersianAdd(getContext(), tx));
                            }


                        }

                        @Override
                        public void Return(View v, String txx) {

                        }
                    }
                    ).show(getFragmentManager(),"InputTextDialog");




                }
            });


            // Shared by every user row in the owner view. Rows report through Return(View, String)
            // with a command string, and a delete request looks like "delS" followed by the user
            // id.
            final fCallback del_callback = new fCallback() {
                @Override
                public void Return(String tx) {

                }

                @Override
                public void Return(View v, String txx) {
                    // Accepts only strings longer than four characters that start with "delS". For
                    // example, "delS42" passes "42" to the server, while a bare "delS" is ignored.
                    if (txx.length() > 4 && txx.substring(0,4).equals("delS")) {

                        ((LinearLayout)rootView.findViewById(R.id.lay_scView2)).removeView(v);
                        ncUtils.mySnackBar(rootView,getString(R.string.remove_share_loading));

                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Bank Account")
                                .setAction("Deleting Shared Account In Progress")
                                .build());

                        // The account's nsid is parsed as an int, so it must be numeric. A reply
                        // of exactly "1" counts as success and refreshes the account list, and any
                        // other reply counts as failure.
                        app.ShareAccRemove(Integer.valueOf(acc.nsid), txx.substring(4), new fCallback() {
                            @Override
                            public void Return(String tx) {
                                if (tx.equals("1")){
                                    app.configAccList();
                                    ncUtils.mySnackBar(rootView,getString(R.string.remove_share_successfully));

                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Bank Account")
                                            .setAction("Deleting Shared Account Done Successfully")
                                            .build());
                                } else{
                                    ncUtils.mySnackBar(rootView,getString(R.string.remove_share_failed));

                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Bank Account")
                                            .setAction("Deleting Shared Account Failed!")
                                            .build());
                                }
                            }

                            @Override
                            public void Return(View v, String txx) {

                            }
                        });

                    }            }
            };

            FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab_share);



            // When connected to the server and the account has no shared users, asks the manager
            // to reload the account list and the current user. The checks below still read the acc
            // object held here.
            if (app.serverJoint() && (acc.shared_users==null || acc.shared_users.size() == 0)){
                app.configAccList();
                app.setupMe();

            }

            if (acc.shared_users!=null && acc.shared_users.size() > 0){




                v.findViewById(R.id.lay_share).setVisibility(View.VISIBLE);
                v.findViewById(R.id.lay_divider2).setVisibility(View.VISIBLE);
                // The current user owns the account when the first shared user matches both ncid
                // and nsid. Owners get the merge section, the share button and deletable rows,
                // while other users get read-only rows.
                if (acc.shared_users.get(0).ncid.equals(app.getMe().ncid)
                        && acc.shared_users.get(0).nsid.equals(app.getMe().nsid)) {

                    // Shows the "none" merge panel when the account has no child accounts, and the
                    // "placed" panel otherwise.
                    if (acc.child_acc==null || acc.child_acc.size() == 0) {
                        v.findViewById(R.id.lay_merge_none).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.lay_merge_placed).setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.lay_merge_none).setVisibility(View.GONE);
                        v.findViewById(R.id.lay_merge_placed).setVisibility(View.VISIBLE);
                    }

                    v.findViewById(R.id.btn_merge).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Bank Account")
                                    .setAction("Merge Account Button Pressed")
                                    .build());

                            ArrayList<AccItem> acc_list = app.getActiveAccList();

                            // Lists every active account at the time of the click. The chosen one
                            // is merged under this account by passing its ncid, then this
                            // account's ncid, both as ints.
                            AccSelection.newInstance(acc_list,
                                    getString(R.string.acc_merger_dialog_title),
                                    new fCallback() {
                                        @Override
                                        public void Return(String tx) {
                                            // tx is the chosen row's index: that account goes under this one
                                            app.MergeAcc(Integer.valueOf(acc_list.get(Integer.valueOf(tx)).ncid), Integer.valueOf(acc.ncid));
                                        }

                                        @Override
                                        public void Return(View v, String txx) {

                                        }
                                    }

                            ).show(getFragmentManager(),"");


                        }
                    });

                    // Opens page6 with the account's numeric nsid. When page6 returns a non-null
                    // array, elements 0 to 5 fill the new UserItem, so the array needs at least
                    // six entries. The account is looked up again by acc_ncid before the new row
                    // is added with del_callback.
                    fab.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {



                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Bank Account")
                                            .setAction("Share Account Button Pressed")
                                            .build());


                                    ((MainPage) getActivity()).setPage(
                                            page6.newInstance(
                                                    app,
                                                    Integer.valueOf(acc.nsid),
                                                    new fCallbackA() {
                                                        @Override
                                                        public void Return(String[] tx) {
                                                            if (tx != null){
                                                                acc = getAccByNCID(app.getActiveAccList(),acc_ncid);
                                                                UserItem new_user = new UserItem(
                                                                        "",
                                                                        tx[0],
                                                                        tx[1],
                                                                        tx[2],
                                                                        tx[3],
                                                                        tx[4],
                                                                        "","","",
                                                                        tx[5]);

                                                                View uV = new ItemUser_bar(getContext(),
                                                                        new_user,
                                                                        app.getMe(),
                                                                        del_callback
                                                                        ).getLayout();
                                                                ((LinearLayout) rootView.findViewById(R.id.lay_scView2)).addView(uV);
                                                            }
                                                        }
                                                    }
                                            ));


                                }
                            }
                    );

                    // The share button is visible only in the owner branch; both other branches
                    // hide it.
                    fab.setVisibility(View.VISIBLE);

                    // Adds one row per shared user in list order. Users whose first name is
                    // shorter than three characters also start a download, but the row is built
                    // right away from the data held now.
                    for (int i=0; i < acc.shared_users.size();i++){

                        // The download callback ignores its result, so an existing row is not
                        // refreshed by this code.
                        if (acc.shared_users.get(i).fname.length() < 3){
                            app.DownloadUser(acc.shared_users.get(i).nsid, new fCallback() {
                                @Override
                                public void Return(String tx) {

                                }

                                @Override
                                public void Return(View v, String txx) {

                                }
                            } );
                        }

                        View uV = new ItemUser_bar(getContext(),acc.shared_users.get(i), app.getMe(),      del_callback
                        ).getLayout();
                        ((LinearLayout)v.findViewById(R.id.lay_scView2)).addView(uV);
                    }
                } else{
                    fab.setVisibility(View.GONE);

                    // Users who do not own the account cannot merge, so the merge section and its
                    // divider are hidden.
                    v.findViewById(R.id.lay_merge).setVisibility(View.GONE);
                    v.findViewById(R.id.lay_divider1).setVisibility(View.GONE);

                    for (int i=0; i < acc.shared_users.size();i++){

                        if (acc.shared_users.get(i).fname.length() < 3){
                            app.DownloadUser(acc.shared_users.get(i).nsid, new fCallback() {
                                @Override
                                public void Return(String tx) {

                                }

                                @Override
                                public void Return(View v, String txx) {

                                }
                            } );
                        }

                        // Passing null for both the current user and the callback makes these rows
                        // read-only from this page: no delete request can reach del_callback.
                        View uV = new ItemUser_bar(getContext(),acc.shared_users.get(i),
                                null, null).getLayout();
                        ((LinearLayout)v.findViewById(R.id.lay_scView2)).addView(uV);
                    }

                }
                // With at least one shared user, the shared list replaces the "none" panel and the
                // not-logged-in panel is hidden.
                v.findViewById(R.id.lay_share_none).setVisibility(View.GONE);
                v.findViewById(R.id.lay_share_placed).setVisibility(View.VISIBLE);
                v.findViewById(R.id.lay_notlogedin).setVisibility(View.GONE);
            } else{
                // With no shared users, the share, merge and divider sections are hidden and the
                // not-logged-in panel is shown.
                fab.setVisibility(View.GONE);

                v.findViewById(R.id.lay_merge).setVisibility(View.GONE);
                v.findViewById(R.id.lay_divider1).setVisibility(View.GONE);
                v.findViewById(R.id.lay_share).setVisibility(View.GONE);
                v.findViewById(R.id.lay_notlogedin).setVisibility(View.VISIBLE);
            }

            // Hands off to the activity's account flow. The cast requires the host activity to be
            // a MainPage.
            v.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MainPage) getActivity()).gotUserASccount();
                }
            });

            v.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Bank Account")
                            .setAction("Submit Button Pressed")
                            .build());

                    // Writes to the database only when the name was edited, which means
                    // selected_name no longer holds the marker. Both the in-memory account and its
                    // stored row are updated.
                    if (!selected_name.equals("retedfgdgert234242ffdg43ertergdfg")){
                        acc.name = selected_name;
                        changed = true;
                        setAccName(acc.ncid,selected_name);
                    }

                    // Reports "1" only when this save wrote a name, and reports "0" otherwise.
                    if (fcallback != null){
                        fcallback.Return( changed ? "1": "0");
                    }
                    // Reloads the manager's data, then leaves the page, after the caller has been
                    // told the result.
                    AnalyzaAPP.getAppMAn(getContext()).loadSyncdesk();
                    getActivity().onBackPressed();
                }
            });
        } else {
            // No bank logo: no view is shown
            v = null;
        }
        return v;
    }


    /**
     * Creates the database's inner AccountDB helper and stores the name under the account's ncid,
     * which must be numeric. The other arguments are passed as empty strings and -1.
     */
    private void setAccName(String ncid, String name){
        DataStore.AccountDB acc_db = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new AccountDB();
        acc_db.setAccNC(Integer.valueOf(ncid),"","",name,"","","",-1);
    }



    /**
     * Returns the index of the first element equal to id, or -1 when no element matches or the
     * list is empty.
     */
    public int getIndex(ArrayList<String> arr, String id){
        for (int i=0; i < arr.size();i++){
            if (arr.get(i).equals(id)){
                return i;
            }
        }
        return -1;
    }


    /**
     * Forwards the uri only when a listener has been set; otherwise it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Callback that a host can implement to receive a uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
