/*
 * Sells one managed product through its own anjlab BillingProcessor, held by a lazily created
 * singleton, and reports the outcome through the nested single-method Callback. DonateMoney starts
 * the purchase. If the processor refuses to start it, DonateMoney reports false at once. Otherwise
 * the result arrives later through the handler, once the hosting activity forwards its results to
 * onActivityResult. Successes and errors are logged as Answers events, and onDestroy releases the
 * processor.
 */
package com.mm.dogidentifier.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.SharedPreferencesManager;

public class PremiumListingBillingManager {

    static final String ITEM_SKU = "see_your_post_followers_1.99";
    Context context = App.getInstance();
    private static final String LOG_TAG = "iabv3";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static PremiumListingBillingManager manager;
    private String play_billing_license_key = "YOUR_PLAY_BILLING_LICENSE_KEY";
    /**
     * A successful purchase here stores no flag; the outcome goes only to Answers and the
     * callback.
     */
    BillingProcessor bp = new BillingProcessor(App.getInstance(), play_billing_license_key, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            Answers.getInstance().logCustom(new CustomEvent("premium list Payment Successful"));
            if (callback != null)
                callback.onCallBackSuccess(true);
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
            Answers.getInstance().logCustom(new CustomEvent("Payment un successful for premium list"));
            if (callback != null)
                callback.onCallBackSuccess(false);
        }

        @Override
        public void onBillingInitialized() {
        }

        @Override
        public void onPurchaseHistoryRestored() {
            for (String sku : bp.listOwnedProducts()) {
                Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                // Restoring an owned copy of this product sets the same "IsAdsFree" key that
                // InAppBillingManager writes on restore.
                if (ITEM_SKU.equals(sku)) {
                    SharedPreferencesManager.getInstance().setBoolean("IsAdsFree", true);
                }
            }
            for (String sku : bp.listOwnedSubscriptions()) {
                Log.d(LOG_TAG, "Owned Subscription: " + sku);
            }
        }
    });
    /**
     * Set through setCallback; while null, outcomes are only logged.
     */
    Callback callback;
    private PremiumListingBillingManager() {
    }

    public static PremiumListingBillingManager getInstance() {
        if (manager == null) {
            // The first call builds the processor along with the instance.
            manager = new PremiumListingBillingManager();
        }
        return manager;
    }

    public void DonateMoney(Activity activity) {
        // A purchase the billing service refuses to start (no store on the device) has failed too.
        if (!bp.purchase(activity, ITEM_SKU) && callback != null) {
            callback.onCallBackSuccess(false);
        }
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
    }

    public interface Callback {
        /**
         * isPurchased is true after onProductPurchased, and false after a billing error or a
         * purchase that fails to start.
         */
        void onCallBackSuccess(boolean isPurchased);
    }

    // Returns true when the billing processor did not handle the result
    public boolean onActivityResult(int i, int i11, Intent data) {
        if (!bp.handleActivityResult(i, i11, data)) {
            return true;
        } else return false;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
