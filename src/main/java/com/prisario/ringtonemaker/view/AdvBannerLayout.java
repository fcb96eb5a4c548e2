/*
 * Lets a LinearLayout banner size itself to its content when offered a large height. onMeasure()
 * replaces any height spec above 300 px with 0, which is an UNSPECIFIED spec. For example, an
 * offered 800 px lets children take their natural height, while 250 px is passed through
 * unchanged.
 */
package com.prisario.ringtonemaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.util.Logger;

public class AdvBannerLayout extends LinearLayout{

    public AdvBannerLayout(Context context) {
        super(context);
    }

    public AdvBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height=MeasureSpec.getSize(heightMeasureSpec);
        // Logs the offered height only in debug builds.
        if (Logger.DEBUG) {
            Logger.log("dev", "bannerView height : "+height);
        }
        if(height>300){
            super.onMeasure(widthMeasureSpec,0);
        }else{
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }
    }
}
