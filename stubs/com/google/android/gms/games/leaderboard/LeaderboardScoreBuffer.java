// Stand-in for Play Games' buffer of one page of scores. It remembers where the page stands, so
// that the next page can follow it.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.DataBuffer;

import java.util.List;

public class LeaderboardScoreBuffer extends DataBuffer<LeaderboardScore> {
    public final String leaderboardId;
    public final int timeSpan;
    public final int collection;
    public final int firstIndex;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores, String leaderboardId, int timeSpan, int collection, int firstIndex) {
        super(scores);
        this.leaderboardId = leaderboardId;
        this.timeSpan = timeSpan;
        this.collection = collection;
        this.firstIndex = firstIndex;
    }
}
