/*
 * Loads and shows rewarded interstitial ads keyed by ad unit ID, passing load, display, lifecycle
 * and reward results to native code. LoadAd puts a null placeholder under the ID, then loads on
 * the UI thread and stores the ad or drops the placeholder. ShowAd requires a stored ad and no ad
 * on screen, attaches the content callback, marks itself busy and posts the show with a reward
 * listener to the UI thread. Dismissal or show failure clears the busy state here and on the
 * AdvancedAdsPro instance and removes the ad; dismissal also records the time and can reload.
 */
package com.ixvitia.advancedadspro;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RewardedInterstitialManagerPro
{
    /**
     * Key states: absent for none, null while loading, an ad once loaded; synchronized because
     * both the UI-thread load callbacks and caller threads touch it.
     */
    private Map<String,RewardedInterstitialAd> mAdverts = Collections.synchronizedMap(new HashMap<String, RewardedInterstitialAd>());
    private final Activity mGameActivity;
    /**
     * Guards against a second ShowAd across all IDs, not per ID; volatile since different threads
     * set and clear it.
     */
    private volatile boolean isShowingAd = false;
    private final AdvancedAdsPro mAdsManager;

    // Declaring a native method means you can call it C++ side as if the function
    // already existed.
    public static native void CPPOnAdDisplayError(String AdUnitID, int errorId, String errorMessage);
    public static native void CPPOnAdLoadError(String AdUnitID, int errorId, String errorMessage);
    public static native void CPPOnReward(String AdUnitID, int rewardAmount, String rewardType);
    public static native void CPPAdEvent(int AdEventID, String AdUnitID);

    public RewardedInterstitialManagerPro(final Activity gameActivity, final AdvancedAdsPro AdsManager)
    {
        mGameActivity = gameActivity;
        mAdsManager = AdsManager;
    }

    public void LoadAd(final String AdUnitID)
    {
        // A key present with any value, null or not, means the ID is busy or ready, so the request
        // fails with code 19.
        if (mAdverts.containsKey(AdUnitID))
        {
            CPPOnAdLoadError(AdUnitID, 19, "Ad has either already been loaded or is loading.");
            return;
        }

        // The placeholder closes the window between this check and the UI-thread load, during
        // which a repeat call would otherwise start a second load.
        mAdverts.put(AdUnitID, null);

        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedInterstitialAd.load(mGameActivity, AdUnitID, adRequest,
                    new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        CPPOnAdLoadError(AdUnitID,loadAdError.getCode(), loadAdError.getMessage());
                        // Failure drops the placeholder so the ID becomes loadable again.
                        mAdverts.remove(AdUnitID);
                    }
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        // Overwrites the null placeholder; event 0 then tells native code the ID
                        // is showable.
                        mAdverts.put(AdUnitID, ad);
                        CPPAdEvent(0, AdUnitID);
                    }
                });
            }
        });
    }

    public void ShowAd(final String AdUnitID, final boolean AutoReload, final boolean IsImmersive)
    {
        // Reports code 19 when the ID was never loaded or its load has not finished.
        if (!mAdverts.containsKey(AdUnitID) || (mAdverts.containsKey(AdUnitID) && mAdverts.get(AdUnitID) == null))
        {
            CPPOnAdDisplayError(AdUnitID, 19, "No Ad loaded to display...");
            return;
        }

        // Refuses with code 21 even for a different ad unit ID, since the flag covers the whole
        // manager.
        if (isShowingAd)
        {
            CPPOnAdDisplayError(AdUnitID, 21, "There is already an ad being displayed.");
            return;
        }

        // Replaced on each ShowAd call, so the AutoReload value of the latest call decides whether
        // a dismissal reloads.
        mAdverts.get(AdUnitID).setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                CPPAdEvent(1, AdUnitID);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isShowingAd = false;
                mAdsManager.IsShowingAd(false);
                // Records the dismissal time in milliseconds since the epoch, from Date.getTime.
                mAdsManager.UpdateLastShownTime((new Date()).getTime());
                // Cleared before the optional reload so LoadAd sees the key absent and accepts it.
                mAdverts.remove(AdUnitID);
                if (AutoReload)
                {
                    LoadAd(AdUnitID);
                }
                // Event 2 is sent after the reload has been started, so a load may already be
                // under way when native code receives it.
                CPPAdEvent(2, AdUnitID);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                isShowingAd = false;
                mAdsManager.IsShowingAd(false);
                CPPOnAdDisplayError(AdUnitID, adError.getCode(), adError.getMessage());
                // No reload here even when AutoReload is set; only a dismissal reloads.
                mAdverts.remove(AdUnitID);
            }

            @Override
            public void onAdImpression() {
                CPPAdEvent(3, AdUnitID);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                CPPAdEvent(4, AdUnitID);
            }
        });
        // The flag is set here, before show is posted, so a second ShowAd is refused at once. The
        // dismiss and failure callbacks clear it again.
        isShowingAd = true;
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The shared AdvancedAdsPro busy state is set only inside this UI runnable, after
                // the local flag, so it lags the local flag briefly.
                mAdsManager.IsShowingAd(true);
                mAdverts.get(AdUnitID).setImmersiveMode(IsImmersive);
                // Rewards arrive through this listener as a separate CPPOnReward call with amount
                // and type, independent of the numbered events.
                mAdverts.get(AdUnitID).show(mGameActivity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem item) {
                        CPPOnReward(AdUnitID, item.getAmount(), item.getType());
                    }
                });
            }
        });
    }
}
