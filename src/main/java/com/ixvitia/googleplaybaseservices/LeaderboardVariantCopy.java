/*
 * Snapshots one LeaderboardVariant into final fields: its collection, time span, score count, the
 * player's rank and score in raw and display form, and whether player info is present.
 * LeaderboardCopy builds one of these for each variant of a leaderboard.
 */
package com.ixvitia.googleplaybaseservices;

import com.google.android.gms.games.leaderboard.LeaderboardVariant;

public final class LeaderboardVariantCopy {
	
	private final int Collection;
    private final String DisplayPlayerRank;
    private final String DisplayPlayerScore;
    private final long NumScores;
    private final long PlayerRank;
    private final long RawPlayerScore;
    private final int TimeSpan;
    private final boolean HasPlayerInfo;
	
	/**
	 * Each getter of the source is read once here, and the private accessors below only return
	 * these stored values.
	 */
	public LeaderboardVariantCopy(LeaderboardVariant copy) {
		this.Collection = copy.getCollection();
		this.DisplayPlayerRank = copy.getDisplayPlayerRank();
		this.DisplayPlayerScore = copy.getDisplayPlayerScore();
		this.NumScores = copy.getNumScores();
		this.PlayerRank = copy.getPlayerRank();
		this.RawPlayerScore = copy.getRawPlayerScore();
		this.TimeSpan = copy.getTimeSpan();
		this.HasPlayerInfo = copy.hasPlayerInfo();
	}
	
	private int getCollection() {
		return this.Collection;
	}
	
	private String getDisplayPlayerRank() {
		return this.DisplayPlayerRank;
	}
	
	private String getDisplayPlayerScore() {
		return this.DisplayPlayerScore;
	}
	
	private long getNumScores() {
		return this.NumScores;
	}
	
	private long getPlayerRank() {
		return this.PlayerRank;
	}
	
	private long getRawPlayerScore() {
		return this.RawPlayerScore;
	}
	
	private int getTimeSpan() {
		return this.TimeSpan;
	}
	
	private boolean hasPlayerInfo() {
		return this.HasPlayerInfo;
	}
}
