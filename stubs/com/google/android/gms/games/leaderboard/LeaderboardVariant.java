// Stand-in for Play Games' leaderboard variant: one time span and collection, with the current
// player's standing in it.
package com.google.android.gms.games.leaderboard;

/**
 * Unlike Play Games, where LeaderboardVariant is an interface whose instances the client returns,
 * this stub is a class built directly from a timespan, collection, count and the player's best
 * score.
 */
public class LeaderboardVariant {
    public static final int COLLECTION_PUBLIC = 0;
    public static final int COLLECTION_FRIENDS = 3;

    private final int timeSpan;
    private final int collection;
    private final long numScores;
    private final LeaderboardScore playerBest;

    public LeaderboardVariant(int timeSpan, int collection, long numScores, LeaderboardScore playerBest) {
        this.timeSpan = timeSpan;
        this.collection = collection;
        this.numScores = numScores;
        this.playerBest = playerBest;
    }

    public int getCollection() {
        return collection;
    }

    public String getDisplayPlayerRank() {
        return playerBest == null ? null : playerBest.getDisplayRank();
    }

    public String getDisplayPlayerScore() {
        return playerBest == null ? null : playerBest.getDisplayScore();
    }

    public long getNumScores() {
        return numScores;
    }

    public long getPlayerRank() {
        return playerBest == null ? -1 : playerBest.getRank();
    }

    public long getRawPlayerScore() {
        return playerBest == null ? -1 : playerBest.getRawScore();
    }

    public int getTimeSpan() {
        return timeSpan;
    }

    public boolean hasPlayerInfo() {
        return playerBest != null;
    }
}
