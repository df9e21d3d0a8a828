// Stand-in for Google Mobile Ads' banner size in dp (see MobileAds); the banner takes the width it
// is given, so only the height is kept.
package com.google.android.gms.ads;

public class AdSize {
    final int height;

    public AdSize(int width, int height) {
        // Width is dropped; the library keeps it.
        this.height = height;
    }
}
