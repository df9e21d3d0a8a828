// Stand-in for Google Mobile Ads: there is no ad server, so every load is filled with a blank ad,
// reported loaded from the main thread's queue as a network answer would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    /**
     * Not in the library: every load succeeds, posted to the main looper.
     */
    public static void fill(Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(loaded);
    }
}
