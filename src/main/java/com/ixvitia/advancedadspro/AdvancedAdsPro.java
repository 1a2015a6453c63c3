/*
 * Routes a game's ad calls to five per-format managers, each built in the constructor around the
 * same Activity. It also initialises the Google Mobile Ads SDK once, with privacy and test-device
 * settings. When initialisation completes, it asks the app open manager to preload the
 * context-switch unit, if that ID is non-empty, and then calls the native CPPOnAdmobInitialised.
 * The app open manager reports back through IsShowingAd and UpdateLastShownTime, and OnResume
 * reads those values to decide whether to show the context-switch ad.
 * ConfigureContextSwitchAppOpenAds turns that behaviour on or off and passes the orientation on to
 * the app open manager.
 */
package com.ixvitia.advancedadspro;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdvancedAdsPro {
    private final Activity mGameActivity;
    /**
     * Makes InitialiseMobileAdsSDK run its setup at most once per instance; getAndSet checks and
     * marks in one atomic step.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private final List<String> mTestDeviceIds;
    private BannerAdManagerPro bannerAdManager;
    private AppOpenManagerPro appOpenAdManager;
    private InterstitialManagerPro interstitialManager;
    private RewardedVideoAdsManagerPro rewardedVideoAdsManager;
    private RewardedInterstitialManagerPro rewardedInterstitialManager;
    private String CONTEXT_SWITCH_AD_UNIT_ID;
    /**
     * Mirrors the app open manager's showing flag, so OnResume does not start a second full-screen
     * ad.
     */
    private boolean mIsShowingAd = false;
    /**
     * Epoch milliseconds of the last app open dismissal, set through UpdateLastShownTime; 0 until
     * the first dismissal.
     */
    private long mAdLastShown = 0;
    /**
     * Orientation used to load the context-switch unit, both at SDK initialisation and on
     * reconfiguration.
     */
    private int DefaultOrientation;
    private boolean ContextSwitchAppOpenAdsEnabled = false;

    public AdvancedAdsPro(Activity GameActivity, String TestDeviceIds, String ContextSwitchAdUnitId, int _DefaultOrientation){
        mGameActivity = GameActivity;
        CONTEXT_SWITCH_AD_UNIT_ID = ContextSwitchAdUnitId;
        DefaultOrientation = _DefaultOrientation;
        // Splits on commas without trimming, so "a, b" gives the IDs "a" and " b", with the space
        // kept.
        mTestDeviceIds = Arrays.asList(TestDeviceIds.split(","));

        bannerAdManager = new BannerAdManagerPro(GameActivity);
        appOpenAdManager = new AppOpenManagerPro(GameActivity, this, CONTEXT_SWITCH_AD_UNIT_ID);
        interstitialManager = new InterstitialManagerPro(GameActivity, this);
        rewardedVideoAdsManager = new RewardedVideoAdsManagerPro(GameActivity, this);
        rewardedInterstitialManager = new RewardedInterstitialManagerPro(GameActivity, this);
    }

    /**
     * Compares elapsed wall-clock milliseconds with numSeconds scaled to milliseconds, e.g.
     * lastTime 10000, now 10500 and numSeconds 1 gives 500 < 1000, which is true.
     */
    private boolean wasShownLessThanNSecondsAgo(long lastTime, long numSeconds) {
        long diff = new Date().getTime() - lastTime;
        return diff < numSeconds * 1000;
    }

    /**
     * Both branches store the orientation and forward it; only the enabled flag differs.
     * UpdateOrientation reloads only when the unit already has an entry under a different
     * orientation.
     */
    public void ConfigureContextSwitchAppOpenAds(boolean _isEnabled, int DefOrientation) {
        if(_isEnabled)
        {
            ContextSwitchAppOpenAdsEnabled = true;
            DefaultOrientation = DefOrientation;

            appOpenAdManager.UpdateOrientation(CONTEXT_SWITCH_AD_UNIT_ID, DefaultOrientation);
        }
        else
        {
            ContextSwitchAppOpenAdsEnabled = false;
            DefaultOrientation = DefOrientation;

            appOpenAdManager.UpdateOrientation(CONTEXT_SWITCH_AD_UNIT_ID, DefaultOrientation);
        }
    }

    public void DisplayAppOpenAd(String AdUnitID, boolean AutoReload, boolean IsImmersive) {
        appOpenAdManager.ShowAdIfAvailable(AdUnitID, AutoReload, IsImmersive);
    }

    public void  DisplayBannerAd(String AdUnitId, int DesiredGravity){
        bannerAdManager.DisplayBannerAd(AdUnitId, DesiredGravity);
    }

    public void HideBannerAd(String AdUnitId) {
        bannerAdManager.HideBannerAd(AdUnitId);
    }

    public void InitialiseMobileAdsSDK(ConsentPreferencesPro preferences, String MaxAdContentRating, int TagForUnderAgeOfConsent, int TagForChildDirectedTreatment){
        // Later calls return at once, without reapplying configuration or calling the native
        // callback again.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Personalisation state comes from the consent preferences for the vendor constant, so
        // preferences must be non-null.
        RequestConfiguration.PublisherPrivacyPersonalizationState privacyPersonalizationState = preferences.CanShowPersonalizedAds(ConsentPreferencesPro.GOOGLE_ADVERTISING_VENDOR_ID) ?
                RequestConfiguration.PublisherPrivacyPersonalizationState.ENABLED :
                RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED;

        // Starts from the current configuration, so settings not listed here are kept; only these
        // five are replaced.
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                .setMaxAdContentRating(MaxAdContentRating)
                .setPublisherPrivacyPersonalizationState(privacyPersonalizationState)
                .setTagForChildDirectedTreatment(TagForChildDirectedTreatment)
                .setTagForUnderAgeOfConsent(TagForUnderAgeOfConsent)
                .setTestDeviceIds(mTestDeviceIds)
                .build());

        MobileAds.initialize(mGameActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // An empty context-switch ID skips the preload. LoadAd is asynchronous, so native
                // code is told about initialisation once the load has been requested, not once it
                // has finished.
                if (!"".equals(CONTEXT_SWITCH_AD_UNIT_ID))
                    appOpenAdManager.LoadAd(CONTEXT_SWITCH_AD_UNIT_ID, DefaultOrientation);

                CPPOnAdmobInitialised();
            }
        });
    }

    public boolean IsContextSwitchAppOpenAdsOn() { return ContextSwitchAppOpenAdsEnabled; }

    public void IsShowingAd(boolean newIsShowingAd) { mIsShowingAd = newIsShowingAd; }

    public void LoadAppOpenAd(String AdUnitID, int Orientation){
        appOpenAdManager.LoadAd(AdUnitID, Orientation);
    }

    public void LoadBannerAd(String AdUnitId, String BannerAdSize) {
        bannerAdManager.LoadBannerAd(AdUnitId, BannerAdSize);
    }

    public void LoadInterstitialAd(String AdUnitId) {
        interstitialManager.LoadAd(AdUnitId);
    }

    public void LoadRewardedInterstitialAd(String AdUnitId) {
        rewardedInterstitialManager.LoadAd(AdUnitId);
    }

    public void LoadRewardedVideoAd(String AdUnitId) {
        rewardedVideoAdsManager.LoadAd(AdUnitId);
    }

    public void OnResume() {

        if(appOpenAdManager == null)
            return;

        // All four conditions must hold. If an ad was dismissed at time t and resume happens at
        // t+0.4s, the one-second check fails and nothing is shown.
        if (!"".equals(CONTEXT_SWITCH_AD_UNIT_ID) && ContextSwitchAppOpenAdsEnabled && !wasShownLessThanNSecondsAgo(mAdLastShown, 1) && !mIsShowingAd) {
            // Reloads after the ad closes and shows without immersive mode.
            appOpenAdManager.ShowAdIfAvailable(CONTEXT_SWITCH_AD_UNIT_ID, true, false);
        }
    }

    public void ShowInterstitialAd(String AdUnitId, boolean AutoReload, boolean IsImmersive) {
        interstitialManager.ShowAd(AdUnitId, AutoReload, IsImmersive);
    }

    public void ShowRewardedInterstitialAd(String AdUnitId, boolean AutoReload, boolean IsImmersive) {
        rewardedInterstitialManager.ShowAd(AdUnitId, AutoReload, IsImmersive);
    }

    public void ShowRewardedVideoAd(String AdUnitId, boolean AutoReload, boolean IsImmersive) {
        rewardedVideoAdsManager.ShowAd(AdUnitId, AutoReload, IsImmersive);
    }

    public void UpdateAppOpenAdOrientation(String AdUnitId, int DesiredOrientation) { appOpenAdManager.UpdateOrientation(AdUnitId,DesiredOrientation); }

    public void UpdateLastShownTime(long NewLastShown) { mAdLastShown = NewLastShown; }

    /**
     * Implemented on the native side; called from the SDK initialisation callback.
     */
    public static native void CPPOnAdmobInitialised();

}
