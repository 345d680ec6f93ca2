// Stand-in for the Facebook SDK (sign-in services are not rebuilt): it only keeps the context it is
// initialised with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
