// The host's native side: one Robolectric shadow for each plug-in class with native methods. Each
// call is recorded as one line, Class.Method(arg, arg, ...), and printed. Objects print their
// values as the native side reads them: fields, buffer entries and elements, never an identity.
package com.ixvitia.example;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.DataBuffer;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.ixvitia.advancedadspro.AdvancedAdsPro;
import com.ixvitia.advancedadspro.AppOpenManagerPro;
import com.ixvitia.advancedadspro.BannerAdManagerPro;
import com.ixvitia.advancedadspro.ConsentManagerPro;
import com.ixvitia.advancedadspro.InterstitialManagerPro;
import com.ixvitia.advancedadspro.RewardedInterstitialManagerPro;
import com.ixvitia.advancedadspro.RewardedVideoAdsManagerPro;
import com.ixvitia.googleplaybaseservices.GooglePlayAchievements;
import com.ixvitia.googleplaybaseservices.GooglePlayBaseServices;
import com.ixvitia.googleplaybaseservices.GooglePlayLeaderboards;
import com.ixvitia.googleplaybaseservices.LeaderboardCopy;
import com.ixvitia.googleplaybaseservices.LeaderboardScoreCopy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public final class NativeCallbacks {
    /**
     * Shared by every shadow and appended to only by record, in call order; nothing in this class
     * clears it, so entries pile up across calls.
     */
    public static final List<String> CALLS = new ArrayList<>();

    /**
     * Joins the formatted arguments as Method(a, b): record("X.M", 3, "id") gives X.M(3, id), and
     * a call with no arguments gives X.M(). The same line is both stored and printed, so the
     * console shows exactly what CALLS holds.
     */
    static void record(String method, Object... args) {
        StringJoiner line = new StringJoiner(", ", method + "(", ")");
        for (Object arg : args) {
            line.add(format(arg));
        }
        CALLS.add(line.toString());
        System.out.println(line);
    }

    /**
     * Checks run top to bottom and the first match wins. Strings print unquoted, so an empty id
     * leaves nothing before its comma, as in CPPOnAdLoadError(, 1, ...); null prints as null.
     */
    static String format(Object value) {
        if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Enum || value instanceof Uri) {
            return String.valueOf(value);
        }
        // A Scope prints as its URI string instead of by its fields.
        if (value instanceof Scope) {
            return ((Scope) value).getScopeUri();
        }
        // Arrays, iterables and buffers share this bracketed form, and each element is formatted
        // by this same method, so nested values print recursively: a list holding the int array
        // {1, 2} becomes [[1, 2]].
        StringJoiner joined = new StringJoiner(", ", "[", "]");
        if (value.getClass().isArray()) {
            // Array.get boxes primitive elements, so int or long arrays reach the Number branch.
            for (int i = 0; i < Array.getLength(value); i++) {
                joined.add(format(Array.get(value, i)));
            }
            return joined.toString();
        }
        // Any Iterable takes this branch, so the DataBuffer branch below is reached only by a
        // buffer that is not Iterable.
        if (value instanceof Iterable) {
            ((Iterable<?>) value).forEach(element -> joined.add(format(element)));
            return joined.toString();
        }
        if (value instanceof DataBuffer) {
            DataBuffer<?> buffer = (DataBuffer<?>) value;
            // Reads entries by index from 0 to getCount() - 1; an empty buffer prints [].
            for (int i = 0; i < buffer.getCount(); i++) {
                joined.add(format(buffer.get(i)));
            }
            return joined.toString();
        }
        // Anything else prints as SimpleName{field=value, ...}. getDeclaredFields lists only the
        // class's own fields, not inherited ones, and in no guaranteed order, so field order in a
        // line may differ between runtimes.
        StringJoiner fields = new StringJoiner(", ", value.getClass().getSimpleName() + "{", "}");
        for (Field field : value.getClass().getDeclaredFields()) {
            // Static fields belong to the class, not the value, and are left out.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // Lets private fields be read; an IllegalAccessException is rethrown unchecked so
                // that record keeps a plain signature.
                field.setAccessible(true);
                fields.add(field.getName() + "=" + format(field.get(value)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields.toString();
    }

    /**
     * Each line names the class and method first, then each argument in declared order.
     */
    @Implements(AdvancedAdsPro.class)
    public static class AdvancedAdsProNatives {
        @Implementation
        protected static void CPPOnAdmobInitialised() { record("AdvancedAdsPro.CPPOnAdmobInitialised"); }
    }

    @Implements(ConsentManagerPro.class)
    public static class ConsentManagerProNatives {
        /**
         * Consent form errors arrive here as a code and a message; ConsentManagerProTest expects
         * code 1 with the message The activity is finishing. once the activity has finished.
         */
        @Implementation
        protected static void CPPOnConsentFormError(int errorId, String errorMessage) { record("ConsentManagerPro.CPPOnConsentFormError", errorId, errorMessage); }
    }

    @Implements(InterstitialManagerPro.class)
    public static class InterstitialManagerProNatives {
        /**
         * The full-screen and banner managers all report errors in the same shape: ad unit id,
         * error code, message.
         */
        @Implementation
        protected static void CPPOnAdDisplayError(String id, int errorId, String message) { record("InterstitialManagerPro.CPPOnAdDisplayError", id, errorId, message); }
        @Implementation
        protected static void CPPOnAdLoadError(String id, int errorId, String message) { record("InterstitialManagerPro.CPPOnAdLoadError", id, errorId, message); }
        @Implementation
        protected static void CPPAdEvent(int eventId, String id) { record("InterstitialManagerPro.CPPAdEvent", eventId, id); }
    }

    @Implements(RewardedVideoAdsManagerPro.class)
    public static class RewardedVideoAdsManagerProNatives {
        @Implementation
        protected static void CPPOnAdDisplayError(String id, int errorId, String message) { record("RewardedVideoAdsManagerPro.CPPOnAdDisplayError", id, errorId, message); }
        @Implementation
        protected static void CPPOnAdLoadError(String id, int errorId, String message) { record("RewardedVideoAdsManagerPro.CPPOnAdLoadError", id, errorId, message); }
        /**
         * Rewards arrive as ad unit id, amount and type; in AdvancedAdsProTest they come between
         * events 3 and 2.
         */
        @Implementation
        protected static void CPPOnReward(String id, int amount, String type) { record("RewardedVideoAdsManagerPro.CPPOnReward", id, amount, type); }
        @Implementation
        protected static void CPPAdEvent(int eventId, String id) { record("RewardedVideoAdsManagerPro.CPPAdEvent", eventId, id); }
    }

    @Implements(RewardedInterstitialManagerPro.class)
    public static class RewardedInterstitialManagerProNatives {
        @Implementation
        protected static void CPPOnAdDisplayError(String id, int errorId, String message) { record("RewardedInterstitialManagerPro.CPPOnAdDisplayError", id, errorId, message); }
        @Implementation
        protected static void CPPOnAdLoadError(String id, int errorId, String message) { record("RewardedInterstitialManagerPro.CPPOnAdLoadError", id, errorId, message); }
        @Implementation
        protected static void CPPOnReward(String id, int amount, String type) { record("RewardedInterstitialManagerPro.CPPOnReward", id, amount, type); }
        @Implementation
        protected static void CPPAdEvent(int eventId, String id) { record("RewardedInterstitialManagerPro.CPPAdEvent", eventId, id); }
    }

    @Implements(AppOpenManagerPro.class)
    public static class AppOpenManagerProNatives {
        @Implementation
        protected static void CPPAdEvent(int eventCode, String id) { record("AppOpenManagerPro.CPPAdEvent", eventCode, id); }
        @Implementation
        protected static void CPPOnAdDisplayError(String id, int errorCode, String message) { record("AppOpenManagerPro.CPPOnAdDisplayError", id, errorCode, message); }
        @Implementation
        protected static void CPPOnAdLoadError(String id, int errorCode, String message) { record("AppOpenManagerPro.CPPOnAdLoadError", id, errorCode, message); }
    }

    @Implements(BannerAdManagerPro.class)
    public static class BannerAdManagerProNatives {
        @Implementation
        protected static void CPPAdEvent(int eventCode, String id) { record("BannerAdManagerPro.CPPAdEvent", eventCode, id); }
        @Implementation
        protected static void CPPOnAdDisplayError(String id, int errorCode, String message) { record("BannerAdManagerPro.CPPOnAdDisplayError", id, errorCode, message); }
        @Implementation
        protected static void CPPOnAdLoadError(String id, int errorCode, String message) { record("BannerAdManagerPro.CPPOnAdLoadError", id, errorCode, message); }
    }

    /**
     * Sign-in, sign-out and access results each have their own callback; failures carry an action
     * and a status code before the message.
     */
    @Implements(GooglePlayBaseServices.class)
    public static class GooglePlayBaseServicesNatives {
        @Implementation
        protected static void CPPOnFailure(int action, int status, String message) { record("GooglePlayBaseServices.CPPOnFailure", action, status, message); }
        @Implementation
        protected static void CPPOnGoogleRevokeAccess() { record("GooglePlayBaseServices.CPPOnGoogleRevokeAccess"); }
        /**
         * The account has no branch of its own in format, so it prints through reflection over its
         * declared fields.
         */
        @Implementation
        protected static void CPPOnGoogleSignInFlow(GoogleSignInAccount account) { record("GooglePlayBaseServices.CPPOnGoogleSignInFlow", account); }
        @Implementation
        protected static void CPPOnGoogleSignOut() { record("GooglePlayBaseServices.CPPOnGoogleSignOut"); }
        @Implementation
        protected static void CPPOnGoogleSilentSignInFlow(GoogleSignInAccount account) { record("GooglePlayBaseServices.CPPOnGoogleSilentSignInFlow", account); }
        @Implementation
        protected static void CPPOnPermissionGranted() { record("GooglePlayBaseServices.CPPOnPermissionGranted"); }
        @Implementation
        protected static void CPPOnPlayGamesSignIn(boolean isAuthenticated) { record("GooglePlayBaseServices.CPPOnPlayGamesSignIn", isAuthenticated); }
        @Implementation
        protected static void CPPOnServerAccessGranted(String code) { record("GooglePlayBaseServices.CPPOnServerAccessGranted", code); }
    }

    @Implements(GooglePlayAchievements.class)
    public static class GooglePlayAchievementsNatives {
        /**
         * The buffer is passed whole; format lists its entries, through the Iterable branch if it
         * is one, or else by index.
         */
        @Implementation
        protected static void CPPAchievementData(AchievementBuffer buffer) { record("GooglePlayAchievements.CPPAchievementData", buffer); }
        @Implementation
        protected static void CPPOnAchivementsDisplayed() { record("GooglePlayAchievements.CPPOnAchivementsDisplayed"); }
        @Implementation
        protected static void CPPOnFailure(int code, String message) { record("GooglePlayAchievements.CPPOnFailure", code, message); }
    }

    @Implements(GooglePlayLeaderboards.class)
    public static class GooglePlayLeaderboardsNatives {
        /**
         * The cast keeps the array as one argument. Passed bare, a LeaderboardCopy[] would itself
         * serve as the Object... varargs array, and each element would print as a separate
         * argument.
         */
        @Implementation
        protected static void CPPAllLeaderboardData(LeaderboardCopy[] results) { record("GooglePlayLeaderboards.CPPAllLeaderboardData", (Object) results); }
        @Implementation
        protected static void CPPLeaderboardData(LeaderboardCopy result) { record("GooglePlayLeaderboards.CPPLeaderboardData", result); }
        @Implementation
        protected static void CPPCurrentPlayerLeaderboardScoreData(LeaderboardScoreCopy result) { record("GooglePlayLeaderboards.CPPCurrentPlayerLeaderboardScoreData", result); }
        @Implementation
        protected static void CPPLeaderboardScores(int prompt, LeaderboardScoreBuffer result) { record("GooglePlayLeaderboards.CPPLeaderboardScores", prompt, result); }
        /**
         * Submission data has no branch in format, so it prints by its declared fields.
         */
        @Implementation
        protected static void CPPLeaderboardScoreSubmissionData(ScoreSubmissionData result) { record("GooglePlayLeaderboards.CPPLeaderboardScoreSubmissionData", result); }
        @Implementation
        protected static void CPPOnAllLeaderboardsDisplayed() { record("GooglePlayLeaderboards.CPPOnAllLeaderboardsDisplayed"); }
        @Implementation
        protected static void CPPOnLeaderboardDisplayed() { record("GooglePlayLeaderboards.CPPOnLeaderboardDisplayed"); }
        @Implementation
        protected static void CPPOnFailure(int prompt, String reason) { record("GooglePlayLeaderboards.CPPOnFailure", prompt, reason); }
    }
}
