/*
 * Drives the Google sign-in, permission, Play Games sign-in and server-side access calls of the
 * game's playServices object, and checks the native calls each one records. Every test starts from
 * a fresh game with its start-up calls dropped. Each screen the code opens is answered by hand:
 * startedFor pops the next started-for-result intent and checks its request code, onActivityResult
 * feeds back a result, and idle runs what was posted to the main looper. Request codes 67781,
 * 67782 and 67783 are the account, games_lite and permission screens, and 67686 is the Play Games
 * resolution read through lastResolution.
 */
package com.ixvitia.googleplaybaseservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.ixvitia.example.GameActivity;
import com.ixvitia.example.GameTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBaseServicesTest extends GameTestSupport {
    private static final String EMAIL = "player@example.com";
    private static final String DRIVE = "https://www.googleapis.com/auth/drive.appdata";
    /**
     * The unsigned hash of EMAIL appears three times, as the id and inside both tokens, so this
     * text must be rebuilt whenever EMAIL changes.
     */
    private static final String ACCOUNT = "GoogleSignInAccount{id=" + Integer.toUnsignedString(EMAIL.hashCode()) + ", email=" + EMAIL
            + ", idToken=id-token:game-server-client-id:" + Integer.toUnsignedString(EMAIL.hashCode())
            + ", serverAuthCode=auth-code:game-server-client-id:" + Integer.toUnsignedString(EMAIL.hashCode())
            + ", grantedScopes=[openid, profile, email]}";

    @Before
    public void start() {
        startGame();
        take();
    }

    /** Signs in through Google's screen, answered with the player's account and then games_lite. */
    private void signIn() {
        game.playServices.LaunchGoogleSignInFlow(true, true, true);
        // The account screen's answer carries the account name as an extra on the very intent the
        // game started. idle then lets the game open the games_lite screen that the next line
        // expects.
        game.onActivityResult(67781, Activity.RESULT_OK, startedFor(67781).putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));
        idle();
        startedFor(67782);
        // No idle follows, and callers call take at once, so the account must be reported during
        // this onActivityResult.
        game.onActivityResult(67782, Activity.RESULT_OK, null);
    }

    @Test
    public void signInFlowAsksForGamesLiteThenReportsTheAccount() {
        assertFalse(game.playServices.GoogleIsSignedIn());
        signIn();
        assertEquals(List.of("GooglePlayBaseServices.CPPOnGoogleSignInFlow(" + ACCOUNT + ")"), take());
        assertTrue(game.playServices.GoogleIsSignedIn());

        // A cached account is reported at once.
        game.playServices.LaunchGoogleSignInFlow(false, false, false);
        assertEquals(List.of("GooglePlayBaseServices.CPPOnGoogleSignInFlow(" + ACCOUNT + ")"), take());
        // Null means the cached-account flow started no screen at all.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void signInFlowFailures() {
        game.playServices.LaunchGoogleSignInFlow(true, false, false);
        startedFor(67781);
        // Cancelling the account screen gives the first expected failure. idle runs anything
        // posted before the next flow starts.
        game.onActivityResult(67781, Activity.RESULT_CANCELED, null);
        idle();
        game.playServices.LaunchGoogleSignInFlow(true, false, false);
        game.onActivityResult(67781, Activity.RESULT_OK, startedFor(67781).putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));
        idle();
        startedFor(67782);
        // This time an account was chosen, but cancelling games_lite gives the second failure.
        game.onActivityResult(67782, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(
                "GooglePlayBaseServices.CPPOnFailure(1, 16, An error occured attempting to retrieve Google Sign In Account from Activity Intent.)",
                "GooglePlayBaseServices.CPPOnFailure(1, 0, An error occured attempting to request GAMES_LITE permission.)"), take());
    }

    @Test
    public void silentSignInNeedsAnAccountSignedInBefore() {
        game.playServices.GoogleSilentSignIn(true, true, true);
        idle();
        // With no earlier sign-in, silent sign-in fails. After signIn, the same call reports the
        // account that the flow gave.
        assertEquals(List.of("GooglePlayBaseServices.CPPOnFailure(2, 4, An error occured attempting to sliently sign in to Google.)"), take());
        signIn();
        take();
        game.playServices.GoogleSilentSignIn(true, true, true);
        idle();
        assertEquals(List.of("GooglePlayBaseServices.CPPOnGoogleSilentSignInFlow(" + ACCOUNT + ")"), take());
    }

    @Test
    public void signOutAndRevokeForgetTheAccount() {
        signIn();
        take();
        game.playServices.GoogleSignOut();
        idle();
        assertEquals(List.of("GooglePlayBaseServices.CPPOnGoogleSignOut()"), take());
        assertFalse(game.playServices.GoogleIsSignedIn());

        signIn();
        take();
        game.playServices.GoogleRevokeAccess();
        idle();
        assertEquals(List.of("GooglePlayBaseServices.CPPOnGoogleRevokeAccess()"), take());
        assertFalse(game.playServices.GoogleIsSignedIn());
        game.playServices.LaunchGoogleSignInFlow(true, true, true);
        // After revoking, a new flow opens the account screen again instead of reporting a cached
        // account.
        startedFor(67781);
    }

    @Test
    public void permissionsAreCheckedAndRequested() {
        assertFalse(game.playServices.GoogleHasPermission("email"));
        game.playServices.GoogleRequestPermissions(new String[] {"email"});
        signIn();
        // This take drops the sign-in report and also the failure from the request made with no
        // account, the failure that the next test checks.
        take();
        assertTrue(game.playServices.GoogleHasPermission("email"));
        assertFalse(game.playServices.GoogleHasPermission(DRIVE));
        // email was granted by signing in, but DRIVE was not. An empty scope is not held either.
        assertFalse(game.playServices.GoogleHasPermission(""));

        // email and profile are both held, so this request is granted without any screen. The
        // request after it opens the screen asking only for DRIVE, the one scope still missing.
        game.playServices.GoogleRequestPermissions(new String[] {"email", "profile"});
        game.playServices.GoogleRequestPermissions(new String[] {"email", DRIVE});
        assertEquals(List.of(DRIVE), List.of(startedFor(67783).getStringArrayExtra("scopes")));
        game.onActivityResult(67783, Activity.RESULT_OK, null);
        // Even after the OK answer, asking for DRIVE again opens the permission screen once more.
        game.playServices.GoogleRequestPermissions(new String[] {DRIVE});
        startedFor(67783);
        game.onActivityResult(67783, Activity.RESULT_CANCELED, null);
        // The first grant comes from the email-and-profile request, which needed no screen. The
        // second comes from the OK answer, and the failure comes from the cancel.
        assertEquals(List.of("GooglePlayBaseServices.CPPOnPermissionGranted()", "GooglePlayBaseServices.CPPOnPermissionGranted()",
                "GooglePlayBaseServices.CPPOnFailure(7, 77, An error occured attempting to request permission.)"), take());
    }

    @Test
    public void permissionRequestWithoutAccountFails() {
        game.playServices.GoogleRequestPermissions(new String[] {"email"});
        assertEquals(List.of("GooglePlayBaseServices.CPPOnFailure(7, 4, No Google account signed in to request permissions for.)"), take());
    }

    @Test
    public void playGamesSignIn() {
        assertFalse(game.playServices.IsAuthenticated());
        game.playServices.PlayGamesSignIn();
        idle();
        assertEquals(List.of("GooglePlayBaseServices.CPPOnPlayGamesSignIn(true)"), take());
        assertTrue(game.playServices.IsAuthenticated());
        // A second instance built on the same activity reports authenticated once the looper has
        // gone idle.
        GooglePlayBaseServices restarted = new GooglePlayBaseServices(game, GameActivity.SERVER_CLIENT_ID, true);
        idle();
        assertTrue(restarted.IsAuthenticated());
    }

    @Test
    public void serverSideAccessResolvesThroughPlayGamesSignInAndRepeats() {
        game.playServices.RequestServerSideAccess(true);
        idle();
        assertEquals(67686, lastResolution());
        // Without a Play Games sign-in, the request starts resolution 67686 and reports nothing
        // yet.
        assertEquals(List.of(), take());
        // The player signs in on Play Games' screen.
        PlayGames.getGamesSignInClient(game).signIn();
        // After the sign-in, the OK answer makes the game repeat the request, and this time the
        // auth code is reported.
        game.onActivityResult(67686, Activity.RESULT_OK, null);
        idle();
        assertEquals(List.of("GooglePlayBaseServices.CPPOnServerAccessGranted(server-auth-code:game-server-client-id:1)"), take());
    }

    @Test
    public void resolutionsStopAfterTenInARowAndASuccessResetsTheCount() {
        // Each of these nine requests starts a resolution that is never answered, and none of them
        // reports anything.
        for (int i = 0; i < 9; i++) {
            game.playServices.RequestServerSideAccess(false);
            idle();
        }
        game.playServices.GoogleSignOut();
        idle();
        // Ten more requests after the successful sign-out still report nothing, so the count of
        // resolutions in a row started over. Only the eleventh request is refused.
        for (int i = 0; i < 10; i++) {
            game.playServices.RequestServerSideAccess(false);
            idle();
        }
        assertEquals(List.of("GooglePlayBaseServices.CPPOnGoogleSignOut()"), take());
        game.playServices.RequestServerSideAccess(false);
        idle();
        assertEquals(List.of("GooglePlayBaseServices.CPPOnFailure(6, 4, An error occured fetching server side access token.)"), take());
    }
}
