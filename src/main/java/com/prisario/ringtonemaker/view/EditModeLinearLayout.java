/*
 * Applies a selected or unselected look to its direct children whenever its own selected state
 * changes. AppCompatImageView children get a solid white fill when selected, and the theme-color
 * multiply tint used elsewhere when not. TextView children switch between white and black text.
 * Only direct children are visited, and other view types are left unchanged.
 */
package com.prisario.ringtonemaker.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.skin.AdsManager;

public class EditModeLinearLayout extends LinearLayout {
    public EditModeLinearLayout(Context context) {
        super(context);
    }

    public EditModeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditModeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view!=null){
                // The image check comes first, so an image child is never treated as text.
                if(view instanceof AppCompatImageView){
                    if(selected){
                        //设置白色
                        ((AppCompatImageView)view).setColorFilter(0xFFFFFFFF);
                    }else{
                        ((AppCompatImageView)view).setColorFilter(new LightingColorFilter(AdsManager.getInstance().getTheme().getThemeColor(),0x00000001));
                    }
                }else if(view instanceof TextView){
                    if(selected){
                        //设置白色
                        ((TextView)view).setTextColor(0xFFFFFFFF);
                    }else{
                        ((TextView)view).setTextColor(0xFF000000);
                    }
                }
            }
        }
    }
}
