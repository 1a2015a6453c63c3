/*
 * Loads and shows full-screen interstitial ads keyed by ad unit ID and reports each step to native
 * code. LoadAd reserves the ID with a null map entry and loads on the UI thread, replacing it with
 * the ad or removing it on failure. ShowAd needs a loaded entry and no ad already on screen; it
 * installs the content callback, sets the busy flag and posts show to the UI thread. Dismissal or
 * show failure clears the flag on this object and on the AdvancedAdsPro instance and removes the
 * entry, and a dismissal can start a reload.
 */
package com.ixvitia.advancedadspro;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InterstitialManagerPro
{
    /**
     * Absent key means nothing loaded or loading; a null value means a load is in flight; a
     * non-null value is a ready ad. HashMap accepts null values, which this scheme needs.
     */
    private Map<String,InterstitialAd> mAdverts = Collections.synchronizedMap(new HashMap<String, InterstitialAd>());
    private final Activity mGameActivity;
    /**
     * Volatile because ShowAd sets it on the caller's thread while the content callbacks clear it.
     */
    private volatile boolean isShowingAd = false;
    private final AdvancedAdsPro mAdsManager;

    // Declaring a native method means you can call it C++ side as if the function
    // already existed.
    public static native void CPPOnAdDisplayError(String AdUnitID, int errorId, String errorMessage);
    public static native void CPPOnAdLoadError(String AdUnitID, int errorId, String errorMessage);
    public static native void CPPAdEvent(int AdEventID, String AdUnitID);

    public InterstitialManagerPro(final Activity gameActivity, final AdvancedAdsPro AdsManager)
    {
        mGameActivity = gameActivity;
        mAdsManager = AdsManager;
    }

    public void LoadAd(final String AdUnitID)
    {
        // Rejects both a pending load and a loaded ad with code 19, so an ID is never loaded twice
        // at once.
        if (mAdverts.containsKey(AdUnitID))
        {
            CPPOnAdLoadError(AdUnitID, 19, "Ad has either already been loaded or is loading.");
            return;
        }

        // Reserves the ID before the UI-thread post, so a second LoadAd arriving meanwhile is
        // already refused.
        mAdverts.put(AdUnitID, null);
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(mGameActivity, AdUnitID, adRequest,
                    new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        CPPOnAdLoadError(AdUnitID, loadAdError.getCode(), loadAdError.getMessage());
                        // Removing the reservation lets a later LoadAd for this ID try again.
                        mAdverts.remove(AdUnitID);
                    }
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        mAdverts.put(AdUnitID, ad);
                        // Event 0 is sent only after the ad is stored, so ShowAd called in
                        // response finds it.
                        CPPAdEvent(0, AdUnitID);
                    }
                });
            }
        });
    }

    public void ShowAd(final String AdUnitID, final boolean AutoReload, final boolean IsImmersive)
    {
        // Catches both an unknown ID and a load still in flight, reporting code 19.
        if (!mAdverts.containsKey(AdUnitID) || (mAdverts.containsKey(AdUnitID) && mAdverts.get(AdUnitID) == null))
        {
            CPPOnAdDisplayError(AdUnitID, 19, "No Ad loaded to display...");
            return;
        }

        if (isShowingAd)
        {
            CPPOnAdDisplayError(AdUnitID, 21, "There is already an ad being displayed.");
            return;
        }

        // Installed before show is posted so the callbacks below are in place for every later
        // event.
        mAdverts.get(AdUnitID).setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                CPPAdEvent(1, AdUnitID);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isShowingAd = false;
                mAdsManager.IsShowingAd(false);
                // Only a dismissal records the shown time; a failed show leaves it unchanged.
                mAdsManager.UpdateLastShownTime((new Date()).getTime());
                // Must precede LoadAd, which would otherwise find the key and refuse with code 19.
                mAdverts.remove(AdUnitID);
                if (AutoReload)
                {
                    LoadAd(AdUnitID);
                }
                CPPAdEvent(2, AdUnitID);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                isShowingAd = false;
                mAdsManager.IsShowingAd(false);
                CPPOnAdDisplayError(AdUnitID, adError.getCode(), adError.getMessage());
                // The entry is dropped without reloading, so the caller must call LoadAd again.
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
        // The flag is set here, before show is posted, so a second ShowAd is refused at once.
        // onAdDismissedFullScreenContent and onAdFailedToShowFullScreenContent clear it again.
        isShowingAd = true;
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looks the ad up again from the map inside the UI runnable, so the entry must
                // still be present when it runs.
                mAdverts.get(AdUnitID).setImmersiveMode(IsImmersive);
                mAdsManager.IsShowingAd(true);
                mAdverts.get(AdUnitID).show(mGameActivity);
            }
        });
    }
}
