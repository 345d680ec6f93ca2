// Stand-in for the Facebook SDK (sign-in services are not rebuilt): initialising it does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
