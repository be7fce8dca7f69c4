/*
 * Wraps the SDK's RewardedAdManager as a mediated rewarded ad, following the same two phases as
 * the interstitial wrapper. startBid creates and loads the manager on the UI thread and, once
 * loaded, hands this object to loadCallback.onSuccess, keeping the returned callback in
 * adCallback. showAd sets the display, click, close, reward and error handlers, which forward to
 * adCallback, then shows the ad. Close and error call release, clearing both manager and callback.
 */
package com.solrivia.ads.adapter.admob;

import kotlin.Unit;

import ui.UiThread;

import app.params.LoadParams;

import interstitial.InterstitialLoadFailure;
import interstitial.InterstitialLoadSuccess;

import rewarded.RewardedAdManager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

class SolriviaRewardedAd implements MediationRewardedAd {
    private static final String logTag = "Y";

    /**
     * Assigned inside UiThread.run tasks; volatile so showAd and release see that write or the
     * null that release leaves.
     */
    private volatile RewardedAdManager rewardedAd;
    private final MediationRewardedAdConfiguration adConfiguration;
    private final MediationAdLoadCallback loadCallback;
    private volatile MediationRewardedAdCallback adCallback;

    SolriviaRewardedAd(
        final MediationRewardedAdConfiguration adConfiguration,
        final MediationAdLoadCallback loadCallback
    ) {
        this.adConfiguration = adConfiguration;
        this.loadCallback = loadCallback;
    }

    /**
     * Runs on close, on load or show errors, and when the adapter starts a new load for this
     * placement.
     */
    void release() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        adCallback = null;
    }

    @Override
    public void showAd(final Context context) {
        // Covers showAd before loading finishes or after release; since release also clears
        // adCallback, code 2 is reported only while a callback from onSuccess is still held.
        if (rewardedAd == null) {
            Log.i(logTag, "AdneticAdapterAdmob Rewarded failed to show Rewarded ad not loaded");
            if (adCallback != null) {
                adCallback.onAdFailedToShow(new AdError(2, "Rewarded ad not loaded", "Adnetic"));
            }
            return;
        }

        UiThread.run(() -> {
            // The impression and onAdOpened are sent in that order within one posted task.
            rewardedAd.setOnDisplayedCallback(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Rewarded displayed");
                if (adCallback != null) {
                    UiThread.run(() -> {
                        adCallback.reportAdImpression();
                        adCallback.onAdOpened();
                    });
                }
                return Unit.INSTANCE;
            });

            rewardedAd.setOnClickCallback(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Rewarded clicked");
                if (adCallback != null) {
                    UiThread.run(() -> adCallback.reportAdClicked());
                }
                return Unit.INSTANCE;
            });

            rewardedAd.setOnCloseCallback(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Rewarded closed");
                if (adCallback != null) {
                    UiThread.run(() -> adCallback.onAdClosed());
                }
                release();
                return Unit.INSTANCE;
            });

            // Each earned-reward event grants a RewardItemImpl, so an amount of 1, and is
            // forwarded only while adCallback is set.
            rewardedAd.setOnRewarded(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Rewarded rewarded");
                if (adCallback != null) {
                    UiThread.run(() -> adCallback.onUserEarnedReward(new RewardItemImpl(SolriviaRewardedAd.this)));
                }
                return Unit.INSTANCE;
            });

            // This show-phase handler reports onAdFailedToShow with code 3, whereas the one set in
            // startBid reports a load failure with code 1.
            rewardedAd.setOnErrorCallback(error -> {
                Log.i(logTag, "AdneticAdapterAdmob Rewarded failed to show " + error);
                if (adCallback != null) {
                    UiThread.run(() -> adCallback.onAdFailedToShow(new AdError(3, error, "Adnetic")));
                }
                release();
                return Unit.INSTANCE;
            });
            rewardedAd.show();
        });
    }

    void startBid() {
        Log.i(logTag, "AdneticAdapterAdmob Rewarded bid start");

        // No "<default>" fallback here, unlike the adapter's lookup, so a missing id reaches the
        // request as null.
        String placementId = adConfiguration.getServerParameters().getString("placement_id");
        if (placementId == null) {
            placementId = adConfiguration.getServerParameters().getString("parameter");
        }
        final String finalPlacementId = placementId;

        UiThread.run(() -> {
            // Built from the application context, so no Activity is needed to load.
            rewardedAd = new RewardedAdManager(adConfiguration.getContext().getApplicationContext());
            LoadParams request = AdRequestFactory.createRequest(finalPlacementId);

            rewardedAd.setOnLoadedCallback(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Rewarded loaded");
                // The callback returned by onSuccess is what the later show-time handlers forward
                // to.
                UiThread.run(() -> adCallback = (MediationRewardedAdCallback) loadCallback.onSuccess(SolriviaRewardedAd.this));
                return Unit.INSTANCE;
            });

            // Reports the load failure with code 1; the onFailure call is posted to the UI thread
            // while release runs at once.
            rewardedAd.setOnErrorCallback(error -> {
                Log.i(logTag, "AdneticAdapterAdmob Rewarded failure " + error);
                UiThread.run(() -> loadCallback.onFailure(new AdError(1, error, "Adnetic")));
                release();
                return Unit.INSTANCE;
            });

            // Success only logs, as onSuccess comes from the loaded handler; results are matched
            // against the interstitial result types, and anything that is not
            // InterstitialLoadSuccess fails with code 1 and the failure message or "Unknown
            // error".
            rewardedAd.load(request, result -> {
                UiThread.run(() -> {
                    if (result instanceof InterstitialLoadSuccess) {
                        Log.i(logTag, "AdneticAdapterAdmob Rewarded bid success");
                    } else {
                        String error = result instanceof InterstitialLoadFailure
                            ? ((InterstitialLoadFailure) result).getMessage()
                            : "Unknown error";
                        Log.i(logTag, "AdneticAdapterAdmob Rewarded bid failure " + error);
                        loadCallback.onFailure(new AdError(1, error, "Adnetic"));
                        release();
                    }
                });
                return Unit.INSTANCE;
            });
        });
    }
}
