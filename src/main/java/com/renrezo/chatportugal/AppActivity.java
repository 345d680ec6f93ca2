/*
 * Entry screen that either sends a returning user straight to the main screen or shows the login
 * and signup buttons. onCreate inflates the layout, loads two ads built from the same keyword
 * list, starts the Facebook SDK, stores the Firebase messaging token in the App singleton and
 * wires the two buttons. onStart then picks one of two panels. When the device is online and a
 * nonzero account id is stored, it shows the loading panel and posts the saved credentials to the
 * authorize endpoint; every outcome except a successful authorization with state 0 falls back to
 * the content panel. The panels change only through showContentScreen and showLoadingScreen, which
 * use the view fields bound in onCreate.
 */
package com.renrezo.chatportugal;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrezo.chatportugal.app.App;
import com.renrezo.chatportugal.common.ActivityBase;
import com.renrezo.chatportugal.util.CustomRequest;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds on ActivityBase. Nothing here is kept across restarts: the four view fields are looked up
 * again on every onCreate, and account data is read from the App singleton each time it is needed.
 */
public class AppActivity extends ActivityBase {

    /**
     * Panel holding the login and signup buttons. showContentScreen and showLoadingScreen keep
     * exactly one of it and loadingScreen visible.
     */
    LinearLayout contentScreen;
    /**
     * Panel shown while the stored session is being authorized. It is the counterpart of
     * contentScreen, and the two are never both visible after either show method runs.
     */
    RelativeLayout loadingScreen;

    /**
     * Opens LoginActivity. The click listener is attached in onCreate, so the button does nothing
     * before then.
     */
    Button loginBtn;
    /**
     * Opens SignupActivity, wired the same way as loginBtn.
     */
    Button signupBtn;


    /**
     * Runs once per activity instance, before onStart. It does the one-time setup: ads, SDK start,
     * view lookup, token storage and button listeners. onStart needs contentScreen and
     * loadingScreen to be assigned here first, because it calls the show methods straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first so that ActivityBase and the platform finish their
        // own creation work before any view is inflated or looked up.
        super.onCreate(savedInstanceState);
        // Inflates activity_app. Every findViewById below depends on this layout containing the
        // ids adView, adViewExpress3, contentScreen, loadingScreen, loginBtn and signupBtn; a
        // missing id would return null and fail on first use.
        setContentView(R.layout.activity_app);


        // Banner ad view from the layout. It receives the first of the two ad requests built
        // below.
        AdView mAdView = findViewById(R.id.adView);
        // Builds a targeted ad request by adding one keyword per call. The list mixes app names,
        // generic chat and dating phrases, and one "<country> dating site" phrase per country. The
        // builder only collects strings, and build() freezes them into the immutable request
        // passed to loadAd.
        AdRequest adRequest = new AdRequest.Builder()
               .addKeyword("mico live chat dating")
               .addKeyword("Tinder Chat Dating")
               .addKeyword("SayHi Chat Dating")
               .addKeyword("Perfect Hookup Chat dating")
               .addKeyword("Jaumo Flirt Chat dating")
               .addKeyword("Tagged - Meet Chat dating")
               .addKeyword("MeetMe Chat dating")
               .addKeyword("Casual Hookups Chat dating")
               .addKeyword("17 Chat US Chat dating")
               .addKeyword("Lovoo Chat dating")
               .addKeyword("Adult Dating Chat")
               .addKeyword("Hitwe-Meet people")
               .addKeyword("Romeo Gay Dating")
               .addKeyword("Mail.RU Dating")
               .addKeyword("Miss Travel Dating")
               .addKeyword("iMatchU Dating")
               .addKeyword("Christian Dating")
               .addKeyword("iPair-Meet Chat Dating")
               .addKeyword("Streamgo Live Chat Dating")
               .addKeyword("Live Chat Roulette Dating")
               .addKeyword("mico meet new people chat")
               .addKeyword("MeetMe Chat")
               .addKeyword("Showroom-free live streaming")
               .addKeyword("Nearby - Chat, Meet, Friend")
               .addKeyword("Snapchat")
               .addKeyword("Lovoo Chat Dating")
               .addKeyword("Paktor Chat dating")
               .addKeyword("Perisope-Live Video Chat")
               .addKeyword("Ustream")
               .addKeyword("TwitCasting Live Video")
               .addKeyword("happn-local dating")
               .addKeyword("W-Match Chat")
               .addKeyword("Mingle Dating Chat")
               .addKeyword("Camfrog Group Chat")
               .addKeyword("Badoo Free Chat Dating")
               .addKeyword("SKOUT")
               .addKeyword("Azar Live chat dating")
               .addKeyword("JAUMO Flirt Chat")
               .addKeyword("POF Free Dating App")
               .addKeyword("Dating Free online Chat")
               .addKeyword("SayHi Chat")
               .addKeyword("OKCupid Dating")
               .addKeyword("Zoosk Dating App")
               .addKeyword("Badoo Dating")
               .addKeyword("bigo live")
               .addKeyword("Live me")
               .addKeyword("Kitty Live")
               .addKeyword("Nono Live")
               .addKeyword("Tango Live")
               .addKeyword("It me Live")
               .addKeyword("OkCupid Dating")
               .addKeyword("Azar Chat Live")
               .addKeyword("Badoo Live")
               .addKeyword("Imo Chat Live")
               .addKeyword("Wechat Live")
               .addKeyword("Camfrog Live")
               .addKeyword("younow Live")
               .addKeyword("Live.ly")
               .addKeyword("upLive")
               .addKeyword("Startme Chat Live")
               .addKeyword("ooVoo Video Call")
               .addKeyword("imo free video call")
               .addKeyword("Video Chat Rooms")
               .addKeyword("YouNow Live Stream dating")
               .addKeyword("Live Talk Free Video Chat")
               .addKeyword("kakaotalk message")
               .addKeyword("Tinder Live")
               .addKeyword("okcupic dating")
               .addKeyword("Glide-Video Chat dating")
               .addKeyword("sayhi dating")
               .addKeyword("zoosk dating")
               .addKeyword("pof dating")
               .addKeyword("mingle dating")
               .addKeyword("asianwomenplanet.com")
               .addKeyword("eudating.site")
               .addKeyword("Hitwe - meet people for free")
               .addKeyword("SweetRing - Meet, Match, Date")
               .addKeyword("Free Dating Choice of Love")
               .addKeyword("iPair-Meet, Chat, Dating")
               .addKeyword("Local Singles - Dating Chat")
               .addKeyword("Teen Chat Rooms")
               .addKeyword("Free Sugar Daddy Dating App")
               .addKeyword("Black People Meet Singles Dating")
               .addKeyword("Christian Dating For Free App")
               .addKeyword("Meet4U - Chat, Love, Flirt!")
               .addKeyword("eHarmony - Online Dating")
               .addKeyword("Meet24 - Flirt, Chat, Singles")
               .addKeyword("Video chat for singles")
               .addKeyword("lesbian video chat and dating")
               .addKeyword("Christian Dating For Free App")
               .addKeyword("stranger chat - anonymous chat")
               .addKeyword("Asian Dating - Singles Mingle")
               .addKeyword("MeetP: Dating Apps for Singles")
               .addKeyword("Adult Dating - AdultFinder")
               .addKeyword("maindownload live chat app")
               .addKeyword("live help for website")
               .addKeyword("online live chat support")
               .addKeyword("live chat support website")
               .addKeyword("live chat service")
               .addKeyword("live chat widget")
               .addKeyword("best live chat apps dating")
               .addKeyword("free live chat app dating")
               .addKeyword("group messenger app")
               .addKeyword("free dating site with free chat online dating")
               .addKeyword("free cam dating sites")
               .addKeyword("dating sites with chat")
               .addKeyword("free live chat app dating")
               .addKeyword("free cam dating site dating")
               .addKeyword("Afghanistan dating site")
               .addKeyword("Albania dating site")
               .addKeyword("Algeria dating site")
               .addKeyword("Andorra dating site")
               .addKeyword("Angola dating site")
               .addKeyword("Argentina dating site")
               .addKeyword("Armenia dating site")
               .addKeyword("Australia dating site")
               .addKeyword("Austria dating site")
               .addKeyword("Azerbaijan dating site")
               .addKeyword("Bahamas dating site")
               .addKeyword("Bahrain dating site")
               .addKeyword("Bangladesh dating site")
               .addKeyword("Barbados dating site")
               .addKeyword("Belarus dating site")
               .addKeyword("Belgium dating site")
               .addKeyword("Bhutan dating site")
               .addKeyword("Bolivia dating site")
               .addKeyword("Botswana dating site")
               .addKeyword("Brazil dating site")
               .addKeyword("Brunei dating site")
               .addKeyword("Bulgaria dating site")
               .addKeyword("BurkinaFaso dating site")
               .addKeyword("Burm dating site")
               .addKeyword("Cambodia dating site")
               .addKeyword("Cameroon dating site")
               .addKeyword("Canada dating site")
               .addKeyword("CaboVerde dating site")
               .addKeyword("Chad dating site")
               .addKeyword("Chile dating site")
               .addKeyword("China dating site")
               .addKeyword("Colombia dating site")
               .addKeyword("CostaRica dating site")
               .addKeyword("Coted'Ivoire dating site")
               .addKeyword("Croatia dating site")
               .addKeyword("Cuba dating site")
               .addKeyword("Curacao dating site")
               .addKeyword("Cyprus dating site")
               .addKeyword("Denmark dating site")
               .addKeyword("Djibouti dating site")
               .addKeyword("Dominica dating site")
               .addKeyword("DominicanRepublic dating site")
               .addKeyword("Ecuador dating site")
               .addKeyword("Egypt dating site")
               .addKeyword("ElSalvador dating site")
               .addKeyword("EquatorialGuinea dating site")
               .addKeyword("Eritrea dating site")
               .addKeyword("Estonia dating site")
               .addKeyword("Ethiopia dating site")
               .addKeyword("Fiji dating site")
               .addKeyword("Finland dating site")
               .addKeyword("France dating site")
               .addKeyword("Gabon dating site")
               .addKeyword("Georgia dating site")
               .addKeyword("Germany dating site")
               .addKeyword("Ghana dating site")
               .addKeyword("Greece dating site")
               .addKeyword("Grenada dating site")
               .addKeyword("Guatemala dating site")
               .addKeyword("Haiti dating site")
               .addKeyword("HolySee dating site")
               .addKeyword("Honduras dating site")
               .addKeyword("HongKong dating site")
               .addKeyword("Hungary dating site")
               .addKeyword("Iceland dating site")
               .addKeyword("India dating site")
               .addKeyword("Indonesia dating site")
               .addKeyword("Iran dating site")
               .addKeyword("Iraq dating site")
               .addKeyword("Ireland dating site")
               .addKeyword("Israel dating site")
               .addKeyword("Italy dating site")
               .addKeyword("Jamaica dating site")
               .addKeyword("Japan dating site")
               .addKeyword("Jordan dating site")
               .addKeyword("Kazakhstan dating site")
               .addKeyword("Kenya dating site")
               .addKeyword("Kiribati dating site")
               .addKeyword("Korea,North dating site")
               .addKeyword("Korea,South dating site")
               .addKeyword("Kosovo dating site")
               .addKeyword("Kuwait dating site")
               .addKeyword("Laos dating site")
               .addKeyword("Latvia dating site")
               .addKeyword("Lebanon dating site")
               .addKeyword("Lesotho dating site")
               .addKeyword("Liberia dating site")
               .addKeyword("Libya dating site")
               .addKeyword("Liechtenstein dating site")
               .addKeyword("Lithuania dating site")
               .addKeyword("Luxembourg dating site")
               .addKeyword("Malaysia dating site")
               .addKeyword("Mali dating site")
               .addKeyword("Nepal dating site")
               .addKeyword("Netherlands dating site")
               .addKeyword("NewZealand dating site")
               .addKeyword("Nicaragua dating site")
               .addKeyword("Niger dating site")
               .addKeyword("Nigeria dating site")
               .addKeyword("NorthKorea dating site")
               .addKeyword("Norway dating site")
               .addKeyword("Oman dating site")
               .addKeyword("Pakistan dating site")
               .addKeyword("Palau dating site")
               .addKeyword("Panama dating site")
               .addKeyword("Paraguay dating site")
               .addKeyword("Peru dating site")
               .addKeyword("Philippines dating site")
               .addKeyword("Poland dating site")
               .addKeyword("Portugal dating site")
               .addKeyword("Qatar dating site")
               .addKeyword("Romania dating site")
               .addKeyword("Russia dating site")
               .addKeyword("Saudi Arabia dating site")
               .addKeyword("Senegal dating site")
               .addKeyword("Serbia dating site")
               .addKeyword("SierraLeone dating site")
               .addKeyword("Singapore dating site")
               .addKeyword("Slovakia dating site")
               .addKeyword("Slovenia dating site")
               .addKeyword("South Africa dating site")
               .addKeyword("South Korea dating site")
               .addKeyword("South Sudan dating site")
               .addKeyword("Spain dating site")
               .addKeyword("SriLanka dating site")
               .addKeyword("Sudan dating site")
               .addKeyword("Suriname dating site")
               .addKeyword("Swaziland dating site")
               .addKeyword("Sweden dating site")
               .addKeyword("Switzerland dating site")
               .addKeyword("Syria dating site")
               .addKeyword("Taiwan dating site")
               .addKeyword("Tajikistan dating site")
               .addKeyword("Tanzania dating site")
               .addKeyword("Thailand dating site")
               .addKeyword("Togo dating site")
               .addKeyword("Tonga dating site")
               .addKeyword("Tunisia dating site")
               .addKeyword("Turkey dating site")
               .addKeyword("Turkmenistan dating site")
               .addKeyword("Tuvalu dating site")
               .addKeyword("Uganda dating site")
               .addKeyword("Ukraine dating site")
               .addKeyword("United Arab Emirates dating site")
               .addKeyword("United Kingdom dating site")
               .addKeyword("Uruguay dating site")
               .addKeyword("Uzbekistan dating site")
               .addKeyword("Venezuela dating site")
               .addKeyword("Vietnam dating site")
               .addKeyword("Yemen dating site")
               .build();


        // Starts loading the banner asynchronously. The call returns at once, so the rest of
        // onCreate does not wait for an ad to arrive or fail.
        mAdView.loadAd(adRequest);

        // Second ad slot, a native express view from the same layout. It is loaded with its own
        // request object rather than reusing adRequest.
        NativeExpressAdView adViewExpress3 = findViewById(R.id.adViewExpress3);
        // Repeats the banner's keyword list entry for entry as a separate request. Any change to
        // the targeting has to be made in both builders to keep the two slots matched.
        AdRequest request = new AdRequest.Builder()
               .addKeyword("mico live chat dating")
               .addKeyword("Tinder Chat Dating")
               .addKeyword("SayHi Chat Dating")
               .addKeyword("Perfect Hookup Chat dating")
               .addKeyword("Jaumo Flirt Chat dating")
               .addKeyword("Tagged - Meet Chat dating")
               .addKeyword("MeetMe Chat dating")
               .addKeyword("Casual Hookups Chat dating")
               .addKeyword("17 Chat US Chat dating")
               .addKeyword("Lovoo Chat dating")
               .addKeyword("Adult Dating Chat")
               .addKeyword("Hitwe-Meet people")
               .addKeyword("Romeo Gay Dating")
               .addKeyword("Mail.RU Dating")
               .addKeyword("Miss Travel Dating")
               .addKeyword("iMatchU Dating")
               .addKeyword("Christian Dating")
               .addKeyword("iPair-Meet Chat Dating")
               .addKeyword("Streamgo Live Chat Dating")
               .addKeyword("Live Chat Roulette Dating")
               .addKeyword("mico meet new people chat")
               .addKeyword("MeetMe Chat")
               .addKeyword("Showroom-free live streaming")
               .addKeyword("Nearby - Chat, Meet, Friend")
               .addKeyword("Snapchat")
               .addKeyword("Lovoo Chat Dating")
               .addKeyword("Paktor Chat dating")
               .addKeyword("Perisope-Live Video Chat")
               .addKeyword("Ustream")
               .addKeyword("TwitCasting Live Video")
               .addKeyword("happn-local dating")
               .addKeyword("W-Match Chat")
               .addKeyword("Mingle Dating Chat")
               .addKeyword("Camfrog Group Chat")
               .addKeyword("Badoo Free Chat Dating")
               .addKeyword("SKOUT")
               .addKeyword("Azar Live chat dating")
               .addKeyword("JAUMO Flirt Chat")
               .addKeyword("POF Free Dating App")
               .addKeyword("Dating Free online Chat")
               .addKeyword("SayHi Chat")
               .addKeyword("OKCupid Dating")
               .addKeyword("Zoosk Dating App")
               .addKeyword("Badoo Dating")
               .addKeyword("bigo live")
               .addKeyword("Live me")
               .addKeyword("Kitty Live")
               .addKeyword("Nono Live")
               .addKeyword("Tango Live")
               .addKeyword("It me Live")
               .addKeyword("OkCupid Dating")
               .addKeyword("Azar Chat Live")
               .addKeyword("Badoo Live")
               .addKeyword("Imo Chat Live")
               .addKeyword("Wechat Live")
               .addKeyword("Camfrog Live")
               .addKeyword("younow Live")
               .addKeyword("Live.ly")
               .addKeyword("upLive")
               .addKeyword("Startme Chat Live")
               .addKeyword("ooVoo Video Call")
               .addKeyword("imo free video call")
               .addKeyword("Video Chat Rooms")
               .addKeyword("YouNow Live Stream dating")
               .addKeyword("Live Talk Free Video Chat")
               .addKeyword("kakaotalk message")
               .addKeyword("Tinder Live")
               .addKeyword("okcupic dating")
               .addKeyword("Glide-Video Chat dating")
               .addKeyword("sayhi dating")
               .addKeyword("zoosk dating")
               .addKeyword("pof dating")
               .addKeyword("mingle dating")
               .addKeyword("asianwomenplanet.com")
               .addKeyword("eudating.site")
               .addKeyword("Hitwe - meet people for free")
               .addKeyword("SweetRing - Meet, Match, Date")
               .addKeyword("Free Dating Choice of Love")
               .addKeyword("iPair-Meet, Chat, Dating")
               .addKeyword("Local Singles - Dating Chat")
               .addKeyword("Teen Chat Rooms")
               .addKeyword("Free Sugar Daddy Dating App")
               .addKeyword("Black People Meet Singles Dating")
               .addKeyword("Christian Dating For Free App")
               .addKeyword("Meet4U - Chat, Love, Flirt!")
               .addKeyword("eHarmony - Online Dating")
               .addKeyword("Meet24 - Flirt, Chat, Singles")
               .addKeyword("Video chat for singles")
               .addKeyword("lesbian video chat and dating")
               .addKeyword("Christian Dating For Free App")
               .addKeyword("stranger chat - anonymous chat")
               .addKeyword("Asian Dating - Singles Mingle")
               .addKeyword("MeetP: Dating Apps for Singles")
               .addKeyword("Adult Dating - AdultFinder")
               .addKeyword("maindownload live chat app")
               .addKeyword("live help for website")
               .addKeyword("online live chat support")
               .addKeyword("live chat support website")
               .addKeyword("live chat service")
               .addKeyword("live chat widget")
               .addKeyword("best live chat apps dating")
               .addKeyword("free live chat app dating")
               .addKeyword("group messenger app")
               .addKeyword("free dating site with free chat online dating")
               .addKeyword("free cam dating sites")
               .addKeyword("dating sites with chat")
               .addKeyword("free live chat app dating")
               .addKeyword("free cam dating site dating")
               .addKeyword("Afghanistan dating site")
               .addKeyword("Albania dating site")
               .addKeyword("Algeria dating site")
               .addKeyword("Andorra dating site")
               .addKeyword("Angola dating site")
               .addKeyword("Argentina dating site")
               .addKeyword("Armenia dating site")
               .addKeyword("Australia dating site")
               .addKeyword("Austria dating site")
               .addKeyword("Azerbaijan dating site")
               .addKeyword("Bahamas dating site")
               .addKeyword("Bahrain dating site")
               .addKeyword("Bangladesh dating site")
               .addKeyword("Barbados dating site")
               .addKeyword("Belarus dating site")
               .addKeyword("Belgium dating site")
               .addKeyword("Bhutan dating site")
               .addKeyword("Bolivia dating site")
               .addKeyword("Botswana dating site")
               .addKeyword("Brazil dating site")
               .addKeyword("Brunei dating site")
               .addKeyword("Bulgaria dating site")
               .addKeyword("BurkinaFaso dating site")
               .addKeyword("Burm dating site")
               .addKeyword("Cambodia dating site")
               .addKeyword("Cameroon dating site")
               .addKeyword("Canada dating site")
               .addKeyword("CaboVerde dating site")
               .addKeyword("Chad dating site")
               .addKeyword("Chile dating site")
               .addKeyword("China dating site")
               .addKeyword("Colombia dating site")
               .addKeyword("CostaRica dating site")
               .addKeyword("Coted'Ivoire dating site")
               .addKeyword("Croatia dating site")
               .addKeyword("Cuba dating site")
               .addKeyword("Curacao dating site")
               .addKeyword("Cyprus dating site")
               .addKeyword("Denmark dating site")
               .addKeyword("Djibouti dating site")
               .addKeyword("Dominica dating site")
               .addKeyword("DominicanRepublic dating site")
               .addKeyword("Ecuador dating site")
               .addKeyword("Egypt dating site")
               .addKeyword("ElSalvador dating site")
               .addKeyword("EquatorialGuinea dating site")
               .addKeyword("Eritrea dating site")
               .addKeyword("Estonia dating site")
               .addKeyword("Ethiopia dating site")
               .addKeyword("Fiji dating site")
               .addKeyword("Finland dating site")
               .addKeyword("France dating site")
               .addKeyword("Gabon dating site")
               .addKeyword("Georgia dating site")
               .addKeyword("Germany dating site")
               .addKeyword("Ghana dating site")
               .addKeyword("Greece dating site")
               .addKeyword("Grenada dating site")
               .addKeyword("Guatemala dating site")
               .addKeyword("Haiti dating site")
               .addKeyword("HolySee dating site")
               .addKeyword("Honduras dating site")
               .addKeyword("HongKong dating site")
               .addKeyword("Hungary dating site")
               .addKeyword("Iceland dating site")
               .addKeyword("India dating site")
               .addKeyword("Indonesia dating site")
               .addKeyword("Iran dating site")
               .addKeyword("Iraq dating site")
               .addKeyword("Ireland dating site")
               .addKeyword("Israel dating site")
               .addKeyword("Italy dating site")
               .addKeyword("Jamaica dating site")
               .addKeyword("Japan dating site")
               .addKeyword("Jordan dating site")
               .addKeyword("Kazakhstan dating site")
               .addKeyword("Kenya dating site")
               .addKeyword("Kiribati dating site")
               .addKeyword("Korea,North dating site")
               .addKeyword("Korea,South dating site")
               .addKeyword("Kosovo dating site")
               .addKeyword("Kuwait dating site")
               .addKeyword("Laos dating site")
               .addKeyword("Latvia dating site")
               .addKeyword("Lebanon dating site")
               .addKeyword("Lesotho dating site")
               .addKeyword("Liberia dating site")
               .addKeyword("Libya dating site")
               .addKeyword("Liechtenstein dating site")
               .addKeyword("Lithuania dating site")
               .addKeyword("Luxembourg dating site")
               .addKeyword("Malaysia dating site")
               .addKeyword("Mali dating site")
               .addKeyword("Nepal dating site")
               .addKeyword("Netherlands dating site")
               .addKeyword("NewZealand dating site")
               .addKeyword("Nicaragua dating site")
               .addKeyword("Niger dating site")
               .addKeyword("Nigeria dating site")
               .addKeyword("NorthKorea dating site")
               .addKeyword("Norway dating site")
               .addKeyword("Oman dating site")
               .addKeyword("Pakistan dating site")
               .addKeyword("Palau dating site")
               .addKeyword("Panama dating site")
               .addKeyword("Paraguay dating site")
               .addKeyword("Peru dating site")
               .addKeyword("Philippines dating site")
               .addKeyword("Poland dating site")
               .addKeyword("Portugal dating site")
               .addKeyword("Qatar dating site")
               .addKeyword("Romania dating site")
               .addKeyword("Russia dating site")
               .addKeyword("Saudi Arabia dating site")
               .addKeyword("Senegal dating site")
               .addKeyword("Serbia dating site")
               .addKeyword("SierraLeone dating site")
               .addKeyword("Singapore dating site")
               .addKeyword("Slovakia dating site")
               .addKeyword("Slovenia dating site")
               .addKeyword("South Africa dating site")
               .addKeyword("South Korea dating site")
               .addKeyword("South Sudan dating site")
               .addKeyword("Spain dating site")
               .addKeyword("SriLanka dating site")
               .addKeyword("Sudan dating site")
               .addKeyword("Suriname dating site")
               .addKeyword("Swaziland dating site")
               .addKeyword("Sweden dating site")
               .addKeyword("Switzerland dating site")
               .addKeyword("Syria dating site")
               .addKeyword("Taiwan dating site")
               .addKeyword("Tajikistan dating site")
               .addKeyword("Tanzania dating site")
               .addKeyword("Thailand dating site")
               .addKeyword("Togo dating site")
               .addKeyword("Tonga dating site")
               .addKeyword("Tunisia dating site")
               .addKeyword("Turkey dating site")
               .addKeyword("Turkmenistan dating site")
               .addKeyword("Tuvalu dating site")
               .addKeyword("Uganda dating site")
               .addKeyword("Ukraine dating site")
               .addKeyword("United Arab Emirates dating site")
               .addKeyword("United Kingdom dating site")
               .addKeyword("Uruguay dating site")
               .addKeyword("Uzbekistan dating site")
               .addKeyword("Venezuela dating site")
               .addKeyword("Vietnam dating site")
               .addKeyword("Yemen dating site")
               .build();

        // Loads the native express ad asynchronously, just like the banner, so ad results never
        // hold up the screen setup below.
        adViewExpress3.loadAd(request);

        // Starts the Facebook SDK with the application context rather than the activity. This
        // keeps the SDK from holding this short-lived screen after it is destroyed.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // The content panel is looked up after the ad requests are built. onStart can show or hide
        // it, but only after onCreate has finished assigning it.
        contentScreen = findViewById(R.id.contentScreen);
        // The loading panel that showLoadingScreen reveals while the authorize request is in
        // flight.
        loadingScreen = findViewById(R.id.loadingScreen);

        // Bound here so the click listener below can be attached.
        loginBtn = findViewById(R.id.loginBtn);
        // Bound here for the same reason as loginBtn.
        signupBtn = findViewById(R.id.signupBtn);

        // Asks Firebase for the current messaging registration token. This call returns null if no
        // token has been generated yet, and in that case null is what gets stored.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Stores the token in the App singleton before onStart runs. getParams later reads it back
        // as gcm_regId, so moving this line after the request is queued would send an older value.
        App.getInstance().setGcmToken(refreshedToken);

        // The anonymous listener holds a reference to this activity. It only starts the login
        // screen and does not finish this activity, so Back returns here.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            // Called on the main thread for each tap. Repeated taps start one LoginActivity each,
            // because no launch flag stops duplicates.
            @Override
            public void onClick(View v) {
                // Explicit intent naming LoginActivity directly, so no other app can answer it.
                Intent i = new Intent(AppActivity.this, LoginActivity.class);
                // When LoginActivity returns here, onStart runs again and repeats the session
                // check with whatever account id App holds at that point.
                startActivity(i);
            }
        });

        // Same pattern as the login listener, but targets the signup screen.
        signupBtn.setOnClickListener(new View.OnClickListener() {
            // Called on the main thread for each tap of signupBtn.
            @Override
            public void onClick(View v) {
                // Explicit intent to SignupActivity within this app.
                Intent i = new Intent(AppActivity.this, SignupActivity.class);
                // Coming back from signup also triggers onStart again, so a session created there
                // can be authorized without restarting the app.
                startActivity(i);
            }
        });

    }

    /**
     * Runs each time the activity becomes visible, not just once. A user who leaves for the login
     * screen and comes back is checked again: a stored session goes through the authorize request,
     * and with no stored session the buttons are shown.
     */
    @Override
    protected void onStart() {
        // The superclass call must come before any work here, as the activity lifecycle requires.
        super.onStart();

        // Both conditions must hold for an automatic sign-in. With no network the request would
        // fail anyway, and an id of 0 means no account is stored, so either case goes straight to
        // the buttons. Example: online with id 0 gives the else branch; offline with id 42 also
        // gives the else branch.
        if (App.getInstance().isConnected() && App.getInstance().getId() != 0) {

            // Hides the buttons while the request is in flight, so the user cannot open login or
            // signup during an authorization that may move them to the main screen.
            showLoadingScreen();

            // Authorize endpoint of the backend service. The request below always posts to this
            // URL.
            String url = "https://api.backend-service.example/api/v2/method/account.authorize.inc.php";

            // POST request whose JSON reply goes to the listener below. The third argument is
            // null, and the form fields come from the getParams override instead.
            CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {

                        // Volley delivers this callback on the main thread, so it can change views
                        // and start activities directly.
                        @Override
                        public void onResponse(JSONObject response) {

                            // App.authorize interprets the reply and returns whether the stored
                            // session was accepted. Only a true result leads on to the state
                            // check.
                            if (App.getInstance().authorize(response)) {

                                // Only state 0 continues to the main screen. Any other state value
                                // counts as a session that cannot be used here, even though
                                // authorization succeeded.
                                if (App.getInstance().getState() == 0) {

                                    // Asks App to refresh the user's location before leaving. This
                                    // runs ahead of the activity switch, in the same callback.
                                    App.getInstance().updateGeoLocation();
                                    // Builds the intent to the main screen that a successfully
                                    // authorized user lands on.
                                    Intent intent = new Intent(AppActivity.this, MainActivity.class);
                                    // NEW_TASK together with CLEAR_TASK makes MainActivity the
                                    // root of a fresh task and removes this screen from it, so
                                    // Back from the main screen does not return to the buttons.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // Starts the main screen. The loading panel stays visible
                                    // until this activity is removed with the cleared task.
                                    startActivity(intent);

                                } else {

                                    // The buttons come back before the logout, so the user can
                                    // sign in again with another account.
                                    showContentScreen();
                                    // Clears the session held in App. Because of that, the next
                                    // onStart sees no usable account and skips the request.
                                    App.getInstance().logout();
                                }

                            } else {

                                // A rejected authorization shows the buttons but does not call
                                // logout here, so the stored id is left as App.authorize left it.
                                showContentScreen();
                            }

                        }
                    }, new Response.ErrorListener() {

                // Covers network failures, timeouts and HTTP errors that Volley reports for this
                // request.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any failure falls back to the buttons, so the user is never stuck on the
                    // loading panel. The stored session is not cleared, and the next onStart tries
                    // again.
                    showContentScreen();
                }

            }) {

                // Supplies the key-value fields sent with the POST. It is called when the request
                // is sent, so it reads the current App values at that time, not the values held
                // when onStart ran.
                @Override
                protected Map<String, String> getParams() {

                    // A new map is built on every call, so repeated calls never share or build up
                    // entries.
                    Map<String, String> params = new HashMap<String, String>();

                    // Fixed client identifier, always the string "1".
                    params.put("clientId", "1");
                    // The account id is a long sent as decimal text. Example: an id of 42 is sent
                    // as "42".
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    // Sends the stored access token that goes with accountId. The server checks
                    // the pair together.
                    params.put("accessToken", App.getInstance().getAccessToken());
                    // Sends the messaging token stored in onCreate, so the server can link push
                    // delivery to this account.
                    params.put("gcm_regId", App.getInstance().getGcmToken());

                    // The map holds exactly four entries: clientId, accountId, accessToken and
                    // gcm_regId.
                    return params;
                }

            };

            // Queues the request through App's shared request queue. The network call runs in the
            // background, and one of the two callbacks above later decides which panel is shown.
            App.getInstance().addToRequestQueue(jsonReq);

        } else {

            // With no network or no stored account, the buttons are shown at once, with no
            // request.
            showContentScreen();
        }

    }


    /**
     * Adds no handling of its own. Every menu selection goes to the superclass, and its result is
     * returned unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns whatever ActivityBase or the platform decides for the selected item.
        return super.onOptionsItemSelected(item);
    }




    /**
     * Reveals the login and signup buttons. It is used from onStart and all three fallback paths
     * in the callbacks, and it needs onCreate to have bound both panels.
     */
    public void showContentScreen() {

        // The loading panel is set to GONE rather than INVISIBLE, so it takes up no layout space
        // while the buttons show.
        loadingScreen.setVisibility(View.GONE);
        // Makes the button panel visible, leaving exactly one of the two panels on screen.
        contentScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the buttons and shows the loading panel. It is called only just before the authorize
     * request is queued.
     */
    public void showLoadingScreen() {

        // Hides the buttons first, so they cannot be tapped while authorization is in progress.
        contentScreen.setVisibility(View.GONE);
        // Shows the loading panel in place of the buttons. It stays visible until a callback calls
        // showContentScreen or the main screen replaces this task.
        loadingScreen.setVisibility(View.VISIBLE);

    }

}
