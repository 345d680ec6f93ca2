package com.renrezo.chatportugal.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrezo.chatportugal.MainActivity;
import com.renrezo.chatportugal.R;
import com.renrezo.chatportugal.app.App;
import com.renrezo.chatportugal.util.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of every screen of the app.
 */
public class ActivityBase extends Activity {

    /**
     * Posts a username and password to an account method of the backend (sign in or sign up). An
     * account that App accepts is stored and the main screen opens in place of this task; a refusal
     * shows errorText and a network error its own message, and the screen stays as it was typed.
     */
    protected void signIn(String url, final String username, final String password, final int errorText) {

        // username and password are captured at the click, so later edits to the fields are not
        // sent.
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Volley delivers on the main thread, so the Toast and startActivity calls
                        // here need no hand-off.
                        if (App.getInstance().authorize(response)) {

                            Intent intent = new Intent(ActivityBase.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK finishes this screen and any under it, so
                            // Back from the main screen cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        } else {

                            Toast.makeText(ActivityBase.this, errorText, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any VolleyError lands here, including a timeout and a reply that is not a JSON
                // object (a ParseError from CustomRequest), so those show error_connection, not
                // errorText.
                Toast.makeText(ActivityBase.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("clientId", "1");
                params.put("username", username);
                params.put("password", password);
                // An empty string while no push token has been set.
                params.put("gcm_regId", App.getInstance().getGcmToken());

                return params;
            }
        };

        App.getInstance().addToRequestQueue(jsonReq);
    }
}
