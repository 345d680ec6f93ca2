/*
 * Signup form: each click of the button reads both fields and hands them, with the signUp method's
 * URL and the signup error text, to the same ActivityBase.signIn that the login form uses.
 */
package com.renrezo.chatportugal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrezo.chatportugal.common.ActivityBase;

/**
 * Signup screen: makes a new account and signs it in.
 */
public class SignupActivity extends ActivityBase {

    EditText usernameInput;
    EditText passwordInput;

    Button signupBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        signupBtn = findViewById(R.id.signupBtn);

        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://api.backend-service.example/api/v2/method/account.signUp.inc.php";
                // signIn only posts the form and passes the reply to App.authorize, so the URL
                // alone decides signup over login; a refusal shows error_signup, and the typed
                // text stays in place.
                signIn(url, usernameInput.getText().toString(), passwordInput.getText().toString(), R.string.error_signup);
            }
        });
    }
}
