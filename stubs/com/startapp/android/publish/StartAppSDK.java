// Stand-in for the StartApp ad SDK, which is an outside ad service and is not rebuilt here: it
// keeps only the call MainActivity makes, shows no ad and lets the app's code run.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
