package com.renrezo.chatportugal;

import android.os.Bundle;

import com.renrezo.chatportugal.common.ActivityBase;

/**
 * Main screen, opened once the account is signed in.
 */
public class MainActivity extends ActivityBase {

    /**
     * Started with a cleared task, so Back here leaves the app rather than reopening login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
