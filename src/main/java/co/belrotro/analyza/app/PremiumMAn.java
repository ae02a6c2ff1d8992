/*
 * Tracks whether the user holds a premium subscription and runs in-app purchases of it through
 * IabHelper. Premium state is a four-string array cached in premiumInfo. It is loaded from and
 * saved to nKeyStore, and refreshed through app0.checkPremiumState with at most one request in
 * flight. The isPremium variants, isPremiumAnnualy, isPremiumMonthly and isInRestrict read that
 * cache and compare dates. Billing needs Channel_open first, then Purchase, and the caller's
 * onActivityResult must be forwarded here. A finished purchase is consumed, confirmed in a
 * PaymentCheck dialog and stored as the new premium state; Channel_close disposes the helper so
 * pending listeners stop acting.
 */
package co.belrotro.analyza.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Dialog.PaymentCheck;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.pages.PrmSbscPurchase;
import co.belrotro.analyza.app.structures.ResponseCallback;
import co.belrotro.analyza.app.structures.fCallbackA;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class PremiumMAn {

    /**
     * Request code passed to launchPurchaseFlow; IabHelper.handleActivityResult uses it to match
     * the returning result to the purchase flow.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Product ids accepted as premium: five yearly and five monthly ids. Each one is consumed from
     * inventory at channel open and after a finished purchase.
     */
    public static String PREMIUM_ACC_Y_v1 = "premium_acc_y_v1";
    public static String PREMIUM_ACC_Y_v2 = "premium_acc_y_v2";
    public static String PREMIUM_ACC_Y_v3 = "premium_acc_y_v3";
    public static String PREMIUM_ACC_Y_v4 = "premium_acc_y_v4";
    public static String PREMIUM_ACC_Y = "premium_acc_y";
    public static String PREMIUM_ACC_M_v1 = "premium_acc_m_v1";
    public static String PREMIUM_ACC_M_v2 = "premium_acc_m_v2";
    public static String PREMIUM_ACC_M_v3 = "premium_acc_m_v3";
    public static String PREMIUM_ACC_M_v4 = "premium_acc_m_v4";
    public static String PREMIUM_ACC_M = "premium_acc_m";

    /**
     * Minimum age of the last server check before the synchronous getPremiumInfo asks again: 2 ×
     * 60 × 60 × 1000 = 7,200,000 ms.
     */
    static Long PstateCheck = 2 * 60 * 60 * 1000L;  // 2hr
    static final String TAG = "Analyza_Premuim";
    /**
     * Day window used by isInRestrict for non-premium users; a date counts as allowed only if it
     * is fewer than this many days before today.
     */
    static int restrict_diff = 30;

    /**
     * Payload generated by the latest Purchase call. verifyDeveloperPayload compares owned
     * purchases against it, and PaymentJsonStr receives the purchase's own copy.
     */
    String dev_payload = "";
    String voucher_code = "";
    /**
     * Null until Channel_open and again after Channel_close; every billing listener checks it and
     * does nothing while it is null.
     */
    IabHelper mHelper = null;
    AppMAn app0;

    /**
     * One-shot callbacks: each is set when a channel open or purchase starts, answered once with
     * OK or Failed, then cleared so later events cannot answer it twice.
     */
    private ResponseCallback resp_channel = null;
    private ResponseCallback resp_purchase = null;
    /**
     * Taken from the activity in Purchase and used later to show the PaymentCheck dialog after
     * consumption.
     */
    private FragmentManager fragmentManager = null;

    // start date, expiry date, purchase token, last check time (ms)
    private String[] premiumInfo = null;
    /**
     * True while a checkPremiumState request is in flight; both getPremiumInfo variants skip
     * sending another request until its reply clears the flag.
     */
    private boolean premiumReqSent = false;

    public PremiumMAn(AppMAn app) {
        this.app0 = app;
    }


    /************************ Premuim *****************************/

    private void changePremiumNotficationCheck( String[] s ) {

        // Compares the cached state with the server reply and posts a notification only on a
        // change: premium to not premium, or the reverse. With no change, no notification is
        // shown.
        boolean current_premium = isPremium().equals("0") ? false : true;

        // The new state gets the current time as its check time, but isPremium(String[]) reads
        // only the start and expiry dates.
        boolean new_premium  = isPremium(new String[]{s[0], s[1], s[2], String.valueOf(System.currentTimeMillis())}).equals("0") ? false : true;


        Intent i = null;

        if ( current_premium && !new_premium ) {

            i = new Intent(app0.getContext(), PrmSbscPurchase.class);
            app0.showMessageNotif(401, "حساب طلایی آنالیزای شما به پایان رسید ⚠️", "با کلیک بر روی این پیام می توانید دوباره حساب خود را طلایی کنید.\uD83D\uDCA1", i);

        } else if ( !current_premium && new_premium ) {

            i = new Intent(app0.getContext(), PrmSbscPurchase.class);
            app0.showMessageNotif(402, "آنالیزا \uD83D\uDC9A", "حساب طلایی آنالیزای شما فعال گردید.", i);
        }

    }

    private String[] getPremiumInfo() {

        // Lazy load from storage; when nothing is stored, four "0" values stand for no dates, no
        // token and no previous check.
        if ( premiumInfo == null ) {

            premiumInfo = nKeyStore.load_premiumState(app0.context);
            if ( premiumInfo == null )
                premiumInfo = new String[]{"0", "0", "0", "0"};
        }

        boolean req_premium = false;

        // A check time of "0" (never checked, or set by resetPremiumCheck) or one older than
        // PstateCheck triggers a refresh. For example, a check made 3 hours ago gives 10,800,000 >
        // 7,200,000.
        if (premiumInfo[3].equals("0") || System.currentTimeMillis() - Long.valueOf(premiumInfo[3]) > PstateCheck)
            req_premium = true;

        // The request is asynchronous, so this call still returns the cached array below. Callers
        // see the refreshed state only on a later call.
        if ( req_premium && !premiumReqSent ) {

            premiumReqSent = true;

            app0.checkPremiumState( new fCallbackA() {
                @Override
                public void Return(String[] s) {
                    premiumReqSent = false;

                    // Must run before premiumInfo is overwritten, so that isPremium() inside it
                    // still reflects the old state to compare against.
                    if ( s != null ) {
                        // A reply other than the three dates means no premium dates.
                        changePremiumNotficationCheck(s.length == 3 ? s : new String[]{"0", "0", "0"});
                        // A single "0" or "1" reply clears the dates and stamps the check time.
                        // Any other shape saves nothing, so the old check time stays and a later
                        // call requests again.
                        if ( s.length == 1 && (s[0].equals("0") || s[0].equals("1"))  ) {
                            premiumInfo = new String[]{"0", "0", "0", String.valueOf(System.currentTimeMillis()) };
                            nKeyStore.save_premiumState(app0.context, premiumInfo);
                        } else if ( s.length == 3 ) {
                            // A three-value reply is taken as start date, expiry date and token,
                            // stamped with the current time and persisted.
                            premiumInfo = new String[]{s[0], s[1], s[2], String.valueOf(System.currentTimeMillis()) };
                            nKeyStore.save_premiumState(app0.context, premiumInfo);
                        }
                    }
                }
            });
        }

        return premiumInfo;
    }

    private void getPremiumInfo( fCallbackA callback ) {

        if ( premiumInfo == null ) {

            premiumInfo = nKeyStore.load_premiumState(app0.context);
            if ( premiumInfo == null )
                premiumInfo = new String[]{"0", "0", "0", "0"};

        }

        // Unlike the synchronous variant, this one ignores the 2-hour age and asks the server
        // whenever it is reachable and no request is already pending.
        if ( !premiumReqSent && app0.serverJoint() ) {

            premiumReqSent = true;

            app0.checkPremiumState( new fCallbackA() {
                @Override
                public void Return(String[] s) {
                    premiumReqSent = false;

                    if ( s != null ) {
                        // A reply other than the three dates means no premium dates.
                        changePremiumNotficationCheck(s.length == 3 ? s : new String[]{"0", "0", "0"});
                        if ( s.length == 1 && (s[0].equals("0") || s[0].equals("1"))  ) {
                            premiumInfo = new String[]{"0", "0", "0", String.valueOf(System.currentTimeMillis())};
                            nKeyStore.save_premiumState(app0.context, premiumInfo);
                        } else if ( s.length == 3 ) {
                            premiumInfo = new String[]{s[0], s[1], s[2], String.valueOf(System.currentTimeMillis())};
                            nKeyStore.save_premiumState(app0.context, premiumInfo);
                        }
                    }

                    // Runs for every reply, including null, so the caller always gets exactly one
                    // answer, holding whatever premiumInfo is after the update.
                    callback.Return(premiumInfo);
                }
            });

        } else {
            // When offline, or while another request is pending, the caller gets the cached array
            // at once; the toast appears only in the offline case.
            if ( !app0.serverJoint() )
                Toast.makeText(app0.getContext(), "به اینترنت متصل نیستید و آخرین وضعیت شما به روز نشده است.", Toast.LENGTH_LONG).show();

            callback.Return(premiumInfo);
        }

    }

    public void resetPremiumCheck() {

        if ( premiumInfo == null ) {

            premiumInfo = nKeyStore.load_premiumState(app0.context);
            if ( premiumInfo == null )
                premiumInfo = new String[]{"0", "0", "0", "0"};

        }
        // Zeroing the check time forces the next synchronous getPremiumInfo call to ask the server
        // again; the change is persisted so it survives a restart.
        premiumInfo[3] = "0";
        nKeyStore.save_premiumState(app0.context, premiumInfo);

    }

    public void isPremium( ResponseCallback callbackA ) {

        getPremiumInfo(new fCallbackA() {
            @Override
            public void Return(String[] prem_info) {
                // Reports the cleaned expiry date when today lies between start and expiry,
                // otherwise "0". The same date test is used by isPremium(String[]).
                if (!prem_info[0].equals("0") && !prem_info[1].equals("0")) {

                    Calendar c = Calendar.getInstance();
                    String today = String.valueOf(c.get(Calendar.YEAR)) + "/" + String.valueOf(c.get(Calendar.MONTH) + 1) +
                            "/" + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                    today = ncUtils.cleanDate(today);

                    String premSTR = ncUtils.cleanDate(prem_info[0]);
                    String premEXP = ncUtils.cleanDate(prem_info[1]);

                    // Uses the refreshed array from the callback rather than the cached one, so
                    // the answer reflects the server reply when one arrives.
                    if (ncUtils.isBiggerString(today, premSTR) != -1 && ncUtils.isBiggerString(premEXP, today) != -1) {
                        callbackA.OK(premEXP);
                    } else {
                        callbackA.OK("0");
                    }
                } else
                    callbackA.OK("0");
            }
        });
    }

    public String isPremium() {

        String[] prem_info = getPremiumInfo();
        return isPremium(prem_info);
    }

    private String isPremium(String[] prem_info) {

        String premEXP = "0";

        // A "0" start or expiry means no premium; the result stays "0" without any date
        // comparison.
        if ( ! ( prem_info[0].equals("0") || prem_info[1].equals("0") ) ) {

            Calendar c = Calendar.getInstance();
            String today = String.valueOf(c.get(Calendar.YEAR)) + "/" + String.valueOf(c.get(Calendar.MONTH)+1) +
                    "/" + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            today = ncUtils.cleanDate( today );

            String premSTR = ncUtils.cleanDate( prem_info[0] );
            premEXP = ncUtils.cleanDate( prem_info[1] );

            // A -1 from either comparison, today against start or expiry against today, puts today
            // outside the premium period and resets the result to "0".
            if ( ncUtils.isBiggerString(today, premSTR)  == -1 || ncUtils.isBiggerString(premEXP, today)  == -1 ) {
                premEXP = "0";
            }
        }
        // Returns the cleaned expiry date string while premium, otherwise "0"; callers test
        // against "0" to get a boolean.
        return premEXP;
    }

    public boolean isPremiumAnnualy() {

        String[] prem_info = getPremiumInfo();

        boolean result = false;

        if ( ! ( prem_info[0].equals("0") || prem_info[1].equals("0") ) ) {

            String _start_date = ncUtils.cleanDate( prem_info[0] );
            String _exp_date = ncUtils.cleanDate( prem_info[1] );

            int[] dateSolarSTR = ncUtils.getDayParts( _start_date );
            int[] dateSolarEXP = ncUtils.getDayParts( _exp_date );

            if ( dateSolarSTR != null && dateSolarEXP != null ) {

                long yearDays1 = 365L * dateSolarSTR[0];
                // Builds a day count that gives months 1–6 31 days and later months 30. For
                // example, 1400/1/1 gives 365·1400 + 31 + 1 = 511032, and 1401/1/1 gives 511397.
                long dayMonth1 = (dateSolarSTR[1] < 7) ? (dateSolarSTR[1] * 31L) : (186L + ((dateSolarSTR[1] - 6) * 30L)); // 31 , 30 , 29
                long base_day1 = dateSolarSTR[2] + yearDays1 + dayMonth1;

                long yearDays2 = 365L * dateSolarEXP[0];
                long dayMonth2 = (dateSolarEXP[1] < 7) ? (dateSolarEXP[1] * 31L) : (186L + ((dateSolarEXP[1] - 6) * 30L)); // 31 , 30 , 29
                long base_day2 = dateSolarEXP[2] + yearDays2 + dayMonth2;

                // Yearly when the span is 360–365 days. For the example above, 511397 − 511032 =
                // 365, so the result is true; a difference of 359 would not count.
                result = (base_day2 - base_day1) <= 365 && (base_day2 - base_day1) >= 360L;

            }

        }

        return result;
    }

    public boolean isPremiumMonthly() {

        String[] prem_info = getPremiumInfo();

        boolean result = false;

        if ( ! ( prem_info[0].equals("0") || prem_info[1].equals("0") ) ) {

            String _start_date = ncUtils.cleanDate( prem_info[0] );
            String _exp_date = ncUtils.cleanDate( prem_info[1] );

            int[] dateSolarSTR = ncUtils.getDayParts( _start_date );
            int[] dateSolarEXP = ncUtils.getDayParts( _exp_date );

            if ( dateSolarSTR != null && dateSolarEXP != null ) {

                long yearDays1 = 365L * dateSolarSTR[0];
                long dayMonth1 = (dateSolarSTR[1] < 7) ? (dateSolarSTR[1] * 31L) : (186L + ((dateSolarSTR[1] - 6) * 30L)); // 31 , 30 , 29
                long base_day1 = dateSolarSTR[2] + yearDays1 + dayMonth1;

                long yearDays2 = 365L * dateSolarEXP[0];
                long dayMonth2 = (dateSolarEXP[1] < 7) ? (dateSolarEXP[1] * 31L) : (186L + ((dateSolarEXP[1] - 6) * 30L)); // 31 , 30 , 29
                long base_day2 = dateSolarEXP[2] + yearDays2 + dayMonth2;

                // Monthly when the span is at most 31 days. For example, 1400/6/1 gives 511187 and
                // 1400/7/1 gives 511217, a difference of 30, so the result is true.
                result = (base_day2 - base_day1) <= 31L ;

            }

        }

        return result;
    }

    public boolean isInRestrict ( String ShamsiDate ) {

        // Premium users are never restricted, so the method returns true for them. Non-premium
        // users get true only for dates close to today.
        if ( isPremium().equals("0") ) {

            int[] todaySolar = ncUtils.getCurrentDateShamsi();
            int[] dateSolar = ncUtils.getDayParts( ShamsiDate );

            boolean result = false;

            if ( todaySolar != null && dateSolar != null ) {

                long yearDays1 = 365L * todaySolar[0];
                long dayMonth1 = (todaySolar[1] < 7) ? (todaySolar[1] * 31L) : (186L + ((todaySolar[1] - 6) * 30L)); // 31 , 30 , 29
                long base_today = todaySolar[2] + yearDays1 + dayMonth1;

                long yearDays = 365L * dateSolar[0];
                long dayMonth = (dateSolar[1] < 7) ? (dateSolar[1] * 31L) : (186L + ((dateSolar[1] - 6) * 30L)); // 31 , 30 , 29
                long base_day = dateSolar[2] + yearDays + dayMonth;

                // Uses the same day count as above. For example, today 1400/3/20 gives 511113 and
                // date 1400/2/25 gives 511087, a difference of 26 < 30, so true. Future dates give
                // a negative difference and also pass, while unparsable dates give false.
                result = (base_today - base_day) < restrict_diff ;

            }

            return result;

        } else
            return true;

    }


    /********************************************* Helpes *******************************************/

    private String getToken(int size) {
        String str = "0123456789zxcvbnmasdfghjklqwertyuiopZXCVBNMASDFGHJKLQWERTYUIOP";
        Random rand = new SecureRandom();
        String res = "";
        int r;

        // Draws size characters uniformly from the 62-character alphabet using SecureRandom.
        for (int i = 0; i < size; i++) {
            r = rand.nextInt(str.length());
            res += str.charAt(r);
        }
        return res;
    }


    /********************************************* Core *********************************************/

    public void Purchase( AppCompatActivity activity, String sku, String voucher_code, ResponseCallback rs ) {
        if (mHelper != null ) {
            // A fresh 16-character payload per purchase; the inventory and purchase flow carry it
            // back for matching.
            dev_payload = getToken( 16 );
            this.voucher_code = voucher_code;
            fragmentManager = activity.getSupportFragmentManager();
            mHelper.launchPurchaseFlow( activity, sku, RC_REQUEST, mPurchaseFinishedListener, dev_payload);
            // Assigned after the flow is launched; the purchase and consume listeners report
            // through it and then clear it.
            resp_purchase = rs;
        } else {
            resp_purchase = null;
            // Without an open channel, the caller is failed at once and nothing is launched.
            rs.Failed("");
        }
    }

    public IabHelper getHelper() {
        return mHelper;
    }

    public void Channel_open(final Activity activity_hint, ResponseCallback rs) {

        try {
            String base64EncodedPublicKey = "YOUR_BILLING_PUBLIC_KEY";

            resp_channel = rs;

            // Replaces any earlier helper without disposing it; setup runs asynchronously and
            // reports to the listener below.
            mHelper = new IabHelper(activity_hint, base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(IabResult result) {

                    // On setup failure the caller gets "@1" and resp_channel is cleared. The
                    // inventory query below still runs, but its result can no longer reach this
                    // caller.
                    if ( ! result.isSuccess() ) {

                        if (resp_channel != null)
                            resp_channel.Failed("@1");
                        resp_channel = null;
                    }

                    // The inventory query continues the open sequence; its listener consumes owned
                    // premium items and then reports OK on resp_channel.
                    if ( mHelper != null )
                        mHelper.queryInventoryAsync( mGotInventoryListener );
                }
            });
        } catch ( Exception e ) {
            // Covers exceptions thrown while creating the helper or starting setup.
            if (resp_channel != null)
                resp_channel.Failed("@2");
        }

    }

    public void Channel_close() {

        try {

            if ( mHelper != null )
                mHelper.dispose();
            // Nulling the helper makes every listener ignore results that arrive after closing;
            // exceptions from dispose are ignored.
            mHelper = null;
        }
        catch ( Exception e ) { }

    }

    /******************************** Traffic ******************************************/

    public boolean onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Must be called from the hosting activity's onActivityResult after Channel_open, since it
        // dereferences mHelper. It returns whether the helper handled the result.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        // Matches only purchases whose payload equals the one generated by the latest Purchase
        // call on this instance.
        return payload.equals(dev_payload);
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // Handles consumption from both paths, a new purchase and owned items found at channel
            // open. In the second case resp_purchase may be null, so only the stored state
            // changes.
            if ( mHelper != null ) {

                if (result.isSuccess()) {
                    final String token = purchase.getToken();
                    String sku = purchase.getSku();

                    /************************ Payment Core After confirm ***********/

                    String[] payment_str = PaymentJsonStr( token, sku, purchase.getDeveloperPayload(), voucher_code );

                    // The dialog sends the payment details for confirmation and replies with a
                    // status array whose first element selects success or the code passed on.
                    PaymentCheck pcheck = PaymentCheck.newInstance(app0, payment_str, new fCallbackA() {
                        @Override
                        public void Return(String[] s) {

                            // On "1", elements 1 and 2 are taken as start and expiry dates and are
                            // stored with the purchase token and the current time.
                            if ( s[0].equals("1") ) {

                                // Overwrites the cached state directly, so the next isPremium call
                                // reflects the purchase without waiting for a server check.
                                premiumInfo = new String[]{s[1], s[2], token, String.valueOf(System.currentTimeMillis())};
                                nKeyStore.save_premiumState( app0.context, premiumInfo );
                                app0.loadSyncdesk();

                                if ( resp_purchase != null )
                                    resp_purchase.OK("1");
                                resp_purchase = null;

                            } else {

                                // Any status other than "1" goes to the caller through OK, not
                                // Failed, so callers must inspect the value.
                                if ( resp_purchase != null )
                                    resp_purchase.OK( s[0] );
                                resp_purchase = null;
                            }
                        }
                    });

                    // Uses the fragment manager saved by the latest Purchase call.
                    pcheck.show( fragmentManager, "" );

                } else {

                    if ( resp_purchase != null )
                        resp_purchase.Failed("@5"); // consume failed
                    resp_purchase = null;

                }
            }

        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if ( mHelper != null ) {
                // A failed query reports "@4"; no items are consumed.
                if ( result.isFailure() ) {
                    // handle error here
                    if (resp_channel != null)
                        resp_channel.Failed("@4"); // inventory query failed
                    resp_channel = null;

                } else {

                    // Each call consumes only an owned purchase of that id whose payload matches;
                    // any other id is left untouched.
                    consumeAsync( inventory, PREMIUM_ACC_Y );
                    consumeAsync( inventory, PREMIUM_ACC_Y_v1 );
                    consumeAsync( inventory, PREMIUM_ACC_Y_v2 );
                    consumeAsync( inventory, PREMIUM_ACC_Y_v3 );
                    consumeAsync( inventory, PREMIUM_ACC_Y_v4 );

                    consumeAsync( inventory, PREMIUM_ACC_M );
                    consumeAsync( inventory, PREMIUM_ACC_M_v1 );
                    consumeAsync( inventory, PREMIUM_ACC_M_v2 );
                    consumeAsync( inventory, PREMIUM_ACC_M_v3 );
                    consumeAsync( inventory, PREMIUM_ACC_M_v4 );

                    // Reports success right after requesting the consumptions, without waiting for
                    // them to finish.
                    if ( resp_channel != null)
                        resp_channel.OK("");
                    resp_channel = null;
                }
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Reports only through resp_purchase. If the sku is not one of the ten premium ids,
            // nothing is consumed and the caller gets no reply.
            if (mHelper != null)
                if ( result.isFailure() ) {
                    if ( resp_purchase != null )
                        resp_purchase.Failed("@3"); // purchase failed
                    resp_purchase = null;
                } else {
                    // These are the same ten ids that the inventory listener consumes.
                    if ( purchase.getSku().equals( PREMIUM_ACC_Y ) || purchase.getSku().equals( PREMIUM_ACC_Y_v1 ) ||
                            purchase.getSku().equals( PREMIUM_ACC_Y_v2 ) ||
                            purchase.getSku().equals( PREMIUM_ACC_Y_v3 ) ||
                            purchase.getSku().equals( PREMIUM_ACC_Y_v4 ) ||
                            purchase.getSku().equals( PREMIUM_ACC_M_v1 ) ||
                            purchase.getSku().equals( PREMIUM_ACC_M_v2 ) ||
                            purchase.getSku().equals( PREMIUM_ACC_M_v3 ) ||
                            purchase.getSku().equals( PREMIUM_ACC_M_v4 ) ||
                            purchase.getSku().equals( PREMIUM_ACC_M ) ) {

                        // Consuming starts the confirmation path in mConsumeFinishedListener,
                        // which produces the final answer to the caller.
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                }
        }
    };

    private String[] PaymentJsonStr( String token, String sku, String dev_payload, String voucherCode ) {

        // Fixed order read by PaymentCheck: token, sku, payload, a market label and the voucher
        // code.
        String[] s = new String[5];
        s[0] = token;
        s[1] = sku;
        s[2] = dev_payload;
        // Picks the market label by comparing package-name literals; the label goes into the
        // fourth slot.
        if ( "com.farsitel.bazaar".equals("com.farsitel.bazaar") )
            s[3] = "cafebazaar";
        else if ( "com.farsitel.bazaar".equals("ir.mservices.market") )
            s[3] = "myket";
        else s[3] = "";
        s[4] = voucherCode;

        return s;
    }

    // Consume Asynchron
    private void consumeAsync( Inventory inventory, String sku ) {

        Purchase gasPurchase = inventory.getPurchase( sku );
        // Requires both that the item is owned and that its payload matches dev_payload before
        // consuming it.
        if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
            mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
        }
    }
}
