package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper. No store is reached: it answers unpaid. Setup succeeds,
 * the inventory holds no purchase, and a purchase flow ends cancelled, without a purchase. Only a
 * test's own call to addPurchaseForTest pays for a SKU. The public key is accepted and not used.
 * Results come later on the main thread, as the store's would.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Paid for by a test and not yet bought through a flow: token by SKU.
     */
    private final Map<String, String> paidForTest = new HashMap<>();
    /**
     * Bought and not yet consumed, by SKU.
     */
    private final Map<String, Purchase> owned = new HashMap<>();

    private boolean flowPending = false;
    private int flowRequestCode;
    private String flowSku;
    private String flowPayload;
    private OnIabPurchaseFinishedListener flowListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the user pays for sku, so the next purchase flow for it ends with a purchase
     * carrying this token.
     */
    public void addPurchaseForTest(String sku, String token) {
        paidForTest.put(sku, token);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(owned);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
            }
        });
    }

    /**
     * No store app runs the flow here: it comes back to handleActivityResult at once, paid only if
     * a test paid for sku.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        flowPending = true;
        flowRequestCode = requestCode;
        flowSku = sku;
        flowPayload = developerPayload;
        flowListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, paidForTest.containsKey(flowSku) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
        });
    }

    /**
     * Ends the pending purchase flow when requestCode is its own and returns true; returns false
     * for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!flowPending || requestCode != flowRequestCode)
            return false;
        flowPending = false;
        String token = resultCode == Activity.RESULT_OK ? paidForTest.remove(flowSku) : null;
        if (token == null) {
            flowListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
        } else {
            Purchase purchase = new Purchase(flowSku, token, flowPayload);
            owned.put(flowSku, purchase);
            flowListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), purchase);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean wasOwned = owned.remove(purchase.getSku()) != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(wasOwned ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED));
            }
        });
    }

    /**
     * Drops every result not yet delivered.
     */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        flowPending = false;
    }
}
