// Stand-in for a second ad service's SDK (not served): it connects to nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String accountId, String appId) {
    }
}
