// Stand-in for Play Games' achievements client: keeps the player's achievements by ID, in the
// order they were first changed. An achievement is hidden until revealed or unlocked.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Load lists only the achievements changed while the app runs, not every one the game defines.
 */
public class AchievementsClient {
    private final Map<String, Achievement> achievements = new LinkedHashMap<>();

    private Achievement current(String id) {
        return achievements.getOrDefault(id, new Achievement(id, Achievement.STATE_HIDDEN, 0));
    }

    public void unlock(String id) {
        achievements.put(id, new Achievement(id, Achievement.STATE_UNLOCKED, current(id).getCurrentSteps()));
    }

    public void reveal(String id) {
        Achievement achievement = current(id);
        achievements.put(id, new Achievement(id, Math.min(achievement.getState(), Achievement.STATE_REVEALED), achievement.getCurrentSteps()));
    }

    /**
     * Adds steps but never unlocks, since no step total exists here.
     */
    public void increment(String id, int numSteps) {
        Achievement achievement = current(id);
        achievements.put(id, new Achievement(id, achievement.getState(), achievement.getCurrentSteps() + numSteps));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements.values()))));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
