/*
 * Image view whose tint follows its selected state. When it is selected, the color filter is
 * cleared and the drawable's own colors show. When it is not, a LightingColorFilter multiplies the
 * image's colors by the current theme color from AdsManager, read at each call, so a theme change
 * shows on the next toggle.
 */
package com.prisario.ringtonemaker.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.skin.AdsManager;

public class EditModeImageView extends AppCompatImageView {

    public EditModeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditModeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            setColorFilter(null);
        }else{
            setColorFilter(new LightingColorFilter(AdsManager.getInstance().getTheme().getThemeColor(),0x00000001));
        }
    }


}
