/*
 * Wraps the Play Games achievements client for one activity and passes each result to native
 * callbacks. The constructor initializes the SDK, and every method then fetches a fresh
 * achievements client for the same activity. LaunchAchievementDisplay opens the achievements UI
 * under a request code. The host activity must forward its activity results to OnActivityResult so
 * native code learns when that UI closes. Display and load failures reach CPPOnFailure with codes
 * 1 and 2.
 */
package com.ixvitia.googleplaybaseservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class GooglePlayAchievements {
	/**
	 * Request code that tags the achievements UI launch; OnActivityResult matches on it.
	 */
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private final Activity mGameActivity;
	
	public GooglePlayAchievements(final Activity activity) {
		mGameActivity = activity;
		// The Play Games SDK must be initialized before any client is fetched, so the constructor
		// has to run before the other methods.
		PlayGamesSdk.initialize(mGameActivity);
	}

	/**
	 * Nothing listens for the task's outcome, so neither success nor failure reaches native code.
	 */
	public void IncrementAchievement(final String achievementId, final int numSteps) {
		PlayGames.getAchievementsClient(mGameActivity)
			.increment(achievementId, numSteps);
	}
	
	public void LaunchAchievementDisplay() {
		PlayGames.getAchievementsClient(mGameActivity)
			.getAchievementsIntent()
			.addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					mGameActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					CPPOnFailure(1, "An error occured attempting to retrieve the achievement display intent.");
				}
			});
	}
	
	/**
	 * When forceReload is true the client reloads from the server. A null buffer produces no
	 * callback at all, so native code hears nothing in that case.
	 */
	public void LoadAchievements(final boolean forceReload) {
		PlayGames.getAchievementsClient(mGameActivity)
			.load(forceReload)
			.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
				@Override
				public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
					AchievementBuffer buffer = annotatedData.get();
					if(buffer != null) {
						CPPAchievementData(buffer);
					}
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					CPPOnFailure(2, "An error occured attempting to load achievements.");
				}
			});
	}
	
	/**
	 * Both resultCode and intent are ignored, so any return from the achievements UI notifies
	 * native code. Other request codes fall through silently, which lets the host forward every
	 * result here.
	 */
	public void OnActivityResult(int requestCode, int resultCode, Intent intent) {		
		switch(requestCode) {
			case RC_ACHIEVEMENT_UI:
				CPPOnAchivementsDisplayed();
				break;
		}
	}
	
	public void RevealAchievement(final String achievementId) {
		PlayGames.getAchievementsClient(mGameActivity)
			.reveal(achievementId);
	}
	
	public void UnlockAchievement(final String achievementId) {
		PlayGames.getAchievementsClient(mGameActivity)
			.unlock(achievementId);
	}
	
	/**
	 * Native callbacks are static, so the native side needs no instance of this class.
	 */
	public static native void CPPAchievementData(AchievementBuffer achievementBuffer);
	public static native void CPPOnAchivementsDisplayed();
	public static native void CPPOnFailure(int returnCode, String returnMessage);
}
