/*
 * Snapshots one LeaderboardScore into final fields: rank, raw score, timestamp, the score holder's
 * image URIs, display strings and name. Native code thus receives plain values rather than the SDK
 * object. GooglePlayLeaderboards builds one when the current player's score loads.
 */
package com.ixvitia.googleplaybaseservices;

import android.net.Uri;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

public final class LeaderboardScoreCopy {
	
	private final long Rank;
    private final long RawScore;
    private final long TimestampMillis;
    private final Uri ScoreHolderHiResImageUri;
    private final Uri ScoreHolderIconImageUri;
    private final String DisplayRank;
    private final String DisplayScore;
    private final String ScoreHolderDisplayName;
    
    /**
     * Each value is read once here, so later changes to the source object are not reflected; the
     * private accessors below only return these stored values.
     */
    public LeaderboardScoreCopy(LeaderboardScore copy) {
    	this.Rank = copy.getRank();
    	this.RawScore = copy.getRawScore();
    	this.TimestampMillis = copy.getTimestampMillis();
    	this.ScoreHolderHiResImageUri = copy.getScoreHolderHiResImageUri();
    	this.ScoreHolderIconImageUri = copy.getScoreHolderIconImageUri();
    	this.DisplayRank = copy.getDisplayRank();
    	this.DisplayScore = copy.getDisplayScore();
    	this.ScoreHolderDisplayName = copy.getScoreHolderDisplayName();
    }
    
    private long getRank() {
    	return this.Rank;
    }
    
    private long getRawScore() {
    	return this.RawScore;
    }
    
    private long getTimestampMillis() {
    	return this.TimestampMillis;
    }
    
    private Uri getScoreHolderHiResImageUri() {
    	return this.ScoreHolderHiResImageUri;
    }
    
    private Uri getScoreHolderIconImageUri() {
    	return this.ScoreHolderIconImageUri;
    }
    
    private String getDisplayRank() {
    	return this.DisplayRank;
    }
    
    private String getDisplayScore() {
    	return this.DisplayScore;
    }
    
    private String getScoreHolderDisplayName() {
    	return this.ScoreHolderDisplayName;
    }
}
