/*
 * Keeps the signed-in account for the whole process and sends every backend call through one
 * Volley queue. onCreate sets the static instance and loads accountId and accessToken from the
 * settings preferences. authorize and logout change them and write them back, and requests read
 * them through the getters. updateGeoLocation and ActivityBase.signIn both post through
 * addToRequestQueue, which creates the queue on first use.
 */
package com.renrezo.chatportugal.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.renrezo.chatportugal.util.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: the stored account, the push token and the one request queue of the app.
 */
public class App extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static App mInstance;

    private RequestQueue mRequestQueue;
    private SharedPreferences sharedPref;

    /**
     * An id of 0 and an empty token mean no account. Only these two are saved, so state starts at
     * 0 and gcmToken starts empty on every launch.
     */
    private long id = 0;
    private String accessToken = "";
    private int state = 0;
    private String gcmToken = "";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // The account survives a restart of the app.
        sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        id = sharedPref.getLong("accountId", 0);
        accessToken = sharedPref.getString("accessToken", "");
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Takes a backend reply: one whose error is false holds the account, which is stored.
     */
    public boolean authorize(JSONObject authObj) {
        try {
            // A missing or non-boolean error key throws JSONException and gives false. So does
            // error true: {"error": true} returns false and leaves the stored id as it was. In
            // neither case is saveData called.
            if (!authObj.getBoolean("error")) {
                id = authObj.getLong("accountId");
                accessToken = authObj.getString("accessToken");
                state = authObj.getInt("state");
                saveData();
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void logout() {
        id = 0;
        accessToken = "";
        state = 0;
        // Writes the zero id and the empty token, so the next launch also starts signed out.
        saveData();
    }

    private void saveData() {
        // apply writes in the background; the fields in memory are current at once.
        sharedPref.edit().putLong("accountId", id).putString("accessToken", accessToken).apply();
    }

    /**
     * Sends the last known location of the device, when the app may read it and one is known.
     */
    public void updateGeoLocation() {
        // Without coarse-location permission the method returns before it touches LocationManager,
        // whose getLastKnownLocation would otherwise throw a SecurityException.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider's cached fix is used and no new fix is requested, so a device
        // that has never had one sends nothing.
        final Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            return;
        }

        String url = "https://api.backend-service.example/api/v2/method/account.setGeoLocation.inc.php";

        // Both listeners are empty, so neither a reply nor an error is acted on.
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so accountId and accessToken are
                // read at send time. Example: latitude 38.72 and longitude -9.14 go as the strings
                // "38.72" and "-9.14".
                Map<String, String> params = new HashMap<String, String>();
                params.put("clientId", "1");
                params.put("accountId", Long.toString(getId()));
                params.put("accessToken", getAccessToken());
                params.put("lat", Double.toString(location.getLatitude()));
                params.put("lng", Double.toString(location.getLongitude()));
                return params;
            }
        };

        addToRequestQueue(jsonReq);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Created on the first request rather than in onCreate.
        if (mRequestQueue == null) {
            // The system property api.root, when set, points the requests at another server.
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // The property is read on every request, so changing it takes effect even
                    // after the queue exists. With it set to a local server's root, only the
                    // scheme and host are swapped and the path /api/v2/method/... stays. URLs that
                    // lack the backend host pass through unchanged.
                    String root = System.getProperty("api.root");
                    return root == null ? originalUrl : originalUrl.replace("https://api.backend-service.example", root);
                }
            }));
        }
        mRequestQueue.add(req);
    }

    public long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getState() {
        return state;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }
}
