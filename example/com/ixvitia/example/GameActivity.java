// The host: stands in for the game engine's GameActivity, which creates the plug-in's classes and
// forwards the activity's resume and results to them. Its settings are the constants below.
package com.ixvitia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvitia.advancedadspro.AdvancedAdsPro;
import com.ixvitia.advancedadspro.ConsentManagerPro;
import com.ixvitia.googleplaybaseservices.GooglePlayAchievements;
import com.ixvitia.googleplaybaseservices.GooglePlayBaseServices;
import com.ixvitia.googleplaybaseservices.GooglePlayLeaderboards;

/**
 * Creates the ad and Play Games plug-in objects once in onCreate, then hands them the activity's
 * resume and results; the public fields are how callers reach those objects.
 */
public class GameActivity extends Activity {
    /**
     * Comma-separated; AdvancedAdsProTest expects this value to reach the ads request
     * configuration as two ids, test-device-1 and test-device-2.
     */
    public static final String TEST_DEVICE_IDS = "test-device-1,test-device-2";
    public static final String CONTEXT_SWITCH_AD_UNIT_ID = "context-switch-app-open";
    public static final int DEFAULT_ORIENTATION = 1;
    public static final int UNDER_AGE_OF_CONSENT = 0;
    public static final boolean RESET_CONSENT = false;
    public static final String MAX_AD_CONTENT_RATING = "T";
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT = 0;
    public static final String SERVER_CLIENT_ID = "game-server-client-id";
    public static final boolean DEFAULT_GAMES_LIGHT = true;
    public static final boolean REQUEST_FRIENDS_LIST_ACCESS = true;

    public AdvancedAdsPro ads;
    public ConsentManagerPro consent;
    public GooglePlayBaseServices playServices;
    public GooglePlayAchievements achievements;
    public GooglePlayLeaderboards leaderboards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ads object must exist before the consent manager is built. With stored consent and
        // no reset, ConsentManagerProTest shows the handler running before the constructor
        // returns, and this handler calls ads.
        ads = new AdvancedAdsPro(this, TEST_DEVICE_IDS, CONTEXT_SWITCH_AD_UNIT_ID, DEFAULT_ORIENTATION);
        // Each consent result starts the Mobile Ads SDK with those preferences and the fixed
        // rating and tags. A later call changes nothing: AdvancedAdsProTest passes MA and still
        // finds T.
        consent = new ConsentManagerPro(this, UNDER_AGE_OF_CONSENT, TEST_DEVICE_IDS, RESET_CONSENT,
                preferences -> ads.InitialiseMobileAdsSDK(preferences, MAX_AD_CONTENT_RATING,
                        TAG_FOR_UNDER_AGE_OF_CONSENT, TAG_FOR_CHILD_DIRECTED_TREATMENT));
        playServices = new GooglePlayBaseServices(this, SERVER_CLIENT_ID, DEFAULT_GAMES_LIGHT);
        achievements = new GooglePlayAchievements(this);
        leaderboards = new GooglePlayLeaderboards(this, REQUEST_FRIENDS_LIST_ACCESS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume; with context-switch app open ads turned on,
        // it can show one.
        ads.OnResume();
    }

    /** Public, so that the host's answers from Google's screens can be handed back. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three objects in this order, whatever its request code.
        playServices.OnActivityResult(requestCode, resultCode, data);
        achievements.OnActivityResult(requestCode, resultCode, data);
        leaderboards.OnActivityResult(requestCode, resultCode, data);
    }
}
