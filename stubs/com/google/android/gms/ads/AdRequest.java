/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves and
 * which needs Google's ad servers. It shows nothing: a request carries no data.
 */
package com.google.android.gms.ads;

/** An ad request; the app only builds empty ones. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
