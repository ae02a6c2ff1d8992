/*
 * Shows the premium subscription screen: it asks PremiumMAn whether the user is already premium,
 * opens its purchase channel, lets the user apply a voucher, and starts a monthly or annual
 * purchase with analytics events at each step. A voucher reply picks a discounted SKU and price.
 * These are kept in the current_sku_*, current_price_with_voucher_* and voucher_code fields, which
 * the buy buttons and resetBuyButtons read later. onCreate wires every listener first, then calls
 * createView, configureLoadingButton and resetBuyButtons in that order. Purchase results come back
 * through onActivityResult to PremiumMAn, and onDestroy closes the channel that createView and the
 * retry button open.
 */
package co.belrotro.analyza.app.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Helper.ExceptionHandler;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.PremiumMAn;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.ResponseCallback;
import co.belrotro.analyza.app.structures.fCallback;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Activity for buying or upgrading a subscription. Its voucher state lives only in fields, so it
 * resets whenever the activity is created again.
 */
public class PrmSbscPurchase extends AppCompatActivity {

    /**
     * Billing helper from the app manager. It is assigned in onCreate and used by every purchase,
     * status and channel call.
     */
    PremiumMAn pman;
    String screenName = "Purchase Page";
    /**
     * Undiscounted prices in the same units the price labels show. They are the base for every
     * voucher percentage and for the value sent with success events.
     */
    private int annualSbcPrice = 10000 ;
    private int monthlySbcPrice = 1000 ;

    private Tracker mTracker;


    /**
     * SKUs passed to pman.Purchase. They start as the plain products and are replaced with a
     * discounted variant when a voucher is accepted.
     */
    private String current_sku_m = PremiumMAn.PREMIUM_ACC_M;
    private String current_sku_y = PremiumMAn.PREMIUM_ACC_Y;

    /**
     * Prices shown on the buy buttons. When one equals its base price, resetBuyButtons hides that
     * plan's struck-through old price.
     */
    private int current_price_with_voucher_m = monthlySbcPrice;
    private int current_price_with_voucher_y = annualSbcPrice;
    /**
     * Voucher text sent along with each purchase. It is empty until the voucher server accepts a
     * code, and it is cleared again when a code is rejected.
     */
    private String voucher_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Installs the crash handler as the default for every thread in the process, not just this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.prem_subsc_page);
        final AppMAn appMan = AnalyzaAPP.getAppMAn(getApplicationContext());
        // The purchase, status and channel calls below all depend on this being set before any
        // listener can fire.
        pman= appMan.getPremiumMAn();
        mTracker = AnalyzaAPP.getDefaultTracker(getApplicationContext());

        // The submit view only reveals the discount percentage labels. The voucher check itself is
        // done by the loading button set up in configureLoadingButton.
        findViewById(R.id.prm_code_sbmt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.prem_subsc_percentage1).setVisibility(View.VISIBLE);
                findViewById(R.id.prem_subsc_percentage2).setVisibility(View.VISIBLE);
            }
        });

        // Starts each creation from the plain products and full prices, with no voucher applied.
        current_sku_y = PremiumMAn.PREMIUM_ACC_Y;
        current_sku_m = PremiumMAn.PREMIUM_ACC_M;
        current_price_with_voucher_y = annualSbcPrice;
        current_price_with_voucher_m = monthlySbcPrice;
        voucher_code = "";
        // Applies the app font to groups of views. The second argument selects a style, and the
        // three arrays look like text views, buttons and inputs, going by the IDs passed.
        ncUtils.setUpFont(this,1,
                new int[]{ R.id.textViewCloudBackupTitle,
                        R.id.textViewPremiumSubscPageCloudBackupMainText,
                        R.id.textViewUnlimitedAnalysisTitle,
                        R.id.textViewPremiumSubscPageUnlimitedAnalysisMainText,
                        R.id.textViewPremiumSubscPageMonthlyReportMailMainText,
                        R.id.textViewMonthlyReportMailTitle,
                        R.id.TextViewSilverSubscLimitedAccessText,
                        R.id.textView48,
                        R.id.textView49,
                        R.id.textViewPremSubscAnnualDuration,
                        R.id.textViewPremSubscAnnualPrice,
                        R.id.textViewPremSubscAnnualPriceUnit,
                        R.id.textViewPremSubscAnnualPricePre,
                        R.id.txt_expiretime,
                        R.id.txt_activation_time,
                        R.id.textViewPremSubscMonthlyDuration,
                        R.id.textViewPremSubscMonthlyPrice,
                        R.id.textViewPremSubscMonthlyPriceUnit,
                        R.id.textViewPremSubscMonthlyPricePre,
                        R.id.textView11,
                        R.id.textView50,
                        R.id.textView51,
                        R.id.textView46,
                        R.id.textView53,
                        R.id.premium_state,
                        R.id.textViewPremSubscMainText},
                new int[]{R.id.prm_code_sbmt},
                new int[]{R.id.prm_code_inpt}
        );

        ncUtils.setUpFont(this,2,
                null,
                new int[]{
                        R.id.btn_retry,
                        R.id.btn_cb_login },
                null
        );
        // Kept so the anonymous listeners can pass the activity to pman.Purchase and reach its
        // fragment manager for the dialogs.
        final AppCompatActivity purchase = this;
        findViewById(R.id.btn_prem_subsc_annual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The press is recorded before any check, so a press counts even when the purchase
                // never starts.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Purchase").setAction("Annual Subscription Purchase Button Pressed").build());
                // An account id longer than three characters counts as activated here. Shorter ids
                // get the activation dialog and never reach the store.
                if(AnalyzaAPP.getAppMAn(getApplicationContext()).getMe().nsid.length()>3) {
                    // Purchasing also needs the app's server connection. Without it, only a hint
                    // dialog is shown.
                    if (appMan.serverJoint()) {
                        // Uses whatever annual SKU and voucher the voucher callback last stored.
                        // With no voucher, these are the plain annual product and an empty code.
                        pman.Purchase(purchase, current_sku_y, voucher_code, new ResponseCallback() {
                            @Override
                            public void OK(String s) {
                                // The event value is the undiscounted annual price, whatever
                                // voucher price was actually charged.
                                mTracker.send(
                                        new HitBuilders.EventBuilder()
                                                .setCategory("Purchase")
                                                .setAction("Annual Subscription Purchase Done Successfully.")
                                                .setLabel("Annual")
                                                .setValue(annualSbcPrice)
                                                .build()
                                );
                                // Reloads the premium state so the buttons and badge reflect the
                                // new subscription.
                                createView();
                            }

                            @Override
                            public void Failed(String s) {
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Purchase").setAction("Annual Subscription Purchase Failed.").build());
                            }
                        });
                    } else {
                        HintInfoDialog.newInstance(
                                "توجه!",
                                "برای انجام فرایند خرید، به اینترنت متصل شوید یا آنالیزا را به\u200cروز\u200cرسانی کنید تا به سرور متصل شود.")
                                .show(((AppCompatActivity) purchase).getSupportFragmentManager(), "ServerConnectionNeededForPurchase");
                    }
                }
                else {
                    // This dialog takes a callback. A result of "1" leaves this screen with
                    // onBackPressed, which the monthly path below handles with an Intent instead.
                    HintInfoDialog.newInstance(
                            "توجه!",
                            "پیش از خرید اشتراک طلایی باید حساب کاربری خود را فعالسازی کنید.",
                            new fCallback() {
                                @Override
                                public void Return(String resl) {
                                    if(resl.equals("1")){
                                        onBackPressed();
                                    }
                                }

                                @Override
                                public void Return(View v, String res) {

                                }
                            },
                            "فعالسازی حساب"
                            )
                            .show(((AppCompatActivity) purchase).getSupportFragmentManager(), "FirstYouShouldActivateYourUser");
                }

            }
        });

        findViewById(R.id.btn_prem_subsc_monthly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Purchase").setAction("Monthly Subscription Purchase Button Pressed").build());
                if(AnalyzaAPP.getAppMAn(getApplicationContext()).getMe().nsid.length()>3) {
                    if (appMan.serverJoint()) {
                        // Same flow as the annual button, but it uses the monthly SKU and records
                        // the monthly price as the event value.
                        pman.Purchase(purchase, current_sku_m, voucher_code, new ResponseCallback() {
                            @Override
                            public void OK(String s) {
                                mTracker.send(
                                        new HitBuilders.EventBuilder()
                                                .setCategory("Purchase")
                                                .setAction("Monthly Subscription Purchase Done Successfully.")
                                                .setLabel("Monthly")
                                                .setValue(monthlySbcPrice)
                                                .build()
                                );
                                createView();
                            }

                            @Override
                            public void Failed(String s) {
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Purchase").setAction("Monthly Subscription Purchase Failed.").build());
                            }
                        });
                    } else {
                        HintInfoDialog.newInstance(
                                "توجه!",
                                "برای انجام فرایند خرید، به اینترنت متصل شوید یا آنالیزا را به\u200cروز\u200cرسانی کنید تا به سرور متصل شود.")
                                .show(((AppCompatActivity) purchase).getSupportFragmentManager(), "ServerConnectionNeededForPurchase");
                    }
                }
                else {
                    // The monthly path hands the dialog an Intent that opens MainPage with the
                    // user page flag (MainPage reads it only with fromLauncher). The annual path
                    // goes back instead.
                    Intent i = new Intent(((AppCompatActivity) purchase).getApplicationContext(), MainPage.class);
                    // Extras read by MainPage to decide what to show when it opens.
                    i.putExtra("fromLauncher", 1);
                    i.putExtra("UserPageFragmentShow",true);
                    HintInfoDialog.newInstance(
                            "توجه!",
                            "پیش از خرید اشتراک طلایی باید حساب کاربری خود را فعالسازی کنید.",
                            i,
                            "فعالسازی حساب"
                            )
                            .show(((AppCompatActivity) purchase).getSupportFragmentManager(), "FirstYouShouldActivateYourUser");
                }
            }
        });


        // Lets the user reopen the purchase channel after the failed layout has been shown.
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenChannel();
            }
        });

        // Opens the store's login deep link, limited to the store's own package so no other app
        // handles it.
        findViewById(R.id.btn_cb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("bazaar://login"));
                i.setPackage("com.farsitel.bazaar");
                startActivity(i);
            }
        });

        // createView asks for the premium state and opens the channel. The two calls after it
        // prepare the voucher button and the price labels.
        createView();
        configureLoadingButton();
        resetBuyButtons();
    }






    /**
     * Shows the loading layout and asks pman whether the user is premium. The reply is a date
     * string, where "0" means not premium. If the check fails, the loading layout stays on screen
     * and the channel is not opened.
     */
    private void createView() {
        findViewById(R.id.lay_premium_channel_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_premium_channel_failed).setVisibility(View.GONE);
        findViewById(R.id.lay_premium_channel_success).setVisibility(View.GONE);
        pman.isPremium(new ResponseCallback() {
            @Override
            public void OK(String premium_date) {
                // The channel is opened on every successful status reply. OpenChannel then
                // switches from the loading layout to the success or failed layout.
                OpenChannel();
                // Any value other than "0" counts as premium and is shown as a Shamsi expiry date
                // when the plan type is known.
                if(!premium_date.equals("0")) {
                    ((TextView) findViewById(R.id.premium_state)).setText(getString(R.string.premium_state_gold));
                    findViewById(R.id.lay_voucherCode).setVisibility(View.GONE);

                    // A monthly subscriber can only upgrade, so only the annual buy button stays
                    // visible, next to the activation view.
                    if (pman.isPremiumMonthly()) {
                        ((ImageView) findViewById(R.id.imageView13)).setImageResource(R.drawable.ic_premium_badge);
                        findViewById(R.id.btn_prem_subsc_monthly).setVisibility(View.GONE);
                        findViewById(R.id.btn_prem_subsc_annual).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_prem_activ).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txt_expiretime)).setText(ncUtils.getDateShamsi(premium_date));
                    } else if (pman.isPremiumAnnualy()) {
                        ((ImageView) findViewById(R.id.imageView13)).setImageResource(R.drawable.ic_premium_badge);
                        // An annual subscriber has nothing more to buy, so both buy buttons are
                        // hidden.
                        findViewById(R.id.btn_prem_subsc_monthly).setVisibility(View.GONE);
                        findViewById(R.id.btn_prem_subsc_annual).setVisibility(View.GONE);
                        findViewById(R.id.btn_prem_activ).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txt_expiretime)).setText(ncUtils.getDateShamsi(premium_date));
                    } else {
                        ((ImageView) findViewById(R.id.imageView13)).setImageResource(R.drawable.ic_premium_badge);
                        // Premium, but neither plan type is reported, so both plans stay on offer
                        // and the expiry date is left unchanged.
                        findViewById(R.id.btn_prem_subsc_monthly).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_prem_subsc_annual).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_prem_activ).setVisibility(View.GONE);
                    }
                }else {
                    ((ImageView) findViewById(R.id.imageView13)).setImageResource(R.drawable.ic_premium_badge_silver);
                    ((TextView) findViewById(R.id.premium_state)).setText(getString(R.string.premium_state_silver));
                    // A non-premium user sees both plans and the voucher area, the only case where
                    // vouchers can be entered.
                    findViewById(R.id.btn_prem_subsc_monthly).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_prem_subsc_annual).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_prem_activ).setVisibility(View.GONE);
                    findViewById(R.id.lay_voucherCode).setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void Failed(String s) {

            }
        });
    }

    /**
     * Redraws both plans' prices from the voucher fields. Each old-price label is struck through
     * and shown only when its plan is discounted. For example, after "s50" the monthly price shows
     * 500 with the struck-through label visible, and the annual shows 5000.
     */
    private void resetBuyButtons() {
        TextView txt_price_M_pre = ((TextView)findViewById(R.id.textViewPremSubscMonthlyPricePre));
        TextView txt_price_M = ((TextView)findViewById(R.id.textViewPremSubscMonthlyPrice));
        TextView txt_price_Y_pre = ((TextView)findViewById(R.id.textViewPremSubscAnnualPricePre));
        TextView txt_price_Y = ((TextView)findViewById(R.id.textViewPremSubscAnnualPrice));
        // The strike-through flag is added to the existing paint flags, so the other text styling
        // is kept. Running it again has no further effect.
        txt_price_M_pre.setPaintFlags( txt_price_M_pre.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        txt_price_Y_pre.setPaintFlags( txt_price_Y_pre.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (current_price_with_voucher_y == annualSbcPrice) {
            txt_price_Y_pre.setVisibility(View.GONE);
        } else {
            txt_price_Y_pre.setVisibility(View.VISIBLE);
        }
        if (current_price_with_voucher_m == monthlySbcPrice) {
            txt_price_M_pre.setVisibility(View.GONE);
        } else {
            txt_price_M_pre.setVisibility(View.VISIBLE);
        }
        // Prices are shown as raw integers, with no grouping or currency formatting.
        txt_price_M.setText(String.valueOf(current_price_with_voucher_m));
        txt_price_Y.setText(String.valueOf(current_price_with_voucher_y));

    }

    /**
     * Sets up the voucher button. A click starts the loading animation and sends the code to the
     * server, and voucherCall then stores the discount and finishes the animation as a success or
     * a failure.
     */
    private void configureLoadingButton()
    {
        final LoadingButton lbt = (LoadingButton)findViewById(R.id.prm_code_sbmt_l);
        // A failed check returns the button to its idle state on its own. Success is reset by the
        // animation listener below.
        lbt.setResetAfterFailed(true);
        lbt.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),getString(R.string.VazirFontResourcePath)));
        // Handles the voucher reply. "dis" means rejected, and any other string is a discount code
        // that picks the SKU and price.
        final fCallback voucherCall = new fCallback() {
            @Override
            public void Return(String s)
            {
                // The code is read again when the reply arrives, so it is the field's text at that
                // moment, not at the click.
                String voucherCode = ((EditText)findViewById(R.id.prm_code_inpt)).getText().toString();
                if(!s.equals("dis")) {
                    // "m" codes affect only the monthly plan, "y" only the annual, and "s" both.
                    // The number is the percent off, and the SKU suffix v1 to v4 stands for 25,
                    // 50, 75 and 100. For example, "m25" gives 1000 * 75 / 100 = 750.
                    if(s.equals("m25")) {
                        current_sku_m = PremiumMAn.PREMIUM_ACC_M_v1;
                        current_price_with_voucher_m = (monthlySbcPrice) * 75 / 100;

                    } else if(s.equals("m50")) {
                        current_sku_m = PremiumMAn.PREMIUM_ACC_M_v2;
                        current_price_with_voucher_m = (monthlySbcPrice) * 50 / 100;

                    } else if(s.equals("m75")) {
                        // 75 percent off leaves a quarter of the price: 1000 * 25 / 100 = 250 for
                        // monthly and 2500 for annual. Integer division is exact with these base
                        // prices.
                        current_sku_m = PremiumMAn.PREMIUM_ACC_M_v3;
                        current_price_with_voucher_m = (monthlySbcPrice) * 25 / 100;

                    } else if(s.equals("m100")) {
                        current_sku_m = PremiumMAn.PREMIUM_ACC_M_v4;
                        current_price_with_voucher_m = 0;

                    } else if(s.equals("y25")) {
                        current_sku_y = PremiumMAn.PREMIUM_ACC_Y_v1;
                        current_price_with_voucher_y = (annualSbcPrice) * 75 / 100;

                    } else if(s.equals("y50")) {
                        current_sku_y = PremiumMAn.PREMIUM_ACC_Y_v2;
                        current_price_with_voucher_y = (annualSbcPrice) * 50 / 100;

                    } else if(s.equals("y75")) {
                        current_sku_y = PremiumMAn.PREMIUM_ACC_Y_v3;
                        current_price_with_voucher_y = (annualSbcPrice) * 25 / 100;

                    } else if(s.equals("y100")) {
                        current_sku_y = PremiumMAn.PREMIUM_ACC_Y_v4;
                        current_price_with_voucher_y = 0;

                    } else if(s.equals("s25")) {
                        current_sku_y = PremiumMAn.PREMIUM_ACC_Y_v1;
                        current_sku_m = PremiumMAn.PREMIUM_ACC_M_v1;
                        current_price_with_voucher_y = (annualSbcPrice) * 75 / 100;
                        current_price_with_voucher_m = (monthlySbcPrice) * 75 / 100;



                    } else if(s.equals("s50")) {
                        current_sku_y = PremiumMAn.PREMIUM_ACC_Y_v2;
                        current_sku_m = PremiumMAn.PREMIUM_ACC_M_v2;
                        current_price_with_voucher_y = (annualSbcPrice) * 50 / 100;
                        current_price_with_voucher_m = (monthlySbcPrice) * 50 / 100;

                    } else if(s.equals("s75")) {
                        current_sku_y = PremiumMAn.PREMIUM_ACC_Y_v3;
                        current_sku_m = PremiumMAn.PREMIUM_ACC_M_v3;
                        current_price_with_voucher_y = (annualSbcPrice) * 25 / 100;
                        current_price_with_voucher_m = (monthlySbcPrice) * 25 / 100;

                    } else if(s.equals("s100")) {
                        current_sku_y = PremiumMAn.PREMIUM_ACC_Y_v4;
                        current_sku_m = PremiumMAn.PREMIUM_ACC_M_v4;
                        current_price_with_voucher_y = 0;
                        current_price_with_voucher_m = 0;
                    }


                    // Resets the button after the success animation so another code can be
                    // submitted. The listener is installed again on each accepted reply.
                    lbt.setAnimationEndListener(new LoadingButton.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(LoadingButton.AnimationType type) {
                            if (type == LoadingButton.AnimationType.SUCCESSFUL) {
                                lbt.reset();
                            }
                        }
                    });
                    // Only accepted codes are stored. The purchase buttons send this text to
                    // pman.Purchase.
                    voucher_code = voucherCode;
                    resetBuyButtons();
                    lbt.loadingSuccessful();
                }else {
                    // On rejection the stored code is cleared, but any SKU or price set by an
                    // earlier accepted code stays in place.
                    ncUtils.mySnackBar(findViewById(R.id.main_container),"متاسفانه کد تخفیف شما اعتبار ندارد!");
                    voucher_code = "";
                    lbt.loadingFailed();

                }

            }

            @Override
            public void Return(View v, String s) {

            }
        };
        lbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so the snackbar and price changes are not covered.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.main_container).getWindowToken(), 0);
                // State 0 is the idle state. Clicks while loading or animating are ignored, which
                // stops the same code from being submitted twice.
                if (lbt.getCurrentState() == 0) {
                    lbt.startLoading();

                    String voucherCode = ((EditText) findViewById(R.id.prm_code_inpt)).getText().toString();
                    // Codes of three characters or fewer are rejected locally as "dis", without
                    // calling the server.
                    if(voucherCode.length() <= 3) {
                        voucherCall.Return("dis");
                    }else {
                        AnalyzaAPP.getAppMAn(getApplicationContext()).reserveVoucher(voucherCode,voucherCall);
                    }
                }

            }
        });
    }



    /**
     * Opens the PremiumMAn purchase channel and switches among the loading, failed and success
     * layouts. Only one of the three is visible once the reply arrives.
     */
    private void OpenChannel() {
        findViewById(R.id.lay_premium_channel_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_premium_channel_failed).setVisibility(View.GONE);
        findViewById(R.id.lay_premium_channel_success).setVisibility(View.GONE);

        pman.Channel_open(this, new ResponseCallback() {
            @Override
            public void OK(String s) {
                findViewById(R.id.lay_premium_channel_loading).setVisibility(View.GONE);
                findViewById(R.id.lay_premium_channel_failed).setVisibility(View.GONE);
                findViewById(R.id.lay_premium_channel_success).setVisibility(View.VISIBLE);

            }

            @Override
            public void Failed(String s) {
                findViewById(R.id.lay_premium_channel_loading).setVisibility(View.GONE);
                findViewById(R.id.lay_premium_channel_failed).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_premium_channel_success).setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume(); // Always call the superclass method first
        // Records a screen view each time the page comes to the foreground, including the first
        // start.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onPause() {
        super.onPause(); // Always call the superclass method first
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes the channel opened by createView or the retry button. The null check covers an
        // onCreate that stopped before pman was set.
        if(pman != null) {
            pman.Channel_close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PremiumMAn gets the first chance at each activity result, so store purchase replies
        // reach the purchase callbacks above.
        if(!pman.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
