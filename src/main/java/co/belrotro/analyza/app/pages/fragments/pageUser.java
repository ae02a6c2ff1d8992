/*
 * Builds and drives the user profile screen. It fills the name, birthday and gender widgets from
 * the profile returned by AppMAn.getMe(). Each edit is written back through
 * DataStore.UserDb.setUserNC, followed by loadSyncdesk and setupMe(true), and the premium
 * subscription tile is styled one of two ways. setupActivation owns the contact-activation area:
 * it picks which layouts are visible from the stored tel and email, and it binds click listeners
 * that validate the name with checkNameSubmitted and swap an ItemUserActivation view into
 * lay_uacc_activating. The shared under_activation flag blocks a second flow until the current one
 * reports back, and each finished flow calls setupActivation again so the layouts follow the
 * refreshed profile.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.InputOneTextWithTitleDialog;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.PrmSbscPurchase;
import co.belrotro.analyza.app.pages.items.ItemUserActivation;
import co.belrotro.analyza.app.structures.fCallback;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

/**
 * Fragment for the profile and contact-activation screen. Activation success callbacks cast
 * getActivity() to MainPage to call refreshMainView, so the host activity must be a MainPage.
 */
public class pageUser extends Fragment {
    /**
     * Last name accepted by the name dialog in this fragment instance. It starts empty, so the
     * first edit is compared against "" rather than against the name loaded from the profile. A
     * too-short entry sets the label back to this value.
     */
    String pre_name="";
    /**
     * Analytics tracker assigned in onCreate. Every event send in this class reads it, so onCreate
     * must have run before any handler fires.
     */
    private Tracker mTracker;
    /**
     * Set true when an activation flow starts. It is reset on each failure or message path, or
     * after DownloadUser returns on success; while it is true, every activation click returns
     * without doing anything.
     */
    boolean under_activation=false;//prevent pressing twice or more

    /**
     * Screen name reported with the single screen-view hit sent from onCreate.
     */
    String screenName="FragmentPage User";

    /**
     * Resolves a colour resource id to an ARGB int. It uses Context.getColor on API 23 (M) and
     * later and the deprecated Resources.getColor below that, because the Context method does not
     * exist on older releases.
     */
    private static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            //noinspection deprecation
            return context.getResources().getColor(id);
        }
    }
    /**
     * Passes null to AppMAn's auto-activation SMS callback setter, so nothing registered there
     * stays attached after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        AnalyzaAPP.getAppMAn(getContext()).setAutoActivationSmsCallback(null);
    }

    /**
     * Fetches the shared tracker and sends one screen-view hit each time the fragment is created,
     * not each time its view is rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //************** Google Analytics **********
        mTracker= AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //******************
    }

    /**
     * Validates a user name and returns true only when all three checks pass. On any failure it
     * shakes the name label textView52 for 800 ms, shows a long toast and returns false. The
     * checks run in order: at least three characters, no leading or trailing space, and none of
     * backslash, semicolon, comma, percent, angle brackets, double quote or single quote. For
     * example, "ab" fails the length check, " ali" fails the space check, "a;bc" fails the
     * character check and "ali" passes.
     */
    private boolean checkNameSubmitted(View main_v,String nm){
        boolean g=false;
        if(nm.length()>=3){
            // The activation-start event is sent as soon as the length passes, before the other
            // checks. It is therefore also sent for names rejected later and for every caller,
            // including the name dialog.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("User Activation")
                    .setAction("Start Activation Process Button Pressed.")
                    .build());
            // Only the first and last characters are tested, so a name with an inner space such as
            // "ali reza" passes this step.
            if(nm.charAt(0)!=' '&&nm.charAt(nm.length()-1)!=' '&&
                    nm.charAt(0)!=' '&&nm.charAt(nm.length()-1)!=' ') {
                // Any single occurrence of a listed character anywhere in the name rejects it with
                // the invalid-character toast.
                if (!nm.contains("\\")&&!nm.contains(";")&&!nm.contains(",")&&!nm.contains("%")&&!nm.contains(">")&&!nm.contains("<")&&!nm.contains("\"")&&!nm.contains("'")) {
                    g = true;
                }else{
                    YoYo.with(Techniques.Swing).duration(800).playOn(main_v.findViewById(R.id.textView52));
                    ncUtils.ShowLittleMessageLong(getContext(), "خطا به خاطر استفاده از کاراکتر غیرمجاز !!!");
                }
            }else{
                YoYo.with(Techniques.Swing).duration(800).playOn(main_v.findViewById(R.id.textView52));
                ncUtils.ShowLittleMessageLong(getContext(), "لطفا از کاراکتر فاصله استفاده نکنید");
            }
        }else{
            YoYo.with(Techniques.Swing).duration(800).playOn(main_v.findViewById(R.id.textView52));
            ncUtils.ShowLittleMessageLong(getContext(),"لطفا نام کاربری را با حداقل سه حرف وارد کنید");
        }
        return g;
    }

    /**
     * Sets the visibility of the login, active, activating and activated layouts from the stored
     * contact fields, and binds the click listeners for each activation route. It is called once
     * from onCreateView and again from every activation callback. Each call builds fresh listener
     * objects and binds them to the same views, replacing the earlier ones. The passed view must
     * be the fragment's root view, since every id here is looked up from it.
     */
    private void setupActivation(final AppMAn app, final View view){
        // First-time activation by phone. Once the name passes checkNameSubmitted, it clears
        // lay_uacc_activating, inserts a new ItemUserActivation of type ACTIVE_TYPE_VIA_TEL, hides
        // lay_uacc_active and shows the activating area. The email listener below follows the same
        // steps with ACTIVE_TYPE_VIA_EMAIL.
        View.OnClickListener click_activation_via_tel=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!under_activation){
                    // Validates app.getMe().fname, the profile's stored name, rather than the text
                    // currently shown on the label.
                    if(checkNameSubmitted(view,app.getMe().fname)){
                        // Set before the item is built, so a second tap while the item is on
                        // screen does nothing.
                        under_activation=true;
                        ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).removeAllViews();
                        // The item's callback reports "1" for success. Any other string ends the
                        // flow, clears the flag and rebuilds the layouts through setupActivation.
                        View lay_active_top= new ItemUserActivation(getActivity(), app, ItemUserActivation.ACTIVE_TYPE_VIA_TEL, new fCallback() {

                            @Override
                            public void Return(String s) {
                                if(s.equals("1")){
                                    // On success the profile is reloaded with setupMe(true) and
                                    // the user record is downloaded by nsid. The flag is cleared
                                    // and the layout rebuilt only when that download reports back,
                                    // so the buttons stay blocked meanwhile. refreshMainView on
                                    // the host runs right away, without waiting for the download.
                                    app.setupMe(true);
                                    app.DownloadUser(app.getMe().nsid, new fCallback() {
                                        @Override
                                        public void Return(String s) {
                                            app.setupMe();
                                            under_activation=false;
                                            setupActivation(app, view);
                                        }

                                        @Override
                                        public void Return(View v, String s) {


                                        }
                                    });
                                    ((MainPage)getActivity()).refreshMainView();
                                }else{
                                    under_activation=false;
                                    setupActivation(app,view);
                                }
                            }

                            @Override
                            public void Return(View v, String s) {

                            }
                        }).getLayout();
                        // Makes the item fill lay_uacc_activating in both directions.
                        lay_active_top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                        ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).addView(lay_active_top);
                        // Hides the activation buttons and shows the item in their place. The next
                        // setupActivation call reverses this by making lay_uacc_active visible and
                        // lay_uacc_activating gone.
                        view.findViewById(R.id.lay_uacc_active).setVisibility(View.GONE);
                        view.findViewById(R.id.lay_uacc_activating).setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Email counterpart of the first-time phone listener. The only difference is the
        // ACTIVE_TYPE_VIA_EMAIL item type.
        View.OnClickListener click_activation_via_email=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!under_activation){
                    if(checkNameSubmitted(view,app.getMe().fname)){
                        under_activation=true;
                        ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).removeAllViews();
                        View lay_active_top= new ItemUserActivation(getActivity(), app, ItemUserActivation.ACTIVE_TYPE_VIA_EMAIL, new fCallback() {

                            @Override
                            public void Return(String s) {
                                if(s.equals("1")){
                                    app.setupMe(true);
                                    app.DownloadUser(app.getMe().nsid, new fCallback() {
                                        @Override
                                        public void Return(String s) {
                                            app.setupMe();
                                            under_activation=false;
                                            setupActivation(app, view);
                                        }

                                        @Override
                                        public void Return(View v, String s) {

                                        }
                                    });
                                    ((MainPage)getActivity()).refreshMainView();
                                }else{
                                    under_activation=false;
                                    setupActivation(app,view);
                                }
                            }

                            @Override
                            public void Return(View v, String s) {

                            }
                        }).getLayout();
                        lay_active_top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                        ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).addView(lay_active_top);
                        view.findViewById(R.id.lay_uacc_active).setVisibility(View.GONE);
                        view.findViewById(R.id.lay_uacc_activating).setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // Adds or changes a phone number for a user who already has a contact. It shows the phone
        // spinner, asks getContactActivationState, then branches on the returned string. "3" or
        // "3.5" opens an ACTIVE_TYPE_VIA_TEL_CC item and a snackbar saying the code was sent by
        // SMS. "2" or "2.5" only shows a message that email activation is unfinished, and "-1"
        // asks the user to retry in ten minutes. Any other value opens an ACTIVE_TYPE_VIA_TEL_C
        // item; for example "2.5" clears under_activation and leaves the layouts alone, while "0"
        // opens the TEL_C item.
        View.OnClickListener click_activation_via_telC=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!under_activation){
                    if(checkNameSubmitted(view,app.getMe().fname)){
                        under_activation=true;
                        view.findViewById(R.id.geometricProgressView_tel).setVisibility(View.VISIBLE);
                        app.getContactActivationState(new fCallback() {
                            @Override
                            public void Return(String s) {
                                // The spinner is hidden before branching, so it disappears on
                                // every outcome.
                                view.findViewById(R.id.geometricProgressView_tel).setVisibility(View.GONE);
                                if(s.equals("3") || s.equals("3.5")){
                                    ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).removeAllViews();
                                    View lay_active_top= new ItemUserActivation(getActivity(), app, ItemUserActivation.ACTIVE_TYPE_VIA_TEL_CC, new fCallback() {

                                        @Override
                                        public void Return(String s) {
                                            if(s.equals("1")){
                                                app.setupMe(true);
                                                app.DownloadUser(app.getMe().nsid, new fCallback() {
                                                    @Override
                                                    public void Return(String s) {
                                                        app.setupMe();
                                                        under_activation=false;
                                                        setupActivation(app, view);
                                                    }

                                                    @Override
                                                    public void Return(View v, String s) {
                                                    }
                                                });
                                                ((MainPage)getActivity()).refreshMainView();
                                            }else{
                                                under_activation=false;
                                                setupActivation(app,view);
                                            }
                                        }

                                        @Override
                                        public void Return(View v, String s) {

                                        }
                                    }).getLayout();
                                    lay_active_top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                                    ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).addView(lay_active_top);
                                    view.findViewById(R.id.lay_uacc_active).setVisibility(View.GONE);
                                    view.findViewById(R.id.lay_uacc_activating).setVisibility(View.VISIBLE);
                                    ncUtils.mySnackBar(view,"کد مورد نظر به شما پیامک شده است.");
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("User Activation")
                                            .setAction("The activation code has sent to you by sms.")
                                            .build());
                                }else{
                                    if(s.equals("2")||s.equals("2.5")){
                                        // The message-only branches clear the flag themselves,
                                        // since no ItemUserActivation will report back to do it.
                                        under_activation=false;
                                        ncUtils.mySnackBar(view,"شما هنوز فعال سازی ایمیل را به پایان نرساندید");
                                        mTracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("User Activation")
                                                .setAction("You have not finished the email activation process yet.")
                                                .build());
                                    }else{
                                        if(s.equals("-1")){
                                            under_activation=false;
                                            ncUtils.mySnackBar(view,"لطفا ۱۰ دقیقه دیگر، دوباره تلاش کنید");
                                            mTracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("User Activation")
                                                    .setAction("Please try again in 10 minutes.")
                                                    .build());
                                        }else{
                                            ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).removeAllViews();
                                            // Reached for any state other than "3", "3.5", "2",
                                            // "2.5" or "-1".
                                            View lay_active_top= new ItemUserActivation(getActivity(), app, ItemUserActivation.ACTIVE_TYPE_VIA_TEL_C, new fCallback() {

                                                @Override
                                                public void Return(String s) {
                                                    if(s.equals("1")){
                                                        app.setupMe(true);
                                                        app.DownloadUser(app.getMe().nsid, new fCallback() {
                                                            @Override
                                                            public void Return(String s) {
                                                                app.setupMe();
                                                                under_activation=false;
                                                                setupActivation(app, view);
                                                            }

                                                            @Override
                                                            public void Return(View v, String s) {
                                                            }
                                                        });
                                                        ((MainPage)getActivity()).refreshMainView();
                                                    }else{
                                                        under_activation=false;
                                                        setupActivation(app,view);
                                                    }
                                                }

                                                @Override
                                                public void Return(View v, String s) {

                                                }
                                            }).getLayout();
                                            lay_active_top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                                            ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).addView(lay_active_top);
                                            view.findViewById(R.id.lay_uacc_active).setVisibility(View.GONE);
                                            view.findViewById(R.id.lay_uacc_activating).setVisibility(View.VISIBLE);


                                        }
                                    }
                                }
                            }

                            @Override
                            public void Return(View v, String s) {

                            }
                        });

                    }
                }
            }
        };
        // Email mirror of the phone listener. "2" or "2.5" opens an ACTIVE_TYPE_VIA_EMAIL_CC item
        // with a snackbar saying the code was emailed. "3" or "3.5" shows that SMS activation is
        // unfinished, and "-1" asks the user to retry in ten minutes. Any other value opens an
        // ACTIVE_TYPE_VIA_EMAIL_C item. It shows and hides the email spinner instead of the phone
        // one.
        View.OnClickListener click_activation_via_emailC=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!under_activation){
                    if(checkNameSubmitted(view,app.getMe().fname)){
                        under_activation=true;
                        view.findViewById(R.id.geometricProgressView_email).setVisibility(View.VISIBLE);
                        app.getContactActivationState(new fCallback() {
                            @Override
                            public void Return(String s) {
                                view.findViewById(R.id.geometricProgressView_email).setVisibility(View.GONE);
                                if(s.equals("2")||s.equals("2.5")){
                                    ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).removeAllViews();
                                    View lay_active_top= new ItemUserActivation(getActivity(), app, ItemUserActivation.ACTIVE_TYPE_VIA_EMAIL_CC, new fCallback() {

                                        @Override
                                        public void Return(String s) {
                                            if(s.equals("1")){
                                                app.setupMe(true);
                                                app.DownloadUser(app.getMe().nsid, new fCallback() {
                                                    @Override
                                                    public void Return(String s) {
                                                        app.setupMe();
                                                        under_activation=false;
                                                        setupActivation(app, view);
                                                    }

                                                    @Override
                                                    public void Return(View v, String s) {
                                                    }
                                                });
                                                ((MainPage)getActivity()).refreshMainView();
                                            }else{
                                                under_activation=false;
                                                setupActivation(app,view);
                                            }
                                        }

                                        @Override
                                        public void Return(View v, String s) {

                                        }
                                    }).getLayout();
                                    lay_active_top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                                    ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).addView(lay_active_top);
                                    view.findViewById(R.id.lay_uacc_active).setVisibility(View.GONE);
                                    view.findViewById(R.id.lay_uacc_activating).setVisibility(View.VISIBLE);
                                    ncUtils.mySnackBar(view,"کد مورد نظر به ایمیل شما ارسال شده است.");
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("User Activation")
                                            .setAction("The activation code has sent to you by email.")
                                            .build());
                                }else{
                                    if(s.equals("3")||s.equals("3.5")){
                                        under_activation=false;
                                        ncUtils.mySnackBar(view,"شما هنوز فعال سازی پیامکی را به پایان نرساندید");
                                        mTracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("User Activation")
                                                .setAction("You have not finished the sms activation process yet.")
                                                .build());
                                    }else{
                                        if(s.equals("-1")){
                                            under_activation=false;
                                            ncUtils.mySnackBar(view,"لطفا ۱۰ دقیقه دیگر، دوباره تلاش کنید");
                                            mTracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("User Activation")
                                                    .setAction("Please try again in 10 minutes.")
                                                    .build());
                                        }else{
                                            ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).removeAllViews();
                                            View lay_active_top= new ItemUserActivation(getActivity(), app, ItemUserActivation.ACTIVE_TYPE_VIA_EMAIL_C, new fCallback() {

                                                @Override
                                                public void Return(String s) {
                                                    if(s.equals("1")){
                                                        app.setupMe(true);
                                                        app.DownloadUser(app.getMe().nsid, new fCallback() {
                                                            @Override
                                                            public void Return(String s) {
                                                                app.setupMe();
                                                                under_activation=false;
                                                                setupActivation(app, view);
                                                            }

                                                            @Override
                                                            public void Return(View v, String s) {
                                                            }
                                                        });
                                                        ((MainPage)getActivity()).refreshMainView();

                                                    }else{
                                                        under_activation=false;
                                                        setupActivation(app,view);
                                                    }
                                                }

                                                @Override
                                                public void Return(View v, String s) {

                                                }
                                            }).getLayout();
                                            lay_active_top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                                            ((LinearLayout)view.findViewById(R.id.lay_uacc_activating)).addView(lay_active_top);
                                            view.findViewById(R.id.lay_uacc_active).setVisibility(View.GONE);
                                            view.findViewById(R.id.lay_uacc_activating).setVisibility(View.VISIBLE);

                                        }
                                    }
                                }
                            }

                            @Override
                            public void Return(View v, String s) {

                            }
                        });
                    }

                }
            }
        };

        // Both spinners start hidden on every rebuild, including one left visible by an earlier
        // call.
        view.findViewById(R.id.geometricProgressView_email).setVisibility(View.GONE);
        view.findViewById(R.id.geometricProgressView_tel).setVisibility(View.GONE);

        // True when at least one of tel and email is non-empty. For example, an empty tel with an
        // email on record still shows the activated layout, with the phone row in its "none"
        // state.
        if(!(app.getMe().tel.equals("")&&app.getMe().email.equals(""))){
            view.findViewById(R.id.lay_uacc_login).setVisibility(View.GONE);
            view.findViewById(R.id.lay_uacc_activated).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lay_uacc_activating).setVisibility(View.GONE);
            view.findViewById(R.id.lay_uacc_active).setVisibility(View.VISIBLE);

            if(!app.getMe().tel.equals("")){
                view.findViewById(R.id.lay_uacc_activated_via_tel).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_uacc_activated_tel_none).setVisibility(View.GONE);
                view.findViewById(R.id.lay_uacc_activated_tel_success).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.txt_activated_tel)).setText(app.getMe().tel);

                // With a phone number on record, the edit button starts the change flow; with
                // none, the whole "none" row starts it.
                view.findViewById(R.id.btn_activated_tel_edit).setOnClickListener(click_activation_via_telC);
            }else{
                view.findViewById(R.id.lay_uacc_activated_via_tel).setVisibility(View.GONE);
                view.findViewById(R.id.lay_uacc_activated_tel_none).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_uacc_activated_tel_success).setVisibility(View.GONE);
                view.findViewById(R.id.lay_uacc_activated_tel_none).setOnClickListener(click_activation_via_telC);
            }
            // Same split for email: an edit button when an address is stored, and the clickable
            // "none" row when not.
            if(!app.getMe().email.equals("")){
                view.findViewById(R.id.lay_uacc_activated_via_email).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_uacc_activated_email_none).setVisibility(View.GONE);
                view.findViewById(R.id.lay_uacc_activated_email_success).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.txt_activated_email)).setText(app.getMe().email);

                view.findViewById(R.id.btn_activated_email_edit).setOnClickListener(click_activation_via_emailC);

            }else{
                view.findViewById(R.id.lay_uacc_activated_via_email).setVisibility(View.GONE);
                view.findViewById(R.id.lay_uacc_activated_email_none).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lay_uacc_activated_email_success).setVisibility(View.GONE);
                view.findViewById(R.id.lay_uacc_activated_email_none).setOnClickListener(click_activation_via_emailC);
            }
        }else{
            // Neither contact is stored, so the login area shows and the first-time listeners are
            // bound.
            view.findViewById(R.id.lay_uacc_login).setVisibility(View.VISIBLE);
            // When serverJoint() is true, the activation buttons show at once. Otherwise a login
            // button shows first and reveals them only after a name-length check.
            if(app.serverJoint()){
                view.findViewById(R.id.btn_uacc_login).setVisibility(View.GONE);
                view.findViewById(R.id.textViewLoginFeatures).setVisibility(View.GONE);
                view.findViewById(R.id.lay_uacc_login_buttons).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.btn_uacc_login).setVisibility(View.VISIBLE);
                view.findViewById(R.id.textViewLoginFeatures).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_uacc_login).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nm=((TextView)view.findViewById(R.id.textView52)).getText().toString();
                        // This check reads the label text and only tests its length. The later
                        // activation tap still runs checkNameSubmitted on the stored name.
                        if(nm.length()>=3){
                            view.findViewById(R.id.btn_uacc_login).setVisibility(View.GONE);
                            view.findViewById(R.id.textViewLoginFeatures).setVisibility(View.GONE);
                            view.findViewById(R.id.lay_uacc_login_buttons).setVisibility(View.VISIBLE);
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("User Activation")
                                    .setAction("Start Activation Process Button Pressed.")
                                    .build());
                        }else{
                            YoYo.with(Techniques.Swing).duration(800).playOn(view.findViewById(R.id.textView52));
                            ncUtils.ShowLittleMessageLong(getContext(),"لطفا نام کاربری را وارد کنید");
                        }

                    }
                });
                // Keeps the activation buttons hidden until the login button reveals them.
                view.findViewById(R.id.lay_uacc_login_buttons).setVisibility(View.GONE);
            }
            view.findViewById(R.id.lay_uacc_activated).setVisibility(View.GONE);

            view.findViewById(R.id.lay_uacc_activating).setVisibility(View.GONE);
            view.findViewById(R.id.lay_uacc_active).setVisibility(View.VISIBLE);

            // The first-time listeners are bound only in this no-contact branch; the activated
            // branch binds the change listeners instead.
            view.findViewById(R.id.lay_btn_activation_tel).setOnClickListener(click_activation_via_tel);
            view.findViewById(R.id.lay_btn_activation_email).setOnClickListener(click_activation_via_email);
        }

        // The delete buttons for both contacts are hidden on every path.
        view.findViewById(R.id.btn_activated_email_del).setVisibility(View.GONE);
        view.findViewById(R.id.btn_activated_tel_del).setVisibility(View.GONE);

    }

    /**
     * Inflates the profile layout, applies fonts, fills the widgets from getMe() and calls
     * setupActivation, then binds the edit handlers and styles the premium tile. The gender radio
     * listeners are attached only after their initial setChecked calls, so loading the screen does
     * not write the gender back. Every handler uses the app reference captured here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View main_v=inflater.inflate(R.layout.fragment_page_user, container, false);


        ncUtils.setUpFont(main_v, 2, new int[]{R.id.textView11, R.id.textView52, R.id.textViewPremSubsc}, null, null);

        ncUtils.setUpFont(main_v,1,
                new int[]{
                        R.id.user_profile_short_bio,
                        R.id.textView32,
                        R.id.textView34,
                        R.id.textView31,
                        R.id.textView29,
                        R.id.textViewLoginFeatures,
                        R.id.textViewTel,
                        R.id.txt_activated_tel,
                        R.id.textViewEmail,
                        R.id.txt_activated_email,
                        },
                new int[]{
                        R.id.button5,
                        R.id.btn_uacc_login,
                        R.id.btn_activated_tel_edit,
                        R.id.btn_activated_tel_del,
                        R.id.btn_activated_email_edit,
                        R.id.btn_activated_email_del,
                },
                null);



        // Both radio buttons get a typeface loaded from the asset path held in a string resource,
        // separately from the ncUtils.setUpFont calls above.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(),getString(R.string.VazirFontResourcePath));
        ((RadioButton)main_v.findViewById(R.id.radioButton)).setTypeface(font);
        ((RadioButton)main_v.findViewById(R.id.radioButton2)).setTypeface(font);


        //************* get user profile
        final AppMAn app= AnalyzaAPP.getAppMAn(getContext());

        // Empty profile fields leave the layout's default text in place.
        if(!app.getMe().fname.equals(""))
            ((TextView)main_v.findViewById(R.id.textView52)).setText(app.getMe().fname);


        if(!app.getMe().birthday.equals(""))
            ((Button)main_v.findViewById(R.id.button5)).setText("تاریخ تولد: "+app.getMe().birthday);


        // An empty gender counts as male for the radio buttons; for example, gender "" checks
        // radioButton and unchecks radioButton2.
        if(app.getMe().gender.equals("m")||app.getMe().gender.equals("")){
            ((RadioButton)main_v.findViewById(R.id.radioButton)).setChecked(true);
            ((RadioButton)main_v.findViewById(R.id.radioButton2)).setChecked(false);
        }else{
            ((RadioButton)main_v.findViewById(R.id.radioButton)).setChecked(false);
            ((RadioButton)main_v.findViewById(R.id.radioButton2)).setChecked(true);
        }



        setupActivation(app,main_v);


        // When gender is empty, the male default shown above is also written to the user record,
        // with "m" in the gender slot of setUserNC, followed by loadSyncdesk.
        if(app.getMe().gender.equals("")) {
            DataStore.UserDb uDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new UserDb();
            uDb.setUserNC(app.getMe().ncid, "", "", "", "", "", "m", "", "", "");
            AnalyzaAPP.getAppMAn(getContext()).loadSyncdesk();
        }

        ((RadioButton)main_v.findViewById(R.id.radioButton)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling fires this listener for the button being unchecked as well as the one
                // being checked. Only the checked call writes "m", but both calls run loadSyncdesk
                // and setupMe(true).
                DataStore.UserDb uDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new UserDb();
                if (isChecked)
                    uDb.setUserNC(app.getMe().ncid, "", "", "", "", "", "m", "", "", "");
                AnalyzaAPP.getAppMAn(getContext()).loadSyncdesk();
                app.setupMe(true);
            }
        });

        ((RadioButton)main_v.findViewById(R.id.radioButton2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same as the male listener, writing "f" in the gender slot when this button
                // becomes checked.
                DataStore.UserDb uDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new UserDb();
                if(isChecked)
                    uDb.setUserNC(app.getMe().ncid, "", "", "", "", "", "f", "", "", "");
                AnalyzaAPP.getAppMAn(getContext()).loadSyncdesk();
                app.setupMe(true);
            }
        });

        // Opens a one-field dialog prefilled with the current label text and handles the entered
        // name in its callback.
        main_v.findViewById(R.id.textView52).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputOneTextWithTitleDialog.newInstance(
                        "نام کاربری",
                        ((TextView)main_v.findViewById(R.id.textView52)).getText().toString(),
                        new fCallback() {
                            @Override
                            public void Return(String s) {
                                String name=s;
                                // An entry equal to pre_name is ignored. A too-short entry sets
                                // the label back to pre_name and shows a toast. A longer entry
                                // must also pass checkNameSubmitted, which repeats the length test
                                // and adds the space and character checks. Only then is it shown
                                // on the label, written to the name slot of setUserNC, synced and
                                // kept in pre_name.
                                if(!pre_name.equals(name)){
                                    if(name.length()>=3){
                                        if(checkNameSubmitted(main_v, name)){
                                            ((TextView)main_v.findViewById(R.id.textView52)).setText(name);
                                            DataStore.UserDb uDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new UserDb();
                                            uDb.setUserNC(app.getMe().ncid, "", name, "", "", "", "", "", "", "");
                                            AnalyzaAPP.getAppMAn(getContext()).loadSyncdesk();
                                            app.setupMe(true);
                                            pre_name=name;
                                        }
                                    }else{
                                        ((TextView)main_v.findViewById(R.id.textView52)).setText(pre_name);
                                        ncUtils.ShowLittleMessageLong(getContext(),"نام کاربری حداقل باید سه حرف داشته باشد");
                                    }
                                }

                            }

                            @Override
                            public void Return(View v, String s) {


                            }
                        }
                ).show(getFragmentManager(),"");
            }
        });



        // The birthday button opens the picker and stores the returned string as the birthday.
        main_v.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ShowDatePicker(new fCallback() {
                    @Override
                    public void Return(String s) {
                        // With a four-digit year the picker returns a 10-character string such as
                        // "Y/03/05", which passes this test. Shorter strings reset the button to
                        // its plain label without writing anything.
                        if(s.length()>=8){
                            ((Button)main_v.findViewById(R.id.button5)).setText("تاریخ تولد: "+s);
                            DataStore.UserDb uDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new UserDb();
                            // The date string goes in the ninth slot of setUserNC, with the other
                            // slots empty.
                            uDb.setUserNC(app.getMe().ncid, "", "",  "", "", "", "", "",s, "");
                            AnalyzaAPP.getAppMAn(getContext()).loadSyncdesk();

                            app.setupMe(true);

                        }else{
                            ((Button)main_v.findViewById(R.id.button5)).setText("تاریخ تولد");
                        }
                    }

                    @Override
                    public void Return(View v, String s) {

                    }
                });
            }
        });

        // The premium tile is shown in both states and always opens PrmSbscPurchase; only its
        // text, colours and badge change with the premium state.
        main_v.findViewById(R.id.lay_uacc_prem_subsc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), PrmSbscPurchase.class);
                startActivity(i);
            }
        });

        main_v.findViewById(R.id.lay_uacc_prem_subsc).setVisibility(View.VISIBLE);



        // isPremium() returns a string. "0" gets the purchase text on a colorP2 background with
        // the badge hidden. Any other value gets the accent background, the badge and the
        // after-purchase text.
        if(app.getPremiumMAn().isPremium().equals("0")) {
            ((TextView)main_v.findViewById(R.id.textViewPremSubsc)).setText(getText(R.string.PremSubscPrchsBtnText));
            main_v.findViewById(R.id.lay_uacc_prem_subsc).setBackgroundResource(R.color.colorP2);
            ((TextView)main_v.findViewById(R.id.textViewPremSubsc)).setTextColor(getColorWrapper(getContext(), R.color.colorFontDarker));
            main_v.findViewById(R.id.imageViewPremiumBadge).setVisibility(View.GONE);
        }else{
            main_v.findViewById(R.id.lay_uacc_prem_subsc).setBackgroundResource(R.color.colorAccent);
            main_v.findViewById(R.id.imageViewPremiumBadge).setVisibility(View.VISIBLE);
            ((TextView)main_v.findViewById(R.id.textViewPremSubsc)).setTextColor(getColorWrapper(getContext(), R.color.colorP2));
            ((TextView)main_v.findViewById(R.id.textViewPremSubsc)).setText(getText(R.string.PremSubscAftrPrchsBtnText));
        }


        return main_v;
    }


    public void onButtonPressed(Uri uri) {
    }


    /**
     * Creates the fragment with no arguments bundle; all displayed state is read from AppMAn when
     * the view is built.
     */
    public static pageUser newInstance() {
        pageUser fragment = new pageUser();
        return fragment;
    }


    /**
     * Opens a Shamsi date picker and returns the chosen date through the callback as year/MM/DD.
     * It starts on the stored birthday when getDayParts yields parts. Otherwise it starts 25 years
     * before the current Shamsi year, on the current month and day values.
     */
    private void ShowDatePicker(final fCallback selected_date){
        int[] curDate=ncUtils.getCurrentDateShamsi();
        AppMAn appMAn=AnalyzaAPP.getAppMAn(getContext());
        int iYear=curDate[0]-25;
        int iMonth=curDate[1];
        int iDay=curDate[2];
        // A null result keeps the defaults above; otherwise the parts are year, month and day as
        // stored.
        int[] days=ncUtils.getDayParts(appMAn.getMe().birthday);


        if (days != null) {
            iYear=days[0];
            // The stored month is one-based because onDateSet writes monthOfYear+1. It is lowered
            // by one here for the picker's zero-based month, so a stored "03" reopens on
            // monthOfYear 2.
            iMonth=days[1]-1;
            iDay=days[2];
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(

                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        String y=String.valueOf(year);

                        // Month and day are zero-padded to two digits; for example, year Y with
                        // monthOfYear 2 and dayOfMonth 5 gives "Y/03/05".
                        String m=String.valueOf((monthOfYear+1));
                        if(m.length()==1)
                            m="0"+m;

                        String d=String.valueOf(dayOfMonth);
                        if(d.length()==1)
                            d="0"+d;

                        selected_date.Return(y+"/"+m+"/"+d);
                    }
                },
                iYear,
                iMonth,
                iDay
        );
        // Selectable years run from 100 before the current Shamsi year up to it; with current year
        // Y, the range is Y-100 to Y.
        datePickerDialog.setYearRange(curDate[0]-100, curDate[0]);
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");

    }

    /**
     * Callback for passing interactions from this fragment to its activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
