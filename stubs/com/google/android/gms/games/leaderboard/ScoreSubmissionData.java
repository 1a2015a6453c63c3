// Stand-in for Play Games' result of a score submission. The native side reads its fields.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
    private final String leaderboardId;
    private final String playerId;
    private final long rawScore;
    private final boolean newBest;

    public ScoreSubmissionData(String leaderboardId, String playerId, long rawScore, boolean newBest) {
        this.leaderboardId = leaderboardId;
        this.playerId = playerId;
        this.rawScore = rawScore;
        this.newBest = newBest;
    }
}
