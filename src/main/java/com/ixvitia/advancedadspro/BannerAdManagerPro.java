/*
 * Loads AdMob banner views into one FrameLayout container per ad unit and attaches or detaches
 * those containers on the activity's root decor view. LoadBannerAd picks a fixed or an anchored
 * adaptive size. On the UI thread it then builds the AdView, wraps it, stores the container and
 * requests an ad. onAdLoaded records the unit in mAdLoaded, which DisplayBannerAd requires.
 * DisplayBannerAd hides the unit first, then adds its container with the requested gravity, and
 * HideBannerAd removes a container only while it has a parent. When an adaptive load fails with
 * "will not fit on screen", the shared shrink factor drops by 0.01 and the load is retried while
 * the factor stays above 0.9. Events and errors go to native code.
 */
package com.ixvitia.advancedadspro;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.RoundedCorner;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdManagerPro {

    /**
     * Pixels per dp; dividing a pixel width by it gives the dp width the adaptive size API
     * expects.
     */
    final float mScreenScale;
    private final Activity mGameActivity;
    private final ViewGroup mParentView;
    /**
     * One container per unit, from the load request until a load failure removes it.
     */
    private Map<String, FrameLayout> mAdPopups = Collections.synchronizedMap(new HashMap<>());
    /**
     * Units whose most recent load reported success; DisplayBannerAd checks it.
     */
    private List<String> mAdLoaded = Collections.synchronizedList(new ArrayList<>());
    /**
     * Shared by every unit and only ever lowered in this class, so one unit's shrink retries also
     * narrow later adaptive loads of other units.
     */
    private float mShrinkFactor = 1.0f;

    public BannerAdManagerPro(Activity GameActivity) {
        mGameActivity = GameActivity;
        // Containers are added to and removed from this root view.
        mParentView = (ViewGroup) mGameActivity.getWindow().getDecorView().getRootView();
        DisplayMetrics mMetrics = GameActivity.getResources().getDisplayMetrics();
        mScreenScale = mMetrics.density;
    }

    /**
     * Called from LoadBannerAd's UI-thread runnable, so runOnUiThread runs the block at once and
     * the AdView is already inside the container when it is returned.
     */
    private FrameLayout CreatePopupWindow(AdView NewAdView){

        NewAdView.setBackgroundColor (Color. DKGRAY);

        FrameLayout frameLayout = new FrameLayout(mGameActivity);

        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container fills its parent; DisplayBannerAd positions the ad inside it by
                // gravity.
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                flp.setMargins(0, 0, 0, 0);

                frameLayout.setLayoutParams(flp);
                frameLayout.setPadding(0, 0, 0, 0);

                frameLayout.addView(NewAdView);
            }
        });



        return  frameLayout;
    }

    public void DisplayBannerAd(String AdUnitId, int DesiredGravity) {

        // Only units that have received onAdLoaded can be displayed.
        if (!mAdLoaded.contains(AdUnitId)) {
            Log.e("PG", "19: No Ad loaded to display...");
            CPPOnAdDisplayError(AdUnitId, 19, "No Ad loaded to display...");
            return;
        }

        // Hiding first keeps the container from being added twice. Both runnables go through the
        // UI thread in order, so the removal runs before the add.
        HideBannerAd(AdUnitId);

        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                FrameLayout ActiveAd = mAdPopups.get(AdUnitId);

                if (ActiveAd != null && ActiveAd.getChildCount() > 0) {
                    // Child 0 is the AdView that CreatePopupWindow placed in the container.
                    AdView NewAd = (AdView) ActiveAd.getChildAt(0);

                    if (NewAd != null) {

                        // The banner wraps its own size and sits where the gravity puts it within
                        // the full-screen container.
                        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        flp.setMargins(0, 0, 0, 0);
                        flp.gravity = DesiredGravity;

                        NewAd.setLayoutParams(flp);
                        NewAd.setPadding(0, 0, 0, 0);

                        mParentView.addView(ActiveAd);
                    } else {
                        Log.e("PG", "11: No ad found to display...");
                    }

                } else {
                    Log.e("PG", "12: No ad found to display...");
                }
            }
        });
    }

    public void HideBannerAd(String AdUnitId) {

        // No entry means the unit was never requested or its load failed.
        if (!mAdPopups.containsKey(AdUnitId)) {
            Log.e("PG", "18: No ad found to hide...");
            return;
        }

        FrameLayout adContainer = mAdPopups.get(AdUnitId);
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // A container with no parent is not on screen, so there is nothing to remove.
                if (adContainer != null && adContainer.getParent() != null) {
                    mParentView.removeView(adContainer);

                } else {
                    Log.e("PG", "13: No ad found to hide...");
                }
            }
        });
    }

    public void LoadBannerAd(String AdUnitId, String BannerAdSize) {

        // Any existing entry blocks a reload, including one still loading; a load failure removes
        // the entry so the unit can be requested again.
        if (mAdPopups.containsKey(AdUnitId)) {
            Log.e("PG", "19: Ad has already been loaded.");
            CPPOnAdLoadError(AdUnitId, 19, "Ad has already been loaded.");
            return;
        }

        AdSize size;
        final boolean IsAdaptiveAdSize;

        // Unrecognised size names fall back to BANNER.
        switch (BannerAdSize) {
            case "BANNER":
                size = AdSize.BANNER;
                IsAdaptiveAdSize = false;
                break;
            case "FULL_BANNER":
                size = AdSize.FULL_BANNER;
                IsAdaptiveAdSize = false;
                break;
            case "LARGE_BANNER":
                size = AdSize.LARGE_BANNER;
                IsAdaptiveAdSize = false;
                break;
            case "LEADERBOARD":
                size = AdSize.LEADERBOARD;
                IsAdaptiveAdSize = false;
                break;
            case "MEDIUM_RECTANGLE":
                size = AdSize.MEDIUM_RECTANGLE;
                IsAdaptiveAdSize = false;
                break;
            case "ANCHORED_ADAPTIVE":
                // Current window width in pixels.
                int adWidthPixels = mGameActivity.getWindowManager().getCurrentWindowMetrics().getBounds().width();

                if (mGameActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Position 0 is the top-left rounded corner. Its radius is removed from both
                    // sides of the width below, and a missing corner counts as 0.
                    RoundedCorner Corner = mGameActivity.getWindowManager().getCurrentWindowMetrics().getWindowInsets().getRoundedCorner(0);

                    int CornerRadius = 0;
                    if (Corner != null) {
                        CornerRadius = Corner.getRadius();
                    }

                    // Only the landscape width is reduced by the rounded corners and the shrink factor.
                    float adWidth = mShrinkFactor * ((adWidthPixels - CornerRadius * 2) / mScreenScale);

                    // For example, 2400 px width, radius 100, density 2.5 and factor 1.0 gives
                    // (2400 - 200) / 2.5 = 880 dp; at factor 0.99 it gives 871.2, truncated to
                    // 871.
                    size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mGameActivity, (int) adWidth);
                } else {
                    // For example, 1080 px at density 2.625 gives 411.4, truncated to 411 dp.
                    size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mGameActivity, (int) (adWidthPixels / mScreenScale));
                }
                // Only adaptive sizes qualify for the shrink retry in onAdFailedToLoad.
                IsAdaptiveAdSize = true;
                break;
            default:
                size = AdSize.BANNER;
                IsAdaptiveAdSize = false;
                break;
        }

        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdView NewAdView = new AdView(mGameActivity);

                NewAdView.setAdSize(size);
                NewAdView.setAdUnitId(AdUnitId);

                FrameLayout adContainerView = CreatePopupWindow(NewAdView);

                // Stored before the request, so a later LoadBannerAd for this unit is rejected
                // while the entry exists.
                mAdPopups.put(AdUnitId, adContainerView);

                NewAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // Banner event codes differ from the app open ones: 0 clicked, 1 closed, 2
                        // impression, 3 loaded, 4 opened.
                        CPPAdEvent(0, AdUnitId);
                    }

                    @Override
                    public void onAdClosed() {
                        CPPAdEvent(1, AdUnitId);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Failure takes the container off screen if shown, clears both records and
                        // destroys the view, so a retry starts from scratch.
                        FrameLayout adContainerView = mAdPopups.get(AdUnitId);

                        if (adContainerView != null && adContainerView.getParent() != null) {
                            mParentView.removeView(adContainerView);
                        }

                        mAdLoaded.remove(AdUnitId);
                        mAdPopups.remove(AdUnitId);
                        NewAdView.destroy();

                        // Retries only for error code 1 with the "will not fit on screen" message,
                        // on an adaptive size, while the factor is above 0.9. For example, 1.0
                        // becomes 0.99 and the width is recomputed; the removed entry lets the
                        // duplicate check pass.
                        if (loadAdError.getCode() == 1 && loadAdError.getMessage().contains("will not fit on screen") && mShrinkFactor > 0.9f && IsAdaptiveAdSize) {
                            mShrinkFactor = mShrinkFactor - 0.01f;
                            LoadBannerAd(AdUnitId, BannerAdSize);
                        } else {
                            Log.e("PG", loadAdError.getCode() + ": " + loadAdError.getMessage());
                            // Any other failure, or an exhausted shrink, is reported to native
                            // code with the SDK's code and message.
                            CPPOnAdLoadError(AdUnitId, loadAdError.getCode(), loadAdError.getMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        CPPAdEvent(2, AdUnitId);
                    }

                    @Override
                    public void onAdLoaded() {
                        // The contains check keeps the unit listed once if the view reports a load
                        // more than once.
                        if (!mAdLoaded.contains(AdUnitId))
                            mAdLoaded.add(AdUnitId);

                        CPPAdEvent(3, AdUnitId);
                    }

                    @Override
                    public void onAdOpened() {
                        CPPAdEvent(4, AdUnitId);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();

                NewAdView.loadAd(adRequest);
            }
        });
    }

    /**
     * Native callbacks shared with the other managers' signatures, carrying the event codes above.
     */
    public static native void CPPAdEvent(int EventCode, String AdUnitId);

    public static native void CPPOnAdDisplayError(String AdUnitId, int ErrorCode, String ErrorMessage);

    public static native void CPPOnAdLoadError(String AdUnitId, int ErrorCode, String ErrorMessage);
}
