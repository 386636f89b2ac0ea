// Stand-in for Google Mobile Ads' AdSize: a banner size in dp (width -1 = full width).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
