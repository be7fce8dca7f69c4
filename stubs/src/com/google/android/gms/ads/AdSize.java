// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.AdSize.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdSize, this stub has no getWidthInPixels or getHeightInPixels.
 */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
