/*
 * Forwards each configuration change this view receives to one optional listener, after
 * LinearLayout's own handling has run. With no listener set, only the superclass reacts.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.configuration.ConfigurationListener;

/**
 * A LinearLayout that passes its configuration changes on to a listener.
 */
public class ConfigurationLinearLayout extends LinearLayout {
    /**
     * A later setConfigurationListener call replaces this listener; null stops forwarding.
     */
    private ConfigurationListener listener;

    public ConfigurationLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfigurationListener(ConfigurationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}
