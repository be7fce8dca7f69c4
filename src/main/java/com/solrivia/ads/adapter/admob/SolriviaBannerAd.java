/*
 * Wraps the SDK's BannerAdView as a mediated banner: startBid checks the context and size, then on
 * the UI thread creates the view, wires its events to the mediation callbacks and starts the load.
 * A successful load hands this object to loadCallback.onSuccess, and the returned
 * MediationBannerAdCallback is kept in adCallback so later impression, click and close events can
 * be forwarded; events arriving before that, or after release, are dropped. Failures report
 * through loadCallback and then release the view.
 */
package com.solrivia.ads.adapter.admob;

import kotlin.Unit;

import ui.UiThread;

import app.params.LoadParams;

import size.BannerSize;

import banner.BannerAdView;
import banner.BannerLoadFailure;
import banner.BannerLoadSuccess;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

class SolriviaBannerAd implements MediationBannerAd {
    private static final String logTag = "n";

    /**
     * Written inside UiThread.run tasks; volatile so that write is visible to whichever thread
     * later calls getView or release.
     */
    private volatile BannerAdView bannerView;
    private final MediationBannerAdConfiguration adConfiguration;
    private final MediationAdLoadCallback loadCallback;
    private volatile MediationBannerAdCallback adCallback;

    /**
     * Null until startBid's UI task creates the view, and null again after release.
     */
    @Override
    public View getView() {
        return bannerView;
    }

    SolriviaBannerAd(
        final MediationBannerAdConfiguration adConfiguration,
        final MediationAdLoadCallback loadCallback
    ) {
        this.adConfiguration = adConfiguration;
        this.loadCallback = loadCallback;
    }

    /**
     * Called on close, on failure, and by the adapter when a new load replaces this placement;
     * clearing adCallback makes the event handlers stop forwarding.
     */
    void release() {
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }
        adCallback = null;
    }

    void startBid() {
        Log.i(logTag, "AdneticAdapterAdmob Banner bid start");

        final Context context = adConfiguration.getContext();
        // BannerAdView is built from an Activity, so any other context fails at once with code 0
        // before anything is posted to the UI thread.
        if (!(context instanceof Activity)) {
            loadCallback.onFailure(new AdError(0, "Adnetic requires Activity context", "Adnetic"));
            return;
        }
        final Activity activity = (Activity)context;

        final AdSize adSize = adConfiguration.getAdSize();
        // Only 320x50 and 300x250 pass; a 728x90 request, for example, fails with code 103.
        if (!((adSize.getWidth() == 320 && adSize.getHeight() == 50) ||
                  (adSize.getWidth() == 300 && adSize.getHeight() == 250))) {
            loadCallback.onFailure(new AdError(103, "Not supported", "Adnetic"));
            return;
        }

        final BannerSize size = new BannerSize(
            adSize.getWidth(),
            adSize.getHeight()
        );

        // Falls back to the "parameter" key; if both keys are absent the request carries a null
        // placement id.
        String placementId = adConfiguration.getServerParameters().getString("placement_id");
        if (placementId == null) {
            placementId = adConfiguration.getServerParameters().getString("parameter");
        }
        final String finalPlacementId = placementId;

        UiThread.run(() -> {
            bannerView = new BannerAdView(activity);
            LoadParams request = AdRequestFactory.createRequest(finalPlacementId);

            bannerView.setOnLoaded(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Banner loaded");
                // onSuccess returns the callback that must receive later events; storing it here
                // is what enables the displayed, clicked and closed handlers.
                UiThread.run(() -> adCallback = (MediationBannerAdCallback) loadCallback.onSuccess(SolriviaBannerAd.this));
                return Unit.INSTANCE;
            });

            bannerView.setOnDisplayed(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Banner displayed");
                if (adCallback != null) {
                    UiThread.run(() -> adCallback.reportAdImpression());
                }
                return Unit.INSTANCE;
            });

            bannerView.setOnClicked(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Banner clicked");
                if (adCallback != null) {
                    UiThread.run(() -> adCallback.reportAdClicked());
                }
                return Unit.INSTANCE;
            });

            bannerView.setOnClosed(() -> {
                Log.i(logTag, "AdneticAdapterAdmob Banner closed");
                if (adCallback != null) {
                    UiThread.run(() -> adCallback.onAdClosed());
                }
                release();
                return Unit.INSTANCE;
            });

            // Unlike the load-result path, this reports onFailure straight from the view's handler
            // without posting to the UI thread, then releases.
            bannerView.setOnFailed(error -> {
                Log.i(logTag, "AdneticAdapterAdmob Banner failure " + error);
                loadCallback.onFailure(new AdError(1, error, "Adnetic"));
                release();
                return Unit.INSTANCE;
            });

            // A success result only logs, since onSuccess is sent from the onLoaded handler; any
            // other result fails the load with code 1, using "Unknown error" when it is not a
            // BannerLoadFailure, and releases.
            bannerView.load(size, request, result -> {
                if (result instanceof BannerLoadSuccess) {
                    Log.i(logTag, "AdneticAdapterAdmob Banner bid success");
                } else {
                    UiThread.run(() -> {
                        String error = result instanceof BannerLoadFailure
                            ? ((BannerLoadFailure) result).getMessage()
                            : "Unknown error";
                        Log.i(logTag, "AdneticAdapterAdmob Banner bid failure " + error);
                        loadCallback.onFailure(new AdError(1, error, "Adnetic"));
                        release();
                    });
                }
                return Unit.INSTANCE;
            });
        });
    }
}
