/*
 * Login form: each click of the button reads both fields and hands them, with the signIn method's
 * URL and the sign-in error text, to ActivityBase.signIn, which posts them and handles the reply.
 */
package com.renrezo.chatportugal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrezo.chatportugal.common.ActivityBase;

/**
 * Login screen: signs in an existing account.
 */
public class LoginActivity extends ActivityBase {

    EditText usernameInput;
    EditText passwordInput;

    Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        loginBtn = findViewById(R.id.loginBtn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://api.backend-service.example/api/v2/method/account.signIn.inc.php";
                // The fields are read on every click, so a retry after a refusal sends whatever is
                // typed then; error_signin appears only when the backend refuses, while network
                // failures show the connection message instead.
                signIn(url, usernameInput.getText().toString(), passwordInput.getText().toString(), R.string.error_signin);
            }
        });
    }
}
