/*
 * Snapshots a Leaderboard's score order, icon URI, name, ID and every variant into final fields.
 * The values therefore outlive the SDK buffer they came from, which GetAllLeaderboards closes
 * right after copying.
 */
package com.ixvitia.googleplaybaseservices;

import android.net.Uri;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import java.util.ArrayList;

public final class LeaderboardCopy {
	
	private final int ScoreOrder;
    private final Uri IconImageUri;
    private final String DisplayName;
    private final String LeaderboardId;
    private final ArrayList<LeaderboardVariantCopy> Variants;
    
    public LeaderboardCopy(Leaderboard copy) {
    	this.ScoreOrder = copy.getScoreOrder();
    	this.IconImageUri = copy.getIconImageUri();
    	this.DisplayName = copy.getDisplayName();
    	this.LeaderboardId = copy.getLeaderboardId();
    	
    	// Each variant is wrapped as a LeaderboardVariantCopy in the order the SDK returns them,
    	// so the list does not refer back to the source object.
    	this.Variants = new ArrayList<LeaderboardVariantCopy>();
    	
    	for(LeaderboardVariant variant : copy.getVariants()){
    		this.Variants.add(new LeaderboardVariantCopy(variant));
    	}
    }
    
    private int getScoreOrder() {
    	return this.ScoreOrder;
    }
    
    private Uri getIconImageUri() {
    	return this.IconImageUri;
    }
    
    private String getDisplayName() {
    	return this.DisplayName;
    }
    
    private String getLeaderboardId() {
    	return this.LeaderboardId;
    }
    
    private ArrayList<LeaderboardVariantCopy> getVariants() {
    	return this.Variants;
    }
}
