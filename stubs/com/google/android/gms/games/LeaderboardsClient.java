// Stand-in for Play Games' leaderboards client. It keeps every score submitted to each leaderboard
// ID, each submission an entry of the current player, ranked larger first. A leaderboard exists
// once it has a score. Friends-collection loads need the player's friends-list access, which
// grantFriendsListAccess records: the host calls it for the player who agrees on the consent
// screen.
package com.google.android.gms.games;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each submission stays as its own entry of the one player, unlike Play Games, which keeps only a
 * player's best score per time span.
 */
public class LeaderboardsClient {
    private static final String PLAYER_ID = "player";
    private static final String PLAYER_NAME = "Player";
    private static final int PAGE_DIRECTION_PREV = 1;

    private final Context context;
    private final Map<String, List<long[]>> submissions = new LinkedHashMap<>();
    private boolean friendsListAccessGranted;

    LeaderboardsClient(Context context) {
        this.context = context;
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    public void grantFriendsListAccess() {
        friendsListAccessGranted = true;
    }

    public void submitScore(String leaderboardId, long score) {
        submitScoreImmediate(leaderboardId, score);
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        // A new best is judged once against the all-time best, whereas Play Games reports a result
        // for each time span.
        boolean newBest = !submissions.containsKey(leaderboardId) || score > ranked(leaderboardId).get(0).getRawScore();
        submissions.computeIfAbsent(leaderboardId, id -> new ArrayList<>()).add(new long[] {score, System.currentTimeMillis()});
        return Tasks.forResult(new ScoreSubmissionData(leaderboardId, PLAYER_ID, score, newBest));
    }

    private List<LeaderboardScore> ranked(String leaderboardId) {
        List<long[]> entries = new ArrayList<>(submissions.get(leaderboardId));
        entries.sort((a, b) -> Long.compare(b[0], a[0]));
        List<LeaderboardScore> scores = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            scores.add(new LeaderboardScore(i + 1, entries.get(i)[0], entries.get(i)[1], PLAYER_NAME));
        }
        return scores;
    }

    private Leaderboard metadata(String leaderboardId) {
        List<LeaderboardScore> scores = ranked(leaderboardId);
        ArrayList<LeaderboardVariant> variants = new ArrayList<>();
        // Daily, weekly and all time: every score here was submitted while the app ran.
        for (int timeSpan = 0; timeSpan <= 2; timeSpan++) {
            // Only public variants are built, and each gets the same count and best, because time
            // spans are not tracked.
            variants.add(new LeaderboardVariant(timeSpan, LeaderboardVariant.COLLECTION_PUBLIC, scores.size(), scores.get(0)));
        }
        return new Leaderboard(leaderboardId, variants);
    }

    /** Why a load of this leaderboard and collection fails, or null when it can go ahead. */
    private Exception failure(String leaderboardId, int collection) {
        if (!submissions.containsKey(leaderboardId)) {
            return new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Unknown leaderboard ID: " + leaderboardId));
        }
        if (collection == LeaderboardVariant.COLLECTION_FRIENDS && !friendsListAccessGranted) {
            PendingIntent consentScreen = PendingIntent.getActivity(context, 0,
                    new Intent("com.google.android.gms.games.FRIENDS_LIST_CONSENT"), PendingIntent.FLAG_IMMUTABLE);
            return new FriendsResolutionRequiredException(
                    new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "The player has not granted friends-list access.", consentScreen));
        }
        return null;
    }

    public Task<AnnotatedData<LeaderboardBuffer>> loadLeaderboardMetadata(boolean forceReload) {
        List<Leaderboard> leaderboards = new ArrayList<>();
        for (String leaderboardId : submissions.keySet()) {
            leaderboards.add(metadata(leaderboardId));
        }
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardBuffer(leaderboards)));
    }

    public Task<AnnotatedData<Leaderboard>> loadLeaderboardMetadata(String leaderboardId, boolean forceReload) {
        Exception failure = failure(leaderboardId, LeaderboardVariant.COLLECTION_PUBLIC);
        return failure != null ? Tasks.forException(failure) : Tasks.forResult(new AnnotatedData<>(metadata(leaderboardId)));
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        Exception failure = failure(leaderboardId, collection);
        return failure != null ? Tasks.forException(failure) : Tasks.forResult(new AnnotatedData<>(ranked(leaderboardId).get(0)));
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return page(leaderboardId, timeSpan, collection, 0, maxResults);
    }

    /** Every entry is the current player's, so the page around the player's best starts at rank 1. */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return page(leaderboardId, timeSpan, collection, 0, maxResults);
    }

    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        int firstIndex = pageDirection == PAGE_DIRECTION_PREV
                ? Math.max(0, buffer.firstIndex - maxResults)
                : buffer.firstIndex + buffer.getCount();
        return page(buffer.leaderboardId, buffer.timeSpan, buffer.collection, firstIndex, maxResults);
    }

    /**
     * The time span only labels the page, and once access is granted the friends collection
     * returns the same entries as public.
     */
    private Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int timeSpan, int collection, int firstIndex, int maxResults) {
        Exception failure = failure(leaderboardId, collection);
        if (failure != null) {
            return Tasks.forException(failure);
        }
        List<LeaderboardScore> ranked = ranked(leaderboardId);
        List<LeaderboardScore> page = new ArrayList<>(ranked.subList(Math.min(firstIndex, ranked.size()), Math.min(firstIndex + maxResults, ranked.size())));
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(page, leaderboardId, timeSpan, collection, firstIndex))));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan, int collection) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId)
                .putExtra("timeSpan", timeSpan)
                .putExtra("collection", collection));
    }
}
