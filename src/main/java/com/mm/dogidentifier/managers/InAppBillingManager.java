/*
 * Wraps one anjlab BillingProcessor, built with the lazily created singleton, to sell a single
 * managed product and to start subscriptions. DonateMoney launches the purchase flow. The hosting
 * activity must then forward its results through onActivityResult so the processor can finish the
 * transaction. After that, the handler records the ads-free flag, logs an Answers event and
 * reports to the optional listener. onDestroy releases the processor.
 */
package com.mm.dogidentifier.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.interfaces.InAppPurchaseListener;

import java.util.List;

public class InAppBillingManager implements PurchasesUpdatedListener {

    static final String ITEM_SKU = "item_4usd";
    Context context = App.getInstance();
    InAppPurchaseListener listener;
    private static final String LOG_TAG = "iabv3";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static InAppBillingManager manager;
    private String play_billing_license_key = "YOUR_PLAY_BILLING_LICENSE_KEY";
    /**
     * The handler reads the listener field only when a callback fires, not at construction, so
     * setListener may be called any time after getInstance.
     */
    BillingProcessor bp = new BillingProcessor(App.getInstance(), play_billing_license_key, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            // A fresh purchase stores the ads-free flag through PreferenceManager, whereas a
            // restore writes the "IsAdsFree" key through SharedPreferencesManager.
            PreferenceManager.getInstance(App.getInstance()).put(PreferenceManager.Key.IS_APP_ADS_FREE, true);
            Answers.getInstance().logCustom(new CustomEvent("Payment Successful"));
            Toast.makeText(App.getInstance(), "Payment Success! Refresh the App Now", Toast.LENGTH_LONG).show();
            if (listener != null)
                listener.onPurchase(true);
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
            // Every billing error reports false, and the error code and throwable are not passed
            // on.
            Answers.getInstance().logCustom(new CustomEvent("Payment unsucessfull"));
            if (listener != null)
                listener.onPurchase(false);
        }

        @Override
        public void onBillingInitialized() {
        }

        @Override
        public void onPurchaseHistoryRestored() {
            // Only the ITEM_SKU product sets the flag; other owned products and all subscriptions
            // are just logged.
            for (String sku : bp.listOwnedProducts()) {
                Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                if (ITEM_SKU.equals(sku)) {
                    SharedPreferencesManager.getInstance().setBoolean("IsAdsFree", true);
                }
            }
            for (String sku : bp.listOwnedSubscriptions()) {
                Log.d(LOG_TAG, "Owned Subscription: " + sku);
            }
        }
    });

    public void setListener(InAppPurchaseListener inAppPurchaseListener) {
        this.listener = inAppPurchaseListener;
    }

    private InAppBillingManager() {
    }

    public static InAppBillingManager getInstance() {
        // The first call creates the instance and, with it, the BillingProcessor field.
        if (manager == null) {
            manager = new InAppBillingManager();
        }
        return manager;
    }

    public void DonateMoney(Activity activity) {
        // The boolean result of purchase is ignored, so the listener hears only from the handler
        // callbacks.
        bp.purchase(activity, ITEM_SKU);
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
    }

    public void subscribe(Activity activity, String s) {
        // The subscription outcome arrives through the same handler as the one-time purchase.
        bp.subscribe(activity, s);
    }

    public List<String> getSubscriptionList() {
        return bp.listOwnedSubscriptions();
    }

    // Returns true when the billing processor did not handle the result
    public boolean onActivityResult(int i, int i11, Intent data) {
        if (!bp.handleActivityResult(i, i11, data)) {
            return true;
        } else return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }
}
