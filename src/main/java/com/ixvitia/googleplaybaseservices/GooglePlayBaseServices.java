/*
 * Drives Google Sign-In and Play Games sign-in for one activity and reports each outcome to native
 * callbacks. Public methods start asynchronous tasks. On success a task resets the shared retry
 * counter and calls a CPP callback. On failure it goes through HandleFailure, which either
 * launches a resolution activity tagged with a per-action request code or reports CPPOnFailure.
 * The host must forward activity results to OnActivityResult, which finishes interactive sign-in,
 * the games_lite prompt and permission requests. It also reruns an action with its cached
 * arguments once a resolution succeeds. Action codes are 1 interactive sign-in, 2 silent sign-in,
 * 3 revoke, 4 sign-out, 5 Play Games sign-in, 6 server access and 7 permission requests.
 */
package com.ixvitia.googleplaybaseservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBaseServices {
	private final Activity mGameActivity;
	
	/**
	 * Set by successful silent or interactive sign-in and cleared by sign-out or revoke. While it
	 * is non-null, LaunchGoogleSignInFlow returns it without showing any UI.
	 */
	private GoogleSignInAccount mAccountCached;
	private final String SERVER_CLIENT_ID;
	/**
	 * Chooses DEFAULT_GAMES_SIGN_IN as the base for silent sign-in. It also makes interactive
	 * sign-in follow up with a games_lite permission request.
	 */
	private boolean mDefaultGamesLight;
	/**
	 * Written asynchronously by the constructor's check and by PlayGamesSignIn, so it reads false
	 * until one of those tasks completes.
	 */
	private boolean mIsAuthenticated;
 	/**
 	 * The three request flags are replayed when a resolution for action 1 or 2 succeeds.
 	 */
 	private boolean mRequestEmailCached = false;
	private boolean mRequestIdTokenCached = false;
	private boolean mRequestServerAuthCodeCached = false; 
	/**
	 * Replayed by RequestServerSideAccess when a resolution for action 6 succeeds.
	 */
	private boolean mForceRefreshTokenCached = false;
	/**
	 * A single counter shared by all actions. It counts resolution launches since the last success
	 * or reported failure.
	 */
	private int retryCount = 0;
	
	private final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
	private final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
	
	/**
	 * With retryCount at 0 through 9 a resolvable failure launches a resolution. At 10 the failure
	 * is reported instead.
	 */
	private static final int MAX_RETRY_COUNT = 10;
	/**
	 * These codes and ActionResultCodes must all differ, because OnActivityResult dispatches on
	 * them in a single switch.
	 */
	private static final int RC_GOOGLE_SIGNIN = 67781;
	private static final int RC_GOOGLE_SIGNIN_GAMES = 67782;
	private static final int RC_REQUEST_PERMISSION = 67783;
	// Resolution request codes, indexed by action code - 1
	private int[] ActionResultCodes = {
		67681,
		67682,
		67683,
		67684,
		67685,
		67686
	}; 
	
	/**
	 * Initializes the SDK first, because the authentication check right after it needs the SDK
	 * ready.
	 */
	public GooglePlayBaseServices(final Activity activity, final String serverClientId, final boolean defaultGamesLight) {
		mGameActivity = activity;
		mDefaultGamesLight = defaultGamesLight;
		SERVER_CLIENT_ID = serverClientId;
		
	    PlayGamesSdk.initialize(mGameActivity);
	    
	    PlayGames.getGamesSignInClient(mGameActivity).isAuthenticated()
			.addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
		        // The check completes later, so IsAuthenticated reads false until it does; a
		        // failed task also counts as not authenticated.
		        @Override
		        public void onComplete(Task<AuthenticationResult> task) {
		        	// Only check the authentication if the task was successful 
		        	mIsAuthenticated = task.isSuccessful() ? task.getResult().isAuthenticated() : false;
		        }
			});
	}
	
	
	/**
	 * Kept so that a resolution retry reruns sign-in with the same requested fields.
	 */
	private void CacheLoginPermissionRequests(final boolean requestEmail, final boolean requestIdToken, final boolean requestServerAuthCode) {
		mRequestEmailCached = requestEmail;
		mRequestIdTokenCached = requestIdToken;
		mRequestServerAuthCodeCached = requestServerAuthCode;
	}
	
	/**
	 * Linear search that returns the position in ActionResultCodes, or -1 for an unknown code. For
	 * example, 67683 gives 2, the revoke action.
	 */
	private int FindIndex(final int code) {
		int index = -1;
		for(int i = 0; i < ActionResultCodes.length; i++) {
			if(ActionResultCodes[i] == code) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * actionCode must be 1 to 6 here, since it indexes ActionResultCodes at actionCode - 1. For
	 * example, action 3 launches resolution code 67683. A non-ApiException is reported with status
	 * 0.
	 */
	private void HandleFailure(final Exception e, final int actionCode, final String message) {
		if(e instanceof ApiException) {
			ApiException apiEx = (ApiException) e;
			if(apiEx.getStatus().hasResolution() && retryCount < MAX_RETRY_COUNT) {
				retryCount++;
				try {
					apiEx.getStatus().startResolutionForResult(mGameActivity, ActionResultCodes[actionCode - 1]);
				} catch (Exception ex) {
					retryCount = 0;
					CPPOnFailure(actionCode, apiEx.getStatusCode(), message);
				}				
				// Nothing is reported while the resolution runs; its outcome arrives in
				// OnActivityResult.
				return;
			}
			retryCount = 0;
			CPPOnFailure(actionCode, apiEx.getStatusCode(), message);
		}
		else {
			retryCount = 0;
			CPPOnFailure(actionCode, 0, message);
		}
	}
	
	/**
	 * Returns false when no account is stored or when building or checking the scope throws.
	 */
	public boolean GoogleHasPermission(final String scope) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mGameActivity);
		if(account == null) {
			return false;
		}		
		try {
			return GoogleSignIn.hasPermissions(account, new Scope(scope));
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Reads the library's stored account rather than mAccountCached.
	 */
	public boolean GoogleIsSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(mGameActivity) != null;
	}
	
	/**
	 * Requests only the scopes not yet granted. For example, with ["a","b"] where a is already
	 * held, only b is requested. When none are missing it reports the grant at once. The prompt's
	 * result arrives under RC_REQUEST_PERMISSION.
	 */
	public void GoogleRequestPermissions(final String[] scopeArray) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mGameActivity);
		if(account == null) {
			CPPOnFailure(7, 4, "No Google account signed in to request permissions for.");
			return;
		}
		try {			
			List<Scope> requestList = new ArrayList<>();			
			for(int i = 0; i < scopeArray.length; i++) {
				if(!GoogleHasPermission(scopeArray[i])) {
					requestList.add(new Scope(scopeArray[i]));
				}
			}			
			if(!requestList.isEmpty()) {
				Scope[] requestArray = requestList.toArray(new Scope[0]);
				GoogleSignIn.requestPermissions(mGameActivity, RC_REQUEST_PERMISSION, account, requestArray);
			}
			else {
				CPPOnPermissionGranted();
			}			
		}
		catch (Exception e) {
			CPPOnFailure(7, 0, "An error occured attempting to request permissions.");
		}
	}
	
	public void GoogleRevokeAccess() {
    	// Uses the games sign-in defaults whatever mDefaultGamesLight holds.
    	GoogleSignInClient client = GoogleSignIn.getClient(mGameActivity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());    	
		client.revokeAccess()
		.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void unused) {
				retryCount = 0;
				// Clearing the cached account makes the next LaunchGoogleSignInFlow show the
				// sign-in UI.
				mAccountCached = null;
				CPPOnGoogleRevokeAccess();
			}
		})
		.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				HandleFailure(e, 3, "An error occured attempting to revoke the Google Account's access.");
			}
		});	
	}
	
	public void GoogleSignOut() {
    	GoogleSignInClient client = GoogleSignIn.getClient(mGameActivity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());    	
		client.signOut()
		.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void unused) {
				retryCount = 0;
				// Clearing the cached account makes the next LaunchGoogleSignInFlow show the
				// sign-in UI.
				mAccountCached = null;
				CPPOnGoogleSignOut();
			}
		})
		.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				HandleFailure(e, 4, "An error occured attempting to sign out of Google.");
			}
		});
	}
	
	/**
	 * Builds options with id and profile, adds email, ID token or server auth code as requested,
	 * then tries sign-in without UI. A success caches the account.
	 */
	public void GoogleSilentSignIn(final boolean requestEmail, final boolean requestIdToken, final boolean requestServerAuthCode) {
		CacheLoginPermissionRequests(requestEmail, requestIdToken, requestServerAuthCode);
		GoogleSignInOptions options;		
		GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(mDefaultGamesLight ? GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN : GoogleSignInOptions.DEFAULT_SIGN_IN);
		gsoBuilder.requestId();
		gsoBuilder.requestProfile();		
		if(requestEmail) {
			gsoBuilder = gsoBuilder.requestEmail();
		}
		if(requestIdToken) {
			gsoBuilder = gsoBuilder.requestIdToken(SERVER_CLIENT_ID);
		}
		if(requestServerAuthCode) {
			gsoBuilder = gsoBuilder.requestServerAuthCode(SERVER_CLIENT_ID);
		}		
    	options = gsoBuilder.build();   
    	GoogleSignInClient client = GoogleSignIn.getClient(mGameActivity, options); 		
		client.silentSignIn()
			.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
				@Override
				public void onSuccess(GoogleSignInAccount account) {
					retryCount = 0;
					mAccountCached = account;
					CPPOnGoogleSilentSignInFlow(account);
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					HandleFailure(e, 2, "An error occured attempting to sliently sign in to Google.");
				}
			});
	}
	
	public boolean IsAuthenticated() {
		return mIsAuthenticated;
	}
	
	/**
	 * A cached account is reported immediately and the new flags do not affect it. Otherwise the
	 * sign-in UI starts from DEFAULT_SIGN_IN, and its result arrives under RC_GOOGLE_SIGNIN.
	 */
	public void LaunchGoogleSignInFlow(final boolean requestEmail, final boolean requestIdToken, final boolean requestServerAuthCode) {
		CacheLoginPermissionRequests(requestEmail, requestIdToken, requestServerAuthCode);
		
		if(mAccountCached != null) {
			CPPOnGoogleSignInFlow(mAccountCached);
		}
		else {
			GoogleSignInOptions options;		
			GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			gsoBuilder.requestId();
			gsoBuilder.requestProfile();		
			if(requestEmail) {
				gsoBuilder = gsoBuilder.requestEmail();
			}
			if(requestIdToken) {
				gsoBuilder = gsoBuilder.requestIdToken(SERVER_CLIENT_ID);
			}
			if(requestServerAuthCode) {
				gsoBuilder = gsoBuilder.requestServerAuthCode(SERVER_CLIENT_ID);
			}		
	    	options = gsoBuilder.build();    	
	    	GoogleSignInClient client = GoogleSignIn.getClient(mGameActivity, options);
			Intent intent = client.getSignInIntent();
			mGameActivity.startActivityForResult(intent, RC_GOOGLE_SIGNIN);
		}
	}
	
	/**
	 * Any request code not matched by the explicit cases is looked up as a resolution code.
	 */
	public void OnActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
    		case RC_GOOGLE_SIGNIN:
    			GoogleSignIn.getSignedInAccountFromIntent(intent)
    			.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
    				@Override
    				public void onSuccess(GoogleSignInAccount googleSignInAccount) {
    					retryCount = 0;
    					mAccountCached = googleSignInAccount;
    					// The games_lite prompt appears only when mDefaultGamesLight is set and
    					// the account lacks that scope. Its result then arrives under
    					// RC_GOOGLE_SIGNIN_GAMES.
    					if (!GoogleSignIn.hasPermissions(googleSignInAccount, SCOPE_GAMES_LITE) && mDefaultGamesLight) {		
    						GoogleSignIn.requestPermissions(mGameActivity, RC_GOOGLE_SIGNIN_GAMES, googleSignInAccount, SCOPE_GAMES_LITE);
    					}
    					else {
    						CPPOnGoogleSignInFlow(googleSignInAccount);
    					}					
    				}
    			})
    			.addOnFailureListener(new OnFailureListener() {
    				@Override
    				public void onFailure(Exception e) {
    					HandleFailure(e, 1, "An error occured attempting to retrieve Google Sign In Account from Activity Intent.");
    				}
    			});
    			break;
    		case RC_GOOGLE_SIGNIN_GAMES:
    			if (resultCode == Activity.RESULT_OK) {
    				// mAccountCached was set just before the prompt, so this reports the account
    				// from the sign-in.
    				CPPOnGoogleSignInFlow(mAccountCached);
    			}
    			else {
    				CPPOnFailure(1, 0, "An error occured attempting to request GAMES_LITE permission.");
    			}
    			break;
    		case RC_REQUEST_PERMISSION:
    			if (resultCode == Activity.RESULT_OK) {
    				CPPOnPermissionGranted();
    			}
    			else {
    				// A cancel is reported with a fixed nonzero status and any other failure with
    				// 0.
    				CPPOnFailure(7, resultCode == Activity.RESULT_CANCELED ? 0x4D : 0, "An error occured attempting to request permission.");
    			}
    			break;
    		default:
    			// index equals action code - 1. For example, 67682 gives 1 and reruns silent
    			// sign-in with the cached flags. A non-OK result gives no callback and leaves
    			// retryCount as it is.
    			int index = FindIndex(requestCode);
    			if(index >= 0 && resultCode == Activity.RESULT_OK) {
	    			switch(index) {
		    			case 0:
		    				LaunchGoogleSignInFlow(mRequestEmailCached, mRequestIdTokenCached, mRequestServerAuthCodeCached);
		    				break;
		    			case 1:
		    				GoogleSilentSignIn(mRequestEmailCached, mRequestIdTokenCached, mRequestServerAuthCodeCached);
		    				break;
		    			case 2:
		    				// Reports revoke success to native code without calling revokeAccess
		    				// again.
		    				CPPOnGoogleRevokeAccess();
		    				break;
		    			case 3:	
		    				GoogleSignOut();
		    				break;
		    			case 4:
		    				PlayGamesSignIn();
		    				break;	
		    			case 5:
		    				RequestServerSideAccess(mForceRefreshTokenCached);
		    				break;
	    			}
    			}
    			break;
    	}
	}
	
	/**
	 * A success can still carry isAuthenticated false, and that value is passed through to native
	 * code as is.
	 */
	public void PlayGamesSignIn() {		
		PlayGames.getGamesSignInClient(mGameActivity).signIn()
			.addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
				@Override
				public void onSuccess(AuthenticationResult authenticationResult) {
					retryCount = 0;
					mIsAuthenticated = authenticationResult.isAuthenticated();
					CPPOnPlayGamesSignIn(mIsAuthenticated);	
				}
			})
    		.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					HandleFailure(e, 5, "An error trying to login to Google Play Games.");
				}
			});
	}
	
	public void RequestServerSideAccess(final boolean forceRefreshToken) {
		// Cached so a resolution retry requests access with the same refresh setting.
		mForceRefreshTokenCached = forceRefreshToken;
		PlayGames.getGamesSignInClient(mGameActivity).requestServerSideAccess(SERVER_CLIENT_ID, forceRefreshToken)
			.addOnSuccessListener(new OnSuccessListener<String>() {
				@Override
				public void onSuccess(String serverAuthCode) {
					retryCount = 0;
			  		CPPOnServerAccessGranted(serverAuthCode);
				}
			})
	    	.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					HandleFailure(e, 6, "An error occured fetching server side access token.");
				}
			});
	}
	
	/**
	 * actionResultCode is the action code from 1 to 7. status is the ApiException status code, 0,
	 * or a fixed value from the permission paths.
	 */
	public static native void CPPOnFailure(int actionResultCode, int status, String message);
	public static native void CPPOnGoogleRevokeAccess();
	public static native void CPPOnGoogleSignInFlow(GoogleSignInAccount googleSignInAccount);
	public static native void CPPOnGoogleSignOut();
	public static native void CPPOnGoogleSilentSignInFlow(GoogleSignInAccount googleSignInAccount);
	public static native void CPPOnPermissionGranted();
	public static native void CPPOnPlayGamesSignIn(boolean isAuthenticated);
	public static native void CPPOnServerAccessGranted(String serverAuthCode);
}
