/*
 * Creates a banner ad view for an activity, places it in that activity's ad container, and starts
 * loading an ad.
 */
package yong.rington.xml;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import tool.music.ringtonemaker.R;

public class AdUtil {
    
    public static void showAD(Activity act) {
        AdView adView = new AdView(act, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // The activity's content view must already be set and hold adlayout as a RelativeLayout,
        // or the cast or the addView call fails.
        RelativeLayout adContainer = (RelativeLayout)act.findViewById(R.id.adlayout);
        adContainer.addView(adView);
        adView.loadAd(new AdRequest());
    }

}
