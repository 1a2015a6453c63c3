// Stand-in for Play Games' buffer of leaderboard metadata.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.DataBuffer;

import java.util.List;

public class LeaderboardBuffer extends DataBuffer<Leaderboard> {
    public LeaderboardBuffer(List<Leaderboard> leaderboards) {
        super(leaderboards);
    }
}
