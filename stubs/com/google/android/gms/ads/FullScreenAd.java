// Stand-in for Google Mobile Ads' full-screen ad: the load and show lifecycle that app open,
// interstitial, rewarded and rewarded interstitial ads share. Show reports shown and impression at
// once; the reward and the dismissal follow on the main looper, as when the player watches and
// closes the ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Supplier;

public abstract class FullScreenAd {
    /** Every ad unit of this stand-in grants one item of a plain reward. */
    private static final RewardItem UNIT_REWARD = new RewardItem(1, "reward");

    private FullScreenContentCallback fullScreenContentCallback;

    protected static <AdT extends FullScreenAd> void load(String adUnitId, AdLoadCallback<AdT> callback, Supplier<AdT> newAd) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID: the ID is empty."));
            } else {
                callback.onAdLoaded(newAd.get());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** The stand-in draws nothing, so the system bars are left as they are. */
    public void setImmersiveMode(boolean immersiveModeEnabled) {
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    protected void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (activity.isFinishing() || activity.isDestroyed()) {
            callback.onAdFailedToShowFullScreenContent(new AdError(3, "The app is not in the foreground."));
            return;
        }
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(UNIT_REWARD);
            }
            callback.onAdDismissedFullScreenContent();
        });
    }
}
