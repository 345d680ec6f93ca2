package com.renrezo.chatportugal;

import com.renrezo.chatportugal.common.ActivityBase;

public class SignupActivity extends ActivityBase {

}
