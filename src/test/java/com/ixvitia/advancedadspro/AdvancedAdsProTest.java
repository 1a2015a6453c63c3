/*
 * Drives the AdvancedAdsPro plug-in through the GameActivity host and checks the exact native
 * callbacks it makes, read back as the lines NativeCallbacks records. Each test starts a fresh
 * game, mostly calls take() first so that startup callbacks stay out of its comparisons, makes
 * plug-in calls, and runs the main looper with idle() wherever the plug-in answers later. Banners
 * are also checked in the window's root view, and the request configuration through MobileAds.
 * Callbacks listed before an idle() come during the plug-in call itself; the rest wait for the
 * looper.
 */
package com.ixvitia.advancedadspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvitia.example.GameActivity;
import com.ixvitia.example.GameTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvancedAdsProTest extends GameTestSupport {
    /**
     * The app open ad unit the host preloads at startup, which the first and last tests expect in
     * their callbacks.
     */
    private static final String CONTEXT_SWITCH = GameActivity.CONTEXT_SWITCH_AD_UNIT_ID;

    @Before
    public void start() {
        startGame();
    }

    private ViewGroup root() {
        return (ViewGroup) game.getWindow().getDecorView().getRootView();
    }

    /** The banner that the root view shows, or null. */
    private AdView shownBanner() {
        // Looks only at direct children of the root and takes the first FrameLayout whose first
        // child is an AdView. Visibility is not checked, so a null after HideBannerAd means the
        // banner's frame is no longer such a child.
        for (int i = 0; i < root().getChildCount(); i++) {
            if (root().getChildAt(i) instanceof FrameLayout && ((FrameLayout) root().getChildAt(i)).getChildAt(0) instanceof AdView) {
                return (AdView) ((FrameLayout) root().getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void startingAdsConfiguresRequestsOnceAndPreloadsTheContextSwitchAd() {
        // Startup yields exactly these two callbacks, in this order: the SDK's initialisation,
        // then event 0 for the context-switch ad unit.
        assertEquals(Arrays.asList("AdvancedAdsPro.CPPOnAdmobInitialised()", "AppOpenManagerPro.CPPAdEvent(0, " + CONTEXT_SWITCH + ")"), take());
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals("T", configuration.getMaxAdContentRating());
        assertEquals(0, configuration.getTagForUnderAgeOfConsent());
        assertEquals(0, configuration.getTagForChildDirectedTreatment());
        assertEquals(Arrays.asList("test-device-1", "test-device-2"), configuration.getTestDeviceIds());
        // No IABTCF values are stored, so personalized ads are not allowed.
        assertEquals(RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED, configuration.getPublisherPrivacyPersonalizationState());

        // A second initialisation with other values is ignored: there is no callback, and the
        // rating stays T rather than MA.
        game.ads.InitialiseMobileAdsSDK(game.consent.GetConsentPreferences(), "MA", 1, 1);
        idle();
        assertEquals(List.of(), take());
        assertEquals("T", MobileAds.getRequestConfiguration().getMaxAdContentRating());
    }

    @Test
    public void bannersLoadInEachSizeAndShowInTheRootViewUntilHidden() {
        take();
        // OTHER is not an AdSize name, and its paired entry shows that it falls back to BANNER.
        String[] names = {"BANNER", "FULL_BANNER", "LARGE_BANNER", "LEADERBOARD", "MEDIUM_RECTANGLE", "OTHER"};
        AdSize[] sizes = {AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LARGE_BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE, AdSize.BANNER};
        for (int i = 0; i < names.length; i++) {
            game.ads.LoadBannerAd("banner-" + i, names[i]);
            idle();
            // Each load gives a single event 3 once the looper runs.
            assertEquals(List.of("BannerAdManagerPro.CPPAdEvent(3, banner-" + i + ")"), take());
            game.ads.DisplayBannerAd("banner-" + i, Gravity.TOP);
            assertEquals(sizes[i], shownBanner().getAdSize());
            // Each banner is hidden before the next round, so at most one is in the root at a time
            // and none remains after the loop.
            game.ads.HideBannerAd("banner-" + i);
        }
        assertNull(shownBanner());

        game.ads.LoadBannerAd("adaptive", "ANCHORED_ADAPTIVE");
        idle();
        game.ads.DisplayBannerAd("adaptive", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        AdView banner = shownBanner();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        float density = game.getResources().getDisplayMetrics().density;
        // The adaptive width is the window width in pixels divided by the density, truncated: 1080
        // pixels at density 2.625 gives 411.43, so 411.
        assertEquals((int) (game.getWindowManager().getCurrentWindowMetrics().getBounds().width() / density), banner.getAdSize().getWidth());

        game.ads.HideBannerAd("adaptive");
        assertNull(shownBanner());
        // Showing again after a hide puts back the same AdView without a new load, so the list
        // still holds only the one event 3.
        game.ads.DisplayBannerAd("adaptive", Gravity.TOP);
        assertEquals(banner, shownBanner());
        assertEquals(List.of("BannerAdManagerPro.CPPAdEvent(3, adaptive)"), take());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeAdaptiveBannerTakesTheLandscapeWidth() {
        game.ads.LoadBannerAd("adaptive", "ANCHORED_ADAPTIVE");
        idle();
        game.ads.DisplayBannerAd("adaptive", Gravity.BOTTOM);
        float density = game.getResources().getDisplayMetrics().density;
        int width = game.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        // The land qualifier makes the window wider than tall, and the banner width follows that
        // current width.
        assertTrue(width > game.getWindowManager().getCurrentWindowMetrics().getBounds().height());
        assertEquals((int) (width / density), shownBanner().getAdSize().getWidth());
    }

    @Test
    public void bannerErrors() {
        take();
        // Displaying before any load fails with 19. The second load of banner is refused with 19
        // while the first is pending, so only the first gives event 3. An empty id fails with code
        // 1 on each attempt. Nothing is displayed after the load, so no banner is shown.
        game.ads.DisplayBannerAd("banner", Gravity.TOP);
        game.ads.LoadBannerAd("banner", "BANNER");
        game.ads.LoadBannerAd("banner", "BANNER");
        idle();
        game.ads.LoadBannerAd("", "BANNER");
        idle();
        game.ads.LoadBannerAd("", "BANNER");
        idle();
        assertEquals(Arrays.asList(
                "BannerAdManagerPro.CPPOnAdDisplayError(banner, 19, No Ad loaded to display...)",
                "BannerAdManagerPro.CPPOnAdLoadError(banner, 19, Ad has already been loaded.)",
                "BannerAdManagerPro.CPPAdEvent(3, banner)",
                "BannerAdManagerPro.CPPOnAdLoadError(, 1, Invalid ad unit ID: the ID is empty.)",
                "BannerAdManagerPro.CPPOnAdLoadError(, 1, Invalid ad unit ID: the ID is empty.)"), take());
        assertNull(shownBanner());
    }

    @Test
    public void interstitialShowsAndReloadsWhenClosed() {
        take();
        game.ads.LoadInterstitialAd("inter");
        idle();
        // Events 4 and 3 arrive during the show itself, after event 0 from the load; event 2 and a
        // second event 0 wait for the looper.
        game.ads.ShowInterstitialAd("inter", true, true);
        assertEquals(Arrays.asList("InterstitialManagerPro.CPPAdEvent(0, inter)", "InterstitialManagerPro.CPPAdEvent(4, inter)",
                "InterstitialManagerPro.CPPAdEvent(3, inter)"), take());
        idle();
        assertEquals(Arrays.asList("InterstitialManagerPro.CPPAdEvent(2, inter)", "InterstitialManagerPro.CPPAdEvent(0, inter)"), take());
    }

    @Test
    public void fullScreenAdErrors() {
        take();
        // Showing before a load, and showing while the load is pending, both fail with 19. A load
        // while one is pending or already loaded fails with 19, and a second show while the first
        // is up fails with 21. The first flag is false here, so no event 0 follows event 2.
        game.ads.ShowInterstitialAd("inter", false, false);
        game.ads.LoadInterstitialAd("inter");
        game.ads.ShowInterstitialAd("inter", false, false);
        game.ads.LoadInterstitialAd("inter");
        idle();
        game.ads.LoadInterstitialAd("inter");
        game.ads.ShowInterstitialAd("inter", false, false);
        game.ads.ShowInterstitialAd("inter", false, false);
        idle();
        game.ads.LoadInterstitialAd("");
        idle();
        game.ads.LoadInterstitialAd("");
        idle();
        String display = "InterstitialManagerPro.CPPOnAdDisplayError(inter, ";
        String load = "InterstitialManagerPro.CPPOnAdLoadError(";
        assertEquals(Arrays.asList(
                display + "19, No Ad loaded to display...)",
                display + "19, No Ad loaded to display...)",
                load + "inter, 19, Ad has either already been loaded or is loading.)",
                "InterstitialManagerPro.CPPAdEvent(0, inter)",
                load + "inter, 19, Ad has either already been loaded or is loading.)",
                "InterstitialManagerPro.CPPAdEvent(4, inter)",
                "InterstitialManagerPro.CPPAdEvent(3, inter)",
                display + "21, There is already an ad being displayed.)",
                "InterstitialManagerPro.CPPAdEvent(2, inter)",
                load + ", 1, Invalid ad unit ID: the ID is empty.)",
                load + ", 1, Invalid ad unit ID: the ID is empty.)"), take());

        // A show that fails drops the ad.
        game.ads.LoadInterstitialAd("inter");
        idle();
        // A finished activity is not in the foreground, so the first show fails with code 3 and
        // the second then gets 19.
        game.finish();
        game.ads.ShowInterstitialAd("inter", true, false);
        game.ads.ShowInterstitialAd("inter", true, false);
        idle();
        assertEquals(Arrays.asList("InterstitialManagerPro.CPPAdEvent(0, inter)", display + "3, The app is not in the foreground.)",
                display + "19, No Ad loaded to display...)"), take());
    }

    @Test
    public void rewardedVideoAdRewardsThePlayer() {
        take();
        game.ads.LoadRewardedVideoAd("rewarded");
        idle();
        // With the first flag false, the callbacks end at event 2 and no event 0 follows. The
        // reward, amount 1 of type reward, comes between events 3 and 2.
        game.ads.ShowRewardedVideoAd("rewarded", false, false);
        idle();
        assertEquals(Arrays.asList("RewardedVideoAdsManagerPro.CPPAdEvent(0, rewarded)", "RewardedVideoAdsManagerPro.CPPAdEvent(4, rewarded)",
                "RewardedVideoAdsManagerPro.CPPAdEvent(3, rewarded)", "RewardedVideoAdsManagerPro.CPPOnReward(rewarded, 1, reward)",
                "RewardedVideoAdsManagerPro.CPPAdEvent(2, rewarded)"), take());
    }

    @Test
    public void rewardedInterstitialAdRewardsThePlayer() {
        take();
        game.ads.LoadRewardedInterstitialAd("rewarded");
        idle();
        // The first flag is true here, so event 0 follows event 2.
        game.ads.ShowRewardedInterstitialAd("rewarded", true, false);
        idle();
        assertEquals(Arrays.asList("RewardedInterstitialManagerPro.CPPAdEvent(0, rewarded)", "RewardedInterstitialManagerPro.CPPAdEvent(4, rewarded)",
                "RewardedInterstitialManagerPro.CPPAdEvent(3, rewarded)", "RewardedInterstitialManagerPro.CPPOnReward(rewarded, 1, reward)",
                "RewardedInterstitialManagerPro.CPPAdEvent(2, rewarded)", "RewardedInterstitialManagerPro.CPPAdEvent(0, rewarded)"), take());
    }

    @Test
    public void appOpenAdShowsReloadsInItsOrientationAndFollowsOrientationChanges() {
        take();
        // Displaying before a load fails with 19; the load gives event 0 and a second load is
        // refused. Displaying gives 4 and 3, and after idle it gives 2 and 0.
        game.ads.DisplayAppOpenAd("app-open", false, false);
        game.ads.LoadAppOpenAd("app-open", 2);
        idle();
        // A fresh ad stays loaded: a second load is refused.
        game.ads.LoadAppOpenAd("app-open", 2);
        idle();
        game.ads.DisplayAppOpenAd("app-open", true, false);
        idle();
        // Setting the orientation already in use, or naming an ad unit that was never loaded, adds
        // no callback.
        game.ads.UpdateAppOpenAdOrientation("app-open", 2);
        game.ads.UpdateAppOpenAdOrientation("unknown", 1);
        idle();
        assertEquals(Arrays.asList("AppOpenManagerPro.CPPOnAdDisplayError(app-open, 19, No Ad loaded to display...)",
                "AppOpenManagerPro.CPPAdEvent(0, app-open)", "AppOpenManagerPro.CPPOnAdLoadError(app-open, 19, Ad has either already been loaded or is loading.)",
                "AppOpenManagerPro.CPPAdEvent(4, app-open)", "AppOpenManagerPro.CPPAdEvent(3, app-open)", "AppOpenManagerPro.CPPAdEvent(2, app-open)", "AppOpenManagerPro.CPPAdEvent(0, app-open)"), take());
        // A different orientation does produce a new event 0.
        game.ads.UpdateAppOpenAdOrientation("app-open", 1);
        idle();
        assertEquals(List.of("AppOpenManagerPro.CPPAdEvent(0, app-open)"), take());
    }

    @Test
    public void resumeShowsTheContextSwitchAdOnlyWhenOnAndNoAdWasJustUp() {
        take();
        // Context-switch ads start off, so this pause and resume add no callback.
        controller.pause().resume();
        assertFalse(game.ads.IsContextSwitchAppOpenAdsOn());
        game.ads.ConfigureContextSwitchAppOpenAds(true, GameActivity.DEFAULT_ORIENTATION);
        assertTrue(game.ads.IsContextSwitchAppOpenAdsOn());
        assertEquals(List.of(), take());

        // While an interstitial is up, a resume shows nothing.
        game.ads.LoadInterstitialAd("inter");
        idle();
        // The interstitial is still up after this call, since no idle runs between it and the
        // resume.
        game.ads.ShowInterstitialAd("inter", false, false);
        take();
        controller.pause().resume();
        assertEquals(List.of(), take());
        // Within a second of its close, neither.
        idle();
        // The idle above lets the interstitial finish; this take keeps its callbacks out of the
        // next comparison.
        take();
        controller.pause().resume();
        assertEquals(List.of(), take());
    }

    @Test
    public void resumeShowsTheContextSwitchAd() {
        take();
        game.ads.ConfigureContextSwitchAppOpenAds(true, GameActivity.DEFAULT_ORIENTATION);
        // With the option on and no ad just up, the list after idle holds 4, 3, 2 and 0 for the
        // context-switch unit.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("AppOpenManagerPro.CPPAdEvent(4, " + CONTEXT_SWITCH + ")", "AppOpenManagerPro.CPPAdEvent(3, " + CONTEXT_SWITCH + ")",
                "AppOpenManagerPro.CPPAdEvent(2, " + CONTEXT_SWITCH + ")", "AppOpenManagerPro.CPPAdEvent(0, " + CONTEXT_SWITCH + ")"), take());
    }
}
