/*
 * Wraps the SDK's InterstitialAdManager as a mediated interstitial in two phases. startBid creates
 * the manager on the UI thread from the application context, loads it and, once loaded, hands this
 * object to loadCallback.onSuccess, keeping the returned callback in adCallback. showAd then sets
 * the display, click, close and error handlers so they forward to adCallback, and shows the ad.
 * Close and error both call release, which drops the manager and callback, so a later showAd takes
 * the not-loaded path.
 */
package com.solrivia.ads.adapter.admob;

import kotlin.Unit;

import ui.UiThread;

import app.params.LoadParams;

import interstitial.InterstitialAdManager;
import interstitial.InterstitialLoadFailure;
import interstitial.InterstitialLoadSuccess;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

class SolriviaInterstitialAd implements MediationInterstitialAd {
    private static final String logTag = "E";

    /**
     * Assigned inside UiThread.run tasks; volatile so that value, or the null left by release, is
     * visible to showAd on whichever thread calls it.
     */
    private volatile InterstitialAdManager interstitialAd;
    private final MediationInterstitialAdConfiguration adConfiguration;
    private final MediationAdLoadCallback loadCallback;
    private volatile MediationInterstitialAdCallback adCallback;

    SolriviaInterstitialAd(
        final MediationInterstitialAdConfiguration adConfiguration,
        final MediationAdLoadCallback loadCallback
    ) {
        this.adConfiguration = adConfiguration;
        this.loadCallback = loadCallback;
    }

    /**
     * Runs on close, on load or show errors, and when the adapter replaces this placement with a
     * new load.
     */
    void release() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        adCallback = null;
    }

    @Override
    public void showAd(final Context context) {
        // Reached before loading finishes or after release; code 2 is reported only if onSuccess
        // already supplied a callback, which release also clears.
        if (interstitialAd == null) {
            Log.i(logTag, "AdneticAdapterAdmob Interstitial failed to show Interstitial ad not loaded");
            if (adCallback != null) {
                adCallback.onAdFailedToShow(new AdError(2, "Interstitial ad not loaded", "Adnetic"));
            }
            return;
        }

        UiThread.run(() -> {
            // Handlers are set just before show so each event reaches adCallback; the impression
            // is reported before onAdOpened within one posted task.
            interstitialAd.setOnDisplayedCallback(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Interstitial displayed");
                if (adCallback != null) {
                    UiThread.run(() -> {
                        adCallback.reportAdImpression();
                        adCallback.onAdOpened();
                    });
                }
                return Unit.INSTANCE;
            });

            interstitialAd.setOnClickCallback(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Interstitial clicked");
                if (adCallback != null) {
                    UiThread.run(() -> adCallback.reportAdClicked());
                }
                return Unit.INSTANCE;
            });

            interstitialAd.setOnCloseCallback(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Interstitial closed");
                if (adCallback != null) {
                    UiThread.run(() -> adCallback.onAdClosed());
                }
                release();
                return Unit.INSTANCE;
            });

            // This show-phase handler reports onAdFailedToShow with code 3, whereas the one set in
            // startBid reports a load failure with code 1.
            interstitialAd.setOnErrorCallback(error -> {
                Log.i(logTag, "AdneticAdapterAdmob Interstitial failed to show " + error);
                if (adCallback != null) {
                    UiThread.run(() -> adCallback.onAdFailedToShow(new AdError(3, error, "Adnetic")));
                }
                release();
                return Unit.INSTANCE;
            });
            interstitialAd.show();
        });
    }

    void startBid() {
        Log.i(logTag, "AdneticAdapterAdmob Interstitial bid start");

        // Same lookup as the adapter's getPlacementId but without its "<default>" fallback, so a
        // missing id reaches the request as null.
        String placementId = adConfiguration.getServerParameters().getString("placement_id");
        if (placementId == null) {
            placementId = adConfiguration.getServerParameters().getString("parameter");
        }
        final String finalPlacementId = placementId;

        UiThread.run(() -> {
            // Built from the application context, unlike the banner, so no Activity is required at
            // load time.
            interstitialAd = new InterstitialAdManager(adConfiguration.getContext().getApplicationContext());
            LoadParams request = AdRequestFactory.createRequest(finalPlacementId);

            interstitialAd.setOnLoadedCallback(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Interstitial loaded");
                // Storing the callback returned by onSuccess is what lets the show-time handlers
                // forward events.
                UiThread.run(() -> adCallback = (MediationInterstitialAdCallback) loadCallback.onSuccess(SolriviaInterstitialAd.this));
                return Unit.INSTANCE;
            });

            interstitialAd.setOnErrorCallback(error -> {
                Log.i(logTag, "AdneticAdapterAdmob Interstitial failure " + error);
                // The onFailure call is posted to the UI thread while release runs at once in this
                // handler.
                UiThread.run(() -> loadCallback.onFailure(new AdError(1, error, "Adnetic")));
                release();
                return Unit.INSTANCE;
            });

            // Success only logs, since onSuccess comes from the loaded callback; any other result
            // fails with code 1, using the failure message or "Unknown error", and then releases.
            interstitialAd.load(request, result -> {
                UiThread.run(() -> {
                    if (result instanceof InterstitialLoadSuccess) {
                        Log.i(logTag, "AdneticAdapterAdmob Interstitial bid success");
                    } else {
                        String error = result instanceof InterstitialLoadFailure
                            ? ((InterstitialLoadFailure) result).getMessage()
                            : "Unknown error";
                        Log.i(logTag, "AdneticAdapterAdmob Interstitial bid failure " + error);
                        loadCallback.onFailure(new AdError(1, error, "Adnetic"));
                        release();
                    }
                });
                return Unit.INSTANCE;
            });
        });
    }
}
