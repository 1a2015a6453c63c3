// Stand-in for Play Games' entry: one sign-in, achievements and leaderboards client per
// application, so that what a player did stays for the app's lifetime.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class PlayGames {
    private static final Map<Context, GamesSignInClient> SIGN_IN_CLIENTS = new WeakHashMap<>();
    private static final Map<Context, AchievementsClient> ACHIEVEMENTS_CLIENTS = new WeakHashMap<>();
    private static final Map<Context, LeaderboardsClient> LEADERBOARDS_CLIENTS = new WeakHashMap<>();

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return SIGN_IN_CLIENTS.computeIfAbsent(activity.getApplicationContext(), GamesSignInClient::new);
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return ACHIEVEMENTS_CLIENTS.computeIfAbsent(activity.getApplicationContext(), context -> new AchievementsClient());
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return LEADERBOARDS_CLIENTS.computeIfAbsent(activity.getApplicationContext(), LeaderboardsClient::new);
    }
}
