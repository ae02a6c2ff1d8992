/*
 * Lets the user search for a person by email address or phone number and share the account
 * identified by AccNSID with a chosen result. The search box text is split into keywords, each
 * normalized through NLEngine, and the valid ones are passed to app.SearchPeople; every returned
 * row becomes a tappable user bar. Tapping a bar hides the result list, calls app.ShareAcc, and on
 * success stores the user locally, refreshes the app's account data, hands the row to
 * result_callback and leaves the screen. The LoadingButton drives the flow: a search starts only
 * from its idle state, and each outcome resets it to idle.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.items.ItemUser_bar;
import co.belrotro.analyza.app.structures.UserItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackA;
import co.belrotro.analyza.app.structures.fCallbackAA;
import co.belrotro.nlengine.NLEngine;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Fragment whose collaborators (app, AccNSID, result_callback) are only set through newInstance;
 * the public no-argument constructor leaves app null, and startSearch then reports no results.
 */
public class page6 extends Fragment {

    private Tracker mTracker;
    /**
     * Screen name reported to the analytics tracker once, in onCreate.
     */
    String screenName = "FragmentPage 5 - AccShare";

    private AppMAn app=null;
    LoadingButton loadingButton=null;
    /**
     * Receives the selected user's row after a successful share; may be null.
     */
    private fCallbackA result_callback=null;
    /**
     * Account passed to app.ShareAcc; -1 until newInstance sets it.
     */
    private int AccNSID=-1;

    private OnFragmentInteractionListener mListener;

    public page6() {
        // Required empty public constructor
    }

    /**
     * Stores the references directly in fields rather than in an arguments Bundle.
     */
    public static page6 newInstance(AppMAn _app, int _AccNSID, fCallbackA _result_callback) {
        page6 fragment = new page6();
        fragment.app=_app;
        fragment.AccNSID=_AccNSID;
        fragment.result_callback=_result_callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each creation of the fragment sends one screen-view hit under screenName.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


    /**
     * Turns raw search text into email or phone keywords and runs the search, always answering
     * through fcall: null when nothing usable is found, otherwise whatever app.SearchPeople
     * returns.
     */
    private void startSearch(String search, fCallbackAA fcall)
    {
        if(app==null) fcall.Return(null);
        else
        {
            // A space closes a keyword only once more than two characters have passed since the
            // last cut, so short words merge with the next one: "ab cd efgh" yields "ab cd" and
            // then "efgh".
            ArrayList<String> key_arr=new ArrayList<>();
            int last_index=0;
            for(int i=0;i<search.length();i++){
                if(last_index+2<i && search.charAt(i)==' '){
                    key_arr.add(search.substring(last_index,i));
                    last_index=i+1;
                }
            }
            // The trailing keyword is kept only if it has at least three characters.
            if(last_index< search.length()-2){
                key_arr.add(search.substring(last_index));
            }
            // Strips one leading and one trailing space and drops keywords shorter than three
            // characters; i is decremented after a removal so the shifted element is not skipped.
            // Example: "abc  def" splits into "abc" and " def", and the second becomes "def".
            for(int i=0;i<key_arr.size();i++){
                if(key_arr.get(i).charAt(0)==' ') key_arr.set(i,key_arr.get(i).substring(1));
                if(key_arr.get(i).charAt(key_arr.get(i).length()-1)==' ') key_arr.set(i,key_arr.get(i).substring(0,key_arr.get(i).length()-1));
                if(key_arr.get(i).length()<3) {key_arr.remove(i); i--;}
            }

            if(key_arr.size()>0) {
                String[] keywords=new String[key_arr.size()];
                for(int i=0;i<key_arr.size();i++) {
                    // Email is tried first; a result longer than four characters wins, otherwise
                    // the keyword is tried as a phone number, which must be at least twelve
                    // characters.
                    String email=NLEngine.getValidEmail(key_arr.get(i));
                    if(email.length()>4) {
                        keywords[i] = email;
                    }
                    else {
                        String tel=new NLEngine(getContext()).getValidPersonalTel(key_arr.get(i));
                        if(tel.length()>=12) keywords[i]=tel;
                    }
                }
                // Keywords that matched neither form stay null in the array and are filtered out
                // here.
                ArrayList<String> found=new ArrayList<>();
                for(String k:keywords) if(k!=null) found.add(k);
                if(found.size()>0) app.SearchPeople(0, found.toArray(new String[0]), fcall);
                else fcall.Return(null);
            }
            else fcall.Return(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_page6, container, false);
        // Applies the two font styles to the header texts.
        ncUtils.setUpFont(v, 1,new int[]{R.id.textView11,R.id.textView20},null,null);
        ncUtils.setUpFont(v, 2,new int[]{R.id.textView11},null,null);

        final SearchView searchView=(SearchView)v.findViewById(R.id.searchView);
        // Focuses the search field and expands it so the user can type at once.
        searchView.requestFocusFromTouch();
        searchView.setIconified(false);
        loadingButton=(LoadingButton) v.findViewById(R.id.loading_btn);


        // After a failed search the button returns to idle by itself, which the click handler
        // needs before it will search again.
        loadingButton.setResetAfterFailed(true);
        loadingButton.setTypeface(Typeface.createFromAsset(getContext().getAssets(),getString(R.string.VazirFontResourcePath)));


        // Starts in search mode: results visible, share progress hidden.
        v.findViewById(R.id.lay_searched_people).setVisibility(View.VISIBLE);
        v.findViewById(R.id.lay_share_in_progress).setVisibility(View.GONE);

        // Handles search results; each row is read as at least six fields, and rf[0] is also the
        // identifier sent to ShareAcc.
        final fCallbackAA searchCall=new fCallbackAA() {
            @Override
            public void Return(String[][] s) {
                if(s!=null){
                    for(int i=0;i<s.length;i++){

                            final String[] rf=s[i];
                            UserItem new_user=new UserItem("",rf[0],rf[1],rf[2],rf[3],rf[4],"","","",rf[5]);
                            ItemUser_bar uV=new ItemUser_bar(getContext(), new_user, null, null);
                            uV.onClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Switches to the progress layout while the share request
                                    // runs.
                                    v.findViewById(R.id.lay_searched_people).setVisibility(View.GONE);
                                    v.findViewById(R.id.lay_share_in_progress).setVisibility(View.VISIBLE);

                                    app.ShareAcc(AccNSID,rf[0], new fCallback() {
                                        @Override
                                        public void Return(String s) {
                                            // The reply "1" means success; any other string is
                                            // treated as failure.
                                            if(s.equals("1")) {

                                                ncUtils.mySnackBar(v,getString(R.string.share_successfully));

                                                mTracker.send(new HitBuilders.EventBuilder()
                                                        .setCategory("Account Share")
                                                        .setAction("Sharing Account Done Successfully")
                                                        .build());


                                                // Saves the shared user in the local user table,
                                                // placing the row's fields in the order setUser
                                                // expects, with empty strings for values the search
                                                // does not provide.
                                                DataStore.UserDb uDb= app.getDbStore().new UserDb();
                                                uDb.setUser(rf[0], rf[1], rf[2], "", "", rf[3], "", "", rf[4], rf[5]);

                                                // Refreshes account data before the result is handed
                                                // back and the fragment closes itself.
                                                app.configAccList();
                                                app.setupMe();
                                                if(result_callback!=null) result_callback.Return(rf);
                                                getActivity().onBackPressed();
                                            }
                                            else {
                                                ncUtils.mySnackBar(v,getString(R.string.share_problem));

                                                mTracker.send(new HitBuilders.EventBuilder()
                                                        .setCategory("Account Share")
                                                        .setAction("Sharing Account Failed")
                                                        .build());

                                                // Restores the result list so the user can pick
                                                // again.
                                                v.findViewById(R.id.lay_searched_people).setVisibility(View.VISIBLE);
                                                v.findViewById(R.id.lay_share_in_progress).setVisibility(View.GONE);
                                            }

                                        }


                                        @Override
                                        public void Return(View v, String s) { }
                                    });

                                }
                            });
                            ((LinearLayout)v.findViewById(R.id.lay_scView6)).addView(uV.getLayout());
                    }
                    // After the success animation the button is reset to idle so another search
                    // can run.
                    if(loadingButton!=null) {
                        loadingButton.setAnimationEndListener(new LoadingButton.AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(LoadingButton.AnimationType animationType) {
                                if (animationType==LoadingButton.AnimationType.SUCCESSFUL)  loadingButton.reset();
                            }
                        });
                        loadingButton.loadingSuccessful();
                    }

                }
                else{
                    // A null result lands here, whether from bad input, no usable keyword or a
                    // missing app.
                    ncUtils.mySnackBar(v,"لطفا شماره تلفن و یا ایمیل وارد فرمایید");
                    if(loadingButton!=null) loadingButton.loadingFailed();
                }
            }
        };
        // The keyboard is hidden on every tap, but a search starts only when the button is idle,
        // so taps during loading are ignored.
        loadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.findViewById(R.id.main_container).getWindowToken(), 0);

                // 0 is the button's idle state
                if(loadingButton.getCurrentState()== 0){

                    if(loadingButton!=null) loadingButton.startLoading();
                    ((LinearLayout)v.findViewById(R.id.lay_scView6)).removeAllViews();
                    startSearch(searchView.getQuery().toString(), searchCall);

                }
            }
        });




        ((NestedScrollView) v.findViewById(R.id.ns_view1)).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            }
        });



        // The hint icon logs an analytics event and opens the fixed help dialog.
        v.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Account Share")
                        .setAction("Hint Icon Pressed")
                        .build());

                HintInfoDialog.newInstance(
                        "تیتر راهنمایی",
                        "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. " +
                                "چاپگرها و متون بلکه روزنامه و مجله در ستون و سطرآنچنان که لازم است و برای شرایط فعلی تکنولوژی " +
                                "مورد نیاز و کاربردهای متنوع با هدف بهبود ابزارهای کاربردی می باشد. کتابهای زیادی در شصت و سه درصد" +
                                " گذشته، حال و آینده شناخت فراوان جامعه و متخصصان را می طلبد تا با نرم افزارها " +
                                "شناخت بیشتری را برای طراحان رایانه ای علی الخصوص طراحان خلاقی و فرهنگ پیشرو در " +
                                "زبان فارسی ایجاد کرد.").show(getFragmentManager(),"");
            }
        });


        return v;
    }

    /**
     * Forwards a URI to the listener if one is set; nothing in this fragment assigns mListener.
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
        // Drops the listener reference when the fragment leaves its activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
