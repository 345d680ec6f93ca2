package com.renrezo.chatportugal;

import com.renrezo.chatportugal.common.ActivityBase;

public class LoginActivity extends ActivityBase {

}
