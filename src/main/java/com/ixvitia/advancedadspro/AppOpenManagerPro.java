/*
 * Loads and shows AdMob app open ads by ad unit ID. Each unit's ad, requested orientation and load
 * time are kept in a synchronized map. An entry with loadTime 0 is added before the load is posted
 * to the UI thread, so a zero time marks a load in flight. A successful load fills in the ad and
 * the time, and an ad older than four hours counts as unavailable. Showing sets a volatile flag
 * and mirrors it into AdvancedAdsPro; the full-screen callbacks clear it, drop the entry and may
 * reload. A failed load of the context-switch unit keeps its entry with a timestamp, so a later
 * show can retry with the stored orientation.
 */
package com.ixvitia.advancedadspro;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AppOpenManagerPro {

    private final Activity mGameActivity;
    private final AdvancedAdsPro mAdsManager;
    /**
     * Written on the calling thread and in UI-thread SDK callbacks, hence the synchronized
     * wrapper.
     */
    private Map<String, AdInformation> mAdverts = Collections.synchronizedMap(new HashMap<>());
    private String CONTEXT_SWITCH_AD_UNIT_ID;
    /**
     * Volatile because it is set on the caller's thread and cleared in UI-thread callbacks.
     */
    private volatile boolean isShowingAd = false;

    public AppOpenManagerPro(Activity GameActivity, AdvancedAdsPro MGR, String ContextSwitchAdUnitId){
        mGameActivity = GameActivity;
        mAdsManager = MGR;

        CONTEXT_SWITCH_AD_UNIT_ID = ContextSwitchAdUnitId;
    }

    /**
     * Needs both a loaded ad and a load time under four hours old. A failed context-switch entry
     * has a time but a null Advert, so it is unavailable.
     */
    private boolean isAdAvailable(AdInformation TargetInformation) {
        return TargetInformation.Advert != null && wasLoadTimeLessThanNHoursAgo(TargetInformation.loadTime, 4);
    }

    /**
     * The threshold is the hours times 3,600,000 ms, so 4 hours allows up to 14,400,000 ms.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long loadTime, long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void LoadAd(String AdUnitID, int Orientation) {
        if (mAdverts.containsKey(AdUnitID)) {
            // A load in flight or a fresh ad blocks another load; an expired ad, or a failed
            // context-switch load, is replaced.
            if (mAdverts.get(AdUnitID).loadTime == 0 || isAdAvailable(mAdverts.get(AdUnitID)))
            {
                // Error code 19 is used for both duplicate loads and missing ads.
                CPPOnAdLoadError(AdUnitID, 19, "Ad has either already been loaded or is loading.");
                return;
            }
            else
            {
                mAdverts.remove(AdUnitID);
            }

        }

        // Added synchronously, before the UI-thread post, so a second LoadAd for this unit fails
        // the check above until this load resolves.
        mAdverts.put(AdUnitID, new AdInformation(Orientation));

        mGameActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AdRequest request = new AdRequest.Builder().build();

                AppOpenAd.load(mGameActivity, AdUnitID, request, Orientation, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        CPPOnAdLoadError(AdUnitID, loadAdError.getCode(), loadAdError.getMessage());

                        // Other units drop their entry so a fresh load can start. The
                        // context-switch entry gets a non-zero time with no ad, so it reads as
                        // neither loading nor available: LoadAd will replace it, and
                        // ShowAdIfAvailable can still read its orientation.
                        if (!Objects.equals(AdUnitID, CONTEXT_SWITCH_AD_UNIT_ID)) {
                            mAdverts.remove(AdUnitID);
                        }
                        else{
                            Log.e("PG", "Context Switch App Open Ad Failed to Load: " + loadAdError.getCode() + " - " + loadAdError.getMessage());

                            mAdverts.get(AdUnitID).loadTime = new Date().getTime();
                        }
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        mAdverts.get(AdUnitID).Advert = appOpenAd;
                        mAdverts.get(AdUnitID).loadTime = new Date().getTime();

                        // Event code 0 reports a successful load to native code.
                        CPPAdEvent(0, AdUnitID);
                    }
                });
            }
        });
    }

    public void ShowAdIfAvailable(String AdUnitID, boolean AutoReload, boolean IsImmersive) {
        // Covers both a unit that was never requested and one whose ad is missing or older than
        // four hours.
        if (!mAdverts.containsKey(AdUnitID) || (mAdverts.containsKey(AdUnitID) && !isAdAvailable(mAdverts.get(AdUnitID)))) {
            CPPOnAdDisplayError(AdUnitID, 19, "No Ad loaded to display...");

            // Only the context-switch unit, and only if it has an entry, retries here, using the
            // stored orientation. If that entry is still loading, LoadAd just reports error 19.
            if (Objects.equals(AdUnitID, CONTEXT_SWITCH_AD_UNIT_ID) && mAdverts.containsKey(AdUnitID)) {
                LoadAd(CONTEXT_SWITCH_AD_UNIT_ID, mAdverts.get(AdUnitID).Orientation);
            }

            return;
        }

        // Set here, before show is posted, and cleared by the dismiss or failure callbacks.
        if (isShowingAd) {
            CPPOnAdDisplayError(AdUnitID, 21, "There is already an ad being displayed.");
            return;
        }

        // The callback captures this call's AutoReload flag, so reload behaviour is fixed per
        // show.
        mAdverts.get(AdUnitID).Advert.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                CPPAdEvent(1, AdUnitID);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isShowingAd = false;
                mAdsManager.IsShowingAd(isShowingAd);
                // The dismissal time feeds OnResume's one-second window in AdvancedAdsPro.
                mAdsManager.UpdateLastShownTime(new Date().getTime());

                if(AutoReload)
                {
                    // The orientation is read before removal because the entry holds it. The ad
                    // inside is still fresh, so without removal LoadAd would reject the reload
                    // with error 19.
                    int TargetOrientation = mAdverts.get(AdUnitID).Orientation;
                    mAdverts.remove(AdUnitID);

                    LoadAd(AdUnitID, TargetOrientation);
                }
                else
                {
                    mAdverts.remove(AdUnitID);
                }

                CPPAdEvent(2, AdUnitID);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {

                // Same cleanup as dismissal, but the last-shown time is not updated, so OnResume's
                // window is unaffected.
                isShowingAd = false;
                mAdsManager.IsShowingAd(isShowingAd);

                if(AutoReload)
                {
                    int TargetOrientation = mAdverts.get(AdUnitID).Orientation;
                    mAdverts.remove(AdUnitID);

                    LoadAd(AdUnitID, TargetOrientation);
                }
                else
                {
                    mAdverts.remove(AdUnitID);
                }


                CPPOnAdDisplayError(AdUnitID, adError.getCode(), adError.getMessage());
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

        isShowingAd = true;

        // show and the manager's flag run on the UI thread.
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdsManager.IsShowingAd(isShowingAd);

                mAdverts.get(AdUnitID).Advert.setImmersiveMode(IsImmersive);
                mAdverts.get(AdUnitID).Advert.show(mGameActivity);
            }
        });
    }

    /**
     * Nothing happens for an unknown unit or an unchanged orientation. For example, an entry at 1
     * with a target of 2 is removed and reloaded at 2, discarding any ad already loaded.
     */
    public void UpdateOrientation(String AdUnitId, int TargetOrientation) {
        if(!mAdverts.containsKey(AdUnitId) || mAdverts.get(AdUnitId).Orientation == TargetOrientation)
            return;

        //The Orientation has changed so now we need to reload it for the new Orientation.

        mAdverts.remove(AdUnitId);
        LoadAd(AdUnitId, TargetOrientation);
    }

    /**
     * Advert stays null and loadTime stays 0 until the load callback fills them in.
     */
    private class AdInformation{
        public AppOpenAd Advert;
        public int Orientation;
        public long loadTime = 0;

        public AdInformation(int DefaultOrientation){
            Orientation = DefaultOrientation;
        }
    }

    /**
     * Event codes from this class: 0 loaded, 1 clicked, 2 dismissed, 3 impression, 4 shown.
     */
    public static native void CPPAdEvent(int EventCode, String AdUnitId);

    public static native void CPPOnAdDisplayError(String AdUnitId, int ErrorCode, String ErrorMessage);

    public static native void CPPOnAdLoadError(String AdUnitId, int ErrorCode, String ErrorMessage);

}
