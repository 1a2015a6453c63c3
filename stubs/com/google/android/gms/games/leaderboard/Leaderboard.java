// Stand-in for Play Games' leaderboard metadata. Leaderboards here have no console settings: the
// ID is the name, larger scores are better and there is no icon.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import java.util.ArrayList;

public class Leaderboard {
    public static final int SCORE_ORDER_LARGER_IS_BETTER = 1;

    private final String leaderboardId;
    private final ArrayList<LeaderboardVariant> variants;

    public Leaderboard(String leaderboardId, ArrayList<LeaderboardVariant> variants) {
        this.leaderboardId = leaderboardId;
        this.variants = variants;
    }

    public int getScoreOrder() {
        return SCORE_ORDER_LARGER_IS_BETTER;
    }

    public Uri getIconImageUri() {
        return null;
    }

    public String getDisplayName() {
        return leaderboardId;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public ArrayList<LeaderboardVariant> getVariants() {
        return variants;
    }
}
