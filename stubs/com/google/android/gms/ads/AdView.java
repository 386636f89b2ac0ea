// Stand-in for Google Mobile Ads' AdView: loadAd shows a plain "Ad" placeholder of the banner's size, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The unit id is ignored here; the real AdView needs it to request an ad.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        float d = getResources().getDisplayMetrics().density;
        TextView tv = new TextView(getContext());
        tv.setText("Ad");
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(0xFF3F51B5);
        removeAllViews();
        addView(tv, new LayoutParams(adSize.width < 0 ? LayoutParams.MATCH_PARENT : (int) (adSize.width * d),
                (int) (adSize.height * d), Gravity.CENTER));
    }
}
