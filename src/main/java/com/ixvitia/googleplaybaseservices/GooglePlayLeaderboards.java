/*
 * Bridges the Play Games leaderboards client to native code. Each public method starts an
 * asynchronous SDK task, and its success or failure listener forwards the result to a static
 * native CPP callback, tagging failures with a small integer that identifies the operation. The
 * score-loading methods keep the latest score buffer per leaderboard ID in a map so that
 * LoadMoreScores can page on from it. When a load fails because friends-list consent is needed and
 * the constructor flag allows it, the call's arguments are stored in the cached fields and a
 * consent screen is started. The host activity must forward its results to OnActivityResult, which
 * replays the call or reports the denial.
 */
package com.ixvitia.googleplaybaseservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.LeaderboardsClient.LeaderboardScores;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayLeaderboards {
	
	/**
	 * Host activity used both to get the leaderboards client and to launch every display or
	 * consent screen, so all result intents come back to it.
	 */
	private final Activity mGameActivity;	
	/**
	 * Only when this is true does a FriendsResolutionRequiredException lead to a consent prompt;
	 * otherwise the exception is reported straight through CPPOnFailure.
	 */
	private boolean mRequestFriendsListAccess = false;
		
	/**
	 * These hold the arguments of the last call that triggered a consent prompt, and
	 * OnActivityResult reads them back to replay it. All four loaders share this one set, so a
	 * later prompt overwrites the values of an earlier one.
	 */
	private String mLeaderboardIDCached;
	private int mTimeSpanCached;
	private int mCollectionCached;
	private int mMaxResultsCached;
	private int mPageDirectionCached;
	private boolean mClearCacheCached;
	
	/**
	 * Latest score buffer per leaderboard ID. Each new result replaces and closes the previous
	 * entry, and LoadMoreScores needs an entry to exist.
	 */
	private Map<String, LeaderboardScoreBuffer> mScoreBuffers = new HashMap<String, LeaderboardScoreBuffer>();
	
	/**
	 * Counts consent prompts in a row across all loaders. It goes up before each prompt and resets
	 * to 0 when a failure is reported or the current-player score loads, so after MAX_RETRY_COUNT
	 * prompts the next friends failure is reported instead.
	 */
	private int retryCount = 0;
	/**
	 * Request codes for the consent prompts, indexed by FunctionPrompt minus 5: index 0 is the
	 * current-player score, 1 player-centered, 2 top scores and 3 load more. OnActivityResult maps
	 * a returned code back to that index.
	 */
	private int[] ActionResultCodes = new int[] { 0x00017d91, 0x00017d92, 0x00017d93, 0x00017d94 };
	private static final int MAX_RETRY_COUNT = 10;
	
	/**
	 * Request codes for the two leaderboard display screens. OnActivityResult fires a displayed
	 * callback when either comes back, whatever its result code.
	 */
	private static final int RC_LEADERBOARD_UI = 9004;
	private static final int RC_ALL_LEADERBOARD_UI = 9005;
	
	public GooglePlayLeaderboards(Activity GameActivity, boolean RequestFriendsListAccess) {
		mGameActivity = GameActivity;
		mRequestFriendsListAccess = RequestFriendsListAccess;
		PlayGamesSdk.initialize(GameActivity);
	}
	
	/**
	 * Keeps a requested page size within 1 to 25 before it reaches the SDK; for example, 0 becomes
	 * 1 and 40 becomes 25.
	 */
	private int ClampValue(int value) {
		if (value > 25) {
			return 25;
		}else if (value < 1) {
			return 1;
		}
		return value;
	}
	
	/**
	 * Linear search that returns the first index holding t, or -1 when it is absent. It is used to
	 * tell whether a request code belongs to a consent prompt.
	 */
	private int FindIndex(int arr[], int t)  throws NullPointerException {  
		if (arr == null) throw new NullPointerException(); 
		int len = arr.length;
		int i = 0; 
		while (i < len) 
		{ 
			if (arr[i] == t) 
				return i; 
			else
				i++; 
		} 
		return -1; 
	}
	

	/**
	 * Loads metadata for every leaderboard and passes an array of copies to CPPAllLeaderboardData.
	 * A null buffer produces no callback at all, and a failure reports code 3.
	 */
	public void GetAllLeaderboards(boolean forceReload) {
		PlayGames.getLeaderboardsClient(mGameActivity).loadLeaderboardMetadata(forceReload)
	    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardBuffer>>() {
	        @Override
	        public void onSuccess(AnnotatedData<LeaderboardBuffer> leaderboardMetadata) {
	        	
	        	LeaderboardBuffer leaderboards = leaderboardMetadata.get();
	        	
	        	if (leaderboards != null) {
	        		// The entries are copied out because the buffer is closed below, and the
	        		// copies stay usable after the close.
	        		LeaderboardCopy[] copies = new LeaderboardCopy[(leaderboards.getCount())];
		            
	        		for (int i = 0; i < leaderboards.getCount(); i++) {
	        			copies[i] = new LeaderboardCopy(leaderboards.get(i));
	        		}
	        		
	        		leaderboards.close();
	        		
	        		CPPAllLeaderboardData(copies);
	        	}
	        }
	    })
	    .addOnFailureListener(new OnFailureListener() {
	        @Override
	        public void onFailure(Exception e) {
	        	CPPOnFailure(3, "An error occured attempting to retrieve all leaderboard metadata.");
	        }
	    });
	}
	
	/**
	 * Works like GetAllLeaderboards but for a single ID, delivering one copy. A null result again
	 * sends nothing, and a failure reports code 4.
	 */
	public void GetLeaderboard(String LeaderboardID, boolean forceReload) {
		PlayGames.getLeaderboardsClient(mGameActivity).loadLeaderboardMetadata(LeaderboardID, forceReload)
	    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<Leaderboard>>() {
	        @Override
	        public void onSuccess(AnnotatedData<Leaderboard> leaderboardMetadata) {
	        	
	        	Leaderboard leaderboard = leaderboardMetadata.get();
	        	
	        	if (leaderboard != null) {
	        		LeaderboardCopy data = new LeaderboardCopy(leaderboard);
	        		CPPLeaderboardData(data);
	        	}
	        }
	    })
	    .addOnFailureListener(new OnFailureListener() {
	        @Override
	        public void onFailure(Exception e) {
	        	CPPOnFailure(4, "An error occured attempting to retrieve all leaderboard metadata.");
	        }
	    });
	}
	
    /**
     * Fetches the all-leaderboards intent and starts it for a result, so OnActivityResult can
     * raise CPPOnAllLeaderboardsDisplayed on return. A failure reports code 1.
     */
    public void LaunchAllLeaderboards() {

    	PlayGames.getLeaderboardsClient(mGameActivity).getAllLeaderboardsIntent()
        .addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				mGameActivity.startActivityForResult(intent, RC_ALL_LEADERBOARD_UI);
			}
		})
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            	CPPOnFailure(1, "An error occured attempting to retrieve all leaderboards display intent.");
            }
        });
    }
    
    /**
     * TimeSpan and LeaderboardCollection are passed to the SDK unchanged. The screen is started
     * with RC_LEADERBOARD_UI, and a failure reports code 2.
     */
    public void LaunchLeaderboard(String leaderboardId, int TimeSpan, int LeaderboardCollection) {
    	PlayGames.getLeaderboardsClient(mGameActivity).getLeaderboardIntent(leaderboardId, TimeSpan, LeaderboardCollection)
        .addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				mGameActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
			}
		})
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            	CPPOnFailure(2, "An error occured attempting to retrieve leaderboard display intent.");
            }
        });
    }
    
    /**
     * Loads the caller's own score and passes a copy to native code. Its prompt code is 5, which
     * maps to ActionResultCodes[0].
     */
    public void LoadCurrentPlayerLeaderboardScore(String LeaderboardID, int TimeSpan, int Collection) {
	    	PlayGames.getLeaderboardsClient(mGameActivity).loadCurrentPlayerLeaderboardScore(LeaderboardID, TimeSpan, Collection)
		    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
		        @Override
		        public void onSuccess(AnnotatedData<LeaderboardScore> playerScore) {
		        	retryCount = 0;
		        	LeaderboardScore leaderboardScore = playerScore.get();
		        	if (leaderboardScore != null) {
		        		LeaderboardScoreCopy copy = new LeaderboardScoreCopy(leaderboardScore);
		        		CPPCurrentPlayerLeaderboardScoreData(copy);
		        	}
		        }
		    })
		    .addOnFailureListener(new OnFailureListener() {
		        @Override
		        public void onFailure(Exception e) {
		        	// Consent is requested only for a friends-resolution error, with access
		        	// enabled and under the retry cap; otherwise the failure is reported. The
		        	// arguments are stored first so that OnActivityResult can repeat this call
		        	// with them.
		        	if (e instanceof FriendsResolutionRequiredException && mRequestFriendsListAccess && retryCount < MAX_RETRY_COUNT) {
		        		retryCount++;
		        		
		        		mLeaderboardIDCached = LeaderboardID;
		        		mTimeSpanCached = TimeSpan;
		        		mCollectionCached = Collection;
		        		
		        		RequestFriendsListConsent((FriendsResolutionRequiredException)e, 5);
		        	}else {
		        		retryCount = 0;
		        		CPPOnFailure(5, "An error occured attempting to retrieve current player's leaderboard score.");
		        	}
		        }
		    });
    }
    
    /**
     * Pages from the buffer stored for this ID by an earlier top-score load, player-centered load
     * or previous page. Without such a buffer it fails at once with code 8. PageDirection is
     * passed to the SDK unchanged.
     */
    public void LoadMoreScores(String LeaderboardID, int maxResults, int PageDirection) {
    	if (mScoreBuffers.containsKey(LeaderboardID)) {
    		PlayGames.getLeaderboardsClient(mGameActivity).loadMoreScores(mScoreBuffers.get(LeaderboardID), ClampValue(maxResults), PageDirection)
    	    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
    	        @Override
    	        public void onSuccess(AnnotatedData<LeaderboardScores> scorePage) {
    	        	LeaderboardScores leaderboardScores = scorePage.get();
    	        	
    	        	if (leaderboardScores != null && leaderboardScores.getScores() != null) {
    	        		// The returned buffer replaces the stored one, which is closed, so the next
    	        		// page continues from it.
    	        		LeaderboardScoreBuffer previous = mScoreBuffers.put(LeaderboardID, leaderboardScores.getScores());
    	        		if (previous != null) previous.close();
    	        		CPPLeaderboardScores(3, leaderboardScores.getScores());
    	        	}
    	        }
    	    })
    	    .addOnFailureListener(new OnFailureListener() {
    		        @Override
    		        public void onFailure(Exception e) {
    		        	// Only maxResults and PageDirection are cached besides the ID, since those
    		        	// are all the replay in OnActivityResult reads for this call.
    		        	if (e instanceof FriendsResolutionRequiredException && mRequestFriendsListAccess && retryCount < MAX_RETRY_COUNT) {
    		        		retryCount++;
    		        		
    		        		mLeaderboardIDCached = LeaderboardID;
    		        		mMaxResultsCached = maxResults;
    		        		mPageDirectionCached = PageDirection;
    		        		
    		        		RequestFriendsListConsent((FriendsResolutionRequiredException)e, 8);
    		        	}else {
    		        		retryCount = 0;
    		        		CPPOnFailure(8, "An error occured attempting to load more scores.");
    		        	}
    		        }
    		    });
    	}else {
    		CPPOnFailure(8, "No initialised scores to load more for, use getTopScores or getPlayerCenteredScores first.");
    	}
    }
    
    /**
     * Loads the page of scores around the player, stores the buffer for later paging and delivers
     * it tagged 1; a failure reports code 6.
     */
    public void LoadPlayerCenteredScores(String LeaderboardID, int TimeSpan, int Collection, int maxResults, boolean ForceReload) {
    	PlayGames.getLeaderboardsClient(mGameActivity).loadPlayerCenteredScores(LeaderboardID, TimeSpan, Collection, ClampValue(maxResults), ForceReload)
        .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScores> scorePage) {
            	
            	LeaderboardScores leaderboardScores = scorePage.get();
            	
            	if (leaderboardScores != null && leaderboardScores.getScores() != null) {
            		// The previous buffer for this ID is closed once it is replaced, so only the
            		// newest buffer per leaderboard stays open.
            		LeaderboardScoreBuffer previous = mScoreBuffers.put(LeaderboardID, leaderboardScores.getScores());
            		if (previous != null) previous.close();
            		// The callback gets the same buffer that is now held in the map, so that
            		// buffer stays open until a later load for this ID replaces it.
            		CPPLeaderboardScores(1, leaderboardScores.getScores());
            	}
            }
        })
        .addOnFailureListener(new OnFailureListener() {
	        @Override
	        public void onFailure(Exception e) {
	        	if (e instanceof FriendsResolutionRequiredException && mRequestFriendsListAccess && retryCount < MAX_RETRY_COUNT) {
	        		retryCount++;
	        		
	        		mLeaderboardIDCached = LeaderboardID;
	        		mTimeSpanCached = TimeSpan;
	        		mCollectionCached = Collection;
	        		mMaxResultsCached = maxResults;
	        		mClearCacheCached = ForceReload;
	        		
	        		RequestFriendsListConsent((FriendsResolutionRequiredException)e, 6);
	        	}else {
	        		retryCount = 0;
	        		CPPOnFailure(6, "An error occured attempting to load player centered scores.");
	        	}
	        }
	    });
    }
    
    /**
     * Same flow as LoadPlayerCenteredScores but starting from the top of the board. Results are
     * tagged 2 and failures report code 7.
     */
    public void LoadTopScores(String LeaderboardID, int TimeSpan, int Collection, int maxResults, boolean ForceReload){
    	PlayGames.getLeaderboardsClient(mGameActivity).loadTopScores(LeaderboardID, TimeSpan, Collection, ClampValue(maxResults), ForceReload)
        .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScores> scorePage) {
            	
            	LeaderboardScores leaderboardScores = scorePage.get();
            	
            	
            	if (leaderboardScores != null && leaderboardScores.getScores() != null) {
            		LeaderboardScoreBuffer previous = mScoreBuffers.put(LeaderboardID, leaderboardScores.getScores());
            		if (previous != null) previous.close();
            		CPPLeaderboardScores(2, leaderboardScores.getScores());
            	}
            }
        })
        .addOnFailureListener(new OnFailureListener() {
	        @Override
	        public void onFailure(Exception e) {
	        	if (e instanceof FriendsResolutionRequiredException && mRequestFriendsListAccess && retryCount < MAX_RETRY_COUNT) {
	        		retryCount++;
	        		
		        	mLeaderboardIDCached = LeaderboardID;
	        		mTimeSpanCached = TimeSpan;
	        		mCollectionCached = Collection;
	        		mMaxResultsCached = maxResults;
	        		mClearCacheCached = ForceReload;
	        		
	        		RequestFriendsListConsent((FriendsResolutionRequiredException)e, 7);
	        	}else {
	        		retryCount = 0;
	        		CPPOnFailure(7, "An error occured attempting to load top scores.");
	        	}
	        }
	    });
    }
    
    //Used with request friends list access funcionality. Checks this class specifically to see if
    //the response is for this class. If friends list access not required, is used to notify these
    //functions have finished displaying.
    public void OnActivityResult(int requestCode, int resultCode, Intent intent) {
    	// The display screens notify native code on any result code, including a cancel.
    	if (requestCode == RC_ALL_LEADERBOARD_UI) {
    		CPPOnAllLeaderboardsDisplayed();
    	}
    	
    	if (requestCode == RC_LEADERBOARD_UI) {
    		CPPOnLeaderboardDisplayed();
    	}
    	
    	// A match means the result came from a consent prompt, and the index picks which cached
    	// call to replay on RESULT_OK or which failure code to report otherwise. Unrelated request
    	// codes give -1 and are ignored.
    	int functionIndex = FindIndex(ActionResultCodes, requestCode);
    	
    	if (functionIndex >= 0) {
    		if (resultCode == Activity.RESULT_OK) {
    			switch(functionIndex) {
    				case 0: {
    					// This replays with the cached arguments. retryCount is not reset here, so
    					// a repeated friends failure counts toward MAX_RETRY_COUNT.
    					LoadCurrentPlayerLeaderboardScore(mLeaderboardIDCached, mTimeSpanCached, mCollectionCached);
    					break;
    				}
    				case 1: {
    					LoadPlayerCenteredScores(mLeaderboardIDCached, mTimeSpanCached, mCollectionCached, mMaxResultsCached, mClearCacheCached);
    					break;
    				}
    				case 2: {
    					LoadTopScores(mLeaderboardIDCached, mTimeSpanCached, mCollectionCached, mMaxResultsCached, mClearCacheCached);
    					break;
    				}
    				case 3: {
    					LoadMoreScores(mLeaderboardIDCached, mMaxResultsCached, mPageDirectionCached);
    					break;
    				}
    			}
	 		}else {
	 			// Any result other than RESULT_OK is treated as a denial: the retry count is reset
	 			// and that operation's own failure code is reported.
	 			switch(functionIndex) {
	 				case 0: {
	 					retryCount = 0;
	 					CPPOnFailure(5, "Friends List Access Denied.");
	 					break;
	 				}
	 				case 1: {
	 					retryCount = 0;
	 					CPPOnFailure(6, "Friends List Access Denied.");
	 					break;
	 				}
	 				case 2: {
	 					retryCount = 0;
	 					CPPOnFailure(7, "Friends List Access Denied.");
	 					break;
	 				}
	 				case 3: {
	 					retryCount = 0;
	 					CPPOnFailure(8, "Friends List Access Denied.");
	 					break;
	 				}
	 			}
	 		}
    	} 	
    }
    
	/**
	 * Starts the status's resolution with the request code at ActionResultCodes[FunctionPrompt-5],
	 * so FunctionPrompt must be 5 to 8; for example, 7 uses index 2. If there is no resolution or
	 * starting it throws, the retry count resets and FunctionPrompt is reported as the failure
	 * code.
	 */
	private void RequestFriendsListConsent(FriendsResolutionRequiredException e, int FunctionPrompt) {
		if (e.getStatus().hasResolution()) {
			  try {
				e.getStatus().startResolutionForResult(mGameActivity, ActionResultCodes[FunctionPrompt-5]);
			} catch (Exception ex) {		
				retryCount = 0;
				CPPOnFailure(FunctionPrompt, "An error occured attempting to request access to players friend list.");
			}
			}else {
				retryCount = 0;
				CPPOnFailure(FunctionPrompt, "There is no resolution to request access to players friend list.");
			}
	}
    
    /**
     * The returned task is not observed, so no native callback follows this submit.
     */
    public void SubmitLeaderboardScore(String LeaderboardID, long Score) {
    	PlayGames.getLeaderboardsClient(mGameActivity).submitScore(LeaderboardID, Score);
    }
    
    /**
     * Waits for the submission result and passes the SDK's ScoreSubmissionData object directly to
     * native code. A failure reports code 8.
     */
    public void SubmitLeaderboardScoreImmediate(String LeaderboardID, long Score) {
    	PlayGames.getLeaderboardsClient(mGameActivity).submitScoreImmediate(LeaderboardID, Score)
        .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
            @Override
            public void onSuccess(ScoreSubmissionData scoreResult) {
                CPPLeaderboardScoreSubmissionData(scoreResult);
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CPPOnFailure(8, "Something went wrong submitting leaderboard score immediatly.");
            }
        });
    }
    
    /**
     * Native callbacks implemented outside Java, invoked from the SDK task listeners above.
     */
    public static native void CPPAllLeaderboardData(LeaderboardCopy[] results);
    public static native void CPPLeaderboardData(LeaderboardCopy result);
    public static native void CPPCurrentPlayerLeaderboardScoreData(LeaderboardScoreCopy result);
    public static native void CPPLeaderboardScores(int FunctionPrompt, LeaderboardScoreBuffer result);
    public static native void CPPLeaderboardScoreSubmissionData(ScoreSubmissionData result);
    
    public static native void CPPOnAllLeaderboardsDisplayed();
    public static native void CPPOnLeaderboardDisplayed();
    
    //Notifies failures that prompt the user with consent screens too many times in a row or
    //a failure that is not consent related
    public static native void CPPOnFailure(int FunctionPrompt, String reason);
}
