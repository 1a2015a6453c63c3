// The start: runs the GameActivity under Robolectric and makes a few calls a game makes. What it
// prints is the native callbacks, in order.
package com.ixvitia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityExample {
    @Test
    public void run() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();

        game.ads.LoadInterstitialAd("interstitial-level-end");
        idle();
        game.ads.ShowInterstitialAd("interstitial-level-end", false, true);
        idle();

        game.playServices.PlayGamesSignIn();
        idle();

        game.leaderboards.SubmitLeaderboardScore("high-scores", 4200);
        game.leaderboards.LoadTopScores("high-scores", 2, 0, 10, false);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
