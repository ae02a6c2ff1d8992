/*
 * Builds the app's settings screen: it inflates the layout, fills switches, radio buttons,
 * checkboxes and the two password fields from the string array stored by nKeyStore, and attaches
 * listeners that write changes back through RegisterSetting. Each listener passes -1 (or "-1" for
 * the password) for every slot it does not own, so RegisterSetting reloads the stored array,
 * overwrites only the chosen slot and saves the whole array again. The remaining rows open
 * dialogs, activities or other MainPage pages, and most actions send a Google Analytics event
 * through the tracker created in onCreate. Several listeners cast getActivity() to MainPage, so
 * the host activity must be a MainPage.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Dialog.AboutUsDialog;
import co.belrotro.analyza.app.Dialog.ContactUsDialog;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Dialog.PermissionDescDialog;
import co.belrotro.analyza.app.Dialog.RateUsInAppDialog;
import co.belrotro.analyza.app.Helper.DropDownBox;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.SMSTroubleShoot;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackInt;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Settings fragment; the slot layout of the stored array is fixed by RegisterSetting: 0
 * notifications, 1 password, 2 currency, 3 location, 4 chb_smartRep_w, 5 chb_smartRep_m.
 */
public class pageSetting extends Fragment {
    /**
     * Screen name reported with the screen-view hit sent in onCreate.
     */
    String screenName = "FragmentPage Setting";
    /**
     * Created in onCreate and used by nearly every listener below; the fragment lifecycle runs
     * onCreate before onCreateView, so it is set before any listener can fire.
     */
    private Tracker mTracker;

    public pageSetting() {
        // Required empty public constructor
    }

    /**
     * Factory with no arguments; the fragment reads nothing from a Bundle, so there is no state to
     * pass in.
     */
    public static pageSetting newInstance() {
        pageSetting fragment = new pageSetting();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tracker is fetched and the screen view sent once per fragment creation, not once per
        // view creation, so a view recreated from the back stack does not send another screen hit.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        final View view = inflater.inflate(R.layout.fragment_page_setting, container, false);
        // Applies the shared font setup to the listed text views and radio buttons, the two
        // buttons and the two password fields; the meaning of the mode argument 1 is defined
        // inside ncUtils.
        ncUtils.setUpFont(view, 1,
                new int[]{R.id.textView21, R.id.textView21d5,R.id.textView22, R.id.textView23, R.id.textView235,R.id.textView236,
                        R.id.textView24, R.id.textView25, R.id.textView26, R.id.textView27, R.id.textViewCurrencyTitle,
                        R.id.txt_smartrep_en, R.id.radioButtonRial, R.id.radioButtonToman},
                new int[]{R.id.btn_pass_submit, R.id.button10},
                new int[]{R.id.editText2, R.id.editText3});

        // Second font setup, mode 2, for a single title view, with null passed for the button and
        // edit-text groups.
        ncUtils.setUpFont(view, 2,
                new int[]{R.id.textView11},
                null,
                null);

        // The two checkboxes are not in the setUpFont lists, so each gets the Vazir typeface from
        // the asset path held in a string resource.
        CheckBox chb = (CheckBox) view.findViewById(R.id.chb_smartRep_m);
        chb.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), view.getContext().getString(R.string.VazirFontResourcePath)));

        chb = (CheckBox) view.findViewById(R.id.chb_smartRep_w);
        chb.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), view.getContext().getString(R.string.VazirFontResourcePath)));

        //open close pass
        view.findViewById(R.id.lay_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClosePassLay(view);
            }
        });
        ((Switch) view.findViewById(R.id.switch_pass)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClosePassLay(view);
            }
        });

        //load settings
        String[] setting;
        // Loading happens before any change listener is attached, so the setChecked and setText
        // calls below never trigger RegisterSetting or analytics events.
        setting = nKeyStore.load_AppSetting(getContext());
        // With a null array every control keeps its layout default; the branches below also read
        // slots 2 to 5, so the array needs at least six entries to get through this block.
        if(setting != null && setting.length >= 2){

            // Slot 0 holds "1" when notifications are on; any other value shows the switch off.
            if(setting[0].equals("1")){
                ((Switch) view.findViewById(R.id.switch_notif)).setChecked(true);
            }else{
                ((Switch) view.findViewById(R.id.switch_notif)).setChecked(false);
            }

            // An empty slot 1 means no password is set, so the detail panel stays hidden;
            // otherwise the saved password fills both fields so they already match.
            if(setting[1].equals("")){
                view.findViewById(R.id.lay_pass_detail).setVisibility(View.GONE);
                ((Switch) view.findViewById(R.id.switch_pass)).setChecked(false);
            }else{
                view.findViewById(R.id.lay_pass_detail).setVisibility(View.VISIBLE);
                ((Switch) view.findViewById(R.id.switch_pass)).setChecked(true);
                ((EditText)view.findViewById(R.id.editText2)).setText(setting[1]);
                ((EditText)view.findViewById(R.id.editText3)).setText(setting[1]);
            }

            // Slot 2 "0" selects rial; any other value, such as "1", selects toman.
            if(setting[2].equals("0")){
                ((RadioButton)view.findViewById(R.id.radioButtonToman)).setChecked(false);
                ((RadioButton)view.findViewById(R.id.radioButtonRial)).setChecked(true);
            }else{
                ((RadioButton)view.findViewById(R.id.radioButtonToman)).setChecked(true);
                ((RadioButton)view.findViewById(R.id.radioButtonRial)).setChecked(false);
            }

            // Slot 3 "1" turns the location switch on; anything else leaves it off.
            if(setting[3].equals("1")){
                ((Switch) view.findViewById(R.id.switch_locs)).setChecked(true);
            }else{
                ((Switch) view.findViewById(R.id.switch_locs)).setChecked(false);
            }

            ((CheckBox) view.findViewById(R.id.chb_smartRep_w)).setChecked(setting[4].equals("1"));
            ((CheckBox) view.findViewById(R.id.chb_smartRep_m)).setChecked(setting[5].equals("1"));
        }


        //Money in tomans
        ((RadioButton)view.findViewById(R.id.radioButtonToman)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Reacts only to becoming checked; unchecking the rial button here fires the rial
            // listener with false, which does nothing, so the pair stays exclusive without a loop.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ((RadioButton)view.findViewById(R.id.radioButtonRial)).setChecked(false);
                   // Writes "1" into slot 2, then reloads the app manager's data and refreshes
                   // every main view so amounts are shown in the new unit.
                   RegisterSetting(-1, "-1", 1, -1, -1, -1);
                    AnalyzaAPP.getAppMAn(getContext()).loadSyncdesk();
                    ((MainPage)getActivity()).refreshMainViewAll();

                }
            }
        });

        //Money in rials
        ((RadioButton)view.findViewById(R.id.radioButtonRial)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Mirror of the toman listener: becoming checked stores "0" in slot 2 and triggers the
            // same reload and refresh.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ((RadioButton)view.findViewById(R.id.radioButtonToman)).setChecked(false);
                    RegisterSetting(-1, "-1", 0, -1, -1, -1);
                    AnalyzaAPP.getAppMAn(getContext()).loadSyncdesk();
                    ((MainPage)getActivity()).refreshMainViewAll();
                }
            }
        });

        ((CheckBox) view.findViewById(R.id.chb_smartRep_w)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the checkbox state in slot 4: checked writes "1", unchecked writes "0".
                if(isChecked){
                    RegisterSetting(-1, "-1", -1, -1, 1, -1);
                }else{
                    RegisterSetting(-1, "-1", -1, -1, 0, -1);
                }
            }
        });

        ((CheckBox) view.findViewById(R.id.chb_smartRep_m)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern for slot 5.
                if(isChecked){
                    RegisterSetting(-1, "-1", -1, -1, -1, 1);
                }else{
                    RegisterSetting(-1, "-1", -1, -1, -1, 0);
                }
            }
        });

        //pass edit text listener
        ((EditText)view.findViewById(R.id.editText3)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Java precedence groups the event tests together as the third alternative, so the
                // action is taken for IME search or done, or for an Enter key-down event when an
                // event is present.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    // Same rules as the submit button, but without the analytics events.
                    String t1 = ((EditText)view.findViewById(R.id.editText2)).getText().toString();
                    String t2 = ((EditText)view.findViewById(R.id.editText3)).getText().toString();

                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    //hide keboard
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // The password is saved only when both fields match and have at least four
                    // characters; for example "123"/"123" fails on length and "1234"/"1243" fails
                    // on mismatch, while "1234"/"1234" is stored in slot 1.
                    if(t1.equals(t2) && t1.length() >= 4){
                        RegisterSetting(-1, t1, -1, -1, -1, -1);
                        ncUtils.mySnackBar(view, "رمز ورود ثبت گردید");
                    }else{
                        ncUtils.mySnackBar(view,"خطا در ثبت رمز ورود");
                    }
                    // Returning true consumes the action; for other keys false lets the default
                    // handling continue.
                    return true;
                }
                return false;
            }
        });

        //pass submit
        view.findViewById(R.id.btn_pass_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read before the keyboard is hidden, and the keyboard is hidden
                // whether or not the password is accepted.
                String t1 = ((EditText) view.findViewById(R.id.editText2)).getText().toString();
                String t2 = ((EditText) view.findViewById(R.id.editText3)).getText().toString();

                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                //hide keboard
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // A password of four or more characters that matches its confirmation overwrites
                // slot 1; any other input leaves the stored password unchanged.
                if (t1.equals(t2) && t1.length() >= 4) {
                    RegisterSetting(-1, t1, -1, -1, -1, -1);

                    ncUtils.mySnackBar(view, "رمز ورود ثبت گردید");

                    // Send an analytics event.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Setting")
                            .setAction("Password has been set successfully")
                            .build());
                } else {
                    ncUtils.mySnackBar(view, "خطا در ثبت رمز ورود");
                    // Send an analytics event.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Setting")
                            .setAction("Setting password failed!")
                            .build());
                }
            }
        });

        ((Switch) view.findViewById(R.id.switch_notif)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows a message and a tracking event for the new state, then stores "1" or "0"
                // in slot 0.
                if(isChecked) {
                    ncUtils.mySnackBar(view, "نوتیفیکیشن فعال شد.");
                    // Send an analytics event.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Setting")
                            .setAction("Notification turned on.")
                            .build());
                    RegisterSetting(1,"-1", -1, -1, -1, -1);
                }
                else{
                    ncUtils.mySnackBar(view,"نوتیفیکیشن غیرفعال شد.");
                    // Send an analytics event.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Setting")
                            .setAction("Notification turned off.")
                            .build());
                    RegisterSetting(0,"-1", -1, -1, -1, -1);
                }
            }
        });


        ((Switch) view.findViewById(R.id.switch_locs)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is kept on only if ncUtils.checkPermissions returns true for both
                // location permissions; only then is slot 3 set to "1".
                if(isChecked) {
                    if(ncUtils.checkPermissions(getActivity(),
                            new String[]{   Manifest.permission.ACCESS_COARSE_LOCATION ,
                                            Manifest.permission.ACCESS_FINE_LOCATION})){
                        ncUtils.mySnackBar(view, "لوکیشن فعال شد.");
                        // Send an analytics event.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Setting")
                                .setAction("Location turned on.")
                                .build());
                        RegisterSetting(-1, "-1", -1, 1, -1, -1);
                    }else{
                        ((Switch) view.findViewById(R.id.switch_locs)).setChecked(false);
                    }
                }
                else{
                    // Runs both for a user turning location off and for the rollback above when
                    // permission is missing.
                    ncUtils.mySnackBar(view,"لوکیشن غیرفعال است.");
                    // Send an analytics event.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Setting")
                            .setAction("Location turned off.")
                            .build());
                    RegisterSetting(-1,"-1", -1, 0, -1, -1);
                }
            }
        });

        //Open contact us
        view.findViewById(R.id.lay_btn_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send an analytics event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Setting")
                        .setAction("Contact Us button pressed.")
                        .build());

                // Contact is offered only when the user's nsid is longer than three characters; a
                // shorter one, such as an empty string, shows the activation hint instead.
                if(AnalyzaAPP.getAppMAn(getContext()).getMe().nsid.length() > 3){
                    ContactUsDialog.newInstance(AnalyzaAPP.getAppMAn(getContext())).show(getFragmentManager(), "");
                }else{
                    // The hint dialog reports through fCallback; only a result of "1" moves to the
                    // user page, and the View overload is left empty.
                    HintInfoDialog.newInstance("توجه!", "پیش از فرستادن پیام باید حساب کاربری خود را فعالسازی کنید.", new fCallback() {
                        @Override
                        public void Return(String result) {
                            if(result.equals("1")){
                                // Any exception while switching pages, such as a failed cast of
                                // the host activity, is swallowed and the dialog simply closes.
                                try {
                                    ((MainPage) getActivity()).setPage(pageUser.newInstance());
                                }catch (Exception e){}
                            }
                        }

                        @Override
                        public void Return(View vv, String result) {

                        }
                    }, "فعالسازی حساب").show(getActivity().getSupportFragmentManager(),"FirstYouShouldActivateYourUser");
                }
            }
        });

        //Open report bug
        view.findViewById(R.id.lay_btn_reportbug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send an analytics event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Setting")
                        .setAction("Report SMS button pressed.")
                        .build());

                // Same nsid length gate as contact us, here guarding the SMS troubleshooting
                // activity.
                if(AnalyzaAPP.getAppMAn(getContext()).getMe().nsid.length() > 3){
                    Intent i = new Intent(getContext(), SMSTroubleShoot.class);
                    startActivity(i);
                }else{
                    // Same activation hint and navigation to the user page as the contact-us row,
                    // with a different message.
                    HintInfoDialog.newInstance("توجه!", "پیش از گزارش خطا باید حساب کاربری خود را فعالسازی کنید.", new fCallback() {
                        @Override
                        public void Return(String result) {
                            if(result.equals("1")){
                                try {
                                    ((MainPage) getActivity()).setPage(pageUser.newInstance());
                                }catch (Exception e){}
                            }
                        }

                        @Override
                        public void Return(View vv, String result) {

                        }
                    }, "فعالسازی حساب").show(getActivity().getSupportFragmentManager(),"FirstYouShouldActivateYourUser");
                }
            }
        });

        //Open about us
        view.findViewById(R.id.lay_btn_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send an analytics event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Setting")
                        .setAction("About Us button pressed.")
                        .build());

                // About-us dialog is shown with no precondition.
                AboutUsDialog.newInstance(getContext()).show(getFragmentManager(),"");
            }
        });

        //rate us
        view.findViewById(R.id.lay_btn_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send an analytics event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Setting")
                        .setAction("Rate us button pressed.")
                        .build());


                // The rating dialog returns an int: 1 tries to open the store page, 0 shows the
                // thank-you dialog, and any other value does nothing.
                RateUsInAppDialog.newInstance(new fCallbackInt() {
                    @Override
                    public void Return(int isRated) {
                        if (isRated == 1) {
                            // Builds an edit intent for the app's own package id, limited to one
                            // store app package.
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setData(Uri.parse("bazaar://details?id=" + "co.belrotro.analyza.app"));
                            intent.setPackage("com.farsitel.bazaar");
                            // resolveActivity returns null when that store app is not installed,
                            // in which case the thank-you dialog is shown instead of starting an
                            // unresolved intent.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                HintInfoDialog.newInstance(getString(R.string.pageSettingRateUsInAppMessageTitleAfterRating),
                                        getString(R.string.pageSettingRateUsInAppMessageBodyAfterRating)).show(getFragmentManager(), "AfterRateThanksDialog");
                            }
                        } else if (isRated == 0) {
                            HintInfoDialog.newInstance(getString(R.string.pageSettingRateUsInAppMessageTitleAfterRating),
                                    getString(R.string.pageSettingRateUsInAppMessageBodyAfterRating)).show(getFragmentManager(), "AfterRateThanksDialog");
                        }
                    }
                }).show(getFragmentManager(), "RateUsInAppDialog");
            }
        });

        //share app
        view.findViewById(R.id.lay_btn_shareapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send an analytics event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Setting")
                        .setAction("Share App button pressed.")
                        .build());


                // Plain-text share of a string resource; the chooser lets the user pick the target
                // app each time.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.share_analyza_text));
                startActivity(Intent.createChooser(sendIntent, "اشتراک\u200cگذاری با"));
            }
        });

        //tags
        view.findViewById(R.id.lay_btn_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPage) getActivity()).setPage(page4.newInstance(null));
            }
        });

        //learning
        view.findViewById(R.id.lay_btn_learning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address in whatever app handles ACTION_VIEW for it.
                String url = "http://www.learning-site.example/%D8%A2%D9%85%D9%88%D8%B2%D8%B4/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        //granted permissions
        if(ncUtils.hasPermissions(getActivity(), Manifest.permission.READ_SMS) &&
                ncUtils.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                ncUtils.hasPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)){
            // When SMS reading and both location permissions are already granted, the permission
            // button is hidden and gets no listener.
            view.findViewById(R.id.button10).setVisibility(View.GONE);
        }else {
            // Otherwise the button shows two description dialogs in sequence, SMS first and fine
            // location second, and only after the second returns requests all three permissions
            // together.
            view.findViewById(R.id.button10).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PermissionDescDialog.newInstance(Manifest.permission.READ_SMS, new fCallback() {
                        @Override
                        public void Return(String result) {

                            // The result string of the first dialog is ignored, so the second
                            // dialog appears however the first was closed.
                            PermissionDescDialog.newInstance(Manifest.permission.ACCESS_FINE_LOCATION, new fCallback() {
                                @Override
                                public void Return(String result) {
                                    // The boolean result is ignored here; the grant outcome is
                                    // left to the platform's permission flow.
                                    ncUtils.checkPermissions(getActivity(), new String[] {
                                            Manifest.permission.READ_SMS,
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION});
                                }

                                @Override
                                public void Return(View view, String result) { }
                            }).show(getActivity().getSupportFragmentManager(), "");

                        }

                        @Override
                        public void Return(View view, String result) {

                        }
                    }).show(getActivity().getSupportFragmentManager(), "");

                }
            });
            // Made visible explicitly, so the button shows even when the layout default hides it.
            view.findViewById(R.id.button10).setVisibility(View.VISIBLE);
        }


        return view;
    }

    /**
     * Toggles the password detail panel by its current visibility rather than by the switch state,
     * so tapping the row or the switch behaves the same.
     */
    private void openClosePassLay(final View view)
    {
        final View lay_passD = view.findViewById(R.id.lay_pass_detail);
        if(lay_passD.getVisibility() == View.GONE){
            // Expanding runs a DropDownBox animation with 250 and EXPAND, and marks the switch on
            // at the start.
            DropDownBox dropDown = new DropDownBox(lay_passD,250,DropDownBox.EXPAND);
            lay_passD.startAnimation(dropDown);
            ((Switch) view.findViewById(R.id.switch_pass)).setChecked(true);
        }else{
            // Collapsing defers its work to the end of the animation so the panel stays visible
            // while it shrinks.
            DropDownBox dropDown = new DropDownBox(lay_passD,250,DropDownBox.COLLAPSE);
            dropDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    ((Switch) view.findViewById(R.id.switch_pass)).setChecked(false);
                    // The panel is set to GONE here so the next call to this method sees it as
                    // closed and expands it.
                    lay_passD.setVisibility(View.GONE);
                    // The stored password is cleared only when the first field holds text; "" is
                    // not the "-1" sentinel, so it overwrites slot 1 and a later load treats the
                    // password as unset.
                    if(!((EditText)view.findViewById(R.id.editText2)).getText().toString().equals("")){
                        ((EditText)view.findViewById(R.id.editText2)).setText("");
                        ((EditText)view.findViewById(R.id.editText3)).setText("");
                        RegisterSetting(-1, "", -1, -1, -1, -1);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            lay_passD.startAnimation(dropDown);
        }
    }

    /**
     * Merges one or more changed values into the stored settings: -1 (or "-1" for pass) leaves a
     * slot unchanged, 1 writes "1", and any other int writes "0". For example RegisterSetting(-1,
     * "-1", 1, -1, -1, -1) loads the array, sets slot 2 to "1" and saves it.
     */
    private void RegisterSetting(int notif_enabled, String pass, int toman, int locs_en, int smart_rep_w, int smart_rep_m)
    {
        String[] setting;
        // The array is reloaded on every call rather than cached, so changes made by other
        // listeners between calls are kept.
        setting = nKeyStore.load_AppSetting(getContext());
        // When nothing is stored or fewer than seven entries exist, the call returns without
        // saving, so the change is silently lost.
        if(setting != null && setting.length >= 7){

            if(notif_enabled != -1){
                setting[0] = notif_enabled == 1 ? "1" : "0";
            }

            // Any string other than "-1", including the empty string, replaces the password.
            if(!pass.equals("-1")){
                setting[1] = pass;
            }

            if(toman != -1){
                setting[2] = (toman == 1) ? "1" : "0";
            }

            if(locs_en != -1){
                setting[3] = (locs_en == 1) ? "1" : "0";
            }

            if(smart_rep_w != -1){
                setting[4] = (smart_rep_w == 1) ? "1" : "0";
            }

            if(smart_rep_m != -1){
                setting[5] = (smart_rep_m == 1) ? "1" : "0";
            }

            // The whole array is saved back, including slots this method never touches.
            nKeyStore.save_AppSetting(getContext(),setting);
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
