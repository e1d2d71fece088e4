/*
 * Stand-in for the app's Google Play in-app billing helper (package com.ellatix.biling): a
 * purchase reported by the stand-in IabHelper, which answers unpaid unless a test sets it to pay.
 */
package com.ellatix.biling;

/** A bought SKU with the developer payload it was bought with. */
public class Purchase {
    private final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
