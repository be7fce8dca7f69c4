// Stand-in for Mintegral SDK: com.mbridge.msdk.out.MBridgeSDKFactory (consent and do-not-track flags only).
package com.mbridge.msdk.out;

import android.content.Context;

public final class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    private MBridgeSDKFactory() {
    }

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }

    public static final class MBridgeSDK {
        private volatile int consentStatus = -1;
        private volatile boolean doNotTrack;

        /**
         * The context is ignored and the status is only stored here; the SDK applies it to its own
         * data handling.
         */
        public void setConsentStatus(Context context, int status) {
            consentStatus = status;
        }

        public void setDoNotTrackStatus(Context context, boolean status) {
            doNotTrack = status;
        }
    }
}
