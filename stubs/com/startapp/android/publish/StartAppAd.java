// Stand-in for the StartApp ad SDK, which is an outside ad service and is not rebuilt here: it
// keeps only the calls MainActivity makes, shows no ad and lets the app's code run.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    public void onBackPressed() {
    }
}
