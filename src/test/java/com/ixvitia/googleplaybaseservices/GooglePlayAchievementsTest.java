/*
 * Checks that the game's achievements object keeps its unlock, increment and reveal changes and
 * returns them in one LoadAchievements native call, and that closing the achievements screen is
 * reported. Each test starts the game, drops the start-up calls with take, acts, runs the main
 * looper with idle, and compares the recorded native calls.
 */
package com.ixvitia.googleplaybaseservices;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixvitia.example.GameTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayAchievementsTest extends GameTestSupport {
    @Test
    public void changedAchievementsLoadBack() {
        startGame();
        take();
        game.achievements.UnlockAchievement("first-win");
        game.achievements.IncrementAchievement("collector", 3);
        game.achievements.RevealAchievement("secret");
        game.achievements.IncrementAchievement("collector", 2);
        game.achievements.LoadAchievements(true);
        idle();
        // The two increments of collector, 3 then 2, add up to currentSteps=5. The list follows
        // the order in which each achievement was first changed.
        assertEquals(List.of("GooglePlayAchievements.CPPAchievementData(["
                + "Achievement{achievementId=first-win, state=0, currentSteps=0}, "
                + "Achievement{achievementId=collector, state=2, currentSteps=5}, "
                + "Achievement{achievementId=secret, state=1, currentSteps=0}])"), take());
    }

    @Test
    public void achievementsScreenReportsWhenClosed() {
        startGame();
        take();
        game.achievements.LaunchAchievementDisplay();
        idle();
        startedFor(9003);
        // The result is a cancel, and the display is still reported. No idle is needed before take
        // here.
        game.onActivityResult(9003, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("GooglePlayAchievements.CPPOnAchivementsDisplayed()"), take());
    }
}
