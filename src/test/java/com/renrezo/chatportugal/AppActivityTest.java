/*
 * Robolectric tests that drive the entry screen AppActivity, the login and signup forms and App
 * against an in-process BackendServer. Each test gets a fresh server and sends App's queue to it
 * through the api.root property. A test stores an account or not, builds the screen, then waits in
 * idleUntil for Volley's replies before checking visibility, started intents, toasts and what the
 * server recorded. Fields the server keeps, such as the last gcm_regId, location and state, show
 * which requests arrived.
 */
package com.renrezo.chatportugal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.BackendServer;

import com.renrezo.chatportugal.app.App;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        // App's URL rewriter reads this property on each request, so setting it here redirects
        // every app call to this server even if the queue already exists.
        System.setProperty("api.root", server.root());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.root");
    }

    /** Lets Volley's replies reach the main looper until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Ten-second cap: a missing reply fails the test with "timed out" instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            // Volley posts replies to the main looper, which Robolectric runs only when idled, so
            // without this call no listener would fire. The sleep gives Volley's network thread
            // time to finish.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Stores an account made on the server, as a signup reply does. */
    void storeNewAccount() throws Exception {
        // Calls the server directly without gcm_regId, so the account's gcmRegId starts null; a
        // later non-null value proves the app itself posted to signUp, signIn or authorize.
        assertTrue(App.getInstance().authorize(new JSONObject(
                server.answer("account.signUp", Map.of("username", "ana", "password", "secret")))));
    }

    /**
     * False for INVISIBLE as well as GONE.
     */
    static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void noStoredAccountShowsButtonsThatOpenLoginAndSignup() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(shows(activity, R.id.adView) && shows(activity, R.id.adViewExpress3));
        assertTrue(shows(activity, R.id.contentScreen));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingScreen).getVisibility());
        assertNotNull(App.getInstance().getGcmToken());
        // The entry screen is expected to have copied the instance-id token into App before any
        // request uses it.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), App.getInstance().getGcmToken());

        activity.findViewById(R.id.loginBtn).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is started without FLAG_ACTIVITY_NEW_TASK, unlike the main screen in the tests
        // below.
        assertEquals(0, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.findViewById(R.id.signupBtn).performClick();
        assertEquals(SignupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptedSessionOpensMainAndSendsTokenAndLocation() throws Exception {
        storeNewAccount();
        App app = App.getInstance();
        // Both the permission and a last known network location must be set, or
        // App.updateGeoLocation returns before posting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(38.72);
        location.setLongitude(-9.14);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The stored account is valid on the server, so the reply should start MainActivity with a
        // cleared task.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());

        final BackendServer.Account account = server.account("ana");
        // The location post is separate and may land after the main screen opens, hence a second
        // wait.
        idleUntil(() -> account.lat != null);
        assertEquals(38.72, account.lat, 1e-9);
        assertEquals(-9.14, account.lng, 1e-9);
        // Set only by an authorize from the app, since storeNewAccount left it null and
        // setGeoLocation does not touch it.
        assertEquals(app.getGcmToken(), account.gcmRegId);
    }

    @Test
    public void acceptedSessionInAnotherStateShowsButtonsAndLogsOut() throws Exception {
        storeNewAccount();
        // Changing state on the server after signup makes the authorize reply carry state 1; that
        // is expected to end the session, with id back to 0, and to open no main screen.
        server.account("ana").state = 1;

        final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idleUntil(() -> shows(activity, R.id.contentScreen));

        assertEquals(View.GONE, activity.findViewById(R.id.loadingScreen).getVisibility());
        assertEquals(0, App.getInstance().getId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedTokenOrUnreachableServerShowsButtonsAndKeepsAccount() throws Exception {
        // No account 7 exists on a fresh server, so round 0 gets a refusal and round 1 a timeout;
        // in both rounds the stored id and token must survive.
        assertTrue(App.getInstance().authorize(new JSONObject(
                "{\"error\": false, \"accountId\": 7, \"accessToken\": \"stale\", \"state\": 0}")));

        // the second round's server takes the connection and never answers, so Volley times out
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            for (int round = 0; round < 2; round++) {
                if (round == 1) {
                    // Overrides the running server's root only for this round; stopServer clears
                    // the property afterwards.
                    System.setProperty("api.root", "http://127.0.0.1:" + silent.getLocalPort());
                }
                final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
                // Only the silent round is sure to be still waiting right after setup, so only
                // that round checks the loading screen.
                assertTrue(round == 0 || shows(activity, R.id.loadingScreen));
                idleUntil(() -> shows(activity, R.id.contentScreen));

                assertEquals(View.GONE, activity.findViewById(R.id.loadingScreen).getVisibility());
                assertEquals(7, App.getInstance().getId());
                assertEquals("stale", App.getInstance().getAccessToken());
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        }
    }

    @Test
    public void offlineShowsButtonsAtOnceAndSendsNothing() throws Exception {
        storeNewAccount();
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes App.isConnected return false.
        shadowOf(cm).setActiveNetworkInfo(null);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(shows(activity, R.id.contentScreen));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingScreen).getVisibility());
        // Still null because no request reached the server; any authorize would have stored the
        // posted gcm_regId.
        assertNull(server.account("ana").gcmRegId);
    }

    /** Opens the screen that a button of the entry screen starts, and submits its form with the same button id. */
    static Activity submit(int button, String username, String password) throws Exception {
        // A fresh entry screen on each call; the callers have no account stored, so it shows the
        // buttons that start the forms.
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        app.findViewById(button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The form is built from the started intent's class name, so one helper drives either
        // LoginActivity or SignupActivity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // This works because each form's submit button reuses the id of the entry button that
        // opened it, loginBtn or signupBtn.
        activity.findViewById(button).performClick();
        return activity;
    }

    static void assertOpensMain(final Activity activity) throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void signupThenLoginOpenMainAndStoreTheAccount() throws Exception {
        // Signup should store the new account and, through gcm_regId in the form, record App's
        // token on the server.
        assertOpensMain(submit(R.id.signupBtn, "bea", "pass1"));
        BackendServer.Account account = server.account("bea");
        assertEquals(account.id, App.getInstance().getId());
        assertEquals(App.getInstance().getGcmToken(), account.gcmRegId);

        String signupToken = App.getInstance().getAccessToken();
        // Resets id to 0, so the assertions below pass only if the login stores the account again.
        App.getInstance().logout();
        assertOpensMain(submit(R.id.loginBtn, "bea", "pass1"));
        assertEquals(account.id, App.getInstance().getId());
        // The server issues a new random token on each signIn, so the stored token must differ
        // from the one signup gave.
        assertNotEquals(signupToken, App.getInstance().getAccessToken());
        // the stored session is the one the server accepts
        assertTrue(App.getInstance().authorize(new JSONObject(server.answer("account.authorize", Map.of(
                "accountId", Long.toString(account.id), "accessToken", App.getInstance().getAccessToken())))));
    }

    @Test
    public void refusalOrUnreachableServerShowsMessageAndStays() throws Exception {
        server.answer("account.signUp", Map.of("username", "ana", "password", "secret"));
        // Each case is {button, username, password, expected toast}. The account "ana" was made on
        // the server alone, so App stays signed out with id 0 throughout.
        Object[][] cases = {
                {R.id.loginBtn, "ana", "wrong", R.string.error_signin},
                {R.id.signupBtn, "ana", "other", R.string.error_signup},
                {R.id.loginBtn, "ana", "secret", R.string.error_connection},
        };
        for (Object[] c : cases) {
            // The server is stopped only before the last case; the order matters because the
            // earlier cases need it running.
            if (c[3].equals(R.string.error_connection)) {
                server.stop();
            }
            // Clears earlier toasts so the wait below sees only this case's message.
            ShadowToast.reset();
            final Activity activity = submit((Integer) c[0], (String) c[1], (String) c[2]);
            idleUntil(() -> ShadowToast.getLatestToast() != null);

            assertEquals(activity.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
            assertEquals(0, App.getInstance().getId());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The typed password is still in the field: a failed attempt leaves the form as it
            // was.
            assertEquals(c[2], ((EditText) activity.findViewById(R.id.password)).getText().toString());
        }
    }
}
