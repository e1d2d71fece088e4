/*
 * Stand-in for the app's Google Play in-app billing helper (package com.ellatix.biling), which
 * talks to the Play Store's billing service. Play billing is an outside service that is not
 * rebuilt here. This stand-in answers UNPAID: setup succeeds and every purchase flow ends with a
 * failure result. Only a test's own call to setPaidForTests(true) makes it answer as paid.
 */
package com.ellatix.biling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Holds only the members ActDonate calls. Listener callbacks run at once on the caller's thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final String TAG = "IabHelper";

    /** For tests only: nothing in the app, start command or settings sets it. */
    private static boolean paidForTests;

    private boolean debugLogging;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** The public key would verify signed purchases; the stand-in has none to verify. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * FOR TESTS ONLY: when paid, a purchase flow reports a successful purchase of the asked SKU.
     * Only a test may call this.
     */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        log("Setup finished.");
        // Setup here binds to nothing and succeeds at once, where the billing helper first
        // connects to the Play Store's service.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** Ends at once through listener: unpaid gives a failure, paid (tests only) a purchase of sku. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        log("Purchase flow for " + sku + ", paid: " + paidForTests);
        if (paidForTests) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(sku, developerPayload));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is unavailable: this is a stand-in"), null);
        }
    }

    /** A purchase only exists once paid, so consuming it always succeeds. */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        log("Consuming " + purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    /** The stand-in starts no purchase activity, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false here, where the billing helper returns true for the result of its own
        // purchase flow.
        return false;
    }

    /** Nothing is bound to a billing service, so there is nothing to release. */
    public void dispose() {
        log("Disposing.");
    }

    private void log(String message) {
        if (debugLogging) Log.d(TAG, message);
    }
}
