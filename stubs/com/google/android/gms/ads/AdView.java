// Stand-in for Google Mobile Ads' banner (see MobileAds): a blank ad, shown as a plain solid bar
// of its AdSize height.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private AdListener adListener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFC107);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Every load succeeds on the next main-looper turn; the library may fail and call
     * onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        MobileAds.fill(() -> {
            loading = false;
            adListener.onAdLoaded();
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (adSize.height * getResources().getDisplayMetrics().density));
    }
}
