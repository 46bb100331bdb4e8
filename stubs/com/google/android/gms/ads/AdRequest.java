// Stand-in for the ad service's SDK (not served): a request that nothing sends.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
