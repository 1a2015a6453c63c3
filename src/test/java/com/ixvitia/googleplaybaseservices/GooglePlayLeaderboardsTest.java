/*
 * Drives the game's leaderboards object through score submission, metadata, the leaderboard
 * screens, paged score loads and the friends-list consent prompt, and compares the native calls as
 * one string. calls joins take's list with newlines and masks submission times, which vary from
 * run to run; score builds the expected text of one loaded score. All scores go to one board.
 * Passing FRIENDS in place of 0 makes a load need friends-list consent, and its resolution is
 * answered by hand through onActivityResult.
 */
package com.ixvitia.googleplaybaseservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.ixvitia.example.GameTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayLeaderboardsTest extends GameTestSupport {
    private static final String BOARD = "high-scores";
    private static final int FRIENDS = 3;

    @Before
    public void start() {
        startGame();
        take();
    }

    /** The native calls, one a line, with the submission times left out. */
    private static String calls() {
        // The (?i) flag makes the pattern match both timestampMillis and TimestampMillis, and $1
        // keeps the original case. For example, TimestampMillis=4821 becomes TimestampMillis=T.
        return String.join("\n", take()).replaceAll("(?i)(timestampMillis)=\\d+", "$1=T");
    }

    private static String score(long rank, long score) {
        return "LeaderboardScore{rank=" + rank + ", rawScore=" + score + ", timestampMillis=T, scoreHolderDisplayName=Player}";
    }

    private void submit(long... scores) {
        for (long score : scores) {
            game.leaderboards.SubmitLeaderboardScore(BOARD, score);
        }
    }

    @Test
    public void submittedScoresAreReported() {
        // The plain submit reports nothing, yet its 500 still counts: the 300 submitted after it
        // is not a new best, while 900 is.
        game.leaderboards.SubmitLeaderboardScore(BOARD, 500);
        game.leaderboards.SubmitLeaderboardScoreImmediate(BOARD, 300);
        game.leaderboards.SubmitLeaderboardScoreImmediate(BOARD, 900);
        idle();
        assertEquals("GooglePlayLeaderboards.CPPLeaderboardScoreSubmissionData(ScoreSubmissionData{leaderboardId=high-scores, playerId=player, rawScore=300, newBest=false})\n"
                + "GooglePlayLeaderboards.CPPLeaderboardScoreSubmissionData(ScoreSubmissionData{leaderboardId=high-scores, playerId=player, rawScore=900, newBest=true})", calls());
    }

    @Test
    public void leaderboardMetadataIsCopied() {
        submit(500, 900);
        game.leaderboards.GetAllLeaderboards(true);
        game.leaderboards.GetLeaderboard(BOARD, false);
        game.leaderboards.GetLeaderboard("unknown", false);
        idle();
        StringBuilder variants = new StringBuilder();
        // There is one variant for each time span from 0 to 2, and all three are alike: two scores
        // were submitted, and the player's best is 900 at rank 1.
        for (int span = 0; span <= 2; span++) {
            variants.append(span == 0 ? "" : ", ").append("LeaderboardVariantCopy{Collection=0, DisplayPlayerRank=1, DisplayPlayerScore=900, NumScores=2, "
                    + "PlayerRank=1, RawPlayerScore=900, TimeSpan=" + span + ", HasPlayerInfo=true}");
        }
        String copy = "LeaderboardCopy{ScoreOrder=1, IconImageUri=null, DisplayName=high-scores, LeaderboardId=high-scores, Variants=[" + variants + "]}";
        // The unknown id gives the third line, a failure with code 4.
        assertEquals("GooglePlayLeaderboards.CPPAllLeaderboardData([" + copy + "])\n"
                + "GooglePlayLeaderboards.CPPLeaderboardData(" + copy + ")\n"
                + "GooglePlayLeaderboards.CPPOnFailure(4, An error occured attempting to retrieve all leaderboard metadata.)", calls());
    }

    @Test
    public void leaderboardScreensReportWhenClosed() {
        game.leaderboards.LaunchAllLeaderboards();
        idle();
        startedFor(9005);
        game.onActivityResult(9005, Activity.RESULT_OK, null);
        game.leaderboards.LaunchLeaderboard(BOARD, 2, 0);
        idle();
        assertEquals(BOARD, startedFor(9004).getStringExtra("leaderboardId"));
        // A cancel still reports the display, just as the OK answer on the all-leaderboards screen
        // did.
        game.onActivityResult(9004, Activity.RESULT_CANCELED, null);
        assertEquals("GooglePlayLeaderboards.CPPOnAllLeaderboardsDisplayed()\nGooglePlayLeaderboards.CPPOnLeaderboardDisplayed()", calls());
    }

    @Test
    public void scoresLoadInPages() {
        // Loading more before any top or player-centered load fails with code 8.
        game.leaderboards.LoadMoreScores(BOARD, 2, 0);
        submit(300, 900, 500, 100, 700);
        game.leaderboards.LoadTopScores(BOARD, 2, 0, 2, false);
        idle();
        // Each LoadMoreScores goes on from the previous page: 500 and 300 come next, then only 100
        // is left.
        game.leaderboards.LoadMoreScores(BOARD, 2, 0);
        idle();
        game.leaderboards.LoadMoreScores(BOARD, 2, 0);
        idle();
        // Asked for 0 scores, the player-centered load still reports one score, the player's own
        // 900 at rank 1.
        game.leaderboards.LoadPlayerCenteredScores(BOARD, 2, 0, 0, false);
        game.leaderboards.LoadCurrentPlayerLeaderboardScore(BOARD, 2, 0);
        idle();
        assertEquals("GooglePlayLeaderboards.CPPOnFailure(8, No initialised scores to load more for, use getTopScores or getPlayerCenteredScores first.)\n"
                + "GooglePlayLeaderboards.CPPLeaderboardScores(2, [" + score(1, 900) + ", " + score(2, 700) + "])\n"
                + "GooglePlayLeaderboards.CPPLeaderboardScores(3, [" + score(3, 500) + ", " + score(4, 300) + "])\n"
                + "GooglePlayLeaderboards.CPPLeaderboardScores(3, [" + score(5, 100) + "])\n"
                + "GooglePlayLeaderboards.CPPLeaderboardScores(1, [" + score(1, 900) + "])\n"
                + "GooglePlayLeaderboards.CPPCurrentPlayerLeaderboardScoreData(LeaderboardScoreCopy{Rank=1, RawScore=900, TimestampMillis=T, "
                + "ScoreHolderHiResImageUri=null, ScoreHolderIconImageUri=null, DisplayRank=1, DisplayScore=900, ScoreHolderDisplayName=Player})", calls());

        for (int i = 0; i < 30; i++) {
            submit(i);
        }
        game.leaderboards.LoadTopScores(BOARD, 2, 0, 40, false);
        idle();
        // Thirty more submissions make 35 scores. Asking for 40 yields 25 entries, counted as the
        // number of split pieces minus one, so one load returns at most 25.
        assertEquals(25, calls().split("LeaderboardScore\\{").length - 1);
    }

    @Test
    public void friendsScoresAskForConsentAndRepeatTheLoadWhenGranted() {
        submit(400);
        game.leaderboards.LoadTopScores(BOARD, 2, FRIENDS, 5, false);
        idle();
        assertEquals(0x17d93, lastResolution());
        PlayGames.getLeaderboardsClient(game).grantFriendsListAccess();
        // Once access is granted, the OK answer makes the game repeat the top-scores load, which
        // then reports the score.
        game.onActivityResult(0x17d93, Activity.RESULT_OK, null);
        idle();
        assertEquals("GooglePlayLeaderboards.CPPLeaderboardScores(2, [" + score(1, 400) + "])", calls());
    }

    @Test
    public void friendsConsentDeniedCappedOrNotRequested() {
        submit(400);
        game.leaderboards.LoadCurrentPlayerLeaderboardScore(BOARD, 2, FRIENDS);
        idle();
        assertEquals(0x17d91, lastResolution());
        // Cancelling the consent screen reports access denied with code 5.
        game.onActivityResult(0x17d91, Activity.RESULT_CANCELED, null);
        assertEquals("GooglePlayLeaderboards.CPPOnFailure(5, Friends List Access Denied.)", calls());

        // The player closes the consent screen with OK ten times without granting access.
        game.leaderboards.LoadPlayerCenteredScores(BOARD, 2, FRIENDS, 5, false);
        idle();
        for (int i = 0; i < 10; i++) {
            Object prompt = shadowOf(game).getLastIntentSenderRequest();
            assertEquals(0x17d92, lastResolution());
            game.onActivityResult(0x17d92, Activity.RESULT_OK, null);
            idle();
            if (i < 9) {
                // Each of the first nine OK answers without a grant opens a fresh prompt. The
                // tenth one ends with the failure instead.
                assertNotSame(prompt, shadowOf(game).getLastIntentSenderRequest());
            }
        }
        assertEquals("GooglePlayLeaderboards.CPPOnFailure(6, An error occured attempting to load player centered scores.)", calls());

        // An object built with false reports the failure for a friends load instead of asking for
        // consent.
        new GooglePlayLeaderboards(game, false).LoadTopScores(BOARD, 2, FRIENDS, 5, false);
        idle();
        assertEquals("GooglePlayLeaderboards.CPPOnFailure(7, An error occured attempting to load top scores.)", calls());
    }
}
