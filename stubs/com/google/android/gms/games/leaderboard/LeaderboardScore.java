// Stand-in for Play Games' leaderboard score: one ranked entry. Players here have no pictures.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

public class LeaderboardScore {
    private final long rank;
    private final long rawScore;
    private final long timestampMillis;
    private final String scoreHolderDisplayName;

    public LeaderboardScore(long rank, long rawScore, long timestampMillis, String scoreHolderDisplayName) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.timestampMillis = timestampMillis;
        this.scoreHolderDisplayName = scoreHolderDisplayName;
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public Uri getScoreHolderHiResImageUri() {
        return null;
    }

    public Uri getScoreHolderIconImageUri() {
        return null;
    }

    public String getDisplayRank() {
        return String.valueOf(rank);
    }

    /**
     * Returns plain digits, whereas Play Games formats the score by the leaderboard's console
     * settings.
     */
    public String getDisplayScore() {
        return String.valueOf(rawScore);
    }

    public String getScoreHolderDisplayName() {
        return scoreHolderDisplayName;
    }
}
