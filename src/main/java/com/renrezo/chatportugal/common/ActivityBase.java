package com.renrezo.chatportugal.common;

import android.app.Activity;

/**
 * Base of every screen of the app.
 */
public class ActivityBase extends Activity {

}
