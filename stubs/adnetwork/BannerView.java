/*
 * Stand-in for the ad network's banner view, which can't be had here. It reaches no network:
 * loadAd() shows a plain placeholder banner, one solid bar with the word "Ad".
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BannerView extends TextView {
    private String adUnitId;

    public BannerView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(50 * context.getResources().getDisplayMetrics().density)));
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd() {
        setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
        setTextColor(Color.WHITE);
        setText("Ad");
    }
}
